/*
 * Takes the activation code for the stored mobile number and confirms it with the server. onCreate
 * registers for EventBus events, reads the voice-call flag and phone number, and starts a
 * 90-second countdown. The first time the countdown ends, the code is requested again over the
 * other channel (SMS or IVR) without user action. From then on the alert text is a link for asking
 * again by hand, and each successful request restarts the countdown. Confirmation starts from the
 * button or from an SMS-received event. It fetches a token, posts the code, saves the user and
 * moves on to sign-up or the main screen. TypeService, ActivationViaVoiceCall and
 * IsWithoutPermissionRequest are shared between the timer callbacks and
 * RecallActivationCodeService.
 */
package org.cyvoza.vidanama.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.hkm.ui.processbutton.ProcessButton;
import com.hkm.ui.processbutton.iml.ActionProcessButton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.ACTION_SMS_RECEIVED;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.dialog.MyProgressDialog;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.PrefHandlerSec;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppDialog;
import unnamed.AppUtils;
import unnamed.BackgroundJobs;
import unnamed.DialogAction;
import unnamed.ResponseCallback;

public class ActivationCodeActivity extends BaseActivity implements View.OnClickListener, RippleView.OnRippleCompleteListener, TextWatcher {

    private Activity mActivity;
    private TextView tvActivationCodeAlert, tvActivationCodeTitle;
    private EditText edActivationCode;
    private ActionProcessButton btnConfirmActivationCode;
    private String phone, TOKEN;
    private CountDownTimer timer;
    /**
     * Counts down from 90000 ms with a tick every 1000 ms, so the first text reads about 01 : 30
     * and drops by one second per tick.
     */
    private int timer_start_time = 90000;//timer start with 90 second
    private int timer_end_time = 1000;//timer getRefresh every second
    /**
     * IsWithoutPermissionRequest stays true until the first countdown ends. It picks the tick
     * message and decides whether onFinish asks for a code automatically. ActivationViaVoiceCall
     * starts from the intent extra and is overwritten by each re-request.
     */
    private boolean ActivationViaVoiceCall = false, IsWithoutPermissionRequest = true;
    private String TypeService = "sendSMS"; // type of the last activation code request: "sendSMS" or "IVR"
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the layout that BaseActivity.onCreate already set.
        setContentView(R.layout.activity_activation_code);
        mActivity = this;
        AppUtils.setupActivity(this);

        /** register the EventBus */
        if (!EventBus.getDefault().isRegistered(mActivity))
            EventBus.getDefault().register(mActivity);/** register class for event */

        getIntents();
        initializeControlls();
        setTypefaces();
        setOnClicks();
        startTimer();
    }

    private void getIntents() {
        // VERIFICATION stays true while this screen is in use. It is set to false after a
        // successful confirmation or when the user confirms leaving in the exit dialog.
        MySharedPreferences.getInstance().setPreference("VERIFICATION", true);
        ActivationViaVoiceCall = getIntent().getBooleanExtra("activationViaVoiceCall", false);
        // Falls back to "-1" when no MOBILE preference exists, and that value is sent as is in
        // both requests.
        phone = MySharedPreferences.getInstance().getString("MOBILE", "-1");
    }

    private void initializeControlls() {
        tvActivationCodeAlert = (TextView) findViewById(R.id.tvActivationCodeAlert);
        edActivationCode = (EditText) findViewById(R.id.edActivationCode);
        btnConfirmActivationCode = (ActionProcessButton) findViewById(R.id.btnConfirmActivationCode);
        tvActivationCodeTitle = (TextView) findViewById(R.id.tvActivationCodeTitle);
        RippleView rippleBackActivationCodePage = (RippleView) findViewById(R.id.ripplesBackButtonFeedActivity);
        rippleBackActivationCodePage.setRippleColor(R.color.rippelColor4);
        rippleBackActivationCodePage.setOnRippleCompleteListener(this);

        // The code uses progress 1 while a request runs, 100 on success, -1 on failure and 0 after
        // any edit.
        btnConfirmActivationCode.setMode(ActionProcessButton.Mode.ENDLESS);
    }

    private void setTypefaces() {
        tvActivationCodeTitle.setTypeface(App.typefaceMedium);
        edActivationCode.setTypeface(App.typefaceRegular);
        tvActivationCodeAlert.setTypeface(App.typefaceRegular);
        btnConfirmActivationCode.setTypeface(App.typefaceMedium);
    }

    private void setOnClicks() {
        // click listener of the button, then the listener used while the button shows an error
        ProcessButton confirmButton = btnConfirmActivationCode;
        // Both local variables refer to the same button, so it ends up with both the normal-state
        // and the error-state listener.
        confirmButton.normalStateClickListener = this;
        confirmButton.bindClickListeners();
        ProcessButton errorButton = btnConfirmActivationCode;
        errorButton.errorStateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showToast(getString(R.string.enter_activation_code));
            }
        };
        errorButton.bindClickListeners();
        edActivationCode.addTextChangedListener(this);
    }

    /**
     * this is a timer for activation (sms or voice call) and when it finished user can recall it.
     */
    private void startTimer() {

        // The alert is not clickable while counting. Only onFinish makes it clickable and gives it
        // a click listener.
        tvActivationCodeAlert.setClickable(false);
        tvActivationCodeAlert.setTextColor(ContextCompat.getColor(App.appContext, R.color.dialog_messages_color));

        timer = new CountDownTimer(timer_start_time, timer_end_time) {
            @Override
            public void onTick(long millisUntilFinished) {

                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                // Whole seconds minus the whole minutes turned into seconds. For 75000 ms that is
                // 75 - 60 = 15 seconds with 1 minute.
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));

                String text ;
                // The same two numbers are written in opposite order. With 75000 ms this is "01 :
                // 15" under leftToRight, else "15 : 01".
                if(AppConfig.leftToRight)
                    text = String.format(Locale.getDefault(), "%02d : %02d", minutes, seconds);
                else
                    text = String.format(Locale.getDefault(), "%02d : %02d", seconds, minutes);

                // In the first countdown the text says the other channel will be used. In later
                // countdowns it says the code can be requested again.
                if (IsWithoutPermissionRequest) {
                    if (ActivationViaVoiceCall) {
                        tvActivationCodeAlert.setText(AppUtils.formatForDisplay(getString(R.string.if_not_receiving_ivr) + " " + text + " " + getString(R.string.second)
                                + getString(R.string.will_send_you_sms)));

                    } else {
                        tvActivationCodeAlert.setText(AppUtils.formatForDisplay(getString(R.string.if_not_receiving_sms) + " " + text + " " + getString(R.string.second)
                                + getString(R.string.will_send_you_ivr)));
                    }
                } else {
                    tvActivationCodeAlert.setText(AppUtils.formatForDisplay(getString(R.string.can_request_again_start) + " " + text + " " + getString(R.string.second) + getString(R.string.can_request_again_end)));
                }

            }

            @Override
            public void onFinish() {

                // Only the first finish asks for a code on its own, because the flag is cleared
                // before the call.
                if (IsWithoutPermissionRequest) {
                    IsWithoutPermissionRequest = false;

                    //we clock request sms again if Activation code not entered
                    RecallActivationCodeService(TypeService.equals("IVR") ? "sendSMS" : "IVR");//if type that is request by user is IVR we call again SMS ELSE vice versa.
                }
                //when timer finished text becomes blue
                if (ActivationViaVoiceCall) {
                    tvActivationCodeAlert.setText(getString(R.string.request_sms));
                } else {
                    tvActivationCodeAlert.setText(getString(R.string.request_ivr));
                }
                tvActivationCodeAlert.setClickable(true);
                tvActivationCodeAlert.setTextColor(Color.parseColor("#5899d9"));
                tvActivationCodeAlert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click alternates the channel, because the call updates TypeService
                        // before its request.
                        RecallActivationCodeService(TypeService.equals("IVR") ? "sendSMS" : "IVR");//if type that is request by user is IVR we call again SMS ELSE vice versa.
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        /** unregister the EventBus */
        if (EventBus.getDefault().isRegistered(mActivity))
            EventBus.getDefault().unregister(mActivity);

        // Cancelling stops onFinish from running after destroy, where it would start a new request
        // and change views.
        if (timer != null)//when activity destroy timer cancel.
            timer.cancel();

        super.onDestroy();
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ACTION_SMS_RECEIVED event) {
        try {
            // Fills the field with the received code and stops the countdown. Then it confirms
            // right away without waiting for the button. Any exception is logged and dropped.
            edActivationCode.setText(event.getCode());
            timer.cancel();
            doConfirmationProcess();
        } catch (Exception e) {
            getApplicationContext();
            AppUtils.logException(e);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnConfirmActivationCode:
                // A field that is null or empty only shows a toast.
                if (!AppUtils.isNullOrEmpty(edActivationCode.getText().toString()))
                    doConfirmationProcess();
                else
                    AppUtils.showToast(getString(R.string.enter_activation_code));
                break;
        }
    }

    /**
     * Two requests run in a chain: a GET for a token, then a POST of the code with that token.
     * Returns without doing anything when isNetworkAvailable(true) is false.
     */
    private void doConfirmationProcess() {

        /** check network for request */
        if (!AppUtils.isNetworkAvailable(true))
            return;

        // call for get token for confirmVerificationUrl send hor user active
        ApiRequester.getInstance().request(AppConfig.getTokenUrl, ApiRequester.GET, new ResponseCallback() {
            @Override
            public void onStart() {
                // Disables the button and shows progress until one of the two requests fails or
                // the second one succeeds.
                btnConfirmActivationCode.setEnabled(false);
                btnConfirmActivationCode.setProgress(1);
            }

            @Override
            public void onSuccess(ApiResult result) {
                try {
                    // The token is read from data.token in the response body.
                    TOKEN = new JSONObject(AppUtils.bodyToString(result.body)).getJSONObject("data").getString("token");
                } catch (JSONException e) {
                    getApplicationContext();
                    AppUtils.logException(e);
                }

                /** request for activate user*/
                Map<String, String> params = new HashMap<>();
                params.put("mobile", phone);
                // The code is trimmed before sending. The other fields describe the device.
                params.put("code", edActivationCode.getText().toString().trim());
                params.put("token", TOKEN);
                params.put("imei", AppUtils.getDeviceId(mActivity));
                params.put("company", AppUtils.getManufacturer());
                params.put("model", AppUtils.getDeviceModel());
                params.put("operating_system", "Android");
                params.put("version", AppUtils.getOsVersion());
                params.put("size", AppUtils.getScreenSize());
                params.put("hacked", AppUtils.getRootStatus());


                ApiRequester.getInstance().request(AppConfig.confirmVerificationUrl, ApiRequester.POST, params, new ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        /** user activate successfully and then request for get info */
                        btnConfirmActivationCode.setEnabled(true);
                        // Sets the success state. The timer is cancelled next so that no
                        // re-request fires after activation.
                        btnConfirmActivationCode.setProgress(100);

                        timer.cancel();

                        try {

                            JSONObject jsonUserInfo = new JSONObject(AppUtils.bodyToString(result.body)).getJSONObject("data");

                            /*got user info*/
                            AppUtils.saveUserData(new JSONObject().put("data", jsonUserInfo.getJSONObject("user_info")).toString());

                            /*show last Activity and close this page*/
                            MySharedPreferences.getInstance().setPreference("TYPE", "Signup");
                            // Stores the token in PrefHandlerSec under "TOKEN", the key
                            // CaptchaActivity reads to build its URLs.
                            PrefHandlerSec.getInstance().setPreference("TOKEN", TOKEN);
                            MySharedPreferences.getInstance().setPreference("VERIFICATION", false);

                            BackgroundJobs.fetchWalletStatus();

                            /*after verification, if did not completed sign up process we show SignupActivity else show MainActivity*/
                            Intent intent = new Intent();

                            /*if sign up not complete*/
                            if (jsonUserInfo.getString("action_type").equals("register") ||
                                    jsonUserInfo.getJSONObject("user_info").getString("nickname").equals("null")) {
                                intent.setClass(getApplicationContext(), SignUpActivity.class);
                            } else {
                                if (jsonUserInfo.getString("action_type").equals("login"))
                                    intent.setClass(getApplicationContext(), MainActivity.class);
                            }

                            // Starts the next screen with FLAG_ACTIVITY_CLEAR_TOP and then
                            // finishes this one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        } catch (Exception e) {
                            getApplicationContext();
                            AppUtils.logException(e);
                        }
                    }

                    @Override
                    public void onFailure(ApiResult result) {
                        AppUtils.showErrorMessage(mActivity, result.body);
                        btnConfirmActivationCode.setEnabled(true);
                        // Progress -1 puts the button into its error state and re-enables it.
                        btnConfirmActivationCode.setProgress(-1);
                    }
                });
            }

            @Override
            public void onFailure(ApiResult result) {
                AppUtils.showErrorMessage(mActivity, result.body);
                btnConfirmActivationCode.setEnabled(true);
                // Handles a failed token request the same way as a failed confirmation.
                btnConfirmActivationCode.setProgress(-1);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text present always aligns left. An empty field aligns right unless leftToRight is set.
        if (!TextUtils.isEmpty(s))
            edActivationCode.setGravity(Gravity.LEFT);
        else if (AppConfig.leftToRight)
            edActivationCode.setGravity(Gravity.LEFT);
        else
            edActivationCode.setGravity(Gravity.RIGHT);

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit resets the button progress to 0, which clears an error or success state.
        btnConfirmActivationCode.setProgress(0);
    }

    /**
     * A second press within 2000 ms of the first opens the home screen and stops the timer,
     * without finishing this activity. For example, presses 1.5 s apart go home, but presses 2.5 s
     * apart only show the toast again.
     */
    @Override
    public void onBackPressed() {

        /*If did not complete the current action and user press two times back button we exit app by home Intent.*/
        if (doubleBackToExitPressedOnce) {

            Intent intentMain = new Intent(Intent.ACTION_MAIN);
            intentMain.addCategory(Intent.CATEGORY_HOME);
            intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentMain);
            timer.cancel();
        } else {
            doubleBackToExitPressedOnce = true;
            AppUtils.showToast(getString(R.string.inorder_to_exit_touch_again));
            App.mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * this method call againSendSMS only use when timer start and finished
     */
    private void RecallActivationCodeService(final String type) {

        // The channel and labels are updated before the network check, so the next alternation
        // follows the new type even when no request is sent.
        ActivationViaVoiceCall = type.equals("IVR");
        TypeService = type;

        /** check network for request */
        if (!AppUtils.isNetworkAvailable(true))
            return;

        /** Define params and extra params for get the your token sms to activation */
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("type", type);


        ApiRequester.getInstance().request(AppConfig.resendVerifyCodeUrl, ApiRequester.POST, params, new ResponseCallback() {
            @Override
            public void onStart() {
                // Shows a loading dialog. The call with no arguments closes it in both outcomes.
                MyProgressDialog.Simple_Material_Loading(mActivity, false);
            }

            @Override
            public void onSuccess(ApiResult result) {
                // The timer restarts only on success. IsWithoutPermissionRequest is false by now,
                // so the new countdown shows the "can request again" text and its finish does not
                // send a request.
                startTimer();/** we called timer on success when we make sure AuthenticationCode send successfully */
                AppUtils.showToast(getString(R.string.activation_code_requested_again));
                MyProgressDialog.Simple_Material_Loading();

            }

            @Override
            public void onFailure(ApiResult result) {
                MyProgressDialog.Simple_Material_Loading();
                try {
                    JSONObject json = new JSONObject(result.body);
                    // A response whose code is 308 sends the user back to
                    // SignInByMobileNumberActivity and closes this screen. Other errors go to
                    // showErrorMessage.
                    if (json.has("code") && json.getInt("code") == 308)
                    {
                        AppUtils.showToast(getString(R.string.please_enter_again));
                        startActivity(new Intent(mActivity, SignInByMobileNumberActivity.class));
                        finish();
                    } else {
                        AppUtils.showErrorMessage(mActivity, result.body);
                    }
                } catch (Exception e) {
                    // If the body is not JSON, it is attached to the ACRA report as custom data
                    // and the exception is logged.
                    ACRA.getErrorReporter().putCustomData("ActivationCodeActivity -> RecallActivationCodeService -> error  ", result.body);
                    getApplicationContext();
                    AppUtils.logException(e);
                }
            }
        });
    }


    /**
     * Dialog Confirm Exit Verification Code Activity (when user want exit page).
     */
    private void Dialog_Confirm_Exit_VerificationCodeActivity() {

        // The title shows the phone number. The positive answer stops the timer, clears
        // VERIFICATION and returns to the mobile-number sign-in screen.
        AppUtils.createDialog(mActivity).title(" << " + phone + " >> ").content(R.string.confirm_exit_message_verification_code_activity)
                .positiveText(R.string.positive_answer)
                .negativeText(R.string.negative_answer)
                .onPositive(new AppDialog.ButtonCallback() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction which) {

                        timer.cancel();
                        MySharedPreferences.getInstance().setPreference("VERIFICATION", false);

                        startActivity(new Intent(mActivity, SignInByMobileNumberActivity.class));
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // The back ripple does not leave directly. It opens the exit confirmation dialog.
        Dialog_Confirm_Exit_VerificationCodeActivity();
    }
}
