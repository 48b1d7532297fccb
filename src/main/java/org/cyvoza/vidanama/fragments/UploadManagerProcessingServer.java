/*
 * Lists the videos in UploadManagerActivity.json's processing list, one row each with only a title
 * and a description. onCreateView calls initializeControlls, which creates the empty list and
 * binds ProcessingServerAdapter to it, and then copies each VIDEOS entry into an
 * UploadManagerProcessingServerModel. Rows have no buttons; pull-to-refresh calls the host
 * activity's CallService and stops the spinner at once.
 */
package org.cyvoza.vidanama.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.UploadManagerActivity;
import org.cyvoza.vidanama.model.UploadManagerProcessingServerModel;
import org.cyvoza.vidanama.utils.CustomSwipeToRefresh;
import org.cyvoza.vidanama.webservices.VIDEOS;

import unnamed.AppUtils;

public class UploadManagerProcessingServer extends Fragment {

	/**
	 * Set in onAttach; the adapter constructor and the refresh listener both read it, so the
	 * fragment must be attached first.
	 */
	private UploadManagerActivity mActivity;
	private ListView LvProcessingServer;
	private TextView tvempty;
	private ArrayList<UploadManagerProcessingServerModel> mListItems_ProcessingServer;
	private CustomSwipeToRefresh swipeView;

	public static UploadManagerProcessingServer newInstance() {
		Bundle args = new Bundle();
		UploadManagerProcessingServer fragment = new UploadManagerProcessingServer();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Casting to UploadManagerActivity throws ClassCastException for any other host Activity,
		// and a non-Activity Context leaves mActivity null.
		if (context instanceof Activity) {
			mActivity = (UploadManagerActivity) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_upload_manager_processing_server, container, false);
		// Must run before the loop, since it creates mListItems_ProcessingServer and
		// LvProcessingServer, which the two branches below use.
		initializeControlls(fragmentView);
		// Only the title and description of each entry are copied. When json is null or the
		// processing list is empty, tvempty becomes the list's empty view instead.
		if (UploadManagerActivity.json != null && UploadManagerActivity.json.getData().getProcessing().size() > 0) {
			for (VIDEOS objProcessingServer : UploadManagerActivity.json.getData().getProcessing()) {
				UploadManagerProcessingServerModel mListItems_ProcessingServerDTO = new UploadManagerProcessingServerModel();
				mListItems_ProcessingServerDTO.setTitle(objProcessingServer.getTitle());
				mListItems_ProcessingServerDTO.setDescription(objProcessingServer.getDescription());
				mListItems_ProcessingServer.add(mListItems_ProcessingServerDTO);
			}
		} else {
			LvProcessingServer.setEmptyView(tvempty);
		}
		return fragmentView;
	}

	private void initializeControlls(View fragmentView) {
		swipeView = fragmentView.findViewById(R.id.swipeProcessingServer);
		swipeView.setColorSchemeResources(R.color.green1, R.color.green2, R.color.green3, R.color.green4);
		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mActivity.CallService();
				// The spinner is stopped as soon as CallService returns rather than when any
				// reload it starts finishes.
				swipeView.setRefreshing(false);
			}
		});
		mListItems_ProcessingServer = new ArrayList<UploadManagerProcessingServerModel>();
		tvempty = fragmentView.findViewById(R.id.tvempty);
		tvempty.setTypeface(App.typefaceRegular);
		tvempty.setText(AppUtils.formatForDisplay(getString(R.string.no_items)));
		LvProcessingServer = fragmentView.findViewById(R.id.LvProcessingServer);
		ProcessingServerAdapter myProcessingServerAdapter = new ProcessingServerAdapter();
		LvProcessingServer.setAdapter(myProcessingServerAdapter);
		LvProcessingServer.setDivider(AppUtils.getDrawable(R.drawable.list_divider));
		LvProcessingServer.setFooterDividersEnabled(false);
		LvProcessingServer.setOnScrollListener(new AbsListView.OnScrollListener() {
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

	final class ProcessingServerAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public ProcessingServerAdapter() {
			this.inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Returns 0 while the list has not been created yet.
			return mListItems_ProcessingServer == null ? 0 : mListItems_ProcessingServer.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the model; getView reads rows from
			// mListItems_ProcessingServer directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ProcessingServerViewHolder holder;
			// A row is inflated and its typefaces set only when no recycled view is passed in; the
			// holder kept in the tag lets a recycled row skip the lookups.
			if (convertView == null) {
				holder = new ProcessingServerViewHolder();
				convertView = inflater.inflate(R.layout.row_upload_manager_processing_server, parent, false);
				holder.titleView = convertView.findViewById(R.id.tvTitleUplaodProcessing);
				holder.descriptionView = convertView.findViewById(R.id.tvDescriptionUplaodProcessing);
				holder.descriptionView.setTypeface(App.typefaceLight);
				holder.titleView.setTypeface(App.typefaceRegular);
				convertView.setTag(holder);
			} else {
				holder = (ProcessingServerViewHolder) convertView.getTag();
			}
			// Both texts are set on every call so that a recycled row shows this position's entry
			// and not the one it held before.
			holder.titleView.setText(AppUtils.formatForDisplay(mListItems_ProcessingServer.get(position).getTitle()));
			holder.descriptionView.setText(AppUtils.formatForDisplay(mListItems_ProcessingServer.get(position).getDescription()));
			return convertView;
		}

		/**
		 * Holds one row's two text views, found once when the row is inflated.
		 */
		final class ProcessingServerViewHolder {
			TextView titleView;
			TextView descriptionView;
		}
	}
}
