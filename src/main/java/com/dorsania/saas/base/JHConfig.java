/*
 * Persists SDK settings in the private "JH_Config" SharedPreferences file and exposes them through
 * static getters and instance setters. The four-argument constructor, which the shorter ones reach
 * by passing nulls, overwrites every setting with defaults: start-time sending, an interval of 90,
 * encryption on, and test and manual modes off. getSaved binds to the existing file without
 * resetting it. All methods share one static preferences reference. The getters that take no
 * Context read through it, so a Context-taking method must run first, or they throw
 * NullPointerException.
 */
package com.dorsania.saas.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Description 自定义相关信息
 * 
 * 
 */
public class JHConfig {

	/*
	 * 配置参数存到SharePreferences
	 */
	private static SharedPreferences preferences;
	private Context context;
	/**
	 * Values stored under the send-method key; START_SEND is also what getSendMethod returns when
	 * nothing is saved.
	 */
	public static final int START_SEND=1;
	public static final int INTERVAL_SEND=2;

	public JHConfig(Context context) {
		this(context,null);
	}

	public JHConfig(Context context, String appkey) {
		this(context,appkey,null);
	}

	public JHConfig(Context context, String appkey, String channelId) {
		this(context,appkey,channelId,null);
	}
	
	public JHConfig(Context context, String appkey, String channelId,
			String pushid) {
		
		this.context = context;
		// 初始化
		preferences = context.getSharedPreferences("JH_Config",
				Context.MODE_PRIVATE);
		// Every key is written here, so creating a new JHConfig discards earlier setter changes;
		// use getSaved to change a single setting.
		Editor editor = preferences.edit();
		// Passing a null string to putString removes the key, so getAppkey then returns "" and
		// JHEvent falls back to manifest meta-data; the same holds for channel and push id.
		editor.putString(C.APP_KEY, appkey);
		editor.putString(C.CHANNEL_ID, channelId);
		editor.putString(C.PUSH_ID, pushid);
		editor.putInt(C.SEND_METHOD, START_SEND);
		editor.putInt(C.INTERVAL, 90);
		editor.putBoolean(C.IS_ENCRYPT, true);
		editor.putBoolean(C.TEST_ENABLE, false);
		editor.putBoolean(C.MANUAL_STATISTICS, false);
		// commit applies the edit synchronously, and its boolean result is ignored.
		editor.commit();
	}

	/**
	 * Private so that only getSaved can create an instance without resetting the stored settings.
	 */
	private JHConfig() {
	}

	/**
	 * Description 已存的配置：逐项修改，不重置其它项
	 * 
	 * @param context
	 * @return
	 */
	public static JHConfig getSaved(Context context) {
		JHConfig config = new JHConfig();
		config.context = context;
		preferences = context.getSharedPreferences("JH_Config",
				Context.MODE_PRIVATE);
		return config;
	}

	/**
	 * Description 设置获取发送方式
	 * 
	 * 
	 * @return
	 */
	public static int getSendMethod() {
		return preferences.getInt(C.SEND_METHOD, START_SEND);
	}

	public void setSendMethod(int sendMethod) {
		Editor editor = preferences.edit();
		editor.putInt(C.SEND_METHOD, sendMethod);
		editor.commit();
	}

	/**
	 * Description 设置获取发送间隔
	 * 
	 * 
	 * @return
	 */
	public static int getInterval() {
		// Defaults to 90, the same value the constructor writes.
		return preferences.getInt(C.INTERVAL, 90);
	}

	public void setInterval(int interval) {
		Editor editor = preferences.edit();
		editor.putInt(C.INTERVAL, interval);
		editor.commit();
	}

	/**
	 * Description 设置获取是否加密
	 * 
	 * 
	 * @return
	 */
	public static boolean isEncrypt() {
		return preferences.getBoolean(C.IS_ENCRYPT, true);
	}

	public void setEncrypt(boolean isEncrypt) {
		Editor editor = preferences.edit();
		editor.putBoolean(C.IS_ENCRYPT, isEncrypt);
		editor.commit();
	}

	/**
	 * Description app key
	 * 
	 * 
	 * @return
	 */
	public static String getAppkey(Context context) {
		// Rebinds the static reference from the given context before reading, so this works even
		// if no instance exists; a missing key yields "".
		preferences = context.getSharedPreferences("JH_Config",
				Context.MODE_PRIVATE);
		return preferences.getString(C.APP_KEY, "");
	}

	public void setAppkey(String appkey) {
		Editor editor = preferences.edit();
		editor.putString(C.APP_KEY, appkey);
		editor.commit();
	}

	/**
	 * Description 渠道id
	 * 
	 * 
	 * @return
	 */
	public static String getChannelId(Context context) {
		preferences = context.getSharedPreferences("JH_Config",
				Context.MODE_PRIVATE);
		return preferences.getString(C.CHANNEL_ID, "");
	}

	public void setChannelId(String channelId) {
		Editor editor = preferences.edit();
		editor.putString(C.CHANNEL_ID, channelId);
		editor.commit();
	}

	/**
	 * Description pushid:个推ID
	 * 
	 * 
	 * @return
	 */
	public static String getPushid(Context context) {
		preferences = context.getSharedPreferences("JH_Config",
				Context.MODE_PRIVATE);
		return preferences.getString(C.PUSH_ID, "");
	}

	public void setPushid(String pushid) {
		Editor editor = preferences.edit();
		editor.putString(C.PUSH_ID, pushid);
		editor.commit();
	}

	/**
	 * Description 设置获取测试地址开关
	 * 
	 * @return
	 */
	public static boolean isTestEbable(Context context) {
		preferences = context.getSharedPreferences("JH_Config",
				Context.MODE_PRIVATE);
		return preferences.getBoolean(C.TEST_ENABLE, false);
	}

	public void setTestEbable(boolean testEbable) {
		Editor editor = preferences.edit();
		editor.putBoolean(C.TEST_ENABLE, testEbable);
		editor.commit();
	}

	/**
	 * Description 设置获取开关静默流程
	 * 
	 * @return
	 */
	public static boolean isManual(Context context) {
		preferences = context.getSharedPreferences("JH_Config",
				Context.MODE_PRIVATE);
		// Defaults to false; when true, JHEvent's constructor skips the automatic onAppStart.
		return preferences.getBoolean(C.MANUAL_STATISTICS, false);
	}

	public void setManual(boolean isManual) {
		Editor editor = preferences.edit();
		editor.putBoolean(C.MANUAL_STATISTICS, isManual);
		editor.commit();
	}

	/**
	 * Description 清除所有配置信息
	 * 
	 * 
	 * @param context
	 */
	public static void clean(Context context) {
		preferences = context.getSharedPreferences("JH_Config",
				Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// clear removes every key, so later getters return their defaults while the static
		// reference stays bound.
		editor.clear();
		editor.commit();
	}

}
