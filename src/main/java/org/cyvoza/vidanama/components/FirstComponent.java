package org.cyvoza.vidanama.components;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.adapter.InfinitePagerAdapter;
import org.cyvoza.vidanama.webservices.RESOLUTION_IMAGE_SCREEN_SHOT;

/**
 * Builds the banner row: a full-width pager of screenshots (Contents) or channel photos (Channels)
 * with their titles. A tap on a page opens the video or the channel. Like the other components, the
 * View itself is only a factory: populate() returns a separately inflated layout.
 */
public class FirstComponent extends View {

    private Activity activity;

    public FirstComponent(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * shots, titles and ids are parallel lists, index i describing one banner. With more than one
     * banner the pager loops: it starts in the middle of a very long range at the first banner, so
     * it can be swiped either way.
     */
    public final View populate(List<RESOLUTION_IMAGE_SCREEN_SHOT> shots, String model, List<String> titles, List<String> ids) {
        View view = activity.getLayoutInflater().inflate(R.layout.components_first_type, null);
        ViewPager pager = (ViewPager) view.findViewById(R.id.ViewPager_FirstType);
        // A 16:9 page as wide as the screen; -1 is MATCH_PARENT.
        pager.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (App.screenWidth * 0.5625f)));

        boolean loop = shots.size() > 1;
        pager.setAdapter(new InfinitePagerAdapter(activity, shots, model, titles, ids).setInfiniteLoop(loop));
        if (loop) {
            int middle = Integer.MAX_VALUE / 2;
            pager.setCurrentItem(middle - middle % shots.size(), false);
        }

        return view;
    }
}
