/*
 * Shows each incoming OneSignal push in one of two ways, depending on whether the app is in the
 * foreground. In the foreground it builds a modal dialog over the current activity. The dialog
 * holds the payload's image, title and message, an optional action button derived from the action
 * URL, and a close button. In the background it handles only a payload whose data has type
 * "image": it shows it through the library's notification generator with a big-picture style
 * added. The image URL goes into a field that the style extender reads when the notification is
 * built, and errors on either path are logged.
 */
package org.cyvoza.vidanama.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.onesignal.NotificationExtenderService;

import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;

import unnamed.AppUtils;
import unnamed.ImageLoader;
import unnamed.NotificationDisplayedResult;
import unnamed.NotificationGenerator;
import unnamed.OSNotificationReceivedResult;
import unnamed.PushActionListener;
import unnamed.PushCloseListener;

public class CustomNotificationExtender extends NotificationExtenderService {

    /**
     * Read by the extender when it runs rather than captured, so it holds the image URL of the
     * last image push processed by this instance.
     */
    String pictureUrl;
    /**
     * Null when the data has no "type" key, since optString is given null as its fallback.
     */
    String notificationType;

    @Override
    protected final boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {

        try {
            OverrideSettings overrideSettings = new OverrideSettings();

            JSONObject data = receivedResult.payload.data;
            // Payload fields are copied into final locals so the Runnable below, which runs after
            // this call, can still use them.
            final String title = receivedResult.payload.title;
            final String message = receivedResult.payload.message;
            final String imageUrl = receivedResult.payload.imageUrl;
            final String actionUrl = receivedResult.payload.actionUrl;

            if (receivedResult.isAppInFocus) {
                // The dialog is built inside the Runnable handed to runDelayed with a delay of 0,
                // so it uses whichever activity AppUtils reports as current when the Runnable
                // runs.
                AppUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Context context = App.appContext;
                        Activity activity = AppUtils.getCurrentActivity();
                        final Dialog dialog = new Dialog(activity);
                        // Back presses and outside taps don't dismiss it, so it stays until a
                        // button listener, each of which receives the dialog, acts on it.
                        dialog.setCancelable(false);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_push_notification);

                        Button btnAction1 = (Button) dialog.findViewById(R.id.btnPushAction1);
                        Button btnAction2 = (Button) dialog.findViewById(R.id.btnPushAction2);
                        ImageView pushImage = (ImageView) dialog.findViewById(R.id.ivPushImage);
                        TextView pushTitle = (TextView) dialog.findViewById(R.id.tvPushTitle);
                        TextView pushMessage = (TextView) dialog.findViewById(R.id.tvPushMessage);
                        LinearLayout pushImageBorder = (LinearLayout) dialog.findViewById(R.id.ivPushImageBorder);

                        // The current window attributes are copied first so only width and height
                        // change: full screen width, and a height that follows the content.
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        Window window = dialog.getWindow();
                        lp.copyFrom(window.getAttributes());
                        lp.width = App.screenWidth;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(lp);

                        // The image box is 90% of the screen width at a 2:1 ratio; for example, a
                        // 1080-pixel screen gives 972 by 486.
                        int lLParamsWidth = (int) ((App.screenWidth) * 0.9);
                        int lLParamsHeight = lLParamsWidth / 2;
                        pushImage.setLayoutParams(new LinearLayout.LayoutParams(lLParamsWidth, lLParamsHeight));

                        // Without an image URL both the image and its border are hidden, so no
                        // empty frame remains.
                        if (!AppUtils.isNullOrEmpty(imageUrl)) {
                            ImageLoader
                                    .with(context)
                                    .load(imageUrl)
                                    .placeholder(R.drawable.place_holder)
                                    .into(pushImage, null);
                        } else {
                            pushImage.setVisibility(View.GONE);
                            pushImageBorder.setVisibility(View.GONE);
                        }

                        pushTitle.setTypeface(App.typefaceMedium);
                        // A null or empty title or message hides its view instead of leaving a
                        // blank line.
                        if (!AppUtils.isNullOrEmpty(title))
                            pushTitle.setText(title);
                        else
                            pushTitle.setVisibility(View.GONE);

                        pushMessage.setTypeface(App.typefaceRegular);
                        if (!AppUtils.isNullOrEmpty(message))
                            pushMessage.setText(message);
                        else
                            pushMessage.setVisibility(View.GONE);

                        // Stays empty unless the action URL's host is one of the two site strings;
                        // an empty title hides the first button below.
                        String actionTitle = "";
                        if (!AppUtils.isNullOrEmpty(actionUrl)) {
                            Uri notif_uri = Uri.parse(actionUrl);
                            // getEncodedAuthority includes any port or user info, so a URL such as
                            // host:8080 does not match.
                            if (activity.getString(R.string.URLWebSite).equals(notif_uri.getEncodedAuthority()) || activity.getString(R.string.URLWebSite_WWW).equals(notif_uri.getEncodedAuthority())) {

                                // a numeric first path segment points to a video, anything else to a channel
                                String path = notif_uri.getEncodedPath();
                                // Splitting "/123/x" gives ["", "123", "x"], so index 1 is the
                                // first segment; an empty path gives [""] and an empty partPath,
                                // which yields the channel title.
                                String[] pathParts = path == null ? new String[0] : path.split("/");
                                String partPath = pathParts.length > 1 ? pathParts[1] : "";
                                if (partPath.matches("[0-9]+"))
                                    actionTitle = context.getString(R.string.view_video);
                                else
                                    actionTitle = context.getString(R.string.view_channel);
                            }
                        }
                        btnAction1.setTypeface(App.typefaceMedium);
                        if (!AppUtils.isNullOrEmpty(actionTitle))
                            btnAction1.setText(actionTitle);
                        else
                            btnAction1.setVisibility(View.GONE);

                        btnAction2.setTypeface(App.typefaceMedium);
                        btnAction2.setText(context.getString(R.string.close));

                        // The listener is given the raw action URL even when no title was found;
                        // in that case the button is hidden and can't be tapped.
                        btnAction1.setOnClickListener(new PushActionListener(actionUrl, activity, dialog));
                        btnAction2.setOnClickListener(new PushCloseListener(dialog));

                        dialog.show();
                    }
                }, 0);

            } else {

                if (data != null) {

                    notificationType = data.optString("type", null);
                    if (notificationType != null && notificationType.equals("image")) {

                        pictureUrl = receivedResult.payload.imageUrl;
                        // The extender runs while the notification is built and adds a big-picture
                        // style titled with the app name, with the large icon cleared in the
                        // expanded view. Without a URL it returns the builder unchanged.
                        overrideSettings.extender = new NotificationCompat.Extender() {
                            @Override
                            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                                if (!AppUtils.isNullOrEmpty(pictureUrl)) {
                                    Bitmap bitmap = AppUtils.getBitmapFromUrl(pictureUrl);
                                    builder = builder.setStyle(new NotificationCompat.BigPictureStyle().setBigContentTitle(getString(R.string.app_name)).bigLargeIcon(null).bigPicture(bitmap));
                                }
                                return builder;
                            }
                        };

                        // displayedResult, baseOverrideSettings, currentPayload and restoring are
                        // inherited; the null check keeps this processing from showing a second
                        // notification, and any Android notification ID from the base settings is
                        // carried over.
                        if (displayedResult == null) {
                            if (this.baseOverrideSettings != null && this.baseOverrideSettings.androidNotificationId != null)
                                overrideSettings.androidNotificationId = this.baseOverrideSettings.androidNotificationId;
                            displayedResult = new NotificationDisplayedResult();
                            displayedResult.notificationId = NotificationGenerator.showNotification(this, this.currentPayload, this.restoring, overrideSettings);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Context context = getApplicationContext();
            AppUtils.logException(e);
        }
        // False is returned on every path, including after a caught exception.
        return false;

    }
}
