/*
 * Reports readiness, integer progress updates and completion of a task.
 */
package unnamed;

public interface ProgressListener {

    public void onReady();

    public void onProgress(int progress);

    public void onComplete();
}
