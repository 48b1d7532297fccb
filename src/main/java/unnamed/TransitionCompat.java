/*
 * Transition that picks an implementation by platform level when constructed and forwards
 * start-value capture, end-value capture and animator creation to it.
 */
package unnamed;

import android.animation.Animator;
import android.os.Build;
import android.view.ViewGroup;

public final class TransitionCompat extends BaseTransition {

    /**
     * A positive mode is passed on; zero or a negative mode uses the implementation's mode-less
     * constructor, on API 19+ and older alike.
     */
    public TransitionCompat(int mode) {
        // API 19+ gets its own implementation
        if (Build.VERSION.SDK_INT >= 19) {
            if (mode > 0) {
                impl = new TransitionImplApi19(this, mode);
            } else {
                impl = new TransitionImplApi19(this);
            }
        } else if (mode > 0) {
            impl = new TransitionImplBase(this, mode);
        } else {
            impl = new TransitionImplBase(this);
        }
    }

    /**
     * -1 selects the mode-less implementation.
     */
    public TransitionCompat() {
        this(-1);
    }

    @Override
    public final void captureStartValues(TransitionData values) {
        impl.captureStartValues(values);
    }

    @Override
    public final void captureEndValues(TransitionData values) {
        impl.captureEndValues(values);
    }

    @Override
    public final Animator createAnimator(ViewGroup viewGroup, TransitionData startValues, TransitionData endValues) {
        return impl.createAnimator(viewGroup, startValues, endValues);
    }
}
