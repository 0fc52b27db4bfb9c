/*
 * Wraps one SQLite database file: the nested helper creates all tables on first open, and each DB
 * instance opens the writable database and starts a transaction in its constructor. Every read and
 * write method runs inside that transaction, and nothing is committed until close() marks it
 * successful and ends it, so each constructor call needs exactly one close() and the instance is
 * not used afterwards. Table names are the public constants, and several methods turn failures
 * into 0, -1 or null instead of throwing.
 */
package com.galterio.cloudy.app.engine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>类名称: DB<p>
 * <p>简要描述: 数据库操作<p>
 */
public class DB {
	
	/**
	 * Name of the database file the helper opens, or creates, in the app's database directory.
	 */
	private static final String DATABASE_NAME ="CloudyTheaterApp.db";
    /**
     * Raising this above the version stored in an existing file makes the helper call onUpgrade on
     * the next open.
     */
    private static final int DATABASE_VERSION = 1;
    
    /**
     * Static, so it is shared by all instances; it is set true only after every CREATE statement
     * in onCreate has run, and nothing here clears it.
     */
    public static boolean mCreateDb = false;
    
    /**LoginTable*/
    public static final String EVENT_LOGIN_TABLE = "LoginTable";
    /**GetSlidesTable*/
    public static final String EVENT_GETSLIDES_TABLE = "GetSlidesTable";
    /**GetChannelVideoListTable*/
    public static final String EVENT_GETCHANNEL_VIDDEOLIST_TABLE = "GetChannelVideoListTable";
    /**PlayRecordsTable*/
    public static final String EVENT_PLAYRECORD_TABLE = "PlayRecordsTable";
    /**GetVideoListTable*/
    public static final String EVENT_GETVIDDEOLIST_TABLE = "GetVideoListTable";
    /**GetRelevantlistTable*/
    public static final String EVENT_GETRELEVANTVIDEOLIST_TABLE = "GetRelevantlistTable";
    /**VideoFilesTable*/
    public static final String EVENT_FILES_TABLE = "VideoFilesTable";
    /**GetVideoDetailsTable*/
    public static final String EVENT_GETVIDEODETAILS_TABLE = "GetVideoDetailsTable";
    
    /**EvalVideoTable*/
    public static final String EVENT_EVALVIDEO_TABLE = "EvalVideoTable";
    /**HotkeywordsTable*/
    public static final String EVENT_HOTKEYWORDS_TABLE = "HotkeywordsTable";
    
    /**SearchTable*/
    public static final String EVENT_SEARCH_TABLE = "SearchTable";
    /**ConllectionTable*/
    public static final String EVENT_COLLECTION = "ConllectionTable";
    /**ConllfilesTable*/
    public static final String EVENT_COLLECTION_FILES_TABLE = "ConllfilesTable";
    
    public static final String EVENT_MAX_KEYS="maxkeysTable";
    
    public static final String EVENT_UPDATE_ICONURL="UpdateLocalUrl";
    
    
    
    /**
     *  数据库表Model
     * */
    private static class DatabaseHelper extends SQLiteOpenHelper {
    	
    	/**
    	 * 初始化数据库
    	 * @param context
    	 */
    	DatabaseHelper(Context context) {
            // A null cursor factory gives the default cursors; the file is not opened until
            // getWritableDatabase is called.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs when the database file is first created; every table gets an INTEGER PRIMARY KEY
         * _id and stores all other values as TEXT.
         */
        @Override
		public void onCreate(SQLiteDatabase db) {
		
			// If any statement throws, the statements after it are skipped, the error is only
			// printed, and mCreateDb is not set.
			try {				
				Log.e("db  onCreate","db  start **************************************");
			    //用戶登录
				db.execSQL("CREATE TABLE "+EVENT_LOGIN_TABLE+" (_id " + " INTEGER PRIMARY KEY" + "," + "result TEXT," + "userID TEXT," + "latestVersion TEXT," + "latestURL TEXT," + "iconURL TEXT," + "expireDate TEXT," + "other TEXT" + ");");
				//幻灯片列表
				db.execSQL("CREATE TABLE "+EVENT_GETSLIDES_TABLE+" (_id " + " INTEGER PRIMARY KEY" + "," + "result TEXT," + "videoID TEXT," + "videoName TEXT," + "videoIconURL TEXT," + "videoBaseURL TEXT" + ");");
				//频道影片列表
				db.execSQL("CREATE TABLE "+EVENT_GETCHANNEL_VIDDEOLIST_TABLE+" (_id " + " INTEGER PRIMARY KEY" + "," + "result TEXT," + "videoID TEXT," + "videoName TEXT," + "videoLevel TEXT," + "videoScore TEXT," + "videoActors TEXT," + "videoDesp TEXT," + "videoIconURL TEXT," + "videoBaseURL TEXT," + "videoType TEXT," + "selfType TEXT,"+"videoClipsNum TEXT,"+"videoClipsMgt TEXT,"+"videoSort TEXT,"+"videoExhibitionDate TEXT"+");");
				//播放纪录
				db.execSQL("CREATE TABLE "+EVENT_PLAYRECORD_TABLE+" (_id " + " INTEGER PRIMARY KEY" + "," + "videoName TEXT," + "videoTimesLength TEXT," + "videoIconURL TEXT," + "playURL TEXT" + ");");
				//影片列表
				db.execSQL("CREATE TABLE "+EVENT_GETVIDDEOLIST_TABLE+" (_id " + " INTEGER PRIMARY KEY" + "," + "result TEXT," + "videoID TEXT," + "videoName TEXT," + "videoLevel TEXT," + "videoScore TEXT," + "videoActors TEXT," + "videoDesp TEXT," + "videoIconURL TEXT," + "videoBaseURL TEXT," + "videoType TEXT,"+"videoClipsNum TEXT,"+"videoClipsMgt TEXT,"+"videoExhibitionDate TEXT"+");");
				//相关视频列表
                db.execSQL("CREATE TABLE "+EVENT_GETRELEVANTVIDEOLIST_TABLE+" (_id " + " INTEGER PRIMARY KEY" + "," + "result TEXT," + "videoID TEXT," + "videoName TEXT," + "videoLevel TEXT," + "videoScore TEXT," + "videoActors TEXT," + "videoDesp TEXT," + "videoIconURL TEXT," + "videoBaseURL TEXT," + "videoType TEXT,"+"videoClipsNum TEXT,"+"videoClipsMgt TEXT,"+"videoExhibitionDate TEXT"+");");
                //视频剧集列表
                db.execSQL("CREATE TABLE "+EVENT_FILES_TABLE+" (_id " + " INTEGER PRIMARY KEY" + "," + "videoID TEXT," + "episodeName TEXT," + "fileID TEXT," + "playURL TEXT," +"playLength TEXT"+ ");");
                //获取视频详情列表
                db.execSQL("CREATE TABLE "+EVENT_GETVIDEODETAILS_TABLE+" (_id " + " INTEGER PRIMARY KEY" + "," + "result TEXT," + "videoID TEXT," + "videoName TEXT," + "videoLevel TEXT," + "videoScore TEXT," + "videoActors TEXT," + "videoDesp TEXT," + "videoBaseURL TEXT," + "videoType TEXT,"+"videoClipsNum TEXT,"+"videoClipsMgt TEXT"+");");
                //评论Table
                db.execSQL("CREATE TABLE "+EVENT_EVALVIDEO_TABLE+" (_id " + " INTEGER PRIMARY KEY" + "," + "result TEXT," + "videoID TEXT," + "videoScore TEXT"+ ");");
                //关键字
                db.execSQL("CREATE TABLE "+EVENT_HOTKEYWORDS_TABLE+" (_id " + " INTEGER PRIMARY KEY" + "," + "result TEXT," + "count TEXT," + "updateTime TEXT," + "keywords TEXT"+ ");");
                //搜索影片列表
                db.execSQL("CREATE TABLE "+EVENT_SEARCH_TABLE+" (_id " + " INTEGER PRIMARY KEY" + "," + "result TEXT," + "videoID TEXT," + "videoName TEXT," + "videoLevel TEXT," + "videoScore TEXT," + "videoActors TEXT," + "videoDesp TEXT," + "videoIconURL TEXT," + "videoBaseURL TEXT," + "videoType TEXT,"+"videoClipsNum TEXT,"+"videoClipsMgt TEXT,"+"videoExhibitionDate TEXT"+");");
                //收藏影片列表
                db.execSQL("CREATE TABLE "+EVENT_COLLECTION+" (_id " + " INTEGER PRIMARY KEY" + "," + "result TEXT," + "videoID TEXT," + "videoName TEXT," + "videoLevel TEXT," + "videoScore TEXT," + "videoActors TEXT," + "videoDesp TEXT," + "videoIconURL TEXT," + "videoBaseURL TEXT," + "videoType TEXT,"+"videoClipsNum TEXT,"+"videoClipsMgt TEXT,"+"videoExhibitionDate TEXT"+");");
                //收藏剧集列表
                db.execSQL("CREATE TABLE "+EVENT_COLLECTION_FILES_TABLE+" (_id " + " INTEGER PRIMARY KEY" + "," + "videoID TEXT," + "episodeName TEXT," + "fileID TEXT," + "playURL TEXT," +"playLength TEXT"+ ");");
                //keywords
                db.execSQL("CREATE TABLE "+EVENT_MAX_KEYS+" (_id " + " INTEGER PRIMARY KEY" + "," + "updateTime TEXT," +"keywords TEXT"+ ");");
                //UpdateLocal
                db.execSQL("CREATE TABLE "+EVENT_UPDATE_ICONURL+" (_id " + " INTEGER PRIMARY KEY" + "," + "UpdateUrl TEXT" + ");");
                
				Log.e("db  onCreate","db  end **************************************");
				mCreateDb = true;
			} catch (Exception e) {
				e.getMessage();
				e.printStackTrace();
			}
		}
		
		/**
		 * Re-runs onCreate on the existing file without dropping any table.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
			onCreate(db);
		}
	}

	  /**数据库*/
    private DatabaseHelper mOpenHelper = null; 
    private SQLiteDatabase mDb = null;
    /**上下文*/
    private Context mContext;
   
    /**
     * 初始化数据库
     * @param ctx
     */
    public DB(Context ctx) {
        mContext = ctx;
       
        if (mOpenHelper == null) {
		    mOpenHelper = new DatabaseHelper(mContext);
		}
              
        // Creates the file and its tables through onCreate if they do not exist yet.
        mDb = mOpenHelper.getWritableDatabase();
        // The transaction stays open across every later call on this instance; all writes are
        // committed together by close(), and none are committed if close() is never reached.
        mDb.beginTransaction();
    }
    
    /**
     * 获取记录数
     * @param table
     * @return
     */
    public int getCount(String table) {
        
        int ret = 0;
        
        // count(*) returns one row even for an empty table, giving 0; the table name goes into the
        // SQL unquoted, so it must be a plain table name such as one of the constants above.
        String sql = "select count(*) from " + table;
        
        Cursor cursor = mDb.rawQuery(sql, null);
       
        if(cursor != null && cursor.moveToFirst()){
            ret = cursor.getInt(0);
            cursor.close();
        }
        
        return ret;
    }
    
    /**
     * 删除
     * @param table         表
     * @param offect        开始
     * @param length        长度
     */
    public void deleteMore(String table, int offect, int length){
        
        List<String> array = new ArrayList<String>();
        
        // SQLite reads LIMIT a,b as offset a and count b, so with _id descending this skips the
        // offect newest rows and takes the next length; with ids 1 to 10, offect 3 and length 4 it
        // picks 7, 6, 5, 4.
        String sql = "select _id from " + table + " order by _id desc " + " limit " + offect + "," + length;
        
        System.out.println(sql);
        
        Cursor cursor = mDb.rawQuery(sql, null);
        
        if(cursor != null && cursor.moveToFirst()){
            
            do {
                array.add(cursor.getString(0));
            } while(cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        
        // Each id gets a leading comma, giving ",7,6,5,4"; the first character is cut off below.
        String ids = "";
        
        for(int i=0; i<array.size(); i++){
            ids += "," + array.get(i);
        }
        
        // An empty window means there is nothing to delete, and no SQL with an empty IN list is
        // run.
        if (ids.length() == 0) {
            return;
        }
        
        ids = ids.substring(1, ids.length());
        
        // The ids are the _id values read above, placed in the IN list as literals.
        sql = "delete from " + table + " where _id in(" + ids + ")";
        
        mDb.execSQL(sql);
    }
    
    /**
     * 查询表
     * @param tableName
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @return
     */
    public Cursor query(String tableName,String[] projection,String selection,String[] selectionArgs,String sortOrder) {
    	
    	// An empty table name or projection gives null instead of a cursor; a null tableName or
    	// projection throws NullPointerException here.
    	if(tableName.length()==0||projection.length==0){
    		return null;
    	}
    	
    	String orderBy=null;
    	// Null and empty sortOrder both mean no ORDER BY, leaving row order to SQLite.
    	if (!TextUtils.isEmpty(sortOrder)) {
    		orderBy = sortOrder;
    	} else {
    		orderBy = null;
    	}
    	
    	Cursor c =null;
    	// Any query error, such as an unknown table or column, is printed and null is returned, so
    	// callers check for null and close any returned cursor.
    	try{
	    	c = mDb.query(tableName, projection,selection, selectionArgs, null, null, orderBy);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        return c;
    }
    
    /**
     * 插入数据库表
     * @param table
     * @param values
     * @return
     */
	public long insert(String table,ContentValues values) {		
		long rowId = -1;
		// An empty table name skips the insert and returns -1, the same value
		// SQLiteDatabase.insert returns when the row cannot be inserted.
		if(table.length()>0){
			rowId = mDb.insert(table,"", values);
	
		}
		return rowId;
	}
	/**
	 * 删除数据库指定表
	 * @param table
	 * @param where
	 * @param whereArgs
	 * @return
	 */
	public int delete(String table,String where,String[] whereArgs) {
		int count = 0;
		 try {
		      // Returns the number of rows removed; on error it logs and returns 0, the same as
		      // when nothing matched.
		      count = mDb.delete(table, where, whereArgs);
        } catch (Exception e) {
            Log.e("DELETE", e.toString());
        }
        return count;
	}
	
	/**
	 * 更新数据库指定表
	 * @param table
	 * @param values
	 * @param where
	 * @param whereArgs
	 * @return
	 */
	public int update(String table,ContentValues values,String where,String[] whereArgs) {
		// Works as an upsert: rows matching where are updated first, and only if none matched are
		// the values inserted as a new row. The inserted row holds only the columns in values, so
		// the columns named in where must also be in values for a later call to match it. The
		// result is the updated row count, 1 after a successful insert, or 0 if the insert returns
		// -1; for example, no match and an insert giving rowId 12 returns 1.
		int count = mDb.update(table, values, where, whereArgs);
		
		long rowId =0;
		if (count == 0) {
			rowId = mDb.insert(table, "", values);
		}
		if (rowId>0) {
			count = 1;
		}
		
		return count;
	}
	
	/**
	 * 
	 * @param table
	 * @param values
	 * @param where
	 * @param whereArgs
	 * @return
	 */
	public int update(String table,ContentValues values,String where,String whereArgs) {
		// The single argument is wrapped into a one-element array, so where must contain exactly
		// one ? placeholder; otherwise this behaves like the array overload.
		String[] _whereArgs={whereArgs};
		int count = mDb.update(table, values, where, _whereArgs);
		
		long rowId =0;
		if (count == 0) {
			rowId = mDb.insert(table, "", values);
		}
		if (rowId>0) {
			count = 1;
		}
		
		return count;
	}
	
	public int delete(int op, String where, String[] whereArgs) {
	    
	    String table = "";
	    
	    int count = 0;

	    if(table.length()>0){

	       try{
	           count = mDb.delete(table, where, whereArgs);
	        
	       }catch (Exception e) {
	           e.printStackTrace();
	       }
	    }
	    
		return count;
	}
	
	/**
	 * 
	 * @param table
	 * @param where
	 * @param whereArgs
	 * @return
	 */
	public int deleteValue(String table,String where,String[]whereArgs){
		
        // Same as delete(String, String, String[]) except that failures are printed as stack
        // traces instead of logged; returns 0 on failure.
        int count = 0;
        
        try{
            count = mDb.delete(table, where, whereArgs);
        }catch (Exception e) {
        	e.printStackTrace();
        }
        
		return count;
	}
	
	/**
	 * 删除表
	 * @param dbName
	 */
	public void deleteAll(String dbName){
		try{
			// A null where clause removes every row but keeps the table; dbName is passed as a
			// table name.
			mDb.delete(dbName,null,null);
		}catch (Exception e) {
		    e.printStackTrace();
		}	
	}
	/**
	 * 数据库关闭
	 */
	public void close() {
		try {
            // Marking the transaction successful before ending it commits every write made since
            // the constructor; the database is then closed, so this instance cannot be used again,
            // and any error here is only printed.
            mDb.setTransactionSuccessful();
		    mDb.endTransaction();
		    mDb.close();
		    mOpenHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
