/* Stand-in for Google Mobile Ads' banner sizes (play-services-ads is not served here). */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
