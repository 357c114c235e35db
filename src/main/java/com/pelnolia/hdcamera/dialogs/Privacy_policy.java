/*
 * Full-screen activity that loads the privacy policy page into a WebView. A separate back-button
 * view closes the screen by passing the tap to the normal back-press handling.
 */
package com.pelnolia.hdcamera.dialogs;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.LayoutIds;
import app.ui.ViewIdRes;

public class Privacy_policy extends AppCompatActivity {


    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.privacyPolicy);
        // The fullscreen flag hides the status bar for this window only.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        webView = findViewById(ViewIdRes.privacyWebView);
        webView.loadUrl("http://privacy.example/privacy-policy/");

        findViewById(ViewIdRes.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
