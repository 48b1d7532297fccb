/*
 * Signs the user in with an email address or a mobile number plus password. The country phone code
 * defaults to the one shown on the country button, can be taken from the SIM's country, or picked
 * in Search_Code_country_Activity and returned through onActivityResult. Tapping sign in validates
 * the fields in returnState, locks the form, fetches a token, then posts the credentials, token
 * and device details to either the mobile or the email login endpoint. On success the token, user
 * state and profile are stored, a wallet fetch is started and MainActivity replaces the task;
 * every failure path unlocks the form through enableForm.
 */
package org.cyvoza.vidanama.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.hkm.ui.processbutton.iml.ActionProcessButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.acra.ACRA;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.model.CountryModel;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.PrefHandlerSec;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.BackgroundJobs;
import unnamed.CountryParser;
import unnamed.ResponseCallback;

public class SignInActivity extends BaseActivity implements View.OnClickListener
{
    private RippleView ripplesBack;
    private EditText edEmail, edPassword;
    private ActionProcessButton btnSignIn;
    private TextView tvForgetPassword, tvSignInTitle;
    private Button btncountry;

    /**
     * Identifies the country picker's result in onActivityResult.
     */
    private int requestcode = 85;
    /**
     * Phone code without "+", matching the default button label; replaced by the SIM lookup or the
     * picker and used to turn a typed mobile number into an international one.
     */
    private String CountryZipCode = "98";

    /**
     * email and password are reread from the fields on every sign-in tap; TOKEN comes from the
     * first request, is sent with the login and is saved after it succeeds.
     */
    private String email, password,TOKEN;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        AppUtils.setupActivity(SignInActivity.this);


        //Initialize control
        initializeControlls();


        //get number country from simcart
        GetCountryFromSim();


        //set font
        setTypefaces();

        edPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // While the field is empty in a right-to-left configuration the hint sits on the
                // right; typed text is kept left-aligned.
                if (AppUtils.isNullOrEmpty(s.toString()) && !AppConfig.leftToRight)
                {
                    edPassword.setGravity(Gravity.RIGHT);
                }
                else
                {
                    edPassword.setGravity(Gravity.LEFT);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit returns the button from its progress, done or error look to progress 0.
                btnSignIn.setProgress(0);
            }
        });
    }


    private void GetCountryFromSim()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Lowercased so it can be compared with the country codes in the parsed list.
        String SimAreaCode = tm.getSimCountryIso().toLowerCase();
        if (!AppUtils.isNullOrEmpty(SimAreaCode))
        {
            // "ir" is skipped because the defaults set in initializeControlls already describe
            // that country.
            if(!SimAreaCode.equals("ir"))
            {
                CountryParser countryParser = new CountryParser();
                countryParser.load(getResources().openRawResource(R.raw.countries));
                List<CountryModel> countryList = countryParser.countries;

                // The first country whose code equals the SIM code wins; with no match the
                // defaults stay.
                for (CountryModel temp : countryList)
                {
                    if (temp.code.equals(SimAreaCode))
                    {
                        CountryZipCode = temp.phoneCode;

                        // Label format is "+<code> | <name>", the same shape as the default label.
                        btncountry.setText("+" + AppUtils.formatForDisplay(temp.phoneCode) + " | " + temp.name);
                        return;
                    }
                }
            }
        }
    }


    //Set Fonts
    private void setTypefaces()
    {
        edEmail.setTypeface(App.typefaceRegular);
        edPassword.setTypeface(App.typefaceRegular);
        btncountry.setTypeface(App.typefaceRegular);
        btnSignIn.setTypeface(App.typefaceMedium);
        tvForgetPassword.setTypeface(App.typefaceMedium);
        tvSignInTitle.setTypeface(App.typefaceMedium);
    }


    // Gives the fields back to the user once a sign-in attempt has ended, with the button's end state.
    private void enableForm(int progress)
    {
        btnSignIn.setEnabled(true);
        // enableForm is given 100 after a successful login and -1 on each failure path.
        btnSignIn.setProgress(progress);
        edEmail.setEnabled(true);
        edPassword.setEnabled(true);
        tvForgetPassword.setEnabled(true);
        btncountry.setEnabled(true);
    }


    //Initialize Controls
    private void initializeControlls()
    {
        ripplesBack = (RippleView) findViewById(R.id.ripplesBackButtonSignInActivity);

        edEmail = (EditText) findViewById(R.id.edEmail);
        edPassword = (EditText) findViewById(R.id.edPassword);
        btnSignIn = (ActionProcessButton) findViewById(R.id.btnSignIn);
        tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
        tvSignInTitle = (TextView) findViewById(R.id.tvSignInTitle);
        btncountry = (Button) findViewById(R.id.btn_country);

        // Endless mode animates continuously, since the progress value 1 set during sign-in is not
        // a real percentage.
        btnSignIn.setMode(ActionProcessButton.Mode.ENDLESS);

        // Default label paired with the default CountryZipCode "98".
        btncountry.setText("+98 | Iran, Islamic Republic Of");
        edEmail.setHintTextColor( ContextCompat.getColor(App.appContext, R.color.edittext_hint) );
        edPassword.setHintTextColor( ContextCompat.getColor(App.appContext, R.color.edittext_hint) );


        btncountry.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        // bindClickListeners is called after each listener is assigned so the button picks up both
        // the normal and the error listener.
        btnSignIn.normalStateClickListener = this;
        btnSignIn.bindClickListeners();


        // Taps while the button is in its error state show a toast instead of submitting again.
        btnSignIn.errorStateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showToast(getString(R.string.data_is_not_valid));
            }
        };
        btnSignIn.bindClickListeners();


        ripplesBack.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                finish();
            }
        });
    }

    //This returnState Is Using of btnsignin State
    private boolean returnState()
    {
        // Checks run in order: email or mobile present, then its format, then password; the first
        // failure shows its own toast and returns false.
        boolean result = false;

        if (AppUtils.isNullOrEmpty(email))
        {
            AppUtils.showToast(getString(R.string.email_or_mobile_is_obligatory));
        }
        else
        {
            if (email.contains("@"))
            {
                if (!Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
                        .matcher(email).matches())
                {
                    AppUtils.showToast(getString(R.string.data_is_not_valid));
                    return result;
                }
            }
            else if (!email.matches("-?\\d+(\\.\\d+)?"))
            {
                AppUtils.showToast(getString(R.string.data_is_not_valid));
                return result;
            }

            if (AppUtils.isNullOrEmpty(password))
            {
                AppUtils.showToast(getString(R.string.please_enter_password));
                return result;
            }

            result = true;
        }
        return result;
    }


    //country response
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker's result is handled, and only RESULT_OK, because a cancelled pick
        // carries no extras and keeps the current code.
        if (requestCode == requestcode)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                CountryZipCode = data.getStringExtra("PHONECODE");
                // Unlike the SIM path, the whole label is formatted here.
                btncountry.setText(AppUtils.formatForDisplay("+" + CountryZipCode + " | " + data.getStringExtra("TEXT_BUTTON")));
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_country:
                startActivityForResult(new Intent(SignInActivity.this, Search_Code_country_Activity.class), requestcode);
                break;

            case R.id.btnSignIn:
                AppUtils.hideKeyboard(this,edEmail);
                AppUtils.hideKeyboard(this,edPassword);

                // Trimmed values are taken fresh each tap, so a retry starts from what is in the
                // fields.
                email = edEmail.getText().toString().trim();
                password = edPassword.getText().toString().trim();

                // Validation runs first and short-circuits, so the network check only happens for
                // valid input.
                if (returnState() && AppUtils.isNetworkAvailable(true))
                {
                    // The form stays locked until a callback calls enableForm.
                    btnSignIn.setEnabled(false);
                    btnSignIn.setProgress(1);
                    edEmail.setEnabled(false);
                    edPassword.setEnabled(false);
                    tvForgetPassword.setEnabled(false);
                    btncountry.setEnabled(false);

                    // اول دریافت توکن
                    ApiRequester.getInstance().request(AppConfig.getTokenUrl, ApiRequester.GET, new ResponseCallback() {
                        @Override
                        public void onSuccess(ApiResult response) {

                            try
                            {
                                // The token response body is parsed directly as JSON; a missing
                                // "data" or "token" throws into the catch below.
                                JSONObject jsonObject = new JSONObject(response.body);
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                TOKEN = dataObject.getString("token");


                                //دوم عملیات ورود
                                String URL;
                                Map param = new HashMap<>();
                                // No "@" means a mobile number, which is converted with the chosen
                                // country code and sent as "mobile"; email is overwritten, but the
                                // next tap rereads the field.
                                if (!email.contains("@"))
                                {
                                    email = AppUtils.toInternationalNumber(email, CountryZipCode);
                                    URL = "/users/loginByMobile.json";
                                    param.put("mobile", email);
                                }
                                else
                                {
                                    URL = "/users/loginByEmail.json";
                                    param.put("email", email);
                                }

                                param.put("password", password);
                                param.put("token", TOKEN);

                                //don,t change field name
                                param.put("imei", AppUtils.getDeviceId(SignInActivity.this));
                                param.put("company", AppUtils.getManufacturer());
                                param.put("model", AppUtils.getDeviceModel());
                                param.put("operating_system", "Android");
                                param.put("version", AppUtils.getOsVersion());
                                param.put("size", AppUtils.getScreenSize());
                                param.put("hacked", AppUtils.getRootStatus());

                                // Second step, posting the credentials, token and device fields to
                                // the endpoint chosen above.
                                ApiRequester.getInstance().request(AppConfig.apiBaseUrl + URL, ApiRequester.POST, param, new ResponseCallback() {
                                    @Override
                                    public void onSuccess(ApiResult response)
                                    {
                                        // The form is unlocked and shown as done before the
                                        // results are stored.
                                        enableForm(100);

                                        try
                                        {
                                            //ذخیره وضعیت کاربر
                                            MySharedPreferences.getInstance().setPreference("TYPE","Signup");

                                            //ذخیره توکن
                                            PrefHandlerSec.getInstance().setPreference("TOKEN",TOKEN);

                                            //ذخیره اطلاعات پروفایل کاربر
                                            AppUtils.saveUserData(response.body);
                                            //get wallet
                                            BackgroundJobs.fetchWalletStatus();

                                            //Go to main page
                                            Intent intent = new Intent(SignInActivity.this,MainActivity.class);
                                            // CLEAR_TASK together with NEW_TASK starts
                                            // MainActivity in a fresh task, so back from it does
                                            // not return to this screen.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();
                                        } catch (Exception e) {
                                            // A failure while storing is only logged; the form is
                                            // already unlocked.
                                            AppUtils.logException(e);
                                        }
                                    }

                                    @Override
                                    public void onFailure(ApiResult response) {
                                        // Login rejected or failed: the form is unlocked in the
                                        // error state and the server's message is shown.
                                        enableForm(-1);

                                        AppUtils.showErrorMessage(SignInActivity.this,response.body);
                                    }
                                });
                            } catch (Exception e) {
                                // Reached if reading the token or building the login request
                                // throws; the exception message and response are attached to the
                                // crash report before the form is unlocked.
                                ACRA.getErrorReporter().putCustomData("SignInActivity>>loginByMobile>>Error","Exception : " + e.getMessage() + " Response : " + response.toString());
                                AppUtils.logException(e,true);
                                enableForm(-1);
                            }
                        }

                        @Override
                        public void onFailure(ApiResult response)
                        {
                            try{
                                // The token request failed, so the form is unlocked in the error
                                // state before the error is shown.
                                enableForm(-1);

                                AppUtils.showErrorMessage(SignInActivity.this, response.body);
                            }catch (Exception e)
                            {
                                ACRA.getErrorReporter().putCustomData("SignInActivity>>GetToken>>Error","Exception : " + e.getMessage() + " Response : " + response.toString());
                                AppUtils.logException(e,true);
                            }
                        }
                    });
                }
                break;

            case R.id.tvForgetPassword:
                try {
                    // Opens the reset page in whatever app handles the URL; if none does, the
                    // exception is printed and the user stays on this screen.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.forgotPasswordUrl)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Closes the screen without setting a result.
        finish();
    }

}
