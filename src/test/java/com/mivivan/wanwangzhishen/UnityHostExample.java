/*
 * Runs the app under Robolectric and makes the calls the game makes to AFSDK: init and login, a
 * charge, an analytics event, then the quit dialog. Each screen the app starts for a result is
 * answered by hand. Before going on, each step waits with Game.waitFor until its effect shows. A
 * local GameServer records the requests meanwhile, and the messages the game received are printed
 * at the end.
 */
package com.mivivan.wanwangzhishen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.zenvenor.library.AFSDK;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would and plays the Unity game's part: it calls AFSDK as the game
 * does, answers the Facebook login screen as a user would and closes the store's screen unpaid.
 * Run it with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void play() throws Exception {
		ActivityController<MainActivity> controller = Game.start();
		ShadowActivity activity = shadowOf(controller.get());
		// The server signs the payment check with the app's own Appkey value so that the two
		// signatures can match, and it is listening before init runs.
		GameServer server = new GameServer(AFSDK.globalGetValue("Appkey"));
		try {
			AFSDK.globalInit("unity3d", 0);
			AFSDK.AF_Init();
			AFSDK.AF_Login();
			Game.waitFor(() -> activity.peekNextStartedActivityForResult() != null);
			// RESULT_OK with the user id and token extras makes the Facebook stub's login callback
			// build an access token and report success.
			activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().putExtra(LoginManager.EXTRA_USER_ID, "100200300")
							.putExtra(LoginManager.EXTRA_TOKEN, "user-token"));
			Game.waitFor(() -> Game.messages().size() > 0 && server.received(GameServer.ACTIVATION).size() > 0);

			AFSDK.globalSetValue("Game_Charge_CoinType", "201");
			AFSDK.globalSetValue("Game_Charge_Money", "300");
			AFSDK.globalSetValue("Game_Charge_Cpid", "order-1");
			AFSDK.AF_Charge();
			Game.waitFor(() -> activity.peekNextStartedActivityForResult() != null);
			Intent store = activity.getNextStartedActivityForResult().intent;
			System.out.println("store screen for " + store.getStringExtra("sku") + ", closed unpaid");
			// A cancelled result with no data becomes response 1, user cancelled, in the billing
			// stub's handleActivityResult, so nothing is paid.
			activity.receiveResult(store, Activity.RESULT_CANCELED, null);

			AFSDK.AF_FirebaseLogEvent(2, "level", "Lv.12");
			AFSDK.AF_QuitDialog();
			Game.waitFor(() -> ShadowDialog.getLatestDialog() != null);
			System.out.println("quit dialog: "
					+ shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
			controller.pause().stop().destroy();
		} finally {
			// Stopping in finally frees port 443 even when a wait or an AFSDK call throws.
			server.stop();
		}
		for (String message : Game.messages()) {
			System.out.println("game received: " + message);
		}
	}
}
