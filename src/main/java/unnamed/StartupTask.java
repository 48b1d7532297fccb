package unnamed;

import org.cyvoza.vidanama.App;

/**
 * Work App.onCreate defers to one second after launch: refreshes what BackgroundJobs keeps in
 * the preferences (the user's profile, the category list and the wallet status), so they are
 * fresh whichever screen the app starts on. SplashActivity fetches the same three itself and
 * cancels the task when it comes first.
 */
public final class StartupTask implements Runnable {

    /** The task App.onCreate posted last. */
    private static StartupTask pending;

    public StartupTask() {
        pending = this;
    }

    /** Takes the deferred task off App's handler if it has not run yet. */
    public static void cancel() {
        if (pending != null && App.mainHandler != null) App.mainHandler.removeCallbacks(pending);
    }

    @Override
    public void run() {
        BackgroundJobs.fetchUserProfile();
        BackgroundJobs.fetchCategories();
        BackgroundJobs.fetchWalletStatus();
    }
}
