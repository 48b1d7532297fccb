/*
 * Shows a captcha image for the token stored under "TOKEN" and posts the typed answer to a URL
 * built from that same token. The image URL carries a random query value, and refreshing rebuilds
 * it, so each load asks for a different address. Pressing back does nothing, so the screen is
 * closed only by the finish call after a successful check, which first reports the closing to
 * ApiRequester. During the check a loading dialog is shown and then closed in both outcomes.
 */
package org.cyvoza.vidanama.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.dialog.MyProgressDialog;
import org.cyvoza.vidanama.utils.PrefHandlerSec;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;

public class CaptchaActivity extends BaseActivity implements View.OnClickListener {

    private ImageView Img;
    private EditText et;
    private String URI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captcha);
        AppUtils.setupActivity(this);

        initializeControlls();
        SetUrl();
    }

    private void SetUrl() {
        final Random rand = new Random();
        // nextInt(9990) gives 0 to 9989, so t is between 10 and 9999 and the image URL differs
        // between loads.
        int t = rand.nextInt(9990) + 10;
        // Reads the token that ActivationCodeActivity saves after a successful confirmation. The
        // same value is used for the check request.
        URI = PrefHandlerSec.getInstance().getString("TOKEN", AppUtils.nullToEmpty(""));
        final String URL = AppConfig.apiBaseUrl + "/captcha/unlock_android_" + URI + "?t=" + String.valueOf(t);
        if (AppUtils.isNullOrEmpty(URL)) {
            Img.setImageDrawable(AppUtils.getDrawable(R.drawable.place_holder));
        } else {
            ImageLoader.with(this).load(URL)
                    .placeholder(R.drawable.place_holder).into(Img, null);
        }
    }

    private void initializeControlls() {
        Img = (ImageView) findViewById(R.id.ImgCaptcha);
        et = (EditText) findViewById(R.id.EtCaptcha);
        et.setTypeface(App.typefaceRegular);
        Button btn = (Button) findViewById(R.id.BtnCaptcha);
        btn.setTypeface(App.typefaceMedium);
        TextView tvImgRefresh = (TextView) findViewById(R.id.tvRefreshCapthca);
        btn.setOnClickListener(this);
        tvImgRefresh.setOnClickListener(this);
        // The image is a square of 30% of the screen width, and the field is a third of it. On a
        // 1080 px screen that is a 324 by 324 image and a 360 px field.
        int IMG_WIDTH = (int) (App.screenWidth * 0.3);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(IMG_WIDTH, IMG_WIDTH);
        Img.setLayoutParams(lp);
        lp = new LinearLayout.LayoutParams((int) (App.screenWidth / 3), ViewGroup.LayoutParams.WRAP_CONTENT);
        et.setLayoutParams(lp);
    }

    /**
     * Left empty, so the back button cannot leave the captcha screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.BtnCaptcha:
                Map<String, String> params = new HashMap<>();
                params.put("code", et.getText().toString().trim());
                // The typed code is trimmed. Success closes the screen, while failure keeps it
                // open with a showErrorMessage toast.
                ApiRequester.getInstance().request(AppConfig.apiBaseUrl + "/captcha/check/unlock_android_" + URI + ".json", ApiRequester.POST, params, new ResponseCallback() {
                    @Override
                    public void onStart() {
                        MyProgressDialog.Simple_Material_Loading(CaptchaActivity.this, false);
                    }

                    @Override
                    public void onSuccess(ApiResult result) {
                        MyProgressDialog.Simple_Material_Loading();
                        // Reports to ApiRequester that this screen is closing, then finishes it.
                        ApiRequester.getInstance().screenClosed(CaptchaActivity.class);
                        finish();
                    }

                    @Override
                    public void onFailure(ApiResult result) {
                        MyProgressDialog.Simple_Material_Loading();
                        AppUtils.showErrorMessage(CaptchaActivity.this, result.body);
                    }
                });
                break;
            case R.id.tvRefreshCapthca:
                // Loads a new image with a fresh random query value. The typed text is kept.
                SetUrl();
        }

    }
}
