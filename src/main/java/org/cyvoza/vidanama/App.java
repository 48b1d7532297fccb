/*
 * Sets up the app at process start: attachBaseContext installs MultiDex and configures ACRA crash
 * reporting, then onCreate, outside ACRA's own sender process, records whether the build carries
 * the Android debug certificate, fills static fields with the application context, a main-thread
 * Handler, screen sizes and typefaces, and configures push messages and the upload service's HTTP
 * stack. Other code reads these values through the public static fields and getInstance, which are
 * filled only once onCreate has run. onConfigurationChanged reapplies the app configuration after
 * each device configuration change.
 */
package org.cyvoza.vidanama;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.security.auth.x500.X500Principal;

import okhttp3.OkHttpClient;

import org.acra.ACRA;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;
import org.cyvoza.vidanama.upload_library.UploadService;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.PrefHandlerSec;

import unnamed.AppComponent;
import unnamed.AppUtils;
import unnamed.HttpClientStack;
import unnamed.LogConfig;
import unnamed.PushService;
import unnamed.StartupTask;

public class App extends Application {
    public static int screenWidth;
    public static int screenHeight;
    public static int sideMenuWidth;
    public static float screenWidthDp;
    public static float screenHeightDp;
    public static boolean isDebugSigned;
    /**
     * Subject name that Android's default debug keystore gives its certificate;
     * checkDebugSignature compares each signing certificate against it.
     */
    public static final X500Principal debugCertPrincipal = new X500Principal("CN=Android Debug,O=Android,C=US");
    private static App instance;

    public AppComponent appComponent;

    /**
     * Volatile so that a thread other than the one that ran onCreate sees the written reference.
     */
    public static volatile Handler mainHandler;
    public static volatile Context appContext;

    public static Typeface typefaceBold;
    public static Typeface typefaceMedium;
    public static Typeface typefaceLight;
    public static Typeface typefaceUltraLight;
    public static Typeface typefaceRegular;
    public static Typeface typefaceIcons;
    public static Typeface typefaceBroyaBold;
    public static Typeface typefaceYekanBold;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed before ACRA.init so that classes from secondary dex files can load
        // from this point on.
        MultiDex.install(this);
        // Configurating ACRA for crash handling
        ConfigurationBuilder config = new ConfigurationBuilder(this)
                .setHttpMethod(HttpSender.Method.PUT)
                .setReportType(HttpSender.Type.JSON)
                .setFormUri(base.getString(R.string.acra_report_uri))
                .setFormUriBasicAuthLogin("REPLACE_WITH_LOGIN")
                .setFormUriBasicAuthPassword("REPLACE_WITH_PASSWORD");
        ACRA.init(this, config);
    }

    @Override
    public void onCreate() {
        // ACRA runs its report sender in a separate process that also creates this Application;
        // the whole setup is skipped there, so the static fields stay unset in that process.
        if (!ACRA.isACRASenderServiceProcess()) {
            isDebugSigned = checkDebugSignature(getApplicationContext());

            // Set only if still null, so an earlier value is kept.
            if (appContext == null)
                appContext = getApplicationContext();
            super.onCreate();
            mainHandler = new Handler(getApplicationContext().getMainLooper());
            instance = this;
            MySharedPreferences.initializeInstance(getApplicationContext());
            PrefHandlerSec.initializeInstance();

            // StartupTask is handed to AppUtils.runDelayed with a 1000 ms delay, after the
            // preference singletons above are initialised.
            AppUtils.runDelayed(new StartupTask(), 1000L);

            // Push service initialization
            PushService.Builder builder = PushService.startInit(this);
            builder.displayType = PushService.DisplayType.DEFAULT;
            builder.enabled = true;
            PushService.init(builder);

            // Store the push user id when it becomes available
            PushService.setUserIdListener(new PushService.UserIdListener() {
                @Override
                public final void onUserId(String userId) {
                    // Saves the push user id under this key in the preference store initialised
                    // above, each time the listener fires.
                    PrefHandlerSec.getInstance().setPreference("ONESIGNAL_USER_ID", userId);
                }
            });


            // The upload service's namespace and HTTP stack are static and are set here, before
            // any upload can start; the client follows redirects, retries failed connections, uses
            // no response cache, and allows 15 s to connect and 30 s per read or write.
            UploadService.NAMESPACE = "org.cyvoza.vidanama";
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .retryOnConnectionFailure(true)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .cache(null)
                    .build();
            UploadService.HTTP_STACK = new HttpClientStack(okHttpClient);

            LogConfig.setLevel(LogConfig.Level.DEBUG);
            AppUtils.applyConfiguration();

            Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

            DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
            // Dividing pixels by density gives dp; for example, 1920 px at density 3.0 is 640 dp.
            screenHeightDp = displayMetrics.heightPixels / displayMetrics.density;
            screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;


            double menuPercent = 0.15;
            // The side menu takes 15% of the pixel screen width; for example, 1080 px gives 162
            // px.
            sideMenuWidth = (int) (screenWidth * menuPercent);

            // Each typeface is loaded from assets once here and shared through static fields.
            typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile_Bold.ttf");
            typefaceLight = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile_Light.ttf");
            typefaceMedium = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile_Medium.ttf");
            typefaceUltraLight = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile_UltraLight.ttf");
            typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile.ttf");
            typefaceIcons = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons-Regular.ttf");
            typefaceBroyaBold = Typeface.createFromAsset(getAssets(), "fonts/BROYABD.TTF");
            typefaceYekanBold = Typeface.createFromAsset(getAssets(), "fonts/W_yekan_bold.ttf");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Calls applyConfiguration again on every configuration change, as onCreate did at
        // start-up.
        AppUtils.applyConfiguration();
    }

    /**
     * Returns null until onCreate has run, and always in the ACRA sender process, because instance
     * is assigned only inside the guarded block.
     */
    public static synchronized App getInstance() {
        return instance;
    }

    /**
     * Checks whether the app is signed with the Android debug certificate.
     *
     * @param context reference to the current app context
     * @return true if the app is signed with the debug signature
     */
    private static boolean checkDebugSignature(Context context) {
        // Walks the signing certificates, parses each as X.509 and stops at the first whose
        // subject equals debugCertPrincipal; a missing package or an unparsable certificate is
        // swallowed and yields false.
        boolean result = false;
        try {
            PackageInfo info =
                    context.getPackageManager().getPackageInfo(context.getPackageName(),
                            PackageManager.GET_SIGNATURES);
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            for (Signature signature : info.signatures) {
                ByteArrayInputStream stream = new ByteArrayInputStream(signature.toByteArray());
                X509Certificate cert = (X509Certificate) certFactory.generateCertificate(stream);
                result = cert.getSubjectX500Principal().equals(debugCertPrincipal);
                if (result) break;
            }
        } catch (PackageManager.NameNotFoundException | CertificateException e) {
        }
        return result;
    }
}
