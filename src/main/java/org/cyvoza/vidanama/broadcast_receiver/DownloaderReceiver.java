/*
 * Reacts to a finished DownloadManager download by looking up its row by id. If the status is
 * successful, it opens the downloaded file's local URI with the Android package MIME type, so the
 * system handles it as an app package to install.
 */
package org.cyvoza.vidanama.broadcast_receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.cyvoza.vidanama.App;

import unnamed.AppUtils;

public class DownloaderReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		try
		{
			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
			{
				// A missing id extra defaults to 0, and the query then filters on that id.
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				DownloadManager dm = (DownloadManager) App.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
				Cursor c = dm.query(query);
				try
				{
				if (c.moveToFirst())
				{
					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex))
					{
						String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						installIntent.setDataAndType(Uri.parse(uriString), "application/vnd.android.package-archive");
						// NEW_TASK is needed because the context given to a receiver is not an
						// Activity.
						installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(installIntent);
					}
				}
				}
				finally
				{
					// The cursor is closed even when reading a column throws. The exception then
					// reaches the outer catch and is logged.
					c.close();
				}
			}
		}
		catch (Exception e)
		{
			AppUtils.logException(e);
		}
	}
}
