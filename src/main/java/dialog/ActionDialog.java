package dialog;

import android.app.Activity;
import android.app.Dialog;

import com.pelnolia.hdcamera.R;

/**
 * The app's info dialog; its OK button hands the action to the listener, then closes.
 */
public class ActionDialog extends Dialog {

    public interface Listener {
        void onAction();
    }

    public ActionDialog(Activity activity, final Listener listener) {
        super(activity);
        setContentView(R.layout.dialog_info);
        findViewById(R.id.info_ok).setOnClickListener(v -> {
            listener.onAction();
            dismiss();
        });
    }
}
