/*
 * Starts the intent's activity from the given activity, with nothing added.
 */
package com.velvilia.sempaknaga;

import android.app.Activity;
import android.content.Intent;

public final class IntentLauncher {
	public static void start(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
