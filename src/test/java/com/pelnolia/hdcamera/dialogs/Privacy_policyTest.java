/*
 * Builds the privacy policy screen through its full lifecycle and checks which address its web
 * view was last asked to load.
 */
package com.pelnolia.hdcamera.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.ui.ViewIdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Privacy_policyTest {

    @Test
    public void loadsThePolicyAndGoesBack() {
        Privacy_policy page = Robolectric.buildActivity(Privacy_policy.class).setup().get();
        WebView webView = page.findViewById(ViewIdRes.privacyWebView);
        assertEquals("http://privacy.example/privacy-policy/", shadowOf(webView).getLastLoadedUrl());

        // Pressing the back button must finish the screen.
        page.findViewById(ViewIdRes.backButton).performClick();
        assertTrue(page.isFinishing());
    }
}
