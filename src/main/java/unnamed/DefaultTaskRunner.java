package unnamed;

import android.os.AsyncTask;

/**
 * Runs tasks with AsyncTask.execute, the platform's default executor.
 */
public final class DefaultTaskRunner implements TaskRunner {

    @SafeVarargs
    @Override
    public final <T> void execute(AsyncTask<T, ?, ?> task, T... params) {
        task.execute(params);
    }
}
