/*
 * Runs a timed progress bar and an app-open ad load side by side, and moves to MainActivity by
 * whichever path completes. A background thread adds 2 to progress every 200 ms and posts each
 * value to the bar through a main-looper handler; if progress reaches 100 with no ad, the thread
 * opens MainActivity itself. On success the load callback sets adLoaded and calls
 * runProgressOrShowAd again to show the ad, and dismissing the ad or failing to show it opens
 * MainActivity. progress and adLoaded are the state shared between the thread and the callbacks.
 */
package com.pelnolia.hdcamera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.LayoutIds;
import app.ui.StringIds;
import app.ui.ViewIdRes;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows a progress bar while an ad request runs. MainActivity opens when progress reaches 100
 * without an ad, or when the ad that loaded is dismissed or fails to show.
 */
@SuppressLint("CustomSplashScreen")
public class SplashActivity_loading extends AppCompatActivity
{

  private LinearProgressIndicator progressBar;
  private int progress = 0;
  private boolean adLoaded = false;
  /**
   * Static, so the last loaded ad stays referenced beyond this activity instance.
   */
  public static AppOpenAd appOpenAd;
  /**
   * Posts work back to the main thread, because the counting thread must not touch the progress
   * bar itself.
   */
  private Handler handler = new Handler(Looper.getMainLooper());



  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activity_splash_loading);

    progressBar = findViewById(ViewIdRes.splash_progress);
    startLoading();
    loadAppOpenAd();
  }

  private void startLoading()
  {
    progressBar.setVisibility(View.VISIBLE);
    progress = 0;
    runProgressOrShowAd();
  }

  /**
   * Called from onCreate, which starts the counting thread, and again once an ad has loaded.
   */
  private void runProgressOrShowAd()
  {
    if (adLoaded)
    {
      // Setting progress to 100 also winds the thread down: on its next pass it skips opening
      // MainActivity because adLoaded is true, adds 2 to reach 102 and leaves the loop.
      progressBar.setProgress(100);
      progress = 100;
      appOpenAd.show(this);
    }
    else
    {
      new Thread(new Runnable()
      {
        public void run()
        {
          // Going from 0 to 100 in steps of 2 takes 50 steps of 200 ms, so MainActivity opens
          // after about ten seconds when no ad arrives.
          while (progress <= 100)
          {
            if (progress == 100 && !adLoaded)
            {
              openMainActivity();
            }
            progress += 2;
            handler.post(new Runnable()
            {
              public void run()
              {
                progressBar.setProgress(progress);
              }
            });
            try
            {
              Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
              e.printStackTrace();
            }
          }
        }
      }).start();
    }
  }

  public void openMainActivity()
  {
    // Opens the MainActivity in the activities package and finishes, so the splash does not stay
    // in the back stack.
    Intent intent = new Intent(this, com.pelnolia.hdcamera.activities.MainActivity.class);
    startActivity(intent);
    finish();
  }

  public void loadAppOpenAd()
  {
    AppOpenAd.AppOpenAdLoadCallback callback = new AppOpenAd.AppOpenAdLoadCallback()
    {
      @Override
      public void onAdFailedToLoad(LoadAdError loadAdError)
      {
        // The counting thread started in onCreate goes on and opens MainActivity at 100.
        adLoaded = false;
      }

      @Override
      public void onAdLoaded(AppOpenAd ad)
      {
        // Too late: the counter has already opened MainActivity.
        if (isFinishing()) return;
        appOpenAd = ad;
        adLoaded = true;
        runProgressOrShowAd();

        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback()
        {
          @Override
          public void onAdClicked()
          {
            super.onAdClicked();
          }

          @Override
          public void onAdDismissedFullScreenContent()
          {
            super.onAdDismissedFullScreenContent();
            // MainActivity is opened when the ad is dismissed.
            openMainActivity();
            Log.d("dissmised", "onAdDismissedFullScreenContent: ");
          }

          @Override
          public void onAdFailedToShowFullScreenContent(AdError adError)
          {
            super.onAdFailedToShowFullScreenContent(adError);
            openMainActivity();
          }

          @Override
          public void onAdImpression()
          {
            super.onAdImpression();
          }

          @Override
          public void onAdShowedFullScreenContent()
          {
            super.onAdShowedFullScreenContent();
          }
        });
      }
    };

    AdRequest request = new AdRequest.Builder().build();
    // Requests a portrait app-open ad for the unit id held in the string resources; the result
    // arrives in callback.
    AppOpenAd.load(this, getString(StringIds.app_open_ad_unit_id), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, callback);
  }
}
