/*
 * Runs on the UI thread to open the system package installer for the downloaded file, using the
 * activity held by the waiter's callback.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

final class InstallApkRunnable implements Runnable {
    final DownloadWaiter waiter;
    final String path;

    InstallApkRunnable(DownloadWaiter waiter, String path) {
        this.waiter = waiter;
        this.path = path;
    }

    @Override
    public void run() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");

        // NEW_TASK lets the installer start as its own task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        waiter.callback.activity.startActivity(i); // start installer
    }
}
