/*
 * Draws three diagonal trails, each running from the top edge toward the lower right, with their
 * lengths kept in strokeLengths. Each trail has its own repeating animator, which runs only while
 * the view is attached, and onDraw scales each length to the view's current size.
 */
package meteor.test.and.grade.internet.connection.speed.customviews

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import meteor.animation.MeteorAnimatorListener
import meteor.animation.StrokeMath

/** Diagonal meteor trails; each trail's length (0 to 1 of the diagonal) is animated on its own. */
class Meteor(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Its size sets both the number of trails drawn and, through its indices, the number of
     * animators.
     */
    @JvmField
    val strokeLengths = FloatArray(3)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 6 * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
        color = Color.rgb(0xFF, 0x98, 0x00)
    }
    private val animators = strokeLengths.indices.map { index ->
        ValueAnimator.ofFloat(0f, 1f).apply {
            // Periods of 1000, 1300 and 1600 ms keep the three trails out of step with each other.
            duration = 1000L + 300L * index
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener(MeteorAnimatorListener(this@Meteor, index))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animators.forEach { it.start() }
    }

    override fun onDetachedFromWindow() {
        // The animators repeat forever, so they are cancelled on detach rather than left running.
        animators.forEach { it.cancel() }
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val start = StrokeMath.addStroke(paint, 2f, 0f)
        strokeLengths.forEachIndexed { index, length ->
            // Each trail starts from the top edge, a third of the width further right than the last.
            val x = start + index * width / strokeLengths.size
            // At length 1 a trail ends half the width to the right and the full height down; with
            // width 300 and index 1, x is start plus 100 from integer division.
            canvas.drawLine(x, start, x + length * width / 2, start + length * height, paint)
        }
    }
}
