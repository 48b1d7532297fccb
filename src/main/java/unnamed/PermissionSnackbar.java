package unnamed;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Permission listener that shows a snackbar when any permission is denied, with an optional
 * button (usually one that opens the app settings). Nothing is shown when all are granted.
 */
public class PermissionSnackbar implements PermissionListener {

    private final ViewGroup view;
    private final String text;
    private final String buttonText;
    private final View.OnClickListener onButtonClickListener;
    private final Snackbar.Callback callback;
    private final int duration;

    public PermissionSnackbar(ViewGroup view, String text, String buttonText, View.OnClickListener onButtonClickListener,
                              Snackbar.Callback callback, int duration) {
        this.view = view;
        this.text = text;
        this.buttonText = buttonText;
        this.onButtonClickListener = onButtonClickListener;
        this.callback = callback;
        this.duration = duration;
    }

    @Override
    public void onPermissionGranted(PermissionReport report) {
    }

    @Override
    public void onPermissionDenied(List<PermissionDeniedResponse> list, PermissionRequest permissionRequest) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        if (buttonText != null && onButtonClickListener != null) {
            snackbar.setAction(buttonText, onButtonClickListener);
        }
        if (callback != null) {
            snackbar.addCallback(callback);
        }
        snackbar.show();
    }

    /**
     * Settings of the snackbar; the caller fills the public fields and passes them to the
     * constructor. The snackbar stays until dismissed, as the screen behind it waits for the
     * permissions.
     */
    public static class Builder {
        public ViewGroup view;
        public String text;
        public String buttonText;
        public View.OnClickListener onButtonClickListener;
        public Snackbar.Callback callback;
        public int duration = Snackbar.LENGTH_INDEFINITE;

        public Builder(ViewGroup view, String text) {
            this.view = view;
            this.text = text;
        }
    }
}
