package com.velvilia.sempaknaga;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The process's memory cache of loaded photos, keyed by asset path and sized to an eighth of the
 * heap.
 */
public final class ImageCache {
	private static ImageCache instance;

	private final LruCache<String, BitmapDrawable> cache =
			new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String path, BitmapDrawable image) {
					return image.getBitmap().getByteCount();
				}
			};

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * Gives the cached image of this path, or null after starting the task that loads it.
	 */
	public BitmapDrawable get(String path, ImageLoadTask task) {
		BitmapDrawable image = cache.get(path);
		if (image == null) {
			task.execute();
		}
		return image;
	}

	void put(String path, BitmapDrawable image) {
		cache.put(path, image);
	}
}
