package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * The app's message dialog: a title, a text or a list of items, and up to two buttons whose
 * callbacks receive this dialog and the pressed {@link DialogAction}. Built with
 * {@link MaterialDialogBuilder}; pressing a button runs its callback and closes the dialog.
 */
public class AppDialog {

    private final AlertDialog dialog;

    private AppDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** Called when a dialog button is pressed. */
    public abstract static class ButtonCallback {
        public abstract void onClick(AppDialog dialog, DialogAction which);
    }

    public static class MaterialDialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private ButtonCallback positiveCallback;
        private ButtonCallback negativeCallback;
        private ItemDialog adapter;

        public MaterialDialogBuilder(Context context) {
            this.context = context;
        }

        public MaterialDialogBuilder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public MaterialDialogBuilder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public MaterialDialogBuilder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public MaterialDialogBuilder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public MaterialDialogBuilder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public MaterialDialogBuilder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public MaterialDialogBuilder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public MaterialDialogBuilder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public MaterialDialogBuilder onPositive(ButtonCallback callback) {
            this.positiveCallback = callback;
            return this;
        }

        public MaterialDialogBuilder onNegative(ButtonCallback callback) {
            this.negativeCallback = callback;
            return this;
        }

        /** Shows the adapter's items as the dialog's list; a tap goes to the adapter's listener. */
        public MaterialDialogBuilder setAdapter(ItemDialog adapter) {
            this.adapter = adapter;
            return this;
        }

        /** Builds the dialog from the values set so far; the builder can still be changed. */
        public AppDialog build() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (title != null) builder.setTitle(title);
            if (content != null) builder.setMessage(content);
            final AppDialog[] holder = new AppDialog[1];
            final ButtonCallback positive = positiveCallback;
            final ButtonCallback negative = negativeCallback;
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positive != null) positive.onClick(holder[0], DialogAction.POSITIVE);
                    }
                });
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negative != null) negative.onClick(holder[0], DialogAction.NEGATIVE);
                    }
                });
            }
            final ItemDialog items = adapter;
            if (items != null) {
                // A list replaces the message; a tap runs the adapter's listener and closes the dialog.
                builder.setMessage(null);
                builder.setAdapter(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        items.onItemClick(holder[0], which);
                    }
                });
            }
            holder[0] = new AppDialog(builder.create());
            return holder[0];
        }

        public AppDialog show() {
            AppDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
