/*
 * Reports whether the default locale writes right to left, such as Arabic or Hebrew.
 */
package lib.common.ui.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class LayoutDirectionUtils {

    /**
     * Follows the default locale, not any view's resolved direction.
     */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
