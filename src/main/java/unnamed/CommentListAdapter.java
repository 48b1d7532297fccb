/*
 * Binds a list of COMMENT_MODEL entries to rows of a video page's comment list, showing each
 * commenter's name, text, avatar and date. When a comment has been answered, the row also shows
 * the reply with the name and avatar of the video channel's owner. Rows are inflated once and then
 * reused through a CommentViewHolder kept in the view's tag, so fonts and avatar sizes are set
 * only at inflation. Each bind sets two ripple listeners: one builds PopupModel actions and passes
 * them to PopupMenuAdapter.show, and the other opens the commenter's channel. The videoDetail
 * object supplies the answering channel's user data and the channel id that decides whether a
 * reply action is offered.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.List;

import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.activity.VideoDetailActivity;
import org.cyvoza.vidanama.model.PopupModel;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;
import org.cyvoza.vidanama.webservices.COMMENT_MODEL;
import org.cyvoza.vidanama.webservices.Module_data_video_detail;

public final class CommentListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Backing list. getCount treats null as zero rows, while getComment and getItemId index it
     * directly.
     */
    private List<COMMENT_MODEL> comments;
    // Horizontal gravity (left or right) applied to the avatars.
    private int columnCount = 5;

    /**
     * Details of the video these comments belong to. Its channel's user data labels every answer,
     * and its channel id is compared with the stored "CHANNELID".
     */
    private Module_data_video_detail videoDetail;

    public CommentListAdapter(Activity activity, List<COMMENT_MODEL> comments, Module_data_video_detail videoDetail) {
        this.activity = activity;
        this.comments = comments;
        this.videoDetail = videoDetail;
        // Gravity.LEFT is 3 and Gravity.RIGHT is 5. Left-to-right layouts therefore pin avatars to
        // the left and the others to the right, and this assignment always replaces the field's
        // initial value.
        if (AppConfig.leftToRight) {
            columnCount = 3;
        } else {
            columnCount = 5;
        }
    }

    @Override
    public final int getCount() {
        // A null list gives an empty list view instead of a crash.
        return comments == null ? 0 : comments.size();
    }

    public final COMMENT_MODEL getComment(int position) {
        return comments.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The row id is the comment object's hashCode rather than its position, so two equal
        // comments get the same id.
        return comments.get(position).hashCode();
    }

    @Override
    public final Object getItem(int position) {
        return getComment(position);
    }

    /**
     * Caches a row's child views so findViewById runs only when that row is first inflated.
     */
    final class CommentViewHolder {
        TextView nameView;
        TextView bodyView;
        SelectableRoundedImageView avatarView;
        SelectableRoundedImageView avatar2View;

        TextView dateView;
        TextView answerDateView;

        TextView answerView;
        TextView answerLabelView;
        TextView answerNameView;
        LinearLayout answerLayout;
        TextView popupButton;

        RippleView channelRipple;
        RippleView overflowRipple;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout.LayoutParams layoutParams;
        final CommentViewHolder holder;
        // Only a fresh row is inflated and styled here; a recycled convertView already carries its
        // holder, fonts and avatar sizes.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_comment_list_item_video_page, parent, false);

            holder = new CommentViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.row_comment_list_FullName);
            holder.bodyView = (TextView) convertView.findViewById(R.id.row_comment_list_body);
            holder.avatarView = (SelectableRoundedImageView) convertView.findViewById(R.id.row_comment_list_avatar);
            holder.avatar2View = (SelectableRoundedImageView) convertView.findViewById(R.id.row_comment_list_avatar2);

            holder.dateView = (TextView) convertView.findViewById(R.id.row_comment_list_date);
            holder.answerDateView = (TextView) convertView.findViewById(R.id.row_comment_list_answer_date);

            holder.answerView = (TextView) convertView.findViewById(R.id.row_comment_list_tv_answer);
            holder.answerLabelView = (TextView) convertView.findViewById(R.id.textViewAnswer);
            holder.answerNameView = (TextView) convertView.findViewById(R.id.row_comment_list_answer_fullname);
            holder.answerLayout = (LinearLayout) convertView.findViewById(R.id.row_comment_list_rl_answer);

            holder.channelRipple = convertView.findViewById(R.id.rippleLayoutCommentAvatar);
            holder.overflowRipple = convertView.findViewById(R.id.rippleLayoutOverflowCommentList);
            holder.popupButton = convertView.findViewById(R.id.tvPopup);

            holder.nameView.setTypeface(App.typefaceRegular);
            holder.answerNameView.setTypeface(App.typefaceRegular);
            holder.bodyView.setTypeface(App.typefaceLight);
            holder.dateView.setTypeface(App.typefaceUltraLight);
            holder.answerDateView.setTypeface(App.typefaceUltraLight);
            holder.answerView.setTypeface(App.typefaceLight);
            holder.answerLabelView.setTypeface(App.typefaceLight);

            // The avatar is a square 15% of the screen width. For a 1080 px screen that is 162 px,
            // and the reply avatar is 75% of it, (int) 121.5 = 121 px, each with 10 px margins.
            int avatarWidth = (int) (0.15 * App.screenWidth);
            layoutParams = new LinearLayout.LayoutParams(avatarWidth, avatarWidth);
            layoutParams.setMargins(10, 10, 10, 10);
            // TOP combined with columnCount pins the avatar to the top-left corner (3) or the
            // top-right corner (5).
            layoutParams.gravity = Gravity.TOP | columnCount;

            int avatar2Width = (int) (avatarWidth * 0.75);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(avatar2Width, avatar2Width);
            layoutParams2.setMargins(10, 10, 10, 10);
            layoutParams2.gravity = Gravity.TOP | columnCount;

            holder.avatarView.setLayoutParams(layoutParams);
            holder.avatar2View.setLayoutParams(layoutParams2);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        // The full name is the trimmed name, a space, and the trimmed family name, with a missing
        // part read as empty. With neither part, only the space is left, the trim below sees it as
        // empty, and the nickname is shown in parentheses. For "Ali" with no family name the text
        // shown is "Ali " with its trailing space.
        String name = getComment(position).getUsers().getName();
        String family = getComment(position).getUsers().getFamily();

        String fullname = (AppUtils.isNullOrEmpty(name) ? "" : name.trim()) + " " +
                (AppUtils.isNullOrEmpty(family) ? "" : family.trim());
        if (AppUtils.isNullOrEmpty(fullname.trim()))
            holder.nameView.setText("(" + AppUtils.nullToEmpty(getComment(position).getUsers().getNickname()) + ")");
        else
            holder.nameView.setText(AppUtils.nullToEmpty(fullname));

        holder.bodyView.setText(AppUtils.nullToEmpty(getComment(position).getBody()));

        // Both branches set an image, so a recycled row never keeps the previous comment's avatar.
        // A null or empty 96-size URL uses the bundled drawable; any other URL loads with that
        // drawable as placeholder.
        if (AppUtils.isNullOrEmpty(getComment(position).getUsers().getAvatar().getSize96()))
            holder.avatarView.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
        else
            ImageLoader.with(activity).load(getComment(position).getUsers().getAvatar().getSize96())
                    .placeholder(R.drawable.avatar).into(holder.avatarView, null);
        holder.dateView.setText(AppUtils.nullToEmpty(getComment(position).getDate()));

        // An answer date of "0" marks an unanswered comment. The else branch hides the answer
        // block so a reused row does not show a stale reply.
        if (!getComment(position).getAnswer_date().equals("0")) {
            holder.answerLayout.setVisibility(View.VISIBLE);
            holder.answerView.setText(AppUtils.nullToEmpty(getComment(position).getAnswer()));
            // The answerer's name comes from the video's channel user, not from the comment. An
            // empty trimmed name falls back to "(nickname)".
            String answerFullName = videoDetail.getChannels().getUsers().getName().trim() + " " +
                    videoDetail.getChannels().getUsers().getFamily().trim();
            if (AppUtils.isNullOrEmpty(answerFullName.trim()))
                answerFullName = "(" + videoDetail.getChannels().getUsers().getNickname().trim() + ")";
            else
                answerFullName = answerFullName.trim();

            holder.answerNameView.setText(answerFullName);
            holder.answerDateView.setText(AppUtils.nullToEmpty(getComment(position).getAnswer_date()));


            // Any exception while reading the channel owner's avatar or starting the load falls
            // back to the default avatar drawable.
            try {
                String avatar3 = videoDetail.getChannels().getUsers().getAvatar().getSize96();
                ImageLoader.with(activity).load(avatar3).placeholder(R.drawable.avatar).into(holder.avatar2View, null);

            } catch (Exception ignore) {
                holder.avatar2View.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
            }
        } else
            holder.answerLayout.setVisibility(View.GONE);

        // The listener is replaced on every bind, so a recycled row acts on its current position.
        holder.overflowRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public final void onComplete(RippleView rippleView) {

                ArrayList<PopupModel> popupItems = new ArrayList<>();

                PopupModel popupModel = new PopupModel();
                popupModel.setId(VideoDetailActivity.COMMENT_ABUSE_REPORT_ID);
                popupModel.setTitle(activity.getString(R.string.abuse_report));
                popupModel.setIcon(activity.getString(R.string.icon_font_flag));
                popupModel.setVideo_or_user_id(getComment(position).getId());
                popupItems.add(popupModel);

                // The abuse report entry is always first. A reply entry follows only when the
                // stored "CHANNELID" equals the video's channel id (ignoring case) and the comment
                // is still unanswered, i.e. its answer date is "0".
                if (MySharedPreferences.getInstance().getString("CHANNELID", "")
                        .equalsIgnoreCase(videoDetail.getChannels().getId()) &&
                        getComment(position).getAnswer_date().equals("0")) {
                    PopupModel model = new PopupModel();
                    model.setId(VideoDetailActivity.REPLY_COMMENT_ID);
                    model.setTitle(activity.getString(R.string.reply_comment));
                    model.setIcon(activity.getString(R.string.icon_font_forum));
                    model.setVideo_or_user_id(getComment(position).getId());
                    popupItems.add(model);
                }
                // The popup drops down below the row's popup button, and receives videoDetail for
                // the actions it runs.
                PopupMenuAdapter.show(activity, holder.popupButton, popupItems, videoDetail);
            }
        });

        holder.channelRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public final void onComplete(RippleView rippleView) {
                // When isNetworkAvailable(true) is false, nothing opens. The commenter's channel id travels
                // in the "ID" extra.
                if (AppUtils.isNetworkAvailable(true)) {
                    Intent i = new Intent(activity, ChannelDetailActivity.class);
                    i.putExtra("ID", getComment(position).getUsers().getChannel_id());
                    // NEW_TASK is set on the intent before starting it from the stored activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                }
            }
        });

        return convertView;
    }
}
