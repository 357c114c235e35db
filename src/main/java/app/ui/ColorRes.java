/*
 * Color resource ids, some stored as fixed numbers and some taken from the generated R class.
 */
package app.ui;

import com.pelnolia.hdcamera.R;

public abstract class ColorRes
{
    public static int a = 2131034166;
    public static int b = 2131034866;
    public static int c = 2131034921;
    public static int active_color = R.color.active_color;
    public static int inactive_color = R.color.inactive_color;
    public static int crop_color = R.color.crop_color;
}
