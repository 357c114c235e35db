/*
 * Shows one of three photo folders under the public Pictures directory as a two-column grid and
 * opens a tapped photo in PhotoViewActivitynew. The folder choice travels in the arguments under
 * the key isNight. onCreateView reads it back, then onViewCreated binds the views. loadPhotoPaths
 * then lists the folder into photoPaths, builds the adapter and toggles the empty and content
 * views. onResume only refreshes an adapter that already exists.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.PhotoAdapter;
import app.camera.MediaPathStore;

import com.pelnolia.hdcamera.PhotoViewActivitynew;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PhotoGridFragment extends Fragment {
    private RecyclerView recyclerView;
    private PhotoAdapter adapter;
    private ImageView emptyImage;
    public Activity activity;
    public Context context;
    String activityName = "create";
    public int folderType = 0;
    /**
     * Raw list of absolute file paths that the adapter is built over; loadPhotoPaths clears and
     * refills it.
     */
    ArrayList photoPaths = new ArrayList();
    RelativeLayout contentView;

    /**
     * folderType picks the folder: 0 uses getBinocularPhotoDir, 1 uses getThermalPhotoDir, and any
     * other value uses getTelescopePhotoDir.
     */
    public PhotoGridFragment(int folderType) {
        // Also stored in the arguments, so the value survives when the framework rebuilds the
        // fragment with the no-argument constructor.
        this.folderType = folderType;
        Bundle args = new Bundle();
        args.putInt("isNight", folderType);
        setArguments(args);
    }

    /**
     * Used by the FragmentManager when it restores the page, e.g. after rotation; folderType comes
     * back from the arguments.
     */
    public PhotoGridFragment() {
    }

    private void loadPhotoPaths(int folderType) {
        File dir;
        // Each branch clears photoPaths before picking the folder, so repeated loads do not
        // duplicate entries.
        if (folderType == 0) {
            photoPaths.clear();
            dir = new File(getBinocularPhotoDir());
        } else if (folderType == 1) {
            photoPaths.clear();
            dir = new File(getThermalPhotoDir());
        } else {
            photoPaths.clear();
            dir = new File(getTelescopePhotoDir());
        }
        Log.i("TAG1234", "initOldPaths:2 ");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Checked again because mkdirs can fail; in that case the list stays empty and emptyImage
        // is left untouched.
        if (dir.exists()) {
            File[] files = dir.listFiles();
            // listFiles returns null on an I/O error or for a non-directory, so that case adds
            // nothing.
            if (files != null) {
                for (File file : files) {
                    photoPaths.add(file.getAbsolutePath());
                }
            }
            // Sorts full paths in descending string order, e.g. .../b.jpg before .../a.jpg, and
            // the grid positions sent to the viewer follow this order.
            Collections.sort(photoPaths, Collections.reverseOrder());


            if (photoPaths.size() > 0) {
                emptyImage.setVisibility(View.GONE);
            } else {
                emptyImage.setVisibility(View.VISIBLE);
            }
        }
        // contentView follows the opposite rule and is visible only when files exist.
        if (photoPaths.size() > 0) {
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }
        adapter = new PhotoAdapter(context, photoPaths);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(adapter);
        // All three path lists are reloaded, whatever folderType is.
        MediaPathStore.getInstance().loadBinocularPaths();
        MediaPathStore.getInstance().loadTelescopePaths();
        MediaPathStore.getInstance().loadThermalPaths();
        adapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // ignore clicks that come within a second of the previous one
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(context, PhotoViewActivitynew.class);
                Log.e("pos", "onItemClick: " + position);
                // position indexes the reverse-sorted photoPaths, and it is sent along with the
                // folder type and activityName.
                intent.putExtra("pos", position);
                intent.putExtra("isNight", PhotoGridFragment.this.folderType);
                intent.putExtra("activity", activityName);
                startActivity(intent);
                activity.finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until onViewCreated has run loadPhotoPaths.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts at 0, so the first click passes unless the device booted less than a second earlier.
     */
    public long lastClickTime = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(ViewIdRes.grid_list);
        emptyImage = view.findViewById(ViewIdRes.grid_empty_image);
        contentView = view.findViewById(ViewIdRes.grid_content);
        // Runs after the three views are bound, because loadPhotoPaths writes to all of them.
        loadPhotoPaths(folderType);

    }

    public String getBinocularPhotoDir() {
        // The path is the public Pictures directory, a separator and the MediaPathStore folder
        // name; the other two getters differ only in the name.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + MediaPathStore.binocularFolderName;
    }

    public String getTelescopePhotoDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + MediaPathStore.telescopeFolderName;
    }

    public String getThermalPhotoDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + MediaPathStore.thermalFolderName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        context = getContext();
        activity = getActivity();
        // onCreateView runs before onViewCreated, so folderType is restored from the arguments
        // before the folder is loaded; context and activity are set here for the same reason.
        folderType = getArguments().getInt("isNight");
        return inflater.inflate(LayoutIds.photo_grid, container, false);
    }

}
