/*
 * Stores a loaded interstitial ad on the activity, or sets mInterstitialAd to null on failure, so
 * null means no ad is ready to show.
 */
package com.quadarel.genius.online

import android.util.Log
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class OnlineMatchActivityTimeAdLoadCallback(
    private val activity: OnlineMatchActivityTime
) : InterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        adError.toString().let { Log.d(activity.TAG, it) }
        activity.mInterstitialAd = null
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        Log.d(activity.TAG, "Ad was loaded.")
        activity.mInterstitialAd = interstitialAd
        // Attaches the dismissal callback, so closing this ad also moves the user off the match
        // page.
        activity.mInterstitialAd?.fullScreenContentCallback = OnlineMatchActivityTimeAdFullScreenCallback(activity)
    }
}
