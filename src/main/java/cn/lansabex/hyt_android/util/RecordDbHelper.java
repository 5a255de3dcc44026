/*
 * Opens the app's local SQLite database at version 2. A fresh install gets the records table with
 * userId from onCreate, and a version 1 database gains the column in onUpgrade.
 */
package cn.lansabex.hyt_android.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordDbHelper extends SQLiteOpenHelper {
    private static Integer databaseVersion=2;
    private static String databaseName="temp.db";

    public RecordDbHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) { // 数据库初始化时调用后会生成表
        db.execSQL("create table records(id integer primary key autoincrement,userId varchar(100), name varchar(200),type varchar(100))");

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Case 1 has no break and falls through to default, so later versions can be added as
        // cascading cases; any other old version changes nothing.
        switch (oldVersion){
            case 1:
                db.execSQL("alter table records add userId varchar(100)");
            default:
        }
    }
}
