/*
 * Converts dp to pixels with the system display density, truncating toward zero: 10 dp at density
 * 2.75 gives 27.
 */
package app.camera;

import android.content.res.Resources;

public abstract class DensityUtils {
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
