package databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.pelnolia.hdcamera.R;

/**
 * View binding for layout main_activity.
 */
public class MainActivityBinding {
    private final View root;
    public final View hdCameraButton;
    public final View nightCameraButton;
    public final View thermalCameraButton;
    public final View myCreationButton;
    public final View comingSoonButton;
    public final View backButton;

    private MainActivityBinding(View root) {
        this.root = root;
        hdCameraButton = root.findViewById(R.id.hdCameraButton);
        nightCameraButton = root.findViewById(R.id.nightCameraButton);
        thermalCameraButton = root.findViewById(R.id.thermalCameraButton);
        myCreationButton = root.findViewById(R.id.myCreationButton);
        comingSoonButton = root.findViewById(R.id.comingSoonButton);
        backButton = root.findViewById(R.id.backButton);
    }

    public static MainActivityBinding inflate(LayoutInflater inflater) {
        return new MainActivityBinding(inflater.inflate(R.layout.main_activity, null, false));
    }

    public View getRoot() {
        return root;
    }
}
