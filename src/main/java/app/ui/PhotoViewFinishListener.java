/*
 * Done listener for an ActionRunner job: when the runner reports completion, it calls onActionDone
 * on the PhotoViewActivitynew given at construction.
 */
package app.ui;

import actions.ActionRunner;

import com.pelnolia.hdcamera.PhotoViewActivitynew;

public final class PhotoViewFinishListener
    implements ActionRunner.DoneListener
{
    public final PhotoViewActivitynew activity;

    public PhotoViewFinishListener(PhotoViewActivitynew activityVal) {
        this.activity = activityVal;
    }

    @Override
    public final void onDone()
    {
        activity.onActionDone();
    }
}
