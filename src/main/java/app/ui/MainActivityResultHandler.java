package app.ui;

import com.pelnolia.hdcamera.MainActivity;

import results.TaskResult;
import tasks.SuccessListener;

public final class MainActivityResultHandler
    implements SuccessListener
{
    private final MainActivity activity;

    public MainActivityResultHandler(MainActivity activityVal) {
        this.activity = activityVal;
    }

    @Override
    public final void onSuccess(Object result)
    {
        // The result must be a TaskResult; anything else throws ClassCastException before reaching
        // MainActivity.
        MainActivity.onLocationSuccess(activity, (TaskResult) result);
    }
}
