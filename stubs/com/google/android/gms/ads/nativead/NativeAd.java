// Stand-in for the Google Mobile Ads SDK's native ad (not served here): a blank ad.
package com.google.android.gms.ads.nativead;

/**
 * No assets here; the SDK's ad has getHeadline and others.
 */
public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
