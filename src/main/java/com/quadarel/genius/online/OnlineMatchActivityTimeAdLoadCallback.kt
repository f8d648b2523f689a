package com.quadarel.genius.online

import android.util.Log
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class OnlineMatchActivityTimeAdLoadCallback(
    private val time: OnlineMatchActivityTime
) : InterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        adError.toString().let { Log.d(time.TAG, it) }
        // A failed load leaves no ad, so callers that check for null skip showing one.
        time.mInterstitialAd = null
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        Log.d(time.TAG, "Ad was loaded.")
        time.mInterstitialAd = interstitialAd
        // Hooking the dismissal callback here makes closing the ad leave the page.
        time.mInterstitialAd?.fullScreenContentCallback = OnlineMatchActivityTimeAdFullScreenCallback(time)
    }
}
