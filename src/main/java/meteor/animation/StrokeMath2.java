package meteor.animation;

import android.graphics.Paint;

public final class StrokeMath2 {
    public static float subtractStroke(Paint paint, float divider, float sub) {
        // Subtracts a fraction of the stroke width. For example, width 8, divider 2 and sub 10
        // give 6.
        return sub - (paint.getStrokeWidth() / divider);
    }
}
