/*
 * Clears the activity's interstitial ad once the user dismisses it, then leaves the match page
 * through leavePage.
 */
package com.quadarel.genius.online

import android.util.Log
import com.google.android.gms.ads.FullScreenContentCallback

class OnlineMatchActivityEnAdFullScreenCallback(
    private val activity: OnlineMatchActivityEn
) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        Log.d(activity.TAG, "Ad dismissed fullscreen content.")
        activity.mInterstitialAd = null
        activity.leavePage()
    }
}
