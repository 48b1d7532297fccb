package unnamed;

import org.cyvoza.vidanama.App;

/**
 * The app version a push token is made for.
 */
public class TokenVersion {
    public static final String current = versionOf();

    private static String versionOf() {
        try {
            return String.valueOf(App.appContext.getPackageManager()
                    .getPackageInfo(App.appContext.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "0";
        }
    }
}
