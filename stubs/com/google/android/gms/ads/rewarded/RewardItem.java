// Stand-in for the Google Mobile Ads SDK (AdMob): RewardItem.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
