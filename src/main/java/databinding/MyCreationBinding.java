package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.pelnolia.hdcamera.R;

/** View binding of layout my_creation, written by hand. */
public final class MyCreationBinding {
    private final View root;
    public final TextView firstTab;
    public final TextView secondTab;
    public final TextView thirdTab;
    public final ViewPager2 viewPager;
    public final View backButton;

    private MyCreationBinding(View root) {
        this.root = root;
        firstTab = root.findViewById(R.id.first_tab);
        secondTab = root.findViewById(R.id.second_tab);
        thirdTab = root.findViewById(R.id.third_tab);
        viewPager = root.findViewById(R.id.view_pager);
        backButton = root.findViewById(R.id.back_button);
    }

    public static MyCreationBinding inflate(LayoutInflater inflater) {
        return new MyCreationBinding(inflater.inflate(R.layout.my_creation, null, false));
    }

    public View getRoot() {
        return root;
    }
}
