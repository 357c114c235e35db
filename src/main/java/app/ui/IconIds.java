package app.ui;

import com.pelnolia.hdcamera.R;

/**
 * Icon drawable ids.
 */
public abstract class IconIds
{
    public static int app_icon = R.drawable.app_icon;
}
