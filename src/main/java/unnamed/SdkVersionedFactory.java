package unnamed;

import android.os.Build;

import java.util.Map;
import java.util.TreeMap;

/**
 * Picks an implementation by SDK level: the class registered for the highest level not above the
 * device's, or the default one. Classes are named, so a class that needs a newer SDK is only
 * loaded on devices that have it.
 */
public class SdkVersionedFactory<T> {

    private final Class<T> type;
    private final T defaultImplementation;
    private final TreeMap<Integer, String> implementations = new TreeMap<>();
    private T instance;

    public SdkVersionedFactory(Class<T> type, T defaultImplementation) {
        this.type = type;
        this.defaultImplementation = defaultImplementation;
    }

    /**
     * className needs a public no-argument constructor.
     */
    public final void registerImplementation(int sdkLevel, String className) {
        implementations.put(sdkLevel, className);
        instance = null;
    }

    /**
     * The instance is made once and then reused. A class that cannot be made gives the default.
     */
    public final synchronized T get() {
        if (instance == null) {
            instance = defaultImplementation;
            Map.Entry<Integer, String> entry = implementations.floorEntry(Build.VERSION.SDK_INT);
            if (entry != null) {
                try {
                    instance = type.cast(Class.forName(entry.getValue()).newInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return instance;
    }
}
