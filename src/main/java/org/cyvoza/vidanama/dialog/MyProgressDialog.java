package org.cyvoza.vidanama.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import org.cyvoza.vidanama.R;

/**
 * Keeps at most one loading dialog at a time, in static state shared by every caller.
 */
public class MyProgressDialog {
    private static Dialog Simple_Material_Loading;
    private static boolean isShowing = false;

    @SuppressLint("InlinedApi")
    public static void Simple_Material_Loading(Context context,
                                               boolean Cancelable) {
        // The flag, not Dialog.isShowing(), decides here, so a second call while one is open does
        // nothing and never stacks another dialog. One left by an activity that has gone no longer
        // counts.
        if (!isShowing || isOrphaned()) {
            Simple_Material_Loading = new Dialog(context,
                    AlertDialog.THEME_HOLO_LIGHT);
            Simple_Material_Loading.setOwnerActivity((Activity) context);

            Simple_Material_Loading.setCancelable(Cancelable);
            Simple_Material_Loading.setCanceledOnTouchOutside(Cancelable);
            Simple_Material_Loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissal is reported later, so only the dialog still current clears the
                    // flag; an older one must not clear it for a newer one that is showing.
                    if (dialog == Simple_Material_Loading)
                        isShowing = false;
                }
            });
            // Alpha 200 of 255 gives a mostly opaque white backdrop.
            Simple_Material_Loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(200, 255, 255, 255)));

            // Must stay before setContentView, since window features cannot be requested once
            // content has been added.
            Simple_Material_Loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Simple_Material_Loading.setContentView(R.layout.dialog_loading_material_progress);

            Simple_Material_Loading.show();

            isShowing = true;
        }
    }

    /**
     * The no-argument overload closes the dialog, and does nothing when the flag says none is
     * open.
     */
    public static void Simple_Material_Loading() {
        if (isShowing) {
            if (!isOrphaned())
                Simple_Material_Loading.cancel();
            isShowing = false;
        }
    }

    /**
     * The dialog's activity is finishing or being recreated, as on a rotation: the dialog's window
     * goes with the activity's, and cancelling it after that would throw.
     */
    private static boolean isOrphaned() {
        Activity owner = Simple_Material_Loading.getOwnerActivity();
        return owner.isFinishing() || owner.isChangingConfigurations();
    }
}
