/*
 * Writes each frame's animated float into one slot of a Meteor's strokeLengths array, chosen by
 * the index fixed at construction, then asks the meteor to redraw.
 */
package meteor.animation;

import android.animation.ValueAnimator;

import meteor.test.and.grade.internet.connection.speed.customviews.Meteor;

public class MeteorAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final Meteor meteor;
    public final int index;

    public MeteorAnimatorListener(Meteor meteor, int index) {
        this.meteor = meteor;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The index must lie within strokeLengths, or every update throws
        // ArrayIndexOutOfBoundsException.
        meteor.strokeLengths[index] = (float) animation.getAnimatedValue();
        meteor.postInvalidate();
    }
}
