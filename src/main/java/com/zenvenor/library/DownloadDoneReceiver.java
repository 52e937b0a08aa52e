/*
 * When a download completes, looks the download up by the broadcast's id. Only if its status is
 * successful does it open the local file URI with the package installer. The finally block closes
 * the cursor on every path.
 */
package com.zenvenor.library;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * Opens a successfully finished download with the package installer.
 */
public class DownloadDoneReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
		try {
			if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(
					DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
				String file = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.parse(file), "application/vnd.android.package-archive");
				// A receiver's context is not an activity, so starting an activity from it needs a
				// new task.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(install);
			}
		} finally {
			cursor.close();
		}
	}
}
