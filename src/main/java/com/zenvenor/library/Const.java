/*
 * Shared constants for the bridge. The int codes 1000–1010 are sent by SDK code to AFSDK's Handler
 * to report init, login, pay, session, back-to-login and Facebook results. The strings are keys
 * into AFSDK's value map. Keys without the Fun_ prefix name configuration values. Each Fun_ key
 * maps to the name of a static SDK method invoked by reflection, so key strings must match the
 * config exactly; for example, the choose-server key is "Fun_OnChooseServer".
 */
package com.zenvenor.library;

/**
 * Holds only static final fields, so every int code is a compile-time constant usable directly as
 * a case label in AFSDK's switch.
 */
public class Const {

	//初始化返回
	public static final int CALLBACK_INIT_SUCCESS 	 					= 1000;	//初始化成功返回
	/**
	 * 1000 reaches the game as U3D_InitResult "true" and 1001 as "false"; the pay and session
	 * pairs follow the same pattern.
	 */
	public static final int CALLBACK_INIT_FAILED  	 					= 1001;	//初始化失败返回
	
	//登录返回
	public static final int CALLBACK_LOGIN_SUCCESS	 					= 1002;	//登录成功返回
	/**
	 * 1002 makes AFSDK build the game uid from Sdk and Game_Sdk_Uid; 1003 sends an empty string to
	 * U3D_LoginResult, which is how the game sees a failed login.
	 */
	public static final int CALLBACK_LOGIN_FAILED	 					= 1003;	//登录失败返回
	
	//充值接口返回
	public static final int CALLBACK_PAY_SUCCESS     					= 1004;	//充值成功返回
	/**
	 * Pay codes carry no order data; only "true" or "false" reaches the game.
	 */
	public static final int CALLBACK_PAY_FAILED      					= 1005;	//充值失败返回
	
	//会话状态接口返回
	public static final int CALLBACK_SESSION_VALID   					= 1006;	//会话有效
	/**
	 * Unlike 1008, which clears both stored uids first, the session codes change no stored state.
	 */
	public static final int CALLBACK_SESSION_INVALID 					= 1007;	//会话无效
	
	//返回到登录接口调用
	public static final int CALLBACK_BACK_TO_LOGIN   					= 1008;	//返回到登录接口调用
	
	//渠道号
	public static final String CHANNEL                                  = "Channel";
	
	//SDK
	public static final String SDK                                      = "Sdk";
	
	//AppId
	public static final String APPID                                    = "Appid";

	//AppKey
	public static final String APPKEY                                   = "Appkey";
	
	//RATE
	public static final String RATE                                     = "Rate";

	//来源编号
	public static final String FROM_ID               					= "From_Id";
	
	//查看android版本更新接口地址
	public static final String UPDATE_URL          	 					= "Update_Url";

	//CLIENT访问地址
	public static final String CLIENT_URL             					= "Client_Url";
	
	//充值回调地址
	public static final String PAY_CALLBACK_URL          				= "Pay_Callback_Url";

	//充值网页地址
	public static final String PAY_WEBVIEW_URL           				= "Pay_WebView_Url";

	//游戏币名称
	public static final String GAME_MONEY_NAME							= "Game_Money_Name";
	
	//PLATFORM
	public static final String PLATFORM              					= "Platform";
	
	//GlobalInit
	public static final String FUN_GLOBAL_INIT       					= "Fun_GlobalInit";
	
	//初始化
	public static final String FUN_INIT                                 = "Fun_Init";
	
	//登录
	public static final String FUN_LOGIN                                = "Fun_Login";
	
	//切换帐号
	public static final String FUN_SWITCH_ACCOUNT                       = "Fun_SwitchAccount";
	
	//进入用户中心
	public static final String FUN_ENTER_USER_CENTER                    = "Fun_EnterUserCenter";
	
	//充值前准备
	public static final String FUN_PRE_CHARGE                           = "Fun_Pre_Charge";
	
	//充值
	public static final String FUN_CHARGE                               = "Fun_Charge";
	
	//检测会话状态
	public static final String FUN_CHECK_SESSION                        = "Fun_CheckSession";
	
	//创建完新角色
	public static final String FUN_ON_ROLE_CREATE                       = "Fun_OnRoleCreate";
	
	//选择完区服
	public static final String FUN_ON_CHOOSED_SERVER                    = "Fun_OnChooseServer";
	
	//进入游戏
	public static final String FUN_ON_ENTER_GAME                        = "Fun_OnEnterGame";
	
	//角色等级提升
	public static final String FUN_ON_ROLE_LEVEL_UP                     = "Fun_OnRoleLevelUp";
	
	//兑换礼包码
	public static final String FUN_EXCHANGE_GIFT_CODE                   = "Fun_ExchangeGiftCode";
	
	//开通豌豆荚会员
	public static final String FUN_OPEN_WDJ_VIP                         = "Fun_OpenWDJVip";
	
	//退出游戏对话框
	public static final String FUN_QUIT_DIALOG                          = "Fun_QuitDialog";
	
	//刷新平台币
	public static final String FUN_REFRESH_VCOIN                        = "Fun_RefreshVcoin";
	
	//Activity 生命周期方法（OnCreate,OnStart,OnRestart,OnResume,OnPause,OnStop,OnDestroy）
	public static final String FUN_ANDROID_ON_CREATE                    = "Fun_Android_On_Create";
	/**
	 * Lifecycle keys are looked up each time the matching Android_On* method runs, and an absent
	 * key skips the hook. Fun_Android_On_Create is always registered, to androidOnCreate.
	 */
	public static final String FUN_ANDROID_ON_START                     = "Fun_Android_On_Start";
	public static final String FUN_ANDROID_ON_RESTART                   = "Fun_Android_On_Restart";
	public static final String FUN_ANDROID_ON_RESUME                    = "Fun_Android_On_Resume";
	public static final String FUN_ANDROID_ON_PAUSE                     = "Fun_Android_On_Pause";
	public static final String FUN_ANDROID_ON_STOP                      = "Fun_Android_On_Stop";
	/**
	 * Called synchronously on the caller's thread, not through the Handler.
	 */
	public static final String FUN_ANDROID_ON_DESTROY                   = "Fun_Android_On_Destroy";
	
	//Activity焦点方法（GetFocus,LostFocus）
	public static final String FUN_ANDROID_GET_FOCUS                    = "Fun_Android_Get_Focus";
	/**
	 * Focus hooks pass no arguments, so the mapped SDK methods must be static and parameterless.
	 */
	public static final String FUN_ANDROID_LOST_FOCUS                   = "Fun_Android_Lost_Focus";
	
	//Activity OnConfigurationChanged方法
	public static final String FUN_ANDROID_ON_CONFIGURATION_CHANGED     = "Fun_Android_On_Configuration_Changed";
	
	//Activity OnNewIntent方法
	public static final String FUN_ANDROID_ON_NEW_INTENT     		    = "Fun_Android_On_New_Intent";
	
	
	//Activity OnKeyDown方法
	public static final String FUN_ANDROID_ON_KEY_DOWN     		        = "Fun_Android_On_Key_Down";
	
	//Activity OnActivityResult方法
	public static final String FUN_ANDROID_ON_ACTIVITY_RESULT          = "Fun_Android_On_Activity_Result";
	
	//Activity OnBackPressed方法
	public static final String FUN_ANDROID_ON_BACK_PRESSED            = "Fun_Android_On_Back_Pressed";
	
	//facebookLoginResult
	public static final int CALLBACK_BACK_TO_FACEBOOK_LOGIN				=1009;
	
	//facebookReLogin
	public static final int CALLBACK_BACK_TO_FACEBOOK_RE_LOGIN				=1010;
	
	//firebase上报接口方法
	public static final String FUN_FIREBASE_LOG_EVEN                    = "Fun_Fireabase_Log_Even";
}
