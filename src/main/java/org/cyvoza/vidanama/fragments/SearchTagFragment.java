/*
 * Lists the tag results of a search held by the hosting SearchActivity and loads further pages
 * from the search API as the user scrolls to the end. The adapter is built from the activity's
 * module_data_search tag list, and new pages are appended to that list before
 * notifyDataSetChanged. The flag field gates paging. It is set when a page comes back full, that
 * is, its size equals the activity's limit, and the request callback's onStart clears it, so
 * scrolling issues no more requests until another full page arrives.
 * SearchActivity_SearchInModulesAndChannels events received while resumed refresh the list.
 * Tapping a row opens FeedVideosActivity for that tag.
 */
package org.cyvoza.vidanama.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.SearchActivity_SearchInModulesAndChannels;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.FeedVideosActivity;
import org.cyvoza.vidanama.activity.SearchActivity;
import org.cyvoza.vidanama.webservices.Data_Search;
import org.cyvoza.vidanama.webservices.Module_data_SearchTags;
import org.cyvoza.vidanama.webservices.SearchModel;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ResponseCallback;

public class SearchTagFragment extends Fragment implements AbsListView.OnScrollListener {
    private SearchActivity mActivity;
    private TextView empty_id;
    private boolean flag;
    private ListView listview;
    private View footer;
    private TagListAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The cast requires a SearchActivity host and throws ClassCastException otherwise. All
            // later code reads module_data_search, limit, SearchKey and module_id from it.
            mActivity = (SearchActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_search, container, false);
        initializeControlls(rootview);
        return rootview;
    }

    private void initializeControlls(View rootview) {
        rootview.findViewById(R.id.marginView).setVisibility(View.VISIBLE);
        empty_id = (TextView) rootview.findViewById(R.id.empty_id);
        empty_id.setTypeface(App.typefaceRegular);
        listview = (ListView) rootview.findViewById(R.id.fragment_search_listview);

        // Runs before the adapter exists, so at this point it can only set flag; the null check
        // skips the notify.
        Updata_mListItems_Requests();
        // Adding the footer before setAdapter lets the ListView wrap the adapter so the footer can
        // be added and removed later. It is removed again at the end so it shows only while a page
        // loads.
        footer = View.inflate(this.mActivity, R.layout.auto_load_more_footer, null);
        listview.addFooterView(footer);



        adapter = new TagListAdapter(mActivity, mActivity.module_data_search.getTag());
        listview.setAdapter(adapter);




        empty_id.setText(AppUtils.formatForDisplay(getString(R.string.no_result_found)));

        // Shown whenever the adapter reports 0 rows, including when the tag list is null.
        listview.setEmptyView(empty_id);
        listview.setDivider(AppUtils.getDrawable(R.drawable.list_divider));
        listview.setFooterDividersEnabled(false);
        listview.setOverscrollFooter(AppUtils.getDrawable(android.R.color.transparent));
        listview.setOnScrollListener(this);
        listview.removeFooterView(footer);



    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchActivity_SearchInModulesAndChannels mSearchActivity_searchInModulesAndChannels) {
        Updata_mListItems_Requests();
    }

    private void Updata_mListItems_Requests() {
        try {

            // flag is only ever set here, never cleared. With a limit of 20, a list of exactly 20
            // tags enables paging, while 15 leaves flag unchanged.
            int size = AppUtils.sizeOf(mActivity.module_data_search.getTag());
            if (size > 0) {
                if (size == mActivity.limit) flag = true;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            mActivity.getApplicationContext();
            AppUtils.logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (flag) {

            // A request fires only when at least one full page is loaded and the last visible row
            // is the last item. With 20 tags, no footer and 8 rows visible from index 12, 12 + 8
            // == 20 triggers it.
            if (mActivity.module_data_search.getTag().size() >= mActivity.limit && firstVisibleItem + visibleItemCount == totalItemCount) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("q", mActivity.SearchKey);
                params.put("type", "tag");
                // For 40 tags and a limit of 20, the page is 40 / 20 + 1 = 3.
                int pageNum = ((int) Math.ceil(AppUtils.sizeOf(mActivity.module_data_search.getTag()) / mActivity.limit)) + 1;
                // Builds the path "/module/search/m<module_id>-page:<pageNum>.panel" with the
                // search key as q and type=tag.
                ApiRequester.getInstance().request(AppConfig.apiBaseUrl + "/module/search/m" + mActivity.module_id + "-page:" + pageNum + ".panel", ApiRequester.GET, params, SearchVideo);
            }
        }
    }

    private ResponseCallback SearchVideo = new ResponseCallback() {
        @Override
        public void onStart() {


            // Clearing flag first keeps later onScroll calls from queuing duplicate requests for
            // the same page.
            flag = false;
            // The count check keeps the loading footer from being added twice.
            if (listview.getFooterViewsCount() == 0) listview.addFooterView(footer);


        }

        @Override
        public void onSuccess(ApiResult response) {
            Gson gson = new Gson();
            String re = AppUtils.bodyToString(response.body);
            SearchModel search = gson.fromJson(re, SearchModel.class);

            List<Data_Search> dataList = search.getData();

            // Only the first item whose module model is "Search" is used. The break ends the loop
            // after it even if it carried no tags, and items with other models are skipped.
            for (Data_Search data : dataList) {
                if (!data.getModule().getModel().equals("Search")) {
                    continue;
                }
                if (data.getModule_data().getTag().size() > 0) {

                    mActivity.module_data_search.getTag().addAll(data.getModule_data().getTag());
                    Updata_mListItems_Requests();
                    // A short page leaves flag false, which ends paging for this search.
                    if (data.getModule_data().getTag().size() == mActivity.limit) {

                        flag = true;
                    }
                }
                break;
            }

            // Removes the loading footer, then shows the empty text only when no tags are loaded
            // at all.
            if (listview.getFooterViewsCount() == 1) listview.removeFooterView(footer);
            int sizeListview = mActivity.module_data_search.getTag().size();
            if (sizeListview == 0) {
                empty_id.setVisibility(View.VISIBLE);
            } else {
                empty_id.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(ApiResult error) {
            // flag stays false after a failure, so scrolling does not retry until an event refresh
            // finds a full page.
            if (listview.getFooterViewsCount() == 1) {
                listview.removeFooterView(footer);
            }
            AppUtils.showToast(mActivity, error.body);
        }
    };


    public final class TagListAdapter extends BaseAdapter {
        private Activity activity;
        private List<Module_data_SearchTags> tags;
        private LayoutInflater inflater;


        public TagListAdapter(Activity activity, List<Module_data_SearchTags> tags) {

            this.activity = activity;
            this.tags = tags;

            inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which lets the list's empty view appear.
            return tags == null ? 0 : tags.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the tag; callers read tags directly from the
            // list instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their TagViewHolder from the view tag, so the views are looked
            // up only once per inflated row.
            TagViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_search_tags_fragment, parent, false);
                holder = new TagViewHolder();
                holder.tagText = (TextView) convertView.findViewById(R.id.tv_tags);
                holder.tagText.setGravity(AppConfig.textGravity);

                holder.rippleLayout= (RippleView) convertView.findViewById(R.id.rippleLayoutSearchTags);

                holder.tagText.setTypeface(App.typefaceRegular);
                convertView.setTag(holder);
            } else {
                holder = (TagViewHolder) convertView.getTag();
            }


            holder.tagText.setText("# " +AppUtils.formatForDisplay( tags.get(position).getTitle()));


            // The listener is replaced on every bind, so a recycled row opens the tag at its
            // current position rather than the one it was first built for.
            holder.rippleLayout.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                 public final void onComplete(RippleView rippleView) {
                    // isNetworkAvailable(true) must pass before the feed opens. The tag title, id
                    // and the model "Tag" are passed as extras.
                    if (AppUtils.isNetworkAvailable(true)) {
                        Intent k = new Intent(activity, FeedVideosActivity.class);
                        k.putExtra("TagTitle", tags.get(position).getTitle());
                        k.putExtra("tag_id", tags.get(position).getId());
                        k.putExtra("MODEL", "Tag");
                        startActivity(k);
                    }
                }
            });


            return convertView;
        }


        /**
         * Holds a row's views so getView can skip findViewById when reusing convertView.
         */
        public final class TagViewHolder {
            public TextView tagText;
            public RippleView rippleLayout;
        }


    }

}
