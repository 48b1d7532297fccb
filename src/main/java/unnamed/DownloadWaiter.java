/*
 * Waits on a background thread for the download whose id is stored under DOWNLOADID, then hands
 * the file path to InstallApkRunnable on the UI thread. It queries DownloadManager again and
 * again, closing each cursor, until the download succeeds, fails or no longer exists. The callback
 * supplies the activity used to reach the system service and the UI thread.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.cyvoza.vidanama.utils.MySharedPreferences;

final class DownloadWaiter implements Runnable {
    final UpdateCheckCallback callback;

    DownloadWaiter(UpdateCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        String path = "";
        try {
            DownloadManager manager = (DownloadManager) callback.activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // Queries follow each other with no pause; only success, failure or a missing row
            // leaves the loop.
            while (true) {
                DownloadManager.Query q = new DownloadManager.Query();
                // With no stored id the filter is -1, no row matches, and the loop ends at once.
                q.setFilterById(MySharedPreferences.getInstance().getLong("DOWNLOADID", -1));
                Cursor c = manager.query(q);
                if (!c.moveToFirst()) {
                    c.close();
                    break;
                }
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // Removing the id on success lets a later update check start a new download.
                    MySharedPreferences.getInstance().RemovingSinglePreference("DOWNLOADID");
                    path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    c.close();
                    // get the install intent
                    path = (Uri.parse(path)).getPath();
                    callback.activity.runOnUiThread(new InstallApkRunnable(this, path));
                    break;
                } else if (status == DownloadManager.STATUS_FAILED) {
                    // A failed download is forgotten, so a later start downloads the update again.
                    MySharedPreferences.getInstance().RemovingSinglePreference("DOWNLOADID");
                    c.close();
                    break;
                } else {
                    // close the cursor
                    c.close();
                }
            }

        } catch (Exception e) {
            // Any exception ends the wait and is only logged; no install is started.
            AppUtils.logException(e);
        }
    }
}
