/*
 * Pages through the store's media list one full-screen page per item, starting at the "pos" extra,
 * and returns the current page as "newPosition" when btnBack closes it. Deletion happens in two
 * steps. The dialog first scrolls to a neighbour and flags the delete; the pager's idle callback
 * then removes the file, its media-store row and the list entry, rebuilds the pages and restores
 * the index. The title shows the index plus one over the current count. Photo pages load through
 * Glide into a RoundedImageView, while video pages show a frame through ImageLoader with a play
 * button that hands the file to another app.
 */
package com.pelnolia.hdcamera;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.pelnolia.hdcamera.adhelper.Pasa_N_Ac;

import androidx.appcompat.app.AppCompatActivity;

import app.camera.MediaPathStore;

import java.io.File;
import java.util.Locale;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.pelnolia.hdcamera.telescope.widgets.RoundedImageView;

/**
 * Full-screen pager over the HD camera items of MediaPathStore with share, delete and a tap to toggle the bars.
 */
public class PhotoLavaExpert extends AppCompatActivity {

    private ViewPager viewPager;
    private MediaPagerAdapter adapter;
    /**
     * Both bars are hidden and shown together, and toggleBars checks only topBar.
     */
    private View topBar, bottomBar;
    private TextView titleText;

    // Index of the item to delete once the pager has settled
    private int pendingIndex = 0;
    /**
     * Set by the delete dialog and cleared by the idle handler; while it is true, the next idle
     * state runs the delete.
     */
    private boolean deletePending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window changes come before setContentView, because requesting a feature after content is
        // set throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_view);

        titleText = findViewById(R.id.txtTitle);
        topBar = findViewById(R.id.layBar);
        bottomBar = findViewById(R.id.bottomBar);

        // Back
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set result
                Intent resultIntent = new Intent();
                // The gallery scrolls to this index and uses it for the return transition.
                resultIntent.putExtra("newPosition", viewPager.getCurrentItem());
                setResult(RESULT_OK, resultIntent);
                Pasa_N_Ac.showInterstitialAd(PhotoLavaExpert.this);
                // Finishing after the transition plays the shared element return, which is what
                // makes the gallery's onActivityReenter run.
                supportFinishAfterTransition();
            }
        });

        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int state) {
                // state 0: the pager is idle
                switch (state) {
                case 0:
                    // Deleting only after the scroll to the neighbour settles keeps pages from
                    // being rebuilt mid-animation. For example, with 5 items and index 2 deleted,
                    // the pager has moved to 3. After removal, the former item 3 sits at index 2,
                    // and setCurrentItem(2, false) shows it without further animation.
                    if (deletePending) {
                        deletePending = false;
                        deleteItem(pendingIndex);
                        // Needed because deleteItem re-sets the adapter, which puts the pager back
                        // on page 0. For the last item, such as index 4 of 5, the index now equals
                        // the count of 4 and ViewPager clamps it to 3.
                        viewPager.setCurrentItem(pendingIndex, false);

                        // Reads the index back from the pager so the title uses the clamped index
                        // and the reduced count.
                        updateTitle(viewPager.getCurrentItem());
                    }
                    break;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the title in step with swipes and with the scroll the delete dialog
                // starts.
                updateTitle(position);
            }

        });
        // Video pages call displayImage, so the loader is initialised here before the adapter is
        // attached.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        adapter = new MediaPagerAdapter();
        viewPager.setAdapter(adapter);

        int position = 0;
        Intent intent = getIntent();
        // Without extras the pager opens at page 0.
        if (intent != null && getIntent().getExtras() != null) {
            position = getIntent().getIntExtra("pos", 0);
        }

        // The title is set directly because setCurrentItem for an unchanged page may not fire onPageSelected.
        updateTitle(position);

        // set current position
        viewPager.setCurrentItem(position);

        // share
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCurrent();
            }
        });

        // delete
        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
    }

    /**
     * Back is ignored; btnBack is the path that sets the "newPosition" result.
     */
    @Override
    public void onBackPressed() {
    }

    private void showDeleteDialog() {
        String type;

        // The same extension rule as the pages picks the word "photo" or "video" for the dialog
        // text.
        String mediaPath = MediaPathStore.getInstance().getPathAt(viewPager.getCurrentItem(), 0);
        if (mediaPath.endsWith("jpg") || mediaPath.endsWith("png")) {
            type = "photo";
        } else {
            type = "video";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete " + type).setMessage("Are you sure you want to delete this " + type + "?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // delete current media
                int current = viewPager.getCurrentItem();

                // With one item left there is no neighbour to scroll to, so the item is deleted at
                // once and the activity finishes without setting a result.
                if (MediaPathStore.getInstance().getPathCount(0) == 1) {
                    deleteItem(current);
                    finish();
                } else {
                    deletePending = true;
                    pendingIndex = current;
                    // The last item scrolls left and any other scrolls right; the delete itself
                    // waits for the idle state in the page listener.
                    if (current == MediaPathStore.getInstance().getPathCount(0) - 1) {
                        viewPager.setCurrentItem(current - 1);
                    } else {
                        viewPager.setCurrentItem(current + 1);
                    }
                }
            }
        }).setNegativeButton("No", null).show();
    }

    private void deleteItem(int current) {
        // The path from getPathAt is used both for the file and for the media-store match.
        File file = new File(MediaPathStore.getInstance().getPathAt(current, 0));
        // update media store
        this.deleteFromMediaStore(file);
        // delete file
        file.delete();

        // The list entry goes last, so the count the pager sees drops by one only here.
        MediaPathStore.getInstance().removePath(current, 0);
        // Because getItemPosition returns POSITION_NONE, every page is destroyed and rebuilt from
        // the shortened list.
        adapter.notifyDataSetChanged();
        viewPager.setAdapter(adapter);
    }

    /**
     * Any exception from the resolver is printed and ignored, so the file and the list entry are
     * still removed.
     */
    private void deleteFromMediaStore(File file) {
        try {
            ContentResolver resolver = getContentResolver();
            // The files table holds both photo and video rows, matched by absolute path.
            resolver.delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The background is black while the bars are hidden and white while they are shown.
     */
    private void hideBars() {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        viewPager.setBackgroundColor(Color.BLACK);
    }

    private void showBars() {
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        viewPager.setBackgroundColor(Color.WHITE);
    }

    /**
     * Only topBar's visibility decides; since both bars always change together, they stay in step.
     */
    private void toggleBars() {
        if (topBar.getVisibility() == View.VISIBLE) {
            hideBars();
        } else {
            showBars();
        }
    }



    private void updateTitle(int index) {

        // For example, index 0 with 12 items shows "1/12"; Locale.US keeps the digits ASCII.
        titleText.setText(String.format(Locale.US, "%d/%d", index + 1, MediaPathStore.getInstance().getPathCount(0)));
    }

    private void shareCurrent() {
        // The bars are hidden while the chooser is open, and onResume shows them again on return.
        hideBars();

        Intent sendIntent;
        String type;
        String title;

        String mediaPath = MediaPathStore.getInstance().getPathAt(viewPager.getCurrentItem(), 0);
        // The authority must match the FileProvider declared for the app and the file must lie in
        // a path it exposes; otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this,
                "com.pelnolia.hdcamera.provider", new File(mediaPath));
        if (mediaPath.endsWith("jpg") || mediaPath.endsWith("png")) {
            sendIntent = new Intent(Intent.ACTION_SEND);
            type = "image/*";
            sendIntent.setType(type);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            title = "Share Image";
        } else {
            sendIntent = new Intent(Intent.ACTION_SEND);
            type = "video/*";
            sendIntent.setType(type);
            sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            title = "Share Video";
        }

        startActivity(Intent.createChooser(sendIntent, title));
    }

    class MediaPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Read from the store on each call, so after removePath the next notifyDataSetChanged
            // sees the smaller count.
            return MediaPathStore.getInstance().getPathCount(0);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the view itself, because instantiateItem returns the view it added.
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // The URI form is used by both loaders; the play button's tag uses getPathAt instead.
            String mediaPath = MediaPathStore.getInstance().getUriAt(position, 0);
            View result;

            if (mediaPath.endsWith("jpg") || mediaPath.endsWith("png")) {
                RoundedImageView rrimg = new RoundedImageView(container.getContext(), null);
                // Loading with the application context does not tie the Glide request to this
                // activity's lifecycle.
                Glide.with(getApplicationContext()).load(mediaPath).into(rrimg);
                rrimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleBars();
                    }
                });

                container.addView(rrimg, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
                result = rrimg;
            } else {
                FrameLayout layout = new FrameLayout(container.getContext());

                ImageView image = new ImageView(container.getContext());
                ImageView button = new ImageView(container.getContext());
                button.setImageResource(R.drawable.ic_play);

                layout.addView(image, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

                // Shows the video's frame through ImageLoader, which onCreate initialised.
                ImageLoader.getInstance().displayImage(mediaPath, image);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                button.setLayoutParams(params);
                layout.addView(button);

                // set tag to btn
                button.setTag(MediaPathStore.getInstance().getPathAt(position, 0));
                // The tag holds the plain path, and the click turns it into a content URI for the
                // player.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Uri videoURI = FileProvider.getUriForFile(PhotoLavaExpert.this,
                                    "com.pelnolia.hdcamera.provider", new File((String) v.getTag()));

                            Intent intent = new Intent(Intent.ACTION_VIEW, videoURI);
                            intent.setDataAndType(videoURI, "video/*");
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Taps outside the play button toggle the bars, as on photo pages.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleBars();
                    }
                });
                container.addView(layout, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
                result = layout;
            }

            return result;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view that instantiateItem added.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes notifyDataSetChanged rebuild every page, since positions shift after a delete.
            return POSITION_NONE;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bars come back on every resume, including after the share chooser hid them.
        showBars();
    }
}
