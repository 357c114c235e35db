/*
 * Click listener that forwards every click, with the clicked view, to StartActivity.onStartClicked
 * on the activity given at construction.
 */
package app.ui;

import android.view.View;

import com.pelnolia.hdcamera.StartActivity;

public final class FirstButtonClickListener
    implements View.OnClickListener
{
    public final StartActivity activity;

    public FirstButtonClickListener(StartActivity activityVal) {
        this.activity = activityVal;
    }

    @Override
    public final void onClick(View view)
    {
        activity.onStartClicked(view);
    }
}
