/*
 * Tests the SDK flows against a local GameServer keyed with the app's Appkey. Flows covered:
 * Facebook login with token exchange and device activation, failures that send the game back to
 * login, error reports, billing from charge through the server's check to consumption, coin types
 * naming products, and Firebase events. Screens started for a result are answered with answer(),
 * and server results are awaited with Game.waitFor.
 */
package com.mivivan.wanwangzhishen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.trivialdrivesample.util.IabHelper;
import com.zenvenor.library.AFSDK;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SDKTest {

	private MainActivity activity;
	private GameServer server;

	@Before
	public void startTheGame() throws Exception {
		activity = Game.start().get();
		server = new GameServer(AFSDK.globalGetValue("Appkey"));
		AFSDK.globalInit("unity3d", 0);
		AFSDK.AF_Init();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopTheServer() {
		// A test may replace the field, so this stops whichever server is current.
		server.stop();
	}

	/** Answers the next screen that the app started for a result. */
	private void answer(int resultCode, Intent data) {
		// The looper runs first, so the screen the app starts has been recorded.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity shadow = shadowOf(activity);
		// getNextStartedActivityForResult takes the screen off the record, so each call answers
		// the next one.
		Intent screen = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(screen, resultCode, data);
	}

	private static Intent facebookUser(String token) {
		return new Intent().putExtra(LoginManager.EXTRA_USER_ID, "100200300")
				.putExtra(LoginManager.EXTRA_TOKEN, token);
	}

	@Test
	public void initSetsUpFacebookAndBilling() {
		assertTrue(Game.logged("Facebook", "sdkInitialize"));
		assertTrue(Game.logged(IabHelper.TAG, "IabHelper bG9jYWwtcHVibGljLWtleQ=="));
	}

	@Test
	public void loginReportsTheDeviceAndExchangesTheFacebookAccount() throws Exception {
		// A successful login sends the game one message with status 10001 and the Facebook uid.
		// The server gets one exchange carrying uid, token and app id 1001, and one activation
		// with the device id, the MAC and the uuid kept under uuitInfo.
		AFSDK.AF_Login();
		answer(Activity.RESULT_OK, facebookUser("user-token"));

		// The message and the activation arrive independently, so both are awaited together.
		assertTrue(Game.waitFor(() -> Game.messages().size() == 1 && server.received(GameServer.ACTIVATION).size() == 1));
		assertEquals("AF_Recieve U3D_FacebookLoginResult {\"status\":\"10001\",\"uid\":\"100200300\"}",
				Game.messages().get(0));
		Map<String, String> exchange = server.received(GameServer.EXCHANGE).get(0);
		assertEquals(Arrays.asList("100200300", "user-token", "1001"),
				Arrays.asList(exchange.get("uid"), exchange.get("token"), exchange.get("app_id")));
		Map<String, String> activation = server.received(GameServer.ACTIVATION).get(0);
		assertEquals(Arrays.asList("1", "1", "Android", "device-1", "02:00:00:00:00:00",
				activity.getSharedPreferences("uuitInfo", Context.MODE_PRIVATE).getString("uuid", "")),
				Arrays.asList(activation.get("qdcode1"), activation.get("qdcode2"), activation.get("os"),
						activation.get("device"), activation.get("mac"), activation.get("uuid")));
	}

	@Test
	public void cancelErrorOrARefusedExchangeAskForLoginAgain() throws Exception {
		// Three failures in turn: a cancel shows no toast, an error shows the account-update
		// toast, and an empty token refused by the exchange shows the error code -2 toast.
		Intent[] answers = {null, new Intent().putExtra(LoginManager.EXTRA_ERROR, "expired"), facebookUser("")};
		int[] results = {Activity.RESULT_CANCELED, Activity.RESULT_OK, Activity.RESULT_OK};
		String[] toasts = {null, "賬號更新，請重新登陸！", "錯誤代碼 -2，請重新登陸！"};
		for (int i = 0; i < answers.length; i++) {
			AFSDK.AF_Login();
			answer(results[i], answers[i]);
			assertTrue(Game.waitFor(() -> Game.messages().contains("AF_Recieve U3D_AFReLogin ")));
			// Every message the game received is the relogin one.
			assertEquals(1, new HashSet<String>(Game.messages()).size());
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			// Logs and toasts are cleared so each case is checked on its own.
			ShadowLog.clear();
			ShadowToast.reset();
		}
	}

	@Test
	public void errorReportsReachTheErrorLogWithVersionAndUuid() throws Exception {
		AFSDK.AF_Login();
		answer(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "expired"));
		// The report is prefixed with the version and the uuid under uuitInfo1, followed by the
		// callback's text.
		String expected = "[1.0-" + activity.getSharedPreferences("uuitInfo1", Context.MODE_PRIVATE)
				.getString("uuid", "") + "]intFacebook register Callback onError:com.facebook.FacebookException: expired";
		assertTrue(Game.waitFor(() -> {
			for (Map<String, String> report : server.received(GameServer.ERROR_LOG)) {
				if (expected.equals(report.get("message"))) {
					return true;
				}
			}
			return false;
		}));
	}

	/**
	 * Sets the charge values, calls AF_Charge and returns the sku of the billing screen. Peek
	 * leaves that screen recorded for answer() to take.
	 */
	private String charge(String coinType, String money) {
		AFSDK.globalSetValue("Game_Charge_CoinType", coinType);
		AFSDK.globalSetValue("Game_Charge_Money", money);
		AFSDK.globalSetValue("Game_Charge_Cpid", "order-1");
		AFSDK.AF_Charge();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("sku");
	}

	private static Intent purchaseOf(String sku) {
		// Response code 0 is the billing success code; the purchase data names the product.
		return new Intent().putExtra(IabHelper.RESPONSE_CODE, 0)
				.putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, "{\"productId\":\"" + sku + "\"}")
				.putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "signature");
	}

	@Test
	public void chargeUnpaidEndsAtTheStoreAndAPurchaseIsCheckedThenConsumed() throws Exception {
		// The cancelled charge reaches no server check. Only the second charge, paid with a
		// session set, is checked once with product, order, app id and session, then consumed with
		// no dialog.
		assertEquals("month_card", charge("201", "300"));
		answer(Activity.RESULT_CANCELED, null);
		AFSDK.globalSetValue("Session_Id", "session-1");
		charge("201", "300");
		answer(Activity.RESULT_OK, purchaseOf("month_card"));

		assertTrue(Game.waitFor(() -> Game.logged(IabHelper.TAG, "consume month_card")));
		assertEquals(1, server.received(GameServer.PAYMENT).size());
		Map<String, String> check = server.received(GameServer.PAYMENT).get(0);
		assertEquals(Arrays.asList("month_card", "order-1", "1001", "session-1"), Arrays.asList(
				check.get("product_id"), check.get("cp_order_id"), check.get("app_id"), check.get("session")));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aRefusedPaymentCheckComplainsAndStillConsumes() throws Exception {
		// A server keyed differently refuses the check: the customer-support dialog is shown and
		// the purchase is still consumed.
		server.stop();
		server = new GameServer("another-key");
		charge("202", "680");
		answer(Activity.RESULT_OK, purchaseOf("supreme_card"));

		assertTrue(Game.waitFor(() -> Game.logged(IabHelper.TAG, "consume supreme_card")));
		assertEquals("資源發放失敗，請聯繫客服support@localhost",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void coinTypesNameTheProduct() {
		// Each row is coin type, money and the expected product id; every charge is cancelled
		// before the next.
		String[][] cases = {{"201", "300", "month_card"}, {"202", "680", "supreme_card"},
				{"301", "980", "growth_fund"}, {"401", "1880", "rebate_100x"}, {"1", "60", "gem_60"}};
		for (String[] c : cases) {
			assertEquals(c[2], charge(c[0], c[1]));
			answer(Activity.RESULT_CANCELED, null);
		}
	}

	@Test
	public void firebaseEventsCarryTheirParameters() {
		AFSDK.globalSetValue("Firebase_deviceName", "Pixel");
		// Each row is event number, currency name and value. The level drops its "Lv." prefix, and
		// signed amounts become positive doubles. Spending adds item_name=ISNULL, and 7 is a bare
		// login. 8 sends SystemInfo with every Firebase_ value, set or empty, and 9 and 10 set the
		// user id and the sign-up property.
		Object[][] events = {{1, "", "guild-7"}, {2, "", "Lv.12"}, {3, "gem", "+50"}, {4, "gem", "-30"},
				{5, "", "first-win"}, {6, "", "facebook"}, {7, "", ""}, {8, "", ""}, {9, "", "user-9"},
				{10, "", "facebook"}};
		for (Object[] e : events) {
			AFSDK.AF_FirebaseLogEvent((Integer) e[0], (String) e[1], (String) e[2]);
		}
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FirebaseAnalytics.TAG)) {
			logged.add(item.msg);
		}
		assertEquals(Arrays.asList("logEvent join_group group_id=guild-7", "logEvent level_up level=12",
				"logEvent earn_virtual_currency value=50.0 virtual_currency_name=gem",
				"logEvent spend_virtual_currency item_name=ISNULL value=30.0 virtual_currency_name=gem",
				"logEvent unlock_achievement achievement_id=first-win", "logEvent sign_up sign_up_method=facebook",
				"logEvent login", "logEvent SystemInfo Firebase_deviceModel= Firebase_deviceName=Pixel"
						+ " Firebase_deviceType= Firebase_graphicsDeviceName= Firebase_graphicsDeviceVersion="
						+ " Firebase_graphicsMemorySize= Firebase_maxTextureSize= Firebase_operatingSystem="
						+ " Firebase_processorCount= Firebase_processorType= Firebase_systemMemorySize=",
				"setUserId user-9", "setUserProperty sign_up_method=facebook"), logged);
	}
}
