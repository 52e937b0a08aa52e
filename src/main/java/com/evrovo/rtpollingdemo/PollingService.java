/*
 * Shows a local notification when the current hour and minute match a stored entry. Each start of
 * the service launches a PollingThread that loads every entry of the private
 * NotifySharedPreferences store into mAllNotify and builds the key for the current time. If an
 * entry exists, the thread parses it and posts the notification that onCreate built once. Entries
 * of type after are deleted once matched; other entries stay. The Enabled entry of the same store
 * decides whether anything is shown.
 */
package com.evrovo.rtpollingdemo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.zenvenor.library.SupportClass;
import com.mivivan.wanwangzhishen.MainActivity;

import java.util.Map;

public class PollingService extends Service {

	public static final String TAG = "Unity";
	public static final String ACTION = "com.evrovo.service.PollingService";
	/**
	 * Built once by initNotifiManager and reused for every post; only its timestamp changes
	 * between posts.
	 */
	private Notification mNotification;
	private NotificationManager mManager;
	private SharedPreferences.Editor mEditor;
	/**
	 * Snapshot of the store taken by getAllNotify on the polling thread; later writes are not seen
	 * until the next pass reloads it.
	 */
	private Map<String, String> mAllNotify;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		initNotifiManager();
	}

	/**
	 * 获取所有通知
	 */
	private void getAllNotify(){
		SharedPreferences share = getSharedPreferences("NotifySharedPreferences", Context.MODE_PRIVATE); 
		// getAll can return values of any stored type, and this cast does not check them; the
		// later get(key).split only works when the matched value is a String.
		mAllNotify = (Map<String, String>)share.getAll();
		mEditor = getSharedPreferences("NotifySharedPreferences", Context.MODE_PRIVATE).edit();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// Each start call runs one check on a new thread, which keeps the SharedPreferences read
		// and write off the main thread.
		new PollingThread().start();
	}
	
	private String getAppName()
	{
		// Fallback label, kept when the app_name string resource cannot be resolved or read.
		String app_name = "游戏推送";
		try
		{
			Context mainContext = getApplicationContext();
			int nameId = SupportClass.GetIdFromR(mainContext, "string", "app_name");
			app_name = mainContext.getString(nameId);
		}
		catch (Exception e)
		{
			Log.e(TAG, "!!! getAppName " + "app_name" + " not found");
		}
		return app_name;
	}
	
	private void initNotifiManager()
	{
		Context mainContext = getApplicationContext();
		mManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE); 

		int appicon = SupportClass.GetIdFromR(mainContext, "drawable", "app_icon"); 
		Intent i = new Intent(this, MainActivity.class);
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		// Request code 0 with FLAG_UPDATE_CURRENT makes a tap on the notification open
		// MainActivity as a launcher entry.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification = new Notification.Builder(this)
		.setSmallIcon(appicon)
		.setContentIntent(contentIntent)
		.setContentText(getAppName())
		.build();

		int ns = SupportClass.GetIdFromR(mainContext, "raw", "notify");
		if (ns != -1)

			mNotification.sound = Uri.parse("android.resource://" + mainContext.getPackageName() + "/" + ns);
		// Plain assignment replaces any flags the builder set, leaving only auto-cancel so that a
		// tap dismisses the notification.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}
	
	private void showNotification( String sTitle, String sContent)
	{
		// Posting always uses id 0, so each new notification replaces the previous one; the text
		// shown is the app name set in initNotifiManager.
		mNotification.when = System.currentTimeMillis();
		 mManager.notify(0, mNotification);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	class PollingThread extends Thread {
		@Override
		public void run() {
			getAllNotify();
			String key = getKey();
			if (mAllNotify.containsKey(key)) {
				String[] valueParams = mAllNotify.get(key).split("_");
				String _type = "";
				String _title = "";
				String _content = "";
				// An entry like Title_Body has two parts and counts as type at, while
				// after_Title_Body gives type, title and content and any fourth part is ignored. A
				// single part leaves the fields empty, so nothing is shown or removed.
				if (valueParams.length == 2){
					_type = "at";
					_title = valueParams[0];
					_content = valueParams[1];
				}
				else if (valueParams.length > 2){
					_type = valueParams[0];
					_title = valueParams[1];
					_content = valueParams[2];
				}
				if (!TextUtils.isEmpty(_type) && !TextUtils.isEmpty(_title)
						&& !TextUtils.isEmpty(_content)) {
					if ("true".equals(mAllNotify.get("Enabled")))
						showNotification(_title, _content);
					// Matched after entries are removed even when Enabled is not true, so each one
					// is consumed by its first matching pass; commit writes synchronously on this
					// thread.
					if (_type.equals("after")) {
						mEditor.remove(key);
						mEditor.commit();
					}
				}
			}
		}
		/**
		 * 获取key值
		 */
		private String getKey() {
			// Neither part is zero-padded, so at 9:05 the key is 9_5, and stored keys must use the
			// same form to match.
			Time nowTime = new Time();
			nowTime.setToNow();
			int nowHour = nowTime.hour;
			int nowMinute = nowTime.minute;
			return String.valueOf(nowHour) + "_"
					+ String.valueOf(nowMinute);
		}
	}
}
