// Stand-in for Firebase Analytics (a service, not served here): it logs each event and property.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class FirebaseAnalytics {

	public static final String TAG = "FirebaseAnalytics";

	public static FirebaseAnalytics getInstance(Context context) {
		return new FirebaseAnalytics();
	}

	/** Logs "logEvent name key=value ..." with the keys in order. */
	public void logEvent(String name, Bundle params) {
		StringBuilder text = new StringBuilder("logEvent " + name);
		if (params != null) {
			for (String key : new TreeSet<String>(params.keySet())) {
				text.append(' ').append(key).append('=').append(params.get(key));
			}
		}
		Log.i(TAG, text.toString());
	}

	public void setUserId(String id) {
		Log.i(TAG, "setUserId " + id);
	}

	public void setUserProperty(String name, String value) {
		Log.i(TAG, "setUserProperty " + name + "=" + value);
	}
}
