/*
 * Robolectric tests for online play. Each test seeds the signed-in player and walks from the home
 * screen to the OnlineMain lobby, then to a search screen, a versus screen and a match screen, by
 * taking each started intent and starting it. The other device is played by writing into the
 * Realtime Database room nodes: its entry, its answer flags, its score and the current question.
 * The question lists in repo and repo_en are shared by the screens, so they are emptied before
 * each test. Frame callbacks are paused for each test and resumed afterwards. Outcomes are read
 * back from the users and user_details documents.
 */
package com.quadarel.genius.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.quadarel.genius.AppTest;
import com.quadarel.genius.PrepareMatch;
import com.quadarel.genius.R;
import com.quadarel.genius.WelcomeToTheApp;
import com.quadarel.genius.database.QuestionSimple;
import com.quadarel.genius.database.User;
import com.quadarel.genius.database.UserDetails;
import com.quadarel.genius.helper.Preferences;
import com.quadarel.genius.store.StoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Online play from the home screen; the other device is simulated by writing into the Realtime Database as it would. */
public class OnlineTest extends AppTest {
    /**
     * The four answer buttons, in the order answer() scans them.
     */
    private static final int[] CHOICES = {R.id.choice1, R.id.choice2, R.id.choice3, R.id.choice4};

    /** The lobby pulses an arena for ever: with frames drawn at once, idling the main looper would never end. */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /** The match screens share these lists; a wait for a match's questions must not be met by an earlier test's. */
    @Before
    public void noQuestionsFromAnEarlierMatch() {
        for (List<QuestionSimple> list : Arrays.asList(repo.INSTANCE.getSimpleList(), repo.INSTANCE.getSimpleListSpare(),
                repo_en.INSTANCE.getSimpleList(), repo_en.INSTANCE.getSimpleListSpare())) list.clear();
    }

    @After
    public void framesAtOnce() {
        // Restores immediate frames so that later test classes run as before.
        ShadowChoreographer.setPaused(false);
    }

    /** Like waitFor, but lets a frame's time pass each round, so views lay out and queued work runs. */
    private static void until(BooleanSupplier done) {
        // Up to 300 rounds, each idling 20 ms of main-looper time, which is about six seconds of
        // app time. The 10 ms real sleep gives work on other threads time to post its results
        // back.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so that a timeout fails here with its message.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lets the app's time pass, a second at a time, until the condition holds. */
    private static void passUntil(BooleanSupplier done) {
        // At most 90 seconds of app time before failing.
        for (int i = 0; i < 90 && !done.getAsBoolean(); i++) pass(1);
        assertTrue("time ran out", done.getAsBoolean());
    }

    /** The next screen the activity starts, once it starts one. */
    protected static Intent started(Activity activity) {
        // Waits through app time for a started screen and then takes it with next, so screens that
        // open after a delay are still caught.
        passUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return next(activity);
    }

    private static <T extends Activity> T open(Class<T> type, Activity from) {
        Intent intent = started(from);
        // The class is checked before starting, so a wrong screen fails here rather than later.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** The signed-in player's home screen, once it shows the coins. */
    private WelcomeToTheApp home(int coins) {
        WelcomeToTheApp home = start(WelcomeToTheApp.class, new Intent().putExtra("Email", uid));
        // Waits until the coins text equals the seeded figure, which also shows the player's
        // details have loaded.
        until(() -> home.findViewById(R.id.scoretot) != null
                && String.valueOf(coins).contentEquals(((TextView) home.findViewById(R.id.scoretot)).getText()));
        return home;
    }

    /** The online lobby opened from the home screen, once it knows it is connected. */
    private OnlineMain lobby(WelcomeToTheApp home) {
        home.findViewById(R.id.PlayWithFriend).performClick();
        OnlineMain lobby = open(OnlineMain.class, home);
        // A second for the lobby to set up its connection state before the test taps it.
        pass(1);
        return lobby;
    }

    private OnlineMain lobby(int jewels, int coins) {
        // Seeds the player at level 3 with the given jewels and coins.
        player("Samir", 3, jewels, coins);
        return lobby(home(coins));
    }

    /** Taps an arena and opens the search screen, once it has picked the questions for its room. */
    private <T extends Activity> T search(OnlineMain lobby, int arena, Class<T> type) {
        boolean en = type == OnlineActivityEn.class;
        // Keeps the current list object. The wait below compares references with !=, so it ends
        // when the search screen installs a new list, even if the new list has the same ids.
        List<Integer> before = en ? repo_en.INSTANCE.getSimpleListIds() : repo.INSTANCE.getSimpleListIds();
        lobby.findViewById(arena).performClick();
        T search = open(type, lobby);
        until(() -> (en ? repo_en.INSTANCE.getSimpleListIds() : repo.INSTANCE.getSimpleListIds()) != before);
        return search;
    }

    private static DatabaseReference rtdb(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    private static Object value(String path) {
        return result(rtdb(path).get()).getValue();
    }

    /** The room this device made under a node. */
    private static String room(String node) {
        passUntil(() -> value(node) != null);
        // Takes the first child key under the node as this device's room and returns its full
        // path.
        return node + "/" + ((Map<?, ?>) value(node)).keySet().iterator().next();
    }

    /** The other device's four writes into a room, as createConnection / joinRoom make them. */
    private static void enter(String room, String who) {
        // Writes the other device's entry in a room under the given key: picture 2, level 7,
        // country and name "Rana".
        rtdb(room + "/" + who + "/profile_pic").setValue(2);
        rtdb(room + "/" + who + "/level").setValue(7);
        rtdb(room + "/" + who + "/country").setValue("JO");
        rtdb(room + "/" + who + "/player_name").setValue("Rana");
    }

    private UserDetails details() {
        return result(db.collection("user_details").document(uid).get()).toObject(UserDetails.class);
    }

    private Object jewels() {
        return result(db.collection("users").document(uid).get()).get("jewels");
    }

    /** The last dialog shown that holds the view. */
    private static Dialog dialogWith(int id) {
        Dialog[] found = new Dialog[1];
        until(() -> {
            // Scans all shown dialogs and keeps the last one holding the view.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(id) != null) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the right answer of the shown question, or a wrong one still shown. */
    private static void answer(Activity match, String right, boolean correct) {
        for (int id : CHOICES) {
            CharSequence text = ((TextView) match.findViewById(id)).getText();
            // With correct true, taps the choice equal to the right answer. With false, taps the
            // first non-empty choice that differs from it, skipping choices that a helper has
            // emptied.
            if (right.contentEquals(text) == correct && text.length() > 0) {
                match.findViewById(id).performClick();
                return;
            }
        }
    }

    /** Whether the match has its questions and shows the first. */
    private static boolean shows(Activity match, List<QuestionSimple> questions) {
        // Compares the shown text with the first loaded question, so a match still showing
        // nothing, or an old question, does not count.
        return !questions.isEmpty() && questions.get(0).getText().contentEquals(((TextView) match.findViewById(R.id.text)).getText());
    }

    /** Plays the match as master, rightly, against a rival device that answers each question and scores on the first ones. */
    private void playAsMaster(OnlineMatchActivity match, String room, String rival, int rivalScore) {
        List<QuestionSimple> questions = repo.INSTANCE.getSimpleList();
        // As master, this device is player1; the rival's answer flag is player2_ans, reset to 0
        // before the first question.
        until(() -> shows(match, questions));
        rtdb(room + "/player2_ans").setValue(0);
        for (int q = 0; q < questions.size(); q++) {
            int n = q;
            // Waits for the match to move to question n before answering it.
            until(() -> match.getCurrentQuestion() == n);
            answer(match, questions.get(q).getCurretAnswer(), true);
            // The rival scores q + 1 on each of its first rivalScore questions. With 1 the rival
            // ends on 1 point; with 10 it matches every answer.
            if (q < rivalScore) rtdb(room + "/" + rival + "/score").setValue(q + 1);
            // The rival's answered flag is raised, left for two seconds so the match can advance,
            // then lowered for the next round.
            rtdb(room + "/player2_ans").setValue(1);
            pass(2);
            rtdb(room + "/player2_ans").setValue(0);
        }
    }

    @Test
    public void lobbyChecksTheStakeSendsToTheStoreAndGivesTheGift() {
        // 100 jewels and 100 coins.
        OnlineMain lobby = lobby(100, 100);
        // Reyad needs 500 coins, so with 100 the not-enough dialog shows need_to + 500 +
        // coins_to_enter. Its exit button opens the store.
        lobby.findViewById(R.id.reyad).performClick();
        Dialog notEnough = dialogWith(R.id.coins);
        assertEquals(lobby.getString(R.string.need_to) + 500 + lobby.getString(R.string.coins_to_enter), text(notEnough, R.id.coins));
        notEnough.findViewById(R.id.exit).performClick();
        open(StoreActivity.class, lobby);

        lobby.findViewById(R.id.bierut).performClick();
        // Bierut is within the 100 coins, so the search screen starts with coins 100.
        Intent search = started(lobby);
        assertEquals(OnlineActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(100, search.getIntExtra("coins", 0));
        // The defaults differ (-1 and -2), so the check fails if the mute extra is missing from
        // either intent.
        assertEquals(lobby.getIntent().getIntExtra("mute", -1), search.getIntExtra("mute", -2));

        assertEquals(View.VISIBLE, lobby.findViewById(R.id.gift).getVisibility());
        lobby.findViewById(R.id.gift).performClick();
        // The gift adds 50 jewels: 100 becomes 150.
        passUntil(() -> Long.valueOf(150).equals(jewels()));
    }

    @Test
    public void lobbyStopsPulsingOnceClosed() {
        player("Samir", 3, 0, 100);
        // Built with a controller, not opened from home, so that the test can destroy it.
        ActivityController<OnlineMain> lobby = Robolectric.buildActivity(OnlineMain.class, new Intent()).setup();
        View giza = lobby.get().findViewById(R.id.Giza);
        // Waits for the first pulse animation on the Giza arena.
        passUntil(() -> giza.getAnimation() != null);
        lobby.pause().stop().destroy();
        pass(3);
        Animation last = giza.getAnimation();
        pass(3);
        // After the destroy, the animation object must stay the same over three more seconds,
        // meaning no new pulse was started.
        assertSame(last, giza.getAnimation());
    }

    @Test
    public void categoryVersusScreenStopsFollowingTheRoomOnceTheMatchStarts() {
        OnlineActivity online = search(lobby(100, 200), R.id.bierut, OnlineActivity.class);
        // Bierut at 200 coins makes its room under level2New.
        String room = room("level2New");
        VsActivityRandomCat versus = open(VsActivityRandomCat.class, online);
        User robot = versus.getOppenent();
        open(OnlineMatchActivity.class, versus);
        until(() -> value(room + "/currentQuestion") != null);
        pass(1);
        // The versus screen keeps the same opponent object once the match has written
        // currentQuestion, so it no longer follows the room.
        assertSame(robot, versus.getOppenent());
    }

    @Test
    public void arabicRandomMatchAgainstAPlayerWhoJoinsIsWonAndStartsOnce() {
        OnlineActivity online = search(lobby(100, 200), R.id.Giza, OnlineActivity.class);
        // Giza rooms are made under easyNew.
        String room = room("easyNew");
        // Waits for the questions to be in the room before the rival enters.
        until(() -> value(room + "/questions") != null);
        enter(room, "rival");
        VsActivity versus = open(VsActivity.class, online);
        // master is true because this device made the room.
        assertTrue(versus.getIntent().getBooleanExtra("master", false));
        pass(2);
        assertNull("the match starts once", next(online));
        // The rival's name written by enter reaches the versus screen.
        until(() -> "Rana".contentEquals(((TextView) versus.findViewById(R.id.first_player_name2)).getText()));

        User rival = versus.getOppenent();
        OnlineMatchActivity match = open(OnlineMatchActivity.class, versus);
        // The rival scores only on the first question while this device answers every one right,
        // so the match is won.
        playAsMaster(match, room, "rival", 1);
        assertEquals("the search screen stopped listening to the room", 3, online.getPlayerCount());
        assertSame("and so did the versus screen", rival, versus.getOppenent());
        Dialog result = dialogWith(R.id.win);
        assertEquals(match.getString(R.string.you_won), text(result, R.id.win));
        // The winning prize is 100 coins.
        assertEquals("100", text(result, R.id.coins_num));
        UserDetails after = details();
        // 200 coins minus the 50 stake plus the 100 prize gives 250.
        assertEquals(200 - 50 + 100, after.getTotal_coins());
        assertEquals(100, after.getCoins_from_challenges());
        assertEquals(1, after.getNum_of_matches());
        assertEquals(1, after.getNum_of_wins());
        result.findViewById(R.id.exit).performClick();
        // Leaving the result removes the room node, and the match then returns to the home screen.
        until(() -> value(room) == null);
        open(WelcomeToTheApp.class, match);
    }

    @Test
    public void robotTakesTheSecondSeatWhenNobodyJoinsAndAnUnansweredMatchIsADraw() {
        OnlineActivity online = search(lobby(100, 200), R.id.Giza, OnlineActivity.class);
        String room = room("easyNew");
        VsActivity versus = open(VsActivity.class, online);
        // With nobody joining, the versus screen is opened with a robot.
        assertTrue(versus.getIntent().getBooleanExtra("robot", false));
        assertEquals(3, ((Map<?, ?>) value(room)).size());
        OnlineMatchActivity match = open(OnlineMatchActivity.class, versus);
        until(() -> repo.INSTANCE.getSimpleList().size() > 0); // the questions are in before time passes
        // The robot answers only when the player does; each question times out.
        passUntil(() -> details().getNum_of_matches() == 1);
        // A draw refunds the stake: 200 - 50 + 50 = 200, with no win counted.
        assertEquals(match.getString(R.string.draw), text(dialogWith(R.id.win), R.id.win));
        assertEquals(200 - 50 + 50, details().getTotal_coins());
        assertEquals(0, details().getNum_of_wins());
    }

    /** A robot match, Arabic and English, that pauses (screen off, an ad over it) and resumes still reaches its end. */
    @Test
    public void pausedAndResumedMatchesStillEnd() {
        // Runs once per language. The lng preference decides which search and match classes the
        // flow opens.
        for (String lng : new String[] {"AR", "EN"}) {
            Preferences.Companion.putPref("lng", lng, RuntimeEnvironment.getApplication());
            boolean en = lng.equals("EN");
            Class<? extends Activity> search = en ? OnlineActivityEn.class : OnlineActivity.class;
            Class<? extends Activity> match = en ? OnlineMatchActivityEn.class : OnlineMatchActivity.class;
            // The chain runs lobby, search on Giza, then versus, and takes the match intent that
            // the versus screen starts.
            Intent intent = started(open(VsActivity.class, search(lobby(100, 200), R.id.Giza, search)));
            assertEquals(match.getName(), intent.getComponent().getClassName());
            // Built with a controller so that the match screen can be paused and resumed.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(match, intent).setup();
            // The questions are in before the pause, so the pause falls inside a running match.
            until(() -> (en ? repo_en.INSTANCE.getSimpleList() : repo.INSTANCE.getSimpleList()).size() > 0);
            screen.pause().resume();
            // lobby(100, 200) seeds the player again each round, so one finished match is counted
            // afresh for each language.
            passUntil(() -> details().getNum_of_matches() == 1);
        }
    }

    @Test
    public void englishPlayerJoinsAWaitingRoomLosesAndPaysForHelpers() {
        Preferences.Companion.putPref("lng", "EN", RuntimeEnvironment.getApplication());
        // 50 jewels: the two helpers used below spend them all.
        OnlineMain lobby = lobby(50, 200);
        // The waiting room is made before the search, with the rival in it and questions 1, 12 and
        // 25, so this device joins it rather than creating one.
        String room = "level2En/" + System.currentTimeMillis();
        enter(room, "rival");
        rtdb(room + "/questions").setValue(Arrays.asList(1, 12, 25));
        OnlineActivityEn online = search(lobby, R.id.bierut, OnlineActivityEn.class);
        VsActivityRandomCatEn versus = open(VsActivityRandomCatEn.class, online);
        // substring(9) strips "level2En/", which is nine characters, leaving the room id that the
        // versus screen receives.
        assertEquals(room.substring(9), versus.getIntent().getStringExtra("roomId"));
        User rival = versus.getOppenent();
        OnlineMatchActivityEn match = open(OnlineMatchActivityEn.class, versus);
        List<QuestionSimple> questions = repo_en.INSTANCE.getSimpleList();
        // Besides the three questions, the spare list must be filled, because the question change
        // below shows its first entry.
        until(() -> questions.size() == 3 && repo_en.INSTANCE.getSimpleListSpare().size() > 0 && shows(match, questions));
        // As the joining device, this one is player2. The rival's answer flag is player1_ans.
        rtdb(room + "/player1_ans").setValue(0);
        for (int q = 0; q < 3; q++) {
            String right = questions.get(q).getCurretAnswer();
            if (q == 0) {
                match.findViewById(R.id.Remove_2).performClick();
                pass(2);
                // Remove_2 empties exactly two of the four choices.
                assertEquals(2, Arrays.stream(CHOICES).filter(id -> ((TextView) match.findViewById(id)).length() == 0).count());
            } else if (q == 1) {
                match.findViewById(R.id.Change_question).performClick();
                pass(2);
                QuestionSimple spare = repo_en.INSTANCE.getSimpleListSpare().get(0);
                assertEquals(spare.getText(), ((TextView) match.findViewById(R.id.text)).getText().toString());
                // After the change, the spare question's answer is the one to avoid.
                right = spare.getCurretAnswer();
            } else {
                match.findViewById(R.id.Remove_3).performClick();
                // With the jewels spent, Remove_3 is refused with the no_enough_gems toast.
                assertEquals(match.getString(R.string.no_enough_gems), ShadowToast.getTextOfLatestToast());
            }
            answer(match, right, false);
            // The rival scores on every question, 3 against 0, so this device loses.
            rtdb(room + "/rival/score").setValue(q + 1);
            pass(2);
            // Answering sets this device's flag, player2_ans, to 1.
            assertEquals(1L, value(room + "/player2_ans"));
            rtdb(room + "/player1_ans").setValue(1);
            // The rival's flag is raised, the master advances currentQuestion, and the flag is
            // cleared, in the order the master device would write them.
            rtdb(room + "/currentQuestion").setValue(q + 1);
            rtdb(room + "/player1_ans").setValue(0);
            pass(1);
        }
        // The 50 jewels are all spent on the two helpers.
        assertEquals(0L, jewels());
        assertEquals("the search screen stopped listening to the room", 3, online.getPlayerCount());
        assertSame("and so did the versus screen", rival, versus.getOppenent());
        Dialog result = dialogWith(R.id.win);
        assertEquals(match.getString(R.string.you_lose), text(result, R.id.win));
        UserDetails after = details();
        // 200 coins minus the 100 stake, with no prize.
        assertEquals(200 - 100, after.getTotal_coins());
        assertEquals(1, after.getNum_of_matches());
        assertEquals(0, after.getNum_of_wins());
        result.findViewById(R.id.exit).performClick();
        open(WelcomeToTheApp.class, match);
    }

    @Test
    public void friendChallengeInGeneralKnowledgeIsPlayedToADraw() {
        // The friend is seeded first. Its id keys its users document and is used as its key in the
        // room.
        String friend = player("Rana", 5, 0, 1000);
        result(db.collection("users").document(friend).update("profileUrl", profilePictures.INSTANCE.getNormal1()));
        player("Samir", 3, 0, 300);
        // The friend screen lists only players in the signed-in player's friends field.
        result(db.collection("users").document(uid).update("friends", Arrays.asList(friend)));
        OnlineMain lobby = lobby(home(300));
        lobby.findViewById(R.id.play_with_friend).performClick();
        PrepareMatch prepare = open(PrepareMatch.class, lobby);
        // The friend's own screen answers the availability check.
        result(db.collection("users").document(friend).update("available", true));
        RecyclerView friends = prepare.findViewById(R.id.myRecycler);
        // One row, the friend, once the availability check has passed.
        passUntil(() -> friends.getChildCount() == 1);
        friends.getChildAt(0).performClick();
        Dialog choose = dialogWith(R.id.spinner);
        ((Spinner) choose.findViewById(R.id.spinner)).setSelection(2);
        until(() -> ((Spinner) choose.findViewById(R.id.spinner)).getSelectedItemPosition() == 2);
        choose.findViewById(R.id.collection).performClick();
        // The invitation written to the friend is the sender name and the stake: "Samir,100".
        until(() -> "Samir,100".equals(result(db.collection("users").document(friend).get()).get("invitationFrom")));

        // The friend accepting makes the friend screen open the sending OnlineActivityFriends,
        // whose room is made under connection2.
        result(db.collection("users").document(friend).update("accept", true));
        OnlineActivityFriends sender = open(OnlineActivityFriends.class, prepare);
        String room = room("connection2");
        until(() -> value(room + "/questions") != null);
        enter(room, friend);
        VsActivity versus = open(VsActivity.class, sender);
        pass(1);
        // Only one versus screen is opened after the friend enters.
        assertNull("the match starts once", next(sender));
        OnlineMatchActivity match = open(OnlineMatchActivity.class, versus);
        until(() -> repo.INSTANCE.getSimpleList().size() == 10);
        // The friend scores on all ten questions, matching this device's ten right answers, so the
        // match is a draw.
        playAsMaster(match, room, friend, 10);
        assertEquals("the sender stopped listening to the room", 3, sender.getPlayerCount());
        dialogWith(R.id.rate).findViewById(R.id.exit).performClick(); // asked to rate the app after a multiple of 5 matches
        assertEquals(match.getString(R.string.draw), text(dialogWith(R.id.win), R.id.win));
        // 300 - 100 + 100 = 300. Friend matches leave num_of_matches at 0.
        assertEquals(300 - 100 + 100, details().getTotal_coins());
        assertEquals(0, details().getNum_of_matches());
    }

    /** The friend screen as the lobby opens it for the signed-in player. */
    private static Intent prepare(String... friends) {
        // my_coins 300 matches the seeded player, and friends lists the ids shown as rows.
        return new Intent(RuntimeEnvironment.getApplication(), PrepareMatch.class)
                .putStringArrayListExtra("friends", new ArrayList<>(Arrays.asList(friends))).putExtra("my_coins", 300);
    }

    private Object field(String user, String name) {
        return result(db.collection("users").document(user).get()).get(name);
    }

    @Test
    public void englishChallengeResentAfterTheBackKeyStartsOnceInGeneralKnowledge() {
        Preferences.Companion.putPref("lng", "EN", RuntimeEnvironment.getApplication());
        String friend = player("Rana", 5, 0, 1000);
        result(db.collection("users").document(friend).update("profileUrl", profilePictures.INSTANCE.getNormal1()));
        player("Samir", 3, 0, 300);
        PrepareMatch prepare = start(PrepareMatch.class, prepare(friend));
        result(db.collection("users").document(friend).update("available", true));
        RecyclerView friends = prepare.findViewById(R.id.myRecycler);
        passUntil(() -> friends.getChildCount() == 1);
        // First round: send, then back out of the waiting dialog, which must withdraw the
        // invitation. A second invitation is then sent and the loop breaks before backing out.
        for (int i = 0; i < 2; i++) {
            friends.getChildAt(0).performClick();
            dialogWith(R.id.collection).findViewById(R.id.collection).performClick();
            until(() -> "Samir,0".equals(field(friend, "invitationFrom")));
            if (i > 0) break;
            ShadowDialog.getLatestDialog().onBackPressed();
            // Backing out of the waiting dialog withdraws this device's invitation, setting the
            // friend's recivedInvitation to false.
            until(() -> Boolean.FALSE.equals(field(friend, "recivedInvitation")));
            result(db.collection("users").document(friend).update("recivedInvitation", true)); // another player's
            friends.getChildAt(0).performClick();
            dialogWith(R.id.collection).onBackPressed();
            pass(1);
            // Backing out of the choice dialog, before sending, must leave the flag written for
            // another player untouched.
            assertEquals("closing the choice withdraws nothing", true, field(friend, "recivedInvitation"));
        }
        result(db.collection("users").document(friend).update("accept", true));
        // The friend accepting starts the match in "General Knowledge".
        assertEquals("General Knowledge", started(prepare).getStringExtra("cat"));
        pass(1);
        assertNull("the match starts once", next(prepare));
    }

    @Test
    public void invitedOnTheFriendScreenDeclinesAndIsInvitedAgainAfterLeavingAndComingBack() {
        String rana = player("Rana", 5, 0, 1000), omar = player("Omar", 5, 0, 1000);
        result(db.collection("users").document(omar).update("recivedInvitation", true));
        player("Samir", 3, 0, 300);
        ActivityController<PrepareMatch> screen = Robolectric.buildActivity(PrepareMatch.class, prepare(rana, omar)).setup();
        // Six seconds on the screen, then a pause and resume, which must not clear Omar's flag set
        // by someone else.
        pass(6);
        screen.pause().resume();
        assertEquals("another player's invitation stays", true, field(omar, "recivedInvitation"));
        // Rana's invitation to this device arrives while the friend screen is open.
        result(db.collection("users").document(uid).update("invitationFrom", "Rana,200"));
        result(db.collection("users").document(uid).update("recivedInvitation", true));
        Dialog invitation = dialogWith(R.id.player_request);
        assertEquals(screen.get().getString(R.string.wants_to_play_with_you) + "Rana", text(invitation, R.id.player_request));
        invitation.findViewById(R.id.exit).performClick();
        // Declining clears the player's own recivedInvitation and closes the dialog.
        until(() -> Boolean.FALSE.equals(field(uid, "recivedInvitation")));
        assertFalse(invitation.isShowing());
    }

    @Test
    public void invitedPlayerAcceptsFromTheHomeScreenAndJoinsTheFriendsRoom() {
        player("Samir", 3, 0, 300);
        WelcomeToTheApp home = home(300);
        // The invitation field names the room the invited device must join under connection2.
        String room = String.valueOf(System.currentTimeMillis());
        result(db.collection("users").document(uid).update("invitation", room));
        result(db.collection("users").document(uid).update("recivedInvitation", true));
        result(db.collection("users").document(uid).update("invitationFrom", "Rana,200"));
        dialogWith(R.id.yes).findViewById(R.id.yes).performClick();
        OnlineActivityFriends receiver = open(OnlineActivityFriends.class, home);
        assertEquals(true, result(db.collection("users").document(uid).get()).get("accept"));
        // The receiver's room node appears once it has joined, and the rival's entry and questions
        // are then written into it.
        passUntil(() -> value("connection2/" + room) != null);
        enter("connection2/" + room, "rival");
        rtdb("connection2/" + room + "/questions").setValue(Arrays.asList(1, 2, 3));
        VsActivity versus = open(VsActivity.class, receiver);
        assertEquals(room, versus.getIntent().getStringExtra("roomId"));
        rtdb("connection2/" + room + "/currentQuestion").setValue(0); // as the match screen starts
        pass(1);
        assertEquals("the receiver stopped listening to the room", 3, receiver.getPlayerCount());
        // Accepting takes the 200 stake from "Rana,200": 300 - 200 = 100.
        assertEquals(100, details().getTotal_coins());
    }
}
