package popups;

import android.content.Context;

import actions.ActionRunner;

import com.pelnolia.hdcamera.R;

import dialog.ConfirmDialog;

/** Asks before deleting; Yes hands on to the listener, No only closes. */
public class DeleteDialog extends ConfirmDialog {

    public DeleteDialog(Context context, ActionRunner.DoneListener listener) {
        // Yes calls the listener's onDone; the string resource is the question asked.
        super(context, R.string.delete_question, listener::onDone);
    }
}
