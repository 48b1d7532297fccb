package org.cyvoza.vidanama.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.cyvoza.vidanama.R;

import unnamed.ApiRequester;
import unnamed.AppUtils;

/**
 * در صورتی که اپلیکیشن در حالت تعمیرات قرار بگیرد، این کلاس باز می شود تا کاربر اجازه دسترسی به اپلیکیشن را نداشته باشد
 * */

public class MaintenanceModeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_mode);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppUtils.wrapContext(newBase));
    }

    /**
     * fuction to override on back pressed which prevents user of pressing back button
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * When user leave this activity, it will finish
     */
    @Override
    protected void onPause() {
        ApiRequester.getInstance().screenClosed(MaintenanceModeActivity.class);
        finish();
        super.onPause();
    }
}
