/*
 * Shows a paged, pull-to-refresh list of the users linked to the channel whose id is stored in
 * shared preferences under "CHANNELID", and lets the viewer follow, unfollow or open each one.
 * LoadPage starts a page-1 GET, onScroll asks for later pages, and both go through the single
 * PlayListUsersFragment_FollowingList callback, which fills the list that the fragment and
 * FollowerAdapter share. Start_page and flag carry the paging state between scroll events and
 * responses. Follow changes are posted as ChangeFollowers events, and the fragment also subscribes
 * to them, so each change makes it reload from page 1.
 */
package org.cyvoza.vidanama.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.ChangeFollowers;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.model.ChannelDetailFollowersModel;
import org.cyvoza.vidanama.utils.CustomSwipeToRefresh;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;
import org.cyvoza.vidanama.webservices.FollowerList;

import unnamed.AppConfig;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppUtils;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;

public class PlayListUsersFragment extends Fragment implements AbsListView.OnScrollListener {
    /**
     * Set only in onAttach, which the fragment lifecycle runs before onCreateView, so
     * initializeControlls can use it to inflate the footer and build the adapter.
     */
    private Activity mActivity;

    private ListView listView;
    private FollowerAdapter adapter;

    private TextView tvEmptyList;
    /**
     * Loading row shown at the list's end only while a next page is being fetched; the response
     * callbacks remove it again.
     */
    private View footer;
    private SpinKitView PB_Loading;

    /**
     * The same list instance is handed to FollowerAdapter, so adding to or clearing it and then
     * calling notifyDataSetChanged updates the rows.
     */
    private List<ChannelDetailFollowersModel> mListItems_following;

    /**
     * Read from shared preferences in initializeControlls, defaulting to "-1", and sent as
     * "channel_id" with every page request.
     */
    private String Channel_Id;

    /**
     * Next page number to request. LoadPage resets it to 1, and a full response moves it forward.
     */
    private int Start_page = 1;
    /**
     * True only after a response returned a full page and before the next scroll-triggered
     * request, so each full page allows exactly one further request.
     */
    private boolean flag = false;
    /**
     * Page size the server is expected to return. A response with fewer items is treated as the
     * last page.
     */
    public final float Limit = 20;

    private CustomSwipeToRefresh swipeView;


    public PlayListUsersFragment() {
    }


    /**
     * The arguments bundle stays empty because the channel id is read from shared preferences, not
     * from arguments.
     */
    public static PlayListUsersFragment newInstance() {
        Bundle args = new Bundle();

        PlayListUsersFragment fragment = new PlayListUsersFragment();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // mActivity stays null if the host context is not an Activity.
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_list_users, container, false);
        initializeControlls(view);

        LoadPage();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread because LoadPage touches views. It reloads from page 1 whenever a
     * follow state changes, including changes posted by this fragment's own adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeFollowers event) {
        // The event's contents are not read; any change triggers a full reload.
        LoadPage();
    }

    /**
     * Builds the views and listeners once per created view; must run before LoadPage, which relies
     * on swipeView, PB_Loading and the adapter.
     */
    private void initializeControlls(View view) {
        // The guard matters because EventBus rejects registering the same subscriber twice, and
        // onCreateView can run again for the same fragment instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        this.swipeView = (CustomSwipeToRefresh) view.findViewById(R.id.swipePlayListUsers);
        this.swipeView.setColorSchemeResources(
                R.color.green1,
                R.color.green2,
                R.color.green3,
                R.color.green4
        );
        // A pull-to-refresh restarts from page 1. LoadPage keeps the centered spinner hidden while
        // the swipe indicator is already showing.
        this.swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LoadPage();
            }
        });

        this.Channel_Id = MySharedPreferences.getInstance().getString("CHANNELID", "-1");

        this.mListItems_following = new ArrayList<>();

        // The spinner is centered in its RelativeLayout parent so the first load shows in the
        // middle of the screen.
        this.PB_Loading = (SpinKitView) view.findViewById(R.id.progress_view);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.PB_Loading.setLayoutParams(layoutParams);

        // The empty-list text fills the parent and is centered, so the "no items" message sits in
        // the middle of the screen.
        RelativeLayout.LayoutParams tvParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        tvParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.listView = (ListView) view.findViewById(R.id.lvPlayListUserFragment);

        this.tvEmptyList = (TextView) view.findViewById(R.id.tvEmpty);
        this.tvEmptyList.setText(AppUtils.nullToEmpty(getString(R.string.no_items)));
        this.tvEmptyList.setTypeface(App.typefaceRegular);
        this.tvEmptyList.setLayoutParams(tvParam);

        // The footer layout is inflated once and kept in a field, so later code can add and remove
        // that same view.
        this.footer = View.inflate(this.mActivity.getApplicationContext(), R.layout.auto_load_more_footer, null);
        // Adding a footer before setAdapter makes ListView wrap the adapter for header and footer
        // support, so the footer can be added again later. It is removed at the end of this
        // method, so it only appears while a next page loads.
        this.listView.addFooterView(footer);

        this.adapter = new FollowerAdapter(this.mActivity, this.mListItems_following);
        this.listView.setAdapter(adapter);
        this.listView.setOverscrollFooter(AppUtils.getDrawable(android.R.color.transparent));
        this.listView.setDivider(AppUtils.getDrawable(R.drawable.list_divider));
        this.listView.setFooterDividersEnabled(false);
        // The fragment's onScroll drives both infinite loading and the enabling of
        // pull-to-refresh.
        this.listView.setOnScrollListener(this);
        this.listView.removeFooterView(footer);
    }


    /**
     * Starts a fresh load of page 1. The callback sees Start_page == 1 and clears the old rows
     * before adding the new ones.
     */
    private void LoadPage() {

        // Offline, no request is sent and the empty message is hidden, so the rows already shown
        // stay as they are.
        if (AppUtils.isNetworkAvailable(false)) {

            this.Start_page = 1;
            // Only one loading indicator shows at a time: the swipe indicator when this call comes
            // from a pull-to-refresh, otherwise the centered spinner.
            this.PB_Loading.setVisibility(this.swipeView.isRefreshing() ? View.GONE : View.VISIBLE);

            Map<String, String> params = new HashMap<>();
            params.put("channel_id", this.Channel_Id);
            params.put("page", Integer.toString(this.Start_page));

            ApiRequester.getInstance().request(AppConfig.getFollowingUrl, ApiRequester.GET, params, PlayListUsersFragment_FollowingList);
        } else {
            this.tvEmptyList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Request the next page when the list gets close to its end
        if (visibleItemCount + 5 >= totalItemCount - firstVisibleItem && flag) {
            // Scroll events fire before any data arrives; with an empty list no next page is
            // requested, and LoadPage handles the first page.
            if (this.mListItems_following.size() > 0) {
                if (AppUtils.isNetworkAvailable(true)) {
                    Map<String, String> params = new HashMap<>();
                    params.put("channel_id", this.Channel_Id);
                    // Start_page already points past the last page received, because the callback
                    // incremented it when that page came back full.
                    params.put("page", Integer.toString(Start_page));

                    ApiRequester.getInstance().request(AppConfig.getFollowingUrl, ApiRequester.GET, params, PlayListUsersFragment_FollowingList);

                    if (this.listView.getFooterViewsCount() == 0) {
                        this.listView.addFooterView(footer);
                    }
                    // Cleared right after sending, so the many scroll callbacks that follow do not
                    // send duplicate requests for the same page.
                    flag = false;
                }
            }
        }

        // Pull-to-refresh is only enabled while the list is scrolled to the top
        int top = (this.listView == null || this.listView.getChildCount() == 0) ? 0 : this.listView.getChildAt(0).getTop();
        // Pull-to-refresh is allowed only when the first row is the first item and its top edge is
        // not scrolled above the list, so pulling down mid-list scrolls instead of refreshing.
        this.swipeView.setEnabled(firstVisibleItem == 0 && top >= 0);
    }

    /**
     * Shared by the first-page and next-page requests; Start_page tells them apart when a response
     * arrives.
     */
    private ResponseCallback PlayListUsersFragment_FollowingList = new ResponseCallback() {
        @Override
        public void onSuccess(ApiResult result) {
            // This runs before Start_page is incremented below, so only a page-1 response replaces
            // the list and later pages append to it.
            if (Start_page == 1) {
                mListItems_following.clear();
                adapter.notifyDataSetChanged();
            }

            // Stops whichever indicator the request started: the swipe indicator for a refresh,
            // otherwise the centered spinner and, for next pages, the footer.
            if (swipeView.isRefreshing()) {
                swipeView.setRefreshing(false);
            } else {
                if (PB_Loading.getVisibility() == View.VISIBLE) {
                    PB_Loading.setVisibility(View.GONE);
                }
                if (listView.getFooterViewsCount() == 1) {
                    listView.removeFooterView(footer);
                }
            }

            Gson gson = new Gson();
            FollowerList parsedResult = gson.fromJson(AppUtils.bodyToString(result.body), FollowerList.class);

            if (parsedResult.getData() != null) {
                // The int size is compared with the float Limit, so 20 items equal 20.0f. For
                // example, on page 1 a response of 20 items sets Start_page to 2 and re-arms flag,
                // while 13 items leave flag false and stop further loading.
                if (parsedResult.getData().size() == Limit) {
                    Start_page++;
                    flag = true;
                }

                // Rows whose isFollowed is "-1" are dropped, so a full page can add fewer than 20
                // rows even though paging still counts the raw page size.
                for (ChannelDetailFollowersModel item : parsedResult.getData()) {
                    if (!item.getIsFollowed().equals("-1")) {
                        mListItems_following.add(item);
                    }
                }
            }

            // The empty message depends on the rows kept after filtering, not on the raw response.
            if (mListItems_following.size() == 0) {
                tvEmptyList.setVisibility(View.VISIBLE);
            } else {
                tvEmptyList.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onFailure(ApiResult result) {
            if (swipeView.isRefreshing()) {
                swipeView.setRefreshing(false);
            } else {
                if (PB_Loading.getVisibility() == View.VISIBLE) {
                    PB_Loading.setVisibility(View.GONE);
                }
                if (listView.getFooterViewsCount() == 1) {
                    listView.removeFooterView(footer);
                }
            }

            AppUtils.showToast(mActivity, result.body);

            if (mListItems_following.size() == 0) {
                tvEmptyList.setVisibility(View.VISIBLE);
            } else {
                tvEmptyList.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Caches one row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    public final class FollowerViewHolder {
        TextView userName;
        TextView followLabel;
        TextView followedLabel;
        TextView pendingLabel;
        SelectableRoundedImageView userImage;
        LinearLayout imageLayout;
        LinearLayout followLayout;
        LinearLayout progressLayout;
        LinearLayout followedLayout;
        RippleView rippleLayout;
    }

    /**
     * Renders one row per ChannelDetailFollowersModel and runs that row's follow, unfollow and
     * open-channel actions against the server.
     */
    public final class FollowerAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ChannelDetailFollowersModel> items;
        private Activity activity;

        public FollowerAdapter(Activity activity, List<ChannelDetailFollowersModel> items) {
            this.activity = activity;
            this.items = items;
            // Keeps the caller's list reference rather than a copy, so changes made by the
            // fragment show up after notifyDataSetChanged.
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the model; the code here reads models
            // straight from items.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final FollowerViewHolder holder;

            // A new row is inflated and its views looked up and styled only once. Recycled rows
            // reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.row_channel_detail_follow_list, parent, false);

                holder = new FollowerViewHolder();

                holder.userName = (TextView) convertView.findViewById(R.id.tvChanelDetailsFollowUserName);
                holder.userName.setGravity(AppConfig.textGravity);
                holder.progressLayout = (LinearLayout) convertView.findViewById(R.id.progressBarFollow);
                ((ProgressBar) holder.progressLayout.getChildAt(0)).getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(App.appContext, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                holder.userName.setTypeface(App.typefaceRegular);

                holder.followedLabel = (TextView) convertView.findViewById(R.id.tvFollowedFollowFragment);
                holder.followedLabel.setTypeface(App.typefaceLight);
                holder.followLabel = (TextView) convertView.findViewById(R.id.tvFollowFollowFragment);
                holder.followLabel.setTypeface(App.typefaceLight);
                holder.pendingLabel = (TextView) convertView.findViewById(R.id.tvPendingFollowFragment);
                holder.pendingLabel.setTypeface(App.typefaceLight);

                holder.userImage = (SelectableRoundedImageView) convertView.findViewById(R.id.userImage);
                holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.ImageLayout);
                holder.followLayout = (LinearLayout) convertView.findViewById(R.id.llFollowFollowFragment);
                holder.followedLayout = (LinearLayout) convertView.findViewById(R.id.llFollowedFollowFragment);
                holder.rippleLayout = (RippleView) convertView.findViewById(R.id.rippleLayoutFollowList);

                // The avatar is a square 15% of the screen width. For example, a 1080 px wide
                // screen gives 162 px, with 10 px margins above and below.
                int width = (int) (0.15 * App.screenWidth);

                LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(width, width);
                imageParam.setMargins(0, 10, 0, 10);
                holder.userImage.setLayoutParams(imageParam);


                convertView.setTag(holder);
            } else {
                holder = (FollowerViewHolder) convertView.getTag();
            }

            // Rows are recycled, so the follow states are reset on every bind from the row's own
            // item.
            holder.followLayout.setVisibility("0".equals(items.get(position).getIsFollowed()) ? View.VISIBLE : View.GONE);
            // isFollowed "0" shows the follow button and "1" shows the followed button. Any other
            // value, such as "-1" after a pending request, hides both.
            holder.followedLayout.setVisibility("1".equals(items.get(position).getIsFollowed()) ? View.VISIBLE : View.GONE);
            holder.progressLayout.setVisibility(View.GONE);

            String userName = items.get(position).getName() + " " + items.get(position).getFamily();

            // If name and family are both empty, the trimmed " " becomes empty and the nickname is
            // shown in parentheses instead.
            if (AppUtils.isNullOrEmpty(userName.trim())) {
                holder.userName.setText("(" + AppUtils.nullToEmpty(items.get(position).getNickname()) + ")");
            } else {
                holder.userName.setText(AppUtils.nullToEmpty(userName.trim()));
            }

            // With no 96-size avatar URL the default avatar is set directly; otherwise the loader
            // shows that same default until the image arrives.
            if (AppUtils.isNullOrEmpty(items.get(position).getAvatar().getSize96())) {
                holder.userImage.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
            } else {
                ImageLoader.with(mActivity)
                        .load(items.get(position).getAvatar().getSize96())
                        .placeholder(R.drawable.avatar)
                        .into(holder.userImage, null);
            }

            // Listeners are set again on every bind, so the captured position always refers to the
            // item this row currently shows.
            holder.followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (AppUtils.isNetworkAvailable(true)) {
                        // Not logged in: the login dialog opens and no request is sent.
                        if (AppUtils.isLoggedIn()) {

                            Map<String, String> params = new HashMap<>();
                            params.put("channel_id", items.get(position).getChannel_id());

                            ApiRequester.getInstance().request(AppConfig.followersUrl, ApiRequester.POST, params, new ResponseCallback() {
                                @Override
                                public void onStart() {
                                    // onStart swaps the follow button for the spinner while the
                                    // follow request runs.
                                    holder.followLayout.setVisibility(View.GONE);
                                    holder.progressLayout.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onSuccess(ApiResult result) {
                                    try {
                                        holder.progressLayout.setVisibility(View.GONE);
                                        JSONObject jsonObject = new JSONObject(AppUtils.bodyToString(result.body));
                                        // 200 marks the user as followed. 202 marks the follow as
                                        // pending ("-1"), which hides both buttons on the next
                                        // bind. Any other code changes nothing, so the rebind
                                        // below brings the follow button back because isFollowed
                                        // is still "0".
                                        switch (jsonObject.getInt("code")) {
                                            case 200:
                                                holder.followedLayout.setVisibility(View.VISIBLE);
                                                items.get(position).setIsFollowed("1");
                                                EventBus.getDefault().post(new ChangeFollowers(items.get(position).getChannel_id(), "Followed"));
                                                break;
                                            case 202:
                                                items.get(position).setIsFollowed("-1");
                                                EventBus.getDefault().post(new ChangeFollowers(items.get(position).getChannel_id(), "Pending"));
                                                break;
                                        }

                                        // The rebind redraws every visible row from its model,
                                        // which also resets the row's visibility after the changes
                                        // above.
                                        adapter.notifyDataSetChanged();

                                    } catch (Exception e) {
                                        // A body that does not parse as JSON with an int "code"
                                        // leaves the model unchanged and restores the follow
                                        // button.
                                        holder.followLayout.setVisibility(View.VISIBLE);
                                        AppUtils.logException(e);
                                    }
                                }

                                @Override
                                public void onFailure(ApiResult result) {
                                    // On a failed request the spinner is hidden, the follow button
                                    // is restored and the error body is shown as a toast; the
                                    // model is unchanged.
                                    holder.progressLayout.setVisibility(View.GONE);
                                    holder.followLayout.setVisibility(View.VISIBLE);
                                    AppUtils.showToast(mActivity, result.body);
                                }
                            });
                        } else {
                            AppUtils.showLoginDialog(activity);
                        }
                    }
                }
            });

            // Tapping the followed button asks for confirmation in a dialog before sending the
            // unfollow request.
            holder.followedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isLoggedIn()) {
                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_unfollow);

                        SelectableRoundedImageView userImage = (SelectableRoundedImageView) dialog.findViewById(R.id.userImage_unfollowDialog);
                        Button rightButton = (Button) dialog.findViewById(R.id.buttonDialogRightChoice);
                        Button leftButton = (Button) dialog.findViewById(R.id.buttonDialogLeftChoice);
                        TextView dialogMessage = (TextView) dialog.findViewById(R.id.tvUnfollowDialogMessage);

                        if (AppUtils.isNullOrEmpty(items.get(position).getAvatar().getSize96())) {
                            userImage.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
                        } else {
                            ImageLoader.with(mActivity)
                                    .load(items.get(position).getAvatar().getSize96())
                                    .placeholder(R.drawable.avatar)
                                    .into(userImage, null);
                        }

                        String name = "";

                        name += AppUtils.isNullOrEmpty(items.get(position).getName()) ? "" : items.get(position).getName();
                        name += " " + (AppUtils.isNullOrEmpty(items.get(position).getFamily()) ? "" : items.get(position).getFamily());

                        // Builds the dialog's display name. For example, name "Ali", empty family
                        // and nickname "ak" give "Ali (ak)". String.format then fills the message
                        // resource with it.
                        name += "(" + items.get(position).getNickname() + ")";
                        dialogMessage.setTypeface(App.typefaceRegular);
                        dialogMessage.setText(String.format(PlayListUsersFragment.this.getString(R.string.unfollow_dialog_message), name));

                        rightButton.setTypeface(App.typefaceMedium);
                        rightButton.setText(PlayListUsersFragment.this.getString(R.string.unfollow));

                        leftButton.setTypeface(App.typefaceMedium);
                        leftButton.setText(PlayListUsersFragment.this.getString(R.string.cancel));

                        rightButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppUtils.isNetworkAvailable(true)) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("channel_id", items.get(position).getChannel_id());

                                    // onStart closes the dialog and shows the spinner, and the
                                    // result either flips the row back to the follow button or
                                    // restores the followed button.
                                    ApiRequester.getInstance().request(AppConfig.cancelFollowUrl, ApiRequester.POST, params, new ResponseCallback() {
                                        @Override
                                        public void onStart() {
                                            dialog.dismiss();
                                            holder.progressLayout.setVisibility(View.VISIBLE);
                                            holder.followedLayout.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onSuccess(ApiResult result) {
                                            holder.progressLayout.setVisibility(View.GONE);
                                            holder.followLayout.setVisibility(View.VISIBLE);
                                            // The model is set back to "0", so later rebinds keep
                                            // showing the follow button. The posted event then
                                            // makes the fragment reload the list.
                                            items.get(position).setIsFollowed("0");
                                            EventBus.getDefault().post(new ChangeFollowers(items.get(position).getChannel_id(), "CancelFollow"));
                                        }

                                        @Override
                                        public void onFailure(ApiResult result) {
                                            holder.progressLayout.setVisibility(View.GONE);
                                            holder.followedLayout.setVisibility(View.VISIBLE);
                                            AppUtils.showToast(mActivity, result.body);
                                        }
                                    });
                                }
                            }
                        });

                        leftButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    } else {
                        AppUtils.showLoginDialog(activity);
                    }
                }
            });

            // The whole row opens the channel's detail screen once the ripple animation ends,
            // passing the channel id as "ID". Nothing happens while offline.
            holder.rippleLayout.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    if (AppUtils.isNetworkAvailable(true)) {
                        Intent intent = new Intent(activity, ChannelDetailActivity.class);
                        intent.putExtra("ID", items.get(position).getChannel_id());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                }
            });


            return convertView;
        }
    }
}
