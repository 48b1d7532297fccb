package unnamed;

import android.support.v4.view.GravityCompat;
import android.view.Gravity;

/**
 * Where a tooltip ({@link ChooserSheet.Tooltip}) appears on the screen.
 */
public enum Placement {
    /** At the leading edge (left, or right in right-to-left layouts), vertically centred. */
    START(GravityCompat.START | Gravity.CENTER_VERTICAL);

    final int gravity;

    Placement(int gravity) {
        this.gravity = gravity;
    }
}
