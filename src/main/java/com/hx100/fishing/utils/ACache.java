/*
 * Keeps JSON values on disk under the app's cache folder, one file per key, named by
 * key.hashCode(). Both put methods go through write, which puts an expiry time in milliseconds
 * before the value. getAsJSONObject goes through read, which checks that time, deletes stale files
 * and returns the rest. Failures never reach the caller: a failed write prints its stack trace and
 * a failed read returns null.
 */
package com.hx100.fishing.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A small disk cache in the app's cache folder (ACache/), one file per key. A value put with a
 * time to live is dropped once that many seconds have passed.
 */
public class ACache {
	private final File dir;

	/**
	 * mkdirs runs on every get(); when the folder already exists it does nothing.
	 */
	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	/** Keeps value until it is replaced. */
	public void put(String key, JSONObject value) {
		// A deadline of Long.MAX_VALUE can never be passed by currentTimeMillis, so the value
		// never expires.
		write(key, Long.MAX_VALUE, value.toString());
	}

	/** Keeps value for saveTime seconds. */
	public void put(String key, JSONObject value, int saveTime) {
		// Multiplying by 1000L keeps the sum in long: 86400 seconds adds 86,400,000 ms with no int
		// overflow.
		write(key, System.currentTimeMillis() + saveTime * 1000L, value.toString());
	}

	/** The value under key, or null when there is none, it expired or it is not JSON. */
	public JSONObject getAsJSONObject(String key) {
		String s = read(key);
		try {
			return s == null ? null : new JSONObject(s);
		} catch (JSONException e) {
			return null;
		}
	}

	// The file holds the expiry time (ms) on its first line, then the value.
	private void write(String key, long deadline, String value) {
		// FileOutputStream truncates the file, so putting a key again replaces both its deadline
		// and its value.
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(key.hashCode())))) {
			out.write((deadline + "\n" + value).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String read(String key) {
		File file = new File(dir, String.valueOf(key.hashCode()));
		if (!file.exists())
			return null;
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			byte[] buf = new byte[(int) file.length()];
			in.readFully(buf);
			String s = new String(buf, StandardCharsets.UTF_8);
			int nl = s.indexOf('\n');
			// A deadline of 1000 read at time 1001 deletes the file. A first line that is not a
			// number throws NumberFormatException and returns null, but the file is left in place.
			if (nl < 0 || System.currentTimeMillis() > Long.parseLong(s.substring(0, nl))) {
				file.delete();
				return null;
			}
			// Everything after the first newline is returned, so a value may itself contain
			// newlines.
			return s.substring(nl + 1);
		} catch (IOException | NumberFormatException e) {
			return null;
		}
	}
}
