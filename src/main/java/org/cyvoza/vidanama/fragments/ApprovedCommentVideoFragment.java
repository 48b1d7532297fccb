/*
 * Shows a list of comments delivered by an EventBus event and lets the user approve, reject or
 * answer each one. The fragment subscribes from construction and again when its view is created,
 * and unsubscribes when the view is destroyed. While subscribed, onEventMainThread fills the
 * shared mData list that CommentAdapter reads. The progress view is shown from view creation until
 * the first event arrives. Each row's buttons send a status change to the server or open an answer
 * dialog; on success they drop that comment from mData, refresh the list, and show the empty text
 * once none remain.
 */
package org.cyvoza.vidanama.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.NotificationsCommentsVideos;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;
import org.cyvoza.vidanama.webservices.COMMENT_MODEL;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;
import unnamed.ResultListener;

public class ApprovedCommentVideoFragment extends Fragment {

    private ListView LV_Comments;
    private CommentAdapter mAdapter;

    private Activity mActivity;

    private View mProgressView;
    private TextView mTvEmpty;

    /**
     * Shared by the event handler, which appends to it, and by the adapter and its button
     * callbacks, which read from it and remove from it. It starts empty, so getCount is 0 until
     * the first event.
     */
    private List<COMMENT_MODEL> mData = new ArrayList<>();

    /**
     * Subscribes as soon as the fragment exists, before any view is created. The isRegistered
     * check keeps EventBus from being given the same subscriber twice.
     */
    public ApprovedCommentVideoFragment() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_approved_comment, container, false);

        initializeControlls(view);

        // Needed when a view is destroyed and rebuilt: onDestroyView unregisters, and the
        // constructor does not run again for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return view;
    }

    /**
     * Sets mActivity and the views that onEventMainThread and the adapter use. The progress view
     * starts visible and stays so until an event hides it.
     */
    private void initializeControlls(View v) {
        mActivity = getActivity();

        LV_Comments = (ListView) v.findViewById(R.id.LV_Comments);

        mProgressView = v.findViewById(R.id.progress_view);
        mTvEmpty = (TextView) v.findViewById(R.id.tvEmpty);

        mProgressView.setVisibility(View.VISIBLE);

        // Both views get RelativeLayout params, so they must sit directly in a RelativeLayout in
        // fragment_approved_comment. The progress view is centered at its own size, and the empty
        // text fills the parent.
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressView.setLayoutParams(progressParams);

        RelativeLayout.LayoutParams tvEmptyParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        tvEmptyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTvEmpty.setText(AppUtils.formatForDisplay(getString(R.string.no_items)));
        mTvEmpty.setTypeface(App.typefaceRegular);
        mTvEmpty.setLayoutParams(tvEmptyParams);

        // The adapter starts over the empty list; rows appear only after the event handler fills
        // mData and calls notifyDataSetChanged.
        mAdapter = new CommentAdapter();
        LV_Comments.setAdapter(mAdapter);
    }

    /**
     * MAIN thread mode delivers on the UI thread, so views can be changed here whichever thread
     * posted the event. An empty payload only shows the empty text. A non-empty one appends to
     * mData rather than replacing it, so events of 3 and then 2 comments give 5 rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NotificationsCommentsVideos event) {
        mProgressView.setVisibility(View.GONE);

        if (event.getmData().size()==0){
            mTvEmpty.setVisibility(View.VISIBLE);
        }else {
            mTvEmpty.setVisibility(View.GONE);
            mData.addAll(event.getmData());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters together with the view, so no event reaches views that are gone;
        // onCreateView registers again if a new view is made.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    final class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        /**
         * Returns the position itself, not the COMMENT_MODEL; code that needs the comment reads
         * mData directly.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates and styles a row only when no recycled view is given, and keeps its ViewHolder
         * in the view's tag. The data binding and listeners below run on every call, so a recycled
         * row shows the comment at the current position.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.row_approved_comment_fragment, viewGroup, false);

                holder = new ViewHolder();

                holder.tvUserName = (TextView) view.findViewById(R.id.TV_UserName);
                holder.tvDate = (TextView) view.findViewById(R.id.TV_Date);
                holder.tvBody = (TextView) view.findViewById(R.id.TV_Body);
                holder.tvTitle0 = (TextView) view.findViewById(R.id.TV_Title0);
                holder.tvTitle = (TextView) view.findViewById(R.id.TV_Title);
                holder.avatar = (SelectableRoundedImageView) view.findViewById(R.id.IV_Avatar);
                holder.btnReject = (Button) view.findViewById(R.id.Btn_Reject);
                holder.btnAnswer = (Button) view.findViewById(R.id.Btn_Answer);
                holder.btnApprove = (Button) view.findViewById(R.id.Btn_Approve);
                holder.userLayout = view.findViewById(R.id.Layout_User);
                holder.titleLayout = view.findViewById(R.id.Layout_Title);

                // Square avatar at 15% of App.screenWidth; on a 1080-pixel-wide screen that is
                // (int) 162.0 = 162 pixels per side.
                int avatarSize = (int) (0.15 * App.screenWidth);
                LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
                avatarParams.setMargins(10, 10, 10, 10);
                // The avatar sits top-right unless leftToRight is set, and then it sits top-left.
                if (!AppConfig.leftToRight)
                    avatarParams.gravity = Gravity.RIGHT | Gravity.TOP;
                else
                    avatarParams.gravity = Gravity.LEFT | Gravity.TOP;
                holder.avatar.setLayoutParams(avatarParams);

                holder.tvUserName.setGravity(AppConfig.textGravity);
                holder.tvDate.setGravity(AppConfig.textGravity);
                holder.btnReject.setTypeface(App.typefaceRegular);
                holder.btnAnswer.setTypeface(App.typefaceRegular);
                holder.btnApprove.setTypeface(App.typefaceRegular);
                holder.tvUserName.setTypeface(App.typefaceRegular);
                holder.tvBody.setTypeface(App.typefaceRegular);
                holder.tvTitle0.setTypeface(App.typefaceRegular);
                holder.tvDate.setTypeface(App.typefaceUltraLight);
                holder.tvTitle.setTypeface(App.typefaceUltraLight);

                holder.titleLayout.setVisibility(View.VISIBLE);
                // The " :" suffix is appended only while creating the row; doing it on the reuse
                // path would add another suffix each time the row is recycled.
                holder.tvTitle0.setText(holder.tvTitle0.getText().toString() + " :");

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // A null or empty 96-size avatar URL shows the bundled avatar drawable directly;
            // otherwise ImageLoader fetches the image, with the same drawable as placeholder.
            if (AppUtils.isNullOrEmpty(mData.get(position).getUsers().getAvatar().getSize96()))
                holder.avatar.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
            else
                ImageLoader.with(mActivity).load(mData.get(position).getUsers().getAvatar().getSize96()).placeholder(R.drawable.avatar).into(holder.avatar, null);

            holder.tvTitle.setText(mData.get(position).getContents().getTitle());

            // Name and family are each trimmed, a null or empty part becomes an empty string, and
            // the two are joined by one space: name " A " and family "B" give "A B".
            String username = (AppUtils.isNullOrEmpty(mData.get(position).getUsers().getName()) ? ""
                    : mData.get(position).getUsers().getName().trim()) + " " + (AppUtils.isNullOrEmpty(mData.get(position).getUsers().getFamily()) ? ""
                    : mData.get(position).getUsers().getFamily().trim());

            // Fall back to the nickname when neither name nor family is set
            if (AppUtils.isNullOrEmpty(username))
                username = "(" + mData.get(position).getUsers().getNickname() + ")";
            holder.tvUserName.setText(username);

            holder.tvDate.setText(mData.get(position).getDate());

            holder.tvBody.setText(mData.get(position).getBody());

            // Listeners are reassigned on every call, so a recycled row's controls act on its
            // current position and not on the one it was created for.
            holder.userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the channel only when isNetworkAvailable(true) passes.
                    if (AppUtils.isNetworkAvailable(true)) {
                        Intent intent = new Intent(mActivity, ChannelDetailActivity.class);
                        // The user's channel id is passed under the "ID" key for
                        // ChannelDetailActivity to read.
                        intent.putExtra("ID", mData.get(position).getUsers().getChannel_id());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(intent);
                    }
                }
            });

            holder.btnAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the answer is accepted, the row is removed and the empty text is
                    // shown if it was the last row; a refused answer keeps the row.
                    final COMMENT_MODEL item = mData.get(position);
                    AppUtils.openAnswerDialog(mActivity, item.getId(), new ResultListener() {
                        @Override
                        public void onResult(String response, boolean success, String message) {
                            if (!success)
                                return;
                            // Removes by reference, not index, so the captured comment is the one
                            // dropped even if rows shifted while the dialog was open.
                            mData.remove(item);
                            if (mData.size() == 0)
                                mTvEmpty.setVisibility(View.VISIBLE);
                            notifyDataSetChanged();
                        }
                    });

                }
            });

            holder.btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUtils.isNetworkAvailable(true)) {
                        // The comment is captured at click time and removed by reference in the
                        // callback, so the right row goes even if others were removed before the
                        // response arrived.
                        final COMMENT_MODEL item = mData.get(position);
                        Map<String, String> params = new HashMap<>();
                        params.put("comment_id", item.getId());
                        params.put("status", "reject");

                        // POSTs comment_id with status "reject" to commentStatusUrl. On success
                        // the comment leaves the list and the empty text shows if it was the last.
                        // On failure the response body is shown as a toast and the row stays.
                        ApiRequester.getInstance().request(AppConfig.commentStatusUrl, ApiRequester.POST, params, new ResponseCallback() {
                            @Override
                            public void onSuccess(ApiResult result) {
                                mData.remove(item);
                                if (mData.size() == 0)
                                    mTvEmpty.setVisibility(View.VISIBLE);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(ApiResult result) {
                                AppUtils.showToast((Context) mActivity, (Object) result.body);
                            }
                        });
                    }
                }
            });

            holder.btnApprove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUtils.isNetworkAvailable(true)) {
                        final COMMENT_MODEL item = mData.get(position);
                        Map<String, String> params = new HashMap<>();
                        params.put("comment_id", item.getId());
                        params.put("status", "approve");

                        // Same request and handling as reject, but with status "approve".
                        ApiRequester.getInstance().request(AppConfig.commentStatusUrl, ApiRequester.POST, params, new ResponseCallback() {
                            @Override
                            public void onSuccess(ApiResult result) {
                                mData.remove(item);
                                if (mData.size() == 0)
                                    mTvEmpty.setVisibility(View.VISIBLE);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(ApiResult result) {
                                AppUtils.showToast((Context) mActivity, (Object) result.body);
                            }
                        });
                    }
                }
            });

            return view;
        }

        /**
         * Holds the row's views, found once at inflation, so rebinding a recycled row skips
         * findViewById.
         */
        final class ViewHolder {
            View userLayout, titleLayout;
            TextView tvUserName, tvDate, tvBody, tvTitle;
            TextView tvTitle0;
            SelectableRoundedImageView avatar;
            Button btnReject, btnAnswer, btnApprove;
        }
    }
}
