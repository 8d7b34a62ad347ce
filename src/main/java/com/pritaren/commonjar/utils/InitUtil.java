/*
 * Creates named folders under the app cache directory, preferring external storage and falling
 * back to the internal cache directory when there is none; both public methods share one helper.
 */
package com.pritaren.commonjar.utils;

import android.content.Context;

import java.io.File;

/**
 * 启动时建好缓存目录（外部缓存目录下，没有外部存储时用内部缓存目录）
 */
public class InitUtil {

	public static File createImageCacheFolder(Context context, String name) {
		return createFolder(context, name);
	}

	public static File createAdFolder(Context context, String name) {
		return createFolder(context, name);
	}

	private static File createFolder(Context context, String name) {
		File base = context.getExternalCacheDir();
		File dir = new File(base != null ? base : context.getCacheDir(), name);
		// The result of mkdirs is ignored: an existing folder and a failed creation both still
		// return the File.
		dir.mkdirs();
		return dir;
	}
}
