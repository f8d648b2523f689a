/*
 * Drives the social screens through Robolectric against Firestore: the profile page, friend codes,
 * friend requests, the friends tab and the leaderboards. Each test first seeds players and their
 * links with member, request and befriend, then opens the home screen for uid through home. It
 * then taps controls and opens whatever activity the tap launched with start(..., started(...)).
 * Its assertions check both widget text and the Firestore documents the screens wrote, usually
 * after a waitFor on a condition. The static helpers user, details, home, text and tab are also
 * imported by StoreTest, so changing their behaviour affects both classes.
 */
package com.quadarel.genius.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.quadarel.genius.AppTest;
import com.quadarel.genius.FriendRequests;
import com.quadarel.genius.Fragments.friendsFragment;
import com.quadarel.genius.LeaderboardFragmets.Coins;
import com.quadarel.genius.LeaderboardFragmets.CoinsOfTheMonth;
import com.quadarel.genius.LeaderboardFragmets.FriendsLeaderboard;
import com.quadarel.genius.LeaderboardFragmets.Global;
import com.quadarel.genius.LeaderboardFragmets.LocalLeaderboard;
import com.quadarel.genius.LeaderboardFragmets.TotalScoreRanking;
import com.quadarel.genius.ProfilePage;
import com.quadarel.genius.R;
import com.quadarel.genius.WelcomeToTheApp;
import com.quadarel.genius.database.User;
import com.quadarel.genius.database.UserDetails;
import com.quadarel.genius.database.leaderboard.Leader;
import com.quadarel.genius.database.leaderboard.LeaderboardDocument;
import com.quadarel.genius.leaderboard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Profiles, friend requests, the friends tab and the leaderboards, from the home screen. */
public class SocialTest extends AppTest {
    /**
     * Picture URL that member writes into profileUrl and that every seeded Leader carries, so each
     * row has a picture to load.
     */
    private static final String PIC = "https://avatars.example/regular/2.png";

    @Test
    public void ownProfileShowsTheCodeAndSavesTheBio() {
        member("Huda");
        WelcomeToTheApp home = home(uid);
        // The code is generated after the home screen loads, so the test waits until
        // string_field_3 looks like three capitals, a hyphen and three digits, for example
        // "HUD-042", before comparing it with the profile.
        waitFor(() -> details(uid).getString_field_3().matches("[A-Z]{3}-\\d{3}"));
        home.findViewById(R.id.profile_frame).performClick();
        // Gives the click a pass before the intent it started is read by started.
        pass(1);
        ProfilePage page = start(ProfilePage.class, started(home));
        waitFor(() -> "Huda".contentEquals(text(page, R.id.username_profile)));
        assertEquals(details(uid).getString_field_3(), text(page, R.id.code));
        // On the player's own profile the add-friend button is hidden, not just disabled.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.addFriend).getVisibility());
        // The bio is typed between two taps of button2, and only the second tap's save is what the
        // data_updated toast and string_field_1 confirm.
        page.findViewById(R.id.button2).performClick();
        ((EditText) page.findViewById(R.id.bio)).setText("Quiz fan");
        page.findViewById(R.id.button2).performClick();
        waitFor(() -> page.getString(R.string.data_updated).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Quiz fan", details(uid).getString_field_1());
    }

    @Test
    public void aPlayerFoundByCodeGetsARequestThatIsWithdrawn() {
        String karim = member("Karim");
        // Gives Karim a known code so the test can type it; without this his generated code would
        // be unknown.
        result(db.collection("user_details").document(karim).update("string_field_3", "KRM-123"));
        member("Huda");
        WelcomeToTheApp home = home(uid);
        // Index 4 of the home screen's tab layout holds friendsFragment.
        View tab = tab(home, 4, friendsFragment.class);
        tab.findViewById(R.id.help).performClick();
        // The help dialog is identified by having a mycode view, so an earlier dialog cannot
        // satisfy the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mycode) != null);
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals(details(uid).getString_field_3(), text(help, R.id.mycode));
        help.findViewById(R.id.exit).performClick();
        waitFor(() -> !help.isShowing());
        EditText code = tab.findViewById(R.id.code);
        // A code that no player has only shows the friends_no_code toast and opens nothing.
        code.setText("ABC-999");
        tab.findViewById(R.id.add).performClick();
        waitFor(() -> home.getString(R.string.friends_no_code).equals(ShadowToast.getTextOfLatestToast()));
        // The lookup is expected to ignore the leading space and the lower case, so " krm-123"
        // still opens Karim's profile.
        code.setText(" krm-123");
        tab.findViewById(R.id.add).performClick();
        ProfilePage page = start(ProfilePage.class, started(home));
        waitFor(() -> "Karim".contentEquals(text(page, R.id.username_profile))
                && page.getString(R.string.add_friend).contentEquals(text(page, R.id.addFriend)));
        // Another player's profile must not show that player's code.
        assertFalse(text(page, R.id.code).contains("KRM"));
        page.findViewById(R.id.addFriend).performClick();
        // A request lives in the receiver's friendsRecived subcollection, keyed by the sender's id
        // and holding the sender's User.
        DocumentReference request = db.collection("users").document(karim).collection("friendsRecived").document(uid);
        waitFor(() -> result(request.get()).exists());
        assertEquals("Huda", result(request.get()).toObject(User.class).getUserName());
        // Both sides' arrays mirror the request: Karim's friendsRecived and Huda's friendsRequest
        // each hold the other's id.
        assertEquals(List.of(uid), user(karim).getFriendsRecived());
        assertEquals(List.of(karim), user(uid).getFriendsRequest());
        waitFor(() -> page.getString(R.string.sent).contentEquals(text(page, R.id.addFriend)));
        // A second tap on the button, now labelled sent, withdraws the request, deleting the
        // document and emptying both arrays.
        page.findViewById(R.id.addFriend).performClick();
        waitFor(() -> !result(request.get()).exists());
        assertTrue(user(karim).getFriendsRecived().isEmpty());
        assertTrue(user(uid).getFriendsRequest().isEmpty());
    }

    @Test
    public void aTapBeforeTheProfilesArriveDoesNothingAndAGoneProfileStillOpens() {
        String karim = member("Karim");
        member("Huda");
        // The page is created but not started, so the tap below lands before the profiles have
        // been read.
        ActivityController<ProfilePage> page = Robolectric.buildActivity(ProfilePage.class, new Intent().putExtra("Email", karim)).create();
        // This tap comes before start and resume and must write no request.
        page.get().findViewById(R.id.addFriend).performClick();
        page.start().resume();
        pass(1);
        assertTrue(user(karim).getFriendsRecived().isEmpty());
        // "gone" names no user document; the page must still open, and tapping add must leave
        // uid's friendsRequest empty.
        ProfilePage gone = start(ProfilePage.class, new Intent().putExtra("Email", "gone"));
        pass(1);
        gone.findViewById(R.id.addFriend).performClick();
        pass(1);
        assertTrue(user(uid).getFriendsRequest().isEmpty());
    }

    @Test
    public void requestsAreAcceptedOrRejected() {
        String amal = member("Amal"), badr = member("Badr");
        member("Huda");
        // Each request is written in all three places that request() covers, so the inbox and its
        // badge see two.
        request(amal);
        request(badr);
        WelcomeToTheApp home = home(uid);
        // The notification badge counts the pending requests.
        waitFor(() -> "2".contentEquals(text(home, R.id.numOfReq)));
        home.findViewById(R.id.notification).performClick();
        FriendRequests inbox = start(FriendRequests.class, started(home));
        // The content root is passed so row can find myRecycler inside the activity.
        View root = inbox.findViewById(android.R.id.content);
        row(root, "Amal").findViewById(R.id.accept).performClick();
        // Accepting adds each player to the other's friends array.
        waitFor(() -> user(amal).getFriends().contains(uid));
        row(root, "Badr").findViewById(R.id.reject).performClick();
        // Rejecting removes uid from Badr's friendsRequest without making them friends.
        waitFor(() -> user(badr).getFriendsRequest().isEmpty());
        assertEquals(List.of(amal), user(uid).getFriends());
        assertTrue(user(uid).getFriendsRecived().isEmpty());
        assertTrue(user(amal).getFriendsRequest().isEmpty());
        assertTrue(user(badr).getFriends().isEmpty());
        // Both accept and reject delete the request document from uid's friendsRecived
        // subcollection.
        assertTrue(result(db.collection("users").document(uid).collection("friendsRecived").get()).isEmpty());
    }

    @Test
    public void aFriendFromTheFriendsTabIsUnfriended() {
        String fadi = member("Fadi");
        member("Huda");
        befriend(fadi);
        WelcomeToTheApp home = home(uid);
        View tab = tab(home, 4, friendsFragment.class);
        // Tapping a friend's row in the tab opens that friend's profile.
        row(tab, "Fadi").performClick();
        ProfilePage page = start(ProfilePage.class, started(home));
        // Between friends the profile button reads un_friend instead of add_friend.
        waitFor(() -> page.getString(R.string.un_friend).contentEquals(text(page, R.id.addFriend)));
        page.findViewById(R.id.addFriend).performClick();
        // Unfriending asks for confirmation, and only the yes button removes the link on both
        // sides.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitFor(() -> user(fadi).getFriends().isEmpty());
        assertTrue(user(uid).getFriends().isEmpty());
        // The open friends tab refreshes after the unfriend, leaving its friends view VISIBLE.
        waitFor(() -> tab.findViewById(R.id.friends).getVisibility() == View.VISIBLE);
    }

    @Test
    public void leaderboardsShowTheirDocumentsAndOpenProfiles() {
        String fadi = member("Fadi");
        member("Huda");
        befriend(fadi);
        // Fadi gets 900 trophies before the friends board is read, which ranks him first and Huda
        // second.
        result(db.collection("users").document(fadi).update("trophies", 900));
        // Document ids of the leaderboard collection. The first five tabs read them in this order,
        // so boards[i] pairs with tabs[i].
        String[] boards = {"Global", "Total", "coins", "monthly", "EG"};
        for (String board : boards) {
            ArrayList<Leader> top = new ArrayList<>();
            top.add(new Leader(fadi, board + " Fadi", "SA", 9000, PIC, 3001));
            top.add(new Leader(uid, board + " Huda", "EG", 500, PIC, 1));
            // Each board gets the same two leaders with the board id in their names, so a row's
            // text shows which document a tab read.
            result(db.collection("leaderboard").document(board).set(new LeaderboardDocument(top, null, null, board)));
        }
        WelcomeToTheApp home = home(uid);
        home.findViewById(R.id.leaderboard).performClick();
        leaderboard board = start(leaderboard.class, started(home));
        Class<?>[] tabs = {Global.class, TotalScoreRanking.class, Coins.class, CoinsOfTheMonth.class, LocalLeaderboard.class};
        for (int i = 0; i < tabs.length; i++) {
            View page = tab(board, i, tabs[i]);
            pass(1);
            View first = row(page, boards[i] + " Fadi");
            // The first-place row shows imageView3; the board name is the assert message, so a
            // failure names the board.
            assertEquals(boards[i], View.VISIBLE, first.findViewById(R.id.imageView3).getVisibility());
        }
        // Only the monthly coins board shows a prize, and its first row reads 5000.
        assertEquals("5000", text(row(tab(board, 3, CoinsOfTheMonth.class), "monthly Fadi"), R.id.prize));
        // Tab 5 ranks uid's friends, including uid, instead of reading a leaderboard document.
        View friends = tab(board, 5, FriendsLeaderboard.class);
        pass(1);
        assertEquals("1", text(row(friends, "Fadi"), R.id.ranking));
        assertEquals("2", text(row(friends, "Huda"), R.id.ranking));
        row(tab(board, 0, Global.class), "Global Huda").performClick();
        // A tap on the player's own row passes their id as Email and sets myself to true.
        Intent mine = started(board);
        assertEquals(uid, mine.getStringExtra("Email"));
        assertTrue(mine.getBooleanExtra("myself", false));
        // Another player's row passes their id and leaves myself false.
        row(tab(board, 4, LocalLeaderboard.class), "EG Fadi").performClick();
        Intent his = started(board);
        assertEquals(fadi, his.getStringExtra("Email"));
        assertFalse(his.getBooleanExtra("myself", false));
    }

    @Test
    public void friendsBoardLeavesOutAGoneFriendAndFollowsANewOne() {
        String fadi = member("Fadi"), rana = member("Rana");
        member("Huda");
        befriend(fadi);
        // Adds a friend id with no user document, which the friends board must leave out rather
        // than fail on.
        result(db.collection("users").document(uid).update("friends", FieldValue.arrayUnion("gone")));
        WelcomeToTheApp home = home(uid);
        home.findViewById(R.id.leaderboard).performClick();
        View friends = tab(start(leaderboard.class, started(home)), 5, FriendsLeaderboard.class);
        pass(1);
        row(friends, "Fadi");
        // The player's trophies change and Rana becomes a friend after the board is open, so the
        // rows below must come from live updates.
        result(db.collection("users").document(uid).update("trophies", 5));
        befriend(rana);
        pass(1);
        row(friends, "Rana");
        // Three rows: Huda, Fadi and Rana, with no row for "gone".
        assertEquals(3, ((RecyclerView) friends.findViewById(R.id.myRecycler)).getAdapter().getItemCount());
    }

    @Test
    public void leaderboardRowsScrolledToPlayersWithoutACountryShowNoFlag() {
        member("Huda");
        String[] boards = {"Global", "coins", "monthly", "EG"};
        for (String board : boards) {
            ArrayList<Leader> top = new ArrayList<>();
            // Forty leaders with scores from 9000 down to 8961: the first twenty have country "SA"
            // and the last twenty have an empty country.
            for (int i = 0; i < 40; i++) top.add(new Leader("p" + i, "P" + i, i < 20 ? "SA" : "", 9000 - i, PIC, 1));
            result(db.collection("leaderboard").document(board).set(new LeaderboardDocument(top, null, null, board)));
        }
        WelcomeToTheApp home = home(uid);
        home.findViewById(R.id.leaderboard).performClick();
        leaderboard board = start(leaderboard.class, started(home));
        Class<?>[] tabs = {Global.class, Coins.class, CoinsOfTheMonth.class, LocalLeaderboard.class};
        // Tab indices for the tabs above; index 1, the total score board, is skipped.
        int[] at = {0, 2, 3, 4};
        for (int t = 0; t < tabs.length; t++) {
            View page = tab(board, at[t], tabs[t]);
            pass(1);
            RecyclerView list = page.findViewById(R.id.myRecycler);
            // Waits until the last visible row has a flag drawable, so the rows reused by
            // scrolling start out holding a flag.
            waitFor(() -> list.getChildCount() > 0 && ((ImageView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.country_flag)).getDrawable() != null);
            // Scrolls well past the end, so rows that showed "SA" players are rebound to players
            // without a country; P39 is the last one.
            list.scrollBy(0, 100000);
            row(page, "P39");
            // A recycled row must have its flag cleared, not keep the one from its earlier player.
            for (int i = 0; i < list.getChildCount(); i++)
                assertNull(boards[t], ((ImageView) list.getChildAt(i).findViewById(R.id.country_flag)).getDrawable());
        }
    }

    /** A player as CompleteSomeDetails leaves one, with the chosen avatar's picture. */
    private String member(String name) {
        // Returns the new player's id with the same avatar picture as every other member.
        String id = player(name, 1, 100, 700);
        result(db.collection("users").document(id).update("profileUrl", PIC));
        return id;
    }

    /** A request from another player to the signed-in one, written as ProfilePage writes it. */
    private void request(String from) {
        // Sender's side of the request.
        result(db.collection("users").document(from).update("friendsRequest", FieldValue.arrayUnion(uid)));
        // The receiver's array of received requests; the numOfReq badge and the inbox depend on
        // it.
        result(db.collection("users").document(uid).update("friendsRecived", FieldValue.arrayUnion(from)));
        // Stores the sender's whole User in the receiver's subcollection; the inbox rows show its
        // userName.
        result(db.collection("users").document(uid).collection("friendsRecived").document(from).set(user(from)));
    }

    /** Friends as FriendRequestsAdapter leaves them after an accept. */
    private void befriend(String other) {
        // Friendship is symmetric: both friends arrays are written.
        result(db.collection("users").document(other).update("friends", FieldValue.arrayUnion(uid)));
        result(db.collection("users").document(uid).update("friends", FieldValue.arrayUnion(other)));
    }

    /**
     * Static, so it reads through FirebaseFirestore.getInstance() instead of the instance field
     * db.
     */
    public static User user(String id) {
        return result(FirebaseFirestore.getInstance().collection("users").document(id).get()).toObject(User.class);
    }

    public static UserDetails details(String id) {
        return result(FirebaseFirestore.getInstance().collection("user_details").document(id).get()).toObject(UserDetails.class);
    }

    /** The home screen of the signed-in player, once it shows the player's figures. */
    public static WelcomeToTheApp home(String uid) {
        WelcomeToTheApp home = start(WelcomeToTheApp.class, new Intent().putExtra("Email", uid));
        // The home screen is returned only once both the name and the total score are shown, so
        // its data has been loaded.
        waitFor(() -> text(home, R.id.name).length() > 0 && text(home, R.id.scoretot).length() > 0);
        return home;
    }

    /**
     * Accepts an Activity, a Dialog or a View; any other object fails the View cast, and the found
     * view must be a TextView.
     */
    public static String text(Object in, int id) {
        View view = in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** Taps a tab of a SmartTabLayout screen and returns the view of its fragment. */
    public static View tab(FragmentActivity activity, int index, Class<?> type) {
        ((SmartTabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(index).performClick();
        // After the tap, the first attached fragment of the given type that has a view is
        // returned; none gives an AssertionError naming the type.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return f.getView();
        throw new AssertionError("no " + type);
    }

    /** The row of the page's list that shows the text, once the list has it. */
    static View row(View page, String text) {
        // The page must contain a RecyclerView with id myRecycler.
        RecyclerView list = page.findViewById(R.id.myRecycler);
        // A one-element array, so the lambda can hand the row back out.
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                ArrayList<View> views = new ArrayList<>();
                list.getChildAt(i).findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
                // Every child is scanned on each poll and the last matching child wins; a match
                // from an earlier poll stays in found.
                if (!views.isEmpty()) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }
}
