/*
 * Shows the store's media list as a grid of square cells and opens PhotoLavaExpert on a tapped
 * cell with a shared element named "photo". When the pager returns, onActivityReenter reads its
 * "newPosition" extra into pendingPosition and scrolls there. The exit SharedElementCallback then
 * maps "photo" to that cell and clears the field. The first visible index survives recreation
 * through the saved-state key in lastPosKey. The adapter reads the store on every count and bind,
 * so onResume only needs to trigger a rebind when the store's needsRefresh flag is set.
 */
package com.pelnolia.hdcamera;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnolia.hdcamera.adhelper.Pasa_N_Ac;

import androidx.appcompat.app.AppCompatActivity;

import gallery.GridSpacingItemDecoration;
import app.camera.MediaPathStore;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Grid of HD camera media thumbnails from MediaPathStore; it returns to the item last viewed in
 * PhotoLavaExpert, keeping the shared "photo" transition aligned with that item.
 */
public class GalleryLavaRoom extends AppCompatActivity {

    private GalleryAdapter adapter;
    /**
     * Used by onSaveInstanceState, onActivityReenter and the shared element callback, so all three
     * rely on onCreate having created it.
     */
    private GridLayoutManager layoutManager;

    /**
     * Bundle key shared by onSaveInstanceState and the restore in onCreate; both must use the same
     * key.
     */
    private static String lastPosKey = "lastPos";
    /**
     * -1 means nothing was saved. It is also the fallback in onActivityReenter when the result has
     * no "newPosition".
     */
    private int lastPosition = -1;              // 最后浏览的位置
    /**
     * Set only in onActivityReenter and reset to -1 after one mapping, so "photo" is replaced once
     * per return and later exits keep the default mapping.
     */
    private int pendingPosition = -1;           // 从PhotoView页返回的位置

    /**
     * One retriever serves every video-cell bind and is released in onDestroy.
     */
    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    /**
     * Column count, and also the divisor for cell size in ThumbnailHolder, so it must be final
     * before the first holder is created.
     */
    private int spanCount = 5;
    /**
     * Pixel width set by measureScreenWidth; holders divide it by spanCount.
     */
    private int screenWidth;

    /*
    * 获取屏幕宽度
    * */
    public void measureScreenWidth() {
        // For example, a display 1080 pixels wide gives screenWidth 1080, so five columns make
        // 216-pixel cells.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 屏幕宽度
        screenWidth = dm.widthPixels;
    }

    @Override
    protected void onCreate(Bundle inputState) {
        super.onCreate(inputState);

        // remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window changes come before setContentView, because requesting a window feature
        // after content is set throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);

        // Measured before the adapter exists so holders see a real width instead of 0.
        measureScreenWidth();

        FrameLayout adContainerView = findViewById(R.id.fbbanner);
        Pasa_N_Ac.loadBanner(adContainerView);
        // Back
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back key is ignored, so this button is the way out; it calls
                // Pasa_N_Ac.showInterstitialAd with this activity, then finishes.
                Pasa_N_Ac.showInterstitialAd(GalleryLavaRoom.this);
                finish();
            }
        });

        // restore last position
        if (inputState != null)
            lastPosition = inputState.getInt(lastPosKey, -1);

        // 根据横竖屏设置缩略图大小
        spanCount = 5;
        // Rotation, not the measured width, picks the column count: 90 or 270 degrees gives 7
        // columns, and anything else gives 5.
        Display dis = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = dis.getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
            spanCount = 7;

        // 初始化缩略图列表
        RecyclerView recyclerView = findViewById(R.id.recView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        // The loader must be initialised before the adapter's first displayImage call.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        // Loads the store before the adapter is attached, since getItemCount asks the store
        // directly.
        MediaPathStore.getInstance().loadBinocularPaths();
        adapter = new GalleryAdapter();
        recyclerView.setAdapter(adapter);


        // Item Spacing
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, 10, false));

        // 恢复最后浏览的位置
        layoutManager.scrollToPosition(lastPosition);

        // Replacing "photo" with the cell at pendingPosition makes the return animation land on
        // the item the pager ended on, which may not be the one that was tapped.
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                if(pendingPosition > -1) {
                    // findViewByPosition only finds cells that are laid out, which is why
                    // onActivityReenter scrolls to the position first.
                    sharedElements.put("photo", layoutManager.findViewByPosition(pendingPosition));
                    pendingPosition = -1;
                }
            }
        });
    }

    @Override
    public void onActivityReenter(int requestCode, Intent data) {
        // Runs when PhotoLavaExpert finishes after its transition; data is its result intent
        // carrying "newPosition".
        super.onActivityReenter(requestCode, data);

        // set position
        pendingPosition = data.getIntExtra("newPosition", lastPosition);
        // For example, opening item 3 and paging to 9 stores 9, and the grid scrolls so that cell
        // 9 exists before the callback maps it.
        layoutManager.scrollToPosition(pendingPosition);
    }

    @Override
    public void onBackPressed() {
        // Back is disabled; the close button leaves this screen
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing the shared flag before the rebind means each time the flag is set causes one
        // full rebind.
        if (MediaPathStore.getInstance().needsRefresh == true) {
            MediaPathStore.getInstance().needsRefresh = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save last position
        lastPosition = layoutManager.findFirstVisibleItemPosition();
        // The first visible cell, not the tapped one, is saved; onCreate scrolls back to it after
        // recreation such as a rotation.
        outState.putInt(lastPosKey, lastPosition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from release is printed and ignored.
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
    * 缩略图列表适配器
    * */
    private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // Every count and bind passes 0 as the list argument and reads the store at call time,
            // so changes made by the pager show after notifyDataSetChanged.
            return MediaPathStore.getInstance().getPathCount(0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params but not attached, as RecyclerView
            // requires.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_gallery, parent, false);
            return new ThumbnailHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ThumbnailHolder thumHolder = (ThumbnailHolder) holder;

            // The same string feeds the image loader and Uri.parse for the duration lookup.
            String path = MediaPathStore.getInstance().getUriAt(position, 0);
            ImageLoader.getInstance().displayImage(path, thumHolder.thumbnail);

            // Paths ending in "jpg" or "png" count as photos; any other ending shows the video
            // icon and a length.
            if (path.endsWith("jpg") || path.endsWith("png")) {
                thumHolder.videoIcon.setVisibility(View.GONE);
                thumHolder.lengthText.setVisibility(View.GONE);
            } else {
                thumHolder.videoIcon.setVisibility(View.VISIBLE);
                thumHolder.lengthText.setVisibility(View.VISIBLE);
                try {
                    Uri uri = Uri.parse(path);
                    retriever.setDataSource(Pasa_N_Ac.getContext(), uri);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Set before parsing, so a null or non-numeric duration that makes parseLong
                    // throw leaves 00:00 instead of text from an earlier binding.
                    thumHolder.lengthText.setText("00:00");

                    // Milliseconds become whole seconds, truncated. For example, 95000 ms gives 95
                    // s: hours 0, minutes 1, seconds 35, shown as "01:35".
                    long totalSeconds = Long.parseLong(time) / 1000;
                    long hours = totalSeconds / 3600;
                    long hour = 3600 * hours;
                    long minutes = (totalSeconds - hour) / 60;
                    // For example, 3725 s gives hours 1, hour 3600, minutes (3725-3600)/60 = 2,
                    // and seconds 3725-3720 = 5.
                    long seconds = totalSeconds - (hour + 60 * minutes);

                    // Pads single digits to two places, for example 5 becomes "05".
                    String minutesText = (minutes < 10) ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                    String secondsText = (seconds < 10) ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);

                    if (hours == 0) {
                        thumHolder.lengthText.setText(minutesText + ":" + secondsText);
                    } else {
                        // With 3725 s this shows "01:02:05".
                        thumHolder.lengthText.setText("0" + hours + ":" + minutesText + ":" + secondsText);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The click handler reads the index back from this tag and sends it as "pos", the
            // pager's starting page.
            thumHolder.thumbnail.setTag(position);
            thumHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GalleryLavaRoom.this, PhotoLavaExpert.class);
                    intent.putExtra("pos", (Integer)view.getTag());

                    // Shared element transition to the photo view where supported
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // The tapped thumbnail becomes the "photo" element. The pager leaves
                        // through supportFinishAfterTransition, which leads back to
                        // onActivityReenter here.
                        startActivityForResult(
                                intent,
                                100,
                                ActivityOptionsCompat.makeSceneTransitionAnimation(GalleryLavaRoom.this, view, "photo").toBundle()
                        );
                    } else {
                        startActivity(intent);
                    }
                }
            });
        }

        /*
        * 缩略图列表项对象
        * */
        private class ThumbnailHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail;
            ImageView videoIcon;
            TextView lengthText;

            ThumbnailHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.img);
                videoIcon = itemView.findViewById(R.id.iconVideo);
                lengthText = itemView.findViewById(R.id.txtLength);

                // Cells are square: width and height are both screenWidth / spanCount, for example
                // 1080/5 = 216, with any remainder dropped.
                thumbnail.getLayoutParams().width = screenWidth / spanCount;
                thumbnail.getLayoutParams().height = thumbnail.getLayoutParams().width;
            }

        }

    }

}
