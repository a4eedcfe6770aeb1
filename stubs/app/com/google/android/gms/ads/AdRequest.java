/* Stand-in for Google Mobile Ads' ad request (play-services-ads is not served here): it carries nothing. */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
