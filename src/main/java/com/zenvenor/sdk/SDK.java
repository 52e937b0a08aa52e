/*
 * Connects the host app, reached through AFSDK, to Facebook login, Google Play in-app billing,
 * Firebase Analytics and Bugly crash reporting, keeping all state in static fields. globalInit and
 * androidOnCreate register method names with AFSDK under function keys. androidOnCreate then
 * captures the Activity, creates the shared Volley queue and runs doInit, and SDK_Init must follow
 * to build the Facebook callback manager and the IabHelper that later calls depend on. Login sends
 * the Facebook token to a configured URL and reports the outcome through AFSDK messages. Charging
 * launches a Play purchase, posts a signed receipt for checking and then consumes it, while
 * problems on either path go to an error-log endpoint.
 */
package com.zenvenor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.Const;
import com.zenvenor.library.MD5Util;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.bugly.crashreport.CrashReport;
import com.trivialdrivesample.util.IabHelper;
import com.trivialdrivesample.util.IabResult;
import com.trivialdrivesample.util.Inventory;
import com.trivialdrivesample.util.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SDK {

	private static Context mContext = null;
	private static Activity mActivity = null;
	private static String currentCpid = null;
	//Facebook
	private static AccessToken mAccessToken;
	/**
	 * Created in initFacebook. androidOnActivityResult forwards every activity result to it so the
	 * Facebook login callback can fire.
	 */
	private static CallbackManager mCallbackManager;
	/**
	 * Filled only by a successful Facebook login and sent by tryEnterGame. facebook_uid is also
	 * compared by the token tracker to detect an account switch.
	 */
	private static String facebook_token = null;
	private static String facebook_uid = null;
	private static RequestQueue mHttpQueue = null;
	/**
	 * Created in initGooglePlay and set to null by androidOnDestroy. Setup and inventory callbacks
	 * check for null before using it, so a helper disposed during setup is not touched.
	 */
	static IabHelper mHelper = null;
	private static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
	private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    //google Payment
	private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
	static final int RC_REQUEST = 10001; // arbitrary request code for the purchase flow
	/**
	 * The product ids read during SDK_Init. At billing setup, any of these ids still owned in the
	 * inventory is consumed.
	 */
	private static ArrayList<String> productIdMap = null;
	private static FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * A single Bundle reused by every firebaseLogEvent call. Each case clears it first so keys
	 * from an earlier event do not leak into the next one.
	 */
	private static Bundle mFirebaseBundle;
//extra data
	private static String uuid = null;
	/**
	 * Stays null if the package lookup in doInit fails. postBugMessage then prints "null" in its
	 * prefix.
	 */
	private static String versionName = null;


	/**
	 * Must run before SDK_Init and before any network call. It assigns the Context, Activity and
	 * request queue that every later method reads.
	 */
	public static void androidOnCreate()
	{
		log(" androidOnCreate");
	
		mContext = AFSDK.getInstance().getContext();
		// The Context from AFSDK is assumed to be an Activity. Dialogs, Facebook login and the
		// purchase flow all need mActivity.
		mActivity = (Activity) mContext;
		// The one queue shared by login, payment verification and error reports.
		mHttpQueue = Volley.newRequestQueue(mContext);

		AFSDK.getInstance().registerFunction("Fun_Android_On_Destroy", "androidOnDestroy");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Activity_Result", "androidOnActivityResult");

		AFSDK.getInstance().registerFunction("Fun_Fireabase_Log_Even", "firebaseLogEvent");

		doInit();
	}

	/**
	 * Disposes the billing helper and clears it. The null guards in the billing callbacks rely on
	 * this cleared value.
	 */
	public static void androidOnDestroy() {
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}

	/**
	 * Gives the result to Facebook first and then to IabHelper. Neither call stops the other, so
	 * both libraries see every result. A Facebook exception is logged and reported, and billing
	 * handling still runs.
	 */
	public static void androidOnActivityResult(int requestCode, int resultCode, Intent data) {
		log("androidOnActivityResult1");
			try
			{
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
			Log.e("Unity", "!!! 1Exception e = " + e.toString());

			postBugMessage("androidOnActivityResult Exception "+e);
			}
		log("androidOnActivityResult2");

		// handleActivityResult returns true only when the result belongs to the purchase flow,
		// meaning the request code equals RC_REQUEST.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			log("androidOnActivityResult3");
		}
		else {
			log("onActivityResult handled by IABUtil.");
		}
		log("androidOnActivityResult4");
	}
	
	/**
	 * Registers the entry points that the host calls later. Fun_Init maps to SDK_Init, which must
	 * come after androidOnCreate has set the context.
	 */
	public static void globalInit() {
		log(" globalInit");
		AFSDK.getInstance().registerFunction("Fun_Init", "SDK_Init");
		AFSDK.getInstance().registerFunction("Fun_Login", "SDK_Login");
		AFSDK.getInstance().registerFunction("Fun_QuitDialog", "SDK_QuitDialog");
		AFSDK.getInstance().registerFunction("Fun_EnterUserCenter", "SDK_EnterUserCenter");
		AFSDK.getInstance().registerFunction("Fun_Charge", "SDK_ChargeCoin");
	}
	/**
	 * Sets up the device id, the version name, Bugly, and the Firebase instance with its reusable
	 * Bundle.
	 */
	private static void doInit()
	{
		log("doInit");
		// The uuid is created once and stored in private preferences, so the same id comes back on
		// every launch and tags error reports from this install.
		SharedPreferences sp = mContext.getSharedPreferences("uuitInfo1", Context.MODE_PRIVATE);
		if (sp.contains("uuid")) {
			uuid = sp.getString("uuid", "null");

		} else {
			SharedPreferences.Editor editor = sp.edit();
			uuid = UUID.randomUUID().toString();
			editor.putString("uuid", uuid);
			// commit writes synchronously, so the id is saved before any error report can use it.
			editor.commit();
		}

		try {
			versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		initBugly();
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
		mFirebaseBundle=new Bundle();

	}
	/**
	 * Facebook is initialised before the token tracker. The product list is read and the purchase
	 * listeners are built before initGooglePlay, because its asynchronous setup callback iterates
	 * productIdMap and consumes purchases with mConsumeFinishedListener.
	 */
	public static void SDK_Init()
	{
        log("SDK_Init");
		initFacebook();
		initFacebookInfoChanged();
		readProductIdList();
		registCaballGooglePlay();
		initGooglePlay();
	}
	//把productID 放入数组ProductIdMap。
	private static void readProductIdList()
	{
		// Each entry is the value AFSDK returns for a key made of a price and a product-name
		// suffix. SDK_ChargeCoin builds its lookup key from the same parts.
		productIdMap = new ArrayList<String>();
		productIdMap.add(AFSDK.getInstance().getValue("60\u9246\u77f3"));
		productIdMap.add(AFSDK.getInstance().getValue("120\u9246\u77f3"));
		productIdMap.add(AFSDK.getInstance().getValue("300\u9246\u77f3"));
		productIdMap.add(AFSDK.getInstance().getValue("450\u9246\u77f3"));
		productIdMap.add(AFSDK.getInstance().getValue("680\u9246\u77f3"));
		productIdMap.add(AFSDK.getInstance().getValue("1280\u9246\u77f3"));
		productIdMap.add(AFSDK.getInstance().getValue("1980\u9246\u77f3"));
		productIdMap.add(AFSDK.getInstance().getValue("3280\u9246\u77f3"));
		productIdMap.add(AFSDK.getInstance().getValue("6480\u9246\u77f3"));
		productIdMap.add(AFSDK.getInstance().getValue("300月卡"));
		productIdMap.add(AFSDK.getInstance().getValue("680至尊卡"));
		productIdMap.add(AFSDK.getInstance().getValue("980成長基金"));
		productIdMap.add(AFSDK.getInstance().getValue("1880百倍返利"));

	}
	private  static void initBugly(){
        log("initBugly");

        // The false argument turns Bugly's debug mode off.
        CrashReport.initCrashReport(mContext, "YOUR_BUGLY_APP_ID", false);
	}
	/**
	 * Builds the consume and purchase-finished listeners that initGooglePlay, startGooelePay and
	 * paymentInspection pass to IabHelper.
	 */
	private static void registCaballGooglePlay()
	{
		log("registCaballGooglePlay");
		mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				Log.d("Unity", "Consumption finished. Purchase: " + purchase + ", result: " + result);

			}
		};
		 mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase)
			{
				Log.d("Unity", "Purchase finished: " + result + ", purchase: " + purchase);
				// Failures stop here, with no server check and no consume. The response codes
				// match the Play Billing values logged in each branch: 7 means already owned, 2
				// means service unavailable, 5 means developer error. Only code 7 shows a dialog
				// to the user.
				if (result.isFailure()) {
					if(result.getResponse()==7){
						log("由于已经拥有该商品，购买失败");
						complain("網絡異常,請重啟應用再試！");
					}
					else if (result.getResponse()==2){
						log("网络连接丢失");
					}
					else if (result.getResponse()==5){
						log("向 API 提供的参数无效。此错误也可能说明应用未在 Google Play 中针对应用内购买结算正确签署或设置，或者在清单中没有所需的权限");
					}
					return;
				}
				// Wraps the Play receipt and its signature in JSON with RESPONSE_CODE 0. This
				// string is the nsdata that gets signed and sent.
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("RESPONSE_CODE", 0);
					jsonObj.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
					jsonObj.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String nsdata = jsonObj.toString();

				String appid = AFSDK.getInstance().getValue("Appid");
				String session = AFSDK.getInstance().getValue("Session_Id");
				// currentCpid was set by the SDK_ChargeCoin call that launched this purchase. The
				// sign therefore ties the receipt to that order id.
				String sign = doSign(nsdata, purchase.getSku() , currentCpid, appid, session);
				log("nsdata:"+nsdata+"\nappid:"+appid+"\nsession:"+session+"\nsign"+sign);
				paymentInspection(nsdata, purchase.getSku() , currentCpid, appid, session, sign, purchase);

			}
		};
	}

		/**
		 * Reads the public key from AFSDK, creates the helper and starts setup asynchronously. On
		 * success it queries the inventory.
		 */
		private static void initGooglePlay()
		{
			String base64EncodedPublicKey = AFSDK.getInstance().getValue("base64EncodedPublicKey");

			mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
			mHelper.enableDebugLogging(true);

			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.e("Unity", "Stepup Finshed");
					if (!result.isSuccess()) {
						Log.e("Unity", "TrivialDrive Error：" + result);
						return;
					}

					// androidOnDestroy may have cleared mHelper while setup was still running.
					if (mHelper == null) return;
					Log.d("Uniy", "Setup successful. Querying inventory.");

					mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
						public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
							log("onQueryInventoryFinished:"+result);
							if (mHelper != null && !result.isFailure()) {
								// Consumes every listed product the account still owns. A purchase
								// that was never consumed earlier is released here so it can be
								// bought again.
								for (String produc : productIdMap)
								{
									log("produc:"+produc);
									if (inventory.hasPurchase(produc))
									{
										log("has Purchase:"+produc);
										mHelper.consumeAsync(inventory.getPurchase(produc), mConsumeFinishedListener);
									}
								}
							}
						}
					};

					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		}

	//init Facebook
	private static void initFacebook()
	{
		// sdkInitialize must come before the CallbackManager and LoginManager are used.
		log("initFacebook");
		FacebookSdk.sdkInitialize(mContext);
		mCallbackManager = CallbackManager.Factory.create();

		if(mCallbackManager==null)
			postBugMessage("intFacebook mCallbackManager==null");

		// On success the token and user id are saved and tryEnterGame exchanges them. Cancel or
		// error asks the host to log in again, and an error also logs the user out first.
		LoginManager.getInstance().registerCallback(mCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						mAccessToken = loginResult.getAccessToken();
						facebook_token = mAccessToken.getToken();
						facebook_uid = mAccessToken.getUserId();
						tryEnterGame();
					}

					@Override
					public void onCancel() {
						Log.e("Unity", "onCancel");
						AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_BACK_TO_FACEBOOK_RE_LOGIN);
					}

					@Override
					public void onError(FacebookException e) {
						Log.e("Unity", "onError:" + e);
						postBugMessage("intFacebook register Callback onError:"+e.toString());
						Toast.makeText(mContext, "賬號更新，請重新登陸！", Toast.LENGTH_LONG).show();
						LoginManager.getInstance().logOut();
						AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_BACK_TO_FACEBOOK_RE_LOGIN);
					}
				});
	}
	private static void initFacebookInfoChanged()
	{
		// The tracker is stored only in a local variable. Its callback compares the old and new
		// Facebook tokens.
		AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken,
					AccessToken currentAccessToken) {
				log("initFacebookInfoChanged");

				// When both tokens are present but the user id differs, the account changed, so
				// the user is logged out and asked to log in again. When both are present with the
				// same id, nothing happens. When the old token is missing, the case is only
				// reported.
				if(oldAccessToken!=null&&currentAccessToken!=null&&!facebook_uid.equals(currentAccessToken.getUserId()))
				{
					Toast.makeText(mContext, "Facebook账号异常，請重新登陸！", Toast.LENGTH_LONG).show();
					AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_BACK_TO_FACEBOOK_RE_LOGIN);
					LoginManager.getInstance().logOut();
					postBugMessage( "Facebook账号异常，Token 更新 uid不相同！");
				}
				else if(oldAccessToken==null)
				{
				log("oldAccessToken==null");
				postBugMessage("onCurrentAccessTokenChanged  oldAccessToken==null！");
				}
				else if(currentAccessToken==null)
				{
					AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_BACK_TO_FACEBOOK_RE_LOGIN);
					LoginManager.getInstance().logOut();
					postBugMessage("onCurrentAccessTokenChanged   currentAccessToken==null！");
					log("currentAccessToken==null");

				}
			}
		};
	}
	/**
	 * Only public_profile is requested. The result reaches the callback registered in initFacebook
	 * through androidOnActivityResult.
	 */
	public static void SDK_Login()
	{
        log("SDK_Login11111");
		LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
	}

	//异步发送facebook信息 并换取账号
    private static void tryEnterGame()
	{
		// Posts the Facebook uid, token and Appid to the configured login URL. Only status "10001"
		// counts as success.
		log("tryEnterGame");
		String url = AFSDK.getInstance().getValue("facebook_login_url");
		log(" tryEnterGam1 url:"+url);

	StringRequest mPostRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("Unity", "!!!tryEnterGame onResponse::" + response);
						try {
							JSONObject results = new JSONObject(response);
							String status = results.getString("status");
							// On success the raw response is forwarded to the host in a Bundle
							// under "data". Any other status, or a body that is not valid JSON,
							// sends the re-login message instead.
							if(status.equals("10001"))
							{
								log("持Facebook信息去Acmesdk服务器换取账号成功 status = 10001");

								Bundle bundle = new Bundle();
								bundle.putCharSequence("data", response);
								AFSDK.getInstance().sendMessage(Const.CALLBACK_BACK_TO_FACEBOOK_LOGIN, bundle);
							}
							else {
								log("持Facebook信息去Acmesdk服务器换取账号失败  返回状态码不是10001");
								Toast.makeText(mContext, "錯誤代碼 -2，請重新登陸！", Toast.LENGTH_LONG).show();
								AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_BACK_TO_FACEBOOK_RE_LOGIN);
								postBugMessage("持Facebook信息去Acmesdk服务器换取账号失败  返回状态码不是10001:"+response);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_BACK_TO_FACEBOOK_RE_LOGIN);
						}
					}

				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
                postBugMessage("tryEnterGame--onErrorResponse:"+error.toString());
                log("持Facebook信息去Acmesdk服务器换取账号时网络连接失败:"+error);
				Toast.makeText(mContext, "錯誤代碼 -3，網絡掉線請重新登陸！", Toast.LENGTH_LONG).show();
				AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_BACK_TO_FACEBOOK_RE_LOGIN);
			}
		}) {


			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", facebook_uid);
				map.put("token", facebook_token);
				map.put("app_id", AFSDK.getInstance().getValue("Appid"));
				return map;
			}
		};
		// The timeout is 5000 ms with up to 5 retries and a backoff multiplier of 1.0, so each of
		// up to 6 attempts waits 5000 ms.
		mPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 5, 1.0f));
		mHttpQueue.add(mPostRequest);
	}
	/**
	 * "Continue" only closes the dialog, while "quit" finishes the host Activity.
	 */
	public static void SDK_QuitDialog()
	{
		log("SDK start exit");
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setPositiveButton("继续游戏",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setNegativeButton("退出游戏",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								mActivity.finish();
							}
						})
				.setMessage("确定要退出游戏吗?").create().show();
	}
	public static void SDK_EnterUserCenter()
	{
		AFSDK.getInstance().ToastMessage("请通过悬浮窗进行操作");
	}

	/**
	 * The AFSDK value Game_Charge_CoinType chooses the name suffix: 201, 202, 301 and 401 use
	 * fixed names, and any other number uses Game_Money_Name. parseInt throws if the value is not
	 * numeric.
	 */
	public static void SDK_ChargeCoin()
	{
		log("SDK_ChargeCoin");
		int coin_type = Integer.parseInt(AFSDK.getInstance().getValue("Game_Charge_CoinType"));
		String game_money_name;
		switch(coin_type)
		{

			case 201:
				game_money_name = "月卡";
				break;
			case 202:
				game_money_name = "至尊卡";
				break;
			case 301:
				game_money_name = "成長基金";
				break;
			case 401:
				game_money_name = "百倍返利";
				break;
			default:
				game_money_name = AFSDK.getInstance().getValue("Game_Money_Name");
				break;
		}
		String pay_money_str = AFSDK.getInstance().getValue("Game_Charge_Money");
		// For example, with coin type 201 and charge money "300", the key is "300" followed by the
		// 201 suffix. That is the same key readProductIdList uses for that product, and AFSDK maps
		// it to the Play product id.
		String product_des = pay_money_str + game_money_name;
		String productId = AFSDK.getInstance().getValue(product_des);
		String cpId = AFSDK.getInstance().getValue("Game_Charge_Cpid");
		log("productID："+productId);
		// The order id is kept in static state so the purchase callback can sign it. A second
		// charge started before the first finishes would replace it.
		currentCpid = cpId;
		startGooelePay(productId);
	}
	
	/**
	 * Starts the Play purchase UI. The result comes back through androidOnActivityResult to
	 * mPurchaseFinishedListener.
	 */
	private synchronized static void startGooelePay(String productId) {
		log("startGooelePay");
		mHelper.launchPurchaseFlow(mActivity, productId, RC_REQUEST,
				mPurchaseFinishedListener);

	}
	/**
	 * Posts the receipt, ids and sign to the verification URL, then consumes the purchase whatever
	 * the outcome: after status "10001", after a warning dialog for other statuses, and after a
	 * network error. If the response body cannot be parsed, the purchase is not consumed here. The
	 * next billing setup then consumes it through the inventory query.
	 */
	private static void paymentInspection(String nsdata, String product_id, String cp_order_id, String app_id, String session, String sign, final Purchase purchase)
	{
		String googlePayFinshCallbackUrl = AFSDK.getInstance().getValue("googlePayFinshCallbackUrl");
		StringRequest mPostRequest = new StringRequest(Request.Method.POST, googlePayFinshCallbackUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("Unity", "payment Inspection onResponse: " + response);
						try {
							JSONObject results = new JSONObject(response);
							String status = results.getString("status");
							if(status.equals("10001")){
								Log.d("Unity", "購買成功且发放了资源.将進行消耗");
								mHelper.consumeAsync(purchase, mConsumeFinishedListener);
							}
							else {
								complain("資源發放失敗，請聯繫客服"+AFSDK.getInstance().getValue("ClientServiceCenter"));
								mHelper.consumeAsync(purchase, mConsumeFinishedListener);

							}
						}catch (Exception e1)
						{
							e1.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("Unity", "payment Inspection onErrorResponse: " + error);
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);

			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{ 
				Map<String, String> map = new HashMap<String, String>();
				map.put("nsdata", nsdata);
				map.put("product_id", product_id);
				map.put("cp_order_id", cp_order_id);
				map.put("app_id", app_id);
				map.put("session", session);
				map.put("sign", sign);
				return map;
			}
		};
		// Same policy as login, with up to 6 attempts of 5000 ms each.
		mPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 5, 1.0f));
		mHttpQueue.add(mPostRequest);
	}
//做验证
	private static String doSign(String nsdata, String product_id, String cp_order_id, String app_id, String session)
	{
		// The fields are joined in alphabetical key order with no separators. For example, app_id
		// "A", cp_order_id "C", nsdata "N", product_id "P" and session "S" give
		// "app_id=Acp_order_id=Cnsdata=Nproduct_id=Psession=S". The verifying side must build the
		// same string.
		String strSign = "app_id=" + app_id
								+"cp_order_id=" + cp_order_id
								+"nsdata=" + nsdata
								+"product_id=" + product_id
								+"session=" + session;
								log("strSign:"+strSign);
		// the app key is appended after logging so it never reaches the log
		return MD5Util.encrypt(strSign + AFSDK.getInstance().getValue("Appkey"));
	}
	/**
	 * Shows a modal dialog on mActivity with one OK button that just closes it.
	 */
	private static void complain(String message) {
        Log.e("Unity", message);
        AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }
	/**
	 * The number selects the event. Some cases parse numbers from parameterValue, and a value that
	 * is not numeric throws NumberFormatException.
	 */
	public static void firebaseLogEvent(int  name, String parameterName ,String parameterValue){
		switch (name){
			case 1:
				mFirebaseBundle.clear();
				mFirebaseBundle.putString("group_id", parameterValue);
				mFirebaseAnalytics.logEvent("join_group",mFirebaseBundle);
				break;
			case 2:
				mFirebaseBundle.clear();
				// The first three characters are dropped after trimming, so " abc12 " is logged as
				// level 12.
				mFirebaseBundle.putLong("level",Long.valueOf(parameterValue.trim().substring(3)));
                mFirebaseAnalytics.logEvent("level_up",mFirebaseBundle);
				break;
			case 3:
				mFirebaseBundle.clear();
				mFirebaseBundle.putString("virtual_currency_name", parameterName);
				// The first character is dropped, so "x50" gives a value of 50.0.
				mFirebaseBundle.putDouble("value", Double.valueOf(parameterValue.substring(1)));
                mFirebaseAnalytics.logEvent("earn_virtual_currency",mFirebaseBundle);
				break;
			case 4:
				mFirebaseBundle.clear();
				mFirebaseBundle.putString("item_name", "ISNULL");
				mFirebaseBundle.putString("virtual_currency_name", parameterName);
				log(parameterValue.substring(1));
				mFirebaseBundle.putDouble("value", Double.valueOf(parameterValue.substring(1)));
                mFirebaseAnalytics.logEvent("spend_virtual_currency",mFirebaseBundle);
				break;
			case 5:
				mFirebaseBundle.clear();
				mFirebaseBundle.putString("achievement_id", parameterValue);
                mFirebaseAnalytics.logEvent("unlock_achievement",mFirebaseBundle);
				break;
			case 6:
				mFirebaseBundle.clear();
				mFirebaseBundle.putString("sign_up_method", parameterValue);
                mFirebaseAnalytics.logEvent("sign_up",mFirebaseBundle);
				break;
			case 7:
                // The login event carries no parameters, so the shared Bundle is not touched.
                mFirebaseAnalytics.logEvent("login",null);
                break;
			case 8:
				mFirebaseBundle.clear();
				mFirebaseBundle.putString("Firebase_deviceName", AFSDK.getInstance().getValue("Firebase_deviceName"));
				mFirebaseBundle.putString("Firebase_deviceType", AFSDK.getInstance().getValue("Firebase_deviceType"));
				mFirebaseBundle.putString("Firebase_deviceModel", AFSDK.getInstance().getValue("Firebase_deviceModel"));
				mFirebaseBundle.putCharSequence("Firebase_graphicsDeviceName", AFSDK.getInstance().getValue("Firebase_graphicsDeviceName"));
				mFirebaseBundle.putCharSequence("Firebase_graphicsDeviceVersion", AFSDK.getInstance().getValue("Firebase_graphicsDeviceVersion"));
				mFirebaseBundle.putCharSequence("Firebase_graphicsMemorySize", AFSDK.getInstance().getValue("Firebase_graphicsMemorySize"));
				mFirebaseBundle.putString("Firebase_maxTextureSize", AFSDK.getInstance().getValue("Firebase_maxTextureSize"));
				mFirebaseBundle.putString("Firebase_operatingSystem", AFSDK.getInstance().getValue("Firebase_operatingSystem"));
				mFirebaseBundle.putString("Firebase_processorType", AFSDK.getInstance().getValue("Firebase_processorType"));
				mFirebaseBundle.putString("Firebase_processorCount", AFSDK.getInstance().getValue("Firebase_processorCount"));
				mFirebaseBundle.putCharSequence("Firebase_systemMemorySize", AFSDK.getInstance().getValue("Firebase_systemMemorySize"));
                mFirebaseAnalytics.logEvent("SystemInfo",mFirebaseBundle);
                break;
			case 9:
                mFirebaseAnalytics.setUserId(parameterValue);
               break;
			case 10:
                mFirebaseAnalytics.setUserProperty("sign_up_method", parameterValue);
				break;
			default:
				break;
		}
	}
	/**
	 * Every log line goes to the error level under one tag with a fixed prefix, so all SDK output
	 * can be filtered together.
	 */
	private static void log(String msg)
	{
		Log.e("Unity", "!!!SDK " + msg );
	}

	/**
	 * Sends the message as a form POST. Both listeners ignore the reply, so a failed report is
	 * lost silently.
	 */
	private static void postBugMessage(final String message)
	{
		String url = "https://errorlog.example/index.php/api/user/error_log";
		StringRequest mPostRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

					}

				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {


			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Each message is prefixed with version and device id, for example
				// "[1.2-abcd]text", so reports can be grouped per install.
				map.put("message", "[" + versionName + "-" + uuid + "]" + message);
				log("map:"+map.toString());
				return map;
			}
		};
		// Fewer retries than the login and payment calls, so there are at most 4 attempts of 5000
		// ms each.
		mPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
		mHttpQueue.add(mPostRequest);
	}
}
