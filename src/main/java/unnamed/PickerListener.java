package unnamed;

import android.app.Activity;

/**
 * Handles a tap in the "change video" list of UploadVideoActivity: the gallery row picks a video,
 * the camera row records one. Both return to the activity with request code {@link #REQUEST_CODE}.
 */
public class PickerListener {
    /** Ids UploadVideoActivity gives its gallery and camera rows. */
    public static final long GALLERY_ITEM_ID = 2131820559L;
    public static final long CAMERA_ITEM_ID = 2131820558L;
    public static final int REQUEST_CODE = 12345;

    private final Activity activity;

    public PickerListener(Activity activity) {
        this.activity = activity;
    }

    public void onItemSelected(AppDialog dialog, int index, DialogItem item) {
        if (dialog != null) dialog.dismiss();
        if (item.getId() == GALLERY_ITEM_ID) {
            AppUtils.pickVideo(activity, REQUEST_CODE);
        } else if (item.getId() == CAMERA_ITEM_ID) {
            AppUtils.recordVideo(activity, REQUEST_CODE);
        }
    }
}
