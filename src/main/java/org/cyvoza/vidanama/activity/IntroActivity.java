/*
 * Shows five intro pages in a ViewPager and, on first use, registers the device as a guest.
 * onCreate stores the display metrics and the pager in static fields that the static
 * PlaceholderFragment reads when it builds each page, so they must be set before any page
 * inflates. For right-to-left layouts the page contents are mirrored and the pager starts at its
 * last index, so the user swipes the other way through the same story. The final page in reading
 * order hides the arrow and shows the sign-in text, which opens MainActivity.
 */
package org.cyvoza.vidanama.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.utils.CirclePageIndicator;
import org.cyvoza.vidanama.utils.MySharedPreferences;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ResponseCallback;

/**
 * Intro pages shown in a pager; the last page leads to the main activity.
 * */

public class IntroActivity extends AppCompatActivity {

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private static ViewPager mViewPager;
    /**
     * Static so PlaceholderFragment can scale its images to the screen; filled in onCreate.
     */
    private static DisplayMetrics dm;

    private boolean doubleBackToExitPressedOnce = false;
    private IntroActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);

        // Assigned before LoadData, which passes mActivity to AppUtils.getDeviceId.
        mActivity = this;

        AppUtils.setupActivity(this);

        /**
         * Registers the device as a guest when no user id is stored
         * */
        LoadData();

        // Measured before the adapter is attached, so every fragment finds the screen size ready.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        /**
         * از یک آداپتر جهت نمایش فریگمنت ها داخل یک پیجر استفاده شده است که بتوان آنها را با اسکرول کردن مشاهده نمود
         */
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        if (!AppConfig.leftToRight) {
            // Index 4 holds section 5, which in right-to-left mode shows intro1 with the first
            // text, so reading starts there and moves toward index 0.
            mViewPager.setCurrentItem(4);
        }
        CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        titleIndicator.setViewPager(mViewPager);

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppUtils.wrapContext(newBase));
    }

    /**
     * Without a stored user ID the device is signed up as a guest and the returned ID is saved
     */
    private void LoadData() {
        // Only runs while no user id is stored; a failed or unparsable signup leaves it empty, so
        // the next onCreate tries again.
        if(AppUtils.isNullOrEmpty(MySharedPreferences.getInstance().getString("USERID", ""))) {
            Map<String, String> params = new HashMap<>();
            params.put("imei", AppUtils.getDeviceId(mActivity));
            params.put("company", AppUtils.getManufacturer());
            params.put("model", AppUtils.getDeviceModel());
            params.put("operating_system", "Android");
            params.put("version", AppUtils.getOsVersion());
            params.put("size", AppUtils.getScreenSize());
            // Device details sent with the guest signup, including the root status reported by
            // AppUtils.
            params.put("hacked", AppUtils.getRootStatus());

            ApiRequester.getInstance().request(AppConfig.signupGuestUrl, ApiRequester.POST, params, new ResponseCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    try {
                        // TYPE is written in both callbacks, so the guest type is recorded even
                        // when the request fails; USERID is saved only on success.
                        MySharedPreferences.getInstance().setPreference("TYPE", "SignupAsGuest");
                        // The body is expected to hold a "data" object with an "id" string; any
                        // parse error is logged and no id is stored.
                        JSONObject jsonObject = new JSONObject(AppUtils.bodyToString((Object) result.body));
                        jsonObject = jsonObject.getJSONObject("data");
                        MySharedPreferences.getInstance().setPreference("USERID", jsonObject.getString("id"));
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }

                @Override
                public void onFailure(ApiResult result) {
                    MySharedPreferences.getInstance().setPreference("TYPE", "SignupAsGuest");
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Unlike the update screen, this one also finishes itself after sending the user home.
            finish();
        } else {
            doubleBackToExitPressedOnce = true;
            AppUtils.showToast(getString(R.string.inorder_to_exit_touch_again));

            // Resets the flag 2000 ms later, so only two presses inside that window leave.
            App.mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_intro, container, false);

            // Left-to-right page order; intro3 and the third text always stay in the middle page,
            // while the other pairs are swapped below for right-to-left.
            int firstImage = R.drawable.intro1;
            int secondImage = R.drawable.intro2;
            int fourthImage = R.drawable.intro4;
            int fifthImage = R.drawable.intro5;

            String text1 = getString(R.string.intro_text_1);
            String text2 = getString(R.string.intro_text_2);
            String text3 = getString(R.string.intro_text_3);
            String text4 = getString(R.string.intro_text_4);

            final ImageView ivNextPage = (ImageView) rootView.findViewById(R.id.ivNextPage);
            if (AppConfig.leftToRight) {
                ivNextPage.setImageResource(R.drawable.ic_right_arrow);
            } else {
                ivNextPage.setImageResource(R.drawable.ic_left_arrow);
            }

            final ImageView ivIntro = (ImageView) rootView.findViewById(R.id.ivIntro);
            final TextView tvIntroText = (TextView) rootView.findViewById(R.id.tvIntroText);
            final TextView tvSigninSignup = (TextView) rootView.findViewById(R.id.tvSigninSignup);

            if (!AppConfig.leftToRight) {
                firstImage = R.drawable.intro5;
                secondImage = R.drawable.intro4;
                fourthImage = R.drawable.intro2;
                fifthImage = R.drawable.intro1;
                // Mirrored text: in right-to-left mode section 2 shows text 4 with intro4 and
                // section 4 shows text 2 with intro2, matching the left-to-right pages read
                // backwards.
                text1 = getString(R.string.intro_text_1);
                text2 = getString(R.string.intro_text_4);
                text3 = getString(R.string.intro_text_3);
                text4 = getString(R.string.intro_text_2);
                tvIntroText.setTypeface(App.typefaceBroyaBold);
                tvSigninSignup.setTypeface(App.typefaceBroyaBold);
            }

            // Hidden by default; only the page that ends the intro turns it back on in the switch
            // below.
            tvSigninSignup.setVisibility(View.GONE);

            tvSigninSignup.setOnClickListener(v -> {
                // Navigates only when AppUtils.checkAccess(true) returns true, then finishes the
                // host activity so back does not return to the intro.
                if (AppUtils.checkAccess(true)) {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();
                }
            });

            ivNextPage.setOnClickListener(v -> {
                if (AppConfig.leftToRight) {
                    // Moves one page toward the end of the story: forward in left-to-right mode,
                    // backward in right-to-left, where the pager starts at index 4.
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                } else {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                }
            });

            // The section number is the pager position plus one, so it runs from 1 to 5.
            switch (getArguments().getInt(ARG_SECTION_NUMBER)) {
                case 1:
                    // In right-to-left mode section 1 is the last page read, so it gets the
                    // sign-in text instead of intro text and hides the arrow.
                    ivIntro.setBackground(new BitmapDrawable(getResources(), AppUtils.decodeScaledBitmap(getResources(), firstImage, dm.heightPixels, dm.widthPixels)));
                    if (!AppConfig.leftToRight) {
                        tvIntroText.setVisibility(View.GONE);
                        tvSigninSignup.setVisibility(View.VISIBLE);
                        ivNextPage.setVisibility(View.GONE);
                    } else {
                        tvIntroText.setText(text1);
                        tvIntroText.setTypeface(App.typefaceYekanBold);
                    }
                    break;
                case 2:
                    ivIntro.setBackground(new BitmapDrawable(getResources(), AppUtils.decodeScaledBitmap(getResources(), secondImage, dm.heightPixels, dm.widthPixels)));
                    tvIntroText.setText(text2);
                    // Pages 2 and 4 use white text; the others keep the layout's text color.
                    tvIntroText.setTextColor(ContextCompat.getColor(App.appContext, R.color.white));
                    break;
                case 3:
                    ivIntro.setBackground(new BitmapDrawable(getResources(), AppUtils.decodeScaledBitmap(getResources(), R.drawable.intro3, dm.heightPixels, dm.widthPixels)));
                    tvIntroText.setText(text3);
                    break;
                case 4:
                    ivIntro.setBackground(new BitmapDrawable(getResources(), AppUtils.decodeScaledBitmap(getResources(), fourthImage, dm.heightPixels, dm.widthPixels)));
                    tvIntroText.setText(text4);
                    tvIntroText.setTextColor(ContextCompat.getColor(App.appContext, R.color.white));
                    break;
                case 5:
                    // Section 5 is the final page in left-to-right mode, and the opening page in
                    // right-to-left mode, where it shows the first text and the arrow.
                    ivIntro.setBackground(new BitmapDrawable(getResources(), AppUtils.decodeScaledBitmap(getResources(), fifthImage, dm.heightPixels, dm.widthPixels)));
                    if (AppConfig.leftToRight) {
                        tvIntroText.setVisibility(View.GONE);
                        tvSigninSignup.setVisibility(View.VISIBLE);
                        ivNextPage.setVisibility(View.GONE);
                    } else {
                        tvIntroText.setVisibility(View.VISIBLE);
                        tvIntroText.setText(text1);
                        tvSigninSignup.setVisibility(View.GONE);
                        ivNextPage.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            return rootView;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class).
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Show 5 total pages.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages have no titles.
            return null;
        }
    }
}
