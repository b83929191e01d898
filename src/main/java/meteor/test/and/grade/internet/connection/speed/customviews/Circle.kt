package meteor.test.and.grade.internet.connection.speed.customviews

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import meteor.animation.CircleAnimatorListener
import meteor.animation.StrokeMath

/** A ring drawn as an arc of [progress] (0 to 1) of a full turn, animated while it is attached. */
class Circle(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    @JvmField
    var progress = 0f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8 * resources.displayMetrics.density
        color = Color.rgb(0x21, 0x96, 0xF3)
    }
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1500
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener(CircleAnimatorListener(this@Circle, null))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.start()
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is centred on the arc's bounds: keep half of it inside the view.
        val inset = StrokeMath.addStroke(paint, 2f, 0f)
        canvas.drawArc(inset, inset, StrokeMath.subtractStroke(paint, 2f, width.toFloat()),
            StrokeMath.subtractStroke(paint, 2f, height.toFloat()), -90f, 360f * progress, false, paint)
    }
}
