/*
 * Walks the screens behind the 我的 tab of MainActivity from start to finish. It covers member and
 * space upkeep in the app's database, and charge type edits whose saved values feed the fee
 * computation in CaclulateModelFactory. It also covers the income report over seeded charge
 * records, each remaining button with its fragment and title, server actions against a ParkServer
 * on port 18089, and the dial buttons. Small helpers read list rows through the adapter, tap rows,
 * confirm titled dialogs and take the next started intent.
 */
package com.yc.parkcharge2;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static com.yc.parkcharge2.TestSupport.click;
import static com.yc.parkcharge2.TestSupport.current;
import static com.yc.parkcharge2.TestSupport.dialog;
import static com.yc.parkcharge2.TestSupport.dialogTitle;
import static com.yc.parkcharge2.TestSupport.idle;
import static com.yc.parkcharge2.TestSupport.press;
import static com.yc.parkcharge2.TestSupport.setText;
import static com.yc.parkcharge2.TestSupport.text;
import static com.yc.parkcharge2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.yc.parkcharge2.calculate.CaclulateModelFactory;
import com.yc.parkcharge2.entity.ChargeRec;
import com.yc.parkcharge2.entity.Member;
import com.yc.parkcharge2.entity.MemberChargeRec;
import com.yc.parkcharge2.entity.Space;
import com.yc.parkcharge2.fragment.MemberChargesFragment;
import com.yc.parkcharge2.fragment.MemberListFragment;
import com.yc.parkcharge2.fragment.MemberSubChargesFragment;
import com.yc.parkcharge2.fragment.SpaceListFragment;
import com.yc.parkcharge2.fragment.StrateTypeListFragment;
import com.yc.parkcharge2.fragment.SyncDataFragment;
import com.yc.parkcharge2.fragment.SysInfoFragment;
import com.yc.parkcharge2.fragment.WeixinPayFragment;
import com.yc.parkcharge2.gen.DaoSession;
import com.yc.parkcharge2.util.DateTimeUtil;
import com.yc.parkcharge2.util.UserStoreUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import parkserver.ParkServer;

/** The management jobs reached from the 我的 tab: members, spaces, charge types, income, actions, dialer. */
@RunWith(RobolectricTestRunner.class)
public class ManagementJobsTest {

    /**
     * Set only by the test that needs server calls; tearDown stops the server so its port is free
     * again, and skips the stop when the field is null.
     */
    private ParkServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static DaoSession db() {
        return MyApplication.getInstances().getDaoSession();
    }

    private static MainActivity openMy() {
        MainActivity a = TestSupport.startMain();
        click(a, R.id.tab_my);
        return a;
    }

    /**
     * Builds each row view from the adapter instead of reading on-screen children, so rows outside
     * the visible area still count. It returns the text of textId for each row in adapter order.
     */
    private static List<String> rows(MainActivity a, int listId, int textId) {
        ListView lv = a.findViewById(listId);
        List<String> res = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            res.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(textId)).getText().toString());
        }
        return res;
    }

    /**
     * Idling after the item click lets the screen swap and the form loading that the click posts
     * finish before any checks.
     */
    private static void tapRow(MainActivity a, int listId, int pos) {
        shadowOf((ListView) a.findViewById(listId)).performItemClick(pos);
        idle();
    }

    /**
     * The title is checked before the positive button is pressed, so a wrong dialog fails the test
     * before anything is confirmed.
     */
    private static void confirm(String title) {
        assertEquals(title, dialogTitle());
        press(BUTTON_POSITIVE);
    }

    /**
     * Each call takes the next started intent off Robolectric's queue, so calling it once per
     * click keeps intents paired with their clicks.
     */
    private static Intent nextStarted(MainActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void membersAreAddedSearchedEditedAndToppedUp() {
        // A second member is stored first so the list shows two rows and the name search can be
        // seen to narrow them.
        Member other = new Member();
        other.setCarNo("沪B99999");
        other.setName("赵六");
        other.setType("0");
        other.setSpaceType("0");
        other.setStartTime(new Date());
        other.setEndTime(new Date());
        db().insert(other);
        MainActivity a = openMy();
        click(a, R.id.btMemList);
        click(a, R.id.toolbar_right);
        assertTrue(current() instanceof MemberSubChargesFragment);
        click(a, R.id.save);
        assertEquals("车牌号不能为空!", ShadowToast.getTextOfLatestToast());

        // The plate field opens an input dialog on touch down. The text entered has surrounding
        // spaces, yet the member is later found under the plate without them.
        a.findViewById(R.id.carNo).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ((EditText) shadowOf(dialog()).getView()).setText(" 京A12345 ");
        press(BUTTON_POSITIVE);
        setText(a, R.id.name, "王五");
        setText(a, R.id.phone, "13900000001");
        setText(a, R.id.charges, "20");
        // Tapping memType0 stores type "1" and spaceType1 stores spaceType "1". A new member also
        // gets sign "0".
        click(a, R.id.memType0);
        click(a, R.id.spaceType1);
        click(a, R.id.startTime);
        ((DatePickerDialog) dialog()).updateDate(2026, 0, 5);
        press(BUTTON_POSITIVE);
        click(a, R.id.save);
        confirm("确认保存会员信息?");
        assertEquals("会员信息保存成功", dialogTitle());
        Member m = db().getMemberDao().queryBuilder().where(
                com.yc.parkcharge2.gen.MemberDao.Properties.CarNo.eq("京A12345")).unique();
        assertEquals("王五", m.getName());
        assertEquals("1", m.getType());
        assertEquals("1", m.getSpaceType());
        assertEquals("0", m.getSign());
        assertEquals(20.0, m.getCharges(), 0);
        assertEquals("2026-01-05", DateTimeUtil.formatDate(m.getStartTime()));
        // The end date is set by the app, not entered, so it is kept to show that a later edit
        // leaves it unchanged.
        String end = DateTimeUtil.formatDate(m.getEndTime());

        click(a, R.id.toolbar_back);
        // Rows appear in insertion order. Typing "王" into the name field and idling leaves only
        // the member whose name contains it.
        assertEquals(Arrays.asList("沪B99999", "京A12345"), rows(a, R.id.listviewEmployees, R.id.rec_car_no));
        setText(a, R.id.name, "王");
        idle();
        assertEquals(Arrays.asList("京A12345"), rows(a, R.id.listviewEmployees, R.id.rec_car_no));

        tapRow(a, R.id.listviewEmployees, 0);
        assertEquals("2026-01-05", text(a, R.id.startTime));
        assertTrue(((RadioButton) a.findViewById(R.id.memType0)).isChecked());
        assertTrue(((RadioButton) a.findViewById(R.id.spaceType1)).isChecked());
        setText(a, R.id.name, "王五一");
        click(a, R.id.save);
        confirm("确认保存会员信息?");
        // Reloading after the edit shows that only the name changed, while the start date, end
        // date and type kept their saved values.
        m = db().load(Member.class, m.getId());
        assertEquals("王五一", m.getName());
        assertEquals("2026-01-05", DateTimeUtil.formatDate(m.getStartTime()));
        assertEquals(end, DateTimeUtil.formatDate(m.getEndTime()));
        assertEquals("1", m.getType());

        // Once an existing member is open, the right toolbar button becomes 充值 and opens the
        // top-up screen with the remaining balance.
        assertEquals("充值", text(a, R.id.toolbar_right));
        click(a, R.id.toolbar_right);
        assertTrue(current() instanceof MemberChargesFragment);
        assertEquals("剩余金额：20.0元", text(a, R.id.charges));
        // An empty amount is rejected with a toast and the screen stays open.
        click(a, R.id.save);
        assertEquals("请输入正确的充值金额!", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof MemberChargesFragment);
        setText(a, R.id.chargesAdd, "30");
        click(a, R.id.save);
        // A top-up of 30 on a balance of 20 leaves 50. It writes one MemberChargeRec that points
        // at the member through pid, and returns to the member list.
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertEquals("会员维护", text(a, R.id.toolbar_title));
        assertEquals(50.0, db().load(Member.class, m.getId()).getCharges(), 0);
        List<MemberChargeRec> recs = db().getMemberChargeRecDao().loadAll();
        assertEquals(1, recs.size());
        assertEquals(m.getId(), recs.get(0).getPid());
        assertEquals(30.0, recs.get(0).getCharges(), 0);
    }

    @Test
    public void spacesAreAddedSearchedEditedAndDeleted() {
        // A space stored before the screen opens, so the list starts with B7 ahead of the new one.
        db().insert(new Space(null, "B7", "西侧", "0"));
        MainActivity a = openMy();
        click(a, R.id.btSpaceList);
        click(a, R.id.toolbar_right);
        click(a, R.id.save);
        // Unlike members, an empty space code is reported in a dialog rather than a toast.
        assertEquals("停车位编号不能为空！", dialogTitle());
        setText(a, R.id.space_code, "A12");
        setText(a, R.id.space_desc, "东侧");
        click(a, R.id.save);
        confirm("确认保存停车位信息?");
        assertEquals("停车位保存成功", dialogTitle());
        // Saving the same form again hits the duplicate-code check, so only B7 and A12 are stored.
        click(a, R.id.save);
        assertEquals("停车位编号重复！", dialogTitle());
        assertEquals(2, db().getSpaceDao().count());

        click(a, R.id.toolbar_back);
        assertEquals(Arrays.asList("B7", "A12"), rows(a, R.id.listviewEmployees, R.id.rec_space_code));
        // The search field filters spaces by code, so "A1" leaves only A12, and a newly saved
        // space shows 空闲.
        setText(a, R.id.name, "A1");
        idle();
        assertEquals(Arrays.asList("A12"), rows(a, R.id.listviewEmployees, R.id.rec_space_code));
        assertEquals(Arrays.asList("空闲"), rows(a, R.id.listviewEmployees, R.id.rec_space_status));

        tapRow(a, R.id.listviewEmployees, 0);
        assertEquals("A12", text(a, R.id.space_code));
        setText(a, R.id.space_desc, "东侧二层");
        click(a, R.id.save);
        confirm("确认保存停车位信息?");
        assertEquals("停车位保存成功", dialogTitle());
        Space s = db().getSpaceDao().queryBuilder().where(com.yc.parkcharge2.gen.SpaceDao.Properties.Code.eq("A12")).unique();
        assertEquals("东侧二层", s.getDesc());

        // Deleting takes two dialogs, a confirmation and then a success notice. Afterwards the
        // space is gone from the database and only B7 is listed.
        click(a, R.id.del);
        confirm("确认删除车位信息?");
        confirm("成功删除车位信息");
        assertNull(db().load(Space.class, s.getId()));
        assertEquals(Arrays.asList("B7"), rows(a, R.id.listviewEmployees, R.id.rec_space_code));
    }

    @Test
    public void chargeTypesAreEditedEnabledAndDriveTheFees() throws Exception {
        MainActivity a = openMy();
        click(a, R.id.btStrate);
        List<String> list = rows(a, R.id.list_strate_types, R.id.rec_detail);
        // Each row is the type's status in brackets followed by its detail template with the saved
        // values filled in. Position 0 is type 1 and position 1 is type 2, the one enabled by the
        // seed.
        assertEquals("（暂停）15分钟内免费，前2小时1.5元/15分钟，2小时后2元/15分钟", list.get(0));
        assertEquals("（启用）首小时10元/小时，次小时15元/小时", list.get(1));
        assertEquals("（暂停）6元/小时，24小时内80元", list.get(3));
        // types 1, 2, 6, 7, 8 in list order: one field each, loaded, changed to 3 and saved
        int[] fields = {R.id.price1, R.id.price1, R.id.sum1, R.id.price, R.id.price1};
        // Parallel arrays indexed by list position: fields[i] is the input edited and seeds[i] is
        // its seeded value. getStrates is given i + 1, the list position counted from one, not a
        // type code such as 6.
        String[] seeds = {"1.5", "10", "2", "6", "1.5"};
        for (int i = 0; i < 5; i++) {
            tapRow(a, R.id.list_strate_types, i);
            assertEquals(seeds[i], text(a, fields[i]));
            setText(a, fields[i], "3");
            click(a, R.id.save);
            assertEquals("收费方式保存成功！", dialogTitle());
            // The field's resource entry name, such as price1 or sum1, doubles as the key of the
            // saved value in the map getStrates returns.
            String key = a.getResources().getResourceEntryName(fields[i]);
            assertEquals("3", CaclulateModelFactory.getStrates(i + 1).get(key).getValue());
            click(a, R.id.btReturn);
            list = rows(a, R.id.list_strate_types, R.id.rec_detail);
            // After each save only the type just saved is marked enabled, so saving a type also
            // enables it and pauses the others.
            for (int j = 0; j < 5; j++) {
                assertEquals(list.get(j), i == j, list.get(j).startsWith("（启用）"));
            }
        }
        // The loop ends with type 8 enabled, so type 2's row now shows its edited first-hour price
        // of 3 and is paused.
        assertEquals("（暂停）首小时3元/小时，次小时15元/小时", list.get(1));
        // type 8 enabled: 60 min less 15 free = 3 units of 15 min at 3
        Date start = DateTimeUtil.parseDateTime("2026-03-02 10:00:00");
        assertEquals(9.0, CaclulateModelFactory.computeCharges(start,
                DateTimeUtil.parseDateTime("2026-03-02 11:00:00")).getCharges(), 0);

        // type 1 with the first window ending at 12:00: 105 min = 7 units at 3
        tapRow(a, R.id.list_strate_types, 0);
        // endTime is the end of type 1's first daily window. Saving again enables type 1, whose
        // price1 the loop already set to 3.
        click(a, R.id.endTime);
        ((TimePickerDialog) dialog()).updateTime(12, 0);
        press(BUTTON_POSITIVE);
        click(a, R.id.save);
        assertEquals(21.0, CaclulateModelFactory.computeCharges(start,
                DateTimeUtil.parseDateTime("2026-03-02 14:00:00")).getCharges(), 0);
    }

    @Test
    public void incomeReportShowsTodaysCountAndSum() {
        // Yesterday is taken as noon minus 24 hours, so it stays on the previous calendar day even
        // if a daylight-saving change shortens or lengthens the day by an hour.
        String today = DateTimeUtil.formatDate(new Date());
        Date yesterday = new Date(DateTimeUtil.parseDateTime(today + " 12:00:00").getTime() - 24 * 3600 * 1000L);
        // The report counts records by the fifth constructor argument, so the two that end today
        // count and the one that ended yesterday does not.
        db().insert(new ChargeRec(null, "京A1", 0, yesterday, DateTimeUtil.parseDateTime(today + " 10:00:00"), 12.5, "0", "r1"));
        db().insert(new ChargeRec(null, "京A2", 0, yesterday, DateTimeUtil.parseDateTime(today + " 11:00:00"), 30, "0", "r2"));
        db().insert(new ChargeRec(null, "京A3", 0, yesterday, yesterday, 99, "0", "r3"));
        MainActivity a = openMy();
        click(a, R.id.btChargeLog);
        assertTrue(current() instanceof SyncDataFragment);
        assertEquals(today, text(a, R.id.startTime));
        // Today's total is 12.5 + 30 = 42.5, and the 99 from yesterday is left out.
        assertEquals("2", text(a, R.id.t_count));
        assertEquals("42.5", text(a, R.id.t_sum));
    }

    private static void opens(MainActivity a, int button, Class<?> screen, String title) {
        click(a, button);
        assertTrue(screen.getName(), screen.isInstance(current()));
        assertEquals(title, text(a, R.id.toolbar_title));
    }

    @Test
    public void myActionsOpenTheirScreensAndServerJobs() {
        // Started before the tab opens, so the password, employee and version actions below reach
        // the server on this port.
        server = ParkServer.start(18089);
        MainActivity a = openMy();
        // The phone number and validity shown come from the user stored by TestSupport's sign-in.
        assertEquals("13800000000", text(a, R.id.user_phone));
        assertEquals("软件有效期：2027-12-31", text(a, R.id.user_auths));
        // Parallel arrays: each button must open a fragment of the matching class with the
        // matching toolbar title.
        int[] buttons = {R.id.btStrate, R.id.btChargeLog, R.id.btMemList, R.id.btSpaceList, R.id.btSysInfo, R.id.btFill};
        Class<?>[] screens = {StrateTypeListFragment.class, SyncDataFragment.class, MemberListFragment.class,
                SpaceListFragment.class, SysInfoFragment.class, WeixinPayFragment.class};
        String[] titles = {"收费方式维护", "收入报表", "会员维护", "车位维护", "停车收费系统", "微信支付"};
        for (int i = 0; i < buttons.length; i++) {
            opens(a, buttons[i], screens[i], titles[i]);
            // On the last screen, the payment page, the user's phone number and validity are shown
            // again.
            if (i == buttons.length - 1) {
                assertEquals("13800000000", text(a, R.id.phone));
                assertEquals("软件有效期：2027-12-31", text(a, R.id.text_auths));
            }
            // Going back after each screen must return to the 我的 tab, so each button starts from
            // the same place.
            click(a, R.id.toolbar_back);
            assertEquals("我的", text(a, R.id.toolbar_title));
        }
        click(a, R.id.scanPlate);
        assertEquals(ScanPlateTestActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        click(a, R.id.btPrint);
        assertEquals(PrintActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        // The password change is sent to the server asynchronously, so the test waits for the
        // toast before reading the stored password on the server.
        click(a, R.id.btPwd);
        assertEquals("修改密码", dialogTitle());
        ((EditText) shadowOf(dialog()).getView()).setText("new123");
        press(BUTTON_POSITIVE);
        waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new123", server.password("13800000000"));

        // The employee list dialog shows each employee as the name and phone number joined by a
        // space.
        server.addEmployee("p1", "李四", "13900000002");
        click(a, R.id.btEmpList);
        waitFor(() -> "员工列表".equals(dialogTitle()));
        assertEquals("李四 13900000002", shadowOf(dialog()).getItems()[0].toString());

        // While the server's version matches the app's, the dialog reports that the app is up to
        // date. After the server is raised to version 2 "1.1", a second check reports the new
        // version.
        click(a, R.id.version_update);
        waitFor(() -> "版本更新".equals(dialogTitle()));
        assertEquals("已是最新版本", shadowOf(dialog()).getMessage().toString());
        server.setVersion(2, "1.1");
        press(BUTTON_POSITIVE);
        click(a, R.id.version_update);
        waitFor(() -> "发现新版本：1.1".equals(shadowOf(dialog()).getMessage().toString()));

        // Exiting clears the stored user, starts LoginActivity_ and finishes MainActivity.
        click(a, R.id.btExit);
        assertNull(UserStoreUtil.getUserInfo(a));
        assertEquals(LoginActivity_.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void phoneButtonsOpenTheDialer() {
        MainActivity a = openMy();
        // Pairs of the button that opens a screen and that screen's phone button. Each must start
        // ACTION_DIAL, which opens the dialer without placing a call, with tel: followed by
        // R.string.phone.
        int[][] steps = {{R.id.btStrate, R.id.phone}, {R.id.btSysInfo, R.id.btn_call}, {R.id.btFill, R.id.btCall}};
        for (int[] step : steps) {
            click(a, step[0]);
            click(a, step[1]);
            Intent dial = nextStarted(a);
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + a.getString(R.string.phone), dial.getDataString());
            // Going back after each dial returns to the 我的 tab, so the next pair starts from the
            // same screen.
            click(a, R.id.toolbar_back);
        }
    }
}
