/*
 * Shows video search results in a list and loads further pages as the user scrolls to the bottom.
 * Results come from the host SearchActivity's shared `module_data_search` content, which is
 * converted into `RecentVideosModel` rows. Scrolling to the end sends a paged GET whose callback
 * appends the new content both to the activity's shared content and to this fragment's rows. A
 * `SearchActivity_SearchInModulesAndChannels` event, received only between `onResume` and
 * `onPause`, rebuilds every row from the shared content. The `flag` field gates paging so that a
 * further page is requested only after a full page has arrived.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.gson.Gson;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.SearchActivity_SearchInModulesAndChannels;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.SearchActivity;
import org.cyvoza.vidanama.activity.VideoDetailActivity;
import org.cyvoza.vidanama.model.RecentVideosModel;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;
import org.cyvoza.vidanama.webservices.Data_Search;
import org.cyvoza.vidanama.webservices.Module_data_SearchContent;
import org.cyvoza.vidanama.webservices.SearchModel;

import unnamed.AppConfig;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppUtils;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;

/**
 * Registers itself as the list's scroll listener, so `onScroll` is where the next page is
 * requested.
 */
public class SearchVideoFragment extends Fragment implements ListView.OnScrollListener {

    /**
     * Host activity that owns the search key, page limit, module id and the accumulated result
     * content that this fragment both reads and appends to.
     */
    private SearchActivity mActivity;
    /**
     * Row models behind the adapter; the adapter is given this same list object, so clearing or
     * adding here shows on screen after `notifyDataSetChanged`.
     */
    private ArrayList<RecentVideosModel> mListItems_Requests;
    /**
     * Loading row that is attached to the list only while a page request is in progress.
     */
    private View footer;
    private ListView listview;
    private SearchResultsAdapter adapter;
    private TextView empty_id;
    /**
     * True only after a batch of exactly `mActivity.limit` items has been converted, meaning more
     * pages may exist; it is reset when a request starts so scrolling cannot fire a second request
     * for the same page.
     */
    private boolean flag;
    /**
     * Callback for next-page requests started from `onScroll`.
     */
    private ResponseCallback SearchVideo = new ResponseCallback() {

        @Override
        public void onStart() {
            // Clearing `flag` first blocks further `onScroll` calls from starting more requests
            // until the next full page arrives; the footer is added only if it is not already
            // present.
            flag = false;
            if (listview.getFooterViewsCount() == 0)
                listview.addFooterView(footer);
        }

        @Override
        public void onSuccess(final ApiResult result) {
            // Parses the response body as JSON into a `SearchModel` with Gson.
            Gson gson = new Gson();
            Reader reader = AppUtils.toReader(result.body);
            SearchModel searchModel = gson.fromJson(reader, SearchModel.class);
            // Uses only the first data entry whose module model is "Search": its content is
            // appended and the loop breaks, while any later entries are ignored.
            for (Data_Search data : searchModel.getData()) {
                if (!data.getModule().getModel().equals("Search"))
                    continue;
                if (data.getModule_data().getContent().size() > 0) {
                    // Appending to the activity's shared content is what advances the page number
                    // that `onScroll` computes next time.
                    mActivity.module_data_search.getContent().addAll(data.getModule_data().getContent());
                    Updata_mListItems_Requests(data.getModule_data().getContent());
                }
                break;
            }
            // The footer is removed only when it is attached; the count check avoids removing it
            // twice.
            if (listview.getFooterViewsCount() == 1)
                listview.removeFooterView(footer);
            // Shows the "no result" text when no rows exist at all after this page, and hides it
            // otherwise.
            if (mListItems_Requests.size() == 0) {
                empty_id.setVisibility(View.VISIBLE);
            } else {
                empty_id.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(ApiResult result) {
            // On failure the footer is removed and the error body is shown; `flag` stays false, so
            // scrolling does not retry until rows are rebuilt with a full batch.
            if (listview.getFooterViewsCount() == 1)
                listview.removeFooterView(footer);
            AppUtils.showErrorMessage(mActivity, result.body);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Assumes the host is a `SearchActivity`; the cast throws `ClassCastException` for any
            // other activity.
            mActivity = (SearchActivity) context;
        }
    }

    public SearchVideoFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        initializeControlls(rootView);
        return rootView;
    }

    private void initializeControlls(View rootView) {
        try {
            rootView.findViewById(R.id.marginView).setVisibility(View.VISIBLE);
            // Builds the list, fills it from content the activity already holds, and wires
            // scrolling; any exception here is logged and the rest of the setup is skipped.
            mListItems_Requests = new ArrayList<>();
            empty_id = (TextView) rootView.findViewById(R.id.empty_id);
            empty_id.setTypeface(App.typefaceRegular);
            empty_id.setText(AppUtils.formatForDisplay(getString(R.string.no_result_found)));

            listview = (ListView) rootView.findViewById(R.id.fragment_search_listview);
            listview.setEmptyView(empty_id);

            // At this point `adapter` is still null, so the method only fills the row list and
            // does not notify.
            Updata_mListItems_Requests(mActivity.module_data_search.getContent());

            footer = View.inflate(mActivity, R.layout.auto_load_more_footer, null);
            // The footer is added before `setAdapter` so the list wraps the adapter in a way that
            // allows footers to be added later (older platform versions require this), then
            // removed at the end so it only appears during loading.
            listview.addFooterView(footer);
            adapter = new SearchResultsAdapter(mActivity, mListItems_Requests);
            listview.setAdapter(adapter);
            listview.setDivider(AppUtils.getDrawable(R.drawable.list_divider));
            listview.setFooterDividersEnabled(false);
            listview.setOverscrollFooter(AppUtils.getDrawable(android.R.color.transparent));
            // From here on, every scroll passes through `onScroll`, which can start page requests.
            listview.setOnScrollListener(this);
            listview.removeFooterView(footer);
        } catch (Exception e) {
            mActivity.getApplicationContext();
            AppUtils.logException(e);
        }
    }

    /**
     * Rebuilds all rows from the activity's shared content when a new search is announced; it runs
     * on the main thread because it changes the adapter's data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchActivity_SearchInModulesAndChannels event) {
        if (mListItems_Requests != null)
            mListItems_Requests.clear();
        // The shared content may already hold several pages, so a rebuild can produce many rows,
        // and `flag` is set only if that total equals the limit exactly.
        Updata_mListItems_Requests(mActivity.module_data_search.getContent());
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void Updata_mListItems_Requests(List<Module_data_SearchContent> Data_search) {
        try {
            // An empty list gives size 0 and nothing is added or notified.
            int size = AppUtils.sizeOf(Data_search);
            if (size > 0) {
                // Example: with a limit of 10, a batch of 10 sets `flag` and allows another page,
                // while a batch of 7 leaves it unchanged.
                if (size == mActivity.limit)
                    flag = true;
                for (Module_data_SearchContent data : Data_search) {
                    RecentVideosModel model = new RecentVideosModel();

                    model.setId(data.getId());
                    model.setTitle(data.getTitle());
                    model.setDescription(data.getDescription());

                    // The visit count arrives as a string; a non-numeric value throws, and the
                    // catch below drops that item and the rest of the batch, keeping the rows
                    // already added.
                    int visited = Integer.parseInt(data.getVisited());
                    // The plural form is chosen by the count, which is also substituted into the
                    // text.
                    model.setCountFollow(getResources().getQuantityString(R.plurals.visits, visited, visited));

                    model.setTimestamp(data.getTimestamp());
                    // The duration string is parsed as a long and formatted for display.
                    model.setTime(AppUtils.formatDuration(Long.valueOf(data.getDuration())));
                    model.setFinancial_status(data.getFinancial_status());
                    model.setPurchased(data.getPurchased());
                    model.setAmount(data.getAmount());

                    // Takes the 320-size URL of the first screenshot; an empty string makes the
                    // adapter show the placeholder.
                    if (data.getScreenshots().size() > 0)
                        model.setImage(data.getScreenshots().get(0).getSize320());
                    else
                        model.setImage("");
                    mListItems_Requests.add(model);
                }
                // The null check covers the first fill in `initializeControlls`, which runs before
                // the adapter exists.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            mActivity.getApplicationContext();
            AppUtils.logException(e);
        }

    }

    /**
     * Event delivery is limited to the resumed state; the registration check keeps a repeated
     * pause from unregistering twice.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index just past the last visible row. Example: first visible 5 with 6 visible gives 11,
        // which matches a total of 11 when the last row is on screen.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // A page is requested only when a full page has arrived, at least `limit` rows exist, and
        // the list is scrolled to its end.
        if (flag && mListItems_Requests.size() >= mActivity.limit && (lastInScreen == totalItemCount)) {
            Map<String, String> data = new HashMap<>();
            data.put("q", mActivity.SearchKey);
            data.put("type", "content");
            // Page number is one past the pages already held. Example: 20 items of content with a
            // limit of 10 gives 20 / 10 = 2, so page 3 is requested.
            int page = ((int) Math.ceil(AppUtils.sizeOf(mActivity.module_data_search.getContent()) / mActivity.limit)) + 1;
            // The module id and page number are part of the path, while the search key and the
            // "content" type are sent as query parameters.
            ApiRequester.getInstance().request(AppConfig.apiBaseUrl + "/module/search/m" + mActivity.module_id + "-page:" + page + ".panel", ApiRequester.GET, data, SearchVideo);
        }
    }

    /**
     * Binds `RecentVideosModel` rows to search result views, opening the video detail screen when
     * a row's ripple completes.
     */
    public final class SearchResultsAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<RecentVideosModel> listItems;
        private LayoutInflater inflater;

        public SearchResultsAdapter(Activity activity, ArrayList<RecentVideosModel> listItems) {
            this.activity = activity;
            this.listItems = listItems;
            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public final int getCount() {
            return listItems.size();
        }

        @Override
        public final Object getItem(int position) {
            // Returns the position itself rather than the model; callers that need data read
            // `listItems` directly.
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final View getView(final int position, View view, ViewGroup parent) {

            final SearchResultViewHolder holder;
            // A new row is inflated and its holder built only when there is no recycled view;
            // recycled views carry their holder in the tag.
            if (view == null) {

                view = inflater.inflate(R.layout.row_search_videos_fragment, parent, false);
                holder = new SearchResultViewHolder();

                holder.purchasedIcon = (ImageView) view.findViewById(R.id.ivPurchased_searchVideo);
                holder.waitingIcon = (ImageView) view.findViewById(R.id.ivPurchased_waiting);
                holder.price = (TextView) view.findViewById(R.id.tvPrice_searchVideo);

                holder.title = (TextView) view.findViewById(R.id.tv_title_search);
                holder.publishDate = (TextView) view.findViewById(R.id.tv_publishdate_searchVideo);
                holder.countFollow = (TextView) view.findViewById(R.id.tv_countfollow_search);
                holder.time = (TextView) view.findViewById(R.id.tv_time_search);
                holder.screenshot = (SelectableRoundedImageView) view.findViewById(R.id.im_screenshot);
                holder.imageParentLayout = (RelativeLayout) view.findViewById(R.id.imageParentLayout);
                holder.rippleLayout = (RippleView) view.findViewById(R.id.rippleLayoutSearchVideos);

                holder.title.setTypeface(App.typefaceRegular);
                holder.publishDate.setTypeface(App.typefaceLight);
                holder.countFollow.setTypeface(App.typefaceLight);
                holder.time.setTypeface(App.typefaceUltraLight);
                holder.price.setTypeface(App.typefaceRegular);

                // Thumbnail is 40% of the screen width with a 16:9 height. Example: a 1080-pixel
                // screen gives 432 by 243.
                int rowImageWidthSize = (int) (App.screenWidth * 0.4);
                int rowImageHeightSize = (int) (rowImageWidthSize * 0.5625f);

                LinearLayout.LayoutParams searchvideos_rowImageParams = new LinearLayout.LayoutParams(rowImageWidthSize, rowImageHeightSize);
                searchvideos_rowImageParams.setMargins(0, 0, 0, 0);
                holder.imageParentLayout.setLayoutParams(searchvideos_rowImageParams);

                RelativeLayout.LayoutParams searchvideos_rowImageParams2 = new RelativeLayout.LayoutParams(rowImageWidthSize, rowImageHeightSize);
                searchvideos_rowImageParams2.setMargins(0, 0, 0, 0);
                holder.screenshot.setLayoutParams(searchvideos_rowImageParams2);

                view.setTag(holder);
            } else {
                holder = (SearchResultViewHolder) view.getTag();
            }

            // All text, price and image fields are rebound on every call because recycled views
            // still show the previous row's values.
            if (listItems.size() > 0) {
                holder.title.setText(AppUtils.formatForDisplay(listItems.get(position).getTitle()));
                holder.countFollow.setText(AppUtils.formatForDisplay(listItems.get(position).getCountFollow()));

                holder.time.setText(AppUtils.formatForDisplay(listItems.get(position).getTime()));//Time

                // Only items whose financial status is "monetary" and that have an amount show a
                // price or a purchase state; every other item is labelled free, with both icons
                // hidden.
                if (!AppUtils.isNullOrEmpty(listItems.get(position).getFinancial_status()) && listItems
                        .get(position).getFinancial_status().equals("monetary")) {
                    if (!AppUtils.isNullOrEmpty(listItems.get(position).getAmount())) {
                        String NewAmount = listItems.get(position).getAmount();
                        // Drops the final character of the amount and appends the short currency
                        // label; for example, a six-character amount keeps its first five
                        // characters.
                        NewAmount = NewAmount.substring(0, NewAmount.length() - 1) + " " + getString(R.string.toman_short);

                        holder.price.setText(AppUtils.formatForDisplay(NewAmount));

                        // The purchase state picks exactly one of the price text, the purchased
                        // icon or the waiting icon.
                        if (listItems.get(position).getPurchased().equals("no")) {
                            holder.purchasedIcon.setVisibility(View.GONE);
                            holder.waitingIcon.setVisibility(View.GONE);
                            holder.price.setVisibility(View.VISIBLE);
                        } else if (listItems.get(position).getPurchased().equals("yes")) {
                            holder.price.setVisibility(View.GONE);
                            holder.waitingIcon.setVisibility(View.GONE);
                            holder.purchasedIcon.setVisibility(View.VISIBLE);
                        } else if (listItems.get(position).getPurchased().equals("waiting")) {
                            holder.price.setVisibility(View.GONE);
                            holder.waitingIcon.setVisibility(View.VISIBLE);
                            holder.purchasedIcon.setVisibility(View.GONE);
                        }
                    } else {
                        holder.price.setVisibility(View.VISIBLE);
                        holder.price.setText(getString(R.string.free));

                        holder.waitingIcon.setVisibility(View.GONE);
                        holder.purchasedIcon.setVisibility(View.GONE);
                    }
                } else {
                    holder.price.setVisibility(View.VISIBLE);
                    holder.price.setText(getString(R.string.free));

                    holder.waitingIcon.setVisibility(View.GONE);
                    holder.purchasedIcon.setVisibility(View.GONE);
                }

                holder.publishDate.setText(AppUtils.formatTimestamp(listItems.get(position).getTimestamp()));

                // An empty image URL shows the placeholder directly; otherwise the image loader
                // fetches it with the placeholder shown until it loads.
                if (AppUtils.isNullOrEmpty(listItems.get(position).getImage())) {
                    holder.screenshot.setImageDrawable(AppUtils.getDrawable(R.drawable.place_holder));
                } else {
                    ImageLoader.with(mActivity).load(listItems.get(position).getImage()).placeholder(R.drawable.place_holder)
                            .into(holder.screenshot, null);
                }

                // The listener is replaced on each bind so a recycled view opens the video at its
                // current position; nothing opens when no network is available.
                holder.rippleLayout.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        if (AppUtils.isNetworkAvailable(true)) {
                            Intent iVideoDetail = new Intent(activity, VideoDetailActivity.class);
                            iVideoDetail.putExtra("ID", listItems.get(position).getId());
                            startActivity(iVideoDetail);
                        }
                    }
                });
            }
            return view;
        }

        /**
         * Caches a row's child views so that recycled rows skip `findViewById`.
         */
        public final class SearchResultViewHolder {
            TextView title;
            TextView countFollow;
            TextView time;
            TextView publishDate;
            ImageView purchasedIcon;
            ImageView waitingIcon;
            TextView price;
            SelectableRoundedImageView screenshot;
            RelativeLayout imageParentLayout;
            RippleView rippleLayout;
        }
    }

}
