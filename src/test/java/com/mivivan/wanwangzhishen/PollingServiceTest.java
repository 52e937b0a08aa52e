/*
 * Tests PollingService as started by the alarm that leaving the game schedules. Entries in
 * NotifySharedPreferences keyed by the current hour_minute hold what to show. A plain entry is
 * shown and kept, an after_ entry is removed and not shown once Enabled is false, and an entry
 * without parts is skipped without a crash. Results are awaited with Game.waitFor.
 */
package com.mivivan.wanwangzhishen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.Time;

import com.evrovo.rtpollingdemo.PollingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PollingServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences notify = app.getSharedPreferences("NotifySharedPreferences", Context.MODE_PRIVATE);
	private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

	/** The entry key of this minute, as the game writes it. */
	private static String thisMinute() {
		Time now = new Time();
		now.setToNow();
		// Neither field is zero-padded, so 9:05 gives "9_5".
		return now.hour + "_" + now.minute;
	}

	/** Polls with the intent of the alarm that leaving the game set. */
	private void leaveTheGameAndPoll() {
		// Destroying the activity is what schedules the alarm checked below.
		Game.start().pause().stop().destroy();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class))
				.getNextScheduledAlarm();
		assertEquals(60000, alarm.getIntervalMs());
		Intent poll = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(PollingService.ACTION, poll.getAction());
		// The service is started with the alarm's own saved intent, not one built here.
		Robolectric.buildService(PollingService.class, poll).create().startCommand(0, 1);
	}

	@Test
	public void aPollShowsTheEntryOfThisMinuteAndKeepsIt() throws Exception {
		notify.edit().putString(thisMinute(), "Title_Text").commit();
		leaveTheGameAndPoll();
		assertTrue(Game.waitFor(() -> notifications.size() == 1));
		assertTrue(notify.contains(thisMinute()));
	}

	@Test
	public void anAfterEntryIsRemovedAndNotShownWhenDisabled() throws Exception {
		leaveTheGameAndPoll();
		// Enabled is set to false only after leaving, since leaving stores it as true.
		notify.edit().putString("Enabled", "false").putString(thisMinute(), "after_Title_Text").commit();
		Robolectric.buildService(PollingService.class).create().startCommand(0, 2);
		assertTrue(Game.waitFor(() -> !notify.contains(thisMinute())));
		assertEquals(0, notifications.size());
	}

	@Test
	public void anEntryWithoutPartsIsSkippedWithoutACrash() throws Exception {
		List<Throwable> crashes = new ArrayList<Throwable>();
		// Exceptions on any thread are collected instead of lost, and the handler is reset in
		// finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			notify.edit().putString(thisMinute(), "Title").commit();
			leaveTheGameAndPoll();
			// Waits until no polling thread is left, so the entry has been handled before the
			// checks.
			assertTrue(Game.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
					.noneMatch(thread -> thread.getClass().getName().endsWith("$PollingThread"))));
			assertEquals(new ArrayList<Throwable>(), crashes);
			assertEquals(0, notifications.size());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}
}
