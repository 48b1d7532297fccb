/*
 * Runs each upload as an UploadTask on a shared cached thread pool; the task builds a multipart
 * POST, sends it with the OkHttp client from HTTP_STACK and posts progress, success, error or stop
 * events on EventBus. The static uploads map holds every running task by id: startUpload adds to
 * it before starting the service, stopUpload looks tasks up in it, and finished removes each one
 * and stops the service once it is empty. runningService, guarded by the class lock, is how a
 * finishing task reaches the live service.
 */
package org.cyvoza.vidanama.upload_library;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.cyvoza.vidanama.EventBusModel.UploadLibraryModel;
import org.cyvoza.vidanama.R;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import unnamed.HttpClientStack;
import unnamed.LogConfig;

import static org.cyvoza.vidanama.upload_library.UploadState.STATE_FAILED;
import static org.cyvoza.vidanama.upload_library.UploadState.STATE_IDLE;
import static org.cyvoza.vidanama.upload_library.UploadState.STATE_SUCCESS;
import static org.cyvoza.vidanama.upload_library.UploadState.STATE_UPLOADING;

/**
 * Sends files to the signed upload address the API gives (a multipart/form-data POST with the
 * form field "key" and the file as part "file") and tells the screens how it goes through
 * EventBus UploadLibraryModel events (see UploadState for the status numbers).
 * <p/>
 * Start one with startUpload; the uploads run on their own threads and the service stays started
 * while any is running, so Android keeps the process alive.
 */
public class UploadService extends Service {

    private static final String TAG = "UploadService";
    private static final String NOTIFICATION_CHANNEL = "uploads";

    /**
     * Set by App to the package name.
     */
    public static String NAMESPACE = "org.cyvoza.vidanama";
    /**
     * The HTTP client the files are sent with; set by App.
     */
    public static HttpClientStack HTTP_STACK;

    /**
     * Running uploads by id; concurrent because tasks remove themselves on pool threads while
     * startUpload and stopUpload run on the callers' threads.
     */
    private static final Map<String, UploadTask> uploads = new ConcurrentHashMap<>();
    /**
     * Cached pool: each upload gets a thread straight away, so any number run side by side, and
     * idle threads are reused.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * The live service between onCreate and onDestroy, or null; read and written only under the
     * class lock.
     */
    private static UploadService runningService;

    /**
     * Starts sending a file and returns the new upload's id; its events carry this id.
     *
     * @param context          any context
     * @param filePath         the file to send
     * @param serverUrl        the signed upload address
     * @param key              the storage key the API gave with the address (form field "key")
     * @param showNotification show the upload's progress in a notification
     * @param deleteFileAfterUpload delete the file once the server has taken it (2xx)
     * @return the upload id
     */
    public static String startUpload(Context context, String filePath, String serverUrl, String key,
                                     boolean showNotification, boolean deleteFileAfterUpload) {
        // The task keeps the application context, so it can outlive the caller's activity.
        Context appContext = context.getApplicationContext();
        String uploadId = UUID.randomUUID().toString();
        UploadTask task = new UploadTask(appContext, uploadId, filePath, serverUrl, key,
                showNotification, deleteFileAfterUpload);
        // Put in the map before the service is started, so onStartCommand finds a running upload
        // and does not stop the service straight away.
        uploads.put(uploadId, task);
        try {
            appContext.startService(new Intent(appContext, UploadService.class));
        } catch (RuntimeException e) {
            // not allowed to start a service from the background: the upload runs anyway
            LogConfig.debug(TAG, "service not started: " + e);
        }
        // The task starts whether or not the service did, and the id is returned at once, before
        // any event is posted.
        executor.execute(task);
        return uploadId;
    }

    /**
     * Stops a running upload; it ends with a STATE_FAILED event. Unknown ids are ignored.
     */
    public static void stopUpload(String uploadId) {
        // A null id returns here, since ConcurrentHashMap.get throws on a null key.
        if (uploadId == null) {
            return;
        }
        UploadTask task = uploads.get(uploadId);
        if (task != null) {
            // Only sets the flag and cancels the call; the task itself posts STATE_FAILED and
            // removes itself from the map.
            task.cancel();
        }
    }

    /**
     * Uses HTTP_STACK when App has set it; otherwise builds one around a default OkHttpClient and
     * keeps it for later uploads.
     */
    private static OkHttpClient httpClient() {
        HttpClientStack stack = HTTP_STACK;
        if (stack == null) {
            stack = new HttpClientStack(new OkHttpClient());
            HTTP_STACK = stack;
        }
        return stack.getClient();
    }

    /**
     * Called from every task's finally block. Stops the service when this was the last upload and
     * the service is up; the lock keeps the check from interleaving with onCreate or onDestroy.
     */
    static void finished(String uploadId) {
        uploads.remove(uploadId);
        synchronized (UploadService.class) {
            if (uploads.isEmpty() && runningService != null) {
                runningService.stopSelf();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (UploadService.class) {
            runningService = this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (UploadService.class) {
            // Covers uploads that all finished before the service got here: with nothing left, it
            // stops at once.
            if (uploads.isEmpty()) {
                stopSelf();
            }
        }
        // NOT_STICKY: the service is not restarted after the process is killed, since the tasks in
        // the static map are gone with it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        synchronized (UploadService.class) {
            runningService = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * One upload: sends the file and posts its events.
     */
    static final class UploadTask implements Runnable {
        private final Context context;
        private final String uploadId;
        private final String filePath;
        private final String serverUrl;
        private final String key;
        private final boolean showNotification;
        private final boolean deleteFileAfterUpload;
        /**
         * Derived from the id, so an upload's progress and end notifications replace one another
         * under one notification id.
         */
        private final int notificationId;
        private final long startTime = System.currentTimeMillis();
        /**
         * volatile because stopUpload sets it on another thread and the upload thread reads it,
         * including inside ProgressBody's writes.
         */
        private volatile boolean cancelled;
        /**
         * volatile because it is assigned on the upload thread just before execute and read by
         * cancel from another thread.
         */
        private volatile Call call;
        private long totalBytes;
        /**
         * Starts at -1 so the first progress(0) call differs and posts the 0 % event.
         */
        private int lastPercent = -1;

        UploadTask(Context context, String uploadId, String filePath, String serverUrl, String key,
                   boolean showNotification, boolean deleteFileAfterUpload) {
            this.context = context;
            this.uploadId = uploadId;
            this.filePath = filePath;
            this.serverUrl = serverUrl;
            this.key = key;
            this.showNotification = showNotification;
            this.deleteFileAfterUpload = deleteFileAfterUpload;
            this.notificationId = uploadId.hashCode();
        }

        void cancel() {
            // The flag covers a cancel before the call exists, being checked before sending and on
            // every write; cancelling the call makes a blocked execute throw.
            cancelled = true;
            Call current = call;
            if (current != null) {
                current.cancel();
            }
        }

        @Override
        public void run() {
            try {
                // A null path becomes an empty one, which is not a file, so the upload fails as
                // file not found.
                File file = new File(filePath == null ? "" : filePath);
                if (!file.isFile()) {
                    throw new IOException("file not found: " + filePath);
                }
                totalBytes = file.length();
                // The part's type is guessed from the file name, falling back to
                // application/octet-stream when unknown.
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                RequestBody fileBody = RequestBody.create(
                        MediaType.parse(contentType != null ? contentType : "application/octet-stream"), file);
                MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
                if (key != null) {
                    form.addFormDataPart("key", key);
                }
                form.addFormDataPart("file", file.getName(), new ProgressBody(fileBody));
                Request request = new Request.Builder()
                        .url(serverUrl)
                        .post(form.build())
                        .build();
                if (cancelled) {
                    throw new IOException("Canceled");
                }
                // Posts the 0 % event and shows the progress notification before the request
                // starts.
                progress(0);
                call = httpClient().newCall(request);
                // Blocks this pool thread until the server answers; the file body is written
                // during this call, which drives progress.
                Response response = call.execute();
                String body;
                try {
                    body = response.body() != null ? response.body().string() : "";
                } finally {
                    response.close();
                }
                ServerResponse serverResponse = new ServerResponse(response.code(), body);
                // Only a 2xx answer counts as success; the file is deleted only here, and a failed
                // delete is just logged.
                if (response.isSuccessful()) {
                    LogConfig.debug(TAG, "upload " + uploadId + " completed: " + response.code());
                    if (deleteFileAfterUpload && !file.delete()) {
                        LogConfig.debug(TAG, "could not delete " + filePath);
                    }
                    endNotification(0);
                    post(new UploadLibraryModel(STATE_SUCCESS, info(totalBytes), serverResponse));
                } else {
                    LogConfig.debug(TAG, "upload " + uploadId + " refused: " + response.code());
                    endNotification(R.string.problem_with_uploading_file);
                    // A non-2xx answer posts STATE_UPLOADING, the error status, with the server's
                    // response, and leaves an error notification.
                    post(new UploadLibraryModel(STATE_UPLOADING, info(lastBytes()), serverResponse));
                }
            } catch (IOException | RuntimeException e) {
                // A cancel makes execute or a write throw, so the flag decides between the stop
                // event (STATE_FAILED, notification removed) and the error event (STATE_UPLOADING
                // with the exception).
                if (cancelled) {
                    LogConfig.debug(TAG, "upload " + uploadId + " stopped");
                    endNotification(0);
                    post(new UploadLibraryModel(STATE_FAILED, info(lastBytes()), e));
                } else {
                    LogConfig.error(TAG, "upload " + uploadId + " failed", e);
                    endNotification(R.string.problem_with_uploading_file);
                    post(new UploadLibraryModel(STATE_UPLOADING, info(lastBytes()), e));
                }
            } finally {
                // Always removes the task from the map, whatever the outcome.
                finished(uploadId);
            }
        }

        private long lastBytes() {
            // Estimated from the last posted percent: 2,000,000 bytes at 37 % gives 740,000;
            // before any progress (-1) or at 0 % it is 0.
            return lastPercent <= 0 ? 0 : totalBytes * lastPercent / 100;
        }

        private UploadInfo info(long uploadedBytes) {
            return new UploadInfo(uploadId, startTime, uploadedBytes, totalBytes);
        }

        /**
         * Posts a progress event each time the whole percent changes.
         */
        void progress(long uploadedBytes) {
            UploadInfo info = info(uploadedBytes);
            // Whole percent by integer division: 1,234,567 of 10,000,000 bytes gives 12, so a file
            // written in thousands of chunks posts one event per whole percent.
            int percent = info.getProgressPercent();
            if (percent == lastPercent) {
                return;
            }
            lastPercent = percent;
            showProgressNotification(percent);
            post(new UploadLibraryModel(STATE_IDLE, info));
        }

        private static void post(UploadLibraryModel event) {
            EventBus.getDefault().post(event);
        }

        private NotificationManager notificationManager() {
            // null when this upload shows no notification, which makes both notification methods
            // return without doing anything.
            if (!showNotification) {
                return null;
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O a notification needs a channel; creating one with an existing id
            // again does not add a second channel, and low importance keeps the updates silent.
            if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                        context.getString(R.string.upload), NotificationManager.IMPORTANCE_LOW));
            }
            return manager;
        }

        private void showProgressNotification(int percent) {
            NotificationManager manager = notificationManager();
            if (manager == null) {
                return;
            }
            // Same id every time, so each percent replaces the last notification; ongoing keeps it
            // from being swiped away and onlyAlertOnce stops repeat alerts.
            manager.notify(notificationId, new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                    .setSmallIcon(android.R.drawable.stat_sys_upload)
                    .setContentTitle(context.getString(R.string.upload))
                    .setContentText(new File(filePath).getName())
                    .setProgress(100, percent, false)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .build());
        }

        /**
         * Removes the progress notification; with a message, leaves that in its place.
         */
        private void endNotification(int messageRes) {
            NotificationManager manager = notificationManager();
            if (manager == null) {
                return;
            }
            // 0 means no message: success and stop just remove the progress notification.
            if (messageRes == 0) {
                manager.cancel(notificationId);
            } else {
                // The error notification takes the progress one's place under the same id and goes
                // away when tapped.
                manager.notify(notificationId, new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                        .setSmallIcon(android.R.drawable.stat_notify_error)
                        .setContentTitle(context.getString(R.string.upload))
                        .setContentText(context.getString(messageRes))
                        .setAutoCancel(true)
                        .build());
            }
        }

        /**
         * The file part, counting the bytes as OkHttp writes them.
         */
        final class ProgressBody extends RequestBody {
            private final RequestBody delegate;

            ProgressBody(RequestBody delegate) {
                this.delegate = delegate;
            }

            @Override
            public MediaType contentType() {
                return delegate.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                // Passing the real length through lets the multipart body report its size.
                return delegate.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // A buffer over a counting sink: the file body writes into the buffer, and each
                // chunk it passes down is counted before reaching OkHttp's sink.
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        // Checked on every chunk, so a cancel aborts the upload mid-file with an
                        // IOException.
                        if (cancelled) {
                            throw new IOException("Canceled");
                        }
                        super.write(source, byteCount);
                        written += byteCount;
                        // Counts only the file's bytes, not the other form parts or the
                        // boundaries, so it matches totalBytes; runs on the upload thread.
                        progress(written);
                    }
                });
                delegate.writeTo(counting);
                // Pushes the bytes still held in the buffer down to the request; without it the
                // end of the file would never be sent or counted.
                counting.flush();
            }
        }
    }
}
