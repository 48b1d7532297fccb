/*
 * Shows a channel's videos in a paged ListView hosted by a ChannelDetailActivity, and reads and
 * appends to the activity's shared mListItems_Detail list and its channel object. onCreateView
 * builds the list, works out the page count from the channel's content count and adds a
 * description header. Scrolling near the end then requests the next page through ApiRequester, and
 * GetVideos appends the returned videos and re-arms paging. Each row opens VideoDetailActivity on
 * tap; in the activity's EDIT mode it also offers an overflow popup whose delete entry confirms,
 * sends a DELETE request and removes the row. While resumed, the fragment listens on EventBus for
 * description updates.
 */
package org.cyvoza.vidanama.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.ChannelDetailActivity_UpdateDescription;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.activity.VideoDetailActivity;
import org.cyvoza.vidanama.model.ChannelDetailDetailModel;
import org.cyvoza.vidanama.model.PopupModel;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;
import org.cyvoza.vidanama.webservices.FragmentChannelDetail;
import org.cyvoza.vidanama.webservices.FragmentChannelDetail_data;

import unnamed.AppConfig;
import unnamed.AppDialog;
import unnamed.AppUtils;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.DialogAction;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;

public class ChannelDetailDetailFragment extends BaseFragment implements AbsListView.OnScrollListener {

    public static final String TAG = "tag." + ChannelDetailDetailFragment.class.getSimpleName();
    private ListView Detaillist;
    private VideoListAdapter adapter;
    private ChannelDetailActivity mActivity;
    /**
     * Loading row shown below the list while a page request runs; GetVideos adds it in onStart and
     * removes it when the request succeeds or fails.
     */
    private View footer;
    /**
     * Next page number to ask the server for. It starts at 2 and grows by one only after a full
     * page arrives, so page 1 is never requested here; the first rows come from the activity's
     * list.
     */
    private int Start_page = 2;
    /**
     * Last page number, set in initializeControlls to the content count divided by 20 and rounded
     * up. It stays 1 when the count is missing, which fails the End_page > Start_page check in
     * GetVideos.
     */
    private int End_page = 1;
    /**
     * Gate for loading more: onScroll only sends a request while this is true. It is set when the
     * channel holds more than 20 videos and after each full page, and cleared when a request
     * starts.
     */
    private boolean flag;
    private TextView tvChannelDescription;
    /**
     * Formatted description last read from the channel in setChannelDescription; it stays empty
     * when there is no channel.
     */
    public String channelDescription = "";
    /**
     * Parallel lists for the overflow popup, where index i of titles, icons and ids describes one
     * entry. They are cleared and refilled each time a popup opens.
     */
    private ArrayList<String> overflow_titles = new ArrayList<>();
    private ArrayList<String> overflow_icons = new ArrayList<>();
    private ArrayList<Integer> overflow_ids = new ArrayList<>();

    /**
     * Creates the fragment with an empty argument bundle; everything it shows comes from the host
     * activity captured in onAttach.
     */
    public static ChannelDetailDetailFragment newInstance() {

        Bundle args = new Bundle();

        ChannelDetailDetailFragment fragment = new ChannelDetailDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The host must be a ChannelDetailActivity. Any other Activity causes a
            // ClassCastException here, and the fragment reads channel and the item list from it.
            mActivity = (ChannelDetailActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_detail_detail, container, false);

        // initializeControlls must run first, because setChannelDescription adds its header to
        // Detaillist, which is only assigned there.
        initializeControlls(view);

        setChannelDescription();
        return view;
    }

    /**
     * Sets up the list, the empty-state text and the paging limits from the channel's content
     * count. Any exception is logged, and the setup steps after the failing one are skipped.
     */
    private void initializeControlls(View view) {
        try {
            if (mActivity.channel != null && !AppUtils.isNullOrEmpty(mActivity.channel.getContentCount())) {
                // Example: a content count of "45" gives 45 / 20.0 = 2.25, rounded up to End_page
                // 3; a count of "40" gives exactly 2.
                double total_pages = Double.valueOf(mActivity.channel.getContentCount());
                // 20 videos per page
                End_page = (int) (Math.ceil(total_pages / 20.0));
            }
            TextView EmptyView = ((TextView) view.findViewById(R.id.tvEmptyDetailsList));
            EmptyView.setTypeface(App.typefaceRegular);

            Detaillist = (ListView) view.findViewById(R.id.lvDetailsFragment);
            // The footer is added before setAdapter and removed right after. On older platform
            // versions, addFooterView after setAdapter only works if a footer was present when the
            // adapter was set, so this lets GetVideos.onStart add it back later.
            footer = View.inflate(mActivity, R.layout.auto_load_more_footer, null);
            Detaillist.addFooterView(footer);
            // The adapter holds the activity's own list, not a copy, so rows added by GetVideos or
            // removed by a delete appear after notifyDataSetChanged.
            adapter = new VideoListAdapter(mActivity, mActivity.mListItems_Detail);
            Detaillist.setOnScrollListener(this);
            Detaillist.setAdapter(adapter);
            Detaillist.setDivider(AppUtils.getDrawable(R.drawable.list_divider));
            Detaillist.setFooterDividersEnabled(false);
            Detaillist.setOverscrollFooter(AppUtils.getDrawable(android.R.color.transparent));
            Detaillist.removeFooterView(footer);

            // The empty text shows when the channel reports zero videos or when the activity's
            // list holds none, even if the reported count is higher. In that case the list is
            // shrunk to wrap-content height.
            if (mActivity.channel != null && !AppUtils.isNullOrEmpty(mActivity.channel.getContentCount()) &&
                    (Integer.valueOf(mActivity.channel.getContentCount()) == 0 || mActivity.mListItems_Detail.size() == 0)) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Detaillist.setLayoutParams(params);
                EmptyView.setVisibility(View.VISIBLE);
            } else {
                // Paging is armed only when there is more than one page of 20. With 20 or fewer
                // videos, flag stays false and onScroll never sends a request.
                if (Integer.valueOf(mActivity.channel.getContentCount()) > 20) {
                    flag = true;
                    EmptyView.setVisibility(View.GONE);
                } else {
                    EmptyView.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            mActivity.getApplicationContext();
            AppUtils.logException(ex);

        }
    }

    @Override
    public View getScrollableView() {
        return Detaillist;
    }

    @SuppressLint("InflateParams")
    private void setChannelDescription() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.row_channel_description, null);
        LinearLayout llEventDescriptionLayout = (LinearLayout) view.findViewById(R.id.llChannelDescriptionLayout);
        tvChannelDescription = (TextView) view.findViewById(R.id.tvChannelDescription);
        tvChannelDescription.setTypeface(App.typefaceRegular);

        if (mActivity.channel != null) {
            channelDescription = AppUtils.formatForDisplay(mActivity.channel.getDescription());
            if (!mActivity.EDIT && channelDescription.length() <= 0) {
                Detaillist.removeHeaderView(view);
                llEventDescriptionLayout.setVisibility(View.GONE);
            } else if (!mActivity.EDIT && channelDescription.length() > 0) {
                Detaillist.addHeaderView(view);
                tvChannelDescription.setText(channelDescription);
            } else if (mActivity.EDIT && channelDescription.length() > 0) {
                Detaillist.addHeaderView(view);
                tvChannelDescription.setText(channelDescription);
            }
        }

    }

    @Override
    public void onResume() {
        // Registration happens only while resumed, and only once. EventBus throws if the same
        // subscriber is registered twice, so the isRegistered check covers repeated resumes.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Because of this, description updates posted while the fragment is paused are not
        // delivered to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    /**
     * Runs on the main thread because it writes to a TextView. The new text goes into the header
     * view even when that header was never added to the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChannelDetailActivity_UpdateDescription event) {
        tvChannelDescription.setText(AppUtils.formatForDisplay(event.getDATA()));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // load the next page once five rows or fewer remain below the visible ones
        if ((visibleItemCount + 5) >= (totalItemCount - firstVisibleItem) && flag) {
            // Example: with firstVisibleItem 10, visibleItemCount 8 and totalItemCount 22, 12 rows
            // remain from the first visible one, and 8 + 5 = 13 >= 12, so a load starts.
            // totalItemCount counts the header and footer views too. A request also needs at least
            // 20 loaded videos and fewer than the channel's content count. Clearing flag in
            // GetVideos.onStart stops later scroll callbacks from sending another request.
            if (mActivity.mListItems_Detail.size() >= 20) {
                if (mActivity.mListItems_Detail.size() < Integer.parseInt(mActivity.channel.getContentCount())) {
                    Map<String, String> param = new HashMap<>();
                    // Start_page is sent as it stands; only GetVideos.onSuccess advances it, so a
                    // failed request does not move it.
                    param.put("page", Integer.toString(Start_page));
                    param.put("channel_id", mActivity.CHANNEL_ID);

                    // GetVideos receives the response, and the activity's CHANNEL_ID selects the
                    // channel.
                    ApiRequester.getInstance().request(AppConfig.getVideoUrl, ApiRequester.GET, param
                            , GetVideos);
                }
            }
        }

    }

    /**
     * Scroll state is not used; loading depends only on the positions reported to onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Binds the activity's video list to rows and wires each row's tap and overflow actions.
     * getItem and getItemId both return the position, so a model cannot be fetched through
     * getItem.
     */
    public final class VideoListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<ChannelDetailDetailModel> models;
        private Activity activity;

        public VideoListAdapter(Activity a, ArrayList<ChannelDetailDetailModel> vItems) {
            activity = a;
            models = vItems;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Views of one row, found once when the row is inflated and reached through the view's tag
         * when the row is recycled.
         */
        public final class VideoViewHolder {
            TextView titleView, dateView, visitsView, priceView, timeView;
            ImageView purchasedIcon;
            SelectableRoundedImageView thumbnail;
            RippleView videoRipple;
            RippleView overflowRipple;
            RelativeLayout imageParent;
            TextView popupButton;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final VideoViewHolder holder;
            if (view == null) {
                holder = new VideoViewHolder();
                view = inflater.inflate(R.layout.row_channel_detail_detail_list, parent, false);

                // The thumbnail box is 40% of the screen width with a 16:9 height; on a
                // 1080-pixel-wide screen that is 432 by 243, since 432 * 0.5625 = 243.
                int width_details = (int) (App.screenWidth * 0.40);
                int height_details = (int) (width_details * 0.5625f);

                holder.imageParent = (RelativeLayout) view.findViewById(R.id.imageParentLayout_channelDetail);
                holder.titleView = (TextView) view.findViewById(R.id.tvVideoTitle);
                holder.purchasedIcon = (ImageView) view.findViewById(R.id.ivPurchased_channelDetailFragment);
                holder.priceView = (TextView) view.findViewById(R.id.tvPrice_channelDetailFragment);
                holder.priceView.setTypeface(App.typefaceRegular);
                holder.dateView = (TextView) view.findViewById(R.id.tvPublishDate_channelDetailFragment);
                holder.visitsView = (TextView) view.findViewById(R.id.tvVisitCounts_channelDetailFragment);
                holder.titleView.setTypeface(App.typefaceRegular);
                holder.dateView.setTypeface(App.typefaceLight);
                holder.visitsView.setTypeface(App.typefaceLight);
                holder.thumbnail = (SelectableRoundedImageView) view.findViewById(R.id.row_channel_detail_detail_list_imgview);
                holder.videoRipple = (RippleView) view.findViewById(R.id.rippleLayoutChannelVideos);
                holder.overflowRipple = (RippleView) view.findViewById(R.id.rippleLayoutOverflowChannelDetailList);
                holder.timeView = (TextView) view.findViewById(R.id.tv_time_channel_detail_detail);
                holder.timeView.setTypeface(App.typefaceUltraLight);
                holder.popupButton = (TextView) view.findViewById(R.id.tvPopup_channelDetail);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams
                        (width_details, height_details);
                imageParams.setMargins(10, 10, 10, 10);
                holder.imageParent.setLayoutParams(imageParams);
                RelativeLayout.LayoutParams thumbnail_layout = new RelativeLayout.LayoutParams(
                        width_details, height_details);
                holder.thumbnail.setLayoutParams(thumbnail_layout);
                // Sizing and typefaces are applied only to newly inflated rows; recycled rows keep
                // what was set here.
                view.setTag(holder);


            } else {
                holder = (VideoViewHolder) view.getTag();
            }
            holder.titleView.setText(AppUtils.formatForDisplay(models.get(position).getTxt1()));

            // A price shows only for rows whose financial status is "monetary" and that carry an
            // amount. The amount loses its last character before the currency label is added, so
            // "12000" becomes "1200". A purchased value of "no" shows the price, and any other
            // value swaps it for the purchased icon.
            if (!AppUtils.isNullOrEmpty(models.get(position).getFinancial_status()) && models.get(position).getFinancial_status().equals("monetary")) {
                if (!AppUtils.isNullOrEmpty(models.get(position).getAmount())) {
                    String str = models.get(position).getAmount();
                    String str2 = str.substring(0, str.length() - 1);
                    holder.priceView.setText(AppUtils.formatForDisplay(str2 + " " + getString(R.string.toman_short)));
                    if (models.get(position).getPurchased().equals("no")) {
                        holder.purchasedIcon.setVisibility(View.GONE);
                        holder.priceView.setVisibility(View.VISIBLE);
                    } else {
                        holder.priceView.setVisibility(View.GONE);
                        holder.purchasedIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.priceView.setText(getString(R.string.free));
                    holder.purchasedIcon.setVisibility(View.GONE);

                }
            } else {
                holder.priceView.setText(getString(R.string.free));

            }
            holder.dateView.setText(AppUtils.formatTimestamp(models.get(position).getTimestamp()));
            // visited must be a whole-number string, or parseInt throws. The same number picks the
            // plural form and fills its placeholder.
            int visitNumber = Integer.parseInt(models.get(position).getVisited());
            String resultVisits = getResources().getQuantityString(R.plurals.visits, visitNumber, visitNumber);
            holder.visitsView.setText(AppUtils.formatForDisplay(resultVisits));

            // Rows without a duration hide the time view.
            if (!AppUtils.isNullOrEmpty(models.get(position).getTime())) {
                holder.timeView.setText(AppUtils.formatForDisplay(models.get(position).getTime()));
            } else {
                holder.timeView.setVisibility(View.GONE);
            }
            // Rows with a thumbnail URL load it through ImageLoader and show the placeholder
            // meanwhile; rows without one show the placeholder directly.
            if (!AppUtils.isNullOrEmpty(models.get(position).getUrl())) {
                ImageLoader.with(mActivity)
                        .load(models.get(position).getUrl())
                        .placeholder(R.drawable.place_holder)
                        .into(holder.thumbnail, null);


            } else {
                holder.thumbnail.setImageDrawable(AppUtils.getDrawable(R.drawable.place_holder));
            }

            // Outside EDIT mode the overflow button is hidden, so delete can only be reached while
            // the activity is in EDIT mode.
            if (!mActivity.EDIT) {
                holder.overflowRipple.setVisibility(View.GONE);
            }
            // A new listener is set on every bind, so position refers to the row this recycled
            // view now shows.
            holder.overflowRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @SuppressLint("InflateParams")
                @Override
                public void onComplete(RippleView r) {
                    // The fragment's overflow lists are rebuilt with a single delete entry and
                    // then copied into PopupModel items for the popup adapter.
                    overflow_ids.clear();
                    overflow_icons.clear();
                    overflow_titles.clear();
                    overflow_ids.add(0, R.id.PopupWindow_ChannelDetailFragment_DeletVideo);
                    overflow_titles.add(0, getString(R.string.delete_video));
                    overflow_icons.add(0, getString(R.string.icon_font_delete));

                    ArrayList<PopupModel> items = new ArrayList<>();
                    for (int i = 0; i < overflow_titles.size(); i++) {
                        PopupModel model = new PopupModel();
                        model.setId(overflow_ids.get(i));
                        model.setTitle(overflow_titles.get(i));
                        model.setIcon(overflow_icons.get(i));
                        items.add(model);
                    }
                    // The popup adapter gets the video id and row position when the popup opens,
                    // and the later delete uses both.
                    PopupMenuAdapter adapter = new PopupMenuAdapter(items, models.get(position).getId(), position);
                    View layout = mActivity.getLayoutInflater().inflate(R.layout.popup_window, null);
                    ListView listView = (ListView) layout.findViewById(R.id.list_item);
                    listView.setAdapter(adapter);
                    PopupWindow pw = new PopupWindow(mActivity);
                    // window must be set before the popup is shown, because an entry's click
                    // handler dismisses it.
                    adapter.window = pw;
                    pw.setContentView(layout);
                    pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The width is the measured widest entry plus 20%, so a 200-pixel entry gives
                    // a 240-pixel popup.
                    pw.setWidth(((int) (AppUtils.measureContentWidth(mActivity, adapter) * 1.2)));
                    pw.setOutsideTouchable(true);
                    pw.setFocusable(true);
                    // A background drawable is set so that, with outside touches enabled, tapping
                    // outside dismisses the popup; a 1x1 bitmap serves as that background.
                    pw.setBackgroundDrawable(new BitmapDrawable(mActivity.getApplicationContext().getResources(),
                            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
                    pw.showAsDropDown(holder.popupButton);
                }
            });


            holder.videoRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView r) {
                    // Opens the video's detail screen only when the network check passes, passing
                    // the video id under the "ID" extra.
                    if (AppUtils.isNetworkAvailable(true)) {
                        Intent Details = new Intent(activity, VideoDetailActivity.class);
                        Details.putExtra("ID", models.get(position).getId());
                        activity.startActivity(Details);
                    }
                }
            });
            return view;
        }

        /**
         * Adapter for the popup's entries. It keeps the video id and list position of the row that
         * opened the popup, plus the PopupWindow so that choosing an entry can close it.
         */
        final class PopupMenuAdapter extends BaseAdapter {
            private ArrayList<PopupModel> items;
            private LayoutInflater inflater;
            PopupWindow window;
            private String videoId;
            private int position;

            PopupMenuAdapter(ArrayList<PopupModel> items, String id, int postion) {
                this.items = items;
                this.videoId = id;
                this.position = postion;
                inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int i) {
                return i;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(final int index, View view, ViewGroup parent) {
                PopupViewHolder holder;

                if (view == null) {
                    view = inflater.inflate(R.layout.row_popup_menu_items, parent, false);
                    holder = new PopupViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.tvTitle);
                    holder.title.setTypeface(App.typefaceRegular);
                    holder.icon = (TextView) view.findViewById(R.id.ivIcon);
                    holder.layout = (LinearLayout) view.findViewById(R.id.layout_parent);
                    holder.icon.setTypeface(App.typefaceIcons);
                    view.setTag(holder);
                } else {
                    holder = (PopupViewHolder) view.getTag();
                }
                holder.title.setText(items.get(index).getTitle());
                holder.icon.setText(items.get(index).getIcon());
                // Tapping an entry closes the popup first. Only the delete entry has an action,
                // and it asks for confirmation before any request is sent.
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                        if (items.get(index).getId() == R.id.PopupWindow_ChannelDetailFragment_DeletVideo) {
                            AppUtils.createDialog(mActivity).title(R.string.confirm_delete_video)
                                    .content(R.string.confirm_delete_video_message)
                                    .positiveText(R.string.positive_answer).negativeText(R.string.negative_answer)
                                    .onPositive(new AppDialog.ButtonCallback() {
                                        @Override
                                        public void onClick(AppDialog appDialog, DialogAction dialogAction) {
                                            // The model is read at confirm time from the
                                            // activity's list, using the position captured when
                                            // the popup opened; the video id in the URL comes from
                                            // the same row.
                                            final ChannelDetailDetailModel item = mActivity.mListItems_Detail.get(position);
                                            ApiRequester.getInstance().request(AppConfig.apiBaseUrl +
                                                    "/video/" + videoId + ".json", ApiRequester.DELETE, new ResponseCallback() {
                                                @Override
                                                public void onSuccess(ApiResult result) {
                                                    // Removes the row taken when the delete was
                                                    // confirmed, not an index that an earlier removal may
                                                    // have shifted. Here adapter is the fragment's video
                                                    // list adapter, so the list redraws without it.
                                                    mActivity.mListItems_Detail.remove(item);
                                                    adapter.notifyDataSetChanged();
                                                    mActivity.UpdateVideoCount();
                                                }

                                                @Override
                                                public void onFailure(ApiResult result) {
                                                    // On failure the list is left unchanged and the
                                                    // response body is shown as a toast.
                                                    AppUtils.showToast(mActivity, result.body);
                                                }
                                            });
                                        }
                                    }).show();
                        }
                    }
                });
                return view;
            }

            final class PopupViewHolder {
                TextView title;
                TextView icon;
                LinearLayout layout;
            }
        }
    }

    /**
     * One callback serves every page request from onScroll. onStart turns paging off and shows the
     * footer, and onSuccess appends the page and turns paging back on only for a full page.
     * onFailure leaves flag false, so scrolling sends no more page requests.
     */
    private ResponseCallback GetVideos = new ResponseCallback() {

        @Override
        public void onStart() {
            flag = false;
            // The count check keeps the footer from being added twice.
            if (Detaillist.getFooterViewsCount() == 0) {
                Detaillist.addFooterView(footer);
            }
        }

        @Override
        public void onSuccess(ApiResult result) {
            if (Detaillist.getFooterViewsCount() == 1) {
                Detaillist.removeFooterView(footer);
            }
            String dataString = AppUtils.bodyToString(result.body);
            Gson gson = new Gson();
            // The body is parsed with Gson; a null data list adds nothing and leaves paging off.
            FragmentChannelDetail fragment = gson.fromJson(dataString, FragmentChannelDetail.class);

            if (fragment.getData() != null) {

                // Example: with End_page 3, page 2 returning 20 videos sets flag and moves
                // Start_page to 3. When page 3 comes back, End_page is no longer greater than
                // Start_page, so paging stops however many rows it holds.
                float listSize = fragment.getData().size();
                // a full page of 20 means more pages may follow
                if (listSize == 20 && End_page > Start_page) {
                    flag = true;
                    Start_page++;
                }
                for (FragmentChannelDetail_data model : fragment.getData()) {
                    ChannelDetailDetailModel detailModel = new ChannelDetailDetailModel();
                    detailModel.setId(model.getId());
                    detailModel.setTxt1(model.getTitle());
                    detailModel.setTxt2(model.getDescription());
                    detailModel.setLikes(model.getLikes());
                    detailModel.setTimestamp(model.getTimestamp());
                    // The duration must parse as a long; it is stored as formatted text for the
                    // row's time view.
                    detailModel.setTime(AppUtils.formatDuration(Long.valueOf(model.getDuration())));
                    detailModel.setVisited(model.getVisited());
                    // Only the first screenshot's size320 image is used. With no screenshots the
                    // URL is empty and getView shows the placeholder.
                    if (model.getScreenshots().size() > 0) {
                        detailModel.setUrl(model.getScreenshots().get(0).getSize320());
                    } else {
                        detailModel.setUrl("");
                    }
                    mActivity.mListItems_Detail.add(detailModel);
                }
                // A single notify after the loop redraws the list with the whole page.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(ApiResult result) {
            // The footer is removed on failure as well, and the error body is shown as a toast.
            if (Detaillist.getFooterViewsCount() == 1) {
                Detaillist.removeFooterView(footer);
            }
            AppUtils.showToast(mActivity, result.body);
        }
    };
}
