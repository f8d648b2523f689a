package com.quadarel.genius.online

import android.os.CountDownTimer
import android.util.Log

/**
 * Same two-second, one-second-tick countdown as the finish timer.
 */
class OnlineMatchActivityEnCountViewFinishTimer(
    private val en: OnlineMatchActivityEn
) : CountDownTimer(2000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        en.timeLeftInMilliSecond = millisUntilFinished
    }

    override fun onFinish() {
        Log.d(en.TAG, "onFinish: handle countDownTimerChangeMaster")
        // Only a nonzero bothAnswered makes this side master before settling answers.
        if (en.BothAnswered.toInt() != 0) {
            en.turnedToMaster = true
            en.setBothAnswers()
        }
    }
}
