/*
 * Robolectric tests for the home screen, WelcomeToTheApp. Each test seeds a player's Firestore
 * documents through AppTest, then opens the screen in one of two ways: directly with an "Email"
 * extra, or from the launcher through home(). It waits for the asynchronous load and then taps
 * views. It checks the shown views, dialogs and fragments, the started intents and services, and
 * the stored documents. Time-dependent behaviour is driven by letting app time pass with pass and
 * by polling with waitFor. The media-player helpers must be called before the screen starts,
 * because players() records only players created after the call.
 */
package com.quadarel.genius.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.firestore.DocumentSnapshot;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.quadarel.genius.AppTest;
import com.quadarel.genius.Fragments.CateogryFragment;
import com.quadarel.genius.Fragments.InventoryFragment;
import com.quadarel.genius.Fragments.PlayFragment;
import com.quadarel.genius.Fragments.StoreFragment;
import com.quadarel.genius.Fragments.friendsFragment;
import com.quadarel.genius.MainActivity;
import com.quadarel.genius.QuizActivites.LivesChallenge;
import com.quadarel.genius.R;
import com.quadarel.genius.WelcomeToTheApp;
import com.quadarel.genius.dialogs.NewUpdateDialgFragment;
import com.quadarel.genius.dialogs.VipDialgFragment;
import com.quadarel.genius.dialogs.WinDialgFragment;
import com.quadarel.genius.helper.MusicService;
import com.quadarel.genius.helper.SoundService;
import com.quadarel.genius.online.OnlineActivityFriends;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Every test seeds its player before opening a screen, so user() and details() read that test's
 * documents for uid.
 */
public class HomeTest extends AppTest {

    @Test
    public void playTabShowsThePlayersFigures() {
        // The third and fourth arguments, 120 and 700, are the jewels and coins that the jewels
        // and scoretot views must show.
        player("Samir", 3, 120, 700);
        WelcomeToTheApp home = start(WelcomeToTheApp.class, new Intent().putExtra("Email", uid));
        // The name filling in marks the end of the asynchronous load, so the figures are only read
        // after the fetch has landed.
        waitFor(() -> "Samir".contentEquals(((TextView) home.findViewById(R.id.name)).getText()));
        assertEquals("120", ((TextView) home.findViewById(R.id.jewels)).getText().toString());
        assertEquals("700", ((TextView) home.findViewById(R.id.scoretot)).getText().toString());
    }

    @Test
    public void fromTheLauncherTheHomeShowsFiveTabsAfterItsLoadingOverlay() {
        player("Samir", 1, 0, 0);
        WelcomeToTheApp home = home();
        // The loading overlay covers the screen at first and is hidden once four seconds of app
        // time have passed.
        assertEquals(View.VISIBLE, home.findViewById(R.id.loading).getVisibility());
        pass(4);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.loading).getVisibility());
        SmartTabLayout tabs = home.findViewById(R.id.tab_layout);
        ViewPager pager = home.findViewById(R.id.viewpager);
        // The pager opens on the Play page at index 1, not on the first tab.
        assertEquals(1, pager.getCurrentItem());
        Class<?>[] pages = {StoreFragment.class, PlayFragment.class, CateogryFragment.class, InventoryFragment.class, friendsFragment.class};
        int[] titles = {R.string.store, R.string.play_time, R.string.categoery, R.string.characters, R.string.friends};
        // For each of the five tabs, the tab's custom text must match its title string, and a
        // click must move the pager to that index. The page at that index must also be of the
        // expected fragment class. pass(1) lets the page change run before the check.
        for (int i = 0; i < 5; i++) {
            TextView tab = tabs.getTabAt(i).findViewById(R.id.custom_text);
            assertEquals(home.getString(titles[i]), tab.getText().toString());
            tab.performClick();
            pass(1);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(pages[i], ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(i).getClass());
        }
    }

    @Test
    public void whatsNewShowsItsPagesAndComesBackUntilAccepted() {
        player("Samir", 1, 0, 0);
        WelcomeToTheApp home = home();
        // Cancelling closes the dialog without accepting it, so the next launch must show it
        // again.
        shown(home, NewUpdateDialgFragment.class).getDialog().cancel();
        NewUpdateDialgFragment news = shown(home(), NewUpdateDialgFragment.class);
        TextView text = news.getDialog().findViewById(R.id.text);
        int[] pages = {R.string.daily_prizes, R.string.new_characters, R.string.monthly_prizes};
        // Each exit press moves the text to the next page, giving daily_prizes, new_characters and
        // monthly_prizes in turn. The fourth press, below, accepts and dismisses the dialog.
        for (int page : pages) {
            news.getDialog().findViewById(R.id.exit).performClick();
            assertEquals(home.getString(page), text.getText().toString());
        }
        news.getDialog().findViewById(R.id.exit).performClick();
        pass(1);
        assertFalse(news.isAdded());
        // Once accepted, a fresh launch through home() finds no update fragment.
        assertNull(shown(home(), NewUpdateDialgFragment.class));
    }

    @Test
    public void dailyGiftGivesTwoHundredCoinsAndItsVipDialogOpensThePremiumPurchase() {
        player("Samir", 1, 0, 700);
        WelcomeToTheApp home = home();
        View gift = home.findViewById(R.id.imageView17);
        waitFor(() -> gift.getVisibility() == View.VISIBLE);
        // Taken before the tap, so it is a lower bound for the claim time the app stores.
        long before = System.currentTimeMillis();
        gift.performClick();
        // Coins go from 700 to 900, which is 700 plus the 200 from the gift; the gift view is then
        // gone.
        waitFor(() -> "900".contentEquals(((TextView) home.findViewById(R.id.scoretot)).getText()));
        assertEquals(View.GONE, gift.getVisibility());
        assertEquals(900L, (long) details().getLong("total_coins"));
        // string_field_2 holds the last claim as a string of epoch milliseconds.
        assertTrue(Long.parseLong(details().getString("string_field_2")) >= before);
        VipDialgFragment vip = shown(home, VipDialgFragment.class);
        // Set before the exit tap so that the purchase flow started from the VIP dialog can
        // complete, which the premium value of 1 then shows.
        BillingClient.testPurchases = true;
        vip.getDialog().findViewById(R.id.exit).performClick();
        waitFor(() -> details().getLong("premium") == 1);
        assertFalse(vip.isAdded());
    }

    @Test
    public void dailyGiftIsDueOnlyADayAfterTheLastOne() {
        player("Samir", 1, 0, 700);
        // The last claim is set to 23 hours ago (3600_000L is one hour in milliseconds). That is
        // less than a day, so the gift stays hidden and the follow view shows instead.
        result(db.collection("user_details").document(uid).update("string_field_2", String.valueOf(System.currentTimeMillis() - 23 * 3600_000L)));
        WelcomeToTheApp home = home();
        waitFor(() -> "700".contentEquals(((TextView) home.findViewById(R.id.scoretot)).getText()));
        assertEquals(View.GONE, home.findViewById(R.id.imageView17).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.follow).getVisibility());
        // At 25 hours the gift is due, so the next launch must show it.
        result(db.collection("user_details").document(uid).update("string_field_2", String.valueOf(System.currentTimeMillis() - 25 * 3600_000L)));
        View gift = home().findViewById(R.id.imageView17);
        waitFor(() -> gift.getVisibility() == View.VISIBLE);
    }

    @Test
    public void monthlyPrizeAddsJewelsByRankOnce() {
        player("Samir", 1, 10, 0);
        // int_field_3 holds the player's monthly rank. Rank 1 is worth 5000 jewels, which the
        // dialog shows as "#1" and as "5,000" with grouping.
        result(db.collection("user_details").document(uid).update("int_field_3", 1));
        WelcomeToTheApp home = home();
        waitFor(() -> shown(home, WinDialgFragment.class) != null);
        WinDialgFragment win = shown(home, WinDialgFragment.class);
        assertEquals("#1", ((TextView) win.getDialog().findViewById(R.id.coins_num)).getText().toString());
        assertEquals("5,000", ((TextView) win.getDialog().findViewById(R.id.prize)).getText().toString());
        // 10 starting jewels plus 5000 gives 5010. The rank is reset to 0 in the same wait, which
        // is what keeps the prize from being paid again.
        waitFor(() -> user().getLong("jewels") == 5010 && details().getLong("int_field_3") == 0);
        win.getDialog().findViewById(R.id.exit).performClick();
        pass(1);
        assertFalse(win.isAdded());
    }

    @Test
    public void monthlyPrizeRules() {
        // Each row gives a rank and the jewels expected when starting from zero: 3 gives 1500, 60
        // gives 100, 150 gives 50 and 250 gives 10.
        int[][] rankAndGold = {{3, 1500}, {60, 100}, {150, 50}, {250, 10}};
        for (int[] rg : rankAndGold) {
            // The player is seeded again each round with 0 jewels, so each expected figure is the
            // prize alone.
            player("Samir", 1, 0, 0);
            result(db.collection("user_details").document(uid).update("int_field_3", rg[0]));
            home();
            waitFor(() -> user().getLong("jewels") == rg[1] && details().getLong("int_field_3") == 0);
        }
    }

    @Test
    public void levelUpGivesAHundredJewelsALevelForAtMostThreeLevels() {
        // Each row gives timeTotal, the expected level and the expected jewels. 500 reaches level
        // 2 and pays 10 + 100 = 110. 5000 reaches level 6 but pays only three levels, 10 + 300 =
        // 310.
        int[][] timeTotalLevelJewels = {{500, 2, 110}, {5000, 6, 310}};
        for (int[] t : timeTotalLevelJewels) {
            player("Samir", 1, 10, 0);
            result(db.collection("users").document(uid).update("timeTotal", t[0]));
            home();
            waitFor(() -> user().getLong("level") == t[1]);
            // Lets the jewels write land after the level has been seen.
            pass(1);
            assertEquals(t[2], (long) user().getLong("jewels"));
        }
    }

    @Test
    public void friendsInvitationIsAcceptedOrDeclined() {
        player("Samir", 1, 0, 0);
        WelcomeToTheApp home = home();
        // Gives the screen a second to attach its invitation listener before the invitation is
        // written.
        pass(1);
        // The invitation is a sender name and a stake joined by a comma. The dialog shows them as
        // want_to_play + "Rami" and as on + "1,500", with grouping.
        invite("Rami,1500");
        Dialog invitation = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.want_to_play) + "Rami", ((TextView) invitation.findViewById(R.id.player_request)).getText().toString());
        assertEquals(home.getString(R.string.on) + "1,500", ((TextView) invitation.findViewById(R.id.coins)).getText().toString());
        invitation.findViewById(R.id.exit).performClick();
        assertFalse(invitation.isShowing());
        // Declining starts no screen and stores accept as false.
        assertNull(next(home));
        assertEquals(false, user().get("accept"));
        assertEquals("declining clears the invitation", false, user().get("recivedInvitation"));

        invite("Rami,2000");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Accepting opens OnlineActivityFriends as the "reciver", with state true, the stake 2000
        // parsed from the invitation, and an empty room in this test.
        Intent game = started(home);
        assertEquals(true, user().get("accept"));
        assertEquals(OnlineActivityFriends.class.getName(), game.getComponent().getClassName());
        assertEquals("reciver", game.getStringExtra("who"));
        assertTrue(game.getBooleanExtra("state", false));
        assertEquals(2000, game.getIntExtra("money", 0));
        assertEquals("", game.getStringExtra("room"));
    }

    @Test
    public void socialLinksOpenTheGroupAndThePage() {
        player("Samir", 1, 0, 0);
        WelcomeToTheApp home = home();
        home.findViewById(R.id.fb_group).performClick();
        // The group button opens the app link for the group.
        assertEquals("fb://group/000000000000000", next(home).getDataString());
        home.findViewById(R.id.ins_page).performClick();
        // Without the Instagram app installed, the page opens as a web address.
        assertEquals("https://www.instagram.com/example_account", next(home).getDataString());
        // The "Main" component only needs to exist with a launcher filter, so that the package
        // manager reports the Instagram app as installed.
        ComponentName instagram = new ComponentName("com.instagram.android", "Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(instagram);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(instagram, launcher);
        home.findViewById(R.id.ins_page).performClick();
        Intent page = next(home);
        // With the app present, the intent targets its package and uses the app's user-path form
        // of the page address.
        assertEquals("com.instagram.android", page.getComponent().getPackageName());
        assertEquals("https://instagram.com/_u/example_account", page.getDataString());
    }

    @Test
    public void reviewIsOfferedOnceAfterAnOnlineGameWithFiveHundredCoins() {
        player("Samir", 1, 0, 0);
        // Returning from an online game, the screen reads the coins extra. 499 must not offer a
        // review; 500 must.
        Intent online = new Intent().putExtra("Email", uid).putExtra("came_from", "online");
        start(WelcomeToTheApp.class, new Intent(online).putExtra("coins", 499));
        pass(4);
        assertNull(review());
        start(WelcomeToTheApp.class, new Intent(online).putExtra("coins", 500));
        pass(4);
        Dialog review = review();
        review.findViewById(R.id.yes).performClick();
        assertFalse(review.isShowing());
        // Once the review has been accepted, the same 500-coin return offers nothing.
        start(WelcomeToTheApp.class, new Intent(online).putExtra("coins", 500));
        pass(4);
        assertNull(review());
    }

    @Test
    public void musicPlaysPausesOnHomeAndTheMusicButtonTurnsItOffAndOn() {
        // Called before the screen starts, so that the music service's player is captured at index
        // 0.
        List<ShadowMediaPlayer> players = players();
        player("Samir", 1, 0, 0);
        WelcomeToTheApp home = home();
        // Runs the music start command, which creates the single playing player.
        music(home);
        assertEquals(1, players.size());
        assertTrue(players.get(0).isReallyPlaying());
        // The broadcast the system sends on a Home key press; the screen must pause playback in
        // response.
        home.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        pass(1);
        assertFalse(players.get(0).isReallyPlaying());
        View button = home.findViewById(R.id.music);
        // The first tap turns music off and releases player 0 (END). The second creates a new
        // playing player at index 1. The third turns it off again.
        button.performClick();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        button.performClick();
        assertTrue(players.get(1).isReallyPlaying());
        button.performClick();
        // Clears the recorded service starts, so that the lookups below see only what the muted
        // screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        // mute 1 with came_from online opens the screen muted.
        WelcomeToTheApp back = start(WelcomeToTheApp.class, new Intent().putExtra("Email", uid).putExtra("mute", 1).putExtra("came_from", "online"));
        waitFor(() -> ((TextView) back.findViewById(R.id.name)).length() > 0);
        ImageView muted = back.findViewById(R.id.music);
        assertEquals(R.drawable.mute_1, shadowOf(muted.getDrawable()).getCreatedFromResId());
        service(MusicService.class); // the home screen binds the music service, as always
        // A second lookup finds nothing, so the muted screen leaves no further music service start
        // behind.
        assertNull(service(MusicService.class));
        muted.performClick();
        // Tapping the muted icon turns music on with a third player.
        assertTrue(players.get(2).isReallyPlaying());
    }

    @Test
    public void gamesPlayTheirSoundsOnlyWhenTheMusicIsOn() {
        List<ShadowMediaPlayer> players = players();
        player("Samir", 1, 0, 0);
        WelcomeToTheApp home = home();
        music(home);
        // livesF opens LivesChallenge. The challenge requests SoundService, whose start command is
        // run by hand below.
        home.findViewById(R.id.livesF).performClick();
        start(LivesChallenge.class, next(home));
        // Builds the service around the intent the challenge started and runs its start command,
        // as the system would.
        Robolectric.buildService(SoundService.class, service(SoundService.class)).create().startCommand(0, 1);
        assertTrue(players.get(players.size() - 1).isReallyPlaying());

        // With music off, the next challenge must request no SoundService at all.
        home.findViewById(R.id.music).performClick();
        home.findViewById(R.id.livesF).performClick();
        start(LivesChallenge.class, next(home));
        assertNull(service(SoundService.class));
    }

    /** Starts the app from the launcher with the player signed in; it goes on to the home screen. */
    private WelcomeToTheApp home() {
        // MainActivity launched as from the launcher forwards a signed-in player to the home
        // screen. Its next started intent is started as WelcomeToTheApp.
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        WelcomeToTheApp home = start(WelcomeToTheApp.class, next(main));
        // The name view may not exist until the layout is set, so both its presence and a
        // non-empty text are waited for.
        waitFor(() -> home.findViewById(R.id.name) != null && ((TextView) home.findViewById(R.id.name)).length() > 0);
        return home;
    }

    /** The media players the app creates from now on, each playing its sound as given. */
    private static List<ShadowMediaPlayer> players() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source gets default media info, so any sound prepares and plays instead of
        // failing for lack of info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Shadows are appended in creation order, which is how the tests address the first, second
        // and third players by index.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    /** Runs the MusicService that the home screen started, as the host would. */
    private static void music(WelcomeToTheApp home) {
        // The start intent the screen made is taken here and fed to onStartCommand below.
        // Robolectric records service starts but does not run them.
        Intent started = service(MusicService.class);
        MusicService[] service = new MusicService[1];
        // Binding is the way to reach the running instance, through its ServiceBinder.
        home.bindService(new Intent(home, MusicService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((MusicService.ServiceBinder) binder).getService();
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        // The connection callback can arrive on a later looper turn.
        waitFor(() -> service[0] != null);
        service[0].onStartCommand(started, 0, 1);
    }

    private void invite(String from) {
        // The sender is written before the flag the screen reacts to, so the dialog finds the name
        // and stake when it opens.
        db.collection("users").document(uid).update("invitationFrom", from);
        result(db.collection("users").document(uid).update("recivedInvitation", true));
        // The invitation dialog is told apart from others by its player_request view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.player_request) != null);
    }

    private Dialog review() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A shown dialog counts as the review only if it has a yes button and no player_request
        // view, so the invitation dialog is never taken for it.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.player_request) == null
                && dialog.findViewById(R.id.yes) != null ? dialog : null;
    }

    private static <T extends Fragment> T shown(WelcomeToTheApp home, Class<T> type) {
        // Returns the first fragment of the type among the activity's fragments, or null if none
        // is added.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private DocumentSnapshot user() {
        // Blocking read of the player's users document through result.
        return result(db.collection("users").document(uid).get());
    }

    private DocumentSnapshot details() {
        // Blocking read of the player's user_details document, which holds coins, prize and claim
        // fields.
        return result(db.collection("user_details").document(uid).get());
    }
}
