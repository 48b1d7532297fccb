/*
 * Lists the uploaded videos that are still awaiting approval, reading them from the static
 * `UploadManagerActivity.json` when the view is created. Each row shows a title, description and
 * screenshot, and offers playback, the detail screen and deletion. Swipe-to-refresh and a
 * successful delete both call the host activity's `CallService`. Deletion sends an HTTP DELETE for
 * the video id after the user confirms in a dialog, with a progress dialog shown while the request
 * runs.
 */
package org.cyvoza.vidanama.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.util.ArrayList;

import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.PlayerActivity;
import org.cyvoza.vidanama.activity.UploadManagerActivity;
import org.cyvoza.vidanama.activity.VideoDetailActivity;
import org.cyvoza.vidanama.dialog.MyProgressDialog;
import org.cyvoza.vidanama.model.UploadManagerAwaitingApprovalModel;
import org.cyvoza.vidanama.utils.CustomSwipeToRefresh;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppDialog;
import unnamed.AppUtils;
import unnamed.DialogAction;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;

public class UploadManagerAwaitingApproval extends Fragment {

    // Declare Layouts
    private UploadManagerActivity mActivity;
    /**
     * List of pending uploads; its swipe container is enabled or disabled from scroll position.
     */
    private ListView LvAwaitingApprovalServer;
    private CustomSwipeToRefresh swipeView;
    private TextView tvempty;
    // Other Variables
    private ArrayList<UploadManagerAwaitingApprovalModel> mListItems_AwaitingApproval;

    public UploadManagerAwaitingApproval() {

    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static UploadManagerAwaitingApproval newInstance() {
        Bundle args = new Bundle();
        UploadManagerAwaitingApproval fragment = new UploadManagerAwaitingApproval();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Assumes the host is an `UploadManagerActivity`; both `CallService` and the adapter's
            // inflater rely on this reference.
            mActivity = (UploadManagerActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_upload_manager_awaiting_approval, container, false);
        initializeControlls(rootView);

        // Rows are appended after the adapter has been set; the adapter reads
        // `mListItems_AwaitingApproval` directly, so its count reflects these items.
        if (UploadManagerActivity.json != null && UploadManagerActivity.json.getData().getPending().size() > 0) {
            for (org.cyvoza.vidanama.webservices.VIDEOS VIDEO_answer : UploadManagerActivity.json.getData().getPending()) {
                UploadManagerAwaitingApprovalModel model = new UploadManagerAwaitingApprovalModel();
                model.setID(VIDEO_answer.getId());
                model.setTitle(VIDEO_answer.getTitle());
                model.setDescription(VIDEO_answer.getDescription());
                model.setVideoUri(VIDEO_answer.getAddress());
                model.setEncrypt(VIDEO_answer.getEncrypt());

                // Uses the 320-size URL of the first screenshot, or an empty string that the
                // adapter turns into the placeholder image.
                if (VIDEO_answer.getScreenshots().size() > 0)
                    model.setPicUri(VIDEO_answer.getScreenshots().get(0).getSize320());
                else
                    model.setPicUri("");

                mListItems_AwaitingApproval.add(model);
            }
        } else {
            // The empty text is attached only when there is no data or no pending items.
            LvAwaitingApprovalServer.setEmptyView(tvempty);
        }

        return rootView;
    }

    @SuppressWarnings("ResourceAsColor")
    private void initializeControlls(View rootView) {
        swipeView = (CustomSwipeToRefresh) rootView.findViewById(R.id.swipeAwaitingApproval);
        swipeView.setColorSchemeResources(R.color.green1, R.color.green2, R.color.green3, R.color.green4);
        // A pull asks the activity to call its service again and hides the spinner right away
        // instead of waiting for the response.
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mActivity.CallService();
                swipeView.setRefreshing(false);
            }

        });
        // Created here, before the adapter is set and before `onCreateView` adds rows.
        mListItems_AwaitingApproval = new ArrayList<>();
        tvempty = (TextView) rootView.findViewById(R.id.tvempty);
        tvempty.setTypeface(App.typefaceRegular);
        tvempty.setText(AppUtils.formatForDisplay(getString(R.string.no_items)));

        LvAwaitingApprovalServer = (ListView) rootView.findViewById(R.id.LvAwaitingApproval);
        // The adapter has no list of its own and reads the fragment's list.
        LvAwaitingApprovalServer.setAdapter(new AwaitingApprovalAdapter());
        LvAwaitingApprovalServer.setDivider(AppUtils.getDrawable(R.drawable.list_divider));
        LvAwaitingApprovalServer.setFooterDividersEnabled(false);
        LvAwaitingApprovalServer.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed while at least one row is visible or the list is empty.
                boolean enable = ((visibleItemCount > 0) || totalItemCount == 0);
                swipeView.setEnabled(enable);
            }
        });
    }

    final class AwaitingApprovalAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public AwaitingApprovalAdapter() {
            inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Returns 0 when the list has not been created yet.
            return mListItems_AwaitingApproval == null ? 0 : mListItems_AwaitingApproval.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            final AwaitingApprovalViewHolder holder;

            if (view == null) {

                // Checking the screen width of device in order to load the image and screenshot in proportionate size
                view = inflater.inflate(R.layout.row_upload_manager_awaiting_approval, parent, false);
                holder = new AwaitingApprovalViewHolder();

                holder.title = (TextView) view.findViewById(R.id.tvTitleAwaitingApproval);
                holder.description = (TextView) view.findViewById(R.id.tvDescriptionsAwaitingApproval);
                holder.screenshot = (SelectableRoundedImageView) view.findViewById(R.id.ivScreenshotAwaitingApproval);
                holder.playButton = (ImageButton) view.findViewById(R.id.imgbtnPlayersAwaitingApproval);

                holder.textParentLayout = (LinearLayout) view.findViewById(R.id.llTextParent);
                holder.deleteButtonLayout = (LinearLayout) view.findViewById(R.id.imgbtnDeleteVideoAwatingApproval);

                holder.playRipple = (RippleView) view.findViewById(R.id.rippleLayoutAwaitingApprovalVideos1);
                holder.detailRipple = (RippleView) view.findViewById(R.id.rippleLayoutAwaitingApprovalVideos2);

                holder.title.setTypeface(App.typefaceRegular);
                holder.description.setTypeface(App.typefaceLight);

                // Example: a 1080-pixel screen gives a 432 by 243 screenshot and a play button of
                // 144 by 144 (one third of the width).
                int rowImageWidthSize = (int) (App.screenWidth * 0.4);
                int rowImageHeightSize = (int) (rowImageWidthSize * 0.5625f);

                RelativeLayout.LayoutParams searchvideos_rowImageParams = new RelativeLayout.LayoutParams(rowImageWidthSize, rowImageHeightSize);
                holder.screenshot.setLayoutParams(searchvideos_rowImageParams);

                FrameLayout.LayoutParams searchvideos_rowImageParams3 = new FrameLayout.LayoutParams(rowImageWidthSize / 3, rowImageWidthSize / 3);
                holder.playButton.setLayoutParams(searchvideos_rowImageParams3);

                view.setTag(holder);
            } else {
                holder = (AwaitingApprovalViewHolder) view.getTag();
            }

            // Title and description are rebound on every call, since recycled views still carry
            // the previous row's text.
            holder.title.setText(AppUtils.formatForDisplay(mListItems_AwaitingApproval.get(position).getTitle()));
            holder.description.setText(AppUtils.formatForDisplay(mListItems_AwaitingApproval.get(position).getDescription()));

            if (AppUtils.isNullOrEmpty(mListItems_AwaitingApproval.get(position).getPicUri())) {
                holder.screenshot.setImageDrawable(AppUtils.getDrawable(R.drawable.place_holder));
            } else {
                ImageLoader.with(mActivity).load(mListItems_AwaitingApproval.get(position).getPicUri()).placeholder(R.drawable.place_holder)
                        .into(holder.screenshot, null);
            }

            // Completing the detail ripple opens `PlayerActivity` with the video address parsed as
            // the intent's data URI.
            holder.detailRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                @Override
                public void onComplete(RippleView rippleView) {
                    Intent player = new Intent(mActivity, PlayerActivity.class).setData(Uri.parse(mListItems_AwaitingApproval.get(position).getVideoUri()));
                    startActivity(player);
                }
            });

            // Completing the play ripple opens `VideoDetailActivity` with the video id passed as
            // the "ID" extra.
            holder.playRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                @Override
                public void onComplete(RippleView rippleView) {
                    Intent iPlayer = new Intent(mActivity, VideoDetailActivity.class);
                    iPlayer.putExtra("ID", mListItems_AwaitingApproval.get(position).getID());
                    startActivity(iPlayer);
                }
            });

            // Deletion needs confirmation in a dialog; the cancel button only closes it.
            holder.deleteButtonLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppUtils.createDialog(mActivity)
                            .title(R.string.confirm_delete_video)
                            .content(R.string.confirm_delete_video_message_awaiting_approval)
                            .positiveText(R.string.do_delete)
                            .negativeText(R.string.cancel)
                            .onPositive(new AppDialog.ButtonCallback() {
                                @Override
                                public void onClick(AppDialog dialog, DialogAction which) {
                                    // Without a network no request is sent; otherwise DELETE
                                    // targets the video's id as a JSON resource.
                                    if (AppUtils.isNetworkAvailable(true))
                                        ApiRequester.getInstance().request(AppConfig.apiBaseUrl + "/video/" + mListItems_AwaitingApproval.get(position).getID() + ".json", ApiRequester.DELETE, new ResponseCallback() {
                                            @Override
                                            public void onStart() {
                                                // A loading dialog is shown for the duration of the
                                                // request and closed by the no-argument call in both
                                                // outcomes.
                                                MyProgressDialog.Simple_Material_Loading(mActivity, false);
                                            }

                                            @Override
                                            public void onSuccess(ApiResult result) {
                                                MyProgressDialog.Simple_Material_Loading();
                                                // After a successful delete, the activity is asked
                                                // to call its service again.
                                                mActivity.CallService();
                                            }

                                            @Override
                                            public void onFailure(ApiResult result) {
                                                MyProgressDialog.Simple_Material_Loading();
                                                AppUtils.showErrorMessage(mActivity, result.body);
                                            }
                                        });
                                }
                            }).show();
                }
            });

            return view;
        }

        /**
         * Caches a row's child views so that recycled rows skip `findViewById`.
         */
        final class AwaitingApprovalViewHolder {
            TextView title;
            TextView description;
            SelectableRoundedImageView screenshot;
            ImageButton playButton;
            LinearLayout textParentLayout;
            LinearLayout deleteButtonLayout;
            RippleView playRipple;
            RippleView detailRipple;
        }
    }

}
