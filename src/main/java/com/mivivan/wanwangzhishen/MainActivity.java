/*
 * Hosts the Unity player as the app's full-screen activity and forwards lifecycle, focus, key and
 * touch events to it and to the AFSDK singleton. onCreate sets up the window before any content is
 * added. initLibrary then registers battery and download-complete receivers, cancels all
 * notifications and stops the polling service. On destroy, destroyStuff unregisters both receivers
 * and calls SupportClass.A_SetNotifyEnabled(true), and only after that does the player quit.
 */
package com.mivivan.wanwangzhishen;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.BatteryReceiver;
import com.zenvenor.library.DownloadDoneReceiver;
import com.zenvenor.library.SupportClass;
import com.evrovo.rtpollingdemo.PollingService;
import com.evrovo.rtpollingdemo.PollingUtils;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends Activity {

	/**
	 * Created in onCreate and set as the only content view; every input and lifecycle hook below
	 * dereferences it without a null check.
	 */
	protected UnityPlayer mUnityPlayer;
	private BatteryReceiver batReceiver;
	private DownloadDoneReceiver downloadReceiver;
	
	// logging is disabled
	public void log(String aMsg)
	{
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		log("onCreate");
		// requestWindowFeature must run before any content is added, hence before setContentView;
		// the framework throws if it is called later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		
		mUnityPlayer = new UnityPlayer(this);
		// The player's hide_status_bar setting defaults to true when absent, which gives a
		// full-screen window.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		setContentView(mUnityPlayer);
		// Focus goes to the player view so that key events reach it.
		mUnityPlayer.requestFocus();
		
		initLibrary();
		
		AFSDK.getInstance().Android_OnCreate(mUnityPlayer.getContext());
		// native gvoice call
		GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);
		
	}
	
	private void initLibrary()
	{
		log("initLibrary");
		//------BatteryReceiver ---------------------
		IntentFilter	filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batReceiver = new BatteryReceiver();
		// register it
		registerReceiver(batReceiver, filter);
		
		downloadReceiver = new DownloadDoneReceiver();
		IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(downloadReceiver, completeFilter);
		
		// cancel notify
		NotificationManager manager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted, including the one the polling service
		// shows with id 0.
		manager.cancelAll();
		
		 // Stops the polling service while the game is running.
		 PollingUtils.stopPollingService(this,PollingService.class,PollingService.ACTION);
	}
	
	private void destroyStuff()
	{
		SupportClass.A_SetNotifyEnabled(true);
		// Both receivers are registered once in initLibrary; unregistering a receiver that was
		// never registered throws IllegalArgumentException, so this relies on onCreate having
		// reached initLibrary.
		unregisterReceiver(batReceiver);
		unregisterReceiver(downloadReceiver);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
	}
	
	protected void onDestroy() {
		AFSDK.getInstance().Android_OnDestroy();

		destroyStuff();
		
		// The player quits after the SDK and the receivers are shut down and before the
		// framework's onDestroy runs.
		mUnityPlayer.quit();
		super.onDestroy();
	}
	
	protected void onPause() {
		AFSDK.getInstance().Android_OnPause();

		super.onPause();
		// The player pauses after super.onPause, and onResume resumes it after super.onResume.
		mUnityPlayer.pause();
	}
	
	protected void onResume() {
		log("onResume");
		AFSDK.getInstance().Android_OnResume();

		super.onResume();
		mUnityPlayer.resume();
	}
	
	protected void onStart() {
		log("onStart");
		super.onStart();
		AFSDK.getInstance().Android_OnStart();
	}
	
	protected void onRestart(){
		super.onRestart();
		AFSDK.getInstance().Android_OnRestart();
	}
	
	protected void onStop() {
		AFSDK.getInstance().Android_OnStop();
		super.onStop();
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
		AFSDK.getInstance().Android_OnConfigurationChanged();

	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
		if (hasFocus){
    		AFSDK.getInstance().Android_GetFocus();

    	}else{
    		AFSDK.getInstance().Android_LostFocus();
    	}
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		AFSDK.getInstance().Android_OnActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void onNewIntent(Intent intent){
		AFSDK.getInstance().Android_OnNewIntent(intent);
		super.onNewIntent(intent);
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE events go straight to Unity here; other key events take the
		// framework's normal dispatch.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The return value of injectEvent tells the framework whether the key release was
		// consumed.
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// AFSDK sees each key press first, but only Unity's result decides whether the event
		// counts as consumed.
		AFSDK.getInstance().Android_onKeyDown(keyCode, event);
		return mUnityPlayer.injectEvent(event);
	}
	
	public void onBackPressed(){
		AFSDK.getInstance().Android_OnBackPressed();
		super.onBackPressed();
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// Touch events that no view consumed are passed on to the player.
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onGenericMotionEvent(MotionEvent event) {
		// Generic motion events are handed to the player, and its result reports whether they were
		// consumed.
		return mUnityPlayer.injectEvent(event);
	}
	
}
