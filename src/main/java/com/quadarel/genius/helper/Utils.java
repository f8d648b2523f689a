package com.quadarel.genius.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback on the main thread after a delay, given in seconds or in milliseconds.
 */
public class Utils {

    public interface DelayCallback {
        void afterDelay();
    }

    public static void delay(int seconds, DelayCallback delayCallback) {
        delayInMills(seconds * 1000, delayCallback);
    }

    public static void delayInMills(int millis, DelayCallback delayCallback) {
        new Handler(Looper.getMainLooper()).postDelayed(delayCallback::afterDelay, millis);
    }
}
