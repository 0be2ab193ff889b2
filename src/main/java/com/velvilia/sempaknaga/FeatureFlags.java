package com.velvilia.sempaknaga;

/**
 * Build-time switches of this app.
 */
public final class FeatureFlags {
	public static boolean isRestricted() {
		return false;
	}
}
