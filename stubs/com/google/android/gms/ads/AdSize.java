// Stand-in for the Google Mobile Ads SDK's banner size (not served here).
package com.google.android.gms.ads;

public class AdSize {
    /**
     * BANNER carries no size here; in the SDK it is 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize();
}
