/*
 * Shows one video as a card with its title, duration, recording time and a purchase button whose
 * look depends on the model's financial status and purchase state. The model and the pager
 * position come in through the arguments bundle that newInstance builds, and initializeControls
 * reads them before LoadData fills the text views. While resumed, the fragment listens on the
 * default EventBus. Pausing, or any ChangePlayerFragment event for another position, calls
 * ResetViews to hide the ad image and progress bar and show the duration again. The purchase
 * button starts a payment, reports a pending approval, or asks for login, and the payment result
 * updates both the model and the button.
 */
package org.cyvoza.vidanama.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.andexert.library.RippleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.ChangePlayerFragment;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.VideoDetailActivity;
import org.cyvoza.vidanama.model.VideoListModel;
import org.cyvoza.vidanama.utils.TextViewMaterialIcons;

import unnamed.AppUtils;
import unnamed.ResultListener;

public class PlayerFragment extends Fragment implements View.OnClickListener {
    private ImageView IV_advertisement;

    private RippleView ripplePurchase;
    private TextView TvVideoDuration, TvTimeRecorded, TvTitle, TvPrice;
    private TextViewMaterialIcons IvPurchase;
    private SeekBar mprogressIvAdvertisement;
    /**
     * Used as the SeekBar maximum, so the ad progress runs from 0 to 4000.
     */
    private final int delayAdvertisement = 4000;
    private VideoListModel dataModel;
    private CardView mCardView;
    private boolean VideoRunnable = false;


    /**
     * The keys "DATA" and "POSITION" must match those read in initializeControls and
     * onEventMainThread. A fragment built without this bundle would hit a null getArguments()
     * there and throw.
     */
    public static PlayerFragment newInstance(VideoListModel video, int position) {
        Bundle args = new Bundle();
        args.putSerializable("DATA", video);
        args.putInt("POSITION", position);
        PlayerFragment fragment = new PlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_player, container, false);
        initializeControls(rootView);
        // Must follow initializeControls, which sets dataModel and the text views that LoadData
        // writes into.
        LoadData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with onResume, so a paused fragment gets no events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        ResetViews();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangePlayerFragment changePlayerFragment) {
        // Only fragments at other positions reset. For example, with fragments at positions 0, 1
        // and 2 and an event for position 1, fragments 0 and 2 reset and fragment 1 keeps its
        // state.
        if (changePlayerFragment.getPosition() != getArguments().getInt("POSITION")) {
            ResetViews();
        }
    }


    private void initializeControls(View rootView) {
        dataModel = (VideoListModel) getArguments().getSerializable("DATA");

        IV_advertisement = (ImageView) rootView.findViewById(R.id.fragmentPlayer_IV_advertisement);

        ViewGroup playerFrame = (ViewGroup) rootView.findViewById(R.id.fragmentPlayer_playerFrame);


        //(1080/1920) = 9 / 16 = (.5625)




        mprogressIvAdvertisement = (SeekBar) rootView.findViewById(R.id.fragmentPlayer_progress_IV_Advertisement);
        mprogressIvAdvertisement.setMax(delayAdvertisement);


        // The box is 78% of the screen width at 16:9. For a width of 1080, fwidth is (int) 842.4 =
        // 842 and fheight is (int) 473.625 = 473.
        int fwidth = (int) (App.screenWidth * .78);
        int fheight = (int) (fwidth * .5625f);
        // These are FrameLayout params, so the ad image's parent must be a FrameLayout; the player
        // frame below gets RelativeLayout params for the same reason.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(fwidth, fheight, Gravity.CENTER);
        params.setMargins(0, 0, 0, 0);
        IV_advertisement.setLayoutParams(params);


        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(fwidth, fheight);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        params2.addRule(RelativeLayout.BELOW, R.id.topDivider);
        playerFrame.setLayoutParams(params2);


        IvPurchase = (TextViewMaterialIcons) rootView.findViewById(R.id.fragmentPlayer_ivPurchase);
        TvPrice = (TextView) rootView.findViewById(R.id.fragmentPlayer_tvPrice);
        TvPrice.setTypeface(App.typefaceRegular);
        ripplePurchase = (RippleView) rootView.findViewById(R.id.fragmentPlayer_ripplePurchase);


        TvVideoDuration = (TextView) rootView.findViewById(R.id.fragmentPlayer_Tv_VideoDuration);
        TvTimeRecorded = (TextView) rootView.findViewById(R.id.fragmentPlayer_Tv_timerecorded);
        TvTitle = (TextView) rootView.findViewById(R.id.fragmentPlayer_Tv_title);
        mCardView = (CardView) rootView.findViewById(R.id.cardView);
        RippleView rippleVideoDetail = (RippleView) rootView.findViewById(R.id.fragmentPlayer_ripple_VideoDetail);

        // The branches run in order. A missing status or amount hides the button. "monetary" with
        // "no" shows a buy button with the price, and "monetary" with "waiting" shows the pending
        // state. Anything else, such as a purchased value of "yes", hides it. getPurchased() must
        // be non-null whenever the status is "monetary".
        if (AppUtils.isNullOrEmpty(dataModel.getFinancial_status()) || AppUtils.isNullOrEmpty(dataModel.getAmount())) {
            ripplePurchase.setVisibility(View.GONE);
        } else if (dataModel.getFinancial_status().equals("monetary") && dataModel.getPurchased().equals("no")) {
            ripplePurchase.setVisibility(View.VISIBLE);
            // The ripple's first child is the view that carries the button's background colour.
            ripplePurchase.getChildAt(0).setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorPrimary));
            IvPurchase.setText(getString(R.string.icon_font_add_shopping_cart));
            IvPurchase.setTextColor(ContextCompat.getColor(App.appContext, R.color.white));
            // drop the last character of the amount before appending the currency
            String amount = dataModel.getAmount();
            // For "25000", loc is 4 and the text becomes "2500". The isNullOrEmpty check above
            // rules out a length-0 amount, so loc is never -1.
            int loc = amount.length() - 1;
            amount = amount.substring(0, loc);
            TvPrice.setText(
                    AppUtils.formatForDisplay(amount + " " + getString(R.string.toman))
            );
            TvPrice.setTextColor(ContextCompat.getColor(App.appContext, R.color.white));
        } else if (dataModel.getFinancial_status().equals("monetary") && dataModel.getPurchased().equals("waiting")) {

            ripplePurchase.setVisibility(View.VISIBLE);
            ripplePurchase.getChildAt(0).setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.light_yellow));
            IvPurchase.setText(getString(R.string.icon_font_access_time));
            IvPurchase.setTextColor(ContextCompat.getColor(App.appContext, R.color.video_titles));


            TvPrice.setText(
                    getString(R.string.buy_waiting_for_approval)
            );
            TvPrice.setTextColor(ContextCompat.getColor(App.appContext, R.color.video_titles));


        } else {
            ripplePurchase.setVisibility(View.GONE);
        }

        // Reserves room for the card's elevation to rise to twice its current value.
        mCardView.setMaxCardElevation(mCardView.getCardElevation() * 2);
        TvVideoDuration.setTypeface(App.typefaceUltraLight);
        TvTimeRecorded.setTypeface(App.typefaceUltraLight);
        TvTitle.setTypeface(App.typefaceRegular);


        IV_advertisement.setOnClickListener(this);


        // Opens the detail screen keyed by the video id.
        rippleVideoDetail.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public final void onComplete(RippleView view) {
                Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                intent.putExtra("ID", dataModel.getVideo_id());
                startActivity(intent);
            }
        });


        ripplePurchase.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public final void onComplete(RippleView view) {
                // The "waiting" check comes first, so a pending purchase only shows a toast and
                // never starts a second payment, even for a logged-in user.
                if (dataModel.getPurchased().equals("waiting")) {
                    AppUtils.showToast(R.string.buy_waiting_for_approval);
                } else if (AppUtils.isLoggedIn()) {
                    AppUtils.startPayment(getActivity(), dataModel.getPayment_url(), dataModel.getVideo_id(), new ResultListener() {
                        @Override
                        public final void onResult(String result, boolean success, String bodyResopnse) {

                            // For "verified", the model is marked "yes" before success is checked.
                            // On success, the content URI is taken from data.address when the body
                            // has "data"; a parsing error is only logged. Without success, the
                            // body is shown as a toast. The button is hidden either way.
                            switch (result) {
                                case "verified":
                                    dataModel.setPurchased("yes");
                                    if (success) {
                                        try {
                                            JSONObject bodyJson = new JSONObject(bodyResopnse);
                                            if (bodyJson.has("data"))
                                                dataModel.setContentUri(bodyJson.getJSONObject("data").getString("address"));
                                        } catch (Exception e) {
                                            getActivity();
                                            AppUtils.logException(e);
                                        }
                                    } else {
                                        AppUtils.showToast(getActivity(), bodyResopnse);
                                    }

                                    ripplePurchase.setVisibility(View.GONE);
                                    break;
                                case "waiting":
                                    // Repeats the styling of the initial "waiting" branch so the
                                    // button matches what a fresh load would show.
                                    dataModel.setPurchased("waiting");

                                    ripplePurchase.getChildAt(0).setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.light_yellow));
                                    IvPurchase.setText(getString(R.string.icon_font_access_time));
                                    IvPurchase.setTextColor(ContextCompat.getColor(App.appContext, R.color.video_titles));


                                    TvPrice.setText(getString(R.string.buy_waiting_for_approval));
                                    TvPrice.setTextColor(ContextCompat.getColor(App.appContext, R.color.video_titles));
                                    break;
                                case "error":


                                    break;
                            }
                        }
                    });

                } else {
                    AppUtils.showLoginDialog(getActivity());
                }
            }
        });


    }

    private void LoadData() {
        // The duration string is parsed as a long. A non-numeric value throws
        // NumberFormatException and aborts onCreateView.
        TvVideoDuration.setText(AppUtils.formatForDisplay(AppUtils.formatDuration(Long.valueOf(dataModel.getDuration()))));
        TvTimeRecorded.setText(AppUtils.formatForDisplay(dataModel.getTimerecorded()));
        TvTitle.setText(AppUtils.formatForDisplay(dataModel.getTitle()));
    }

    private void initializePlayer(String VideoUri) {
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }


    /**
     * Returns null until onCreateView has run.
     */
    public CardView getCardView() {
        return mCardView;
    }


    private void status_Advertisement(boolean startAdvertising) {
        TvVideoDuration.setVisibility(View.GONE);
    }


    private void status_playVideo_start() {
        TvVideoDuration.setVisibility(View.GONE);
    }

    /**
     * Restores the idle look: ad image and progress bar hidden, duration visible, VideoRunnable
     * set to true.
     */
    private void ResetViews() {
        mprogressIvAdvertisement.setVisibility(View.GONE);
        VideoRunnable = true;
        IV_advertisement.setVisibility(View.GONE);
        TvVideoDuration.setVisibility(View.VISIBLE);
    }
}
