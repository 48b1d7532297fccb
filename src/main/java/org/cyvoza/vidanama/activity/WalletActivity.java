/*
 * Shows the wallet in two chained requests, each step starting only when the previous one
 * succeeds. The status reply goes through BackgroundJobs.saveWalletStatus, and the stored
 * WALLET_ACTIVE flag decides what follows: an active wallet leads to a token request, then the
 * page load in the WebView. Every failure, and an inactive wallet, ends in showMessage, which
 * hides the spinner and web view and shows text instead. The spinner shown at the start stays up
 * until the page first finishes or a message replaces it.
 */
package org.cyvoza.vidanama.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.utils.MySharedPreferences;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.BackgroundJobs;
import unnamed.ResponseCallback;

/**
 * The user's wallet as the server reports it. The wallet state is fetched first
 * (AppConfig.walletUrl: data.activity, data.payment_method, stored as WALLET_ACTIVE and
 * METHOD_WALLET like the start-up check does); an active wallet is then shown as the site's wallet
 * page (AppConfig.walletAddFundUrl), opened with a web token (AppConfig.webTokenUrl, data.token)
 * in the "X-Token" header as the drawer does for the browser. The app itself takes no payment here:
 * whatever the page shows, nothing is reported as paid.
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener {

    private DrawerLayout Drawer;
    /**
     * tvMessage and webView are never shown together: showMessage hides the web view, and the web
     * view is shown only on the token path.
     */
    private TextView tvTitle, tvMessage;
    private WebView webView;
    private SpinKitView PB_Loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        AppUtils.setupActivity(this);
        initializeControlls();
        LoadWallet();
    }

    private void setContentView() {
        FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.activity_frame);
        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(R.layout.activity_wallet, mFrameLayout, false);
        if (mFrameLayout != null) {
            mFrameLayout.addView(activityView);
        }
    }

    private void initializeControlls() {
        findViewById(R.id.llMenu_WalletActivity).setOnClickListener(this);
        final RippleView ripplesBackButton = (RippleView) findViewById(R.id.ripplesBackButtonWalletActivity);
        ripplesBackButton.setVisibility(AppConfig.backButtonVisibility);
        ripplesBackButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvTitleWalletActivity);
        tvTitle.setTypeface(App.typefaceMedium);
        tvTitle.setText(AppUtils.formatForDisplay(getString(R.string.wallet)));
        tvMessage = (TextView) findViewById(R.id.tvMessageWalletActivity);
        tvMessage.setTypeface(App.typefaceRegular);
        tvMessage.setVisibility(View.GONE);
        PB_Loading = (SpinKitView) findViewById(R.id.progress_view);

        webView = (WebView) findViewById(R.id.WV_wallet);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage stay on for the wallet page. No-cache makes each opening
        // fetch the page again rather than show a stored copy.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner started in LoadWallet stays visible through the token request and
                // until this first page load ends.
                PB_Loading.setVisibility(View.GONE);
            }
        });
        // Stays hidden until a token has arrived.
        webView.setVisibility(View.GONE);
    }

    private void LoadWallet() {
        // Offline, the error text is shown at once and no request is made.
        if (!AppUtils.isNetworkAvailable(true)) {
            showMessage(getString(R.string.error_receiving_data_from_server));
            return;
        }
        PB_Loading.setVisibility(View.VISIBLE);
        ApiRequester.getInstance().request(AppConfig.walletUrl, ApiRequester.GET, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                // The decision reads the flag just stored from this reply, not the reply itself.
                // The flag defaults to false, so if nothing was stored the not-active message
                // appears.
                BackgroundJobs.saveWalletStatus(result);
                if (MySharedPreferences.getInstance().getBoolean("WALLET_ACTIVE", false))
                    openWalletPage();
                else
                    showMessage(getString(R.string.feed_wallet_not_active));
            }

            @Override
            public void onFailure(ApiResult result) {
                showMessage(getString(R.string.error_receiving_data_from_server));
                AppUtils.showErrorMessage(WalletActivity.this, result.body);
            }
        });
    }

    private void openWalletPage() {
        ApiRequester.getInstance().request(AppConfig.webTokenUrl, ApiRequester.GET, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                try {
                    // A reply without "data" or "token" throws JSONException here, which the catch
                    // below turns into the error message.
                    JSONObject data = new JSONObject(AppUtils.bodyToString(result.body)).getJSONObject("data");
                    Map<String, String> headers = new HashMap<>();
                    // The header goes with this loadUrl request only.
                    headers.put("X-Token", data.getString("token"));
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(AppConfig.walletAddFundUrl, headers);
                } catch (Exception e) {
                    AppUtils.logException(e);
                    showMessage(getString(R.string.error_receiving_data_from_server));
                }
            }

            @Override
            public void onFailure(ApiResult result) {
                showMessage(getString(R.string.error_receiving_data_from_server));
                AppUtils.showErrorMessage(WalletActivity.this, result.body);
            }
        });
    }

    /**
     * Every path that does not end in the web page comes here: offline, a failed request, a bad
     * token reply, or an inactive wallet.
     */
    private void showMessage(String message) {
        PB_Loading.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        tvMessage.setText(AppUtils.formatForDisplay(message));
        tvMessage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity tears down its views.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMenu_WalletActivity:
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
        // Back is taken in order: an open drawer closes first, then the visible page goes back in
        // its own history, and only then does the activity close.
        if (Drawer.isDrawerOpen(AppConfig.drawerSide))
            Drawer.closeDrawer(AppConfig.drawerSide);
        else if (webView.getVisibility() == View.VISIBLE && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
