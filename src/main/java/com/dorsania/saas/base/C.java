/*
 * Holds the SharedPreferences key names under which JHConfig stores and reads each setting;
 * changing a string here leaves values saved under the old key unread.
 */
package com.dorsania.saas.base;

public class C {

	// 自定义数据
	public static final String APP_KEY = "appkey";
	public static final String CHANNEL_ID = "channelId";
	public static final String PUSH_ID = "pushid";
	public static final String SEND_METHOD = "sendMethod";
	public static final String INTERVAL = "interval";
	public static final String IS_ENCRYPT = "isEncrypt";
	public static final String TEST_ENABLE = "testEnable";
	public static final String MANUAL_STATISTICS = "ManualStatistics";
	
}
