package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.cyvoza.vidanama.R;

import java.io.File;

/**
 * Acts on a tap in the drawer's "tell a friend" sheet: send the installed APK over Bluetooth, or
 * share a link to the app through any app that takes text.
 */
public class ActivityTarget {
    private final Activity activity;

    public ActivityTarget(Activity activity) {
        this.activity = activity;
    }

    public void onItemSelected(int index, DialogItem item) {
        try {
            if (item.getId() == R.id.send_apk_via_bluetooth) {
                sendApkViaBluetooth();
            } else if (item.getId() == R.id.share_app_via_social_networks) {
                shareAppLink();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    private void sendApkViaBluetooth() {
        File apk = new File(activity.getApplicationInfo().sourceDir);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(apk));
        intent.setPackage("com.android.bluetooth");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No Bluetooth share screen on this device: let the user pick another way.
            intent.setPackage(null);
            activity.startActivity(Intent.createChooser(intent, activity.getText(R.string.send_apk_via_bluetooth)));
        }
    }

    private void shareAppLink() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + "\n"
                + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getText(R.string.share_app_via_social_networks)));
    }
}
