package unnamed;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The values a transition captured for one view.
 */
public final class TransitionData {
    public final View view;
    public final Map<String, Object> values = new HashMap<>();

    public TransitionData(View view) {
        this.view = view;
    }
}
