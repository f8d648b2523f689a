package com.quadarel.genius.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback on the main thread after the given number of seconds.
 */
public class miniDelay {

    public interface DelayCallback {
        void afterDelay();
    }

    public static void delay(int seconds, DelayCallback delayCallback) {
        new Handler(Looper.getMainLooper()).postDelayed(delayCallback::afterDelay, seconds * 1000L);
    }
}
