/*
 * Each storage call opens a fresh DBOptions, runs one operation on the event table and closes it,
 * so no connection outlives a call.
 */
package com.dorsania.saas.db;

import android.content.Context;

import java.util.Map;

public class DBOptionFactory {
    private DBOptionFactory() {

    }
//插入数据
    public static void insert(Context context,String event_info){
        DBOptions options=new DBOptions(context);
        options.insert(event_info);
        options.close();
    }
  //查询上传数据  
    public static Map<String, String> select(Context context){
        DBOptions options=new DBOptions(context);
        // The map is filled before close, so it stays usable afterwards.
        Map<String, String> maps=options.selectEventInfo();
        options.close();
        return maps;
    }
    //删除已上传数据
    public static void delete(Context context,Map<String, String> maps){
        DBOptions options=new DBOptions(context);
        options.delete(maps);
        options.close();
    }
}
