/*
 * Shows the video uploads stored as JSON under the "Uploades_Data" preference and lets the user
 * start, stop, retry or cancel each one. updateVariables decodes that stored map into
 * mListItems_Uploading, sorted by status and then time. UploadAdapter draws one row per entry of
 * that list, so a row's position is the index every action method uses. StartUpload, RetryUpload
 * and CloseUpload read the stored map again, change it and write it back, then reload the list,
 * refresh the adapter or call the host activity's CallService. EventBus events, received only
 * between onResume and onPause, update progress in memory or trigger a reload.
 */
package org.cyvoza.vidanama.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.UploadLibraryModel;
import org.cyvoza.vidanama.EventBusModel.UploadManagerService_UploadManagerUploading;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.UploadManagerActivity;
import org.cyvoza.vidanama.dialog.MyProgressDialog;
import org.cyvoza.vidanama.model.Array_UploadManagerUploadingModel;
import org.cyvoza.vidanama.model.UploadManagerUploadingModel;
import org.cyvoza.vidanama.service.UploadManagerService;
import org.cyvoza.vidanama.upload_library.UploadService;
import org.cyvoza.vidanama.utils.CustomSwipeToRefresh;
import org.cyvoza.vidanama.utils.Enums;
import org.cyvoza.vidanama.utils.PrefHandlerSec;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppDialog;
import unnamed.AppUtils;
import unnamed.DialogAction;
import unnamed.ResponseCallback;

import static org.cyvoza.vidanama.upload_library.UploadState.*;

/**
 * Fragment hosted by UploadManagerActivity: onAttach casts the context to that type, and the
 * refresh, retry and close paths call its CallService.
 */
public class UploadManagerUploading extends Fragment {

    private ListView       LvUploading;
    private UploadAdapter  customadapter;
    /**
     * In expressions such as Gson.fromJson the name resolves to this field rather than the class,
     * because Java prefers a variable over a type when a simple name is ambiguous.
     */
    private Gson           Gson                = new Gson();

    /**
     * In-memory, sorted copy of the stored uploads; adapter positions index into it.
     * updateVariables rebuilds it as a whole, while the event handlers and the queue branch of
     * StartUpload edit single rows in place.
     */
    private List<UploadManagerUploadingModel> mListItems_Uploading = new ArrayList<>();
    private CustomSwipeToRefresh swipeView;
    /**
     * Set in onAttach and used by the adapter's constructor, the dialogs and the service calls, so
     * those paths assume the fragment is already attached.
     */
    private UploadManagerActivity mActivity;
    private TextView tvempty;

    /**
     * Factory with an empty argument bundle; the fragment reads no arguments.
     */
    public static UploadManagerUploading newInstance() {
        Bundle args = new Bundle();
        UploadManagerUploading fragment = new UploadManagerUploading();
        fragment.setArguments(args);
        return (fragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity leaves mActivity unset.
        if (context instanceof Activity){
            mActivity=(UploadManagerActivity) context;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The check keeps a second registration from being attempted when the fragment resumes
        // again; EventBus rejects registering the same subscriber twice.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }

    @Override
    public void onPause(){
        super.onPause();
        // Events posted while the fragment is paused are not received here, so their progress only
        // shows after a later reload.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_upload_manager_uploading, container, false);
        // Data is loaded before the controls are built, so the adapter created in
        // initializeControlls starts with the stored rows.
        updateVariables();
        initializeControlls(view);
        // The empty view is attached only when nothing is loaded at creation. Once attached, the
        // ListView itself shows or hides it as the adapter count changes.
        if (mListItems_Uploading.size() == 0) {
            LvUploading.setEmptyView(tvempty);
        }
        return view;
    }

    private void updateVariables() {
        // Cleared first so that a reload never duplicates rows; if the preference is absent, the
        // list simply stays empty.
        mListItems_Uploading.clear();
        if (PrefHandlerSec.getInstance().getcontains("Uploades_Data", "")) {
            Array_UploadManagerUploadingModel mList = (new Gson()).fromJson(PrefHandlerSec.getInstance().getString("Uploades_Data", ""), Array_UploadManagerUploadingModel.class);
            // Only the map values are kept. Other methods look entries up in the map by a row's
            // getId, so entries are expected to be keyed by their id.
            mListItems_Uploading.addAll(mList.getmListItems_Uploading().values());
            // Rows are grouped by status and, within one status, ordered by time, oldest first
            // (see StatusTimeComparator).
            Collections.sort(mListItems_Uploading, new StatusTimeComparator());
        }
    }
    private void initializeControlls(View view) {
        swipeView = (CustomSwipeToRefresh) view.findViewById(R.id.swipeUploading);
        swipeView.setColorSchemeResources(R.color.green1, R.color.green2, R.color.green3, R.color.green4);
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // CallService is asked for fresh data and the spinner is switched off at once, so
                // the indicator does not wait for that result.
                mActivity.CallService();
                swipeView.setRefreshing(false);
            }
        });
        tvempty = (TextView) view.findViewById(R.id.tvempty);
        tvempty.setTypeface(App.typefaceRegular);
        LvUploading = (ListView) view.findViewById(R.id.LvUploading);
        customadapter = new UploadAdapter();
        LvUploading.setAdapter(customadapter);
        LvUploading.setDivider(AppUtils.getDrawable(R.drawable.list_divider));
        LvUploading.setFooterDividersEnabled(false);
        LvUploading.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled while at least one row is visible or the list is empty.
                boolean enable = visibleItemCount > 0 || totalItemCount == 0;
                swipeView.setEnabled(enable);
            }
        });
    }
    /**
     * Progress from the upload library. A running update (STATE_IDLE) copies the percent onto the
     * matching row; STATE_SUCCESS pins the row to 100 and End. Every other state is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadLibraryModel mUploadInfoModel) {
        switch (mUploadInfoModel.getStatus()) {
            case STATE_IDLE:
                // Linear search by upload id: the first match is updated and the loop stops. Only
                // the in-memory row changes here; the stored map is not written.
                for (int j = 0; j < mListItems_Uploading.size(); j++) {
                    if (mListItems_Uploading.get(j).getId().equals(mUploadInfoModel.getUploadInfo().uploadId)) {
                        mListItems_Uploading.get(j).setPercent(mUploadInfoModel.getUploadInfo().getProgressPercent());
                        customadapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            case STATE_SUCCESS:
                for (int j = 0; j < mListItems_Uploading.size(); j++) {
                    if (mListItems_Uploading.get(j).getId().equals(mUploadInfoModel.getUploadInfo().uploadId)) {
                        mListItems_Uploading.get(j).setPercent(100);
                        mListItems_Uploading.get(j).setStatus(Enums.Upload.End);
                        customadapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
        }
    }

    /**
     * A true status asks the activity to call the service again. A false status shows the returned
     * text and redraws from the stored map.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadManagerService_UploadManagerUploading mUploadModel) {
        if (mUploadModel.isStatus()) {
            mActivity.CallService();
        } else {
            AppUtils.showToast(mActivity, mUploadModel.getResult());
            updateVariables();
            customadapter.notifyDataSetChanged();
        }
    }
    private void StopUpload(final int position) {
        // Bounds check, because the list can be rebuilt between drawing a row and confirming the
        // dialog.
        if (mListItems_Uploading.size() > position) {
            // Only asks the upload library to stop this id; neither the list nor the stored map is
            // changed here.
            UploadService.stopUpload(mListItems_Uploading.get(position).getId());
        }

    }

    private void StartUpload(final int position) {
        if (AppUtils.isNetworkAvailable(true)) {
            // Nothing happens without a connection; isNetworkAvailable(true) is given true here.
            Array_UploadManagerUploadingModel mList = Gson.fromJson(
                    PrefHandlerSec.getInstance().getString("Uploades_Data", ""),
                    Array_UploadManagerUploadingModel.class);
            // Only one upload runs at a time; others are put in the queue
            boolean uploadInQueue = false;
            // The scan runs over the freshly read stored map, not over the in-memory list, so rows
            // marked Start by other code since the last reload are also counted.
            for (String key : mList.getmListItems_Uploading().keySet()) {
                if (mList.getmListItems_Uploading().get(key).getStatus() == Enums.Upload.Start) {
                    uploadInQueue = true;
                    break;
                }
            }
            // With no upload running, a signed target is fetched first. The actual transfer starts
            // only inside onSuccess.
            if (!uploadInQueue) {
                ApiRequester.getInstance().request(AppConfig.createSignVideoUrl, ApiRequester.GET, new ResponseCallback() {

                    @Override
                    public void onStart() {
                        MyProgressDialog.Simple_Material_Loading(getActivity(), false);
                    }

                    @Override
                    public void onSuccess(ApiResult result) {

                        MyProgressDialog.Simple_Material_Loading();
                        try {
                            // The stored map is read again because it may have changed while the
                            // request was pending.
                            Array_UploadManagerUploadingModel mList = Gson.fromJson(
                                    PrefHandlerSec.getInstance().getString("Uploades_Data", ""),
                                    Array_UploadManagerUploadingModel.class);
                            // Expects a body shaped like {"data":{"video":{"url":...,"key":...}}}.
                            // A missing field throws a JSONException, which the catch below logs,
                            // and nothing is saved.
                            JSONObject mData = new JSONObject(AppUtils.bodyToString(result.body)).getJSONObject("data").getJSONObject("video");
                            // The entry is found by the row's current id. If that id is no longer
                            // in the map, the next line throws and the catch below handles it.
                            UploadManagerUploadingModel updatemodel = mList.getmListItems_Uploading().get(mListItems_Uploading.get(position).getId());
                            updatemodel.setURI(mData.getString("url"));
                            updatemodel.setKEY(mData.getString("key"));
                            updatemodel.setPercent(0);
                            updatemodel.setStatus(Enums.Upload.Start);
                            // startUpload returns the id of the new transfer, which replaces the
                            // old id both in the model and as its map key.
                            updatemodel.setId(AppUtils.startUpload(getContext(),mListItems_Uploading.get(position).getVIDEOPATH(), updatemodel.getURI(), updatemodel.getKEY(), true, false));
                            updatemodel.setCurrentTimeMillis(System.currentTimeMillis());
                            // Removal uses the list row's id, which is still the old one because
                            // the list is only reloaded at updateVariables below. Swapping these
                            // steps would leave the old entry in the map.
                            mList.getmListItems_Uploading().remove(mListItems_Uploading.get(position).getId());
                            mList.getmListItems_Uploading().put(updatemodel.getId(), updatemodel);
                            PrefHandlerSec.getInstance().setPreference("Uploades_Data", Gson.toJson(mList));
                            updateVariables();
                            customadapter.notifyDataSetChanged();
                            // The background service is started only if it is not already running,
                            // so repeated starts do not launch it twice.
                            if (!AppUtils.isServiceRunning(UploadManagerService.class)) {
                                mActivity.startService(new Intent(mActivity, UploadManagerService.class));
                            }
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                    }

                    @Override
                    public void onFailure(ApiResult result) {
                        MyProgressDialog.Simple_Material_Loading();
                        AppUtils.showToast(mActivity, result.body);
                    }
                });
            } else {
                // Queue is set both on the in-memory row and in the stored map, so the row shows
                // it now and it survives the next reload.
                mListItems_Uploading.get(position).setStatus(Enums.Upload.Queue);
                mList.getmListItems_Uploading().get(mListItems_Uploading.get(position).getId()).setStatus(Enums.Upload.Queue);
                PrefHandlerSec.getInstance().setPreference("Uploades_Data", Gson.toJson(mList));
                AppUtils.showToast(getString(R.string.upload_in_queue));
                customadapter.notifyDataSetChanged();
            }
        }
    }

    private void RetryUpload(final int position) {
        if (AppUtils.isNetworkAvailable(true)) {

            // Form fields for the POST. Values are taken from the row as stored and sent as they
            // are.
            Map dataMap = new HashMap<>();
            dataMap.put("content", mListItems_Uploading.get(position).getContent());
            dataMap.put("title", mListItems_Uploading.get(position).getTitle());
            // description is sent only when it is non-empty; the other fields are always sent.
            if (!AppUtils.isNullOrEmpty(mListItems_Uploading.get(position).getDESCRIPTION())) {
                dataMap.put("description", mListItems_Uploading.get(position).getDESCRIPTION());
            }
            dataMap.put("type", mListItems_Uploading.get(position).getTYPE());
            dataMap.put("download", mListItems_Uploading.get(position).getDOWNLOAD());
            dataMap.put("demo_type", mListItems_Uploading.get(position).getDEMO_TYPE());
            dataMap.put("reply", mListItems_Uploading.get(position).getReply());
            dataMap.put("category_id", mListItems_Uploading.get(position).getCategory_id());
            ArrayList tagsList = mListItems_Uploading.get(position).getTAGS();
            // Each tag becomes its own indexed field; for example, tags ["a","b"] give tags[0]=a
            // and tags[1]=b. An empty tag list adds no fields.
            for (int t = 0; t < tagsList.size(); t++) {
                dataMap.put("tags[" + t + "]", tagsList.get(t));
            }

            ApiRequester.getInstance().request(AppConfig.videoUrl, ApiRequester.POST, dataMap, new ResponseCallback() {
                @Override
                public void onStart() {
                    MyProgressDialog.Simple_Material_Loading(mActivity, false);
                }

                @Override
                public void onSuccess(ApiResult result) {
                    MyProgressDialog.Simple_Material_Loading();
                    // The row is checked again because the list may have been rebuilt while the
                    // request was in flight.
                    if (mListItems_Uploading.size() > position) {
                        if (PrefHandlerSec.getInstance().getcontains("Uploades_Data", "")) {
                            Array_UploadManagerUploadingModel mList = Gson.fromJson(PrefHandlerSec.getInstance().getString("Uploades_Data", ""), Array_UploadManagerUploadingModel.class);
                            mList.getmListItems_Uploading().remove(mListItems_Uploading.get(position).getId());
                            // An empty map is not saved as an empty object. The preference key is
                            // removed instead, so updateVariables sees no data at all.
                            if (mList.getmListItems_Uploading().size() > 0) {
                                PrefHandlerSec.getInstance().setPreference("Uploades_Data", Gson.toJson(mList));
                            } else {
                                PrefHandlerSec.getInstance().RemovingSinglePreference("Uploades_Data");
                            }
                        }
                        // The in-memory list is not edited here; CallService is relied on to bring
                        // the screen up to date.
                        mActivity.CallService();
                    }
                }

                @Override
                public void onFailure(ApiResult result) {
                    MyProgressDialog.Simple_Material_Loading();
                    AppUtils.showToast(mActivity, result.body);
                }
            });
        }

    }

    private void CloseUpload(final int position) {
        if (mListItems_Uploading.size() > position) {

            if (PrefHandlerSec.getInstance().getcontains("Uploades_Data", "")) {
                // The entry is removed from storage first. The transfer is stopped at the line
                // below using the same row id, which is still valid because the in-memory list is
                // untouched.
                Array_UploadManagerUploadingModel mList = Gson.fromJson(PrefHandlerSec.getInstance().getString("Uploades_Data", ""), Array_UploadManagerUploadingModel.class);
                mList.getmListItems_Uploading().remove(mListItems_Uploading.get(position).getId());
                if (mList.getmListItems_Uploading().size() > 0) {
                    PrefHandlerSec.getInstance().setPreference("Uploades_Data", Gson.toJson(mList));
                } else {
                    PrefHandlerSec.getInstance().RemovingSinglePreference("Uploades_Data");
                }

            }
            UploadService.stopUpload(mListItems_Uploading.get(position).getId());
            // As in RetryUpload, the screen is brought up to date through the activity rather than
            // by editing the list.
            mActivity.CallService();
        }

    }

    /**
     * Shows a yes/no dialog and runs the chosen action only on the positive button. Action 0 stops
     * the upload, action 1 cancels it, and any other value does nothing. A null message is shown
     * as empty text.
     */
    private void openConfirmDialog(final int position, String title, String message, final int action) {
        AppUtils.createDialog(mActivity)
                .title(title)
                .content(AppUtils.nullToEmpty(message))
                .positiveText(R.string.positive_answer)
                .negativeText(R.string.negative_answer)
                .onPositive(new AppDialog.ButtonCallback() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction which) {
                        if (action == 0) {
                            StopUpload(position);
                        } else if (action == 1) {
                            CloseUpload(position);
                        }
                    }
                }).show();
    }

    /**
     * Reads mListItems_Uploading directly, so callers must call notifyDataSetChanged after every
     * change to that list.
     */
    final class UploadAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public UploadAdapter() {
            inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return mListItems_Uploading == null ? 0 : mListItems_Uploading.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the model; row data is always read from
            // mListItems_Uploading by index.
            return (position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A fresh view is inflated and its children are looked up once. A recycled view reuses
            // the holder stored in its tag.
            if (view == null) {
                //Inflate the layout, initialize the View Holder
                view = inflater.inflate(R.layout.row_upload_manager_uploading, parent, false);
                holder = new ViewHolder();
                holder.screenshotView = (SelectableRoundedImageView) view.findViewById(R.id.ivScreenshotUploading);
                holder.titleView = (TextView) view.findViewById(R.id.tvVideoTitleUploading);
                holder.descriptionView = (TextView) view.findViewById(R.id.tvVideoDescription);
                holder.progressDisplay = (TextView) view.findViewById(R.id.tvProgressDisplay);
                holder.uploadingText = (TextView) view.findViewById(R.id.tvUploading);
                holder.queueText = (TextView) view.findViewById(R.id.tvUploadQueue);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.pbCustomProgress);

                holder.titleView.setTypeface(App.typefaceRegular);
                holder.descriptionView.setTypeface(App.typefaceLight);
                holder.uploadingText.setTypeface(App.typefaceLight);
                holder.queueText.setTypeface(App.typefaceLight);
                holder.progressDisplay.setTypeface(App.typefaceLight);

                holder.closeButton = (ImageButton) view.findViewById(R.id.close);
                holder.retryButton = (ImageButton) view.findViewById(R.id.Retry);
                holder.startButton = (ImageButton) view.findViewById(R.id.start);
                holder.stopButton = (ImageButton) view.findViewById(R.id.stop);


                // The thumbnail is 40% of the screen width at a 16:9 ratio; for example, a 1080 px
                // wide screen gives 432 by 243 px.
                int widthImageView = (int) (App.screenWidth * 0.4);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthImageView, (int) (widthImageView * 0.5625f));
                holder.screenshotView.setLayoutParams(layoutParams);
                holder.screenshotView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The progress bar gets the same layout params object, so it has exactly the
                // thumbnail's size.
                holder.progressBar.setLayoutParams(layoutParams);
                // With a maximum of 100, the stored percent is used as the progress value
                // directly.
                holder.progressBar.setMax(100);
                //Associate the holder with the view for later lookup
                view.setTag(holder);
            } else {
                //View is being recycled, retrieve the viewHolder object from tag
                holder = (ViewHolder) view.getTag();
            }

            // The thumbnail is decoded from the video file on every bind. A null result, such as
            // for a missing file, falls back to the placeholder background.
            Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(mListItems_Uploading.get(position).getVIDEOPATH(), MediaStore.Images.Thumbnails.MINI_KIND);
            if (bmThumbnail != null) {
                holder.screenshotView.setImageBitmap(bmThumbnail);
            } else {
                holder.screenshotView.setImageBitmap(null);
                holder.screenshotView.setBackground(AppUtils.getDrawable(R.drawable.place_holder));
            }
            holder.titleView.setText(AppUtils.nullToEmpty(mListItems_Uploading.get(position).getTitle()));
            holder.descriptionView.setText(AppUtils.nullToEmpty(mListItems_Uploading.get(position).getDESCRIPTION()));
            // For a percent of 42 the text reads "(  % 42 )", with a double space after the
            // opening bracket.
            holder.progressDisplay.setText("( " + AppUtils.nullToEmpty(String.valueOf(" % " + mListItems_Uploading.get(position).getPercent())) + " )");
            holder.progressBar.setProgress(mListItems_Uploading.get(position).getPercent());
            // The secondary progress runs one unit ahead of the primary; for example, 42 gives 43.
            holder.progressBar.setSecondaryProgress(mListItems_Uploading.get(position).getPercent() + 1);
            // Each status shows its own set of controls. Retry shows close and retry; Start shows
            // close, stop and the uploading label; End shows only the uploading label; Stop shows
            // close and start; Queue shows close and the queue label.
            if (mListItems_Uploading.get(position).getStatus() == Enums.Upload.Retry) {
                holder.closeButton.setVisibility(View.VISIBLE);
                holder.retryButton.setVisibility(View.VISIBLE);
                holder.startButton.setVisibility(View.GONE);
                holder.stopButton.setVisibility(View.GONE);
                holder.uploadingText.setVisibility(View.GONE);
                holder.queueText.setVisibility(View.GONE);
            } else if (mListItems_Uploading.get(position).getStatus() == Enums.Upload.Start) {
                holder.closeButton.setVisibility(View.VISIBLE);
                holder.retryButton.setVisibility(View.GONE);
                holder.startButton.setVisibility(View.GONE);
                holder.stopButton.setVisibility(View.VISIBLE);
                holder.uploadingText.setVisibility(View.VISIBLE);
                holder.queueText.setVisibility(View.GONE);
            } else if (mListItems_Uploading.get(position).getStatus() == Enums.Upload.End) {
                holder.closeButton.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.GONE);
                holder.startButton.setVisibility(View.GONE);
                holder.stopButton.setVisibility(View.GONE);
                holder.uploadingText.setVisibility(View.VISIBLE);
                holder.queueText.setVisibility(View.GONE);
            } else if (mListItems_Uploading.get(position).getStatus() == Enums.Upload.Stop) {
                holder.closeButton.setVisibility(View.VISIBLE);
                holder.retryButton.setVisibility(View.GONE);
                holder.startButton.setVisibility(View.VISIBLE);
                holder.stopButton.setVisibility(View.GONE);
                holder.uploadingText.setVisibility(View.GONE);
                holder.queueText.setVisibility(View.GONE);

            } else if (mListItems_Uploading.get(position).getStatus() == Enums.Upload.Queue) {
                holder.closeButton.setVisibility(View.VISIBLE);
                holder.retryButton.setVisibility(View.GONE);
                holder.startButton.setVisibility(View.GONE);
                holder.stopButton.setVisibility(View.GONE);
                holder.uploadingText.setVisibility(View.GONE);
                holder.queueText.setVisibility(View.VISIBLE);
            }

            // Listeners are set again on every bind so that a recycled view acts on its current
            // position, not the one it was first drawn for. Close and stop go through the
            // confirmation dialog; retry and start act at once.
            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openConfirmDialog(position, getString(R.string.cancel_upload), getString(R.string.cancel_upload_dialog_message), 1);
                }
            });
            holder.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RetryUpload(position);
                }
            });
            holder.startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartUpload(position);
                }
            });
            holder.stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openConfirmDialog(position, getString(R.string.stop_upload), getString(R.string.stop_upload_dialog_message), 0);
                }
            });

            return view;
        }

        /**
         * Caches the row's child views so that rebinding a recycled row skips the findViewById
         * lookups.
         */
        final class ViewHolder {
            SelectableRoundedImageView screenshotView;
            TextView titleView;
            TextView descriptionView;
            TextView progressDisplay;
            TextView uploadingText;
            TextView queueText;
            ProgressBar progressBar;
            ImageButton closeButton;
            ImageButton retryButton;
            ImageButton startButton;
            ImageButton stopButton;
        }
    }

    /**
     * Raw Comparator whose casts require every element to be an UploadManagerUploadingModel.
     */
    final class StatusTimeComparator implements Comparator {

        public int compare(Object o1, Object o2) {

            UploadManagerUploadingModel u1 = (UploadManagerUploadingModel) o1;
            UploadManagerUploadingModel u2 = (UploadManagerUploadingModel) o2;

            // Status decides first, using the natural order of the status values.
            int statusCompare = u1.getStatus().compareTo(u2.getStatus());

            if (statusCompare == 0) {
                // With equal status the earlier time comes first; for example, times 1000 and 2000
                // give -1, so the 1000 row sorts above.
                return u1.getCurrentTimeMillis().compareTo(u2.getCurrentTimeMillis());
            }

            return statusCompare;

        }
    }

}
