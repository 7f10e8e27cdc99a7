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
    	byte[] bytes = Base64.decode(s, Base64.DEFAULT);
        return new String(bytes);
    }

    /**
     * BASE64编码
     */
    public static String encode(String s) {
    	// With Base64.DEFAULT the encoded text wraps lines and ends with a newline.
    	byte[] bytes = Base64.encode(s.getBytes(), Base64.DEFAULT);
        return new String(bytes);
    }
}
