package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.pelnolia.hdcamera.R;

/** Asks before leaving the editor; Yes hands on to the listener, No only closes. */
public class ConfirmDialog extends Dialog {
    public interface OnConfirmListener {
        void onConfirm();
    }

    private final OnConfirmListener listener;

    public ConfirmDialog(Context context, OnConfirmListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gal_dialog);
        ((TextView) findViewById(R.id.dialog_message)).setText(R.string.exit_question);
        findViewById(R.id.dialog_no).setOnClickListener(v -> dismiss());
        findViewById(R.id.dialog_yes).setOnClickListener(v -> {
            dismiss();
            listener.onConfirm();
        });
    }
}
