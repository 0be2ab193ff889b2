package com.velvilia.sempaknaga;

import android.app.Activity;
import android.content.Intent;

/**
 * How a photo becomes the wallpaper: through the ATTACH_DATA chooser, and, when no app takes it,
 * by setting the stream directly, since there is no other fallback.
 */
public final class WallpaperSupport {
	public static boolean isSupported() {
		return true;
	}

	public static boolean hasFallback() {
		return false;
	}

	/**
	 * Opens the system's wallpaper picker.
	 */
	public static void applyFallback(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
