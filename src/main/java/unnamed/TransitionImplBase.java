package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * The work of TransitionCompat for every SDK level: a fade of the view's alpha from its start to
 * its end value.
 */
class TransitionImplBase extends BaseTransition {

    /**
     * Fade-in and fade-out modes; the default mode allows both.
     */
    static final int FADE_IN = 1;
    static final int FADE_OUT = 2;
    private static final String ALPHA = "unnamed:TransitionCompat:alpha";

    final int mode;

    /**
     * The transition is the one this implementation works for; only the mode is kept.
     */
    TransitionImplBase(TransitionCompat transition) {
        this(transition, FADE_IN | FADE_OUT);
    }

    TransitionImplBase(TransitionCompat transition, int mode) {
        this.mode = mode;
    }

    @Override
    public final void captureStartValues(TransitionData values) {
        values.values.put(ALPHA, values.view.getAlpha());
    }

    @Override
    public final void captureEndValues(TransitionData values) {
        values.values.put(ALPHA, values.view.getAlpha());
    }

    /**
     * null when a value is missing, the alpha does not change, or the mode does not allow the
     * direction.
     */
    @Override
    public final Animator createAnimator(ViewGroup sceneRoot, TransitionData startValues, TransitionData endValues) {
        if (startValues == null || endValues == null
                || !startValues.values.containsKey(ALPHA) || !endValues.values.containsKey(ALPHA)) {
            return null;
        }
        float from = (Float) startValues.values.get(ALPHA);
        float to = (Float) endValues.values.get(ALPHA);
        if (from == to || (to > from && (mode & FADE_IN) == 0) || (to < from && (mode & FADE_OUT) == 0)) {
            return null;
        }
        endValues.view.setAlpha(from);
        return createFade(endValues.view, from, to);
    }

    Animator createFade(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
    }
}
