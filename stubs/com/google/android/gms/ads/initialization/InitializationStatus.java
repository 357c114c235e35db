// Stand-in for the Google Mobile Ads SDK's start-up status (not served here).
package com.google.android.gms.ads.initialization;

/**
 * Lacks the SDK's getAdapterStatusMap.
 */
public class InitializationStatus {
}
