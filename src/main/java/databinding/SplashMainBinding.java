package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnolia.hdcamera.R;

/**
 * View binding for layout splash_main.
 */
public class SplashMainBinding {
    private final View root;
    public final FrameLayout bannerContainer;
    public final View hdCameraButton;
    public final View nightCameraButton;
    public final View thermalCameraButton;
    public final View myCreationButton;
    public final View adButton;
    public final View actionDialogButton;
    public final View privacyPolicyButton;

    private SplashMainBinding(View root) {
        this.root = root;
        bannerContainer = root.findViewById(R.id.bannerContainer);
        hdCameraButton = root.findViewById(R.id.hdCameraButton);
        nightCameraButton = root.findViewById(R.id.nightCameraButton);
        thermalCameraButton = root.findViewById(R.id.thermalCameraButton);
        myCreationButton = root.findViewById(R.id.myCreationButton);
        adButton = root.findViewById(R.id.adButton);
        actionDialogButton = root.findViewById(R.id.actionDialogButton);
        privacyPolicyButton = root.findViewById(R.id.privacyPolicyButton);
    }

    public static SplashMainBinding inflate(LayoutInflater inflater) {
        return new SplashMainBinding(inflater.inflate(R.layout.splash_main, null, false));
    }

    public View getRoot() {
        return root;
    }
}
