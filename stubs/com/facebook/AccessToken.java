// Stand-in for the Facebook SDK's access token (a sign-in service, not served here).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AccessToken {

	static final List<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();
	private static AccessToken current;

	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	/** Every tracker is told of the change afterwards on the main thread, as by a broadcast. */
	public static void setCurrentAccessToken(final AccessToken token) {
		final AccessToken old = current;
		current = token;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(trackers)) {
					tracker.onCurrentAccessTokenChanged(old, token);
				}
			}
		});
	}
}
