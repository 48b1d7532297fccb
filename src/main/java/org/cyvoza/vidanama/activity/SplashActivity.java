/*
 * Shows the launch screen, requests five runtime permissions, and once they are granted waits 1.5
 * seconds before routing the user. The delayed Runnable is built in onCreate and posted from
 * doAfterGrantingAllPermission. On first run it chooses a language, then picks the next screen
 * from the VERIFICATION, ACTIVATED and SEEINTRO preferences. On the path to the main screen it
 * also resets stored download and upload progress. A ForceUpdate event from the EventBus, or
 * destruction of the activity, removes the pending Runnable so no navigation happens.
 */
package org.cyvoza.vidanama.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.ForceUpdate;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.model.Array_UploadManagerUploadingModel;
import org.cyvoza.vidanama.model.DownloadManagerList;
import org.cyvoza.vidanama.model.DownloadManagerModel;
import org.cyvoza.vidanama.model.UploadManagerUploadingModel;
import org.cyvoza.vidanama.utils.Enums;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.PrefHandlerSec;

import unnamed.Permissions;
import unnamed.PermissionRequestBuilder;
import unnamed.PermissionReport;
import unnamed.PermissionRequest;
import unnamed.PermissionDeniedResponse;
import unnamed.CompositePermissionListener;
import unnamed.PermissionListener;
import unnamed.PermissionSnackbar;
import unnamed.SettingsClickListener;
import unnamed.UpdateCheckCallback;
import unnamed.BackgroundJobs;
import unnamed.AppConfig;
import unnamed.ApiRequester;
import unnamed.AppUtils;
import unnamed.PermissionErrorListener;
import unnamed.StartupTask;

public class SplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds between permission grant and routing.
     */
    private static int SPLASH_TIME_OUT = 1500;
    private boolean intro_passed, activated, verification;
    private Runnable runnable;
    private Activity mActivity;

    /**
     * Registering in the constructor means ForceUpdate events can be received from the moment the
     * activity object exists. onDestroy unregisters it.
     */
    public SplashActivity() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The empty body does not call super, so the back key cannot close the splash screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupActivity(this);
        mActivity = this;

            runnable = new Runnable() {
                @Override
                public void run() {
                    // Runs the language selection once. IsFirstRun is only set to false after the
                    // language has been stored.
                    if (MySharedPreferences.getInstance().getBoolean("IsFirstRun", true)) {
                        try {
                            String networkCode;
                            TelephonyManager telephonyManager = (TelephonyManager) App.appContext.getSystemService(Context.TELEPHONY_SERVICE);
                            String networkOperator = telephonyManager.getNetworkOperator();
                            // Keeps the first three characters of the operator string, or "0" when
                            // it is empty.
                            if (!TextUtils.isEmpty(networkOperator))
                                networkCode = networkOperator.substring(0, 3);
                            else networkCode = "0";
                            String tz = TimeZone.getDefault().getID();
                            String language = "";
                            // Chooses "fa" when those characters equal "432" or the time zone ID
                            // is Asia/Tehran; otherwise it uses the device locale's language code.
                            if ((!TextUtils.isEmpty(networkCode) && networkCode.equals("432")) || (!TextUtils.isEmpty(tz) && tz.equals("Asia/Tehran"))) {
                                language = "fa";
                            } else language = Locale.getDefault().getLanguage();
                            MySharedPreferences.getInstance().setPreference("LANGUAGE", language);
                            MySharedPreferences.getInstance().setPreference("IsFirstRun", false);
                            AppUtils.applyConfiguration();
                        } catch (Exception e) {
                            // If an exception occurs before the preferences are written,
                            // IsFirstRun stays true and the selection is retried on the next
                            // launch.
                            Context context = App.appContext;
                            AppUtils.logException(e);
                        }
                    }

                    intro_passed = MySharedPreferences.getInstance().getBoolean("SEEINTRO", false);
                    activated = MySharedPreferences.getInstance().getBoolean("ACTIVATED", false);
                    verification = MySharedPreferences.getInstance().getBoolean("VERIFICATION", false);

                    // Routing priority is VERIFICATION, then ACTIVATED, then SEEINTRO, then the
                    // intro. For example, a user with both ACTIVATED and SEEINTRO set goes to
                    // SignUpActivity.
                    if (verification) {
                        startActivity(new Intent(getApplicationContext(), ActivationCodeActivity.class));
                        // This branch finishes itself because the shared finish call sits in the
                        // else branch.
                        finish();
                    } else {
                        if (activated) {
                            Intent mainIntent = new Intent(getApplicationContext(), SignUpActivity.class);
                            startActivity(mainIntent);
                        } else if (intro_passed) {
                            // A launch carrying a deep link is handed to handleDeepLink instead of
                            // opening the main screen, and the stored download and upload states
                            // are left untouched.
                            if (getIntent().getData() != null)
                                AppUtils.handleDeepLink(mActivity, getIntent().getData());
                            else {
                                Gson gson = new Gson();
                                try {
                                    if (PrefHandlerSec.getInstance().getcontains("Download_Data", "")) {
                                        DownloadManagerList tt;
                                        tt = gson.fromJson(PrefHandlerSec.getInstance().getString("Download_Data", ""), DownloadManagerList.class);
                                        for (DownloadManagerModel m : tt.getData())
                                            if (!(m.getVideo_status() == Enums.Download.End)) {
                                                m.setVideo_status(Enums.Download.Stop);
                                                m.setDownload_percent(0);
                                            }
                                        PrefHandlerSec.getInstance().setPreference("Download_Data", gson.toJson(tt));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (PrefHandlerSec.getInstance().getcontains("Uploades_Data", "")) {
                                        Array_UploadManagerUploadingModel ee;
                                        ee = gson.fromJson(PrefHandlerSec.getInstance().getString("Uploades_Data", ""), Array_UploadManagerUploadingModel.class);
                                        for (String Key : ee.getmListItems_Uploading().keySet()) {
                                            // The same reset for uploads, except that entries in
                                            // Retry keep their status and percent.
                                            if (!(((UploadManagerUploadingModel) ee.getmListItems_Uploading().get(Key)).getStatus() == Enums.Upload.Retry)) {
                                                ((UploadManagerUploadingModel) ee.getmListItems_Uploading().get(Key)).setStatus(Enums.Upload.Stop);
                                                ((UploadManagerUploadingModel) ee.getmListItems_Uploading().get(Key)).setPercent(0);
                                            }
                                        }
                                        PrefHandlerSec.getInstance().setPreference("Uploades_Data", gson.toJson(ee));
                                    }
                                } catch (Exception e) {
                                    getApplicationContext();
                                    AppUtils.logException(e);
                                }
                                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(mainIntent);
                            }
                        } else {
                            Intent mainIntent = new Intent(getApplicationContext(), IntroActivity.class);
                            startActivity(mainIntent);
                        }
                        // Finishes for the sign-up, main, deep-link and intro branches alike.
                        finish();
                    }
                }
            };

        this.requestPermissions();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending Runnable keeps a destroyed splash screen from starting another
        // activity.
        App.mainHandler.removeCallbacks(runnable);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ForceUpdate obj) {
        // A ForceUpdate event cancels the delayed routing, so the app stays on this screen.
        App.mainHandler.removeCallbacks(runnable);
    }

    private void requestPermissions() {

        String[] NecessaryPermission = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        PermissionListener allPermissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionReport report) {
                // Routing work starts only from here. The denied callback does nothing, and the
                // snackbar added below handles feedback for denials.
                SplashActivity.this.doAfterGrantingAllPermission();
            }

            @Override
            public void onPermissionDenied(List<PermissionDeniedResponse> list, PermissionRequest permissionRequest) {
            }
        };

        ViewGroup rootView = (ViewGroup) mActivity.findViewById(android.R.id.content);
        PermissionRequestBuilder.Request permissionRequestBuilder = Permissions.with(mActivity).permissions(NecessaryPermission);

        // snackbar for denied permissions, with a button that opens the app settings
        PermissionSnackbar.Builder snackbarBuilder = new PermissionSnackbar.Builder(rootView, rootView.getContext().getString(R.string.all_permissions_denied_feedback));
        // The snackbar's button uses the settings label and a SettingsClickListener built from the
        // same builder.
        snackbarBuilder.buttonText = snackbarBuilder.view.getContext().getString(R.string.permission_rationale_settings_button_text);
        snackbarBuilder.onButtonClickListener = new SettingsClickListener(snackbarBuilder);
        ViewGroup snackbarView = snackbarBuilder.view;
        String snackbarText = snackbarBuilder.text;
        String buttonText = snackbarBuilder.buttonText;
        View.OnClickListener onButtonClickListener = snackbarBuilder.onButtonClickListener;
        Snackbar.Callback snackbarCallback = snackbarBuilder.callback;
        int duration = snackbarBuilder.duration;
        // Each builder field is copied out and passed to the PermissionSnackbar constructor, so
        // its text, button, callback and duration match the builder's.
        PermissionSnackbar permissionSnackbar = new PermissionSnackbar(snackbarView, snackbarText, buttonText, onButtonClickListener, snackbarCallback, duration);

        // The composite listener delivers each result both to allPermissionListener and to the
        // snackbar. Request errors go to PermissionErrorListener.
        permissionRequestBuilder
                .withListener(new CompositePermissionListener(allPermissionListener, permissionSnackbar))
                .withErrorListener(new PermissionErrorListener(mActivity))
                .check();
    }

    /**
     * Starts the 1.5-second routing timer, then runs the version check and background fetches
     * while the timer is pending. A ForceUpdate event received before the delay ends removes the
     * timer.
     */
    private void doAfterGrantingAllPermission() {

        App.mainHandler.postDelayed(runnable, SPLASH_TIME_OUT);

        // check the app version
        ApiRequester.getInstance().request(AppConfig.appVersionUrl, ApiRequester.GET, new UpdateCheckCallback(mActivity));

        // App's deferred StartupTask would only repeat the three fetches below.
        StartupTask.cancel();

        // These three fetches run here, alongside the splash delay, in place of the cancelled
        // StartupTask.
        BackgroundJobs.fetchUserProfile();
        BackgroundJobs.fetchCategories();
        BackgroundJobs.fetchWalletStatus();

    }
}
