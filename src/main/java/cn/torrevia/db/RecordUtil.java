/*
 * Stores, checks, searches and clears rows of a records table holding a name and a numeric type,
 * all through one RecordSQLiteOpenHelper made in the constructor. Insert and delete reopen the
 * writable database and close it after their statement, while the two queries open a readable
 * database on each call.
 */
package cn.torrevia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * @info 功能  records 表记录的增删查
 */
public class RecordUtil {
	private RecordSQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public RecordUtil(Context context) {
		if (helper == null) {
			helper = new RecordSQLiteOpenHelper(context);
			db = helper.getWritableDatabase();
		}
	}

	// 数据的存储
	public void insertData(String tempName, int type) {
		db = helper.getWritableDatabase();
		db.execSQL("insert into records(name,type) values(?,?)", new Object[] { tempName, String.valueOf(type) });
		db.close();
	}

	// 判断记录是否已存在
	public boolean hasData(String tempName, int type) {
		// True when at least one row matches the name exactly for this type; the cursor is closed
		// before returning.
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select id as _id,name from records where name =? and type=" + type, new String[] { tempName });
		boolean has = cursor.moveToNext();
		cursor.close();
		return has;
	}

	// 数据的查询
	public Cursor queryData(String tempName, int type) {
		// Matches names containing tempName anywhere, newest id first; the caller gets the open
		// cursor and must close it.
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select id as _id,name from records where name like ? and type=" + type + " order by id desc ",
				new String[] { "%" + tempName + "%" });
		return cursor;
	}

	// 数据的删除
	public void deleteData(int type) {
		db = helper.getWritableDatabase();
		db.execSQL("delete from records where type=" + type);
		db.close();
	}

}
