package unnamed;

/**
 * Holder of the app-wide objects, kept on App.appComponent. Nothing is injected through it: the
 * app reaches its shared objects through their own singletons (ApiRequester, the preference
 * stores), so the holder is empty.
 */
public final class AppComponent {
}
