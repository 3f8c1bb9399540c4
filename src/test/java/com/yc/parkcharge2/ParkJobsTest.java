/*
 * Robolectric tests that drive MainActivity through the parking jobs and then check the greenDAO
 * rows each job leaves behind. Static helpers seed the shared DaoSession with spaces, members and
 * parked records. The tests then type plates through the keyboard dialog, tap list rows and answer
 * dialogs, checking each dialog by its title. Every check reloads rows with load or a query, so it
 * sees what the screens wrote rather than the test's own objects. The helpers and the screens
 * share the one session held by MyApplication.
 */
package com.yc.parkcharge2;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static com.yc.parkcharge2.TestSupport.click;
import static com.yc.parkcharge2.TestSupport.dialogTitle;
import static com.yc.parkcharge2.TestSupport.press;
import static com.yc.parkcharge2.TestSupport.setText;
import static com.yc.parkcharge2.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yc.parkcharge2.entity.ChargeRec;
import com.yc.parkcharge2.entity.ExpChargeRec;
import com.yc.parkcharge2.entity.Member;
import com.yc.parkcharge2.entity.MemberChargeRec;
import com.yc.parkcharge2.entity.ParkRec;
import com.yc.parkcharge2.entity.Space;
import com.yc.parkcharge2.gen.DaoSession;
import com.yc.parkcharge2.gen.ParkRecDao;
import com.yc.parkcharge2.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The parking jobs (entry, entry by space, parked list, checkout, evasion, member pay). */
@RunWith(RobolectricTestRunner.class)
public class ParkJobsTest {

    /**
     * Milliseconds in a minute; park and member scale their offsets by it.
     */
    private static final long MIN = 60 * 1000;

    private static DaoSession db() {
        return MyApplication.getInstances().getDaoSession();
    }

    /** A car parked minutesAgo (plus 30 s, so the shown minutes are exact) in state INIT. */
    private static long park(String plate, long minutesAgo, double pre, Space space) {
        // The extra 30 s puts the start half a minute past the whole-minute mark. For 185 minutes,
        // elapsed time sits between 185m30s and 186m, so the shown minutes stay at 185 even if the
        // test runs a few seconds.
        Date start = new Date(System.currentTimeMillis() - minutesAgo * MIN - 30000);
        // insert returns the new row id, which callers use to reload the record. The seventh
        // argument is the state, and "0" marks a parked car. A null space leaves both space fields
        // null; otherwise the id is stored as text.
        return db().insert(new ParkRec(null, plate, 0, "0", plate + "-rec", start, "0",
                space == null ? null : "" + space.getId(), space == null ? null : space.getCode(), pre, 0.0));
    }

    /**
     * Status "0" is a free space and "1" an occupied one; the checks below rely on entry setting
     * it to "1" and checkout back to "0".
     */
    private static Space space(String code, String status) {
        Space space = new Space(null, code, "", status);
        db().insert(space);
        return space;
    }

    private static Member member(String plate, double balance, int daysLeft) {
        // The membership starts 60 days back and ends daysLeft days ahead. A negative daysLeft, as
        // in member(plate, 0, -1), gives an expired member.
        long now = System.currentTimeMillis();
        Member m = new Member(null, plate, "李四", "13900000000", "", "", balance, "1",
                new Date(now - 60 * 24 * 60 * MIN), new Date(now + daysLeft * 24 * 60 * MIN), "0", null, "0", "");
        db().insert(m);
        return m;
    }

    private static ParkRec rec(long id) {
        return db().load(ParkRec.class, id);
    }

    private static List<ParkRec> recs(String plate) {
        return db().getParkRecDao().queryBuilder().where(ParkRecDao.Properties.CarNo.eq(plate)).list();
    }

    /** Touches the plate field, types into the keyboard dialog and confirms. */
    private static void typePlate(MainActivity a, String plate) {
        // Only an ACTION_DOWN at 0,0 is sent; that touch alone opens the plate keyboard dialog.
        a.findViewById(R.id.carNo).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Runs the queued main-thread work so the dialog is showing before its title is read.
        TestSupport.idle();
        assertEquals("车牌号", dialogTitle());
        ((EditText) shadowOf(TestSupport.dialog()).getView()).setText(plate);
        press(BUTTON_POSITIVE);
    }

    /** The values under key of the rows the list screen shows. */
    private static List<String> rows(MainActivity a, String key) {
        // Each adapter item is a map; the key is "code" on the space list and "carNo" on the
        // parked list.
        ListView list = (ListView) a.findViewById(R.id.listviewEmployees);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            values.add(((Map<?, ?>) list.getAdapter().getItem(i)).get(key).toString());
        }
        return values;
    }

    private static void tapRow(MainActivity a, int position) {
        // Goes through the list's item-click listener; the idle afterwards lets the next screen
        // finish loading.
        shadowOf((ListView) a.findViewById(R.id.listviewEmployees)).performItemClick(position);
        TestSupport.idle();
    }

    private static String toast() {
        // Only the latest toast is seen, so each check must follow the action that raised it.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The same plate is entered twice, then a blank plate, then an evasion plate.
     */
    @Test
    public void carEntryParksOnceAndOffersBackPaymentForEvasion() {
        MainActivity a = TestSupport.startMain();
        typePlate(a, "京A12345");
        assertEquals("京A12345", text(a, R.id.carNo));
        setText(a, R.id.preCharges, "5");
        click(a, R.id.btSave);
        assertEquals("确认停车", dialogTitle());
        press(BUTTON_POSITIVE);
        List<ParkRec> parked = recs("京A12345");
        assertEquals(1, parked.size());
        assertEquals("0", parked.get(0).getState());
        assertEquals(5.0, parked.get(0).getPreCharges(), 0);
        assertEquals("已停车成功", dialogTitle());
        press(BUTTON_POSITIVE);
        // After the success dialog the plate field is cleared for the next car.
        assertEquals("", text(a, R.id.carNo));

        // the same plate while still parked is refused
        typePlate(a, "京A12345");
        click(a, R.id.btSave);
        // A plate that already has a state "0" record is refused, and no second row is written.
        assertEquals("车牌号重复", dialogTitle());
        press(BUTTON_POSITIVE);
        assertEquals(1, recs("京A12345").size());

        // an empty plate
        setText(a, R.id.carNo, " ");
        click(a, R.id.btSave);
        assertEquals("车牌号不能为空！", toast());

        // a plate that left without paying: 忽略 parks it anyway
        db().insert(new ParkRec(null, "京B00001", 0, "0", "e1", new Date(), "2", null, null, 0.0, 0.0));
        typePlate(a, "京B00001");
        click(a, R.id.btSave);
        assertEquals("车牌号未缴费离场", dialogTitle());
        // The negative button ignores the debt; the positive press then confirms parking.
        press(BUTTON_NEGATIVE);
        press(BUTTON_POSITIVE);
        assertEquals("已停车成功", dialogTitle());
        // Only the new row has state "0"; the evasion row keeps "2".
        assertEquals(1, db().getParkRecDao().queryBuilder().where(ParkRecDao.Properties.CarNo.eq("京B00001"),
                ParkRecDao.Properties.State.eq("0")).count());

        // from the scan screen, the already checked 入场 tab shows the entry form again
        click(a, R.id.btScan);
        // The scan screen hides the entry form; tapping the 入场 tab, though already checked, shows
        // it again.
        assertTrue(!TestSupport.shown(a, R.id.btSave));
        click(a, R.id.tab_park);
        assertTrue(TestSupport.shown(a, R.id.btSave));
    }

    @Test
    public void entryBySpaceOccupiesTheSpaceAndGoesBack() {
        MainActivity a = TestSupport.startMain();
        space("A01", "0");
        Space a02 = space("A02", "0");
        space("B01", "1");
        click(a, R.id.tab_space);
        // B01 is occupied, so it is left out; the newer space comes first.
        assertEquals("[A02, A01]", rows(a, "code").toString());
        // Typing narrows the list by code, and only A02 contains "02".
        setText(a, R.id.name, "02");
        TestSupport.idle();
        assertEquals("[A02]", rows(a, "code").toString());
        tapRow(a, 0);
        assertEquals("A02", text(a, R.id.space_code));
        typePlate(a, "京C11111");
        click(a, R.id.btSave);
        press(BUTTON_POSITIVE);
        ParkRec parked = recs("京C11111").get(0);
        assertEquals("A02", parked.getSpaceCode());
        assertEquals("" + a02.getId(), parked.getSpaceId());
        // Parking on a space sets its status to "1".
        assertEquals("1", db().load(Space.class, a02.getId()).getStatus());
        assertEquals("已停车成功", dialogTitle());
        press(BUTTON_POSITIVE);
        // Back on the space list, A02 is gone because it is now occupied.
        assertEquals("[A01]", rows(a, "code").toString());
    }

    @Test
    public void parkedListShowsParkedCarsSearchesAndOpensCheckout() {
        MainActivity a = TestSupport.startMain();
        park("京A20001", 30, 0, null);
        park("京B20002", 20, 0, null);
        long charged = park("京A20003", 10, 0, null);
        ParkRec done = rec(charged);
        // State "1" marks a charged car, so A20003 drops off the parked list.
        done.setState("1");
        db().update(done);
        click(a, R.id.tab_query);
        assertEquals("在场车辆", text(a, R.id.toolbar_title));
        // Newest first: the car parked 20 minutes ago precedes the one parked 30 minutes ago.
        assertEquals("[京B20002, 京A20001]", rows(a, "carNo").toString());
        setText(a, R.id.name, "京A");
        TestSupport.idle();
        // The search matches A20001 only, since A20003 is already charged.
        assertEquals("[京A20001]", rows(a, "carNo").toString());
        tapRow(a, 0);
        assertEquals("车辆离场", text(a, R.id.toolbar_title));
        assertEquals("京A20001", text(a, R.id.carNo));
    }

    @Test
    public void checkoutChargesTheFeeFreesTheSpaceAndPrints() {
        MainActivity a = TestSupport.startMain();
        Space s1 = space("S1", "1");
        // Parked 185 minutes ago with 5 prepaid on S1, and a member with 10 days left. The second
        // car was parked earlier, so it sits second in the list and row 0 is this one.
        long id = park("京A10001", 185, 5, s1);
        Member m = member("京A10001", 0, 10);
        park("京A10002", 600, 0, null);
        member("京A10002", 0, -1);
        click(a, R.id.tab_query);
        tapRow(a, 0);
        // type 2: 10 for the first hour, 15 per whole hour: 3 hours -> 55
        assertEquals(DateTimeUtil.formatDateTime(rec(id).getCreateTime()).substring(5, 16), text(a, R.id.startTime));
        assertEquals("3小时5分钟", text(a, R.id.timeLong));
        assertEquals("55.0", text(a, R.id.parkCharges));
        assertEquals("5.0", text(a, R.id.preCharges));
        // The amount due is the fee less the prepayment: 55 − 5 = 50.
        assertEquals("50.0", text(a, R.id.subCharges));
        // A valid membership adds the (会员) mark to the plate text and shows the member's date
        // range.
        assertEquals("京A10001(会员)", text(a, R.id.carNo));
        assertTrue(TestSupport.shown(a, R.id.start_end));
        assertEquals(DateTimeUtil.formatDate(m.getStartTime()) + "至" + DateTimeUtil.formatDate(m.getEndTime()), text(a, R.id.start_end));

        click(a, R.id.btSaveCharge);
        press(BUTTON_POSITIVE);
        ChargeRec charge = db().getChargeRecDao().loadAll().get(0);
        assertEquals("京A10001", charge.getCarNo());
        // The charge record keeps the full 55, not the 50 left after prepayment.
        assertEquals(55.0, charge.getCharges(), 0);
        assertEquals("1", rec(id).getState());
        // Checkout sets the record to state "1" and frees the space.
        assertEquals("0", db().load(Space.class, s1.getId()).getStatus());
        assertEquals("支付完成", dialogTitle());
        // The negative button of the 支付完成 dialog starts PrintActivity with the receipt fields as
        // extras.
        press(BUTTON_NEGATIVE);
        Intent print = shadowOf(a).getNextStartedActivity();
        assertEquals(PrintActivity.class.getName(), print.getComponent().getClassName());
        Bundle extras = print.getExtras();
        // Only the start of the plate is checked, since the screen may append a member mark.
        assertTrue(extras.getString("carNo").startsWith("京A10001"));
        assertEquals(text(a, R.id.startTime), extras.getString("start"));
        assertEquals("3小时5分钟", extras.getString("timeLong"));
        assertEquals("55.0", extras.getString("charges"));

        // back on the list, an expired member's car; the paid dialog's 返回 leads to the list
        click(a, R.id.toolbar_back);
        // A10001 is charged, so only the expired member's car remains.
        assertEquals("[京A10002]", rows(a, "carNo").toString());
        tapRow(a, 0);
        assertEquals("京A10002(会员已过期)", text(a, R.id.carNo));
        int red = a.getResources().getColor(R.color.red_f75);
        // The expired mark is drawn in red_f75.
        assertEquals(red, ((TextView) a.findViewById(R.id.carNo)).getCurrentTextColor());
        click(a, R.id.btSaveCharge);
        press(BUTTON_POSITIVE);
        press(BUTTON_POSITIVE);
        assertEquals("在场车辆", text(a, R.id.toolbar_title));
        // Both cars are charged, so the list is empty.
        assertEquals(0, rows(a, "carNo").size());
    }

    @Test
    public void evasionIsRecordedAndSettledByBackPayment() {
        MainActivity a = TestSupport.startMain();
        Space s2 = space("S2", "1");
        // 125 minutes is 2 whole hours and 5 minutes, so the fee is 10 + 2 × 15 = 40.
        long id = park("京A10003", 125, 0, s2);
        click(a, R.id.tab_query);
        tapRow(a, 0);
        // The checkout toolbar's right button carries the evasion action.
        assertEquals("逃费处理", text(a, R.id.toolbar_right));
        click(a, R.id.toolbar_right);
        press(BUTTON_POSITIVE);
        // Evasion sets the record to state "2", frees the space and writes an ExpChargeRec holding
        // the fee due.
        assertEquals("2", rec(id).getState());
        assertEquals("0", db().load(Space.class, s2.getId()).getStatus());
        ExpChargeRec exp = db().getExpChargeRecDao().loadAll().get(0);
        assertEquals(40.0, exp.getCharges(), 0);
        press(BUTTON_POSITIVE);
        assertEquals("在场车辆", text(a, R.id.toolbar_title));

        // next entry of the plate: 补交费用 opens checkout of the evasion
        click(a, R.id.tab_park);
        typePlate(a, "京A10003");
        click(a, R.id.btSave);
        assertEquals("车牌号未缴费离场", dialogTitle());
        press(BUTTON_POSITIVE);
        // Back payment charges the stored 40; nothing was prepaid, so 40 is due.
        assertEquals("40.0", text(a, R.id.parkCharges));
        assertEquals("40.0", text(a, R.id.subCharges));
        click(a, R.id.btSaveCharge);
        press(BUTTON_POSITIVE);
        // Settling sets both the park record and the evasion record to "1" and writes a 40
        // ChargeRec.
        assertEquals("1", rec(id).getState());
        assertEquals("1", db().getExpChargeRecDao().loadAll().get(0).getState());
        assertEquals(40.0, db().getChargeRecDao().loadAll().get(0).getCharges(), 0);
    }

    @Test
    public void memberPayDeductsTheFeeOrRefusesAShortBalance() {
        MainActivity a = TestSupport.startMain();
        long id = park("京A30001", 125, 0, null);
        Member m = member("京A30001", 30, 10);
        click(a, R.id.tab_query);
        tapRow(a, 0);
        // Opens the member list for this plate; tapping its row picks the member to charge.
        click(a, R.id.memberCharges);
        assertEquals("[京A30001]", rows(a, "carNo").toString());
        tapRow(a, 0);

        // the fee is 40: a balance of 30 is short
        click(a, R.id.subCharges);
        assertEquals("剩余金额不足！", toast());
        // A short balance changes nothing: the balance stays, the car stays parked and no member
        // charge row is written.
        assertEquals(30.0, db().load(Member.class, m.getId()).getCharges(), 0);
        assertEquals("0", rec(id).getState());
        assertEquals(0, db().getMemberChargeRecDao().count());

        // m still holds its row id, so update writes the new balance onto that member.
        m.setCharges(100);
        db().update(m);
        click(a, R.id.subCharges);
        assertEquals("扣费成功", toast());
        // 100 − 40 = 60 is left after the deduction.
        assertEquals(60.0, db().load(Member.class, m.getId()).getCharges(), 0);
        MemberChargeRec paid = db().getMemberChargeRecDao().loadAll().get(0);
        // The member charge row points at the member through pid, and the car is checked out with
        // a matching ChargeRec.
        assertEquals(m.getId(), paid.getPid());
        assertEquals(40.0, paid.getCharges(), 0);
        assertEquals("1", rec(id).getState());
        ChargeRec charge = db().getChargeRecDao().loadAll().get(0);
        assertEquals("京A30001", charge.getCarNo());
        assertEquals(40.0, charge.getCharges(), 0);
    }
}
