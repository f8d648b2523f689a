/*
 * Two-second countdown that copies the remaining time into the activity. When it finishes and
 * BothAnswered is nonzero, it sets turnedToMaster first, so setBothAnswers already sees the flag.
 */
package com.quadarel.genius.online

import android.os.CountDownTimer
import android.util.Log

class OnlineMatchActivityEnCountViewFinishTimer(
    private val activity: OnlineMatchActivityEn
) : CountDownTimer(2000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        activity.timeLeftInMilliSecond = millisUntilFinished
    }

    override fun onFinish() {
        Log.d(activity.TAG, "onFinish: handle countDownTimerChangeMaster")
        if (activity.BothAnswered.toInt() != 0) {
            activity.turnedToMaster = true
            activity.setBothAnswers()
        }
    }
}
