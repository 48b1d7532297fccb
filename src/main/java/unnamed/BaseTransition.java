package unnamed;

import android.animation.Animator;
import android.view.ViewGroup;

/**
 * A transition: it records values of a view before and after a scene change and builds the
 * animator between them. A transition that hands its work to a version-specific implementation
 * keeps that implementation in impl.
 */
public abstract class BaseTransition {

    BaseTransition impl;

    public abstract void captureStartValues(TransitionData values);

    public abstract void captureEndValues(TransitionData values);

    /**
     * Returns null when there is nothing to animate.
     */
    public abstract Animator createAnimator(ViewGroup sceneRoot, TransitionData startValues, TransitionData endValues);
}
