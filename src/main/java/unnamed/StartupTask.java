package unnamed;

/**
 * Work App.onCreate defers to one second after launch: refreshes what BackgroundJobs keeps in
 * the preferences (the user's profile, the category list and the wallet status), so they are
 * fresh whichever screen the app starts on.
 */
public final class StartupTask implements Runnable {

    @Override
    public void run() {
        BackgroundJobs.fetchUserProfile();
        BackgroundJobs.fetchCategories();
        BackgroundJobs.fetchWalletStatus();
    }
}
