/*
 * Gives the helpers the agent relies on: times as second-precision text in the device's default
 * time zone, the gap in seconds between two such times, the active network type, a hardware
 * address read from busybox output, and random UUID strings.
 */
package com.dorsania.saas.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Description 时间、网络、设备工具
 * 
 * 
 */
public class Utils {

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Description 当前时间
	 * 
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String getTime() {
		return getTime(System.currentTimeMillis());
	}

	/**
	 * Description 指定时刻
	 * 
	 * @param millis
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String getTime(long millis) {
		// A new formatter on each call keeps callers on different threads from sharing one
		// SimpleDateFormat, which holds mutable state.
		return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(millis));
	}

	/**
	 * Description 两个时间相差的秒数，没有开始时间为0
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static long getDifferenceTime(String start, String end) {
		if (TextUtils.isEmpty(start)) {
			return 0;
		}
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
		try {
			// Integer division drops the milliseconds, e.g. 23:59:00 to 00:00:05 the next day is
			// 65000 ms, giving 65; an end before the start gives a negative count.
			return (format.parse(end).getTime() - format.parse(start).getTime()) / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Description 当前网络类型，没有网络为none
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// The connected network's type name; "none" covers both no active network and one not yet
		// connected.
		return info.getTypeName();
	}

	/**
	 * Description busybox ifconfig 输出的第一个硬件地址，取不到为null
	 * 
	 * @return
	 */
	public static String getLocalMacAddressFromBusybox() {
		try {
			Process process = Runtime.getRuntime().exec("busybox ifconfig");
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					int index = line.indexOf("HWaddr");
					if (index >= 0) {
						// Skips the six letters of "HWaddr" and keeps the first word after them,
						// e.g. "eth0 Link encap:Ethernet HWaddr 00:11:22:33:44:55" gives
						// "00:11:22:33:44:55".
						return line.substring(index + 6).trim().split("\\s+")[0];
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// 没有busybox
		}
		// Reached when busybox can't be run or no line names a hardware address.
		return null;
	}

	/**
	 * Description 新的随机ID
	 * 
	 * @return
	 */
	public static String getGUID() {
		return UUID.randomUUID().toString();
	}
}
