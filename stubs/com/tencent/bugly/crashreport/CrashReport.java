// Stand-in for Bugly's crash reporting (a service, not served here): it only logs.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean debug) {
		Log.i("Bugly", "initCrashReport " + appId + " " + debug);
	}
}
