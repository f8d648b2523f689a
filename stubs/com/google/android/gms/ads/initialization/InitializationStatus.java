// Stand-in for the Google Mobile Ads SDK (AdMob): InitializationStatus.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
