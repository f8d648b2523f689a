package com.quadarel.genius.online

import android.os.CountDownTimer
import android.util.Log

/**
 * Same two-second, one-second-tick countdown as the finish timer.
 */
class OnlineMatchActivityTimeCountViewFinishTimer(
    private val time: OnlineMatchActivityTime
) : CountDownTimer(2000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        time.timeLeftInMilliSecond = millisUntilFinished
    }

    override fun onFinish() {
        Log.d(time.TAG, "onFinish: handle countDownTimerChangeMaster")
        // Only a nonzero bothAnswered makes this side master before the answers are settled.
        if (time.BothAnswered.toInt() != 0) {
            time.turnedToMaster = true
            time.setBothAnswers()
        }
    }
}
