/*
 * Places the home screen inside the base layout's frame and wires the header and floating menu. It
 * asks for pending comments and adds MainFragment on a first creation only. The header has two
 * overlapping layers swapped by visibility: submitting the search opens SearchActivity with the
 * trimmed text. The mic starts speech recognition under request code 5, and its first result fills
 * the search box. The floating buttons start the camera or gallery, and onActivityResult turns the
 * picked video into an upload model for UploadVideoActivity. Back unwinds these layers one at a
 * time.
 */
package org.cyvoza.vidanama.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.floatingactionmenu.FloatingActionButton;
import org.cyvoza.vidanama.floatingactionmenu.FloatingActionMenu;
import org.cyvoza.vidanama.fragments.MainFragment;
import org.cyvoza.vidanama.model.UploadManagerUploadingModel;
import org.cyvoza.vidanama.utils.MySharedPreferences;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.PickerListener;
import unnamed.ResponseCallback;

/**
 * The hub: the home modules (MainFragment) under the same header as CategoriesActivity (drawer
 * toggle, title, search with voice input, notification bell) with the drawer from BaseActivity and
 * a floating menu for camera or gallery upload. MainFragment and PlayListVideoFragment hide and
 * show floating_action_menu while their lists scroll.
 */
public class MainActivity extends BaseActivity implements TextView.OnEditorActionListener {

    /**
     * A public field reached from outside this class; null until initializeControlls runs in
     * onCreate.
     */
    public FloatingActionMenu floating_action_menu;
    private FloatingActionButton actionA, actionB;
    /**
     * Looked up from the base layout, not from activity_main, since the drawer wraps the frame.
     */
    private DrawerLayout Drawer;
    private LinearLayout headerLayout, headerSearchLayout, llMenuButton;
    private TextView btn_menu, tvTitle;
    private View mImgBtnMic, mLayoutSearch, mLayoutNotifications, mNotificationsDot;
    private RippleView rippleClearSearch;
    private EditText edSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No content view is set in this class, so the frame and drawer looked up below must come
        // from the layout set in super.onCreate.
        super.onCreate(savedInstanceState);

        // Like CategoriesActivity, the screen goes into the frame of activity_base, under the drawer.
        FrameLayout frameLayout = findViewById(R.id.activity_frame);
        Drawer = findViewById(R.id.DrawerLayout);
        // Inflated against the frame for its layout params but not attached, then added explicitly
        // on the next line.
        View activityView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_main, frameLayout, false);
        frameLayout.addView(activityView);

        // The controls must be found first: both setOnclicks and checkNotification use the views
        // it stores.
        initializeControlls();
        setOnclicks();
        checkNotification();

        // On a re-creation the fragment manager restores MainFragment itself.
        if (savedInstanceState == null) {
            // The container is inside activity_main, so this works only after that layout was
            // added to the frame above.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, new MainFragment())
                    .commit();
        }
    }

    private void initializeControlls() {
        floating_action_menu = findViewById(R.id.floating_action_menu_main_activity);
        actionA = findViewById(R.id.action_a_main_activity);
        actionB = findViewById(R.id.action_b_main_activity);

        // A opens the camera and B the gallery; both report back with request code PickerListener.REQUEST_CODE.
        actionA.setBackgroundResource(R.drawable.ic_record_video);
        actionB.setBackgroundResource(R.drawable.ic_gallery_video);
        actionA.setLabelText(getString(R.string.camera));
        actionB.setLabelText(getString(R.string.gallery));
        // The menu button slides in from and out to the bottom when it is shown or hidden.
        floating_action_menu.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(this, R.anim.show_from_bottom));
        floating_action_menu.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(this, R.anim.hide_to_bottom));
        // A touch outside the open menu closes it.
        floating_action_menu.setClosedOnTouchOutside(true);

        headerLayout = findViewById(R.id.headerLayoutMainActivity);
        headerSearchLayout = findViewById(R.id.headerSearchLayoutMainActivity);
        llMenuButton = findViewById(R.id.llMenuButtonMainActivity);
        btn_menu = findViewById(R.id.btn_menuMainActivity);
        tvTitle = findViewById(R.id.tvTitleMainActivity);
        mLayoutSearch = findViewById(R.id.Layout_Search_MainActivity);
        mLayoutNotifications = findViewById(R.id.Layout_notifications_MainActivity);
        mNotificationsDot = findViewById(R.id.notifications_dot_MainActivity);
        mImgBtnMic = findViewById(R.id.ImgBtn_Mic_MainActivity);
        rippleClearSearch = findViewById(R.id.rippleClearSearchMainActivity);
        edSearch = findViewById(R.id.edSearchMainActivity);

        btn_menu.setTypeface(App.typefaceIcons);
        tvTitle.setTypeface(App.typefaceMedium);
        // The title alignment comes from AppConfig rather than from the layout.
        tvTitle.setGravity(AppConfig.labelGravity);
        edSearch.setTypeface(App.typefaceRegular);

        // The drawer's "Main" item passes an empty PAGE_TITLE and the start screens pass none:
        // both show the app name.
        String title = getIntent().getStringExtra("PAGE_TITLE");
        // A title with only spaces is kept but trimmed; null or empty falls back to the app name.
        tvTitle.setText(AppUtils.isNullOrEmpty(title) ? getString(R.string.app_name) : title.trim());
    }

    /**
     * Shows the dot on the bell while comments wait for the user's approval (pendingCommentsUrl
     * answers a "data" array), as CategoriesActivity does.
     */
    private void checkNotification() {
        // Offline, the bell is removed entirely and no request is made, so the dot is never
        // updated.
        if (!AppUtils.isNetworkAvailable()) {
            mLayoutNotifications.setVisibility(View.GONE);
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Only the first page is requested, which is enough to know whether any entry exists.
        params.put("page", "1");
        ApiRequester.getInstance().request(AppConfig.pendingCommentsUrl, ApiRequester.GET, params, new ResponseCallback() {
            @Override
            public void onFinish(ApiResult result) {
                try {
                    JSONObject jsonObject = new JSONObject(AppUtils.bodyToString(result.body));
                    // A response without "data" leaves the dot as it was; a body that is not JSON
                    // is only logged.
                    if (jsonObject.has("data")) {
                        JSONArray pending = jsonObject.getJSONArray("data");
                        mNotificationsDot.setVisibility(pending.length() > 0 ? View.VISIBLE : View.GONE);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        });
    }

    private void setOnclicks() {
        llMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses AppConfig.drawerSide, the same side onBackPressed checks, so the toggle and
                // back key work on one drawer.
                if (Drawer.isDrawerOpen(AppConfig.drawerSide)) {
                    Drawer.closeDrawer(AppConfig.drawerSide);
                } else {
                    Drawer.openDrawer(AppConfig.drawerSide);
                }
            }
        });

        mLayoutNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, NotificationsActivity.class));
            }
        });

        mLayoutSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE keeps the normal header's space in the layout while the search layer
                // covers it.
                headerSearchLayout.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.INVISIBLE);
                AppUtils.showKeyboard(MainActivity.this, edSearch);
            }
        });

        rippleClearSearch.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Each ripple runs one stage: a first tap clears typed text, a second closes the
                // search layer.
                disappearSearchLayout();
            }
        });

        edSearch.setOnEditorActionListener(this);

        mImgBtnMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free-form speech recognition; the answer comes back to onActivityResult under
                // request code 5.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // The recogniser language is the app's LANGUAGE, fa_IR when unset.
                String language = MySharedPreferences.getInstance().getString("LANGUAGE", "");
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, !AppUtils.isNullOrEmpty(language) ? language : "fa_IR");
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
                try {
                    // The keyboard is hidden only once an app has accepted the intent; with no
                    // recogniser, only the toast appears.
                    startActivityForResult(intent, 5);
                    AppUtils.hideKeyboard(MainActivity.this, edSearch);
                } catch (ActivityNotFoundException a) {
                    AppUtils.showToast(R.string.speech_not_supported);
                }
            }
        });

        actionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes with its animation before the camera or gallery takes over.
                floating_action_menu.close(true);
                AppUtils.recordVideo(MainActivity.this, PickerListener.REQUEST_CODE);
            }
        });

        actionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floating_action_menu.close(true);
                AppUtils.pickVideo(MainActivity.this, PickerListener.REQUEST_CODE);
            }
        });
    }

    /**
     * Two-stage, as in CategoriesActivity: text in the box is cleared first; with an empty box the
     * keyboard goes and the normal header comes back.
     */
    private void disappearSearchLayout() {
        if (!AppUtils.isNullOrEmpty(edSearch)) {
            edSearch.setText("");
        } else {
            AppUtils.hideKeyboard(this, edSearch);
            headerSearchLayout.setVisibility(View.INVISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions or a blank box return false and are left to the default editor handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && edSearch.getText().toString().trim().length() > 0) {
            AppUtils.hideKeyboard(this, edSearch);
            // Without a network, only the keyboard hides; the text and search layer stay and the
            // action still counts as handled.
            if (AppUtils.isNetworkAvailable(true)) {
                startActivity(new Intent(this, SearchActivity.class).putExtra("SearchKey", edSearch.getText().toString().trim()));
                // Clearing first makes disappearSearchLayout see an empty box, so the search layer
                // closes in one call instead of two.
                edSearch.setText("");
                disappearSearchLayout();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super first: it hands the drawer's QR scan (110) to NavigationDrawerFragment.
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Checked before the result code, so the no-animation return applies whatever the
            // player returned.
            if (requestCode == 12) {
                // Back from the full-screen player (started from a playlist row): it closed
                // without animation, and so does the return.
                overridePendingTransition(0, 0);
            } else if (resultCode == RESULT_OK && data != null) {
                if (requestCode == PickerListener.REQUEST_CODE) {
                    // Camera or gallery pick: the upload screen opens for a video file on disk.
                    UploadManagerUploadingModel uploadVideoModel = AppUtils.getUploadModel(this, data.getData());
                    if (uploadVideoModel != null) {
                        if (!new File(uploadVideoModel.getVIDEOPATH()).exists()) {
                            AppUtils.showToast(getString(R.string.video_not_valid));
                        } else {
                            Intent uploadIntent = new Intent(getApplicationContext(), UploadVideoActivity.class);
                            uploadIntent.putExtra("uploadVideoModel", uploadVideoModel);
                            startActivity(uploadIntent);
                        }
                    }
                } else if (requestCode == 5) {
                    // Voice search: the first result fills the box, ready to be sent.
                    ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (thingsYouSaid != null && thingsYouSaid.size() > 0) {
                        edSearch.setText(thingsYouSaid.get(0));
                        // Puts the cursor after the recognised text so typing continues at its
                        // end.
                        edSearch.setSelection(thingsYouSaid.get(0).length());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while handling a result is logged, and the activity stays as it was.
            AppUtils.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // As in CategoriesActivity: the search header, then the open action menu, then the open
        // drawer close first; only then does the activity finish.
        if (headerSearchLayout.getVisibility() == View.VISIBLE) {
            disappearSearchLayout();
        } else if (floating_action_menu.isOpened) {
            floating_action_menu.close(true);
        } else if (Drawer.isDrawerOpen(AppConfig.drawerSide)) {
            Drawer.closeDrawer(AppConfig.drawerSide);
        } else {
            // Finishes directly rather than calling super.onBackPressed.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closed without animation on pause, so the menu is already shut when the user comes back.
        if (floating_action_menu.isOpened) {
            floating_action_menu.close(false);
        }
    }
}
