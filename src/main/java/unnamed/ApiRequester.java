package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.CaptchaActivity;
import org.cyvoza.vidanama.activity.MaintenanceModeActivity;
import org.cyvoza.vidanama.utils.PrefHandlerSec;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's web API client (one instance). A request runs on OkHttp's own threads; the
 * ResponseCallback is called on the main thread: onStart, then onSuccess (HTTP 2xx) or onFailure,
 * then onFinish.
 * <p/>
 * The method numbers are 0 GET, 1 POST, 2 PUT, 3 DELETE. Params go in the query string of a GET
 * and as form fields otherwise. The stored access token, when there is one, is sent as
 * "Authorization: Bearer &lt;token&gt;".
 * <p/>
 * When no answer arrives the failure body is {"code":-1,"message":...}; an error answer whose body
 * is not a JSON object becomes {"code":-2,"message":...}.
 * <p/>
 * An answer 423 (the token is locked) starts CaptchaActivity and 503 (maintenance) starts
 * MaintenanceModeActivity, each once until it closes; the request's callback still gets the failure.
 */
public final class ApiRequester {

    public static final int GET = 0;
    public static final int POST = 1;
    public static final int PUT = 2;
    public static final int DELETE = 3;

    public static final int CODE_NO_CONNECTION = -1;
    public static final int CODE_BAD_RESPONSE = -2;

    private static ApiRequester instance;

    private final OkHttpClient client;
    private final Handler mainHandler;
    private final Set<Class<?>> openScreens = new HashSet<>(); // started and not closed yet (main thread)

    private ApiRequester() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized ApiRequester getInstance() {
        if (instance == null) {
            instance = new ApiRequester();
        }
        return instance;
    }

    public void request(String url, int method, ResponseCallback callback) {
        request(url, method, null, callback);
    }

    /**
     * Sends params as form fields by POST and ignores the answer.
     */
    public void request(String url, Map<String, ?> params) {
        request(url, POST, params, null);
    }

    public void request(String url, int method, Map<String, ?> params, final ResponseCallback callback) {
        final Request request;
        try {
            request = buildRequest(url, method, params);
        } catch (RuntimeException e) {
            // a malformed or missing address: nothing can be sent
            deliverStart(callback);
            deliver(callback, new ApiResult(CODE_NO_CONNECTION, errorBody(CODE_NO_CONNECTION, R.string.no_connection, "No connection")), false);
            return;
        }
        deliverStart(callback);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, new ApiResult(CODE_NO_CONNECTION, errorBody(CODE_NO_CONNECTION, R.string.no_connection, "No connection")), false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                if (response.code() == 423) {
                    startOnce(CaptchaActivity.class);
                } else if (response.code() == 503) {
                    startOnce(MaintenanceModeActivity.class);
                }
                boolean success = response.isSuccessful();
                if (!success && !isJsonObject(body)) {
                    body = errorBody(CODE_BAD_RESPONSE, R.string.error_receiving_data_from_server, "Error receiving data from server");
                }
                deliver(callback, new ApiResult(response.code(), body), success);
            }
        });
    }

    private Request buildRequest(String url, int method, Map<String, ?> params) {
        Request.Builder builder = new Request.Builder();
        if (method == GET) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, ?> param : params.entrySet()) {
                    urlBuilder.addQueryParameter(param.getKey(), valueOf(param.getValue()));
                }
            }
            builder.url(urlBuilder.build()).get();
        } else {
            builder.url(HttpUrl.get(url));
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, ?> param : params.entrySet()) {
                    form.add(param.getKey(), valueOf(param.getValue()));
                }
            }
            FormBody body = form.build();
            if (method == PUT) {
                builder.put(body);
            } else if (method == DELETE) {
                if (body.size() > 0) {
                    builder.delete(body);
                } else {
                    builder.delete();
                }
            } else {
                builder.post(body);
            }
        }
        String token = accessToken();
        if (token != null && token.length() > 0) {
            builder.header("Authorization", "Bearer " + token);
        }
        return builder.build();
    }

    private static String accessToken() {
        try {
            return PrefHandlerSec.getInstance().getString("TOKEN", null);
        } catch (IllegalStateException e) {
            // the preference store is not set up (the app has not started): no token
            return null;
        }
    }

    private static String valueOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static boolean isJsonObject(String body) {
        if (body == null || body.trim().length() == 0) {
            return false;
        }
        try {
            new JSONObject(body);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static String errorBody(int code, int messageRes, String fallback) {
        String message = fallback;
        Context context = App.appContext;
        if (context != null) {
            message = context.getString(messageRes);
        }
        try {
            return new JSONObject().put("code", code).put("message", message).toString();
        } catch (JSONException e) {
            return "{\"code\":" + code + "}";
        }
    }

    private void startOnce(final Class<?> screen) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (openScreens.add(screen)) {
                    App.getInstance().startActivity(new Intent(App.getInstance(), screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });
    }

    /**
     * Called on the main thread by CaptchaActivity and MaintenanceModeActivity as they close, so
     * the next answer that needs them starts them again.
     */
    public void screenClosed(Class<?> screen) {
        openScreens.remove(screen);
    }

    private void deliverStart(final ResponseCallback callback) {
        if (callback == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onStart();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }
    }

    private void deliver(final ResponseCallback callback, final ApiResult result, final boolean success) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
                callback.onFinish(result);
            }
        });
    }
}
