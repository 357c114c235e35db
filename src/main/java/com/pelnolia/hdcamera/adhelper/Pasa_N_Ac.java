/*
 * Application subclass that sets up ads and a single in-app purchase at startup and offers static
 * helpers that activities call to show ads. onCreate sets the static instance, initialises the
 * mobile ads SDK and connects billing. It then reads the stored flag and creates the app open
 * manager and AdManager; the helpers rely on these static fields being set. A boolean in shared
 * preferences, written when a purchase completes, turns ads off. It is read only at startup, so a
 * purchase takes effect on the next launch. Interstitials are throttled by a static counter.
 */
package com.pelnolia.hdcamera.adhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.MobileAds;

import ads.AdManager;
import ads.LoadingDialog;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

import billing.BillingConnector;
import billing.BillingListener;

import billingdata.BillingError;
import billingdata.PurchaseInfo;

import billingtypes.ProductType;

import com.pelnolia.hdcamera.R;

public class Pasa_N_Ac extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Once true, every ad helper returns early and no app open manager is created.
     */
    private static boolean adsDisabled = false;
    private static Pasa_N_Ac instance;
    public static AdManager adManager;
    private static BillingConnector consentManager;
    /**
     * True between an activity's resume and pause.
     */
    private static boolean activityResumed;
    private static AppOpenManager appOpenManager;
    public static String packageName;
    /**
     * Calls skipped since the last interstitial was shown; starts at zero.
     */
    private static int interstitialCounter;

    static {
        // Product id used both for the billing product list and for the purchase flow.
        packageName = "com.ultraxzoomtelescope.hdcamera";
    }

    public static Pasa_N_Ac getInstance() {
        return instance;
    }

    public static void loadPreferences() {
        // Needs the instance set by onCreate; defaults to false when nothing is stored.
        adsDisabled = getInstance().getSharedPreferences("HayYaNahe", Context.MODE_PRIVATE).getBoolean("value", false);
    }

    public static void initAppOpenManager() {
        // Decided once at startup; setting the flag later does not remove an existing manager.
        if(!adsDisabled) {
            appOpenManager = new AppOpenManager(getInstance());
        }
    }

    public static Context getContext() {
        return instance;
    }

    public static void showAd(Activity activity) {
        // Starts the billing purchase flow for the single product; initConsent must already have
        // created the connector.
        consentManager.purchase(activity, packageName);
    }

    public static void openMoreApps(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.more_apps_url))));
    }

    public static void loadBanner(FrameLayout frameLayout) {
        if(adsDisabled) return;
        adManager.showBanner(frameLayout);
    }

    public static void loadNative(LinearLayout linearLayout, View customView) {
        if(adsDisabled) return;
        adManager.showNative(linearLayout, customView);
    }

    // Skips the first three calls, then shows an interstitial if one is loaded.
    public static void showInterstitialAd(final Activity activity) {
        if(adsDisabled) return;
        // Trace: calls one to three raise the counter to 3 and return. The fourth shows a loaded
        // ad and resets it to 0; otherwise it requests a load and leaves the counter at 3, so the
        // next call tries again.
        if (interstitialCounter < 3) {
            interstitialCounter++;
            return;
        }
        if (adManager.getInterstitialAd() != null) {
            adManager.getInterstitialAd().show(activity);
            interstitialCounter = 0;
        } else {
            adManager.loadInterstitialAd();
        }
    }

    public static void showAdThenStart(final Activity activity, final Intent intent) {
        if(adsDisabled) {
            if (intent != null) {
                activity.startActivity(intent);
            }
            return;
        }
        if (adManager.getInterstitialAd() != null) {
            // The loading dialog covers the one-second wait before the ad.
            final LoadingDialog progressDialog = new LoadingDialog(activity);
            progressDialog.show();
            // A Handler built without a looper binds to the calling thread's looper, so this must
            // be called on such a thread, normally the main one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With an intent, the next activity starts first and the ad shows over it.
                    // Without one, the ad shows and the dialog is dismissed only if it is still on
                    // screen.
                    if (intent != null) {
                        activity.startActivity(intent);
                        adManager.getInterstitialAd().show(activity);
                    } else {
                        adManager.getInterstitialAd().show(activity);
                        if (progressDialog == null) return;
                        if (!progressDialog.isShowing()) return;
                    }
                    progressDialog.dismiss();
                }
            }, 1000);
        } else {
            // No ad is ready: request one for a later call and navigate at once without waiting.
            adManager.loadInterstitialAd();
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because loadPreferences and initAppOpenManager reach the app through
        // getInstance.
        instance = this;
        registerActivityLifecycleCallbacks(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        initConsent();
        // Must run before initAppOpenManager so the stored flag decides whether that manager is
        // made.
        Pasa_N_Ac.loadPreferences();
        initAppOpenManager();
        // Created whatever the flag says; the helpers check the flag themselves.
        adManager = new AdManager(instance);
        registerActivityLifecycleCallbacks(this);
    }


    public void initConsent() {
        // The listener is attached on the connector after connect has returned.
        consentManager
                = new BillingConnector(this, "YOUR_LICENSE_KEY").setProductIds(new ArrayList() {
            {
                add(packageName);
            }
        }).autoAcknowledge().autoConsume().enableLogging().connect();
        consentManager.setBillingListener(new BillingListener() {

            @Override
            public void onBillingError(BillingConnector consentManager1, BillingError consentForm) {
            }

            @Override
            public void onPurchasedProductsFetched(ProductType consentInfo, List sdks) {
            }

            @Override
            public void onProductsFetched(List purchasedProducts) {
            }

            // Remember the purchase so ads stay off on the next start.
            @Override
            public void onProductsPurchased(List activeProducts) {
                // Mode 0 is MODE_PRIVATE, the same file and key that loadPreferences reads. The
                // static flag is not updated here, so ads stay on until the next startup reads it.
                SharedPreferences.Editor editor = Pasa_N_Ac.getInstance().getSharedPreferences("HayYaNahe", 0).edit();
                editor.putBoolean("value", true);
                editor.apply();
            }

            @Override
            public void onPurchaseConsumed(PurchaseInfo formError) {
            }

            @Override
            public void onPurchaseAcknowledged(PurchaseInfo formError) {
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activityResumed = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityResumed = true;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
