package unnamed;

/**
 * The app version a push token is made for.
 */
public class TokenVersion {
    public static final String current = String.valueOf(AppUtils.getVersionCode());
}
