/*
 * Builds a horizontally paged block of vertical item lists from parallel per-item lists. It also
 * routes taps to detail, "more" and payment screens, and keeps purchase badges in step with
 * payment results. A caller constructs the component, then calls returnThirdType, which stores the
 * lists and inflates the layout. That call then chunks the items into one ListView per page and
 * attaches a MyPagerAdapter. Row taps and the header's "more" ripple start other activities. The
 * price ripple starts a payment and updates the row model. A local "update_third_component"
 * broadcast finds items by video id, changes their purchased flag and asks the pager to rebuild
 * its pages.
 */
package org.cyvoza.vidanama.components;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.CategoriesActivity;
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.activity.FeedVideosActivity;
import org.cyvoza.vidanama.activity.PlayListActivity;
import org.cyvoza.vidanama.activity.VideoDetailActivity;
import org.cyvoza.vidanama.model.ThirdComponentModel;
import org.cyvoza.vidanama.model.ViewPagerModel;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;
import org.cyvoza.vidanama.utils.WrapContentHeightViewPager;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ImageLoader;
import unnamed.ResultListener;

/**
 * Pages a list of items into several vertical lists, one ViewPager page per chunk of
 * AppConfig.bigRowItemsPerPage items, and keeps paid items' purchase state in step with
 * "update_third_component" broadcasts.
 */
public class ThirdComponent extends WrapContentHeightViewPager implements RippleView.OnRippleCompleteListener {

    /**
     * Static, so every ThirdComponent shares these; each returnThirdType call overwrites them, and
     * getPageWidth reads data_size from here.
     */
    public static int data_size, max_array_length;
    private WrapContentHeightViewPager viewPager;

    private List<View> mViewList;
    private List<ViewPagerModel> mViewPagerList;

    private TextView tvTypeTitle;
    private RippleView rippleLeftTitleThirdType;
    private org.cyvoza.vidanama.components.ThirdComponent.ThirdComponentListAdapter adapter;

    private int list_counts, limit;
    private Activity mActivity;

    private List<String> visitCounts;
    private List<String> pics, descriptions, titles, id_list;

    /**
     * The pre-built page views and their page models, filled in the same order by setupViewpager
     * and handed to MyPagerAdapter.
     */
    private List<View> listOfView = new ArrayList<>();
    private List<ViewPagerModel> pagerModelList = new ArrayList<>();
    private String ID, VIDEO_ID, model, component_title;

    /**
     * Set only inside setupViewpager, which the broadcast receiver relies on.
     */
    private MyPagerAdapter pagerAdapter;

    private List<String> video_duration, financial_status, amount, purchased, Payment_url;

    /**
     * Row thumbnail size in pixels, computed in initializeControls and applied when each row view
     * is first inflated.
     */
    private int image_width, image_height;

    /**
     * The view tree shown on screen is the layout returned by returnThirdType; this object holds
     * the state, adapters and listeners behind it.
     */
    public ThirdComponent(Activity mActivity) {
        super(mActivity.getApplicationContext());

        this.mActivity = mActivity;

        LocalBroadcastManager.getInstance(mActivity).registerReceiver(updateViewReceiver,
                new IntentFilter("update_third_component"));
    }

    /**
     * Forwards a video id and payment status from the broadcast to MyPagerAdapter.updateUi, so it
     * needs returnThirdType to have run before any such broadcast arrives.
     */
    private BroadcastReceiver updateViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String video_id = intent.getStringExtra("VIDEO_ID");
            String payment_status = intent.getStringExtra("PAYMENT_STATUS");

            pagerAdapter.updateUi(video_id, payment_status);
        }
    };

    /**
     * Every list is indexed by the same item position and is read up to titles.size(); pics,
     * subTitle, visitCounts, ID_list and Payment_url must be at least that long, and the duration,
     * price and purchase lists too when model is "Contents". The Activity's inflater is used with
     * no parent, and the inflated root is returned for the caller to attach.
     */
    public View returnThirdType(String ID, String component_title, int limit, List<String> pics, List<String> titles, List<String> subTitle,
                                String model, List<String> ID_list, List<String> visitCounts,
                                List<String> video_duration, List<String> financial_status, List<String> amount, List<String> purchased, List<String> Payment_url, String VIDEO_ID) {

        this.ID = ID;
        this.component_title = component_title;
        this.pics = pics;
        this.titles = titles;
        this.descriptions = subTitle;
        this.visitCounts = visitCounts;
        this.model = model;
        this.id_list = ID_list;
        this.video_duration = video_duration;
        this.financial_status = financial_status;
        this.amount = amount;
        this.purchased = purchased;
        this.Payment_url = Payment_url;
        this.VIDEO_ID = VIDEO_ID;
        this.limit = limit;

        // The item count drives paging, the "more" button, page width and every loop in
        // setupViewpager.
        data_size = titles.size();

        View theView = mActivity.getLayoutInflater().inflate(R.layout.components_third_type, null);

        // initializeControls must come first, because buildComponentLayout writes to tvTypeTitle
        // and viewPager and the row adapters use the image size.
        initializeControls(theView);
        buildComponentLayout();

        return theView;
    }

    private void initializeControls(View theLayout) {

        /*LinearLayout photo imageview layout*/
        image_width = (int) (0.3 * App.screenWidth);
        // Width is 30% of the screen and height keeps a 16:9 ratio; for a 1080 px screen that
        // gives 324 by 182 (182.25 truncated).
        image_height = (int) ((float) image_width * 0.5625f);
        /*LinearLayout photo imageview layout*/

        TextView tvLeftTitleThirdType = (TextView) theLayout.findViewById(R.id.tvLeftTitleThirdType);
        tvTypeTitle = (TextView) theLayout.findViewById(R.id.tvTypeTitle);

        rippleLeftTitleThirdType = (RippleView) theLayout.findViewById(R.id.rippleLeftTitleThirdType);

        tvLeftTitleThirdType.setTypeface(App.typefaceMedium);
        tvTypeTitle.setTypeface(App.typefaceMedium);

        // Views are looked up in the inflated layout, not in this ViewPager instance itself.
        viewPager = (WrapContentHeightViewPager) theLayout.findViewById(R.id.view_pager);
    }

    private void buildComponentLayout() {

        tvTypeTitle.setText(AppUtils.formatForDisplay(component_title));
        // This class is the listener, and onComplete tells the header ripple apart by its view id.
        rippleLeftTitleThirdType.setOnRippleCompleteListener(this);

        // The "more" link shows only when there are at least limit items; with limit 10, 7 items
        // hide it and 10 keep it.
        if (data_size < limit) {
            rippleLeftTitleThirdType.setVisibility(GONE);
        }

        this.calculateTotalListCounts();
        this.calculateViewpagerHeightBasedOnChildrens();
        this.setupViewpager();
    }

    /**
     * Ceiling division. If AppConfig.bigRowItemsPerPage were 10, 23 items give 2 full chunks plus a
     * remainder, so 3 pages; 20 items give exactly 2; 0 items give 0 pages.
     */
    private void calculateTotalListCounts() {
        int totalCounts = data_size / AppConfig.bigRowItemsPerPage;

        if (data_size % AppConfig.bigRowItemsPerPage == 0) {
            list_counts = totalCounts;
        } else {
            list_counts = totalCounts + 1;
        }
    }

    private void calculateViewpagerHeightBasedOnChildrens() {

        // Items on the fullest page: the smaller of data_size and AppConfig.bigRowItemsPerPage, so
        // 3 items with 10 per page give 3.
        if (data_size < AppConfig.bigRowItemsPerPage) {
            max_array_length = data_size;
        } else {
            max_array_length = AppConfig.bigRowItemsPerPage;
        }
    }

    private void setupViewpager() {

        // j is the global item index and is not reset per page, so each page continues where the
        // previous one stopped.
        int j = 0;

        for (int k = 0; k < list_counts; k++) {

            List<ThirdComponentModel> myThirdComponentList = new ArrayList<>();

            // Each page stops at the page size or at the last item; with 23 items and 10 per page,
            // pages hold indexes 0–9, 10–19 and 20–22.
            for (int i = 0; i < AppConfig.bigRowItemsPerPage && j != data_size; i++, j++) {

                ThirdComponentModel myThirdComponentModel = new ThirdComponentModel();

                myThirdComponentModel.setTitle(titles.get(j));
                myThirdComponentModel.setSubtitle(descriptions.get(j));
                myThirdComponentModel.setImage(pics.get(j));
                myThirdComponentModel.setVisitCounts(visitCounts.get(j));
                // Duration, price and purchase state come only with "Contents" items (the callers
                // leave these lists empty for "Channels").
                if (model.equals("Contents")) {
                    myThirdComponentModel.setVideo_duration(AppUtils.formatDuration(Long.valueOf(video_duration.get(j))));
                    myThirdComponentModel.setFinancial_status(financial_status.get(j));
                    myThirdComponentModel.setAmount(amount.get(j));
                    myThirdComponentModel.setPurchased(purchased.get(j));
                }
                myThirdComponentModel.setPayment_url(Payment_url.get(j));
                myThirdComponentModel.setVideo_id(id_list.get(j));
                // The counter keeps the item's global index, which the row click handlers use to
                // read id_list directly.
                myThirdComponentModel.setCounter(j);

                myThirdComponentList.add(myThirdComponentModel);
            }

            // Each page gets its own ListView and its own ThirdComponentListAdapter over that
            // page's model list.
            ListView theListView = new ListView(getContext());

            theListView.setDivider(AppUtils.getDrawable(R.drawable.list_divider));
            theListView.setFooterDividersEnabled(false);
            theListView.setOverscrollFooter(AppUtils.getDrawable(android.R.color.transparent));
            theListView.setVerticalScrollBarEnabled(false);
            // Reassigned on every page, so after the loop this field points at the last page's
            // adapter.
            this.adapter = new ThirdComponentListAdapter(mActivity, myThirdComponentList);
            theListView.setAdapter(this.adapter);

            ViewPagerModel viewPagerList = new ViewPagerModel();

            viewPagerList.setView_pager_child(myThirdComponentList);
            viewPagerList.setPage_number(k);

            pagerModelList.add(viewPagerList);
            listOfView.add(theListView);
        }

        // The MyPagerAdapter constructor is what sets mViewList and mViewPagerList, so it must run
        // before mViewList is reversed below.
        pagerAdapter = new MyPagerAdapter(pagerModelList, listOfView);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setClipToPadding(false);

        // In right-to-left mode the page views are reversed and the last index is selected, so the
        // first chunk is shown at the right end. The page models keep their order, which updateUi
        // does not depend on because it scans every page.
        if (!AppConfig.leftToRight) {
            Collections.reverse(mViewList);
            viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {

        // Only the header ripple is handled here; row ripples get their own anonymous listeners in
        // getView.
        switch (rippleView.getId()) {
            case R.id.rippleLeftTitleThirdType:

                Intent goToMore = new Intent();

                // Comparison is against the trimmed title, so a "following" title with surrounding
                // spaces still opens PlayListActivity, and that path passes no extras.
                if (component_title.trim().equals(mActivity.getString(R.string.following))) {

                    goToMore.setClass(mActivity, PlayListActivity.class);

                } else {

                    goToMore.setClass(mActivity, FeedVideosActivity.class);
                    goToMore.putExtra("FragTitle", component_title);
                    goToMore.putExtra("ID", ID);
                    goToMore.putExtra("MODEL", model);

                    // The extra flags depend on the class of the activity that
                    // AppUtils.getCurrentActivity returns; from other activities only the title,
                    // ID and model are sent.
                    if (AppUtils.getCurrentActivity() instanceof VideoDetailActivity) {
                        goToMore.putExtra("IsFromHome", false);
                        goToMore.putExtra("IdVideo", VIDEO_ID);
                    }

                    if (AppUtils.getCurrentActivity() instanceof CategoriesActivity) {
                        goToMore.putExtra("IsFromHome", false);
                        goToMore.putExtra("IsCategory", true);
                    }
                }

                mActivity.startActivity(goToMore);

                break;

        }
    }

    /**
     * Binds one page's ThirdComponentModel list to rows; it reads model, id_list, VIDEO_ID and the
     * image size from the enclosing component.
     */
    public final class ThirdComponentListAdapter extends BaseAdapter {

        private Activity activity;
        private List<ThirdComponentModel> models;

        public ThirdComponentListAdapter(Activity activity, List<ThirdComponentModel> models) {
            this.activity = activity;
            this.models = models;
        }

        public final int getCount() {

            return models.size();
        }

        public final Object getItem(int position) {

            // Returns the position rather than the model; callers needing the data read the models
            // list directly.
            return position;
        }

        public final long getItemId(int position) {

            return position;
        }

        public final View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holderRef;

            // The usual holder pattern: views are looked up, fonts set and sizes applied only when
            // a row is first inflated, then reused through the tag.
            if (convertView == null) {

                holderRef = new ViewHolder();

                LayoutInflater mInflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = mInflater.inflate(R.layout.components_row_third_type, parent, false);

                holderRef.imageParentLayout = (RelativeLayout) convertView.findViewById(R.id.imageParentLayout_thirdComponent);
                holderRef.parentLayout = (LinearLayout) convertView.findViewById(R.id.parentLayout);

                holderRef.tvTitle = (TextView) convertView.findViewById(R.id.tvLableTitle);
                holderRef.tvTitle.setTypeface(App.typefaceRegular);

                holderRef.tvVisitCounts = (TextView) convertView.findViewById(R.id.tvVisitCounts_thirdComponent);
                holderRef.tvVisitCounts.setTypeface(App.typefaceLight);

                holderRef.tvDuration = (TextView) convertView.findViewById(R.id.tv_time_feed_thirdComponent);
                holderRef.tvDuration.setTypeface(App.typefaceUltraLight);

                holderRef.imageView = (SelectableRoundedImageView) convertView.findViewById(R.id.imageView_thirdComponent);

                holderRef.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice_thirdComponent);
                holderRef.tvPrice.setTypeface(App.typefaceRegular);

                holderRef.rippleLayout = (RippleView) convertView.findViewById(R.id.rippleLayoutThirdComponent);
                holderRef.ripplePrice = (RippleView) convertView.findViewById(R.id.rippleLayoutPriceThirdComponent);

                holderRef.ivPurchased = (ImageView) convertView.findViewById(R.id.ivPurchased_thirdComponent);
                holderRef.ivPurchasedWaiting = (ImageView) convertView.findViewById(R.id.ivPurchased_waiting_thirdComponent);

                /*LinearLayout photo imageview layout*/
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(image_width, image_height);
                // Sizes are fixed in pixels from image_width and image_height, with a 10 px top
                // and bottom margin around the thumbnail container.
                layoutParams.setMargins(0, 10, 0, 10);

                holderRef.imageParentLayout.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(image_width, image_height);
                holderRef.imageView.setLayoutParams(relativeParams);
                /*LinearLayout photo imageview layout*/

                convertView.setTag(holderRef);

            } else {
                holderRef = (ViewHolder) convertView.getTag();
            }

            // Everything below runs on every bind, so each field that can differ between rows is
            // set here again.
            holderRef.tvTitle.setText(AppUtils.formatForDisplay(this.models.get(position).getTitle()));

            // The visit count must be an integer string, because Integer.parseInt throws on
            // anything else. The parsed number both chooses the plural form and fills its
            // placeholder.
            int parse = Integer.parseInt(this.models.get(position).getVisitCounts());
            String feedVisits = getResources().getQuantityString(R.plurals.visits, parse, parse);
            holderRef.tvVisitCounts.setText(AppUtils.formatForDisplay(feedVisits));

            // model is the same for every row of a component, so a recycled row never moves
            // between the Contents and non-Contents branches.
            if (model.equals("Contents")) {

                holderRef.tvDuration.setText(AppUtils.formatForDisplay(this.models.get(position).getVideo_duration()));

                // A row shows a price only when financial_status is "monetary" and amount is
                // non-empty; a missing status, another status or an empty amount all show the free
                // label and hide both purchase icons.
                if (!AppUtils.isNullOrEmpty(this.models.get(position).getFinancial_status())) {

                    if (this.models.get(position).getFinancial_status().equals("monetary")) {

                        if (!AppUtils.isNullOrEmpty(this.models.get(position).getAmount())) {

                            String amount = this.models.get(position).getAmount();
                            // The last character of amount is dropped before the
                            // R.string.toman_short text is appended, so "15000" becomes "1500 "
                            // followed by that text.
                            String new_amount = amount.substring(0, amount.length() - 1) + " " + activity.getString(R.string.toman_short);
                            holderRef.tvPrice.setText(AppUtils.formatForDisplay(new_amount));

                            // The purchased value picks which indicator is visible: "no" shows the
                            // price, "yes" shows the purchased icon, and "waiting" shows the
                            // waiting icon.
                            if (this.models.get(position).getPurchased().equals("no")) {

                                holderRef.ivPurchased.setVisibility(GONE);
                                holderRef.ivPurchasedWaiting.setVisibility(GONE);
                                holderRef.tvPrice.setVisibility(VISIBLE);

                            } else if (this.models.get(position).getPurchased().equals("yes")) {

                                holderRef.tvPrice.setVisibility(GONE);
                                holderRef.ivPurchasedWaiting.setVisibility(GONE);
                                holderRef.ivPurchased.setVisibility(VISIBLE);

                            } else if (this.models.get(position).getPurchased().equals("waiting")) {

                                holderRef.tvPrice.setVisibility(GONE);
                                holderRef.ivPurchasedWaiting.setVisibility(VISIBLE);
                                holderRef.ivPurchased.setVisibility(GONE);
                            }

                        } else {

                            holderRef.tvPrice.setVisibility(VISIBLE);
                            holderRef.tvPrice.setText(activity.getString(R.string.free));

                            holderRef.ivPurchasedWaiting.setVisibility(GONE);
                            holderRef.ivPurchased.setVisibility(GONE);
                        }

                    } else {

                        holderRef.tvPrice.setVisibility(VISIBLE);
                        holderRef.tvPrice.setText(activity.getString(R.string.free));

                        holderRef.ivPurchasedWaiting.setVisibility(GONE);
                        holderRef.ivPurchased.setVisibility(GONE);
                    }

                } else {

                    holderRef.tvPrice.setVisibility(VISIBLE);
                    holderRef.tvPrice.setText(activity.getString(R.string.free));

                    holderRef.ivPurchasedWaiting.setVisibility(GONE);
                    holderRef.ivPurchased.setVisibility(GONE);
                }

            } else {
                holderRef.tvDuration.setVisibility(GONE);
                holderRef.tvPrice.setVisibility(GONE);
            }

            int placeholder;

            // Here the check is contains rather than equals, so any model name including
            // "Channels" gets the profile placeholder.
            if (model.contains("Channels")) {
                placeholder = R.drawable.bgprofile;
            } else {
                placeholder = R.drawable.place_holder;
            }

            // An empty or null image URL sets the placeholder directly without a load request;
            // otherwise ImageLoader shows the same placeholder while loading.
            if (AppUtils.isNullOrEmpty(this.models.get(position).getImage())) {
                holderRef.imageView.setImageDrawable(AppUtils.getDrawable(placeholder));
            } else {
                ImageLoader
                        .with(activity)
                        .load(this.models.get(position)
                                .getImage())
                        .placeholder(placeholder)
                        .into(holderRef.imageView, null);
            }

            // Listeners are replaced on every bind so that they capture this bind's position and
            // holder, not those of the row the view was recycled from.
            holderRef.rippleLayout.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {

                    // Nothing happens on a tap without network; models other than "Contents" and
                    // "Channels" are ignored too.
                    if (AppUtils.isNetworkAvailable(true)) {

                        if (model.equals("Contents")) {

                            Intent theIntent = new Intent(getContext(), VideoDetailActivity.class);
                            // The counter is the global index, so id_list gives the same id that
                            // was stored as this model's video id.
                            theIntent.putExtra("ID", id_list.get(models.get(position).getCounter()));
                            activity.startActivity(theIntent);

                        } else if (model.equals("Channels")) {

                            Intent theIntent = new Intent(getContext(), ChannelDetailActivity.class);
                            theIntent.putExtra("ID", id_list.get(models.get(position).getCounter()));
                            activity.startActivity(theIntent);
                        }
                    }
                }
            });

            holderRef.ripplePrice.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {

                    // A price tap starts payment only for an unpaid "monetary" item. An item
                    // waiting for approval shows a toast. Every other case, including bought and
                    // free items, opens the detail screen like a row tap.
                    if (!AppUtils.isNullOrEmpty(models.get(position).getFinancial_status()) &&
                            models.get(position).getFinancial_status().equals("monetary") &&
                            models.get(position).getPurchased().equals("no")) {

                        // The payment is sent with the component's VIDEO_ID, not the row's id. The
                        // callback changes the row model and the captured holder directly, and
                        // status values other than "verified" and "waiting" change nothing.
                        AppUtils.startPayment(activity, models.get(position).getPayment_url(), VIDEO_ID, new ResultListener() {
                            @Override
                            public void onResult(String status, boolean VerifiedState, String token) {

                                switch (status) {

                                    case "verified":

                                        models.get(position).setPurchased("yes");
                                        holderRef.tvPrice.setVisibility(GONE);
                                        holderRef.ivPurchasedWaiting.setVisibility(GONE);
                                        holderRef.ivPurchased.setVisibility(VISIBLE);

                                        break;

                                    case "waiting":

                                        models.get(position).setPurchased("waiting");
                                        holderRef.ivPurchased.setVisibility(GONE);
                                        holderRef.ivPurchasedWaiting.setVisibility(VISIBLE);

                                        break;
                                }
                            }
                        });

                    } else if (!AppUtils.isNullOrEmpty(models.get(position).getFinancial_status()) &&
                            models.get(position).getFinancial_status().equals("monetary") &&
                            models.get(position).getPurchased().equals("waiting")) {

                        // A second payment is not started while an earlier one awaits approval.
                        AppUtils.showToast(R.string.buy_waiting_for_approval);

                    } else {

                        // Same navigation as the row ripple, but without the network check.
                        if (model.equals("Contents")) {

                            Intent theIntent = new Intent(getContext(), VideoDetailActivity.class);
                            theIntent.putExtra("ID", id_list.get(models.get(position).getCounter()));
                            activity.startActivity(theIntent);

                        } else if (model.equals("Channels")) {

                            Intent theIntent = new Intent(getContext(), ChannelDetailActivity.class);
                            theIntent.putExtra("ID", id_list.get(models.get(position).getCounter()));
                            activity.startActivity(theIntent);
                        }
                    }
                }
            });

            return convertView;
        }

        public final void unregisterDataSetObserver(DataSetObserver observer) {
            // Ignore null observers
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        /**
         * Caches the row's child views so that later binds skip findViewById.
         */
        final class ViewHolder {
            public TextView tvTitle, tvVisitCounts, tvDuration, tvPrice;
            public SelectableRoundedImageView imageView;
            public LinearLayout parentLayout;
            public RippleView rippleLayout, ripplePrice;
            public RelativeLayout imageParentLayout;
            public ImageView ivPurchased, ivPurchasedWaiting;
        }
    }

    /**
     * Serves the pre-built page views in list order and treats each view as its own page key.
     */
    public class MyPagerAdapter extends PagerAdapter {

        /**
         * Instead of keeping its own fields, the adapter stores the lists in the enclosing
         * component, where setupViewpager and updateUi reach them.
         */
        public MyPagerAdapter(List<ViewPagerModel> mViewPagerList, List<View> mViewList) {

            org.cyvoza.vidanama.components.ThirdComponent.this.mViewPagerList = mViewPagerList;
            org.cyvoza.vidanama.components.ThirdComponent.this.mViewList = mViewList;
        }

        /**
         * -2 is PagerAdapter.POSITION_NONE.
         */
        public int getItemPosition(Object object) {
            // Forces pages to be recreated on notifyDataSetChanged
            return -2;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored view is added at index 0 and returned as the page key, which is why
            // isViewFromObject compares by identity.
            container.addView(mViewList.get(position), 0);

            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached; it stays in mViewList and is added back the next time the
            // page is instantiated.
            container.removeView(mViewList.get(position));
        }

        @Override
        public float getPageWidth(int position) {

            // Pages fill the full width when there are 4 or fewer items; with 5 or more, each page
            // takes 90% so the next page shows at the edge.
            if (data_size <= 4) {

                return 1.0f;

            } else {
                return 0.9f;
            }
        }

        /**
         * Scans every page for items whose video id matches and sets purchased to "yes" for
         * "verified" or "waiting" for "waiting". Any other status leaves the model unchanged but
         * still triggers a refresh.
         */
        public void updateUi(String videoId, String status) {

            for (int i = 0; i < org.cyvoza.vidanama.components.ThirdComponent.this.mViewPagerList.size(); i++) {
                int size = org.cyvoza.vidanama.components.ThirdComponent.this.mViewPagerList.get(i).getView_pager_child().size();
                for (int j = 0; j < size; j++) {
                    // The model's video id came from ID_list, so videoId must be in that list's
                    // format to match.
                    if (org.cyvoza.vidanama.components.ThirdComponent.this.mViewPagerList.get(i).getView_pager_child().get(j).getVideo_id().equals(videoId)) {
                        if (status.equals("verified")) {
                            org.cyvoza.vidanama.components.ThirdComponent.this.mViewPagerList.get(i).getView_pager_child().get(j).setPurchased("yes");

                        } else if (status.equals("waiting")) {
                            org.cyvoza.vidanama.components.ThirdComponent.this.mViewPagerList.get(i).getView_pager_child().get(j).setPurchased("waiting");
                        }
                        // The break leaves only the current page's loop, so a match on one page
                        // does not stop the search on later pages, and each page with a match
                        // refreshes once.
                        this.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }
}
