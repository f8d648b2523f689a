/*
 * Two-second countdown that copies the remaining time into the activity and settles the round when
 * it ends.
 */
package com.quadarel.genius.online

import android.os.CountDownTimer
import android.util.Log

class OnlineMatchActivityEnCountFinishTimer(
    private val activity: OnlineMatchActivityEn
) : CountDownTimer(2000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        activity.timeLeftInMilliSecond = millisUntilFinished
    }

    /**
     * Calls setBothAnswers when BothAnswered is nonzero, and again when Robot is true.
     */
    override fun onFinish() {
        if (activity.BothAnswered.toInt() != 0)
            activity.setBothAnswers()
        if (activity.Robot)
            activity.setBothAnswers()
        Log.d(activity.TAG, "onFinish: countdown finish")
    }
}
