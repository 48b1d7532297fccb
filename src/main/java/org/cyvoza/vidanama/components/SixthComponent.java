/*
 * Builds a titled, horizontally scrolling strip of video or channel cards and returns it as an
 * inflated view. createView zips its parallel string lists into item models, inflates the section
 * layout and wires the header tap to open a list screen. It then hands the models to ItemAdapter,
 * which binds each card. ItemViewHolder sizes every card from the screen width and mirrors badge
 * placement by layout direction. The header listener reads the fields that createView set, so they
 * hold the values from the latest call.
 */
package org.cyvoza.vidanama.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import org.cyvoza.vidanama.model.SixthComponent_RecyclerView_ItemModel;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ImageLoader;

public class SixthComponent extends View {
    Activity activity;
    private RecyclerView recyclerView;
    private List<SixthComponent_RecyclerView_ItemModel> items;
    /**
     * Written by createView and read later, when the header tap fires, to fill the intent extras.
     */
    String categoryId, title, videoId, type;
    private int minCount;

    /**
     * The activity is kept to inflate the section layout and to start activities; the returned
     * strip comes from createView, not from this View itself.
     */
    public SixthComponent(Activity context) {
        super(context);
        activity = context;
    }

    public final View createView(String ID, String Title, int minCount, List
            <String> imageList, List<String> titleList, String type,
                                 List<String> id_list,
                                 List<String> likeCount,
                                 List<String> durationList,
                                 List<String> financialStatus,
                                 List<String> amounts, List<String> purchased, String videoId) {
        // Stores the arguments in fields because the header click listener runs after this method
        // returns.
        this.categoryId = ID;
        this.title = Title;
        this.videoId = videoId;
        this.minCount = minCount;
        this.type = type;

        items = new ArrayList<>();

        // The loop count comes from imageList, so every other list must hold at least as many
        // entries, or get(i) throws IndexOutOfBoundsException. A type other than "Contents" or
        // "Channels" adds nothing and leaves the strip empty, and a null type throws on equals.
        for (int i = 0; i < imageList.size(); i++) {
            if (this.type.equals("Contents")) {
                items.add(new SixthComponent_RecyclerView_ItemModel(imageList.get(i), titleList
                        .get(i), likeCount.get(i), durationList.get(i), financialStatus.get(i), amounts
                        .get(i), purchased.get(i), id_list.get(i)));
            } else if (this.type.equals("Channels")) {
                items.add(new SixthComponent_RecyclerView_ItemModel(imageList.get(i), titleList
                        .get(i), likeCount.get(i), durationList.get(i), financialStatus.get(i), amounts
                        .get(i), purchased.get(i), id_list.get(i)));
            }
        }

        View itemView = activity.getLayoutInflater().inflate(R.layout.components_sixth_type, null);
        RippleView rippleLayout = itemView.findViewById(R.id.rippleLeftTitleSixthType);
        TextView rightTitle = itemView.findViewById(R.id.tvRightTitleSixthType);
        TextView leftTitle = itemView.findViewById(R.id.tvLeftTitleSixthType);
        recyclerView = itemView.findViewById(R.id.RecyclerView_SixthType);

        rightTitle.setTypeface(App.typefaceMedium);
        leftTitle.setTypeface(App.typefaceMedium);
        rightTitle.setText(AppUtils.formatForDisplay(this.title));
        recyclerView.setHasFixedSize(true);
        // The third argument is reverseLayout, so the reverseHorizontalLists flag decides whether the horizontal
        // list runs in reverse order.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayout.HORIZONTAL,
                AppConfig.reverseHorizontalLists));
        // The header ripple is hidden when there are fewer items than minCount; for example,
        // minCount 5 with 3 items hides it, while 5 items keeps it shown.
        if (items.size() < this.minCount) {
            rippleLayout.setVisibility(View.GONE);
        }
        rippleLayout.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Navigation happens only when isNetworkAvailable returns true.
                if (AppUtils.isNetworkAvailable(true)) {
                    // The intent has no target until one of the branches below sets its class.
                    Intent intent = new Intent();
                    // A title equal to this fixed string, after trimming, opens PlayListActivity
                    // with no extras; any other title opens FeedVideosActivity with the title, ID
                    // and type.
                    if (title.trim().equals("\u062f\u0646\u0628\u0627\u0644 \u0645\u06cc \u06a9\u0646\u06cc\u062f")) {
                        intent.setClass(activity, PlayListActivity.class);
                    } else {
                        intent.setClass(activity, FeedVideosActivity.class);
                        intent.putExtra("FragTitle", title);
                        intent.putExtra("ID", categoryId);
                        intent.putExtra("MODEL", type);
                        // Both checks test the activity in front at tap time, not the one that
                        // built the strip, and each adds IsFromHome=false with its own extra.
                        if (AppUtils.getCurrentActivity() instanceof VideoDetailActivity) {
                            intent.putExtra("IsFromHome", false);
                            intent.putExtra("IdVideo", videoId);
                        }
                        if (AppUtils.getCurrentActivity() instanceof CategoriesActivity) {
                            intent.putExtra("IsFromHome", false);
                            intent.putExtra("IsCategory", true);
                        }
                    }
                    activity.startActivity(intent);
                }
            }
        });
        // The adapter receives the same list object built above, not a copy.
        ItemAdapter adapter = new ItemAdapter(activity, type, items);
        recyclerView.setAdapter(adapter);
        // setAdapter already triggers a full layout, so this call only asks for one more full
        // rebind.
        adapter.notifyDataSetChanged();
        return itemView;
    }
    /**
     * Looks up the card's child views once and sets their fonts and layout params in code, so the
     * card sizes and the side each badge sits on come from here rather than from the layout XML.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {
        public RippleView rippleLayout;
        public FrameLayout frameLayout;
        public ImageView purchasedIcon, waitingIcon;
        public SelectableRoundedImageView image;
        public LinearLayout priceLayout, likeLayout;
        public TextView titleText, priceText, likeCountText, timeText;
        public RelativeLayout likeParent;
        public ItemViewHolder(View itemView) {
            super(itemView);
            rippleLayout = itemView.findViewById(R.id.rippleLayoutSixthComponent);
            frameLayout = itemView.findViewById(R.id.frameLayout_sixthComponent);
            image = itemView.findViewById(R.id.imageViewSixthComponent);
            likeParent = itemView.findViewById(R.id.rlLikeParent);
            timeText = itemView.findViewById(R.id.tv_time_feed_sixthComponent);
            likeLayout = itemView.findViewById(R.id.llLikeLayout);
            likeCountText = itemView.findViewById(R.id.tvLikeCount_sixthComponent);
            titleText = itemView.findViewById(R.id.tvVideoTitleSixthComponent);
            purchasedIcon = itemView.findViewById(R.id.ivPurchased_sixthComponent);
            waitingIcon = itemView.findViewById(R.id.ivPurchased_waiting_sixthComponent);
            priceLayout = itemView.findViewById(R.id.llPriceParentLayout);
            priceText = itemView.findViewById(R.id.tvPrice_sixthComponent);
            titleText.setTypeface(App.typefaceRegular);
            priceText.setTypeface(App.typefaceRegular);
            timeText.setTypeface(App.typefaceUltraLight);
            likeCountText.setTypeface(App.typefaceLight);
            // Three cards span the screen width, and each thumbnail keeps a 16:9 ratio; on a
            // 1080-pixel screen, width is 360 and height is (int) 202.5 = 202.
            int width = App.screenWidth / 3, height = (int) (width * (9.0f / 16.0f));
            RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(width, height);
            // -1 is the value RelativeLayout uses for a rule that takes no anchor view, so the
            // frame pins to the parent's top.
            frameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            frameLayout.setLayoutParams(frameParams);
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(width, height);
            imageParams.gravity = Gravity.TOP;
            image.setLayoutParams(imageParams);
            FrameLayout.LayoutParams likeParent1 = new FrameLayout.LayoutParams(LinearLayout
                    .LayoutParams.WRAP_CONTENT, height);
            // The leftToRight flag picks the side for the like badge, and the duration label below
            // takes the opposite corner.
            if (AppConfig.leftToRight) {
                likeParent1.gravity = Gravity.LEFT;
            } else {
                likeParent1.gravity = Gravity.RIGHT;
            }
            // BOTTOM is OR-ed into the horizontal gravity chosen above, so the like badge sits in
            // a bottom corner.
            likeParent1.gravity |= Gravity.BOTTOM;
            likeParent.setLayoutParams(likeParent1);
            RelativeLayout.LayoutParams likeLayout1 = new RelativeLayout.LayoutParams(RelativeLayout
                    .LayoutParams.WRAP_CONTENT, height);
            // Gives the like row the thumbnail's height and aligns it to the same side as its
            // parent.
            if (AppConfig.leftToRight) {
                likeLayout1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                likeLayout1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            likeLayout.setLayoutParams(likeLayout1);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout
                    .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The duration label takes the bottom corner opposite the like badge, with a 5-pixel
            // inset on that side and at the bottom.
            if (AppConfig.leftToRight) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.setMargins(0, 0, 5, 5);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.setMargins(5, 0, 0, 5);
            }
            timeText.setLayoutParams(params);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(width,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Places the title under the thumbnail frame; the frame needs an id from the layout
            // for this rule to take effect.
            titleParams.addRule(RelativeLayout.BELOW, frameLayout.getId());
            titleParams.setMargins(2, 10, 2, 0);
            titleText.setLayoutParams(titleParams);
            RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                            .WRAP_CONTENT);
            // Keeps the price row under the title, on the card's bottom edge, and centred across
            // its width.
            priceParams.addRule(RelativeLayout.BELOW, titleText.getId());
            priceParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            priceParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            priceParams.setMargins(2, 0, 2, 0);
            priceLayout.setLayoutParams(priceParams);
        }
    }
    /**
     * Binds each item model to an ItemViewHolder; type decides the placeholder image and which
     * detail screen a tap opens.
     */
    final class ItemAdapter extends RecyclerView.Adapter {
        private List<SixthComponent_RecyclerView_ItemModel> items;
        String type;
        Context context;
        public ItemAdapter(Context context, String type, List<SixthComponent_RecyclerView_ItemModel> myDataset) {
            this.context= context;
            this.type=type;
            this.items = myDataset;
        }
        @Override
        public final int getItemCount() {
            // A null list is treated as empty rather than throwing.
            return (items != null ? items.size() : 0);
        }
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .components_row_sixth_type, parent, false);
            // Every row uses the same layout and holder, so onBindViewHolder can cast without
            // checking the view type.
            return new ItemViewHolder(v);
        }
        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            final SixthComponent_RecyclerView_ItemModel model = items.get(position);
            itemHolder.titleText.setText(AppUtils.formatForDisplay(model.getTitle()));
            itemHolder.likeCountText.setText(AppUtils.formatForDisplay(model.getLike_count()));
            // The stored duration must parse as a long, or Long.valueOf throws
            // NumberFormatException and binding fails.
            itemHolder.timeText.setText(AppUtils.formatForDisplay(AppUtils.formatDuration(Long.valueOf(model.getVideo_durations()))));
            // A financial status that is missing, empty or not "monetary" shows the free label and
            // hides both purchase icons.
            if (AppUtils.isNullOrEmpty(model.getFinancialStatus()) || !model.getFinancialStatus().equals("monetary")) {
                itemHolder.priceText.setVisibility(View.VISIBLE);
                itemHolder.priceText.setText(context.getString(R.string.free));
                itemHolder.waitingIcon.setVisibility(View.GONE);
                itemHolder.purchasedIcon.setVisibility(View.GONE);
            } else if (!AppUtils.isNullOrEmpty(model.getAmount())) {
                String price = model.getAmount();
                // Drops the amount's last character before adding the short currency suffix, so
                // "25000" is shown as "2500 " followed by that suffix.
                itemHolder.priceText.setText(AppUtils.formatForDisplay(price.substring(0, price.length() - 1) + " " +
                        "" + context.getString(R.string.toman_short)));
                // Only the price line is shown when unpaid, only the check icon when bought, and
                // only the waiting icon when pending. A purchased value that is none of these
                // leaves the row's current visibility as it is.
                if (model.getPurchased().equals("no")) {
                    itemHolder.purchasedIcon.setVisibility(View.GONE);
                    itemHolder.waitingIcon.setVisibility(View.GONE);
                    itemHolder.priceText.setVisibility(View.VISIBLE);
                } else if (model.getPurchased().equals("yes")) {
                    itemHolder.priceText.setVisibility(View.GONE);
                    itemHolder.waitingIcon.setVisibility(View.GONE);
                    itemHolder.purchasedIcon.setVisibility(View.VISIBLE);
                } else if (model.getPurchased().equals("waiting")) {
                    itemHolder.priceText.setVisibility(View.GONE);
                    itemHolder.waitingIcon.setVisibility(View.VISIBLE);
                    itemHolder.purchasedIcon.setVisibility(View.GONE);
                }
            } else {
                itemHolder.priceText.setVisibility(View.VISIBLE);
                itemHolder.priceText.setText(context.getString(R.string.free));
                itemHolder.waitingIcon.setVisibility(View.GONE);
                itemHolder.purchasedIcon.setVisibility(View.GONE);
            }
            // Channels use the profile background as placeholder and everything else the generic
            // one; this test uses contains, while the click handler matches type exactly.
            int id = R.drawable.place_holder;
            if (type.contains("Channels")) {
                id = R.drawable.bgprofile;
            }
            // With no image URL, the placeholder is drawn directly instead of being passed through
            // the loader.
            if (AppUtils.isNullOrEmpty(model.getImage())) {
                itemHolder.image.setImageDrawable(AppUtils.getDrawable(id));
            } else {
                ImageLoader.with(context).load(model.getImage()).placeholder(id).into
                        (itemHolder.image, null);
            }
            // The listener is set again on each bind, so a recycled row always opens the item it
            // currently shows.
            itemHolder.rippleLayout.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    if (AppUtils.isNetworkAvailable(true)) {
                        // A content item opens its video detail screen and a channel opens its
                        // channel screen, each given the item's id as "ID"; any other type does
                        // nothing.
                        if (type.equals("Contents")) {
                            Intent intent = new Intent(context, VideoDetailActivity.class);
                            intent.putExtra("ID", model.getId_list());
                            context.startActivity(intent);
                        } else if (type.equals("Channels")) {
                            Intent intent2 = new Intent(context, ChannelDetailActivity.class);
                            intent2.putExtra("ID", model.getId_list());
                            context.startActivity(intent2);
                        }
                    }
                }
            });
        }
    }
}
