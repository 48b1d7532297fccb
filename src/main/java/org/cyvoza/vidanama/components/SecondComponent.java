/*
 * Builds a titled, horizontally scrolling row of video or channel cards for a host activity.
 * populate copies the parallel input lists into item models, inflates the section layout, makes
 * the header open a full list screen and attaches a RowAdapter. The adapter binds each model to a
 * RowHolder and opens a detail screen when a card is tapped. Each populate call replaces items and
 * the section fields, and it returns a new inflated view rather than this component.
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
import org.cyvoza.vidanama.model.SecondComponent_RecyclerView_ItemModel;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ImageLoader;

public class SecondComponent extends View {

    /**
     * The host activity supplies the layout inflater, the string resources and the context for
     * every intent started from the header.
     */
    Activity activity;
    private RecyclerView recyclerView;

    /**
     * listId, title, contentType and videoId are read later by the header tap listener, so a tap
     * uses the values from the latest populate call.
     */
    String listId;
    String title;
    String contentType;
    String videoId;

    private ArrayList<SecondComponent_RecyclerView_ItemModel> items;

    /**
     * Threshold below which the left header control is hidden.
     */
    private int minItems;

    public SecondComponent(Activity activity) {
        super(activity);
        this.activity = activity;
    }


    /**
     * titles, logo, ids, durations, publish_dates, financial_statuses, amounts and purchased must
     * be parallel lists at least as long as titles, since index i is read from each; a shorter
     * list throws IndexOutOfBoundsException.
     */
    public final View populate(String listId, String title, int minItems, List<String> titles, List<String> logo, String contentType, List<String> ids,
                         List<Long> durations, List<String> publish_dates, List<String> financial_statuses, List<String> amounts,
                         List<String> purchased,String videoId) {
        this.listId = listId;
        this.title = title;
        this.contentType = contentType;
        this.videoId = videoId;
        this.minItems = minItems;
        this.items = new ArrayList<SecondComponent_RecyclerView_ItemModel>();

        // Items are added only for "Contents" or "Channels"; any other contentType leaves the list
        // empty, so the row shows no cards.
        for (int i = 0; i < titles.size(); i++) {
            if (contentType.equals("Contents")) {
                items.add(new SecondComponent_RecyclerView_ItemModel(ids.get(i), titles.get(i), logo.get(i), publish_dates.get(i), financial_statuses.get(i), amounts.get(i), purchased.get(i), durations.get(i)));
            } else if (contentType.equals("Channels")) {
                items.add(new SecondComponent_RecyclerView_ItemModel(ids.get(i), titles.get(i), logo.get(i), publish_dates.get(i), financial_statuses.get(i), amounts.get(i), purchased.get(i), durations.get(i)));
            }
        }

        // The layout is inflated with a null parent, so the caller decides where the returned view
        // is attached and supplies its layout parameters.
        View view = activity.getLayoutInflater().inflate(R.layout.components_second_type, null);

        RippleView leftTitle = (RippleView) view.findViewById(R.id.rippleLeftTitleSecondType);
        TextView tvRightTitle = (TextView) view.findViewById(R.id.tvRightTitleSecondType);
        TextView tvLeftTitle = (TextView) view.findViewById(R.id.tvLeftTitleSecondType);
        recyclerView = (RecyclerView) view.findViewById(R.id.RecyclerView_SecondType);

        tvRightTitle.setTypeface(App.typefaceMedium);
        tvLeftTitle.setTypeface(App.typefaceMedium);

        tvRightTitle.setText(AppUtils.formatForDisplay(this.title));

        // For example, minItems 5 with 3 items hides the left header, while 5 or more items keep
        // it visible.
        if (items.size() < this.minItems) {
            leftTitle.setVisibility(View.GONE);
        }


        leftTitle.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // The true argument is passed to the network check, and nothing starts when the
                // check reports no network.
                if (AppUtils.isNetworkAvailable(true)) {

                    Intent i = new Intent();
                    // PlayListActivity opens only when the section title equals the "following"
                    // string resource; every other title opens FeedVideosActivity.
                    if (SecondComponent.this.title.equals(activity.getString(R.string.following))){
                        i.setClass(activity, PlayListActivity.class);
                    }
                    else{
                        i.setClass(activity, FeedVideosActivity.class);
                    }
                    i.putExtra("FragTitle", SecondComponent.this.title);
                    i.putExtra("ID", SecondComponent.this.listId);
                    i.putExtra("MODEL", SecondComponent.this.contentType);
                    // These extras depend on the activity reported as current at tap time, not on
                    // the host activity. From a video detail screen the video id is passed on, and
                    // from a categories screen the category flag is set.
                    if (AppUtils.getCurrentActivity() instanceof VideoDetailActivity){
                        i.putExtra("IsFromHome", false);
                        i.putExtra("IdVideo", SecondComponent.this.videoId);
                    }

                    if (AppUtils.getCurrentActivity() instanceof CategoriesActivity){
                        i.putExtra("IsFromHome", false);
                        i.putExtra("IsCategory", true);
                    }
                    activity.startActivity(i);
                }
            }
        });
        //RECYCLER-VIEW
        recyclerView.setHasFixedSize(true);
        // The third argument is reverseLayout, so when AppConfig.reverseHorizontalLists is true the items are
        // laid out starting from the opposite end.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, AppConfig.reverseHorizontalLists));


        // The adapter gets the same items list that populate just built.
        RecyclerView.Adapter recyclerViewAdapter = new RowAdapter(activity, contentType, items);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.notifyDataSetChanged();

        return view;
    }


    /**
     * Binds one SecondComponent_RecyclerView_ItemModel per row. type chooses the fallback image
     * and which detail screen a tap opens.
     */
    final class RowAdapter extends RecyclerView.Adapter<RowHolder> {
        Context context;
        String type;

        private ArrayList<SecondComponent_RecyclerView_ItemModel> items;

        public RowAdapter(Context context, String strType, ArrayList<SecondComponent_RecyclerView_ItemModel> items) {
            this.context = context;
            this.items = items;
            this.type = strType;
        }

        @Override
        public final RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            ViewGroup root = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.components_row_second_type, parent, false);
            return new RowHolder(root);
        }

        @Override
        public final void onBindViewHolder(RowHolder holder, int position) {
            final SecondComponent_RecyclerView_ItemModel model;
            model = items.get(position);

            // Channels fall back to bgprofile and every other type to place_holder. The fallback
            // is used both when there is no picture value and when loading the picture fails.
            int errorRes = R.drawable.place_holder;
            if (type.equals("Channels")) {
                errorRes = R.drawable.bgprofile;
            }

            // An empty picture value skips the loader and shows the fallback drawable directly.
            if (AppUtils.isNullOrEmpty(model.getPics())) {
                holder.image.setImageDrawable(AppUtils.getDrawable(errorRes));
            } else {
                ImageLoader.with(context)
                        .load(model.getPics())
                        .error(errorRes)
                        .into(holder.image, null);
            }

            holder.titleView.setText(AppUtils.formatForDisplay(model.getTitles()));
            holder.dateView.setText(AppUtils.formatForDisplay(AppUtils.formatTimestamp(model.getPublish_date())));
            holder.durationView.setText(AppUtils.formatForDisplay(AppUtils.formatDuration(Long.valueOf(model.getVideo_duration()).longValue())));


            // A row is priced only when financial_status is exactly "monetary" and amount is
            // non-empty. In every other case the free label is shown and both purchase icons are
            // hidden.
            if (!AppUtils.isNullOrEmpty(model.getFinancial_status()) && model.getFinancial_status().equals("monetary")) {
                if (!AppUtils.isNullOrEmpty(model.getAmount())) {
                    String amount = model.getAmount();
                    // The last character of amount is dropped before the short currency label is
                    // added, so "12000" is shown as "1200" followed by that label. The empty check
                    // above keeps substring from running on a zero-length string.
                    holder.priceView.setText(AppUtils.formatForDisplay(amount.substring(0, amount.length() - 1) + " " + context.getString(R.string.toman_short)));

                    // For "no", "yes" and "waiting", exactly one of the price, the waiting icon
                    // and the purchased icon stays visible. Any other value leaves the three views
                    // unchanged.
                    if (model.getPurchased().equals("no")) {
                        holder.purchasedIcon.setVisibility(View.GONE);
                        holder.waitingIcon.setVisibility(View.GONE);
                        holder.priceView.setVisibility(View.VISIBLE);

                    } else if (model.getPurchased().equals("yes")) {
                        holder.priceView.setVisibility(View.GONE);
                        holder.waitingIcon.setVisibility(View.GONE);
                        holder.purchasedIcon.setVisibility(View.VISIBLE);

                    } else if (model.getPurchased().equals("waiting")) {
                        holder.priceView.setVisibility(View.GONE);
                        holder.waitingIcon.setVisibility(View.VISIBLE);
                        holder.purchasedIcon.setVisibility(View.GONE);

                    }

                } else {
                    holder.priceView.setVisibility(View.VISIBLE);
                    holder.priceView.setText(context.getString(R.string.free));
                    holder.waitingIcon.setVisibility(View.GONE);
                    holder.purchasedIcon.setVisibility(View.GONE);

                }
            } else {
                holder.priceView.setVisibility(View.VISIBLE);
                holder.priceView.setText(context.getString(R.string.free));
                holder.waitingIcon.setVisibility(View.GONE);
                holder.purchasedIcon.setVisibility(View.GONE);

            }


            // A new listener is set on each bind and replaces the one from the row's previous
            // position, so a tap always acts on the model now shown.
            holder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    if (AppUtils.isNetworkAvailable(true)) {

                        Intent i;
                        // Contents open VideoDetailActivity and Channels open
                        // ChannelDetailActivity, each with the model id under "ID". Other types
                        // start nothing.
                        if (type.equals("Contents")) {
                            i = new Intent(context, VideoDetailActivity.class);
                            i.putExtra("ID", model.getId());
                            context.startActivity(i);
                        } else if (type.equals("Channels")) {
                            i = new Intent(context, ChannelDetailActivity.class);
                            i.putExtra("ID", model.getId());
                            context.startActivity(i);
                        }


                    }
                }
            });

        }

        @Override
        public final int getItemCount() {
            // A null list counts as zero rows.
            return (null != items ? items.size() : 0);
        }
    }

    /**
     * Looks up the row's child views once per inflated row, so binding needs no lookups.
     */
    final class RowHolder extends RecyclerView.ViewHolder {
        public RippleView rippleView;
        public SelectableRoundedImageView image;
        public ImageView waitingIcon, purchasedIcon;
        public TextView titleView, dateView, priceView, durationView;

        public FrameLayout container;

        public RowHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.frameLayout_SecondComponent);
            rippleView = (RippleView) itemView.findViewById(R.id.rippleLayoutSecondComponent);
            image = (SelectableRoundedImageView) itemView.findViewById(R.id.imageViewSecondComponent);
            purchasedIcon = (ImageView) itemView.findViewById(R.id.ivPurchased_secondComponent);
            waitingIcon = (ImageView) itemView.findViewById(R.id.ivPurchased_waiting_secondComponent);
            titleView = (TextView) itemView.findViewById(R.id.tvVideoTitleSecondComponent);
            dateView = (TextView) itemView.findViewById(R.id.tvPublishDate_secondComponent);
            priceView = (TextView) itemView.findViewById(R.id.tvPrice_secondComponent);
            durationView = (TextView) itemView.findViewById(R.id.tv_time_feed_secondComponent);


            titleView.setTypeface(App.typefaceRegular);
            dateView.setTypeface(App.typefaceLight);
            priceView.setTypeface(App.typefaceRegular);
            durationView.setTypeface(App.typefaceUltraLight);


            // Each card is a third of the screen width at a 0.5625 ratio. For example, a 1080 px
            // width gives 360 by 202 px, because the int cast truncates 202.5.
            int imageWidthAndHeight = App.screenWidth / 3;
            int imageWidth = imageWidthAndHeight;
            int imageHeight = (int) ((float) imageWidthAndHeight*0.5625f);

            FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(imageWidth, imageHeight);
            p1.gravity = Gravity.CENTER;
            image.setLayoutParams(p1);

            // The container gets the same size through LinearLayout params, which fit only a
            // LinearLayout parent in the row layout.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(imageWidth, imageHeight);
            container.setLayoutParams(p);
        }
    }
}
