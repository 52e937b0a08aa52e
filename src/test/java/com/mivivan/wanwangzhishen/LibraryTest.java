/*
 * Tests the library helpers outside the SDK flows: device id, MAC and resource id lookups, the
 * battery and download receivers, the "nil" default of the pay-value preferences, and the MD5
 * digest.
 */
package com.mivivan.wanwangzhishen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.MD5Util;
import com.zenvenor.library.SharedPreferencesUtil;
import com.zenvenor.library.SupportClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void deviceFactsForTheGame() {
		MainActivity activity = Game.start().get();
		assertEquals("device-1", SupportClass.A_GetDeviceId());
		// The expected MAC is the fixed value Android reports in place of a real hardware address.
		assertEquals("02:00:00:00:00:00", SupportClass.A_GetMac());
		assertEquals(activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName()),
				SupportClass.GetIdFromR(activity, "drawable", "app_icon"));
		// No raw resource of that name exists, so getIdentifier's 0 comes back as -1.
		assertEquals(-1, SupportClass.GetIdFromR(activity, "raw", "notify"));
	}

	@Test
	public void batteryLevelReachesTheGamesValues() {
		Game.start();
		// Level 45 on a scale of 50 gives 45 * 100 / 50 = 90 percent.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("90", AFSDK.globalGetValue("Battery_Level"));
	}

	/**
	 * Enqueues a download and forces its status in the shadow download manager. It then broadcasts
	 * completion with the id and runs the main looper so the receiver handles it.
	 */
	private void finishDownload(int status) {
		DownloadManager downloads = app.getSystemService(DownloadManager.class);
		long id = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/game.apk"))
				.setDestinationUri(Uri.parse("file:///sdcard/game.apk")));
		shadowOf(shadowOf(downloads).getRequest(id)).setStatus(status);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aFinishedDownloadOpensInThePackageInstallerAndAFailedOneDoesNot() {
		Game.start();
		finishDownload(DownloadManager.STATUS_FAILED);
		// A failed download starts no activity; a successful one starts the installer on the
		// destination file.
		assertNull(shadowOf(app).getNextStartedActivity());
		finishDownload(DownloadManager.STATUS_SUCCESSFUL);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Arrays.asList(Intent.ACTION_VIEW, "file:///sdcard/game.apk", "application/vnd.android.package-archive"),
				Arrays.asList(install.getAction(), install.getDataString(), install.getType()));
		// Masking tests only the new-task flag, whatever other flags are set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void payValuesAreNilWhenMissingOrDeleted() {
		// A missing key reads as "nil", and deleting a key brings that back.
		assertEquals("nil", SharedPreferencesUtil.getSharedPreferencesForKey(app, "cpid"));
		SharedPreferencesUtil.setSharedPreferencesForKey(app, "cpid", "order-1");
		assertEquals("order-1", SharedPreferencesUtil.getSharedPreferencesForKey(app, "cpid"));
		SharedPreferencesUtil.delSharedPreferencesForKey(app, "cpid");
		assertEquals("nil", SharedPreferencesUtil.getSharedPreferencesForKey(app, "cpid"));
	}

	@Test
	public void md5IsTheDigestOfTheUtf8Bytes() {
		// Non-ASCII input checks that the digest is taken over UTF-8 bytes.
		assertEquals("13f39a7a14bba4cf38323a4d565d6f05", MD5Util.encrypt("鉆石"));
	}
}
