/*
 * Shows approved comments in two tabs, one for channel comments and one for video comments, each
 * backed by its own fragment, and fetches the comments once for both. onCreate attaches the page,
 * sets the tab order and starting tab from AppConfig.leftToRight, builds the pager with custom tab
 * views, and then calls LoadData. LoadData requests page 1 of the pending-comments URL, splits the
 * result by type and posts each list on the default EventBus. The activity keeps no reference to
 * the fragments, so the lists reach them only through those events. The menu button and Back act
 * on the drawer at AppConfig.drawerSide.
 */
package org.cyvoza.vidanama.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.NotificationsCommentsChannel;
import org.cyvoza.vidanama.EventBusModel.NotificationsCommentsVideos;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.fragments.ApprovedCommentChannelFragment;
import org.cyvoza.vidanama.fragments.ApprovedCommentVideoFragment;
import org.cyvoza.vidanama.webservices.COMMENT_MODEL;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ResponseCallback;

/**
 * Two comment tabs whose order depends on AppConfig.leftToRight. The titles in initializeControlls
 * and the fragments in getItem must stay in the same order.
 */
public class NotificationsActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager pager;
    private TabLayout tabLayout;
    private TextView tvTitle;
    private DrawerLayout Drawer;
    /**
     * Starting tab index; the default 1 is always overwritten in initializeControlls.
     */
    private int current_item = 1;
    /**
     * Filled in initializeControlls and read by setViewPager and getPageTitle; its size has to
     * match getCount.
     */
    private ArrayList<String> mTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initializeControlls must run before setViewPager, since it fills mTitles and
        // current_item and finds pager and tabLayout.
        super.onCreate(savedInstanceState);
        setContentView();
        AppUtils.setupActivity(this);
        initializeControlls();
        setTypefaces();
        setViewPager();

        // Runs after the pager exists; the lists are delivered only as events.
        LoadData();
    }

    private void setContentView() {
        FrameLayout mFrameLayout;
        mFrameLayout = (FrameLayout) findViewById(R.id.activity_frame);
        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(R.layout.activity_notifications, mFrameLayout, false);
        if (mFrameLayout != null) {
            mFrameLayout.addView(activityView);
        }
    }

    private void initializeControlls() {
        mTitles = new ArrayList<>();
        // Both branches open on the channel comments tab: it is index 0 when leftToRight is set and
        // index 1 otherwise.
        if (AppConfig.leftToRight) {
            current_item = 0;
            mTitles.add(getString(R.string.channel_comments));
            mTitles.add(getString(R.string.video_comments));
        } else {
            current_item = 1;
            mTitles.add(getString(R.string.video_comments));
            mTitles.add(getString(R.string.channel_comments));
        }

        ((LinearLayout) findViewById(R.id.llMenu_NotificationsActivity)).setOnClickListener(this);
        final RippleView ripplesBackButtonNotificationsActivity = (RippleView) findViewById(R.id.ripplesBackButtonNotificationsActivity);
        ripplesBackButtonNotificationsActivity.setVisibility(AppConfig.backButtonVisibility);
        tvTitle = (TextView) findViewById(R.id.tvTitleNotificationsActivity);
        pager = (ViewPager) findViewById(R.id.viewPagerNotificationsActivity);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        ripplesBackButtonNotificationsActivity.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                finish();
            }
        });
    }

    private void setTypefaces() {
        tvTitle.setTypeface(App.typefaceMedium);
    }

    /**
     * setupWithViewPager builds the tabs from the adapter, and the loop then replaces each tab's
     * content with a custom view titled from mTitles at the same index.
     */
    private void setViewPager() {
        NotificationsPagerAdapter adapter = new NotificationsPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        // Selects the channel comments tab, whose index was chosen in initializeControlls.
        pager.setCurrentItem(current_item);
        tabLayout.setSmoothScrollingEnabled(true);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = LayoutInflater.from(App.appContext).inflate(R.layout.row_tab_search, null);
            TextView metTabTitle = (TextView) view.findViewById(R.id.mt_tab_title_search);
            metTabTitle.setTypeface(App.typefaceRegular);
            metTabTitle.setText(mTitles.get(i));
            TextView metTabSubTitle = (TextView) view.findViewById(R.id.mt_tab_subtitle_search);
            // Only the title is used; the row's subtitle is hidden.
            metTabSubTitle.setVisibility(View.GONE);
            tab.setCustomView(view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMenu_NotificationsActivity:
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
        // Unlike the base behaviour, Back finishes the activity directly once the drawer is
        // closed.
        if (Drawer.isDrawerOpen(AppConfig.drawerSide))
            Drawer.closeDrawer(AppConfig.drawerSide);
        else
            finish();
    }

    /**
     * FragmentPagerAdapter asks getItem only when the FragmentManager holds no fragment for that
     * position.
     */
    final class NotificationsPagerAdapter extends FragmentPagerAdapter {

        public NotificationsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            // Stays null for positions other than 0 and 1; getCount returns 2, so those are never
            // requested.
            Fragment mFragment = null;
            if (AppConfig.leftToRight) {
                switch (position) {
                    case 0:
                        mFragment = new ApprovedCommentChannelFragment();
                        break;
                    case 1:
                        mFragment = new ApprovedCommentVideoFragment();
                        break;
                }
            } else {
                switch (position) {
                    case 0:
                        mFragment = new ApprovedCommentVideoFragment();
                        break;
                    case 1:
                        mFragment = new ApprovedCommentChannelFragment();
                        break;
                }
            }
            return mFragment;
        }

        @Override
        public final int getCount() {
            return 2;
        }

        @Override
        public final CharSequence getPageTitle(final int position) {
            return mTitles.get(position);
        }
    }

    private void LoadData() {
        Map<String, String> query = new HashMap<>();
        // Only the first page is requested.
        query.put("page", 1 + "");

        ApiRequester.getInstance().request(AppConfig.pendingCommentsUrl, ApiRequester.GET, query, new ResponseCallback() {
            @Override
            public void onFinish(ApiResult result) {

                List<COMMENT_MODEL> COMMENT_MODELS_VIDEO = new ArrayList<>();
                List<COMMENT_MODEL> COMMENT_MODELS_CHANNEL = new ArrayList<>();

                try {
                    // Without a "data" key both lists stay empty, and both events are still
                    // posted.
                    if (new JSONObject(result.body).has("data")) {
                        String data = new JSONObject(AppUtils.bodyToString((Object) result.body)).getString("data");

                        Type collectionType = new TypeToken<List<COMMENT_MODEL>>() {
                        }.getType();

                        // The TypeToken keeps the generic element type so that Gson builds
                        // COMMENT_MODEL objects.
                        List<COMMENT_MODEL> comments = new Gson().fromJson(data, collectionType);

                        for (COMMENT_MODEL model : comments) {
                            // Comments of type "channel" or "content" go to their lists and any
                            // other type is dropped; a comment with no type throws, which stops
                            // the sorting at that point.
                            if (model.getType().equals("channel")) {
                                COMMENT_MODELS_CHANNEL.add(model);
                            } else if (model.getType().equals("content")) {
                                COMMENT_MODELS_VIDEO.add(model);
                            }
                        }

                    }
                } catch (Exception ex) {
                    getApplicationContext();
                    AppUtils.logException(ex);
                }

                // A plain post reaches only subscribers registered at that moment, and each list
                // is posted as its own event type.
                EventBus.getDefault().post(new NotificationsCommentsChannel(COMMENT_MODELS_CHANNEL));
                EventBus.getDefault().post(new NotificationsCommentsVideos(COMMENT_MODELS_VIDEO));

            }
        });

    }
}
