/*
 * Copies each animation frame's value into a Circle's progress field and then requests a redraw.
 * The redraw goes to a separate target view when one is supplied, and to the circle itself
 * otherwise.
 */
package meteor.animation;

import android.animation.ValueAnimator;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.customviews.Circle;

public class CircleAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final Circle circle;
    public final View targetView;

    public CircleAnimatorListener(Circle circle, View targetView) {
        this.circle = circle;
        this.targetView = targetView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, or this cast throws.
        circle.progress = (float) animation.getAnimatedValue();

        // A null target view sends the redraw to the circle, so the listener also works with no
        // separate host view.
        if (targetView != null) {
            targetView.postInvalidate();
        } else {
            circle.postInvalidate();
        }
    }
}
