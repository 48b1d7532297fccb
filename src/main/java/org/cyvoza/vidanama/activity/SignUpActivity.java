/*
 * Lets a newly activated user choose a nickname and an optional avatar, then submits them to the
 * server. The avatar comes from the gallery (request 1) or the camera (request 2). Each of these
 * hands a file path to CropActivity (request 3), and the cropped result fills filenameAvatar. On
 * submit, doSignUp validates the nickname and posts at once when there is no avatar. Otherwise it
 * fetches upload credentials, starts an upload, and waits for UploadLibraryModel events on the
 * EventBus to set datafilenameAvatar before updateInfo posts. The updateInfo callback field ends
 * the flow by clearing the ACTIVATED preference and opening MainActivity.
 */
package org.cyvoza.vidanama.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.UploadLibraryModel;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.dialog.MyProgressDialog;
import org.cyvoza.vidanama.utils.MySharedPreferences;

import unnamed.ResponseCallback;
import unnamed.PermissionCallback;
import unnamed.AppConfig;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppUtils;

import static org.cyvoza.vidanama.upload_library.UploadState.STATE_SUCCESS;
import static org.cyvoza.vidanama.upload_library.UploadState.STATE_UPLOADING;

public class SignUpActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private Activity mActivity;
    /**
     * filenameAvatar is the local path of the cropped image, and empty means no avatar was chosen.
     * datafilenameAvatar is what gets sent as the avatar parameter: the server's "data" string
     * after a successful upload, or "-1" when the credentials request fails, the upload reports
     * uploading, or the upload response cannot be parsed.
     */
    private String filenameAvatar, datafilenameAvatar;
    private EditText edNikName;
    private TextView tvUserAddress;
    private ImageView ivUserAvatar;
    private Button btnSignUp;
    private Dialog imageListDialog;

    /**
     * Holds either the camera output target set in captureImage or the content URI returned by the
     * gallery. It is saved and restored through the instance state because the camera branch of
     * onActivityResult reads it, and the activity may be recreated while the camera app is in
     * front.
     */
    private Uri fileUri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
        }

        AppUtils.setupActivity(this);

        initializeControlls();
        setTypefaces();
        // Sets ACTIVATED to true on entry. SplashActivity routes here while that flag is true, and
        // only a successful updateInfo response clears it.
        setSharedPredference();
        SetComponentsDimensions();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initializeControlls, so the default bus stops delivering
        // upload events to a destroyed activity.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    private void initializeControlls() {
        mActivity = this;
        // The isRegistered guard is needed because greenrobot EventBus throws when the same
        // subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        TextView tvNickNameHint = (TextView) findViewById(R.id.tvNickNameHint);
        tvUserAddress = (TextView) findViewById(R.id.tvUserAddress);
        // Shows the base address with no nickname; onTextChanged rebuilds it with the typed text
        // appended after a slash.
        tvUserAddress.setText(getString(R.string.https).concat(getString(R.string.URLWebSite)));
        edNikName = (EditText) findViewById(R.id.edNikName);
        edNikName.addTextChangedListener(this);
        ivUserAvatar = (ImageView) findViewById(R.id.ivUserAvatar);
        btnSignUp = (Button) findViewById(R.id.btnSignUp);
        edNikName.setHintTextColor(ContextCompat.getColor(App.appContext, R.color.edittext_hint));
        tvNickNameHint.setText(getString(R.string.nickname_hint).concat("\n").concat(getString(R.string.nickname_rule_2)));
    }

    private void setTypefaces() {
        btnSignUp.setTypeface(App.typefaceMedium);
    }

    private void setSharedPredference() {
        MySharedPreferences.getInstance().setPreference("ACTIVATED", true);
    }

    private void SetComponentsDimensions() {
        // A quarter of the screen width, despite the name. For example, 1080 px wide gives 270.
        int screenHalfHeight = (int) (App.screenWidth * .25f);

        //convert the avatar size and side margin from dp to pixels
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        // Converts dp to pixels for the current density. At density 3.0, 70 dp becomes a 210 px
        // avatar and 20 dp becomes 60 px side margins.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, metrics);
        int spaceBetween = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);

        //calculate and set the new avatar margin
        int avatarTopMargin = screenHalfHeight - (size / 2);
        FrameLayout.LayoutParams ivUserAvatarParams = new FrameLayout.LayoutParams(size, size);
        ivUserAvatarParams.setMargins(spaceBetween, avatarTopMargin, spaceBetween, 0);
        ivUserAvatar.setLayoutParams(ivUserAvatarParams);
    }

    /**************
     * Photo Picker
     **************/
    public void selectPicFromGallery() {
        try {
            // Picking only starts from onGranted. Request code 1 routes the result to the gallery
            // branch of onActivityResult.
            AppUtils.requestPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.fixed_app_name), getString(R.string.read_external_storage_permission_needed, getString(R.string.fixed_app_name)),
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_pic)), 1);
                        }
                    });
        } catch (Exception e) {
            getApplicationContext();
            AppUtils.logException(e);
        }
    }

    /**************
     * Capture the Image
     **************/
    public void captureImage() {
        try {
            if (AppUtils.isCameraAvailable()) {
                AppUtils.requestPermission(mActivity, Manifest.permission.CAMERA, getString(R.string.fixed_app_name), getString(R.string.camera_permission_needed, getString(R.string.fixed_app_name)),
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The URI is created before launch so the camera writes the photo
                                // there. The request 2 branch later crops from this field's path,
                                // because no image data is read from the result intent.
                                fileUri = AppUtils.createImageUri();
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                                startActivityForResult(intent, 2);
                            }
                        });
            } else {
                AppUtils.showToast(getString(R.string.donot_support_camera));
            }
        } catch (Exception e) {
            getApplicationContext();
            AppUtils.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from any of the three requests are ignored entirely.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {/** Picked Image **/

                    try {
                        // Stored in the field because getPathFromUri resolves fileUri rather than
                        // taking the URI as a parameter.
                        fileUri = data.getData();
                        String path = getPathFromUri(SignUpActivity.this);
                        File image = new File(path);
                        // Only a path that exists on disk goes on to cropping; anything else shows
                        // the invalid-image toast.
                        if (image.exists()) {
                            // Parsing the plain file path and calling getPath hands CropActivity
                            // the same path string.
                            Uri imageUri = Uri.parse(path);
                            Intent cropActivity = new Intent(mActivity, CropActivity.class);
                            cropActivity.putExtra("filePath", imageUri.getPath());
                            startActivityForResult(cropActivity, 3);
                        } else AppUtils.showToast(getString(R.string.image_not_valid));
                    } catch (Exception e) {
                        getApplicationContext();
                        AppUtils.logException(e);
                    }
                    break;
                }
                case 2: {/** Capture Image **/
                    try {
                        Intent cropActivity = new Intent(mActivity, CropActivity.class);
                        cropActivity.putExtra("filePath", fileUri.getPath());
                        startActivityForResult(cropActivity, 3);
                    } catch (Exception e) {
                        getApplicationContext();
                        AppUtils.logException(e);
                    }
                    break;
                }
                case 3: {
                    // check for the results
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // CropActivity returns its result under the "CroppedImageUri" extra.
                        Uri uriParcellabel = (Uri) extras.getParcelable("CroppedImageUri");
                        try {
                            if (uriParcellabel != null) {
                                // A non-empty filenameAvatar is what later switches doSignUp onto
                                // the upload path.
                                filenameAvatar = uriParcellabel.getPath();
                                Bitmap UserImage = BitmapFactory.decodeFile(filenameAvatar);
                                ivUserAvatar.setImageBitmap(UserImage);
                            } else {
                                AppUtils.showToast(getString(R.string.file_not_available));
                            }
                        } catch (Exception e) {
                            getApplicationContext();
                            AppUtils.logException(e);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Resolves fileUri to a filesystem path by reading the "_data" column of the first row of a
     * content-resolver query. Returns null when fileUri is null or the query yields no cursor. The
     * finally block closes the cursor on every exit, including when getColumnIndexOrThrow throws;
     * that exception reaches the caller's catch in onActivityResult.
     */
    public String getPathFromUri(Context context) {
        if (fileUri == null) return null;
        Cursor cursor = null;
        final String ID = "_data";
        final String[] column = {ID};
        try {
            cursor = context.getContentResolver().query(fileUri, column, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(ID);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Tapping the avatar image or the add-photo label both open the same source chooser.
        switch (v.getId()) {
            case R.id.ivUserAvatar:
            case R.id.tvAddPhotoAvatar: {
                chooseImageDialog();
                break;
            }
            case R.id.btnSignUp: {
                doSignUp();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Validates the trimmed nickname in order: empty, then too short, then the pattern. Only after
     * the network check passes does it submit. Without an avatar it calls updateInfo directly.
     * With an avatar it first requests upload credentials, and the submit then continues from the
     * credentials failure callback or from onEventMainThread.
     */
    private void doSignUp() {
        try {
            AppUtils.hideKeyboard(mActivity, edNikName);
            String nickName = edNikName.getText().toString().trim();
            if (AppUtils.isNullOrEmpty(nickName)) {
                AppUtils.showToast(R.string.please_enter_nickname);
                AppUtils.showKeyboard(mActivity, edNikName);
            } else {
                if (nickName.length() < 3) {
                    AppUtils.showToast(getString(R.string.nickname_more_than_three_character));
                } else if (!nickName.matches("^[a-zA-Z][a-zA-Z0-9._]{2,}")) {
                    AppUtils.showToast(getString(R.string.nickname_rule));
                } else {
                    // When this returns false, nothing further happens.
                    if (AppUtils.isNetworkAvailable(true)) {
                        if (AppUtils.isNullOrEmpty(filenameAvatar)) {
                            updateInfo();
                        } else {
                            // The progress dialog is shown before the credentials request. The
                            // updateInfo callback's success and failure handlers later call the
                            // no-argument form.
                            MyProgressDialog.Simple_Material_Loading(mActivity, false);
                            ApiRequester.getInstance().request(AppConfig.updateSignUserInfoUrl, ApiRequester.GET, new ResponseCallback() {
                                @Override
                                public void onSuccess(ApiResult data) {
                                    String bucketURL, uploadKey;
                                    try {
                                        String jsonData = AppUtils.bodyToString(data.body);
                                        JSONObject object = new JSONObject(jsonData);
                                        // Expects a response shaped as data.userAvatar with "url"
                                        // and "key" strings. A missing key throws a JSONException,
                                        // which the catch below logs.
                                        object = object.getJSONObject("data");
                                        object = object.getJSONObject("userAvatar");
                                        bucketURL = object.getString("url");
                                        uploadKey = object.getString("key");

                                        // The outcome of the upload arrives as UploadLibraryModel
                                        // events handled in onEventMainThread.
                                        AppUtils.startUpload(getApplicationContext(), filenameAvatar, bucketURL, uploadKey, false, true);

                                    } catch (Exception e) {
                                        getApplicationContext();
                                        AppUtils.logException(e);
                                    }
                                }

                                @Override
                                public void onFailure(ApiResult data) {
                                    AppUtils.showErrorMessage(mActivity, AppUtils.bodyToString(data.body));
                                    // "-1" satisfies updateInfo's guard, so the nickname is still
                                    // submitted, with "-1" as the avatar.
                                    datafilenameAvatar = "-1";
                                    updateInfo();
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            getApplicationContext();
            AppUtils.logException(e);
        }
    }


    /**
     * Turns upload progress into the final submit. STATE_UPLOADING submits at once with avatar
     * "-1". STATE_SUCCESS submits with the server's "data" value. Any other status is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadLibraryModel obj) {
        switch (obj.getStatus()) {
            case STATE_UPLOADING:
                datafilenameAvatar = "-1";
                updateInfo();
                break;
            case STATE_SUCCESS:
                try {
                    String jsonData = AppUtils.bodyToString(obj.getServerResponse().getBody());
                    JSONObject dataFile = new JSONObject(jsonData);
                    // If the body is not JSON or lacks "data", the catch substitutes "-1", so
                    // updateInfo runs either way.
                    datafilenameAvatar = dataFile.getString("data");
                } catch (Exception e) {
                    datafilenameAvatar = "-1";
                }
                updateInfo();
                break;
        }
    }

    private void updateInfo() {
        try {
            // Posts only when no avatar was chosen, or when an avatar value is already known. With
            // a cropped image but an empty datafilenameAvatar, it does nothing and waits for the
            // upload path to set the value.
            if ((AppUtils.isNullOrEmpty(filenameAvatar)) || (!AppUtils.isNullOrEmpty(datafilenameAvatar))) {
                Map<String, String> params = new HashMap<>();
                params.put("nickname", edNikName.getText().toString().trim());
                // The avatar parameter is sent only when an image was chosen, so a nickname-only
                // sign-up posts a single field.
                if (!AppUtils.isNullOrEmpty(filenameAvatar)) {
                    params.put("avatar", datafilenameAvatar);
                }
                // updateInfo here is the ResponseCallback field below, not this method of the same
                // name.
                ApiRequester.getInstance().request(AppConfig.updateUserInfoUrl, ApiRequester.POST, params, updateInfo);
            }
        } catch (Exception e) {
            getApplicationContext();
            AppUtils.logException(e);
        }
    }

    /**
     * Handles the final profile POST. onStart shows the progress dialog. On success it records the
     * sign-up and replaces the whole task with MainActivity. On failure it shows the server's
     * error body and keeps the user on this screen.
     */
    private ResponseCallback updateInfo = new ResponseCallback() {
        @Override
        public void onStart() {
            MyProgressDialog.Simple_Material_Loading(mActivity, false);
        }

        @Override
        public void onSuccess(ApiResult data) {
            // Clearing ACTIVATED stops SplashActivity from routing back to this screen on the next
            // launch.
            MySharedPreferences.getInstance().setPreference("ACTIVATED", false);
            MyProgressDialog.Simple_Material_Loading();
            AppUtils.showToast(mActivity, data.body);
            MySharedPreferences.getInstance().setPreference("TYPE", "Signup");
            Intent main = new Intent(SignUpActivity.this.mActivity, MainActivity.class);
            // CLEAR_TASK only takes effect together with NEW_TASK. Together they drop this
            // activity and everything beneath it, so back cannot return to sign-up.
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(main);
            finish();
        }

        @Override
        public void onFailure(ApiResult data) {
            MyProgressDialog.Simple_Material_Loading();
            AppUtils.showErrorMessage(SignUpActivity.this.mActivity, data.body);
        }
    };

    /////////////////////////////
    //Choose Image From Gallery or Camera
    /////////////////////////////
    public void chooseImageDialog() {
        // A new dialog is built on every call. The field keeps the latest one so the ripple
        // listeners can dismiss it.
        imageListDialog = new Dialog(mActivity);
        imageListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageListDialog.setContentView(R.layout.dialog_image_choices_list);

        RippleView firstChoice = (RippleView) imageListDialog.findViewById(R.id.rippleDialogImageChoicesFirstChoice);
        RippleView secondChoice = (RippleView) imageListDialog.findViewById(R.id.rippleDialogImageChoicesSecondChoice);
        RippleView thirdChoice = (RippleView) imageListDialog.findViewById(R.id.rippleDialogImageChoicesThirdChoice);

        TextView dialogTitle = (TextView) imageListDialog.findViewById(R.id.tvDialogTitle);
        TextView firstChoiceLabel = (TextView) imageListDialog.findViewById(R.id.tvGallerySelection);
        TextView secondChoiceLabel = (TextView) imageListDialog.findViewById(R.id.tvCaptureImage);

        dialogTitle.setTypeface(App.typefaceMedium);
        firstChoiceLabel.setTypeface(App.typefaceRegular);
        secondChoiceLabel.setTypeface(App.typefaceRegular);
        dialogTitle.setText(getString(R.string.choose_avatar_dialog_title));

        // Only two sources are offered: gallery first, camera second.
        thirdChoice.setVisibility(View.GONE);

        firstChoice.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                selectPicFromGallery();
                imageListDialog.dismiss();
            }
        });

        secondChoice.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                captureImage();
                imageListDialog.dismiss();
            }
        });

        imageListDialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Rebuilds the preview address from scratch on every change, so typing "ali" shows the
        // base address followed by "/ali".
        tvUserAddress.setText(getString(R.string.https).concat(getString(R.string.URLWebSite)).concat("/" + s.toString()));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
