/*
 * Lists downloaded and pending videos that are stored as JSON under the Download_Data preference,
 * and lets the user play, restart, stop or delete them. Order_List reloads the shared downloadList
 * from that preference and sorts it. DownloadAdapter renders that same list object, so a reload
 * followed by notifyDataSetChanged is enough to refresh the rows. Between onResume and onPause the
 * activity is subscribed on EventBus and reloads on each DownloadManagerService_UpdateData event.
 * Menus are shown in a PopupWindow backed by PopupMenuAdapter, whose click handler routes each
 * per-row action back through indexOf by entry ID. Each edit writes the whole list back to the
 * preference, and deletions remove the key once nothing remains.
 */
package org.cyvoza.vidanama.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.DownloadManagerService_UpdateData;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.Squareprogressbar.PercentStyle;
import org.cyvoza.vidanama.Squareprogressbar.SquareProgressBar;
import org.cyvoza.vidanama.model.DownloadManagerList;
import org.cyvoza.vidanama.model.DownloadManagerModel;
import org.cyvoza.vidanama.model.PopupModel;
import org.cyvoza.vidanama.service.DownloadManagerService;
import org.cyvoza.vidanama.utils.Enums.Download;
import org.cyvoza.vidanama.utils.FileUtils;
import org.cyvoza.vidanama.utils.PrefHandlerSec;

import unnamed.PermissionCallback;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.DialogAction;
import unnamed.AppDialog;

/**
 * Hosts the download list and also acts as the ripple-complete listener for its own back and
 * overflow buttons, which onComplete tells apart by view id.
 */
public class DownloadManagerActivity extends BaseActivity implements RippleView.OnRippleCompleteListener {
    /**
     * Set to this in initializeControlls. It serves as the EventBus subscriber and as the Context
     * for intents and dialogs, including inside the anonymous callbacks.
     */
    private Activity mActivity;

    private ListView listView;
    private TextView empty_id;
    /**
     * Holds the entries shown on screen. Its data list is the exact object handed to
     * DownloadAdapter, so Order_List and the delete paths must change it in place and never
     * replace it.
     */
    private DownloadManagerList downloadList;
    private DownloadAdapter adapter;
    /**
     * Converts a DownloadManagerList to and from the JSON string stored under Download_Data. The
     * same instance serves every read and write in this class.
     */
    private Gson Gson = new Gson();
    private RippleView ripplesOverflow;
    /**
     * Horizontal part of the thumbnail box gravity in each row. getView ORs it with
     * CENTER_VERTICAL.
     */
    private int imageGravity = Gravity.RIGHT;

    /**
     * Items for the title-bar overflow menu. It only ever holds the single delete-all entry that
     * initializeControlls adds.
     */
    private ArrayList<PopupModel> PopupList = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        AppUtils.setupActivity(this);
        // Views and menu items must exist before setDownloadsList, because that method reads
        // downloadList, empty_id and listView.
        initializeControlls();
        setDownloadsList();
    }


    private void initializeControlls() {
        mActivity = this;
        // Thumbnails are placed on the left when AppConfig.leftToRight is set, otherwise on the
        // right.
        if (AppConfig.leftToRight){
            imageGravity = Gravity.LEFT;
        }

        // The delete-all entry carries no entry ID, because PopupMenuAdapter handles its id by
        // calling DeleteVideos with no row lookup.
        PopupModel delete_Download = new PopupModel();
        delete_Download.setId(R.id.PopupWindow_DownloadManagerActivity_DeleteVideos);
        delete_Download.setTitle(getString(R.string.delete_videos));
        delete_Download.setIcon(getString(R.string.icon_font_delete));
        PopupList.add(delete_Download);

        this.listView = (ListView) findViewById(R.id.lvDownloads);
        // Starts as an empty list. setDownloadsList and later calls to Order_List fill it in
        // place.
        this.downloadList = new DownloadManagerList();

        RippleView ripplesBackButton = (RippleView) findViewById(R.id.ripplesBackButtonDownloadManagerActivity);
        this.ripplesOverflow = (RippleView) findViewById(R.id.DownloadManager_Overflow);
        TextView tvDownload = (TextView) findViewById(R.id.tvDownloadManagerTitle);
        this.empty_id = (TextView) findViewById(R.id.empty_id);
        tvDownload.setTypeface(App.typefaceMedium);
        this.empty_id.setTypeface(App.typefaceRegular);

        // Both ripples report to this activity's onComplete, which dispatches on the ripple's id.
        ripplesBackButton.setOnRippleCompleteListener(this);
        this.ripplesOverflow.setOnRippleCompleteListener(this);
    }

    /**
     * Runs once from onCreate. It loads the list when PrefHandlerSec.getcontains returns true for
     * Download_Data, shows the empty label when no entries result, and then creates the adapter
     * over downloadList's own data list.
     */
    private void setDownloadsList() {
        if (PrefHandlerSec.getInstance().getcontains("Download_Data", "")) {
            Order_List();
        }
        if (this.downloadList.getData().size() == 0) {
            this.empty_id.setVisibility(View.VISIBLE);
        } else {
            this.empty_id.setVisibility(View.GONE);
        }
        // The adapter stores this list reference directly, so later in-place changes to
        // downloadList's data appear on the next notifyDataSetChanged.
        this.adapter = new DownloadAdapter(this.downloadList.getData());
        this.listView.setAdapter(this.adapter);
    }

    protected void onResume() {
        super.onResume();
        // EventBus rejects a second registration of the same subscriber, so the check guards
        // against a repeated onResume with no matching onPause.
        if (!EventBus.getDefault().isRegistered(this.mActivity)) {
            EventBus.getDefault().register(this.mActivity);
        }
        // Reloads on every return to the foreground, because the service may have changed the
        // stored list while no events were being received.
        Order_List();
        this.adapter.notifyDataSetChanged();
    }

    protected void onPause() {
        super.onPause();
        // Unregistering here limits event delivery to the time the activity is in the foreground.
        if (EventBus.getDefault().isRegistered(this.mActivity)) {
            EventBus.getDefault().unregister(this.mActivity);
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the adapter and empty label can be
     * touched directly. Each event reloads and re-sorts the whole list from the preference.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadManagerService_UpdateData downloadManagerService_UpdateData) {
        Order_List();
        this.adapter.notifyDataSetChanged();
        if (this.downloadList.getData().size() == 0) {
            this.empty_id.setVisibility(View.VISIBLE);
        } else {
            this.empty_id.setVisibility(View.GONE);
        }
    }

    /**
     * Opens VideoDetailActivity with the entry's video id passed as the ID extra. The caller
     * passes the position it got from indexOf at click time.
     */
    private void RedirectPage(int position) {
        Intent intent = new Intent(this.mActivity, VideoDetailActivity.class);
        intent.putExtra("ID", ((DownloadManagerModel) this.downloadList.getData().get(position)).getVideo_id());
        startActivity(intent);
    }

    /**
     * The entry's current row. The list is reloaded and re-sorted whenever the service reports, so
     * a row index kept while a menu or dialog is open can point to another entry by then.
     */
    private int indexOf(String id) {
        // Scans from row 0 and stops at the first entry whose getID equals id. For example, with
        // IDs [a, b, c] and id b, it returns 1.
        int position = 0;
        while (!((DownloadManagerModel) this.downloadList.getData().get(position)).getID().equals(id))
            position++;
        return position;
    }

    /**
     * Deletes one entry after the user confirms. Entries in the Start or Queue state are refused
     * with a toast before any dialog opens.
     */
    private void DeleteVideo(final int position) {
        if (((DownloadManagerModel) this.downloadList.getData().get(position)).getVideo_status() == Download.Start || ((DownloadManagerModel) this.downloadList.getData().get(position)).getVideo_status() == Download.Queue) {
            AppUtils.showToast(getString(R.string.cannot_delete_video));
            return;
        }
        // The ID is captured here instead of the position, because the list can be reloaded and
        // re-sorted while the dialog is open.
        final String id = ((DownloadManagerModel) this.downloadList.getData().get(position)).getID();
        AppUtils.createDialog((Context) this.mActivity).title((int) R.string.confirm_delete_video).content((int) R.string.confirm_delete_video_message).positiveText((int) R.string.positive_answer).negativeText((int) R.string.negative_answer).onPositive(new AppDialog.ButtonCallback() {
            public final void onClick(AppDialog appDialog, DialogAction dialogAction) {
                try {
                    // The row is found again: the list may have been re-sorted meanwhile.
                    int position = DownloadManagerActivity.this.indexOf(id);
                    // An entry with no destination path has nothing on disk, so only the list
                    // entry is dropped and the list is saved again.
                    if (((DownloadManagerModel) DownloadManagerActivity.this.downloadList.getData().get(position)).getDestination_path() == null) {
                        DownloadManagerActivity.this.downloadList.getData().remove(position);
                        DownloadManagerActivity.this.adapter.notifyDataSetChanged();
                        if (DownloadManagerActivity.this.downloadList.getData().size() == 0) {
                            DownloadManagerActivity.this.empty_id.setVisibility(View.VISIBLE);
                            // An empty list removes the Download_Data key instead of storing an
                            // empty JSON list, which is what setDownloadsList and DeleteVideos
                            // test with getcontains.
                            PrefHandlerSec.getInstance().RemovingSinglePreference("Download_Data");
                        } else {
                            PrefHandlerSec.getInstance().setPreference("Download_Data", DownloadManagerActivity.this.Gson.toJson(DownloadManagerActivity.this.downloadList));
                        }
                        appDialog.dismiss();
                        return;
                    }
                    // Removes the downloaded file or directory first, then the local thumbnail
                    // when a path is set, and only after that the list entry.
                    FileUtils.deleteFileOrDirectory(new File(((DownloadManagerModel) DownloadManagerActivity.this.downloadList.getData().get(position)).getDestination_path()));
                    if (!AppUtils.isNullOrEmpty(((DownloadManagerModel) DownloadManagerActivity.this.downloadList.getData().get(position)).getImage_Local_Path())) {
                        FileUtils.deleteFileOrDirectory(new File(((DownloadManagerModel) DownloadManagerActivity.this.downloadList.getData().get(position)).getImage_Local_Path()));
                    }
                    DownloadManagerActivity.this.downloadList.getData().remove(position);
                    DownloadManagerActivity.this.adapter.notifyDataSetChanged();
                    if (DownloadManagerActivity.this.downloadList.getData().size() == 0) {
                        DownloadManagerActivity.this.empty_id.setVisibility(View.VISIBLE);
                        PrefHandlerSec.getInstance().RemovingSinglePreference("Download_Data");
                    } else {
                        DownloadManagerActivity.this.empty_id.setVisibility(View.GONE);
                        // Saves the whole remaining in-memory list, replacing what the preference
                        // held.
                        PrefHandlerSec.getInstance().setPreference("Download_Data", DownloadManagerActivity.this.Gson.toJson(DownloadManagerActivity.this.downloadList));
                    }
                    appDialog.dismiss();
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        }).show();
    }

    /**
     * Clears the service's static running flag, marks the row Stop, and resets its percent to 0
     * and its size to "0 KB". The list is persisted so that both the service and later reloads see
     * the Stop state.
     */
    private void StopVideo(int position) {
        DownloadManagerService.running = false;
        ((DownloadManagerModel) this.downloadList.getData().get(position)).setVideo_status(Download.Stop);
        ((DownloadManagerModel) this.downloadList.getData().get(position)).setDownload_percent(0);
        ((DownloadManagerModel) this.downloadList.getData().get(position)).setFolder_size("0 KB");
        PrefHandlerSec.getInstance().setPreference("Download_Data", this.Gson.toJson(this.downloadList));
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Restarts a download once WRITE_EXTERNAL_STORAGE is granted. The entry becomes Start if no
     * stored entry is currently Start, and Queue otherwise. Its percent is reset to 0.
     */
    private void ReplayVideo(final int position) {
        AppUtils.requestPermission(mActivity, "android.permission.WRITE_EXTERNAL_STORAGE", getString(R.string.fixed_app_name), getString(R.string.write_external_storage_permission_needed, getString(R.string.fixed_app_name)), new PermissionCallback() {
            public final void onGranted() {
                // The stored copy, not downloadList, decides whether a download is already
                // running. For example, with stored statuses [End, Start] the loop sets Queue and
                // stops at index 1, while with [End, Stop] the entry stays Start.
                DownloadManagerList downloadManagerList = (DownloadManagerList) DownloadManagerActivity.this.Gson.fromJson(PrefHandlerSec.getInstance().getString("Download_Data", ""), DownloadManagerList.class);
                Download download = Download.Start;
                int i = 0;
                while (i < downloadManagerList.getData().size()) {
                    if (((DownloadManagerModel) downloadManagerList.getData().get(i)).getVideo_status() == Download.Start) {
                        download = Download.Queue;
                        break;
                    }
                    i++;
                }
                ((DownloadManagerModel) DownloadManagerActivity.this.downloadList.getData().get(position)).setVideo_status(download);
                ((DownloadManagerModel) DownloadManagerActivity.this.downloadList.getData().get(position)).setDownload_percent(0);
                // The in-memory list, including the new status, overwrites the stored list before
                // the service is started, so the service reads the updated state.
                PrefHandlerSec.getInstance().setPreference("Download_Data", DownloadManagerActivity.this.Gson.toJson(DownloadManagerActivity.this.downloadList));
                // The adapter refresh is posted through App.mainHandler instead of being called
                // directly inside the permission callback.
                App.mainHandler.post(new Runnable() {
                    public final void run() {
                        DownloadManagerActivity.this.adapter.notifyDataSetChanged();
                    }
                });
                // Starts DownloadManagerService only when it is not already running. When it is
                // running, the entry just waits in the stored list.
                if (!AppUtils.isServiceRunning(DownloadManagerService.class)) {
                    DownloadManagerActivity.this.startService(new Intent(DownloadManagerActivity.this.mActivity, DownloadManagerService.class));
                }
            }
        });
    }

    /**
     * Rebuilds downloadList in place from the Download_Data JSON. An empty or missing string
     * leaves the list empty. A non-empty result is sorted with DateComparator.
     */
    private void Order_List() {
        if (this.downloadList.getData().size() > 0) {
            // Clearing keeps the list object the adapter holds, which a new list would not.
            this.downloadList.getData().clear();
        }
        String string = PrefHandlerSec.getInstance().getString("Download_Data", "");
        if (!AppUtils.isNullOrEmpty(string)) {
            this.downloadList.getData().addAll(((DownloadManagerList) Gson.fromJson(string, DownloadManagerList.class)).getData());
            if (!this.downloadList.getData().isEmpty()) {
                Collections.sort(this.downloadList.getData(), new DateComparator());
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showListMenu(View view, ArrayList<PopupModel> popupList) {
        PopupMenuAdapter popupMenuAdapter = new PopupMenuAdapter(popupList);
        View contentView = getLayoutInflater().inflate(R.layout.popup_window, null);
        ((ListView) contentView.findViewById(R.id.list_item)).setAdapter(popupMenuAdapter);
        popupMenuAdapter.popupWindow = new PopupWindow(this);
        popupMenuAdapter.popupWindow.setContentView(contentView);
        // The value -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height fits the items.
        popupMenuAdapter.popupWindow.setHeight(-2);
        // Width is the measured item width plus 20 percent. For example, a content width of 300 px
        // gives 360 px.
        popupMenuAdapter.popupWindow.setWidth((int) (((double) AppUtils.measureContentWidth(this, popupMenuAdapter)) * 1.2d));
        // Outside touch and focus let a tap outside close the menu, as does the Back key.
        popupMenuAdapter.popupWindow.setOutsideTouchable(true);
        popupMenuAdapter.popupWindow.setFocusable(true);
        // A transparent 1x1 bitmap gives the window a non-null background. On older Android
        // versions PopupWindow needs one before outside touches dismiss it.
        popupMenuAdapter.popupWindow.setBackgroundDrawable(new BitmapDrawable(getApplicationContext().getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        popupMenuAdapter.popupWindow.showAsDropDown(view);
    }

    /**
     * Deletes every entry that is not Start or Queue. The list is reloaded first, and a toast is
     * shown when the preference has no key or yields no entries.
     */
    private void DeleteVideos() {
        if (PrefHandlerSec.getInstance().getcontains("Download_Data", "")) {
            Order_List();
            if (this.downloadList.getData().size() == 0) {
                AppUtils.showToast(getString(R.string.no_video_to_delete));
                return;
            } else {
                AppUtils.createDialog((Context) this.mActivity).title((int) R.string.confirm_delete_video).content((int) R.string.delete_all_downloaded_videos).positiveText((int) R.string.positive_answer).negativeText((int) R.string.negative_answer).onPositive(new AppDialog.ButtonCallback() {
                    public final void onClick(AppDialog appDialog, DialogAction dialogAction) {
                        // Reloads again when the user confirms, because the service may have
                        // changed states while the dialog was open.
                        DownloadManagerActivity.this.Order_List();
                        DownloadManagerList deleteList = new DownloadManagerList();
                        int i = 0;
                        // The index advances only past kept entries. After a removal the next
                        // entry shifts into index i and is checked there. For example, [Start,
                        // End, Stop] keeps Start and moves End and Stop to deleteList.
                        while (i < DownloadManagerActivity.this.downloadList.getData().size()) {
                            if (((DownloadManagerModel) DownloadManagerActivity.this.downloadList.getData().get(i)).getVideo_status() == Download.Start || ((DownloadManagerModel) DownloadManagerActivity.this.downloadList.getData().get(i)).getVideo_status() == Download.Queue) {
                                i++;
                            } else {
                                deleteList.getData().add(DownloadManagerActivity.this.downloadList.getData().get(i));
                                DownloadManagerActivity.this.downloadList.getData().remove(i);
                            }
                        }
                        DownloadManagerActivity.this.adapter.notifyDataSetChanged();
                        if (DownloadManagerActivity.this.downloadList.getData().size() == 0) {
                            DownloadManagerActivity.this.empty_id.setVisibility(View.VISIBLE);
                            PrefHandlerSec.getInstance().RemovingSinglePreference("Download_Data");
                        } else {
                            DownloadManagerActivity.this.empty_id.setVisibility(View.GONE);
                            // The kept Start and Queue entries are saved back before any file is
                            // deleted, so the stored list never names deleted entries.
                            PrefHandlerSec.getInstance().setPreference("Download_Data", DownloadManagerActivity.this.Gson.toJson(DownloadManagerActivity.this.downloadList));
                        }

                        // Files are removed only for the entries taken out. A null or empty path
                        // is skipped, so entries with nothing on disk pass through without error.
                        for (DownloadManagerModel downloadManagerModel : deleteList.getData()) {
                            if (!AppUtils.isNullOrEmpty(downloadManagerModel.getDestination_path())) {
                                FileUtils.deleteFileOrDirectory(new File(downloadManagerModel.getDestination_path()));
                            }
                            if (!AppUtils.isNullOrEmpty(downloadManagerModel.getImage_Local_Path())) {
                                FileUtils.deleteFileOrDirectory(new File(downloadManagerModel.getImage_Local_Path()));
                            }
                        }
                    }
                }).show();
                return;
            }
        }
        // Reached only when getcontains returns false for Download_Data.
        AppUtils.showToast(getString(R.string.no_video_to_delete));
    }

    /**
     * Handles the title-bar ripples. The overflow opens the delete-all menu and the back ripple
     * behaves like the Back key.
     */
    public void onComplete(RippleView ripple) {
        switch (ripple.getId()) {
            case R.id.DownloadManager_Overflow:
                showListMenu(this.ripplesOverflow, this.PopupList);
                return;
            case R.id.ripplesBackButtonDownloadManagerActivity:
                onBackPressed();
                return;

            default:
                return;
        }
    }

    /**
     * Binds downloadList's data to row_download_item rows. List refreshes rely on the list
     * reference passed to the constructor.
     */
    public final class DownloadAdapter extends BaseAdapter {
        private List<DownloadManagerModel> list;
        private LayoutInflater inflater = ((LayoutInflater) DownloadManagerActivity.this.getSystemService("layout_inflater"));

        public DownloadAdapter(List<DownloadManagerModel> mlist) {
            this.list = mlist;
        }

        public final int getCount() {
            return this.list.size();
        }

        /**
         * Returns the position as an Integer, not the model. Click handlers read the list directly
         * by position or by ID.
         */
        public final Object getItem(int i) {
            return Integer.valueOf(i);
        }

        public final long getItemId(int i) {
            return (long) i;
        }

        /**
         * Caches the row's child views in the view tag, so a recycled row is not searched again
         * with findViewById.
         */
        final class DownloadViewHolder {
            TextView duration;
            TextView popupMenu;
            TextView size;
            TextView title;
            SquareProgressBar progressBar;
            RippleView overflow;
            RippleView playRipple;
            RippleView replayRipple;
            RelativeLayout imageParent;
            ImageButton playButton;

            private DownloadViewHolder() {
            }
        }

        @TargetApi(21)
        public final View getView(final int position, View view, ViewGroup parent) {
            final DownloadViewHolder downloadViewHolder;
            // Sizing and progress-bar styling happen only when a row is first inflated. Everything
            // that depends on the entry is set after this block on every bind.
            if (view == null) {
                view = this.inflater.inflate(R.layout.row_download_item, parent, false);
                downloadViewHolder = new DownloadViewHolder();
                downloadViewHolder.title = (TextView) view.findViewById(R.id.tvVideoTitleDownloadRow);
                downloadViewHolder.size = (TextView) view.findViewById(R.id.tvVideoSizeDownloadRow);
                downloadViewHolder.duration = (TextView) view.findViewById(R.id.tvVideoDurationDownloadRow);
                downloadViewHolder.progressBar = (SquareProgressBar) view.findViewById(R.id.ImgvScreenShot);
                downloadViewHolder.imageParent = (RelativeLayout) view.findViewById(R.id.imageParentLayout);
                downloadViewHolder.overflow = (RippleView) view.findViewById(R.id.DownloadRow_Overflow);
                downloadViewHolder.playRipple = (RippleView) view.findViewById(R.id.rippleimgBtnPlay);
                downloadViewHolder.replayRipple = (RippleView) view.findViewById(R.id.rippleimgBtnReplay);
                downloadViewHolder.popupMenu = (TextView) view.findViewById(R.id.DownloadRow_PopupMenu);
                downloadViewHolder.playButton = (ImageButton) view.findViewById(R.id.imgbtnPlayerDownload);
                downloadViewHolder.title.setTypeface(App.typefaceRegular);
                downloadViewHolder.size.setTypeface(App.typefaceLight);
                downloadViewHolder.duration.setTypeface(App.typefaceLight);
                downloadViewHolder.popupMenu.setTypeface(App.typefaceIcons);

                // The thumbnail is 40 percent of the screen width with a 16:9 height. For example,
                // a width of 1080 gives w = 432 and h = 243.
                int w = (int) (App.screenWidth * 0.4);
                int h = (int) (((float) w) * 0.5625f);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(w, h);
                linearLayoutParams.setMargins(10, 10, 10, 10);
                linearLayoutParams.gravity = Gravity.CENTER_VERTICAL | imageGravity;

                downloadViewHolder.imageParent.setLayoutParams(linearLayoutParams);

                // The play button is a square one third of the thumbnail width, 144 px when w is
                // 432, centred in the thumbnail.
                int playButtonParams = w / 3;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(playButtonParams, playButtonParams);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                downloadViewHolder.playButton.setLayoutParams(layoutParams);

                layoutParams = new RelativeLayout.LayoutParams(w, h);
                // When the progress bar's first child is a RelativeLayout, each of its children
                // gets the same w by h size, so the image and the overlays cover the same box.
                if (downloadViewHolder.progressBar.getChildAt(0) instanceof RelativeLayout) {
                    for (int c = 0; c < ((RelativeLayout) downloadViewHolder.progressBar.getChildAt(0)).getChildCount(); c++) {
                        ((RelativeLayout) downloadViewHolder.progressBar.getChildAt(0)).getChildAt(c).setLayoutParams(layoutParams);
                    }
                }
                downloadViewHolder.progressBar.setImage(AppUtils.getDrawable(R.drawable.place_holder));
                // setColor takes a string, so the ARGB int becomes "#" plus 8 hex digits with
                // alpha included. For example, 0xFF112233 gives "#ff112233".
                downloadViewHolder.progressBar.setColor("#" + Integer.toHexString(ContextCompat.getColor(App.appContext, (int) R.color.colorPrimary)));
                downloadViewHolder.progressBar.setWidth(4);
                downloadViewHolder.progressBar.progressView.setStartline(true);
                downloadViewHolder.progressBar.progressView.setCenterline(false);
                downloadViewHolder.progressBar.setClearOnHundred(true);
                // The percent text is centred and sized at half the thumbnail height, which is 121
                // when h is 243, using integer division.
                PercentStyle percentStyle = new PercentStyle(Paint.Align.CENTER, h / 2, true);
                percentStyle.setTextColor(ContextCompat.getColor(App.appContext, (int) R.color.colorPrimary));
                downloadViewHolder.progressBar.setPercentStyle(percentStyle);
                downloadViewHolder.progressBar.setImageScaleType(ImageView.ScaleType.FIT_XY);
                view.setTag(downloadViewHolder);
            } else {
                downloadViewHolder = (DownloadViewHolder) view.getTag();
            }
            // Title and quality are reset on every bind, because a recycled row still shows the
            // previous entry's text.
            downloadViewHolder.title.setText(this.list.get(position).getVideo_title() + " (" + ((DownloadManagerModel) this.list.get(position)).getVideo_quality() + ")");
            downloadViewHolder.duration.setText(AppUtils.formatForDisplay(AppUtils.formatDuration(Long.valueOf(((DownloadManagerModel) this.list.get(position)).getVideo_duration()).longValue())));
            downloadViewHolder.size.setText(AppUtils.formatForDisplay(this.list.get(position).getFolder_size()));

            // Falls back to the placeholder when no image can be decoded from the local thumbnail
            // path.
            Drawable image_Path = Drawable.createFromPath(this.list.get(position).getImage_Local_Path());
            if (image_Path == null) {
                image_Path = AppUtils.getDrawable(R.drawable.place_holder);
            }
            downloadViewHolder.progressBar.setImage(image_Path);

            downloadViewHolder.progressBar.setProgress(this.list.get(position).getDownload_percent());
            // Each status branch sets the grayscale, progress, opacity, button visibility and size
            // color again, so nothing carries over from a row that showed another state. End shows
            // the play button, Stop shows the replay button, Start shows only progress, and Queue
            // shows neither button.
            if (this.list.get(position).getVideo_status() == Download.End) {
                downloadViewHolder.progressBar.setImageGrayscale(false);
                downloadViewHolder.progressBar.showProgress(false);
                downloadViewHolder.progressBar.refresh();
                downloadViewHolder.progressBar.setOpacity(false);
                downloadViewHolder.replayRipple.setVisibility(View.GONE);
                downloadViewHolder.playRipple.setVisibility(View.VISIBLE);
                // The size color is reset to black here and in the Stop and Start branches,
                // because a recycled row may still have the green color that Queue sets.
                downloadViewHolder.size.setTextColor(ContextCompat.getColor(App.appContext, (int) R.color.black));
            } else if (this.list.get(position).getVideo_status() == Download.Stop) {
                downloadViewHolder.progressBar.setImageGrayscale(true);
                downloadViewHolder.progressBar.showProgress(false);
                downloadViewHolder.progressBar.refresh();
                downloadViewHolder.progressBar.setOpacity(false);
                downloadViewHolder.playRipple.setVisibility(View.GONE);
                downloadViewHolder.replayRipple.setVisibility(View.VISIBLE);
                downloadViewHolder.size.setTextColor(ContextCompat.getColor(App.appContext, (int) R.color.black));
            } else if (this.list.get(position).getVideo_status() == Download.Start) {
                downloadViewHolder.progressBar.setImageGrayscale(false);
                downloadViewHolder.progressBar.showProgress(true);
                downloadViewHolder.progressBar.refresh();
                downloadViewHolder.playRipple.setVisibility(View.GONE);
                downloadViewHolder.progressBar.setOpacity(true);
                downloadViewHolder.replayRipple.setVisibility(View.GONE);
                downloadViewHolder.size.setTextColor(ContextCompat.getColor(App.appContext, (int) R.color.black));
            } else if (this.list.get(position).getVideo_status() == Download.Queue) {
                downloadViewHolder.progressBar.setImageGrayscale(true);
                downloadViewHolder.progressBar.showProgress(false);
                downloadViewHolder.progressBar.refresh();
                downloadViewHolder.progressBar.setOpacity(false);
                downloadViewHolder.playRipple.setVisibility(View.GONE);
                downloadViewHolder.replayRipple.setVisibility(View.GONE);
                // Queue entries show the queue label in place of the folder size set above.
                downloadViewHolder.size.setText(DownloadManagerActivity.this.getString(R.string.in_download_queue));
                downloadViewHolder.size.setTextColor(ContextCompat.getColor(App.appContext, (int) R.color.green_light));
            }
            // Listeners are replaced on every bind, so a recycled row's buttons act on the
            // position of the entry now shown.
            downloadViewHolder.playRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                public void onComplete(RippleView ripple) {
                    // Checks that the local video file still exists before playback is attempted.
                    if (new File((String) ((DownloadManagerModel) DownloadAdapter.this.list.get(position)).getVideo_Url_Local()).exists()) {
                        // Playback starts when a network is available or the entry is not
                        // encrypted. Offline, entries whose encrypt value is "yes" get the
                        // no-connection dialog.
                        if (AppUtils.isNetworkAvailable(false) || !"yes".equals(((DownloadManagerModel) DownloadAdapter.this.list.get(position)).getEncrypt())) {
                            Intent intent = new Intent(DownloadManagerActivity.this.mActivity, PlayerActivity.class);
                            intent.setData(Uri.parse((String) ((DownloadManagerModel) DownloadAdapter.this.list.get(position)).getVideo_Url_Local()));
                            DownloadManagerActivity.this.startActivity(intent);
                        } else if (((DownloadManagerModel) DownloadAdapter.this.list.get(position)).getEncrypt().equals("yes")) {
                            AppUtils.createDialog(DownloadManagerActivity.this.mActivity).title((int) R.string.no_connection).content((int) R.string.message_play_video_offline_no_connection).positiveText((int) R.string.confirm).show();
                        }
                    } else {
                        // When the file is gone, the user can download it again. The ID is
                        // captured so the confirm handler can find the current row with indexOf.
                        final String id = ((DownloadManagerModel) DownloadAdapter.this.list.get(position)).getID();
                        AppUtils.createDialog(DownloadManagerActivity.this.mActivity).title((int) R.string.no_file).content((int) R.string.file_has_been_deleted).positiveText((int) R.string.positive_answer).negativeText((int) R.string.negative_answer).onPositive(new AppDialog.ButtonCallback() {
                            public final void onClick(AppDialog appDialog, DialogAction dialogAction) {
                                DownloadManagerActivity.this.ReplayVideo(DownloadManagerActivity.this.indexOf(id));
                            }
                        }).show();
                    }
                }
            });
            downloadViewHolder.replayRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                public final void onComplete(RippleView ripple) {
                    // Uses the position from this bind directly, with no lookup by ID.
                    DownloadManagerActivity.this.ReplayVideo(position);
                }
            });


            // Builds a fresh per-row menu on each tap, with delete and details always present and
            // stop added only while the entry is Start.
            downloadViewHolder.overflow.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                public final void onComplete(RippleView ripple) {
                    ArrayList<PopupModel> adapterPopup = new ArrayList<>();
                    PopupModel deleteVideo = new PopupModel();
                    deleteVideo.setId(R.id.PopupWindow_DownloadManagerActivity_DeleteVideo);
                    deleteVideo.setTitle(DownloadManagerActivity.this.getString(R.string.delete_video));
                    deleteVideo.setIcon(DownloadManagerActivity.this.getString(R.string.icon_font_delete));
                    // The entry's ID travels in video_or_user_id, and PopupMenuAdapter's click
                    // handler finds the entry's row by it when the menu is used.
                    deleteVideo.setVideo_or_user_id(((DownloadManagerModel) DownloadAdapter.this.list.get(position)).getID());
                    adapterPopup.add(deleteVideo);

                    PopupModel redirectPage = new PopupModel();
                    redirectPage.setId(R.id.PopupWindow_DownloadManagerActivity_RedirectPage);
                    redirectPage.setTitle(DownloadManagerActivity.this.getString(R.string.detail_video));
                    redirectPage.setIcon(DownloadManagerActivity.this.getString(R.string.icon_font_description));
                    redirectPage.setVideo_or_user_id(((DownloadManagerModel) DownloadAdapter.this.list.get(position)).getID());
                    adapterPopup.add(redirectPage);

                    if (((DownloadManagerModel) DownloadAdapter.this.list.get(position)).getVideo_status() == Download.Start) {
                        PopupModel stopDownload = new PopupModel();
                        stopDownload.setId(R.id.PopupWindow_DownloadManagerActivity_StopVideo);
                        stopDownload.setTitle(DownloadManagerActivity.this.getString(R.string.stop_download));
                        stopDownload.setIcon(DownloadManagerActivity.this.getString(R.string.icon_font_stop));
                        stopDownload.setVideo_or_user_id(((DownloadManagerModel) DownloadAdapter.this.list.get(position)).getID());
                        adapterPopup.add(stopDownload);
                    }
                    // The menu is anchored to the row's popupMenu text view, not to the overflow
                    // ripple that was tapped.
                    DownloadManagerActivity.this.showListMenu(downloadViewHolder.popupMenu, adapterPopup);
                }
            });

            return view;
        }
    }

    /**
     * Orders entries by the declaration order of the Download constants, then within equal status
     * by getCurrentTimeMillis in descending order, so the newest entry comes first.
     */
    final class DateComparator implements Comparator {
        private DateComparator() {
        }

        public final int compare(Object o, Object obj) {
            int compareTo = ((DownloadManagerModel) o).getVideo_status().compareTo(((DownloadManagerModel) obj).getVideo_status());
            // The operands are swapped for the time comparison, obj before o, which gives the
            // descending order.
            return compareTo == 0 ? ((DownloadManagerModel) obj).getCurrentTimeMillis().compareTo(((DownloadManagerModel) o).getCurrentTimeMillis()) : compareTo;
        }
    }

    /**
     * Backs a menu popup. The popupWindow field is assigned by showListMenu after construction,
     * and it must be set before any item is clicked.
     */
    final class PopupMenuAdapter extends BaseAdapter {
        private ArrayList<PopupModel> popupList;
        private LayoutInflater inflater = ((LayoutInflater) DownloadManagerActivity.this.getSystemService("layout_inflater"));
        private PopupWindow popupWindow;

        PopupMenuAdapter(ArrayList<PopupModel> arrayList) {
            this.popupList = arrayList;
        }

        final class PopupViewHolder {
            TextView title;
            TextView icon;
            LinearLayout layoutParent;

            PopupViewHolder() {
            }
        }

        public final int getCount() {
            return this.popupList.size();
        }

        public final Object getItem(int i) {
            return Integer.valueOf(i);
        }

        public final long getItemId(int i) {
            return (long) i;
        }

        /**
         * Inflates and tags a holder only for new rows, but reads the tag on every call, so
         * recycled rows reuse their holder.
         */
        public final View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = this.inflater.inflate(R.layout.row_popup_menu_items, viewGroup, false);
                PopupViewHolder popupViewHolder = new PopupViewHolder();
                popupViewHolder.title = (TextView) view.findViewById(R.id.tvTitle);
                popupViewHolder.title.setTypeface(App.typefaceRegular);
                popupViewHolder.icon = (TextView) view.findViewById(R.id.ivIcon);
                popupViewHolder.layoutParent = (LinearLayout) view.findViewById(R.id.layout_parent);
                popupViewHolder.icon.setTypeface(App.typefaceIcons);
                view.setTag(popupViewHolder);
            }
            PopupViewHolder popupViewHolder2 = (PopupViewHolder) view.getTag();
            popupViewHolder2.title.setText(((PopupModel) this.popupList.get(i)).getTitle());
            popupViewHolder2.icon.setText(((PopupModel) this.popupList.get(i)).getIcon());
            // The listener is set again on each bind, so a recycled row acts on item i of this
            // bind.
            popupViewHolder2.layoutParent.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // The window is dismissed before the action runs, so any dialog that
                    // DeleteVideo or DeleteVideos opens appears with the menu already closed.
                    PopupMenuAdapter.this.popupWindow.dismiss();
                    // Dispatches on the menu entry id. The per-row actions find their row by the
                    // entry ID in video_or_user_id.
                    if (((PopupModel) PopupMenuAdapter.this.popupList.get(i)).getId() == R.id.PopupWindow_DownloadManagerActivity_DeleteVideos) {
                        DownloadManagerActivity.this.DeleteVideos();
                    } else if (((PopupModel) PopupMenuAdapter.this.popupList.get(i)).getId() == R.id.PopupWindow_DownloadManagerActivity_DeleteVideo) {
                        DownloadManagerActivity.this.DeleteVideo(DownloadManagerActivity.this.indexOf(((PopupModel) PopupMenuAdapter.this.popupList.get(i)).getVideo_or_user_id()));
                    } else if (((PopupModel) PopupMenuAdapter.this.popupList.get(i)).getId() == R.id.PopupWindow_DownloadManagerActivity_RedirectPage) {
                        DownloadManagerActivity.this.RedirectPage(DownloadManagerActivity.this.indexOf(((PopupModel) PopupMenuAdapter.this.popupList.get(i)).getVideo_or_user_id()));
                    } else if (((PopupModel) PopupMenuAdapter.this.popupList.get(i)).getId() == R.id.PopupWindow_DownloadManagerActivity_StopVideo) {
                        DownloadManagerActivity.this.StopVideo(DownloadManagerActivity.this.indexOf(((PopupModel) PopupMenuAdapter.this.popupList.get(i)).getVideo_or_user_id()));
                    }
                }
            });
            return view;
        }
    }
}
