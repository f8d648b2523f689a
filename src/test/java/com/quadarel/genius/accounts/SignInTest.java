/*
 * Covers three ways into WelcomeToTheApp from the launcher: e-mail and password, Google, and
 * registering a new account. Each success must carry the signed-in uid as the Email extra. Each
 * failure must show a toast and start no screen. Register also refuses weak passwords, mismatched
 * passwords and an e-mail that is already used.
 */
package com.quadarel.genius.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.quadarel.genius.MainActivity;
import com.quadarel.genius.R;
import com.quadarel.genius.Register;
import com.quadarel.genius.WelcomeToTheApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The launcher's ways in: e-mail and password, Google, and a new e-mail account through Register. */
public class SignInTest extends AccountTest {

    @Test
    public void emailSignInNeedsTheRightPassword() {
        String uid = result(FirebaseAuth.getInstance().createUserWithEmailAndPassword("omar@example.com", "secret123")).getUser().getUid();
        // The account now exists, but no one is signed in when the launcher opens.
        FirebaseAuth.getInstance().signOut();
        MainActivity main = launcher();
        type(main, R.id.email, "omar@example.com");
        main.findViewById(R.id.login).performClick();
        // With the password field empty, the error toast is already there right after the click,
        // with no waiting.
        assertEquals(main.getString(R.string.main_error), ShadowToast.getTextOfLatestToast());
        // Clearing the toast record lets the next wait detect a new toast and not the previous
        // one.
        ShadowToast.reset();
        type(main, R.id.password, "secret124");
        main.findViewById(R.id.login).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.main_error), ShadowToast.getTextOfLatestToast());
        // A wrong password starts no activity.
        assertNull(next(main));

        type(main, R.id.password, "secret123");
        main.findViewById(R.id.login).performClick();
        Intent home = started(main);
        assertEquals(WelcomeToTheApp.class.getName(), home.getComponent().getClassName());
        assertEquals(uid, home.getStringExtra("Email"));
    }

    @Test
    public void googleSignInReachesHome() {
        MainActivity main = launcher();
        main.findViewById(R.id.google).performClick();
        // The Google sign-in screen is started for a result with request code 123.
        assertEquals(123, shadowOf(main).getNextStartedActivityForResult().requestCode);
        answerGoogle(main, Activity.RESULT_CANCELED, new Intent());
        assertEquals(main.getString(R.string.main_error), ShadowToast.getTextOfLatestToast());
        // A cancelled Google screen must leave no Firebase user.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        main.findViewById(R.id.google).performClick();
        answerGoogle(main, Activity.RESULT_OK, google("omar-google"));
        Intent home = started(main);
        assertEquals(WelcomeToTheApp.class.getName(), home.getComponent().getClassName());
        // This is checked first because assertEquals would also pass if both the extra and the uid
        // were null.
        assertNotNull(home.getStringExtra("Email"));
        assertEquals(FirebaseAuth.getInstance().getUid(), home.getStringExtra("Email"));
    }

    @Test
    public void registerChecksThePasswordAndReturnsSignedIn() {
        // A controller is kept so the test can pause and resume MainActivity after Register
        // finishes.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch()).setup();
        main.get().findViewById(R.id.register).performClick();
        Register register = start(Register.class, next(main.get()));
        type(register, R.id.phoneNumber, "rana@example.com");
        String weak = register.getString(R.string.pasword_week);
        // Each row holds the password, the repeat and the expected toast. Letters only and digits
        // only are both rejected as weak, and a mismatched repeat gets password_dont_match, all
        // before any account is created.
        for (String[] passwords : new String[][]{{"abcdefgh", "abcdefgh", weak}, {"123456789", "123456789", weak},
                {"abc123456", "abc123457", register.getString(R.string.password_dont_match)}}) {
            type(register, R.id.Pass, passwords[0]);
            type(register, R.id.Repeat, passwords[1]);
            register.findViewById(R.id.reg).performClick();
            assertEquals(passwords[2], ShadowToast.getTextOfLatestToast());
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
        }

        // Pass still holds abc123456 from the last row, so only Repeat needs to change.
        type(register, R.id.Repeat, "abc123456");
        register.findViewById(R.id.reg).performClick();
        // Register closes itself once the account is created and signed in.
        waitFor(register::isFinishing);
        assertEquals("تم تسجيل الدخول", ShadowToast.getTextOfLatestToast());
        assertEquals("rana@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // Resuming is what makes MainActivity see the signed-in user and start the home screen.
        main.pause().resume();
        Intent home = next(main.get());
        assertEquals(WelcomeToTheApp.class.getName(), home.getComponent().getClassName());
        assertEquals(FirebaseAuth.getInstance().getUid(), home.getStringExtra("Email"));

        Register again = start(Register.class, new Intent());
        type(again, R.id.phoneNumber, "rana@example.com");
        type(again, R.id.Pass, "xyz987654");
        type(again, R.id.Repeat, "xyz987654");
        again.findViewById(R.id.reg).performClick();
        // Registering the same e-mail again fails with a toast containing "already in use", and
        // Register stays open.
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("already in use"));
        assertFalse(again.isFinishing());
    }
}
