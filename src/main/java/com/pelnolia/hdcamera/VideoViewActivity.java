/*
 * Plays the video whose path comes in the "path" intent extra, in a full-screen window, through a
 * UniversalVideoView driven by a UniversalMediaController. Sizing and the start of playback are
 * posted to the container's queue, so they run after onCreate has returned and the callback is
 * registered. The playback position is kept in seekPosition: onPause records it while playing, the
 * saved instance state carries it across recreation, and onResume seeks back to it. The video view
 * reports full-screen changes through onScaleChange, which hides or shows the action bar, and back
 * leaves full screen before it leaves the activity.
 */
package com.pelnolia.hdcamera;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.LayoutIds;
import app.ui.ViewIdRes;

import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

public class VideoViewActivity extends AppCompatActivity implements UniversalVideoView.VideoViewCallback {
    UniversalMediaController mediaController;
    View videoContainer;
    UniversalVideoView videoView;
    /**
     * Replaced in onCreate by the intent extra, which is null when the caller sent no "path".
     */
    String videoPath = "";
    /**
     * Playback position in milliseconds to resume from; zero means there is nothing to restore,
     * and onResume then skips the seek.
     */
    private int seekPosition;
    /**
     * Holds the last state reported to onScaleChange; onBackPressed reads it.
     */
    private boolean isFullscreen;

    private void setupVideoView() {
        videoContainer.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                videoContainer.setLayoutParams(layoutParams);
                videoView.setVideoPath(videoPath);
                videoView.requestFocus();
                videoView.start();
                mediaController.setTitle("Video player");
            }
        });
    }

    private void setActionBarVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    @Override

    public void onScaleChange(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        // Both dimensions stay MATCH_PARENT in either mode, so the flag only decides whether the
        // action bar shows.
        ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoContainer.setLayoutParams(layoutParams);
        setActionBarVisible(!isFullscreen);
    }

    /**
     * The four playback callbacks are required by VideoViewCallback and need no action here.
     */
    @Override
    public void onPause(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBackPressed() {
        // While full screen, back only asks the video view to leave full screen and keeps the
        // activity open.
        if (this.isFullscreen) {
            videoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityVideoView);
        // Set as both value and mask so the status bar is hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.videoPath = getIntent().getStringExtra("path");
        this.videoContainer = findViewById(ViewIdRes.videoContainer);
        this.videoView = findViewById(ViewIdRes.videoView);
        this.mediaController = findViewById(ViewIdRes.mediaController);
        this.videoView.setMediaController(this.mediaController);
        this.setupVideoView();
        videoView.setVideoViewCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.videoView != null && this.videoView.isPlaying()) {
            // seekPosition changes only when videoView exists and it is playing; otherwise the last
            // stored value stays.
            this.seekPosition = this.videoView.getCurrentPosition();
            this.videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback goes on from where onPause, or the saved state after a rotation, left it.
        // Posted like setupVideoView, so after a rotation it runs once the video path is set.
        if (this.seekPosition > 0) {
            videoContainer.post(new Runnable() {
                @Override
                public void run() {
                    videoView.seekTo(seekPosition);
                    videoView.start();
                    // Cleared after use, so a later resume with no new pause does not jump back
                    // again.
                    seekPosition = 0;
                }
            });
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt gives 0 when the key is missing, which onResume treats as nothing to restore; a
        // saved 42000, for example, makes onResume seek to 42 seconds.
        this.seekPosition = savedInstanceState.getInt("SEEK_POSITION_KEY");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SEEK_POSITION_KEY", this.seekPosition);
    }

}
