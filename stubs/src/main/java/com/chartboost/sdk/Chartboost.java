/*
 * Stand-in for the Chartboost SDK's Chartboost class (interstitial ads).
 * No network and no ad: it only logs, under the tag "Chartboost", what the app asks for.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {

	private static final String TAG = "Chartboost";

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.i(TAG, "startWithAppId " + appId);
	}

	public static void showInterstitial(String location) {
		Log.i(TAG, "showInterstitial " + location);
	}
}
