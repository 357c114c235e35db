/*
 * Static int handles for theme attribute ids: the letter-named fields hold fixed numbers, and the
 * rest point at the generated R class.
 */
package app.ui;

import com.pelnolia.hdcamera.R;

public abstract class AttrIds
{
    public static int a = 2130903113;
    public static int b = 2130903417;
    public static int c = 2130903741;
    public static int d = 2130903982;
    public static int lineColor = R.attr.lineColor;
    public static int degrees = R.attr.degrees;
    public static int backgroundColor = R.attr.backgroundColor;
    public static int rangeDegrees = R.attr.rangeDegrees;
}
