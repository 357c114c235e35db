/*
 * Styleable attribute id arrays for reading custom view attributes, some written as fixed literals
 * and some taken from the generated R class.
 */
package app.ui;

import com.pelnolia.hdcamera.R;

public abstract class StyleableIds
{
    public static int[] a={2130903842,2130903858};
    public static int[] b={2130903570};
    public static int c;
    public static int[] fontAttrs = R.styleable.TextViewWithFont;

    // StartPointSeekBar
    public static int[] startPointSeekBar = R.styleable.startPointSeekBar;
}
