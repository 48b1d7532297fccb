package org.cyvoza.vidanama;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.andexert.library.RippleView;

import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.PrefHandlerSec;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.ApiServer;
import unnamed.ApiRequester;
import unnamed.AppConfig;
import unnamed.AppUtils;

/** Shared by the job tests: the replacement server on the address the build's vidanama.api setting names. */
public final class TestSupport {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static ApiServer server;

    private TestSupport() {
    }

    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = ApiServer.start(URI.create(System.getProperty("vidanama.api")).getPort());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Runs the main looper in real time until the condition holds (network answers arrive on other threads). */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** A user's tap: a RippleView reports it once its ripple has been drawn to the end. */
    public static void tap(View view) {
        if (view instanceof RippleView) {
            RippleView ripple = (RippleView) view;
            ripple.animateRipple(1, 1);
            Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
            for (int i = 0; i < 200; i++)
                ripple.draw(canvas);
        } else {
            view.performClick();
        }
        waitFor(() -> true);
    }

    /** Rows of the list's own adapter (no header/footer rows). */
    public static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The first view of that type in the tree, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Signs in by mobile through the server's endpoints and stores the user and token as ActivationCodeActivity does. */
    public static JSONObject signIn(String mobile) throws Exception {
        JSONObject user = signInOnServer(mobile);
        settleAppRequests();
        AppUtils.saveUserData(new JSONObject().put("data", user).toString());
        MySharedPreferences.getInstance().setPreference("TYPE", "Signup");
        PrefHandlerSec.getInstance().setPreference("TOKEN", user.getString("token"));
        MySharedPreferences.getInstance().setPreference("VERIFICATION", false);
        return user;
    }

    /**
     * Lets the app's requests still in flight answer before a test stores its user: the app's
     * client outlives each test's App, so a reply to an earlier test's request (such as its
     * deferred StartupTask's profile refresh of another user) would otherwise reach this test's
     * main looper later and overwrite the stored user (USERID, CHANNELID, ACCESS, FOLLOW...).
     */
    private static void settleAppRequests() throws Exception {
        Field client = ApiRequester.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) client.get(ApiRequester.getInstance())).dispatcher();
        for (int i = 0; i < 400 && dispatcher.runningCallsCount() > 0; i++)
            Thread.sleep(25);
        // The answers are posted to the main looper before their calls count as finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's sign-in steps (token, code by SMS, confirmation); returns the user's info with the token bound to them. */
    public static JSONObject signInOnServer(String mobile) throws Exception {
        String token = get("/users/token.json", null).getJSONObject("data").getString("token");
        post("/users/loginByMobileVerify.json", null, "mobile", mobile);
        String code = server().verificationCode(mobile);
        return post("/users/confirmVerification.json", null, "mobile", mobile, "code", code, "token", token)
                .getJSONObject("data").getJSONObject("user_info");
    }

    /** A JSON request to the server, as the user of the token (none: a guest). */
    public static JSONObject get(String path, String token) throws Exception {
        return call(new Request.Builder().url(AppConfig.apiBaseUrl + path), token);
    }

    public static JSONObject post(String path, String token, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        return call(new Request.Builder().url(AppConfig.apiBaseUrl + path).post(form.build()), token);
    }

    public static JSONObject call(Request.Builder request, String token) throws Exception {
        if (token != null) request.header("Authorization", "Bearer " + token);
        try (Response response = HTTP.newCall(request.build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }
}
