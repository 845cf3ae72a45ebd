/*
 * Stores pending event records in the jh_event table, each keyed by a generated id, and reads or
 * deletes them in bulk. The constructor opens the database, and insert, selectEventInfo and delete
 * all run on that one handle until close releases it, so close must come last.
 */
package com.dorsania.saas.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorsania.saas.base.Utils;

import java.util.HashMap;
import java.util.Map;

public class DBOptions {
    private DataBaseHelper dbHelper;
    private SQLiteDatabase db;
    private Context mContext;

    public DBOptions(Context context) {
        mContext = context;
        dbHelper = new DataBaseHelper(context, "jh_event");
        db = dbHelper.getReadableDatabase();
    }

    public void insert(String event_info) {
        // A failure is printed and swallowed, and because setTransactionSuccessful is then
        // skipped, endTransaction rolls the insert back without the caller being told.
        db.beginTransaction();
        try {
            db.execSQL(
                    "insert into jh_event(event_id,event_info) values(?,?)",
                    new Object[]{Utils.getGUID(), event_info});
            db.setTransactionSuccessful();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * 查询全部事件数据
     * @return 事件id到事件内容的映射
     */
    public Map<String, String> selectEventInfo() {
        Map<String, String> hashMap = new HashMap<String, String>();
        Cursor c = db.rawQuery("select * from jh_event",null);
        // An empty table yields an empty map, and rows sharing an event_id keep only the last one
        // read.
        while (c.moveToNext()) {
        	hashMap.put(c.getString(c.getColumnIndex("event_id")), c.getString(c.getColumnIndex("event_info")));
        }
        c.close();
        return hashMap;
    }
    /*
     * 删除指定id的上传数据
     */
    public void delete(Map<String, String> hashMap) {
        db.beginTransaction();
        try {
            // Only the keys are used, and all deletes share one transaction, so one failure rolls
            // back the whole batch.
            for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                db.execSQL("delete from jh_event where event_id=?", new String[]{entry.getKey()});
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void close() {
        if (null != db) {
            db.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }
  

  
   

}
