/*
 * Builds a ViewPager of player cards, one PlayerFragment per video, with the neighbouring cards
 * showing at the sides. createPagerView must store the videos before it builds PlayerPagerAdapter,
 * because the adapter's constructor reads them to create every fragment at once. ShadowTransformer
 * works on the pager together with the adapter's card views, and the pager opens on the middle
 * video.
 */
package org.cyvoza.vidanama.components;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.Views.ShadowTransformer;
import org.cyvoza.vidanama.fragments.PlayerFragment;
import org.cyvoza.vidanama.model.VideoListModel;

import unnamed.CardAdapter;
import unnamed.AppUtils;

public class SeventhComponent extends View {
    private ViewPager pager;
    private AppCompatActivity activity;
    private List<VideoListModel> videos;

    public SeventhComponent(AppCompatActivity activity) {
        super(activity);
        this.activity = activity;
    }


    public final View createPagerView(List<VideoListModel> videos) {
        this.videos = videos;


        pager = new ViewPager(activity);
        pager.setId(R.id.SeventhComponent_pager);

        // The height is 0.5625 of the screen width, so a 1080 px width gives 607 px.
        pager.setLayoutParams(new AbsListView.LayoutParams(
                App.screenWidth,
                (int) (App.screenWidth * 0.5625f)));

        pager.setOffscreenPageLimit(1);
        pager.setClipToPadding(false);
        // Ten percent padding on each side, with clipToPadding off, lets the adjacent pages show
        // in the margins. At 1080 px that is 108 px per side.
        int padding = (int) (App.screenWidth*0.1);
        pager.setPadding(padding,0,padding,0);
        pager.setOverScrollMode(OVER_SCROLL_NEVER);

        final PlayerPagerAdapter pagerAdapter = new PlayerPagerAdapter(activity.getSupportFragmentManager(),
                AppUtils.dpToPx(2.0F, activity.getResources()));
        final ShadowTransformer transformer = new ShadowTransformer(pager, pagerAdapter);

        pager.setPageTransformer(false, transformer);
        pager.setAdapter(pagerAdapter);
        // Integer division picks the middle index: 5 videos give 2, 4 give 2, and an empty list
        // gives 0.
        final int currentItem = this.videos.size() / 2;
        pager.setCurrentItem(currentItem);


        return pager;
    }

     final class PlayerPagerAdapter extends FragmentStatePagerAdapter implements CardAdapter {

        private List<PlayerFragment> fragments;
        private float baseElevation;

        PlayerPagerAdapter(FragmentManager fm, float baseElevation) {
            super(fm);
            fragments = new ArrayList<>();
            this.baseElevation = baseElevation;

            for (int i = 0; i < videos.size(); i++) {
                fragments.add(PlayerFragment.newInstance(videos.get(i), i));
            }
        }

        @Override
        public float getPageWidth(int position) {
            return 1;
        }

        /**
         * Passes on the base elevation, 2 dp converted to pixels, through this CardAdapter method.
         */
        @Override
        public float getAspectRatio() {
            return baseElevation;
        }

        @Override
        public CardView getView(int position) {
            return fragments.get(position).getCardView();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Stores the fragment the manager actually attached, which can be a restored instance
         * rather than the one built in the constructor. getView then returns the card of the live
         * fragment.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Object fragment = super.instantiateItem(container, position);
            fragments.set(position, (PlayerFragment) fragment);
            return fragment;
        }
    }
}
