/*
 * Runs a search for a key passed in the launching intent or typed or spoken by the user, then
 * rebuilds a four-tab pager of result fragments after each response. initializeControlls reads
 * SearchKey from the intent. GetDataWebService sends a GET with parameter q only when the key has
 * at least two characters. searchCallback parses the JSON into a SearchModel, takes the values
 * from the first data entry whose module model is "Search", and calls LoadPaging. A search started
 * from the keyboard also posts a SearchActivity_SearchInModulesAndChannels event on the default
 * EventBus. CurrentItem records the selected tab so that a rebuilt pager reopens on it.
 */
package org.cyvoza.vidanama.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.SearchActivity_SearchInModulesAndChannels;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.dialog.MyProgressDialog;
import org.cyvoza.vidanama.fragments.SearchChannelFragment;
import org.cyvoza.vidanama.fragments.SearchTagFragment;
import org.cyvoza.vidanama.fragments.SearchUserFragment;
import org.cyvoza.vidanama.fragments.SearchVideoFragment;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.webservices.Data_Search;
import org.cyvoza.vidanama.webservices.Module_data_Search;
import org.cyvoza.vidanama.webservices.SearchModel;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ResponseCallback;

/**
 * Search screen with four result tabs whose order depends on AppConfig.leftToRight. The search
 * response's limit, module_id and module data are exposed as public fields.
 */
public class SearchActivity extends BaseActivity implements RippleView.OnRippleCompleteListener {

    private TabLayout   tabLayout;
    private ViewPager   mViewPager;
    private EditText    edSearch;
    private String[]    TabTitles;
    /**
     * Index of the selected tab: 0 in left-to-right mode, the last index (3) otherwise. It is
     * updated on page selection and reapplied in LoadPaging.
     */
    private int         CurrentItem;
    /**
     * Reset to 0 before each parse, so a response without a "Search" module leaves it at 0.
     */
    public  int         limit;
    public  int         module_id;
    /**
     * The "" default is replaced by the SearchKey extra in initializeControlls, before it is used
     * below.
     */
    public  String      SearchKey = "";
    public  Module_data_Search module_data_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        AppUtils.setupActivity(this);
        initializeControlls();
        edSearch.setText(SearchKey);
        // Places the cursor at the end of the prefilled key.
        edSearch.setSelection(edSearch.getText().length());
        // For a key shorter than two characters no request is sent, so LoadPaging does not run and
        // no tabs are built.
        GetDataWebService();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5 matches the speech intent started by the mic button. The first
        // recognition result fills the field; the user still has to press search to run it.
        if (resultCode == RESULT_OK && null != data && requestCode == 5) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            edSearch.setText(result.get(0));
            edSearch.setSelection(result.get(0).length());
        }
    }

    private void GetDataWebService() {
        // Length above 1 means at least two characters, the same limit the search action enforces
        // on the trimmed text.
        if (SearchKey.length() > 1) {
            Map<String, String> params = new HashMap<>();
            params.put("q", SearchKey);
            ApiRequester.getInstance().request(AppConfig.searchUrl, ApiRequester.GET, params, searchCallback);
        }
    }

    private void initializeControlls() {
        // The tab order is mirrored for right-to-left layouts; getItem must keep the same order as
        // TabTitles.
        if (AppConfig.leftToRight) {
            TabTitles   = new String[]  { getString(R.string.video), getString(R.string.channel), getString(R.string.users) , getString(R.string.key_words) };
            CurrentItem = 0;
        } else {
            TabTitles   = new String[]  { getString(R.string.key_words) , getString(R.string.users) , getString(R.string.channel) ,  getString(R.string.video) };
            CurrentItem = TabTitles.length -1;
        }
        mViewPager  = findViewById(R.id.pager);
        tabLayout   = findViewById(R.id.tab_layout);
        SearchKey   = getIntent().getStringExtra("SearchKey");
        ((RippleView) findViewById(R.id.rippleClearSearch)).setOnRippleCompleteListener(this);
        edSearch    = findViewById(R.id.edSearch);
        edSearch.setTypeface(App.typefaceRegular);
        View ImgBtn_Mic = findViewById(R.id.ImgBtn_Mic);
        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    handled = true;
                    // Trimmed text of zero or one character only shows a toast. The action counts
                    // as handled in both branches.
                    if (edSearch.getText().toString().trim().length() <= 1){
                        AppUtils.showToast(getString(R.string.search_limitation));
                    } else {
                        AppUtils.hideKeyboard(SearchActivity.this, edSearch);
                        SearchKey = edSearch.getText().toString().trim();
                        // With no network the key is still stored, but neither the request nor the
                        // EventBus event is sent.
                        if (AppUtils.isNetworkAvailable(true)) {
                            GetDataWebService();
                            EventBus.getDefault().post(new SearchActivity_SearchInModulesAndChannels());
                        }
                    }
                }
                return handled;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {                    }
            @Override
            public void onPageSelected(int position) {
                CurrentItem = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {                    }
        });
        ImgBtn_Mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Uses the LANGUAGE preference as the recognition language, falling back to
                // "fa_IR" when it is null or empty.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                        (!AppUtils.isNullOrEmpty(MySharedPreferences.getInstance().getString("LANGUAGE", "")) ?
                                MySharedPreferences.getInstance().getString("LANGUAGE", "") : "fa_IR"));
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
                try {
                    startActivityForResult(intent, 5);
                    AppUtils.hideKeyboard(SearchActivity.this, edSearch);
                } catch (ActivityNotFoundException e) {
                    // Thrown when no activity can handle speech recognition; a toast is shown
                    // instead.
                    AppUtils.showToast(R.string.speech_not_supported);
                }
            }
        });
    }
    private void LoadPaging() {
        tabLayout.setVisibility(View.VISIBLE);
        // A new adapter is built for every response, so the fragments are recreated with the
        // latest module data.
        TabPagerAdapter myViewPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(myViewPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);
        // Reopens the tab selected before the rebuild, or the initial one for a first load.
        mViewPager.setCurrentItem(CurrentItem);
        tabLayout.setSmoothScrollingEnabled(true);
        AppUtils.applyTabStyle(tabLayout);
        // Custom views are set after setupWithViewPager, which creates the tabs from the adapter.
        for (int i = 0; i < tabLayout.getTabCount(); i++)   tabLayout.getTabAt(i).setCustomView(myViewPagerAdapter.getTabView(i));
    }

    @Override
    public void onComplete(RippleView rippleView) {
        if (rippleView.getId() == R.id.rippleClearSearch) {
            // With text present the clear button empties it and reopens the keyboard; with an
            // empty field it closes the screen.
            if (edSearch.getText().toString().length() > 0) {
                edSearch.setText("");
                edSearch.requestFocus();
                AppUtils.showKeyboard(this, edSearch);
            } else {
                AppUtils.hideKeyboard(this, edSearch);
                finish();
            }
        }
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds the fragment last created by getItem; each call assigns a new instance for
         * positions 0 to 3.
         */
        Fragment fragment = null;
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return TabTitles[position];
        }
        @Override
        public Fragment getItem(int position) {
            if (AppConfig.leftToRight) {
                switch (position) {
                    case 0: fragment = new SearchVideoFragment();break;
                    case 1: fragment = new SearchChannelFragment();break;
                    case 2: fragment = new SearchUserFragment();break;
                    case 3: fragment = new SearchTagFragment();break;
                }
            } else {
                switch (position) {
                    case 0: fragment = new SearchTagFragment();break;
                    case 1: fragment = new SearchUserFragment();break;
                    case 2: fragment = new SearchChannelFragment();break;
                    case 3: fragment = new SearchVideoFragment();break;
                }
            }
            return fragment;
        }
        @Override
        public int getCount() {
            return TabTitles.length;
        }
        @SuppressLint("InflateParams")
        View getTabView(int position) {
            // Inflated with no parent; the subtitle view is hidden, so only the title shows.
            View v = LayoutInflater.from(App.appContext).inflate(R.layout.row_tab_search, null);
            TextView tv = (TextView) v.findViewById(R.id.mt_tab_title_search);
            tv.setTypeface(App.typefaceRegular);
            tv.setText(TabTitles[position]);
            v.findViewById(R.id.mt_tab_subtitle_search).setVisibility(View.GONE);
            return v;
        }
    }

    private ResponseCallback searchCallback = new ResponseCallback() {
        @Override
        public void onStart() {
            MyProgressDialog.Simple_Material_Loading(SearchActivity.this , false);
        }
        @Override
        public void onSuccess(ApiResult response) {
            String      jsonData    = AppUtils.bodyToString(response.body);
            SearchModel searchModel = new Gson().fromJson(jsonData, SearchModel.class);
            // Clearing these first stops values from an earlier search from surviving a response
            // without a "Search" module. Only the first matching entry is used.
            limit               = 0;
            module_id           = 0;
            module_data_search  = null;
            for (Data_Search data : searchModel.getData()){
                if (data.getModule().getModel().equals("Search")) {
                    limit               = data.getModule_options().getLimit();
                    // The module id arrives as a string; a non-numeric value makes parseInt throw
                    // NumberFormatException.
                    module_id           = Integer.parseInt(data.getModule().getId());
                    module_data_search  =                  data.getModule_data() ;
                    break;
                }
            }
            // An empty Module_data_Search replaces null, so the tabs are still built when no entry
            // matched.
            if (module_data_search == null) module_data_search = new Module_data_Search();
            LoadPaging();
            MyProgressDialog.Simple_Material_Loading();
        }
        @Override
        public void onFailure(ApiResult error) {
            // On failure the tabs are still built, over empty module data, before the error from
            // the response body is shown.
            module_data_search = new Module_data_Search();
            LoadPaging();
            MyProgressDialog.Simple_Material_Loading();
            AppUtils.showErrorMessage(SearchActivity.this, error.body);
        }
    };
}
