/*
 * Keeps at most one app open ad loaded and shows it when the whole process comes back to the
 * foreground. The constructor registers the object for per-activity callbacks, which track the
 * activity to show over. It also registers it with the process lifecycle, whose start event calls
 * showAdIfAvailable. When a shown ad is dismissed or fails to show, the cached ad is cleared and a
 * new load begins, so each loaded ad is shown at most once.
 */
package com.pelnolia.hdcamera.adhelper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.ui.StringIds;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads app open ads and shows them whenever the app comes to the foreground.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Null means no ad is held; loadAd and isAdAvailable both decide on this field.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * Static, so every instance shares it; set when the ad appears on screen and cleared when it
     * is dismissed.
     */
    private static boolean isShowingAd = false;
    private final Pasa_N_Ac application;
    /**
     * Updated on each start and resume, and set to null when any activity is destroyed.
     */
    private Activity currentActivity;

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Request an ad.
     */
    public void loadAd() {
        // A held ad is never replaced, so the repeated calls from showAdIfAvailable cost nothing
        // once an ad is loaded.
        if (isAdAvailable()) {
            return;
        }

        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // This runs later, so isAdAvailable stays false until the load finishes.
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // The field stays null, so the next foreground start requests again.
                        Log.d("OpenAds", "onAdFailedToLoad: " + loadAdError.toString());
                    }
                };
        AdRequest request = createAdRequest();
        AppOpenAd.load(application, application.getString(StringIds.app_open_ad_unit_id), request, loadCallback);
    }

    /**
     * Check if ad was loaded.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * Show the ad if one isn't already showing.
     */
    public void showAdIfAvailable() {
        // Example: on the first start nothing is loaded, so the else branch begins a load; a later
        // start after it finishes shows the ad.
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // The field must be cleared before loadAd, which returns early while
                            // an ad is held.
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            appOpenAd = null;
                            loadAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            // Set before show so the dismissal and failure events reach this callback.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);

        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd();
        }
    }

    /**
     * Fires for the process as a whole, not for each activity, because the observer is added to
     * ProcessLifecycleOwner.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d("AppOpenManager", "onStart");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared whichever activity was destroyed.
        currentActivity = null;
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
    }

    public AppOpenManager(Pasa_N_Ac application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }
}
