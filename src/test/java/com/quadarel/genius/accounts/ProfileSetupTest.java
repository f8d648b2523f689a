/*
 * Drives a guest through first-time profile setup and checks what lands in Firestore, then checks
 * that setup keeps a profile that already exists. The first test follows the intents by hand:
 * MainActivity to WelcomeToTheApp, which sends a player without a profile to CompleteSomeDetails,
 * which returns to WelcomeToTheApp with the same Email extra.
 */
package com.quadarel.genius.accounts;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.hbb20.CountryCodePicker;
import com.quadarel.genius.CompleteSomeDetails;
import com.quadarel.genius.MainActivity;
import com.quadarel.genius.R;
import com.quadarel.genius.WelcomeToTheApp;
import com.quadarel.genius.database.Avatar;
import com.quadarel.genius.database.User;
import com.quadarel.genius.database.UserDetails;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** A guest from the launcher sets up a new profile: name, country, avatar; then the home screen. */
public class ProfileSetupTest extends AccountTest {

    @Test
    @SuppressWarnings("unchecked")
    public void guestSetsUpProfileAndReachesHome() throws Exception {
        MainActivity main = launcher();
        main.findViewById(R.id.guest).performClick();
        // The guest button signs in anonymously and starts the home screen with the new uid as the
        // Email extra.
        Intent toHome = started(main);
        String uid = FirebaseAuth.getInstance().getUid();
        assertEquals(uid, toHome.getStringExtra("Email"));
        ActivityController<WelcomeToTheApp> home = Robolectric.buildActivity(WelcomeToTheApp.class, toHome).setup();
        Intent setup = started(home.get());
        home.pause().stop().destroy(); // as CLEAR_TASK does on a device
        assertEquals(CompleteSomeDetails.class.getName(), setup.getComponent().getClassName());

        CompleteSomeDetails details = start(CompleteSomeDetails.class, setup);
        // Clicking continue with an empty name only shows the enter_username toast.
        details.findViewById(R.id.Con).performClick();
        assertEquals(details.getString(R.string.enter_username), ShadowToast.getTextOfLatestToast());
        type(details, R.id.userName, "Nadia");
        ((CountryCodePicker) details.findViewById(R.id.country_flag2)).setCountryForNameCode("SA");
        ((RecyclerView) details.findViewById(R.id.myRecycler)).getChildAt(2).performClick();
        // OwendList is private, so reflection reads it.
        Field shown = CompleteSomeDetails.class.getDeclaredField("OwendList");
        shown.setAccessible(true);
        Avatar avatar = ((List<Avatar>) shown.get(details)).get(2);
        details.findViewById(R.id.Con).performClick();
        Intent back = started(details);

        User user = result(db.collection("users").document(uid).get()).toObject(User.class);
        // The expected values, in getter order, are the uid, the typed name, SA, the clicked
        // avatar's id and picture URL, and 100 jewels.
        assertEquals(Arrays.asList(uid, "Nadia", "SA", avatar.getId(), avatar.getPic_url(), 100),
                Arrays.asList(user.getEmail(), user.getUserName(), user.getCountry(), user.getScore(), user.getProfileUrl(), user.getJewels()));
        // The user_details write may finish later than the users write, so the test waits until
        // that document exists.
        waitFor(() -> result(db.collection("user_details").document(uid).get()).exists());
        UserDetails details2 = result(db.collection("user_details").document(uid).get()).toObject(UserDetails.class);
        // The new profile is expected to hold 200 coins and to own the ids "1" through "6".
        assertEquals(Arrays.asList("Nadia", "SA", avatar.getId(), 200, Arrays.asList("1", "2", "3", "4", "5", "6")),
                Arrays.asList(details2.getUser_name(), details2.getCountry_code(), details2.getInt_field_1(), details2.getTotal_coins(), details2.getArrayList()));
        assertEquals(uid, back.getStringExtra("Email"));
        // home waits until the name view is filled, so this reads the stored name and not an empty
        // field.
        assertEquals("Nadia", ((TextView) home(back).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void existingProfileIsNotOverwritten() {
        String uid = player("Old", 1, 0, 0);
        CompleteSomeDetails details = start(CompleteSomeDetails.class, new Intent().putExtra("Email", uid));
        type(details, R.id.userName, "New");
        details.findViewById(R.id.Con).performClick();
        // The toast is awaited rather than checked straight after the click; after it appears, the
        // stored userName must still be Old.
        waitFor(() -> details.getString(R.string.chose_name).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Old", result(db.collection("users").document(uid).get()).getString("userName"));
    }
}
