/*
 * Shows the videos from UploadManagerActivity.json's deactive list as rows, each with a
 * screenshot, title, description and buttons to play, show review info, delete or open details.
 * onCreateView first calls initializeControlls, which builds the empty list and binds
 * NotConfirmedAdapter to it, and then copies each VIDEOS entry into an
 * UploadManagerNotConfirmedModel in that list. The adapter reads that list by position for every
 * row it draws and every click it handles. Pull-to-refresh and a successful delete both call the
 * host activity's CallService, while this fragment reads the static json only when its view is
 * created.
 */
package org.cyvoza.vidanama.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.util.ArrayList;

import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.PlayerActivity;
import org.cyvoza.vidanama.activity.UploadManagerActivity;
import org.cyvoza.vidanama.activity.VideoDetailActivity;
import org.cyvoza.vidanama.dialog.MyProgressDialog;
import org.cyvoza.vidanama.model.UploadManagerNotConfirmedModel;
import org.cyvoza.vidanama.utils.CustomSwipeToRefresh;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;
import org.cyvoza.vidanama.webservices.RESOLUTION_IMAGE_SCREEN_SHOT;
import org.cyvoza.vidanama.webservices.VIDEOS;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppDialog;
import unnamed.AppUtils;
import unnamed.DialogAction;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;

public class UploadManagerNotConfirmed extends Fragment {

	/**
	 * Set in onAttach and used by the adapter constructor, the click handlers and the refresh
	 * listener, so all of them need the fragment to be attached first.
	 */
	private UploadManagerActivity mActivity;
	private TextView tvempty;
	private ListView LvNotConfirmed;
	/**
	 * One model per deactive entry, in the same order; created in initializeControlls and filled
	 * in onCreateView, with adapter positions indexing straight into it.
	 */
	private ArrayList<UploadManagerNotConfirmedModel> mListItems_NotConfirmed;
	private CustomSwipeToRefresh swipeView;

	public static UploadManagerNotConfirmed newInstance() {
		Bundle args = new Bundle();
		UploadManagerNotConfirmed fragment = new UploadManagerNotConfirmed();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host is cast to UploadManagerActivity, so attaching to any other Activity throws
		// ClassCastException; a Context that is not an Activity leaves mActivity null.
		if (context instanceof Activity) {
			mActivity = (UploadManagerActivity) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_upload_manager_not_confirmed, container, false);
		// Must come before the loop: it creates mListItems_NotConfirmed, which the loop adds to,
		// and LvNotConfirmed, which the else branch uses.
		initializeControlls(fragmentView);
		// tvempty is set as the list's empty view only in the else branch, when json is null or
		// has no deactive entries.
		if (UploadManagerActivity.json != null && UploadManagerActivity.json.getData().getDeactive().size() > 0) {
			for (VIDEOS objUploadNot : UploadManagerActivity.json.getData().getDeactive()) {
				UploadManagerNotConfirmedModel mUploadManagernotVideo = new UploadManagerNotConfirmedModel();
				mUploadManagernotVideo.setTitle(objUploadNot.getTitle());
				mUploadManagernotVideo.setID(objUploadNot.getId());
				mUploadManagernotVideo.setDescription(objUploadNot.getDescription());
				mUploadManagernotVideo.setInfoDescription(objUploadNot.getReview_description());
				mUploadManagernotVideo.setEncrypt(objUploadNot.getEncrypt());
				mUploadManagernotVideo.setVideoUri(objUploadNot.getAddress());
				// Only the first screenshot is used, at its 320 size. An empty pic uri marks a row
				// with no screenshot, and getView checks it with AppUtils.isNullOrEmpty before loading
				// an image.
				if (objUploadNot.getScreenshots().size() > 0) {
					mUploadManagernotVideo.setPicUri(((RESOLUTION_IMAGE_SCREEN_SHOT) objUploadNot.getScreenshots().get(0)).getSize320());
				} else {
					mUploadManagernotVideo.setPicUri("");
				}
				mListItems_NotConfirmed.add(mUploadManagernotVideo);
			}
		} else {
			LvNotConfirmed.setEmptyView(tvempty);
		}
		return fragmentView;
	}

	private void initializeControlls(View fragmentView) {
		swipeView = fragmentView.findViewById(R.id.swipeNotConfirmed);
		swipeView.setColorSchemeResources(R.color.green1, R.color.green2, R.color.green3, R.color.green4);
		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// setRefreshing(false) runs as soon as CallService returns, so the spinner stops
				// at once whatever CallService goes on to do.
				mActivity.CallService();
				swipeView.setRefreshing(false);
			}
		});

		mListItems_NotConfirmed = new ArrayList<>();
		tvempty = fragmentView.findViewById(R.id.tvempty);
		tvempty.setTypeface(App.typefaceRegular);
		tvempty.setText(AppUtils.formatForDisplay(getString(R.string.no_items)));
		LvNotConfirmed = fragmentView.findViewById(R.id.LvNotConfirmed);
		NotConfirmedAdapter myNotVideos = new NotConfirmedAdapter();
		LvNotConfirmed.setAdapter(myNotVideos);
		LvNotConfirmed.setDivider(AppUtils.getDrawable(R.drawable.list_divider));
		LvNotConfirmed.setFooterDividersEnabled(false);
		LvNotConfirmed.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int count, int i2) {
				// count is the number of visible rows and i2 the number of rows. Pull-to-refresh is
				// enabled while a row is shown or the list is empty.
				boolean enable = count > 0 || i2 == 0;
				swipeView.setEnabled(enable);
			}
		});
	}

	final class NotConfirmedAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public NotConfirmedAdapter() {
			// Reads mActivity, so the adapter can only be built after onAttach has run.
			this.inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Returns 0 while the list has not been created yet.
			return mListItems_NotConfirmed == null ? 0 : mListItems_NotConfirmed.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the model; rows are read from
			// mListItems_NotConfirmed directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			NotConfirmedViewHolder holder;
			// A row is inflated only when no recycled view is passed in; the holder is stored as
			// the view's tag so a recycled row skips the lookups and sizing below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_upload_manager_not_confirmed, parent, false);
				holder = new NotConfirmedViewHolder();
				holder.titleView = convertView.findViewById(R.id.tv_title);
				holder.descriptionView = convertView.findViewById(R.id.tv_description);
				holder.screenshotView = convertView.findViewById(R.id.iv_screenshot);
				holder.playButton = convertView.findViewById(R.id.imgbtnPlayersNotConfirmed);
				holder.infoLayout = convertView.findViewById(R.id.imgbtnInfo);
				holder.deleteLayout = convertView.findViewById(R.id.imgbtnDeleteVideoNotConfirmed);
				holder.detailRipple = convertView.findViewById(R.id.rippleLayoutNotConfirmedVideos1);
				holder.playRipple = convertView.findViewById(R.id.rippleLayoutNotConfirmedVideos2);


				holder.titleView.setTypeface(App.typefaceRegular);
				holder.descriptionView.setTypeface(App.typefaceLight);

				// The screenshot is 40% of the screen width wide and 0.5625 of that high, and the
				// play button is a square a third of that width; for example screenWidth 1080
				// gives 432 by 243 and a 144 by 144 button.
				int size = (int) (0.4 * App.screenWidth);
				holder.screenshotView.setLayoutParams(new RelativeLayout.LayoutParams(size, (int) (size * 0.5625f)));

				FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(size / 3, size / 3);
				holder.playButton.setLayoutParams(pa);

				convertView.setTag(holder);
			} else {
				holder = (NotConfirmedViewHolder) convertView.getTag();
			}

			// Texts, image and all four listeners are set again on every call, because a recycled
			// row still holds the previous position's content and listeners; each listener
			// captures this call's final position.
			holder.titleView.setText(AppUtils.formatForDisplay(mListItems_NotConfirmed.get(position).getTitle()));
			holder.descriptionView.setText(AppUtils.formatForDisplay(mListItems_NotConfirmed.get(position).getDescription()));
			// Rows without a screenshot get the placeholder set directly, so a recycled row does
			// not keep the image of the row it showed before.
			if (AppUtils.isNullOrEmpty(mListItems_NotConfirmed.get(position).getPicUri())) {
				holder.screenshotView.setImageDrawable(AppUtils.getDrawable(R.drawable.place_holder));
			} else {
				ImageLoader.with(mActivity).load(mListItems_NotConfirmed.get(position).getPicUri()).placeholder(R.drawable.place_holder).into(holder.screenshotView, null);
			}
			holder.playRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
				@Override
				public void onComplete(RippleView rippleView) {
					// Opens PlayerActivity with the row's video address, parsed as a Uri, as the
					// Intent data.
					startActivity(new Intent(mActivity, PlayerActivity.class).setData(Uri.parse(mListItems_NotConfirmed.get(position).getVideoUri())));
				}
			});

			holder.infoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The review description is formatted first, and if the result is null or
					// empty the no_info string is shown instead.
					final String info = AppUtils.formatForDisplay(mListItems_NotConfirmed.get(position).getInfoDescription());
					final String message = AppUtils.isNullOrEmpty(info) ? getString(R.string.no_info) : info;
					AppUtils.createDialog((Context) mActivity)
							.content(message)
							.positiveText(R.string.confirm)
							.show();
				}
			});

			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only the positive button has a callback, so the request below is sent only
					// after the user confirms.
					AppUtils.createDialog((Context)mActivity)
							.title(R.string.confirm_delete_video)
							.content(R.string.confirm_delete_video_message)
							.positiveText(R.string.confirm)
							.negativeText(R.string.cancel)
							.onPositive(new AppDialog.ButtonCallback() {
								@Override
								public void onClick(AppDialog dialog, DialogAction which) {
									// The delete request is sent only when
									// AppUtils.isNetworkAvailable(true) passes. Otherwise the tap does
									// nothing.
									if (AppUtils.isNetworkAvailable(true)) {
										// fire request
										ApiRequester request= ApiRequester.getInstance();
										// The DELETE goes to apiBaseUrl + "/video/" + ID +
										// ".json"; for example ID 57 gives a path ending in
										// /video/57.json.
										request.request(AppConfig.apiBaseUrl+"/video/"+mListItems_NotConfirmed.get(position).getID()+".json",ApiRequester.DELETE, new ResponseCallback()
										{
											@Override
											public void onStart()
											{
												// onStart calls the two-argument form, and both
												// onSuccess and onFailure call the no-argument form,
												// so either outcome reaches that second call.
												MyProgressDialog.Simple_Material_Loading(mActivity, false);
											}

											@Override
											public void onSuccess(ApiResult result)
											{
												MyProgressDialog.Simple_Material_Loading();
												// After a delete the activity's CallService runs,
												// the same call pull-to-refresh makes; this
												// fragment's list is not changed here.
												mActivity.CallService();
											}

											@Override
											public void onFailure(ApiResult result)
											{
												MyProgressDialog.Simple_Material_Loading();
												// The response body of the failed request is shown
												// as a toast.
												AppUtils.showToast((Context) mActivity, (Object) result.body);
											}
										});
									}
								}
							})
							.show();
				}
			});
			holder.detailRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
				@Override
				public void onComplete(RippleView rippleView) {
					Intent intent = new Intent(mActivity, VideoDetailActivity.class);
					// The row's ID is passed under the extra key "ID".
					intent.putExtra("ID", mListItems_NotConfirmed.get(position).getID());
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Holds one row's child views so getView looks them up only once, when the row is
		 * inflated.
		 */
		final class NotConfirmedViewHolder {
			TextView titleView;
			TextView descriptionView;
			SelectableRoundedImageView screenshotView;
			LinearLayout infoLayout;
			LinearLayout deleteLayout;
			RippleView detailRipple;
			RippleView playRipple;
			ImageButton playButton;
		}
	}
}
