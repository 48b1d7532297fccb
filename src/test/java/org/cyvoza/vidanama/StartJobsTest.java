/*
 * Robolectric tests that drive the app's launch, update, intro, sign-in, sign-up, captcha,
 * maintenance and deep-link screens the way a user would, against the server returned by
 * TestSupport.server(). Each test starts a screen with launch(), acts on its views, and reads what
 * it started through next() or nextScreen(). Those helpers take intents off the shadow's
 * started-activity queue until one matches, waiting through TestSupport.waitFor. The prefs
 * singletons and AppConfig fields are shared across tests, so setUp clears the keys these jobs
 * read. The static STARTED list collects every controller so that tearDown can destroy them after
 * each test. Helpers chain as the user flow does: requestCode() feeds verifiedNewUser(), and
 * signIn() stands for the password screen.
 */
package org.cyvoza.vidanama;

import static org.cyvoza.vidanama.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.gson.Gson;

import org.cyvoza.vidanama.activity.ActivationCodeActivity;
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.activity.CropActivity;
import org.cyvoza.vidanama.activity.CaptchaActivity;
import org.cyvoza.vidanama.activity.ForceUpdateActivity;
import org.cyvoza.vidanama.activity.IntroActivity;
import org.cyvoza.vidanama.activity.MainActivity;
import org.cyvoza.vidanama.activity.MaintenanceModeActivity;
import org.cyvoza.vidanama.activity.Search_Code_country_Activity;
import org.cyvoza.vidanama.activity.SignInActivity;
import org.cyvoza.vidanama.activity.SignInByMobileNumberActivity;
import org.cyvoza.vidanama.activity.SignUpActivity;
import org.cyvoza.vidanama.activity.SplashActivity;
import org.cyvoza.vidanama.activity.VideoDetailActivity;
import org.cyvoza.vidanama.dialog.MyProgressDialog;
import org.cyvoza.vidanama.model.DownloadManagerList;
import org.cyvoza.vidanama.model.DownloadManagerModel;
import org.cyvoza.vidanama.utils.Enums;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.PrefHandlerSec;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import server.ApiServer;
import unnamed.AppConfig;
import unnamed.BackgroundJobs;

/** Jobs J01-J11 and J44: launch and routing, update, intro, mobile and password sign-in, sign-up, captcha, maintenance, deep links. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Replaced in each setUp. Tests read the codes it issued with verificationCode() and
     * captchaCode(), and switch its app-version and maintenance answers, restoring them in finally
     * blocks so later tests see the defaults.
     */
    private ApiServer server;

    /**
     * Runs before each test. The server is fetched first, then each stored flag that steers the
     * splash's routing or the sign-in screens is removed. A test therefore starts from "intro not
     * seen, not signed in" unless it sets keys itself.
     */
    @Before
    public void setUp() {
        server = TestSupport.server();
        // the prefs singletons and AppConfig outlive the per-test Application: clear what these jobs read
        for (String key : new String[]{"SEEINTRO", "ACTIVATED", "VERIFICATION", "DOWNLOADID", "MOBILE", "TIME_SET_MOBIL", "USERID"})
            MySharedPreferences.getInstance().RemovingSinglePreference(key);
        // The token lives in the second prefs singleton, PrefHandlerSec, so it is cleared
        // separately. Tests such as j06 and j08 assert it becomes non-empty, which only proves
        // something if it starts cleared.
        PrefHandlerSec.getInstance().RemovingSinglePreference("TOKEN");
        // Reset so that j04's check of the sender number only passes if that test's own code
        // request set it, not a request from an earlier test.
        AppConfig.smsSenderNumber = "";
        AppConfig.smsMessagePattern = "";
        MyProgressDialog.Simple_Material_Loading(); // its "showing" flag is static too
    }

    /**
     * Runs after each test, including failed ones, over every controller that launch() or a test
     * added to STARTED.
     */
    @After
    public void tearDown() {
        // destroyed screens let go of their EventBus subscriptions, which would outlive the test
        for (ActivityController<?> controller : STARTED) {
            try {
                // Drives the controller through the rest of its lifecycle in order. A screen that
                // has already finished, or that j11 paused, may throw, and that case is ignored so
                // the remaining controllers still get destroyed.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed
            }
        }
        // STARTED is static, so without this the next test's tearDown would try to destroy these
        // controllers a second time.
        STARTED.clear();
    }

    // ---- J01 launch and route ----

    @Test
    public void j01_launchAndRoute() {
        // a denied permission leaves the app on the splash, with a snackbar whose button opens the app's settings
        SplashActivity splash = launch(SplashActivity.class, launcherIntent());
        // Denies every permission the splash asked for in a single answer, as the settings dialog
        // would report it.
        answerPermissions(splash, false);
        // Null means next() found no started intent for a screen of this app while waiting. The
        // settings intent the snackbar opens later has no component, so this filter would skip it
        // anyway.
        assertNull(nextScreen(splash));
        assertFalse(splash.isFinishing());
        TextView text = splash.findViewById(android.support.design.R.id.snackbar_text);
        assertNotNull("a snackbar is shown", text);
        assertEquals(splash.getString(R.string.all_permissions_denied_feedback), text.getText().toString());
        // The snackbar's action button must start the system settings page for this package, which
        // the following two lines check.
        splash.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // next() drops any started intents before the first one with this action, so the order of
        // starts does not matter.
        Intent appSettings = next(splash, i -> android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction()));
        assertEquals("package:" + splash.getPackageName(), appSettings.getDataString());

        // a fresh start with the permissions granted reaches the intro
        splash = launch(SplashActivity.class, launcherIntent());
        // answerPermissions(…, true) also grants the permissions on the application shadow before
        // calling back, so later permission checks in the splash succeed.
        answerPermissions(splash, true);
        assertEquals(IntroActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // after the intro: MainActivity, which shows the home modules from the server's home panel
        MySharedPreferences.getInstance().setPreference("SEEINTRO", true);
        // The third launch in this test is the only one with SEEINTRO set, which is what moves the
        // route from the intro to MainActivity.
        splash = launch(SplashActivity.class, launcherIntent());
        Intent next = nextScreen(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = launch(MainActivity.class, next);
        ListView modules = main.findViewById(R.id.listViewMain);
        // The list is filled from a server response, not during setup, so the test waits until the
        // adapter exists and holds at least five modules.
        assertTrue(TestSupport.waitFor(() -> modules.getAdapter() != null && modules.getAdapter().getCount() >= 5));
    }

    @Test
    public void j01_interruptedPermissionRequestKeepsSplash() {
        // the system ends the request without answers (empty arrays): nothing was granted
        SplashActivity splash = launch(SplashActivity.class, launcherIntent());
        // The request code has to match the one the splash used, so it is taken from the recorded
        // request rather than hard-coded.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Zero-length arrays stand for a request the system cancelled. The splash must treat that
        // as a denial and not index into the results.
        splash.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertNull(nextScreen(splash));
        assertNotNull("a snackbar is shown", splash.findViewById(android.support.design.R.id.snackbar_text));
    }

    @Test
    public void j01_storedFlagsResumeAnUnfinishedSignIn() {
        // With the intro seen, the ACTIVATED flag alone sends the splash to SignUpActivity.
        MySharedPreferences.getInstance().setPreference("SEEINTRO", true);
        MySharedPreferences.getInstance().setPreference("ACTIVATED", true);
        assertEquals(SignUpActivity.class.getName(), launchWithPermissions(launcherIntent()).getComponent().getClassName());
        // Adding VERIFICATION while ACTIVATED is still set changes the route to
        // ActivationCodeActivity, so the test expects VERIFICATION to be checked first.
        MySharedPreferences.getInstance().setPreference("VERIFICATION", true);
        assertEquals(ActivationCodeActivity.class.getName(), launchWithPermissions(launcherIntent()).getComponent().getClassName());
    }

    @Test
    public void j01_startAfterIntroShowsInterruptedDownloadsStopped() {
        // Two stored downloads: one in status Start at 40 percent, standing for an interrupted
        // download, and one in status End at 100 percent.
        DownloadManagerList downloads = new DownloadManagerList();
        for (Enums.Download status : new Enums.Download[]{Enums.Download.Start, Enums.Download.End}) {
            DownloadManagerModel item = new DownloadManagerModel();
            item.setVideo_status(status);
            item.setDownload_percent(status == Enums.Download.End ? 100 : 40);
            downloads.getData().add(item);
        }
        // Stored as Gson JSON in the secure prefs under the key the app reads. setUp does not
        // clear this key, so the test removes it itself at the end.
        PrefHandlerSec.getInstance().setPreference("Download_Data", new Gson().toJson(downloads));
        MySharedPreferences.getInstance().setPreference("SEEINTRO", true);
        assertEquals(MainActivity.class.getName(), launchWithPermissions(launcherIntent()).getComponent().getClassName());

        // Read back after the launch: the splash is expected to have rewritten the stored list in
        // place.
        downloads = new Gson().fromJson(PrefHandlerSec.getInstance().getString("Download_Data", ""), DownloadManagerList.class);
        // The interrupted download becomes Stop with its percentage reset to 0, while the finished
        // one keeps End and 100.
        assertEquals(Enums.Download.Stop, downloads.getData().get(0).getVideo_status());
        assertEquals(0, downloads.getData().get(0).getDownload_percent());
        assertEquals(Enums.Download.End, downloads.getData().get(1).getVideo_status());
        assertEquals(100, downloads.getData().get(1).getDownload_percent());
        // Removed here because setUp's key list does not include it; otherwise later launches
        // would see these two downloads.
        PrefHandlerSec.getInstance().RemovingSinglePreference("Download_Data");
    }

    @Test
    public void j01_splashRecreatedDuringItsWaitOpensTheNextScreenOnce() {
        // Granted before the build, so the splash does not ask and goes straight into its wait
        // before routing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // setup() runs create, start and resume, like launch(), but the controller is kept so the
        // test can recreate the screen.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
        STARTED.add(controller);
        // Destroys the first splash instance and builds a new one while the first one's wait may
        // still be pending.
        controller.recreate(); // e.g. the device is turned during the wait
        // The new instance routes to the intro.
        assertEquals(IntroActivity.class.getName(), nextScreen(controller.get()).getComponent().getClassName());
        // Advances the main looper's clock by three seconds so that delayed posts falling in that
        // span run. The next line then proves no second start followed from either instance.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    // ---- J02 update the app ----

    @Test
    public void j02_forcedUpdateDownloadsAndInstallsInsteadOfRouting() {
        // The second argument marks the update as forced, unlike "998" in the soft-update test.
        // The finally block puts back version "1" with no forcing.
        server.setAppVersion("999", true);
        try {
            // the device has room for the download (Robolectric's storage reports none by default)
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
            SplashActivity splash = launch(SplashActivity.class, launcherIntent());
            Intent next = nextScreen(splash);
            assertEquals(ForceUpdateActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("999", next.getStringExtra("version"));
            ForceUpdateActivity update = launch(ForceUpdateActivity.class, next);

            // the APK named by the server is downloaded with the system download manager, then installed
            DownloadManager manager = (DownloadManager) update.getSystemService(Context.DOWNLOAD_SERVICE);
            // The download id is saved under DOWNLOADID. The default of -1 would make getRequest
            // find nothing if no download had been queued.
            DownloadManager.Request request = shadowOf(manager).getRequest(MySharedPreferences.getInstance().getLong("DOWNLOADID", -1L));
            // The download URI must be exactly the one the splash passed to ForceUpdateActivity in
            // its "URI" extra.
            assertEquals(next.getStringExtra("URI"), shadowOf(request).getUri().toString());
            assertEquals(View.VISIBLE, update.findViewById(R.id.LL_ForceUpdateActivity).getVisibility());
            // Marking the shadow request successful stands in for the download finishing, which
            // makes the screen start the installer.
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // The installer is started with ACTION_VIEW and the package-archive MIME type, checked
            // on the next line.
            Intent install = next(update, i -> Intent.ACTION_VIEW.equals(i.getAction()));
            assertEquals("application/vnd.android.package-archive", install.getType());

            // the splash's routing was cancelled
            assertNull(nextScreen(splash));
        } finally {
            server.setAppVersion("1", false);
        }
    }

    @Test
    public void j02_softUpdateDownloadsInBackgroundWhileAppGoesOn() {
        // Not forced, so the splash should still route on to the intro while the download runs.
        server.setAppVersion("998", false);
        try {
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
            SplashActivity splash = launch(SplashActivity.class, launcherIntent());
            assertEquals(IntroActivity.class.getName(), nextScreen(splash).getComponent().getClassName());

            long id = MySharedPreferences.getInstance().getLong("DOWNLOADID", -1L);
            DownloadManager manager = (DownloadManager) splash.getSystemService(Context.DOWNLOAD_SERVICE);
            // The queued download's URL ends with the version the server announced, here
            // "998.apk".
            assertTrue(shadowOf(shadowOf(manager).getRequest(id)).getUri().toString().endsWith("998.apk"));
            shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            Intent install = next(splash, i -> Intent.ACTION_VIEW.equals(i.getAction()));
            assertEquals("application/vnd.android.package-archive", install.getType());
            // After the successful install start, the stored id is removed, so reading it returns
            // the default -1.
            assertEquals(-1L, MySharedPreferences.getInstance().getLong("DOWNLOADID", -1L));

            // the system's download-complete broadcast also leads to the installer
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // The condition holds at once. The call sits between sending the broadcast and reading
            // what the receiver started.
            TestSupport.waitFor(() -> true);
            // Read from the application shadow rather than the splash, because the receiver starts
            // the installer from the application context.
            Intent fromReceiver = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", fromReceiver.getType());
        } finally {
            server.setAppVersion("1", false);
        }
    }

    // ---- J03 intro and guest account ----

    @Test
    public void j03_introSignsUpGuestAndLastPageLeadsHome() {
        // Started with no intent, as the splash would open it. The guest sign-up runs on its own,
        // with no user action.
        IntroActivity intro = launch(IntroActivity.class, null);
        // A non-empty USERID means the guest account was created. TYPE records how the account was
        // made.
        assertTrue(TestSupport.waitFor(() -> !MySharedPreferences.getInstance().getString("USERID", "").isEmpty()));
        assertEquals("SignupAsGuest", MySharedPreferences.getInstance().getString("TYPE", ""));

        android.support.v4.view.ViewPager pager = intro.findViewById(R.id.pager);
        // The pager opens on page 4, and each page's Next button moves it down one. The loop
        // checks positions 4, 3, 2 and 1 before clicking, which leaves page 0 showing.
        for (int page = 4; page > 0; page--) {
            assertEquals(page, pager.getCurrentItem());
            introPage(intro, page).getView().findViewById(R.id.ivNextPage).performClick();
        }
        // Only the last page, position 0, shows the sign-in and sign-up entry, which leads home
        // and marks the intro as seen.
        View start = introPage(intro, 0).getView().findViewById(R.id.tvSigninSignup);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(intro).getComponent().getClassName());
        assertTrue(MySharedPreferences.getInstance().getBoolean("SEEINTRO", false));
    }

    // ---- J04 request a code by mobile number ----

    @Test
    public void j04_requestsCodeForMobileNumber() {
        // requestCode types the number, continues, confirms the dialog, and returns the intent for
        // the verification screen.
        Intent next = requestCode("09351110004");
        assertEquals(ActivationCodeActivity.class.getName(), next.getComponent().getClassName());
        // The default passed here is true, so reading false proves the extra was set to false: the
        // code came by SMS, not by voice call.
        assertFalse(next.getBooleanExtra("activationViaVoiceCall", true));
        // The leading 0 of 09351110004 is dropped and the country code 98 is put first, giving
        // 989351110004. That is also the key the server's codes are looked up by.
        assertEquals("989351110004", MySharedPreferences.getInstance().getString("MOBILE", ""));
        assertNotNull(server.verificationCode("989351110004"));
        assertEquals("10004000", AppConfig.smsSenderNumber);
    }

    @Test
    public void j04_iranianNumberMustHaveTenDigits() {
        // openMobileSignIn grants RECEIVE_SMS first, so the screen starts without a permission
        // prompt.
        SignInByMobileNumberActivity activity = openMobileSignIn();
        ((EditText) activity.findViewById(R.id.edMobileNumber)).setText("935111000");
        activity.findViewById(R.id.btnContinue).performClick();
        // 935111000 has nine digits, one short of the ten required for +98, so only a toast
        // appears and no confirmation dialog.
        assertEquals(activity.getString(R.string.phone_number_is_not_valid), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) activity.findViewById(R.id.edMobileNumber)).setText("09351110000");
        activity.findViewById(R.id.btnContinue).performClick();
        // 09351110000 has ten digits after its leading zero. The confirmation dialog shows it as
        // +98 9351110000.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(dialogText(confirm).contains("+98 9351110000"));
    }

    @Test
    public void j04_sameNumberWithinAnHourAsksForAResend() {
        // asked within the hour: the app asks the server to resend, which knows no code for it (code 308)
        MySharedPreferences.getInstance().setPreference("MOBILE", "989351110014");
        // TIME_SET_MOBIL is in seconds. Setting it 600 seconds back puts the last request ten
        // minutes ago, inside the hour, so the same number asks for a resend.
        MySharedPreferences.getInstance().setPreference("TIME_SET_MOBIL", System.currentTimeMillis() / 1000 - 600);
        SignInByMobileNumberActivity activity = openMobileSignIn();
        ((EditText) activity.findViewById(R.id.edMobileNumber)).setText("09351110014");
        activity.findViewById(R.id.btnContinue).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> "Please enter your mobile number again".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(server.verificationCode("989351110014"));

        // after the hour it is a new request
        MySharedPreferences.getInstance().setPreference("TIME_SET_MOBIL", System.currentTimeMillis() / 1000 - 3700);
        // With 3700 seconds, just over the hour of 3600, the same number makes a fresh request,
        // and the server now holds a code for it.
        assertEquals(ActivationCodeActivity.class.getName(), requestCode("09351110014").getComponent().getClassName());
        assertNotNull(server.verificationCode("989351110014"));
    }

    // ---- J05 pick a country code ----

    @Test
    public void j05_picksCountryCodeThatChangesNumberRule() {
        SignInByMobileNumberActivity activity = openMobileSignIn();
        activity.findViewById(R.id.btn_country).performClick();
        // The country picker is started for a result, so it is taken from the for-result queue,
        // and its request code is kept for receiveResult below.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Search_Code_country_Activity.class.getName(), picker.intent.getComponent().getClassName());

        Search_Code_country_Activity countries = launch(Search_Code_country_Activity.class, picker.intent);
        ((EditText) countries.findViewById(R.id.search)).setText("Germ");
        ListView list = countries.findViewById(R.id.listviewCountries);
        // Typing "Germ" filters the list to one row.
        assertEquals(1, list.getAdapter().getCount());
        // The row reacts through its RippleView, so TestSupport.tap is used on it rather than a
        // plain click on the row.
        tap((RippleView) list.getAdapter().getView(0, null, list).findViewById(R.id.rippleLayoutCountries));
        assertTrue(countries.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(countries).getResultCode());
        // The picker finishes with RESULT_OK and the dialling code without a plus sign. The
        // calling screen shows it as "+49".
        assertEquals("49", shadowOf(countries).getResultIntent().getStringExtra("PHONECODE"));

        // Hands the picker's result intent back to the sign-in screen, as Android would on
        // returning to it.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        assertEquals("+49", ((EditText) activity.findViewById(R.id.edCountryCode)).getText().toString());
        // outside Iran four digits are enough
        ((EditText) activity.findViewById(R.id.edMobileNumber)).setText("1234");
        // With +49, "1234" is accepted and the dialog shows "+49 1234", whereas for +98 nine
        // digits were refused.
        activity.findViewById(R.id.btnContinue).performClick();
        assertTrue(dialogText((AlertDialog) ShadowDialog.getLatestDialog()).contains("+49 1234"));
    }

    // ---- J06 verify the code ----

    @Test
    public void j06_verifiesCodeAndNewUserGoesToSignUp() {
        // Requesting the code has already set VERIFICATION, which is what makes a later cold start
        // resume on this screen.
        ActivationCodeActivity activity = launch(ActivationCodeActivity.class, requestCode("09351110006"));
        assertTrue(MySharedPreferences.getInstance().getBoolean("VERIFICATION", false));
        EditText code = activity.findViewById(R.id.edActivationCode);

        // "00000" is the wrong code. The server's refusal shows as a toast, and the screen stays
        // open.
        code.setText("00000");
        activity.findViewById(R.id.btnConfirmActivationCode).performClick();
        assertTrue(TestSupport.waitFor(() -> "The code is not correct".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.isFinishing());

        // The correct code is read from the server's record for 989351110006.
        code.setText(server.verificationCode("989351110006"));
        activity.findViewById(R.id.btnConfirmActivationCode).performClick();
        assertEquals(SignUpActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        // The default here is true, so false proves the flag was cleared on success.
        assertFalse(MySharedPreferences.getInstance().getBoolean("VERIFICATION", true));
        assertFalse(PrefHandlerSec.getInstance().getString("TOKEN", "").isEmpty());
    }

    @Test
    public void j06_knownUserWithNicknameGoesHome() {
        // 09124444444 belongs to a user the server already knows by a nickname, so success skips
        // sign-up, and USERID becomes "4".
        ActivationCodeActivity activity = launch(ActivationCodeActivity.class, requestCode("09124444444"));
        ((EditText) activity.findViewById(R.id.edActivationCode)).setText(server.verificationCode("989124444444"));
        activity.findViewById(R.id.btnConfirmActivationCode).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        assertEquals("4", MySharedPreferences.getInstance().getString("USERID", ""));
    }

    @Test
    public void j06_backRippleAsksThenReturnsToNumberEntry() {
        ActivationCodeActivity activity = launch(ActivationCodeActivity.class, requestCode("09351110026"));
        // The back control is a RippleView. Its tap asks for confirmation before leaving.
        tap((RippleView) activity.findViewById(R.id.ripplesBackButtonFeedActivity));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Confirming clears VERIFICATION and returns to number entry, so a later cold start no
        // longer resumes on the code screen.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SignInByMobileNumberActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        assertFalse(MySharedPreferences.getInstance().getBoolean("VERIFICATION", true));
    }

    @Test
    public void j06_countdownEndResendsCodeAndUnknownNumberGoesBack() {
        ActivationCodeActivity activity = launch(ActivationCodeActivity.class, requestCode("09351110016"));
        String smsCode = server.verificationCode("989351110016");
        // Advances the main looper by 91 seconds, enough for the countdown to end. That makes the
        // screen request the code again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertTrue(TestSupport.waitFor(() -> activity.getString(R.string.activation_code_requested_again).equals(ShadowToast.getTextOfLatestToast())));
        // The resend gave the same number a new code, so the recorded code differs from the first
        // one.
        assertNotEquals(smsCode, server.verificationCode("989351110016"));

        // a number the server sent no code to (code 308): back to number entry
        MySharedPreferences.getInstance().setPreference("MOBILE", "989351119999");
        // Started with no intent, so the screen takes the number from MOBILE. The server has never
        // sent a code to that number, so the countdown's resend fails and the screen goes back to
        // number entry.
        ActivationCodeActivity unknown = launch(ActivationCodeActivity.class, null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertEquals(SignInByMobileNumberActivity.class.getName(), nextScreen(unknown).getComponent().getClassName());
    }

    // ---- J07 read the SMS code ----

    @Test
    public void j07_receivedSmsFillsAndConfirmsCode() {
        ActivationCodeActivity activity = launch(ActivationCodeActivity.class, requestCode("09351110007"));
        String code = server.verificationCode("989351110007");
        // The sender must be the number the code request stored in AppConfig.smsSenderNumber, as
        // j04 shows. The code is taken from the text after the colon.
        receiveSms("10004000", "Vidanama verification code: " + code);
        assertTrue(TestSupport.waitFor(() -> code.equals(((EditText) activity.findViewById(R.id.edActivationCode)).getText().toString())));
        assertEquals(SignUpActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
    }

    @Test
    public void j07_readsEachServiceSmsAndIgnoresOtherSenders() {
        ActivationCodeActivity activity = launch(ActivationCodeActivity.class, requestCode("09351110017"));
        EditText field = activity.findViewById(R.id.edActivationCode);
        // An SMS from another sender is ignored, and the field stays empty.
        receiveSms("5551234", "Vidanama verification code: 11111");
        assertEquals("", field.getText().toString());

        // a late SMS with an old code is tried and refused; the next one still is read
        receiveSms("10004000", "Vidanama verification code: 22222");
        // An old code from the right sender is still filled in and sent, and the server refuses
        // it.
        assertTrue(TestSupport.waitFor(() -> "The code is not correct".equals(ShadowToast.getTextOfLatestToast())));
        String code = server.verificationCode("989351110017");
        receiveSms("10004000", "Vidanama verification code: " + code);
        assertEquals(SignUpActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        assertEquals(code, field.getText().toString());
    }

    @Test
    public void j07_longSmsInTwoPartsIsReadWhole() {
        ActivationCodeActivity activity = launch(ActivationCodeActivity.class, requestCode("09351110037"));
        String code = server.verificationCode("989351110037");
        // The text is split over two PDUs. The code only appears once both parts are joined.
        receiveSms("10004000", "Vidanama verification ", "code: " + code);
        assertTrue(TestSupport.waitFor(() -> code.equals(((EditText) activity.findViewById(R.id.edActivationCode)).getText().toString())));
    }

    // ---- J08 password sign-in ----

    @Test
    public void j08_signsInWithEmailAndPassword() {
        SignInActivity activity = launch(SignInActivity.class, null);
        ((EditText) activity.findViewById(R.id.edEmail)).setText("sara@example.com");
        ((EditText) activity.findViewById(R.id.edPassword)).setText("wrong");
        activity.findViewById(R.id.btnSignIn).performClick();
        assertTrue(TestSupport.waitFor(() -> "The user name or the password is not correct".equals(ShadowToast.getTextOfLatestToast())));

        Intent next = signIn("sara@example.com", "sara1234");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Compared whole, so the intent carries exactly these two flags, which replace the task
        // with the home screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertEquals("1", MySharedPreferences.getInstance().getString("USERID", ""));
        assertFalse(PrefHandlerSec.getInstance().getString("TOKEN", "").isEmpty());
        // by mobile number: the leading zero goes and the country code comes first
        assertEquals(MainActivity.class.getName(), signIn("09122222222", "reza1234").getComponent().getClassName());
        // Signing in by 09122222222 uses the same 98-prefix rule as J04, and the server's user 2
        // is stored.
        assertEquals("2", MySharedPreferences.getInstance().getString("USERID", ""));
    }

    @Test
    public void j08_rejectsMalformedEmailOrNumberBeforeAsking() {
        SignInActivity activity = launch(SignInActivity.class, null);
        // An address without a domain suffix and a number containing a dash, each refused by the
        // screen before any request is sent.
        for (String id : new String[]{"sara@example", "0912-111"}) {
            ((EditText) activity.findViewById(R.id.edEmail)).setText(id);
            ((EditText) activity.findViewById(R.id.edPassword)).setText("sara1234");
            activity.findViewById(R.id.btnSignIn).performClick();
            assertEquals(activity.getString(R.string.data_is_not_valid), ShadowToast.getTextOfLatestToast());
            // The button is still enabled after the refusal, so the user can correct the entry and
            // try again.
            assertTrue(activity.findViewById(R.id.btnSignIn).isEnabled());
        }
    }

    // ---- J09 complete the sign-up profile ----

    @Test
    public void j09_completesProfileWithValidNickname() throws Exception {
        // verifiedNewUser runs J04 and J06 for an unknown number, which leaves ACTIVATED set and
        // returns the sign-up intent.
        SignUpActivity activity = launch(SignUpActivity.class, verifiedNewUser("09351110009"));
        assertTrue(MySharedPreferences.getInstance().getBoolean("ACTIVATED", false));

        EditText nickname = activity.findViewById(R.id.edNikName);
        // The test expects "9lives" to be refused with the nickname-rule toast, while "newbie9"
        // passes.
        nickname.setText("9lives");
        activity.findViewById(R.id.btnSignUp).performClick();
        assertEquals(activity.getString(R.string.nickname_rule), ShadowToast.getTextOfLatestToast());

        nickname.setText("newbie9");
        // The address label follows the nickname as it is typed, ending in "/" plus the nickname.
        assertTrue(((TextView) activity.findViewById(R.id.tvUserAddress)).getText().toString().endsWith("/newbie9"));
        activity.findViewById(R.id.btnSignUp).performClick();
        Intent next = nextScreen(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Your profile was saved", ShadowToast.getTextOfLatestToast());
        // ACTIVATED is cleared once the profile is saved. The default of true makes this check
        // meaningful.
        assertFalse(MySharedPreferences.getInstance().getBoolean("ACTIVATED", true));
        String user = MySharedPreferences.getInstance().getString("USERID", "");
        // The server's JSON for the user shows the nickname was saved there, not only on the
        // device.
        assertTrue(httpGet(server.baseUrl() + "/users/" + user + ".json").contains("\"nickname\":\"newbie9\""));
    }

    @Test
    public void j09_takenNicknameIsRefusedAndCanBeChanged() {
        SignUpActivity activity = launch(SignUpActivity.class, verifiedNewUser("09351110029"));
        EditText nickname = activity.findViewById(R.id.edNikName);
        // "sara" belongs to an existing user.
        nickname.setText("sara");
        activity.findViewById(R.id.btnSignUp).performClick();
        assertTrue(TestSupport.waitFor(() -> "This nickname is taken".equals(ShadowToast.getTextOfLatestToast())));
        // Every shown dialog, including the loading one, must be closed after the refusal so the
        // user can edit the nickname.
        assertNoDialogShowing();
        // The sign-up is still unfinished, so the flag that routes a cold start back here stays
        // set.
        assertTrue(MySharedPreferences.getInstance().getBoolean("ACTIVATED", false));

        nickname.setText("sara29");
        activity.findViewById(R.id.btnSignUp).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
    }

    @Test
    public void j09_avatarFromCameraIsCroppedAndUploaded() throws Exception {
        SignUpActivity activity = launch(SignUpActivity.class, verifiedNewUser("09351110019"));
        // Without the camera feature and the permission, the camera choice in the dialog could not
        // start the capture intent.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.ivUserAvatar).performClick();
        // The dialog's second choice is the camera, as the capture intent checked next shows.
        tap((RippleView) ShadowDialog.getLatestDialog().findViewById(R.id.rippleDialogImageChoicesSecondChoice));

        // the camera app writes its photo where it was asked to
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes an 800×600 black JPEG to the path given in EXTRA_OUTPUT, standing in for the
        // camera app.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo.getPath()));
        // The result intent is empty because the photo is already at the agreed path.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop screen gets the same file path in its "filePath" extra.
        assertEquals(photo.getPath(), crop.intent.getStringExtra("filePath"));
        CropActivity cropper = launch(CropActivity.class, crop.intent);
        cropper.findViewById(R.id.btnCropConfirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // Passes the crop result back so the sign-up screen holds the cropped avatar for upload.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        // Clears the earlier camera and crop starts so nextScreen only finds the intent started by
        // signing up.
        shadowOf(activity).clearNextStartedActivities();
        ((EditText) activity.findViewById(R.id.edNikName)).setText("camera9");
        activity.findViewById(R.id.btnSignUp).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        String user = httpGet(server.baseUrl() + "/users/" + MySharedPreferences.getInstance().getString("USERID", "") + ".json");
        // The user JSON is the assertion message, so a failure shows what the server stored.
        // "/uploads/" in it shows the avatar was uploaded.
        assertTrue(user, user.contains("\"nickname\":\"camera9\"") && user.contains("/uploads/"));
    }

    @Test
    public void j09_photoTakenWhileTheScreenIsRecreatedGoesToTheCrop() {
        // Kept as a controller, not through launch(), so the screen can be recreated while the
        // camera is in front.
        ActivityController<SignUpActivity> controller = Robolectric.buildActivity(SignUpActivity.class, verifiedNewUser("09351110039")).setup();
        STARTED.add(controller);
        shadowOf(controller.get().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.get().findViewById(R.id.ivUserAvatar).performClick();
        tap((RippleView) ShadowDialog.getLatestDialog().findViewById(R.id.rippleDialogImageChoicesSecondChoice));
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // recreate() returns the controller, and get() yields the new instance. The old one held
        // the photo path.
        SignUpActivity activity = controller.recreate().get(); // Android drops the screen while the camera is in front
        // The camera's result is delivered to the new instance with the original request code.
        shadowOf(activity).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        // The crop still gets the photo path, so the path survived the recreation.
        assertEquals(photo.getPath(), shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("filePath"));
    }

    // ---- J10 captcha unlock ----

    @Test
    public void j10_threeWrongCodesStartCaptchaWhichUnlocksTheToken() {
        // Signing in stores the token that the server later locks and the captcha unlocks.
        signIn("mina@example.com", "mina1234");
        String token = PrefHandlerSec.getInstance().getString("TOKEN", "");
        ActivationCodeActivity activation = launch(ActivationCodeActivity.class, requestCode("09351110010"));
        EditText code = activation.findViewById(R.id.edActivationCode);
        View confirm = activation.findViewById(R.id.btnConfirmActivationCode);
        // Three wrong codes in a row. Each wait until the button is enabled again marks the end of
        // one refused attempt, before the next is typed.
        for (String wrong : new String[]{"00000", "11111", "22222"}) {
            code.setText(wrong);
            confirm.performClick();
            assertTrue(TestSupport.waitFor(confirm::isEnabled));
        }
        // Skips any other intents until the captcha screen appears.
        Intent captcha = next(activation, i -> i.getComponent() != null && i.getComponent().getClassName().equals(CaptchaActivity.class.getName()));
        // Compared whole: the captcha screen is started with only FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, captcha.getFlags());

        CaptchaActivity activity = launch(CaptchaActivity.class, captcha);
        // The server's captcha code is recorded per token, and only once the screen has asked for
        // a captcha.
        assertTrue(TestSupport.waitFor(() -> server.captchaCode(token) != null));
        ((EditText) activity.findViewById(R.id.EtCaptcha)).setText(server.captchaCode(token));
        activity.findViewById(R.id.BtnCaptcha).performClick();
        // The captcha screen closes once the server accepts the code.
        assertTrue(TestSupport.waitFor(activity::isFinishing));

        // the token works again: the right code goes on
        code.setText(server.verificationCode("989351110010"));
        // The same screen and token now accept the right code and route to sign-up.
        confirm.performClick();
        assertEquals(SignUpActivity.class.getName(), nextScreen(activation).getComponent().getClassName());
    }

    // ---- J11 maintenance notice ----

    @Test
    public void j11_maintenanceAnswerStartsNoticeOnceUntilItCloses() {
        // Matches only intents for the maintenance screen. Others the splash starts are skipped by
        // next().
        Predicate<Intent> notice = i -> i.getComponent() != null && i.getComponent().getClassName().equals(MaintenanceModeActivity.class.getName());
        // Every answer now reports maintenance. The finally block turns it off again for later
        // tests.
        server.setMaintenance(true);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
            SplashActivity splash = launch(SplashActivity.class, launcherIntent());
            // The maintenance screen is started in a new task.
            Intent intent = next(splash, notice);
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
            // next() waits again and finds no second start, even though the splash made other
            // requests that were answered with maintenance too.
            assertNull(next(splash, notice)); // the splash's other requests start no second one

            MaintenanceModeActivity activity = launch(MaintenanceModeActivity.class, intent);
            // Back does not close the notice.
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            // The last controller in STARTED is the maintenance screen's, added by the launch just
            // above. Pausing it is what makes it finish.
            STARTED.get(STARTED.size() - 1).pause();
            assertTrue(activity.isFinishing());
            // A request made after the notice closed gets the maintenance answer again. The
            // following line expects a new notice this time.
            BackgroundJobs.fetchCategories();
            assertNotNull(next(splash, notice));
        } finally {
            server.setMaintenance(false);
        }
    }

    // ---- J44 deep links ----

    @Test
    public void j44_deepLinkOpensVideoOrChannelOnceIntroIsPassed() {
        // A link whose path is a video id, "3", aimed at the splash like an incoming VIEW intent.
        Intent video = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vidanama.localhost/3"))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // SEEINTRO is not set yet, so the link is not followed, and the intro comes first.
        assertEquals(IntroActivity.class.getName(), launchWithPermissions(video).getComponent().getClassName());

        MySharedPreferences.getInstance().setPreference("SEEINTRO", true);
        Intent next = launchWithPermissions(video);
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        // The path's id is passed in the "ID" extra.
        assertEquals("3", next.getStringExtra("ID"));
        // The www host with a name as its path opens a channel, with the name in the "NickName"
        // extra.
        next = launchWithPermissions(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vidanama.localhost/sara"))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertEquals(ChannelDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sara", next.getStringExtra("NickName"));
    }

    // ---- helpers ----

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Every controller started during a test, in start order. tearDown destroys and clears them,
     * and j11 reads the last one.
     */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /** Starts a screen as Android does (with the intent its caller passes, or none). */
    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs the screen's lifecycle to resumed, as Android does before the user can
        // interact with it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(controller);
        return controller.get();
    }

    /**
     * The intent the launcher sends to open the app on SplashActivity.
     */
    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    /** Starts the splash with its permissions already granted and returns the screen it routes to. */
    private static Intent launchWithPermissions(Intent intent) {
        // Granted first, so the splash skips its permission request and routes straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return nextScreen(launch(SplashActivity.class, intent));
    }

    /** Answers the splash's permission request as a user would. */
    private static void answerPermissions(Activity activity, boolean grant) {
        // The request the splash made during setup. The assertion fails the test clearly if it
        // made none.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("the splash asks for its permissions", request);
        // One result per requested permission, all with the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // On a grant, the permissions are also granted on the application shadow, so the splash's
        // own checks after the callback agree with the results.
        if (grant)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The next intent the activity starts that matches, waiting for it; null if none comes. */
    private static Intent next(Activity activity, Predicate<Intent> matches) {
        // A one-element array because the lambda cannot assign to a local variable.
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            // Takes started intents one by one until one matches. Those that don't match are
            // consumed and lost, so each call sees only intents started after the previous match.
            for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; )
                if (matches.test(i))
                    found[0] = i;
            // Returning true ends the wait. If none arrives, waitFor returns without a match and
            // the method returns null.
            return found[0] != null;
        });
        return found[0];
    }

    /** The next screen of the app the activity starts (the system's permission dialog is skipped), or null. */
    private static Intent nextScreen(Activity activity) {
        // Only intents aimed at a component of this app's package count. Intents without a
        // component, such as the settings page or the permission dialog, are skipped.
        return next(activity, i -> i.getComponent() != null && i.getComponent().getPackageName().equals(activity.getPackageName()));
    }

    private static SignInByMobileNumberActivity openMobileSignIn() {
        // Granted before the launch so the screen can listen for the code SMS without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        return launch(SignInByMobileNumberActivity.class, null);
    }

    /** J04 as the user does it: types the number, continues, confirms it; returns the verification screen's intent. */
    private static Intent requestCode(String mobile) {
        // Each call opens a fresh number-entry screen, so several requests in one test do not
        // share dialogs.
        SignInByMobileNumberActivity activity = openMobileSignIn();
        ((EditText) activity.findViewById(R.id.edMobileNumber)).setText(mobile);
        activity.findViewById(R.id.btnContinue).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return nextScreen(activity);
    }

    /** J04 and J06 for a number the server does not know yet; returns the sign-up screen's intent. */
    private Intent verifiedNewUser(String mobile) {
        // The returned intent carries the extras the code screen expects.
        ActivationCodeActivity activation = launch(ActivationCodeActivity.class, requestCode(mobile));
        ((EditText) activation.findViewById(R.id.edActivationCode)).setText(server.verificationCode("98" + mobile.substring(1)));
        activation.findViewById(R.id.btnConfirmActivationCode).performClick();
        return nextScreen(activation);
    }

    /** J08 as the user does it; returns the next screen's intent. */
    private static Intent signIn(String id, String password) {
        SignInActivity activity = launch(SignInActivity.class, null);
        ((EditText) activity.findViewById(R.id.edEmail)).setText(id);
        ((EditText) activity.findViewById(R.id.edPassword)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
        return nextScreen(activity);
    }

    private static String httpGet(String url) throws Exception {
        // The stream is closed by try-with-resources even if reading fails.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // body as one token. An empty body would make next() throw.
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static String dialogText(AlertDialog dialog) {
        // The standard message view of an AlertDialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Fragment introPage(IntroActivity intro, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id plus the
        // position, so a page can be found after the adapter creates it.
        return intro.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** No dialog (such as a loading dialog) is left in front of the screen. */
    private static void assertNoDialogShowing() {
        // Checks every dialog shown during the test, not only the latest, so a loading dialog left
        // open behind a toast is still caught.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog.isShowing());
    }

    /** The system's broadcast of a received SMS (a long one comes in several parts). */
    private static void receiveSms(String sender, String... parts) {
        // One PDU per part, in order, as the radio delivers a long message.
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) pdus[i] = smsPdu(sender, parts[i]);
        // Sent as the system's SMS_RECEIVED broadcast. The "format" extra tells the parser these
        // are 3GPP PDUs.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", pdus).putExtra("format", "3gpp"));
        // The condition holds at once. The call sits between sending the broadcast and the test's
        // next check.
        TestSupport.waitFor(() -> true);
    }

    /** An SMS-DELIVER PDU (3GPP, UCS-2 text) as the radio hands it to the app. */
    private static byte[] smsPdu(String sender, String body) {
        // Builds the PDU byte by byte.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                       // no service centre address
        pdu.write(0x04);                       // SMS-DELIVER
        // The sender's length is counted in digits, not bytes: 8 for "10004000", 7 for "5551234".
        pdu.write(sender.length());
        pdu.write(0x81);
        // Digits are packed two to a byte, so an odd count is padded with F: "5551234" becomes
        // "5551234F".
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        // Each pair is written with its digits swapped. "10004000" gives 0x01, 0x00, 0x04, 0x00,
        // and "5551234F" gives 0x55, 0x15, 0x32, 0xF4.
        for (int i = 0; i < digits.length(); i += 2)
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        pdu.write(0x00);                       // protocol id
        pdu.write(0x08);                       // UCS-2
        // Seven fixed bytes, the same in every PDU built here, written between the coding byte and
        // the text length.
        pdu.write(new byte[]{0x62, 0x21, 0x61, 0x21, 0x43, 0x00, 0x00}, 0, 7);
        // UCS-2 is written as UTF-16 big-endian, two bytes per character for the plain text used
        // here.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The length is in bytes of the encoded text: "Vidanama verification " has 22 characters,
        // giving 44.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }
}
