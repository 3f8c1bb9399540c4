package com.yc.parkcharge2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.yc.parkcharge2.calculate.AbstractCalculateModel;
import com.yc.parkcharge2.calculate.CaclulateModelFactory;
import com.yc.parkcharge2.common.PayType;
import com.yc.parkcharge2.entity.Strate;
import com.yc.parkcharge2.fragment.StrateTypeListFragment;
import com.yc.parkcharge2.gen.DaoSession;
import com.yc.parkcharge2.gen.StrateDao;
import com.yc.parkcharge2.gen.StrateTypeDao;
import com.yc.parkcharge2.util.DateTimeUtil;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The charge rules under checkout, with the seeded values; 2026-01-07 is a Wednesday, 01-10 a Saturday. */
@RunWith(RobolectricTestRunner.class)
public class FeeRulesTest {

    /**
     * Charges are computed only for a signed-in user's seeded types.
     */
    @Before
    public void setUp() {
        TestSupport.signIn();
    }

    private static DaoSession db() {
        return MyApplication.getInstances().getDaoSession();
    }

    /** Enables the seeded type with this code, as the type list does. */
    private static long enable(String code) {
        // unique() requires exactly one seeded type with this code.
        long id = db().getStrateTypeDao().queryBuilder().where(StrateTypeDao.Properties.Code.eq(code)).unique().getId();
        // Enabling one type pauses the others, as the type list test shows.
        CaclulateModelFactory.checkStrateType(id);
        return id;
    }

    private static void edit(long typeId, String code, String value) {
        Strate s = db().getStrateDao().queryBuilder()
                .where(StrateDao.Properties.TypeId.eq(typeId), StrateDao.Properties.Code.eq(code)).unique();
        s.setValue(value);
        db().getStrateDao().update(s);
    }

    private static Date at(String monthDayTime) {
        // Example: "01-07 10:00" becomes "2026-01-07 10:00:00".
        return DateTimeUtil.parseDateTime("2026-" + monthDayTime + ":00");
    }

    /** Fee and stay in minutes (as checkout shows them) for a stay from start to end. */
    private static void check(double fee, long minutes, String start, String end) throws Exception {
        AbstractCalculateModel.ChargeCpuModel m = CaclulateModelFactory.computeCharges(at(start), at(end));
        // A delta of 0 is fine because the fees here are exact in binary, such as 1.5 and 7.5.
        assertEquals(start + " - " + end, fee, m.getCharges(), 0);
        // The stay length is in milliseconds: 1 minute is 60000.
        assertEquals(start + " - " + end, minutes * 60000, m.getTimeLong());
    }

    @Test
    public void model01ChargesInsideTheDailyWindow() throws Exception {
        long id = enable("1");
        check(0, 10, "01-07 10:00", "01-07 10:10");      // within the 15 free minutes
        check(3, 31, "01-07 07:00", "01-07 08:01");      // weekday window opens 07:30; 16 min -> 2 units of 15 min
        check(1.5, 30, "01-10 09:00", "01-10 10:00");    // Saturday window opens 09:30
        check(14, 136, "01-07 10:00", "01-07 12:16");    // 121 min -> 9 units: 8 at 1.5, 1 at 2
        check(7.5, 90, "01-07 20:00", "01-08 08:00");    // 20:00-21:00 less free time, then 07:30-08:00 with none
        check(0, 0, "01-07 22:00", "01-07 23:00");       // all after the window
        edit(id, "endTime1", "18:00");
        check(4.5, 60, "01-07 17:00", "01-07 20:00");    // the edited end closes the window
    }

    /**
     * 179 minutes round up to 3 hours: 10 for the first and 15 for each of the other two, 40 in
     * all.
     */
    @Test
    public void model02ChargesFirstPriceAndWholeHours() throws Exception {
        // type 2 is the seed's enabled type
        check(40, 179, "01-07 10:00", "01-07 12:59");
    }

    @Test
    public void model06ChargesByTier() throws Exception {
        enable("6");
        check(2, 20, "01-07 10:00", "01-07 10:20");
        check(5, 60, "01-07 10:00", "01-07 11:00");
        check(9, 190, "01-07 10:00", "01-07 13:10");     // 1.17 h over 2 h -> 2 h at 2
        check(15, 600, "01-07 08:00", "01-07 18:00");    // capped at sum3
        check(17, 780, "01-07 08:00", "01-07 21:00");    // sum3 + 1 h over 12 h
        check(20, 1200, "01-07 02:00", "01-07 22:00");   // capped at sum4
        check(33, 1800, "01-07 08:00", "01-08 14:00");   // 24 h block (20) + 6 h (13)
    }

    @Test
    public void model07ChargesHoursCappedPerBlock() throws Exception {
        long id = enable("7");
        check(18, 126, "01-07 10:00", "01-07 12:06");    // 2.1 h -> 3 h at 6
        check(80, 840, "01-07 08:00", "01-07 22:00");    // capped at sum1
        check(116, 1800, "01-07 08:00", "01-08 14:00");  // 24 h block (80) + 6 h (36)
        edit(id, "time_long1", "2");
        edit(id, "sum1", "10");
        check(26, 300, "01-07 08:00", "01-07 13:00");    // 2 h blocks capped at 10, then 1 h (6)
    }

    @Test
    public void model08ChargesAfterFreeTime() throws Exception {
        long id = enable("8");
        check(0, 10, "01-07 10:00", "01-07 10:10");
        check(4.5, 50, "01-07 10:00", "01-07 10:50");    // 35 min -> 3 units of 15 min
        edit(id, "ck_two", "1");
        // from 07:00 after free time: 30 min before the window at 1.5/30 min, 45 min inside at 1.5/15 min
        check(6, 90, "01-07 06:45", "01-07 08:15");
        // from 20:15: inside up to 21:00:59 (4 units), then 59 min after (2 units of 30 min)
        check(9, 120, "01-07 20:00", "01-07 22:00");
    }

    @Test
    public void templatesPayTypesAndDates() {
        long id1 = db().getStrateTypeDao().queryBuilder().where(StrateTypeDao.Properties.Code.eq("1")).unique().getId();
        String detail1 = db().getStrateTypeDao().load(id1).getDetail();
        assertEquals("15分钟内免费，前2小时1.5元/15分钟，2小时后2元/15分钟", StrateTypeListFragment.fillParams(detail1, id1));
        // A placeholder with no field of the type is dropped from the text.
        assertEquals("1.5元/小时", StrateTypeListFragment.fillParams("{price1}元/小时{price}", id1));

        assertEquals(PayType.FIRST, PayType.getInstance("0"));
        assertEquals(PayType.MONTH, PayType.getInstance("1"));
        assertEquals(PayType.YEAR, PayType.getInstance("3"));
        assertEquals(PayType.ONECE, PayType.getInstance("5"));
        // Code "2" and null both map to no pay type.
        assertNull(PayType.getInstance("2"));
        assertNull(PayType.getInstance(null));

        Date d = DateTimeUtil.parseDateTime("2026-01-07 08:05:09");
        assertEquals("2026-01-07 08:05:09", DateTimeUtil.formatDateTime(d));
        // Characters 5 to 16 give "MM-dd HH:mm", the form the receipt's entry time uses.
        assertEquals("01-07 08:05", DateTimeUtil.formatDateTime(d).substring(5, 16));
        assertEquals("2026-01-07", DateTimeUtil.formatDate(d));
        // A date alone parses to midnight of that day.
        assertEquals(DateTimeUtil.parseDateTime("2026-01-07 00:00:00"), DateTimeUtil.parseDate("2026-01-07"));
    }
}
