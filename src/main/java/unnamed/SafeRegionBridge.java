/*
 * Receives a safe-region rectangle in density-independent pixels from JavaScript and moves the
 * work onto the given Handler's thread. There it converts the rectangle to pixels and answers one
 * waiting callback from the player's safeRegionCallbacks.
 */
package unnamed;

import android.os.Handler;
import android.util.TypedValue;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public final class SafeRegionBridge {

    private Handler handler;
    /**
     * Must be set before a region arrives, because run() reads it on the handler thread.
     */
    public MediaRenderer player;

    public SafeRegionBridge(Handler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public final void onSafeRegion(final String region) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                MediaRenderer player = SafeRegionBridge.this.player;

                // When no callback is waiting, the region is dropped.
                if (!player.safeRegionCallbacks.isEmpty()) {
                    try {
                        // example JSON: {"x": 5, "y": 10, "width": 4, "height": 5}
                        JSONObject jsonObject = new JSONObject(region);
                        // dp to px conversion: at a density of 2.0, x = 5 becomes 10, and the int
                        // cast truncates fractional results.
                        int x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                jsonObject.getInt("x"), player.context.getResources().getDisplayMetrics());
                        int y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                jsonObject.getInt("y"), player.context.getResources().getDisplayMetrics());
                        int width = (int) TypedValue
                                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, jsonObject.getInt("width"),
                                        player.context.getResources().getDisplayMetrics());
                        int height = (int) TypedValue
                                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, jsonObject.getInt("height"),
                                        player.context.getResources().getDisplayMetrics());

                        // poll runs only after all four values have parsed. Malformed JSON is
                        // therefore ignored and leaves the callback queued for a later region.
                        player.safeRegionCallbacks.poll().onSafeRegion(x, y, width, height);


                    } catch (JSONException ignored) {
                    }
                }
            }
        });
    }

}
