/*
 * Fetches the home panel from AppConfig.homePanelUrl, parses the JSON body with Gson into a
 * ModulesPage, and turns each usable module into a View that is shown as one row of listViewMain
 * through ViewListAdapter. onAttach stores the host activity first, then onCreateView looks up and
 * wires every control before it starts the first load, because the request callbacks use those
 * fields. The PullToResfresh flag is shared between the swipe listener and the request callbacks:
 * it decides whether the centre spinner appears and is cleared once a response is handled. Failed
 * requests, a missing network and unparseable data all end by showing the connection-error layout,
 * whose retry restarts the host activity.
 */
package org.cyvoza.vidanama.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.MainActivity;
import org.cyvoza.vidanama.components.EighthComponent;
import org.cyvoza.vidanama.components.FifthComponent;
import org.cyvoza.vidanama.components.FirstComponent;
import org.cyvoza.vidanama.components.ForthComponent;
import org.cyvoza.vidanama.components.SecondComponent;
import org.cyvoza.vidanama.components.SeventhComponent;
import org.cyvoza.vidanama.components.SixthComponent;
import org.cyvoza.vidanama.components.ThirdComponent;
import org.cyvoza.vidanama.model.VideoListModel;
import org.cyvoza.vidanama.utils.CustomListView;
import org.cyvoza.vidanama.utils.CustomSwipeToRefresh;
import org.cyvoza.vidanama.webservices.Data_ModulesPage;
import org.cyvoza.vidanama.webservices.Module_data_modules_page;
import org.cyvoza.vidanama.webservices.ModulesPage;

import unnamed.AppConfig;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.ResponseCallback;
import unnamed.TrackInfo;
import unnamed.ViewListAdapter;
import unnamed.AppUtils;

/**
 * Every view field is null until initializeControlls runs, so nothing that touches them may run
 * before onCreateView.
 */
public class MainFragment extends Fragment {
    private CustomListView listViewMain;
    private Activity mActivity;
    /**
     * Holds one View per rendered module, in the order the server lists the modules; it is cleared
     * and refilled on each successful parse, and ViewListAdapter is given this same list.
     */
    private List<View> objectList;
    private TextView tvEmpty;
    private TextView empty_icon_ConnectionError;
    private RelativeLayout empty_LayoutParent;
    private TextView empty_tvConnectionError;
    private CustomSwipeToRefresh swipeView;
    private SpinKitView PB_Loading;
    /**
     * Set to true by the swipe gesture before the request starts, so onStart can skip the centre
     * spinner while the swipe indicator is already showing; onFailure and the end of
     * arrangeMainList set it back to false.
     */
    private boolean PullToResfresh = false;

    /**
     * The activity is kept for component constructors, toasts and the retry restart; if the
     * context is not an Activity, mActivity stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Controls must be looked up and wired before setMainListAdapter, since its callbacks
        // write to listViewMain, swipeView, PB_Loading and the empty views.
        initializeControlls(view);
        setMainListAdapter();
        return view;
    }

    /**
     * Finds every view in the inflated layout, applies typefaces and layout params, and installs
     * the refresh, scroll and retry listeners; any exception is logged and the rest of the setup
     * is skipped.
     */
    void initializeControlls(View v) {
        try {
            objectList = new ArrayList<>();
            PB_Loading = (SpinKitView) v.findViewById(R.id.progress_view);
            // The loading spinner is given wrap-content params centred on both axes, so it sits in
            // the middle of its RelativeLayout parent.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            PB_Loading.setLayoutParams(layoutParams);

            swipeView = (CustomSwipeToRefresh) v.findViewById(R.id.swipe);
            // The swipe indicator cycles through these four colour resources while refreshing.
            swipeView.setColorSchemeResources(R.color.green1, R.color.green2, R.color.green3, R.color.green4);
            swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // The flag is set before the request starts, so onStart sees it and leaves the
                    // centre spinner hidden.
                    PullToResfresh = true;
                    setMainListAdapter();
                }
            });
            listViewMain = (CustomListView) v.findViewById(R.id.listViewMain);
            listViewMain.setOnScrollListener(new AbsListView.OnScrollListener() {
                // Starts at 0 and belongs to this listener instance; each onScroll compares
                // against it to tell the scroll direction.
                private int previousFirstItem;

                @Override
                public final void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                           int totalItemCount) {
                    // Pull-to-refresh is allowed only when the list is at its very top: position 0
                    // is first and its top edge is at 0. With first position 0 but a child top of
                    // -12, enable stays false, so a downward drag scrolls the list instead of
                    // refreshing. With no child views it also stays false.
                    boolean enable = false;
                    if (listViewMain != null && listViewMain.getChildCount() > 0) {
                        // check if the first item of the list is visible
                        boolean firstItemVisible = listViewMain.getFirstVisiblePosition() == 0;
                        // check if the top of the first item is visible
                        boolean topOfFirstItemVisible = listViewMain.getChildAt(0).getTop() == 0;
                        // enabling or disabling the refresh layout
                        enable = firstItemVisible && topOfFirstItemVisible;
                    }
                    swipeView.setEnabled(enable);

                    // The floating menu is toggled only when the current activity is a
                    // MainActivity. For example, a first visible item going from 3 to 5 hides the
                    // menu, 5 to 4 shows it, and an unchanged index leaves it as it is.
                    if (AppUtils.getCurrentActivity() instanceof MainActivity) {
                        if (firstVisibleItem > previousFirstItem) {
                            // Scrolling down
                            ((MainActivity) getActivity()).floating_action_menu.hideMenu();
                        } else if (firstVisibleItem < previousFirstItem) {
                            // Scrolling up
                            ((MainActivity) getActivity()).floating_action_menu.showMenu();
                        }
                    }
                    // Stored after the comparison so the next callback measures direction against
                    // this one.
                    previousFirstItem = firstVisibleItem;
                }
            });
            // One MATCH_PARENT params object, centred in the parent, is shared by tvEmpty and the
            // connection-error layout.
            RelativeLayout.LayoutParams paramsFillWithWrap = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            paramsFillWithWrap.addRule(RelativeLayout.CENTER_IN_PARENT);
            tvEmpty = (TextView) v.findViewById(R.id.tvEmpty);
            tvEmpty.setTypeface(App.typefaceRegular);
            tvEmpty.setText(getString(R.string.no_items));
            tvEmpty.setLayoutParams(paramsFillWithWrap);

            //empty view
            empty_LayoutParent = (RelativeLayout) v.findViewById(R.id.layoutNoConnection);
            empty_icon_ConnectionError = (TextView) v.findViewById(R.id.icon_ConnectionError);
            empty_tvConnectionError = (TextView) v.findViewById(R.id.tvConnectionError);
            RippleView retry = (RippleView) v.findViewById(R.id.rippleRetry);
            Button btnRetry = (Button) v.findViewById(R.id.btnRetry);

            empty_LayoutParent.setLayoutParams(paramsFillWithWrap);
            // The error layout starts hidden. Within this file this is its only GONE call; the
            // failure paths only show it, and recovery goes through the retry restart below.
            empty_LayoutParent.setVisibility(View.GONE);
            empty_icon_ConnectionError.setTypeface(App.typefaceIcons);
            empty_tvConnectionError.setTypeface(App.typefaceRegular);
            btnRetry.setTypeface(App.typefaceMedium);

            // On retry, if AppUtils.isNetworkAvailable(true) reports a network, the host activity
            // is started again with its own intent, the transition animation is suppressed and the
            // old activity finishes, so the whole screen and this fragment are rebuilt. With no
            // network, the tap does nothing here.
            retry.setOnRippleCompleteListener(new com.andexert.library.RippleView.OnRippleCompleteListener() {

                @Override
                public void onComplete(RippleView rippleView) {
                    if (AppUtils.isNetworkAvailable(true)) {
                        startActivity(mActivity.getIntent());
                        mActivity.overridePendingTransition(0, 0);
                        mActivity.finish();
                    }
                }
            });
        } catch (Exception ex) {
            mActivity.getApplicationContext();
            // A failure partway through leaves the fields assigned so far set and the rest null;
            // the exception goes to AppUtils.logException.
            AppUtils.logException(ex);
        }
    }

    /**
     * Loads the home panel asynchronously. With a network it issues a GET and routes the outcome
     * to the callbacks; without one it makes no request and just stops the swipe indicator and
     * shows the error layout.
     */
    private void setMainListAdapter() {
        if (AppUtils.isNetworkAvailable(false)) {
            ApiRequester.getInstance().request(AppConfig.homePanelUrl, ApiRequester.GET, new ResponseCallback() {
                @Override
                public void onStart() {
                    // The centre spinner is shown only for loads that did not start from a swipe
                    // gesture.
                    if (!PullToResfresh)
                        PB_Loading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(ApiResult result) {
                    // On success, arrangeMainList does all the list building and resets the
                    // loading indicators.
                    arrangeMainList(result);
                }

                @Override
                public void onFailure(ApiResult fail) {
                    // On failure the list is emptied, the error layout gets the error icon and
                    // message, the response body is shown as a toast, and both loading indicators
                    // and the pull flag are reset.
                    listViewMain.setAdapter(null);
                    empty_LayoutParent.setVisibility(View.VISIBLE);
                    empty_icon_ConnectionError.setText(getString(R.string.icon_font_error));
                    empty_tvConnectionError.setText(getString(R.string.error_receiving_data_from_server));
                    AppUtils.showToast(mActivity, AppUtils.bodyToString(fail.body));
                    swipeView.setRefreshing(false);
                    PullToResfresh = false;
                    PB_Loading.setVisibility(View.GONE);
                }
            });
        } else {
            // The error texts are not set here, so they keep whatever the layout or an earlier
            // failure left in them.
            swipeView.setRefreshing(false);
            empty_LayoutParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the response, builds a View for each module whose model is Contents or Channels and
     * whose data list is not empty, picking a component by the module's layout string, then shows
     * all views through a new ViewListAdapter. Null data, a server code and exceptions each lead
     * to the error layout, and the indicators are reset at the end in every case.
     */
    private void arrangeMainList(ApiResult response) {
        try {
            View moduleView;
            // Gson returns null for an empty body, and that case is handled by the else branch
            // further down.
            ModulesPage contentPage = new Gson().fromJson(AppUtils.bodyToString(response.body), ModulesPage.class);
            if (contentPage != null && contentPage.getData() != null) {
                // The adapter is detached and objectList cleared before rebuilding, so a refresh
                // replaces the rows instead of appending to them.
                listViewMain.setAdapter(null);
                objectList.clear();
                for (Data_ModulesPage data : contentPage.getData()) {
                    // Modules of any other model are dropped without producing a row.
                    if (data.getModule().getModel().equals("Contents") || data.getModule().getModel().equals("Channels")) {
                        // A module with null or empty data also produces no row.
                        if (data.getModule_data() != null && data.getModule_data().size() > 0) {
                            // The switch has no default, so a layout string that matches no case
                            // adds nothing to objectList.
                            switch (data.getModule().getLayout()) {
                                // Builds three index-aligned lists with one entry per item; for
                                // example, three items give MID, MTitle and MScreenshot three
                                // entries each. MScreenshot is a raw List because it holds the
                                // whole first screenshot object for Contents but the photo object
                                // for Channels.
                                case "banner":
                                    FirstComponent main = new FirstComponent(mActivity);
                                    String model = data.getModule().getModel();
                                    List<String> MID = new ArrayList<>();
                                    List<String> MTitle = new ArrayList<>();
                                    List MScreenshot = new ArrayList<>();
                                    for (Module_data_modules_page moduleModel : data.getModule_data()) {
                                        MID.add(moduleModel.getId());
                                        MTitle.add(moduleModel.getTitle().trim());
                                        switch (model) {
                                            case "Contents": // age contentha
                                                MScreenshot.add(moduleModel.getScreenshots().get(0));
                                                break;
                                            case "Channels": // age channelha
                                                MScreenshot.add(moduleModel.getPhoto());
                                                break;
                                        }
                                    }

                                    // The argument order is screenshots, model, titles, ids, which
                                    // differs from the order the lists were built in.
                                    moduleView = main.populate(MScreenshot, model, MTitle, MID);
                                    objectList.add(moduleView);
                                    break;

                                // Each item becomes one VideoListModel whatever the module model.
                                // Fields are copied one to one, the timestamp is formatted through
                                // AppUtils, and the screenshot is the size320 of the first
                                // screenshot, or "" when there is none.
                                case "big_horizontal_pager":
                                    SeventhComponent BigHorizantalPaper = new SeventhComponent((AppCompatActivity) mActivity);
                                    List<VideoListModel> videoModelList = new ArrayList<>();
                                    for (Module_data_modules_page moduleModel : data.getModule_data()) {
                                        VideoListModel videoModel = new VideoListModel(true, false);
                                        videoModel.setVideo_id(moduleModel.getId());
                                        videoModel.setTimerecorded(AppUtils.formatTimestamp(moduleModel.getTimestamp()));
                                        videoModel.setFinancial_status(moduleModel.getFinancial_status());
                                        videoModel.setPurchased(moduleModel.getPurchased());
                                        videoModel.setAmount(moduleModel.getAmount());
                                        videoModel.setDuration(moduleModel.getDuration());
                                        if (moduleModel.getScreenshots() != null && moduleModel.getScreenshots().size() > 0) {
                                            videoModel.setScreenshot(moduleModel.getScreenshots().get(0).getSize320());
                                        } else
                                            videoModel.setScreenshot("");
                                        videoModel.setContentUri(moduleModel.getAddress());
                                        videoModel.setPayment_url(moduleModel.getPayment_url());
                                        videoModel.setTitle(moduleModel.getTitle());
                                        videoModelList.add(videoModel);
                                    }
                                    moduleView = BigHorizantalPaper.createPagerView(videoModelList);
                                    objectList.add(moduleView);
                                    break;

                                // Title, description and id are collected for every item. Price,
                                // duration, financial status, purchase state and timestamp are
                                // filled only for Contents, so a Channels module with four items
                                // yields four titles and screenshots but empty lists for the rest.
                                // The component receives lists of differing lengths in that case.
                                case "hscroll_tiny_full":
                                    SecondComponent PagerSmallHorizontal = new SecondComponent(mActivity);
                                    List<String> PageSmallTitle = new ArrayList<>();
                                    List<String> PageSmallDescription = new ArrayList<>();
                                    List<String> ID = new ArrayList<>();
                                    List<String> SmallPageScreenShot = new ArrayList<>();
                                    List<String> PageSmallDuration = new ArrayList<>();
                                    List<String> PageSmallPurchased = new ArrayList<>();
                                    List<String> PageSmallPrice = new ArrayList<>();
                                    List<String> PageSmallVisited = new ArrayList<>();
                                    List<Long> SmallPageTimestamp = new ArrayList<>();
                                    String SmallPaperModel = data.getModule().getModel();
                                    for (Module_data_modules_page moduleModel : data.getModule_data()) {
                                        PageSmallTitle.add(moduleModel.getTitle().trim());
                                        PageSmallDescription.add(moduleModel.getDescription().trim());
                                        ID.add(moduleModel.getId());
                                        switch (data.getModule().getModel()) {
                                            case "Contents":
                                                // The lists are filled by getter, not by their
                                                // names: PageSmallPurchased receives the financial
                                                // status and PageSmallVisited receives the purchased
                                                // value.
                                                PageSmallPurchased.add(moduleModel.getFinancial_status());
                                                PageSmallPrice.add(moduleModel.getAmount());
                                                PageSmallVisited.add(moduleModel.getPurchased());
                                                PageSmallDuration.add(moduleModel.getDuration());
                                                // For Contents items the first screenshot is read
                                                // directly, so an item without screenshots throws
                                                // here and lands in the catch at the end, which
                                                // shows the error layout instead of the list.
                                                SmallPageScreenShot.add(moduleModel.getScreenshots().get(0).getSize320());
                                                SmallPageTimestamp.add(moduleModel.getTimestamp());
                                                break;
                                            case "Channels":
                                                SmallPageScreenShot.add(moduleModel.getPhoto().getSize320());
                                                break;
                                        }
                                    }
                                    // Module id, module title and the limit from the module
                                    // options go first, then the per-item lists, then the literal
                                    // "-1".
                                    moduleView = PagerSmallHorizontal.populate(data.getModule().getId(),
                                            data.getModule().getTitle(), data.getModule_options().getLimit(),
                                            SmallPageScreenShot, PageSmallTitle, SmallPaperModel, ID,
                                            SmallPageTimestamp, PageSmallDuration, PageSmallPurchased, PageSmallPrice,
                                            PageSmallVisited, "-1");
                                    objectList.add(moduleView);
                                    break;

                                // Title, description, visited value, id and payment URL are
                                // collected for every item; financial status, price, purchase
                                // state, duration and a Contents screenshot only for Contents
                                // items; Channels contribute their photo's size320.
                                case "hscroll_big":
                                    ThirdComponent HorizontalBig = new ThirdComponent(mActivity);
                                    String HorizantalBigModel = data.getModule().getModel();
                                    List<String> HorizantalBigTitle = new ArrayList<>();
                                    List<String> HorizantalBigDescription = new ArrayList<>();
                                    List<String> HorizantalBigscreenshots = new ArrayList<>();
                                    List<String> HorizantalBigID = new ArrayList<>();
                                    List<String> HorizantalBigVisited = new ArrayList<>();
                                    List<String> HorizantalBigPurchased = new ArrayList<>();
                                    List<String> HorizantalBigPrice = new ArrayList<>();
                                    List<String> HorizantalBigDuration = new ArrayList<>();
                                    List<String> HorizantalBigIsPaid = new ArrayList<>();
                                    List<String> HorizantalBigPaymentUrl = new ArrayList<>();
                                    for (Module_data_modules_page moduleModel : data.getModule_data()) {
                                        HorizantalBigTitle.add(moduleModel.getTitle().trim());
                                        HorizantalBigDescription.add(moduleModel.getDescription().trim());
                                        HorizantalBigVisited.add(moduleModel.getVisited());
                                        HorizantalBigID.add(moduleModel.getId());
                                        HorizantalBigPaymentUrl.add(moduleModel.getPayment_url());
                                        switch (HorizantalBigModel) {
                                            case "Contents":
                                                HorizantalBigIsPaid.add(moduleModel.getFinancial_status());
                                                HorizantalBigPrice.add(moduleModel.getAmount());
                                                HorizantalBigPurchased.add(moduleModel.getPurchased());
                                                HorizantalBigDuration.add(moduleModel.getDuration());
                                                HorizantalBigscreenshots.add(moduleModel.getScreenshots().get(0).getSize320());
                                                break;
                                            case "Channels":
                                                HorizantalBigscreenshots.add(moduleModel.getPhoto().getSize320());
                                                break;
                                        }
                                    }
                                    // The argument order here is not the order the lists were
                                    // declared in; for example, durations come before the
                                    // financial-status list.
                                    moduleView = HorizontalBig.returnThirdType(data.getModule().getId(),
                                            data.getModule().getTitle(), data.getModule_options().getLimit(),
                                            HorizantalBigscreenshots, HorizantalBigTitle, HorizantalBigDescription,
                                            HorizantalBigModel, HorizantalBigID, HorizantalBigVisited,
                                            HorizantalBigDuration, HorizantalBigIsPaid, HorizantalBigPrice,
                                            HorizantalBigPurchased, HorizantalBigPaymentUrl, "-1");
                                    objectList.add(moduleView);
                                    break;

                                // Only ids and screenshot URLs are gathered per item; the
                                // component also receives the model and the module title, but no
                                // limit.
                                case "hscroll_tiny":
                                    ForthComponent forthComponent = new ForthComponent(mActivity);
                                    String PageSmallModel = data.getModule().getModel();
                                    List<String> IdgS = new ArrayList<>();
                                    List<String> ScreenshotsS = new ArrayList<>();
                                    for (Module_data_modules_page moduleModel : data.getModule_data()) {
                                        IdgS.add(moduleModel.getId());
                                        switch (PageSmallModel) {
                                            case "Contents":
                                                ScreenshotsS.add(moduleModel.getScreenshots().get(0).getSize320());
                                                break;
                                            case "Channels":
                                                ScreenshotsS.add(moduleModel.getPhoto().getSize320());
                                                break;
                                        }
                                    }
                                    moduleView = forthComponent.populate(PageSmallModel, data.getModule().getTitle(),
                                            ScreenshotsS, IdgS);
                                    objectList.add(moduleView);
                                    break;

                                // DescriptionLL is filled with item titles, not descriptions;
                                // likes are read for every item, and the payment fields only for
                                // Contents.
                                case "hscroll_tiny_titleOnly":
                                    SixthComponent paperLabel = new SixthComponent(mActivity);
                                    List<String> DescriptionLL = new ArrayList<>();
                                    List<String> ImageAddressLL = new ArrayList<>();
                                    List<String> IdLL = new ArrayList<>();
                                    List<String> LikeLL = new ArrayList<>();
                                    List<String> DurationLL = new ArrayList<>();
                                    List<String> isPaidLL = new ArrayList<>();
                                    List<String> PurchasedLL = new ArrayList<>();
                                    List<String> PriceLL = new ArrayList<>();
                                    String LLmodel = data.getModule().getModel();
                                    for (Module_data_modules_page moduleModel : data.getModule_data()) {
                                        DescriptionLL.add(moduleModel.getTitle().trim());
                                        IdLL.add(moduleModel.getId());
                                        LikeLL.add(moduleModel.getLikes());
                                        switch (LLmodel) {
                                            case "Contents":
                                                isPaidLL.add(moduleModel.getFinancial_status());
                                                PriceLL.add(moduleModel.getAmount());
                                                PurchasedLL.add(moduleModel.getPurchased());
                                                DurationLL.add(moduleModel.getDuration());
                                                ImageAddressLL.add(moduleModel.getScreenshots().get(0).getSize320());
                                                break;
                                            case "Channels":
                                                ImageAddressLL.add(moduleModel.getPhoto().getSize320());
                                                break;
                                        }
                                    }
                                    // Module id, title and limit go first, then the lists, ending
                                    // with the literal "-1".
                                    moduleView = paperLabel.createView(data.getModule().getId(),
                                            data.getModule().getTitle(), data.getModule_options().getLimit(),
                                            ImageAddressLL, DescriptionLL, LLmodel, IdLL, LikeLL, DurationLL,
                                            isPaidLL, PriceLL, PurchasedLL, "-1");
                                    objectList.add(moduleView);
                                    break;

                                // Timestamps are collected here as Long values, and only for
                                // Contents items, alongside their payment fields and duration.
                                case "vscroll_exp":
                                    FifthComponent vscrollExtended = new FifthComponent(mActivity);
                                    String vscrollExtendedModel = data.getModule().getModel();
                                    List<String> vscrollExtendedTitle = new ArrayList<>();
                                    List<String> vscrollExtendedDescription = new ArrayList<>();
                                    List<String> vscrollExtendedscreenshots = new ArrayList<>();
                                    List<String> vscrollExtendedID = new ArrayList<>();
                                    List<String> vscrollExtendedDuration = new ArrayList<>();
                                    List<String> vscrollExtendedIsPaid = new ArrayList<>();
                                    List<String> vscrollExtendedPurchased = new ArrayList<>();
                                    List<String> vscrollExtendedPrice = new ArrayList<>();
                                    List<Long> vscrollExtendedTimestamp = new ArrayList<>();
                                    for (Module_data_modules_page moduleModel : data.getModule_data()) {
                                        vscrollExtendedTitle.add(moduleModel.getTitle().trim());
                                        vscrollExtendedDescription.add(moduleModel.getDescription().trim());
                                        vscrollExtendedID.add(moduleModel.getId());
                                        switch (vscrollExtendedModel) {
                                            case "Contents":
                                                vscrollExtendedIsPaid.add(moduleModel.getFinancial_status());
                                                vscrollExtendedPrice.add(moduleModel.getAmount());
                                                vscrollExtendedPurchased.add(moduleModel.getPurchased());
                                                vscrollExtendedDuration.add(moduleModel.getDuration());
                                                vscrollExtendedscreenshots.add(moduleModel.getScreenshots().get(0).getSize320());
                                                vscrollExtendedTimestamp.add(moduleModel.getTimestamp());
                                                break;
                                            case "Channels":
                                                vscrollExtendedscreenshots.add(moduleModel.getPhoto().getSize320());
                                                break;
                                        }
                                    }

                                    // The call passes the module id and title, the screenshot and
                                    // title lists, the model, ids, timestamps, the four
                                    // Contents-only lists and the literal "-1".
                                    moduleView = vscrollExtended.bind(data.getModule().getId(), data.getModule().getTitle(),
                                            vscrollExtendedscreenshots, vscrollExtendedTitle, vscrollExtendedModel,
                                            vscrollExtendedID, vscrollExtendedTimestamp, vscrollExtendedDuration,
                                            vscrollExtendedIsPaid, vscrollExtendedPrice, vscrollExtendedPurchased,
                                            "-1");
                                    objectList.add(moduleView);
                                    break;

                                // Builds one TrackInfo per item whatever the module model, and the
                                // fields carry other data than their names suggest: title holds
                                // the item id, subtitle the size96 avatar URL, description the
                                // display name, imageUrl the item title and mediaUri the follow
                                // state.
                                case "horizontal_suggest_follow":
                                    EighthComponent suggestedView = new EighthComponent(mActivity);
                                    List<TrackInfo> trackinfo = new ArrayList<>();
                                    for (Module_data_modules_page moduleModel : data.getModule_data()) {
                                        TrackInfo obj = new TrackInfo();
                                        obj.title = moduleModel.getId();
                                        obj.subtitle = moduleModel.getUsers().getAvatar().getSize96();
                                        //format the publisher name
                                        String Name = AppUtils.isNullOrEmpty(moduleModel.getUsers().getName()) ? "" : moduleModel.getUsers().getName().trim();
                                        String Family = AppUtils.isNullOrEmpty(moduleModel.getUsers().getFamily()) ? "" : moduleModel.getUsers().getFamily().trim();
                                        String fullName = Name + " " + Family;
                                        if (AppUtils.isNullOrEmpty(fullName)) {
                                            fullName = "(" + moduleModel.getUsers().getNickname().trim() + ")";

                                        }
                                        obj.description = (fullName);
                                        obj.imageUrl = moduleModel.getTitle();
                                        obj.mediaUri = moduleModel.getIsFollowed();
                                        trackinfo.add(obj);
                                    }
                                    moduleView = suggestedView.createView(data.getModule().getTitle(), trackinfo);
                                    objectList.add(moduleView);
                                    break;
                            }
                        }
                    }
                }
                // tvEmpty is shown when no module produced a row, for example when every module
                // had another model or empty data.
                if (objectList.size() == 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                }
                // A new adapter over objectList is created on every successful parse.
                listViewMain.setAdapter(new ViewListAdapter(objectList));
            } else {
                // A null page is treated as code 0. Code -1 only shows the error layout, leaving
                // its texts and showing no toast; any other code also sets the error icon and
                // message and toasts the response.
                int code = contentPage != null ? contentPage.getCode() : 0;
                if (code == -1) {
                    empty_LayoutParent.setVisibility(View.VISIBLE);
                    listViewMain.setAdapter(null);
                } else {
                    listViewMain.setAdapter(null);
                    empty_LayoutParent.setVisibility(View.VISIBLE);
                    empty_icon_ConnectionError.setText(getString(R.string.icon_font_error));
                    empty_tvConnectionError.setText(getString(R.string.error_receiving_data_from_server));
                    AppUtils.showToast(mActivity, AppUtils.bodyToString(response));
                }
            }
        } catch (Exception ex) {
            // The raw body is attached to the ACRA report as custom data before the exception is
            // logged. Views added to objectList before the failure are not displayed, since the
            // adapter was already set to null, and the next successful parse clears them.
            ACRA.getErrorReporter().putCustomData("Exception_MainFragment", response.body);
            getContext();
            AppUtils.logException(ex);
            empty_LayoutParent.setVisibility(View.VISIBLE);
            empty_icon_ConnectionError.setText(getString(R.string.icon_font_error));
            empty_tvConnectionError.setText(getString(R.string.error_receiving_data_from_server));
        }
        // Reached after success, server-code failure and caught exceptions alike, so the swipe
        // indicator, the pull flag and the centre spinner are reset whenever a response arrives
        // here.
        swipeView.setRefreshing(false);
        PullToResfresh = false;
        PB_Loading.setVisibility(View.GONE);
    }

}
