/*
 * Robolectric tests run the app's network jobs against a local ParkServer: login and renewal
 * payment, pay results, record and member sync, member download and custom fee-model download,
 * plus log pruning and the schema upgrade. Requests go through HttpClientUtil's shared
 * AsyncHttpClient on its own threads. The tests therefore poll with waitFor until a dialog, toast
 * or database field changes, then read what the server kept through its orders, parkRecs, members
 * and chargeRecCount views. Each test gets a fresh server in setUp, and tearDown drains the
 * client's pool before stopping it. Pay results are fed in as intents carrying the extras the
 * pay-result screen reads.
 */
package com.yc.parkcharge2;

import static com.yc.parkcharge2.TestSupport.click;
import static com.yc.parkcharge2.TestSupport.dialog;
import static com.yc.parkcharge2.TestSupport.dialogTitle;
import static com.yc.parkcharge2.TestSupport.shown;
import static com.yc.parkcharge2.TestSupport.text;
import static com.yc.parkcharge2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import com.loopj.android.http.AsyncHttpClient;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.yc.parkcharge2.calculate.AbstractCalculateModel;
import com.yc.parkcharge2.calculate.CaclulateModelFactory;
import com.yc.parkcharge2.entity.ChargeRec;
import com.yc.parkcharge2.entity.Member;
import com.yc.parkcharge2.entity.MemberChargeRec;
import com.yc.parkcharge2.entity.ParkRec;
import com.yc.parkcharge2.entity.Space;
import com.yc.parkcharge2.entity.Strate;
import com.yc.parkcharge2.entity.StrateType;
import com.yc.parkcharge2.entity.SysUser;
import com.yc.parkcharge2.gen.DaoMaster;
import com.yc.parkcharge2.gen.DaoSession;
import com.yc.parkcharge2.gen.MemberDao;
import com.yc.parkcharge2.gen.ParkRecDao;
import com.yc.parkcharge2.gen.StrateDao;
import com.yc.parkcharge2.gen.StrateTypeDao;
import com.yc.parkcharge2.service.CaculateModelDownloadService;
import com.yc.parkcharge2.service.DeleteLogService;
import com.yc.parkcharge2.service.MemberDownloadService;
import com.yc.parkcharge2.service.MemberSyncService;
import com.yc.parkcharge2.service.MemberUploadService;
import com.yc.parkcharge2.service.ParkRecSyncService;
import com.yc.parkcharge2.util.ClassLoaderUtil;
import com.yc.parkcharge2.util.HttpClientUtil;
import com.yc.parkcharge2.util.UserStoreUtil;
import com.yc.parkcharge2.wxapi.WXPayEntryActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import parkserver.ParkServer;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * The L makes the product long, so derived values such as 30 * DAY (2,592,000,000) stay
     * correct past the int limit.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * A new server per test; setUp starts it on a fixed port and tearDown stops it.
     */
    private ParkServer server;
    private final MyApplication app = MyApplication.getInstances();
    /**
     * The session the screens use, so rows the test writes are the ones they read.
     */
    private final DaoSession s = app.getDaoSession();

    @Before
    public void setUp() {
        server = ParkServer.start(18089);
    }

    @After
    public void tearDown() {
        // no request may outlive this test's server
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) ReflectionHelpers.getStaticField(HttpClientUtil.class, "client")).getThreadPool();
        // Polls until no request thread is busy, so no callback from this test reaches the next
        // test's server.
        waitFor(() -> pool.getActiveCount() == 0);
        // Runs main-thread callbacks that finished requests posted before the server goes away.
        TestSupport.idle();
        server.stop();
        // Drops the fee-model class a download may have loaded, so it does not carry into another
        // test.
        ClassLoaderUtil.setLibclass(null);
    }

    @Test
    public void loginRefusedOpensPaymentWithPlan() {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // A blank phone is refused with a toast before any request is made.
        TestSupport.setText(login, R.id.phone, "  ");
        click(login, R.id.btLogin);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        TestSupport.setText(login, R.id.phone, "13900000000");
        TestSupport.setText(login, R.id.password, "123456");
        click(login, R.id.btLogin);
        // The login request runs off the main thread, so the test polls for the started activity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(WexinPayActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("13900000000", next.getStringExtra("phone"));
        // A refused login with empty auths opens the pay screen on plan "0" and stores no user.
        assertEquals("", next.getStringExtra("auths"));
        assertEquals("0", next.getStringExtra("payTypeCode"));
        assertNull(UserStoreUtil.getUserInfo(app));
    }

    /** Renewal after a refused login: first-purchase order, unpaid query, then paid after the server marks it. */
    @Test
    public void firstPurchasePaidLeadsBackToLogin() throws Exception {
        TestSupport.signIn();
        Intent intent = new Intent(app, WexinPayActivity_.class).putExtra("phone", "13900000000")
                .putExtra("auths", "").putExtra("payTypeCode", "0");
        WexinPayActivity_ pay = Robolectric.buildActivity(WexinPayActivity_.class, intent).setup().get();
        // With no auths the screen asks for a first purchase and shows only plan 0, already
        // checked.
        assertEquals("首次使用，请先购买", text(pay, R.id.text_auths));
        assertEquals("13900000000", text(pay, R.id.phone));
        assertTrue(shown(pay, R.id.payType0) && ((RadioButton) pay.findViewById(R.id.payType0)).isChecked());
        assertFalse(shown(pay, R.id.payType1) || shown(pay, R.id.payType3) || shown(pay, R.id.payType4));
        // Pay is pressed twice, yet only one order reaches the server.
        click(pay, R.id.btPay);
        click(pay, R.id.btPay);
        waitFor(() -> server.orders().length() > 0);
        assertEquals(1, server.orders().length());
        JSONObject order = server.orders().getJSONObject(0);
        assertEquals("13900000000", order.getString("phone"));
        // Plan "0" orders an amount of 10.
        assertEquals("10", order.getString("amount"));
        assertEquals("0", order.getString("payType"));

        // extData starts with the order id "1" that markPaid uses below, followed by the phone and
        // plan code, joined by &.
        payResult(0, "1&13900000000&0");
        // While the server has the order unpaid, a toast says so and the 支付中 wait dialog closes.
        waitFor(() -> ShadowToast.showedToast("订单未支付"));
        assertEquals("支付中", dialogTitle());
        assertFalse(dialog().isShowing());

        // Once the server marks order "1" paid, the same pay result ends in 支付完成.
        server.markPaid("1");
        WXPayEntryActivity result = payResult(0, "1&13900000000&0");
        waitFor(() -> "支付完成".equals(dialogTitle()));
        TestSupport.press(AlertDialog.BUTTON_POSITIVE);
        // Paying does not sign the user in; the positive button leads back to login with the phone
        // filled in.
        assertNull(UserStoreUtil.getUserInfo(app));
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("13900000000", next.getStringExtra("phone"));
    }

    @Test
    public void cancelledPaymentOffersPayingAgain() {
        // Code −2 is a cancelled payment; the positive button reopens the pay screen with the
        // phone and plan from extData.
        WXPayEntryActivity result = payResult(-2, "1&13900000000&0");
        assertEquals("支付取消", dialogTitle());
        TestSupport.press(AlertDialog.BUTTON_POSITIVE);
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(WexinPayActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("13900000000", next.getStringExtra("phone"));
        assertEquals("0", next.getStringExtra("payTypeCode"));
    }

    @Test
    public void renewalFromMyScreenPostsOrder() throws Exception {
        MainActivity main = TestSupport.startMain();
        click(main, R.id.tab_my);
        click(main, R.id.btFill);
        // The My screen fills phone and validity from the signed-in user.
        assertEquals("13800000000", text(main, R.id.phone));
        assertEquals("软件有效期：2027-12-31", text(main, R.id.text_auths));
        // WeChat's place: keep the request the screen sends
        PayReq[] sent = new PayReq[1];
        // A dynamic proxy stands in for the screen's api field and records the PayReq passed to
        // sendReq. Int-returning methods get 0 and all others true.
        ReflectionHelpers.setField(TestSupport.current(), "api", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[] {IWXAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent[0] = (PayReq) args[0];
                    }
                    // The screen must be the current activity when the field is replaced, which
                    // clicking btFill ensures.
                    return method.getReturnType() == int.class ? 0 : true;
                }));
        click(main, R.id.btn_pay);
        waitFor(() -> sent[0] != null);
        JSONObject order = server.orders().getJSONObject(0);
        assertEquals("13800000000", order.getString("phone"));
        // This renewal plan orders 50.
        assertEquals("50", order.getString("amount"));

        // the result screen reads this screen's extData: failure reopens the monthly plan, success queries the order
        WXPayEntryActivity failed = payResult(-1, sent[0].extData);
        assertEquals("支付失败", dialogTitle());
        TestSupport.press(AlertDialog.BUTTON_POSITIVE);
        Intent again = shadowOf(failed).getNextStartedActivity();
        assertEquals(WexinPayActivity_.class.getName(), again.getComponent().getClassName());
        assertEquals("13800000000", again.getStringExtra("phone"));
        assertEquals("1", again.getStringExtra("payTypeCode"));
        // After the server marks the posted order paid, the same extData ends in 支付完成.
        server.markPaid(order.getString("id"));
        payResult(0, sent[0].extData);
        waitFor(() -> "支付完成".equals(dialogTitle()));
    }

    @Test
    public void recordSyncUploadsAndMarksRecords() throws Exception {
        MainActivity main = TestSupport.startMain();
        click(main, R.id.tab_my);
        click(main, R.id.btChargeLog);
        click(main, R.id.sync); // no records here nor on the server: the wait still ends
        waitFor(() -> "数据同步成功".equals(dialogTitle()));
        // Seven-argument constructor: no space fields, state "0", not yet synced.
        ParkRec park = new ParkRec(null, "京A12345", 0, "0", "r1", new Date(), "0");
        // An hour-long charge of 5 with sign "0", waiting for upload.
        ChargeRec charge = new ChargeRec(null, "京B12345", 0, new Date(System.currentTimeMillis() - 3600000), new Date(), 5, "0", "r0");
        s.insert(park);
        s.insert(charge);
        click(main, R.id.sync);
        waitFor(() -> "数据同步成功".equals(dialogTitle()));
        // The server now holds both records, and each local row's sign turns "1" once sent.
        assertEquals("r1", server.parkRecs("p1").getJSONObject(0).getString("recId"));
        assertEquals(1, server.chargeRecCount("p1"));
        assertEquals("1", s.getParkRecDao().load(park.getId()).getSign());
        assertEquals("1", s.getChargeRecDao().load(charge.getId()).getSign());

        // the server can't be reached: the wait closes and the failure shows
        server.stop();
        AsyncHttpClient client = ReflectionHelpers.getStaticField(HttpClientUtil.class, "client");
        // Zero retries and a zero timeout make the failed request end quickly; the defaults are
        // restored at once because the client is static and shared by later tests.
        client.setMaxRetriesAndTimeout(0, 0);
        int toasts = ShadowToast.shownToastCount();
        click(main, R.id.sync);
        waitFor(() -> !dialog().isShowing());
        client.setMaxRetriesAndTimeout(AsyncHttpClient.DEFAULT_MAX_RETRIES, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
        // The wait dialog closes but stays the latest dialog, and exactly one toast reports the
        // failure.
        assertEquals("数据同步中", dialogTitle());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    /** Another device's records, as the server returns them, merge into today's local ones. */
    @Test
    public void recordSyncMergesServerStates() {
        TestSupport.signIn();
        // Four records created today, plus one from a day earlier.
        ParkRec a = rec("ra", "0"), b = rec("rb", "1"), c = rec("rc", "0"), d = rec("rd", "1");
        ParkRec yesterday = new ParkRec(null, "京ry", 0, "0", "ry", new Date(System.currentTimeMillis() - DAY), "0");
        s.insert(yesterday);
        syncRecs();
        // After the first upload, a and d are deleted locally, b goes from "1" to "0", c from "0"
        // to "1", and both b and c are marked as sent.
        s.delete(a);
        s.delete(d);
        b.setState("0");
        c.setState("1");
        b.setSign("1");
        c.setSign("1");
        s.update(b);
        s.update(c);
        syncRecs();
        ParkRec back = s.getParkRecDao().queryBuilder().where(ParkRecDao.Properties.RecId.eq("ra")).unique();
        // a returns from the server with its state, plate and sign "1"; b takes the server's "1";
        // c keeps its own "1"; d, deleted while "1", is not restored; yesterday's record is
        // untouched.
        assertEquals("0", back.getState());
        assertEquals("1", back.getSign());
        assertEquals("京ra", back.getCarNo());
        assertEquals("1", s.getParkRecDao().load(b.getId()).getState());
        assertEquals("1", s.getParkRecDao().load(c.getId()).getState());
        assertEquals(0, s.getParkRecDao().queryBuilder().where(ParkRecDao.Properties.RecId.eq("rd")).count());
        assertEquals(1, s.getParkRecDao().queryBuilder().where(ParkRecDao.Properties.RecId.eq("ry")).count());
    }

    @Test
    public void memberSyncUploadsPendingMembers() throws Exception {
        MainActivity main = TestSupport.startMain();
        Member m = member("京M1", "1");
        // A pending 100 charge linked to the member by id and recId, uploaded together with it.
        MemberChargeRec r = new MemberChargeRec(null, m.getId(), m.getRecId(), "mr1", "0", 100, new Date());
        s.insert(r);
        click(main, R.id.tab_my);
        click(main, R.id.syncData);
        // The member's sign turns "1" when the upload succeeds; its charge row is marked the same
        // way.
        waitFor(() -> "1".equals(s.getMemberDao().load(m.getId()).getSign()));
        assertEquals("1", s.getMemberChargeRecDao().load(r.getId()).getSign());
        JSONObject up = server.members("p1").getJSONObject(0);
        assertEquals("京M1", up.getString("carNo"));
        assertEquals("13911111111", up.getString("phone"));
        // The server gets the member fields with its charge rows nested under recs.
        assertEquals(100, up.getJSONArray("recs").getJSONObject(0).getDouble("charges"), 0);

        click(main, R.id.syncData);
        // Nothing has sign "0" any more, so the second press only shows a toast.
        assertTrue(ShadowToast.showedToast("没有数据需要上传！"));

        // the other upload service sends the card number too
        Member card = member("京M2", "1");
        card.setCardNo("C2");
        s.update(card);
        // Called directly, not through a screen; the test waits on the member's sign to know it
        // finished.
        new MemberUploadService().execute();
        waitFor(() -> "1".equals(s.getMemberDao().load(card.getId()).getSign()));
        assertEquals("C2", server.members("p1").getJSONObject(1).getString("cardNo"));
    }

    /** Download refreshes uploaded members, keeps unsent edits and adds the members only the server has. */
    @Test
    public void memberDownloadAppliesServerFields() {
        TestSupport.signIn();
        Member a = member("京A1", "1"), b = member("京B1", "0"), c = member("京C1", "1"), d = member("京D1", "1");
        // Uploads all four members, then a, b and c are edited locally and d is deleted.
        new MemberSyncService().execute();
        waitFor(() -> "1".equals(s.getMemberDao().load(d.getId()).getSign()));
        for (Member m : new Member[]{a, b, c}) {
            m.setPhone("13922222222");
            m.setCharges(1);
            m.setSign(m == b ? "0" : "1"); // b: an edit not yet uploaded
            s.update(m);
        }
        // c gains an unsent charge row.
        s.insert(new MemberChargeRec(null, c.getId(), c.getRecId(), "mr2", "0", 1, new Date()));
        s.delete(d);
        new MemberDownloadService().execute();
        waitFor(() -> ShadowToast.showedToast("数据下载成功"));
        // a, marked sent, takes the server's phone and balance. b, with an unsent edit, and c,
        // with an unsent charge, keep their local phone.
        assertEquals("13911111111", s.getMemberDao().load(a.getId()).getPhone());
        assertEquals(100, s.getMemberDao().load(a.getId()).getCharges(), 0);
        assertEquals("张三", s.getMemberDao().load(a.getId()).getName()); // never uploaded: kept
        assertEquals("13922222222", s.getMemberDao().load(b.getId()).getPhone());
        assertEquals("13922222222", s.getMemberDao().load(c.getId()).getPhone());
        // d comes back from the server with its phone, space and sign "1", bringing the count back
        // to four.
        assertEquals(4, s.getMemberDao().count());
        Member back = s.getMemberDao().queryBuilder().where(MemberDao.Properties.CarNo.eq("京D1")).unique();
        assertEquals("13911111111", back.getPhone());
        assertEquals("A1", back.getSpaceNo());
        assertEquals("1", back.getSign());
    }

    @Test
    public void customFeeModelDownloadedAndCharges() throws Exception {
        SysUser user = TestSupport.signIn();
        // Points the user at a model class that only the server's jar holds.
        user.setCaculateModel("CaclulateModel99");
        UserStoreUtil.saveUserInfo(app, user);
        server.putModel("p1", modelJar());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // not downloaded yet: checkout says so and stays up
        s.insert(new ParkRec(null, "京A12345", 0, "0", "r1", new Date(), "0"));
        click(main, R.id.tab_query);
        shadowOf((ListView) main.findViewById(R.id.listviewEmployees)).performItemClick(0);
        TestSupport.idle();
        // Without the model, checkout shows a toast and the car stays on the checkout screen.
        assertEquals("收费模型未安装，请先下载收费模型", ShadowToast.getTextOfLatestToast());
        assertEquals("京A12345", text(main, R.id.carNo));
        click(main, R.id.tab_my);
        click(main, R.id.btSysInfo);
        // A custom model on the user shows the download section on the system-info screen.
        assertTrue(shown(main, R.id.layout_custom_caculateModel));
        click(main, R.id.btn_down_custom_cm);
        waitFor(() -> ClassLoaderUtil.getLibclass() != null);
        // The jar is saved under the app's files dir and loaded by a separate class loader, not
        // the app's own.
        assertTrue(CaculateModelDownloadService.getCaculateModelFile().startsWith(app.getFilesDir().getPath()));
        assertTrue(new File(CaculateModelDownloadService.getCaculateModelFile()).isFile());
        assertNotSame(AbstractCalculateModel.class.getClassLoader(), ClassLoaderUtil.getLibclass().getClassLoader());
        // The downloaded class now computes fees: one day costs the flat 7.5.
        assertEquals(7.5, CaclulateModelFactory.computeCharges(new Date(0), new Date(DAY)).getCharges(), 0);
    }

    @Test
    public void deleteLogKeepsOnlyLast30Days() {
        // two hours either side of the 30-day limit
        long before = System.currentTimeMillis() - 30 * DAY - 7200000, after = before + 4 * 3600000;
        ChargeRec oldCharge = new ChargeRec(null, "京A1", 0, new Date(before - DAY), new Date(before), 5, "1", "x");
        // Only the end time differs between the two charges, so it decides which one is pruned.
        ChargeRec newCharge = new ChargeRec(null, "京A1", 0, new Date(before - DAY), new Date(after), 5, "1", "y");
        ParkRec oldPark = new ParkRec(null, "京A1", 0, "1", "x", new Date(before), "1");
        // The two park records differ in create time, and also in state.
        ParkRec newPark = new ParkRec(null, "京A1", 0, "1", "y", new Date(after), "0");
        s.insert(oldCharge);
        s.insert(newCharge);
        s.insert(oldPark);
        s.insert(newPark);
        new DeleteLogService().execute();
        assertEquals(1, s.getChargeRecDao().count());
        assertEquals(newCharge.getId(), s.getChargeRecDao().loadAll().get(0).getId());
        assertEquals(1, s.getParkRecDao().count());
        assertEquals(newPark.getId(), s.getParkRecDao().loadAll().get(0).getId());
    }

    @Test
    public void upgradeBringsOldSchemaUpToDate() {
        // SQLiteDatabase.create(null) gives an in-memory database for the old schema.
        Database db = new StandardDatabase(SQLiteDatabase.create(null));
        db.execSQL("CREATE TABLE STRATE (_id INTEGER PRIMARY KEY, TYPE_ID INTEGER, CODE TEXT, VALUE TEXT)");
        db.execSQL("CREATE TABLE STRATE_TYPE (_id INTEGER PRIMARY KEY, CODE TEXT, NAME TEXT, DETAIL TEXT, SIGN TEXT)");
        // The old PARK_REC has no state or space columns; the upgrade must add them.
        db.execSQL("CREATE TABLE PARK_REC (_id INTEGER PRIMARY KEY, CAR_NO TEXT, CAR_TYPE INTEGER NOT NULL, SIGN TEXT, REC_ID TEXT, CREATE_TIME INTEGER)");
        db.execSQL("CREATE TABLE CHARGE_REC (_id INTEGER PRIMARY KEY, CAR_NO TEXT, CAR_TYPE INTEGER NOT NULL, START_TIME INTEGER, END_TIME INTEGER, CHARGES REAL NOT NULL, SIGN TEXT, PARK_REC_ID TEXT)");
        db.execSQL("CREATE TABLE MEMBER (_id INTEGER PRIMARY KEY, CAR_NO TEXT, NAME TEXT, PHONE TEXT, CARD_NO TEXT, STUDENT_NO TEXT, CHARGES REAL NOT NULL, TYPE TEXT, START_TIME INTEGER, END_TIME INTEGER, SIGN TEXT)");
        db.execSQL("CREATE TABLE MEMBER_CHARGE_REC (_id INTEGER PRIMARY KEY, PID INTEGER, MEMBER_REC_ID TEXT, REC_ID TEXT, SIGN TEXT, CHARGES REAL NOT NULL, CREATE_TIME INTEGER)");
        // Strategy types 1, 2 and 6, each with one price1 row; only type 2 has sign "1".
        for (String code : new String[]{"1", "2", "6"}) {
            db.execSQL("INSERT INTO STRATE_TYPE (_id, CODE, NAME, DETAIL, SIGN) VALUES (?, ?, '', '', ?)", new Object[]{code, code, "2".equals(code) ? "1" : "0"});
            db.execSQL("INSERT INTO STRATE (TYPE_ID, CODE, VALUE) VALUES (?, 'price1', '10')", new Object[]{code});
        }
        db.execSQL("INSERT INTO PARK_REC (CAR_NO, CAR_TYPE, SIGN, REC_ID, CREATE_TIME) VALUES ('京P1', 0, '1', 'p1', 1000)");
        db.execSQL("INSERT INTO MEMBER (CAR_NO, NAME, CHARGES, TYPE, SIGN) VALUES ('京M1', '张三', 100, '1', '1')");
        MyApplication.ProOpenHelper helper = new MyApplication.ProOpenHelper(app, "x", null);
        // Run twice, so the upgrade must cope with a schema it has already upgraded.
        helper.onUpgrade(db, 1, 2);
        helper.onUpgrade(db, 1, 2);

        DaoSession old = new DaoMaster(db).newSession();
        ParkRec park = old.getParkRecDao().loadAll().get(0);
        assertEquals("京P1", park.getCarNo());
        // Old park rows get state "0", and old member data survives.
        assertEquals("0", park.getState());
        assertEquals("张三", old.getMemberDao().loadAll().get(0).getName());
        // Two types are added, 7 and 8, whose strategy codes match the app's own database; type 6
        // keeps only price1.
        assertEquals(5, old.getStrateTypeDao().count());
        assertEquals(Collections.singleton("price1"), codes(old, "6"));
        assertEquals(codes(s, "7"), codes(old, "7"));
        assertEquals(codes(s, "8"), codes(old, "8"));
        // The new tables and columns accept inserts through the current DAOs.
        old.insert(new Space(null, "A1", "", "0"));
        assertEquals(0, old.getExpChargeRecDao().count());
        old.insert(new ParkRec(null, "京P2", 0, "0", "p2", new Date(), "0", "1", "A1", 5, 0));
        old.insert(new Member(null, "京M2", "", "", "", "", 0, "1", null, null, "0", "m2", "0", "B1"));
        assertEquals(2, old.getParkRecDao().count());
    }

    private WXPayEntryActivity payResult(int errcode, String extData) {
        // The extras the pay-result screen reads: a command type, the error code and the extData
        // string.
        Intent intent = new Intent(app, WXPayEntryActivity.class).putExtra("_wxapi_command_type", 5)
                .putExtra("_wxapi_baseresp_errcode", errcode).putExtra("_wxapi_payresp_extdata", extData);
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        // Advances the main looper 3 s so delayed work posted by the screen runs before returning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    private ParkRec rec(String recId, String state) {
        // Plate is 京 plus the recId, created now so it counts as today's.
        ParkRec rec = new ParkRec(null, "京" + recId, 0, "0", recId, new Date(), state);
        s.insert(rec);
        return rec;
    }

    private void syncRecs() {
        int toasts = ShadowToast.shownToastCount();
        new ParkRecSyncService().execute();
        // Waits for a new toast, then requires it to report success.
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("数据同步成功", ShadowToast.getTextOfLatestToast());
    }

    private Member member(String carNo, String type) {
        Member m = new Member(null, carNo, "张三", "13911111111", "", "", 100, type,
                new Date(System.currentTimeMillis() / 1000 * 1000), new Date(System.currentTimeMillis() / 1000 * 1000 + DAY), "0", carNo, "0", "A1");
        s.insert(m);
        return m;
    }

    private static Set<String> codes(DaoSession session, String typeCode) {
        // unique() expects exactly one type row for the code; a TreeSet makes the comparison
        // order-free.
        Long typeId = session.getStrateTypeDao().queryBuilder().where(StrateTypeDao.Properties.Code.eq(typeCode)).unique().getId();
        Set<String> codes = new TreeSet<>();
        for (Strate strate : session.getStrateDao().queryBuilder().where(StrateDao.Properties.TypeId.eq(typeId)).list()) {
            codes.add(strate.getCode());
        }
        return codes;
    }

    /** Compiles a model charging a flat 7.5 into a jar; the class exists only in that jar. */
    private static byte[] modelJar() throws Exception {
        File dir = Files.createTempDirectory("model").toFile();
        File src = new File(dir, "CaclulateModel99.java");
        // The source uses the model field inherited from AbstractCalculateModel and adds 7.5 for
        // any interval.
        Files.write(src.toPath(), ("package com.yc.parkcharge2.calculate;\n"
                + "public class CaclulateModel99 extends AbstractCalculateModel {\n"
                + "    public ChargeCpuModel comput(java.util.Date start, java.util.Date end) {\n"
                + "        model.addCharges(7.5);\n        return model;\n    }\n}\n").getBytes("UTF-8"));
        String res = AbstractCalculateModel.class.getResource("AbstractCalculateModel.class").getPath();
        // The classpath root is the part of the compiled AbstractCalculateModel's path before its
        // package folders, so javac can resolve the superclass.
        String classes = res.substring(0, res.indexOf("com/yc/parkcharge2/"));
        // run returns 0 only when compilation succeeds.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classes, "-d", dir.getPath(), src.getPath()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            // The entry path follows the package, so the class loader can find the class by name.
            jar.putNextEntry(new JarEntry("com/yc/parkcharge2/calculate/CaclulateModel99.class"));
            jar.write(Files.readAllBytes(new File(dir, "com/yc/parkcharge2/calculate/CaclulateModel99.class").toPath()));
        }
        return bytes.toByteArray();
    }
}
