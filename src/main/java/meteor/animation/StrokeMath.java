/*
 * Shifts a value by the paint's stroke width divided by divider, either up or down. For example,
 * width 8, divider 2 and value 10 give 14 or 6.
 */
package meteor.animation;

import android.graphics.Paint;

public final class StrokeMath {
    public static float addStroke(Paint paint, float divider, float add) {
        return add + (paint.getStrokeWidth() / divider);
    }

    public static float subtractStroke(Paint paint, float divider, float sub) {
        return sub - (paint.getStrokeWidth() / divider);
    }
}
