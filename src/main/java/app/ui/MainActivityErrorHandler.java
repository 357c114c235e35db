/*
 * Failure listener that passes the exception to the static MainActivity.onLocationResult, together
 * with the activity and flag captured at construction.
 */
package app.ui;

import com.pelnolia.hdcamera.MainActivity;

import com.google.android.gms.tasks.OnFailureListener;

public final class MainActivityErrorHandler
    implements OnFailureListener
{
    private MainActivity activity;
    /**
     * flag is fixed at construction and passed through unchanged.
     */
    private boolean flag;

    public MainActivityErrorHandler(MainActivity activityVal, boolean flagVal) {
        this.activity = activityVal;
        this.flag = flagVal;
    }

    @Override
    public final void onFailure(Exception e)
    {
        MainActivity.onLocationResult(activity, flag, e);
    }
}
