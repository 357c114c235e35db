// Stand-in for the Google Mobile Ads SDK's native ad view (not served here): an empty frame.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    /**
     * Does nothing here; the SDK binds the ad to this view.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
