/*
 * Unlike the library's controller, which also has a seek bar and time labels and hides itself
 * after a timeout, this one has only a title and two buttons, and they stay visible.
 */
package com.universalvideoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stands in for UniversalVideoView's UniversalMediaController (not served): a title, a play/pause
 * button and a fullscreen toggle over the video.
 */
public class UniversalMediaController extends FrameLayout {
    private final TextView title;
    private final Button playPause;
    private final Button fullscreen;
    private UniversalVideoView videoView;

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        LinearLayout bar = new LinearLayout(context);
        playPause = new Button(context);
        playPause.setText("Pause");
        playPause.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
            playPause.setText(videoView.isPlaying() ? "Pause" : "Play");
        });
        fullscreen = new Button(context);
        fullscreen.setText("Fullscreen");
        fullscreen.setOnClickListener(v -> videoView.setFullscreen(!videoView.isFullscreen()));
        bar.addView(playPause);
        bar.addView(fullscreen);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    void setVideoView(UniversalVideoView videoView) {
        this.videoView = videoView;
    }

    public void setTitle(String text) {
        title.setText(text);
    }
}
