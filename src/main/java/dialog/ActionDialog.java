package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.pelnolia.hdcamera.R;

/**
 * The app's info dialog; its OK button hands the action to the listener, then closes.
 */
public class ActionDialog extends Dialog {

    public interface Listener {
        void onAction();
    }

    private final Listener listener;

    public ActionDialog(Activity activity, Listener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info);
        findViewById(R.id.info_ok).setOnClickListener(v -> {
            listener.onAction();
            dismiss();
        });
    }
}
