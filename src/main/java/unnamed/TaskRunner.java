package unnamed;

import android.os.AsyncTask;

/**
 * Implementations are chosen by SDK level in ExecutorRegistry.
 */
public interface TaskRunner {
    /**
     * Executes the given AsyncTask.
     *
     * @param task   An AsyncTask instance to run.
     * @param params The parameters to pass to the AsyncTask.
     * @param <T>    The type of the task's parameters.
     */
    <T> void execute(AsyncTask<T, ?, ?> task, T... params);
}
