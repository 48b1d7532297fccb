/*
 * Builds a video detail card from a Module_data_video_detail and handles its taps. bindView must
 * run first: it inflates the layout, stores the views in fields, fills them from the model and
 * registers this object as their listener, and onClick, showUnfollowDialog and onComplete then
 * work on those fields. Liking and unliking change the shown count before the POST is sent.
 * Following and unfollowing hide the button behind a progress layout until the server answers,
 * then adjust followerCount and post a ChangeFollowers event on EventBus. Taps on tags and on the
 * publisher open FeedVideosActivity or ChannelDetailActivity, but only when the network is
 * available.
 */
package org.cyvoza.vidanama.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.ChangeFollowers;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.activity.FeedVideosActivity;
import org.cyvoza.vidanama.activity.PlayerActivity;
import org.cyvoza.vidanama.model.TagModel;
import org.cyvoza.vidanama.utils.ClickableURLSpan;
import org.cyvoza.vidanama.utils.FlowLayout;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;
import org.cyvoza.vidanama.webservices.Module_data_video_detail;

import unnamed.ResponseCallback;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.ImageLoader;
import unnamed.AppUtils;

/**
 * Builds the video detail card: title, counts, tags, a description with clickable hashtags,
 * publisher info, and follow, like, comment and demo actions. The card is a View only so that it
 * can serve as a click and ripple listener. bindView produces the actual UI.
 */
public class VideoDetailComponent extends View implements View.OnClickListener, RippleView.OnRippleCompleteListener {

    /**
     * Public so the host can show or hide the empty-comments message; it stays null until bindView
     * runs.
     */
    public TextView emptyCommentText;
    /**
     * Set by bindView and public so the host can change them; the follow flow moves between these
     * three layouts and followProgressLayout, hiding one while a request runs and showing another
     * when it ends.
     */
    public LinearLayout followingButton, followButton, pendingButton;
    /**
     * When true, bindView leaves the three follow layouts with the visibility they had when
     * inflated.
     */
    public boolean isOwner = false;
    Module_data_video_detail videoDetail;
    final int maxTags = 3;
    Activity activity;
    private LinearLayout likeButton, unlikeButton, descriptionLayout, sendCommentLayout, followProgressLayout,
            componentsLayout, textParentLayout, videoDataLayout, demoVideoLayout, followLayout;
    private SelectableRoundedImageView publisherImage;
    private TextView titleText, likeCountText, viewCountText, descriptionText, userNameText, followerCountText, commentsTitle, sendCommentText, demoPlayText,
            followText, followedText, pendingText, publishDateText;
    private View tagDivider;
    private FlowLayout tagsContainer;
    private List<TagModel> tags;
    private RippleView publisherRipple;
    /**
     * tagTitles collects every tag title followed by a comma. channelId is used by follow,
     * unfollow and the publisher tap. avatarUrl and displayName are reused by the unfollow dialog,
     * so bindView must set them before that dialog can open.
     */
    private String tagTitles = "", channelId, avatarUrl, displayName;
    /**
     * Parsed once in bindView. It goes up by one when a follow returns code 200 and down by one
     * when an unfollow succeeds, and the label is rebuilt from it each time.
     */
    private int followerCount;
    /**
     * Set to true by the hashtag loop in bindView and used there to choose between the spannable
     * and the plain description.
     */
    private boolean hasHashtags = false;

    /**
     * The activity is used to inflate views, start activities and build dialogs; super only needs
     * it as the View's Context.
     */
    public VideoDetailComponent(Activity activity) {
        super(activity);
        this.activity = activity;
        AppUtils.applyConfiguration();
    }

    /**
     * Returns a newly inflated root that the caller attaches. The model's channels, users, avatar
     * and tags must be non-null because they are dereferenced without checks. getIsLiked and
     * getFollowerCount must be numeric strings, or Integer.valueOf and parseInt throw
     * NumberFormatException. The given views are appended to componentsLayout in list order.
     */
    public View bindView(boolean isOwner, final Module_data_video_detail videoDetail, List<View> views) {
        this.isOwner = isOwner;
        this.videoDetail = videoDetail;
        channelId = videoDetail.getChannels().getId();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent is given, so the root is not attached here; returning it and attaching it is
        // left to the caller.
        View vg = inflater.inflate(R.layout.component_video_detail, null, false);
        // One Animation instance is started on all three sections below, so they animate together.
        final Animation an = AnimationUtils.loadAnimation(activity, R.anim.in_animation);

        videoDataLayout = (LinearLayout) vg.findViewById(R.id.llVideoData);
        followLayout = (LinearLayout) vg.findViewById(R.id.llFollowLayout);
        componentsLayout = (LinearLayout) vg.findViewById(R.id.LayoutComponents);

        videoDataLayout.startAnimation(an);
        followLayout.startAnimation(an);
        componentsLayout.startAnimation(an);

        publishDateText = (TextView) vg.findViewById(R.id.tvPublishDate_videoDetailComponent);
        tagDivider = vg.findViewById(R.id.tagDivider);
        tagsContainer = (FlowLayout) vg.findViewById(R.id.flow_container);

        // The first child of this layout must be a ProgressBar, or the cast below throws; its
        // spinner is tinted with the primary color.
        followProgressLayout = (LinearLayout) vg.findViewById(R.id.progressBarFollow);
        ((ProgressBar) followProgressLayout.getChildAt(0)).getIndeterminateDrawable().setColorFilter
                (ContextCompat.getColor(App.appContext, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        titleText = (TextView) vg.findViewById(R.id.VideoPlayingTvTitle);
        commentsTitle = (TextView) vg.findViewById(R.id.tvTitleComments);
        likeCountText = (TextView) vg.findViewById(R.id.VideoPlayingTvCountLike);
        viewCountText = (TextView) vg.findViewById(R.id.VideoPlayingTvCountView);
        descriptionText = (TextView) vg.findViewById(R.id.VideoPlayingTvDescription);
        userNameText = (TextView) vg.findViewById(R.id.VideoPlayingTvNameUser);
        followerCountText = (TextView) vg.findViewById(R.id.VideoPlayingTvCountFollower);
        publisherImage = (SelectableRoundedImageView) vg.findViewById(R.id.VideoPlayingImgPublisher);
        likeButton = (LinearLayout) vg.findViewById(R.id.VideoPlayingBtnLike);
        unlikeButton = (LinearLayout) vg.findViewById(R.id.VideoPlayingBtnUnLike);
        sendCommentText = (TextView) vg.findViewById(R.id.tvSendComment);
        demoPlayText = (TextView) vg.findViewById(R.id.tvDemoPlay);
        sendCommentLayout = (LinearLayout) vg.findViewById(R.id.llSendComment);
        demoVideoLayout = (LinearLayout) vg.findViewById(R.id.llDemoVideo);
        descriptionLayout = (LinearLayout) vg.findViewById(R.id.VideoPlayingDescriptionLayout);
        emptyCommentText = (TextView) vg.findViewById(R.id.tvEmptyVideoCommentList);
        emptyCommentText.setTypeface(App.typefaceLight);
        followingButton = (LinearLayout) vg.findViewById(R.id.llFollowed);
        followButton = (LinearLayout) vg.findViewById(R.id.llFollow);
        pendingButton = (LinearLayout) vg.findViewById(R.id.llPending);
        textParentLayout = (LinearLayout) vg.findViewById(R.id.llTextParent);
        followText = (TextView) vg.findViewById(R.id.tvFollow);
        followedText = (TextView) vg.findViewById(R.id.tvFollowed);
        pendingText = (TextView) vg.findViewById(R.id.tvPending);
        publisherRipple = (RippleView) vg.findViewById(R.id.rippleLayoutPublisher);

        // Every button below sends its clicks to onClick, which dispatches on the view id. The
        // publisher ripple instead calls onComplete once its ripple finishes.
        sendCommentLayout.setOnClickListener(this);
        demoVideoLayout.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        unlikeButton.setOnClickListener(this);
        descriptionText.setOnClickListener(this);
        followButton.setOnClickListener(this);
        followingButton.setOnClickListener(this);
        pendingButton.setOnClickListener(this);
        publisherRipple.setOnRippleCompleteListener(this);

        LinearLayout.LayoutParams layoutParamsFollowers = new LinearLayout.LayoutParams((App.screenWidth / 4), (App.screenWidth / 4) * 4 / 10);
        layoutParamsFollowers.setMargins(10 + 5, 10, 10, 10);

        publishDateText.setTypeface(App.typefaceLight);
        followText.setTypeface(App.typefaceLight);
        followedText.setTypeface(App.typefaceLight);
        pendingText.setTypeface(App.typefaceLight);
        titleText.setTypeface(App.typefaceMedium);
        commentsTitle.setTypeface(App.typefaceMedium);
        likeCountText.setTypeface(App.typefaceUltraLight);
        viewCountText.setTypeface(App.typefaceUltraLight);
        descriptionText.setTypeface(App.typefaceRegular);
        userNameText.setTypeface(App.typefaceRegular);
        followerCountText.setTypeface(App.typefaceUltraLight);
        sendCommentText.setTypeface(App.typefaceLight);
        demoPlayText.setTypeface(App.typefaceLight);

        // Extra views from the caller go after whatever the layout already holds in
        // componentsLayout.
        for (View v : views) {
            componentsLayout.addView(v);
        }

        // "1" means already liked, so only the unlike button stays. "0" leaves only the like
        // button. Any other number leaves both buttons visible.
        if (Integer.valueOf(videoDetail.getIsLiked()) == 1) {
            likeButton.setVisibility(View.GONE);
        } else if (Integer.valueOf(videoDetail.getIsLiked()) == 0) {
            unlikeButton.setVisibility(View.GONE);
        }

        int tagCount = videoDetail.getTags().size();
        if (tagCount > 0) {
            tags = new ArrayList<>();
            String[] tagStringsArray = new String[tags.size()];
            tags.toArray(tagStringsArray);

            // Each tag from the model is copied into a new TagModel with its id and title. The
            // same list is later passed to every ClickableURLSpan. When the video has no tags,
            // tags stays null and that null is what the spans receive.
            for (int i = 0; i < tagCount; i++) {
                TagModel tagModel = new TagModel();
                tagModel.setId(this.videoDetail.getTags().get(i).getId());
                tagModel.setTitle(this.videoDetail.getTags().get(i).getTitle());
                tags.add(tagModel);
            }
            // Unless AppConfig.leftToRight is set, tags flow right to left and align right.
            if (!AppConfig.leftToRight) {
                tagsContainer.setRTL(true);
                tagsContainer.setAlign(FlowLayout.Align.RIGHT);
            }
            // Every title, empty or not, is added to tagTitles, but only non-empty titles get a
            // chip. For example, titles "a", "" and "b" give tagTitles "a,,b," and two chips.
            for (int v = 0; v < tags.size(); v++) {
                // id and title are final because the ripple listener below captures them.
                final String id = tags.get(v).getId();
                final String title = AppUtils.formatForDisplay(tags.get(v).getTitle());
                tagTitles += title + ",";
                if (!title.isEmpty()) {
                    FlowLayout viewGroup = tagsContainer;
                    View tagView = inflater.inflate(R.layout.tags_background, null);
                    RippleView ripple = (RippleView)tagView.findViewById(R.id.rippleTags);
                    TextView   text   = (TextView)tagView.findViewById(R.id.tvTags);
                    text.setText(title);
                    text.setTypeface(App.typefaceLight);
                    ripple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public final void onComplete(RippleView rippleView) {
                            if (AppUtils.isNetworkAvailable(true)) {
                                // The tag feed opens only when the video is not "pending" and the
                                // tag id is not "0". Otherwise a toast shows the title between the
                                // two string resources.
                                if (!VideoDetailComponent.this.videoDetail.getStatus().equals("pending") && !id.equals("0")) {
                                    Intent openFeedTag = new Intent(activity, FeedVideosActivity.class);
                                    openFeedTag.putExtra("TagTitle", title);
                                    openFeedTag.putExtra("tag_id", id);
                                    openFeedTag.putExtra("MODEL", "Tag");
                                    activity.startActivity(openFeedTag);
                                } else {
                                    AppUtils.showToast(activity.getString(R.string.key_word) + " << " + title + " >> " + activity.getString(R.string.is_waiting_for_approve));
                                }
                            }
                        }
                    });
                    viewGroup.addView(tagView);
                }
            }
        } else {
            tagDivider.setVisibility(View.GONE);
            tagsContainer.setVisibility(View.GONE);
        }

        // The label text comes from the inflated layout, and the count is added in parentheses
        // with a trailing space, so a label "Comments" with count 5 becomes "Comments (5) " before
        // any formatting.
        commentsTitle.setText(AppUtils.formatForDisplay(commentsTitle.getText().toString()) + " (" + AppUtils.formatForDisplay(videoDetail.getCommentCount()) + ") ");
        titleText.setText(AppUtils.formatForDisplay(videoDetail.getTitle()));
        likeCountText.setText(AppUtils.formatForDisplay(videoDetail.getLikes()));
        viewCountText.setText(AppUtils.formatForDisplay(videoDetail.getVisited()));
        // Throws NumberFormatException on a non-numeric value. The quantity string picks its
        // plural form from the same number it shows.
        followerCount = Integer.parseInt(videoDetail.getChannels().getFollowerCount());
        followerCountText.setText(getResources().getQuantityString(R.plurals.followers, followerCount, followerCount));
        publishDateText.setText(AppUtils.formatTimestamp(videoDetail.getTimestamp()));
        String description = AppUtils.formatForDisplay(videoDetail.getDescription());
        // The spans are set on a builder made from the same formatted string the matcher scans, so
        // the match indices line up with the builder.
        SpannableStringBuilder ssb = new SpannableStringBuilder(description);

        Pattern pattern = AppUtils.HASHTAG;
        Matcher matcher = pattern.matcher(description);

        // make every hashtag in the description clickable
        while (matcher.find()) {
            hasHashtags = true;
            int start = matcher.start();
            int end = matcher.end();
            String hashtag = description.subSequence(start, end).toString();
            String status = this.videoDetail.getStatus();
            ClickableURLSpan clickableUrlSpan = new ClickableURLSpan(activity, hashtag, tags, status);
            // Each span covers exactly one match. Its click behavior comes from ClickableURLSpan,
            // which gets the hashtag text, the tag list and the video status.
            ssb.setSpan(clickableUrlSpan, start, end, 0);
        }

        if (hasHashtags) {
            // Without LinkMovementMethod the spans would be drawn but would not receive taps. The
            // line limit is also lifted, so a description with hashtags is shown in full.
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
            descriptionText.setText(ssb);
            descriptionText.setMaxLines(Integer.MAX_VALUE);
        } else {
            descriptionText.setText(description);
        }

        // The text is set above even when empty, but an empty description hides its whole layout.
        if (description.length() <= 0) {
            descriptionLayout.setVisibility(View.GONE);
        }

        avatarUrl = videoDetail.getChannels().getUsers().getAvatar().getSize256();
        // A null or empty avatar URL falls back to the bundled avatar drawable. The same check is
        // repeated in the unfollow dialog.
        if (AppUtils.isNullOrEmpty(avatarUrl)) {
            publisherImage.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
        } else {
            ImageLoader.with(activity).load(avatarUrl).placeholder(R.drawable.avatar).into(publisherImage, null);
        }

        // The name is built from name, then a space and the family name when present. When both
        // are missing, the nickname is shown in parentheses. For example, name "A" and family "B"
        // give "A B", and two empty parts with nickname "n" give "(n)".
        String user_name = "";
        if (!AppUtils.isNullOrEmpty(videoDetail.getChannels().getUsers().getName()))
            user_name = AppUtils.formatForDisplay(videoDetail.getChannels().getUsers().getName());

        if (!AppUtils.isNullOrEmpty(videoDetail.getChannels().getUsers().getFamily()))
            user_name += " " + AppUtils.formatForDisplay(videoDetail.getChannels().getUsers().getFamily());

        if (AppUtils.isNullOrEmpty(user_name))
            userNameText.setText("(" + AppUtils.formatForDisplay(videoDetail.getChannels().getUsers().getNickname()) + ")");
        else userNameText.setText(user_name);

        // Used as the argument of the unfollow dialog message. The nickname is not passed through
        // formatForDisplay here, and when user_name is empty the result starts with a space, as in
        // " (n)".
        displayName = user_name + " (" + videoDetail.getChannels().getUsers().getNickname() + ")";

        // The follow state arrives as a string: "1" is followed, "0" is not followed, "-1" is
        // pending. When isOwner is true, or the value is anything else, the three layouts
        // keep their inflated visibility.
        if (videoDetail.getIsFollowed().equals("1") && !this.isOwner) {
            followButton.setVisibility(View.GONE);
            pendingButton.setVisibility(View.GONE);
            followingButton.setVisibility(View.VISIBLE);
        } else if (videoDetail.getIsFollowed().equals("0") && !this.isOwner) {
            followButton.setVisibility(View.VISIBLE);
            followingButton.setVisibility(View.GONE);
            pendingButton.setVisibility(View.GONE);
        } else if (videoDetail.getIsFollowed().equals("-1") && !this.isOwner) {
            followButton.setVisibility(View.GONE);
            followingButton.setVisibility(View.GONE);
            pendingButton.setVisibility(View.VISIBLE);
        }

        // The demo row shows only when the demo string is neither null nor empty.
        if (TextUtils.isEmpty(this.videoDetail.getDemo()))
            demoVideoLayout.setVisibility(View.GONE);
        else demoVideoLayout.setVisibility(View.VISIBLE);

        // "no" hides the comment row and "yes" shows it. Any other value keeps the visibility it
        // had when inflated.
        if (this.videoDetail.getReply().equals("no")) sendCommentLayout.setVisibility(View.GONE);
        else if (this.videoDetail.getReply().equals("yes"))
            sendCommentLayout.setVisibility(View.VISIBLE);

        return vg;
    }

    @Override
    public void onClick(View view) {
        // Tapping the followed or the pending layout opens the same unfollow dialog, passing the
        // tapped layout. These two cases check login but not the network; the network check comes
        // when the unfollow is confirmed. Every other case checks the network first.
        switch (view.getId()) {
            case R.id.llFollowed:
                if (AppUtils.isLoggedIn())
                    showUnfollowDialog(followingButton);
                else AppUtils.showLoginDialog(activity);
                break;
            case R.id.llPending:
                if (AppUtils.isLoggedIn())
                    showUnfollowDialog(pendingButton);
                else AppUtils.showLoginDialog(activity);
                break;
            case R.id.llDemoVideo:
                if (AppUtils.isNetworkAvailable(true)) {
                    // videoDetail is null only when bindView has not run. In that case, or when
                    // there is no demo URL, the tap does nothing.
                    if (videoDetail != null && !AppUtils.isNullOrEmpty(videoDetail.getDemo())) {
                        Intent i = new Intent(activity, PlayerActivity.class);
                        i.setData(Uri.parse(videoDetail.getDemo()));
                        activity.startActivity(i);
                    }
                }
                break;
            case R.id.VideoPlayingBtnLike:
                if (AppUtils.isNetworkAvailable(true)) {
                    if (AppUtils.isLoggedIn()) {
                        // The count is read back from the shown text and must parse as a plain
                        // integer, or this throws. For example, "12" becomes "13". The buttons
                        // swap before the request is sent, and no UI work is attached to its
                        // response.
                        likeCountText.setText(AppUtils.formatForDisplay(Integer.toString(Integer.parseInt(likeCountText.getText().toString()) + 1)));
                        likeButton.setVisibility(View.GONE);
                        unlikeButton.setVisibility(View.VISIBLE);

                        Map<String, String> likeParams = new HashMap<>();
                        likeParams.put("entity_type", "content");
                        likeParams.put("entity_id", videoDetail.getId());

                        ApiRequester.getInstance().request(AppConfig.likeUrl, ApiRequester.POST, likeParams, new ResponseCallback());
                    } else {
                        AppUtils.showLoginDialog(activity);
                    }
                }
                break;
            case R.id.VideoPlayingBtnUnLike:
                if (AppUtils.isNetworkAvailable(true)) {
                    if (AppUtils.isLoggedIn()) {

                        // Decrements only a positive count, so "0" stays "0". The buttons still
                        // swap and the unlike request is still sent.
                        if (Integer.parseInt(likeCountText.getText().toString()) > 0) {
                            likeCountText.setText(AppUtils.formatForDisplay(Integer.toString(Integer.parseInt(likeCountText.getText().toString()) - 1)));
                        }
                        likeButton.setVisibility(View.VISIBLE);
                        unlikeButton.setVisibility(View.GONE);

                        Map<String, String> unlikeParams = new HashMap<>();
                        unlikeParams.put("entity_type", "content");
                        unlikeParams.put("entity_id", videoDetail.getId());

                        ApiRequester.getInstance().request(AppConfig.unlikeUrl, ApiRequester.POST, unlikeParams, new ResponseCallback());
                    } else {
                        AppUtils.showLoginDialog(activity);
                    }
                }
                break;
            case R.id.llFollow:
                if (AppUtils.isNetworkAvailable(true)) {
                    if (AppUtils.isLoggedIn()) {
                        // The follow button stays hidden behind the progress layout until
                        // onSuccess or onFailure decides which layout to show.
                        followButton.setVisibility(View.GONE);
                        followProgressLayout.setVisibility(View.VISIBLE);

                        Map<String, String> followParams = new HashMap<>();
                        followParams.put("channel_id", videoDetail.getChannels().getId());

                        ApiRequester.getInstance().request(AppConfig.followersUrl, ApiRequester.POST, followParams, new ResponseCallback() {
                            @Override
                            public final void onSuccess(ApiResult response) {
                                try {
                                    // The HTTP call succeeding is not enough: the "code" field in
                                    // the body decides the result. 200 means followed, and the
                                    // follower count goes up by one. 202 means the request is
                                    // pending, and the count is unchanged. Any other code, or a
                                    // body that fails to parse, brings the follow button back.
                                    int code = new JSONObject(AppUtils.bodyToString((Object) response.body)).getInt("code");

                                    switch (code) {
                                        case 200:
                                            followProgressLayout.setVisibility(View.GONE);
                                            followingButton.setVisibility(View.VISIBLE);
                                            // Only code 200 raises the local count; a pending
                                            // follow (202) leaves it as it is.
                                            ++followerCount;
                                            followerCountText.setText(getResources().getQuantityString
                                                    (R.plurals.followers, followerCount, followerCount));
                                            // Subscribers to ChangeFollowers receive this channel
                                            // id and the new state string.
                                            EventBus.getDefault().post(new ChangeFollowers(channelId, "Followed"));
                                            break;
                                        case 202:
                                            followProgressLayout.setVisibility(View.GONE);
                                            pendingButton.setVisibility(View.VISIBLE);
                                            EventBus.getDefault().post(new ChangeFollowers(channelId, "Pending"));
                                            break;
                                        default:
                                            followProgressLayout.setVisibility(View.GONE);
                                            followButton.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                } catch (Exception e) {
                                    // A parse error or a missing "code" field lands here, and the
                                    // card goes back to the unfollowed state.
                                    followProgressLayout.setVisibility(View.GONE);
                                    followButton.setVisibility(View.VISIBLE);
                                    AppUtils.logException(e);
                                }
                            }

                            @Override
                            public final void onFailure(ApiResult response) {
                                // A failed request brings the follow button back and passes the
                                // response body to the error display.
                                followProgressLayout.setVisibility(View.GONE);
                                followButton.setVisibility(View.VISIBLE);
                                AppUtils.showErrorMessage(activity, (Object) response.body);
                            }
                        });
                    } else {
                        AppUtils.showLoginDialog(activity);
                    }
                }
                break;
            case R.id.llSendComment:
                if (AppUtils.isNetworkAvailable(true)) {
                    if (AppUtils.isLoggedIn()) {
                        AppUtils.openSendComment(activity, "content", videoDetail.getId());
                    } else {
                        AppUtils.showLoginDialog(activity);
                    }
                }
                break;
        }
    }

    /**
     * The parameter shadows the field of the same name. It is either the followed or the pending
     * layout, and that layout is hidden during the request and shown again if the request fails.
     * On success, followButton is shown and the count drops by one, whichever layout opened the
     * dialog. Needs bindView to have set avatarUrl, displayName and channelId.
     */
    private void showUnfollowDialog(final LinearLayout followingButton) {
        final Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_unfollow);
        SelectableRoundedImageView userImage = (SelectableRoundedImageView) d.findViewById(R.id.userImage_unfollowDialog);
        Button   rightChoice = (Button)d.findViewById(R.id.buttonDialogRightChoice);
        Button   leftChoice  = (Button)d.findViewById(R.id.buttonDialogLeftChoice);
        TextView message     = (TextView)d.findViewById(R.id.tvUnfollowDialogMessage);

        if (AppUtils.isNullOrEmpty(avatarUrl)) {
            userImage.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
        } else {
            ImageLoader.with(activity).load(avatarUrl).placeholder(R.drawable.avatar).into(userImage, null);
        }

        message.setTypeface(App.typefaceRegular);
        // displayName fills the format argument of the message resource.
        String messageString = String.format(activity.getString(R.string.unfollow_dialog_message), displayName);
        message.setText(messageString);

        rightChoice.setTypeface(App.typefaceMedium);
        rightChoice.setText(activity.getResources().getString(R.string.unfollow));
        leftChoice.setTypeface(App.typefaceMedium);
        leftChoice.setText(activity.getResources().getString(R.string.cancel));

        rightChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (AppUtils.isNetworkAvailable(true)) {
                    // The dialog is dismissed only when the network check passes; otherwise it
                    // stays open.
                    d.dismiss();
                    followProgressLayout.setVisibility(View.VISIBLE);
                    followingButton.setVisibility(View.GONE);

                    Map<String, String> followParams = new HashMap<>();
                    followParams.put("channel_id", channelId);

                    ApiRequester.getInstance().request(AppConfig.cancelFollowUrl, ApiRequester.POST, followParams, new ResponseCallback() {
                        @Override
                        public final void onSuccess(ApiResult response) {
                            followProgressLayout.setVisibility(View.GONE);
                            followButton.setVisibility(View.VISIBLE);
                            --followerCount;
                            followerCountText.setText(getResources().getQuantityString(R.plurals.followers, followerCount, followerCount));
                            // The "CancelFollow" state is posted for both a followed and a pending
                            // channel, since both paths use the cancel-follow endpoint.
                            EventBus.getDefault().post(new ChangeFollowers(channelId, "CancelFollow"));
                        }

                        @Override
                        public final void onFailure(ApiResult response) {
                            followProgressLayout.setVisibility(View.GONE);
                            followingButton.setVisibility(View.VISIBLE);
                            AppUtils.showErrorMessage(activity, (Object) response.body);
                        }
                    });
                }
            }
        });

        // Cancel only dismisses the dialog; no request is sent and the buttons stay as they were.
        leftChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                d.dismiss();
            }
        });

        d.show();
    }

    /**
     * Called when the publisher ripple finishes. It opens the channel screen with the channel id
     * under the "ID" extra, adding FLAG_ACTIVITY_NEW_TASK to the intent.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        if (AppUtils.isNetworkAvailable(true)) {
            Intent intent = new Intent(activity, ChannelDetailActivity.class);
            intent.putExtra("ID", channelId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
    
}
