/*
 * Builds one Volley ImageLoader, lazily on the first getInstance call. Its request queue runs on
 * the application object, and its cache is an in-memory LruCache keyed by image URL. Every caller
 * shares that loader, so a bitmap one screen fetched is found in memory by the next while it stays
 * cached.
 */
package com.jalrinor.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.jalrinor.JalriNorApplication;

/**
 * One Volley image loader for the app, with its decoded bitmaps kept in a memory cache.
 */
public class ImageCacheManager {

	private static ImageCacheManager mInstance;
	private final ImageLoader mImageLoader;

	private ImageCacheManager() {
		// The limit is an eighth of the heap the runtime may use, in bytes, which matches sizeOf's
		// byte counts: a 256 MiB heap gives 32 MiB of bitmaps before the least recently used are
		// dropped.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
				(int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		mImageLoader = new ImageLoader(Volley.newRequestQueue(JalriNorApplication.getInstance()),
				new ImageLoader.ImageCache() {
					@Override
					public Bitmap getBitmap(String url) {
						return cache.get(url);
					}

					@Override
					public void putBitmap(String url, Bitmap bitmap) {
						cache.put(url, bitmap);
					}
				});
	}

	public static synchronized ImageCacheManager getInstance() {
		if (mInstance == null)
			mInstance = new ImageCacheManager();
		return mInstance;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
