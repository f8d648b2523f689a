package com.quadarel.genius.online

import android.os.CountDownTimer
import android.util.Log

/**
 * Runs for two seconds and ticks once per second, storing the remaining milliseconds.
 */
class OnlineMatchActivityTimeCountFinishTimer(
    private val time: OnlineMatchActivityTime
) : CountDownTimer(2000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        time.timeLeftInMilliSecond = millisUntilFinished
    }

    override fun onFinish() {
        // Answers are settled when bothAnswered is nonzero, and also against Robot.
        if (time.BothAnswered.toInt() != 0)
            time.setBothAnswers()
        if (time.Robot)
            time.setBothAnswers()
        Log.d(time.TAG, "onFinish: countdown finish")
    }
}
