/*
 * Loads one photo, shows it in a GPUImageView through a four-stage filter group, and lets a single
 * seek bar drive whichever adjuster's tab is selected. onCreate reads the intent extras and any
 * saved state, then calls bindViews, initAdjusters and setupListeners in that order, because
 * setupListeners builds the preview with filterGroup and the handlers use the bound views.
 * Cropping hands sourceUri to UCrop, and onActivityResult swaps in the cropped image. Saving
 * writes the filtered render through saveToPictures, records the path in MediaPathStore, inserts a
 * MediaStore row, and finishes after a short delay.
 */
package com.pelnolia.hdcamera;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import camera.FilterAdjuster;
import app.camera.MediaPathStore;

import com.yalantis.ucrop.UCrop;

import dialog.ConfirmDialog;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import app.ui.ColorRes;
import app.ui.LayoutIds;
import app.ui.StringIds;
import app.ui.ViewIdRes;

/**
 * Edits one photo with four adjustments (brightness, contrast, saturation, hue) rendered through a
 * single filter chain. It also supports cropping and saving into the folder chosen by folderType.
 * One seek bar serves all four tabs, and each tab keeps its own progress so switching tabs
 * restores it.
 */
public class EditPhotoActivity extends AppCompatActivity implements ConfirmDialog.OnConfirmListener {
    /**
     * Last seek-bar value for each tab. These four values are written to the saved-state bundle
     * and reapplied to their adjusters in onCreate after a restore.
     */
    int brightnessProgress = 50;
    FilterAdjuster brightnessAdjuster;
    int contrastProgress = 25;
    FilterAdjuster contrastAdjuster;
    /**
     * Value the reset button restores. Each tab click sets it to that tab's starting value (50,
     * 25, 50 or 0), which matches the initial progress fields.
     */
    int defaultProgress;
    ImageView helpButton;
    ImageView hueTab;
    FilterAdjuster hueAdjuster;
    int hueProgress = 0;
    GPUImageView previewView;
    /**
     * Holds the same filter objects that the four adjusters wrap, so an adjust call followed by
     * requestRender is enough to show a change in the preview.
     */
    GPUImageFilterGroup filterGroup;
    LinearLayout bottomLayout;
    RelativeLayout headerLayout;
    /**
     * Shared by the help and save buttons, so an accepted tap on either one blocks both for one
     * second.
     */
    public long lastClickTime = 0;
    FilterAdjuster saturationAdjuster;
    int saturationProgress = 50;
    ImageView brightnessTab;
    ImageView contrastTab;
    ImageView saturationTab;
    TextView saveButton;
    int screenWidth;
    int screenHeight;
    /**
     * 0 is brightness, 1 contrast, 2 saturation and 3 hue. It is saved under the key
     * "selectedButtonTag", and onCreate uses it to click the matching tab again.
     */
    int selectedTab = 0;
    RelativeLayout photoContainer;
    ImageView cropButton;
    Bitmap sourceBitmap;
    Uri sourceUri;
    SeekBar seekBar;
    ImageView resetButton;
    View separatorView;
    ProgressDialog progressDialog;
    /**
     * Read from the "isNight" extra. 0, 1 and 2 pick MediaPathStore.binocularFolderName,
     * thermalFolderName and telescopeFolderName for both crop and save; any other value leaves the
     * folder part empty.
     */
    int folderType ;
    /**
     * Index into MediaPathStore's path list for folderType, taken from the "pos" extra.
     */
    int position;

    /**
     * Wires every control and also loads and shows the source image, so it must run after
     * bindViews and initAdjusters. The tab handlers set here are the ones onCreate clicks to
     * select the first tab.
     */
    private void setupListeners() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar has no mode of its own; the selected tab decides which adjuster and
                // which stored progress receive the value. Calls to setProgress from the tab and
                // reset handlers also land here whenever the value differs from the bar's current
                // one.
                if (brightnessTab.isSelected()) {
                    brightnessAdjuster.adjust(progress);
                    brightnessProgress = progress;
                } else if (contrastTab.isSelected()) {
                    contrastAdjuster.adjust(progress);
                    contrastProgress = progress;
                } else if (saturationTab.isSelected()) {
                    saturationAdjuster.adjust(progress);
                    saturationProgress = progress;
                } else if (hueTab.isSelected()) {
                    hueAdjuster.adjust(progress);
                    hueProgress = progress;
                }
                // A null preview means no bitmap could be loaded, so the screen closes rather than
                // editing nothing.
                if (previewView == null) {
                    finish();
                } else {
                    previewView.requestRender();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepts a tap only if 1000 ms have passed since the last accepted tap, so a
                // quick double tap opens one dialog.
                if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    // The activity is passed in as the OnConfirmListener, and its onConfirm
                    // finishes this screen.
                    Dialog dialog = new ConfirmDialog(EditPhotoActivity.this, EditPhotoActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.show();
                }
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the bar to the selected tab's default; the change listener then updates
                // that tab's adjuster and stored progress.
                seekBar.setProgress(defaultProgress);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    savePhoto();
                }
            }
        });
        try {
            // sourceUri is already set here only when saved state restored it. Otherwise it is
            // built through the app's FileProvider authority from the stored path at position for
            // this folderType. A failure is logged and leaves sourceUri null, so loadBitmap returns
            // null and no preview is created.
            if (sourceUri == null) {
                    sourceUri = FileProvider.getUriForFile(EditPhotoActivity.this, "com.pelnolia.hdcamera.provider"
                            , new File(MediaPathStore.getInstance().getPathAt(position, folderType)));
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
        sourceBitmap = loadBitmap(sourceUri);
        showImage(sourceBitmap);

        brightnessTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one tab is left selected, because onProgressChanged checks them in this
                // order. The bar jumps to this tab's stored value, and reset will use 50.
                brightnessTab.setSelected(true);
                contrastTab.setSelected(false);
                saturationTab.setSelected(false);
                hueTab.setSelected(false);
                defaultProgress = 50;
                seekBar.setProgress(brightnessProgress);
                selectedTab = 0;
            }
        });
        contrastTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                brightnessTab.setSelected(false);
                contrastTab.setSelected(true);
                saturationTab.setSelected(false);
                hueTab.setSelected(false);
                // Contrast starts at 25, not 50, so reset brings this tab back to 25.
                defaultProgress = 25;
                seekBar.setProgress(contrastProgress);
                selectedTab = 1;
            }
        });
        saturationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                brightnessTab.setSelected(false);
                contrastTab.setSelected(false);
                saturationTab.setSelected(true);
                hueTab.setSelected(false);
                defaultProgress = 50;
                seekBar.setProgress(saturationProgress);
                selectedTab = 2;
            }
        });
        hueTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                brightnessTab.setSelected(false);
                contrastTab.setSelected(false);
                saturationTab.setSelected(false);
                hueTab.setSelected(true);
                // Hue starts at 0 and resets to 0.
                defaultProgress = 0;
                seekBar.setProgress(hueProgress);
                selectedTab = 3;
            }
        });
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("TAG", "onClick: "+Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator));
                // Builds the crop output as Pictures/<folder>/<millis>.jpg. The millisecond
                // timestamp gives each crop a new file instead of overwriting the source.
                String destinationFilePath =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator) +File.separator;
                if (folderType == 0)
                {
                    destinationFilePath+=MediaPathStore.binocularFolderName;
                }
                else if (folderType == 1)
                {
                    destinationFilePath+=MediaPathStore.thermalFolderName;
                }
                else if (folderType == 2)
                {
                    destinationFilePath+=MediaPathStore.telescopeFolderName;
                }
                destinationFilePath+=File.separator+System.currentTimeMillis() + ".jpg" ;
                Uri destinationUri = Uri.fromFile(new File(destinationFilePath));
                UCrop.Options options = new UCrop.Options();
                options.setActiveControlsWidgetColor(ContextCompat.getColor(getApplicationContext(), ColorRes.active_color));
                options.setToolbarColor(ContextCompat.getColor(getApplicationContext(), ColorRes.crop_color));
                options.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), ColorRes.crop_color));
                options.setToolbarWidgetColor(ContextCompat.getColor(getApplicationContext(), ColorRes.inactive_color));
                // UCrop reads sourceUri. After an earlier crop that is the previous crop's output,
                // so repeated crops build on each other. The result returns through
                // onActivityResult with UCrop.REQUEST_CROP.
                UCrop.of(sourceUri, destinationUri).withOptions(options).start(EditPhotoActivity.this);
            }
        });
    }

    /**
     * Must run before setupListeners and showImage, which use these fields directly.
     */
    private void bindViews() {
        helpButton = (ImageView) findViewById(ViewIdRes.help_button);
        saveButton = (TextView) findViewById(ViewIdRes.save_button);
        resetButton = (ImageView) findViewById(ViewIdRes.reset_button);
        brightnessTab = (ImageView) findViewById(ViewIdRes.brightness_tab);
        contrastTab = (ImageView) findViewById(ViewIdRes.contrast_tab);
        saturationTab = (ImageView) findViewById(ViewIdRes.saturation_tab);
        hueTab = (ImageView) findViewById(ViewIdRes.hue_tab);
        cropButton = (ImageView) findViewById(ViewIdRes.crop_button);
        seekBar = (SeekBar) findViewById(ViewIdRes.seek_bar);

        photoContainer = (RelativeLayout) findViewById(ViewIdRes.photo_container);
        headerLayout = (RelativeLayout) findViewById(ViewIdRes.header_layout);
        separatorView = findViewById(ViewIdRes.separator_view);

        bottomLayout = (LinearLayout) findViewById(ViewIdRes.bottom_layout);
    }

    private void initAdjusters() {
        GPUImageBrightnessFilter brightnessFilter = new GPUImageBrightnessFilter();
        // Contrast 1.0 and hue 0.0 are passed as explicit starting values; brightness and
        // saturation use the library's defaults.
        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter(1.0f);
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
        GPUImageHueFilter hueFilter = new GPUImageHueFilter(0.0f);

        this.brightnessAdjuster = new FilterAdjuster(brightnessFilter);
        this.contrastAdjuster = new FilterAdjuster(contrastFilter);
        this.saturationAdjuster = new FilterAdjuster(saturationFilter);
        this.hueAdjuster = new FilterAdjuster(hueFilter);

        // The group applies its filters in list order, so brightness runs first and hue last.
        LinkedList linkedList = new LinkedList<>();
        linkedList.add(brightnessFilter);
        linkedList.add(contrastFilter);
        linkedList.add(saturationFilter);
        linkedList.add(hueFilter);
        this.filterGroup = new GPUImageFilterGroup(linkedList);
    }

    /**
     * Decodes the whole image at full size and closes the stream through try-with-resources. Any
     * exception is printed and turned into null, which callers treat as having no image.
     */
    private Bitmap loadBitmap(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces any existing preview with a new GPUImageView sized to the bitmap's pixel dimensions
     * and centred between the header and bottom layouts. Adding it at index 0 places it before the
     * container's other children. A null bitmap leaves the current preview untouched.
     */
    private void showImage(Bitmap bitmap) {
        if (bitmap != null) {
            if (previewView != null) {
                photoContainer.removeView(previewView);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
            layoutParams.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
            previewView = new GPUImageView(this);
            previewView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            photoContainer.addView(previewView, 0, layoutParams);
            previewView.setImage(bitmap);
            // The same filterGroup is reused, so the current adjustments carry over to a newly
            // cropped image.
            previewView.setFilter(filterGroup);
        }
    }

    /**
     * Called from the help button's ConfirmDialog; it closes the editor without saving.
     */
    @Override
    public void onConfirm() {
        finish();
    }

    public void initScreenMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight=  displayMetrics.heightPixels;

    }

    /**
     * Reads the MediaStore DATA column from the Uri's first row. With no cursor it falls back to
     * the Uri's own path, and with an empty cursor it returns null.
     */
    public String getPathFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        String path = null;
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        cursor.close();
        return path;
    }
    /**
     * Requests only the DATA column and reads it from the first row. Unlike getPathFromUri it has
     * no fallback, and the finally block closes the cursor even if the read throws.
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;

        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Saves the filtered render, not the source file, into folderName under the pictures
     * directory, using a name built from the yyyyMMdd_HHmmss pattern plus .jpg.
     */
    public void savePhoto() {

        String folderName= "";
        if (folderType == 0)
        {
            folderName=MediaPathStore.binocularFolderName;
        }
        else if (folderType == 1)
        {
            folderName=MediaPathStore.thermalFolderName;
        }
        else if (folderType == 2)
        {
            folderName=MediaPathStore.telescopeFolderName;
        }
        previewView.saveToPictures(
                folderName,new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg",  new GPUImageView.OnPictureSavedListener() {
                    @Override
                    public void onPictureSaved(Uri uri) {
                        // saveToPictures reports the new media Uri. Its file path gives the parent
                        // folder used for the bucket fields below.
                        File file = new File(getPathFromUri(uri));
                        if (folderType == 0)
                        {
                            // Adds the saved file's path to the MediaPathStore list that matches
                            // folderType, the same store that position indexes into.
                            MediaPathStore.getInstance()
                                    .addBinocularPath(getRealPathFromUri(getApplicationContext(),uri));
                        }
                        else if (folderType == 1)
                        {
                            MediaPathStore.getInstance()
                                    .addThermalPath(getRealPathFromUri(getApplicationContext(),uri));

                        }
                        else if (folderType == 2)
                        {
                            MediaPathStore.getInstance()
                                    .addTelescopePath(getRealPathFromUri(getApplicationContext(),uri));
                        }

                        try {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("title", getString(StringIds.image_title));
                            contentValues.put("description", getString(StringIds.image_title));
                            contentValues.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                            // bucket_id is the hash of the lower-cased parent folder path, and
                            // bucket_display_name is that folder's lower-cased name. If this
                            // insert fails, the error is only printed and the save still
                            // completes.
                            contentValues.put("bucket_id", Integer.valueOf(file.getParentFile().toString().toLowerCase(Locale.US).hashCode()));
                            contentValues.put("bucket_display_name", file.getParentFile().getName().toLowerCase(Locale.US));
                            contentValues.put("_data", file.getAbsolutePath());
                            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // RESULT_OK tells the caller that a photo was saved, and the screen closes
                        // 1500 ms later.
                        setResult(RESULT_OK);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1500);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop is handled, so cancelled crops and other requests keep the
        // current image. sourceUri is updated after showImage, so the next crop or saved state
        // starts from the cropped file.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri uri = UCrop.getOutput(data);
            try {
                sourceBitmap = loadBitmap(uri);
                showImage(sourceBitmap);
                sourceUri = uri;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The no-title feature is requested before setContentView, because Android requires window
        // features to be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutIds.activity_edit_photo);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        position=0;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Data Loading....");
        if(getIntent() != null) {
            if(getIntent().getExtras() != null) {
                // Falls back to index 0 when there are no extras.
                position = getIntent().getIntExtra("pos", 0);
            }
        }

        // Restores the progress values, the tab and the current Uri, which may be a cropped file.
        // When the Uri is set, setupListeners does not rebuild it from position.
        if (bundle != null) {
            brightnessProgress = bundle.getInt("brightnessProgress", brightnessProgress);
            contrastProgress = bundle.getInt("contrastProgress", contrastProgress);
            saturationProgress = bundle.getInt("saturationProgress", saturationProgress);
            hueProgress = bundle.getInt("hueProgress", hueProgress);
            selectedTab = bundle.getInt("selectedButtonTag", selectedTab);
            sourceUri = bundle.getParcelable("sourceUri");
        }
        folderType =getIntent().getIntExtra("isNight",0);
        initScreenMetrics();
        bindViews();
        initAdjusters();
        setupListeners();
        // On restore, clicking the saved tab moves the bar to its progress. The four adjust calls
        // that follow bring back the other three filters as well, because a tab click drives only
        // its own adjuster and only if the bar's value changes.
        if (bundle != null) {
            int i = this.selectedTab;
            if (i == 0) {
                brightnessTab.performClick();
            } else if (i == 1) {
                contrastTab.performClick();
            } else if (i == 2) {
                saturationTab.performClick();
            } else if (i == 3) {
                hueTab.performClick();
            }
            brightnessAdjuster.adjust(this.brightnessProgress);
            contrastAdjuster.adjust(this.contrastProgress);
            saturationAdjuster.adjust(this.saturationProgress);
            hueAdjuster.adjust(this.hueProgress);
            if (previewView == null) {
                finish();
            } else {
                previewView.requestRender();
            }
        } else {
            // A fresh start selects brightness, which sets the bar and the reset default to 50.
            brightnessTab.performClick();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // These keys must match the ones onCreate reads. sourceUri is stored only when it is set,
        // so a restore without it rebuilds the Uri from position.
        bundle.putInt("brightnessProgress", brightnessProgress);
        bundle.putInt("contrastProgress", contrastProgress);
        bundle.putInt("saturationProgress", saturationProgress);
        bundle.putInt("hueProgress", hueProgress);
        bundle.putInt("selectedButtonTag", selectedTab);
        if (sourceUri != null) {
            bundle.putParcelable("sourceUri", sourceUri);
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
