/*
 * Shows the media paths held by the MediaPathStore singleton for one folderType as swipeable
 * full-screen pages, with a counter and share, delete and edit controls on a top bar. The inner
 * adapter builds pages on demand and reads the count and each path from the store by index, so the
 * store feeds both the pager and the buttons. Deleting goes from showDeleteDialog through
 * DeleteDialog and ends in deleteCurrentPhoto, while edits go to EditPhotoActivity and return
 * through onActivityResult. Both paths change or mark the store and then call
 * notifyDataSetChanged, so the pager re-reads it.
 */
package com.pelnolia.hdcamera;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.camera.MediaPathStore;
import app.ui.DrawableIds;
import app.ui.LayoutIds;
import app.ui.PhotoViewFinishListener;
import app.ui.ViewIdRes;

import com.bumptech.glide.Glide;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.util.Locale;

import popups.DeleteDialog;

/**
 * Pager over the MediaPathStore paths for the current folderType. Share, delete, edit and the
 * counter all act on viewPager.getCurrentItem().
 */
public class PhotoViewActivitynew extends AppCompatActivity {
    TextView counterText;
    ImageView backButton, shareButton, deleteButton, editButton;
    View topBar;
    ViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    String sourceType;
  int folderType = 0;
  /**
   * One timestamp is shared by all four buttons, so a tap on any of them blocks taps on every
   * other for 1000 ms: a share at 5000 ms makes delete wait until 6000 ms. elapsedRealtime is used
   * because clock changes do not move it.
   */
  public long lastClickTime = 0;
    private void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                // Goes through onBackPressed rather than finish, so a viewer opened from
                // "photoview" also returns to MyCreation.
                onBackPressed();
            }

        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                sharePhoto();
            }

        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                showDeleteDialog();
            }

        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(PhotoViewActivitynew.this, EditPhotoActivity.class);
                // Edit receives the page index and folderType so it reads the same list. Any
                // RESULT_OK it returns is handled in onActivityResult.
                intent.putExtra("pos", viewPager.getCurrentItem());
                // The folderType travels under the same "isNight" key that this activity reads in
                // onCreate.
                intent.putExtra("isNight", folderType);
                startActivityForResult(intent, 100);
            }

        });
    }

    private void findViews() {
        counterText = findViewById(ViewIdRes.viewer_counter);
        topBar = findViewById(ViewIdRes.viewer_top_bar);
        viewPager = findViewById(ViewIdRes.viewer_pager);
        backButton = findViewById(ViewIdRes.viewer_back);
        shareButton = findViewById(ViewIdRes.viewer_share);
        deleteButton = findViewById(ViewIdRes.viewer_delete);
        editButton = findViewById(ViewIdRes.viewer_edit);
        // Only page selection is handled; it keeps the counter and the edit button in step with
        // swipes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int position) {
                updateCounter(position);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutIds.photo_viewer);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Falls back to folderType 0 when the extra is absent.
        folderType = getIntent().getIntExtra("isNight", 0);
        sourceType = getIntent().getStringExtra("activity");
        findViews();

    // A viewer whose source is "photoview" hides delete and, in onBackPressed, returns to
    // MyCreation.
    if(sourceType.equals("photoview")){
      deleteButton.setVisibility(View.GONE);
    }else {
      deleteButton.setVisibility(View.VISIBLE);
    }

        setClickListeners();
        pagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        int position=0;
        if(getIntent()!=null&&getIntent().getExtras() != null){
             position = getIntent().getIntExtra("pos",0);
            Log.e("pos", "onItemClick: "+ position);
        }

        // The counter is set directly because moving to the current index, such as 0 on a fresh
        // pager, raises no onPageSelected.
        updateCounter(position);
        viewPager.setCurrentItem(position);

    }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
// The top bar and the white background are restored on every resume.
showControls();
  }

  private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Read live from the store, so after a delete the next notifyDataSetChanged sees the
            // smaller count.
            return MediaPathStore.getInstance().getPathCount(folderType);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live pages,
            // so after a delete each index is rendered from the store's current entry instead of
            // from a stale view.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public View instantiateItem(@NonNull ViewGroup container, int position) {
            final View photoView;
        // The page loads getUriAt, while the counter, share and delete read getPathAt for the same
        // index.
        String path = MediaPathStore.getInstance().getUriAt(position, folderType);
        Log.e("pos", "onItemClick: "+ path +" "+ position);
            // The type is decided by case-sensitive suffix alone: "a.jpg" and "b.png" become
            // zoomable images, while "c.jpeg", "D.JPG" and "e.mp4" take the video branch.
            if (path.endsWith("jpg") || path.endsWith("png")) {
                ImageViewTouch touchImageView = new ImageViewTouch(container.getContext(), null);
                photoView=touchImageView;

                // Glide is bound to the application context, so the load is not paused or cleared
                // with this activity's lifecycle.
                Glide.with(getApplicationContext())
                    .load(path)
                    .into(touchImageView);

                touchImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPhotoTap();
                    }
                });
            } else {
                FrameLayout video = new FrameLayout(container.getContext());
                photoView=video;
                ImageView thumbnailView = new ImageView(container.getContext());
                // -1, -1 is MATCH_PARENT in both directions, the same sizing used when pages join
                // the container.
                video.addView(thumbnailView, -1, -1);

                Glide.with(getApplicationContext())
                    .load(path)
                    .into(thumbnailView);

                ImageView play = new ImageView(container.getContext());
                play.setImageResource(DrawableIds.ic_play);

                // The play icon is 150 by 150 pixels and centred over the thumbnail.
                FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(150, 150);
                playParams.gravity = Gravity.CENTER;
                play.setLayoutParams(playParams);
                video.addView(play);


                // The path is stored as the tag and read back on click, so the listener always
                // uses this page's path.
                play.setTag(path);
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PhotoViewActivitynew.this, VideoViewActivity.class);
                        intent.putExtra("path", Uri.parse((String) v.getTag()).toString());
                        startActivitySafely(PhotoViewActivitynew.this, intent);
                    }
                });
                // Taps on the rest of a video page go to onPhotoTap, as they do on image pages.
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPhotoTap();
                    }
                });
            }
            container.addView(photoView, -1, -1);

            // The view itself is the page key, which is what the identity check in
            // isViewFromObject expects and what destroyItem removes.
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    public void updateCounter(int position) {
        String path = MediaPathStore.getInstance().getPathAt(position, folderType);

        // A null path leaves the counter and the edit button as they were.
        if (path != null) {
            if (path.endsWith("jpg") || path.endsWith("png")) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
                counterText.setText(String.format(Locale.US, "%d/%d", position + 1, MediaPathStore.getInstance().getPathCount(folderType)));
                // For videos the edit button ends INVISIBLE, so it keeps its space in the bar.
                editButton.setVisibility(View.INVISIBLE);
            }
        // Counts from one: position 2 in a list of 10 reads "3/10". Locale.US keeps the digits
        // ASCII.
        counterText.setText(String.format(Locale.US, "%d/%d", position + 1, MediaPathStore.getInstance().getPathCount(folderType)));
        }
    }

    @Override
    public void onBackPressed() {
        if(sourceType.equals("photoview")){
          startActivity(new Intent(this, MyCreation.class));
        }
        finish();
    }

    public static void startActivitySafely(PhotoViewActivitynew a, Intent intent) {
        if (intent != null) {
            a.startActivity(intent);
        }
    }


    public void sharePhoto() {
        String path = MediaPathStore.getInstance().getPathAt(viewPager.getCurrentItem(), folderType);

        if (path != null) {

            try {
                // The authority must match a FileProvider declared for the app. getUriForFile
                // throws IllegalArgumentException for a file outside its configured paths, which
                // lands in the catch and shows the toast.
                Uri fileUri = FileProvider.getUriForFile(this, "com.pelnolia.hdcamera.provider", new File(path));
                if (path.endsWith("jpg") || path.endsWith("png")) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        startActivitySafely(this, Intent.createChooser(shareIntent,"Share Image"));

                } else {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        startActivitySafely(this, Intent.createChooser(shareIntent,"Share Video"));


                }
            } catch (Exception E) {
                E.printStackTrace();
                Toast.makeText(this, "Sorry something went wrong.", Toast.LENGTH_SHORT).show();
            }
        }
    }

  public void onPhotoTap()
  {
  }

  private void showControls()
  {
    topBar.setVisibility(View.VISIBLE);
    viewPager.setBackgroundColor(Color.WHITE);
  }

    /**
     * Any RESULT_OK, whatever the requestCode, marks the store for refresh, rebuilds all pages and
     * jumps to the first item. The counter is set directly, as the pager may already be there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            MediaPathStore.getInstance().needsRefresh = true;
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0);
            updateCounter(0);
        }
    }
  public void showDeleteDialog()
  {
    // Nothing opens when the current index has no path in the store.
    final String path = MediaPathStore.getInstance().getPathAt(viewPager.getCurrentItem(), folderType);
    if(path!=null) {
      // The dialog calls back into deleteCurrentPhoto once the deletion is confirmed
      Dialog deleteDialog = new DeleteDialog(PhotoViewActivitynew.this, new PhotoViewFinishListener(PhotoViewActivitynew.this));
      deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      deleteDialog.show();
    }
  }


  public void onActionDone()
  {
    deleteCurrentPhoto();
  }

  public void deletePhoto(int position)
  {
    String path = MediaPathStore.getInstance().getPathAt(position, folderType);
    if(path!=null) {
      File file = new File(path);
      file.delete();
      // Removing the store entry shifts every later path down one index.
      MediaPathStore.getInstance().removePath(position, folderType);
    }
  }

  public void deleteCurrentPhoto()
  {
    final int position = viewPager.getCurrentItem();
    // Counted before the delete, so a one-item list can still be recognised afterwards, when the
    // pager has no page left to show.
    final int initCount = MediaPathStore.getInstance().getPathCount(folderType);

    deletePhoto(position);

    // Rebuilds the pages from the smaller store, as described at getItemPosition.
    pagerAdapter.notifyDataSetChanged();
    if (initCount == 1)
    {
      finish();
    }
    else
    {
      // The index is read again after the rebuild because the pager pulls its current item back
      // into range: deleting index 4 of 5 leaves index 3 and shows "4/4".
      updateCounter(viewPager.getCurrentItem());
    }
  }
}
