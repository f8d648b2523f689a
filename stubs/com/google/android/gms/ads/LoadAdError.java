// Stand-in for the Google Mobile Ads SDK (AdMob): LoadAdError.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
}
