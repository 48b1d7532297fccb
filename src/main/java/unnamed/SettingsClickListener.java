package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Button listener of the permission snackbar: opens this app's settings screen, where denied
 * permissions can be granted.
 */
public class SettingsClickListener implements View.OnClickListener {

    private final Context context;

    public SettingsClickListener(PermissionSnackbar.Builder builder) {
        this.context = builder.view.getContext();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
