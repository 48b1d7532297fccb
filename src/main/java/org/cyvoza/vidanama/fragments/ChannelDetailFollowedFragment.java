/*
 * Shows the channels that the viewed channel follows, as a paged list hosted by
 * ChannelDetailActivity. The list, the channel, Limit and CHANNEL_ID all live on the activity, and
 * the adapter reads the activity's list directly. onScroll asks for the next page through
 * ResponseFollowedList, which appends rows and decides whether paging goes on. A
 * ChannelDetailFollowedFragment_Update event reloads the first page from the channel panel
 * endpoint. Row buttons lead to ClickFollow, ClickPending or ClickFollowed, which post to the
 * server and post ChangeFollowers events. onAttach must set mActivity before onCreateView runs,
 * because almost every method dereferences it.
 */
package org.cyvoza.vidanama.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.ChangeFollowers;
import org.cyvoza.vidanama.EventBusModel.ChannelDetailFollowedFragment_Update;
import org.cyvoza.vidanama.EventBusModel.ChannelDetailFollowersFragment_Update;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.model.ChannelDetailFollowersModel;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;
import org.cyvoza.vidanama.webservices.ChannelDetails;
import org.cyvoza.vidanama.webservices.Data_ChannelDetails;
import org.cyvoza.vidanama.webservices.FollowerList;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;

/**
 * Use the {@link ChannelDetailFollowedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChannelDetailFollowedFragment extends BaseFragment implements AbsListView.OnScrollListener {

    public static final String TAG = "tag.ChannelDetailFollowedFragment";

    /**
     * Host activity, set in onAttach. It holds the shared following list, the channel counts, the
     * page size Limit and the viewed channel id.
     */
    private ChannelDetailActivity mActivity;

    /**
     * Built over mActivity.mListItems_following itself, so any change to that list shows after
     * notifyDataSetChanged.
     */
    private FollowedAdapter adapter;
    /**
     * True when another page may be requested. It is cleared as a page request starts and set
     * again only when a full page arrives and more pages remain.
     */
    private boolean flag;
    /**
     * Page number sent with the next scroll request. It starts at 2 because the activity already
     * holds the first page when the fragment opens.
     */
    private int Start_page = 2;
    /**
     * Highest page number, derived in initializeControlls and again on reload from the following
     * count divided by Limit through Math.ceil. Paging stops once Start_page reaches it.
     */
    private int End_page = 1;
    private ListView followedList;
    /**
     * Loading row that is shown at the bottom of the list only while a page request is in flight.
     */
    private View footer;
    /**
     * One parser shared by the page callback and the reload callback.
     */
    private Gson Gson = new Gson();


    /**
     * Receives the pages requested from onScroll and grows the shared list.
     */
    private ResponseCallback ResponseFollowedList = new ResponseCallback() {
        @Override
        public void onStart() {
            // Cleared before the response arrives, so scroll callbacks in the meantime do not
            // request the same page again.
            flag = false;
            // The count check keeps the footer from being added a second time.
            if (followedList.getFooterViewsCount() == 0) {
                followedList.addFooterView(footer);
            }

        }

        @Override
        public void onSuccess(ApiResult result) {

            // The footer goes away as soon as any response comes back, before the body is read.
            if (followedList.getFooterViewsCount() == 1) {
                followedList.removeFooterView(footer);
            }

            final FollowerList dataList = Gson.fromJson(AppUtils.bodyToString(result.body), FollowerList.class);

            if (dataList.getData() != null) {
                // A full page suggests more rows exist. For example, with Limit 10, End_page 5 and
                // Start_page 2, ten rows raise Start_page to 3 and reopen flag. A shorter page
                // leaves flag false, which ends paging.
                if (dataList.getData().size() == mActivity.Limit) {
                    if (End_page > Start_page) {
                        Start_page++;
                        flag = true;
                    }
                }
                // Appends to the activity's list, which is the same list the adapter draws.
                mActivity.mListItems_following.addAll(dataList.getData());
            }
            // Runs even when the body has no data, so the list redraws without the footer.
            adapter.notifyDataSetChanged();
        }

        // flag stays false after a failure, so no further page is requested until the update event
        // reloads the list.
        @Override
        public void onFailure(ApiResult result) {

            if (followedList.getFooterViewsCount() == 1) {
                followedList.removeFooterView(footer);
            }
            AppUtils.showToast(mActivity, result.body);
        }
    };

    /**
     * Fragments need a public no-argument constructor so the platform can recreate them.
     */
    public ChannelDetailFollowedFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ChannelDetailFollowedFragment.
     */
    public static ChannelDetailFollowedFragment newInstance() {
        // No arguments are put in the bundle; every piece of data comes from the host activity.
        Bundle args = new Bundle();

        ChannelDetailFollowedFragment fragment = new ChannelDetailFollowedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_channel_detail_followed, container, false);

        // Relies on mActivity, which onAttach has already set by this point in the lifecycle.
        initializeControlls(rootView);

        return rootView;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // A host of any other Activity type fails the cast with a ClassCastException.
        if (context instanceof Activity) {

            mActivity = (ChannelDetailActivity) context;

        }
    }

    /**
     * Wires the list, footer, adapter and empty view. The order matters: the footer has to be
     * attached before setAdapter and detached afterwards.
     */
    private void initializeControlls(View rootView) {
        try {
            // The guard matters because the view can be created again for the same fragment
            // instance, and EventBus rejects a second registration of the same subscriber.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);

            if (mActivity.channel != null) {
                // When the channel is not loaded yet, End_page keeps its default of 1.
                End_page = (int) Math.ceil(mActivity.channel.getFollowingCount() / mActivity.Limit);
            }

            adapter = new FollowedAdapter(mActivity.mListItems_following);

            followedList = (ListView) rootView.findViewById(R.id.lvFollowedFragment);

            // Kept in a field so the page callback can add and remove this same view.
            footer = View.inflate(mActivity.getApplicationContext(), R.layout.auto_load_more_footer, null);
            // Adding a footer before setAdapter makes the ListView wrap the adapter, so footers
            // can be added and removed later. Older platforms do not allow the first footer to be
            // added after setAdapter.
            followedList.addFooterView(footer);

            TextView EMPTY = (TextView) rootView.findViewById(R.id.tvEmptyFollowedList);
            EMPTY.setTypeface(App.typefaceRegular);

            followedList.setAdapter(adapter);
            followedList.setOverscrollFooter(AppUtils.getDrawable(android.R.color.transparent));
            followedList.setOnScrollListener(this);

            followedList.setOverscrollFooter(AppUtils.getDrawable(android.R.color.transparent));
            followedList.setDivider(AppUtils.getDrawable(R.drawable.list_divider));

            // must set to false
            followedList.setFooterDividersEnabled(false);
            // to remove when listView is created
            followedList.removeFooterView(footer);

            // check following count if list view is empty
            if ((mActivity.channel.getFollowingCount() == 0) || mActivity.mListItems_following.size() == 0) {
                // The TextView is shown only while the adapter reports no rows.
                followedList.setEmptyView(EMPTY);

            } else {

                // More rows than one page means later pages exist, so scrolling may load them.
                // Otherwise flag stays false and onScroll never sends a request.
                if (mActivity.channel.getFollowingCount() > mActivity.Limit) {
                    flag = true;
                    EMPTY.setVisibility(View.GONE);
                } else {
                    EMPTY.setVisibility(View.GONE);
                }
            }

        } catch (final Exception error) {
            mActivity.getApplicationContext();
            // Any failure during setup is only logged, so the view returns possibly half wired.
            AppUtils.logException(error);
        }
    }

    @Override
    public View getScrollableView() {
        // Returns null until onCreateView has run.
        return followedList;
    }

    /**
     * Reloads the first page of followed channels from the channel panel endpoint on the main
     * thread. Only success is handled; failures leave the list as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChannelDetailFollowedFragment_Update channelDetailFollowedFragment_update) {

        ApiRequester
                .getInstance()
                .request(
                        AppConfig.apiBaseUrl + "/module/channel/" + mActivity.CHANNEL_ID + ".panel",
                        ApiRequester.GET,

                        new ResponseCallback() {
                            @Override
                            public void onSuccess(ApiResult result) {

                                final ChannelDetails details_channel = Gson.fromJson(AppUtils.bodyToString(result.body), ChannelDetails.class);

                                // The panel returns several modules, and only the one whose model
                                // is "Channel" carries the following data.
                                if (details_channel != null && details_channel.getData() != null) {
                                    for (Data_ChannelDetails object :
                                            details_channel.getData()) {
                                        if (object.getModule().getModel().equals("Channel")) {

                                            List<ChannelDetailFollowersModel> listFollowing = object.getModule_data().getFollowing();
                                            // Set Following Count
                                            mActivity.channel.setFollowingCount(object.getModule_data().getFollowingCount());

                                            // Resets paging to the state after one page. For
                                            // example, with Limit 10, ten rows and End_page 3,
                                            // Start_page becomes 2 and flag becomes true, so the
                                            // next scroll asks for page 2.
                                            flag = false;
                                            Start_page = 1;
                                            End_page = (int) Math.ceil(mActivity.channel.getFollowingCount() / mActivity.Limit);
                                            if (listFollowing.size() == mActivity.Limit) {
                                                if (End_page > Start_page) {
                                                    Start_page++;
                                                    flag = true;
                                                }
                                            }
                                            // Replaces the contents in place, because the adapter
                                            // holds this same list object. Assigning a new list
                                            // would leave the adapter drawing stale rows.
                                            mActivity.mListItems_following.clear();
                                            mActivity.mListItems_following.addAll(listFollowing);
                                            adapter.notifyDataSetChanged();
                                            // Refreshes the tab label with the new following
                                            // count.
                                            mActivity.UpdateTabText();
                                        }
                                    }
                                }
                            }
                        });

    }


    /**
     * Sends a follow request for the channel in the given row. The response code decides the row
     * state: 200 means followed ("1"), 202 means pending ("-1"), and any other code brings the
     * follow button back. These strings match the states getView tests for.
     */
    private void ClickFollow(final int position, final LinearLayout progress, final LinearLayout followButton, final LinearLayout followedLayout, final LinearLayout pendingLayout) {

        // Without a network, nothing is sent and the row stays unchanged.
        if (AppUtils.isNetworkAvailable(true)) {

            if (AppUtils.isLoggedIn()) {
                // The model object is captured now, so the callbacks update this row's item even
                // if the list changes later.
                final ChannelDetailFollowersModel item = mActivity.mListItems_following.get(position);
                Map<String, String> params = new HashMap<>();
                params.put("channel_id", item.getChannel_id());
                ApiRequester.getInstance().request(
                        AppConfig.followersUrl,
                        ApiRequester.POST,
                        params,
                        new ResponseCallback() {

                            @Override
                            public void onStart() {
                                // The follow button is swapped for the spinner while the request
                                // runs.
                                followButton.setVisibility(View.GONE);
                                progress.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onSuccess(ApiResult result) {


                                try {

                                    progress.setVisibility(View.GONE);
                                    JSONObject jsonArray = new JSONObject(AppUtils.bodyToString(result.body));
                                    // The decision rests on the JSON "code" field, not on the HTTP
                                    // status.
                                    int getResult = jsonArray.getInt("code");

                                    switch (getResult) {
                                        case 200:
                                            followedLayout.setVisibility(View.VISIBLE);
                                            item.setIsFollowed("1");
                                            // Other subscribers learn the new status of this
                                            // channel through the status string.
                                            EventBus.getDefault().post(new ChangeFollowers(item.getChannel_id(), "Followed"));
                                            break;


                                        case 202:
                                            pendingLayout.setVisibility(View.VISIBLE);
                                            item.setIsFollowed("-1");
                                            // "-1" marks a request that is still waiting, and
                                            // getView draws it with the pending button.
                                            EventBus.getDefault().post(new ChangeFollowers(item.getChannel_id(), "Pending"));

                                            break;

                                        default:
                                            followButton.setVisibility(View.VISIBLE);
                                            break;
                                    }


                                } catch (final Exception error) {
                                    ChannelDetailFollowedFragment.this.getActivity();
                                    // A body that is not JSON or has no "code" field lands here.
                                    // The follow button reappears; the spinner was already hidden
                                    // at the top of the try block.
                                    followButton.setVisibility(View.VISIBLE);
                                    AppUtils.logException(error);
                                }
                            }

                            @Override
                            public void onFailure(ApiResult result) {
                                progress.setVisibility(View.GONE);
                                followButton.setVisibility(View.VISIBLE);

                                // The server body is shown to the user as the error text.
                                AppUtils.showToast(ChannelDetailFollowedFragment.this.getActivity(), result.body);

                            }
                        }
                );

            } else {
                // When logged out, no request is sent and the login dialog is shown.
                AppUtils.showLoginDialog(mActivity);
            }

        }
    }

    /**
     * Asks for confirmation and then cancels a pending follow request for the row's channel. The
     * same cancel endpoint is used as in ClickFollowed.
     */
    private void ClickPending(final String getName, final String getAvatar, final int position, final LinearLayout progress, final LinearLayout pendingLayout, final LinearLayout followLayout) {
        // Read before the login check, so position must still be a valid index in the shared list.
        final ChannelDetailFollowersModel item = mActivity.mListItems_following.get(position);

        if (AppUtils.isLoggedIn()) {
            final Dialog dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_unfollow);


            SelectableRoundedImageView userImage = (SelectableRoundedImageView) dialog.findViewById(R.id.userImage_unfollowDialog);
            Button buttonRightChoice = (Button) dialog.findViewById(R.id.buttonDialogRightChoice);
            Button buttonLeftChoice = (Button) dialog.findViewById(R.id.buttonDialogLeftChoice);
            TextView tvDialogMessage = (TextView) dialog.findViewById(R.id.tvUnfollowDialogMessage);


            // With no avatar URL, the default avatar drawable is shown directly instead of loading
            // an image.
            if (AppUtils.isNullOrEmpty(getAvatar))
                userImage.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
            else
                ImageLoader.with(getActivity()).load(getAvatar).placeholder(R.drawable.avatar).into(userImage, null);

            tvDialogMessage.setTypeface(App.typefaceRegular);
            // getName is the display_nam built in getView, such as "Ann Lee (ann)", put into the
            // unfollow message template.
            String string = String.format(getString(R.string.unfollow_dialog_message), getName);
            tvDialogMessage.setText(string);

            buttonRightChoice.setTypeface(App.typefaceMedium);
            buttonRightChoice.setText(getString(R.string.unfollow));

            buttonLeftChoice.setTypeface(App.typefaceMedium);
            buttonLeftChoice.setText(getString(R.string.cancel));

            buttonRightChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With no network, the dialog stays open and nothing is posted.
                    if (AppUtils.isNetworkAvailable(true)) {

                        Map<String, String> params = new HashMap<>();
                        params.put("channel_id", item.getChannel_id());

                        ApiRequester.getInstance().request(
                                AppConfig.cancelFollowUrl,
                                ApiRequester.POST,
                                params,
                                new ResponseCallback() {

                                    @Override
                                    public void onStart() {
                                        // The dialog closes only once the request actually starts.
                                        dialog.dismiss();
                                        progress.setVisibility(View.VISIBLE);
                                        pendingLayout.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onSuccess(ApiResult result) {


                                        // The stored CHANNELID matching the viewed channel means
                                        // the user is viewing their own channel's list. In that
                                        // case the row is dropped and the followers tab is told to
                                        // reload. Otherwise the row just changes to the unfollowed
                                        // state.
                                        if (mActivity.CHANNEL_ID.equals(MySharedPreferences.getInstance().getString("CHANNELID", "-1"))) {

                                            EventBus.getDefault().post(new ChannelDetailFollowersFragment_Update());
                                            EventBus.getDefault().post(new ChangeFollowers(item.getChannel_id(), "CancelFollow"));
                                            // The channel id for the event is read from the row
                                            // before it is removed, and the event is posted
                                            // first.
                                            mActivity.mListItems_following.remove(item);
                                        } else {

                                            // "0" makes getView show the follow button.
                                            // notifyDataSetChanged below redraws the row, and
                                            // getView also hides the progress layout at that
                                            // point.
                                            item.setIsFollowed("0");
                                            followLayout.setVisibility(View.VISIBLE);
                                        }

                                        // The redraw resets every button and the spinner from the
                                        // item's state, which also covers the own-channel branch
                                        // where nothing is hidden by hand.
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(ApiResult result) {
                                        // On failure the row goes back to its pending button.
                                        progress.setVisibility(View.GONE);
                                        pendingLayout.setVisibility(View.VISIBLE);

                                        AppUtils.showToast(mActivity, result.body);

                                    }
                                }
                        );


                    }

                }
            });


            buttonLeftChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog; no request is sent.
                    dialog.dismiss();
                }
            });

            dialog.show();

        } else {
            AppUtils.showLoginDialog(mActivity);
        }


    }

    /**
     * Confirms and then cancels an accepted follow for the row's channel. Unlike ClickPending, the
     * own-channel branch also lowers the following count and refreshes the tab text.
     */
    private void ClickFollowed(final String getName, final String getAvatar, final int position, final LinearLayout progress, final LinearLayout followedLayout) {
        // Taken from the shared list by position, so the index must be valid when the row is
        // clicked.
        final ChannelDetailFollowersModel item = mActivity.mListItems_following.get(position);

        if (AppUtils.isLoggedIn()) {
            final Dialog dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_unfollow);

            SelectableRoundedImageView userImage = (SelectableRoundedImageView) dialog.findViewById(R.id.userImage_unfollowDialog);
            Button buttonRightChoice = (Button) dialog.findViewById(R.id.buttonDialogRightChoice);
            Button buttonLeftChoice = (Button) dialog.findViewById(R.id.buttonDialogLeftChoice);
            TextView tvDialogMessage = (TextView) dialog.findViewById(R.id.tvUnfollowDialogMessage);

            if (AppUtils.isNullOrEmpty(getAvatar))
                userImage.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
            else
                ImageLoader.with(getActivity()).load(getAvatar).placeholder(R.drawable.avatar).into(userImage, null);


            tvDialogMessage.setTypeface(App.typefaceRegular);
            String string = String.format(getString(R.string.unfollow_dialog_message), getName);
            tvDialogMessage.setText(string);

            buttonRightChoice.setTypeface(App.typefaceMedium);
            buttonRightChoice.setText(getString(R.string.unfollow));

            buttonLeftChoice.setTypeface(App.typefaceMedium);
            buttonLeftChoice.setText(getString(R.string.cancel));

            buttonRightChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (AppUtils.isNetworkAvailable(true)) {

                        Map<String, String> params = new HashMap<>();
                        params.put("channel_id", item.getChannel_id());

                        ApiRequester.getInstance().request(
                                AppConfig.cancelFollowUrl,
                                ApiRequester.POST,
                                params,
                                new ResponseCallback() {

                                    @Override
                                    public void onStart() {
                                        // The dialog closes only when the request starts, so a
                                        // request that never starts leaves it open.
                                        dialog.dismiss();
                                        progress.setVisibility(View.VISIBLE);
                                        followedLayout.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onSuccess(ApiResult result) {


                                        // Decides between dropping the row on the user's own
                                        // channel and only marking it unfollowed elsewhere.
                                        if (mActivity.CHANNEL_ID.equals(MySharedPreferences.getInstance().getString("CHANNELID", "-1"))) {

                                            EventBus.getDefault().post(new ChannelDetailFollowersFragment_Update());
                                            EventBus.getDefault().post(new ChangeFollowers(item.getChannel_id(), "CancelFollow"));
                                            // Lowered before UpdateTabText runs below, so the tab
                                            // shows one fewer, for example 12 becoming 11. The
                                            // onScroll bound against the following count shrinks
                                            // with it.
                                            mActivity.channel.setFollowingCount(mActivity.channel.getFollowingCount() - 1);
                                            // The channel id for the ChangeFollowers event above
                                            // was read before the row was removed.
                                            mActivity.mListItems_following.remove(item);
                                            mActivity.UpdateTabText();
                                        } else {

                                            item.setIsFollowed("0");
                                            // With isFollowed at "0", the redraw below shows the
                                            // follow button in place of the removed followed
                                            // button.
                                            progress.setVisibility(View.GONE);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(ApiResult result) {
                                        progress.setVisibility(View.GONE);
                                        // On failure the row goes back to its followed button.
                                        followedLayout.setVisibility(View.VISIBLE);

                                        AppUtils.showToast(mActivity, result.body);

                                    }
                                }
                        );


                    }
                }
            });

            buttonLeftChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        } else {
            AppUtils.showLoginDialog(mActivity);
        }


    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This fires once five or fewer rows remain below the visible window. For example,
        // first 10 + visible 5 + 5 >= 20 total. flag, cleared as the request starts, keeps later
        // scroll callbacks from sending the same page again.
        boolean loadMore = firstVisibleItem + visibleItemCount + 5 >= totalItemCount;

        // if list view can load more pages
        if (loadMore && flag) {
            // list holds at least one full page and fewer items than the following count
            if (mActivity.mListItems_following.size() >= mActivity.Limit && mActivity.mListItems_following.size() < mActivity.channel.getFollowingCount()) {


                // set parameters to pass to api to get next page
                Map<String, String> params = new HashMap<>();
                // The server is queried for the viewed channel, not for the logged-in user's
                // channel.
                params.put("channel_id", mActivity.CHANNEL_ID);
                // Start_page only advances after a full page arrives in ResponseFollowedList.
                params.put("page", Integer.toString(Start_page));

                // The response goes to ResponseFollowedList, whose onStart clears flag right away.
                ApiRequester.getInstance().request(
                        AppConfig.getFollowingUrl,
                        ApiRequester.GET,
                        params,
                        this.ResponseFollowedList);

            }
        }

    }

    /**
     * Paging is driven from onScroll alone, so scroll state changes are ignored.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Draws one row per followed channel, straight from the list shared with the activity. Each
     * bind resets the row's buttons and listeners, because list views recycle rows.
     */
    public final class FollowedAdapter extends BaseAdapter {
        private List<ChannelDetailFollowersModel> items;
        private LayoutInflater inflater;

        public FollowedAdapter(List<ChannelDetailFollowersModel> items) {
            this.items = items;
            inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list draws as empty instead of failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(final int i) {
            // Returns the position itself rather than the model; callers look the model up in the
            // list by index.
            return i;
        }

        @Override
        public long getItemId(final int i) {
            return i;
        }

        /**
         * Inflates and caches the row views only when no recycled view is given, then binds the
         * data for position on every call.
         */
        @Override
        public View getView(final int position, View view, final ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.row_channel_detail_follow_list, viewGroup, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.tvChanelDetailsFollowUserName);
                holder.nameText.setGravity(AppConfig.labelGravity);

                holder.progressLayout = (LinearLayout) view.findViewById(R.id.progressBarFollow);
                // The spinner is taken to be the first child of the progress layout and is tinted
                // with the primary color.
                ProgressBar progressBar = (ProgressBar) holder.progressLayout.getChildAt(0);
                progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(App.appContext, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                holder.nameText.setTypeface(App.typefaceRegular);

                holder.followedText = (TextView) view.findViewById(R.id.tvFollowedFollowFragment);
                holder.followedText.setTypeface(App.typefaceLight);

                holder.followText = (TextView) view.findViewById(R.id.tvFollowFollowFragment);
                holder.followText.setTypeface(App.typefaceLight);

                holder.pendingText = (TextView) view.findViewById(R.id.tvPendingFollowFragment);
                holder.pendingText.setTypeface(App.typefaceLight);

                holder.userImage = (SelectableRoundedImageView) view.findViewById(R.id.userImage);
                holder.imageLayout = (LinearLayout) view.findViewById(R.id.ImageLayout);

                holder.pendingLayout = (LinearLayout) view.findViewById(R.id.llPendingFollowFragment);
                holder.followedLayout = (LinearLayout) view.findViewById(R.id.llFollowedFollowFragment);
                holder.followLayout = (LinearLayout) view.findViewById(R.id.llFollowFollowFragment);
                holder.rippleLayout = (RippleView) view.findViewById(R.id.rippleLayoutFollowList);

                double percent = .15;
                // Avatars are square, sized at 15% of the screen width. For example, a 1080 px
                // wide screen gives 162 px.
                int imageSize = (int) (App.screenWidth * percent);
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
                params.setMargins(0, 10, 0, 10);
                holder.userImage.setLayoutParams(params);

                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();

            // A recycled row may still show the previous row's button or spinner, so everything is
            // hidden before the state is applied.
            holder.followedLayout.setVisibility(LinearLayout.GONE);
            holder.followLayout.setVisibility(LinearLayout.GONE);
            holder.pendingLayout.setVisibility(LinearLayout.GONE);
            holder.progressLayout.setVisibility(LinearLayout.GONE);


            // The logged-in user's own channel gets no button at all. Other rows show followed,
            // follow or pending for isFollowed "1", "0" or "-1"; any other value leaves all three
            // hidden.
            if (!MySharedPreferences.getInstance().getString("CHANNELID", "-1").equals(items.get(position).getChannel_id())) {
                if (items.get(position).getIsFollowed().equals("1")) {
                    holder.followedLayout.setVisibility(LinearLayout.VISIBLE);
                    holder.followLayout.setVisibility(LinearLayout.GONE);
                    holder.pendingLayout.setVisibility(LinearLayout.GONE);
                } else if (items.get(position).getIsFollowed().equals("0")) {
                    holder.followedLayout.setVisibility(LinearLayout.GONE);
                    holder.pendingLayout.setVisibility(LinearLayout.GONE);
                    holder.followLayout.setVisibility(LinearLayout.VISIBLE);
                } else if (items.get(position).getIsFollowed().equals("-1")) {
                    holder.followedLayout.setVisibility(LinearLayout.GONE);
                    holder.followLayout.setVisibility(LinearLayout.GONE);
                    holder.pendingLayout.setVisibility(LinearLayout.VISIBLE);
                }
            } else {
                holder.followedLayout.setVisibility(LinearLayout.GONE);
                holder.pendingLayout.setVisibility(LinearLayout.GONE);
                holder.followLayout.setVisibility(LinearLayout.GONE);
            }

            // A missing first or last name becomes an empty string, so the join never contains
            // "null".
            String name1 = (AppUtils.isNullOrEmpty(items.get(position).getName())) ? "" : items.get(position).getName();
            String name2 = (AppUtils.isNullOrEmpty(items.get(position).getFamily())) ? "" : items.get(position).getFamily();
            String user_name = name1 + " " + name2;

            // Used as the name in the unfollow dialog. For example, "Ann", "Lee" and "ann" give
            // "Ann Lee (ann)".
            final String display_nam = user_name + " (" + items.get(position).getNickname() + ")";


            if (AppUtils.isNullOrEmpty(user_name)) {
                String Family = "(" + AppUtils.formatForDisplay(items.get(position).getNickname()) + ")";
                holder.nameText.setText(Family);
            } else
                holder.nameText.setText(AppUtils.formatForDisplay(user_name.trim()));


            // Only the 96-size avatar URL is used, both for the row image and for the dialog
            // image.
            final String dataAvatar = items.get(position).getAvatar().getSize96();

            if (AppUtils.isNullOrEmpty(dataAvatar)) {
                holder.userImage.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
            } else {
                ImageLoader.with(ChannelDetailFollowedFragment.this.mActivity).load(dataAvatar).placeholder(R.drawable.avatar).into(holder.userImage, null);
            }


            // Listeners are set again on every bind, so the captured position, name and avatar
            // always belong to the row being drawn.
            holder.followedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ClickFollowed(
                            display_nam,
                            dataAvatar,
                            position,
                            holder.progressLayout,
                            holder.followedLayout);
                }
            });

            holder.pendingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClickPending(
                            display_nam,
                            dataAvatar,
                            position,
                            holder.progressLayout,
                            holder.pendingLayout,
                            holder.followLayout
                    );
                }
            });


            holder.followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The three state layouts are passed in so the callback can show whichever one
                    // the response calls for.
                    ClickFollow(position, holder.progressLayout, holder.followLayout, holder.followedLayout, holder.pendingLayout);
                }
            });

            // Opens the detail screen of the tapped channel, passing its id as "ID". The new-task
            // flag is set on the intent, and nothing opens without a network.
            holder.rippleLayout.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    if (AppUtils.isNetworkAvailable(true)) {
                        Intent in = new Intent(mActivity, ChannelDetailActivity.class);
                        in.putExtra("ID", items.get(position).getChannel_id());
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(in);
                    }
                }
            });


            return view;
        }

        /**
         * Caches the row's view lookups in the row's tag, so recycled rows skip findViewById.
         */
        public final class ViewHolder {
            LinearLayout followedLayout;
            RippleView rippleLayout;
            LinearLayout followLayout;
            LinearLayout pendingLayout;
            LinearLayout imageLayout;
            SelectableRoundedImageView userImage;
            TextView nameText;
            TextView followedText;
            TextView followText;
            TextView pendingText;
            LinearLayout progressLayout;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration happens in initializeControlls, and undoing it here stops events reaching a
        // destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
