/*
 * Wraps AlertDialog.Builder so callers fill a public Params object field by field and then call
 * create(). create passes on only the non-null parts, so a button whose text is null is left off
 * even when its listener is set.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Builds an AlertDialog from public parameters (message, positive and negative buttons).
 */
public final class AlertDialogHelper {

    private AlertDialogHelper() {
    }

    public static final class Params {
        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
    }

    public static final class Builder {
        private final Context context;
        /**
         * The reference is final but the fields are public. Each create() reads their current
         * values, so one Builder can make several dialogs.
         */
        public final Params params = new Params();

        public Builder(Context context) {
            this.context = context;
        }

        public AlertDialog create() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (params.title != null) builder.setTitle(params.title);
            if (params.message != null) builder.setMessage(params.message);
            if (params.positiveButtonText != null)
                builder.setPositiveButton(params.positiveButtonText, params.positiveButtonListener);
            if (params.negativeButtonText != null)
                builder.setNegativeButton(params.negativeButtonText, params.negativeButtonListener);
            // The dialog is returned unshown, so the caller must call show().
            return builder.create();
        }
    }
}
