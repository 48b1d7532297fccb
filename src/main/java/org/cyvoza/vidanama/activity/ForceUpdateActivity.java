/*
 * Keeps the user on an update screen until a newer build is installed. On creation it posts a
 * ForceUpdate event, binds the views and fonts, then BtnForce either opens the store page (no
 * "URI" extra), shows a no-space toast, or starts or resumes a download whose id is kept in shared
 * preferences under "DOWNLOADID". A background thread polls DownloadManager for that id, posts
 * percentages to the UI thread and launches the package installer on success. Clearing isPolling
 * in onDestroy ends that thread.
 */
package org.cyvoza.vidanama.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.ForceUpdate;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.utils.MySharedPreferences;

import unnamed.AppUtils;

/**
 * در این کلاس ما صحت استفاده از فرسیون اپلیکیشن را بررسی نموده و اگر مشکلی وجود داشت به کاربر اجازه استفاده از اپلیکیشن را نمی دهیم  
 * */

public class ForceUpdateActivity extends AppCompatActivity {

	// controlls:
	private TextView tv_ForceUpdateActivity;
	private ProgressBar PB_ForceUpdateActivity;
	private LinearLayout LL_ForceUpdateActivity;
	private TextView tvDialogTitle, tvDialogMessage;
	private TextView tvDownloading;
	private boolean doubleBackToExitPressedOnce = false;
	/**
	 * Volatile because onDestroy clears it on the main thread while the polling thread reads it on
	 * every pass.
	 */
	private volatile boolean isPolling = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().post(new ForceUpdate());
		setContentView(R.layout.activity_force_update);
		AppUtils.setupActivity(this);
		// Must run before setTypeface and BtnForce, which both dereference the view fields
		// assigned here.
		initializeControlls();
		setTypeface();
		BtnForce();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(AppUtils.wrapContext(newBase));
	}

	@Override
	protected void onDestroy() {
		isPolling = false;
		super.onDestroy();
	}

	private void setTypeface() {
		tvDialogMessage.setTypeface(App.typefaceRegular);
		tvDownloading.setTypeface(App.typefaceRegular);
		tvDialogTitle.setTypeface(App.typefaceMedium);
		tv_ForceUpdateActivity.setTypeface(App.typefaceLight);
	}

	/**
	 * Initialize all of controlls (text views, linear layouts, ds)
	 */
	private void initializeControlls() {

		tv_ForceUpdateActivity = (TextView) findViewById(R.id.tv_ForceUpdateActivity);
		PB_ForceUpdateActivity = (ProgressBar) findViewById(R.id.PB_ForceUpdateActivity);
		LL_ForceUpdateActivity = (LinearLayout) findViewById(R.id.LL_ForceUpdateActivity);
		tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle_ForceUpdateActivity);
		tvDialogMessage = (TextView) findViewById(R.id.tvDialogMessage_ForceUpdateActivity);
		tvDownloading = (TextView) findViewById(R.id.tvDownloading);
	}

	/**
	 * Opens the market page when no download url is given, otherwise downloads the new version,
	 * shows its progress and starts the installer when it is done
	 */
	private void BtnForce() {
		// A null or empty "URI" extra means no direct download, so the user is sent to this
		// package's store listing instead.
		if (AppUtils.isNullOrEmpty(getIntent().getStringExtra("URI"))) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=" + getPackageName()));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} else if(!AppUtils.hasFreeSpace()) {
			AppUtils.showToast(getString(R.string.no_space_on_device));
		} else {
			// -1 marks "no download in progress"; a stored id is reused, so opening this screen
			// again does not queue a second download.
			if (MySharedPreferences.getInstance().getLong("DOWNLOADID", -1) == -1) {
				AppUtils.downloadUpdate(getIntent().getStringExtra("URI"), getIntent().getStringExtra("version"));
			}
			LL_ForceUpdateActivity.setVisibility(View.VISIBLE);
			new Thread(() -> {
				boolean isRun = true;
				final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				// Loops until the download reaches a final state or the activity is destroyed.
				while (isRun && isPolling) {
					final DownloadManager.Query query = new DownloadManager.Query();
					// The id is read again on each pass; while it is still -1 the query matches no
					// row and the loop simply tries again.
					final long downloadId = MySharedPreferences.getInstance().getLong("DOWNLOADID", -1);
					query.setFilterById(downloadId);
					Cursor c = downloadManager.query(query);
					if (c.getCount() > 0) {
						c.moveToFirst();
						@SuppressLint("Range")
						int sizeIndex = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
						@SuppressLint("Range")
						int sizeIndexTotal = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
						@SuppressLint("Range") int downloadStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

						if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
							@SuppressLint("Range") String downloadLocalUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
							final String localPath = Uri.parse(downloadLocalUri).getPath();
							// The id is cleared before the installer opens, so a later visit
							// starts a fresh download.
							MySharedPreferences.getInstance().RemovingSinglePreference("DOWNLOADID");
							runOnUiThread(() -> {
								LL_ForceUpdateActivity.setVisibility(View.GONE);
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setDataAndType(Uri.fromFile(new File(localPath)), "application/vnd.android.package-archive");
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(i);
							});
							isRun = false;
						} else if (downloadStatus == DownloadManager.STATUS_FAILED) {
							MySharedPreferences.getInstance().RemovingSinglePreference("DOWNLOADID");
							isRun = false;
						} else if (sizeIndexTotal > 0) {
							// The long cast keeps the multiplication from overflowing int:
							// 30,000,000 bytes × 100 is 3,000,000,000, above the int limit, and
							// with a total of 60,000,000 the result is 50.
							final int percent = (int) ((long) sizeIndex * 100 / sizeIndexTotal);
							runOnUiThread(() -> {
								tv_ForceUpdateActivity.setText(String.valueOf(percent) + "%");
								PB_ForceUpdateActivity.setProgress(percent);
								// The secondary bar is drawn one step ahead of the primary
								// progress.
								PB_ForceUpdateActivity.setSecondaryProgress(percent + 1);
							});
						}
					} else if (downloadId != -1) {
						MySharedPreferences.getInstance().RemovingSinglePreference("DOWNLOADID");
						isRun = false;
					}
					// Each pass opens a new cursor, so it is closed here every time.
					c.close();
				}
			}).start();
		}
	}

	/**
	 * A second back press within two seconds sends the user to the home screen
	 */
	@Override
	public void onBackPressed() {
		// The flag is set only by a press within the last two seconds; this screen opens the home
		// screen but does not finish itself.
		if (doubleBackToExitPressedOnce) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			doubleBackToExitPressedOnce = true;
			AppUtils.showToast(getString(R.string.inorder_to_exit_touch_again));

			// Re-arms the exit check 2000 ms after the first press.
			App.mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}
}
