package popups;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import actions.ActionRunner;

import com.pelnolia.hdcamera.R;

/** Asks before deleting; Yes hands on to the listener, No only closes. */
public class DeleteDialog extends Dialog {
    private final ActionRunner.DoneListener listener;

    public DeleteDialog(Context context, ActionRunner.DoneListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gal_dialog);
        ((TextView) findViewById(R.id.dialog_message)).setText(R.string.delete_question);
        findViewById(R.id.dialog_no).setOnClickListener(v -> dismiss());
        findViewById(R.id.dialog_yes).setOnClickListener(v -> {
            dismiss();
            listener.onDone();
        });
    }
}
