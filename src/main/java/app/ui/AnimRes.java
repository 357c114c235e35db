/*
 * Holds animation resource ids as static int fields for lookup elsewhere.
 */
package app.ui;

import com.pelnolia.hdcamera.R;

public abstract class AnimRes
{
    public static int a = 2130772010;
    public static int rotate = R.anim.rotate;
}
