package com.mivivan.wanwangzhishen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.zenvenor.library.AFSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The game's side of the tests: what it receives, and waiting for it. */
class Game {

	/**
	 * Android launches the app on a device, which has an id, in a new process. Robolectric keeps the
	 * statics between tests and drops the answers still queued for the main looper, so the
	 * activation queue that waits on such an answer is dropped here as a new process would.
	 */
	static ActivityController<MainActivity> start() {
		try {
			Field queue = AFSDK.class.getDeclaredField("mRequestQueue");
			queue.setAccessible(true);
			queue.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device-1");
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Each UnitySendMessage that reached the game, as "object method param". */
	static List<String> messages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			if (item.msg.startsWith("UnitySendMessage ")) {
				messages.add(item.msg.substring("UnitySendMessage ".length()));
			}
		}
		return messages;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Whether a line logged under the tag holds the text. */
	static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
