/*
 * Shows a search's channel results as a list, each row a channel with up to three of its videos,
 * and loads further pages as the user scrolls to the bottom. The data starts in the hosting
 * SearchActivity's module_data_search channel list. Updata_mListItems_Requests turns each channel
 * into a flat SearchChannelModel, and ChannelAdapter binds those models into recycled rows.
 * onScroll requests the next page while the last batch was full, and the SearchChannel callback
 * appends the reply to both the activity's list and this fragment's list. While resumed, the
 * fragment also rebuilds its list from the activity each time a
 * SearchActivity_SearchInModulesAndChannels event arrives.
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
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.activity.SearchActivity;
import org.cyvoza.vidanama.activity.VideoDetailActivity;
import org.cyvoza.vidanama.model.SearchChannelModel;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;
import org.cyvoza.vidanama.webservices.Data_Search;
import org.cyvoza.vidanama.webservices.Module_data_SearchChannel;
import org.cyvoza.vidanama.webservices.SearchModel;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;

/**
 * Also serves as the list's scroll listener, so it can see when the last row comes into view and
 * start the next page request.
 */
public class SearchChannelFragment extends Fragment implements AbsListView.OnScrollListener {
    /**
     * Set in onAttach and read for the shared search state: channel results, page size (limit),
     * query key and module id.
     */
    private SearchActivity mActivity;
    private ListView listview;
    private ChannelAdapter adapter;
    /**
     * Rows shown by the list. The same instance is handed to ChannelAdapter, so clearing or adding
     * here changes what the adapter shows once it is notified.
     */
    private ArrayList<SearchChannelModel> mListItems_Requests;
    private TextView empty_id;
    /**
     * Set when a batch exactly fills a page, meaning another page may exist. onScroll only
     * requests while it is set, and the request's onStart clears it, so a burst of scroll
     * callbacks starts one request at a time.
     */
    private boolean flag;
    /**
     * Loading indicator attached below the list only while a page request is running.
     */
    private View footer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            mActivity = (SearchActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        // initializeControlls reads mActivity, so it relies on onAttach having run first, as the
        // fragment lifecycle ensures.
        initializeControlls(v);
        return v;
    }

    /**
     * Any exception here is logged and leaves the view partly set up, for example without an
     * adapter or scroll listener.
     */
    private void initializeControlls(View view) {
        try {

            mListItems_Requests = new ArrayList<>();

            empty_id = (TextView) view.findViewById(R.id.empty_id);
            empty_id.setTypeface(App.typefaceRegular);

            listview = (ListView) view.findViewById(R.id.fragment_search_listview);

            // The list is filled before the adapter exists, so the adapter null check inside skips
            // notification; setAdapter below then shows the full list.
            Updata_mListItems_Requests(mActivity.module_data_search.getChannel());

            // On older platform versions ListView only accepts footers added before setAdapter.
            // Attaching the footer first and removing it after setAdapter lets the SearchChannel
            // callback add it back later.
            footer = View.inflate(mActivity.getApplicationContext(), R.layout.auto_load_more_footer, null);
            listview.addFooterView(footer);
            adapter = new ChannelAdapter(mActivity, mListItems_Requests);
            listview.setAdapter(adapter);
            empty_id.setText(AppUtils.formatForDisplay(getString(R.string.no_result_found)));
            listview.setBackground(null);
            // From here the empty text shows on its own whenever the adapter has no rows.
            listview.setEmptyView(empty_id);
            listview.setOnScrollListener(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Negative margins let the list reach 10 px past each edge of its parent.
            layoutParams.setMargins(-10, -10, -10, -10);
            listview.setLayoutParams(layoutParams);
            listview.removeFooterView(footer);


        } catch (Exception ex) {
            mActivity.getApplicationContext();
            AppUtils.logException(ex);
        }
    }

    /**
     * Only delivered between onResume and onPause, when the fragment is registered. It replaces
     * rather than appends: the list is cleared and rebuilt from the activity's whole channel list,
     * and the rebuild can set flag again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchActivity_SearchInModulesAndChannels event) {
        if (mListItems_Requests != null)
            mListItems_Requests.clear();
        Updata_mListItems_Requests(mActivity.module_data_search.getChannel());
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Appends one SearchChannelModel per channel. Only a batch with at least one channel does
     * anything. With limit 10, a batch of 10 sets flag, while a batch of 7 leaves it as it was,
     * which after a request's onStart is false, so paging stops. An exception on any channel, such
     * as a non-numeric visit count, ends the rest of the batch: channels already added stay, but
     * this call does not notify the adapter.
     */
    private void Updata_mListItems_Requests(List<Module_data_SearchChannel> module_data_SearchChannels) {
        try {

            if (AppUtils.sizeOf(module_data_SearchChannels) > 0) {

                // a full page means more results may follow
                if (AppUtils.sizeOf(module_data_SearchChannels) == mActivity.limit)
                    flag = true;

                for (Module_data_SearchChannel item : module_data_SearchChannels) {

                    SearchChannelModel model = new SearchChannelModel();
                    // The channel's full video count is kept so the adapter can tell how many of
                    // the three slots hold data.
                    model.setCountvideo(item.getVideos().size());

                    model.setChannelId(item.getId());
                    model.setNameChannel(item.getTitle());
                    // Follower text is built here as the count, a space and the follower string,
                    // so the adapter only displays it.
                    model.setCountFollow(item.getFollowerCount() + " " + getString(R.string.follower));
                    // Reads through users and avatar to the 96 size. If either is missing, the
                    // exception ends the batch as described above.
                    model.setUserAvatat(item.getUsers().getAvatar().getSize96());

                    if (item.getVideos().size() > 0) {
                        model.setVideoId1(item.getVideos().get(0).getId());
                        model.setNameVideo1(item.getVideos().get(0).getTitle());
                        // getQuantityString picks the plural form that matches visited for the
                        // current locale and substitutes visited into it.
                        int visited = Integer.parseInt(item.getVideos().get(0).getVisited());
                        model.setCountVisit1(getResources().getQuantityString(R.plurals.visits, visited, visited));
                        model.setPublishDate1(AppUtils.formatTimestamp(item.getVideos().get(0).getTimestamp()));
                        // With no screenshots the field is set to an empty string, and the adapter
                        // then shows the placeholder image.
                        if (item.getVideos().get(0).getScreenshots().size() > 0)
                            model.setScreenShotvideo1(item.getVideos().get(0).getScreenshots().get(0).getSize320());
                        else
                            model.setScreenShotvideo1("");
                        model.setDuration1(item.getVideos().get(0).getDuration());
                        model.setFinancial_status1(item.getVideos().get(0).getFinancial_status());
                        model.setAmount1(item.getVideos().get(0).getAmount());
                        model.setPurchased1(item.getVideos().get(0).getPurchased());


                        // The second slot is filled only when the channel has at least two videos.
                        if (1 < item.getVideos().size()) {
                            model.setVideoId2(item.getVideos().get(1).getId());
                            model.setNameVideo2(item.getVideos().get(1).getTitle());
                            int visited1 = Integer.parseInt(item.getVideos().get(1).getVisited());
                            model.setCountVisit2(getResources().getQuantityString(R.plurals.visits, visited1, visited1));

                            model.setPublishDate2(AppUtils.formatTimestamp(item.getVideos().get(1).getTimestamp()));
                            if (item.getVideos().get(1).getScreenshots().size() > 0)
                                model.setScreenShotvideo2(item.getVideos().get(1).getScreenshots().get(0).getSize320());
                            else
                                model.setScreenShotvideo2("");
                            model.setDuration2(item.getVideos().get(1).getDuration());
                            model.setFinancial_status2(item.getVideos().get(1).getFinancial_status());
                            model.setAmount2(item.getVideos().get(1).getAmount());
                            model.setPurchased2(item.getVideos().get(1).getPurchased());


                            // The third slot is filled only when there are at least three. Any
                            // further videos are not shown.
                            if (2 < item.getVideos().size()) {
                                model.setVideoId3(item.getVideos().get(2).getId());
                                model.setNameVideo3(item.getVideos().get(2).getTitle());
                                int visited2 = Integer.parseInt(item.getVideos().get(2).getVisited());
                                model.setCountVisit3(getResources().getQuantityString(R.plurals.visits, visited2, visited2));

                                model.setPublishDate3(AppUtils.formatTimestamp(item.getVideos().get(2).getTimestamp()));
                                if (item.getVideos().get(2).getScreenshots().size() > 0)
                                    model.setScreenShotvideo3(item.getVideos().get(2).getScreenshots().get(0).getSize320());
                                else
                                    model.setScreenShotvideo3("");
                                model.setDuration3(item.getVideos().get(2).getDuration());
                                model.setFinancial_status3(item.getVideos().get(2).getFinancial_status());
                                model.setAmount3(item.getVideos().get(2).getAmount());
                                model.setPurchased3(item.getVideos().get(2).getPurchased());
                            }
                        }
                    }
                    // Channels with no videos are still added, with only their channel fields set,
                    // and the adapter hides all three video slots.
                    mListItems_Requests.add(model);
                }
                // The adapter is null during initial setup, so only later batches and rebuilds
                // trigger a redraw here.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            mActivity.getApplicationContext();
            AppUtils.logException(ex);
        }
    }

    /**
     * Unregistering on pause means events sent while the fragment is not visible are not delivered
     * to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The isRegistered guards make repeated lifecycle calls harmless, since EventBus rejects
        // registering the same subscriber twice.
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

    /**
     * Left empty: paging is driven from onScroll alone.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int i) {

    }

    /**
     * Called often, including without any touch. A request starts only when flag is set, at least
     * a full page is already listed, and the last adapter row is visible. totalItemCount also
     * counts the footer when it is attached.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (flag) {

            if (mListItems_Requests.size() >= mActivity.limit) {
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("q", mActivity.SearchKey);
                    params.put("type", "channel");
                    // The page number comes from the activity's list, which onSuccess extends.
                    // With limit 10 and 20 channels loaded, Page is 1 + 2 = 3, so the URL ends
                    // with "-page:3.panel".
                    int Page = 1 + (int) Math.ceil(AppUtils.sizeOf(mActivity.module_data_search.getChannel()) / mActivity.limit);
                    // The query travels as parameters q (the search key) and type "channel". The
                    // module id and page go into the path.
                    ApiRequester.getInstance().request(AppConfig.apiBaseUrl + "/module/search/m" + mActivity.module_id + "-page:" + Page + ".panel", ApiRequester.GET, params, SearchChannel);
                }
            }
        }
    }

    /**
     * Shared callback for every page request. It works on the fragment's flag, listview, footer
     * and list.
     */
    private ResponseCallback SearchChannel = new ResponseCallback() {
        @Override
        public void onStart() {
            // Clearing flag before anything else stops further onScroll calls from starting
            // duplicate requests while this one runs.
            flag = false;
            // The footer is added only if it is absent, so it never appears twice.
            if (listview.getFooterViewsCount() == 0)
                listview.addFooterView(footer);
        }

        @Override
        public void onSuccess(ApiResult result) {
            SearchModel searchModel = new Gson().fromJson(AppUtils.bodyToString(result.body), SearchModel.class);

            // Only the first entry whose module model is "Search" is used; the loop breaks after
            // it.
            for (Data_Search data_search : searchModel.getData()) {
                if (data_search.getModule().getModel().equals("Search")) {

                    if (data_search.getModule_data().getChannel().size() > 0) {
                        ((SearchActivity) getActivity()).module_data_search.getChannel().addAll(data_search.getModule_data().getChannel());
                        Updata_mListItems_Requests(data_search.getModule_data().getChannel());
                    }

                    break;
                }
            }
            // The footer is removed only when it is attached, so a reply with no matching entry
            // still clears the loading indicator.
            if (listview.getFooterViewsCount() == 1)
                listview.removeFooterView(footer);


            // The empty text is toggled explicitly, in addition to ListView's own empty-view
            // handling.
            if (mListItems_Requests.size() == 0)
                empty_id.setVisibility(View.VISIBLE);
            else
                empty_id.setVisibility(View.GONE);

        }

        @Override
        public void onFailure(ApiResult result) {
            if (listview.getFooterViewsCount() == 1)
                listview.removeFooterView(footer);
            AppUtils.showErrorMessage(getActivity(), result.body);
        }
    };

    /**
     * Binds rows straight from the fragment's list, so the rows change only when the fragment
     * changes that list and calls notifyDataSetChanged.
     */
    public final class ChannelAdapter extends BaseAdapter {

        private ArrayList<SearchChannelModel> listItems;
        private LayoutInflater inflater;
        private Activity activity;


        public ChannelAdapter(Activity activity, ArrayList<SearchChannelModel> listItems) {
            this.activity = activity;
            this.listItems = listItems;
            this.inflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return this.listItems.size();
        }

        /**
         * Returns the position itself, not the model. Code that needs the data reads listItems.
         */
        @Override
        public Object getItem(int index) {
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        /**
         * New rows are inflated and their holder is cached in the view tag; recycled rows reuse
         * that holder. Because a recycled row still carries the previous item's state, every
         * visibility and text below is set on each branch.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ChannelViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_search_channel_fragment, parent, false);
                holder = new ChannelViewHolder();

                holder.headLayout = (LinearLayout) convertView.findViewById(R.id.Layouthead);

                holder.channelName = (TextView) convertView.findViewById(R.id.namechannel);
                // Channel name alignment comes from AppConfig.labelGravity.
                holder.channelName.setGravity(AppConfig.labelGravity);
                holder.followCount = (TextView) convertView.findViewById(R.id.countfollow);
                holder.channelAvatar = (SelectableRoundedImageView) convertView.findViewById(R.id.channelAvatarSearchActivity);
                holder.channelRipple = (RippleView) convertView.findViewById(R.id.rippleLayoutSearchChannel);

                holder.child1Layout = (LinearLayout) convertView.findViewById(R.id.child1);
                holder.videoName1 = (TextView) convertView.findViewById(R.id.namevideo1);
                holder.visitCount1 = (TextView) convertView.findViewById(R.id.countvisit1);
                holder.publishDate1 = (TextView) convertView.findViewById(R.id.tv_publishdate1_searchChannel);
                holder.price1 = (TextView) convertView.findViewById(R.id.tvPrice1_searchChannel);
                holder.purchasedIcon1 = (ImageView) convertView.findViewById(R.id.ivPurchased1_searchChannel);
                holder.waitingIcon1 = (ImageView) convertView.findViewById(R.id.ivPurchased_waiting1_searchChannel);
                holder.screenshot1 = (SelectableRoundedImageView) convertView.findViewById(R.id.screenshotvideo1);
                holder.divider1 = convertView.findViewById(R.id.line1);
                holder.duration1 = (TextView) convertView.findViewById(R.id.tv_time1);
                holder.frame1 = (RelativeLayout) convertView.findViewById(R.id.Framechild1);
                holder.videoRipple1 = (RippleView) convertView.findViewById(R.id.rippleLayoutSearchVideo1);

                holder.publishDate2 = (TextView) convertView.findViewById(R.id.tv_publishdate2_searchChannel);
                holder.price2 = (TextView) convertView.findViewById(R.id.tvPrice2_searchChannel);
                holder.purchasedIcon2 = (ImageView) convertView.findViewById(R.id.ivPurchased2_searchChannel);
                holder.waitingIcon2 = (ImageView) convertView.findViewById(R.id.ivPurchased_waiting2_searchChannel);

                holder.child2Layout = (LinearLayout) convertView.findViewById(R.id.child2);
                holder.videoName2 = (TextView) convertView.findViewById(R.id.namevideo2);
                holder.visitCount2 = (TextView) convertView.findViewById(R.id.countvisit2);
                holder.screenshot2 = (SelectableRoundedImageView) convertView.findViewById(R.id.screenshotvideo2);
                holder.divider2 = convertView.findViewById(R.id.line2);
                holder.duration2 = (TextView) convertView.findViewById(R.id.tv_time2);
                holder.frame2 = (RelativeLayout) convertView.findViewById(R.id.Framechild2);
                holder.videoRipple2 = (RippleView) convertView.findViewById(R.id.rippleLayoutSearchVideo2);

                holder.child3Layout = (LinearLayout) convertView.findViewById(R.id.child3);
                holder.videoName3 = (TextView) convertView.findViewById(R.id.namevideo3);
                holder.publishDate3 = (TextView) convertView.findViewById(R.id.tv_publishdate3_searchChannel);
                holder.price3 = (TextView) convertView.findViewById(R.id.tvPrice3_searchChannel);
                holder.purchasedIcon3 = (ImageView) convertView.findViewById(R.id.ivPurchased3_searchChannel);
                holder.waitingIcon3 = (ImageView) convertView.findViewById(R.id.ivPurchased_waiting3_searchChannel);
                holder.visitCount3 = (TextView) convertView.findViewById(R.id.countvisit3);
                holder.screenshot3 = (SelectableRoundedImageView) convertView.findViewById(R.id.screenshotvideo3);
                holder.divider3 = convertView.findViewById(R.id.line3);
                holder.duration3 = (TextView) convertView.findViewById(R.id.tv_time3);
                holder.frame3 = (RelativeLayout) convertView.findViewById(R.id.Framechild3);
                holder.videoRipple3 = (RippleView) convertView.findViewById(R.id.rippleLayoutSearchVideo3);

                holder.channelName.setTypeface(App.typefaceRegular);
                holder.followCount.setTypeface(App.typefaceUltraLight);
                holder.videoName1.setTypeface(App.typefaceRegular);
                holder.visitCount1.setTypeface(App.typefaceUltraLight);
                holder.publishDate1.setTypeface(App.typefaceLight);
                holder.videoName2.setTypeface(App.typefaceRegular);
                holder.visitCount2.setTypeface(App.typefaceUltraLight);
                holder.publishDate2.setTypeface(App.typefaceLight);
                holder.videoName3.setTypeface(App.typefaceRegular);
                holder.visitCount3.setTypeface(App.typefaceUltraLight);
                holder.publishDate3.setTypeface(App.typefaceLight);
                holder.duration1.setTypeface(App.typefaceUltraLight);
                holder.duration2.setTypeface(App.typefaceUltraLight);
                holder.duration3.setTypeface(App.typefaceUltraLight);
                holder.price1.setTypeface(App.typefaceRegular);
                holder.price2.setTypeface(App.typefaceRegular);
                holder.price3.setTypeface(App.typefaceRegular);

                // Thumbnails are 40% of the screen width with a 9:16 height ratio. For example, a
                // screen width of 1080 gives 432 by 243. These sizes are computed once per
                // inflated row, not per bind.
                int width = (int) (0.4 * App.screenWidth);
                int height = (int) (width * (0.5625f));
                LinearLayout.LayoutParams frameparams = new LinearLayout.LayoutParams(width, height);
                frameparams.setMargins(0, 0, 0, 0);

                // One params object is shared by all three frames, since their sizes are
                // identical.
                holder.frame1.setLayoutParams(frameparams);
                holder.frame2.setLayoutParams(frameparams);
                holder.frame3.setLayoutParams(frameparams);

                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(width, height);
                layoutParams2.setMargins(0, 0, 0, 0);

                holder.screenshot1.setLayoutParams(layoutParams2);
                holder.screenshot2.setLayoutParams(layoutParams2);
                holder.screenshot3.setLayoutParams(layoutParams2);

                // The avatar is a square of 20% of the screen width, for example 216 px at 1080,
                // with a 10 px margin on each side.
                int width2 = (int) (0.2 * App.screenWidth);
                int height2 = (int) (0.2 * App.screenWidth);
                RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(width2, height2);
                layoutParams3.setMargins(10, 10, 10, 10);

                holder.channelAvatar.setLayoutParams(layoutParams3);

                convertView.setTag(holder);

            } else {

                holder = (ChannelViewHolder) convertView.getTag();

            }

            holder.channelName.setText(AppUtils.formatForDisplay(listItems.get(position).getNameChannel()));
            holder.followCount.setText(AppUtils.formatForDisplay(listItems.get(position).getCountFollow()));

            // An empty avatar URL shows the default avatar drawable instead of starting an image
            // load.
            if (AppUtils.isNullOrEmpty(listItems.get(position).getUserAvatat()))
                holder.channelAvatar.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
            else
                ImageLoader.with(mActivity).load(listItems.get(position).getUserAvatat()).placeholder(R.drawable.avatar).into(holder.channelAvatar, null);


            // Price for slot 1. A "monetary" video with an amount shows the amount minus its last
            // character, followed by the short currency string; for example "25000" displays as
            // "2500" plus that string. Then "no" shows the price, "yes" the purchased icon and
            // "waiting" the waiting icon. Any other value leaves the visibilities from the row's
            // previous binding. Without "monetary" or without an amount, the slot shows the free
            // text.
            if (!AppUtils.isNullOrEmpty(listItems.get(position).getFinancial_status1()) && listItems.get(position).getFinancial_status1().equals("monetary")) {

                if (!AppUtils.isNullOrEmpty(listItems.get(position).getAmount1())) {
                    String price = listItems.get(position).getAmount1();
                    // The empty check above keeps the length at least 1, so substring never gets a
                    // negative end.
                    holder.price1.setText(AppUtils.formatForDisplay(price.substring(0, price.length() - 1) + " " + getString(R.string.toman_short)));

                    if (listItems.get(position).getPurchased1().equals("no")) {

                        holder.purchasedIcon1.setVisibility(View.GONE);
                        holder.waitingIcon1.setVisibility(View.GONE);
                        holder.price1.setVisibility(View.VISIBLE);

                    } else if (listItems.get(position).getPurchased1().equals("yes")) {

                        holder.price1.setVisibility(View.GONE);
                        holder.waitingIcon1.setVisibility(View.GONE);
                        holder.purchasedIcon1.setVisibility(View.VISIBLE);

                    } else if (listItems.get(position).getPurchased1().equals("waiting")) {
                        holder.price1.setVisibility(View.GONE);
                        holder.waitingIcon1.setVisibility(View.VISIBLE);
                        holder.purchasedIcon1.setVisibility(View.GONE);
                    }
                } else {
                    holder.price1.setVisibility(View.VISIBLE);
                    holder.price1.setText(getString(R.string.free));
                    holder.waitingIcon1.setVisibility(View.GONE);
                    holder.purchasedIcon1.setVisibility(View.GONE);
                }

            } else {
                holder.price1.setVisibility(View.VISIBLE);
                holder.price1.setText(getString(R.string.free));
                holder.waitingIcon1.setVisibility(View.GONE);
                holder.purchasedIcon1.setVisibility(View.GONE);
            }


            // Slot 2 follows the same price and purchase rules as slot 1.
            if (!AppUtils.isNullOrEmpty(listItems.get(position).getFinancial_status2()) && listItems.get(position).getFinancial_status2().equals("monetary")) {

                if (!AppUtils.isNullOrEmpty(listItems.get(position).getAmount2())) {
                    String price = listItems.get(position).getAmount2();
                    holder.price2.setText(AppUtils.formatForDisplay(price.substring(0, price.length() - 1) + " " + getString(R.string.toman_short)));

                    if (listItems.get(position).getPurchased2().equals("no")) {

                        holder.purchasedIcon2.setVisibility(View.GONE);
                        holder.waitingIcon2.setVisibility(View.GONE);
                        holder.price2.setVisibility(View.VISIBLE);

                    } else if (listItems.get(position).getPurchased2().equals("yes")) {

                        holder.price2.setVisibility(View.GONE);
                        holder.waitingIcon2.setVisibility(View.GONE);
                        holder.purchasedIcon2.setVisibility(View.VISIBLE);

                    } else if (listItems.get(position).getPurchased2().equals("waiting")) {
                        holder.price2.setVisibility(View.GONE);
                        holder.waitingIcon2.setVisibility(View.VISIBLE);
                        holder.purchasedIcon2.setVisibility(View.GONE);
                    }
                } else {
                    holder.price2.setVisibility(View.VISIBLE);
                    holder.price2.setText(getString(R.string.free));
                    holder.waitingIcon2.setVisibility(View.GONE);
                    holder.purchasedIcon2.setVisibility(View.GONE);
                }

            } else {
                holder.price2.setVisibility(View.VISIBLE);
                holder.price2.setText(getString(R.string.free));
                holder.waitingIcon2.setVisibility(View.GONE);
                holder.purchasedIcon2.setVisibility(View.GONE);
            }

            // Slot 3 follows the same price and purchase rules as slot 1.
            if (!AppUtils.isNullOrEmpty(listItems.get(position).getFinancial_status3()) && listItems.get(position).getFinancial_status3().equals("monetary")) {

                if (!AppUtils.isNullOrEmpty(listItems.get(position).getAmount3())) {
                    String price = listItems.get(position).getAmount3();
                    holder.price3.setText(AppUtils.formatForDisplay(price.substring(0, price.length() - 1) + " " + getString(R.string.toman_short)));

                    if (listItems.get(position).getPurchased3().equals("no")) {

                        holder.purchasedIcon3.setVisibility(View.GONE);
                        holder.waitingIcon3.setVisibility(View.GONE);
                        holder.price3.setVisibility(View.VISIBLE);

                    } else if (listItems.get(position).getPurchased3().equals("yes")) {

                        holder.price3.setVisibility(View.GONE);
                        holder.waitingIcon3.setVisibility(View.GONE);
                        holder.purchasedIcon3.setVisibility(View.VISIBLE);

                    } else if (listItems.get(position).getPurchased3().equals("waiting")) {
                        holder.price3.setVisibility(View.GONE);
                        holder.waitingIcon3.setVisibility(View.VISIBLE);
                        holder.purchasedIcon3.setVisibility(View.GONE);
                    }
                } else {
                    holder.price3.setVisibility(View.VISIBLE);
                    holder.price3.setText(getString(R.string.free));
                    holder.waitingIcon3.setVisibility(View.GONE);
                    holder.purchasedIcon3.setVisibility(View.GONE);
                }

            } else {
                holder.price3.setVisibility(View.VISIBLE);
                holder.price3.setText(getString(R.string.free));
                holder.waitingIcon3.setVisibility(View.GONE);
                holder.purchasedIcon3.setVisibility(View.GONE);
            }


            // The listener is set again on every bind so that it captures the current position.
            // Otherwise a recycled row would open the channel it showed before. Nothing opens
            // unless AppUtils.isNetworkAvailable(true) returns true.
            holder.channelRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    if (AppUtils.isNetworkAvailable(true)){
                        Intent intent = new Intent(activity, ChannelDetailActivity.class);
                        intent.putExtra("ID", listItems.get(position).getChannelId());
                        startActivity(intent);
                    }

                }
            });

            // Slot 1 is shown only when it has a video id and the channel has at least one video.
            // Otherwise its ripple, content and divider are hidden, and a hidden view receives no
            // taps.
            if (!AppUtils.isNullOrEmpty(listItems.get(position).getVideoId1()) && listItems.get(position).getCountvideo() > 0) {
                holder.videoRipple1.setVisibility(View.VISIBLE);
                holder.child1Layout.setVisibility(View.VISIBLE);
                holder.divider1.setVisibility(View.VISIBLE);

                // The stored duration must be a decimal number string for Long.valueOf to parse it
                // before it is formatted.
                holder.duration1.setText(AppUtils.formatForDisplay(AppUtils.formatDuration(Long.valueOf(listItems.get(position).getDuration1()).longValue())));

                holder.videoName1.setText(AppUtils.formatForDisplay(listItems.get(position).getNameVideo1()));
                holder.visitCount1.setText(AppUtils.formatForDisplay(listItems.get(position).getCountVisit1()));
                holder.publishDate1.setText(AppUtils.formatForDisplay(listItems.get(position).getPublishDate1()));
                if (AppUtils.isNullOrEmpty(listItems.get(position).getScreenShotvideo1()))
                    holder.screenshot1.setImageDrawable(AppUtils.getDrawable(R.drawable.place_holder));
                else
                    ImageLoader.with(mActivity).load(listItems.get(position).getScreenShotvideo1()).placeholder(R.drawable.place_holder).into(holder.screenshot1, null);

                holder.videoRipple1.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        if (AppUtils.isNetworkAvailable(true)) {
                            Intent intent = new Intent(activity, VideoDetailActivity.class);
                            intent.putExtra("ID", listItems.get(position).getVideoId1());
                            startActivity(intent);
                        }
                    }
                });
            } else {
                holder.videoRipple1.setVisibility(View.GONE);
                holder.child1Layout.setVisibility(View.GONE);
                holder.divider1.setVisibility(View.GONE);
            }


            // Slot 2 requires a video id and at least two videos.
            if (!AppUtils.isNullOrEmpty(listItems.get(position).getVideoId2()) && listItems.get(position).getCountvideo() > 1) {
                holder.videoRipple2.setVisibility(View.VISIBLE);
                holder.child2Layout.setVisibility(View.VISIBLE);
                holder.divider2.setVisibility(View.VISIBLE);

                holder.duration2.setText(AppUtils.formatForDisplay(AppUtils.formatDuration(Long.valueOf(listItems.get(position).getDuration2()).longValue())));

                holder.videoName2.setText(AppUtils.formatForDisplay(listItems.get(position).getNameVideo2()));
                holder.visitCount2.setText(AppUtils.formatForDisplay(listItems.get(position).getCountVisit2()));
                holder.publishDate2.setText(AppUtils.formatForDisplay(listItems.get(position).getPublishDate2()));
                if (AppUtils.isNullOrEmpty(listItems.get(position).getScreenShotvideo2()))
                    holder.screenshot2.setImageDrawable(AppUtils.getDrawable(R.drawable.place_holder));
                else
                    ImageLoader.with(mActivity).load(listItems.get(position).getScreenShotvideo2()).placeholder(R.drawable.place_holder).into(holder.screenshot2, null);


                holder.videoRipple2.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        if (AppUtils.isNetworkAvailable(true)) {
                            Intent intent = new Intent(activity, VideoDetailActivity.class);
                            intent.putExtra("ID", listItems.get(position).getVideoId2());
                            startActivity(intent);
                        }
                    }
                });
            } else {
                holder.videoRipple2.setVisibility(View.GONE);
                holder.child2Layout.setVisibility(View.GONE);
                holder.divider2.setVisibility(View.GONE);
            }


            // Slot 3 requires a video id and at least three videos.
            if (!AppUtils.isNullOrEmpty(listItems.get(position).getVideoId3()) && listItems.get(position).getCountvideo() > 2) {
                holder.videoRipple3.setVisibility(View.VISIBLE);
                holder.child3Layout.setVisibility(View.VISIBLE);
                holder.divider3.setVisibility(View.VISIBLE);

                holder.duration3.setText(AppUtils.formatForDisplay(AppUtils.formatDuration(Long.valueOf(listItems.get(position).getDuration3()).longValue())));

                holder.videoName3.setText(AppUtils.formatForDisplay(listItems.get(position).getNameVideo3()));
                holder.visitCount3.setText(AppUtils.formatForDisplay(listItems.get(position).getCountVisit3()));
                holder.publishDate3.setText(AppUtils.formatForDisplay(listItems.get(position).getPublishDate3()));
                if (AppUtils.isNullOrEmpty(listItems.get(position).getScreenShotvideo3()))
                    holder.screenshot3.setImageDrawable(AppUtils.getDrawable(R.drawable.place_holder));
                else
                    ImageLoader.with(mActivity).load(listItems.get(position).getScreenShotvideo3()).placeholder(R.drawable.place_holder).into(holder.screenshot3, null);

                holder.videoRipple3.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        if (AppUtils.isNetworkAvailable(true)) {
                            Intent intent = new Intent(activity, VideoDetailActivity.class);
                            intent.putExtra("ID", listItems.get(position).getVideoId3());
                            startActivity(intent);
                        }
                    }
                });
            } else {
                holder.videoRipple3.setVisibility(View.GONE);
                holder.child3Layout.setVisibility(View.GONE);
                holder.divider3.setVisibility(View.GONE);
            }


            return convertView;
        }

        /**
         * Holds the row's child views so binding avoids a findViewById call per field on recycled
         * rows. The fields are grouped as the channel header followed by slots 1, 2 and 3.
         */
        public final class ChannelViewHolder {

            LinearLayout headLayout;
            TextView channelName;
            TextView followCount;
            SelectableRoundedImageView channelAvatar;
            RippleView channelRipple;

            LinearLayout child1Layout;
            TextView videoName1;
            TextView visitCount1;
            TextView publishDate1;
            TextView price1;
            ImageView purchasedIcon1;
            ImageView waitingIcon1;
            SelectableRoundedImageView screenshot1;
            View divider1;
            TextView duration1;
            RelativeLayout frame1;
            RippleView videoRipple1;

            TextView publishDate2;
            TextView price2;
            ImageView purchasedIcon2;
            ImageView waitingIcon2;
            LinearLayout child2Layout;
            TextView videoName2;
            TextView visitCount2;
            SelectableRoundedImageView screenshot2;
            View divider2;
            TextView duration2;
            RelativeLayout frame2;
            RippleView videoRipple2;

            LinearLayout child3Layout;
            TextView videoName3;
            TextView publishDate3;
            TextView price3;
            ImageView purchasedIcon3;
            ImageView waitingIcon3;
            TextView visitCount3;
            SelectableRoundedImageView screenshot3;
            View divider3;
            TextView duration3;
            RelativeLayout frame3;
            RippleView videoRipple3;
        }
    }

}
