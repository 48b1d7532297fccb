/*
 * Shows the followers of the channel held by the hosting ChannelDetailActivity in a paged list,
 * with per-row follow, unfollow, cancel-pending and remove-follower actions that call the API. The
 * list data lives on the activity as mListItems_followers, and the adapter wraps that same list
 * object, so every clear, add or remove on it must be followed by notifyDataSetChanged. Paging
 * runs through onScroll, which requests page Start_page while flag is set; ResponseFollowerList
 * appends each page and sets flag again only when a full page of 20 came back and more pages
 * remain. A ChannelDetailFollowersFragment_Update event reloads the first page from the channel
 * panel endpoint and resets the paging state. Row actions change the item in place, switch the
 * row's button layouts directly, and post ChangeFollowers events.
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
import org.cyvoza.vidanama.dialog.MyProgressDialog;
import org.cyvoza.vidanama.model.ChannelDetailFollowersModel;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;
import org.cyvoza.vidanama.webservices.ChannelDetails;
import org.cyvoza.vidanama.webservices.Data_ChannelDetails;
import org.cyvoza.vidanama.webservices.FollowerList;

import unnamed.AppConfig;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppDialog;
import unnamed.AppUtils;
import unnamed.DialogAction;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;

/**
 * Registers itself on the default EventBus while attached. mActivity is assigned in onAttach and
 * is used by nearly every method, so none of them can run before the fragment is attached.
 */
public class ChannelDetailFollowersFragment extends BaseFragment implements AbsListView.OnScrollListener {

    public static final String TAG = "tag.ChannelDetailFollowersFragment";
    /**
     * Start_page is the next page number onScroll will request and End_page is the total page
     * count at 20 followers per page. Start_page begins at 2 because the adapter is built on the
     * activity's list, which already holds the first page when the view is created.
     */
    private int Start_page = 2, End_page = 1;
    /**
     * A field named Gson, so the Gson.fromJson calls in this class go through this one instance.
     */
    private Gson Gson = new Gson();
    private ChannelDetailActivity mActivity;
    /**
     * Loading row that is shown at the bottom of the list only while a page request is running.
     */
    private View footer;
    private ListView followersList;
    private FollowersAdapter adapter;
    /**
     * True only when another page may be requested. It is set when a full page arrives and
     * End_page is still above Start_page, and it is cleared in the page request's onStart, so
     * scroll callbacks stop sending the same page.
     */
    private boolean flag;

    /**
     * Factory method that creates a new instance of this fragment.
     *
     * @return A new instance of fragment ChannelDetailFollowersFragment.
     */
    public static ChannelDetailFollowersFragment newInstance() {
        ChannelDetailFollowersFragment fragment = new ChannelDetailFollowersFragment();
        // The arguments bundle is empty; the fragment takes its channel and follower list from the
        // hosting activity, not from arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ChannelDetailFollowersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_channel_detail_followers, container, false);
        // Needs mActivity, which onAttach sets before onCreateView runs.
        initializeControlls(rootView);
        return rootView;
    }

    /**
     * Sets End_page from the channel's follower count, attaches the adapter to the activity's
     * shared list, and then either shows the empty view or turns paging on. Any exception thrown
     * inside, for example from parsing a non-numeric count, is logged, and the setup steps after
     * it are skipped.
     */
    private void initializeControlls(View rootView) {
        try {
            if (mActivity.channel != null)
                if (!AppUtils.isNullOrEmpty(mActivity.channel.getFollowerCount())) {
                    // A count of "45" gives 45.0, and ceil(45 / 20.0) = 3 pages. If channel is null
                    // or the count is empty, End_page keeps its default of 1.
                    double followerCount = Double.valueOf(mActivity.channel.getFollowerCount());
                    // pages hold 20 items each
                    End_page = (int) Math.ceil(followerCount / 20.0);
                }

            // The adapter stores this list reference as it is, so later changes to
            // mActivity.mListItems_followers show up after notifyDataSetChanged.
            adapter = new FollowersAdapter(mActivity, mActivity.mListItems_followers);

            TextView emptyView = (TextView) rootView.findViewById(R.id.tvEmptyFollowerList);
            emptyView.setTypeface(App.typefaceRegular);

            followersList = (ListView) rootView.findViewById(R.id.lvFollowersFragment);

            // Inflated with the application context and no parent, because ListView supplies the
            // layout params when the footer is added.
            footer = View.inflate(mActivity.getApplicationContext(), R.layout.auto_load_more_footer, null);
            // Adding the footer before setAdapter makes ListView wrap the adapter in a
            // header/footer-aware adapter. On older platform versions this is needed so that the
            // later addFooterView calls in ResponseFollowerList work after the adapter is set.
            followersList.addFooterView(footer);

            followersList.setAdapter(adapter);
            // Paging is driven from onScroll. onScrollStateChanged does nothing.
            followersList.setOnScrollListener(this);
            followersList.setOverscrollFooter(AppUtils.getDrawable(android.R.color.transparent));
            followersList.setDivider(AppUtils.getDrawable(R.drawable.list_divider));
            // Stops a divider from being drawn above the loading footer.
            followersList.setFooterDividersEnabled(false);
            followersList.setOverscrollFooter(AppUtils.getDrawable(android.R.color.transparent));

            // The footer is removed at once, so it appears only while a page loads;
            // ResponseFollowerList.onStart adds it back.
            followersList.removeFooterView(footer);

            // Integer.valueOf throws on a null count or a decimal string such as "45.0", and the
            // catch below turns that into a log entry. A count of 0 or an empty list lets ListView
            // show emptyView automatically.
            if (Integer.valueOf(mActivity.channel.getFollowerCount()) == 0 || mActivity.mListItems_followers.size() == 0)
                followersList.setEmptyView(emptyView);
            else {
                // Paging is turned on only when the count is above one page. A count of 21 gives
                // End_page 2 and flag true, so scrolling near the end requests page 2. A count of
                // exactly 20 leaves flag false. emptyView is hidden in both branches.
                if (Integer.valueOf(mActivity.channel.getFollowerCount()) > 20.0F) {
                    flag = true;
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    @Override
    public View getScrollableView() {
        return followersList;
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread. The handler refetches the channel
     * panel, which carries the first page of followers together with the current follower count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ChannelDetailFollowersFragment_Update event) {
        try {
            // request type 0 is GET, 1 is POST
            ApiRequester.getInstance().request(AppConfig.apiBaseUrl + "/module/channel/" + mActivity.CHANNEL_ID + ".panel", ApiRequester.GET, new ResponseCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    ChannelDetails channelDetails = Gson.fromJson(AppUtils.bodyToString(result.body), ChannelDetails.class);
                    if (channelDetails != null && channelDetails.getData() != null) {
                        // Only entries whose module model is "Channel" carry followers, and all
                        // other entries are skipped. Each matching entry clears and refills the
                        // list, so if several match, the last one's followers remain.
                        for (Data_ChannelDetails data : channelDetails.getData()) {
                            if (data.getModule().getModel().equals("Channel")) {
                                List<ChannelDetailFollowersModel> data_followers = data.getModule_data().getFollowers();

                                // The fresh count is written back to the channel, so End_page
                                // below and the tab text use it.
                                mActivity.channel.setFollowerCount(data.getModule_data().getFollowerCount());
                                flag = false;
                                // Paging restarts from the first page. A count of 45 gives
                                // End_page ceil(45 / 20.0) = 3; with 20 followers returned,
                                // Start_page becomes 2 and flag true. A count of 7 gives End_page
                                // 1, so flag stays false.
                                Start_page = 1;
                                double followerCount = Double.valueOf(mActivity.channel.getFollowerCount());
                                End_page = (int) Math.ceil(followerCount / 20.0);
                                // The int size is widened to float, so this holds only when
                                // exactly 20 followers came back.
                                if (data_followers.size() == 20.0F && End_page > Start_page) {
                                    Start_page += 1;
                                    flag = true;
                                }
                                // Clears and refills the same list object the adapter holds, then
                                // notifies the adapter so the rows rebind.
                                mActivity.mListItems_followers.clear();
                                mActivity.mListItems_followers.addAll(data_followers);
                                adapter.notifyDataSetChanged();
                                // Runs after the follower count and list are both updated.
                                mActivity.UpdateTabText();
                            }
                        }
                    }
                }
            });
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    /**
     * Shows a confirmation dialog for a pending follow request. On confirm it posts channel_id to
     * apiUrlPostDeleteRequest. On success the item becomes "0" and the follow button is shown; on
     * failure the pending button comes back. The layouts are the ViewHolder views of the row that
     * was clicked.
     */
    private void ClickPending(final String name, final String image, final int position, final LinearLayout progressLayout, final LinearLayout pendingLayout, final LinearLayout followLayout) {
        // Returns early when AppUtils.isNetworkAvailable(true) is false. The no-argument check
        // below chooses between the dialog and AppUtils.showNoConnection.
        if (!AppUtils.isNetworkAvailable(true)) return;
        if (AppUtils.isNetworkAvailable()) {
            final Dialog dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Uses the same dialog_unfollow layout as ClickFollowed.
            dialog.setContentView(R.layout.dialog_unfollow);

            SelectableRoundedImageView userImage = (SelectableRoundedImageView) dialog.findViewById(R.id.userImage_unfollowDialog);
            Button RightChoice = (Button) dialog.findViewById(R.id.buttonDialogRightChoice);
            Button LeftChoice = (Button) dialog.findViewById(R.id.buttonDialogLeftChoice);
            TextView uMessage = (TextView) dialog.findViewById(R.id.tvUnfollowDialogMessage);

            // Falls back to the bundled avatar when the row has no image URL; otherwise
            // ImageLoader shows the avatar as a placeholder while the image loads.
            if (AppUtils.isNullOrEmpty(image))
                userImage.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
            else
                ImageLoader.with(getActivity()).load(image).placeholder(R.drawable.avatar).into(userImage, null);

            uMessage.setTypeface(App.typefaceRegular);
            // name is the FullName built in getView, that is the name and family followed by the
            // nickname in parentheses.
            uMessage.setText(String.format(getString(R.string.unfollow_dialog_message), name));

            RightChoice.setTypeface(App.typefaceMedium);
            RightChoice.setText(getString(R.string.unfollow));

            LeftChoice.setTypeface(App.typefaceMedium);
            LeftChoice.setText(getString(R.string.cancel));

            RightChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up by the row's bound position when the user confirms,
                    // not when the dialog opens.
                    final ChannelDetailFollowersModel item = mActivity.mListItems_followers.get(position);
                    Map<String, String> map = new HashMap<>();
                    map.put("channel_id", item.getChannel_id());
                    ApiRequester.getInstance().request(AppConfig.apiUrlPostDeleteRequest, ApiRequester.POST, map, new ResponseCallback() {
                        @Override
                        public void onStart() {
                            // Closes the dialog and swaps the pending button for the row's
                            // progress indicator while the request runs.
                            dialog.dismiss();
                            progressLayout.setVisibility(View.VISIBLE);
                            pendingLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(ApiResult result) {
                            // Casts the host to ChannelDetailActivity.
                            // ChannelDetailFollowedFragment_Update is posted only when the shown
                            // channel's id equals the CHANNELID stored in MySharedPreferences,
                            // with "-1" as the default.
                            if (((ChannelDetailActivity) getActivity()).CHANNEL_ID.equals(MySharedPreferences.getInstance().getString("CHANNELID", "-1")))
                                EventBus.getDefault().post(new ChannelDetailFollowedFragment_Update());
                            progressLayout.setVisibility(View.GONE);
                            followLayout.setVisibility(View.VISIBLE);
                            // Changes the item in place without notifying the adapter. The row was
                            // already switched through its layouts, and getView maps "0" to the
                            // follow button on any later bind.
                            item.setIsFollowed("0");
                            // The event carries the channel id with the "CancelFollow" action to
                            // other EventBus subscribers.
                            EventBus.getDefault().post(new ChangeFollowers(item.getChannel_id(), "CancelFollow"));
                        }

                        @Override
                        public void onFailure(ApiResult result) {
                            // Restores the pending button and shows the error carried in the
                            // response body.
                            progressLayout.setVisibility(View.GONE);
                            pendingLayout.setVisibility(View.VISIBLE);
                            AppUtils.showErrorMessage(getActivity(), result.body);
                        }
                    });
                }
            });
            LeftChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            AppUtils.showNoConnection(mActivity);
        }
    }

    /**
     * Same flow as ClickPending, posting to the same apiUrlPostDeleteRequest URL, but it hides and
     * restores the followed button instead of the pending one.
     */
    private void ClickFollowed(final String name, final String image, final int position, final LinearLayout progressLayout, final LinearLayout followLayout, final LinearLayout followedLayout) {
        if (!AppUtils.isNetworkAvailable(true)) return;
        if (AppUtils.isNetworkAvailable()) {
            final Dialog dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_unfollow);

            SelectableRoundedImageView userImage = (SelectableRoundedImageView) dialog.findViewById(R.id.userImage_unfollowDialog);
            Button RightChoice = (Button) dialog.findViewById(R.id.buttonDialogRightChoice);
            Button LeftChoice = (Button) dialog.findViewById(R.id.buttonDialogLeftChoice);
            TextView uMessage = (TextView) dialog.findViewById(R.id.tvUnfollowDialogMessage);

            if (AppUtils.isNullOrEmpty(image))
                userImage.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
            else
                ImageLoader.with(getActivity()).load(image).placeholder(R.drawable.avatar).into(userImage, null);

            uMessage.setTypeface(App.typefaceRegular);
            uMessage.setText(String.format(getString(R.string.unfollow_dialog_message), name));

            RightChoice.setTypeface(App.typefaceMedium);
            RightChoice.setText(getString(R.string.unfollow));

            LeftChoice.setTypeface(App.typefaceMedium);
            LeftChoice.setText(getString(R.string.cancel));

            RightChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at confirm time by the row's bound position; the callbacks below keep
                    // this item reference.
                    final ChannelDetailFollowersModel item = mActivity.mListItems_followers.get(position);
                    Map<String, String> map = new HashMap<>();
                    map.put("channel_id", item.getChannel_id());
                    ApiRequester.getInstance().request(AppConfig.apiUrlPostDeleteRequest, ApiRequester.POST, map, new ResponseCallback() {
                        @Override
                        public void onStart() {
                            dialog.dismiss();
                            progressLayout.setVisibility(View.VISIBLE);
                            // The followed button stays hidden until onSuccess shows the follow
                            // button or onFailure restores the followed button.
                            followedLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(ApiResult result) {
                            if (((ChannelDetailActivity) getActivity()).CHANNEL_ID.equals(MySharedPreferences.getInstance().getString("CHANNELID", "-1")))
                                EventBus.getDefault().post(new ChannelDetailFollowedFragment_Update());
                            progressLayout.setVisibility(View.GONE);
                            followLayout.setVisibility(View.VISIBLE);
                            // Set in place, as in ClickPending, so later binds of this row show
                            // the follow button.
                            item.setIsFollowed("0");
                            EventBus.getDefault().post(new ChangeFollowers(item.getChannel_id(), "CancelFollow"));
                        }

                        @Override
                        public void onFailure(ApiResult result) {
                            progressLayout.setVisibility(View.GONE);
                            followedLayout.setVisibility(View.VISIBLE);
                            AppUtils.showErrorMessage(getActivity(), result.body);
                        }
                    });
                }
            });
            LeftChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            AppUtils.showNoConnection(mActivity);
        }
    }

    /**
     * Shows a confirmation dialog and then posts channel_id to apiUrlPostDeleteFollowersRequest to
     * remove that follower. The row's delete button that calls this is made visible in getView
     * when the shown channel matches the stored CHANNELID.
     */
    private void DeleteFollow(final int position) {
        if (!AppUtils.isNetworkAvailable(true)) return;
        if (AppUtils.isNetworkAvailable()) {
            AppUtils.createDialog(mActivity)
                    .title(R.string.remove_follower)
                    .content(R.string.sure_to_remove_follower)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive(new AppDialog.ButtonCallback() {
                        @Override
                        public void onClick(AppDialog dialog, DialogAction which) {
                            Map<String, String> map = new HashMap<>();
                            // The channel id is read when the user confirms, before onStart
                            // removes the row at this position.
                            map.put("channel_id", mActivity.mListItems_followers.get(position).getChannel_id());
                            ApiRequester.getInstance().request(AppConfig.apiUrlPostDeleteFollowersRequest, ApiRequester.POST, map, new ResponseCallback() {
                                @Override
                                public void onStart() {
                                    // The row is removed as soon as the request starts, before the
                                    // server answers. onFailure closes the loading dialog and shows
                                    // an error; the row stays removed.
                                    mActivity.mListItems_followers.remove(position);
                                    adapter.notifyDataSetChanged();
                                    // The two-argument call is paired with the no-argument calls
                                    // in onSuccess and onFailure.
                                    MyProgressDialog.Simple_Material_Loading(mActivity, false);
                                }

                                @Override
                                public void onSuccess(ApiResult result) {
                                    MyProgressDialog.Simple_Material_Loading();
                                }

                                @Override
                                public void onFailure(ApiResult result) {
                                    MyProgressDialog.Simple_Material_Loading();
                                    AppUtils.showErrorMessage(mActivity, result.body);
                                }
                            });
                        }
                    }).show();
        } else {
            AppUtils.showNoConnection(mActivity);
        }
    }

    /**
     * Sends a follow request without a dialog, posting channel_id to apiUrlFollowersRequest. The
     * numeric "code" in the JSON response decides which button the row shows next.
     */
    private void ClickFollow(final int position, final LinearLayout progressLayout, final LinearLayout followLayout, final LinearLayout followedLayout, final LinearLayout pendingLayout) {
        if (!AppUtils.isNetworkAvailable(true)) return;
        if (AppUtils.isNetworkAvailable()) {
            // The item reference is taken before the request, so the callbacks update this object
            // even if the list changes meanwhile.
            final ChannelDetailFollowersModel item = mActivity.mListItems_followers.get(position);
            Map<String, String> map = new HashMap<>();
            map.put("channel_id", item.getChannel_id());
            ApiRequester.getInstance().request(AppConfig.apiUrlFollowersRequest, ApiRequester.POST, map, new ResponseCallback() {
                @Override
                public void onStart() {
                    followLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(ApiResult result) {
                    // Posted before the body is parsed, so it is sent for every successful
                    // response whatever its code.
                    if (((ChannelDetailActivity) getActivity()).CHANNEL_ID.equals(MySharedPreferences.getInstance().getString("CHANNELID", "-1")))
                        EventBus.getDefault().post(new ChannelDetailFollowedFragment_Update());
                    try {
                        // The progress indicator is hidden first. Every branch below, the catch
                        // included, then shows exactly one of the followed, pending or follow
                        // buttons.
                        progressLayout.setVisibility(View.GONE);
                        JSONObject jsonResponse = new JSONObject(AppUtils.bodyToString(result.body));
                        // 200: followed, 202: follow request pending
                        switch (jsonResponse.getInt("code")) {
                            case 200:
                                followedLayout.setVisibility(View.VISIBLE);
                                item.setIsFollowed("1");
                                EventBus.getDefault().post(new ChangeFollowers(item.getChannel_id(), "Followed"));
                                break;
                            case 202:
                                pendingLayout.setVisibility(View.VISIBLE);
                                // "-1" is the value getView maps to the pending button.
                                item.setIsFollowed("-1");
                                EventBus.getDefault().post(new ChangeFollowers(item.getChannel_id(), "Pending"));
                                break;
                            // Any other code only restores the follow button and leaves the item's
                            // state unchanged.
                            default:
                                followLayout.setVisibility(View.VISIBLE);
                                break;
                        }
                    } catch (Exception ex) {
                        // A body that is not JSON or has no integer "code" ends up here, and the
                        // follow button is restored.
                        followLayout.setVisibility(View.VISIBLE);
                        AppUtils.logException(ex);
                    }
                }

                @Override
                public void onFailure(ApiResult result) {
                    progressLayout.setVisibility(View.GONE);
                    followLayout.setVisibility(View.VISIBLE);
                    AppUtils.showErrorMessage(getActivity(), result.body);
                }
            });
        } else {
            AppUtils.showNoConnection(mActivity);
        }
    }

    /**
     * One callback instance is reused for every page request sent from onScroll.
     */
    private ResponseCallback ResponseFollowerList = new ResponseCallback() {
        @Override
        public void onStart() {
            // Clears flag so that scroll callbacks during the load send no second request, and
            // shows the loading footer.
            flag = false;
            followersList.addFooterView(footer);
        }

        @Override
        public void onSuccess(ApiResult result) {
            followersList.removeFooterView(footer);
            // If the data is null, the list is unchanged, flag stays false, and the adapter is
            // still notified.
            FollowerList responseList = Gson.fromJson(AppUtils.bodyToString(result.body), FollowerList.class);
            if (responseList.getData() != null) {
                // With End_page 3: page 2 returns 20 followers and 3 > 2, so Start_page becomes 3
                // and flag true. Page 3 then returns 5, so flag stays false and paging stops. A
                // full page at Start_page equal to End_page also stops paging.
                if (responseList.getData().size() == 20.0F && End_page > Start_page) {
                    Start_page += 1;
                    flag = true;
                }
                // The new page is appended to the end of the shared list.
                mActivity.mListItems_followers.addAll(responseList.getData());
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(ApiResult result) {
            // flag stays false here, so scrolling requests no more pages until a
            // ChannelDetailFollowersFragment_Update event recomputes it.
            followersList.removeFooterView(footer);
            AppUtils.showErrorMessage(mActivity, result.body);
        }
    };

    /**
     * Required by AbsListView.OnScrollListener; paging relies only on onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once five or fewer items remain below the visible window. With 20 items, first
        // visible 5 and 10 visible, 10 + 5 >= 20 - 5. flag, cleared as the request starts, keeps
        // later scroll callbacks from sending the same page again.
        if (visibleItemCount + 5 >= totalItemCount - firstVisibleItem)
            if (flag && mActivity.mListItems_followers.size() >= 20.0F) {
                // Runs only when the list holds at least 20 followers, so a list shorter than one
                // page never pages. The request is a GET to followers/show/{CHANNEL_ID}.json with
                // the page number as a string parameter.
                Map<String, String> map = new HashMap<>();
                map.put("page", Integer.toString(Start_page));
                ApiRequester.getInstance().request(AppConfig.apiBaseUrl + "/followers/show/" + mActivity.CHANNEL_ID + ".json", ApiRequester.GET, map, ResponseFollowerList);
            }
    }

    /**
     * Binds follower rows from the list it was given and connects each row's buttons to the
     * fragment's action methods.
     */
    public final class FollowersAdapter extends BaseAdapter {
        private Activity mActivity;
        private LayoutInflater mInflater;
        private List<ChannelDetailFollowersModel> moviesItems;

        public FollowersAdapter(Activity activity, List<ChannelDetailFollowersModel> followers) {
            mActivity = activity;
            moviesItems = followers;
            mInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list gives zero rows.
            return moviesItems == null ? 0 : moviesItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed as an Integer, not the follower model.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_channel_detail_follow_list, parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.nameView = (TextView) convertView.findViewById(R.id.tvChanelDetailsFollowUserName);
                mViewHolder.nameView.setGravity(AppConfig.textGravity);
                mViewHolder.progressLayout = (LinearLayout) convertView.findViewById(R.id.progressBarFollow);
                ((ProgressBar) mViewHolder.progressLayout.getChildAt(0)).getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(App.appContext, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                mViewHolder.nameView.setTypeface(App.typefaceRegular);
                mViewHolder.followedLabel = (TextView) convertView.findViewById(R.id.tvFollowedFollowFragment);
                mViewHolder.followedLabel.setTypeface(App.typefaceLight);
                mViewHolder.followLabel = (TextView) convertView.findViewById(R.id.tvFollowFollowFragment);
                mViewHolder.followLabel.setTypeface(App.typefaceLight);
                mViewHolder.pendingLabel = (TextView) convertView.findViewById(R.id.tvPendingFollowFragment);
                mViewHolder.pendingLabel.setTypeface(App.typefaceLight);
                mViewHolder.avatarView = (SelectableRoundedImageView) convertView.findViewById(R.id.userImage);
                mViewHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.ImageLayout);
                mViewHolder.pendingLayout = (LinearLayout) convertView.findViewById(R.id.llPendingFollowFragment);
                mViewHolder.followLayout = (LinearLayout) convertView.findViewById(R.id.llFollowFollowFragment);
                mViewHolder.followedLayout = (LinearLayout) convertView.findViewById(R.id.llFollowedFollowFragment);
                mViewHolder.rippleView = (RippleView) convertView.findViewById(R.id.rippleLayoutFollowList);
                mViewHolder.deleteButton = convertView.findViewById(R.id.ibFollowedDelete);

                // Decided only when a row is inflated, because recycled rows skip this block. The
                // delete button is shown when the shown channel equals the stored CHANNELID.
                if (((ChannelDetailActivity) getActivity()).CHANNEL_ID.equals(MySharedPreferences.getInstance().getString("CHANNELID", "-1")))
                    mViewHolder.deleteButton.setVisibility(View.VISIBLE);

                // The avatar is a square 15% of the screen width; a screen 1080 px wide gives 162
                // px. LayoutParams margins are in pixels, so the 10 top and bottom are pixels, not
                // dp.
                int sizeOfImage = (int) (App.screenWidth * 0.15D);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeOfImage, sizeOfImage);
                params.setMargins(0, 10, 0, 10);
                mViewHolder.avatarView.setLayoutParams(params);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // Hides all four state views before the one matching this item is shown.
            mViewHolder.followedLayout.setVisibility(View.GONE);
            mViewHolder.followLayout.setVisibility(View.GONE);
            mViewHolder.pendingLayout.setVisibility(View.GONE);
            mViewHolder.progressLayout.setVisibility(View.GONE);
            // The row whose channel_id is the stored CHANNELID gets no follow-state button. An
            // isFollowed value other than "1", "0" or "-1" also leaves all of them hidden.
            if (!MySharedPreferences.getInstance().getString("CHANNELID", "-1").equals(moviesItems.get(position).getChannel_id())) {
                if (moviesItems.get(position).getIsFollowed().equals("1")) {
                    mViewHolder.followedLayout.setVisibility(View.VISIBLE);
                    mViewHolder.followLayout.setVisibility(View.GONE);
                    mViewHolder.pendingLayout.setVisibility(View.GONE);
                } else if (moviesItems.get(position).getIsFollowed().equals("0")) {
                    mViewHolder.followLayout.setVisibility(View.VISIBLE);
                    mViewHolder.followedLayout.setVisibility(View.GONE);
                    mViewHolder.pendingLayout.setVisibility(View.GONE);
                } else if (moviesItems.get(position).getIsFollowed().equals("-1")) {
                    mViewHolder.pendingLayout.setVisibility(View.VISIBLE);
                    mViewHolder.followLayout.setVisibility(View.GONE);
                    mViewHolder.followedLayout.setVisibility(View.GONE);
                }
            }

            // Empty name parts become "", joined by a single space. Name "Sara" with an empty
            // family gives "Sara ", which is trimmed before display.
            String tmpFullName = (AppUtils.isNullOrEmpty(moviesItems.get(position).getName()) ? "" : moviesItems.get(position).getName()) + " " + (AppUtils.isNullOrEmpty(moviesItems.get(position).getFamily()) ? "" : moviesItems.get(position).getFamily());
            // Adds the nickname in parentheses. This text is used only for the unfollow dialog
            // message.
            final String FullName = (tmpFullName + " ("+moviesItems.get(position).getNickname()+")");
            if (AppUtils.isNullOrEmpty(tmpFullName))
                mViewHolder.nameView.setText("("+AppUtils.formatForDisplay(moviesItems.get(position).getNickname())+")");
            else
                mViewHolder.nameView.setText(AppUtils.formatForDisplay(tmpFullName.trim()));

            // The 96-size avatar URL is used for both the row image and the unfollow dialog.
            final String ImageURL = moviesItems.get(position).getAvatar().getSize96();
            if (AppUtils.isNullOrEmpty(ImageURL)) {
                mViewHolder.avatarView.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
            } else {
                ImageLoader.with(getActivity()).load(ImageURL).placeholder(R.drawable.avatar).into(mViewHolder.avatarView, null);
            }

            // Final copy of the holder so the anonymous listeners below can use it.
            final ViewHolder finalViewHolder = mViewHolder;
            mViewHolder.followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row's current position and views, so a recycled row acts on the
                    // item it now shows.
                    ClickFollow(position, finalViewHolder.progressLayout, finalViewHolder.followLayout, finalViewHolder.followedLayout, finalViewHolder.pendingLayout);
                }
            });
            mViewHolder.followedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickFollowed(FullName, ImageURL, position, finalViewHolder.progressLayout, finalViewHolder.followLayout, finalViewHolder.followedLayout);
                }
            });
            mViewHolder.pendingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickPending(FullName, ImageURL, position, finalViewHolder.progressLayout, finalViewHolder.pendingLayout, finalViewHolder.followLayout);
                }
            });
            // When the ripple finishes, opens ChannelDetailActivity for this row's channel, with
            // its id under the "ID" extra and FLAG_ACTIVITY_NEW_TASK set.
            mViewHolder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    if (!AppUtils.isNetworkAvailable(true)) return;
                    Intent intent = new Intent(mActivity, ChannelDetailActivity.class);
                    intent.putExtra("ID", moviesItems.get(position).getChannel_id());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(intent);
                }
            });
            mViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position goes to DeleteFollow, which confirms before removing that index
                    // from the shared list.
                    DeleteFollow(position);
                }
            });
            return convertView;
        }

        /**
         * Stored as the row view's tag so recycled rows skip the findViewById lookups.
         */
        public final class ViewHolder {
            SelectableRoundedImageView avatarView;
            TextView nameView, followedLabel, followLabel, pendingLabel;
            LinearLayout imageLayout, pendingLayout, followLayout, followedLayout, progressLayout;
            RippleView rippleView;
            View deleteButton;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The cast means hosting this fragment in any activity other than
            // ChannelDetailActivity throws ClassCastException here.
            mActivity = (ChannelDetailActivity) context;
        }
        // The isRegistered check avoids a second registration, which EventBus rejects, if onAttach
        // runs again while the fragment is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering on detach pairs with the registration in onAttach, so no events reach a
        // detached fragment whose mActivity is stale.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
