package org.cyvoza.vidanama.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.webservices.CHANNELS;
import org.cyvoza.vidanama.webservices.GettingComments;
import org.cyvoza.vidanama.webservices.Module_data_video_detail;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.CommentListAdapter;
import unnamed.ResponseCallback;

/**
 * Comments tab of a channel detail screen. Page 1 is the list the activity already holds
 * (mListItems_Comments, from the channel panel); further pages load while scrolling, and the header
 * row opens the send-comment dialog for this channel.
 */
public class ChannelDetailCommentsFragment extends BaseFragment implements AbsListView.OnScrollListener {

    public static final String TAG = "tag.ChannelDetailCommentsFragment";

    private ChannelDetailActivity mActivity;
    private ListView commentsList;
    private View footer;
    private CommentListAdapter adapter;
    private Gson Gson = new Gson();
    /**
     * Next page number to request. Page 1 came with the channel panel, so paging starts at 2.
     */
    private int Start_page = 2;
    /**
     * True while another page may be fetched and no page request is running.
     */
    private boolean flag;

    public ChannelDetailCommentsFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle is empty; all data comes from the host activity.
     */
    public static ChannelDetailCommentsFragment newInstance() {
        Bundle args = new Bundle();
        ChannelDetailCommentsFragment fragment = new ChannelDetailCommentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ChannelDetailActivity; the list, counts and channel id are read from
        // it.
        if (context instanceof Activity) {
            mActivity = (ChannelDetailActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_channel_detail_comments, container, false);
        initializeControlls(inflater, rootView);
        return rootView;
    }

    private void initializeControlls(LayoutInflater inflater, View rootView) {
        try {
            commentsList = (ListView) rootView.findViewById(R.id.lvCommentsFragment);
            TextView emptyView = (TextView) rootView.findViewById(R.id.tvEmptyCommentList);
            emptyView.setTypeface(App.typefaceRegular);

            // The send row sits above the comments as a list header, so it scrolls with them.
            View header = inflater.inflate(R.layout.row_channel_send_comment, commentsList, false);
            TextView tvSendComment = (TextView) header.findViewById(R.id.tvSendComment_channelComments);
            tvSendComment.setTypeface(App.typefaceRegular);
            LinearLayout llSendComment = (LinearLayout) header.findViewById(R.id.llSendComment_channelComments);
            llSendComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isNetworkAvailable(true)) {
                        if (AppUtils.isLoggedIn()) {
                            AppUtils.openSendComment(mActivity, ChannelDetailActivity.type, mActivity.CHANNEL_ID);
                        } else {
                            AppUtils.showLoginDialog(mActivity);
                        }
                    }
                }
            });
            commentsList.addHeaderView(header);

            // The footer is added before setAdapter and removed right after, so the ListView wraps
            // the adapter and the footer can be shown again while a page loads.
            footer = View.inflate(mActivity, R.layout.auto_load_more_footer, null);
            commentsList.addFooterView(footer);

            adapter = new CommentListAdapter(mActivity, mActivity.mListItems_Comments, channelAsVideoDetail());
            commentsList.setAdapter(adapter);
            commentsList.setOnScrollListener(this);
            commentsList.setDivider(AppUtils.getDrawable(R.drawable.list_divider));
            commentsList.setHeaderDividersEnabled(false);
            commentsList.setFooterDividersEnabled(false);
            commentsList.setOverscrollFooter(AppUtils.getDrawable(android.R.color.transparent));
            commentsList.removeFooterView(footer);

            // The header keeps the list non-empty, so the empty text is shown by hand.
            if (mActivity.mListItems_Comments.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                // Paging starts only when the panel's first page holds fewer comments than the
                // channel has.
                flag = mActivity.mListItems_Comments.size() < commentCount();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * CommentListAdapter shows a reply as written by the owner of the commented item, and offers
     * the reply action to that owner. Here the item is the channel itself, so the channel's id and
     * user stand in as the video's channel.
     */
    private Module_data_video_detail channelAsVideoDetail() {
        Module_data_video_detail detail = new Module_data_video_detail();
        if (mActivity.channel != null) {
            CHANNELS channel = new CHANNELS();
            channel.setId(mActivity.channel.getId());
            channel.setUsers(mActivity.channel.getUsers());
            detail.setChannels(channel);
        }
        return detail;
    }

    private int commentCount() {
        if (mActivity.channel == null || AppUtils.isNullOrEmpty(mActivity.channel.getCommentCount())) return 0;
        return Integer.parseInt(mActivity.channel.getCommentCount());
    }

    @Override
    public View getScrollableView() {
        return commentsList;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The next page is asked for once the last row is on screen; flag keeps it to one request
        // at a time.
        if (flag && firstVisibleItem + visibleItemCount == totalItemCount) {
            if (mActivity.mListItems_Comments.size() < commentCount() && AppUtils.isNetworkAvailable()) {
                Map<String, String> params = new HashMap<>();
                params.put("page", Integer.toString(Start_page));
                params.put("type", ChannelDetailActivity.type);
                params.put("entity_id", mActivity.CHANNEL_ID);
                ApiRequester.getInstance().request(AppConfig.GetCommentsUrl, ApiRequester.GET, params, ResponseCommentList);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Appends one page of comments. A page that adds nothing, or brings the list up to the
     * channel's comment count, ends paging; a failure also leaves paging off.
     */
    private ResponseCallback ResponseCommentList = new ResponseCallback() {
        @Override
        public void onStart() {
            flag = false;
            if (commentsList.getFooterViewsCount() == 0) {
                commentsList.addFooterView(footer);
            }
        }

        @Override
        public void onSuccess(ApiResult result) {
            if (commentsList.getFooterViewsCount() == 1) {
                commentsList.removeFooterView(footer);
            }
            try {
                GettingComments page = Gson.fromJson(AppUtils.bodyToString(result.body), GettingComments.class);
                if (page != null && page.getData() != null && !page.getData().isEmpty()) {
                    mActivity.mListItems_Comments.addAll(page.getData());
                    adapter.notifyDataSetChanged();
                    Start_page++;
                    flag = mActivity.mListItems_Comments.size() < commentCount();
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }

        @Override
        public void onFailure(ApiResult result) {
            if (commentsList.getFooterViewsCount() == 1) {
                commentsList.removeFooterView(footer);
            }
            AppUtils.showToast(mActivity, result.body);
        }
    };
}
