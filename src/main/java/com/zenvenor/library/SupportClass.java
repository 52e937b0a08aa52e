package com.zenvenor.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.evrovo.rtpollingdemo.PollingService;
import com.evrovo.rtpollingdemo.PollingUtils;

/**
 * Static helpers for the Java side and for the Unity game, which calls the A_ methods.
 */
public class SupportClass {

	// PollingService keys its entries by the minute, so it must run at least once a minute.
	private static final int POLLING_SECONDS = 60;

	/**
	 * The app's resource id of that type and name, -1 when there is none.
	 */
	public static int GetIdFromR(Context context, String type, String name) {
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		return id == 0 ? -1 : id;
	}

	public static void A_SetNotifyEnabled(boolean enabled) {
		Context context = AFSDK.getInstance().getContext();
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"NotifySharedPreferences", Context.MODE_PRIVATE).edit();
		editor.putString("Enabled", String.valueOf(enabled));
		editor.commit();
		if (enabled) {
			PollingUtils.startPollingService(context, POLLING_SECONDS,
					PollingService.class, PollingService.ACTION);
		}
	}

	public static String A_GetDeviceId() {
		return Settings.Secure.getString(AFSDK.getInstance().getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String A_GetMac() {
		WifiManager wifi = (WifiManager) AFSDK.getInstance().getContext()
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
