package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics library: it sends nothing and only logs each call.
 */
public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.v(TAG, "start session");
	}

	public static void onEndSession(Context context) {
		Log.v(TAG, "end session");
	}

	public static void onPageView() {
		Log.v(TAG, "page view");
	}

	public static void logEvent(String event) {
		Log.v(TAG, event);
	}

	public static void logEvent(String event, Map<String, String> params, boolean timed) {
		Log.v(TAG, event + " " + params);
	}

	public static void endTimedEvent(String event, Map<String, String> params) {
		Log.v(TAG, event + " " + params);
	}
}
