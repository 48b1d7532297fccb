/*
 * Supplies a count, a card view per position, and an aspect ratio.
 */
package unnamed;

import android.support.v7.widget.CardView;

public interface CardAdapter {
    int getCount();

    CardView getView(int position);

    float getAspectRatio();
}
