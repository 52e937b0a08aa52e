/*
 * Bridges a Unity game and a native SDK class. The game calls static AF_* methods, each of which
 * looks up a function key in a shared string map and invokes the static SDK method of that name by
 * reflection, usually by queuing it on a main-looper Handler. Native results come back as Handler
 * messages and are forwarded to the Unity object AF_Recieve. The map is filled from the unity3d
 * section of the AppInfo.properties asset and by globalSetValue/registerFunction. Android_OnCreate
 * must run first, since it loads that file and stores the Context used for toasts, the quit dialog
 * and the device report.
 */
package com.zenvenor.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zenvenor.sdk.SDK;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AFSDK {

	/**
	 * Internal Handler codes, far above the 1000–1010 callback codes in Const, so both kinds can
	 * share one switch without clashing.
	 */
	private static final int CALL_FUN = 99999999;
	private static final int CALL_DEFAULT_QUIT_DIALOG = 100000000;
	/**
	 * Section marker searched for in AppInfo.properties by readAppInfo; only the block after the
	 * first line containing it is read.
	 */
	private static final String mPlatform = "unity3d";	
	
	private static AFSDK mInstance = null;
	private static RequestQueue mRequestQueue = null;
	/**
	 * Single store for configuration values, function keys mapped to SDK method names, and login
	 * state such as Game_Sdk_Uid and Game_Used_Uid.
	 */
	private HashMap<String,String> mMaps = null;
	public static final String TAG = "Unity";	
	
	/**
	 * Set from the callbackFunctionID argument of globalInit.
	 */
	public static int functionID = 0;
	
	/**
	 * Creates the one instance on first use; synchronized so two threads racing on the first call
	 * still get the same object.
	 */
	public static synchronized AFSDK getInstance() {
        if (mInstance == null) {
        	mInstance = new AFSDK();
        }
        return mInstance;
    }
	
	private AFSDK() {
		mMaps = new HashMap<String,String>();		
	}
	
	public void setValue( String key, String value) {
		mMaps.put(key, value);
	}
	
	/**
	 * Returns "" rather than null for a missing key, so callers can test the result with isEmpty
	 * or length checks.
	 */
	public String getValue( String key ) {
		if( mMaps.containsKey(key) == false ) {
			Log.w(TAG, "!!! NOT contains key: " + key);
			return "";
		}
		
		log("##key:" + key + "value:" + mMaps.get(key) );
		
		return mMaps.get(key);
	}
	
	public boolean containsKey( String key ) {
		return mMaps.containsKey(key);
	}
	public void deleteKey(String key) {
		mMaps.remove(key);
	}
	
	public void printAllValue(){
		for(Map.Entry<String, String> entry: mMaps.entrySet()) {	
            Log.d(TAG, String.format("%s -> %s", entry.getKey(), entry.getValue())); 
        } 		
	}

	/**
	 * These four wrappers post to the main-looper handler, so the work in handleMessage runs on
	 * the UI thread whichever thread sent the message.
	 */
	public void sendMessage(int what,Bundle data){
		Message msg = new Message();
		msg.what = what;
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public void sendMessageDelayed(int what,Bundle data,long delayMillis){
		Message msg = new Message();
		msg.what = what;
		msg.setData(data);
		handler.sendMessageDelayed(msg, delayMillis);
	}

	public void sendEmptyMessage(int what){
		handler.sendEmptyMessage(what);
	}

	public void sendEmptyMessageDelayed(int what,long delayMillis){
		handler.sendEmptyMessageDelayed(what, delayMillis);
	}
	
	/**
	 * Runs on the main thread; each result code becomes one UnitySendMessage call with a single
	 * string argument, and the two internal codes run deferred work.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Bundle data = msg.getData();

			switch(what){
				case Const.CALLBACK_INIT_SUCCESS:
				    sendToGame("U3D_InitResult","true");
				    break;
				case Const.CALLBACK_INIT_FAILED:
				    sendToGame("U3D_InitResult","false");
					break;
				case Const.CALLBACK_LOGIN_SUCCESS:
					// Login success needs both Sdk and Game_Sdk_Uid in the map. For example, Sdk
					// "gp" and uid "123" give "gp_123", which is stored as Game_Used_Uid and sent
					// to the game. If either value is empty, only a toast is shown and the game
					// gets no login result.
					String sdk = mMaps.get(Const.SDK);
					String sdk_uid = mMaps.get("Game_Sdk_Uid");
					if (TextUtils.isEmpty(sdk) || TextUtils.isEmpty(sdk_uid)) {
						ToastMessage("!!! sdk 或 sdk_uid 为空，请检查");
					} else {
						String game_uid = sdk + "_" + sdk_uid;
						mMaps.put("Game_Used_Uid", game_uid);
						sendToGame("U3D_LoginResult", game_uid);
					}
					break;
				case Const.CALLBACK_LOGIN_FAILED:
				    sendToGame("U3D_LoginResult","");
					break;
				case Const.CALLBACK_PAY_SUCCESS:
				    sendToGame("U3D_PayResult","true");
					break;
				case Const.CALLBACK_PAY_FAILED:
				    sendToGame("U3D_PayResult","false");
					break;
				case Const.CALLBACK_SESSION_VALID:
				    sendToGame("U3D_SessionResult","true");
					break;
				case Const.CALLBACK_SESSION_INVALID:
				    sendToGame("U3D_SessionResult","false");
					break;
				case Const.CALLBACK_BACK_TO_LOGIN:
					// Clears both uids before telling the game, so the SDK must store a fresh
					// Game_Sdk_Uid before the next login success can be reported.
					setValue("Game_Sdk_Uid", "");
					setValue("Game_Used_Uid", "");
				    sendToGame("U3D_BackToLogin","");
					break;
				case Const.CALLBACK_BACK_TO_FACEBOOK_LOGIN:
					// The Facebook result arrives as the "data" string of the message Bundle and
					// is passed to the game unchanged.
					String mData = data.getString("data");
					AFSDK.log("mData:" + mData);
					sendToGame("U3D_FacebookLoginResult", mData);
					break;
				case Const.CALLBACK_BACK_TO_FACEBOOK_RE_LOGIN:
					sendToGame("U3D_AFReLogin", "");
					break;
				case CALL_FUN:
					// The key is resolved to a method name only now, so a registration made before
					// this message runs still takes effect.
					String key = data.getString("key");
					doCallStaticMethod(key);
					break;
				case CALL_DEFAULT_QUIT_DIALOG:
			    	doCallDefaultQuitDialog();
				    break;
			}
		}
	};
	
	/**
	 * Needs mContext from Android_OnCreate; posts to the UI thread because the Toast is shown from
	 * there.
	 */
	public void ToastMessage( final String message) {
		UnityPlayer.currentActivity.runOnUiThread( new Runnable() {
		    public void run() {
			Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
		    }
		});
    }
	
	/**
	 * The first argument is the C# method name on the AF_Recieve object, and param is its single
	 * string argument.
	 */
	private static void sendToGame(String method,String param){
		
		log("sendToGame method:" + method);
		
		UnityPlayer.UnitySendMessage("AF_Recieve", method, param);
	}
	
	
	/**
	 * Queues the call instead of invoking it, so the SDK code runs on the main thread even when
	 * Unity calls in from another thread.
	 */
	public static void callStaticMethod(String key){
		Bundle data = new Bundle();
		data.putString("key", key);
		getInstance().sendMessage(CALL_FUN, data);
	}
	
	/**
	 * Resolves key to a method name, then calls the no-argument static method of that name
	 * declared on SDK. An unregistered key does nothing. A missing method, a wrong signature or an
	 * exception thrown inside the method is caught and logged, so it never reaches the caller.
	 */
	private static void doCallStaticMethod(String key){
		if(getInstance().containsKey(key)){
			
			String method = "";
			
			try {
				method = getInstance().getValue(key);
				
				Method staticMethod = SDK.class.getDeclaredMethod(method);
				staticMethod.invoke(null);
			} catch (Exception e) {
				Log.e(TAG, "!!! Exception e = " + e.toString() + ", method = " + method);
				e.printStackTrace();
			}
		} else {
			log("未注册该方法  key:" + key);
		}
	}
	
	public static void globalSetValue( String key, String value ) {
		
		log("setvalue: key=" + key + "   value=" + value);
		
		getInstance().setValue(key, value);
	}
	
	public static String globalGetValue( String key ) {
		return getInstance().getValue(key);
	}
	
	public void registerFunction( String registerName, String functionName ) {
		getInstance().setValue(registerName, functionName);
	}
	
	/**
	 * Stores the platform, prefixes Channel and queues SDK.globalInit. Channel "gp" becomes
	 * "Android_gp"; with no Channel and Sdk "gp" the result is also "Android_gp". The prefix is
	 * added on every call, so a second call gives "Android_Android_gp".
	 */
	public static void globalInit( String platform, int callbackFunctionID ) {
		
		log("globalInit");
		
		functionID = callbackFunctionID;
		
		getInstance().setValue(Const.PLATFORM, platform);
		
		String sdk = getInstance().getValue(Const.SDK);
		String channel = getInstance().getValue(Const.CHANNEL);
		if (channel != null && channel.length() > 0) {
			getInstance().setValue(Const.CHANNEL, "Android_" + channel);			
		} else {
			getInstance().setValue(Const.CHANNEL, "Android_" + sdk);
		}
		
		// Registers the fixed method name here, so this call works even when the config file has
		// no Fun_GlobalInit entry.
		getInstance().setValue(Const.FUN_GLOBAL_INIT, "globalInit");
		
		callStaticMethod(Const.FUN_GLOBAL_INIT);
	}
	
	public static void AF_Init() {
		callStaticMethod(Const.FUN_INIT);
	}
	
	public static void AF_Login() {
		
		sendToServer();
		
		callStaticMethod(Const.FUN_LOGIN);
	}
	
	public static void AF_SwitchAccount() {
		
		// Clears the uids before switching, so the next login success must be built from a new
		// Game_Sdk_Uid.
		getInstance().setValue("Game_Sdk_Uid", "");
        getInstance().setValue("Game_Used_Uid", "");
		
		callStaticMethod(Const.FUN_SWITCH_ACCOUNT);
	}
	
	public static void AF_EnterUserCenter() {
		callStaticMethod(Const.FUN_ENTER_USER_CENTER);
	}
	
	public static void AF_PreCharge() {
		
		// Unlike its neighbours, this calls SDK directly on the calling thread, so the pre-charge
		// method has finished by the time AF_PreCharge returns.
		doCallStaticMethod(Const.FUN_PRE_CHARGE);
	}
	
	public static void AF_Charge() {
		callStaticMethod(Const.FUN_CHARGE);
	}
	
	public static void AF_CheckSessionValid() {
		callStaticMethod(Const.FUN_CHECK_SESSION);
	}
	
	public static void AF_OnRoleCreate() {
		callStaticMethod(Const.FUN_ON_ROLE_CREATE);
	}
	
	public static void AF_OnChoosedServer() {
		callStaticMethod(Const.FUN_ON_CHOOSED_SERVER);
	}
	
	public static void AF_OnEnterGame() {
		callStaticMethod(Const.FUN_ON_ENTER_GAME);
	}
	
	public static void AF_OnRoleLevelUp() {
		callStaticMethod(Const.FUN_ON_ROLE_LEVEL_UP);
	}
	
	public static void AF_ExchangeGiftCode() {
		callStaticMethod(Const.FUN_EXCHANGE_GIFT_CODE);
	}
	
	/**
	 * A registered key-down handler takes over the back key, so this returns without showing any
	 * dialog. Otherwise a registered Fun_QuitDialog method is queued, or the built-in dialog is
	 * shown on the main thread.
	 */
	public static void AF_QuitDialog() {
		String onKeyDown_fun = getInstance().getValue(
				Const.FUN_ANDROID_ON_KEY_DOWN);
		
		if (!TextUtils.isEmpty(onKeyDown_fun)) {
			return ;
		}
		
		String quitDialog_fun = getInstance().getValue(Const.FUN_QUIT_DIALOG);
    	if (TextUtils.isEmpty(quitDialog_fun)) {
    		getInstance().sendEmptyMessage(CALL_DEFAULT_QUIT_DIALOG);
    	} else {
    		callStaticMethod(Const.FUN_QUIT_DIALOG);
    	}
	}
	
	public static void AF_FreshVcoin() {
		callStaticMethod(Const.FUN_REFRESH_VCOIN);
	}
	
	public static void AF_CallFun(String funKey){
		callStaticMethod(funKey);
	}
	
	/**
	 * Uses the same lookup as doCallStaticMethod but for a static SDK method taking (int, String,
	 * String). It is called directly on the calling thread, and errors are only logged.
	 */
	public static void AF_FirebaseLogEvent(int name , String parameterName, String parameterValue){
		String key = Const.FUN_FIREBASE_LOG_EVEN;
		if(getInstance().containsKey(key)){
			
			String method = "";
			
			try {
				method = getInstance().getValue(key);
				
				Method staticMethod = SDK.class.getDeclaredMethod(method,int.class,String.class,String.class);
				staticMethod.invoke(null,name , parameterName, parameterValue);
			} catch (Exception e) {
				Log.e(TAG, "!!! Exception e = " + e.toString() + ", method = " + method);
			} 
		} else {
			log("未注册该方法  key:" + key);
		}
	}
	
	/**
	 * Skips to the first line containing "unity3d", then to a line containing "{", then stores
	 * each key=value line, trimmed, until a line containing "}". For example, "  Sdk = gp " stores
	 * Sdk → "gp". Running out of lines, or reaching a line with no "=", throws inside the try; the
	 * exception is logged and the pairs stored so far remain.
	 */
	private void readAppInfo() {
		AssetManager manager = mContext.getAssets();
		
		try (BufferedReader br = new BufferedReader(
				new InputStreamReader(manager.open("AppInfo.properties")))) {
			String line;
			do{
				line = br.readLine();
			} while (!line.contains(mPlatform)); 
			
			while (!line.contains("{")) {
				line = br.readLine();
			}
			
			// 读取参数
			while (true) {
				line = br.readLine();
				if (line.contains("}")) {
					break;
				}
				// Splits at the first "=", so a value may itself contain "=": "Url=a=b" gives key
				// Url and value "a=b".
				String key = line.substring(0, line.indexOf("="));
				String value = line.substring(line.indexOf("=") + 1);
				setValue(key.trim(), value.trim());
			}
		} catch (Exception e) {
			Log.e(TAG, "!!! Exception e = " + e.toString());
		}
	}
	
	/**
	 * Empty body, so every log(...) call in this class produces no output; only the direct Log.w,
	 * Log.e and Log.d calls are written.
	 */
	public static void log( String msg ) {
	}
	
	private Context mContext = null;
	
	public Context getContext() {
		return mContext;
	}
	
	/**
	 * Sets the Context and loads the configuration before invoking SDK.androidOnCreate. That name
	 * is registered after reading, so it overrides any file entry for the key.
	 */
	public void Android_OnCreate( Context context ) {
		
		log("Android_OnCreate");
		
		mContext = context;
		
		getInstance().readAppInfo();
		
		getInstance().setValue(Const.FUN_ANDROID_ON_CREATE, "androidOnCreate");
		
		doCallStaticMethod(Const.FUN_ANDROID_ON_CREATE);
	}
	
	public void Android_OnStart() {
		
		doCallStaticMethod(Const.FUN_ANDROID_ON_START);
	}
	
	public void Android_OnRestart() {
		
		doCallStaticMethod(Const.FUN_ANDROID_ON_RESTART);
	}
	
	public void Android_OnResume() {
		
		doCallStaticMethod(Const.FUN_ANDROID_ON_RESUME);
	}
	
	public void Android_OnPause() {
		
		doCallStaticMethod(Const.FUN_ANDROID_ON_PAUSE);
	}
	
	public void Android_OnStop() {
		
		doCallStaticMethod(Const.FUN_ANDROID_ON_STOP);
	}
	
	public void Android_OnDestroy() {
		
		doCallStaticMethod(Const.FUN_ANDROID_ON_DESTROY);
	}
	
	public void Android_GetFocus() {
		
		doCallStaticMethod(Const.FUN_ANDROID_GET_FOCUS);
	}
	
	public void Android_LostFocus() {
		
		doCallStaticMethod(Const.FUN_ANDROID_LOST_FOCUS);
	}
	
	public void Android_OnConfigurationChanged() {
		
		doCallStaticMethod(Const.FUN_ANDROID_ON_CONFIGURATION_CHANGED);
	}
	
	/**
	 * Methods that pass arguments use getDeclaredMethod with exact parameter types, so the SDK
	 * method must be static with the signature (int, int, Intent); otherwise the call is logged
	 * and skipped.
	 */
	public void Android_OnActivityResult(int requestCode,int resultCode,Intent data) {
		
		String key = Const.FUN_ANDROID_ON_ACTIVITY_RESULT;
		
		if(getInstance().containsKey(key)){
			
			String method = "";
			
			try {
				method = getInstance().getValue(key);
				
				Method staticMethod = SDK.class.getDeclaredMethod(method,int.class,int.class,Intent.class);
				staticMethod.invoke(null,requestCode,resultCode,data);
			} catch (Exception e) {
				Log.e(TAG, "!!! Exception e = " + e.toString() + ", method = " + method);
			} 
		} else {
			log("未注册该方法  key:" + key);
		}
	}
	
	
	public void Android_OnNewIntent(Intent intent) {
		
		String key = Const.FUN_ANDROID_ON_NEW_INTENT;
		if(getInstance().containsKey(key)){
			
			String method = "";
			
			try {
				method = getInstance().getValue(key);
				
				Method staticMethod = SDK.class.getDeclaredMethod(method,Intent.class);
				staticMethod.invoke(null,intent);
			} catch (Exception e) {
				Log.e(TAG, "!!! Exception e = " + e.toString() + ", method = " + method);
			} 
		} else {
			log("未注册该方法  key:" + key);
		}
	}
	
	/**
	 * Registering Fun_Android_On_Key_Down also turns AF_QuitDialog into a call that does nothing.
	 */
	public void Android_onKeyDown( int keyCode, KeyEvent e ) {
		
		String key = Const.FUN_ANDROID_ON_KEY_DOWN;
		if(getInstance().containsKey(key)){
			
			String method = "";
			
			try {
				method = getInstance().getValue(key);
				
				Method staticMethod = SDK.class.getDeclaredMethod(method,int.class,KeyEvent.class);
				staticMethod.invoke(null,keyCode,e);
			} catch (Exception ex) {
				Log.e(TAG, "!!! Exception e = " + ex.toString() + ", method = " + method);
			} 
		} else {
			log("未注册该方法  key:" + key);
		}
	}
	
	public void Android_OnBackPressed() {
		doCallStaticMethod(Const.FUN_ANDROID_ON_BACK_PRESSED);
	}
	
	/**
	 * mContext must be an Activity, because the confirm button finishes it. The dialog ignores
	 * outside touches, and the icon is set only when the app_icon lookup does not return -1.
	 */
	private void doCallDefaultQuitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("退出");
		builder.setMessage("是否退出游戏？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				((Activity)mContext).finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		int icon_id = SupportClass.GetIdFromR(mContext, "drawable", "app_icon");
		if (icon_id != -1) {
			builder.setIcon(icon_id);
		}
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
    }
	
	//发送设备信息给服务器端
	private static void sendToServer(){
		String url = "https://api.example/client/active";
		// The uuid is generated once and kept in the uuitInfo preferences, so later logins report
		// the same value; commit writes it synchronously.
		SharedPreferences sp=getInstance().mContext.getSharedPreferences("uuitInfo", Context.MODE_PRIVATE);  
		
		String uuid;
		if(sp.contains("uuid")){
			uuid = sp.getString("uuid", "null"); 
		}
		else{
			SharedPreferences.Editor editor = sp.edit(); 
			uuid = UUID.randomUUID().toString();
			editor.putString("uuid", uuid);
			editor.commit();
		}
		
		// One queue, made on the first call. Responses are only logged and errors ignored, so login
		// never waits on this request.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getInstance().mContext);
		}
		
		// Volley calls getParams when it builds the POST body, so qdcode1 and qdcode2 are read at
		// send time, and missing keys are sent as empty strings.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.d(TAG, "uuid..." + response);
				}
			}, new Response.ErrorListener() {
				@Override
		    	public void onErrorResponse(
		    			VolleyError errorResponse) {
				}
			}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("qdcode1", getInstance().getValue("qdcode1"));
				map.put("qdcode2", getInstance().getValue("qdcode2"));
				map.put("os", "Android");
				map.put("uuid", uuid);
				map.put("device", SupportClass.A_GetDeviceId());
				map.put("mac", SupportClass.A_GetMac());
				return map;
			}
		};
		mRequestQueue.add(stringRequest);
	}
}
