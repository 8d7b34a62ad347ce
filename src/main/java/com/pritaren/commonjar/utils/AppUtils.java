/*
 * Static helpers that read package, display and connectivity state from a Context. needShowGuide
 * compares a version stored in a named preferences file with the installed versionCode, and only
 * reads it; nothing here writes the stored value.
 */
package com.pritaren.commonjar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 应用与设备信息
 */
public class AppUtils {

	public static PackageInfo getPackageInfo(Context context) {
		try {
			// Flag 0 requests no extra package data; only versionCode and the basic fields are
			// used here.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 保存的 "apk_version"（int，spName 中）与当前 versionCode 不同（首次运行或升级后）时需要显示引导页 */
	public static boolean needShowGuide(Context context, String spName) {
		// A key that was never written reads as 0, so on a first run this differs from any nonzero
		// versionCode.
		int saved = context.getSharedPreferences(spName, Context.MODE_PRIVATE).getInt("apk_version", 0);
		return saved != getPackageInfo(context).versionCode;
	}

	/** 屏幕宽度（像素） */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度（像素） */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel; e.g. 5 dp at density 1.5 gives
		// 7.5 + 0.5 = 8.0, so 8 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 是否有可用网络 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return info != null && info.isConnected();
	}

	/** 收起软键盘 */
	public static void hideKkeyboard(Activity activity) {
		// Delegates to Utils.hideKeyboard, which does nothing when no view has focus.
		Utils.hideKeyboard(activity);
	}
}
