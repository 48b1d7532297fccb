/*
 * Shows a scrolling, paged list of videos or channels, loaded either from one module of a
 * module-page response or from the videos-by-tag service, as chosen by the MODEL extra of the
 * starting intent. onCreate inflates the layout into the base frame, then setPageContent sends the
 * request for page 1 and wires up the adapter. onScroll asks for each further page as the user
 * nears the end. The two response callbacks turn server items into RecentVideosModel rows, append
 * them to one list that the adapter reads directly, and decide whether another page exists by
 * setting flag and advancing page.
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
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.model.RecentVideosModel;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;
import org.cyvoza.vidanama.utils.TextViewMaterialIcons;
import org.cyvoza.vidanama.webservices.Data_GetLastest;
import org.cyvoza.vidanama.webservices.Data_ModulesPage;
import org.cyvoza.vidanama.webservices.GetLatest;
import org.cyvoza.vidanama.webservices.Module_data_modules_page;
import org.cyvoza.vidanama.webservices.ModulesPage;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;

/**
 * Acts as its own click listener for the drawer menu button and its own scroll listener for
 * loading more rows.
 */
public class FeedVideosActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private ListView listview;
	private SpinKitView PB_Loading;
	private ArrayList<RecentVideosModel> mListItems_Requests;
	private RecentVideosAdapter adapter;
	private TextView empty_id;
	private TextView tvFeedTitle;
	/**
	 * Selects which request onScroll repeats: "COMPONENT" for module pages, "Tag" for tag search,
	 * or empty when MODEL matched neither, in which case no request is ever sent.
	 */
	private String TYPE = "";
	/**
	 * Module id from the ID extra; it appears twice in the module URL and is used to pick the
	 * matching module out of each response.
	 */
	private String ID = "";
	/**
	 * True only while another page may exist and no request is pending: onScroll clears it before
	 * sending, and a callback sets it again only when the page it received suggests more rows.
	 */
	private boolean flag;
	/**
	 * Number of the next page to request; it starts at 1, and the callbacks increment it whenever
	 * they set flag.
	 */
	private int page = 1;
	/**
	 * Total row count reported by the tag service on page 1; only tagVideosCallback reads it.
	 */
	private int MaxSize = 0;
	/**
	 * Page size placed in module URLs; a module page holding exactly this many items is taken to
	 * mean more may follow. Tag requests do not send it.
	 */
	private final int limit = 25;
	private View footer;
	/**
	 * Intent extras, kept because onScroll rebuilds the request from them and the adapter reads
	 * MODEL for every row.
	 */
	private Bundle bundle;
	private DrawerLayout Drawer;
	/**
	 * Switches the per-row counter from visits or followers to likes.
	 */
	private boolean isLikedVideos = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content must be inflated before initializeControlls looks up its views, and the list
		// and title must exist before setPageContent fills them and sends the first request.
		setContentView();
		AppUtils.setupActivity(this);
		initializeControlls();
		setTypefaces();
		setPageContent();
	}

	/**
	 * Inflates activity_feed_videos into the activity_frame container that the base layout
	 * provides, and keeps the DrawerLayout used by the menu button and by back handling. If the
	 * frame is missing, the content is inflated but never attached.
	 */
	private void setContentView() {
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_frame);
		Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.activity_feed_videos, frameLayout, false);
		if (frameLayout != null)
			frameLayout.addView(contentView);
	}

	private void initializeControlls() { //Load Controls
		final LinearLayout llMenu_FeedActivity = (LinearLayout) findViewById(R.id.llMenu_FeedActivity);
		llMenu_FeedActivity.setOnClickListener(this);

		this.listview = (ListView) findViewById(R.id.listview);
		this.PB_Loading = (SpinKitView) findViewById(R.id.progress_view);
		// Centers the spinner in its RelativeLayout parent; it stays visible until the first
		// callback hides it.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		this.PB_Loading.setLayoutParams(param);
		this.PB_Loading.setVisibility(View.VISIBLE);
		final RippleView rippleBackButtonFeedActivity = (RippleView) findViewById(R.id.ripplesBackButtonFeedActivity);
		rippleBackButtonFeedActivity.setVisibility(AppConfig.backButtonVisibility);
		rippleBackButtonFeedActivity.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(final RippleView rippleView) {
				onBackPressed();
			}
		});
		this.tvFeedTitle = (TextView) findViewById(R.id.tvFeedTitle); //Page Title
		this.tvFeedTitle.setGravity(AppConfig.labelGravity);

		// This list is handed to the adapter in setPageContent and appended to by both callbacks,
		// so the adapter and the callbacks share one instance.
		this.mListItems_Requests = new ArrayList<>(); //Init Adapter Variblles
		this.empty_id = (TextView) findViewById(R.id.empty_id);
		// Scrolling may not request a page until the first response arrives.
		this.flag = false;
	}

	private void setTypefaces() {
		this.tvFeedTitle.setTypeface(App.typefaceMedium);
	}

	/**
	 * "Contents" or "Channels" load one module's items, "Tag" loads videos for tag_id, and any
	 * other value or missing extras send no request. The list, adapter and footer are set up in
	 * every case.
	 */
	private void setPageContent() { //Set Page Data
		try {
			bundle = getIntent().getExtras();
			if (bundle != null && bundle.containsKey("MODEL") && (bundle.getString("MODEL").equalsIgnoreCase("Contents") || bundle.getString("MODEL").equalsIgnoreCase("Channels"))) {
				this.TYPE = "COMPONENT";
				this.ID = bundle.getString("ID");

				// The liked-videos screen is recognised only by its title matching the localized
				// liked_videos string after both pass through formatForDisplay.
				if (AppUtils.formatForDisplay(bundle.getString("FragTitle")).equalsIgnoreCase(AppUtils.formatForDisplay(getString(R.string.liked_videos))))
					isLikedVideos = true;
				tvFeedTitle.setText(AppUtils.formatForDisplay(bundle.getString("FragTitle")));
				// IsFromHome defaults to true, so with no flags and ID "7" the path reads
				// /module/home/m7-page:1/m7-limit:25.panel. When IsFromHome is false and
				// IsCategory is true, the category id is inserted as m0-category_id:<id>.
				// Otherwise the IdVideo extra forms /module/video/<id>/m7-....
				String urlModulesPageApi = (bundle.getBoolean("IsFromHome", true) ? "/module/home/m" : bundle.getBoolean("IsCategory", false) ? "/module/home/m0-category_id:" + AppConfig.lastCategoryId + "/m" : "/module/video/" + bundle.getString("IdVideo") + "/m") + this.ID + "-page:" + page + "/m" + this.ID + "-limit:" + this.limit + ".panel";
				ApiRequester.getInstance().request(AppConfig.apiBaseUrl + urlModulesPageApi, ApiRequester.GET, modulesPageCallback);
			} else if (bundle != null && bundle.containsKey("MODEL") && bundle.getString("MODEL").equalsIgnoreCase("Tag")) {
				this.TYPE = "Tag";
				tvFeedTitle.setText(AppUtils.formatForDisplay(bundle.getString("TagTitle")));
				Map<String, String> params = new HashMap<>();
				params.put("page", Integer.toString(page));
				params.put("tag_id", bundle.getString("tag_id"));
				// Tag requests carry page and tag_id as parameters instead of a path, and no limit
				// is sent.
				ApiRequester.getInstance().request(AppConfig.videosByTagUrl, ApiRequester.GET, params, tagVideosCallback);
			}
			// The footer is attached before setAdapter and detached right after. This way the
			// ListView wraps the adapter with footer support from the start, and onScroll can add
			// the same view back while a page loads.
			this.footer = View.inflate(getApplicationContext(), R.layout.auto_load_more_footer, null);
			this.listview.addFooterView(footer);
			this.adapter = new RecentVideosAdapter(this, mListItems_Requests);//get Adapter
			listview.setAdapter(adapter);

			this.listview.setOverscrollFooter(AppUtils.getDrawable(android.R.color.transparent));
			this.listview.setDivider(AppUtils.getDrawable(R.drawable.list_divider));
			this.listview.setFooterDividersEnabled(false);
			this.listview.setOnScrollListener(this);
			this.listview.removeFooterView(footer);
		} catch (Exception e) {
			getApplicationContext();
			AppUtils.logException(e);
		}
	}

	/**
	 * Only the menu button is handled; it toggles the drawer on the side given by
	 * AppConfig.drawerGravity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llMenu_FeedActivity:
				if (Drawer.isDrawerOpen(AppConfig.drawerGravity))
					Drawer.closeDrawer(AppConfig.drawerGravity);
				else
					Drawer.openDrawer(AppConfig.drawerGravity);
				break;
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {

	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		if (AppUtils.isNetworkAvailable(true)) {
			// Fires once five or fewer rows remain below the last visible one: first=10,
			// visible=5, total=20 gives 5+5 >= 20-10. The flag and non-empty checks keep it from
			// firing before the first page arrives or while a request is pending.
			if (visibleItemCount + 5 >= totalItemCount - firstVisibleItem && flag && mListItems_Requests.size() > 0) {
				// Cleared before sending, so further scroll events send nothing until a callback
				// sets it again.
				flag = false;
				if (TYPE.equalsIgnoreCase("COMPONENT")) {
					// Same path as in setPageContent, now with the advanced page; with ID "7" the
					// second request reads /module/home/m7-page:2/m7-limit:25.panel.
					String urlMewDetailsTabsApi = (bundle.getBoolean("IsFromHome", true) ? "/module/home/m" : bundle.getBoolean("IsCategory", false) ? "/module/home/m0-category_id:" + AppConfig.lastCategoryId + "/m" : "/module/video/" + bundle.getString("IdVideo") + "/m") + ID + "-page:" + page + "/m" + ID + "-limit:" + Integer.toString(limit) + ".panel";
					ApiRequester.getInstance().request(AppConfig.apiBaseUrl + urlMewDetailsTabsApi, ApiRequester.GET, modulesPageCallback);
				} else if (TYPE.equalsIgnoreCase("Tag")) {
					Map<String, String> parameters = new HashMap<>();
					parameters.put("page", Integer.toString(page));
					parameters.put("tag_id", bundle.getString("tag_id"));
					ApiRequester.getInstance().request(AppConfig.videosByTagUrl, ApiRequester.GET, parameters, tagVideosCallback);
				}
				// The count check keeps the footer from being added twice; the callbacks remove it
				// when the response arrives.
				if (this.listview.getFooterViewsCount() == 0)
					this.listview.addFooterView(footer);
			}
		}
	}

	/**
	 * Back first closes an open drawer and only finishes the activity when the drawer is closed;
	 * the header's back ripple also routes here.
	 */
	@Override
	public void onBackPressed() {
		if (Drawer.isDrawerOpen(AppConfig.drawerGravity))
			Drawer.closeDrawer(AppConfig.drawerGravity);
		else
			finish();
	}

	/**
	 * Binds the shared item list to row_recent_videos_fragment rows, reusing inflated rows through
	 * a ViewHolder stored as the view tag. It reads the outer activity's bundle and isLikedVideos
	 * to choose the counter text and the detail screen.
	 */
	public final class RecentVideosAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Activity activity;
		private ArrayList<RecentVideosModel> items;

		public RecentVideosAdapter(final Activity activity, final ArrayList<RecentVideosModel> items) {
			this.activity = activity;
			this.items = items;
			inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(final int position) {
			// Returns the position itself, not the model; rows reach their model through items
			// directly.
			return position;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int i, View view, final ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up, styled and sized only when a new row is inflated;
			// recycled rows keep all of this and only have their content rebound.
			if (view == null) { //Inflate
				view = inflater.inflate(R.layout.row_recent_videos_fragment, parent, false);
				//Init Object
				holder = new ViewHolder();
				holder.purchasedIcon = (ImageView) view.findViewById(R.id.ivPurchased_feed);
				holder.waitingIcon = (ImageView) view.findViewById(R.id.ivPurchased_waiting);
				holder.price = (TextView) view.findViewById(R.id.tvPrice_feed);
				holder.price.setTypeface(App.typefaceRegular);
				holder.publishDate = (TextView) view.findViewById(R.id.tvPublishDate_feedActivity);
				holder.title = (TextView) view.findViewById(R.id.tv_title_feed);
				holder.countFollow = (TextView) view.findViewById(R.id.tv_countfollow_feed);
				holder.time = (TextView) view.findViewById(R.id.tv_time_feed);
				holder.screenshot = (SelectableRoundedImageView) view.findViewById(R.id.im_screenshot);
				holder.imageParentLayout = (RelativeLayout) view.findViewById(R.id.imageParentLayout);
				holder.ripple = (RippleView) view.findViewById(R.id.rippleLayoutRecentVideos);
				holder.eyeIcon = (TextViewMaterialIcons) view.findViewById(R.id.fontIconEye_FeedActivity);
				//Set Typeface
				holder.title.setTypeface(App.typefaceRegular);
				holder.publishDate.setTypeface(App.typefaceLight);
				holder.countFollow.setTypeface(App.typefaceLight);
				holder.time.setTypeface(App.typefaceUltraLight);
				//Set Sizes
				int screenshotThumbnailWidth = (int) (0.4 * App.screenWidth); //0.5625 = ( 9 / 16 ) For Image Shape
				int screenshotThumbnailHeight = (int) (screenshotThumbnailWidth * 0.5625f);
				LinearLayout.LayoutParams smallTopocontainerparams = new LinearLayout.LayoutParams(screenshotThumbnailWidth, screenshotThumbnailHeight);
				smallTopocontainerparams.setMargins(0, 0, 0, 0);
				holder.imageParentLayout.setLayoutParams(smallTopocontainerparams);
				RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(screenshotThumbnailWidth, screenshotThumbnailHeight);
				imageParams.setMargins(0, 0, 0, 0);
				holder.screenshot.setLayoutParams(imageParams);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			if (items.size() > 0) {
				holder.title.setText(AppUtils.formatForDisplay(items.get(i).getTitle()));

				//Price
				if (!AppUtils.isNullOrEmpty(items.get(i).getFinancial_status()) && items.get(i).getFinancial_status().equalsIgnoreCase("monetary")) {
					if (!AppUtils.isNullOrEmpty(items.get(i).getAmount())) {
						final String strPrice = items.get(i).getAmount();
						// Drops the final character of the amount, so "1200" shows as "120". The
						// isNullOrEmpty check above guarantees at least one character.
						String value = strPrice.substring(0, strPrice.length() - 1);
						holder.price.setText(AppUtils.formatForDisplay(value + " " + getString(R.string.toman_short)));
						// "no" shows the price, "yes" the purchased icon and "waiting" the waiting
						// icon. Any other value changes none of the three, so the row keeps the
						// visibility it was last given.
						if (items.get(i).getPurchased().equalsIgnoreCase("no")) {
							holder.purchasedIcon.setVisibility(View.GONE);
							holder.waitingIcon.setVisibility(View.GONE);
							holder.price.setVisibility(View.VISIBLE);
						} else if (items.get(i).getPurchased().equalsIgnoreCase("yes")) {
							holder.price.setVisibility(View.GONE);
							holder.waitingIcon.setVisibility(View.GONE);
							holder.purchasedIcon.setVisibility(View.VISIBLE);
						} else if (items.get(i).getPurchased().equalsIgnoreCase("waiting")) {
							holder.price.setVisibility(View.GONE);
							holder.waitingIcon.setVisibility(View.VISIBLE);
							holder.purchasedIcon.setVisibility(View.GONE);
						}
					} else {
						holder.price.setVisibility(View.VISIBLE);
						holder.price.setText(getString(R.string.free));
						holder.waitingIcon.setVisibility(View.GONE);
						holder.purchasedIcon.setVisibility(View.GONE);
					}
				} else {
					holder.price.setVisibility(View.VISIBLE);
					holder.price.setText(getString(R.string.free));
					holder.waitingIcon.setVisibility(View.GONE);
					holder.purchasedIcon.setVisibility(View.GONE);
				}

				// Likes must parse as an int to choose the plural form. Outside the liked-videos
				// screen, channels show the follower text and videos the visits text, both
				// prebuilt by the callbacks.
				if (isLikedVideos) {
					holder.countFollow.setVisibility(View.VISIBLE);
					holder.eyeIcon.setText(getString(R.string.icon_font_thumb_up));
					int mLike = Integer.parseInt(items.get(i).getLikes());
					String countStringLikes = activity.getResources().getQuantityString(R.plurals.likes, mLike, mLike);
					holder.countFollow.setText(countStringLikes);
				} else if (bundle.getString("MODEL").equalsIgnoreCase("Channels"))
					holder.countFollow.setText(AppUtils.formatForDisplay(items.get(i).getCountFollow()));
				else
					holder.countFollow.setText(AppUtils.formatForDisplay(items.get(i).getVisited()));

				holder.publishDate.setText(AppUtils.formatTimestamp(items.get(i).getTimestamp()));

				// The time label is hidden when the callback stored no duration text.
				if (!AppUtils.isNullOrEmpty(items.get(i).getTime())) {
					holder.time.setText(AppUtils.formatForDisplay(items.get(i).getTime()));
					holder.time.setVisibility(View.VISIBLE);
				} else
					holder.time.setVisibility(View.GONE);
				//Load ScreenShot Image
				if (AppUtils.isNullOrEmpty(items.get(i).getImage()))
					holder.screenshot.setImageDrawable(AppUtils.getDrawable(R.drawable.place_holder)); //Load Empty
				else
					ImageLoader.with(FeedVideosActivity.this).load(items.get(i).getImage()).placeholder(R.drawable.place_holder).into(holder.screenshot, null);

				// The listener is replaced on every bind, so the captured position i matches the
				// item currently shown in this recycled row. "Channels" opens
				// ChannelDetailActivity and every other model opens VideoDetailActivity; both
				// receive the item id as the ID extra.
				holder.ripple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
					@Override
					public void onComplete(final RippleView rippleView) {
						if (bundle.getString("MODEL").equalsIgnoreCase("Channels")) {
							final Intent intent = new Intent(activity, ChannelDetailActivity.class); //Channels
							intent.putExtra("ID", items.get(i).getId());
							startActivity(intent);
						} else {
							final Intent intent = new Intent(activity, VideoDetailActivity.class); //videos
							intent.putExtra("ID", items.get(i).getId());
							startActivity(intent);
						}
					}
				});
			}
			return view;
		}

		public final class ViewHolder {
			ImageView purchasedIcon;
			ImageView waitingIcon;
			TextView price;
			TextView publishDate;
			TextView title;
			TextView countFollow;
			TextView time;
			SelectableRoundedImageView screenshot;
			RelativeLayout imageParentLayout;
			RippleView ripple;
			TextViewMaterialIcons eyeIcon;
		}
	}

	/**
	 * Handles each module-page response, first or later. It appends items only from the first
	 * module whose id equals ID and has data. With limit 25, a page of 25 items sets page to 2 and
	 * flag to true, while a page of 12 leaves flag false and ends paging.
	 */
	private final ResponseCallback modulesPageCallback = new ResponseCallback() {
		@Override
		public void onSuccess(final ApiResult result) {
			// The spinner only matters for the first load; later pages show the footer instead.
			if (PB_Loading.getVisibility() == View.VISIBLE)
				PB_Loading.setVisibility(View.GONE);
			if (listview.getFooterViewsCount() == 1)
				listview.removeFooterView(footer);
			try {
				ModulesPage modulesPage = new Gson().fromJson(AppUtils.bodyToString(result.body), ModulesPage.class);
				for (Data_ModulesPage modulesDataPage : modulesPage.getData()) {
					if (modulesDataPage.getModule().getId().equalsIgnoreCase(ID)) {
						List<Module_data_modules_page> listModuleData = modulesDataPage.getModule_data();
						if (listModuleData.size() > 0) {
							for (Module_data_modules_page data : listModuleData) {
								RecentVideosModel recentVideosModel = new RecentVideosModel();
								recentVideosModel.setId(data.getId());
								recentVideosModel.setTitle(data.getTitle());
								recentVideosModel.setDescription(data.getDescription());
								// visited must be an integer string; anything else throws into the
								// catch below, and the items added before it remain.
								final int visits = Integer.parseInt(data.getVisited());
								recentVideosModel.setVisited(getResources().getQuantityString(R.plurals.visits, visits, visits));
								recentVideosModel.setLikes(data.getLikes());
								recentVideosModel.setCountFollow(data.getFollowerCount() + " " + getString(R.string.follower));
								recentVideosModel.setTimestamp(data.getTimestamp());
								recentVideosModel.setFinancial_status(data.getFinancial_status());
								recentVideosModel.setAmount(data.getAmount());
								recentVideosModel.setPurchased(data.getPurchased());
								// Duration is optional here; when it is absent, time stays unset
								// and the adapter hides the label.
								if (!AppUtils.isNullOrEmpty(data.getDuration()))
									recentVideosModel.setTime(AppUtils.formatDuration(Long.valueOf(data.getDuration())));
								// The image uses the first screenshot's 320 size if there is one,
								// then the photo's, and otherwise an empty string.
								if (data.getScreenshots() != null && data.getScreenshots().size() > 0)
									recentVideosModel.setImage(data.getScreenshots().get(0).getSize320());
								else if (data.getPhoto() != null)
									recentVideosModel.setImage(data.getPhoto().getSize320());
								else
									recentVideosModel.setImage("");
								mListItems_Requests.add(recentVideosModel);
							}
							if (listModuleData.size() == limit) {
								flag = true;
								page++;
							}
							adapter.notifyDataSetChanged();
							// Stops the scan, so a second module with the same id cannot add its
							// items again.
							break;
						}
					}
				}
			} catch (Exception e) {
				adapter.notifyDataSetChanged();
				AppUtils.logException(e);
			}
			// The empty message appears only when nothing has been loaded at all, so a later page
			// that adds nothing keeps the earlier rows.
			if (mListItems_Requests.size() == 0) {
				empty_id.setText(AppUtils.formatForDisplay(getString(R.string.no_video_available)));
				empty_id.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onFailure(final ApiResult result) {
			if (PB_Loading.getVisibility() == View.VISIBLE)
				PB_Loading.setVisibility(View.GONE);
			if (listview.getFooterViewsCount() == 1)
				listview.removeFooterView(footer);
			if (mListItems_Requests.size() == 0) {
				empty_id.setText(AppUtils.formatForDisplay(getString(R.string.no_video_available)));
				empty_id.setVisibility(View.VISIBLE);
			}
			AppUtils.showErrorMessage(FeedVideosActivity.this, result.body);
		}
	};

	/**
	 * Handles tag search responses, whose payload sits under a top-level "data" object. Unlike
	 * module pages, it decides whether more pages exist from the reported row count rather than
	 * from the page size.
	 */
	private final ResponseCallback tagVideosCallback = new ResponseCallback() {
		@Override
		public void onSuccess(final ApiResult result) {
			if (PB_Loading.getVisibility() == View.VISIBLE)
				PB_Loading.setVisibility(View.GONE);
			if (listview.getFooterViewsCount() == 1)
				listview.removeFooterView(footer);
			try {
				JSONObject jsonObject = new JSONObject(AppUtils.bodyToString(result.body));
				if (jsonObject.has("data")) {
					GetLatest getLatest = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), GetLatest.class);
					if (getLatest != null && getLatest.getItems().size() > 0) {
						// Only page 1 sets MaxSize, so counts reported on later pages are ignored.
						if (page == 1)
							MaxSize = getLatest.getNumrows();
						for (Data_GetLastest data : getLatest.getItems()) {
							RecentVideosModel recentVideosModel = new RecentVideosModel();
							recentVideosModel.setId(data.getId());
							recentVideosModel.setTitle(data.getTitle());
							recentVideosModel.setDescription(data.getDescription());
							final int visits = Integer.parseInt(data.getVisited());
							recentVideosModel.setVisited(getResources().getQuantityString(R.plurals.visits, visits, visits));
							recentVideosModel.setCountFollow(data.getFollowerCount() + " " + getString(R.string.follower));
							recentVideosModel.setTimestamp(data.getTimestamp());
							recentVideosModel.setLikes(data.getLikes());
							recentVideosModel.setFinancial_status(data.getFinancial_status());
							recentVideosModel.setAmount(data.getAmount());
							recentVideosModel.setPurchased(data.getPurchased());
							// Unlike the module callback, this reads the duration and the first
							// screenshot without checks. A missing value throws into the catch
							// below, which stops this page partway through.
							recentVideosModel.setTime(AppUtils.formatDuration(Long.valueOf(data.getDuration())));
							recentVideosModel.setImage(data.getScreenshots().get(0).getSize320());
							mListItems_Requests.add(recentVideosModel);
						}
						// Compares the row count from page one with the rows loaded so far. With
						// MaxSize 60: after 20 or 40 items another page is requested; after 60
						// items paging stops.
						if (MaxSize > mListItems_Requests.size()) {
							flag = true;
							page++;
						}
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				adapter.notifyDataSetChanged();
				AppUtils.logException(e);
			}
			if (mListItems_Requests.size() == 0) {
				// On success the tag screen uses its own empty message, but onFailure shows the
				// general one.
				empty_id.setText(AppUtils.formatForDisplay(getString(R.string.no_video_for_tag)));
				empty_id.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onFailure(final ApiResult result) {
			if (PB_Loading.getVisibility() == View.VISIBLE)
				PB_Loading.setVisibility(View.GONE);
			if (listview.getFooterViewsCount() == 1)
				listview.removeFooterView(footer);
			if (mListItems_Requests.size() == 0) {
				empty_id.setText(AppUtils.formatForDisplay(getString(R.string.no_video_available)));
				empty_id.setVisibility(View.VISIBLE);
			}
			AppUtils.showErrorMessage(FeedVideosActivity.this, result.body);
		}
	};
}
