/*
 * Stores and reads per-phone-number settings rows in one SQLite table through a single shared
 * DBManager, which gets its database from SQLiteDBHelper. Each data method opens the writable
 * database, does its work inside a transaction, and closes the database on its normal paths, so no
 * open handle is kept between calls and the helper reopens the file on the next one. Writers
 * insert a row, update rows by phone number, delete every row, or trim the oldest row. Readers
 * check whether a number exists and fetch the row flagged isbunding=1, either as its number alone
 * or as a full SQLiteBean.
 */
package com.talletia.rbt.service.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletia.rbt.logic.bean.SQLiteBean;

public class DBManager {
    /**
     * Shared by every call; it is built once, from the context passed to the first getInstance
     * call.
     */
    private SQLiteDBHelper helper;
    private static DBManager mDbManager = null;

    private DBManager(Context context) {
        helper = new SQLiteDBHelper(context);
    }

    /**
     * Creates the single instance on first use; later calls return that same object and ignore
     * their context argument.
     */
    public static DBManager getInstance(Context context) {
        if (mDbManager == null) {
            mDbManager = new DBManager(context);
        }
        return mDbManager;
    }

    /**
     * Removes one row when the table already holds ten or more, choosing the row with the lowest
     * _id. Example: with 10 rows it deletes one and 9 remain; with 12 rows it still deletes only
     * one, leaving 11.
     */
    public void DeleteExtras() {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            db.beginTransaction(); // 开始事务
            // The total comes back as the first column of the cursor's single row, read below with
            // getInt(0).
            Cursor c = db.rawQuery("select count(*) from " + SQLiteDBHelper.TABLE_NAME, null);
            if (c.getCount() < 1) {
                if (c != null) {
                    c.close();
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            } else {
                c.moveToFirst();
                int rowCount = c.getInt(0);
                if (c != null) {
                    c.close();
                }
                // The count is committed in its own transaction before the delete starts a second
                // one, so the two steps are not atomic together.
                db.setTransactionSuccessful();
                db.endTransaction();

                if (rowCount >= 10) {
                    db.beginTransaction();
                    // Ascending order puts the lowest _id first, so moveToFirst lands on the
                    // earliest inserted row.
                    Cursor s = db.rawQuery("select _id from " + SQLiteDBHelper.TABLE_NAME + " order by _id asc", null);
                    s.moveToFirst();
                    int oldestId = s.getInt(0);
                    if (s != null) {
                        s.close();
                    }
                    // Deletes by primary key, so exactly one row is removed.
                    db.delete(SQLiteDBHelper.TABLE_NAME, "_id=?", new String[] {String.valueOf(oldestId)});
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
                db.close();
            }
        }
    }

    /**
     * Empties the table with a single SQL delete. If execSQL throws, the catch returns early, but
     * the finally block still runs. Because setTransactionSuccessful was never reached,
     * endTransaction rolls the delete back, and the database is then closed. The caller gets no
     * signal in either case.
     */
    public void DeleteBeans() {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            String param = "delete from " + SQLiteDBHelper.TABLE_NAME;
            try {
                db.beginTransaction();
                db.execSQL(param); // 执行sql语句
                db.setTransactionSuccessful();
            } catch (Exception e) {
                return;
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Inserts one row built from the caller's values, whose keys must match column names created
     * in SQLiteDBHelper. SQLiteDatabase.insert reports an error by returning -1 rather than
     * throwing. The returned row id is discarded, so a failed insert still commits an empty
     * transaction.
     */
    public void Addbean(ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction(); // 开始事务
        try {
            db.insert(SQLiteDBHelper.TABLE_NAME, null, values);
            db.setTransactionSuccessful(); // 调用此方法会在执行到endTransaction()时提交事务
        } finally {
            // Runs even if insert throws, so the transaction is ended and the handle closed before
            // the exception propagates.
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Applies the values to every row whose phonenumber equals number. It returns 0 on success or
     * when the database is not open, and -1 when the update throws an Exception. Any other
     * Throwable is caught and still yields 0.
     */
    public int UpdateBean(ContentValues values, String number) {
        int state = 0;
        System.out.println("-----------updatebean--111-------");
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            System.out.println("-----------updatebean----222-----");
            try {
                db.beginTransaction(); // 开始事务
                // The number is bound as a query argument rather than joined into the SQL text.
                db.update(SQLiteDBHelper.TABLE_NAME, values, "phonenumber=?",
                        new String[] {number}); // 传入表名，新值，修改关键字和参数
                db.setTransactionSuccessful(); // 事务成功
            } catch (Exception e) {
                state = -1;
            } catch (Throwable e) {
            }
            // Reached on success and failure alike; if setTransactionSuccessful did not run, this
            // rolls the update back.
            db.endTransaction();
            db.close();
        }
        return state;
    }

    /**
     * Returns true when at least one row has this phonenumber. It returns false when none match or
     * the database is not open. Example: two matching rows give a count of 2, so the result is
     * true.
     */
    public boolean CheckPhoneNumberExists(String phonenumber) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            db.beginTransaction(); // 开始事务
            Cursor c = db.rawQuery("select count(*) from " + SQLiteDBHelper.TABLE_NAME + " where phonenumber=?",
                    new String[] {phonenumber});
            if (c.getCount() < 1) {
                if (c != null) {
                    c.close();
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            } else {
                c.moveToFirst();
                int matchCount = c.getInt(0);
                if (c != null) {
                    c.close();
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                return matchCount != 0;
            }

        }
        return false;
    }

    /**
     * Returns the phonenumber of the first row flagged isbunding=1. It returns an empty string
     * when no row is flagged, when the database is not open, or when the stored value is NULL. If
     * several rows carry the flag, the query requests no order, and only the first row the cursor
     * yields is used.
     */
    public String QueryBundingNumber() {
        SQLiteDatabase db = helper.getWritableDatabase();
        String number = "";
        if (db.isOpen()) {
            db.beginTransaction(); // 开始事务
            Cursor c = db.rawQuery("select phonenumber from " + SQLiteDBHelper.TABLE_NAME + " where isbunding=1", null);
            if (c.getCount() < 1) {
                if (c != null) {
                    c.close();
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            } else {
                c.moveToFirst();
                // getString yields null for a NULL column; the check below turns that into an
                // empty string.
                number = c.getString(c.getColumnIndex("phonenumber"));
                if (c != null) {
                    c.close();
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                if (number == null || "".equals(number)) {
                    number = "";
                }
            }
        }
        return number;
    }

    /**
     * Loads every column except _id of the first isbunding=1 row into an SQLiteBean. It returns
     * null when no row is flagged or the database is not open.
     */
    public SQLiteBean QueryBundingNumberContent() {
        SQLiteBean sq = null;
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            db.beginTransaction(); // 开始事务
            Cursor c = db.rawQuery("select * from " + SQLiteDBHelper.TABLE_NAME + " where isbunding=1", null);
            if (c.getCount() < 1) {
                if (c != null) {
                    c.close();
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                return null;
            }
            if (c.moveToFirst()) {
                String isbunding, phonenumber, answerscene, answersong, answercount, answerflag, mutescene, mutesong, muteflag, orderscene, ordersong, starttime, endtime, weekvalue, isrepeat, orderflag, car, meeting, classes, missing, mute, gloable, foreign, holiday, answersongid, answersetno, mutesongid, mutesetno, ordersongid, ordersetno, carid, meetingid, classesid, missingid, muteid, gloableid, foreignid, holidayid;
                isbunding = c.getString(c.getColumnIndex("isbunding"));
                phonenumber = c.getString(c.getColumnIndex("phonenumber"));
                answerscene = c.getString(c.getColumnIndex("answerscene"));
                answersong = c.getString(c.getColumnIndex("answersong"));
                answercount = c.getString(c.getColumnIndex("answercount"));
                answerflag = c.getString(c.getColumnIndex("answerflag"));
                mutescene = c.getString(c.getColumnIndex("mutescene"));
                mutesong = c.getString(c.getColumnIndex("mutesong"));
                muteflag = c.getString(c.getColumnIndex("muteflag"));
                orderscene = c.getString(c.getColumnIndex("orderscene"));
                ordersong = c.getString(c.getColumnIndex("ordersong"));
                starttime = c.getString(c.getColumnIndex("starttime"));
                endtime = c.getString(c.getColumnIndex("endtime"));
                weekvalue = c.getString(c.getColumnIndex("weekvalue"));
                isrepeat = c.getString(c.getColumnIndex("isrepeat"));
                orderflag = c.getString(c.getColumnIndex("orderflag"));
                car = c.getString(c.getColumnIndex("car"));
                meeting = c.getString(c.getColumnIndex("meeting"));
                classes = c.getString(c.getColumnIndex("classes"));
                missing = c.getString(c.getColumnIndex("missing"));
                mute = c.getString(c.getColumnIndex("mute"));
                gloable = c.getString(c.getColumnIndex("gloable"));
                // The table names this column foreigns, so the lookup must keep that spelling.
                // getColumnIndex returns -1 for an unknown name, and getString would then throw.
                foreign = c.getString(c.getColumnIndex("foreigns"));
                holiday = c.getString(c.getColumnIndex("holiday"));
                answersongid = c.getString(c.getColumnIndex("answersongid"));
                answersetno = c.getString(c.getColumnIndex("answersetno"));
                mutesongid = c.getString(c.getColumnIndex("mutesongid"));
                mutesetno = c.getString(c.getColumnIndex("mutesetno"));
                ordersongid = c.getString(c.getColumnIndex("ordersongid"));
                ordersetno = c.getString(c.getColumnIndex("ordersetno"));
                carid = c.getString(c.getColumnIndex("carid"));
                meetingid = c.getString(c.getColumnIndex("meetingid"));
                classesid = c.getString(c.getColumnIndex("classesid"));
                missingid = c.getString(c.getColumnIndex("missingid"));
                muteid = c.getString(c.getColumnIndex("muteid"));
                gloableid = c.getString(c.getColumnIndex("gloableid"));
                foreignid = c.getString(c.getColumnIndex("foreignid"));
                holidayid = c.getString(c.getColumnIndex("holidayid"));
                // All arguments are strings passed by position, in an order that differs from the
                // table's column order. Swapping two of them still compiles, so any change must
                // follow the constructor's parameter order exactly.
                sq = new SQLiteBean(isbunding, phonenumber, answerscene, answersong, answercount, answerflag,
                        mutescene, mutesong, muteflag, orderscene, ordersong, starttime, endtime, weekvalue, isrepeat,
                        orderflag, car, meeting, classes, missing, mute, gloable, foreign, holiday, answersongid,
                        answersetno, mutesongid, mutesetno, ordersongid, ordersetno, carid, meetingid, classesid,
                        missingid, muteid, gloableid, foreignid, holidayid);
                if (c != null) {
                    c.close();
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                System.out.println(meeting + "-----------------------/////");
            }
        }

        return sq;
    }
}
