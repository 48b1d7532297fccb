/*
 * Lets the user review a picked video, enter its caption, description, tags, category and reply
 * and download options, and then either queue it or start uploading it. onCreate reads the model
 * from the intent, wires the views and sets up a JW Player preview whose poster is a JPEG
 * thumbnail saved to external storage. Pressing upload merges hashtags found in the description
 * with the tags in the tag box, caps the result at ten, checks the caption and file size, and
 * fills the model. If a stored upload is already in the Start state, the model is saved to the
 * "Uploades_Data" preference as queued; otherwise a signing request supplies a URL and key, the
 * upload starts, the model is saved, and the upload manager screen and service are opened.
 */
package org.cyvoza.vidanama.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.dialog.MyProgressDialog;
import org.cyvoza.vidanama.model.Array_UploadManagerUploadingModel;
import org.cyvoza.vidanama.model.UploadManagerUploadingModel;
import org.cyvoza.vidanama.service.UploadManagerService;
import org.cyvoza.vidanama.utils.Enums;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.PrefHandlerSec;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.CategorySpinnerAdapter;
import unnamed.DialogItem;
import unnamed.IconDrawable;
import unnamed.ItemDialog;
import unnamed.KeyValuePair;
import unnamed.PickerListener;
import unnamed.PlayerConfig;
import unnamed.PlayerViewHandler;
import unnamed.ResponseCallback;

/**
 * Acts as its own click listener for the upload, change-video and hashtag-info views, and as the
 * ripple listener for the back button.
 */
public class UploadVideoActivity extends BaseActivity implements View.OnClickListener, RippleView.OnRippleCompleteListener {

    private CheckBox isReply;
    private CheckBox isDownload;

    private EditText edVideoCaption, edVideoDescriptions;
    private TextView tvUploadVideoTitle, tvSlash, tvVideoDuration, tvVideoSize, tvCategory;

    private UploadManagerUploadingModel uploadVideoModel;
    private JWPlayerView mPlayerView;

    /**
     * Used to read and write the Array_UploadManagerUploadingModel JSON kept under
     * "Uploades_Data".
     */
    private Gson gson = new Gson();
    /**
     * Holds the deduplicated, sorted tag list built in onClick; Upload() copies it into the model,
     * so it must be built before Upload() runs.
     */
    private ArrayList<String> comboArrayList;
    /**
     * Written by checkDescriptionsForHashtags; false means a description hashtag failed
     * validation, and onClick then skips the upload.
     */
    private boolean desc_hashtag_flag = true;

    /**
     * Smallest caption length allowed after trimming, checked in returnState().
     */
    private final int min_video_title_count = 3;
    private Activity mActivity;
    private List<KeyValuePair> CategoriesMenuItem;
    /**
     * Server id of the chosen category; it starts as the public category's id when that entry
     * exists and otherwise stays null until the user picks an item.
     */
    private String Selected_CategoriesMenuId;

    private Button mBtnAddTag;
    private EditText mEtVideoTags;
    private TagContainerLayout mTagContainerLayout;

    private TextView text_download, text_reply,tvVideoDescriptions, tvVideoCaption,tvVideoTags;
    /**
     * Largest number of distinct tags, description hashtags and tag-box tags together, that one
     * upload may carry.
     */
    private final int HASHTAG_COUNT_CONSTANT = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video);
        AppUtils.setupActivity(this);
        // The model must be read first, because setVideoDetails and the player setup below both
        // read uploadVideoModel.
        getIntents();
        initializeControlsExoplayer();
        initializeControlls();
        // Runs after initializeControlls, since it styles views that method looks up.
        setTypefaces();
        setVideoDetails();

        PlayerConfig.Builder builder = new PlayerConfig.Builder();
        // Spaces in the local path are percent-encoded before the path is passed to the player as
        // its file.
        builder.file = uploadVideoModel.getVIDEOPATH().replace(" ", "%20");
        builder.image = getScreenShot();

        mPlayerView.setup(builder.build());
        // Passing false prepares the player without starting playback.
        mPlayerView.play(false);
    }

    private void initializeControlls() {
        mActivity = this;
        tvCategory = (TextView) findViewById(R.id.tvCategory);
        text_reply = (TextView) findViewById(R.id.text_reply);
        text_download = (TextView) findViewById(R.id.text_download);
        tvVideoCaption = (TextView) findViewById(R.id.tvVideoCaption);
        tvVideoDescriptions = (TextView) findViewById(R.id.tvVideoDescriptions);
        tvVideoTags = (TextView)findViewById(R.id.tvVideoTags);
        mTagContainerLayout = (TagContainerLayout) findViewById(R.id.tagcontainerLayout);
        mBtnAddTag = (Button) findViewById(R.id.btn_add_tag);

        Spinner spCategory = (Spinner) findViewById(R.id.spCategory);
        CategoriesMenuItem = new ArrayList<>();
        try {
            // Categories come from a JSON array cached in preferences; each element supplies a
            // "name" shown in the spinner and an "id" sent with the upload.
            if (MySharedPreferences.getInstance().getcontains("LIST_CATEGORIES", "")) {
                JSONArray array = new JSONArray(MySharedPreferences.getInstance().getString("LIST_CATEGORIES", ""));
                for (int i = 0; i < array.length(); i++) {
                    CategoriesMenuItem.add(new KeyValuePair(AppUtils.normalizeText(array.getJSONObject(i).getString("name")), array.getJSONObject(i).getString("id")));
                    // Both sides are normalized, so the public category is found even when the
                    // cached name and the string resource differ only in the way normalizeText
                    // evens out.
                    if (CategoriesMenuItem.get(i).key.equals(AppUtils.normalizeText(getString(R.string.public_category)))) {
                        Selected_CategoriesMenuId = CategoriesMenuItem.get(i).value;
                        spCategory.setSelection(i);
                    }
                }
            }
        } catch (Exception e) {
            // A parse error stops the loop; entries added before it stay in the spinner.
            e.printStackTrace();
        }
        CategorySpinnerAdapter adapter = new CategorySpinnerAdapter(getApplicationContext(), CategoriesMenuItem);
        spCategory.setAdapter(adapter);
        spCategory.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(Spinner parent, View view, int i, long id) {
                // The adapter is built from CategoriesMenuItem, so the spinner position indexes
                // the same list.
                Selected_CategoriesMenuId = CategoriesMenuItem.get(i).value;
            }
        });

        isReply = (CheckBox) findViewById(R.id.isReply);
        isDownload = (CheckBox) findViewById(R.id.isDownload);

        RippleView ripplesBackButtonUploadActivity = (RippleView) findViewById(R.id.ripplesBackButtonUploadActivity);
        // With leftToRight the back button is hidden.
        if (AppConfig.leftToRight) {
            ripplesBackButtonUploadActivity.setVisibility(View.GONE);
        }
        ripplesBackButtonUploadActivity.setRippleColor(R.color.rippelColor4);
        View llEditVideoFile = findViewById(R.id.llEditVideoFile);
        View btnHashtagInfo = findViewById(R.id.imgbtnHashtagInfo);

        edVideoCaption = (EditText) findViewById(R.id.edVideoCaption);
        edVideoDescriptions = (EditText) findViewById(R.id.edVideoDescriptions);
        mEtVideoTags = (EditText) findViewById(R.id.edVideoTags);
        tvUploadVideoTitle = (TextView) findViewById(R.id.tvUploadVideoTitle);
        tvSlash = (TextView) findViewById(R.id.tvSlash);
        tvVideoDuration = (TextView) findViewById(R.id.tvVideoDuration);
        tvVideoSize = (TextView) findViewById(R.id.tvVideoSize);
        View BtnUpload = findViewById(R.id.upload);

        edVideoCaption.setHintTextColor(ContextCompat.getColor(App.appContext, R.color.edittext_hint));
        edVideoDescriptions.setHintTextColor(ContextCompat.getColor(App.appContext, R.color.edittext_hint));
        mEtVideoTags.setHintTextColor(ContextCompat.getColor(App.appContext, R.color.edittext_hint));

        BtnUpload.setOnClickListener(this);
        ripplesBackButtonUploadActivity.setOnRippleCompleteListener(this);
        llEditVideoFile.setOnClickListener(this);
        btnHashtagInfo.setOnClickListener(this);


        mTagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {

            @Override
            public void onTagClick(int position, String text) {
                // tag item on clicked
                mEtVideoTags.setText(text);
                // Clicking a tag puts its text back in the input box and removes the chip, so the
                // user can edit it and add it again.
                mTagContainerLayout.removeTag(position);
            }

            @Override
            public void onTagLongClick(int position, String text) {
                // tag item long clicked
                mEtVideoTags.setText(text);
                mTagContainerLayout.removeTag(position);

            }

            @Override
            public void onTagCrossClick(int position) {
                // tag item delete icon clicked
                mTagContainerLayout.removeTag(position);

            }
        });
        mBtnAddTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only text that passes checkKeyword becomes a chip; after that the box is
                // cleared. For example "travel" is added, while "a" or "123" only show a toast.
                if (checkKeyword(mEtVideoTags.getText().toString())){
                    mTagContainerLayout.addTag(mEtVideoTags
                            .getText().toString().trim());
                    mEtVideoTags.setText("");
                }
            }
        });
    }



    /**
     * Returns true when the trimmed keyword may be used as a tag, showing a toast for the first
     * rule it breaks. "ab#" fails on '#', "42" fails as digits only, and "x" fails as too short.
     */
    private boolean checkKeyword(String et_keyword_text){
        boolean flag = true;
        et_keyword_text = et_keyword_text.trim();
        // The length check runs first, so the empty string, which would match the digit pattern
        // below, gets the too-short message.
        if (et_keyword_text.length() < 2) {
            AppUtils.showToast(R.string.keyword_min_char);
            flag = false;
        } else if (!et_keyword_text
                .matches("^[0-9-_\u0660-\u0661-\u0662-\u0663-\u0664-\u0665-\u0666-\u0667-\u0668-\u0669-\u06f0-\u06f1-\u06f2-\u06f3-\u06f4-\u06f5-\u06f6-\u06f7-\u06f8-\u06f9]*$")) {
            for (int i = 0; i < et_keyword_text.length(); i++) {
                // Each character is looked up in a list of punctuation that keywords may not
                // contain; '-' is in that list, so "my-tag" is rejected.
                if ("/#*!@$%^&*()\"{}[]|\\?/<>.+-=".contains(et_keyword_text
                        .substring(i, i + 1))) {
                    AppUtils.showToast(getString(R.string.use_valid_chars_in_keywords));
                    flag = false;
                    break;
                }
            }
        } else {
            AppUtils.showToast(getString(R.string.not_only_digits_in_keywords));
            flag = false;
        }
        return flag;
    }
    private void setTypefaces() {
        text_reply.setTypeface(App.typefaceRegular);
        text_download.setTypeface(App.typefaceRegular);
        tvVideoCaption.setTypeface(App.typefaceRegular);
        tvCategory.setTypeface(App.typefaceRegular);
        tvVideoDescriptions.setTypeface(App.typefaceRegular);
        tvVideoTags.setTypeface(App.typefaceRegular);
        edVideoCaption.setTypeface(App.typefaceRegular);
        edVideoDescriptions.setTypeface(App.typefaceRegular);
        tvUploadVideoTitle.setTypeface(App.typefaceMedium);
        tvVideoDuration.setTypeface(App.typefaceLight);
        tvVideoSize.setTypeface(App.typefaceLight);
        tvSlash.setTypeface(App.typefaceLight);
        mBtnAddTag.setTypeface(App.typefaceMedium);
        mEtVideoTags.setTypeface(App.typefaceRegular);
    }

    private void getIntents() {
        // The calling screen must put an UploadManagerUploadingModel under "uploadVideoModel";
        // every later step reads it.
        uploadVideoModel = (UploadManagerUploadingModel) getIntent().getSerializableExtra("uploadVideoModel");
    }

    private String getScreenShot() {
        // MINI_KIND asks the platform for a small frame taken from the video.
        Bitmap bm = ThumbnailUtils.createVideoThumbnail(uploadVideoModel.getVIDEOPATH(), Thumbnails.MINI_KIND);
        String filePathToReturn = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File directoryvideo = App.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (!directoryvideo.exists()) {
                directoryvideo.mkdirs();
            }
            // The JPEG is named after the video without its extension: "clip.mp4" gives "<pictures
            // dir>/clip.jpg", so picking another video with the same base name overwrites the
            // file.
            int index = uploadVideoModel.getVIDEONAME().lastIndexOf(".");
            String onlyName = uploadVideoModel.getVIDEONAME().substring(0, index);
            filePathToReturn = directoryvideo.getPath() + "/" + onlyName + ".jpg";

            try {
                FileOutputStream out = new FileOutputStream(filePathToReturn);
                try {
                    // JPEG quality 70 out of 100.
                    bm.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.flush();
                } finally {
                    // The stream is closed in finally, so it is released even when compress or
                    // flush throws.
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed write yields an empty path rather than pointing at a partial file.
                filePathToReturn = "";
            }
        } else {
            AppUtils.showToast(getString(R.string.sdcard_not_mounted));
        }
        // An empty string comes back when external storage is not mounted or writing the JPEG
        // fails.
        return filePathToReturn;
    }

    private void setVideoDetails() {
        try {
            // Formats the size with decimal units, 1000 bytes to a step.
            long bytes = uploadVideoModel.getVIDEOSIZE();
            String size;
            if (bytes < 1000) {
                size = bytes + " B";
            } else {
                // exp is the number of whole thousands steps: 1,500,000 bytes gives
                // log(1.5e6)/log(1000) of about 2.06, so exp is 2 and the prefix is 'M', giving
                // "1.5 MB".
                int exp = (int) (Math.log(bytes) / Math.log(1000));
                // exp is at least 1 here because bytes is at least 1000, so charAt(exp - 1) starts
                // at 'k'.
                String pre = ("kMGTPE").charAt(exp - 1) + "";
                size = String.format("%.1f %sB", bytes / Math.pow(1000, exp), pre);
            }
            tvVideoSize.setText(AppUtils.normalizeText(size));
            tvVideoDuration.setText(AppUtils.normalizeText(AppUtils.formatDuration(uploadVideoModel.getVIDEODURATION())));
        } catch (Exception e) {
            getApplicationContext();
            AppUtils.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload:
                // Checking the description first sets desc_hashtag_flag, which decides below
                // whether anything happens.
                ArrayList<String> descriptions_tags = checkDescriptionsForHashtags(edVideoDescriptions.getText().toString());
                List<String> editText_tags = mTagContainerLayout.getTags();
                // When a description hashtag is invalid, the check has already shown a toast and
                // the click does nothing more.
                if (desc_hashtag_flag) {
                    // The description hashtags are appended to the list returned by getTags, and
                    // that list is then appended to a copy of the same hashtags, so duplicates
                    // appear before the set removes them.
                    editText_tags.addAll(descriptions_tags);
                    comboArrayList = new ArrayList<>(descriptions_tags);
                    comboArrayList.addAll(editText_tags);
                    // LinkedHashSet drops repeats; the list is then sorted. With description
                    // hashtags [b, a] and tags [a, c], the merged list [b, a, a, c, b, a] becomes
                    // [a, b, c], three tags, which is under the limit.
                    LinkedHashSet<String> listToSet = new LinkedHashSet<>(comboArrayList);
                    comboArrayList.clear();
                    comboArrayList.addAll(listToSet);
                    Collections.sort(comboArrayList);
                    if (comboArrayList.size() <= HASHTAG_COUNT_CONSTANT) {
                        Upload();
                    }else {
                        AppUtils.showToast(getString(R.string.hashtag_limitation));
                    }
                }
                break;
            case R.id.llEditVideoFile:
                // Builds a two-item chooser, gallery and camera, whose picks are handled by
                // PickerListener and come back through onActivityResult.
                ItemDialog dialog = new ItemDialog(new PickerListener(mActivity));
                DialogItem.Builder galleryItem = new DialogItem.Builder(mActivity)
                        .setTitle(R.string.gallery)
                        .setIcon(new IconDrawable(mActivity)
                                .setIcon(GoogleMaterial.Icon.gmd_photo_library)
                                .setColor(ContextCompat.getColor(App.appContext, R.color.gray)));
                // -1 is passed as the items' background colour value.
                galleryItem.backgroundColor = -1;
                dialog.addItem(galleryItem.setId(PickerListener.GALLERY_ITEM_ID).build());
                DialogItem.Builder cameraItem = new DialogItem.Builder(mActivity)
                        .setTitle(R.string.camera)
                        .setIcon(new IconDrawable(mActivity)
                                .setIcon(GoogleMaterial.Icon.gmd_camera_alt)
                                .setColor(ContextCompat.getColor(App.appContext, R.color.gray)));
                cameraItem.backgroundColor = -1;
                dialog.addItem(cameraItem.setId(PickerListener.CAMERA_ITEM_ID).build());
                AppUtils.createDialog(mActivity)
                        .title(R.string.change_video)
                        .setAdapter(dialog)
                        .show();
                break;
            case R.id.imgbtnHashtagInfo:
                AppUtils.createDialog(mActivity)
                        .title(R.string.hashtag_info_title)
                        .content(AppUtils.normalizeText(getString(R.string.hashtag_guide)))
                        .positiveText(R.string.ok)
                        .show();
                break;
        }
    }


    private void Upload() {
        // Each step below stops the upload silently or with a toast: network, size, then caption.
        if (AppUtils.isNetworkAvailable(true)) {
            // The limit is 250 × 1024 × 1024 = 262,144,000 bytes; a file of exactly that size is
            // refused.
            if(uploadVideoModel.getVIDEOSIZE()<250*1024*1024) {
                if (returnState()) {
                    MyProgressDialog.Simple_Material_Loading(mActivity, false);
                    AppUtils.hideKeyboard(mActivity, mEtVideoTags);
                    AppUtils.hideKeyboard(mActivity, edVideoDescriptions);
                    AppUtils.hideKeyboard(mActivity, edVideoCaption);
                    // The server options are sent as the strings "yes" and "no" rather than
                    // booleans.
                    uploadVideoModel.setReply(isReply.isChecked() ? "yes" : "no");
                    uploadVideoModel.setDOWNLOAD(isDownload.isChecked() ? "yes" : "no");
                    uploadVideoModel.setDEMO_TYPE("none");
                    uploadVideoModel.setTitle(edVideoCaption.getText().toString());
                    uploadVideoModel.setDESCRIPTION(edVideoDescriptions.getText().toString());
                    uploadVideoModel.setTAGS(comboArrayList);
                    uploadVideoModel.setTYPE("video");
                    // Can still be null if no cached category matched the public one and the user
                    // chose nothing.
                    uploadVideoModel.setCategory_id(Selected_CategoriesMenuId);
                    uploadVideoModel.setPercent(0);
                    // Records when this upload was created.
                    uploadVideoModel.setCurrentTimeMillis(System.currentTimeMillis());
                    if (PrefHandlerSec.getInstance().getcontains("Uploades_Data", "")) {
                        Array_UploadManagerUploadingModel array_uploadManagerUploadingModel = gson.fromJson(PrefHandlerSec.getInstance().getString("Uploades_Data", ""), Array_UploadManagerUploadingModel.class);
                        // If any stored upload is in the Start state, this one is stored as queued
                        // and no signing request is made now.
                        for (String s : array_uploadManagerUploadingModel.getmListItems_Uploading().keySet()) {
                            if (array_uploadManagerUploadingModel.getmListItems_Uploading().get(s).getStatus() == Enums.Upload.Start) {
                                uploadVideoModel.setStatus(Enums.Upload.Queue);
                                // A queued item gets a local id of 130 random bits written in base
                                // 32, at most 26 characters, and the model is stored under it.
                                uploadVideoModel.setId(new BigInteger(130, new SecureRandom()).toString(32));
                                array_uploadManagerUploadingModel.getmListItems_Uploading().put(uploadVideoModel.getId(), uploadVideoModel);
                                PrefHandlerSec.getInstance().setPreference("Uploades_Data", gson.toJson(array_uploadManagerUploadingModel));
                                AppUtils.showToast(getString(R.string.upload_in_queue));
                                startActivity(new Intent(mActivity, UploadManagerActivity.class));
                                // Returns at once so that only one matching entry adds the model
                                // and the signing request below is not sent.
                                finish();
                                return;
                            }
                        }
                    }
                    // No upload is running, so a signing request is sent; Sign handles the reply.
                    ApiRequester.getInstance().request(AppConfig.createSignVideoUrl, ApiRequester.GET, Sign);
                }
            }else {
                AppUtils.showToast(R.string.file_volume_limitation);
            }
        }
    }

    /**
     * Returns true only for a caption whose trimmed length is at least min_video_title_count; "
     * ab " trims to "ab", which is too short.
     */
    private boolean returnState() {
        boolean flag = false;
        // A caption of spaces only gets past this check but trims to length 0 below and is refused
        // there.
        if (AppUtils.isNullOrEmpty(edVideoCaption.getText().toString())) {
            AppUtils.showToast(getString(R.string.please_enter_video_caption));
        } else {
            String edVideoCaptionString = edVideoCaption.getText().toString().trim();
            if (edVideoCaptionString.length() < min_video_title_count) {
                AppUtils.showToast(getString(R.string.video_caption_more_than_three_characters));
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Handles the reply to the signing request made in Upload().
     */
    private ResponseCallback Sign = new ResponseCallback() {

        @Override
        public void onStart() {
            // Upload() has already shown this loading dialog before the request is sent.
            MyProgressDialog.Simple_Material_Loading(mActivity, false);
        }

        @Override
        public void onSuccess(ApiResult result) {
            // The dialog is hidden before parsing, so a parse error or a lost network leaves the
            // screen open without a spinner.
            MyProgressDialog.Simple_Material_Loading();
            try {
                if (AppUtils.isNetworkAvailable(true)) {
                    // Expects a body shaped like {"data": {"video": {"url": ..., "key": ...}}}; a
                    // missing field throws and is logged below.
                    JSONObject jsonObject = new JSONObject(AppUtils.bodyToString(result.body));
                    jsonObject = jsonObject.getJSONObject("data");
                    jsonObject = jsonObject.getJSONObject("video");
                    uploadVideoModel.setURI(jsonObject.getString("url"));
                    uploadVideoModel.setKEY(jsonObject.getString("key"));
                    uploadVideoModel.setStatus(Enums.Upload.Start);
                    // The id returned by startUpload replaces any earlier id and becomes the
                    // key under which the model is stored in "Uploades_Data".
                    uploadVideoModel.setId(AppUtils.startUpload(getApplicationContext(), uploadVideoModel.getVIDEOPATH(), uploadVideoModel.getURI(), uploadVideoModel.getKEY(), true, false));
                    Array_UploadManagerUploadingModel array_uploadManagerUploadingModel = new Array_UploadManagerUploadingModel();

                    // Earlier entries, including queued ones, are read back so that saving this
                    // model keeps them.
                    if (PrefHandlerSec.getInstance().getcontains("Uploades_Data", "")) {
                        array_uploadManagerUploadingModel = gson.fromJson(PrefHandlerSec.getInstance().getString("Uploades_Data", ""), Array_UploadManagerUploadingModel.class);

                    }
                    array_uploadManagerUploadingModel.getmListItems_Uploading().put(uploadVideoModel.getId(), uploadVideoModel);
                    PrefHandlerSec.getInstance().setPreference("Uploades_Data", gson.toJson(array_uploadManagerUploadingModel));
                    startActivity(new Intent(UploadVideoActivity.this, UploadManagerActivity.class));

                    // The service is started only if it isn't running already.
                    if (!AppUtils.isServiceRunning(UploadManagerService.class)) {
                        startService(new Intent(mActivity, UploadManagerService.class));
                    }
                    finish();
                }
            } catch (Exception e) {
                getApplicationContext();
                AppUtils.logException(e);
            }

        }

        @Override
        public void onFailure(ApiResult result) {
            MyProgressDialog.Simple_Material_Loading();
            // The server's error body is passed to showErrorMessage for the user.
            AppUtils.showErrorMessage(mActivity, result.body);
        }

    };

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.ripplesBackButtonUploadActivity:
                // Only the back ripple uses this listener, and it behaves like the system back
                // key.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // Only request code PickerListener.REQUEST_CODE with RESULT_OK and non-null data is handled.
                case PickerListener.REQUEST_CODE:
                    try {
                        // A new pick replaces the whole model, so category, caption and tags typed
                        // so far stay in the views but the size, duration and preview switch to
                        // the new file.
                        uploadVideoModel = AppUtils.getUploadModel(this, data.getData());
                        setVideoDetails();
                        // Repeats the player setup from onCreate for the new file, with a new
                        // thumbnail.
                        PlayerConfig.Builder builder = new PlayerConfig.Builder();
                        builder.file = uploadVideoModel.getVIDEOPATH().replace(" ", "%20");
                        builder.image = getScreenShot();

                        mPlayerView.setup(builder.build());
                        mPlayerView.play(false);
                    } catch (Exception e) {
                        getApplicationContext();
                        AppUtils.logException(e);
                    }
                    break;
            }
        }
    }

    /**
     * Returns the valid hashtags up to the first invalid one and sets desc_hashtag_flag; onClick
     * reads the flag to decide whether to go on.
     */
    private ArrayList<String> checkDescriptionsForHashtags(String videoDescription) {
        // a description without hashtags must not keep a failure from an earlier check
        desc_hashtag_flag = true;
        Pattern MY_PATTERN = AppUtils.HASHTAG;
        Matcher mat = MY_PATTERN.matcher(videoDescription);
        ArrayList<String> hashtag_list = new ArrayList<>();
        ArrayList<String> hashtag_list_return = new ArrayList<>();
        // Group 1 of each AppUtils.HASHTAG match is taken as the hashtag text, in order of
        // appearance.
        while (mat.find()) {
            hashtag_list.add(mat.group(1));
        }
        video_hashtag_loop:
        for (int i = 0; i < hashtag_list.size(); i++) {
            String temp_hashtag = hashtag_list.get(i);
            // A hashtag that is a single space counts as empty and stops the check.
            if (temp_hashtag.equals(" ")) {
                desc_hashtag_flag = false;
                AppUtils.showToast(getString(R.string.hashtag_cant_be_null));
                break;
            } else if (!temp_hashtag.matches("^[0-9-_\u0660-\u0661-\u0662-\u0663-\u0664-\u0665-\u0666-\u0667-\u0668-\u0669-\u06f0-\u06f1-\u06f2-\u06f3-\u06f4-\u06f5-\u06f6-\u06f7-\u06f8-\u06f9]*$")) {
                for (int j = 0; j < temp_hashtag.length(); j++) {
                    if ("/#*!@$%^&*()\"{}[]|\\?/<>.+-=".contains(temp_hashtag.substring(j, j + 1))) {
                        desc_hashtag_flag = false;
                        AppUtils.showToast(getString(R.string.use_valid_chars_in_hashtags));
                        // The labelled break leaves both loops on the first forbidden character,
                        // so the flag stays false.
                        break video_hashtag_loop;
                    } else {
                        // The flag is set true again for each allowed character, so a hashtag with
                        // no forbidden character passes.
                        desc_hashtag_flag = true;
                    }
                }
            } else {
                desc_hashtag_flag = false;
                AppUtils.showToast(getString(R.string.not_only_digits_in_hashtags));
                break;
            }
            if (desc_hashtag_flag) {
                hashtag_list_return.add(hashtag_list.get(i));
            } else {
                // Reached only if the flag is false here; the partial list is returned, but
                // onClick ignores it once the flag is false.
                return hashtag_list_return;
            }
        }
        return hashtag_list_return;
    }

    @Override
    public void onResume() {
        // The player gets each lifecycle call before the activity's own handling.
        mPlayerView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mPlayerView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mPlayerView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The player fills the screen in landscape and leaves fullscreen in portrait.
        mPlayerView.setFullscreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            addPortraitView();
            // Portrait forces the window out of fullscreen so the status bar and the form around
            // the player show.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags((WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN));
            addLandScapeView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the player is fullscreen, back only leaves fullscreen; super is not called, so the
        // activity stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mPlayerView.getFullscreen()) {
            mPlayerView.setFullscreen(false);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void addLandScapeView() {
        FrameLayout.LayoutParams relativeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mPlayerView.setFullscreen(true);
        mPlayerView.setLayoutParams(relativeParams);
    }

    private void addPortraitView() {
        // 0.5625 is 9/16, giving a 16:9 frame as wide as the screen: a width of 1080 gives a
        // height of 607.
        int height = (int) ((App.screenWidth) * 0.5625f);
        FrameLayout.LayoutParams relativeParams = new FrameLayout.LayoutParams(App.screenWidth, height, Gravity.CENTER);
        mPlayerView.setFullscreen(false);
        mPlayerView.setLayoutParams(relativeParams);
    }

    private void initializeControlsExoplayer() {
        mPlayerView = (JWPlayerView) findViewById(R.id.activity_Upload_jwplayer);
        // The player's controls are styled from a CSS file in the app's assets.
        mPlayerView.setSkin("file:///android_asset/CSS/Custom-Controller.css");
        new PlayerViewHandler(mPlayerView);
        // Sets the player's first layout from the current orientation, the same way
        // onConfigurationChanged does on later rotations.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            addPortraitView();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            addLandScapeView();
        }
    }
}
