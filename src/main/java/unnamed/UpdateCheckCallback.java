/*
 * Handles the server's version reply: when the reported version is above the installed version
 * code it opens a forced-update screen, opens the market page, or downloads the update and starts
 * a DownloadWaiter to install it. The activity passed to the constructor is also what
 * DownloadWaiter and InstallApkRunnable use to reach system services and the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.acra.ACRA;
import org.json.JSONObject;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.ForceUpdateActivity;
import org.cyvoza.vidanama.utils.MySharedPreferences;

public final class UpdateCheckCallback extends ResponseCallback {

    final Activity activity;

    public UpdateCheckCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiResult result) {
        try {
            JSONObject response = new JSONObject(AppUtils.bodyToString(result.body));
            // The version text is parsed as a float and truncated, so "2.9" becomes 2; against
            // installed code 2 that reply does nothing.
            int versionCode = (int) Float.parseFloat(response.getJSONObject(
                    "data").getString("version"));
            int currentVersion = AppUtils.getVersionCode();
            if (versionCode > currentVersion) {

                // force update?
                boolean forceUpdate = response.getJSONObject("data")
                        .getString("isforce").equals("yes");

                // get the uri
                String github = response.getJSONObject("data").getString(
                        "url");
                // A forced update passes the url and the raw version text to ForceUpdateActivity
                // instead of downloading here.
                if (forceUpdate) {
                    Intent m = new Intent(activity,
                            ForceUpdateActivity.class);
                    m.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    m.putExtra("URI", github);
                    m.putExtra("version", response.getJSONObject("data")
                            .getString("version"));
                    activity.startActivity(m);
                } else {
                    final String version = response.getJSONObject("data")
                            .getString("version");

                    // With no url the user is sent to the market details page for this package.
                    if (github.equals("")) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setData(Uri.parse("market://details?id="
                                + activity.getPackageName()));
                        activity.startActivity(i);
                    } else {
                        if (AppUtils.hasFreeSpace()) {
                            // A stored id means an earlier download exists, so only -1 starts a
                            // new one; the waiter starts either way and watches whichever download
                            // the stored id names.
                            if (MySharedPreferences.getInstance().getLong(
                                    "DOWNLOADID", -1) == -1)
                                AppUtils.downloadUpdate(github, version);

                            new Thread(new DownloadWaiter(UpdateCheckCallback.this)).start();
                        } else
                            AppUtils.showToast(activity.getString(R.string.no_free_space));

                    }
                }

            }
        } catch (Exception e) {
            // A missing field or unparsable version ends here; the raw body goes into the crash
            // report before the exception is logged.
            ACRA.getErrorReporter().putCustomData(
                    "BackgroundJobs->AppVersions", result.body);

            AppUtils.logException(e);
        }
    }
}
