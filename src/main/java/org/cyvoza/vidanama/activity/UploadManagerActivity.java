/*
 * Shows the user's videos in four tabs: the local upload queue, plus three lists the server
 * reports for the user. onCreate inflates the screen into the base frame, then builds the tab
 * order and titles. It attaches a FragmentStatePagerAdapter over them, starts the upload service
 * if queued work is waiting, and requests the server lists. Each reply, success or failure, calls
 * refreshTabs. refreshTabs forces every fragment to be recreated, so the tabs pick up the new
 * static json and reread the queue. mTabs and mTitles are parallel lists shared by the adapter and
 * the custom tab views.
 */
package org.cyvoza.vidanama.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.fragments.UploadManagerAwaitingApproval;
import org.cyvoza.vidanama.fragments.UploadManagerNotConfirmed;
import org.cyvoza.vidanama.fragments.UploadManagerProcessingServer;
import org.cyvoza.vidanama.fragments.UploadManagerUploading;
import org.cyvoza.vidanama.model.Array_UploadManagerUploadingModel;
import org.cyvoza.vidanama.model.UploadManagerUploadingModel;
import org.cyvoza.vidanama.service.UploadManagerService;
import org.cyvoza.vidanama.utils.Enums;
import org.cyvoza.vidanama.utils.PrefHandlerSec;
import org.cyvoza.vidanama.webservices.UploadManagerActivityModel;
import org.cyvoza.vidanama.webservices.UploadManagerActivityModel_data;
import org.cyvoza.vidanama.webservices.VIDEOS;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ResponseCallback;

/**
 * The upload manager: four tabs for the user's videos at each stage. Uploading lists the local
 * queue ("Uploades_Data"); processing, awaiting approval and not confirmed list what the server
 * reports for the user's videos (GET AppConfig.videoUrl), kept in the static json that the tabs
 * read when their views are created. CallService() reloads it and rebuilds the tabs.
 */
public class UploadManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The last list reply, or null before the first one. After a reply its data and the three
     * lists are never null.
     */
    public static UploadManagerActivityModel json;

    /**
     * These are tab kinds, not positions. A tab's position is its index in mTabs, which is
     * reversed for right-to-left. There, TAB_UPLOADING sits at position 3 and TAB_NOT_CONFIRMED at
     * 0.
     */
    private static final int TAB_UPLOADING = 0, TAB_PROCESSING = 1, TAB_AWAITING_APPROVAL = 2, TAB_NOT_CONFIRMED = 3;

    private ViewPager pager;
    private TabLayout tabLayout;
    private TextView tvTitle;
    /**
     * Found in the base activity's layout, not in activity_upload_manager; it serves both the menu
     * button and the back key.
     */
    private DrawerLayout Drawer;
    private SpinKitView PB_Loading;
    private UploadManagerPagerAdapter adapter;
    /**
     * The tab kinds in display order; mTitles holds their titles in the same order.
     */
    private ArrayList<Integer> mTabs;
    private ArrayList<String> mTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initializeControlls, which finds its views inside the layout inflated
        // here.
        setContentView();
        AppUtils.setupActivity(this);
        // Must run before setViewPager, since the adapter and setTabViews read mTabs and mTitles
        // built here.
        initializeControlls();
        setTypefaces();
        setViewPager();
        startQueueService();
        CallService();
    }

    private void setContentView() {
        // The base layout provides activity_frame; this screen is inflated against it but not
        // attached, so its layout params come from the frame, then added by hand.
        FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.activity_frame);
        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(R.layout.activity_upload_manager, mFrameLayout, false);
        if (mFrameLayout != null) {
            mFrameLayout.addView(activityView);
        }
    }

    private void initializeControlls() {
        mTabs = new ArrayList<>();
        mTabs.add(TAB_UPLOADING);
        mTabs.add(TAB_PROCESSING);
        mTabs.add(TAB_AWAITING_APPROVAL);
        mTabs.add(TAB_NOT_CONFIRMED);
        // Right-to-left (leftToRight off) puts the first tab at the right end.
        if (!AppConfig.leftToRight)
            java.util.Collections.reverse(mTabs);
        mTitles = new ArrayList<>();
        // Titles are built after any reversal, so mTitles.get(i) always names the tab at position
        // i. Reversed, position 0 gets the not_confirmed title.
        for (int tab : mTabs)
            mTitles.add(getString(tab == TAB_UPLOADING ? R.string.feed_tab_uploading
                    : tab == TAB_PROCESSING ? R.string.feed_tab_processing
                    : tab == TAB_AWAITING_APPROVAL ? R.string.awaiting_approval : R.string.not_confirmed));

        findViewById(R.id.llMenu_UploadManagerActivity).setOnClickListener(this);
        final RippleView ripplesBackButton = (RippleView) findViewById(R.id.ripplesBackButtonUploadManagerActivity);
        ripplesBackButton.setVisibility(AppConfig.backButtonVisibility);
        ripplesBackButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvTitleUploadManagerActivity);
        tvTitle.setText(AppUtils.formatForDisplay(getString(R.string.feed_upload_manager)));
        pager = (ViewPager) findViewById(R.id.viewPagerUploadManagerActivity);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        PB_Loading = (SpinKitView) findViewById(R.id.progress_view);
        // Hidden until CallService's onStart shows it.
        PB_Loading.setVisibility(View.GONE);
    }

    private void setTypefaces() {
        tvTitle.setTypeface(App.typefaceMedium);
    }

    private void setViewPager() {
        adapter = new UploadManagerPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // All four tabs stay alive, so a rebuild after CallService reaches every one of them.
        pager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(pager);
        // Opens on the uploading tab wherever it sits: index 0 left-to-right, index 3 when
        // reversed.
        pager.setCurrentItem(mTabs.indexOf(TAB_UPLOADING));
        tabLayout.setSmoothScrollingEnabled(true);
        setTabViews();
    }

    private void setTabViews() {
        // Called again from refreshTabs. Each pass inflates a fresh custom view for every tab,
        // with its title from mTitles and the subtitle hidden.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = LayoutInflater.from(App.appContext).inflate(R.layout.row_tab_search, null);
            TextView metTabTitle = (TextView) view.findViewById(R.id.mt_tab_title_search);
            metTabTitle.setTypeface(App.typefaceRegular);
            metTabTitle.setText(mTitles.get(i));
            view.findViewById(R.id.mt_tab_subtitle_search).setVisibility(View.GONE);
            tab.setCustomView(view);
        }
    }

    /**
     * Starts UploadManagerService when the stored queue holds an upload that is running or
     * waiting and the service is not running, so its results are handled.
     */
    private void startQueueService() {
        // With no stored queue there is nothing to parse and the service is left alone.
        if (!PrefHandlerSec.getInstance().getcontains("Uploades_Data", ""))
            return;
        try {
            // A malformed stored queue throws inside this try and is only logged, so the screen
            // still opens.
            Array_UploadManagerUploadingModel mList = new Gson().fromJson(
                    PrefHandlerSec.getInstance().getString("Uploades_Data", ""), Array_UploadManagerUploadingModel.class);
            if (mList == null || mList.getmListItems_Uploading() == null)
                return;
            for (UploadManagerUploadingModel model : mList.getmListItems_Uploading().values()) {
                // One running or waiting entry is enough, so the loop stops at the first match.
                // The service is started at most once per call, and only if it is not already
                // running.
                if (model.getStatus() == Enums.Upload.Start || model.getStatus() == Enums.Upload.Queue) {
                    if (!AppUtils.isServiceRunning(UploadManagerService.class))
                        startService(new Intent(this, UploadManagerService.class));
                    break;
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Reloads the server's lists of the user's videos into json and rebuilds the four tabs; the
     * uploading tab rereads the local queue at the same time. Without a connection nothing is
     * requested.
     */
    public void CallService() {
        // Offline, no request is made: the spinner stays hidden and the tabs keep whatever json
        // they had.
        if (!AppUtils.isNetworkAvailable(true))
            return;
        ApiRequester.getInstance().request(AppConfig.videoUrl, ApiRequester.GET, new ResponseCallback() {
            @Override
            public void onStart() {
                PB_Loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ApiResult result) {
                PB_Loading.setVisibility(View.GONE);
                try {
                    // Gson returns null for an empty body, and then json keeps its previous value.
                    UploadManagerActivityModel model = new Gson().fromJson(AppUtils.bodyToString(result.body), UploadManagerActivityModel.class);
                    if (model != null) {
                        // A reply whose data lacks, say, "pending" gets an empty list, so the
                        // awaiting approval tab shows no rows instead of reading null.
                        if (model.getData() == null)
                            model.setData(new UploadManagerActivityModel_data());
                        if (model.getData().getProcessing() == null)
                            model.getData().setProcessing(new ArrayList<VIDEOS>());
                        if (model.getData().getPending() == null)
                            model.getData().setPending(new ArrayList<VIDEOS>());
                        if (model.getData().getDeactive() == null)
                            model.getData().setDeactive(new ArrayList<VIDEOS>());
                        json = model;
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
                // Runs even when parsing failed, so the uploading tab still rereads the local
                // queue.
                refreshTabs();
            }

            @Override
            public void onFailure(ApiResult result) {
                PB_Loading.setVisibility(View.GONE);
                AppUtils.showErrorMessage(UploadManagerActivity.this, result.body);
                // json stays as it was (null before any success), yet the tabs are rebuilt so the
                // uploading tab is current.
                refreshTabs();
            }
        });
    }

    /**
     * The tabs read their rows only when their views are created, so they are replaced.
     */
    private void refreshTabs() {
        // The reply can arrive after the activity is closing; then there is nothing to rebuild.
        if (isFinishing() || adapter == null)
            return;
        // notifyDataSetChanged replaces all four fragments, because getItemPosition returns
        // POSITION_NONE. The saved index is restored without animation, so a user on position 2
        // stays on position 2.
        int current = pager.getCurrentItem();
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(current, false);
        setTabViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMenu_UploadManagerActivity:
                // The drawer edge comes from AppConfig.drawerSide, matching the right-to-left
                // setting.
                if (Drawer.isDrawerOpen(AppConfig.drawerSide))
                    Drawer.closeDrawer(AppConfig.drawerSide);
                else
                    Drawer.openDrawer(AppConfig.drawerSide);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press; only a closed one lets the activity close.
        if (Drawer.isDrawerOpen(AppConfig.drawerSide))
            Drawer.closeDrawer(AppConfig.drawerSide);
        else
            super.onBackPressed();
    }

    final class UploadManagerPagerAdapter extends FragmentStatePagerAdapter {

        UploadManagerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            // The position maps to a tab kind through mTabs, so reversed order still yields the
            // right fragment. Any kind not listed above falls to the not-confirmed fragment.
            switch (mTabs.get(position)) {
                case TAB_UPLOADING:
                    return UploadManagerUploading.newInstance();
                case TAB_PROCESSING:
                    return UploadManagerProcessingServer.newInstance();
                case TAB_AWAITING_APPROVAL:
                    return UploadManagerAwaitingApproval.newInstance();
                default:
                    return UploadManagerNotConfirmed.newInstance();
            }
        }

        @Override
        public final int getItemPosition(Object object) {
            // Every tab is rebuilt on notifyDataSetChanged.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public final int getCount() {
            // Always 4, the size of mTabs.
            return mTabs.size();
        }

        @Override
        public final CharSequence getPageTitle(final int position) {
            return mTitles.get(position);
        }
    }
}
