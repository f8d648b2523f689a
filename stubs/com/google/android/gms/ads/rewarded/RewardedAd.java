// Stand-in for the Google Mobile Ads SDK (AdMob): RewardedAd (only declared as a field type).
package com.google.android.gms.ads.rewarded;

public class RewardedAd {
}
