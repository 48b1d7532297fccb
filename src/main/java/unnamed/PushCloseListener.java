package unnamed;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog of a push shown in the app.
 */
public class PushCloseListener implements View.OnClickListener {
    private final Dialog dialog;

    public PushCloseListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
