/*
 * Multiplies or divides by the density, then adds 0.5 before truncating, so positive values round
 * half up: 3 dp at density 2.5 is 7.5, plus 0.5 gives 8.
 */
package lib.base.ui.util;

import android.content.Context;

/**
 * Converts between pixels and dp with the display density, rounding to the nearest int.
 */
public class DisplayUtils {

    public static int pxToDp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
