/*
 * Shows the signed-in user's purchases as a list inside the drawer frame supplied by BaseActivity.
 * onCreate attaches the page, looks up its views, then SetPageContent starts a GET request and
 * attaches PurchasesAdapter. The request callback parses the "data" array into ListData with Gson,
 * hides the spinner, refreshes the adapter and shows or hides the empty label. PurchasesAdapter
 * reads ListData by position, so the callback and the adapter share that one list. The menu button
 * and Back both act on the drawer at AppConfig.drawerSide.
 */
package org.cyvoza.vidanama.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.model.MyPurchasesModel;
import org.cyvoza.vidanama.utils.Enums;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;

import unnamed.AppConfig;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppUtils;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;

public class MyPurchasesActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private PurchasesAdapter adapter;
    private DrawerLayout Drawer;
    /**
     * Filled by the request callback and read by PurchasesAdapter; entries are only appended, and
     * SetPageContent runs only from onCreate, so the list is filled once.
     */
    private List<MyPurchasesModel> ListData;
    /**
     * Made visible in initializeControlls and hidden on both the success and the failure path.
     */
    private SpinKitView PB_Loading;
    /**
     * Visible only when the request succeeded and produced no entries.
     */
    private TextView mEmptyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView attaches the page layout before initializeControlls looks up views, and
        // SetPageContent uses listView and PB_Loading, which initializeControlls assigns, so this
        // order must hold.
        super.onCreate(savedInstanceState);
        setContentView();
        AppUtils.setupActivity(this);
        initializeControlls();
        SetPageContent();
    }

    /**
     * Inflates the purchases page into the base layout's activity_frame and keeps the base
     * layout's DrawerLayout for the menu and Back handling.
     */
    private void setContentView() {
        FrameLayout mFrameLayout;
        mFrameLayout = (FrameLayout) findViewById(R.id.activity_frame);
        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the frame as parent gives the root its layout params, while attachToRoot false
        // leaves the adding to the explicit addView below.
        View activityView = inflater.inflate(R.layout.activity_mypurchases, mFrameLayout, false);
        // Without an activity_frame the page is never attached and later lookups of its views
        // return null.
        if (mFrameLayout != null) {
            mFrameLayout.addView(activityView);
        }
    }

    private void initializeControlls() {
        ((LinearLayout) findViewById(R.id.llMenu_MyPurchasesActivity)).setOnClickListener(this);
        final RippleView ripple = (RippleView) findViewById(R.id.ripplesBackButtonMyPurchases);
        // The back arrow's visibility comes from app-wide configuration rather than from this
        // screen.
        ripple.setVisibility(AppConfig.backButtonVisibility);
        listView = (ListView) findViewById(R.id.lvMyPurchases);
        TextView tvTitle = (TextView) findViewById(R.id.tvMyPurchasesTitle);
        mEmptyId = (TextView) findViewById(R.id.empty_id);
        mEmptyId.setTypeface(App.typefaceRegular);
        // Created here, before the request is started, because the callback appends to it.
        ListData = new ArrayList<MyPurchasesModel>();
        tvTitle.setTypeface(App.typefaceMedium);
        ripple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                finish();
            }
        });
        PB_Loading = (SpinKitView) findViewById(R.id.progress_view);
        // These centering rules take effect only when the spinner's parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        PB_Loading.setLayoutParams(params);
        // Stays visible until the request callback hides it.
        PB_Loading.setVisibility(View.VISIBLE);
    }

    private void SetPageContent() {
        // Only the request is started here; the list is filled later inside the callback.
        ApiRequester.getInstance().request(AppConfig.myPurchaseUrl, ApiRequester.GET, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                if (PB_Loading.getVisibility() == View.VISIBLE) {
                    PB_Loading.setVisibility(View.GONE);
                }
                try {
                    // The body is turned into text and parsed as a JSON object; a malformed body
                    // throws and falls through to the catch below.
                    JSONObject jsonObject = new JSONObject(AppUtils.bodyToString((Object) result.body));
                    // With no "data" key nothing is added, so the empty label is shown.
                    if (jsonObject.has("data")) {
                        JSONArray data_array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data_array.length(); i++) {
                            Gson gson = new Gson();
                            // getString on an array element yields that element's JSON text, which
                            // Gson then maps onto MyPurchasesModel.
                            MyPurchasesModel data_info = gson.fromJson(data_array.getString(i), MyPurchasesModel.class);
                            ListData.add(data_info);
                        }
                    }
                } catch (Exception ex) {
                    AppUtils.logException(ex);
                }
                // Runs after the try as well, so a partial or empty result is still shown.
                adapter.notifyDataSetChanged();
                if (ListData.size() == 0)
                    mEmptyId.setVisibility(View.VISIBLE);
                else
                    mEmptyId.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(ApiResult result) {
                if (PB_Loading.getVisibility() == View.VISIBLE) {
                    PB_Loading.setVisibility(View.GONE);
                }
                AppUtils.showToast((Context) MyPurchasesActivity.this, (Object) AppUtils.bodyToString((Object) result.body));
            }
        });
        // The adapter reads ListData directly, so it needs no copy of the data.
        adapter = new PurchasesAdapter();
        listView.setAdapter(adapter);
        // A transparent drawable makes overscrolling past the end show nothing.
        listView.setOverscrollFooter(AppUtils.getDrawable(android.R.color.transparent));
        listView.setDivider(AppUtils.getDrawable(R.drawable.list_divider));
        // Keeps the divider from being drawn above a footer view.
        listView.setFooterDividersEnabled(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMenu_MyPurchasesActivity:
                // The drawer is opened and closed at AppConfig.drawerSide. Back and the menu
                // button must use the same gravity to act on the same drawer.
                if (Drawer.isDrawerOpen(AppConfig.drawerSide))
                    Drawer.closeDrawer(AppConfig.drawerSide);
                else
                    Drawer.openDrawer(AppConfig.drawerSide);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (Drawer.isDrawerOpen(AppConfig.drawerSide))
            Drawer.closeDrawer(AppConfig.drawerSide);
        else
            super.onBackPressed();
    }

    /**
     * Binds one purchase per row from ListData, reusing recycled rows through ViewHolder.
     */
    final class PurchasesAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        @Override
        public final int getCount() {
            return ListData.size();
        }

        @Override
        public final Object getItem(final int position) {
            // Returns the position itself, not the model, so callers get an index back.
            return position;
        }

        @Override
        public final long getItemId(final int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.row_recent_videos_fragment, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title_feed);
                viewHolder.priceView = (TextView) convertView.findViewById(R.id.tvPrice_feed);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time_feed);
                viewHolder.countFollowView = (TextView) convertView.findViewById(R.id.tv_countfollow_feed);
                viewHolder.publishDateView = (TextView) convertView.findViewById(R.id.tvPublishDate_feedActivity);
                viewHolder.screenshotView = (SelectableRoundedImageView) convertView.findViewById(R.id.im_screenshot);
                viewHolder.imageParentLayout = (RelativeLayout) convertView.findViewById(R.id.imageParentLayout);
                viewHolder.rippleView = (RippleView) convertView.findViewById(R.id.rippleLayoutRecentVideos);
                viewHolder.titleView.setTypeface(App.typefaceRegular);
                viewHolder.priceView.setTypeface(App.typefaceLight);
                viewHolder.timeView.setTypeface(App.typefaceUltraLight);
                viewHolder.publishDateView.setTypeface(App.typefaceLight);
                viewHolder.countFollowView.setTypeface(App.typefaceLight);
                // The image box is 40% of the screen width at a 16:9 ratio; for example a screen
                // width of 1080 gives a width of 432 and a height of 432 × 0.5625 = 243.
                int width = (int) (App.screenWidth*0.4);
                int height = (int) (width*0.5625f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.setMargins(0, 0, 0, 0);
                // The image's parent gets LinearLayout params and the image gets RelativeLayout
                // params; each must match its own parent's layout type.
                viewHolder.imageParentLayout.setLayoutParams(params);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width, height);
                params1.setMargins(0, 0, 0, 0);
                viewHolder.screenshotView.setLayoutParams(params1);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.titleView.setText(AppUtils.formatForDisplay(ListData.get(position).getData_info().getTitle()));
            // The duration row is hidden when there is no duration; when present, the text must
            // hold a whole number, because Long.valueOf parses it.
            if (!AppUtils.isNullOrEmpty(ListData.get(position).getData_info().getDuration())) {
                viewHolder.timeView.setVisibility(View.VISIBLE);
                viewHolder.timeView.setText(AppUtils.formatForDisplay(AppUtils.formatDuration(Long.valueOf(ListData.get(position).getData_info().getDuration()))));
            } else {
                viewHolder.timeView.setVisibility(View.GONE);
            }
            // Reads the first screenshot, so each purchase must carry at least one; an empty 320
            // size falls back to the placeholder image.
            if (AppUtils.isNullOrEmpty(ListData.get(position).getData_info().getScreenshots().get(0).getSize320()))
                viewHolder.screenshotView.setImageDrawable(AppUtils.getDrawable(R.drawable.place_holder));
            else {
                // The placeholder is shown until the image finishes loading.
                ImageLoader.with(MyPurchasesActivity.this).load(ListData.get(position).getData_info().getScreenshots().get(0).getSize320())
                        .placeholder(R.drawable.place_holder).into(viewHolder.screenshotView, null);
            }
            // The constant is checked first, so a null status matches none of the branches; a
            // status other than these three sets nothing, and priceView keeps whatever it last
            // showed.
            if (Enums.Purchases.verified.equals(ListData.get(position).getStatus())) {
                viewHolder.priceView.setText(getString(R.string.confirmed));
                viewHolder.priceView.setTextColor(ContextCompat.getColor(App.appContext, R.color.colorPrimary));
            } else if (Enums.Purchases.waiting.equals(ListData.get(position).getStatus())) {
                viewHolder.priceView.setText(getString(R.string.awaiting_approval));
                viewHolder.priceView.setTextColor(ContextCompat.getColor(App.appContext, R.color.orange));
            } else if (Enums.Purchases.failed.equals(ListData.get(position).getStatus())) {
                viewHolder.priceView.setText(getString(R.string.not_confirmed));
                viewHolder.priceView.setTextColor(ContextCompat.getColor(App.appContext, R.color.red_light));
            }
            viewHolder.publishDateView.setText(AppUtils.formatTimestamp(ListData.get(position).getData_info().getTimestamp()));
            // The visited count must be an integer string; it picks the plural form and also fills
            // the format argument, so a value of 1 selects the "one" form with the number 1.
            int visits = Integer.parseInt(ListData.get(position).getData_info().getVisited());
            String visits_text = getResources().getQuantityString(R.plurals.visits, visits, visits);
            viewHolder.countFollowView.setText(AppUtils.formatForDisplay(visits_text));
            // A new listener is set on every bind, replacing the one from the row's earlier item,
            // so the tap always opens the item at this position.
            viewHolder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    Intent intent = new Intent(MyPurchasesActivity.this, VideoDetailActivity.class);
                    // The purchase's data id is passed to the detail screen under the "ID" key.
                    intent.putExtra("ID", ListData.get(position).getData_id());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Holds the row views found once at inflation, so rebinding a recycled row needs no
         * further lookups.
         */
        final class ViewHolder {
            TextView titleView, timeView, priceView, publishDateView, countFollowView;
            SelectableRoundedImageView screenshotView;
            RelativeLayout imageParentLayout;
            RippleView rippleView;
        }
    }
}
