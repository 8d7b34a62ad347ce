/*
 * Static helpers for emptiness checks, date formatting, phone number patterns, hiding the
 * keyboard, and reading, downsampling and saving bitmaps.
 */
package com.pritaren.commonjar.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

/**
 * 常用工具
 */
public class Utils {

	/** null 或长度为 0（不去空格） */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** null 或没有元素 */
	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	/** 毫秒时间按 pattern 格式化，如 formatTime(t, "MM-dd") */
	public static String formatTime(long millis, String pattern) {
		// Builds a new formatter on each call, with the default locale and time zone, so no
		// formatter is shared between threads.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/** 手机号：1 开头的 11 位数字 */
	public static boolean isMobileNum(String s) {
		// The second digit must be 3 to 9, followed by nine more digits; e.g. 13800138000 matches,
		// while 1380013800 (ten digits) and 12800138000 do not.
		return s != null && s.matches("1[3-9]\\d{9}");
	}

	/** 联系电话：手机号，或带区号的固定电话（如 028-12345678） */
	public static boolean isPhoneNum(String s) {
		// A landline is a 0-led area code of 3 or 4 digits in total, an optional dash, then 7 or 8
		// digits; e.g. 028-12345678 and 02812345678 both match.
		return isMobileNum(s) || (s != null && s.matches("0\\d{2,3}-?\\d{7,8}"));
	}

	/** 收起软键盘 */
	public static void hideKeyboard(Activity activity) {
		// The focused view supplies the window token; when nothing has focus, the keyboard is left
		// as it is.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** 按不超过 480x800 的尺寸缩小取样读入图片 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the image size and decodes no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while the image, halved once more, would still be at least 480 wide
		// and 800 high. E.g. 2000x3000: 1000x1500 passes, so the sample becomes 2; 500x750 fails
		// on height, so it stays 2 and the bitmap decodes at about 1000x1500.
		while (options.outWidth / (sample * 2) >= 480 && options.outHeight / (sample * 2) >= 800) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		// If the file cannot be read, the size stays unset, the loop never runs, and this decode
		// returns null.
		return BitmapFactory.decodeFile(path, options);
	}

	/** 把图片压成 JPEG（质量 80）写入 file */
	public static void compressBmpToFile(Bitmap bitmap, File file) {
		try {
			// The stream is closed even when compress throws; failures to open or close the file
			// are only printed, and the caller is not told.
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
