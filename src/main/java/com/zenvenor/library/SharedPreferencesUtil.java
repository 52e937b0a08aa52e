/*
 * Reads, writes and clears string values in the private sharedPres_Pay preferences file, using
 * "nil" to mark an absent or deleted entry.
 */
package com.zenvenor.library;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具 
 */
public class SharedPreferencesUtil {

	Context context = null;

	// 获取存的Cpid
	public static String getSharedPreferencesForKey(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				"sharedPres_Pay", Context.MODE_PRIVATE);
		return sp.getString(key, "nil");
	}

	// 保存Cpid
	public static boolean setSharedPreferencesForKey(Context context,
			String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(
				"sharedPres_Pay", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	// 删除Cpid
	public static boolean delSharedPreferencesForKey(Context context, String key) {
		// Stores "nil" instead of removing the key, so a later get returns "nil" in both cases.
		return setSharedPreferencesForKey(context, key, "nil");
	}
}
