/*
 * Opens the local SQLite file that holds saved search terms and creates its single records table
 * the first time the database is created.
 */
package cn.torrevia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 搜索记录数据库，表 records（type：1 配件商城 2 培训信息 3 技术交流 4 三元催化 5 汽车保养 6 全部配件）
 */
public class RecordSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String NAME = "record.db";
    private static final int VERSION = 1;

    public RecordSQLiteOpenHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id increments automatically; name holds the search text and type the integer category
        // code.
        db.execSQL("create table records(id integer primary key autoincrement, name varchar(200), type integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
