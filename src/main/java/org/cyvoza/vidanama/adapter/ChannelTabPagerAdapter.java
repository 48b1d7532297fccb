/*
 * Supplies the fragments and tab labels for a tabbed pager. The fragment, title and subtitle lists
 * run in parallel and are read at the same page position: getCount and getItem use the fragment
 * list, and getTabView builds a custom tab view from the title and subtitle lists.
 */
package org.cyvoza.vidanama.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.fragments.BaseFragment;

import unnamed.AppConfig;
import unnamed.AppUtils;

public class ChannelTabPagerAdapter extends FragmentPagerAdapter
{

    private List<BaseFragment> fragmentList;
    private List<String> mTitles;
    private List<String> mSubtitles;

    public ChannelTabPagerAdapter(FragmentManager fm, List<BaseFragment> fragmentList, List<String> mTitles, List<String> mSubtitles)
    {
        super(fm);
        this.fragmentList = fragmentList;
        this.mTitles = mTitles;
        this.mSubtitles = mSubtitles;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return mTitles.get(position);
    }

    @Override
    public BaseFragment getItem(int position)
    {
        // Positions at or past the end return null instead of throwing. A null fragment list gives
        // a count of zero, so every non-negative position returns null.
        return getCount() > position ? fragmentList.get(position) : null;
    }

    @Override
    public int getCount()
    {
        return fragmentList == null ? 0 : fragmentList.size();
    }

    public View getTabView(int position)
    {
        View v = LayoutInflater.from(App.appContext).inflate(R.layout.row_tab_search, null);
        TextView tv = (TextView) v.findViewById(R.id.mt_tab_title_search);
        tv.setTypeface(App.typefaceRegular);
        tv.setText(mTitles.get(position));
        TextView stv = (TextView) v.findViewById(R.id.mt_tab_subtitle_search);
        stv.setTypeface(App.typefaceRegular);
        String subtitle = mSubtitles.get(position);
        // When either config flag is on, the subtitle goes through AppUtils.formatForDisplay;
        // otherwise the raw string is shown.
        stv.setText(AppConfig.debugMode || AppConfig.adsEnabled ? AppUtils.formatForDisplay(mSubtitles.get(position)) : subtitle);
        return v;
    }

}
