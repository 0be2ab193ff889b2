package com.velvilia.sempaknaga;

import android.content.Context;

/**
 * Reads the values that ship in the app's settings (res/values/settings.xml).
 */
public final class SettingsReader {
	public static int readSourceId(Context context) {
		return context.getResources().getInteger(R.integer.source_id);
	}
}
