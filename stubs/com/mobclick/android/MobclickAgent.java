package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the Mobclick analytics SDK, which no registry serves. It takes the app's calls and
 * records and sends nothing.
 */
public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void update(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
