/*
 * Creates and opens the app's SQLite database file, which holds one settings table exposed to
 * other classes as TABLE_NAME. The single-context constructor supplies the fixed file name and
 * version through the chained constructors. SQLiteOpenHelper calls onCreate when the file is first
 * created, and onUpgrade when the stored version is lower than the one given.
 */
package com.talletia.rbt.service.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDBHelper extends SQLiteOpenHelper {
    /** 数据库名 */
    private static final String DATABASE_NAME = "ZTE.db";
    /** 数据库版本号 */
    private static final int DATABASE_VERSION = 1;
    /** 表名 */
    public static final String TABLE_NAME = "xingTable";

    public SQLiteDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public SQLiteDBHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    /**
     * Used by DBManager; it fixes the file name and version, so every instance opens the same
     * database.
     */
    public SQLiteDBHelper(Context context) {
        this(context, DATABASE_NAME, DATABASE_VERSION);
    }

    /**
     * Builds one CREATE TABLE statement with bracket-quoted identifiers. _id autoincrements, so
     * ids only grow and are never reused, which is why DBManager can treat the lowest _id as the
     * oldest row. SQLite does not enforce the varchar lengths.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {// 创建表
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (");
        sBuffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        sBuffer.append("[isbunding] varchar(2),");
        sBuffer.append("[phonenumber] varchar(15),");
        sBuffer.append("[answerscene] TEXT,");
        sBuffer.append("[answersong] TEXT,");
        sBuffer.append("[answersongid] varchar(6),");
        sBuffer.append("[answercount] varchar(2),");
        sBuffer.append("[answersetno] varchar(10),");
        sBuffer.append("[answerflag] varchar(2),");
        sBuffer.append("[mutescene] TEXT,");
        sBuffer.append("[mutesong] TEXT,");
        sBuffer.append("[mutesongid] varchar(6),");
        sBuffer.append("[mutesetno] varchar(10),");
        sBuffer.append("[muteflag] varchar(2),");
        sBuffer.append("[orderscene] TEXT,");
        sBuffer.append("[ordersong] TEXT,");
        sBuffer.append("[ordersongid] varchar(6),");
        sBuffer.append("[starttime] varchar(10),");
        sBuffer.append("[endtime] varchar(10),");
        sBuffer.append("[weekvalue] varchar(15),");
        sBuffer.append("[isrepeat] varchar(2),");
        sBuffer.append("[ordersetno] varchar(10),");
        sBuffer.append("[orderflag] varchar(2),");
        sBuffer.append("[carid] varchar(6),");
        sBuffer.append("[car] TEXT,");
        sBuffer.append("[meetingid] varchar(6),");
        sBuffer.append("[meeting] TEXT,");
        sBuffer.append("[classesid] varchar(6),");
        sBuffer.append("[classes] TEXT,");
        sBuffer.append("[missingid] varchar(6),");
        sBuffer.append("[missing] TEXT,");
        sBuffer.append("[muteid] varchar(6),");
        sBuffer.append("[mute] TEXT,");
        sBuffer.append("[gloableid] varchar(6),");
        sBuffer.append("[gloable] TEXT,");
        sBuffer.append("[foreignid] varchar(6),");
        // DBManager reads this column by the name foreigns, so renaming it here requires the same
        // change there.
        sBuffer.append("[foreigns] TEXT,");
        sBuffer.append("[holidayid] varchar(6),");
        sBuffer.append("[holiday] TEXT)");
        db.execSQL(sBuffer.toString());
    }

    /**
     * Leaves the existing schema and data untouched, so raising DATABASE_VERSION alone would not
     * add columns to a table that already exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      
    }

}
