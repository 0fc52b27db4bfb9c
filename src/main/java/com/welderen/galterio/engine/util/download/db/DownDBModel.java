/*
 * Stores download tasks in one SQLite table, matched by Title, and copies values between the
 * table's columns and the task's string keys of the same names. All instances share one static
 * DatabaseHelper built on the application context. LOCK makes the look-up-then-write in
 * saveDownloadInfo atomic across instances. Each public method first checks mDb, so after close
 * they return false, 0 or the list unchanged.
 */
package com.welderen.galterio.engine.util.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welderen.galterio.engine.util.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载信息数据库操作(表 downloadTable，以 Title 区分记录)
 * <p>
 * 所有实例共用一个 SQLiteOpenHelper，close() 只释放本实例的引用，不关闭共用的数据库。
 */
public class DownDBModel {

	private static final String DATABASE_NAME = "DownloadInfo.db";
	private static final int DATABASE_VERSION = 1;

	/** 下载信息表 */
	private static final String TABLE_NAME = "downloadTable";

	/** 除 _id 以外的列，与 DownloadTask 的键相同 */
	private static final String[] COLUMNS = { "Title", "Url", "ImgUrl", "Type", "State", "Size", "Downloaded_Size",
			"Local_Path", "ConnectType" };

	/**
	 * Rebuilt by getHelper whenever a different context is passed; otherwise every instance opens
	 * the database through this one helper.
	 */
	private static DatabaseHelper mHelper = null;
	private static Context mHelperContext = null;
	/** 保证“查询后插入或更新”不被其他线程打断 */
	private static final Object LOCK = new Object();

	private Context mContext = null;
	/**
	 * Set to null by close, which turns later calls into no-ops.
	 */
	private SQLiteDatabase mDb = null;

	/**
	 * 数据库表Model
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Builds "CREATE TABLE downloadTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,Title
			// TEXT,Url TEXT,...,ConnectType TEXT);". Every column is text, so sizes and states are
			// stored and compared as strings.
			StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (String column : COLUMNS) {
				sql.append(",").append(column).append(" TEXT");
			}
			sql.append(");");
			db.execSQL(sql.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every stored download is dropped before the table is recreated.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public DownDBModel(Context context) {
		// Instances made from different activities pass the same application context, so getHelper
		// keeps one helper for them.
		Context appContext = context.getApplicationContext();
		mContext = appContext != null ? appContext : context;
		// Opens or creates the database now; a failure here throws out of the constructor.
		mDb = getHelper(mContext).getWritableDatabase();
	}

	/**
	 * 取得共用的 Helper，应用上下文变化时重新创建
	 */
	private static synchronized DatabaseHelper getHelper(Context context) {
		if (mHelper == null || mHelperContext != context) {
			mHelper = new DatabaseHelper(context);
			mHelperContext = context;
		}
		return mHelper;
	}

	/**
	 * 保存下载信息：有相同 Title 的记录则更新，否则插入；任务的 _id 取记录的 _id
	 * 
	 * @param task
	 *            下载任务
	 */
	public void saveDownloadInfo(DownloadTask task) {
		String title = task.getTitle();
		if (mDb == null || title == null) {
			return;
		}
		ContentValues values = new ContentValues();
		// Missing keys are left out, so an update keeps whatever the row already had in those
		// columns.
		for (String column : COLUMNS) {
			String value = task.getString(column);
			if (value != null) {
				values.put(column, value);
			}
		}
		// Without the lock, two saves of the same new Title could both find no row and both
		// insert.
		synchronized (LOCK) {
			try {
				long rowId = findRowId(title);
				if (rowId > 0) {
					mDb.update(TABLE_NAME, values, "_id=?", new String[] { String.valueOf(rowId) });
				} else {
					// insert returns -1 on failure, and the rowId > 0 test below then leaves the
					// task's id unchanged.
					rowId = mDb.insert(TABLE_NAME, null, values);
				}
				if (rowId > 0 && task.getId() != rowId) {
					task.setId((int) rowId);
				}
			} catch (Exception e) {
				// Database errors are logged and swallowed, and the caller gets no signal.
				Log.e("DownDBModel", "saveDownloadInfo: " + e.toString());
			}
		}
	}

	/**
	 * 按 Title 读取下载信息并填入任务
	 * 
	 * @param task
	 *            下载任务
	 * @return true找到记录, false没有
	 */
	public boolean getDownloadItem(DownloadTask task) {
		if (mDb == null || task.getTitle() == null) {
			return false;
		}
		boolean found = false;
		Cursor cursor = null;
		try {
			// Ordered by _id with limit 1, so if several rows share a Title the oldest one wins.
			cursor = mDb.query(TABLE_NAME, null, "Title=?", new String[] { task.getTitle() }, null, null, "_id", "1");
			if (cursor.moveToFirst()) {
				// All columns come back, so _id is also put into the task under the key "_id".
				fillTask(cursor, task);
				found = true;
			}
		} catch (Exception e) {
			Log.e("DownDBModel", "getDownloadItem: " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return found;
	}

	/**
	 * 删除任务的下载信息
	 * 
	 * @param task
	 *            下载任务
	 */
	public void deleteDownloadTask(DownloadTask task) {
		if (task.getTitle() != null) {
			deleteDbTableRecord(TABLE_NAME, "Title=?", new String[] { task.getTitle() });
		}
	}

	/**
	 * 是否已有该 Title 的下载记录
	 * 
	 * @param task
	 *            下载任务(只需 Title)
	 * @return true有, false无
	 */
	public boolean isExistFile(DownloadTask task) {
		if (mDb == null || task.getTitle() == null) {
			return false;
		}
		try {
			return findRowId(task.getTitle()) > 0;
		} catch (Exception e) {
			Log.e("DownDBModel", "isExistFile: " + e.toString());
			return false;
		}
	}

	/**
	 * 获取所有已下载完成的任务
	 * 
	 * @return 已下载列表
	 */
	public List<DownloadTask> getDownloadedItem() {
		return getDownloadedItem(new ArrayList<DownloadTask>());
	}

	/**
	 * 把所有已下载完成的任务加入列表
	 * 
	 * @param list
	 *            存放结果的列表
	 * @return 同一列表
	 */
	public List<DownloadTask> getDownloadedItem(List<DownloadTask> list) {
		if (mDb == null) {
			return list;
		}
		Cursor cursor = null;
		try {
			// State is stored as text, so the constant is compared as its decimal string.
			cursor = mDb.query(TABLE_NAME, null, "State=?", new String[] { String.valueOf(DownloadTask.STATE_COMPLETE) },
					null, null, "_id");
			while (cursor.moveToNext()) {
				// 只用 put 填值，不触发 setState 等的保存和反馈
				DownloadTask task = new DownloadTask(mContext);
				fillTask(cursor, task);
				list.add(task);
			}
		} catch (Exception e) {
			Log.e("DownDBModel", "getDownloadedItem: " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 删除指定表中的记录
	 * 
	 * @param table
	 *            表名
	 * @param where
	 *            条件，如 "Title=?"
	 * @param whereArgs
	 *            条件参数
	 * @return 删除的行数
	 */
	public int deleteDbTableRecord(String table, String where, String[] whereArgs) {
		int count = 0;
		if (mDb == null) {
			return count;
		}
		try {
			// A null where clause makes SQLite delete every row of the table.
			count = mDb.delete(table, where, whereArgs);
		} catch (Exception e) {
			Log.e("DownDBModel", "deleteDbTableRecord: " + e.toString());
		}
		return count;
	}

	/**
	 * 释放本实例，共用的数据库保持打开
	 */
	public void close() {
		mDb = null;
	}

	/**
	 * 查找 Title 对应记录的 _id，没有返回 -1
	 */
	private long findRowId(String title) {
		// AUTOINCREMENT ids start at 1, so -1 is never a real id and callers test for > 0.
		long rowId = -1;
		// Query errors are not caught here; the public callers catch them, and saveDownloadInfo
		// calls this while holding LOCK.
		Cursor cursor = mDb.query(TABLE_NAME, new String[] { "_id" }, "Title=?", new String[] { title }, null, null,
				"_id", "1");
		try {
			if (cursor.moveToFirst()) {
				rowId = cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		return rowId;
	}

	/**
	 * 把当前行的非空列填入任务
	 */
	private static void fillTask(Cursor cursor, DownloadTask task) {
		int count = cursor.getColumnCount();
		for (int i = 0; i < count; i++) {
			// SQL NULL reads as null and is skipped, so the task keeps its existing value for that
			// key.
			String value = cursor.getString(i);
			if (value != null) {
				task.put(cursor.getColumnName(i), value);
			}
		}
	}
}
