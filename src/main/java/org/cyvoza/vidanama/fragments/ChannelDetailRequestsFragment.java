/*
 * Shows a channel's pending follower requests inside ChannelDetailActivity, lets the user accept
 * or reject each one, and loads more pages as the list nears its end. The list data, the channel
 * with its request count, the page size Limit and CHANNEL_ID all live on the host activity, and
 * this fragment reads and changes them. initializeControlls works out the page range from the
 * request count and turns paging on. onScroll sends page requests, and a shared callback appends
 * each returned page to the activity's list. The adapter's buttons call ClickAccept or
 * ClickReject, which remove the row and lower the count on success. mActivity is set in onAttach,
 * and every other step reads through it.
 */
package org.cyvoza.vidanama.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.ChannelDetailFollowersFragment_Update;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.model.ChannelDetailFollowersModel;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;
import org.cyvoza.vidanama.webservices.FollowerList;

import unnamed.ImageLoader;
import unnamed.ResponseCallback;
import unnamed.AppConfig;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppUtils;

public class ChannelDetailRequestsFragment extends BaseFragment implements AbsListView.OnScrollListener{
    /**
     * Identifier string for this fragment, built from the class's simple name.
     */
    public static final String TAG = "tag." + ChannelDetailRequestsFragment.class.getSimpleName();

    /**
     * Start_page is the next page to request and begins at 2, so the items already in the
     * activity's list count as page 1. End_page is the last page number, computed in
     * initializeControlls; it stays 1 when the count is missing, and that turns paging off in
     * onScroll.
     */
    private int Start_page = 2, End_page = 1;
    private ListView Requestslist;
    private FollowerRequestAdapter adapter;
    private TextView tvEmptyRequestList;
    private View footer;
    /**
     * True while another page may be requested; onScroll sends nothing while it is false. The page
     * callback clears it on start and sets it again only after a full page when pages are still
     * left.
     */
    private boolean flag;
    private ChannelDetailActivity mActivity;

    /**
     * Creates the fragment with an empty arguments bundle; everything it shows comes from the host
     * activity.
     */
    public static ChannelDetailRequestsFragment newInstance() {
        Bundle bundle = new Bundle();
        ChannelDetailRequestsFragment fragment = new ChannelDetailRequestsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast needs the host to be ChannelDetailActivity; any other Activity would throw
        // ClassCastException here.
        if (context instanceof Activity){
            mActivity = (ChannelDetailActivity) context;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_detail_requests, container, false);

        initializeControlls(view);

        return view;
    }


    private void initializeControlls(View view) {
        try {
            if (mActivity.channel != null) {
                if (!AppUtils.isNullOrEmpty(mActivity.channel.getFollowerRequestCount())){
                    // The page count is the request count divided by the page size, rounded up;
                    // for example a count of 23 with Limit 10 gives ceil(2.3) = 3.
                    End_page = (int) Math.ceil(Double.valueOf(mActivity.channel.getFollowerRequestCount()) / mActivity.Limit);
                }
            }

            // The adapter holds the activity's list itself, so rows update when items are added to
            // or removed from that list and notifyDataSetChanged is called.
            adapter = new FollowerRequestAdapter(mActivity, mActivity.mListItems_requests);

            Requestslist = (ListView) view.findViewById(R.id.lvRequestFragment);
            tvEmptyRequestList = (TextView) view.findViewById(R.id.tvEmptyRequestList);
            tvEmptyRequestList.setTypeface(App.typefaceRegular);

            footer = View.inflate(mActivity.getApplicationContext(), R.layout.auto_load_more_footer, null);
            Requestslist.addFooterView(footer);

            Requestslist.setAdapter(adapter);
            Requestslist.setOnScrollListener(this);
            Requestslist.setOverscrollFooter(AppUtils.getDrawable(android.R.color.transparent));
            Requestslist.setDivider(AppUtils.getDrawable(R.drawable.list_divider));
            Requestslist.setFooterDividersEnabled(false);
            Requestslist.setOverscrollFooter(AppUtils.getDrawable(android.R.color.transparent));

            // The loading footer stays hidden from here until a page request starts; the
            // callback's onStart adds it back.
            Requestslist.removeFooterView(footer);
            // With a count of zero or no items held, the empty text becomes the list's empty view.
            // Otherwise it is hidden, and paging is turned on only when the count exceeds one
            // page, e.g. 23 requests with Limit 10.
            if (Integer.valueOf(mActivity.channel.getFollowerRequestCount()) == 0  ||  mActivity.mListItems_requests.size() == 0) {
                Requestslist.setEmptyView(tvEmptyRequestList);
            } else {
                if (Integer.valueOf(mActivity.channel.getFollowerRequestCount()) > mActivity.Limit) {
                    flag = true;
                    tvEmptyRequestList.setVisibility(View.GONE);
                } else {
                    tvEmptyRequestList.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e) {
            // Any exception during setup, such as a non-numeric request count, is logged and the
            // partly set-up view is still returned.
            mActivity.getApplicationContext();
            AppUtils.logException(e);
        }
    }

    /**
     * Hands the request list to BaseFragment as this fragment's scrolling view.
     */
    @Override public View getScrollableView() { return Requestslist; }

    /**
     * Sends the accept call for the request at position and swaps the row's buttons for its
     * progress layout while the call runs.
     */
    private void ClickAccept(final int position, final LinearLayout acceptButton, final LinearLayout rejectButton, final LinearLayout progressLayout){
        if (AppUtils.isNetworkAvailable(true)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("channel_id", mActivity.CHANNEL_ID);
            // The item is captured now and removed by identity on success, because by then the
            // list may have shifted and position could point at another request.
            final ChannelDetailFollowersModel item = mActivity.mListItems_requests.get(position);
            params.put("follower_id", item.getId());

            ApiRequester.getInstance().request(AppConfig.acceptFollowerUrl, ApiRequester.POST, params, new ResponseCallback() {
                @Override
                public void onStart() {
                    acceptButton.setVisibility(View.GONE);
                    rejectButton.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(ApiResult result) {

                    // Posts a ChannelDetailFollowersFragment_Update event on the default EventBus;
                    // only accepting does this, rejecting does not.
                    EventBus.getDefault().post(new ChannelDetailFollowersFragment_Update());

                    mActivity.mListItems_requests.remove(item);
                    // The count is kept as a string on the channel, so it is parsed, lowered by
                    // one and written back, e.g. "5" becomes "4"; the activity's UpdateTabText
                    // runs after that.
                    int num = Integer.parseInt(mActivity.channel.getFollowerRequestCount()) - 1;
                    mActivity.channel.setFollowerRequestCount(String.valueOf(num));
                    mActivity.UpdateTabText();
                    adapter.notifyDataSetChanged();

                    // Once the last request is gone, the empty text is attached as the list's
                    // empty view so that it shows.
                    if (mActivity.mListItems_requests.size() == 0) {
                        Requestslist.setEmptyView(tvEmptyRequestList);
                    }
                }

                @Override
                public void onFailure(ApiResult result) {
                    // On failure the row goes back to its accept and reject buttons, and the
                    // server body is shown as an error.
                    progressLayout.setVisibility(View.GONE);
                    rejectButton.setVisibility(View.VISIBLE);
                    acceptButton.setVisibility(View.VISIBLE);
                    AppUtils.showErrorMessage(mActivity, result.body);
                }
            });
        }
    }

    /**
     * Same flow as ClickAccept but against the reject endpoint, and no EventBus event is posted on
     * success.
     */
    private void ClickReject(final int position, final LinearLayout acceptButton, final LinearLayout rejectButton, final LinearLayout progressLayout){
        if (AppUtils.isNetworkAvailable(true)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("channel_id", mActivity.CHANNEL_ID);
            final ChannelDetailFollowersModel item = mActivity.mListItems_requests.get(position);
            params.put("follower_id", item.getId());

            ApiRequester.getInstance().request(AppConfig.rejectFollowerUrl, ApiRequester.POST, params, new ResponseCallback() {
                @Override
                public void onStart() {
                    acceptButton.setVisibility(View.GONE);
                    rejectButton.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(ApiResult result) {
                    mActivity.mListItems_requests.remove(item);
                    int num = Integer.parseInt(mActivity.channel.getFollowerRequestCount()) - 1;
                    mActivity.channel.setFollowerRequestCount(String.valueOf(num));
                    mActivity.UpdateTabText();
                    adapter.notifyDataSetChanged();

                    if (mActivity.mListItems_requests.size() == 0) {
                        Requestslist.setEmptyView(tvEmptyRequestList);
                    }
                }

                @Override
                public void onFailure(ApiResult result) {
                    progressLayout.setVisibility(View.GONE);
                    rejectButton.setVisibility(View.VISIBLE);
                    acceptButton.setVisibility(View.VISIBLE);
                    AppUtils.showErrorMessage(mActivity, result.body);
                }
            });
        }
    }


    /**
     * Shared callback for every page request sent from onScroll; it shows the loading footer while
     * a request runs and appends each returned page to the activity's list.
     */
    private ResponseCallback ChannelDetailRequestsFragment_FollowerPendingList = new ResponseCallback() {
        @Override
        public void onStart() {
            // Clearing flag first stops onScroll from sending a second request for the same page
            // while this one runs.
            flag = false;
            if (Requestslist.getFooterViewsCount() == 0)
                Requestslist.addFooterView(footer);
        }

        @Override
        public void onSuccess(ApiResult result) {

            // The footer comes off before parsing, so it is gone even when the page holds no data.
            if (Requestslist.getFooterViewsCount() == 1)
                Requestslist.removeFooterView(footer);

            FollowerList data = new Gson().fromJson(AppUtils.bodyToString(result.body), FollowerList.class);

            if (data.getData() != null){
                // Only a full page can have a next one, and only while Start_page is below
                // End_page. For example, with End_page 3 a full page 2 moves Start_page to 3 and
                // sets flag again, while a full page 3 leaves flag false and paging ends.
                if (data.getData().size() == mActivity.Limit) {
                    if (End_page > Start_page) {
                        Start_page++;
                        flag = true;
                    }
                }
                // A short page is still appended; paging ends after it because flag stays false.
                mActivity.mListItems_requests.addAll(data.getData());
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(ApiResult result) {
            // flag is not set again on failure, so scrolling requests no more pages after an
            // error.
            if (Requestslist.getFooterViewsCount() == 1)
                Requestslist.removeFooterView(footer);

            AppUtils.showErrorMessage(mActivity, result.body);
        }
    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Fires once 5 or fewer items remain below the visible window. For example, 40 rows with
        // the first visible at 25 and 10 visible gives 10 + 5 = 15 >= 40 - 25. flag, cleared as
        // the request starts, is what keeps it from firing twice.
        if ((visibleItemCount + 5) >= (totalItemCount - firstVisibleItem) && flag) {
            // Pages only when the requests span more than one page and fewer items are held than
            // the server's request count.
            if (End_page > 1) {

                // Also stops once the list holds as many items as the channel's request count,
                // which accept and reject lower as rows are removed.
                if (mActivity.mListItems_requests.size() < Integer.parseInt(mActivity.channel.getFollowerRequestCount())) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("page", Integer.toString(Start_page));

                    // GET to the channel's showRequests JSON path under apiBaseUrl, with the page
                    // number as a parameter.
                    ApiRequester.getInstance().request(AppConfig.apiBaseUrl + "/followers/showRequests/" + mActivity.CHANNEL_ID + ".json", ApiRequester.GET, params, ChannelDetailRequestsFragment_FollowerPendingList);
                }
            }

        }
    }


    /**
     * Paging is driven by onScroll alone; scroll state changes need no handling.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    /**
     * Adapter over the activity's request list; it binds each row's name, avatar, accept and
     * reject buttons, and a tap that opens the follower's channel.
     */
    public final class FollowerRequestAdapter extends BaseAdapter {
        private Activity activity;
        private List<ChannelDetailFollowersModel> followers;
        private LayoutInflater inflater;

        public FollowerRequestAdapter(Activity activity, List<ChannelDetailFollowersModel> followers) {
            this.activity = activity;
            this.followers = followers;

            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * A null list reads as zero rows.
         */
        @Override
        public int getCount() { return (followers == null) ? 0 : followers.size(); }

        @Override
        public Object getItem(int i) { return i; }

        @Override
        public long getItemId(int i) { return i; }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            RowViewHolder holder;
            // Each row is inflated once and its child views are cached in a RowViewHolder tag;
            // recycled rows reuse them.
            if (view == null) {
                view = inflater.inflate(R.layout.row_channel_detail_requests_list, parent, false);

                holder = new RowViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.tv_row_requests_UserName);
                holder.nameView.setGravity(AppConfig.textGravity);
                holder.nameView.setTypeface(App.typefaceRegular);

                holder.avatarView = (SelectableRoundedImageView) view.findViewById(R.id.iv_row_requests_userImage);

                holder.imageLayout = (LinearLayout) view.findViewById(R.id.ImageLayout);
                holder.acceptButton = (LinearLayout) view.findViewById(R.id.ll_row_requests_Accept);
                holder.rejectButton = (LinearLayout) view.findViewById(R.id.ll_row_requests_Reject);

                holder.progressLayout = (LinearLayout) view.findViewById(R.id.acceptProgressbar);
                ProgressBar firstProgressBar = (ProgressBar) holder.progressLayout.getChildAt(0);
                // Tints the progress layout's first ProgressBar with colorPrimary using MULTIPLY;
                // that layout's first child must be a ProgressBar or the cast fails.
                firstProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(App.appContext, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

                holder.rippleLayout = (RippleView) view.findViewById(R.id.rippleLayoutRequestList);

                // The avatar is a square 15 percent of screen width, e.g. 162 px on a 1080 px
                // screen, with 10 px top and bottom margins.
                int ical = (int) (App.screenWidth * 0.15);
                LinearLayout.LayoutParams iparam = new LinearLayout.LayoutParams(ical, ical);
                iparam.setMargins(0, 10, 0, 10);
                holder.avatarView.setLayoutParams(iparam);

                view.setTag(holder);

            } else {
                holder = (RowViewHolder) view.getTag();
            }

            if (followers.size() > 0) {
                // Name and family are joined with a space, and a missing part counts as empty;
                // e.g. no name with family "Ray" gives " Ray", which is trimmed to "Ray".
                String name = (AppUtils.isNullOrEmpty(followers.get(position).getName()) ? "" : followers.get(position).getName()) + " "
                        + (AppUtils.isNullOrEmpty(followers.get(position).getFamily()) ? "" : followers.get(position).getFamily());

                // When both parts are empty, the nickname is shown in parentheses instead.
                if (AppUtils.isNullOrEmpty(name.trim())) {
                    holder.nameView.setText("(" + AppUtils.formatForDisplay(followers.get(position).getNickname()) + ")");
                } else {
                    holder.nameView.setText(AppUtils.formatForDisplay(name.trim()));
                }

                // An empty 96 size avatar URL shows the default avatar drawable; otherwise
                // ImageLoader fetches the image with that drawable as placeholder.
                if (AppUtils.isNullOrEmpty(followers.get(position).getAvatar().getSize96())){
                    holder.avatarView.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
                } else {
                    ImageLoader.with(mActivity).load(followers.get(position).getAvatar().getSize96())
                            .placeholder(R.drawable.avatar).into(holder.avatarView, null);
                }

                // A recycled row may still show another row's progress state, so every bind shows
                // the buttons again and hides the progress.
                holder.progressLayout.setVisibility(View.GONE);
                holder.rejectButton.setVisibility(View.VISIBLE);
                holder.acceptButton.setVisibility(View.VISIBLE);
                // Listeners are set anew on each bind so they carry this row's current position.
                final RowViewHolder rowHolder = holder;
                holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        ClickAccept(position, rowHolder.acceptButton,  rowHolder.rejectButton, rowHolder.progressLayout);
                    }
                });

                holder.rejectButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        ClickReject(position, rowHolder.acceptButton,  rowHolder.rejectButton, rowHolder.progressLayout);
                    }
                });

                // A finished ripple on the row opens ChannelDetailActivity for the follower's
                // channel_id under the "ID" extra, only when the network check passes, with
                // NEW_TASK set on the intent.
                holder.rippleLayout.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        if (AppUtils.isNetworkAvailable(true)) {
                            Intent intent = new Intent(activity, ChannelDetailActivity.class);
                            intent.putExtra("ID", followers.get(position).getChannel_id());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    }
                });
            }

            return view;
        }

        /**
         * Caches a row's child views so getView looks them up only once per inflated row.
         */
        public final class RowViewHolder {
            public TextView nameView;
            public SelectableRoundedImageView avatarView;

            public LinearLayout imageLayout, acceptButton, rejectButton;
            public LinearLayout progressLayout;

            public RippleView rippleLayout;
        }
    }
}
