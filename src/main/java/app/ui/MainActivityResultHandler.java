/*
 * Success listener for a location settings check: it hands the LocationSettingsResponse, with the
 * activity captured at construction, to the static MainActivity.onLocationSuccess.
 */
package app.ui;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.pelnolia.hdcamera.MainActivity;

public final class MainActivityResultHandler
    implements OnSuccessListener<LocationSettingsResponse>
{
    private final MainActivity activity;

    public MainActivityResultHandler(MainActivity activityVal) {
        this.activity = activityVal;
    }

    @Override
    public final void onSuccess(LocationSettingsResponse result)
    {
        MainActivity.onLocationSuccess(activity, result);
    }
}
