/*
 * Wraps one private SharedPreferences file that is opened at construction. Writes use apply, so
 * later reads see the new values at once while the disk write happens asynchronously.
 */
package com.pritaren.commonjar.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 名为 name 的 SharedPreferences
 */
public class SpUtil {

	private final SharedPreferences sp;

	public SpUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** 没有时为 "" */
	public String getStringValue(String key) {
		return sp.getString(key, "");
	}

	public void setValue(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	/**
	 * Ints are stored under the same keys as strings; getStringValue does not read them back.
	 */
	public void setValue(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	public void remove(String key) {
		sp.edit().remove(key).apply();
	}
}
