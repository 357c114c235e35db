/*
 * Runs a full-screen camera screen that draws the live preview through a chain of GPUImage filters
 * and records that filtered output as photos and MP4 video. Zoom combines the camera's own zoom
 * steps with a digital scale done by a transform filter, and the exposure slider drives a
 * brightness filter. Focus works in two ways: a tap starts manual area focus, or accelerometer
 * motion starts it when autofocus is on, and in both cases a 500 ms poller fires the actual
 * autofocus once things have settled. onResume builds a new preview, filter chain and poller;
 * onPause tears all of it down and saves the settings that onCreate restores.
 */
package com.pelnolia.hdcamera.black;

import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.AnimRes;
import app.ui.BoolIds;
import app.ui.DrawableIds;
import app.ui.LayoutIds;
import app.ui.StringIds;
import app.ui.ViewIdRes;

import com.bumptech.glide.Glide;
import com.pelnolia.hdcamera.PhotoViewActivitynew;
import com.pelnolia.hdcamera.R;
import com.pelnolia.hdcamera.adhelper.Pasa_N_Ac;
import com.pelnolia.hdcamera.widgets.Mobiapps_My_ProgressBar;
import com.pelnolia.hdcamera.widgets.RollerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.camera.CameraController;
import app.camera.MediaPathStore;
import app.camera.PreferenceStore;


import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;
import filters.VideoEncoder;
import fonts.FontLoader;

/**
 * The three SeekBar callbacks on the activity itself are empty; the exposure slider uses its own
 * anonymous listener set up in onCreate.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener{

    /**
     * Preference keys written by saveSettings and read back at the end of onCreate.
     */
    public static final String PREF_CURRENT_ZOOM = "currentZoom";
    public static final String PREF_CURRENT_SCALE = "currentScale";
    public static final String PREF_AUTO_FOCUS = "autoFocusEnabled";
    public static final String PREF_COMPASS = "compassEnabled";
    public static final String PREF_EFFECT = "currentEffect";
    public static final String PREF_CURRENT_EXP = "currentExp";
    /**
     * Request codes that onRequestPermissionsResult switches on to decide whether to retry a
     * capture or a recording.
     */
    private static final int PERMISSION_CAPTURE = 100;
    private static final int PERMISSION_RECORD_VIDEO = 200;
/**
 * Set while a camera switch animation is running, so that taps on the switch button are ignored
 * until the delayed switch has finished.
 */
private boolean switchingCamera;
    private View permissionDialog;
    private ImageView focusRing;
    private ToggleButton compassToggle;
	private Timer recordTimer;

    private Mobiapps_My_ProgressBar progress;
	private TextView digitalDisplayTwo, digitalDisplayOne;
    private View loading;
	private ImageView btnCapture;
	private ImageView btnRecord;

	private ToggleButton autoFocusToggle;

    private ImageView btnTorch;
	private boolean hasFlash;

	private long _startTime;
	private TimerTask _elapsedTimerTask;
	private TextView zoomTxt;
	private int width=0;
	private int height=0;
	private ImageView galleryButton;
	private GPUImageView mPreviewView;
	private boolean focusing;
    private OrientationEventListener orientationListener;
    private int orientation;
    private boolean isRecording;

	private long lastFocusTime;
	/**
	 * Time of the last focus trigger (a tap or device motion); MyTimer waits until 1000 ms have
	 * passed since this before it focuses.
	 */
	private long touchTime;
	/**
	 * Non-null only between startFocusPolling and stopFocusPolling, which keeps the poller to a
	 * single timer at a time.
	 */
	private Timer focusChecker;
	private RelativeLayout PreviewFrameLayout;
	private float lastTouchX;
	private View dif_effect_btn;
	/**
	 * Index 0 to 3 into mode, mode_on, mode_off and the cases of applyEffect; onClick cycles it
	 * with modulo 4.
	 */
	private int effectIndex;
	private Sensor accelerometer;
	private SensorManager sensorManager;
	/**
	 * False until the first accelerometer reading, which only seeds mLastX/Y/Z so that no motion
	 * delta is computed from the zero defaults.
	 */
	private boolean mInitialized;
	private float mLastX=0;
	private float mLastY=0;
	private float mLastZ=0;
	private boolean autofocus=true;
	private boolean compass_on=true;
	private View compass_linear;
	/**
	 * Main-thread handler shared by the focus ring hide and show calls, so that
	 * removeCallbacks(stopFocusing) can cancel a pending hide.
	 */
	private Handler handler=new Handler();
	/**
	 * Drawable ids for each effect icon in its unselected state, filled in onCreate in the same
	 * order as mode.
	 */
	private int[] mode_off=new int[4];
	private int[] mode_on=new int[4];
	/**
	 * Hides the permission dialog and opens the system app-details settings screen for this
	 * package, so that the user can grant the permissions that were denied.
	 */
	public void btnTurnOn_Click(View v)
	{
		// Close dialog
		permissionDialog.setVisibility(View.GONE);
		// Open app settings
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * Hides the focus ring; it is posted 1000 ms after a focus result so the success or failure
	 * image stays visible for about a second.
	 */
	private Runnable stopFocusing=new Runnable() {
		@Override
		public void run() {
			focusRing.setVisibility(View.GONE);
		}
	};
	/**
	 * Effect icon views; slot i matches effectIndex i (none, red, green, yellow) and the matching
	 * entries of mode_on and mode_off.
	 */
	private ImageView[] mode=new ImageView[4];

	// Registers the file with the media store, falling back to a media scan
	private void insertMediaRecord(File file, ContentValues content) {
		// Picks the video or image content URI from the ".mp4" suffix alone, so any other
		// extension is inserted as an image.
		boolean insertSuccess = true;

		try {
			getContentResolver().insert(file.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);
		} catch (Exception e) {
			insertSuccess = false;
		}
		// A media scan is requested only when the insert threw; a successful insert returns
		// without scanning, and the scan callback does nothing.
		if (!insertSuccess) {
			try {
				MediaScannerConnection.scanFile(this, new String[] {file.getAbsolutePath()}, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
	}

	@Override
	public void onBackPressed() {
		if (permissionDialog.getVisibility() == View.VISIBLE) {
			permissionDialog.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Called from the MyTimer poll once focus has settled; it starts a real autofocus only in auto
	 * or macro mode and, in every branch, stops the loading spinner.
	 */
	private void autoFocusWithFeedback() {
        if(getCamera()!=null) {
            try {

                String mode = getCamera().getParameters().getFocusMode();
                if (mode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || mode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean focused, Camera camera) {
                            if (focused) {
                                loading.setVisibility(View.INVISIBLE);
                                progress.stop();
                                // The focus ring switches to a success or failure drawable
                                // according to the focused flag.
                                focusRing.setImageResource(R.drawable.bg_seek_bar_view_bottom_s);
                            } else {
                                loading.setVisibility(View.INVISIBLE);
                                progress.stop();
                                focusRing.setImageResource(R.drawable.bg_rounded_image_t);
                            }
                            // The ring is hidden 1 s after the result through stopFocusing, which
                            // focusAtPoint can cancel if a new tap arrives first.
                            handler.postDelayed(stopFocusing, 1000);
                        }
                    });
                    // focusing is cleared only once autoFocus has been started, so in other focus
                    // modes the poller keeps calling this method on each 500 ms tick.
                    focusing = false;
                } else {
                    loading.setVisibility(View.INVISIBLE);
                    progress.stop();
                }
            } catch (Exception e) {
                loading.setVisibility(View.INVISIBLE);
                progress.stop();
                e.printStackTrace();
            }
        }
	}

	/**
	 * Takes a picture as soon as focus allows: right away while recording or in continuous-picture
	 * mode, after the autoFocus callback otherwise, and right away if reading parameters throws.
	 */
	private void focusAndTakePicture(){
        if(getCamera()!=null) {
            lastFocusTime = System.currentTimeMillis();
            if (isRecording) {
                takePicture();
            } else
                try {
                    Camera.Parameters param;
                    param = getCamera().getParameters();
                    String focusMode = param.getFocusMode();
                    // if we are in continuous picture mode, no need to use its autofocus api
                    if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                        takePicture();
                    else {
                        // Wait for the onAutoFocus callback before taking the picture
                        getCamera().autoFocus(new Camera.AutoFocusCallback() {
                            // The picture is taken whether or not focusing succeeded; success is
                            // not checked.
                            public void onAutoFocus(boolean success, Camera camera) {
                                takePicture();
                            }
                        });
                    }
                } catch (Exception e) {
                    takePicture();
                }
        }
	}

	/**
	 * Shows the newest stored path of kind 2 in the gallery button, or the placeholder when
	 * MediaPathStore has none.
	 */
	private void refreshThumbnail(boolean showBlink) {
		String thumbPath = MediaPathStore.getInstance().getLatestTelescopePath(2);

		if(thumbPath==null){
			galleryButton.setImageResource(DrawableIds.thumbnail_placeholder);
		}

		else {
			Glide.with(getApplicationContext()).load(thumbPath).into(galleryButton);
		}
        if (showBlink) {
			// The blink fades the overlay to full opacity over 200 ms and then resets it to
			// transparent, which gives a brief white-out after a capture.
			blinkLayout.animate()
				.alpha(1.0f)
				.setDuration(200)
				.setInterpolator(new AccelerateInterpolator())
				.setListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator arg0) {
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						blinkLayout.setAlpha(0);
					}

					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				}).start();
		}
	}

	/** Returns the camera object supplied by the camera manager. */
	private Camera getCamera() {
		return cameraManager.getCamera();
	}

	// Returns the index of the zoom ratio range that contains the current zoom
	private int findZoomIndex(List<Integer> zoomRatios) {
		// Scans neighbouring pairs of ratios (stored as percent) for one that brackets zoom. With
		// ratios [100, 150, 200] and zoom 1.7, pair 0 (1.0 to 1.5) misses and pair 1 (1.5 to 2.0)
		// matches, giving 1.
		for(int i=0; i<zoomRatios.size()-1; i++){
			double current = zoomRatios.get(i+1)/100.0;
			double previous = zoomRatios.get(i)/100.0;
			if(previous<=zoom && zoom<=current){
				return i;
			}
		}
		// When no pair brackets zoom (zoom is past the largest ratio, or there is only one ratio),
		// the last index is returned, and applyZoomAndExposure then makes up the rest digitally.
		return zoomRatios.size()-1;
	}

	/** Creates a timestamped image (1) or video (2) file in the pictures folder.
	 */
	private File createOutputFile(int type, int suffix) {

		// Returns null when the folder under the public Pictures directory cannot be created;
		// startRecording reports that with a toast.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), MediaPathStore.telescopeFolderName);

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		// Names use a seconds-resolution timestamp, so two files of the same type made within one
		// second get the same name unless a non-zero suffix is given.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
		String timeStamp = sdf.format(new Date());
		if (suffix != 0) {
			timeStamp += suffix;
		}
		File mediaFile = null;
		// Type 1 gives IMG_<timestamp>.jpg, type 2 gives VID_<timestamp>.mp4, and any other type
		// returns null.
		if (type == 1) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
		} else if (type == 2) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}
	/**
	 * Poll task run by focusChecker every 500 ms on the Timer thread; it posts its work to the UI
	 * thread because autoFocusWithFeedback touches views.
	 */
	class MyTimer extends TimerTask {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					long diffTime = new Date().getTime() - touchTime;
					// A focus is only fired once 1000 ms have passed since the last trigger, so
					// continuous motion keeps postponing it until the device is held still.
					if (focusing && diffTime > 1000) {
						autoFocusWithFeedback();
					}
				}

			});
		}
	}

	/**
	 * Starts the 500 ms focus poll with no initial delay; the null check stops a second resume
	 * from adding another timer.
	 */
	private void startFocusPolling() {
		if (focusChecker == null) {
			focusChecker = new Timer();
			focusChecker.schedule(new MyTimer(), 0, 500);
		}
	}

	/**
	 * Marks a focus request as pending and shows the spinner; the focus itself is left to the
	 * MyTimer poll.
	 */
	private void startFocusProgress() {
		focusing = true;
		loading.setVisibility(View.VISIBLE);
		progress.start();
		// Resetting touchTime on every call restarts the 1000 ms settle wait in MyTimer.
		touchTime = new Date().getTime();

	}

	//Shared preferences
	private void saveSettings()
	{
		// Stores the current in-memory values; scale is saved as well, although
		// applyZoomAndExposure recomputes it from zoom.
		PreferenceStore.putFloat(this, PREF_CURRENT_ZOOM, zoom);
		PreferenceStore.putFloat(this, PREF_CURRENT_SCALE, scale);
		PreferenceStore.putBoolean(this, PREF_AUTO_FOCUS, autofocus);
		PreferenceStore.putBoolean(this, PREF_COMPASS, compass_on);
		PreferenceStore.putInt(this, PREF_EFFECT, effectIndex);
		PreferenceStore.putFloat(this, PREF_CURRENT_EXP, exp);
		cameraManager.saveSettings(this);
	}
	/**
	 * Builds a new filter chain: transform (zoom scale), then brightness (exposure), then a
	 * monochrome tint at intensity 1 with an RGBA colour, then the video encoder.
	 */
	private void apply_green() {
		List filters=new LinkedList();
		transformFilter=new GPUImageTransformFilter();
		filters.add(transformFilter);
		brightnessFilter = new GPUImageBrightnessFilter(0);
		filters.add(brightnessFilter);
		GPUImageMonochromeFilter t = new GPUImageMonochromeFilter(1, new float[]{101.0f / 255.0f, 1.0f,0, 1.0f});
		filters.add(t);
		// The encoder is the last filter, so recorded frames carry the zoom, exposure and tint
		// applied before it. Replacing it here is why onClick blocks effect changes while
		// recording.
		_videoRecorder = new VideoEncoder();
		filters.add(_videoRecorder);
		mPreviewView.setFilter(new GPUImageFilterGroup(filters));
		// The new transform and brightness filters start with default values, so the saved zoom
		// and exposure are pushed into them again.
		setZoom(zoom);
		setExposure(exp);
	}
	private void apply_red()
	{
		List filters=new LinkedList();
		transformFilter=new GPUImageTransformFilter();
		filters.add(transformFilter);
		brightnessFilter = new GPUImageBrightnessFilter(0);
		filters.add(brightnessFilter);
		GPUImageMonochromeFilter t=new GPUImageMonochromeFilter(1, new float[]{255.0f / 255.0f,0,0, 1.0f});
		filters.add(t);
		_videoRecorder = new VideoEncoder();
		filters.add(_videoRecorder);
		mPreviewView.setFilter(new GPUImageFilterGroup(filters));
		setZoom(zoom);
		setExposure(exp);
	}
	/**
	 * The same chain as the tinted effects, but without a monochrome filter.
	 */
	private void apply_Nocolor() {
		List filters=new LinkedList();
		transformFilter=new GPUImageTransformFilter();
		filters.add(transformFilter);
		brightnessFilter = new GPUImageBrightnessFilter(0);
		filters.add(brightnessFilter);
		_videoRecorder = new VideoEncoder();
		filters.add(_videoRecorder);
		mPreviewView.setFilter(new GPUImageFilterGroup(filters));
		setZoom(zoom);
		setExposure(exp);
	}
	private void apply_yellow() {
		List filters=new LinkedList();
		transformFilter=new GPUImageTransformFilter();
		filters.add(transformFilter);
		brightnessFilter = new GPUImageBrightnessFilter(0);
		filters.add(brightnessFilter);
		GPUImageMonochromeFilter t=new GPUImageMonochromeFilter(1, new float[]{255.0f / 255.0f,210.0f/255.0f,0, 1.0f});
		filters.add(t);
		_videoRecorder = new VideoEncoder();
		filters.add(_videoRecorder);
		mPreviewView.setFilter(new GPUImageFilterGroup(filters));
		setZoom(zoom);
		setExposure(exp);
	}
	/**
	 * Does nothing while already recording or when no camera is open; the encoder is sized to the
	 * screen size read in readScreenSize.
	 */
	private void startRecording() {
        if (!isRecording && getCamera() != null) {
			videoFile = createOutputFile(2,0);
			if (videoFile == null)
			{
				Toast.makeText(this,"Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
				return;
			}

            // isRecording is set before the encoder starts, so focusAndTakePicture takes pictures
            // at once and onClick refuses effect changes from here on.
            isRecording = true;
			_videoRecorder.start(videoFile.getAbsolutePath(), width, height);
			// Gallery and camera switching are disabled for the length of the recording;
			// stopVideoStream turns them back on.
			galleryButton.setEnabled(false);
			cameraSwitchButton.setEnabled(false);
			startTimer();
        }
	}
	private File videoFile;

	/**
	 * Does nothing unless a recording is running. It stops the encoder, records the file, resets
	 * the timer, re-enables the buttons and adds the video to the media store.
	 */
	private void stopVideoStream()
	{
				if (isRecording) {
					isRecording = false;
					_videoRecorder.stop();
					MediaPathStore.getInstance().addTelescopeFile(videoFile);
					Handler handler = new Handler();
					// The thumbnail is refreshed twice: straight away with the blink, and again 1
					// s later without it.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshThumbnail(false);
						}
					}, 1000);
					refreshThumbnail(true);
					stopTimer();
					galleryButton.setEnabled(true);
					cameraSwitchButton.setEnabled(true);

					// Update gallery
					ContentValues values = new ContentValues();
					values.put(MediaStore.Video.Media.TITLE, getString(StringIds.Telescope_app_name));
					values.put(MediaStore.Video.Media.DESCRIPTION, getString(StringIds.Telescope_app_name));
					values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
					// The bucket fields are derived from the file itself: the hash of the
					// lower-cased full path and the lower-cased file name.
					values.put(MediaStore.Video.Media.BUCKET_ID, videoFile.toString().toLowerCase(Locale.US).hashCode());
					values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, videoFile.getName().toLowerCase(Locale.US));
					values.put("_data", videoFile.getAbsolutePath());

					insertMediaRecord(videoFile, values);
				}
	}

	/**
	 * Any previous tick task is cancelled first, so only one task updates the counter; the new
	 * task runs on recordTimer after 1 s and then every 1 s.
	 */
	void startTimer() {
		if (_elapsedTimerTask != null) {
			_elapsedTimerTask.cancel();
		}
		// Runs on the Timer thread, where it increments recordSeconds, and posts the text and
		// indicator updates to the UI thread.
		_elapsedTimerTask = new TimerTask() {
			public void run() {
				recordSeconds++;
				runOnUiThread(new Runnable() {
					public void run() {
						// Splits the count into h/m/s, for example 3725 s gives hour 1, minute 2,
						// second 5, shown as "01:02:05".
						long hour = recordSeconds / 3600;
						long minute = (recordSeconds - hour * 3600) / 60;
						long second = recordSeconds - (hour * 3600 + minute * 60);

						String hourTxt, minTxt, secondTxt;
						if (minute < 10) {
							minTxt = String.format(Locale.US,"0%d", minute);
						} else {
							minTxt = String.valueOf(minute);
						}
						if (second < 10) {
							secondTxt = String.format(Locale.US,"0%d", second);
						} else {
							secondTxt = String.valueOf(second);
						}
						if (hour == 0) {
							timerTxt.setText("00:" + minTxt + ":" + secondTxt);
						} else {
							// The hour is prefixed with a single "0", so it is two digits only for
							// hours 1 to 9.
							hourTxt = "0" + hour;
							timerTxt.setText(String.valueOf(hourTxt + ":" + minTxt + ":" + secondTxt));
						}
						// Flipping the indicator on each tick makes it blink once per second while
						// recording.
						if (recordingIndicator.getVisibility() != View.VISIBLE) {
							recordingIndicator.setVisibility(View.VISIBLE);
						} else {
							recordingIndicator.setVisibility(View.GONE);
						}
					}
				});
			}

		};

		// recordTimer is created once in onCreate and cancelled in onDestroy, so it outlives
		// single recordings.
		recordTimer.schedule(_elapsedTimerTask, 1000, 1000);
	}

	/**
	 * Resets only if a tick task exists; it leaves the indicator visible and the text at zero for
	 * the next recording.
	 */
	void stopTimer() {
		if (_elapsedTimerTask != null) {
			recordSeconds = 0;
			timerTxt.setText("00:00:00");
			recordingIndicator.setVisibility(View.VISIBLE);
			_elapsedTimerTask.cancel();
			_elapsedTimerTask = null;
		}
	}
	/**
	 * Seconds counted by the tick task; it is written on the Timer thread and read in the posted
	 * UI runnable.
	 */
	private long recordSeconds = 0;
	private TextView timerTxt;
	private ImageView recordingIndicator;

	/**
	 * Clamps to the slider's range of -2 to 5 and passes the value to the current brightness
	 * filter, which must already exist (applyEffect creates it).
	 */
	public void setExposure(float EXP) {
		exp=EXP;
		if (exp > 5.0f) {
			exp = 5.0f;
		} else if (exp < -2.0f) {
			exp = -2.0f;
		}
		brightnessFilter.setBrightness(exp);

	}

	/**
	 * Clamps the requested zoom to 1 to 45. scale starts equal to zoom, and applyZoomAndExposure
	 * then divides out whatever the camera's own zoom covers.
	 */
	public void setZoom(float zoom2) {
		zoom=zoom2;
		// Limit zoom.
		if (zoom > 45.0f) {
			zoom = 45.0f;
		}else if (zoom<1.0f) {
			zoom=1.0f;
		}

		scale = zoom;

		applyZoomAndExposure();
	}

	// Returns the file path behind an Android MediaStore uri
	public String getRealPathFromUri(Context context, Uri uri) {
	    // Reads the DATA column of the first row returned for the uri; the cursor is closed in
	    // finally even when the lookup throws.
	    Cursor cursor = null;
	    try { 
	        String[] proj = { MediaStore.Images.Media.DATA };
	        cursor = context.getContentResolver().query(uri,  proj, null, null, null);
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        return cursor.getString(column_index);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	    }
	}
	}
	/**
	 * Creates a new GPUImageView on every resume, because onPause removes the previous one from
	 * the layout.
	 */
	void setupPreview() {
		mPreviewView = new GPUImageView(MainActivity.this);
		// The view is inserted at child index 0, so it sits beneath the overlay views already in
		// the preview frame.
		PreviewFrameLayout.addView(mPreviewView,0,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		cameraManager.setPreviewRenderer(mPreviewView);
		mPreviewView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
				// Taps focus only when autofocus is off; with autofocus on, focusing is driven by
				// the accelerometer in onSensorChanged.
				if (event.getAction() == MotionEvent.ACTION_DOWN && autofocus == false) {
					// Get the pointer's current position
					float rawX = event.getRawX();
					float rawY = event.getRawY();

					float x = event.getX();
					float y = event.getY();

					float touchMajor = event.getTouchMajor();
					float touchMinor = event.getTouchMinor();

					// The touch rectangle is centred on the local touch point and sized by the
					// contact ellipse axes, while the raw screen point is used to place the focus
					// ring.
					Rect touchRect = new Rect((int) (x - touchMajor / 2), (int) (y - touchMinor / 2), (int) (x + touchMajor / 2),
							(int) (y + touchMinor / 2));
					focusAtPoint(touchRect, new Point((int) rawX, (int) rawY));

				}
                    // Returning false leaves the touch unconsumed.
                    return false;
                }
        });

	}
	
	/**
	 * Stores the display size in pixels, which startRecording passes to the encoder as the video
	 * size.
	 */
	public void readScreenSize(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	// zoom by roller drag
	public void adjustZoomBy(float f)
	{		zoom = zoom + (f / 100.0f);

		// Limit zoom.
		if (zoom > 45.0f) {
			zoom = 45.0f;
		}
		else if (zoom<1.0f) {
			zoom=1.0f;
		}

		// Drag distance is scaled down by 100, so a 50 px drag changes zoom by 0.5 before the same
		// clamp as setZoom.
		scale = zoom;

		applyZoomAndExposure();
	}
	//filters
	private GPUImageTransformFilter transformFilter;
	/**
	 * Replaced each time applyEffect rebuilds the chain; startRecording and stopVideoStream use
	 * whichever instance is current.
	 */
	private VideoEncoder _videoRecorder;
	/**
	 * Null until the first applyEffect, which is why the exposure slider listener checks it before
	 * calling setExposure.
	 */
	private GPUImageBrightnessFilter brightnessFilter;

	/**
	 * Splits zoom between the hardware and the GPU. Any exception while reading or setting
	 * parameters, including a missing camera, is logged, and the digital transform is still
	 * applied.
	 */
	private void applyZoomAndExposure() {
		try {
			Camera.Parameters param = getCamera().getParameters();
			if(param.isZoomSupported()){
				List<Integer> ratios = param.getZoomRatios();
				// A zoom-capable camera that reports no ratios is treated as having just 1.0x, so
				// all of the zoom becomes digital.
				if(ratios==null || ratios.size()==0){
					// Zoom is supported but no available zoom values
					ratios = new ArrayList<Integer>();
					ratios.add(Integer.valueOf(100));
				}
				int zoomIndex = findZoomIndex(ratios);
				// setParameters is only called when the zoom index changes, which avoids a camera
				// round trip on every roller move.
				if(param.getZoom()!=zoomIndex){
					param.setZoom(zoomIndex);
					getCamera().setParameters(param);
				}
				// When the index is inside the table the digital scale is 1. At the last index the
				// rest is digital: zoom 3 over a top ratio of 200 gives scale 1.5.
				if(zoomIndex<ratios.size()-1){
					// the camera zoom covers the requested zoom
					scale = (float)1.0;
				}
				else{
					// scale the rest digitally
					scale = zoom/(ratios.get(zoomIndex)/(float)100.0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A uniform scale matrix is built on each call and given to the transform filter, so the
		// filter applied last by applyEffect must already exist.
		float[] matrix = new float[16];
		Matrix.setIdentityM(matrix, 0);
		Matrix.scaleM(matrix, 0, scale, scale, scale);
		transformFilter.setTransform3D(matrix);
		// The label shows the requested zoom with three decimals, not the split between hardware
		// and digital zoom.
		zoomTxt.setText(String.format(Locale.US,"%.3f",zoom));
	}
	/**
	 * Owns the Camera object; getCamera reads from it, and onPause releases the camera through it.
	 */
	private CameraController cameraManager;
	private float exp=0;
	/**
	 * Digital scale fed to the transform matrix; it is 1 whenever the hardware zoom step covers
	 * the request.
	 */
	private float scale =(float)1.0;
	private ImageView cameraSwitchButton;
	/**
	 * Requested total zoom, kept within 1 to 45 by setZoom and adjustZoomBy.
	 */
	private float zoom=(float)1.0;
	private View blinkLayout;
	private TextView errorText;

    @Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	/**
	 * Used by the record button and by the permission retry, so the same tap path both starts and
	 * stops a recording.
	 */
	private void toggleRecording() {
        if (isRecording) {
            stopVideoStream();
        } else {
            startRecording();
        }
	}

	    @Override
	        public void onClick(View v) {
	            // Dispatches on the clicked view's id; each branch is independent and most return
	            // without side effects when their preconditions fail.
	            int vId = v.getId();

	            if (vId == ViewIdRes.btn_capture) {
					// The focus mode is set before focusAndTakePicture reads it.
					cameraManager.setContinuousPictureFocus();
	                focusAndTakePicture();
					Handler handler = new Handler();
					// The interstitial call is posted 500 ms after the capture has been started.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Pasa_N_Ac.showInterstitialAd(MainActivity.this);
						}
					}, 500);

	            } else if (vId == ViewIdRes.dif_effect_btn) {
					// get different effect button
					if (!isRecording) {
						// if not recording, we can change the effect
						effectIndex = (effectIndex + 1) % 4;
						// The icons are updated before the filter chain is rebuilt, and both
						// happen only while not recording.
						updateModeIcons();
						applyEffect();
					}
	            } else if (vId == ViewIdRes.btn_record) {
					cameraManager.setContinuousVideoFocus();
                    toggleRecording();

	            } else if (vId == ViewIdRes.camera_switch) {
                    // Two guards: a switch already in progress, and a camera that is not open yet.
                    if (switchingCamera) return;

                    if (getCamera() == null) return; // camera not ready

                    switchingCamera = true;
                    // The torch is switched off on the current camera before it is replaced, which
                    // keeps flashOn in step with the new camera.
                    if (flashOn) {
                        turnFlashOff();
                    }

					Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.rotate);

					// Listen for when the animation is done
					rotate.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

							// Delay the actual camera switch slightly
							cameraSwitchButton.postDelayed(new Runnable() {
								@Override
								public void run() {
									// After switching, zoom is reapplied for the new camera's zoom
									// table and the slider is synced before a new switch is
									// allowed.
									cameraManager.switchCamera();
									applyZoomAndExposure();
									updateExposureSlider();
									switchingCamera = false;
								}
							}, 100); // 100ms delay after animation
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});

					// Start the animation
					cameraSwitchButton.startAnimation(rotate);

	            } else if (vId == ViewIdRes.btn_compass) {
	                compass_on=!compass_on;
					compassToggle.setChecked(compass_on);
					updateCompassVisibility();
	            } else if (vId == ViewIdRes.btn_autofocus) {
	                autofocus=!autofocus;
					autoFocusToggle.setChecked(autofocus);
	            }
	            else if (vId == ViewIdRes.btn_gallery) {

	                    // The viewer opens only when at least one path of kind 2 is stored.
	                    int count = MediaPathStore.getInstance().getPathCount(2);
		                    if (count > 0) {
								Intent start = new Intent(this, PhotoViewActivitynew.class);
			                    start.putExtra("pos", 0);
			                    start.putExtra("isNight", 2);
			                    start.putExtra("activity", "photoview");
			                    startActivity(start);
		        }
	            }
	            else if (vId == ViewIdRes.btn_torch) {
	                // check for availability of flash light
					if (!hasFlash) {
	                    // The check uses the package feature flag read once in onCreate.
	                    Toast.makeText(this, "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
	                    return;
	                }

	                if (flashOn) {
	                    turnFlashOff();
	                } else {
	                    turnFlashOn();
	                }
	            }
	    }

	     /**
	      * Tracks whether torch mode was last set successfully; both flash methods change it only
	      * after setParameters succeeds.
	      */
	     private boolean flashOn;
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
			// The landscape lock comes from a boolean resource, so resource qualifiers decide it
			// per device configuration.
			if(getResources().getBoolean(BoolIds.force_landscape))
			{setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);}
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        // Views are looked up only after this layout is set, and the lookups below depend on
	        // it.
	        setContentView(LayoutIds.activity_black);
			readScreenSize();

			_startTime = System.currentTimeMillis();
	        permissionDialog = findViewById(ViewIdRes.permission_dialog);
	        errorText = findViewById(ViewIdRes.error_text);
	        zoomTxt = findViewById(ViewIdRes.zoom_text);
	        digitalDisplayOne = findViewById(ViewIdRes.digital_display_one);
	        digitalDisplayTwo = findViewById(ViewIdRes.digital_display_two);
	        autoFocusToggle = findViewById(ViewIdRes.btn_autofocus);
	        dif_effect_btn  = findViewById(ViewIdRes.dif_effect_btn);
	        compassToggle = findViewById(ViewIdRes.btn_compass);
	        compass_linear = findViewById(ViewIdRes.compass_layout);
	        timerTxt = findViewById(ViewIdRes.timer_text);
	        blinkLayout = findViewById(ViewIdRes.blink_layout);
	        PreviewFrameLayout = findViewById(ViewIdRes.preview_frame);
	        focusRing = findViewById(ViewIdRes.focus_ring);
	        btnTorch = findViewById(ViewIdRes.btn_torch);
	        btnCapture = findViewById(ViewIdRes.btn_capture);
	        btnRecord = findViewById(ViewIdRes.btn_record);
	        galleryButton = findViewById(ViewIdRes.btn_gallery);
	        recordingIndicator = findViewById(ViewIdRes.recording_indicator);
	        loading = findViewById(ViewIdRes.loading);
	        progress = findViewById(ViewIdRes.progress);
			// The three arrays are filled in the same order (none, red, green, yellow), matching
			// the applyEffect cases.
			mode[0]=(findViewById(ViewIdRes.mode_none));
			mode[1]=(findViewById(ViewIdRes.mode_red));
			mode[2]=(findViewById(ViewIdRes.mode_green));
			mode[3]=(findViewById(ViewIdRes.mode_yellow));
			mode_off[0]=(DrawableIds.mode_none_off);
			mode_off[1]=(DrawableIds.mode_red_off);
			mode_off[2]=(DrawableIds.mode_green_off);
			mode_off[3]=(DrawableIds.mode_yellow_off);
			mode_on[0]=(DrawableIds.mode_none_on);
			mode_on[1]=(DrawableIds.mode_red_on);
			mode_on[2]=(DrawableIds.mode_green_on);
			mode_on[3]=(DrawableIds.mode_yellow_on);
			digitalDisplayOne.setTypeface(FontLoader.getTypeface(this,"digital.ttf"));
			digitalDisplayTwo.setTypeface(FontLoader.getTypeface(this,"digital.ttf"));
			// This activity handles the clicks of most buttons through onClick; the camera switch
			// is hooked up below, once cameraManager exists.
			autoFocusToggle.setOnClickListener(this);
			dif_effect_btn.setOnClickListener(this);
			compassToggle.setOnClickListener(this);
			btnTorch.setOnClickListener(this);
			btnCapture.setOnClickListener(this);
			btnRecord.setOnClickListener(this);
			galleryButton.setOnClickListener(this);
			adHelper = Pasa_N_Ac.getInstance();

            //accelerometer sensor
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

	        cameraManager = new CameraController(this);
	        cameraSwitchButton = findViewById(ViewIdRes.camera_switch);
	        cameraSwitchButton.setOnClickListener(this);
			// The switch button is hidden when the device has fewer than two cameras.
			if(cameraManager.cameraCount<2) {cameraSwitchButton.setVisibility(View.INVISIBLE);}
			orientationListener = new OrientationEventListener(this,
					SensorManager.SENSOR_DELAY_NORMAL)
			{
				@Override
				public void onOrientationChanged(int o) {
					// -1 is the unknown-orientation value and leaves the last orientation
					// unchanged.
					if(o==-1)
						return;
					// Buckets the angle: 315 to 45 gives 0, 45 to 135 gives 90, 135 to 225 gives
					// 0, and 225 to 315 gives 270.
					int current=0;
					if(o >= 315 || o < 45) current=0;
					else if(o >= 45 &&  o < 135) current=90;
					else if(o >= 135 && o < 225) current=0;
					else if(o >= 225 && o < 315) current=270;
					else return;
					orientation=current;
				}
			};

			PackageManager p = getApplicationContext().getPackageManager();

			hasFlash = p.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

			// One Timer for the whole life of the activity, used for the recording clock and
			// cancelled in onDestroy.
			recordTimer = new Timer();

            final RollerView roller = findViewById(ViewIdRes.roller);
            roller.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // The roller reports horizontal drag deltas relative to the previous
                        // event, so lastTouchX is updated on every move.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            lastTouchX = event.getX();
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            float deltaX = event.getX() - lastTouchX;
                            lastTouchX = event.getX();
                            // A move under 1 px is dropped, but lastTouchX has already moved, so
                            // the small distance is not added to the next delta.
                            if (Math.abs(deltaX) < 1f) {// ignore movements under one pixel
                                return false;
                            }
                            adjustZoomBy(deltaX);
                            // The roller animation advances only while zoom is strictly inside 1
                            // to 45, so it stops moving at either limit.
                            if (zoom > 1f && zoom < 45f) {
                                roller.setStep(deltaX);
                                roller.invalidate();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
			exposureBar = findViewById(ViewIdRes.exposure_bar);
			exposureBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
					if (brightnessFilter != null) {
						// Maps progress 0 to 100 linearly onto -2 to 5: for example, 50 gives -2 +
						// 3.5 = 1.5.
						exp = (-2.0f + (p * 7.0f / 100.0f));
						setExposure(exp);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});

						// Saved values are restored after all listeners exist; they reach the
						// filters when onResume calls applyEffect.
						zoom=PreferenceStore.getFloat(this, PREF_CURRENT_ZOOM, 1f);
			exp=PreferenceStore.getFloat(this, PREF_CURRENT_EXP, 0f);
			scale=PreferenceStore.getFloat(this, PREF_CURRENT_SCALE, 1f);
			autofocus=PreferenceStore.getBoolean(this, PREF_AUTO_FOCUS, true);
			compass_on=PreferenceStore.getBoolean(this, PREF_COMPASS, true);
			effectIndex=PreferenceStore.getInt(this, PREF_EFFECT, 0);

			autoFocusToggle.setChecked(autofocus);
			compassToggle.setChecked(compass_on);
			// The compass layout and the effect icons are synced with the restored flags here; the
			// filter itself waits for onResume.
			updateCompassVisibility();
			updateModeIcons();
	    }

	 // Focuses the camera on the touched area and shows the focus ring there
	    private void focusAtPoint(Rect r, Point p) {
	    	// Sets a weighted focus area around the tap and moves the ring to it, and then always
	    	// marks focus as pending so the poller runs the actual autofocus.
	    	if(getCamera()!=null) {
	    	try {
				// A hide posted by an earlier focus is cancelled so that it cannot hide this new
				// ring.
				handler.removeCallbacks(stopFocusing);
	            focusRing.setImageResource(DrawableIds.bg_round_bottom_sheet);

	            Camera.Parameters param = getCamera().getParameters();
	            // Cameras that report no focus areas are left unchanged, and the ring is not moved
	            // or shown.
	            if (param.getMaxNumFocusAreas() != 0) {
	                Rect focusArea = new Rect();
	                // View pixels map onto the camera's -1000 to 1000 area space: in a 1000 px
	                // wide view, left 250 becomes 250 * 2000 / 1000 - 1000 = -500.
	                focusArea.set(r.left * 2000 / mPreviewView.getWidth() - 1000,
	                        r.top * 2000 / mPreviewView.getHeight() - 1000,
	                        r.right * 2000 / mPreviewView.getWidth() - 1000,
	                        r.bottom * 2000 / mPreviewView.getHeight() - 1000);
	                ArrayList<Camera.Area> focusList = new ArrayList<Camera.Area>();
	                // 1000 is the highest weight a camera area can have.
	                Camera.Area focusArea1 = new Camera.Area(focusArea, 1000);
	                focusList.add(focusArea1);
	                param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
	                param.setFocusAreas(focusList);
	                getCamera().setParameters(param);

	                android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
	                        ViewGroup.LayoutParams.WRAP_CONTENT,
	                        ViewGroup.LayoutParams.WRAP_CONTENT);
	                // The margins centre the ring on the touch point: a 100 px ring tapped at x
	                // 500 gets a left margin of 450.
	                params.setMargins(
	                        p.x - focusRing.getWidth() / 2,
	                        p.y - focusRing.getHeight() / 2,
	                        0, 0);
	                focusRing.setVisibility(View.VISIBLE);
	                focusRing.setLayoutParams(params);
	            }
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        	// On failure the ring switches to another drawable and is hidden after 1 s.
	        	focusRing.setImageResource(DrawableIds.bg_circle);
				handler.postDelayed(stopFocusing, 1000);
	        	
	        		}
	    	// Runs whether or not setting the focus area succeeded, so the poller still tries an
	    	// autofocus later.
	    	startFocusProgress();
	    	}
	    }

	    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the recording timer thread; the focus poller is already cancelled in onPause.
        recordTimer.cancel();
    }

    /**
     * Does nothing when the torch is already recorded as off. getCamera may return null here, and
     * the catch then absorbs it with flashOn unchanged.
     */
    private void turnFlashOff() {
        if (flashOn) {
            try {
                Camera.Parameters param = getCamera().getParameters();
                param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(param);
                flashOn = false;
                updateFlashIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void turnFlashOn() {
        if (!flashOn) {
            try {
                Camera.Parameters param = getCamera().getParameters();
                // Torch mode keeps the light on continuously, not only while a picture is taken.
                param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(param);
                flashOn = true;
                updateFlashIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    Pasa_N_Ac adHelper;

    @Override
    protected void onPause() {
        super.onPause();
        // Turn the flash light off while paused
		turnFlashOff();
        // The encoder is stopped straight away so it is released before the camera; isRecording
        // stays set, so stopVideoStream below still lists the video and resets the timer.
        if (isRecording) {
			_videoRecorder.stop();
        }
		// Sensor, poller and recording are stopped before the camera is released, because each of
		// them touches the camera.
		sensorManager.unregisterListener(MainActivity.this);
		stopFocusPolling();
        stopVideoStream();
        cameraManager.releaseCamera();


		if (mPreviewView != null) {
            mPreviewView.onPause();
            // Detach the preview from the layout
			PreviewFrameLayout.removeView(mPreviewView);
        }
		// Settings are saved last, after the recording has been stopped and the camera released.
		orientationListener.disable();
		saveSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The setup order matters: the preview must exist before startPreview, and applyEffect
        // must run after the preview so that it has a view to attach its filters to.
        cameraManager.loadSettings(this);
        focusRing.setVisibility(View.GONE);
        try {
            setupPreview();
            cameraManager.startPreview();
            // The slider is synced before applyEffect; on the first resume the listener's null
            // check on brightnessFilter keeps it from overwriting the restored exposure.
            updateExposureSlider();
            // Rebuilds the filter chain for the restored effect and pushes zoom and exposure into
            // the new filters.
            applyEffect();
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
            // The poller and the accelerometer start only after the camera and filters exist,
            // since both can lead to autofocus calls.
            startFocusPolling();
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            refreshThumbnail(false);
            MediaPathStore.getInstance().loadTelescopePaths();
        } catch (Exception e) {
        }
    }

	/**
	 * Cancels the poller and hides any spinner left showing by a pending focus; the null reset
	 * lets startFocusPolling create a new timer.
	 */
	private void stopFocusPolling() {
		if (focusChecker != null) {
			focusChecker.cancel();
			focusChecker = null;
			loading.setVisibility(View.INVISIBLE);
			progress.stop();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty results array counts as all granted, since the loop never finds a denial.
		boolean allGranted = true;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				allGranted = false;
				break;
			}
		}
		switch (requestCode) {
			case PERMISSION_CAPTURE:
				if (allGranted) {
					// On grant, the action is retried after 1 s, and only if a preview view
					// exists.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mPreviewView != null) {
								focusAndTakePicture();
							}
						}
					}, 1000);
				} else {
					errorText.setText(getString(StringIds.permission_denied_message));
					permissionDialog.setVisibility(View.VISIBLE);
				}
				break;
			case PERMISSION_RECORD_VIDEO:
				if (allGranted) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mPreviewView != null) {
								toggleRecording();
							}
						}
					}, 1000);
				} else {
					errorText.setText(getString(StringIds.permission_denied_message));
					permissionDialog.setVisibility(View.VISIBLE);
				}
				break;
		}
	}
	/**
	 * Saves the filtered GPU frame at the preview view's size, named by the current millisecond
	 * time, under the same folder name used for video.
	 */
	private void takePicture() {
		mPreviewView.saveToPictures(MediaPathStore.telescopeFolderName, System.currentTimeMillis() + ".jpg", mPreviewView.getWidth(), mPreviewView.getHeight(), new GPUImageView.OnPictureSavedListener() {

            @Override
            public void onPictureSaved(Uri uri) {
                // The saved content uri is resolved to a file path, which feeds the path store,
                // the thumbnail and the media-store fields.
                String path = getRealPathFromUri(getApplication(), uri);
                MediaPathStore.getInstance().addTelescopePath(path);

                refreshThumbnail(true);
                // Update gallery
				ContentValues content = new ContentValues();
				content.put(MediaStore.Images.Media.TITLE, MediaPathStore.telescopeFolderName);
				content.put(MediaStore.Images.Media.DESCRIPTION, "quch be");
				content.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                // The bucket fields come from the file path that the content uri resolves to.
                content.put(MediaStore.Images.Media.BUCKET_ID, new File(path).toString().toLowerCase(Locale.US).hashCode());
                content.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, new File(path).getName().toLowerCase(Locale.US));
                content.put("_data", new File(path).getAbsolutePath());
                insertMediaRecord(new File(path), content);
            }
        });
    }

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Raw accelerometer axes in m/s²; only the change between readings is used, not the
		// absolute tilt.
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (!mInitialized) {
			mLastX = x;
			mLastY = y;
			mLastZ = z;
			mInitialized = true;
		} else {
			float deltaX = Math.abs(mLastX - x);
			float deltaY = Math.abs(mLastY - y);
			float deltaZ = Math.abs(mLastZ - z);
			// With autofocus on, a change above 0.5 on any axis counts as motion and restarts the
			// 1 s settle wait before focusing.
			if (autofocus) {
				// refocus when the device moves
				if (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5) {
					startFocusProgress();
				}
			}
			// The last values are updated on every event, so each delta is measured against the
			// previous reading only.
			mLastX = x;
			mLastY = y;
			mLastZ = z;

		}

	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy){}

	/**
	 * GONE rather than INVISIBLE, so the hidden compass takes up no layout space.
	 */
	private void updateCompassVisibility() {
		if (compass_on) {
			compass_linear.setVisibility(View.VISIBLE);
		} else {
			compass_linear.setVisibility(View.GONE);
		}
	}

	/**
	 * Any index outside 0 to 3 matches no case and leaves the current filter chain in place.
	 */
	private void applyEffect() {
		switch (effectIndex) {
			case 0:
				apply_Nocolor();
				break;
			case 1:
				apply_red();
				break;
			case 2:
				apply_green();
				break;
			case 3:
				apply_yellow();
				break;
		}
	}

	private SeekBar exposureBar;

	/**
	 * Exactly one icon shows its on drawable: the one at effectIndex.
	 */
	private void updateModeIcons() {
		for (int i = 0; i < 4; i++) {
			if (effectIndex == i) {
				mode[i].setImageResource(mode_on[i]);
			} else {
				mode[i].setImageResource(mode_off[i]);
			}
		}
	}

	private void updateFlashIcon() {
		btnTorch.setSelected(flashOn);
	}

	private void updateExposureSlider() {
		// The inverse of the slider mapping: exp 0 gives (0 + 2) / 7 * 100 = 28.57, truncated to
		// 28. Setting the progress fires the slider listener, which turns 28 back into -0.04.
		int progress = (int) (((exp - (-2)) / Math.abs(7)) * 100);
		exposureBar.setProgress(progress);
	}
}
