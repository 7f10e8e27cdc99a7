/*
 * Stores and reads strings in the private preference file named BCY, opening that file by name on
 * each call.
 */
package net.elbenex.bcy.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	
    private static final String PREF = "BCY";
    
    public static void setStr(Context ctx, String key, String value) {
    	SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putString(key, value);
    	editor.commit();
    }
    
    public static String getStr(Context ctx, String key) {
    	SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    	// A missing key returns "noData", which callers must tell apart from a real value.
    	return sp.getString(key, "noData");
    }
}
