/*
 * Turns parallel lists from a home-screen section into one inflated block: a header plus one row
 * per title, each row built by createRow from a FifthComponentModel. bind copies the lists into
 * models, stores the section's id, title, type and video id in fields for the header's click
 * listener, then appends the rows in order. contentType picks the row form: "Contents" rows show
 * date, duration and price and open a video, "Channels" rows show only picture and title and open
 * a channel. Any other type gets the bare row and does nothing on tap.
 */
package org.cyvoza.vidanama.components;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.List;

import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.CategoriesActivity;
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.activity.FeedVideosActivity;
import org.cyvoza.vidanama.activity.PlayListActivity;
import org.cyvoza.vidanama.activity.VideoDetailActivity;
import org.cyvoza.vidanama.model.FifthComponentModel;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;

import unnamed.AppUtils;
import unnamed.ImageLoader;

/**
 * Builds a titled vertical list of expanded rows (picture, title, and for videos the publish date,
 * duration and price). The rows are added to a plain LinearLayout, since the result itself sits in
 * a row of the screen's list. The header opens the full list, like the other components. The View
 * itself is only a factory: bind() returns the inflated layout.
 */
public class FifthComponent extends View {

    /**
     * Set by bind and read later by the header listener, so a second bind call changes what the
     * earlier header opens.
     */
    private Activity activity;
    private String listId;
    private String title;
    private String contentType;
    private String videoId;

    public FifthComponent(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * pics, titles and ids are parallel lists. For "Contents" the lists from timestamps to
     * purchased are parallel to them too; for "Channels" they are empty and only picture and title
     * are shown.
     */
    public final View bind(String listId, String title, List<String> pics, List<String> titles, String contentType,
                           final List<String> ids, List<Long> timestamps, List<String> durations, List<String> financial_statuses,
                           List<String> amounts, List<String> purchased, String videoId) {
        this.listId = listId;
        this.title = title;
        this.contentType = contentType;
        this.videoId = videoId;

        List<FifthComponentModel> items = new ArrayList<>();
        // titles.size() sets the row count. pics and ids must be at least that long, and for
        // "Contents" the five extra lists too, or get(i) throws.
        for (int i = 0; i < titles.size(); i++) {
            FifthComponentModel item = new FifthComponentModel();
            item.setLable_1(titles.get(i));
            item.setImage_view(pics.get(i));
            if (contentType.equals("Contents")) {
                // A missing timestamp becomes 0, which is still passed to formatTimestamp and
                // shown.
                item.setPublish_date(timestamps.get(i) != null ? timestamps.get(i) : 0L);
                item.setDuration(durations.get(i));
                item.setFinancial_status(financial_statuses.get(i));
                item.setAmount(amounts.get(i));
                item.setPurchased(purchased.get(i));
            }
            items.add(item);
        }

        // Inflated with no parent, so the caller attaches the returned view.
        View view = activity.getLayoutInflater().inflate(R.layout.components_fifth_type, null);
        RippleView leftTitle = (RippleView) view.findViewById(R.id.rippleLeftTitleFifthType);
        TextView tvRightTitle = (TextView) view.findViewById(R.id.tvRightTitleFifthType);
        TextView tvLeftTitle = (TextView) view.findViewById(R.id.tvLeftTitleFifthType);
        LinearLayout listLayout = (LinearLayout) view.findViewById(R.id.llRowsFifthType);

        tvRightTitle.setTypeface(App.typefaceMedium);
        tvLeftTitle.setTypeface(App.typefaceMedium);
        // Only the right title gets text; the left one keeps whatever its layout sets and acts as
        // the header's tap target.
        tvRightTitle.setText(AppUtils.formatForDisplay(this.title));

        leftTitle.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                if (AppUtils.isNetworkAvailable(true)) {
                    // As in SecondComponent, the "following" row opens the followed channels'
                    // videos instead of the feed screen.
                    Intent i = new Intent(activity, FifthComponent.this.title.equals(activity.getString(R.string.following))
                            ? PlayListActivity.class : FeedVideosActivity.class);
                    // The receiving screen reads these three keys to load the same list: its
                    // title, its list id and its content type.
                    i.putExtra("FragTitle", FifthComponent.this.title);
                    i.putExtra("ID", FifthComponent.this.listId);
                    i.putExtra("MODEL", FifthComponent.this.contentType);
                    // Same extras as the other components: from a video page the current video
                    // id goes along, from a category page the category flag.
                    if (AppUtils.getCurrentActivity() instanceof VideoDetailActivity) {
                        i.putExtra("IsFromHome", false);
                        i.putExtra("IdVideo", FifthComponent.this.videoId);
                    }
                    if (AppUtils.getCurrentActivity() instanceof CategoriesActivity) {
                        i.putExtra("IsFromHome", false);
                        i.putExtra("IsCategory", true);
                    }
                    activity.startActivity(i);
                }
            }
        });

        for (int i = 0; i < items.size(); i++) {
            // ids.get(i) pairs each row with the id at the same index, which its tap listener
            // opens.
            listLayout.addView(createRow(items.get(i), ids.get(i), listLayout));
        }

        return view;
    }

    private View createRow(FifthComponentModel model, final String id, LinearLayout parent) {
        // Inflated against the row list without attaching, so its layout params fit the
        // LinearLayout; bind adds it.
        View row = activity.getLayoutInflater().inflate(R.layout.components_row_fifth_type, parent, false);
        RippleView rippleView = (RippleView) row.findViewById(R.id.rippleLayoutFifthComponent);
        SelectableRoundedImageView image = (SelectableRoundedImageView) row.findViewById(R.id.imageViewFifthComponent);
        TextView titleView = (TextView) row.findViewById(R.id.tvVideoTitleFifthComponent);
        TextView dateView = (TextView) row.findViewById(R.id.tvPublishDate_fifthComponent);
        TextView durationView = (TextView) row.findViewById(R.id.tv_time_feed_fifthComponent);
        TextView priceView = (TextView) row.findViewById(R.id.tvPrice_fifthComponent);
        ImageView purchasedIcon = (ImageView) row.findViewById(R.id.ivPurchased_fifthComponent);
        ImageView waitingIcon = (ImageView) row.findViewById(R.id.ivPurchased_waiting_fifthComponent);

        titleView.setTypeface(App.typefaceRegular);
        dateView.setTypeface(App.typefaceLight);
        priceView.setTypeface(App.typefaceRegular);
        durationView.setTypeface(App.typefaceUltraLight);

        // A third of the screen wide at 16:9, as in the horizontal strips.
        int width = App.screenWidth / 3;
        // 0.5625 is 9/16. On a 1080-pixel-wide screen the image is 360 wide and 202 high (202.5
        // truncated).
        image.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width * 0.5625f)));

        // Channel pictures fall back to a profile background and everything else to the generic
        // placeholder. The same drawable serves for an empty URL and for a failed load.
        int errorRes = contentType.equals("Channels") ? R.drawable.bgprofile : R.drawable.place_holder;
        // An empty URL skips the loader and shows the fallback at once.
        if (AppUtils.isNullOrEmpty(model.getImage_view())) {
            image.setImageDrawable(AppUtils.getDrawable(errorRes));
        } else {
            ImageLoader.with(activity).load(model.getImage_view()).error(errorRes).into(image, null);
        }
        titleView.setText(AppUtils.formatForDisplay(model.getLable_1()));

        if (contentType.equals("Contents")) {
            dateView.setText(AppUtils.formatForDisplay(AppUtils.formatTimestamp(model.getPublish_date())));
            if (!AppUtils.isNullOrEmpty(model.getDuration())) {
                // The duration string is parsed as a whole number before formatting. An empty one
                // hides the duration view instead.
                durationView.setText(AppUtils.formatForDisplay(AppUtils.formatDuration(Long.valueOf(model.getDuration()).longValue())));
            } else {
                durationView.setVisibility(View.GONE);
            }

            // Paid only when "monetary" with an amount: the price (last digit dropped, as in the
            // other components) until bought, then a purchased or waiting icon.
            purchasedIcon.setVisibility(View.GONE);
            waitingIcon.setVisibility(View.GONE);
            if ("monetary".equals(model.getFinancial_status()) && !AppUtils.isNullOrEmpty(model.getAmount())) {
                String amount = model.getAmount();
                // An amount of "50000" shows as "5000" followed by the short currency label.
                priceView.setText(AppUtils.formatForDisplay(amount.substring(0, amount.length() - 1) + " " + activity.getString(R.string.toman_short)));
                // Any other purchased value, such as "no" or null, leaves the price showing and
                // both icons hidden.
                if ("yes".equals(model.getPurchased())) {
                    priceView.setVisibility(View.GONE);
                    purchasedIcon.setVisibility(View.VISIBLE);
                } else if ("waiting".equals(model.getPurchased())) {
                    priceView.setVisibility(View.GONE);
                    waitingIcon.setVisibility(View.VISIBLE);
                }
            } else {
                // Covers every status other than "monetary", and "monetary" with an empty amount.
                priceView.setText(activity.getString(R.string.free));
            }
        } else {
            // Non-content rows hide all video-only fields, leaving picture and title.
            dateView.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
            priceView.setVisibility(View.GONE);
            purchasedIcon.setVisibility(View.GONE);
            waitingIcon.setVisibility(View.GONE);
        }

        rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                if (AppUtils.isNetworkAvailable(true)) {
                    // Stays null for a type other than the two below, so such a tap does nothing.
                    Intent i = null;
                    if (contentType.equals("Contents")) {
                        i = new Intent(activity, VideoDetailActivity.class);
                    } else if (contentType.equals("Channels")) {
                        i = new Intent(activity, ChannelDetailActivity.class);
                    }
                    if (i != null) {
                        i.putExtra("ID", id);
                        activity.startActivity(i);
                    }
                }
            }
        });
        return row;
    }
}
