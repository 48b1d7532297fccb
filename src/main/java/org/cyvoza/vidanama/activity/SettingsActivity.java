/*
 * Shows the user's profile settings page in a WebView after first fetching a token from the
 * server. onCreate configures the WebView through initializeControlls, shows a loading dialog,
 * then requests a token; on success the profile URL is loaded with the token and app version as
 * extra request headers, and any failure ends the screen with a message. Before loading, cookies
 * are removed and the WebView cache is cleared if it was last cleared more than a day ago. The
 * WebViewClient uses two flags to tell redirects from real page loads so the loading dialog is
 * ended only after a non-redirect page finishes. Leaving through back or the back ripple triggers
 * a user profile refresh.
 */
package org.cyvoza.vidanama.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.dialog.MyProgressDialog;
import org.cyvoza.vidanama.utils.MySharedPreferences;

import unnamed.AlertDialogHelper;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.BackgroundJobs;
import unnamed.ResponseCallback;

public class SettingsActivity extends AppCompatActivity implements RippleView.OnRippleCompleteListener
{
    /**
     * Set in initializeControlls and used by the token callback, so initializeControlls has to run
     * before the request is made.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppUtils.applyConfiguration();
        setContentView(R.layout.activity_settings);
        AppUtils.setupActivity(SettingsActivity.this);

        initializeControlls();

        // Shown before the token request; the paths that end a load (callback failure, token parse
        // error, page load error, and a finished non-redirect page) each make the no-argument
        // Simple_Material_Loading call.
        MyProgressDialog.Simple_Material_Loading(this,false);
        ApiRequester.getInstance().request(AppConfig.webTokenUrl, ApiRequester.GET, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult response) {

                try {
                    // Expects the body to hold a "data" object with a "token" string; a missing
                    // key or unparsable body throws and lands in the catch below.
                    JSONObject jsonObject = new JSONObject(AppUtils.bodyToString(response.body));
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String tokenValue = dataObject.getString("token");

                    //token and app version are sent as request headers
                    Map<String, String> param = new HashMap<>();
                    param.put("TOKEN",tokenValue);
                    param.put("APPVERSION", String.valueOf(AppUtils.getAppVersion()));

                    // The header map applies to this load only; later navigations made by
                    // shouldOverrideUrlLoading call loadUrl(url) without it.
                    webView.loadUrl(AppConfig.mobileProfileUrl, param);

                } catch (Exception e) {
                    // Any failure reading the token ends the screen, since the page cannot be
                    // requested without it.
                    AppUtils.logException(e);
                    MyProgressDialog.Simple_Material_Loading();
                    AppUtils.showToast(getString(R.string.error_receiving_data_from_server));
                    finish();
                }
            }

            @Override
            public void onFailure(ApiResult response) {
                MyProgressDialog.Simple_Material_Loading();
                // A failed token request shows the server's error body and closes the screen.
                AppUtils.showErrorMessage(SettingsActivity.this, response.body);
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppUtils.wrapContext(newBase));
    }

    private void initializeControlls()
    {
        TextView tvSettingsTitle = (TextView) findViewById(R.id.tvSettingsTitle);
        tvSettingsTitle.setTypeface(App.typefaceMedium);

        RippleView buttonSettingsRippleView = (RippleView) findViewById(R.id.SettingsRipplesBackButton);
        buttonSettingsRippleView.setRippleColor(R.color.rippelColor4);
        buttonSettingsRippleView.setOnRippleCompleteListener(this);

        // webview controls
        webView = (WebView) findViewById(R.id.WV_settings);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled for the profile page, while the app cache and
        // network cache are both turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setMixedContentMode exists only from Lollipop on, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        try
        {
            // Cookies are removed before each settings session; API 22 and later use
            // removeAllCookies and flush, older versions go through CookieSyncManager, and any
            // exception is ignored so setup continues.
            if (Build.VERSION.SDK_INT >= 22)
            {
                CookieManager.getInstance().removeAllCookies( null );
                CookieManager.getInstance().flush();
            }
            else
            {
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(App.getInstance());
                cookieSyncMngr.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            }
        }
        catch (Exception e) {

        }


        //cache code
        //save time last cache

        long lastCacheTime = MySharedPreferences.getInstance().getLong("LAST_WEBVIEW_CACHE_SETTINGS", 0L);
        long currentTime = System.currentTimeMillis();

        // 86400000 ms is 24 hours. With the stored default of 0 the difference is the whole
        // current time, so the first visit always clears the cache; a visit 23 hours after the
        // last clear keeps it.
        if (currentTime - lastCacheTime > 86400000L)
        {
            webView.clearCache(true);
            // Storing the time of this clear restarts the 24-hour window.
            MySharedPreferences.getInstance().setPreference("LAST_WEBVIEW_CACHE_SETTINGS", System.currentTimeMillis());
        }



        webView.setWebViewClient(new WebViewClient() {

            // isFirstPage and isRedirect are shared by the callbacks below to decide whether a
            // finished page is a real load or one step of a redirect.
            boolean isFirstPage = true;
            boolean isRedirect = false;


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Once any page has started, a following URL override is counted as a redirect.
                isFirstPage = false;
            }


            //ssl certificate handler
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(SettingsActivity.this);
                // The user's choice decides the load: continue calls proceed and cancel calls
                // cancel on the handler.
                builder.params.message = "notification_error_ssl_cert_invalid";
                builder.params.positiveButtonText = "continue";
                builder.params.positiveButtonListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                };
                builder.params.negativeButtonText = "cancel";
                builder.params.negativeButtonListener = new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                };
                builder.create().show();
            }

            //receive error
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error ends the screen with a generic server error message.
                MyProgressDialog.Simple_Material_Loading();
                AppUtils.showToast(getString(R.string.error_receiving_data_from_server));
                finish();
            }



            @Override
            public void onPageFinished(WebView view, String url) {

                // Trace: after a page starts, an override sets isRedirect, so the next finish only
                // clears isRedirect; the finish after that sees isRedirect false, sets isFirstPage
                // back to true and makes the loading call.
                if (!isRedirect) {
                    isFirstPage = true;
                }

                if (isFirstPage && !isRedirect) {
                    MyProgressDialog.Simple_Material_Loading();
                } else {
                    isRedirect = false;
                }

                //sync cookies (CookieSyncManager exists only where createInstance ran, below API 22)
                if (Build.VERSION.SDK_INT >= 22) {
                    CookieManager.getInstance().flush();
                } else {
                    CookieSyncManager.getInstance().sync();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // An override before any page has started leaves isRedirect false; either way
                // isFirstPage is cleared.
                if (!isFirstPage) {
                    isRedirect = true;
                }
                isFirstPage = false;

                // Loading the URL here and returning true keeps every navigation inside this
                // WebView.
                webView.loadUrl(url);
                return true;
            }

            //android >= 24
            @TargetApi(24)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same redirect tracking as the string overload, for the request-based callback
                // used from API 24.
                if (!isFirstPage) {
                    isRedirect = true;
                }
                isFirstPage = false;

                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });


        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                return super.onJsAlert(view, url, message, result);
            }
        });

    }

    @Override
    public void onComplete(RippleView rippleView)
    {
        switch (rippleView.getId())
        {
            // The back ripple goes through onBackPressed so the profile refresh runs there as
            // well.
            case R.id.SettingsRipplesBackButton:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // The profile is fetched again when leaving, before the default back handling closes the
        // screen.
        BackgroundJobs.fetchUserProfile();
        super.onBackPressed();
    }
}
