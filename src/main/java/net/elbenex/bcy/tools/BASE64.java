package net.elbenex.bcy.tools;

import android.util.Base64;

/**
 * 使用自带类编码、解码 BASE64处理类
 *
 */
public class BASE64 {

	/**
	 * BASE64解码
	 */
    public static String decode(String s) {
    	byte[] ss = Base64.decode(s, 0);
        return new String(ss);
    }

    /**
     * BASE64编码
     */
    public static String encode(String s) {
    	// Flag 0 is Base64.DEFAULT, so the encoded text wraps lines and ends with a newline.
    	byte[] ss = Base64.encode(s.getBytes(), 0);
        return new String(ss);
    }
}
