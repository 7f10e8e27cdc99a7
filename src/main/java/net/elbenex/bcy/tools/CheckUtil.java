/*
 * Validates user input with precompiled regexes. Each check returns false for null and needs the
 * whole string to match, so leading or trailing spaces fail.
 */
package net.elbenex.bcy.tools;

import java.util.regex.Pattern;

public class CheckUtil {

	private static final Pattern CELLPHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,10}$");

	/**
	 * 手机号：1开头的11位数字，第二位为3-9
	 */
	public static boolean checkCellphone(String str) {
		return str != null && CELLPHONE.matcher(str).matches();
	}

	public static boolean checkEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	/**
	 * QQ号：5到11位数字，不以0开头
	 */
	public static boolean checkQQ(String str) {
		return str != null && QQ.matcher(str).matches();
	}
}
