package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class ProximitySensorHandler implements SensorEventListener {
    public final Context context;
    public Sensor proximitySensor;
    public ProximityCallback listener;

    public ProximitySensorHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the first value of the event is read.
        float distance = event.values[0];

        if (listener != null) {
            // Readings between the two limits, such as 100, report nothing, so the last reported
            // state holds.
            if (distance <= 45)
                listener.onProximityChanged(true);
            else if (distance >= 450)
                listener.onProximityChanged(false);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
