package unnamed;

import android.content.Context;
import android.support.multidex.MultiDex;

/**
 * Loads the app's secondary dex files before anything else runs (called from
 * App.attachBaseContext).
 */
public final class DexLoader {

    private DexLoader() {
    }

    public static void install(Context context) {
        MultiDex.install(context);
    }
}
