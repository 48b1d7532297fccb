package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.acra.ACRA;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.activity.MainActivity;
import org.cyvoza.vidanama.activity.SignInByMobileNumberActivity;
import org.cyvoza.vidanama.activity.VideoDetailActivity;
import org.cyvoza.vidanama.model.UploadManagerUploadingModel;
import org.cyvoza.vidanama.upload_library.UploadService;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.PrefHandlerSec;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The app's static helpers: network and login checks, messages and dialogs, text and number
 * formatting, device information, the app language, activity tracking, media pickers, uploads,
 * permissions and the login, payment, share and comment flows.
 */
public final class AppUtils {

    private static final String TAG = "AppUtils";

    /** Persian digits, used for display when the app language is Persian. */
    private static final char[] PERSIAN_DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};
    /** Arabic-Indic digits, used for display when the app language is Arabic. */
    private static final char[] ARABIC_DIGITS = {'٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩'};

    /** At least this much free space is needed to download an update. */
    private static final long MIN_FREE_SPACE_BYTES = 50L * 1024 * 1024;

    /**
     * A hashtag in a description. Java's \w matches only ASCII letters, digits and '_', so letters,
     * marks and digits of other scripts are listed beside it: "#cat #dog" and "#گربه #سگ" each give
     * two tags. Any other start is captured by the \W+ branch, which also takes spaces up to the
     * next word character.
     */
    public static final Pattern HASHTAG = Pattern.compile("#([\\w\\p{L}\\p{M}\\p{N}\\u200C]+|\\W+)");

    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static boolean lifecycleRegistered;

    private AppUtils() {
    }

    // ---------------------------------------------------------------------------------------------
    // App setup, language and activity tracking

    /**
     * Applies the stored app language to the application's resources and starts tracking the
     * activity in front (once). Called at start-up, on configuration changes and after the
     * language is chosen.
     */
    public static void applyConfiguration() {
        Context context = appContext();
        if (context == null) return;
        registerActivityTracker(context);
        Resources resources = context.getResources();
        resources.updateConfiguration(appConfiguration(context), resources.getDisplayMetrics());
    }

    /** Returns the context with the app language (the LANGUAGE preference) as its locale. */
    public static Context wrapContext(Context context) {
        if (context == null) return null;
        Configuration configuration = appConfiguration(context);
        if (Build.VERSION.SDK_INT >= 17) return context.createConfigurationContext(configuration);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context;
    }

    /** The context's configuration with the app language as its locale (also made the default). */
    private static Configuration appConfiguration(Context context) {
        Locale locale = getAppLocale(context);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
        } else {
            configuration.locale = locale;
        }
        return configuration;
    }

    /**
     * Prepares a new activity: records it as the one in front and lays it out in the direction
     * of the app language.
     */
    public static void setupActivity(Activity activity) {
        if (activity == null) return;
        registerActivityTracker(activity.getApplicationContext());
        currentActivity = new WeakReference<>(activity);
        if (Build.VERSION.SDK_INT >= 17) {
            Locale locale = getAppLocale(activity);
            activity.getWindow().getDecorView().setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(locale));
        }
    }

    /** The activity in front (the last one resumed or set up), or null. */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /** Runs the task on the main thread after the delay. */
    public static void runDelayed(Runnable task, long delayMillis) {
        Handler handler = App.mainHandler != null ? App.mainHandler : new Handler(Looper.getMainLooper());
        handler.postDelayed(task, delayMillis);
    }

    /**
     * Called where the intro is passed: with a connection (shown as a message when missing and
     * showMessage is set) the SEEINTRO flag is stored, so the splash screen goes straight on next
     * time, and true is returned.
     */
    public static boolean checkAccess(boolean showMessage) {
        if (!isNetworkAvailable(showMessage)) return false;
        MySharedPreferences.getInstance().setPreference("SEEINTRO", true);
        return true;
    }

    private static void registerActivityTracker(Context context) {
        if (lifecycleRegistered || !(context.getApplicationContext() instanceof Application)) return;
        lifecycleRegistered = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity.get() == activity) currentActivity = new WeakReference<>(null);
            }
        });
    }

    private static Locale getAppLocale(Context context) {
        String language = null;
        try {
            MySharedPreferences.initializeInstance(context);
            language = MySharedPreferences.getInstance().getString("LANGUAGE", null);
        } catch (Exception e) {
            Log.w(TAG, "language preference unavailable", e);
        }
        if (isNullOrEmpty(language)) return Locale.getDefault();
        return new Locale(language);
    }

    private static String getLanguage() {
        try {
            return MySharedPreferences.getInstance().getString("LANGUAGE", Locale.getDefault().getLanguage());
        } catch (Exception e) {
            return Locale.getDefault().getLanguage();
        }
    }

    private static Context appContext() {
        if (App.appContext != null) return App.appContext;
        Activity activity = currentActivity.get();
        return activity != null ? activity.getApplicationContext() : null;
    }

    // ---------------------------------------------------------------------------------------------
    // Network and login

    /**
     * Whether a network connection is up. When it is not and showMessage is set, the user is told
     * so with a toast.
     */
    public static boolean isNetworkAvailable(boolean showMessage) {
        boolean available = isNetworkAvailable();
        if (!available && showMessage) showToast(R.string.no_connection);
        return available;
    }

    /** Whether a network connection is up. */
    public static boolean isNetworkAvailable() {
        Context context = appContext();
        if (context == null) return false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the user has signed in or signed up (not a guest) and holds a token. */
    public static boolean isLoggedIn() {
        try {
            return "Signup".equals(MySharedPreferences.getInstance().getString("TYPE", "SignupAsGuest"))
                    && PrefHandlerSec.getInstance().getcontains("TOKEN", "");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Tells the user this needs an account and offers to sign in: the answer opens
     * SignInByMobileNumberActivity.
     */
    public static void showLoginDialog(final Context context) {
        if (context == null) return;
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            showToast(R.string.Login_to_your_account);
            openSignIn(context);
            return;
        }
        createDialog(context)
                .title(R.string.Login_to_your_account)
                .content(R.string.apputils_login_required)
                .positiveText(R.string.apputils_sign_in)
                .negativeText(R.string.cancel)
                .onPositive(new AppDialog.ButtonCallback() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction which) {
                        openSignIn(context);
                    }
                })
                .show();
    }

    private static void openSignIn(Context context) {
        Intent intent = new Intent(context, SignInByMobileNumberActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Signs the user out on this device: the account's preferences and token are removed, the app
     * goes back to guest mode and the main screen opens afresh.
     */
    public static void logout(Activity activity) {
        MySharedPreferences prefs = MySharedPreferences.getInstance();
        String[] keys = {"USERID", "CHANNELID", "NICKNAME", "EMAIL", "MOBILE", "FirstName", "LastName", "TITLE",
                "DESCRIPTION", "ACCESS", "FOLLOW", "ACTIVATED", "VERIFICATION", "TIME_SET_MOBIL",
                "WALLET_ACTIVE", "METHOD_WALLET", "AvatarSize1", "AvatarSize2", "AvatarSize3",
                "AvatarSize4", "AvatarSize5", "AvatarSize6", "PhotoSize1", "PhotoSize2", "PhotoSize3",
                "PhotoSize4", "PhotoSize5"};
        for (String key : keys) prefs.RemovingSinglePreference(key);
        prefs.setPreference("TYPE", "SignupAsGuest");
        PrefHandlerSec.getInstance().RemovingSinglePreference("TOKEN");
        if (activity == null) return;
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Stores the signed-in user's profile. The text is JSON whose "data" object is the user
     * (id, channel_id, nickname, email, mobile, name, family, avatar).
     */
    public static void saveUserData(String body) {
        try {
            JSONObject root = new JSONObject(bodyToString(body));
            JSONObject user = root.has("data") ? root.getJSONObject("data") : root;
            if (user.has("user_info")) user = user.getJSONObject("user_info");
            MySharedPreferences prefs = MySharedPreferences.getInstance();
            putIfPresent(prefs, user, "id", "USERID");
            putIfPresent(prefs, user, "channel_id", "CHANNELID");
            putIfPresent(prefs, user, "nickname", "NICKNAME");
            putIfPresent(prefs, user, "email", "EMAIL");
            putIfPresent(prefs, user, "mobile", "MOBILE");
            putIfPresent(prefs, user, "name", "FirstName");
            putIfPresent(prefs, user, "family", "LastName");
            JSONObject avatar = user.optJSONObject("avatar");
            if (avatar != null) {
                String[] sizes = {"size64", "size96", "size128", "size256", "size512", "size640"};
                for (int i = 0; i < sizes.length; i++)
                    putIfPresent(prefs, avatar, sizes[i], "AvatarSize" + (i + 1));
            }
            JSONObject channel = user.optJSONObject("channel");
            if (channel != null) {
                putIfPresent(prefs, channel, "id", "CHANNELID");
                putIfPresent(prefs, channel, "title", "TITLE");
                putIfPresent(prefs, channel, "description", "DESCRIPTION");
                putIfPresent(prefs, channel, "access", "ACCESS");
                putIfPresent(prefs, channel, "follow", "FOLLOW");
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    private static void putIfPresent(MySharedPreferences prefs, JSONObject object, String field, String key) {
        if (object.has(field) && !object.isNull(field)) prefs.setPreference(key, object.optString(field));
    }

    // ---------------------------------------------------------------------------------------------
    // Messages and dialogs

    public static void showToast(String message) {
        Context context = appContext();
        if (context == null || message == null) return;
        toast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(int messageRes) {
        Context context = appContext();
        if (context == null) return;
        toast(context, context.getText(messageRes), Toast.LENGTH_SHORT);
    }

    /**
     * Shows the text in a toast; a server reply (JSON) shows its message instead of the raw text.
     */
    public static void showToast(Context context, Object message) {
        String text = extractMessage(message);
        if (isNullOrEmpty(text)) return;
        Context target = context != null ? context.getApplicationContext() : appContext();
        if (target == null) return;
        toast(target, text, Toast.LENGTH_LONG);
    }

    /** Shows the toast on the main thread, whichever thread asks. */
    private static void toast(final Context context, final CharSequence text, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            }, 0);
        }
    }

    /**
     * Shows the error of a failed request: the server's message from the reply body, or a general
     * "error receiving data" text when the body has none.
     */
    public static void showErrorMessage(Context context, Object body) {
        String text = extractMessage(body);
        if (isNullOrEmpty(text) || text.trim().startsWith("{")) {
            Context c = context != null ? context : appContext();
            if (c == null) return;
            text = c.getString(R.string.error_receiving_data_from_server);
        }
        showToast(context, text);
    }

    /** The "message" of a JSON reply (top level or in "data"), or the text itself. */
    private static String extractMessage(Object value) {
        String text = bodyToString(value);
        String trimmed = text.trim();
        if (!trimmed.startsWith("{")) return text;
        try {
            JSONObject json = new JSONObject(trimmed);
            if (json.has("message") && !isNullOrEmpty(json.optString("message")))
                return json.optString("message");
            JSONObject data = json.optJSONObject("data");
            if (data != null && !isNullOrEmpty(data.optString("message")))
                return data.optString("message");
            return "";
        } catch (Exception e) {
            return text;
        }
    }

    /** A new builder for the app's message dialog. */
    public static AppDialog.MaterialDialogBuilder createDialog(Context context) {
        return new AppDialog.MaterialDialogBuilder(context);
    }

    /** A popup with a title and a list of actions, shown over the activity. */
    public static ChooserSheet.Tooltip createTooltip(Activity activity) {
        return new ChooserSheet.Tooltip(activity);
    }

    /** Tells the user the screen's content is not available any more and closes the screen. */
    public static void showPageNotFound(Activity activity) {
        if (activity == null) return;
        showToast(R.string.apputils_page_not_found);
        activity.finish();
    }

    /** Tells the user there is no connection. */
    public static void showNoConnection(Activity activity) {
        if (activity == null) return;
        showToast(R.string.no_connection);
    }

    /**
     * Tells the user there is no connection, in place of the list: the list's empty view (one is
     * added when it has none) shows the message.
     */
    public static void showNoConnection(Activity activity, ListView listView) {
        if (activity == null) return;
        if (listView == null) {
            showNoConnection(activity);
            return;
        }
        View emptyView = listView.getEmptyView();
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(R.string.no_connection);
        } else if (emptyView == null && listView.getParent() instanceof ViewGroup) {
            TextView empty = new TextView(activity);
            empty.setText(R.string.no_connection);
            empty.setGravity(android.view.Gravity.CENTER);
            empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            ((ViewGroup) listView.getParent()).addView(empty, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listView.setEmptyView(empty);
        } else {
            showNoConnection(activity);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Keyboard and views

    public static void hideKeyboard(Activity activity, EditText editText) {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        View view = editText != null ? editText : activity.getCurrentFocus();
        if (view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Moves the focus to the field and opens the keyboard for it. */
    public static void showKeyboard(Activity activity, EditText editText) {
        if (activity == null || editText == null) return;
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Gives the tab titles the app's font. */
    public static void applyTabStyle(TabLayout tabLayout) {
        if (tabLayout == null || tabLayout.getChildCount() == 0) return;
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            if (!(tab instanceof ViewGroup)) continue;
            ViewGroup tabView = (ViewGroup) tab;
            for (int j = 0; j < tabView.getChildCount(); j++) {
                View child = tabView.getChildAt(j);
                if (child instanceof TextView && App.typefaceMedium != null)
                    ((TextView) child).setTypeface(App.typefaceMedium);
            }
        }
    }

    /** The widest row of the adapter, in pixels, for sizing a popup list. */
    public static double measureContentWidth(Context context, ListAdapter adapter) {
        if (context == null || adapter == null) return 0;
        ViewGroup parent = new FrameLayout(context);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View[] rows = new View[Math.max(1, adapter.getViewTypeCount())];
        double maxWidth = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            int type = adapter.getItemViewType(i);
            View row = adapter.getView(i, type >= 0 && type < rows.length ? rows[type] : null, parent);
            if (type >= 0 && type < rows.length) rows[type] = row;
            row.measure(widthSpec, heightSpec);
            maxWidth = Math.max(maxWidth, row.getMeasuredWidth());
        }
        return maxWidth;
    }

    public static float dpToPx(float dp, Resources resources) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static Drawable getDrawable(int drawableRes) {
        Context context = appContext();
        return context == null ? null : ContextCompat.getDrawable(context, drawableRes);
    }

    /** The image resource decoded at a size close to (not below) the requested one. */
    public static Bitmap decodeScaledBitmap(Resources resources, int drawableRes, int reqHeight, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, drawableRes, options);
        int sampleSize = 1;
        if (reqHeight > 0 && reqWidth > 0) {
            while ((options.outHeight / (sampleSize * 2)) >= reqHeight && (options.outWidth / (sampleSize * 2)) >= reqWidth)
                sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(resources, drawableRes, options);
    }

    /** Downloads an image (a push picture); null when it cannot be fetched. */
    public static Bitmap getBitmapFromUrl(String url) {
        if (isNullOrEmpty(url)) return null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            logException(e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Text

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNullOrEmpty(EditText editText) {
        return editText == null || isNullOrEmpty(editText.getText().toString());
    }

    /** The text, or "" for null. */
    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /** The text with the HTML special characters (< > & ' ") escaped. */
    public static String escape(String text) {
        return TextUtils.htmlEncode(text);
    }

    /** Text for display: "" for null, digits written in the app language's digits. */
    public static String formatForDisplay(String text) {
        if (text == null) return "";
        String language = getLanguage();
        char[] digits = "fa".equals(language) ? PERSIAN_DIGITS : "ar".equals(language) ? ARABIC_DIGITS : null;
        if (digits == null) return text;
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            out.append(c >= '0' && c <= '9' ? digits[c - '0'] : c);
        }
        return out.toString();
    }

    /**
     * Text for matching and parsing: "" for null, Persian and Arabic digits as 0-9, and the Arabic
     * forms of yeh and kaf as the Persian ones.
     */
    public static String normalizeText(String text) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '۰' && c <= '۹') c = (char) ('0' + (c - '۰'));
            else if (c >= '٠' && c <= '٩') c = (char) ('0' + (c - '٠'));
            else if (c == 'ي' || c == 'ى') c = 'ی';
            else if (c == 'ك') c = 'ک';
            out.append(c);
        }
        return out.toString();
    }

    /** A reply body (or any value) as text; "" for null. */
    public static String bodyToString(Object body) {
        if (body == null) return "";
        if (body instanceof ApiResult) return bodyToString(((ApiResult) body).body);
        return String.valueOf(body);
    }

    public static Reader toReader(String text) {
        return new StringReader(nullToEmpty(text));
    }

    public static int sizeOf(List<?> list) {
        return list == null ? 0 : list.size();
    }

    /** The mobile number with its middle digits hidden, e.g. 0912***4567. */
    public static String maskPhone(String phone) {
        if (phone == null || phone.length() < 8) return nullToEmpty(phone);
        int start = phone.length() - 7;
        return phone.substring(0, start) + "***" + phone.substring(start + 3);
    }

    /**
     * The mobile number in international form without the plus: the country code followed by the
     * national number without its leading zeros (09121234567 with 98 gives 989121234567).
     */
    public static String toInternationalNumber(String number, String countryCode) {
        String digits = normalizeText(number).replaceAll("[^0-9]", "");
        String code = normalizeText(countryCode).replaceAll("[^0-9]", "");
        if (digits.startsWith("00")) return digits.substring(2);
        if (!code.isEmpty() && digits.startsWith(code) && digits.length() > 10) return digits;
        while (digits.startsWith("0")) digits = digits.substring(1);
        return code + digits;
    }

    /** A duration in seconds as m:ss, or h:mm:ss from one hour. */
    public static String formatDuration(long seconds) {
        if (seconds < 0) seconds = 0;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /**
     * When something happened, relative to now ("5 minutes ago", "2 days ago"), in the app
     * language. The timestamp is in seconds (milliseconds are accepted too).
     */
    public static String formatTimestamp(Long timestamp) {
        if (timestamp == null || timestamp <= 0) return "";
        long millis = timestamp < 100000000000L ? timestamp * 1000 : timestamp;
        long now = System.currentTimeMillis();
        if (millis > now) millis = now;
        return DateUtils.getRelativeTimeSpanString(millis, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** A size in bytes as a short decimal text (e.g. 1.5 MB). */
    public static String formatSize(long bytes, Locale locale) {
        if (bytes < 1000) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(1000));
        exp = Math.min(exp, 6);
        return String.format(locale, "%.1f %sB", bytes / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }

    // ---------------------------------------------------------------------------------------------
    // Logging

    /** Logs the exception; with report set it is also sent to the crash reporter. */
    public static void logException(Exception e, boolean... report) {
        if (e == null) return;
        Log.e(TAG, e.toString(), e);
        if (report != null && report.length > 0 && report[0]) {
            try {
                ACRA.getErrorReporter().handleSilentException(e);
            } catch (Throwable ignored) {
                // The crash reporter is not set up (e.g. in tests): logging is enough.
            }
        }
    }

    public static void log(String message) {
        Log.d(TAG, nullToEmpty(message));
    }

    // ---------------------------------------------------------------------------------------------
    // Device and app information

    /** The phone's IMEI when the phone-state permission is held, otherwise the Android id. */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            if (context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephony != null) id = telephony.getDeviceId();
            }
        } catch (Exception e) {
            logException(e);
        }
        if (isNullOrEmpty(id) && context != null)
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return nullToEmpty(id);
    }

    public static String getManufacturer() {
        return nullToEmpty(Build.MANUFACTURER);
    }

    public static String getDeviceModel() {
        return nullToEmpty(Build.MODEL);
    }

    public static String getOsVersion() {
        return nullToEmpty(Build.VERSION.RELEASE);
    }

    /** The screen size in pixels, width x height. */
    public static String getScreenSize() {
        Context context = appContext();
        DisplayMetrics metrics = context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** "yes" when the device looks rooted (an su binary or test-keys build), otherwise "no". */
    public static String getRootStatus() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return "yes";
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return "yes";
        }
        return "no";
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersion() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo() {
        Context context = appContext();
        if (context == null) return null;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isCameraAvailable() {
        Context context = appContext();
        if (context == null) return false;
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isServiceRunning(Class<?> serviceClass) {
        Context context = appContext();
        if (context == null) return false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) return false;
        for (ActivityManager.RunningServiceInfo service : services) {
            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        }
        return false;
    }

    /** Whether the external storage has room for a download. */
    public static boolean hasFreeSpace() {
        try {
            File dir = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(dir.getPath());
            long available = Build.VERSION.SDK_INT >= 18 ? stat.getAvailableBytes() : (long) stat.getAvailableBlocks() * stat.getBlockSize();
            return available > MIN_FREE_SPACE_BYTES;
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Permissions, camera and gallery

    /**
     * Runs the callback once the permission is held. When it is missing the user is asked; if
     * Android says to explain first, a dialog with the title and message comes before the request.
     */
    public static void requestPermission(final Activity activity, final String permission, String title, String message, final PermissionCallback callback) {
        if (activity == null) return;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            if (callback != null) callback.onGranted();
            return;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            createDialog(activity)
                    .title(nullToEmpty(title))
                    .content(nullToEmpty(message))
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .onPositive(new AppDialog.ButtonCallback() {
                        @Override
                        public void onClick(AppDialog dialog, DialogAction which) {
                            askPermission(activity, permission, callback);
                        }
                    })
                    .onNegative(new AppDialog.ButtonCallback() {
                        @Override
                        public void onClick(AppDialog dialog, DialogAction which) {
                            if (callback != null) callback.onDenied();
                        }
                    })
                    .show();
        } else {
            askPermission(activity, permission, callback);
        }
    }

    private static void askPermission(Activity activity, String permission, final PermissionCallback callback) {
        Permissions.with(activity).permissions(new String[]{permission}).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionReport report) {
                if (callback != null) callback.onGranted();
            }

            @Override
            public void onPermissionDenied(List<PermissionDeniedResponse> list, PermissionRequest permissionRequest) {
                if (callback != null) callback.onDenied();
            }
        }).check();
    }

    /** A new file for a camera photo in the pictures folder, as a file Uri. */
    public static Uri createImageUri() {
        Context context = appContext();
        File dir = context != null ? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : null;
        if (dir == null) dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) dir.mkdirs();
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        return Uri.fromFile(new File(dir, name));
    }

    /** Opens the camera to record a video; the result comes back with the request code. */
    public static void recordVideo(final Activity activity, final int requestCode) {
        if (activity == null) return;
        if (!isCameraAvailable()) {
            showToast(R.string.donot_support_camera);
            return;
        }
        requestPermission(activity, Manifest.permission.CAMERA, activity.getString(R.string.fixed_app_name),
                activity.getString(R.string.camera_permission_needed, activity.getString(R.string.fixed_app_name)), new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        startForResult(activity, intent, requestCode);
                    }
                });
    }

    /** Opens the gallery to pick a video; the result comes back with the request code. */
    public static void pickVideo(final Activity activity, final int requestCode) {
        if (activity == null) return;
        requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, activity.getString(R.string.fixed_app_name),
                activity.getString(R.string.read_external_storage_permission_needed, activity.getString(R.string.fixed_app_name)), new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("video/*");
                        startForResult(activity, intent, requestCode);
                    }
                });
    }

    private static void startForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            logException(e);
        }
    }

    /**
     * Describes a picked or recorded video for the upload screen: its file path, name, size in
     * bytes and duration in seconds. Null when the Uri gives no readable file.
     */
    public static UploadManagerUploadingModel getUploadModel(Context context, Uri uri) {
        if (context == null || uri == null) return null;
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    if (index >= 0) path = cursor.getString(index);
                }
            } catch (Exception e) {
                logException(e);
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        if (isNullOrEmpty(path)) return null;
        File file = new File(path);
        UploadManagerUploadingModel model = new UploadManagerUploadingModel();
        model.setVIDEOPATH(path);
        model.setVIDEONAME(file.getName());
        model.setVIDEOSIZE((int) Math.min(Integer.MAX_VALUE, file.length()));
        long seconds = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis != null) seconds = Long.parseLong(millis) / 1000;
        } catch (Exception e) {
            logException(e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing left to free
            }
        }
        model.setVIDEODURATION(seconds);
        return model;
    }

    // ---------------------------------------------------------------------------------------------
    // Links, sharing, downloads and uploads

    /** Opens the address in a browser or the app that handles it. */
    public static void openUrl(Activity activity, String url) {
        if (activity == null || isNullOrEmpty(url)) return;
        String address = url.trim();
        if (!address.contains("://")) address = "http://" + address;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
        } catch (ActivityNotFoundException e) {
            logException(e);
        }
    }

    /**
     * Opens a website address inside the app: /{number}... is a video (VideoDetailActivity),
     * any other first path segment is a channel by nickname (ChannelDetailActivity).
     */
    public static void handleDeepLink(Activity activity, Uri uri) {
        if (activity == null || uri == null) return;
        List<String> segments = uri.getPathSegments();
        Intent intent;
        if (segments == null || segments.isEmpty() || isNullOrEmpty(segments.get(0))) {
            intent = new Intent(activity, MainActivity.class);
        } else if (segments.get(0).matches("[0-9]+")) {
            intent = new Intent(activity, VideoDetailActivity.class);
            intent.putExtra("ID", segments.get(0));
        } else {
            intent = new Intent(activity, ChannelDetailActivity.class);
            intent.putExtra("NickName", segments.get(0));
        }
        activity.startActivity(intent);
    }

    /** Shares the website address of a video ("content") or channel through any app. */
    public static void shareContent(Activity activity, String type, String id) {
        if (activity == null || isNullOrEmpty(id)) return;
        String host = !isNullOrEmpty(AppConfig.websiteHost) ? AppConfig.websiteHost : activity.getString(R.string.URLWebSite);
        String link = (host.contains("://") ? host : "https://" + host).replaceAll("/+$", "") + "/" + id;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, link);
        activity.startActivity(Intent.createChooser(intent, activity.getText(R.string.apputils_share_via)));
    }

    /** Downloads the update APK with the system download manager; its id goes to DOWNLOADID. */
    public static void downloadUpdate(String url, String version) {
        Context context = appContext();
        if (context == null || isNullOrEmpty(url)) return;
        try {
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(context.getString(R.string.app_name) + " " + nullToEmpty(version));
            request.setMimeType("application/vnd.android.package-archive");
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                    "update-" + nullToEmpty(version).replaceAll("[^0-9A-Za-z._-]", "") + ".apk");
            long id = manager.enqueue(request);
            MySharedPreferences.getInstance().setPreference("DOWNLOADID", id);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Starts uploading the file to the signed server address with its key and returns the
     * upload's id; its progress arrives as upload-library events.
     */
    public static String startUpload(Context context, String filePath, String serverUrl, String key, boolean showNotification, boolean deleteFileAfterUpload) {
        return UploadService.startUpload(context, filePath, serverUrl, key, showNotification, deleteFileAfterUpload);
    }

    // ---------------------------------------------------------------------------------------------
    // Payment and comments

    /**
     * Buying paid content. No payment service is part of this build, so nothing is paid here: the
     * server's payment address of the content is asked with the user's token, and the listener gets
     * its status (verified, waiting or error), whether it answered OK, and its body. An error
     * answer's message is shown to the user.
     */
    public static void startPayment(final Activity activity, String paymentUrl, String contentId, final ResultListener listener) {
        if (isNullOrEmpty(paymentUrl)) {
            if (listener != null) listener.onResult("error", false, "");
            return;
        }
        ApiRequester.getInstance().request(paymentUrl, ApiRequester.GET, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                if (paymentStatus(result).equals("error")) showErrorMessage(activity, result);
                if (listener != null) listener.onResult(paymentStatus(result), true, bodyToString(result));
            }

            @Override
            public void onFailure(ApiResult error) {
                if (paymentStatus(error).equals("error")) showErrorMessage(activity, error);
                if (listener != null) listener.onResult(paymentStatus(error), false, bodyToString(error));
            }
        });
    }

    private static String paymentStatus(ApiResult result) {
        try {
            return new JSONObject(bodyToString(result)).getJSONObject("data").optString("status", "error");
        } catch (Exception e) {
            return "error";
        }
    }

    /**
     * Asks for the answer to a comment and sends it; the listener gets the reply code, whether it
     * was accepted, and the reply body.
     */
    public static void openAnswerDialog(Activity activity, final String commentId, final ResultListener listener) {
        final Map<String, String> params = new HashMap<>();
        params.put("comment_id", nullToEmpty(commentId));
        showTextDialog(activity, activity == null ? "" : activity.getString(R.string.reply_comment),
                AppConfig.apiBaseUrl + "/comments/answer.json", "body", params, listener);
    }

    /** Asks for a comment on a video ("content") or channel and sends it. */
    public static void openSendComment(Activity activity, String type, String entityId) {
        Map<String, String> params = new HashMap<>();
        params.put("type", nullToEmpty(type));
        params.put("entity_id", nullToEmpty(entityId));
        showTextDialog(activity, activity == null ? "" : activity.getString(R.string.apputils_send_comment),
                AppConfig.apiBaseUrl + "/comments.json", "body", params, null);
    }

    private static void showTextDialog(final Activity activity, String title, final String url, final String textParam,
                                       final Map<String, String> params, final ResultListener listener) {
        if (activity == null || activity.isFinishing()) return;
        if (!isLoggedIn()) {
            showLoginDialog(activity);
            return;
        }
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setMinLines(3);
        input.setHint(R.string.apputils_comment_hint);
        int padding = Math.round(dpToPx(20, activity.getResources()));
        FrameLayout container = new FrameLayout(activity);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(input);
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(container)
                .setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Set after show, so that an empty text keeps the dialog open with a message.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = input.getText().toString().trim();
                if (text.isEmpty()) {
                    showToast(activity, activity.getString(R.string.apputils_comment_empty));
                    return;
                }
                hideKeyboard(activity, input);
                dialog.dismiss();
                if (!isNetworkAvailable(true)) return;
                params.put(textParam, text);
                ApiRequester.getInstance().request(url, ApiRequester.POST, params, new ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        String body = bodyToString(result);
                        if (listener != null) {
                            listener.onResult(String.valueOf(codeOf(body, 200)), true, body);
                        } else {
                            showToast(activity, body);
                        }
                    }

                    @Override
                    public void onFailure(ApiResult error) {
                        String body = bodyToString(error);
                        showErrorMessage(activity, body);
                        if (listener != null) listener.onResult(String.valueOf(codeOf(body, -1)), false, body);
                    }
                });
            }
        });
    }

    private static int codeOf(String body, int fallback) {
        try {
            return new JSONObject(body).optInt("code", fallback);
        } catch (Exception e) {
            return fallback;
        }
    }
}
