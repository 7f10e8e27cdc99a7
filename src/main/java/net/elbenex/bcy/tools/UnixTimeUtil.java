/*
 * Turns Unix times into Chinese display text: a formatted date, the current time as a string, and
 * a relative age.
 */
package net.elbenex.bcy.tools;

import android.annotation.SuppressLint;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UnixTimeUtil {

	@SuppressLint("SimpleDateFormat")
	public static String formatTime(long unix_time) {
		// 将编码时间转化成正常时间
		Timestamp createDate = new Timestamp(unix_time * 1000);
		
		// unix_time is in seconds; the Timestamp above multiplies it by 1000 to get milliseconds.
		DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		return dateFormat.format(createDate);
	}

	/**
	 * 函数说明：获取当前时间戳（毫秒）
	 */
	public static String getUnixTime() {
		// Milliseconds, unlike the seconds that the other two methods take.
		return Calendar.getInstance().getTimeInMillis() + "";
	}

	public static String beforCurTime(long creatTime) {
		long curTime = System.currentTimeMillis() / 1000;
		// creatTime must be in seconds. For example, 7500 s ago gives minute 125, hours 2 and day
		// 0, so the result is "2小时前".
		long minute = (long) Math.floor((curTime - creatTime) / 60);
		int hours = (int) Math.floor(minute / 60);
		int day = (int) Math.floor(hours / 24);
		String time = null;
		if (minute < 60) {
			time = minute + "分钟前";
		} else if (hours < 24) {
			time = hours + "小时前";
		} else {
			time = day + "天前";
		}
		return time;

	}
}
