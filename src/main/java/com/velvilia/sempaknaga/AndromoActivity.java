package com.velvilia.sempaknaga;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's screens. A screen sets its layout and title through setupActivity(), which
 * also loads its ads when it shows them.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	protected abstract boolean shouldShowAds();

	protected abstract boolean shouldShowInterstitial();

	protected abstract void setLayout();

	public abstract String[] getActivityClasses();

	protected abstract String getActivityTitle();

	protected abstract String getScreenName();

	public void loadAds() {
	}

	protected void setupActivity() {
		setLayout();
		setTitle(getActivityTitle());
		if (shouldShowAds()) {
			loadAds();
		}
	}

	/**
	 * Tells whether an ad placement is on. "none" turns it off.
	 */
	public static class AdPolicy {
		public boolean isEnabled(Context context, String placement) {
			return !"none".equals(placement);
		}
	}
}
