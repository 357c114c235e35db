package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.ui.PhotoGridFragment;

/** My Creations' three pages: the binocular (0), thermal (1) and telescope (2) folders. */
public class CreationPagerAdapter extends FragmentStateAdapter {
    public CreationPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return new PhotoGridFragment(position);
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
