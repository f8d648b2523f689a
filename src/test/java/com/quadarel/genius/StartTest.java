/*
 * Checks that the manifest's launcher entry resolves to MainActivity, then starts that activity
 * with the launcher intent and prints its visible app views to standard output. It does not extend
 * AppTest, so no services are reset and no player is signed in first. The only check on the screen
 * is that something was printed.
 */
package com.quadarel.genius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start: the manifest's launcher intent opens MainActivity; prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainActivity() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityInfo info = context.getPackageManager().getActivityInfo(launch.getComponent(), 0);
        // An activity-alias reports the real activity in targetActivity; a plain launcher activity
        // leaves that field null and is named directly.
        String target = info.targetActivity != null ? info.targetActivity : info.name;
        assertEquals(MainActivity.class.getName(), target);
        Activity activity = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), launch).setup().get();
        // Runs pending main-looper tasks so that anything posted during startup has run before the
        // tree is printed.
        ShadowLooper.idleMainLooper();
        StringBuilder screen = new StringBuilder();
        print(activity.getWindow().getDecorView(), screen);
        System.out.println("Screen of " + launch.getComponent().getClassName() + ":\n" + screen);
        assertTrue(screen.length() > 0);
    }

    private static void print(View view, StringBuilder out) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Ids above 0x7f000000 belong to the app's own resources, so framework containers are left
        // out of the listing while their children are still walked.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            out.append(view.getResources().getResourceEntryName(view.getId())).append("  ")
                    .append(view.getClass().getSimpleName());
            if (view instanceof TextView) out.append("  \"").append(((TextView) view).getText()).append('"');
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
