/*
 * Base for app activities. It sets the activity_base layout and places the navigation drawer
 * fragment on the side given by AppConfig.drawerSide. It also wraps the base context through
 * AppUtils.wrapContext. Subclasses that call setContentView after super.onCreate replace this
 * layout, but the drawer setup has already run on the base layout.
 */
package org.cyvoza.vidanama.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;

import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.fragments.NavigationDrawerFragment;

import unnamed.AppConfig;
import unnamed.AppUtils;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        AppUtils.setupActivity(this);
        initializeControlls();
    }

    private void initializeControlls() {
        /*DrawerLayout*/
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);

        /*navigation_drawer*/
        NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        /*set the side of the drawer from the app configuration*/
        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.WRAP_CONTENT, DrawerLayout.LayoutParams.MATCH_PARENT);
        // The drawer is full height and only as wide as its content, on the side taken from the
        // configuration.
        lp.gravity = AppConfig.drawerSide;
        navigationDrawerFragment.getView().setLayoutParams(lp);

        /*set drawer layout*/
        navigationDrawerFragment.setUp(drawerLayout);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context is attached before the activity reads any resources.
        super.attachBaseContext(AppUtils.wrapContext(newBase));
    }
}
