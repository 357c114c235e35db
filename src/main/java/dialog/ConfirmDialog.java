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

    private final int message;
    private final Runnable onYes;

    public ConfirmDialog(Context context, OnConfirmListener listener) {
        this(context, R.string.exit_question, listener::onConfirm);
    }

    protected ConfirmDialog(Context context, int message, Runnable onYes) {
        super(context);
        this.message = message;
        this.onYes = onYes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gal_dialog);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        findViewById(R.id.dialog_no).setOnClickListener(v -> dismiss());
        findViewById(R.id.dialog_yes).setOnClickListener(v -> {
            dismiss();
            onYes.run();
        });
    }
}
