package org.cyvoza.vidanama.activity;

import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;

import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.fragments.PlayListUsersFragment;
import org.cyvoza.vidanama.fragments.PlayListVideoFragment;

import unnamed.AppConfig;
import unnamed.AppUtils;

/**
 * The following feed: the latest videos of the followed channels (PlayListVideoFragment) and the
 * followed channels themselves (PlayListUsersFragment), as two tabs under the drawer of
 * BaseActivity. Started by the drawer with "MODEL"="Feed" and by the home "following" modules with
 * the module's model ("Channels" opens the channels tab) or no extras.
 * Orientation changes are handled in place (configChanges in the manifest): the fragments receive
 * them and the video tab hands a playing row to PlayerActivity under request code 12.
 */
public class PlayListActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager pager;
    private TabLayout tabLayout;
    private TextView tvTitle;
    private DrawerLayout Drawer;
    private int current_item;
    private ArrayList<String> mTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        AppUtils.setupActivity(this);
        initializeControlls();
        setTypefaces();
        setViewPager();
    }

    private void setContentView() {
        FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.activity_frame);
        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(R.layout.activity_play_list, mFrameLayout, false);
        if (mFrameLayout != null) {
            mFrameLayout.addView(activityView);
        }
    }

    private void initializeControlls() {
        // The tabs follow the reading direction: with leftToRight the videos tab is
        // first, otherwise it is last, as in the other tabbed screens.
        mTitles = new ArrayList<>();
        if (AppConfig.leftToRight) {
            mTitles.add(getString(R.string.feed_tab_videos));
            mTitles.add(getString(R.string.feed_tab_channels));
        } else {
            mTitles.add(getString(R.string.feed_tab_channels));
            mTitles.add(getString(R.string.feed_tab_videos));
        }
        String model = getIntent().getStringExtra("MODEL");
        boolean channelsFirst = "Channels".equalsIgnoreCase(model);
        current_item = mTitles.indexOf(getString(channelsFirst ? R.string.feed_tab_channels : R.string.feed_tab_videos));

        findViewById(R.id.llMenu_PlayListActivity).setOnClickListener(this);
        final RippleView ripplesBackButton = (RippleView) findViewById(R.id.ripplesBackButtonPlayListActivity);
        ripplesBackButton.setVisibility(AppConfig.backButtonVisibility);
        ripplesBackButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvTitlePlayListActivity);
        tvTitle.setText(AppUtils.formatForDisplay(getString(R.string.following)));
        pager = (ViewPager) findViewById(R.id.viewPagerPlayListActivity);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
    }

    private void setTypefaces() {
        tvTitle.setTypeface(App.typefaceMedium);
    }

    private void setViewPager() {
        pager.setAdapter(new PlayListPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(pager);
        pager.setCurrentItem(current_item);
        tabLayout.setSmoothScrollingEnabled(true);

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super delivers the drawer's results (110, the QR scan) to its fragment.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12) {
            // Back from the full-screen player a video row handed over: it left without an
            // animation, and so does the return.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMenu_PlayListActivity:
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
        if (Drawer.isDrawerOpen(AppConfig.drawerSide))
            Drawer.closeDrawer(AppConfig.drawerSide);
        else
            super.onBackPressed();
    }

    final class PlayListPagerAdapter extends FragmentPagerAdapter {

        PlayListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            if (mTitles.get(position).equals(getString(R.string.feed_tab_videos)))
                return PlayListVideoFragment.newInstance();
            return PlayListUsersFragment.newInstance();
        }

        @Override
        public final int getCount() {
            return mTitles.size();
        }

        @Override
        public final CharSequence getPageTitle(final int position) {
            return mTitles.get(position);
        }
    }
}
