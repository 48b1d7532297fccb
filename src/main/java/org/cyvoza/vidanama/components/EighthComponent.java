/*
 * Builds a horizontally paging carousel of channel cards, each with an avatar, two text lines and
 * a follow, followed or pending control. createView inflates the section, sizes the ViewPager and
 * attaches ChannelPagerAdapter, which reads the shared channels list on every call, so the list
 * must be set before the pager lays out. Each card's controls POST to followersUrl or
 * cancelFollowUrl through ApiRequester and swap the visible control for a spinner while the
 * request runs. On success they write the new state back into the item's mediaUri and post a
 * ChangeFollowers event on EventBus. Because the state lives in the list items, a page that is
 * rebuilt later shows the last known state.
 */
package org.cyvoza.vidanama.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.ChangeFollowers;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;

import unnamed.AppConfig;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppUtils;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;
import unnamed.TrackInfo;

/**
 * Extends View only to receive a Context; the visible UI is the layout that createView inflates
 * and returns, not this instance.
 */
public class EighthComponent extends View {
    /**
     * Used for inflating, image loading, dialogs, error messages and starting the detail screen;
     * every page and callback reaches it through this field.
     */
    private Activity activity;

    /**
     * Set by createView and read only there, through formatForDisplay, for the right-hand heading.
     */
    private String title;
    /**
     * Shared with the adapter by reference: getCount and every click or response handler index
     * into it when they run, and the follow handlers write mediaUri into its items. Until
     * createView sets it the field is null, so getCount would throw.
     */
    private List<TrackInfo> channels;
    private TextView titleView;
    private ViewPager pager;

    public EighthComponent(Activity activity) {
        super(activity);

        this.activity = activity;
    }

    /**
     * Stores both arguments in the fields before building the adapter, since the adapter reads
     * channels as soon as it is attached. Returns the inflated section view, which the caller must
     * add to a parent itself.
     */
    public final View createView(String title, List<TrackInfo> channels) {
        this.title = title;
        this.channels = channels;

        View view = activity.getLayoutInflater().inflate(R.layout.components_eighth_type, null);
        titleView = (TextView) view.findViewById(R.id.tvRightTitleEighthType);
        TextView tvLeftTitle = (TextView) view.findViewById(R.id.tvLeftTitleEighthType);
        RippleView rippleView = (RippleView) view.findViewById(R.id.rippleLeftTitleEighthType);
        pager = (ViewPager) view.findViewById(R.id.ViewPager_EighthType);
        // Full width, with a height of 9/16 of the screen width; for example, a screen width of
        // 1080 gives 1080 * 0.5625 = 607.5, which the int cast truncates to 607.
        pager.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (App.screenWidth * 0.5625f)));

        titleView.setTypeface(App.typefaceMedium);
        tvLeftTitle.setTypeface(App.typefaceMedium);

        // The left title's ripple area is hidden and its completion listener does nothing, so that
        // control has no effect in this section.
        rippleView.setVisibility(View.GONE);
        rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public final void onComplete(RippleView rippleView) {
            }
        });

        // With clipping off, the 80-pixel side padding leaves room where the neighbouring pages
        // show beside the current one, separated by the 20-pixel page margin. These values are raw
        // pixels and are not scaled for screen density.
        pager.setClipToPadding(false);
        pager.setPadding(80, 0, 80, 10);
        pager.setPageMargin(20);

        titleView.setText(AppUtils.formatForDisplay(this.title));
        // One adapter per createView call; it keeps no state of its own and reads everything
        // through the outer fields.
        ChannelPagerAdapter adapter = new ChannelPagerAdapter();
        pager.setAdapter(adapter);
        // Picks the first page when leftToRight is set and the last page otherwise. With an empty
        // list, getCount() - 1 is -1, but ViewPager ignores setCurrentItem while its adapter has
        // no items.
        if (AppConfig.leftToRight) {
            pager.setCurrentItem(0);
        } else {
            pager.setCurrentItem(adapter.getCount() - 1);
        }

        return view;
    }

    /**
     * Builds one independent card per channel, with no view recycling: instantiateItem inflates a
     * fresh page and adds it to the pager, and destroyItem removes it. Each page's listeners
     * capture its position and look up channels only when an event fires.
     */
    private final class ChannelPagerAdapter extends PagerAdapter {
        private ChannelPagerAdapter() {
        }

        /**
         * Reads the list size on each call, so the count follows whatever list createView last
         * stored.
         */
        @Override
        public final int getCount() {
            return channels.size();
        }

        /**
         * instantiateItem returns the page view itself as the key object, so an identity
         * comparison is enough.
         */
        @Override
        public final boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        /**
         * Removes the page view that instantiateItem added; because the key object is that same
         * view, the cast holds.
         */
        @Override
        public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            viewGroup.removeView((View) obj);
        }

        @Override
        public final int getItemPosition(Object obj) {
            return -2;
        }

        /**
         * Inflates one card for position i, fills it from channels.get(i) and wires four click
         * handlers. The final position i is reused in every callback, so a handler acts on
         * whatever item sits at that index when it runs, not when it was created.
         */
        @Override
        public final Object instantiateItem(ViewGroup viewGroup, final int i) {
            View view = activity.getLayoutInflater().inflate(R.layout.components_row_eighth_type, null);
            final SelectableRoundedImageView ivAvatar = (SelectableRoundedImageView) view.findViewById(R.id.IV_Avatar);
            TextView tvFullName = (TextView) view.findViewById(R.id.TV_FullName);
            final TextView tvTitle = (TextView) view.findViewById(R.id.TV_Title);
            final TextView tvFollow = (TextView) view.findViewById(R.id.TV_Follow);
            final TextView tvFollowed = (TextView) view.findViewById(R.id.TV_Followed);
            final TextView tvPending = (TextView) view.findViewById(R.id.TV_Pending);
            final View divider = view.findViewById(R.id.viewDivider);
            View layoutContent = view.findViewById(R.id.Layout_Content);
            final View layoutFollow = view.findViewById(R.id.Layout_Follow);
            final View layoutFollowed = view.findViewById(R.id.Layout_Followed);
            final View layoutPending = view.findViewById(R.id.Layout_Pending);
            // The first child of Layout_Progress must be a ProgressBar, or the cast below throws.
            // Its indeterminate spinner is tinted with colorPrimary by multiplying.
            final LinearLayout llProgress = (LinearLayout) view.findViewById(R.id.Layout_Progress);
            ((ProgressBar) llProgress.getChildAt(0)).getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(App.appContext, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

            // The three state labels get the light typeface only when debugMode or adsEnabled is
            // set; otherwise they keep the typeface from the layout.
            if (AppConfig.debugMode || AppConfig.adsEnabled) {
                tvFollow.setTypeface(App.typefaceLight);
                tvFollowed.setTypeface(App.typefaceLight);
                tvPending.setTypeface(App.typefaceLight);
            }
            tvFullName.setTypeface(App.typefaceBold);
            tvTitle.setTypeface(App.typefaceRegular);

            // Both text lines take the alignment set in AppConfig.labelGravity.
            tvFullName.setGravity(AppConfig.labelGravity);
            tvTitle.setGravity(AppConfig.labelGravity);

            // The item's subtitle is used as the avatar address. When it is null or empty, the
            // bgprofile drawable is shown directly; otherwise the image loads with bgprofile as
            // the placeholder until it arrives.
            if (AppUtils.isNullOrEmpty(((TrackInfo) channels.get(i)).subtitle)) {
                ivAvatar.setImageDrawable(AppUtils.getDrawable(R.drawable.bgprofile));
            } else {
                ImageLoader.with(activity).load(((TrackInfo) channels.get(i)).subtitle).placeholder(R.drawable.bgprofile).into(ivAvatar, null);
            }
            // description fills the name line and imageUrl fills the second line.
            tvFullName.setText(((TrackInfo) channels.get(i)).description);
            tvTitle.setText(((TrackInfo) channels.get(i)).imageUrl);

            // follow state: "1" followed, "0" not followed, "-1" request pending
            if (((TrackInfo) channels.get(i)).mediaUri.equals("1")) {
                // The divider is hidden only in the followed state and is shown with the follow
                // and pending controls; every handler below restores this pairing. Any other
                // mediaUri value matches no branch, so the controls keep the visibility declared
                // in the row layout.
                layoutFollowed.setVisibility(View.VISIBLE);
                layoutFollow.setVisibility(View.GONE);
                layoutPending.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);

            } else if (((TrackInfo) channels.get(i)).mediaUri.equals("0")) {
                layoutFollow.setVisibility(View.VISIBLE);
                layoutFollowed.setVisibility(View.GONE);
                layoutPending.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);

            } else if (((TrackInfo) channels.get(i)).mediaUri.equals("-1")) {
                layoutPending.setVisibility(View.VISIBLE);
                layoutFollowed.setVisibility(View.GONE);
                layoutFollow.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
            }

            // Tapping the card body opens ChannelDetailActivity with the item's title as the ID
            // extra; nothing happens when isNetworkAvailable returns false.
            layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (AppUtils.isNetworkAvailable(true)) {
                        Intent intent = new Intent(activity, ChannelDetailActivity.class);
                        intent.putExtra("ID", ((TrackInfo) channels.get(i)).title);
                        intent.setFlags(268435456);
                        activity.startActivity(intent);
                    }
                }
            });

            // Follow: when not logged in, only showLoginDialog runs. Otherwise the follow control
            // is swapped for the spinner before the POST, so a second tap cannot reach this
            // handler while the request is in flight.
            layoutFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (AppUtils.isNetworkAvailable(true)) {
                        if (AppUtils.isLoggedIn()) {
                            layoutFollow.setVisibility(View.GONE);
                            llProgress.setVisibility(View.VISIBLE);
                            // The request body carries one field, channel_id, taken from the
                            // item's title.
                            Map<String, String> hashMap = new HashMap<>();
                            hashMap.put("channel_id", ((TrackInfo) channels.get(i)).title);
                            ApiRequester.getInstance().request(AppConfig.followersUrl, ApiRequester.POST, hashMap, new ResponseCallback() {
                                @Override
                                public final void onSuccess(ApiResult result) {
                                    try {
                                        // The spinner is hidden before parsing so it clears even
                                        // if the body is not JSON. In that case, and for any code
                                        // other than 200 or 202, the follow button is shown again
                                        // with an error message.
                                        llProgress.setVisibility(View.GONE);

                                        // 200: followed, 202: follow request pending
                                        switch (new JSONObject(AppUtils.bodyToString(result.body)).getInt("code")) {
                                            // The follow control stays hidden and the followed
                                            // control replaces it. The item is marked "1" so that
                                            // a rebuilt page starts in the followed state.
                                            case 200:
                                                layoutFollowed.setVisibility(View.VISIBLE);
                                                divider.setVisibility(View.GONE);
                                                ((TrackInfo) channels.get(i)).mediaUri = "1";
                                                // Broadcast on the default EventBus with the channel
                                                // id and the status text Followed.
                                                EventBus.getDefault().post(new ChangeFollowers(((TrackInfo) channels.get(i)).title, "Followed"));
                                                return;

                                            // The item is marked "-1" and the pending control is
                                            // shown with the divider, matching the initial layout
                                            // for a pending request.
                                            case 202:
                                                layoutPending.setVisibility(View.VISIBLE);
                                                divider.setVisibility(View.VISIBLE);
                                                ((TrackInfo) channels.get(i)).mediaUri = "-1";
                                                EventBus.getDefault().post(new ChangeFollowers(((TrackInfo) channels.get(i)).title, "Pending"));
                                                return;

                                            default:
                                                layoutFollow.setVisibility(View.VISIBLE);
                                                divider.setVisibility(View.VISIBLE);
                                                AppUtils.showErrorMessage(activity, result.body);
                                        }

                                    } catch (Exception e) {
                                        // Parse errors are logged, and the follow button is shown
                                        // again with an error message.
                                        AppUtils.logException(e);
                                        layoutFollow.setVisibility(View.VISIBLE);
                                        divider.setVisibility(View.VISIBLE);
                                        AppUtils.showErrorMessage(activity, result.body);
                                    }
                                }

                                // On a transport or server failure, the spinner is replaced by the
                                // follow control again and the item's mediaUri is left unchanged.
                                @Override
                                public final void onFailure(ApiResult result) {
                                    llProgress.setVisibility(View.GONE);
                                    layoutFollow.setVisibility(View.VISIBLE);
                                    divider.setVisibility(View.VISIBLE);
                                    AppUtils.showErrorMessage(activity, result.body);
                                }
                            });

                            // Returning here skips the login dialog below, which is reached only
                            // when isLoggedIn is false.
                            return;
                        }
                        AppUtils.showLoginDialog(activity);
                    }
                }
            });

            // Unfollow from the followed state opens a confirmation dialog built from
            // dialog_unfollow. It shows the avatar, with the avatar drawable as the fallback, and
            // a message formatted with the item's description.
            layoutFollowed.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (AppUtils.isNetworkAvailable(true)) {
                        if (AppUtils.isLoggedIn()) {
                            final Dialog dialog = new Dialog(activity);
                            dialog.requestWindowFeature(1);
                            dialog.setContentView(R.layout.dialog_unfollow);
                            SelectableRoundedImageView profileImage = (SelectableRoundedImageView) dialog.findViewById(R.id.userImage_unfollowDialog);
                            Button btnRightChoice = (Button) dialog.findViewById(R.id.buttonDialogRightChoice);
                            Button btnLeftChoice = (Button) dialog.findViewById(R.id.buttonDialogLeftChoice);
                            TextView tvMessage = (TextView) dialog.findViewById(R.id.tvUnfollowDialogMessage);

                            if (AppUtils.isNullOrEmpty(((TrackInfo) channels.get(i)).subtitle)) {
                                profileImage.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
                            } else {
                                ImageLoader.with(activity).load(((TrackInfo) channels.get(i)).subtitle).placeholder(R.drawable.avatar).into(profileImage, null);
                            }
                            tvMessage.setTypeface(App.typefaceRegular);
                            // The format string receives the description as its only argument.
                            tvMessage.setText(String.format(activity.getString(R.string.unfollow_dialog_message), new Object[]{((TrackInfo) channels.get(i)).description}));
                            btnRightChoice.setTypeface(App.typefaceMedium);
                            btnRightChoice.setText(activity.getString(R.string.unfollow));
                            btnLeftChoice.setTypeface(App.typefaceMedium);
                            btnLeftChoice.setText(activity.getString(R.string.cancel));
                            // Confirming dismisses the dialog first, then swaps the followed
                            // control for the spinner and posts channel_id to cancelFollowUrl.
                            btnRightChoice.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    dialog.dismiss();
                                    llProgress.setVisibility(View.VISIBLE);
                                    layoutFollowed.setVisibility(View.GONE);
                                    Map<String, String> hashMap = new HashMap<>();
                                    hashMap.put("channel_id", ((TrackInfo) channels.get(i)).title);
                                    ApiRequester.getInstance().request(AppConfig.cancelFollowUrl, ApiRequester.POST, hashMap, new ResponseCallback() {
                                        @Override
                                        public final void onSuccess(ApiResult result) {
                                            // Any reply that reaches onSuccess counts as
                                            // unfollowed, and its body is not read. The item
                                            // becomes "0" and a CancelFollow event is posted.
                                            llProgress.setVisibility(View.GONE);
                                            layoutFollow.setVisibility(View.VISIBLE);
                                            divider.setVisibility(View.VISIBLE);
                                            ((TrackInfo) channels.get(i)).mediaUri = "0";
                                            EventBus.getDefault().post(new ChangeFollowers(((TrackInfo) channels.get(i)).title, "CancelFollow"));
                                        }

                                        @Override
                                        public final void onFailure(ApiResult result) {
                                            // A failure puts back the followed control with the
                                            // divider hidden, leaving mediaUri unchanged.
                                            llProgress.setVisibility(View.GONE);
                                            layoutFollowed.setVisibility(View.VISIBLE);
                                            divider.setVisibility(View.GONE);
                                            AppUtils.showErrorMessage(activity, result.body);
                                        }
                                    });
                                }
                            });
                            // Cancel only closes the dialog; no request is made.
                            btnLeftChoice.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            // Returning here keeps the login dialog for the case where isLoggedIn
                            // is false.
                            return;
                        }
                        AppUtils.showLoginDialog(activity);
                    }
                }
            });

            // Withdrawing a pending request uses the same dialog layout, texts and cancelFollowUrl
            // call as unfollowing. Only the hidden and restored control differ, and on failure the
            // divider stays visible to match the pending state.
            layoutPending.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (AppUtils.isNetworkAvailable(true)) {
                        if (AppUtils.isLoggedIn()) {
                            final Dialog dialog = new Dialog(activity);
                            dialog.requestWindowFeature(1);
                            dialog.setContentView(R.layout.dialog_unfollow);
                            SelectableRoundedImageView profileImage = (SelectableRoundedImageView) dialog.findViewById(R.id.userImage_unfollowDialog);
                            Button btnRightChoice = (Button) dialog.findViewById(R.id.buttonDialogRightChoice);
                            Button btnLeftChoice = (Button) dialog.findViewById(R.id.buttonDialogLeftChoice);
                            TextView tvMessage = (TextView) dialog.findViewById(R.id.tvUnfollowDialogMessage);

                            if (AppUtils.isNullOrEmpty(((TrackInfo) channels.get(i)).subtitle)) {
                                profileImage.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
                            } else {
                                ImageLoader.with(activity).load(((TrackInfo) channels.get(i)).subtitle).placeholder(R.drawable.avatar).into(profileImage, null);
                            }
                            tvMessage.setTypeface(App.typefaceRegular);
                            tvMessage.setText(String.format(activity.getString(R.string.unfollow_dialog_message), new Object[]{((TrackInfo) channels.get(i)).description}));
                            btnRightChoice.setTypeface(App.typefaceMedium);
                            btnRightChoice.setText(activity.getString(R.string.unfollow));
                            btnLeftChoice.setTypeface(App.typefaceMedium);
                            btnLeftChoice.setText(activity.getString(R.string.cancel));
                            btnRightChoice.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    dialog.dismiss();
                                    llProgress.setVisibility(View.VISIBLE);
                                    layoutPending.setVisibility(View.GONE);
                                    Map<String, String> hashMap = new HashMap<>();
                                    hashMap.put("channel_id", ((TrackInfo) channels.get(i)).title);
                                    ApiRequester.getInstance().request(AppConfig.cancelFollowUrl, ApiRequester.POST, hashMap, new ResponseCallback() {

                                        @Override
                                        public final void onSuccess(ApiResult result) {
                                            llProgress.setVisibility(View.GONE);
                                            layoutFollow.setVisibility(View.VISIBLE);
                                            divider.setVisibility(View.VISIBLE);
                                            ((TrackInfo) channels.get(i)).mediaUri = "0";
                                            // Same outcome as a confirmed unfollow: the state
                                            // becomes "0" and a CancelFollow event is posted.
                                            EventBus.getDefault().post(new ChangeFollowers(((TrackInfo) channels.get(i)).title, "CancelFollow"));
                                        }

                                        @Override
                                        public final void onFailure(ApiResult result) {
                                            llProgress.setVisibility(View.GONE);
                                            layoutPending.setVisibility(View.VISIBLE);
                                            divider.setVisibility(View.VISIBLE);
                                            AppUtils.showErrorMessage(activity, result.body);
                                        }
                                    });
                                }
                            });
                            btnLeftChoice.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();

                        } else {
                            AppUtils.showLoginDialog(activity);
                        }
                    }
                }
            });

            // The page must be added to the container before it is returned, because
            // isViewFromObject and destroyItem rely on the returned view being the one in the
            // pager.
            viewGroup.addView(view);
            return view;
        }
    }
}
