/*
 * Builds and drives the app's side navigation drawer: a profile header, an expandable menu whose
 * groups open screens or actions and whose categories group lists cached categories, and a footer
 * with exit, language and settings rows. The host activity attaches the fragment (onAttach stores
 * it as mActivity) and must hand over its DrawerLayout through setUp before any drawer-closing
 * path runs. onViewCreated reads the login type once, sizes the header, footer and list from the
 * screen dimensions, and calls notifyDrawerAdapter to build the menu lists and adapter. Click
 * listeners route taps to activities, network requests or a share tooltip. onResume and onPause
 * refresh the header and register for EventBus events that rebuild the menu or refresh the avatar
 * and name.
 */
package org.cyvoza.vidanama.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.ACTION_CATEGORIES;
import org.cyvoza.vidanama.EventBusModel.NavigationDrawerFragment_Update;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.CategoriesActivity;
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.activity.DownloadManagerActivity;
import org.cyvoza.vidanama.activity.FavoriteActivity;
import org.cyvoza.vidanama.activity.LanguageSettingsActivity;
import org.cyvoza.vidanama.activity.MainActivity;
import org.cyvoza.vidanama.activity.MyPurchasesActivity;
import org.cyvoza.vidanama.activity.PlayListActivity;
import org.cyvoza.vidanama.activity.SettingsActivity;
import org.cyvoza.vidanama.activity.SignInByMobileNumberActivity;
import org.cyvoza.vidanama.activity.UploadManagerActivity;
import org.cyvoza.vidanama.activity.WalletActivity;
import org.cyvoza.vidanama.dialog.MyProgressDialog;
import org.cyvoza.vidanama.model.DrawerMenuModel;
import org.cyvoza.vidanama.qrcode.CaptureActivity;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;

import unnamed.IconDrawable;
import unnamed.ImageLoader;
import unnamed.BackgroundJobs;
import unnamed.ResponseCallback;
import unnamed.PermissionCallback;
import unnamed.AppConfig;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppUtils;
import unnamed.ActivityTarget;
import unnamed.Placement;
import unnamed.ChooserSheet;
import unnamed.DialogItem;

/**
 * Lifecycle order matters here: onAttach supplies mActivity, onViewCreated builds the views and
 * menu, setUp supplies the drawer, and onResume/onPause bracket event delivery.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Set only through setUp and read by the exit row, the share item and onPause to close the
     * drawer, so setUp has to run before any of those paths.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Host activity captured in onAttach; used as the Context for intents, inflaters and icons,
     * and as the activity finished when a menu choice replaces the current screen.
     */
    private Activity mActivity;
    private TextView tvAppVersion;
    private SelectableRoundedImageView profileImage;
    private TextView TextLayout;
    private TextView tv_signin_signup, tv_Phone_Email;
    /**
     * Drawer width in pixels, 80% of App.screenWidth; for a 1080-pixel-wide screen this is 864.
     * The header, footer and list layout params all use it so the three line up.
     */
    private int menu_width;
    private LinearLayout llFooterPanel;
    /**
     * Measured height of the footer panel, filled in once by getFooterHeight and used as the
     * list's bottom margin.
     */
    private int footer_height;
    /**
     * Top-level menu entries in display order, recreated by each notifyDrawerAdapter call; both
     * click listeners index it with the group position they receive.
     */
    List<DrawerMenuModel> groupItems;
    /**
     * Children of each group keyed by the group's title; every group gets an entry (empty for all
     * but categories), so titles must be distinct for each group to keep its own list.
     */
    HashMap<String, List<DrawerMenuModel>> groupSubitems;
    private ExpandableListView myExpandableListView;

    /**
     * Side the drawer opens from and the avatar aligns to: RIGHT by default, switched to LEFT in
     * onViewCreated when AppConfig.leftToRight is set. onPause checks the drawer on this side.
     */
    private int avatarGravity = Gravity.RIGHT;
    /**
     * Login type read once from the TYPE preference in onViewCreated, defaulting to SignupAsGuest;
     * only the value Signup unlocks the member rows. Later menu rebuilds reuse this snapshot
     * instead of re-reading the preference.
     */
    private String Status_type;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks the fragment as taking part in the options menu so the host forwards menu
        // callbacks to it.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (AppConfig.leftToRight) {
            avatarGravity = Gravity.LEFT;
        }
        Status_type = MySharedPreferences.getInstance().getString("TYPE", "SignupAsGuest");

        myExpandableListView = (ExpandableListView) view.findViewById(R.id.exp_my_groups);
        llFooterPanel = (LinearLayout) view.findViewById(R.id.llFooterPanel);
        tvAppVersion = (TextView) view.findViewById(R.id.tvAppVersion);

        final RelativeLayout rlMenuExit = (RelativeLayout) view.findViewById(R.id.rlMenuExit);
        final RelativeLayout rlMenuLanguage = (RelativeLayout) view.findViewById(R.id.rlMenuLanguage);
        final RelativeLayout rlMenuSettings = (RelativeLayout) view.findViewById(R.id.rlMenuSettings);
        // Exit and the footer settings row are shown only for a signed-up account; the language
        // row stays visible for everyone.
        if (Status_type.equals("Signup")) {
            rlMenuExit.setVisibility(View.VISIBLE);
            rlMenuSettings.setVisibility(View.VISIBLE);
        } else {
            rlMenuExit.setVisibility(View.GONE);
            rlMenuSettings.setVisibility(View.GONE);
        }

        // The header is inflated without a parent, so the root's XML layout params are dropped;
        // explicit AbsListView params are set further down, which is the params type a list header
        // view needs.
        final RippleView avatar_cont = (RippleView) mActivity.getLayoutInflater().inflate(R.layout.row_fragment_drawer_header, null, false);
        //--------------------------------------------------------
        avatar_cont.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Signed-up users are taken to their own channel; everyone else goes to the
                // mobile-number sign-in screen.
                if (Status_type.equals("Signup")) {


                        // Skips the jump when the screen already shows the user's channel: it
                        // proceeds unless the host is a ChannelDetailActivity whose CHANNEL_ID
                        // equals the stored CHANNELID (default -1).
                        if (!(mActivity instanceof ChannelDetailActivity) ||
                                (mActivity instanceof ChannelDetailActivity && !((ChannelDetailActivity) mActivity).CHANNEL_ID
                                        .equals(MySharedPreferences.getInstance().getString("CHANNELID", "-1")))) {
                            if (AppUtils.isNetworkAvailable(true)) {
                                // Re-reads the TYPE preference rather than relying on Status_type,
                                // so the channel page only opens if the stored type is still
                                // Signup at click time.
                                if (MySharedPreferences.getInstance().getString("TYPE", "SignupAsGuest").equals("Signup")) {
                                    Intent intent = new Intent(mActivity, ChannelDetailActivity.class);
                                    intent.putExtra("ID", MySharedPreferences.getInstance().getString("CHANNELID", "-1"));
                                    startActivity(intent);
                                }
                            }
                        }
                } else {
                    startActivity(new Intent(mActivity, SignInByMobileNumberActivity.class));
                }
            }
        });

        profileImage = (SelectableRoundedImageView) avatar_cont.findViewById(R.id.profileImage);
        TextLayout = (TextView) avatar_cont.findViewById(R.id.name);
        tv_signin_signup = (TextView) avatar_cont.findViewById(R.id.tv_signin_signup);
        tv_Phone_Email = (TextView) avatar_cont.findViewById(R.id.tv_Phone_Email);
        //--------------------------------------------------------
        menu_width = (int) (App.screenWidth * 0.80);
        // ------------------------------------------------------- apply new width
        AbsListView.LayoutParams params_lstView_LP = new AbsListView.LayoutParams(menu_width, (int) (App.screenHeight * 0.20));
        // Header takes the drawer width and 20% of the screen height, e.g. 384 px on a
        // 1920-pixel-tall screen.
        avatar_cont.setLayoutParams(params_lstView_LP);
        // -------------------------------------------------------
        RelativeLayout.LayoutParams params_footer_LP = new RelativeLayout.LayoutParams(menu_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the footer to the bottom of its RelativeLayout parent; the list above it receives a
        // matching bottom margin once the footer has been measured.
        params_footer_LP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        llFooterPanel.setLayoutParams(params_footer_LP);
        //--------------------------------------------------------
        final int profileImageSize = (int) (App.screenHeight * 0.125);

        // Square avatar with a side of 12.5% of screen height, e.g. 240 px on a 1920-pixel screen,
        // vertically centered, pushed to the drawer's opening side, with 20 px horizontal margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(profileImageSize, profileImageSize);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | avatarGravity;
        layoutParams.setMargins(20, 0, 20, 0);
        profileImage.setLayoutParams(layoutParams);
        // Starts the pulse animation on the avatar each time the view is created.
        profileImage.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.pulse));
        //--------------------------------------------------------
        TextLayout.setTypeface(App.typefaceMedium);
        tv_signin_signup.setTypeface(App.typefaceRegular);
        tv_Phone_Email.setTypeface(App.typefaceRegular);
        //--------------------------------------------------------
        myExpandableListView.addHeaderView(avatar_cont);//important!
        //--------------------------------------------------------
        setAppVersion();
        // Runs after addHeaderView because older platform versions reject header views added once
        // an adapter is set, and notifyDrawerAdapter is where setAdapter happens.
        notifyDrawerAdapter();
        //--------------------------------------------------------
        rlMenuExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (AppUtils.isNetworkAvailable(true)) {
                    // Exit needs connectivity; the drawer is closed first and logout is posted 250
                    // ms later on the main handler so the close starts before the screen changes.
                    mDrawerLayout.closeDrawers();

                    App.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logout(mActivity);
                        }
                    }, 250);
                }
            }
        });
        rlMenuLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Language and settings rows both require connectivity before opening their
                // screens.
                if (AppUtils.isNetworkAvailable(true)) {
                    startActivity(new Intent(mActivity, LanguageSettingsActivity.class));
                }
            }
        });
        rlMenuSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (AppUtils.isNetworkAvailable(true)) {
                    startActivity(new Intent(mActivity, SettingsActivity.class));
                }
            }
        });
        // Posting defers the work until the view is attached and queued for layout;
        // getFooterHeight then waits for the real layout pass to read a height.
        llFooterPanel.post(new Runnable() {
            @Override
            public void run() {
                getFooterHeight();
            }
        });
    }

    /**
     * Keeps the host only when the context is an Activity; onViewCreated and the listeners rely on
     * this having run first, which the fragment lifecycle ensures.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    /**
     * Measures the footer after layout and shrinks the list to fit above it: the listener reads
     * the footer height and gives the list the drawer width, full parent height and a bottom
     * margin of that height, e.g. 150 px for a 150-pixel footer.
     */
    private void getFooterHeight() {
        //--------------------------------------------------------
        ViewTreeObserver vto = llFooterPanel.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                footer_height = llFooterPanel.getHeight();
                RelativeLayout.LayoutParams params_lstView_LP = new RelativeLayout.LayoutParams(menu_width, RelativeLayout.LayoutParams.FILL_PARENT);
                params_lstView_LP.setMargins(0, 0, 0, footer_height);
                myExpandableListView.setLayoutParams(params_lstView_LP);

                // Removing the listener makes this run once; setting the list's params triggers
                // another layout pass, which would otherwise call it again.
                llFooterPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        //--------------------------------------------------------
    }

    /**
     * For builds whose package name matches one of the three configured package strings, the line
     * is application_version formatted with 3.2.3; any other package gets
     * app_version_plus_poweredby filled with the English app name and the same version.
     */
    private void setAppVersion() {
        String _appVerString;
        if (mActivity.getApplicationContext().getPackageName().equals(getString(R.string.vidanama_package_name_debug)) ||
                mActivity.getApplicationContext().getPackageName().equals(getString(R.string.vidanama_package_name_release)) ||
                mActivity.getApplicationContext().getPackageName().equals(getString(R.string.vidanama_globalversion_package_name_release))) {

            _appVerString = String.format(getString(R.string.application_version), "3.2.3");
            if ("bazar".equals("self")) {
                _appVerString += "-c";
            }

        } else {
            String appNameEn = getString(R.string.app_name_english);
            String appVer = "3.2.3";

            _appVerString = String.format(getString(R.string.app_version_plus_poweredby), appNameEn, appVer);
        }

        tvAppVersion.setText(_appVerString);
    }

    /**
     * Rebuilds the whole menu: recreates groupItems from the login snapshot and feature flags,
     * sets the header's label and contact lines, parses cached categories into children, keys the
     * children by group title, and installs a new MenuAdapter plus both click listeners. Called
     * from onViewCreated and on each ACTION_CATEGORIES event.
     */
    public void notifyDrawerAdapter() {

        // Removes the platform expand arrow; getGroupView draws its own indicator instead.
        myExpandableListView.setGroupIndicator(null);

        groupItems = new ArrayList<>();

        // Guests get Main, Upload, Categories and, for the three known packages, Share: three or
        // four groups. Signed-up users also get Downloads, Following, optional Wallet, My
        // purchases, Favorites and QR code, eight to ten groups in all.
        groupItems.add(new DrawerMenuModel(R.id.DrawerMenu_MainPage, getString(R.string.main_page), new IconDrawable(mActivity)
                .setIcon(GoogleMaterial.Icon.gmd_home).setColor(ContextCompat.getColor(App.appContext, R.color.gray)).setSizeDp(20)));
        // -----------------

        groupItems.add(new DrawerMenuModel(R.id.DrawerMenu_UploadPage, getString(R.string.upload), new IconDrawable(mActivity)
                .setIcon(GoogleMaterial.Icon.gmd_file_upload).setColor(ContextCompat.getColor(App.appContext, R.color.gray)).setSizeDp(20)));

        if (Status_type.equals("Signup")) {
            groupItems.add(new DrawerMenuModel(R.id.DrawerMenu_DownloadPage, getString(R.string.downloads), new IconDrawable(mActivity)
                    .setIcon(GoogleMaterial.Icon.gmd_file_download).setColor(ContextCompat.getColor(App.appContext, R.color.gray)).setSizeDp(20)));
            // -----------------
            groupItems.add(new DrawerMenuModel(R.id.DrawerMenu_FollowingPage, getString(R.string.following), new IconDrawable(mActivity)
                    .setIcon(GoogleMaterial.Icon.gmd_people).setColor(ContextCompat.getColor(App.appContext, R.color.gray)).setSizeDp(20)));
            // -----------------
            boolean isEnabledWallet = MySharedPreferences.getInstance().getBoolean("WALLET_ACTIVE", false);
            // Wallet row appears only when the WALLET_ACTIVE preference is true; it defaults to
            // false.
            if (isEnabledWallet) {
                groupItems.add(new DrawerMenuModel(R.id.DrawerMenu_Wallet, getString(R.string.wallet), new IconDrawable(mActivity)
                        .setIcon(GoogleMaterial.Icon.gmd_account_balance_wallet).setColor(ContextCompat.getColor(App.appContext, R.color.gray)).setSizeDp(20)));
            }
            // -----------------
            groupItems.add(new DrawerMenuModel(R.id.DrawerMenu_MyPurchasesPage, getString(R.string.mypurchases), new IconDrawable(mActivity)
                    .setIcon(GoogleMaterial.Icon.gmd_shopping_cart).setColor(ContextCompat.getColor(App.appContext, R.color.gray)).setSizeDp(20)));
            // -----------------
            groupItems.add(new DrawerMenuModel(R.id.DrawerMenu_FavoritePage, getString(R.string.favorites), new IconDrawable(mActivity)
                    .setIcon(GoogleMaterial.Icon.gmd_favorite).setColor(ContextCompat.getColor(App.appContext, R.color.gray)).setSizeDp(20)));

        }
        // -----------------
        // Build subselectable menu

        // -----------------
        groupItems.add(new DrawerMenuModel(R.id.DrawerMenu_CategoriesPage, getString(R.string.categories), new IconDrawable(mActivity)
                .setIcon(GoogleMaterial.Icon.gmd_format_list_bulleted).setColor(ContextCompat.getColor(App.appContext, R.color.gray)).setSizeDp(20)));

        // -----------------
        if (mActivity.getApplicationContext().getPackageName().equals(getString(R.string.vidanama_package_name_debug)) ||
                mActivity.getApplicationContext().getPackageName().equals(getString(R.string.vidanama_package_name_release)) ||
                mActivity.getApplicationContext().getPackageName().equals(getString(R.string.vidanama_globalversion_package_name_release))) {

            // Share is offered only under the same package-name check that setAppVersion uses.
            groupItems.add(new DrawerMenuModel(R.id.DrawerMenu_SharePage, getString(R.string.tell_a_friend), new IconDrawable(mActivity)
                    .setIcon(GoogleMaterial.Icon.gmd_share).setColor(ContextCompat.getColor(App.appContext, R.color.gray)).setSizeDp(20)));
        }
        // -----------------

        if (Status_type.equals("Signup")) {
            groupItems.add(new DrawerMenuModel(R.id.DrawerMenu_QRcodePage, getString(R.string.enter_site_with_qrcode), new IconDrawable(mActivity)
                    .setIcon(CommunityMaterial.Icon.cmd_qrcode).setColor(ContextCompat.getColor(App.appContext, R.color.gray)).setSizeDp(20)));
        }
        //--------------------------------------------------------
        if (Status_type.equals("Signup")) {
            // Members see the your_channel label with a contact line beneath it.
            tv_signin_signup.setText(getString(R.string.your_channel));
            String MOBILE = MySharedPreferences.getInstance().getString("MOBILE", "");
            // When debug mode or ads are on, the stored MOBILE value is passed through
            // AppUtils.maskPhone before display.
            if (AppConfig.debugMode || AppConfig.adsEnabled) {
                MOBILE = AppUtils.maskPhone(MOBILE);
            }
            // Falls back to the EMAIL preference when no phone value remains, so the contact line
            // shows whichever one is stored.
            if (AppUtils.isNullOrEmpty(MOBILE)) {
                MOBILE = MySharedPreferences.getInstance().getString("EMAIL", "");

            }
            tv_Phone_Email.setText(MOBILE);
        } else {
            tv_signin_signup.setText(getString(R.string.Login_to_your_account));
            // Guests see a login prompt and the contact line is hidden.
            tv_Phone_Email.setVisibility(View.GONE);
        }
        //--------------------------------------------------------
        List<DrawerMenuModel> childITem = new ArrayList<>();
        // Children come only from the LIST_CATEGORIES preference, a JSON array of objects with
        // string id, name and icon fields; without it the categories group has no children.
        if (MySharedPreferences.getInstance().getcontains("LIST_CATEGORIES", "")) {
            String senderInfo = MySharedPreferences.getInstance().getString("LIST_CATEGORIES", "");

            try {
                JSONArray jsonArray = new JSONArray(senderInfo);

                for (int j = 0; j < jsonArray.length(); j++) {

                    JSONObject obj = jsonArray.getJSONObject(j);

                    // The id arrives as a string, e.g. "12" becomes 12; a non-numeric id or a
                    // missing field throws into the catch, keeping the entries already added and
                    // dropping the rest.
                    childITem.add(new DrawerMenuModel(Integer.valueOf(obj.getString("id")),
                            obj.getString("name"),
                            obj.getString("icon")));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Every group gets an entry so lookups by title never meet a missing key; only the
        // categories group receives the parsed list, and the empty lists mark the other groups as
        // directly clickable in myGroupClicked.
        groupSubitems = new HashMap<>();
        // Preparing child data
        for (int position = 0; position < groupItems.size(); position++) {
            if (groupItems.get(position).getId() == R.id.DrawerMenu_CategoriesPage) {
                groupSubitems.put(groupItems.get(position).getTitle(), childITem);
            } else {
                groupSubitems.put(groupItems.get(position).getTitle(), new ArrayList<>());
            }
        }

        //--------------------------------------------------------
        MenuAdapter adapter = new MenuAdapter(groupItems, groupSubitems);
        // Each rebuild sets a new adapter over the fresh lists; the listeners read the fragment
        // fields, which now point to those same lists.
        myExpandableListView.setAdapter(adapter);
        myExpandableListView.setOnChildClickListener(myGroupItemClicked);
        myExpandableListView.setOnGroupClickListener(myGroupClicked);


    }

    /**
     * Handles taps on category children: opens CategoriesActivity with the child's title as
     * PAGE_TITLE and its id as CategoriesMenuId. Nothing happens while offline.
     */
    private ExpandableListView.OnChildClickListener myGroupItemClicked = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, int childPosition, long id) {
            if (AppUtils.isNetworkAvailable(true)) {

                // On a categories screen the tap is ignored when the child's id matches the one
                // this screen was opened with.
                if (mActivity instanceof CategoriesActivity) {

                    // Uses -1 when the current intent carries no category id.
                    int currentMenuId = mActivity.getIntent().getIntExtra("CategoriesMenuId", -1);
                    DrawerMenuModel item = groupSubitems.get(groupItems.get(groupPosition).getTitle()).get(childPosition);

                    if (currentMenuId == item.getId()) {
                        return false;
                    }

                }

                //--------------------------------------------------------
                Intent intent = new Intent(mActivity, CategoriesActivity.class);
                intent.putExtra("PAGE_TITLE", groupSubitems.get(groupItems.get(groupPosition).getTitle()).get(childPosition).getTitle());
                intent.putExtra("CategoriesMenuId", groupSubitems.get(groupItems.get(groupPosition).getTitle()).get(childPosition).getId());
                startActivity(intent);

                // Finishing the current categories screen without a transition after starting the
                // new one leaves a single categories screen on the back stack.
                if (mActivity instanceof CategoriesActivity) {
                    mActivity.overridePendingTransition(0, 0);
                    mActivity.finish();
                }
            }
            // Returning false reports the click as not consumed.
            return false;
        }
    };

    /**
     * Acts only on groups whose child list is empty; for a categories group with children nothing
     * runs here and returning false lets the list expand or collapse it. Every case except
     * Downloads checks connectivity first.
     */
    private ExpandableListView.OnGroupClickListener myGroupClicked = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id) {
            //--------------------------------------------------------
            if (groupSubitems.get(groupItems.get(groupPosition).getTitle()).size() == 0) {
                //--------------------------------------------------------
                    /*
                     * You can execute onClick event here for parent element
                     */
                switch (groupItems.get(groupPosition).getId()) {
                    // Reached only when no categories are cached; a fetch is requested, and once
                    // an ACTION_CATEGORIES event arrives onEventMainThread rebuilds the menu from
                    // the cached list.
                    case R.id.DrawerMenu_CategoriesPage:
                        if (AppUtils.isNetworkAvailable(true)) {
                            AppUtils.showToast(getString(R.string.fetching_category_list_wait));
                            BackgroundJobs.fetchCategories();
                        }
                        break;

                    case R.id.DrawerMenu_MainPage:
                        if (AppUtils.isNetworkAvailable(true)) {
                            // Does nothing when the foreground activity is already MainActivity;
                            // otherwise MainActivity starts with an empty title and the current
                            // activity finishes without a transition.
                            if (!(AppUtils.getCurrentActivity() instanceof MainActivity)) {
                                Intent intent_MA = new Intent(mActivity, MainActivity.class);
                                intent_MA.putExtra("PAGE_TITLE", "");
                                // start in a fresh task, clearing any existing one
                                intent_MA.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent_MA.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent_MA);
                                mActivity.finish();
                                mActivity.overridePendingTransition(0, 0);
                            }
                        }
                        break;

                    case R.id.DrawerMenu_UploadPage:
                        if (AppUtils.isNetworkAvailable(true)) {
                            // Upload needs a logged-in user; otherwise the login dialog appears
                            // instead.
                            if (AppUtils.isLoggedIn()) {
                                startActivity(new Intent(mActivity, UploadManagerActivity.class));
                            } else {
                                AppUtils.showLoginDialog(mActivity);
                            }
                        }
                        break;

                    // Opens PlayListActivity in its Feed mode unless that activity is already in
                    // front.
                    case R.id.DrawerMenu_FollowingPage:
                        if (AppUtils.isNetworkAvailable(true)) {
                            if (!(AppUtils.getCurrentActivity() instanceof PlayListActivity)) {
                                startActivity(new Intent(mActivity, PlayListActivity.class)
                                        .putExtra("MODEL", "Feed"));
                            }
                        }
                        break;

                    case R.id.DrawerMenu_Wallet:
                        if (AppUtils.isNetworkAvailable(true)) {

                            String _Metodes = MySharedPreferences.getInstance().getString("METHOD_WALLET", "");
                            // One wallet method, matched case-insensitively, adds funds in the
                            // browser: a web token is fetched, then ACTION_VIEW opens
                            // walletAddFundUrl with the token sent as an X-Token header through
                            // Browser.EXTRA_HEADERS. An empty or different method opens
                            // WalletActivity instead.
                            if (!TextUtils.isEmpty(_Metodes) && _Metodes.equalsIgnoreCase("mihanpayment")) {
                                ApiRequester.getInstance().request(AppConfig.webTokenUrl, ApiRequester.GET, new ResponseCallback() {
                                    @Override
                                    public void onStart() {
                                        MyProgressDialog.Simple_Material_Loading(mActivity, false);
                                    }

                                    @Override
                                    public void onSuccess(ApiResult result) {
                                        MyProgressDialog.Simple_Material_Loading();

                                        try {
                                            // Expects a body shaped like {"data":{"token":...}}; a
                                            // parse failure or missing key lands in the catch and
                                            // shows the server-data error toast.
                                            JSONObject jresult = new JSONObject(AppUtils.bodyToString(result.body));
                                            JSONObject jsonObjectData = jresult.getJSONObject("data");
                                            String token = jsonObjectData.getString("token");
                                            //--------------------------------------------------------
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.walletAddFundUrl));
                                            Bundle bundle = new Bundle();
                                            bundle.putString("X-Token", token);
                                            intent.putExtra(Browser.EXTRA_HEADERS, bundle);
                                            startActivity(intent);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            AppUtils.showToast(R.string.error_receiving_data_from_server);
                                        }
                                    }

                                    @Override
                                    public void onFailure(ApiResult result) {
                                        // On failure no browser is opened and no message is shown
                                        // here.
                                        MyProgressDialog.Simple_Material_Loading();
                                    }
                                });
                            } else {
                                if (!(AppUtils.getCurrentActivity() instanceof WalletActivity)) {
                                    startActivity(new Intent(mActivity, WalletActivity.class));
                                }
                            }
                        }
                        break;

                    case R.id.DrawerMenu_MyPurchasesPage:
                        if (AppUtils.isNetworkAvailable(true)) {
                            if (!(AppUtils.getCurrentActivity() instanceof MyPurchasesActivity)) {
                                startActivity(new Intent(mActivity, MyPurchasesActivity.class));
                            }
                        }
                        break;

                    case R.id.DrawerMenu_FavoritePage:
                        if (AppUtils.isNetworkAvailable(true)) {
                            if (!(AppUtils.getCurrentActivity() instanceof FavoriteActivity)) {
                                startActivity(new Intent(mActivity, FavoriteActivity.class));
                            }
                        }
                        break;

                    case R.id.DrawerMenu_DownloadPage:
                        // Downloads open without a connectivity check, unlike the other rows.
                        startActivity(new Intent(mActivity, DownloadManagerActivity.class));
                        break;

                    case R.id.DrawerMenu_SharePage:
                        if (AppUtils.isNetworkAvailable(true)) {
                            // The drawer is closed first; the share tooltip is built and shown 250
                            // ms later on the main handler.
                            mDrawerLayout.closeDrawers();
                            App.mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Activity activity = mActivity;

                                    // The chooser holds two items, identified by
                                    // R.id.send_apk_via_bluetooth and
                                    // R.id.share_app_via_social_networks, and is shown as the
                                    // content of a tooltip titled tell_a_friend placed on the
                                    // START side.
                                    ChooserSheet chooserSheet = new ChooserSheet(new ActivityTarget(activity));
                                    // Share APK with Bluetooth
                                    DialogItem.Builder bluetoothItem = new DialogItem.Builder(activity)
                                            .setTitle
                                                    (R.string.send_apk_via_bluetooth)
                                            .setIcon(new
                                                    IconDrawable(activity).setIcon(GoogleMaterial.Icon.gmd_bluetooth)
                                                    .setColor(ContextCompat.getColor(App.appContext, R.color.gray)));
                                    bluetoothItem.backgroundColor = -1;
                                    chooserSheet.addItem(bluetoothItem
                                            .setId(R.id.send_apk_via_bluetooth)
                                            .build());
                                    // Share APP into Social Networks
                                    DialogItem.Builder socialItem = new DialogItem.Builder(activity)
                                            .setTitle(R.string.share_app_via_social_networks)
                                            .setIcon(new
                                                    IconDrawable(activity).setIcon(GoogleMaterial.Icon.gmd_share)
                                                    .setColor(ContextCompat.getColor(App.appContext, R.color.gray)));
                                    socialItem.backgroundColor = -1;
                                    chooserSheet.addItem(socialItem
                                            .setId(R.id.share_app_via_social_networks)
                                            .build());
                                    AppUtils.createTooltip
                                            (activity).withDefaults()
                                            .setTitleRes
                                                    (R.string.tell_a_friend)
                                            .setPlacement(Placement.START)
                                            .setContent(chooserSheet)
                                            .show();
                                }
                            }, 250);
                        }
                        break;

                    case R.id.DrawerMenu_SettingPage:
                        if (AppUtils.isNetworkAvailable(true)) {
                            startActivity(new Intent(mActivity, SettingsActivity.class));
                        }
                        break;

                    case R.id.DrawerMenu_QRcodePage:
                        if (AppUtils.isNetworkAvailable(true)) {
                            // QR login needs a camera and the CAMERA permission; without a camera
                            // only a toast appears, and the scan itself starts from onGranted.
                            if (AppUtils.isCameraAvailable()) {
                                AppUtils.requestPermission(mActivity, Manifest.permission.CAMERA, getString(R.string.fixed_app_name), getString(R.string.camera_permission_needed, getString(R.string.fixed_app_name)), new PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        // Scan box side is 70% of screen width capped at 600 px: a
                                        // 720-pixel screen gives 504, a 1080-pixel screen gives
                                        // 756, which is capped to 600. Width and height are equal.
                                        double ownOnePercent = App.screenWidth * 0.7;
                                        int qrcodeWidth = (int) (Math.round(ownOnePercent) > 600 ? 600 : Math.round(ownOnePercent));
                                        int qrcodeHeight = (int) (Math.round(ownOnePercent) > 600 ? 600 : Math.round(ownOnePercent));

                                        Intent intent1 = new Intent(mActivity, CaptureActivity.class);
                                        intent1.setAction("com.google.zxing.client.android.SCAN");
                                        intent1.putExtra("SCAN_WIDTH", qrcodeWidth);
                                        intent1.putExtra("SCAN_HEIGHT", qrcodeHeight);
                                        intent1.putExtra("PROMPT_MESSAGE", getString(R.string.to_enter_site) + "  " + AppConfig.websiteHost + "  " + getString(R.string.select_enter_with_qrcode));
                                        // Started from the fragment with request code 110 so the
                                        // result returns to this fragment's onActivityResult,
                                        // which matches on that code.
                                        startActivityForResult(intent1, 110);
                                    }
                                });
                            } else {
                                AppUtils.showToast(getString(R.string.donot_support_camera));
                            }
                        }
                        break;

                    case R.id.DrawerMenu_ExitPage:
                        if (AppUtils.isNetworkAvailable(true)) {
                            AppUtils.logout(mActivity);
                        }
                        break;
                }
                //--------------------------------------------------------

            }
            return false;
        }
    };

    /**
     * Called by the host with its DrawerLayout; stores it for the closing paths and forces the
     * overflow menu.
     */
    public void setUp(DrawerLayout drawerLayout) {
        //--------------------------------------------------------
        mDrawerLayout = drawerLayout;

        getOverflowMenu();
    }

    /**
     * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey field to false for
     * the app's configuration, so the device is treated as having no hardware menu key and the
     * action bar shows its overflow button. If the field cannot be found or set, the exception is
     * printed and nothing else changes.
     */
    private void getOverflowMenu() {

        try {
            ViewConfiguration config = ViewConfiguration.get(mActivity.getApplicationContext());

            Field sHasPermanentMenuKey = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

            if (sHasPermanentMenuKey != null) {
                sHasPermanentMenuKey.setAccessible(true);
                sHasPermanentMenuKey.setBoolean(config, false);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Code 110 is the QR scan started from the menu; every other request code goes to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // result of the QR code scan
        if (requestCode == 110) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK the scanner's SCAN_RESULT text is read from data, so data is
                // expected to be non-null here.
                final String contents = data.getStringExtra("SCAN_RESULT");

                Map<String, String> params = new HashMap<>();
                params.put("code", contents );

                // Posts the scanned text as the code parameter to loginByQrCodeUrl; success shows
                // a confirmation toast and failure shows the server's error body.
                ApiRequester.getInstance().request(AppConfig.loginByQrCodeUrl, ApiRequester.POST, params, new ResponseCallback() {
                    @Override
                    public void onStart() {
                        MyProgressDialog.Simple_Material_Loading(mActivity, false);
                    }

                    @Override
                    public void onSuccess(ApiResult result) {
                        MyProgressDialog.Simple_Material_Loading();

                        AppUtils.showToast(getString(R.string.enter_site_seccesfully));
                    }

                    @Override
                    public void onFailure(ApiResult result) {
                        MyProgressDialog.Simple_Material_Loading();
                        AppUtils.showErrorMessage(mActivity, result.body);
                    }
                });

            }
        } else {
            //-------------------------------------
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Picks the header name by priority: first and last name if either preference is non-empty,
     * else the trimmed NICKNAME in parentheses, else the welcome string. For example, first name X
     * and last name Y give "X Y", while only a NICKNAME of " sam " gives "(sam)".
     */
    private void updateNikname() {
        //--------------------------------------------------------
        String name = "";

        if ((MySharedPreferences.getInstance().getcontains("FirstName", "") &&
                MySharedPreferences.getInstance().getString("FirstName", "").length() > 0) ||
                (MySharedPreferences.getInstance().getcontains("LastName", "") &&
                        MySharedPreferences.getInstance().getString("LastName", "").length() > 0)) {

            String firstName = MySharedPreferences.getInstance().getString("FirstName", "").trim();
            String lastName = MySharedPreferences.getInstance().getString("LastName", "").trim();

            name = firstName + " " + lastName;

        } else if (MySharedPreferences.getInstance().getcontains("NICKNAME", "") &&
                MySharedPreferences.getInstance().getString("NICKNAME", "").trim().length() > 0) {

            name = "(" + MySharedPreferences.getInstance().getString("NICKNAME", "").trim() + ")";

        } else {

            name = getString(R.string.welcome);
        }
        TextLayout.setText(name);
        // Selecting the view is what lets a TextView with marquee ellipsizing scroll long names.
        TextLayout.setSelected(true);
    }

    /**
     * Loads the AvatarSize2 preference URL through ImageLoader with the default avatar as
     * placeholder, or shows the default avatar directly when the preference is empty.
     */
    private void updateAvatar() {
        //--------------------------------------------------------
        String avatar = MySharedPreferences.getInstance().getString("AvatarSize2", "");

        if (AppUtils.isNullOrEmpty(avatar)) {
            profileImage.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
        } else {
            //--------------------------------------------------------
            ImageLoader.with(getContext())
                    .load(avatar)
                    .placeholder(R.drawable.avatar).into(profileImage, null);
            //--------------------------------------------------------
        }
    }

    /**
     * Cached row views kept in each row's tag; group rows fill all three fields, child rows leave
     * indicator unset.
     */
    final class ViewHolder {
        TextView title;
        ImageView indicator;
        ImageView icon;
    }

    /**
     * Two-level adapter over the lists built by notifyDrawerAdapter: groups come from groupItems
     * in order, and each group's children from groupSubitems under that group's title. It only
     * reads the lists it was given.
     */
    final class MenuAdapter extends BaseExpandableListAdapter {

        private final LayoutInflater inflater;
        private List<DrawerMenuModel> groupItems;
        private HashMap<String, List<DrawerMenuModel>> groupSubitems;

        private MenuAdapter(List<DrawerMenuModel> listDataHeader, HashMap<String, List<DrawerMenuModel>> listChildData) {
            this.groupItems = listDataHeader;
            this.groupSubitems = listChildData;
            inflater = LayoutInflater.from(mActivity);
        }

        @Override
        public int getGroupCount() {
            return this.groupItems.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A title missing from the map would give null here; notifyDrawerAdapter adds an entry
            // for every group, so the lookup finds a list.
            return this.groupSubitems.get(this.groupItems.get(groupPosition).getTitle()).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.groupItems.get(groupPosition);
        }

        private DrawerMenuModel getChildItem(int groupPosition, int childPosititon) {
            return this.groupSubitems.get(this.groupItems.get(groupPosition).getTitle()).get(childPosititon);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are the positions themselves; reporting stable ids holds because the lists
            // behind one adapter are not changed after it is built, since each rebuild creates a
            // new adapter.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            //--------------------------------------------------------
            final ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();

                // Inflation happens only when no recycled view is offered; recycled rows reuse the
                // holder from their tag.
                convertView = inflater.inflate(R.layout.row_fragment_drawer_menu, parent, false);

                holder.indicator = (ImageView) convertView.findViewById(R.id.img_exp_icon);
                holder.icon = (ImageView) convertView.findViewById(R.id.img_menu_icon);
                holder.title = (TextView) convertView.findViewById(R.id.txt_list_header);

                holder.title.setTypeface(App.typefaceRegular);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DrawerMenuModel titleInfo = (DrawerMenuModel) getGroup(groupPosition);

            holder.title.setText(titleInfo.getTitle());
            holder.icon.setImageDrawable(titleInfo.getIconRes());

            // Indicator shows nothing for groups without children, an up arrow when expanded and a
            // down arrow when collapsed, both 12 dp gray icons.
            int countChilid = getChildrenCount(groupPosition);

            if (countChilid == 0) {
                holder.indicator.setImageDrawable(null);
            } else {

                if (isExpanded) {
                    holder.indicator.setImageDrawable(new IconDrawable(mActivity).setIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_up)
                            .setColor(Color.GRAY).setSizeDp(12));
                } else {
                    holder.indicator.setImageDrawable(new IconDrawable(mActivity).setIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_down)
                            .setColor(Color.GRAY).setSizeDp(12));
                }
            }
            return convertView;
        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            return this.getChildItem(groupPosition, childPosititon);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ///--------------------------------------------------------
            final ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.row_fragment_drawer_submenu, parent, false);

                holder.title = (TextView) convertView.findViewById(R.id.txt_list_item);
                holder.icon = (ImageView) convertView.findViewById(R.id.img_list_item);

                holder.title.setTypeface(App.typefaceRegular);
                // Child labels follow AppConfig.labelGravity.
                holder.title.setGravity(AppConfig.labelGravity);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DrawerMenuModel childInfo = (DrawerMenuModel) getChildItem(groupPosition, childPosition);
            holder.title.setText(childInfo.getTitle());

            // Child icons load from the icon string parsed from the cached JSON.
            ImageLoader.with(mActivity)
                    .load(childInfo.getIcon()).into(holder.icon, null);
            return convertView;

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable or the list would not deliver child clicks to
            // myGroupItemClicked.
            return true;
        }
    }

    /**
     * Refreshes the avatar and name on every resume, then registers for events; the isRegistered
     * guard avoids registering twice, which EventBus rejects.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateAvatar();
        updateNikname();

        //--------------------------------------------------------
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // An open drawer on the avatarGravity side is closed 250 ms later on the main handler;
        // unregistering means the subscribers below run only while the fragment is resumed.
        if (mDrawerLayout.isDrawerOpen(avatarGravity)) {
            App.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.closeDrawers();
                }
            }, 250);
        }

        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }


    /**
     * Rebuilds the whole menu on the main thread, re-reading the cached categories.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ACTION_CATEGORIES action_categories) {
        //--------------------------------------------------------
        notifyDrawerAdapter();
    }

    /**
     * Refreshes only what the event asks for: the avatar, the name, both or neither.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NavigationDrawerFragment_Update notifyVideoItemUpdate) {
        //--------------------------------------------------------
        if (notifyVideoItemUpdate.isUpdateAvatar()) {
            updateAvatar();
        }
        //--------------------------------------------------------
        if (notifyVideoItemUpdate.isUpdateNikname()) {
            updateNikname();
        }
    }
}
