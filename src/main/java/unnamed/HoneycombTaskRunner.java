package unnamed;

import android.os.AsyncTask;

/**
 * From SDK 11 on AsyncTask.execute runs tasks one at a time; this runner uses the thread pool so
 * they run in parallel.
 */
public final class HoneycombTaskRunner implements TaskRunner {

    public HoneycombTaskRunner() {
    }

    @SafeVarargs
    @Override
    public final <T> void execute(AsyncTask<T, ?, ?> task, T... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
