/*
 * Exercises the store, characters and premium from the home screen and the online lobby, checking
 * jewels, coins, owned characters and premium in Firestore. Purchases go through BillingClient's
 * static unlisted set and testPurchases flag: products named in unlisted are left out of the
 * store, and with testPurchases false a paid tap changes no balances. Tests set testPurchases to
 * true again before each paid tap, and listEveryProduct resets both after each test. Profile
 * reads, text lookup and tab switching come from SocialTest's static helpers.
 */
package com.quadarel.genius.store;

import static com.quadarel.genius.social.SocialTest.details;
import static com.quadarel.genius.social.SocialTest.home;
import static com.quadarel.genius.social.SocialTest.tab;
import static com.quadarel.genius.social.SocialTest.text;
import static com.quadarel.genius.social.SocialTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.quadarel.genius.AppTest;
import com.quadarel.genius.Fragments.InventoryFragment;
import com.quadarel.genius.Fragments.StoreFragment;
import com.quadarel.genius.MainActivity;
import com.quadarel.genius.QuizActivites.KingsChallange;
import com.quadarel.genius.R;
import com.quadarel.genius.WelcomeToTheApp;
import com.quadarel.genius.online.OnlineMain;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The store, characters and premium, from the home screen. */
public class StoreTest extends AppTest {

    /**
     * Runs after every test, so the static billing state does not leak into the next one.
     */
    @After
    public void listEveryProduct() {
        BillingClient.unlisted.clear();
        BillingClient.testPurchases = false;
    }

    @Test
    public void theLobbySendsAPlayerShortOfCoinsToAStoreThatSellsOnlyWhenPaid() {
        // Language preference set to EN before any screen starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("lng", "EN").commit();
        // Huda starts with 120 jewels and 20 coins, as the asserts below read back.
        player("Huda", 3, 120, 20);
        WelcomeToTheApp home = home(uid);
        home.findViewById(R.id.PlayWithFriend).performClick();
        OnlineMain lobby = start(OnlineMain.class, started(home));
        lobby.findViewById(R.id.Giza).performClick();
        // Choosing Giza without enough coins shows a dialog with a coins view; closing it is what
        // opens the store, read from the lobby's started intent.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.coins) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        StoreActivity store = start(StoreActivity.class, started(lobby));
        waitFor(() -> "US$0.99".equals(text(store, R.id.deal_price)));
        assertEquals("US$0.99", text(store, R.id.jewels_price_2000));
        assertEquals("US$0.99", text(store, R.id.jewels_price_5000));
        // With testPurchases false, tapping the 5000 jewels pack and the deal leaves jewels at 120
        // and coins at 20.
        store.findViewById(R.id.j_5000).performClick();
        store.findViewById(R.id.imageView15).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, user(uid).getJewels());
        assertEquals(20, details(uid).getTotal_coins());
        BillingClient.testPurchases = true;
        store.findViewById(R.id.j_5000).performClick();
        // 120 + 5000 = 5120 jewels.
        waitFor(() -> user(uid).getJewels() == 5120);
        assertEquals("Purchased", ShadowToast.getTextOfLatestToast());
        BillingClient.testPurchases = true;
        store.findViewById(R.id.j_2000).performClick();
        // 5120 + 2000 = 7120 jewels.
        waitFor(() -> user(uid).getJewels() == 7120);
        BillingClient.testPurchases = true;
        store.findViewById(R.id.imageView15).performClick();
        // The deal adds 5000 jewels, 7120 + 5000 = 12120, then returns to WelcomeToTheApp.
        waitFor(() -> user(uid).getJewels() == 12120);
        assertEquals(WelcomeToTheApp.class.getName(), started(store).getComponent().getClassName());
        // The deal also adds 25000 coins, 20 + 25000 = 25020, and the character id "3006".
        assertEquals(25020, details(uid).getTotal_coins());
        assertEquals(List.of("1", "3006"), details(uid).getArrayList());
    }

    @Test
    public void jewelsAreExchangedForCoinsWhenThereAreEnough() {
        // 3000 jewels and 700 coins.
        player("Huda", 3, 3000, 700);
        WelcomeToTheApp home = home(uid);
        View store = tab(home, 0, StoreFragment.class);
        // c_50000 costs more than 3000 jewels, so it only shows no_enough_gems.
        store.findViewById(R.id.c_50000).performClick();
        buy();
        pass(1);
        assertTrue(ShadowToast.showedToast(home.getString(R.string.no_enough_gems)));
        assertEquals(3000, user(uid).getJewels());
        store.findViewById(R.id.c_20000).performClick();
        buy();
        // c_20000 spends 2000 jewels for 20000 coins: 700 + 20000 = 20700 coins and 3000 − 2000 =
        // 1000 jewels.
        waitFor(() -> details(uid).getTotal_coins() == 20700);
        assertEquals(1000, user(uid).getJewels());
        pass(1);
        assertEquals(home.getString(R.string.purched), ShadowToast.getTextOfLatestToast());
        assertEquals(WelcomeToTheApp.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void storeWithFewerProductsShowsThoseListedAndKingsWithoutProductStaysLocked() {
        // With these products unlisted the deal is still priced, but kings has no product to buy.
        BillingClient.unlisted.addAll(List.of("add_5000", "j_2000", "j_5000", "kings"));
        player("Huda", 3, 120, 700);
        WelcomeToTheApp home = home(uid);
        View store = tab(home, 0, StoreFragment.class);
        waitFor(() -> "US$0.99".equals(text(store, R.id.deal_price)));
        BillingClient.testPurchases = true;
        home.findViewById(R.id.kings).performClick();
        pass(1);
        assertEquals(0, details(uid).getPremium());
        // next returns null here: nothing was started from home, so Kings stays locked.
        assertNull(next(home));
    }

    @Test
    public void charactersAreChosenOrBoughtWithJewelsOrCoins() {
        player("Huda", 3, 60, 700);
        // Characters "1" and "2" are already owned.
        result(db.collection("user_details").document(uid).update("arrayList", List.of("1", "2")));
        WelcomeToTheApp home = home(uid);
        View characters = tab(home, 3, InventoryFragment.class);
        // Gives the character lists time to fill before rows are looked up.
        pass(3);
        at(characters, R.id.myRecycler, 0).performClick();
        // Choosing the first owned character stores 2 both as the user's score and as int_field_1.
        waitFor(() -> user(uid).getScore() == 2);
        assertEquals(2, details(uid).getInt_field_1());
        at(characters, R.id.myRecycler3, 0).performClick();
        buy();
        // The first jewel character costs 50 of the 60 jewels, leaving 10, and adds "2000" to
        // arrayList.
        waitFor(() -> user(uid).getJewels() == 10);
        assertTrue(details(uid).getArrayList().contains("2000"));
        // Tapping a character already owned only shows purched_before.
        at(characters, R.id.myRecycler3, 0).findViewById(R.id.Picture).performClick();
        assertEquals(home.getString(R.string.purched_before), ShadowToast.getTextOfLatestToast());
        at(characters, R.id.myRecycler3, 1).performClick();
        buy();
        // With 10 jewels left the second jewel character is refused.
        assertEquals(home.getString(R.string.no_enough_gems), ShadowToast.getTextOfLatestToast());
        at(characters, R.id.myRecycler4, 0).performClick();
        buy();
        // The first coin character costs more than 700 coins, so nothing is bought.
        assertEquals(home.getString(R.string.no_enough_moeny), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("1", "2", "2000"), details(uid).getArrayList());
        assertEquals(700, details(uid).getTotal_coins());
    }

    @Test
    public void charactersAreListedForAPlayerWithoutAStoredAvatarId() {
        player("Huda", 3, 60, 700);
        WelcomeToTheApp home = home(uid);
        pass(1);
        // The stored avatar id is zeroed after the home screen has loaded, before the characters
        // tab builds its lists.
        result(db.collection("user_details").document(uid).update("int_field_1", 0));
        View characters = tab(home, 3, InventoryFragment.class);
        pass(3);
        // Passes once myRecycler3 has a row at position 0.
        at(characters, R.id.myRecycler3, 0);
    }

    @Test
    public void kingsOpenOnlyOncePremiumIsPaidAndPremiumPlaysWithoutAds() {
        player("Huda", 3, 120, 700);
        WelcomeToTheApp home = home(uid);
        home.findViewById(R.id.kings).performClick();
        // Without a paid purchase, tapping kings leaves premium at 0 and starts nothing.
        pass(1);
        assertEquals(0, details(uid).getPremium());
        assertNull(next(home));
        BillingClient.testPurchases = true;
        home.findViewById(R.id.kings).performClick();
        waitFor(() -> details(uid).getPremium() == 1);
        MainActivity main = start(MainActivity.class, started(home));
        // Goes through MainActivity back to a new home screen, which reads premium again.
        WelcomeToTheApp again = start(WelcomeToTheApp.class, started(main));
        waitFor(() -> text(again, R.id.scoretot).length() > 0);
        again.findViewById(R.id.kings).performClick();
        assertEquals(KingsChallange.class.getName(), started(again).getComponent().getClassName());
        again.findViewById(R.id.livesF).performClick();
        // With premium the livesF game is started with the ads extra set to 1.
        assertEquals(1, started(again).getIntExtra("ads", 0));
    }

    private static void buy() {
        // Waits for a showing dialog that has a buy button, since the purchase dialog appears only
        // after the tap.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.buy) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buy).performClick();
    }

    private static View at(View page, int list, int position) {
        RecyclerView view = page.findViewById(list);
        // A holder exists only for a bound, laid-out row, so this waits until the list has drawn
        // that position.
        waitFor(() -> view.findViewHolderForAdapterPosition(position) != null);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }
}
