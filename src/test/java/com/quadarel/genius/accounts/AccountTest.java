package com.quadarel.genius.accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quadarel.genius.AppTest;
import com.quadarel.genius.MainActivity;
import com.quadarel.genius.R;
import com.quadarel.genius.WelcomeToTheApp;
import com.quadarel.genius.database.User;
import com.quadarel.genius.database.UserDetails;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/** Helpers of the account tests: the launcher screen, a Google sign-in result, the settings menu. */
abstract class AccountTest extends AppTest {

    /** On a device the Facebook SDK keeps the one application; here each test has its own (the menu reads "lng" through it).
     *  And no topics are left from earlier tests. */
    @Before
    public void facebookOnThisApplication() throws Exception {
        Field context = FacebookSdk.class.getDeclaredField("applicationContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        FirebaseMessaging.getInstance().getTopics().clear();
    }

    /** MainActivity as the manifest's launcher intent opens it. */
    static MainActivity launcher() {
        return start(MainActivity.class, launch());
    }

    static Intent launch() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The result intent the Google library hands back for a signed-in Google account. */
    static Intent google(String idToken) {
        GoogleSignInAccount account = GoogleSignInAccount.zaa(null, idToken, "player@gmail.com", null, null, null, null, 0L,
                "player", Collections.emptySet());
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    /** Answers the Google sign-in screen that the activity started, as the Google library would. */
    static void answerGoogle(Activity activity, int resultCode, Intent data) {
        Intent signIn = next(activity);
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
        shadowOf(activity).receiveResult(signIn, resultCode, data);
    }

    /** Signs in a guest whose users/ and user_details/ documents are as CompleteSomeDetails writes them. */
    protected String guest(String name) {
        uid = result(FirebaseAuth.getInstance().signInAnonymously()).getUser().getUid();
        ArrayList<String> none = new ArrayList<>();
        result(db.collection("users").document(uid).set(new User(uid, name, 0, none, 1, "", 0, 0, 0, 0, 0, 500, 0, 0, 500, 0, 100,
                "EG", none, none, true, "", false, false, "", 0)));
        ArrayList<String> avatars = new ArrayList<>(Collections.singletonList("1"));
        result(db.collection("user_details").document(uid).set(new UserDetails(uid, name, "EG", "", 1, 0, 200, 0, 0, 0, 0, avatars)));
        return uid;
    }

    /** The home screen of the signed-in player, once the play tab shows the player's name. */
    static WelcomeToTheApp home(Intent intent) {
        WelcomeToTheApp home = start(WelcomeToTheApp.class, intent);
        waitFor(() -> ((TextView) home.findViewById(R.id.name)).length() > 0);
        return home;
    }

    /** Opens the play tab's settings menu and picks an item. */
    static void menu(WelcomeToTheApp home, int item) {
        home.findViewById(R.id.setting).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
