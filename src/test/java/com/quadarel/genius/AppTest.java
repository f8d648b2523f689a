package com.quadarel.genius;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quadarel.genius.database.AppDatabase;
import com.quadarel.genius.database.User;
import com.quadarel.genius.database.UserDetails;
import com.quadarel.genius.helper.MusicService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Base of the job tests: empty stand-in services, a signed-in player, and waiting for the app's own work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected FirebaseFirestore db;
    protected String uid;

    @Before
    public void resetServices() throws Exception {
        // The host's part: Robolectric does not create the manifest's content providers (Picasso's) by itself.
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        // and it binds a service with no binder: hand the app its MusicService's own.
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), music.onBind(new Intent()));
        // and MediaPlayer.create gives null for a sound it has no media info of.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        FirebaseFirestore.clearAll();
        FirebaseDatabase.clearAll();
        FirebaseAuth.getInstance().signOut();
        AppDatabase.setInstanceToNull();
        db = FirebaseFirestore.getInstance();
    }

    /** Signs in a new e-mail account whose users/ and user_details/ documents are as CompleteSomeDetails writes them. */
    protected String player(String name, int level, int jewels, int coins) {
        String email = UUID.randomUUID() + "@example.com";
        uid = result(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1")).getUser().getUid();
        ArrayList<String> none = new ArrayList<>();
        User user = new User(uid, name, 0, none, 1, "", level, 0, 0, 0, 0, 500, 0, 0, 500, 0, jewels,
                "EG", none, none, true, "", false, false, "", 0);
        result(db.collection("users").document(uid).set(user));
        ArrayList<String> avatars = new ArrayList<>();
        avatars.add("1");
        result(db.collection("user_details").document(uid).set(new UserDetails(uid, name, "EG", "", 1, 0, coins, 0, 0, 0, 0, avatars)));
        return uid;
    }

    protected static <T> T result(Task<T> task) {
        waitFor(task::isComplete);
        return task.getResult();
    }

    /** Runs the main looper and lets background work (Room, executors) finish, until the condition holds. */
    protected static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Lets the app's delayed work (Utils.delay, timers) run as if the time had passed. */
    protected static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen the activity starts, once it has started one. */
    protected static Intent started(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return next(activity);
    }

    /** The next start of the given service since the last call, or null; Robolectric records a bind as a start too. */
    protected static Intent service(Class<?> type) {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !new ComponentName(RuntimeEnvironment.getApplication(), type).equals(started.getComponent()));
        return started;
    }

    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
