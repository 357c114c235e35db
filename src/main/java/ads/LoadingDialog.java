package ads;

import android.app.Activity;
import android.app.Dialog;

import com.pelnolia.hdcamera.R;

/**
 * Shown for the moment before an interstitial appears.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity);
        setCancelable(false);
        setContentView(R.layout.dialog_loading_ad);
    }
}
