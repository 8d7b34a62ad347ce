/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, keyed by the cache key the loader
 * passes in. One instance is created on first use and shared through the synchronized getInstance,
 * so every loader that uses it draws on the same byte budget.
 */
package com.pritaren.commonjar.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader 的内存图片缓存（全局一个，LRU，占可用内存的 1/8）
 */
public class BitmapCache implements ImageLoader.ImageCache {

	private static BitmapCache instance;
	private final LruCache<String, Bitmap> cache;

	private BitmapCache() {
		// Budget in bytes: an eighth of the heap limit, clamped to int; e.g. a 256 MB limit gives
		// 32 MB. Because sizeOf reports bytes, entries are evicted least recently used first once
		// the stored bitmaps' byte counts add up past this.
		int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
