/*
 * Click listener that passes each click, with the clicked view, to StartActivity.openPrivacyPolicy
 * on the activity given at construction.
 */
package app.ui;

import android.view.View;

import com.pelnolia.hdcamera.StartActivity;

public final class ThirdButtonClickListener
    implements View.OnClickListener
{
    public final StartActivity activity;

    public ThirdButtonClickListener(StartActivity activityVal) {
        this.activity = activityVal;
    }

    @Override
    public final void onClick(View view)
    {
        activity.openPrivacyPolicy(view);
    }
}
