package com.quadarel.genius.online

import android.os.CountDownTimer
import android.util.Log

/**
 * Runs for two seconds and ticks once per second, storing the remaining milliseconds.
 */
class OnlineMatchActivityEnCountFinishTimer(
    private val en: OnlineMatchActivityEn
) : CountDownTimer(2000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        en.timeLeftInMilliSecond = millisUntilFinished
    }

    override fun onFinish() {
        // Answers are settled when bothAnswered is nonzero, and also against Robot.
        if (en.BothAnswered.toInt() != 0)
            en.setBothAnswers()
        if (en.Robot)
            en.setBothAnswers()
        Log.d(en.TAG, "onFinish: countdown finish")
    }
}
