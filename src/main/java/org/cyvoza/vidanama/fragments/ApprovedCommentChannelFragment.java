/*
 * Shows comments that arrive through an EventBus event in a list, and lets the user open a
 * commenter's channel, answer a comment, or mark it rejected or approved. The fragment subscribes
 * on the default EventBus. onEventMainThread hides the progress view and appends each non-empty
 * batch to mData, which CommentAdapter reads by position. Each row's reject and approve buttons
 * POST the comment id and a status to AppConfig.commentStatusUrl. A successful result removes that
 * comment from mData, shows the empty label once none remain and refreshes the list.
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
import org.cyvoza.vidanama.EventBusModel.NotificationsCommentsChannel;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;
import org.cyvoza.vidanama.webservices.COMMENT_MODEL;

import unnamed.AppConfig;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppUtils;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;
import unnamed.ResultListener;

public class ApprovedCommentChannelFragment extends Fragment {

    /**
     * Set in initializeControlls from getActivity(). The adapter uses it to inflate rows, load
     * avatars, start activities and show toasts.
     */
    private Activity mActivity;

    private ListView LV_Comments;
    private CommentAdapter adapter;
    private TextView mTvEmpty;
    private View mProgressView;

    /**
     * Backs CommentAdapter. Events append to it and successful row actions remove from it, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<COMMENT_MODEL> mData = new ArrayList<>();

    /**
     * Registers as soon as the object exists. onDestroyView unregisters and onCreateView registers
     * again, so a fragment whose view is recreated keeps getting events. The isRegistered checks
     * stop EventBus from rejecting a second registration of the same subscriber.
     */
    public ApprovedCommentChannelFragment() {

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(
                R.layout.fragment_approved_comment, container, false);

        initializeControlls(mView);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return mView;
    }

    /**
     * Must run before any event is handled, since onEventMainThread and the adapter use the views
     * and mActivity set here.
     */
    private void initializeControlls(View v) {

        mActivity = getActivity();

        LV_Comments = v.findViewById(R.id.LV_Comments);
        mProgressView = v.findViewById(R.id.progress_view);
        mTvEmpty = v.findViewById(R.id.tvEmpty);
        // The spinner stays visible until the first event arrives, which hides it.
        mProgressView.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams mParams;

        // CENTER_IN_PARENT takes effect only when the parent is a RelativeLayout. The progress
        // view keeps its own size, while the empty label fills the parent and is centered.
        mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressView.setLayoutParams(mParams);

        mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTvEmpty.setText(AppUtils.formatForDisplay(getString(R.string.no_items)));
        mTvEmpty.setTypeface(App.typefaceRegular);
        mTvEmpty.setLayoutParams(mParams);

        adapter = new CommentAdapter();
        LV_Comments.setAdapter(adapter);
    }

    /**
     * Runs on the main thread whatever thread posted the event, so the view changes here are
     * allowed. Items are appended, not replaced, so each event adds to what earlier ones
     * delivered. An empty batch only shows the empty label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NotificationsCommentsChannel event) {

        mProgressView.setVisibility(View.GONE);

        if (event.getmData().size() == 0) {
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {

            mTvEmpty.setVisibility(View.GONE);
            mData.addAll(event.getmData());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in the constructor and onCreateView. The guard keeps a
        // repeated destroy from unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    final class CommentAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            return mData.size();
        }

        /**
         * Returns the position itself, boxed, not the COMMENT_MODEL. Callers read mData for the
         * item.
         */
        @Override
        public final Object getItem(int p) {
            return p;
        }

        @Override
        public final long getItemId(int p) {
            return p;
        }

        /**
         * Rows are recycled. A new row is inflated and set up once, and a reused row gets its
         * ViewHolder back from the tag. After that, every call rebinds the data and the click
         * listeners for _position.
         */
        @Override
        public final View getView(final int _position, View _ConvertView, ViewGroup _Parent) {
            View v = _ConvertView;
            ViewHolder holder;

            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) mActivity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.row_approved_comment_fragment, _Parent, false);

                holder = new ViewHolder();
                holder.userName = v.findViewById(R.id.TV_UserName);
                holder.date = v.findViewById(R.id.TV_Date);
                holder.body = v.findViewById(R.id.TV_Body);
                holder.avatar = v.findViewById(R.id.IV_Avatar);
                holder.rejectButton = v.findViewById(R.id.Btn_Reject);
                holder.answerButton = v.findViewById(R.id.Btn_Answer);
                holder.approveButton = v.findViewById(R.id.Btn_Approve);
                holder.layoutUser = v.findViewById(R.id.Layout_User);

                // The avatar is a square 15% of the screen width, truncated to int: a width of
                // 1080 gives 162 px per side. The margins below are raw pixels too.
                int k = (int) (0.15 * App.screenWidth);

                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(k, k);
                mParams.setMargins(10, 10, 10, 10);
                mParams.gravity = Gravity.TOP;
                // Keeps TOP and adds LEFT when AppConfig.leftToRight is true, otherwise RIGHT.
                mParams.gravity = AppConfig.leftToRight ? mParams.gravity | Gravity.LEFT : mParams.gravity | Gravity.RIGHT;

                holder.avatar.setLayoutParams(mParams);
                holder.userName.setGravity(AppConfig.labelGravity);
                holder.date.setGravity(AppConfig.labelGravity);
                holder.rejectButton.setTypeface(App.typefaceRegular);
                holder.answerButton.setTypeface(App.typefaceRegular);
                holder.approveButton.setTypeface(App.typefaceRegular);
                holder.userName.setTypeface(App.typefaceRegular);
                holder.body.setTypeface(App.typefaceRegular);
                holder.date.setTypeface(App.typefaceUltraLight);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // getUsers() and getAvatar() are used without null checks, so each item needs both. An
            // empty 96-size URL shows the default avatar; otherwise the image is loaded with that
            // drawable as placeholder.
            if (AppUtils.isNullOrEmpty(mData.get(_position).getUsers().getAvatar().getSize96()))
                holder.avatar.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
            else
                ImageLoader
                        .with(mActivity)
                        .load(mData.get(_position).getUsers().getAvatar().getSize96())
                        .placeholder(R.drawable.avatar)
                        .into(holder.avatar, null);

            // Joins the trimmed name and family with one space, treating null or empty as "". Name
            // " A " and family "B" give "A B", and a missing family gives "A " with a trailing
            // space.
            String Name = (AppUtils.isNullOrEmpty(mData.get(_position).getUsers().getName())
                    ? "" : mData.get(_position).getUsers().getName().trim())
                    + " "
                    + (AppUtils.isNullOrEmpty(mData.get(_position).getUsers().getFamily())
                    ? "" : mData.get(_position).getUsers().getFamily().trim());

            // Falls back to the nickname in parentheses when AppUtils.isNullOrEmpty treats the joined
            // name as empty.
            Name = AppUtils.isNullOrEmpty(Name) ? "(" + mData.get(_position).getUsers().getNickname() + ")" : Name;
            holder.userName.setText(Name);
            holder.date.setText(mData.get(_position).getDate());
            holder.body.setText(mData.get(_position).getBody());

            // Listeners are set on every bind, not once per row, so a recycled row acts on its
            // current position rather than the one it first showed.
            holder.layoutUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Opens the detail only when AppUtils.isNetworkAvailable(true) passes, and
                    // passes the commenter's channel id under the extra key "ID".
                    if (AppUtils.isNetworkAvailable(true)) {
                        Intent mIntent = new Intent(mActivity, ChannelDetailActivity.class);
                        mIntent.putExtra("ID", mData.get(_position).getUsers().getChannel_id());
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(mIntent);
                    }
                }
            });

            holder.answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {

                    // The row is removed once the answer is accepted; a refused answer keeps it.
                    final COMMENT_MODEL item = mData.get(_position);
                    // Only the comment id is passed; the dialog reports back through onResult.
                    AppUtils.openAnswerDialog(mActivity,
                            item.getId(),
                            new ResultListener() {
                                @Override
                                public final void onResult(String Code, boolean Success, String Message) {
                                    if (!Success)
                                        return;

                                    // remove(Object) drops the first element equal to the captured
                                    // item, so the right comment goes even if other removals
                                    // shifted positions while the dialog was open.
                                    mData.remove(item);

                                    // The empty label is shown when the last comment goes. Nothing
                                    // here hides it again; only a later non-empty event does.
                                    if (mData.size() == 0) {
                                        mTvEmpty.setVisibility(View.VISIBLE);
                                    }

                                    notifyDataSetChanged();
                                }
                            });

                }
            });

            holder.rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {

                    if (AppUtils.isNetworkAvailable(true)) {
                        // Captured at click time so the callback removes this comment, not
                        // whatever sits at _position when the response comes back.
                        final COMMENT_MODEL item = mData.get(_position);
                        Map<String, String> params = new HashMap<>();

                        params.put("comment_id", item.getId());
                        params.put("status", "reject");

                        ApiRequester.getInstance()
                                .request(AppConfig.commentStatusUrl,
                                        ApiRequester.POST,
                                        params,
                                        new ResponseCallback() {

                                            // A successful response removes the row the same way a
                                            // successful answer does.
                                            @Override
                                            public final void onSuccess(ApiResult m) {

                                                mData.remove(item);

                                                if (mData.size() == 0) {
                                                    mTvEmpty.setVisibility(View.VISIBLE);
                                                }

                                                notifyDataSetChanged();
                                            }

                                            // A failed request leaves the comment in the list and
                                            // shows the response body as a toast.
                                            @Override
                                            public final void onFailure(ApiResult m) {

                                                AppUtils.showToast(mActivity, m.body);
                                            }
                                        });
                    }
                }
            });

            holder.approveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same request as reject but with status "approve". Success removes the
                    // comment from this list and failure keeps it.
                    if (AppUtils.isNetworkAvailable(true)) {
                        final COMMENT_MODEL item = mData.get(_position);
                        Map<String, String> params = new HashMap<>();

                        params.put("comment_id", item.getId());
                        params.put("status", "approve");

                        ApiRequester.getInstance()
                                .request(AppConfig.commentStatusUrl,
                                        ApiRequester.POST,
                                        params,
                                        new ResponseCallback() {

                                            @Override
                                            public void onSuccess(ApiResult m) {


                                                mData.remove(item);

                                                if (mData.size() == 0) {
                                                    mTvEmpty.setVisibility(View.VISIBLE);
                                                }

                                                notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFailure(ApiResult m) {

                                                AppUtils.showToast(mActivity, m.body);
                                            }
                                        });
                    }
                }
            });

            return v;
        }

        /**
         * Cached in the row's tag so recycled rows skip the findViewById lookups.
         */
        final class ViewHolder {

            SelectableRoundedImageView avatar;
            TextView userName, date, body;
            Button rejectButton, answerButton, approveButton;
            View layoutUser;
        }
    }
}
