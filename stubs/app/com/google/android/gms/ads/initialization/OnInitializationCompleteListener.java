/* Stand-in for Google Mobile Ads' start-up callback (play-services-ads is not served here). */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
