/*
 * Records app-usage events. Each tracker method builds a Param from the identity fields gathered
 * in the constructor plus a fresh timestamped Session, serializes it with JSONHelper and inserts
 * it into the local database through DBOptionFactory. timeMaps holds start times keyed by page
 * name, with "app" for the session start, and durations are measured against them. onPause arms a
 * 30-second ExitTimer; if no newer pause or resume happens first, it logs app end and sets exited,
 * and the next onResume logs a new start. Unless manual mode is on, construction logs the first
 * start.
 */
package com.dorsania.saas.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorsania.saas.base.ExitTimer.OnExitListener;
import com.dorsania.saas.db.DBOptionFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Description 流程跟踪
 * 
 * 
 */
public class JHEvent {
	private Context mContext = null;

	/**
	 * Holds manifest meta-data; it stays null if the lookup fails, and the meta-data fallbacks
	 * below then throw and are caught.
	 */
	private ApplicationInfo app = null;
	/** 程序key */
	private String appkey = null;
	private String channel_id = null;
	private String push_id = null;
	private String device_id = null;
	private String device_name = null;
	private String os = null;
	private String vr = null;
	private String netType = null;
	/**
	 * Wall-clock millis of the latest onPause, or 0 when no pause is pending.
	 */
	private long exitTime = 0;
	/** 超时已录入app退出，回来时录入app开始 */
	private boolean exited = false;
	/**
	 * Start times from Utils.getTime keyed by page name, with "app" for the current session;
	 * entries are overwritten, never removed.
	 */
	private Map<String, String> timeMaps;

	/**
	 * Description 初始化
	 * 
	 * @param context
	 */
	public JHEvent(Context context) {
		this.mContext = context;
		try {
			app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// The stored config wins; the JH_APPKEY meta-data is used only when the stored key is
		// missing or empty.
		this.appkey = JHConfig.getAppkey(mContext);
		if (TextUtils.isEmpty(this.appkey)) {
			try {
				this.appkey = app.metaData.getString("JH_APPKEY");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.channel_id = JHConfig.getChannelId(mContext);
		if (TextUtils.isEmpty(this.channel_id)) {
			try {
				this.channel_id = app.metaData.getString("JH_CHANNEL");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.push_id = JHConfig.getPushid(mContext);
		if (TextUtils.isEmpty(this.push_id)) {
			try {
				this.push_id = app.metaData.getString("JH_PUSHID");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.device_id = getDeviceId(context);
		this.device_name = android.os.Build.MODEL;
		this.os = "Android " + android.os.Build.VERSION.RELEASE;
		this.vr = getVersion();
		// The network type is read once here, so every later record carries the type from
		// construction time.
		this.netType = Utils.getNetworkType(mContext);

		timeMaps = new HashMap<String, String>();
		// In manual mode the host must call onAppStart itself, or onAppEnd finds no "app" start
		// time.
		if (!JHConfig.isManual(mContext)) {
			onAppStart();
		}
	}

	public void onAppStart() {
		onAppStart(null);
	}

	/**
	 * Description 启应用开始
	 * 
	 * @param map
	 *            参数名/参数值（key-value）
	 */
	public void onAppStart(Map<String, String> map) {
		Param param = getParam();
		Session session = param.getSession();
		session.setOpType("in");
		session.setMap(map);
		// Saves the start time under "app" so that onAppEnd can compute the session length.
		timeMaps.put("app", session.getOpTime());
		// 调用数据库
		DBOptionFactory.insert(mContext, JSONHelper.toJSON(param));
	}

	/**
	 * Description 启应用结束
	 * 
	 * @param exitTime
	 */
	public void onAppEnd(long exitTime) {
		onAppEnd(exitTime, null);
	}

	/**
	 * Description 启应用结束
	 * 
	 * @param exitTime
	 * @param map
	 *            参数名/参数值（key-value）
	 */
	public void onAppEnd(long exitTime, Map<String, String> map) {
		Param param = getParam();
		Session session = param.getSession();
		session.setOpType("end");
		session.setMap(map);
		// The end time comes from the supplied exitTime rather than the current time, so a session
		// closed by the timer or by a late resume is stamped at the pause.
		session.setOpTime(Utils.getTime(exitTime));
		String intervalTime = timeMaps.get("app");
		// Session length runs from the "app" start to the end stamp.
		long time = Utils.getDifferenceTime(intervalTime, session.getOpTime());
		session.setInterval(String.valueOf(time));
		// 调用数据库
		DBOptionFactory.insert(mContext, JSONHelper.toJSON(param));
	}

	/**
	 * Description 流程跟踪--Activity的onResume方法中调用
	 * 
	 * @param pageName
	 *            页面名称
	 */
	public synchronized void onResume(String pageName) {
		timeMaps.put(pageName, Utils.getTime());
		// A resume more than 30000 ms after the last pause closes the old session at the pause
		// time and opens a new one. For example, a pause at t and a resume at t+45s log an end,
		// then a start. If the timer already ended the session, exited is set and only a start is
		// logged.
		if (exitTime != 0 && System.currentTimeMillis() - exitTime > 30000) {
			onAppEnd(exitTime);
			onAppStart();
		} else if (exited) {
			onAppStart();
		}
		// Clearing exitTime makes any pending timer from the last pause do nothing, because its
		// captured pauseTime no longer matches.
		exitTime = 0;
		exited = false;
	}

	/**
	 * Description 流程跟踪--Activity的onPause方法中调用
	 * 
	 * @param pageName
	 *            页面名称
	 */
	public void onPause(String pageName) {
		onPause(pageName, null);
	}

	/**
	 * Description 流程跟踪
	 * 
	 * @param pageName
	 *            页面名称
	 * @param map
	 *            参数名/参数值（key-value）
	 */
	public synchronized void onPause(String pageName, Map<String, String> map) {
		Param param = getParam();
		Session session = param.getSession();
		session.setPageName(pageName);
		session.setOpType("page");
		session.setMap(map);
		// Duration since this page's onResume; pageName must match the name passed there.
		long time = Utils.getDifferenceTime(timeMaps.get(pageName), session.getOpTime());
		session.setInterval(String.valueOf(time));
		// 调用数据库
		DBOptionFactory.insert(mContext, JSONHelper.toJSON(param));
		exitTime = System.currentTimeMillis();
		// Captured so the timer acts only if this is still the latest pause, since a later onPause
		// or onResume changes exitTime.
		final long pauseTime = exitTime;

		// 定时超时三十秒接口会录入app正常退出（其间无新的暂停与恢复）
		new ExitTimer(30, new OnExitListener() {
			@Override
			public void onExit() {
				// Locks the same monitor as onResume and onPause because this callback runs on the
				// Timer thread.
				synchronized (JHEvent.this) {
					if (exitTime == pauseTime) {
						onAppEnd(exitTime);
						exitTime = 0;
						exited = true;
					}
				}
			}
		});
	}

	/**
	 * Description 流程跟踪--开始页
	 * 
	 * @param pageName
	 *            页面名称
	 */
	public void onPageStart(String pageName) {
		timeMaps.put(pageName, Utils.getTime());
	}

	/**
	 * Description 流程跟踪--结束页
	 * 
	 * @param pageName
	 *            页面名称
	 */
	public void onPageEnd(String pageName) {
		onPageEnd(pageName, null);
	}

	/**
	 * Description 流程跟踪--结束页
	 * 
	 * @param pageName
	 *            页面名称
	 */
	public void onPageEnd(String pageName, Map<String, String> map) {
		Param param = getParam();
		Session session = param.getSession();
		session.setPageName(pageName);
		session.setOpType("page");
		// Duration since the matching onPageStart or onResume for the same pageName.
		long time = Utils.getDifferenceTime(timeMaps.get(pageName), session.getOpTime());
		session.setInterval(String.valueOf(time));
		session.setMap(map);
		// 调用数据库
		DBOptionFactory.insert(mContext, JSONHelper.toJSON(param));
	}

	/**
	 * Description 事件统计
	 * 
	 * @param eventId
	 *            事件id
	 */
	public void onEvent(String eventId) {
		// No interval is set, unlike the three-argument overload.
		Param param = getParam();
		Session session = param.getSession();
		session.setOpType("action");
		session.setEventId(eventId);
		// 调用数据库
		DBOptionFactory.insert(mContext, JSONHelper.toJSON(param));
	}

	/**
	 * Description 事件统计
	 * 
	 * @param eventId
	 *            事件id
	 * @param map
	 *            参数名/参数值（key-value）
	 */
	public void onEvent(String eventId, Map<String, String> map) {
		Param param = getParam();
		Session session = param.getSession();
		session.setOpType("action");
		session.setMap(map);
		session.setEventId(eventId);
		// 调用数据库
		DBOptionFactory.insert(mContext, JSONHelper.toJSON(param));
	}

	/**
	 * Description 有持续时长的事件统计
	 * 
	 * @param eventId
	 *            事件id
	 * @param map
	 *            参数名/参数值（key-value）
	 * @param du
	 *            自定义du
	 */
	public void onEvent(String eventId, Map<String, String> map, int du) {
		Param param = getParam();
		Session session = param.getSession();
		session.setMap(map);
		session.setOpType("action");
		// du is recorded as the interval in place of a measured duration.
		session.setInterval(String.valueOf(du));
		session.setEventId(eventId);
		// 调用数据库
		DBOptionFactory.insert(mContext, JSONHelper.toJSON(param));
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public ApplicationInfo getApp() {
		return app;
	}

	public void setApp(ApplicationInfo app) {
		this.app = app;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public String getPush_id() {
		return push_id;
	}

	public void setPush_id(String push_id) {
		this.push_id = push_id;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getVr() {
		return vr;
	}

	public void setVr(String vr) {
		this.vr = vr;
	}

	/**
	 * Maps the identity fields onto Param's short names: appkey goes to datatype, channel to pb,
	 * device model to ua and device id to userkey. Each call creates a new Session stamped with
	 * the current time, so callers set only the fields specific to their event.
	 */
	private Param getParam() {
		Param param = new Param();
		param.setDatatype(appkey);
		param.setOs(os);
		param.setPb(channel_id);
		param.setPushid(push_id);
		param.setUa(device_name);
		param.setUserkey(device_id);
		param.setVr(vr);
		Session session = new Session();
		session.setOpTime(Utils.getTime());
		session.setNetType(netType);
		param.setSession(session);
		return param;
	}

	/**
	 * Uses the telephony device id and falls back to a MAC address from Utils when that id is
	 * null.
	 */
	private String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String id = telephonyManager.getDeviceId();
		if (id == null) {
			id = Utils.getLocalMacAddressFromBusybox();
		}
		return id;
	}

	// 获取版本号
	private String getVersion() {
		// Stays empty when the package info cannot be found.
		String versionName = "";
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager
					.getPackageInfo(mContext.getPackageName(), 0);
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
