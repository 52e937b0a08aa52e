/*
 * Tests AFSDK, the bridge between the Unity game and the SDK: its key-value store, globalInit's
 * channel prefix, function keys that route game events to a registered method, the quit dialog,
 * and callback codes turned into messages for the game. Each test starts the activity through
 * Game.start and runs the main looper with idle() before checking effects.
 */
package com.mivivan.wanwangzhishen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AFSDKTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void appInfoKeysAndValuesAreTrimmedAndAValueKeepsItsEquals() {
		// Statics survive between tests, so the key is deleted first; the check then sees the
		// value set during startup, not a leftover.
		AFSDK.getInstance().deleteKey("Sdk");
		Game.start();
		assertEquals("facebook", AFSDK.globalGetValue("Sdk"));
		// The value ends in '=' padding, which must stay part of the value.
		assertEquals("bG9jYWwtcHVibGljLWtleQ==", AFSDK.globalGetValue("base64EncodedPublicKey"));
	}

	@Test
	public void globalInitPrefixesTheChannelOrTheSdkAndRegistersTheSdk() {
		Game.start();
		AFSDK.getInstance().deleteKey(Const.FUN_INIT);
		AFSDK.globalSetValue(Const.CHANNEL, "googleplay");
		// A set channel gets the Android_ prefix; once the channel is emptied, the Sdk value takes
		// its place, giving Android_facebook.
		AFSDK.globalInit("unity3d", 0);
		assertEquals("Android_googleplay", AFSDK.globalGetValue(Const.CHANNEL));
		assertEquals("unity3d", AFSDK.globalGetValue(Const.PLATFORM));

		AFSDK.globalSetValue(Const.CHANNEL, "");
		AFSDK.globalInit("unity3d", 0);
		assertEquals("Android_facebook", AFSDK.globalGetValue(Const.CHANNEL));
		idle();
		assertEquals("SDK_Init", AFSDK.globalGetValue(Const.FUN_INIT));
	}

	@Test
	public void switchAccountClearsTheUidsAndUserCenterToasts() {
		Game.start();
		AFSDK.globalInit("unity3d", 0);
		AFSDK.globalSetValue("Game_Sdk_Uid", "42");
		AFSDK.globalSetValue("Game_Used_Uid", "facebook_42");
		// Switching account empties both uids. Entering the user center with no method registered
		// shows the toast checked below.
		AFSDK.AF_SwitchAccount();
		AFSDK.AF_EnterUserCenter();
		idle();
		assertEquals("", AFSDK.globalGetValue("Game_Sdk_Uid"));
		assertEquals("", AFSDK.globalGetValue("Game_Used_Uid"));
		assertEquals("请通过悬浮窗进行操作", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quitDialogIsTheSdksOrTheDefaultOrNoneUnderAKeyDownHook() {
		// There are three cases. After globalInit comes the SDK's dialog, whose negative button
		// finishes the activity. With FUN_QUIT_DIALOG emptied comes the default dialog, whose
		// positive button finishes it. With a key-down hook set, no dialog appears at all.
		MainActivity activity = Game.start().get();
		AFSDK.globalInit("unity3d", 0);
		idle();
		AFSDK.AF_QuitDialog();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要退出游戏吗?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());

		activity = Game.start().get();
		AFSDK.globalSetValue(Const.FUN_QUIT_DIALOG, "");
		AFSDK.AF_QuitDialog();
		idle();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否退出游戏？", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());

		// The count of dialogs shown so far; an equal count afterwards proves no new dialog
		// appeared.
		int shown = ShadowDialog.getShownDialogs().size();
		AFSDK.globalSetValue(Const.FUN_ANDROID_ON_KEY_DOWN, "keyDownHook");
		AFSDK.AF_QuitDialog();
		idle();
		AFSDK.getInstance().deleteKey(Const.FUN_ANDROID_ON_KEY_DOWN);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void gameEventsRunTheirRegisteredMethodOnly() {
		Game.start();
		String[] keys = {Const.FUN_PRE_CHARGE, Const.FUN_CHECK_SESSION, Const.FUN_ON_ROLE_CREATE,
				Const.FUN_ON_CHOOSED_SERVER, Const.FUN_ON_ENTER_GAME, Const.FUN_ON_ROLE_LEVEL_UP,
				Const.FUN_EXCHANGE_GIFT_CODE, Const.FUN_REFRESH_VCOIN, "Fun_Custom"};
		Runnable[] events = {AFSDK::AF_PreCharge, AFSDK::AF_CheckSessionValid, AFSDK::AF_OnRoleCreate,
				AFSDK::AF_OnChoosedServer, AFSDK::AF_OnEnterGame, AFSDK::AF_OnRoleLevelUp,
				AFSDK::AF_ExchangeGiftCode, AFSDK::AF_FreshVcoin, () -> AFSDK.AF_CallFun("Fun_Custom")};
		for (int i = 0; i < keys.length; i++) {
			// With nothing registered, the event shows no toast. Registered to
			// SDK_EnterUserCenter, which toasts, it shows exactly one, so the event ran its own
			// key's method and nothing else.
			events[i].run();
			idle();
			assertEquals(keys[i], 0, ShadowToast.shownToastCount());
			AFSDK.globalSetValue(keys[i], "SDK_EnterUserCenter");
			events[i].run();
			idle();
			// The key is deleted before the assertion, so a failure cannot leave it set for later
			// tests.
			AFSDK.getInstance().deleteKey(keys[i]);
			assertEquals(keys[i], 1, ShadowToast.shownToastCount());
			ShadowToast.reset();
		}
	}

	@Test
	public void valuesAreKeptAndAMissingOneIsEmpty() {
		AFSDK.globalSetValue("Game_Server", "s1");
		assertEquals("s1", AFSDK.globalGetValue("Game_Server"));
		assertEquals("", AFSDK.globalGetValue("Game_Missing"));
	}

	@Test
	public void callbackCodesBecomeTheGamesMessages() {
		Game.start();
		AFSDK.globalSetValue("Game_Sdk_Uid", "42");
		Bundle data = new Bundle();
		data.putString("data", "{\"status\":\"10001\"}");
		// There are twelve codes, with LOGIN_SUCCESS twice, but only eleven expected messages: the
		// second login success sends nothing. The run ends with Game_Used_Uid empty and the empty
		// sdk or sdk_uid toast. The first login success joins the Sdk value and Game_Sdk_Uid into
		// facebook_42.
		int[] codes = {Const.CALLBACK_INIT_SUCCESS, Const.CALLBACK_INIT_FAILED, Const.CALLBACK_LOGIN_SUCCESS,
				Const.CALLBACK_LOGIN_FAILED, Const.CALLBACK_PAY_SUCCESS, Const.CALLBACK_PAY_FAILED,
				Const.CALLBACK_SESSION_VALID, Const.CALLBACK_SESSION_INVALID, Const.CALLBACK_BACK_TO_LOGIN,
				Const.CALLBACK_LOGIN_SUCCESS, Const.CALLBACK_BACK_TO_FACEBOOK_LOGIN,
				Const.CALLBACK_BACK_TO_FACEBOOK_RE_LOGIN};
		for (int code : codes) {
			AFSDK.getInstance().sendMessage(code, data);
		}
		idle();
		assertEquals(Arrays.asList("AF_Recieve U3D_InitResult true", "AF_Recieve U3D_InitResult false",
				"AF_Recieve U3D_LoginResult facebook_42", "AF_Recieve U3D_LoginResult ",
				"AF_Recieve U3D_PayResult true", "AF_Recieve U3D_PayResult false",
				"AF_Recieve U3D_SessionResult true", "AF_Recieve U3D_SessionResult false",
				"AF_Recieve U3D_BackToLogin ", "AF_Recieve U3D_FacebookLoginResult {\"status\":\"10001\"}",
				"AF_Recieve U3D_AFReLogin "), Game.messages());
		assertEquals("", AFSDK.globalGetValue("Game_Used_Uid"));
		assertEquals("!!! sdk 或 sdk_uid 为空，请检查", ShadowToast.getTextOfLatestToast());
	}
}
