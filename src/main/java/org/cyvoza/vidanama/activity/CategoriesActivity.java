/*
 * Shows one video category as a vertical list of module rows and gives it a search header, a
 * speech-input button, a notifications icon, a drawer toggle and a floating menu for recording or
 * picking a video to upload. onCreate runs setContentView (which also starts the pending-comments
 * check), initializeControlls, getIntents, setTypefaces and setOnclicks, then setMainListAdapter.
 * setMainListAdapter fetches the category panel, and its callback passes the body to
 * arrangeMainList, which turns each supported module into a row view held in objectList. The
 * static PullToResfresh flag is shared by the swipe listener, the request's onStart and
 * arrangeMainList. Search, the floating menu and the drawer are each closed by onBackPressed in
 * that order before the activity finishes.
 */
package org.cyvoza.vidanama.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.components.EighthComponent;
import org.cyvoza.vidanama.components.FifthComponent;
import org.cyvoza.vidanama.components.FirstComponent;
import org.cyvoza.vidanama.components.ForthComponent;
import org.cyvoza.vidanama.components.SecondComponent;
import org.cyvoza.vidanama.components.SeventhComponent;
import org.cyvoza.vidanama.components.SixthComponent;
import org.cyvoza.vidanama.components.ThirdComponent;
import org.cyvoza.vidanama.floatingactionmenu.FloatingActionButton;
import org.cyvoza.vidanama.floatingactionmenu.FloatingActionMenu;
import org.cyvoza.vidanama.model.UploadManagerUploadingModel;
import org.cyvoza.vidanama.model.VideoListModel;
import org.cyvoza.vidanama.utils.Animations;
import org.cyvoza.vidanama.utils.CustomListView;
import org.cyvoza.vidanama.utils.CustomSwipeToRefresh;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.webservices.COMMENT_MODEL;
import org.cyvoza.vidanama.webservices.Data_ModulesPage;
import org.cyvoza.vidanama.webservices.Module_data_modules_page;
import org.cyvoza.vidanama.webservices.ModulesPage;
import org.cyvoza.vidanama.webservices.RESOLUTION_IMAGE_SCREEN_SHOT;

import unnamed.ApiRequester;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ApiResult;
import unnamed.ResponseCallback;
import unnamed.TrackInfo;
import unnamed.ViewListAdapter;
import unnamed.PickerListener;

/**
 * Plugs into the drawer frame of BaseActivity rather than owning the whole window, and acts as the
 * search field's editor-action listener so that the keyboard's search key opens SearchActivity.
 */
public class CategoriesActivity extends BaseActivity implements TextView.OnEditorActionListener {

    /**
     * btn_menu is styled with the icon typeface; the two empty-state text views share the list
     * area with the no-connection layout.
     */
    private TextView btn_menu, tvTitle, tvEmpty, empty_tvConnectionError;
    /**
     * headerLayout and headerSearchLayout are swapped in and out by the search toggle;
     * headerLayout's id also anchors the empty and no-connection layouts below it.
     */
    private LinearLayout headerLayout, headerSearchLayout, llMenuButtonCategoriesActivity;
    private CustomSwipeToRefresh swipeView;
    private View mImgBtnMic, mLayoutSearch, mLayoutNotifications, mLayoutNotificationsActive;
    private RippleView rippleClearSearch;
    private CustomListView listViewMain;
    private SpinKitView PB_Loading;
    private RelativeLayout empty_LayoutParent;
    private Button empty_btnRetry;
    /**
     * Static, so one value is shared by every instance of this activity. The swipe listener sets
     * it to true, the request's onStart reads it to skip the centre spinner, and arrangeMainList
     * resets it to false.
     */
    private static boolean PullToResfresh = false;
    private EditText edSearch;
    /**
     * Row views built by arrangeMainList, in the order the server lists the modules; the
     * ViewListAdapter for the list is constructed from it.
     */
    private List<View> objectList;
    private DrawerLayout Drawer;

    private FloatingActionMenu floating_action_menu;
    private FloatingActionButton actionA;
    private FloatingActionButton actionB;

    /**
     * The order matters: the layout must be added before initializeControlls looks up its views,
     * and getIntents, setTypefaces and setOnclicks all use fields that initializeControlls
     * assigns.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is the activity's own no-argument setContentView, not the framework overload, so
        // the base class layout stays in place.
        setContentView();
        initializeControlls();
        getIntents();
        setTypefaces();
        setOnclicks();

        //get main list------------------------------------------------------------------------------
        setMainListAdapter();
    }

    /**
     * Inflates activity_categories with the frame as its parent but with attachToRoot false, so
     * the frame's layout params are applied; the view is then added by hand only when the frame
     * exists.
     */
    private void setContentView(){
        final FrameLayout frameLayout = findViewById(R.id.activity_frame);
        // The drawer is found in the window, outside the inflated category layout; the menu button
        // and onBackPressed use it.
        Drawer = findViewById(R.id.DrawerLayout);
        final LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View activityView = layoutInflater.inflate(R.layout.activity_categories, frameLayout, false);
        if (frameLayout != null) {
            frameLayout.addView(activityView);
        }
        // The request is sent from here, before initializeControlls assigns mLayoutNotifications
        // and mLayoutNotificationsActive, which the callback uses.
        CheckNotification();
    }

    /**
     * Asks for page 1 of pending comments and uses the size of the returned list to choose which
     * of the two notification icons to show.
     */
    private void CheckNotification() {
        Map<String, String> NotificationsParams = new HashMap<>();
        NotificationsParams.put("page", "1");
        ApiRequester.getInstance().request(AppConfig.pendingCommentsUrl, ApiRequester.GET, NotificationsParams, new ResponseCallback() {
            @Override
            public void onFinish(ApiResult result) {
                try {
                    // When the body has no "data" key, nothing changes, so the icons keep the
                    // visibility set in initializeControlls.
                    if (new JSONObject(result.body).has("data")) {
                        JSONObject jsonObject = new JSONObject(AppUtils.bodyToString(result.body));
                        String NotificationsList = jsonObject.getString("data");
                        // An anonymous TypeToken subclass keeps the generic element type at run
                        // time, so Gson builds COMMENT_MODEL objects rather than plain maps.
                        Type UNDemoListType = new TypeToken<List<COMMENT_MODEL>>() {
                        }.getType();
                        List<COMMENT_MODEL> NotificationsList_model = new Gson().fromJson(NotificationsList, UNDemoListType);
                        // An empty list shows the plain icon and any entry shows the active one;
                        // exactly one of the two ends up visible.
                        if (NotificationsList_model.size() == 0) {
                            mLayoutNotificationsActive.setVisibility(View.GONE);
                            mLayoutNotifications.setVisibility(View.VISIBLE);
                        } else {
                            mLayoutNotifications.setVisibility(View.GONE);
                            mLayoutNotificationsActive.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // Any parse or view error attaches the raw body to the crash reporter under
                    // this key before it is logged, and leaves the icons unchanged.
                    ACRA.getErrorReporter().putCustomData("CategoriesActivity->CheckNotificationFunction", result.body);
                    AppUtils.logException(e);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry an Intent are handled. Anything thrown while handling
        // them is logged, so a bad result cannot crash the screen.
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if ((resultCode == RESULT_OK) && (data != null)) {
                // Camera and gallery both launch with PickerListener.REQUEST_CODE, so either pick ends in the same
                // upload path. Code 5 is the speech request started from the mic button.
                if (requestCode == PickerListener.REQUEST_CODE) {
                    // A null model from AppUtils.getUploadModel ends handling silently, with no
                    // toast.
                    UploadManagerUploadingModel uploadVideoModel = AppUtils.getUploadModel(this, data.getData());

                    if (uploadVideoModel != null) {
                        // The file is checked on disk before the upload screen opens, because the
                        // picked URI can resolve to a path that does not exist.
                        if (!new File(uploadVideoModel.getVIDEOPATH()).exists()) {
                            AppUtils.showToast(getString(R.string.video_not_valid));
                        } else {
                            Intent UploadMovieIntent = new Intent(getApplicationContext(), UploadVideoActivity.class);
                            // putExtra only takes Serializable or Parcelable objects, so
                            // UploadManagerUploadingModel must be one of them for this to compile.
                            UploadMovieIntent.putExtra("uploadVideoModel", uploadVideoModel);
                            startActivity(UploadMovieIntent);
                        }
                    }
                } else if (requestCode == 5) {
                    // Only the first recognition result is used. setSelection places the cursor
                    // after it, so "cats" puts the cursor at 4.
                    ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    edSearch.setText(thingsYouSaid.get(0));
                    edSearch.setSelection(thingsYouSaid.get(0).length());
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Looks up every view, gives each one its fixed look and default visibility, and attaches the
     * refresh and retry listeners; setOnclicks adds the rest.
     */
    private void initializeControlls() {
        floating_action_menu = findViewById(R.id.floating_action_menu_category_activity);
        actionA = findViewById(R.id.action_a_category_activity);
        actionB = findViewById(R.id.action_b_category_activity);

        // A opens the camera and B opens the gallery. Both report back with request code PickerListener.REQUEST_CODE.
        actionA.setBackgroundResource(R.drawable.ic_record_video);
        actionB.setBackgroundResource(R.drawable.ic_gallery_video);

        actionA.setLabelText(getString(R.string.camera));
        actionB.setLabelText(getString(R.string.gallery));

        // The menu button slides in from the bottom and out to the bottom; the list's scroll
        // listener triggers these animations through showMenu and hideMenu.
        floating_action_menu.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(this, R.anim.show_from_bottom));
        floating_action_menu.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(this, R.anim.hide_to_bottom));
        // A touch outside the open menu closes it, in addition to the back-press and onPause
        // paths.
        floating_action_menu.setClosedOnTouchOutside(true);

        objectList = new ArrayList<>();

        headerLayout = findViewById(R.id.headerLayoutCategoriesActivity);
        headerSearchLayout = findViewById(R.id.headerSearchLayoutCategoriesActivity);
        mLayoutSearch = findViewById(R.id.Layout_Search_CategoriesActivity);
        mLayoutNotifications = findViewById(R.id.Layout_notifications_CategoriesActivity);
        mLayoutNotificationsActive = findViewById(R.id.Layout_notifications_active_CategoriesActivity);
        // With no network both notification icons start hidden. The pending-comments callback can
        // still make one visible if its response arrives.
        if (!AppUtils.isNetworkAvailable()) {
            mLayoutNotifications.setVisibility(View.GONE);
            mLayoutNotificationsActive.setVisibility(View.GONE);
        }
        llMenuButtonCategoriesActivity = findViewById(R.id.llMenuButtonCategoriesActivity);

        rippleClearSearch = findViewById(R.id.rippleClearSearchCategoriesActivity);

        btn_menu = findViewById(R.id.btn_menuCategoriesActivity);

        tvTitle = findViewById(R.id.tvTitleCategoriesActivity);
        // The title's alignment comes from app-wide config, not from the layout.
        tvTitle.setGravity(AppConfig.labelGravity);

        edSearch = findViewById(R.id.edSearchCategoriesActivity);
        edSearch.setTypeface(App.typefaceRegular);

        mImgBtnMic = findViewById(R.id.ImgBtn_Mic);

        listViewMain = findViewById(R.id.listViewMainCategoriesActivity);
        swipeView = findViewById(R.id.swipe);
        swipeView.setColorSchemeResources(R.color.green1, R.color.green2,
                R.color.green3, R.color.green4);
        // The flag is raised before reloading so that onStart leaves the centre spinner hidden,
        // because the swipe indicator already shows progress.
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PullToResfresh = true;
                setMainListAdapter();
            }
        });

        PB_Loading = findViewById(R.id.progress_view);
        // The spinner is centred both ways in its RelativeLayout parent, whatever the layout file
        // says.
        RelativeLayout.LayoutParams relativeParamsPB = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParamsPB.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeParamsPB.addRule(RelativeLayout.CENTER_VERTICAL);
        PB_Loading.setLayoutParams(relativeParamsPB);

        // One LayoutParams object is given to both tvEmpty and the no-connection layout. Later
        // empty-state paths replace it with fresh params that also sit below headerLayout.
        RelativeLayout.LayoutParams relativeParamsMainLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeParamsMainLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

        tvEmpty = findViewById(R.id.tvEmpty);
        tvEmpty.setText(getString(R.string.no_items));
        tvEmpty.setLayoutParams(relativeParamsMainLayout);

        empty_LayoutParent = findViewById(R.id.layoutNoConnection);
        empty_tvConnectionError = findViewById(R.id.tvConnectionError);
        RippleView rippleRetry = findViewById(R.id.rippleRetry);
        empty_btnRetry = findViewById(R.id.btnRetry);
        empty_LayoutParent.setLayoutParams(relativeParamsMainLayout);
        // The no-connection layout starts hidden; setMainListAdapter shows it when offline and
        // arrangeMainList shows it when the status code is -1.
        empty_LayoutParent.setVisibility(View.GONE);

        rippleRetry.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Retry does nothing while offline. Otherwise it restarts this activity with the
                // same intent and no transition, then finishes the old one, so the title, category
                // id and list all reload from scratch.
                if (AppUtils.isNetworkAvailable(true)) {
                    startActivity(getIntent());
                    overridePendingTransition(0, 0);
                    finish();
                }
            }
        });
    }

    /**
     * All fonts come from static typefaces held by App; btn_menu gets the icon font.
     */
    private void setTypefaces() {
        tvTitle.setTypeface(App.typefaceMedium);
        tvEmpty.setTypeface(App.typefaceLight);
        empty_tvConnectionError.setTypeface(App.typefaceRegular);
        btn_menu.setTypeface(App.typefaceIcons);
        empty_btnRetry.setTypeface(App.typefaceMedium);
    }

    private void getIntents() {
        // The caller must put a PAGE_TITLE string extra; it is trimmed before display.
        tvTitle.setText(getIntent().getStringExtra("PAGE_TITLE").trim());
    }

    /**
     * Loads the category's module panel when online; when offline it stops the swipe indicator and
     * shows the no-connection layout instead.
     */
    private void setMainListAdapter() {
        if (AppUtils.isNetworkAvailable(false)) {
            // A missing extra gives -1. The id is stored globally in AppConfig.lastCategoryId
            // before the request, and 12, for example, builds
            // "/module/home/m0-category_id:12.panel".
            int videoCategoryId = getIntent().getIntExtra("CategoriesMenuId", -1);

            AppConfig.lastCategoryId = videoCategoryId;

            String getUrl = "/module/home/m0-category_id:" + videoCategoryId + ".panel";
            ApiRequester.getInstance().request(AppConfig.apiBaseUrl + getUrl, ApiRequester.GET, new ResponseCallback() {
                @Override
                public void onStart() {
                    if (!PullToResfresh) {
                        PB_Loading.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFinish(ApiResult result) {
                    // The body is normalised with AppUtils.bodyToString and passed on whole;
                    // arrangeMainList decides from it between rows, the no-connection layout and
                    // an error.
                    String body = AppUtils.bodyToString(result.body);
                    arrangeMainList(body);
                }
            });
        } else {
            // The offline branch leaves the current adapter and the PullToResfresh flag as they
            // are.
            swipeView.setRefreshing(false);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The layout is placed below headerLayout so that the header stays usable while the
            // error shows.
            relativeParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
            empty_LayoutParent.setLayoutParams(relativeParams);
            empty_LayoutParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches every user-action listener. It needs the views that initializeControlls assigned.
     */
    private void setOnclicks() {
        mImgBtnMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free-form recognition, with the language taken from the stored "LANGUAGE"
                // preference or "fa_IR" when that is null or empty.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                        !AppUtils.isNullOrEmpty(MySharedPreferences.getInstance().getString("LANGUAGE", "")) ?
                                MySharedPreferences.getInstance().getString("LANGUAGE", "") : "fa_IR");
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
                try {
                    // Request code 5 is the value onActivityResult checks to route the spoken text
                    // into the search field. The keyboard is hidden only when a recognizer was
                    // found.
                    startActivityForResult(intent, 5);
                    AppUtils.hideKeyboard(CategoriesActivity.this, edSearch);
                } catch (ActivityNotFoundException a) {
                    // Devices with no speech recognizer get a toast instead.
                    AppUtils.showToast(R.string.speech_not_supported);
                }
            }
        });

        listViewMain.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Holds the first visible position from the last callback. It starts at 0, so the
            // first scroll down hides the menu.
            private int previousFirstVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only when the list sits at its very top, so a
                // downward drag in the middle of the list scrolls instead of reloading.
                boolean enable = false;
                // With no child views, enable stays false, so an empty list cannot be pulled to
                // refresh.
                if (listViewMain != null && listViewMain.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listViewMain.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listViewMain.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeView.setEnabled(enable);

                // Moving from position 3 to 4 hides the floating menu, moving from 4 to 2 shows
                // it, and an unchanged position leaves it as it is.
                if (firstVisibleItem > previousFirstVisible) {
                    floating_action_menu.hideMenu();
                } else if (firstVisibleItem < previousFirstVisible) {
                    floating_action_menu.showMenu();
                }
                previousFirstVisible = firstVisibleItem;
            }
        });

        actionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is closed with animation before the camera or gallery opens, so it is
                // not left open when the user returns.
                floating_action_menu.close(true);
                AppUtils.recordVideo(CategoriesActivity.this, PickerListener.REQUEST_CODE);
            }
        });

        actionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floating_action_menu.close(true);
                AppUtils.pickVideo(CategoriesActivity.this, PickerListener.REQUEST_CODE);
            }
        });

        rippleClearSearch.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                disappearSearchLayout();
            }
        });

        // Keyboard actions go to onEditorAction, which only reacts to the search action.
        edSearch.setOnEditorActionListener(this);

        mLayoutSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The check is against INVISIBLE, not GONE, so the search header must start
                // INVISIBLE for the first tap to open it.
                if (headerSearchLayout.getVisibility() == View.INVISIBLE) {
                    headerSearchLayout.setVisibility(View.VISIBLE);
                    headerLayout.setVisibility(View.INVISIBLE);

                    // After a 200 delay the title and menu button are removed and the keyboard is
                    // forced open with focus in the field. The delay lets the header swap show
                    // first.
                    App.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvTitle.setVisibility(View.GONE);
                            btn_menu.setVisibility(View.GONE);

                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                            edSearch.requestFocus();
                        }
                    }, 200);
                } else {
                    // This branch only swaps the two headers back; disappearSearchLayout is the
                    // path that also restores tvTitle and btn_menu.
                    headerSearchLayout.setVisibility(View.INVISIBLE);
                    headerLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Both icons open the same NotificationsActivity; they differ only in look, which
        // CheckNotification picks.
        mLayoutNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CategoriesActivity.this, NotificationsActivity.class));
            }
        });

        mLayoutNotificationsActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CategoriesActivity.this, NotificationsActivity.class));
            }
        });

        // Toggles the drawer on the configured side.
        llMenuButtonCategoriesActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer side is AppConfig.drawerSide here and in onBackPressed. Both must
                // use the same value.
                if (Drawer.isDrawerOpen(AppConfig.drawerSide)) {
                    Drawer.closeDrawer(AppConfig.drawerSide);
                } else {
                    Drawer.openDrawer(AppConfig.drawerSide);
                }
            }
        });
    }

    /**
     * Works in two steps. When the field holds text it only clears it; when it is empty it hides
     * the keyboard and, 200 later, restores the normal header, menu button and title. A second
     * call therefore closes what the first only cleared.
     */
    public void disappearSearchLayout() {
        if (!AppUtils.isNullOrEmpty(edSearch)) {
            edSearch.setText("");
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edSearch.getWindowToken(), 0);

            App.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    headerSearchLayout.setVisibility(View.INVISIBLE);
                    headerLayout.setVisibility(View.VISIBLE);
                    btn_menu.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.VISIBLE);
                }
            }, 200);
        }
    }

    /**
     * Returns true only for the search action with non-blank text, even when offline, so the
     * keyboard action counts as consumed; any other action returns false and keeps its default
     * handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The query is trimmed, so "  cat " is sent as "cat" and a field of only spaces is
            // ignored.
            if (edSearch.getText().toString().trim().length() > 0) {
                AppUtils.hideKeyboard(CategoriesActivity.this, edSearch);

                if (AppUtils.isNetworkAvailable(true)) {
                    startActivity(new Intent(this, SearchActivity.class).putExtra("SearchKey", edSearch.getText().toString().trim()));
                    // Here the field still holds the query, so this call clears the text and does
                    // not close the search header.
                    disappearSearchLayout();
                    // The offsets come from the views' current widths; a 48 wide button and a 300
                    // wide title give -48 with 500 and -252 with 700.
                    Animations.StartAnim(btn_menu, -btn_menu.getWidth(), 500);
                    Animations.StartAnim(tvTitle, -(tvTitle.getWidth() - btn_menu.getWidth()), 700);
                }
                result = true;
            }
        }

        return result;
    }

    /**
     * Turns the panel response into list rows. Loading indicators and the pull flag are reset
     * first, so every outcome, including an exception, stops both spinners.
     */
    private void arrangeMainList(String mainMenuBody) {
        PB_Loading.setVisibility(View.GONE);
        swipeView.setRefreshing(false);
        PullToResfresh = false;

        try {
            ModulesPage mainMenuModel = new Gson().fromJson(mainMenuBody, ModulesPage.class);
            // A null model, as Gson returns for an empty body, counts as status 0 and goes to the
            // error branch.
            int STATUS_CODE = mainMenuModel != null ? mainMenuModel.getCode() : 0;

            if (STATUS_CODE == 200) {
                // The old adapter, which was built on objectList, is detached before that list is
                // cleared and refilled.
                listViewMain.setAdapter(null);

                objectList.clear();
                // Only modules whose model is "Contents" or "Channels" and whose module data is
                // non-empty make a row, and a layout name not matched below makes none. Rows keep
                // the server's order.
                for (Data_ModulesPage mainMenuPageModelData : mainMenuModel.getData()) {
                    if (mainMenuPageModelData.getModule().getModel().equals("Contents") ||
                            mainMenuPageModelData.getModule().getModel().equals("Channels")) {
                        if ((mainMenuPageModelData.getModule_data() != null) && (mainMenuPageModelData.getModule_data().size() > 0)) {

                            switch (mainMenuPageModelData.getModule().getLayout()) {
                                // Parallel lists, one entry per item at the same index. For
                                // Contents every list grows; for Channels only titles,
                                // descriptions, ids and previews do, so the price, duration and
                                // timestamp lists stay empty.
                                case "hscroll_tiny_full": {
                                    SecondComponent secondComponent = new SecondComponent(CategoriesActivity.this);
                                    List<String> row_titlesAL = new ArrayList<>();
                                    List<String> row_title_channelsAL = new ArrayList<>();
                                    List<String> row_idAL = new ArrayList<>();
                                    List<String> previewAL = new ArrayList<>();
                                    List<String> durationAL = new ArrayList<>();
                                    List<String> financial_statusAL = new ArrayList<>();
                                    List<String> amountAL = new ArrayList<>();
                                    List<String> purchasedAL = new ArrayList<>();
                                    List<Long> timestampAL = new ArrayList<>();
                                    String model = mainMenuPageModelData.getModule().getModel();
                                    for (Module_data_modules_page mainMenuPageModelDataModuleData : mainMenuPageModelData.getModule_data()) {
                                        row_titlesAL.add(mainMenuPageModelDataModuleData.getTitle().trim());
                                        row_title_channelsAL.add(mainMenuPageModelDataModuleData.getDescription().trim());
                                        row_idAL.add(mainMenuPageModelDataModuleData.getId());
                                        // Each item chooses its fields from the module's model.
                                        // Preview is the 320 size of the first screenshot for
                                        // Contents or of the photo for Channels.
                                        switch (mainMenuPageModelData.getModule().getModel()) {
                                            case "Contents":
                                                financial_statusAL.add(mainMenuPageModelDataModuleData.getFinancial_status());
                                                amountAL.add(mainMenuPageModelDataModuleData.getAmount());
                                                purchasedAL.add(mainMenuPageModelDataModuleData.getPurchased());
                                                durationAL.add(mainMenuPageModelDataModuleData.getDuration());
                                                // A Contents item with no screenshots throws here.
                                                // The outer catch logs it and restores the list with
                                                // the rows built so far, or the empty message.
                                                previewAL.add(mainMenuPageModelDataModuleData.getScreenshots().get(0).getSize320());
                                                timestampAL.add(mainMenuPageModelDataModuleData.getTimestamp());
                                                break;
                                            case "Channels":
                                                previewAL.add(mainMenuPageModelDataModuleData.getPhoto().getSize320());
                                                break;
                                        }
                                    }

                                    // Takes the module id, title and item limit from the module
                                    // options, plus the lists; the last argument is always "-1"
                                    // here.
                                    View secondView = secondComponent.populate(
                                            mainMenuPageModelData.getModule().getId(),
                                            mainMenuPageModelData.getModule().getTitle(),
                                            mainMenuPageModelData.getModule_options().getLimit(),
                                            previewAL, row_titlesAL, model, row_idAL, timestampAL, durationAL, financial_statusAL, amountAL, purchasedAL, "-1");
                                    objectList.add(secondView);
                                    break;
                                }
                                // The smallest layout passes only ids and preview URLs with the
                                // model and module title.
                                case "hscroll_tiny": {
                                    ForthComponent forthComponent = new ForthComponent(CategoriesActivity.this);
                                    String model = mainMenuPageModelData.getModule().getModel();
                                    List<String> row_idAL = new ArrayList<>();
                                    List<String> previewAL = new ArrayList<>();
                                    for (Module_data_modules_page mainMenuPageModelDataModuleData : mainMenuPageModelData.getModule_data()) {
                                        row_idAL.add(mainMenuPageModelDataModuleData.getId());
                                        switch (mainMenuPageModelData.getModule().getModel()) {
                                            case "Contents":
                                                previewAL.add(mainMenuPageModelDataModuleData.getScreenshots().get(0).getSize320());
                                                break;
                                            case "Channels":
                                                previewAL.add(mainMenuPageModelDataModuleData.getPhoto().getSize320());
                                                break;
                                        }
                                    }

                                    View forthView = forthComponent.populate(model,
                                            mainMenuPageModelData.getModule().getTitle(),
                                            previewAL, row_idAL);
                                    objectList.add(forthView);
                                    break;
                                }
                                // Builds the same lists as hscroll_tiny_full but passes no item
                                // limit.
                                case "vscroll_exp": {
                                    FifthComponent fifthComponent = new FifthComponent(CategoriesActivity.this);
                                    String model = mainMenuPageModelData.getModule().getModel();
                                    List<String> row_titlesAL = new ArrayList<>();
                                    List<String> row_title_channelsAL = new ArrayList<>();
                                    List<String> row_idAL = new ArrayList<>();
                                    List<String> previewAL = new ArrayList<>();
                                    List<String> durationAL = new ArrayList<>();
                                    List<String> financial_statusAL = new ArrayList<>();
                                    List<String> amountAL = new ArrayList<>();
                                    List<String> purchasedAL = new ArrayList<>();
                                    List<Long> timestampAL = new ArrayList<>();
                                    for (Module_data_modules_page mainMenuPageModelDataModuleData : mainMenuPageModelData.getModule_data()) {
                                        row_titlesAL.add(mainMenuPageModelDataModuleData.getTitle().trim());
                                        row_title_channelsAL.add(mainMenuPageModelDataModuleData.getDescription().trim());
                                        row_idAL.add(mainMenuPageModelDataModuleData.getId());
                                        switch (mainMenuPageModelData.getModule().getModel()) {
                                            case "Contents":
                                                financial_statusAL.add(mainMenuPageModelDataModuleData.getFinancial_status());
                                                amountAL.add(mainMenuPageModelDataModuleData.getAmount());
                                                purchasedAL.add(mainMenuPageModelDataModuleData.getPurchased());
                                                durationAL.add(mainMenuPageModelDataModuleData.getDuration());
                                                previewAL.add(mainMenuPageModelDataModuleData.getScreenshots().get(0).getSize320());
                                                timestampAL.add(mainMenuPageModelDataModuleData.getTimestamp());
                                                break;
                                            case "Channels":
                                                previewAL.add(mainMenuPageModelDataModuleData.getPhoto().getSize320());
                                                break;
                                        }
                                    }

                                    View fifthView = fifthComponent.bind(
                                            mainMenuPageModelData.getModule().getId(),
                                            mainMenuPageModelData.getModule().getTitle(),
                                            previewAL, row_titlesAL, model, row_idAL, timestampAL, durationAL, financial_statusAL, amountAL, purchasedAL, "-1");
                                    objectList.add(fifthView);
                                    break;
                                }
                                // keywordsAL is filled from getLikes for both models, and there is
                                // no timestamp list in this layout.
                                case "hscroll_tiny_titleOnly": {
                                    SixthComponent sixthComponent = new SixthComponent(CategoriesActivity.this);
                                    List<String> row_titlesAL = new ArrayList<>();
                                    List<String> row_idAL = new ArrayList<>();
                                    List<String> previewAL = new ArrayList<>();
                                    List<String> keywordsAL = new ArrayList<>();
                                    List<String> durationAL = new ArrayList<>();
                                    List<String> financial_statusAL = new ArrayList<>();
                                    List<String> amountAL = new ArrayList<>();
                                    List<String> purchasedAL = new ArrayList<>();
                                    String model = mainMenuPageModelData.getModule().getModel();
                                    for (Module_data_modules_page mainMenuPageModelDataModuleData : mainMenuPageModelData.getModule_data()) {
                                        row_titlesAL.add(mainMenuPageModelDataModuleData.getTitle().trim());
                                        row_idAL.add(mainMenuPageModelDataModuleData.getId());
                                        // Filled for every item before the model switch, so it
                                        // stays the same length as titles and ids.
                                        keywordsAL.add(mainMenuPageModelDataModuleData.getLikes());
                                        switch (mainMenuPageModelData.getModule().getModel()) {
                                            case "Contents":
                                                financial_statusAL.add(mainMenuPageModelDataModuleData.getFinancial_status());
                                                amountAL.add(mainMenuPageModelDataModuleData.getAmount());
                                                purchasedAL.add(mainMenuPageModelDataModuleData.getPurchased());
                                                durationAL.add(mainMenuPageModelDataModuleData.getDuration());
                                                previewAL.add(mainMenuPageModelDataModuleData.getScreenshots().get(0).getSize320());
                                                break;
                                            case "Channels":
                                                previewAL.add(mainMenuPageModelDataModuleData.getPhoto().getSize320());
                                                break;
                                        }
                                    }

                                    View sixthView = sixthComponent.createView(
                                            mainMenuPageModelData.getModule().getId(),
                                            mainMenuPageModelData.getModule().getTitle(),
                                            mainMenuPageModelData.getModule_options().getLimit(),
                                            previewAL, row_titlesAL, model, row_idAL, keywordsAL, durationAL, financial_statusAL, amountAL, purchasedAL, "-1");
                                    objectList.add(sixthView);
                                    break;
                                }
                                // Visit counts and payment URLs are collected for every item
                                // before the model switch, so they line up with titles and ids for
                                // both models.
                                case "hscroll_big": {
                                    ThirdComponent thirdComponent = new ThirdComponent(CategoriesActivity.this);
                                    String model = mainMenuPageModelData.getModule().getModel();
                                    List<String> row_titlesAL = new ArrayList<>();
                                    List<String> row_title_channelsAL = new ArrayList<>();
                                    List<String> row_idAL = new ArrayList<>();
                                    List<String> previewAL = new ArrayList<>();
                                    List<String> row_videosCountAL = new ArrayList<>();
                                    List<String> durationAL = new ArrayList<>();
                                    List<String> financial_statusAL = new ArrayList<>();
                                    List<String> amountAL = new ArrayList<>();
                                    List<String> payment_urlAL = new ArrayList<>();
                                    List<String> purchasedAL = new ArrayList<>();
                                    for (Module_data_modules_page mainMenuPageModelDataModuleData : mainMenuPageModelData.getModule_data()) {
                                        row_titlesAL.add(mainMenuPageModelDataModuleData.getTitle().trim());
                                        row_title_channelsAL.add(mainMenuPageModelDataModuleData.getDescription().trim());
                                        row_idAL.add(mainMenuPageModelDataModuleData.getId());
                                        row_videosCountAL.add(mainMenuPageModelDataModuleData.getVisited());
                                        payment_urlAL.add(mainMenuPageModelDataModuleData.getPayment_url());
                                        switch (mainMenuPageModelData.getModule().getModel()) {
                                            case "Contents":
                                                financial_statusAL.add(mainMenuPageModelDataModuleData.getFinancial_status());
                                                amountAL.add(mainMenuPageModelDataModuleData.getAmount());
                                                purchasedAL.add(mainMenuPageModelDataModuleData.getPurchased());
                                                durationAL.add(mainMenuPageModelDataModuleData.getDuration());
                                                previewAL.add(mainMenuPageModelDataModuleData.getScreenshots().get(0).getSize320());
                                                break;
                                            case "Channels":
                                                previewAL.add(mainMenuPageModelDataModuleData.getPhoto().getSize320());
                                                break;
                                        }
                                    }

                                    // This is the only layout that passes descriptions, visit
                                    // counts and payment URLs to its component.
                                    View thirdView = thirdComponent.returnThirdType(
                                            mainMenuPageModelData.getModule().getId(),
                                            mainMenuPageModelData.getModule().getTitle(),
                                            mainMenuPageModelData.getModule_options().getLimit(),
                                            previewAL, row_titlesAL, row_title_channelsAL, model, row_idAL, row_videosCountAL, durationAL, financial_statusAL, amountAL, purchasedAL, payment_urlAL, "-1");
                                    objectList.add(thirdView);
                                    break;
                                }
                                // Builds one TrackInfo per item, filled from the item's user: id
                                // into title, 96 avatar URL into subtitle, item title into
                                // imageUrl, follow flag into mediaUri.
                                case "horizontal_suggest_follow": {
                                    EighthComponent EighthComponent = new EighthComponent(CategoriesActivity.this);
                                    List<TrackInfo> rows = new ArrayList<>();

                                    for (Module_data_modules_page mainMenuPageModelDataModuleData : mainMenuPageModelData.getModule_data()) {
                                        TrackInfo item = new TrackInfo();

                                        // The fields are assigned exactly as written;
                                        // EighthComponent.createView reads them under these names.
                                        item.title = mainMenuPageModelDataModuleData.getId();
                                        item.subtitle = mainMenuPageModelDataModuleData.getUsers().getAvatar().getSize96();

                                        // The full name is the name, a space, then the family
                                        // name, with blank parts replaced by "". For example, "A"
                                        // and "B" give "A B", and "A" alone gives "A " with a
                                        // trailing space. When AppUtils.isNullOrEmpty rejects the
                                        // result, the nickname in parentheses is used.
                                        String FullName = (AppUtils.isNullOrEmpty(mainMenuPageModelDataModuleData.getUsers().getName()) ? "" : mainMenuPageModelDataModuleData.getUsers().getName().trim()) + " " + (AppUtils.isNullOrEmpty(mainMenuPageModelDataModuleData.getUsers().getFamily()) ? "" : mainMenuPageModelDataModuleData.getUsers().getFamily().trim());
                                        // Example: name and family both blank give " ", and
                                        // whether the nickname is used then depends on how
                                        // AppUtils.isNullOrEmpty treats that single space.
                                        item.description = !AppUtils.isNullOrEmpty(FullName) ? FullName : "(" + mainMenuPageModelDataModuleData.getUsers().getNickname().trim() + ")";

                                        item.imageUrl = mainMenuPageModelDataModuleData.getTitle();
                                        item.mediaUri = mainMenuPageModelDataModuleData.getIsFollowed();
                                        rows.add(item);
                                    }

                                    View thirdView = EighthComponent.createView(mainMenuPageModelData.getModule().getTitle(), rows);
                                    objectList.add(thirdView);
                                    break;
                                }
                                // Unlike the other layouts, the banner gets whole image objects,
                                // the first screenshot or the photo, rather than one 320 URL, so
                                // the component can choose a size.
                                case "banner": {
                                    FirstComponent firstComponent = new FirstComponent(CategoriesActivity.this);
                                    String model = mainMenuPageModelData.getModule().getModel();
                                    List<String> row_idAL = new ArrayList<>();
                                    List<String> row_titlesAL = new ArrayList<>();
                                    List<RESOLUTION_IMAGE_SCREEN_SHOT> previewAL = new ArrayList<>();
                                    for (Module_data_modules_page mainMenuPageModelDataModuleData : mainMenuPageModelData.getModule_data()) {
                                        row_idAL.add(mainMenuPageModelDataModuleData.getId());
                                        row_titlesAL.add(mainMenuPageModelDataModuleData.getTitle().trim());
                                        switch (mainMenuPageModelData.getModule().getModel()) {
                                            case "Contents":
                                                previewAL.add(mainMenuPageModelDataModuleData.getScreenshots().get(0));
                                                break;
                                            case "Channels":
                                                previewAL.add(mainMenuPageModelDataModuleData.getPhoto());
                                                break;
                                        }
                                    }

                                    View firstView = firstComponent.populate(previewAL, model, row_titlesAL, row_idAL);
                                    objectList.add(firstView);
                                    break;
                                }
                                // Every item is read as video content whatever the module's model.
                                // Each item becomes a VideoListModel with its time formatted by
                                // AppUtils.formatTimestamp.
                                case "big_horizontal_pager": {
                                    SeventhComponent SeventhComponent = new SeventhComponent(CategoriesActivity.this);
                                    List<VideoListModel> data = new ArrayList<>();
                                    for (Module_data_modules_page mainMenuPageModelDataModuleData : mainMenuPageModelData.getModule_data()) {
                                        VideoListModel videoListModel = new VideoListModel(true, false);
                                        videoListModel.setVideo_id(mainMenuPageModelDataModuleData.getId());
                                        videoListModel.setTimerecorded(AppUtils.formatTimestamp(mainMenuPageModelDataModuleData.getTimestamp()));
                                        videoListModel.setFinancial_status(mainMenuPageModelDataModuleData.getFinancial_status());
                                        videoListModel.setPurchased(mainMenuPageModelDataModuleData.getPurchased());
                                        videoListModel.setAmount(mainMenuPageModelDataModuleData.getAmount());
                                        videoListModel.setDuration(mainMenuPageModelDataModuleData.getDuration());
                                        // This is the only layout that guards screenshots: a null
                                        // or empty list gives an empty preview instead of
                                        // throwing.
                                        videoListModel.setScreenshot(mainMenuPageModelDataModuleData.getScreenshots() != null && mainMenuPageModelDataModuleData.getScreenshots().size() > 0 ? mainMenuPageModelDataModuleData.getScreenshots().get(0).getSize320() : "");
                                        videoListModel.setContentUri(mainMenuPageModelDataModuleData.getAddress());
                                        videoListModel.setPayment_url(mainMenuPageModelDataModuleData.getPayment_url());
                                        videoListModel.setTitle(mainMenuPageModelDataModuleData.getTitle());
                                        data.add(videoListModel);
                                    }

                                    View SeventhView = SeventhComponent.createPagerView(data);
                                    objectList.add(SeventhView);
                                    break;
                                }
                            }
                        }
                    }
                }
                // No rows after the loop puts "no items" below the header, for example when every
                // module is of another model or has no data.
                if (objectList.size() == 0) {
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    relativeParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
                    tvEmpty.setLayoutParams(relativeParams);
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                }

                // A new adapter is set even for an empty list, replacing the null set earlier.
                listViewMain.setAdapter(new ViewListAdapter(objectList));
            } else if (STATUS_CODE == -1) {
                listViewMain.setAdapter(null);

                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                relativeParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
                empty_LayoutParent.setLayoutParams(relativeParams);
                empty_LayoutParent.setVisibility(View.VISIBLE);
            } else {
                // In this branch objectList was not cleared and the adapter was not changed, so
                // rows from the last successful load stay on screen and decide whether "no items"
                // shows.
                if (objectList.size() == 0) {
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    relativeParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
                    tvEmpty.setLayoutParams(relativeParams);
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                }

                // The raw body is handed to AppUtils.showErrorMessage, which builds the message
                // the user sees.
                AppUtils.showErrorMessage(this, AppUtils.bodyToString(mainMenuBody));
            }
        } catch (Exception e) {
            // Any exception keeps the rows built before the failure. If the third module throws,
            // for example, the first two still show; with none built, "no items" shows.
            AppUtils.logException(e);
            listViewMain.setAdapter(new ViewListAdapter(objectList));
            tvEmpty.setVisibility(objectList.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each press closes one layer, in the order search header, floating menu, drawer; only when
     * none is open does the activity finish.
     */
    @Override
    public void onBackPressed() {
        if (headerSearchLayout.getVisibility() == View.VISIBLE) {
            disappearSearchLayout();
            // Plays the same header animation as a submitted search.
            Animations.StartAnim(btn_menu, -btn_menu.getWidth(), 500);
            Animations.StartAnim(tvTitle, -(tvTitle.getWidth() - btn_menu.getWidth()), 700);
        } else if (floating_action_menu.isOpened) {
            floating_action_menu.close(true);
        } else if (Drawer.isDrawerOpen(AppConfig.drawerSide)) {
            Drawer.closeDrawer(AppConfig.drawerSide);
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        // Closes search before stopping so the normal header shows on return; a field with text is
        // only cleared, following disappearSearchLayout's two steps.
        disappearSearchLayout();

        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The menu closes without animation here because the screen is going to the background.
        if (floating_action_menu.isOpened) {
            floating_action_menu.close(false);
        }
    }

}
