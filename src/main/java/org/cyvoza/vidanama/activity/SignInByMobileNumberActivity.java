/*
 * Collects a mobile number for sign-in, sends it to the server to request an activation code, and
 * then hands over to ActivationCodeActivity. The country calling code is kept in CountryZipCode:
 * it starts as 98, may be replaced from the SIM country during onCreate, and is replaced again by
 * the result of the country picker. A Continue click validates the number and opens a confirmation
 * dialog, and only the dialog's positive button makes the network request. The preferences MOBILE
 * and TIME_SET_MOBIL remember the last number and when it was first sent, so confirming the same
 * number again within an hour calls the resend endpoint instead of the first-request one.
 */
package org.cyvoza.vidanama.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hkm.ui.processbutton.iml.ActionProcessButton;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.model.CountryModel;
import org.cyvoza.vidanama.utils.MySharedPreferences;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppDialog;
import unnamed.AppUtils;
import unnamed.CountryParser;
import unnamed.DialogAction;
import unnamed.PermissionCallback;
import unnamed.ResponseCallback;

/**
 * The activity is its own click and text listener; onClick dispatches on view id for the country
 * button, the account login button and the Continue button.
 */
public class SignInByMobileNumberActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * Calling code without a leading plus; the code field and the dialog add the "+" when showing
     * it. The value "98" also selects the exact-length check in onClick.
     */
    String CountryZipCode = "98";
    Activity mActivity;
    Button btncountry;
    ActionProcessButton btnContinue;
    Button btnLoginWithAccount;
    EditText edCountryCode, edMobileNumber;
    /**
     * Set from each successful response and passed to ActivationCodeActivity as an intent extra.
     */
    boolean activationViaVoiceCall = false;
    /**
     * Request code for the country picker; onActivityResult accepts a result only when it carries
     * this code.
     */
    private int requestcode = 95;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_by_mobile_number);
        AppUtils.setupActivity(this);
        // The view lookups must come before GetCountryFromSim, setTypefaces and setOnClicks, which
        // all use the fields filled here.
        initializeControlls();
        GetCountryFromSim();
        setTypefaces();
        setOnClicks();
        // RECEIVE_SMS is requested at startup, but the granted callback is empty, so the screen's
        // flow does not depend on the answer.
        AppUtils.requestPermission(mActivity, Manifest.permission.RECEIVE_SMS, getString(R.string.fixed_app_name), getString(R.string.receive_sms_permission_needed, getString(R.string.fixed_app_name)), new PermissionCallback() {
            @Override
            public void onGranted() {

            }
        });
    }

    private void initializeControlls() {
        mActivity = this;
        // Any stored VERIFICATION value is dropped each time this screen is created.
        if (MySharedPreferences.getInstance().getcontains("VERIFICATION", false))
            MySharedPreferences.getInstance().RemovingSinglePreference("VERIFICATION");
        edCountryCode = (EditText) findViewById(R.id.edCountryCode);
        edMobileNumber = (EditText) findViewById(R.id.edMobileNumber);
        btnContinue = (ActionProcessButton) findViewById(R.id.btnContinue);
        btnContinue.setMode(ActionProcessButton.Mode.ENDLESS);
        btnLoginWithAccount = (Button) findViewById(R.id.btnLoginWithAccount);
        // Defaults shown before any SIM lookup: the code from the country_code resource and the
        // Iran label, matching the initial CountryZipCode.
        edCountryCode.setText(getString(R.string.country_code));
        btncountry = (Button) findViewById(R.id.btn_country);
        btncountry.setText(AppUtils.formatForDisplay(getString(R.string.iran)));
        btncountry.setOnClickListener(this);
        ((TextView) findViewById(R.id.tvSignInByMobileTitle)).setTypeface(App.typefaceMedium);
    }


    /**
     * Prefills the country from the SIM's ISO code. An empty code or "ir" returns early and keeps
     * the defaults; otherwise the bundled countries resource is scanned, and the first entry whose
     * code matches sets CountryZipCode, the code field and the button label. With no match nothing
     * changes.
     */
    private void GetCountryFromSim() {
        String userCountry;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Activity.TELEPHONY_SERVICE);
        // Lowercased so it can be compared with equals against "ir" and against each
        // CountryModel.code.
        userCountry = tm.getSimCountryIso().toLowerCase();
        if (AppUtils.isNullOrEmpty(userCountry))
            return;
        if (userCountry.equals("ir"))
            return;
        CountryParser cl = new CountryParser();
        cl.load(getResources().openRawResource(R.raw.countries));
        CountryModel cm;
        for (Iterator<CountryModel> itor = cl.countries.iterator(); itor.hasNext(); ) {
            cm = itor.next();
            if (cm.code.equals(userCountry)) {
                CountryZipCode = cm.phoneCode;
                edCountryCode.setText("+" + CountryZipCode);
                btncountry.setText(cm.name);
                return;
            }
        }

    }

    private void setTypefaces() {
        btncountry.setTypeface(App.typefaceRegular);
        btnContinue.setTypeface(App.typefaceMedium);
        btnLoginWithAccount.setTypeface(App.typefaceMedium);
        edMobileNumber.setTypeface(App.typefaceRegular);
        edCountryCode.setTypeface(App.typefaceRegular);
        edMobileNumber.setHintTextColor(ContextCompat.getColor(App.appContext, R.color.edittext_hint));
    }

    private void setOnClicks() {
        btnLoginWithAccount.setOnClickListener(this);
        edMobileNumber.addTextChangedListener(this);
        // the process button holds two click listeners; the second one reports an invalid number
        btnContinue.normalStateClickListener = this;
        btnContinue.bindClickListeners();
        btnContinue.errorStateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showToast(getString(R.string.phone_number_is_not_valid));
            }
        };
        btnContinue.bindClickListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the picker started with requestcode changes the country;
        // cancelling keeps the previous choice. The extras PHONECODE and TEXT_BUTTON supply the
        // code and the button label.
        if (requestCode == requestcode && resultCode == Activity.RESULT_OK) {
            CountryZipCode = data.getStringExtra("PHONECODE");
            btncountry.setText(AppUtils.formatForDisplay(data.getStringExtra("TEXT_BUTTON")));
            edCountryCode.setText("+" + CountryZipCode);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly with finish().
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_country:
                Intent in = new Intent(mActivity, Search_Code_country_Activity.class);
                startActivityForResult(in, requestcode);
                break;
            case R.id.btnLoginWithAccount:
                // The account sign-in screen opens on top; this activity is not finished here.
                startActivity(new Intent(getApplicationContext(), SignInActivity.class));
                break;
            case R.id.btnContinue:
                String mobileNumberString = edMobileNumber.getText().toString().trim();
                if (AppUtils.isNullOrEmpty(mobileNumberString)) {
                    AppUtils.showToast(getString(R.string.no_phone_number_entered));
                    return;
                }
                // Leading zeros are stripped, but the look-ahead keeps the last character when the
                // input is all zeros: "09121234567" becomes "9121234567", and "000" becomes "0".
                if (mobileNumberString.startsWith("0")) {
                    mobileNumberString = mobileNumberString.replaceFirst("^0+(?!$)", "");
                }

                // With code 98 the stripped number must be exactly 10 characters, so "9121234567"
                // passes and "912123456" fails; for any other code, 4 or more characters pass.
                // Only the length is checked.
                if ((CountryZipCode.equals("98") && mobileNumberString.length() != 10) || ((!CountryZipCode.equals("98") && mobileNumberString.length() < 4))) {
                    AppUtils.showToast(getString(R.string.phone_number_is_not_valid));
                    return;
                }
                // Without a network the confirmation dialog is not opened at all.
                if (AppUtils.isNetworkAvailable(true)) {
                    openMobileNumberConfirmationDialog(mActivity, mobileNumberString, edMobileNumber);
                }
                break;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Any edit resets the process button to progress 0, clearing the 100 or -1 state left by
        // an earlier request.
        btnContinue.setProgress(0);

    }


    /**
     * mobileNumber is the zero-stripped number from onClick; mobileField is used only to hide the
     * keyboard after a successful request.
     */
    private void openMobileNumberConfirmationDialog(final Activity activity, final String mobileNumber, final EditText mobileField) {
        // Shown in the dialog text, for example "+98 9121234567".
        final String fullNumber = "+" + CountryZipCode + " " + mobileNumber;
        AppUtils.createDialog(activity)
                .title(R.string.confirmation_mobile_number_dialog_title)
                .content(String.format(getString(R.string.confirm_mobile_number), fullNumber))
                .positiveText(R.string.ok)
                .negativeText(R.string.edit)
                .onPositive(new AppDialog.ButtonCallback() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction which) {
                        // The stored time is in seconds, so adding 3600 gives the one-hour limit.
                        // If nothing was stored, the default -1 yields 3599, far below the current
                        // time, so MOBILE is removed. Example: stored 1000000, now 1002000, which
                        // is below 1003600, so MOBILE is kept.
                        long checkTimeMobilOneHour = MySharedPreferences.getInstance().getLong("TIME_SET_MOBIL", -1) + 60 * 60;
                        long CurentTime = System.currentTimeMillis() / 1000;
                        if (CurentTime > checkTimeMobilOneHour) {
                            MySharedPreferences.getInstance().RemovingSinglePreference("MOBILE");
                        }
                        // Connectivity is checked again because it can change while the dialog is
                        // open.
                        if (AppUtils.isNetworkAvailable(true)) {
                            // The resend branch is taken only when MOBILE is still stored and
                            // equals the international form of this number, meaning the same
                            // number was first sent within the last hour. Any other case goes to
                            // the first-request branch.
                            if (MySharedPreferences.getInstance().getcontains("MOBILE", "") && MySharedPreferences.getInstance().getString("MOBILE", "-1").equals(AppUtils.toInternationalNumber(mobileNumber, CountryZipCode))) {
                                Map<String, String> params = new HashMap<>();
                                // This request sends the stripped local number with type sendSMS,
                                // while the first request sends the international form.
                                params.put("mobile", mobileNumber);
                                params.put("type", "sendSMS");
                                ApiRequester.getInstance().request(AppConfig.resendVerifyCodeUrl, ApiRequester.POST, params, new ResponseCallback() {
                                    @Override
                                    public void onStart() {
                                        btnContinue.setEnabled(false);
                                        btnLoginWithAccount.setEnabled(false);
                                        btncountry.setEnabled(false);
                                        edCountryCode.setEnabled(false);
                                        edMobileNumber.setEnabled(false);
                                        btnContinue.setProgress(1);
                                    }

                                    @Override
                                    public void onSuccess(ApiResult result) {
                                        btnContinue.setEnabled(true);
                                        btnLoginWithAccount.setEnabled(true);
                                        btncountry.setEnabled(true);
                                        edCountryCode.setEnabled(true);
                                        edMobileNumber.setEnabled(true);
                                        btnContinue.setProgress(100);
                                        try {
                                            // The body must hold a data object with a type field;
                                            // when the type does not contain ivr, smsNumber and
                                            // message are also required. A missing key throws
                                            // JSONException, which marks the button failed and
                                            // leaves the user on this screen.
                                            JSONObject response = new JSONObject(AppUtils.bodyToString(result.body));
                                            JSONObject data = response.getJSONObject("data");
                                            String type = data.getString("type");
                                            // Any type containing "ivr", in any letter case, means
                                            // the code arrives by voice call.
                                            activationViaVoiceCall = type.toLowerCase().contains("ivr");
                                            if (!activationViaVoiceCall) {
                                                AppConfig.smsSenderNumber = data.getString("smsNumber");
                                                // The message template becomes a pattern: the site
                                                // name placeholder gets the app name, and the code
                                                // placeholder becomes \d+, a run of one or more
                                                // digits. smsSenderNumber and smsMessagePattern are set only
                                                // for SMS; on a voice call the previous values stay.
                                                AppConfig.smsMessagePattern = AppUtils.normalizeText(data.getString("message")).replace("{:site_name}", AppUtils.normalizeText(getString(R.string.app_name_persian)))
                                                        .replace("{:code}", "\\d+");
                                            }
                                            Intent intent = new Intent(getApplicationContext(), ActivationCodeActivity.class);
                                            intent.putExtra("activationViaVoiceCall", activationViaVoiceCall);
                                            // Read from the field again, whose text stayed
                                            // unchanged because it was disabled during the
                                            // request. This branch leaves TIME_SET_MOBIL
                                            // untouched, so the hour keeps counting from the first
                                            // request.
                                            String MobileConcat = AppUtils.toInternationalNumber(edMobileNumber.getText().toString().trim(), CountryZipCode);
                                            MySharedPreferences.getInstance().setPreference("MOBILE", MobileConcat);
                                            // The activation screen replaces this one; finish
                                            // removes this activity from the back stack.
                                            startActivity(intent);
                                            finish();
                                            AppUtils.hideKeyboard(activity, mobileField);

                                        } catch (JSONException e) {
                                            btnContinue.setProgress(-1);
                                            AppUtils.logException(e);
                                        }

                                    }

                                    @Override
                                    public void onFailure(ApiResult result) {
                                        try {

                                            btnContinue.setEnabled(true);
                                            btnLoginWithAccount.setEnabled(true);
                                            btncountry.setEnabled(true);
                                            edCountryCode.setEnabled(true);
                                            edMobileNumber.setEnabled(true);
                                            btnContinue.setProgress(-1);
                                            AppUtils.showErrorMessage(mActivity, result.body);
                                        } catch (Exception e) {
                                            // An exception thrown while restoring the inputs or
                                            // showing the error is attached to ACRA as custom
                                            // data, along with the response, and passed to
                                            // logException, so it does not escape the callback.
                                            ACRA.getErrorReporter().putCustomData("SignInByMobileNumberActivity>>CallResendActivationCode>>Error", "Exception : " + e.getMessage() + " Response : " + result.toString());

                                            getApplicationContext();
                                            AppUtils.logException(e, true);
                                        }
                                    }
                                });
                            } else {
                                Map<String, String> params = new HashMap<>();
                                // The first request sends the number in international form, built
                                // from the field's current text and CountryZipCode.
                                params.put("mobile", AppUtils.toInternationalNumber(edMobileNumber.getText().toString().trim(), CountryZipCode));
                                ApiRequester.getInstance().request(AppConfig.loginByMobileVerifyUrl, ApiRequester.POST, params, new ResponseCallback() {
                                    @Override
                                    public void onStart() {
                                        btnContinue.setEnabled(false);
                                        btnLoginWithAccount.setEnabled(false);
                                        btncountry.setEnabled(false);
                                        edCountryCode.setEnabled(false);
                                        edMobileNumber.setEnabled(false);
                                        btnContinue.setProgress(1);
                                    }

                                    @Override
                                    public void onSuccess(ApiResult result) {
                                        btnContinue.setEnabled(true);
                                        btnLoginWithAccount.setEnabled(true);
                                        btncountry.setEnabled(true);
                                        edCountryCode.setEnabled(true);
                                        edMobileNumber.setEnabled(true);
                                        btnContinue.setProgress(100);
                                        try {
                                            JSONObject response = new JSONObject(AppUtils.bodyToString(result.body));
                                            JSONObject data = response.getJSONObject("data");
                                            String type = data.getString("type");
                                            activationViaVoiceCall = type.toLowerCase().contains("ivr");
                                            // Same parsing as the resend response; on a voice call
                                            // smsNumber and message are not read, and the earlier
                                            // AppConfig values stay.
                                            if (!activationViaVoiceCall) {
                                                AppConfig.smsSenderNumber = data.getString("smsNumber");
                                                AppConfig.smsMessagePattern = AppUtils.normalizeText(data.getString("message")).replace("{:site_name}", AppUtils.normalizeText(getString(R.string.app_name_persian)))
                                                        .replace("{:code}", "\\d+");
                                            }
                                            Intent intent = new Intent(getApplicationContext(), ActivationCodeActivity.class);
                                            intent.putExtra("activationViaVoiceCall", activationViaVoiceCall);
                                            String MobileConcat = AppUtils.toInternationalNumber(edMobileNumber.getText().toString().trim(), CountryZipCode);
                                            MySharedPreferences.getInstance().setPreference("MOBILE", MobileConcat);
                                            // Only this branch stamps TIME_SET_MOBIL in seconds,
                                            // which starts the one-hour window checked the next
                                            // time the dialog is confirmed.
                                            long TimeInSecond = System.currentTimeMillis() / 1000;
                                            MySharedPreferences.getInstance().setPreference("TIME_SET_MOBIL", TimeInSecond);
                                            startActivity(intent);
                                            finish();
                                            AppUtils.hideKeyboard(activity, mobileField);

                                        } catch (JSONException e) {
                                            btnContinue.setProgress(-1);
                                            AppUtils.logException(e);
                                        }

                                    }

                                    @Override
                                    public void onFailure(ApiResult result) {
                                        try {
                                            btnContinue.setEnabled(true);
                                            btnLoginWithAccount.setEnabled(true);
                                            btncountry.setEnabled(true);
                                            edCountryCode.setEnabled(true);
                                            edMobileNumber.setEnabled(true);
                                            btnContinue.setProgress(-1);
                                            AppUtils.showErrorMessage(mActivity, result.body);
                                        } catch (Exception e) {
                                            // Same handling as the resend failure, under a
                                            // different ACRA key so reports from the two requests
                                            // can be told apart.
                                            ACRA.getErrorReporter().putCustomData("SignInByMobileNumberActivity>>CallActivationCodeService>>Error", "Exception : " + e.getMessage() + " Response : " + result.toString());

                                            getApplicationContext();
                                            AppUtils.logException(e, true);
                                        }
                                    }
                                });
                            }
                        }
                    }
                })
                .show();
    }
}
