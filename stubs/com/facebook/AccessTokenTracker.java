// Stand-in for the Facebook SDK's token tracker (a sign-in service, not served here): it tracks
// from its construction.
package com.facebook;

public abstract class AccessTokenTracker {

	public AccessTokenTracker() {
		AccessToken.trackers.add(this);
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
			AccessToken currentAccessToken);
}
