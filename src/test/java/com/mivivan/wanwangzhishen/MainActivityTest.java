/*
 * Tests what starting MainActivity sets up, how lifecycle and input events reach both the
 * UnityPlayer and the hooks registered under AFSDK function keys, and what leaving the game leaves
 * behind. Hooks are registered to SDK_EnterUserCenter, which shows a toast, so counting toasts
 * counts hook calls. UnityPlayer and other SDK calls are checked by their log lines.
 */
package com.mivivan.wanwangzhishen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evrovo.rtpollingdemo.PollingService;
import com.evrovo.rtpollingdemo.PollingUtils;
import com.unity3d.player.UnityPlayer;
import com.zenvenor.library.AFSDK;
import com.zenvenor.library.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = app.getSystemService(AlarmManager.class);

	@Test
	public void startShowsThePlayerFullScreenAndSetsUpTheSdk() {
		// These are leftovers from a former run: a notification, a polling alarm and a missing
		// APPID. Starting must clear the notification, cancel the alarm and restore APPID to 1001.
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		notifications.notify(1, new Notification.Builder(app).build());
		PollingUtils.startPollingService(app, 60, PollingService.class, PollingService.ACTION);
		AFSDK.getInstance().deleteKey(Const.APPID);

		MainActivity activity = Game.start().get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertEquals("1001", AFSDK.globalGetValue(Const.APPID));
		// A uuid is stored under uuitInfo1, and Bugly and GCloudVoice each log exactly once during
		// start.
		assertTrue(app.getSharedPreferences("uuitInfo1", Context.MODE_PRIVATE).contains("uuid"));
		assertEquals(1, ShadowLog.getLogsForTag("Bugly").size());
		assertEquals(1, ShadowLog.getLogsForTag("GCloudVoice").size());
	}

	@Test
	public void lifecycleReachesTheHooksAndThePlayer() {
		ActivityController<MainActivity> controller = Game.start();
		// The SDK is initialized first, so the hooks below are routed through it.
		AFSDK.globalInit("unity3d", 0);
		AFSDK.AF_Init();
		shadowOf(Looper.getMainLooper()).idle();
		String[] hooks = {Const.FUN_ANDROID_ON_PAUSE, Const.FUN_ANDROID_ON_STOP, Const.FUN_ANDROID_ON_RESTART,
				Const.FUN_ANDROID_ON_START, Const.FUN_ANDROID_ON_RESUME, Const.FUN_ANDROID_LOST_FOCUS,
				Const.FUN_ANDROID_GET_FOCUS, Const.FUN_ANDROID_ON_CONFIGURATION_CHANGED,
				Const.FUN_ANDROID_ON_BACK_PRESSED};
		for (String hook : hooks) {
			// All nine hooks show a toast. The new-intent hook gets a name that the SDK logs as
			// the method it calls.
			AFSDK.globalSetValue(hook, "SDK_EnterUserCenter");
		}
		AFSDK.globalSetValue(Const.FUN_ANDROID_ON_NEW_INTENT, "newIntentHook");
		Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

		// This chain plus the back press below reaches each of the nine hooks once.
		controller.pause().stop().restart().resume().windowFocusChanged(false).windowFocusChanged(true)
				.configurationChange(landscape).newIntent(new Intent());
		controller.get().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Hooks are removed before the final pause, stop and destroy, so those calls add no
		// toasts. Leaving the game through them disposes billing, quits the player, stores Enabled
		// as true and schedules the polling alarm, as checked below.
		for (String hook : hooks) {
			AFSDK.getInstance().deleteKey(hook);
		}
		AFSDK.getInstance().deleteKey(Const.FUN_ANDROID_ON_NEW_INTENT);
		controller.pause().stop().destroy();

		assertEquals(hooks.length, ShadowToast.shownToastCount());
		assertTrue(Game.logged(AFSDK.TAG, "method = newIntentHook"));
		for (String call : new String[] {"pause", "resume", "windowFocusChanged false",
				"configurationChanged " + Configuration.ORIENTATION_LANDSCAPE, "quit"}) {
			assertTrue(call, Game.logged(UnityPlayer.TAG, call));
		}
		assertTrue(Game.logged("IabHelper", "dispose"));
		assertEquals("true", app.getSharedPreferences("NotifySharedPreferences", Context.MODE_PRIVATE)
				.getString("Enabled", ""));
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void inputReachesThePlayerAndKeyDownTheHook() {
		MainActivity activity = Game.start().get();
		AFSDK.globalSetValue(Const.FUN_ANDROID_ON_KEY_DOWN, "keyDownHook");
		long now = SystemClock.uptimeMillis();
		MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
		// The hover gets a mouse source, so it arrives as a generic motion event from a pointer.
		MotionEvent hover = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0);
		hover.setSource(InputDevice.SOURCE_MOUSE);

		// The non-short-circuit & runs all four dispatches even if one returns false, and all four
		// must return true.
		boolean consumed = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A))
				& activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A))
				& activity.onTouchEvent(touch) & activity.onGenericMotionEvent(hover);
		AFSDK.getInstance().deleteKey(Const.FUN_ANDROID_ON_KEY_DOWN);

		assertTrue(consumed);
		int injected = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			injected += item.msg.startsWith("injectEvent") ? 1 : 0;
		}
		// The two key events, the touch and the hover each reach the player once; the key-down
		// also reaches its hook.
		assertEquals(4, injected);
		assertTrue(Game.logged(AFSDK.TAG, "method = keyDownHook"));
	}
}
