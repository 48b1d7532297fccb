package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;

/**
 * Opens the address of a push shown in the app, and closes its dialog.
 */
public class PushActionListener implements View.OnClickListener {
    private final String actionUrl;
    private final Activity activity;
    private final Dialog dialog;

    public PushActionListener(String actionUrl, Activity activity, Dialog dialog) {
        this.actionUrl = actionUrl;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        AppUtils.handleDeepLink(activity, Uri.parse(actionUrl));
    }
}
