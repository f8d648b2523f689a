package com.quadarel.genius.online

import android.util.Log
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Leaves the match page once the player closes the interstitial.
 */
class OnlineMatchActivityTimeAdFullScreenCallback(
    private val time: OnlineMatchActivityTime
) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        Log.d(time.TAG, "Ad dismissed fullscreen content.")
        // An interstitial shows only once, so the reference is dropped before leaving the page.
        time.mInterstitialAd = null
        time.leavePage()
    }
}
