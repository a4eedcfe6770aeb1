/* Stand-in for Google Mobile Ads' start-up status (play-services-ads is not served here). */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
