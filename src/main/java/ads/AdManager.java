package ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.pelnolia.hdcamera.R;

/**
 * Loads and places the banner, native and interstitial ads.
 */
public class AdManager {

    private final Context context;
    private InterstitialAd interstitialAd;

    public AdManager(Context context) {
        this.context = context;
        loadInterstitialAd();
    }

    public void showBanner(FrameLayout frameLayout) {
        AdView adView = new AdView(frameLayout.getContext());
        adView.setAdUnitId(context.getString(R.string.banner_ad_unit_id));
        adView.setAdSize(AdSize.BANNER);
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void showNative(final LinearLayout linearLayout, final View customView) {
        new AdLoader.Builder(context, context.getString(R.string.native_ad_unit_id))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        NativeAdView adView = new NativeAdView(linearLayout.getContext());
                        if (customView != null) {
                            adView.addView(customView);
                        }
                        adView.setNativeAd(nativeAd);
                        linearLayout.removeAllViews();
                        linearLayout.addView(adView);
                    }
                }).build().loadAd(new AdRequest.Builder().build());
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void loadInterstitialAd() {
        InterstitialAd.load(context, context.getString(R.string.interstitial_ad_unit_id), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                loadInterstitialAd();
                            }
                        });
                    }
                });
    }
}
