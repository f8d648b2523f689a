/*
 * Opens the settings popup on the play tab of a signed-in player and checks what each item
 * changes: the Firebase account, the saved "lng" preference, the started activities and the
 * messaging topics. A language change and sign-out both restart the app through MainActivity
 * instead of changing the open screen.
 */
package com.quadarel.genius.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quadarel.genius.MainActivity;
import com.quadarel.genius.R;
import com.quadarel.genius.WelcomeToTheApp;
import com.quadarel.genius.helper.Preferences;
import com.quadarel.genius.helper.privacy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

/** The play tab's settings menu: link Google to a guest, privacy, language, sign out; the news topics. */
public class SettingsTest extends AccountTest {

    @Test
    public void linkGoogleToGuest() {
        String uid = guest("Lina");
        WelcomeToTheApp home = home(new Intent().putExtra("Email", uid));
        // The same Google account is linked twice. The first pass expects the connection toast;
        // the second, on a guest that is already linked, expects wrong1.
        for (int linked : new int[]{R.string.connection, R.string.wrong1}) {
            menu(home, R.id.connect);
            answerGoogle(home, Activity.RESULT_OK, google("lina-google"));
            waitFor(() -> home.getString(linked).equals(ShadowToast.getTextOfLatestToast()));
        }
        FirebaseAuth.getInstance().signOut();
        // A fresh sign-in with the Google credential returns the guest's uid, which shows that the
        // link joined Google to the guest account instead of creating a new one.
        assertEquals(uid, result(FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("lina-google", null))).getUser().getUid());
    }

    @Test
    public void privacyOpensOnlyThePrivacyPage() {
        WelcomeToTheApp home = home(new Intent().putExtra("Email", player("Sami", 1, 0, 0)));
        menu(home, R.id.privacy);
        Intent page = next(home);
        assertEquals(privacy.class.getName(), page.getComponent().getClassName());
        // next has already taken the privacy intent, so null here means that no other activity was
        // started.
        assertNull(next(home));
        assertFalse(home.isFinishing());
        // Opening privacy must not write a language: "lng" still reads as the string "null".
        assertEquals("null", Preferences.Companion.getPref("lng", home));
        assertTrue(shows(start(privacy.class, page).getWindow().getDecorView(), home.getString(R.string.privacy_text)));
    }

    @Test
    public void languageSwitchRestartsThroughMainActivity() {
        String uid = player("Sami", 1, 0, 0);
        // The set is read once, before the switches, and checked after each one, so these
        // assertions rely on it reflecting later subscribe and unsubscribe calls.
        Set<String> topics = FirebaseMessaging.getInstance().getTopics();
        WelcomeToTheApp home = home(new Intent().putExtra("Email", uid));
        assertTrue(shows(home.getWindow().getDecorView(), "المتجر"));
        assertTrue(topics.contains("main") && topics.contains(uid));
        // Each row holds the language stored, the store label expected after the restart, and the
        // topic expected. The first pass switches from Arabic to English, the second switches
        // back.
        for (String[] lang : new String[][]{{"EN", "Store", "main_en"}, {"AR", "المتجر", "main"}}) {
            menu(home, R.id.lang);
            assertEquals(lang[0], Preferences.Companion.getPref("lng", home));
            Intent restart = next(home);
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            home = home(started(start(MainActivity.class, restart)));
            assertTrue(shows(home.getWindow().getDecorView(), lang[1]));
            // A size of 2 means the uid topic plus only the current language's main topic, so the
            // previous language's topic was dropped.
            assertTrue(topics.contains(lang[2]) && topics.size() == 2);
        }
    }

    @Test
    public void arabicLauncherSwitchRestartsFromTheApplication() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.Companion.setNameAndIcon(app);
        // setNameAndIcon starts MainActivity from the application itself, so the start is read
        // from the application's shadow.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutLeavesTheFriendTopicAndReturnsToSignIn() {
        String uid = player("Sami", 1, 0, 0);
        WelcomeToTheApp home = home(new Intent().putExtra("Email", uid));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains(uid));
        menu(home, R.id.signout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains(uid));
        Intent restart = next(home);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, restart);
        // With nobody signed in, MainActivity starts nothing and shows the sign-in buttons.
        assertNull(next(main));
        assertTrue(main.findViewById(R.id.guest).isShown());
    }
}
