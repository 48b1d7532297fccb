package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.view.View;

/**
 * The fade for SDK 19 and up: a new fade of a view cancels the one still running on it.
 */
@TargetApi(19)
final class TransitionImplApi19 extends TransitionImplBase {

    TransitionImplApi19(TransitionCompat transition) {
        super(transition);
    }

    TransitionImplApi19(TransitionCompat transition, int mode) {
        super(transition, mode);
    }

    @Override
    Animator createFade(View view, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
        animator.setAutoCancel(true);
        return animator;
    }
}
