/*
 * Sets up the app-wide greenDAO database session when the process starts, fills an empty database
 * with default charging strategy types and their parameters, and starts a log task and crash
 * reporting. onCreate runs setDatabase before initData because the seeding goes through the
 * session that setDatabase builds. Other code reaches the session and the raw SQLiteDatabase
 * through the static instance. The nested open helper migrates older schemas in place on upgrade.
 * It uses the static helpers below to test for columns and rows before each ALTER or INSERT, so a
 * step that was already applied is skipped.
 */
package com.yc.parkcharge2;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.yc.parkcharge2.entity.Strate;
import com.yc.parkcharge2.entity.StrateType;
import com.yc.parkcharge2.gen.DaoMaster;
import com.yc.parkcharge2.gen.DaoSession;
import com.yc.parkcharge2.gen.ExpChargeRecDao;
import com.yc.parkcharge2.gen.SpaceDao;
import com.yc.parkcharge2.service.DeleteLogService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * The static instance is assigned in onCreate, so getInstances returns null until the application
 * has been created.
 */
public class MyApplication extends Application {

    private ProOpenHelper mHelper;
    private DaoMaster mDaoMaster;
    /**
     * The session is created with IdentityScopeType.None, so greenDAO keeps no identity cache and
     * each load builds fresh entity objects.
     */
    private DaoSession mDaoSession;
    private SQLiteDatabase db;
    public static MyApplication instances;
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that anything called later in onCreate can already reach the
        // application through getInstances.
        instances=this;
        // Must come before initData, which reads and writes through mDaoSession.
        setDatabase();
        initData();
        new DeleteLogService().execute();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    public static MyApplication getInstances() {
        return instances;
    }

    private void setDatabase() {
        // Opening the writable database is what makes the helper create the schema or run
        // ProOpenHelper.onUpgrade when the stored schema version differs from the one DaoMaster
        // declares.
        mHelper = new ProOpenHelper(this, "parkcharge", null);
        db = mHelper.getWritableDatabase();
        // 注意：该数据库连接属于 DaoMaster，所以多个 Session 指的是相同的数据库连接。
        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession(IdentityScopeType.None);
    }

    // Seed the default charging strategies when none exist yet
    private void initData(){
        // Whether to seed depends only on the strategy parameter table being empty. Each type's
        // generated id comes back from insert and links its parameter rows through the second
        // Strate constructor argument.
        List<Strate> strates = getDaoSession().getStrateDao().loadAll();
        if(strates == null || strates.size() == 0){
            // Each type's detail is a display template whose {name} placeholders match the codes
            // of the parameter rows attached to it. For example, type 1 uses free_long, ratio,
            // price1, time_long1 and price2, and all five are seeded below.
            StrateType type1 = new StrateType(null,"1","","{free_long}分钟内免费，前{time_long1}小时{price1}元/{ratio}分钟，{time_long1}小时后{price2}元/{ratio}分钟","0");
            StrateType type2 = new StrateType(null,"2","","首小时{price1}元/小时，次小时{price2}元/小时","1");
            StrateType type3 = new StrateType(null,"3","","{price}元/次","0");
            long id1 = getDaoSession().getStrateTypeDao().insert(type1);
            long id2 = getDaoSession().getStrateTypeDao().insert(type2);
            StrateType type6 = new StrateType(null,"6","","{time_long1}小时内{sum1}元，{time_long2}小时内{sum2}元，{time_long3}小时内{sum3}元，{time_long4}小时内{sum4}元","0");
            long id6 = getDaoSession().getStrateTypeDao().insert(type6);
            StrateType type7 = new StrateType(null,"7","","{price}元/小时，{time_long1}小时内{sum1}元","0");
            long id7 = getDaoSession().getStrateTypeDao().insert(type7);
            StrateType type8 = new StrateType(null,"8","","{free_long}分钟内免费，{price1}元/{time_long1}分钟，","0");
            long id8 = getDaoSession().getStrateTypeDao().insert(type8);
            // Every value is stored as text, such as "1.5" for price1 and "07:30" for startTime1,
            // whatever its meaning.
            Strate a1 = new Strate(null,id1,"free_long","15");
            Strate a2 = new Strate(null,id1,"ratio","15");
            Strate a3 = new Strate(null,id1,"price1","1.5");
            Strate a4 = new Strate(null,id1,"time_long1","2");
            Strate a5 = new Strate(null,id1,"price2","2");
            Strate a6 = new Strate(null,id1,"startTime1","07:30");
            Strate a7 = new Strate(null,id1,"endTime1","21:00");
            Strate a8 = new Strate(null,id1,"startTime2","09:30");
            Strate a9 = new Strate(null,id1,"endTime2","21:00");
            getDaoSession().getStrateDao().insert(a1);
            getDaoSession().getStrateDao().insert(a2);
            getDaoSession().getStrateDao().insert(a3);
            getDaoSession().getStrateDao().insert(a4);
            getDaoSession().getStrateDao().insert(a5);
            getDaoSession().getStrateDao().insert(a6);
            getDaoSession().getStrateDao().insert(a7);
            getDaoSession().getStrateDao().insert(a8);
            getDaoSession().getStrateDao().insert(a9);
            Strate b1 = new Strate(null,id2,"price1","10");
            Strate b2 = new Strate(null,id2,"price2","15");
            getDaoSession().getStrateDao().insert(b1);
            getDaoSession().getStrateDao().insert(b2);
            Strate c1 = new Strate(null,id6,"time_long1","0.5");
            Strate c2 = new Strate(null,id6,"sum1","2");
            Strate c3 = new Strate(null,id6,"time_long2","2");
            Strate c4 = new Strate(null,id6,"sum2","5");
            Strate c5 = new Strate(null,id6,"time_long3","12");
            Strate c6 = new Strate(null,id6,"sum3","15");
            Strate c7 = new Strate(null,id6,"time_long4","24");
            Strate c8 = new Strate(null,id6,"sum4","20");
            Strate c9 = new Strate(null,id6,"price","2");
            getDaoSession().getStrateDao().insert(c1);
            getDaoSession().getStrateDao().insert(c2);
            getDaoSession().getStrateDao().insert(c3);
            getDaoSession().getStrateDao().insert(c4);
            getDaoSession().getStrateDao().insert(c5);
            getDaoSession().getStrateDao().insert(c6);
            getDaoSession().getStrateDao().insert(c7);
            getDaoSession().getStrateDao().insert(c8);
            getDaoSession().getStrateDao().insert(c9);
            // These three parameters for type 7 match the rows that onUpgrade adds for code 7, so
            // new and upgraded databases start out the same.
            Strate d1 = new Strate(null,id7,"time_long1","24");
            Strate d2 = new Strate(null,id7,"sum1","80");
            Strate d3 = new Strate(null,id7,"price","6");
            getDaoSession().getStrateDao().insert(d1);
            getDaoSession().getStrateDao().insert(d2);
            getDaoSession().getStrateDao().insert(d3);
            // These eight parameters for type 8 match, row for row, those that onUpgrade inserts
            // for code 8.
            Strate dd1 = new Strate(null,id8,"free_long","15");
            Strate dd2 = new Strate(null,id8,"price1","1.5");
            Strate dd3 = new Strate(null,id8,"time_long1","15");
            Strate dd4 = new Strate(null,id8,"startTime1","07:30");
            Strate dd5 = new Strate(null,id8,"endTime1","21:00");
            Strate dd6 = new Strate(null,id8,"ck_two","0");
            Strate dd7 = new Strate(null,id8,"price2","1.5");
            Strate dd8 = new Strate(null,id8,"time_long2","30");
            getDaoSession().getStrateDao().insert(dd1);
            getDaoSession().getStrateDao().insert(dd2);
            getDaoSession().getStrateDao().insert(dd3);
            getDaoSession().getStrateDao().insert(dd4);
            getDaoSession().getStrateDao().insert(dd5);
            getDaoSession().getStrateDao().insert(dd6);
            getDaoSession().getStrateDao().insert(dd7);
            getDaoSession().getStrateDao().insert(dd8);
        }
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * 重写OpenHelper的onUpgrade方法，在该方法里添加数据库“升级”语句
     */
    public static class ProOpenHelper extends DaoMaster.OpenHelper{

        public ProOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Migrates in place rather than recreating tables. Each step first checks sqlite_master or
         * existing rows, so existing data is kept and steps already present are skipped.
         */
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            if(!checkColumnExists2(db,"PARK_REC","STATE")){
                db.execSQL("ALTER TABLE PARK_REC ADD COLUMN STATE TEXT;");
                // Existing park records get STATE '0' instead of being left NULL after the column
                // is added.
                db.execSQL("UPDATE PARK_REC SET STATE = '0';");
            }

            // The three PARK_REC columns are added together, with only SPACE_ID checked, so if
            // SPACE_ID is present the other two are taken as present too.
            if(!checkColumnExists2(db,"PARK_REC","SPACE_ID")){
                db.execSQL("ALTER TABLE PARK_REC ADD COLUMN SPACE_ID TEXT;");
                db.execSQL("ALTER TABLE PARK_REC ADD COLUMN SPACE_CODE TEXT;");
                db.execSQL("ALTER TABLE PARK_REC ADD COLUMN PRE_CHARGES REAL;");
            }
            // When SPACE is absent, sqlite_master has no row for it, so the check is false.
            // Passing true to createTable makes greenDAO emit CREATE TABLE IF NOT EXISTS.
            if(!checkColumnExists2(db,"SPACE","CODE")){
                SpaceDao.createTable(db,true);
            }
            // Run every time because the IF NOT EXISTS form makes it a no-op when the table
            // already exists.
            ExpChargeRecDao.createTable(db,true);

            //更新空间状态
            if(!checkColumnExists2(db,"SPACE","STATUS")){
                db.execSQL("ALTER TABLE SPACE ADD COLUMN STATUS TEXT;");
            }

            //添加 7
            String sql = "select * from STRATE_TYPE where CODE = ?";
            // Types 7 and 8 are added together, and only the presence of code 7 is checked.
            if(!checkRecExists(db, sql,new String[]{"7"})){
                db.execSQL("insert into STRATE_TYPE(CODE,NAME,DETAIL,SIGN) values(?,?,?,?)",new String[]{"7","","{price}元/小时，{time_long1}小时内{sum1}元","0"});
                // The new row's _ID is read back by its code because execSQL returns no id. The
                // query returns every column as a String, hence the cast and the Long conversion,
                // and get(0) takes the first matching row.
                List<Object[]> list = query(db,"select _ID FROM STRATE_TYPE WHERE CODE = ?",new String[]{"7"});
                Long aLong = new Long((String)list.get(0)[0]);
                db.execSQL("insert into STRATE(TYPE_ID, CODE, VALUE) VALUES(?,?,?)",new Object[]{aLong, "time_long1","24"});
                db.execSQL("insert into STRATE(TYPE_ID, CODE, VALUE) VALUES(?,?,?)",new Object[]{aLong, "sum1","80"});
                db.execSQL("insert into STRATE(TYPE_ID, CODE, VALUE) VALUES(?,?,?)",new Object[]{aLong, "price","6"});

                //添加 8
                db.execSQL("insert into STRATE_TYPE(CODE,NAME,DETAIL,SIGN) values(?,?,?,?)",new String[]{"8","","{free_long}分钟内免费，{price1}元/{time_long1}分钟","0"});
                list = query(db,"select _ID FROM STRATE_TYPE WHERE CODE = ?",new String[]{"8"});
                aLong = new Long((String)list.get(0)[0]);
                db.execSQL("insert into STRATE(TYPE_ID, CODE, VALUE) VALUES(?,?,?)",new Object[]{aLong, "free_long","15"});
                db.execSQL("insert into STRATE(TYPE_ID, CODE, VALUE) VALUES(?,?,?)",new Object[]{aLong, "price1","1.5"});
                db.execSQL("insert into STRATE(TYPE_ID, CODE, VALUE) VALUES(?,?,?)",new Object[]{aLong, "time_long1","15"});
                db.execSQL("insert into STRATE(TYPE_ID, CODE, VALUE) VALUES(?,?,?)",new Object[]{aLong, "startTime1","07:30"});
                db.execSQL("insert into STRATE(TYPE_ID, CODE, VALUE) VALUES(?,?,?)",new Object[]{aLong, "endTime1","21:00"});
                db.execSQL("insert into STRATE(TYPE_ID, CODE, VALUE) VALUES(?,?,?)",new Object[]{aLong, "ck_two","0"});
                db.execSQL("insert into STRATE(TYPE_ID, CODE, VALUE) VALUES(?,?,?)",new Object[]{aLong, "price2","1.5"});
                db.execSQL("insert into STRATE(TYPE_ID, CODE, VALUE) VALUES(?,?,?)",new Object[]{aLong, "time_long2","30"});
            }

            if(!checkColumnExists2(db,"PARK_REC","TOTAL_CHARGES")){
                db.execSQL("ALTER TABLE PARK_REC ADD COLUMN TOTAL_CHARGES REAL;");
            }
            if(!checkColumnExists2(db,"MEMBER","SPACE_TYPE")){
                db.execSQL("ALTER TABLE MEMBER ADD COLUMN SPACE_TYPE TEXT;");
            }
            if(!checkColumnExists2(db,"MEMBER","SPACE_NO")){
                db.execSQL("ALTER TABLE MEMBER ADD COLUMN SPACE_NO TEXT;");
            }
            if(!checkColumnExists2(db,"MEMBER","REC_ID")){
                db.execSQL("ALTER TABLE MEMBER ADD COLUMN REC_ID TEXT;");
            }
        }
    }

    /**
     * Returns true when sqlite_master has an entry named tableName whose CREATE SQL contains
     * columnName anywhere as a substring, since LIKE is used with % on both sides. It returns
     * false when nothing matches and also on any exception, which is logged. The cursor is closed
     * in every case.
     */
    public static boolean checkColumnExists2(Database db, String tableName, String columnName) {
        boolean result = false ;
        Cursor cursor = null ;
        try{
            cursor = db.rawQuery( "select * from sqlite_master where name = ? and sql like ?"
                    , new String[]{tableName , "%" + columnName + "%"} );
            if( null != cursor && cursor.moveToFirst() ) {
                result = true ;
            }
        }catch (Exception e){
            Log.e("","checkColumnExists2..." + e.getMessage()) ;
        } finally{
            if( null != cursor && !cursor.isClosed() ){
                cursor.close() ;
            }
        }
        return result ;
    }

    /**
     * Returns true when the given query yields at least one row. It returns false for no rows and
     * also on an exception, which is logged and not rethrown.
     */
    public static boolean checkRecExists(Database db, String sql,String[] params) {
        boolean result = false ;
        Cursor cursor = null ;
        try{
            cursor = db.rawQuery( sql
                    , params );
            if( null != cursor && cursor.moveToFirst() ) {
                result = true ;
            }
        }catch (Exception e){
            Log.e("","checkColumnExists2..." + e.getMessage()) ;
        } finally{
            if( null != cursor && !cursor.isClosed() ){
                cursor.close() ;
            }
        }
        return result ;
    }

    /**
     * Collects each result row as an Object array, reading every column with getString so that
     * numbers arrive as strings. A query with no rows gives an empty list. On an exception,
     * whatever was built so far is returned, which is null if rawQuery itself failed.
     */
    public static List<Object[]> query(Database db, String sql,String[] params) {
        List<Object[]> list = null;
        Cursor cursor = null ;
        try{
            cursor = db.rawQuery( sql
                    , params );
            if(null != cursor){
                list = new ArrayList<>();
                // The cursor starts before the first row, so moveToNext visits each row exactly
                // once.
                while (cursor.moveToNext()){
                    //add record
                    int cols = cursor.getColumnCount();
                    Object objs[] = new Object[cols];
                    for (int i=0;i<cols;i++){
                        objs[i]=cursor.getString(i);
                    }
                    list.add(objs) ;
                }
            }
        }catch (Exception e){
            Log.e("","checkColumnExists2..." + e.getMessage()) ;
        } finally{
            if( null != cursor && !cursor.isClosed() ){
                cursor.close() ;
            }
        }
        return list ;
    }
}
