// Stand-in for teamgravity checkinternet: CheckInternet, answers from the platform's connectivity state on the main thread.
package xyz.teamgravity.checkinternet;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class CheckInternet {
    public void check(Function1<Boolean, Unit> callback) {
        ConnectivityManager cm = (ConnectivityManager) ActivityThread.currentApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(connected));
    }
}
