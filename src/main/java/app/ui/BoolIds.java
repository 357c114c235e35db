package app.ui;

import com.pelnolia.hdcamera.R;

/**
 * Non-final static field, so the value is not a compile-time constant.
 */
public abstract class BoolIds
{
    public static int a = 2130968582;
    public static int forceLandscape = R.bool.force_landscape;
}
