package app.ui;

import com.pelnolia.hdcamera.MainActivity;

import tasks.ErrorListener;

/**
 * Forwards task failures to MainActivity.onLocationResult, together with the activity and flag
 * captured at construction.
 */
public final class MainActivityErrorHandler
    implements ErrorListener
{
    private MainActivity activity;
    private boolean flag;

    public MainActivityErrorHandler(MainActivity activityVal, boolean flagVal) {
        this.activity = activityVal;
        this.flag = flagVal;
    }

    @Override
    public final void onError(Exception e)
    {
        MainActivity.onLocationResult(activity, flag, e);
    }
}
