/*
 * Slides a view horizontally into place while fading it in, using one animation set in which the
 * translation and the alpha change share a duration and interpolator.
 */
package org.cyvoza.vidanama.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class Animations {

    public static void StartAnim(final View view, float X, long Duration) {
        // Starts X pixels off on the x-axis and ends at the view's laid-out position, so X = -200
        // slides it in from 200 px to the left.
        TranslateAnimation anim = new TranslateAnimation(X, 0.0f, 0.0f, 0.0f);
        anim.setDuration(Duration);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(Duration);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(anim);
        set.addAnimation(alpha);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view becomes visible only when the animation begins, so callers may keep it
                // hidden until then.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(set);
    }
}
