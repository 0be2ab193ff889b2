package com.velvilia.sempaknaga;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network's banner: it serves no ad and leaves the banner area empty.
 */
public final class AdBannerLoader {
	public static void load(Activity activity, LinearLayout bannerLayout) {
	}
}
