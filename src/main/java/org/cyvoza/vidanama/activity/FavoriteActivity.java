/*
 * Shows a paged list of the user's favorite videos from the favorites endpoint. More pages load as
 * the user scrolls near the bottom, and the list reloads from page one when an UpdateListFavorite
 * event arrives on the EventBus. onCreate inflates the layout into the drawer frame, wires the
 * controls, and setPageContent sends the first request. The shared callback
 * FavoriteActivity_GetFavoriteVideos parses each response into mListItems, which the inner adapter
 * renders. The fields flag, page, MaxSize, requestPending, refreshPending and eventbus_flag
 * coordinate these paths, so a reload that arrives while a request is outstanding waits for that
 * response and then discards it.
 */
package org.cyvoza.vidanama.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.UpdateListFavorite;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.model.RecentVideosModel;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;
import org.cyvoza.vidanama.webservices.Data_GetLastest;
import org.cyvoza.vidanama.webservices.GetLatest;

import unnamed.AppConfig;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppUtils;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;

/**
 * --------------------------------------------------------
 * (F) Favorite Activity
 * --------------------------------------------------------
 */
public class FavoriteActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Set in initializeControlls and used for EventBus registration, the adapter's inflater and
     * intents. It must be assigned before setPageContent constructs the adapter.
     */
    private Activity mActivity;

    private ListView listview;
    private View footer;

    private FavoriteListAdapter adapter;
    private ArrayList<RecentVideosModel> mListItems;
    /**
     * True only after a successful page leaves the row count below MaxSize. onScroll needs it to
     * fetch the next page and clears it before sending, so the stream of scroll callbacks cannot
     * send the same page twice.
     */
    private boolean flag;
    /**
     * page is the next page to request, starting at 1 and incremented after each page that leaves
     * rows outstanding. MaxSize is the total row count reported with page 1.
     */
    private int page = 1, MaxSize = 0;
    /**
     * Marks the outstanding request as a reload, so its successful response clears the old rows
     * before appending the new ones.
     */
    private boolean eventbus_flag = false;
    /**
     * requestPending is true from sending a request until either callback runs. refreshPending
     * records a reload event that arrived in that window.
     */
    private boolean requestPending = false, refreshPending = false;

    private SpinKitView PB_Loading;
    private DrawerLayout Drawer;
    private TextView tvFavoriteTitle;
    private TextView empty_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        AppUtils.setupActivity(this);
        initializeControlls();
        setTypefaces();
        setPageContent();
    }

    /**
     * This no-argument overload does not call the framework setContentView. It inflates
     * activity_favorite into the existing activity_frame container, and if that frame is absent
     * the content is never added.
     */
    private void setContentView() {
        FrameLayout DrawerParent = (FrameLayout) findViewById(R.id.activity_frame);
        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.activity_favorite, DrawerParent, false);
        if (DrawerParent != null)
            DrawerParent.addView(view);
    }

    private void initializeControlls() {
        mActivity = this;

        // The check keeps a second registration from reaching EventBus, which rejects a subscriber
        // registered twice.
        if (!EventBus.getDefault().isRegistered(mActivity))
            EventBus.getDefault().register(mActivity);

        findViewById(R.id.llMenu_FavoriteActivity).setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listviewFavorites);

        PB_Loading = (SpinKitView) findViewById(R.id.progress_view);
        // The params assume the spinner's parent is a RelativeLayout and centre it there. It stays
        // visible until the first response arrives.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        PB_Loading.setLayoutParams(params);
        PB_Loading.setVisibility(View.VISIBLE);

        RippleView rippleView = (RippleView) findViewById(R.id.ripplesBackButtonFavoriteActivity);
        rippleView.setVisibility(AppConfig.backButtonVisibility);
        rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                onBackPressed();
            }
        });

        tvFavoriteTitle = (TextView) findViewById(R.id.tvFavoriteTitle);

        mListItems = new ArrayList<RecentVideosModel>();
        empty_id = (TextView) findViewById(R.id.empty_id);
        // Starts false so scroll callbacks fired before the first response cannot request page 1 a
        // second time.
        flag = false;
    }

    private void setTypefaces() {
        tvFavoriteTitle.setTypeface(App.typefaceMedium);
    }

    /**
     * Sends the request for the current page, then builds the footer and adapter. It runs once
     * from onCreate and again on every reload.
     */
    private void setPageContent() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", Integer.toString(page));
        ApiRequester.getInstance().request(AppConfig.favoriteUrl, ApiRequester.GET, params, FavoriteActivity_GetFavoriteVideos);
        requestPending = true;

        // The footer is added before setAdapter and removed right after. Older platform versions
        // accept a later addFooterView only on a list that had a footer when its adapter was set.
        footer = View.inflate(getApplicationContext(), R.layout.auto_load_more_footer, null);
        listview.addFooterView(footer);

        adapter = new FavoriteListAdapter();
        listview.setAdapter(adapter);
        listview.setOverscrollFooter(AppUtils.getDrawable(android.R.color.transparent));
        listview.setDivider(AppUtils.getDrawable(R.drawable.list_divider));
        listview.setFooterDividersEnabled(false);
        listview.setOnScrollListener(this);
        listview.removeFooterView(footer);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // load the next page once five or fewer rows remain below the visible ones
        if (AppUtils.isNetworkAvailable(true) && firstVisibleItem + visibleItemCount + 5 >= totalItemCount) {
            // Both the flag and a non-empty list are needed. An empty list or a finished or failed
            // load therefore never triggers paging from scrolling.
            if (flag && mListItems.size() > 0) {
                flag = false;
                Map<String, String> params = new HashMap<String, String>();
                params.put("page", Integer.toString(page));
                ApiRequester.getInstance().request(AppConfig.favoriteUrl, ApiRequester.GET, params, FavoriteActivity_GetFavoriteVideos);
                requestPending = true;

                // The footer serves as the loading indicator. The count check keeps it from being
                // added twice.
                if (listview.getFooterViewsCount() == 0)
                    listview.addFooterView(footer);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key first closes an open drawer and only leaves the screen when the drawer is
        // already closed.
        if (Drawer.isDrawerOpen(AppConfig.drawerSide))//drawer
            Drawer.closeDrawer(AppConfig.drawerSide);
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Toggles the side drawer from the menu button. Other view ids are ignored.
        switch (v.getId()) {
            case R.id.llMenu_FavoriteActivity:
                if (Drawer.isDrawerOpen(AppConfig.drawerSide))//drawer
                    Drawer.closeDrawer(AppConfig.drawerSide);
                else
                    Drawer.openDrawer(AppConfig.drawerSide);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters so EventBus no longer delivers reload events to a destroyed activity.
        if (EventBus.getDefault().isRegistered(mActivity))
            EventBus.getDefault().unregister(mActivity);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateListFavorite event) {
        // page is reset and the next success clears the list; setPageContent also builds a fresh
        // footer and adapter on the same list view. While a request is pending, the reload waits
        // for its response, which is then discarded.
        if (requestPending) {
            refreshPending = true;
            return;
        }
        // Tells the next successful response to clear the old rows. Page and flag are reset so
        // scrolling cannot fetch a later page until page 1 returns.
        eventbus_flag = true;
        page = 1;
        flag = false;
        setPageContent();
    }

    /**
     * Called first by both callbacks, and it always clears requestPending. If a reload was
     * deferred, it removes the footer, reruns the reload through onEventMainThread(null) and
     * returns true so the caller drops the stale response. The event argument is unused, so null
     * is accepted.
     */
    private boolean reloadIfRefreshPending() {
        requestPending = false;
        if (!refreshPending)
            return false;
        refreshPending = false;
        if (listview.getFooterViewsCount() == 1)
            listview.removeFooterView(footer);
        onEventMainThread(null);
        return true;
    }

    private ResponseCallback FavoriteActivity_GetFavoriteVideos = new ResponseCallback() {
        @Override
        public void onSuccess(ApiResult result) {
            if (reloadIfRefreshPending())
                return;
            // Clears only on the first response after a reload, so the old rows are replaced
            // rather than kept ahead of the new ones.
            if (eventbus_flag) {
                mListItems.clear();
                eventbus_flag = false;
            }

            if (PB_Loading.getVisibility() == View.VISIBLE)
                PB_Loading.setVisibility(View.GONE);

            if (listview.getFooterViewsCount() == 1)
                listview.removeFooterView(footer);

            // Any exception here, such as a body that cannot be read, is logged, and the
            // empty-state check below still runs.
            try {
                JSONObject mJSONObject = new JSONObject(AppUtils.bodyToString(result.body));
                // Only a body with a "data" object is mapped by Gson onto GetLatest. Without it
                // nothing is added, and the empty-state check below decides the view.
                if (mJSONObject.has("data")) {
                    Gson gson = new Gson();
                    GetLatest data = gson.fromJson(mJSONObject.getJSONObject("data").toString(), GetLatest.class);

                    if (data != null) {
                        // An empty items array leaves flag false and skips notifyDataSetChanged,
                        // so paging stops.
                        if (data.getItems().size() > 0) {
                            for (Data_GetLastest dataLastest : data.getItems()) {
                                // An item that fails to parse is logged and skipped.
                                try {
                                RecentVideosModel objectModel = new RecentVideosModel();
                                objectModel.setId(dataLastest.getId());
                                objectModel.setTitle(dataLastest.getTitle());
                                objectModel.setDescription(dataLastest.getDescription());
                                // A visit count that is not an integer throws here, and the item
                                // is skipped. For "3" the plural resource is formatted with 3.
                                int visits = Integer.parseInt(dataLastest.getVisited());
                                objectModel.setVisited(getResources().getQuantityString(R.plurals.visits, visits, visits));
                                objectModel.setCountFollow(dataLastest.getFollowerCount() + " " + getString(R.string.follower));
                                objectModel.setTimestamp(dataLastest.getTimestamp());
                                objectModel.setLikes(dataLastest.getLikes());
                                objectModel.setTime(AppUtils.formatDuration(Long.valueOf(dataLastest.getDuration())));
                                // Takes the 320-size image of the first screenshot. An item with
                                // no screenshots throws and is skipped.
                                objectModel.setImage(dataLastest.getScreenshots().get(0).getSize320());
                                objectModel.setFinancial_status(dataLastest.getFinancial_status());
                                objectModel.setAmount(dataLastest.getAmount());
                                objectModel.setPurchased(dataLastest.getPurchased());
                                mListItems.add(objectModel);
                                } catch (Exception itemError) {
                                    AppUtils.logException(itemError);
                                }
                            }
                            // The total is read only from page 1 and kept for later pages. For
                            // example, if numrows is 25 and page 1 brings 10 items, 25 > 10 sets
                            // flag and moves page to 2, and paging stops once the held rows reach
                            // 25.
                            if (page == 1)
                                MaxSize = data.getNumrows();

                            if (MaxSize > mListItems.size()) {
                                flag = true;
                                page++;
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            // The empty message shows only when no rows are held after the response has been
            // processed; rows (e.g. after a reload) bring the list back.
            if (mListItems.size() == 0) {
                empty_id.setText(AppUtils.formatForDisplay(getString(R.string.no_video_available)));
                listview.setVisibility(View.GONE);
                empty_id.setVisibility(View.VISIBLE);
            } else {
                listview.setVisibility(View.VISIBLE);
                empty_id.setVisibility(View.GONE);
            }

        }

        @Override
        public void onFailure(ApiResult result) {
            if (reloadIfRefreshPending())
                return;
            try {

                if (PB_Loading.getVisibility() == View.VISIBLE)
                    PB_Loading.setVisibility(View.GONE);

                // Dropping the reload mark keeps a later page's success from wiping rows that are
                // still shown.
                if (eventbus_flag)
                    eventbus_flag = false;

                if (listview.getFooterViewsCount() == 1)
                    listview.removeFooterView(footer);

                // The empty message shows only if nothing has loaded. Unlike onSuccess, the list's
                // visibility is not changed here.
                if (mListItems.size() == 0) {
                    empty_id.setText(AppUtils.formatForDisplay(getString(R.string.no_video_available)));
                    empty_id.setVisibility(View.VISIBLE);
                }

                // The toast text is the response body.
                AppUtils.showToast(mActivity, result.body);
            } catch (Exception e) {
                // The body is attached to the ACRA report data before the exception is logged.
                ACRA.getErrorReporter().putCustomData("FavoriteActivity -> GetFavoriteVideos", result.body);
                AppUtils.logException(e);
            }
        }
    };

    /**
     * Renders mListItems, and every row reads the activity's list directly, so
     * notifyDataSetChanged is the only refresh needed after the list changes.
     */
    public final class FavoriteListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public FavoriteListAdapter() {
            inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        final class ViewHolder {
            ImageView purchasedView;
            ImageView waitingView;
            TextView priceView;
            TextView publishDateView;
            TextView titleView;
            TextView followerCountView;
            TextView timeView;
            RelativeLayout imageParentLayout;
            SelectableRoundedImageView screenshotView;
            RippleView rippleView;
        }

        @Override
        public int getCount() {
            return mListItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the model, so callers get an Integer.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Uses the view holder pattern: a new row inflates its views, sizes the image and
            // stores the holder as its tag, while a recycled row reuses the holder from the tag.
            FavoriteListAdapter.ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_recent_videos_fragment, parent, false);
                holder = new FavoriteListAdapter.ViewHolder();
                holder.purchasedView = (ImageView) convertView.findViewById(R.id.ivPurchased_feed);
                holder.waitingView = (ImageView) convertView.findViewById(R.id.ivPurchased_waiting);
                holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice_feed);
                holder.publishDateView = (TextView) convertView.findViewById(R.id.tvPublishDate_feedActivity);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title_feed);
                holder.followerCountView = (TextView) convertView.findViewById(R.id.tv_countfollow_feed);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time_feed);
                holder.screenshotView = (SelectableRoundedImageView) convertView.findViewById(R.id.im_screenshot);
                holder.imageParentLayout = (RelativeLayout) convertView.findViewById(R.id.imageParentLayout);
                holder.rippleView = (RippleView) convertView.findViewById(R.id.rippleLayoutRecentVideos);

                holder.titleView.setTypeface(App.typefaceRegular);
                holder.priceView.setTypeface(App.typefaceRegular);
                holder.publishDateView.setTypeface(App.typefaceLight);
                holder.followerCountView.setTypeface(App.typefaceLight);
                holder.timeView.setTypeface(App.typefaceUltraLight);

                // The thumbnail is 40% of the screen width with a 16:9 height. For a 1080-pixel
                // screen that gives 432 × 243.
                int widthSize = (int) (App.screenWidth * .400);
                int heightSize = (int) (widthSize * .5625f);

                LinearLayout.LayoutParams Params =
                        new LinearLayout.LayoutParams(widthSize, heightSize);
                Params.setMargins(0, 0, 0, 0);
                holder.imageParentLayout.setLayoutParams(Params);

                RelativeLayout.LayoutParams Params1 =
                        new RelativeLayout.LayoutParams(widthSize, heightSize);
                Params1.setMargins(0, 0, 0, 0);
                holder.screenshotView.setLayoutParams(Params1);

                convertView.setTag(holder);
            } else {
                holder = (FavoriteListAdapter.ViewHolder) convertView.getTag();
            }

            // Every field below is set on every bind, because a recycled row still shows the
            // previous item's values.
            if (mListItems.size() > 0) {
                holder.titleView.setText(AppUtils.formatForDisplay(mListItems.get(position).getTitle()));
                // This view shows the visit text formatted in onSuccess, not the follower count.
                holder.followerCountView.setText(AppUtils.formatForDisplay(mListItems.get(position).getVisited()));
                // A price is shown only for a "monetary" item with a non-empty amount. Every other
                // case shows the free label and hides both status icons.
                if (!AppUtils.isNullOrEmpty(mListItems.get(position).getFinancial_status())) {
                    if (mListItems.get(position).getFinancial_status().equals("monetary")) {
                        if (!AppUtils.isNullOrEmpty(mListItems.get(position).getAmount())) {
                            String price = mListItems.get(position).getAmount();
                            // Drops the amount's last character before adding the short currency
                            // label, so "12000" shows as "1200" followed by that label.
                            holder.priceView.setText(AppUtils.formatForDisplay(price.substring(0, price.length() - 1) + " " + getString(R.string.toman_short)));
                            // "no" shows the price, "yes" the purchased icon and "waiting" the
                            // waiting icon. Any other value leaves the three views as the recycled
                            // row last set them.
                            if (mListItems.get(position).getPurchased().equals("no")) {
                                holder.purchasedView.setVisibility(View.GONE);
                                holder.waitingView.setVisibility(View.GONE);
                                holder.priceView.setVisibility(View.VISIBLE);
                            } else if (mListItems.get(position).getPurchased().equals("yes")) {
                                holder.priceView.setVisibility(View.GONE);
                                holder.waitingView.setVisibility(View.GONE);
                                holder.purchasedView.setVisibility(View.VISIBLE);
                            } else if (mListItems.get(position).getPurchased().equals("waiting")) {
                                holder.priceView.setVisibility(View.GONE);
                                holder.waitingView.setVisibility(View.VISIBLE);
                                holder.purchasedView.setVisibility(View.GONE);
                            }
                        } else {
                            holder.priceView.setVisibility(View.VISIBLE);
                            holder.priceView.setText(getString(R.string.free));
                            holder.waitingView.setVisibility(View.GONE);
                            holder.purchasedView.setVisibility(View.GONE);
                        }
                    } else {
                        holder.priceView.setVisibility(View.VISIBLE);
                        holder.priceView.setText(getString(R.string.free));
                        holder.waitingView.setVisibility(View.GONE);
                        holder.purchasedView.setVisibility(View.GONE);
                    }
                } else {
                    holder.priceView.setVisibility(View.VISIBLE);
                    holder.priceView.setText(getString(R.string.free));
                    holder.waitingView.setVisibility(View.GONE);
                    holder.purchasedView.setVisibility(View.GONE);
                }
                holder.publishDateView.setText(AppUtils.formatTimestamp(mListItems.get(position).getTimestamp()));
                // An empty duration hides the time view instead of showing blank text.
                if (!AppUtils.isNullOrEmpty(mListItems.get(position).getTime())) {
                    holder.timeView.setText(AppUtils.formatForDisplay(mListItems.get(position).getTime()));
                    holder.timeView.setVisibility(View.VISIBLE);
                } else
                    holder.timeView.setVisibility(View.GONE);

                // Items without an image URL get the placeholder directly. Otherwise the loader
                // shows the placeholder until the image arrives.
                if (AppUtils.isNullOrEmpty(mListItems.get(position).getImage()))
                    holder.screenshotView.setImageDrawable(AppUtils.getDrawable(R.drawable.place_holder));
                else
                    ImageLoader.with(mActivity)
                            .load(mListItems.get(position).getImage())
                            .placeholder(R.drawable.place_holder)
                            .into(holder.screenshotView, null);

                // The listener is reset on every bind, so a recycled row opens the item at its
                // current position. The detail screen receives the id under the "ID" extra.
                holder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        Intent intent = new Intent(mActivity, VideoDetailActivity.class);
                        intent.putExtra("ID", mListItems.get(position).getId());
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }
    }
}
