/*
 * Plays the main game modes from the home screen under Robolectric and checks both the screens and
 * the users and user_details documents. home() stores a player and waits for the score total to
 * load. premium() sets BillingClient.testPurchases, taps the kings tile and waits until premium
 * reads 1. game() taps a tile and starts the activity it fires. answer() looks up the question on
 * screen in the app's SQLite question files and taps a matching or a different choice. Time moves
 * only through pass(), so the seconds passed in each test drive the countdowns, and the inline
 * numbers trace the scores.
 */
package com.quadarel.genius.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.quadarel.genius.AppTest;
import com.quadarel.genius.Fragments.CateogryFragment;
import com.quadarel.genius.Fragments.FavoriteFragment;
import com.quadarel.genius.PrepareToGlobal;
import com.quadarel.genius.QuizActivites.GloabalChallange;
import com.quadarel.genius.QuizActivites.KingsChallange;
import com.quadarel.genius.QuizActivites.LivesChallenge;
import com.quadarel.genius.QuizActivites.PlayWithFriend;
import com.quadarel.genius.QuizActivites.TimeChallenge;
import com.quadarel.genius.R;
import com.quadarel.genius.WelcomeToTheApp;
import com.quadarel.genius.challenges.ChallengesActivity;
import com.quadarel.genius.database.Match;
import com.quadarel.genius.database.QuestionSimple;
import com.quadarel.genius.dialogs.ExtraLifeDialgFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class GamesTest extends AppTest {

    /** The home screen of a new player whose level follows from timeTotal, as PlayFragment computes it. */
    WelcomeToTheApp home(int level, int timeTotal, int jewels) {
        player("Samir", level, jewels, 500);
        // timeTotal is written after player(). The time tests use 14000 with level 9, where the
        // tile is refused, and 20000 with level 10, where it opens.
        result(db.collection("users").document(uid).update("timeTotal", timeTotal));
        return home();
    }

    WelcomeToTheApp home() {
        WelcomeToTheApp home = start(WelcomeToTheApp.class, new Intent().putExtra("Email", uid));
        // The fourth player() argument, 500, is the total this waits for, so the home screen holds
        // the stored player before any tile is tapped.
        waitFor(() -> "500".contentEquals(((TextView) home.findViewById(R.id.scoretot)).getText()));
        return home;
    }

    /** Buys the kings game (premium) through the billing stand-in and opens the home screen again. */
    WelcomeToTheApp premium(WelcomeToTheApp home) {
        // The flag must be set before the kings tap for the purchase to complete.
        BillingClient.testPurchases = true;
        home.findViewById(R.id.kings).performClick();
        // String.valueOf lets the check pass whether premium is stored as a number or as text.
        waitFor(() -> "1".equals(String.valueOf(doc("user_details").get("premium"))));
        // Takes the intent fired by the kings tap without starting it; a new home screen is then
        // started so it reads the premium state.
        next(home);
        return home();
    }

    <T extends Activity> T game(WelcomeToTheApp home, Class<T> type, int button) {
        home.findViewById(button).performClick();
        T game = start(type, next(home));
        waitFor(() -> !text(game, R.id.choice1).isEmpty());
        return game;
    }

    /** The right answer to the question on screen, from the app's copy of the question database. */
    static String answer(Activity game) {
        String q = text(game, R.id.text);
        for (String file : new String[]{"QuestionDatabase13", "QuestionDatabase13en"}) {
            // Both question files are tried in order, and the first one holding the text gives the
            // answer; only the first matching row is read.
            try (SQLiteDatabase d = SQLiteDatabase.openDatabase(game.getDatabasePath(file).getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor c = d.rawQuery("select curretAnswer from QuestionTable where text = ?", new String[]{q})) {
                if (c.moveToFirst()) return c.getString(0);
            }
        }
        throw new AssertionError("no question on screen: " + q);
    }

    /** Taps the right (or a wrong) choice and waits the second before the next question. */
    static void answer(Activity game, boolean right) {
        String a = answer(game);
        for (int id : new int[]{R.id.choice1, R.id.choice2, R.id.choice3, R.id.choice4}) {
            // Blank choices are skipped, so a wrong answer always taps a real other option. If
            // nothing matches, nothing is tapped and no time passes.
            if (text(game, id).equals(a) == right && !text(game, id).isEmpty()) {
                game.findViewById(id).performClick();
                pass(1);
                return;
            }
        }
    }

    /** Answers every question right until the result dialog shows. */
    static void answerAll(Activity game) {
        // Stops once the latest dialog has a score view, which is the result dialog. The 400 cap
        // ends the loop if it never appears.
        for (int i = 0; i < 400 && (ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.score) == null); i++) {
            answer(game, true);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String dialog(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first attached fragment of that type, or null; tests use null to show that
        // no extra-life offer opened.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    static String row(RecyclerView list, int i) {
        // An exact 480×800 measure and layout makes the RecyclerView create its child views, so
        // getChildAt(i) works; i is the index among the laid-out rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(i).findViewById(R.id.question)).getText().toString();
    }

    Map<String, Object> doc(String collection) {
        return result(db.collection(collection).document(uid).get()).getData();
    }

    @Test
    public void livesGameScoresByTimeLeftAndStreakAndCreditsJewelsAtGameOver() {
        // The player starts at level 1 with 120 jewels, and timeTotal 0.
        LivesChallenge game = game(home(1, 0, 120), LivesChallenge.class, R.id.livesF);
        answer(game, true);             // 30 s left: 50
        pass(7);
        answer(game, true);             // 23 s: 40
        pass(12);
        answer(game, true);             // 18 s: 25, third right in a row: +50
        pass(17);
        answer(game, true);             // 13 s: 10, +50
        // 50 + 40 + (25 + 50) + (10 + 50) = 225.
        assertEquals("225", text(game, R.id.livesF));
        answer(game, false);
        answer(game, false);            // two lives lost, the game goes on
        answer(game, false);
        // The third wrong answer opens the extra-life offer; its exit declines it and brings up
        // the result dialog.
        fragment(game, ExtraLifeDialgFragment.class).getView().findViewById(R.id.exit).performClick();
        assertEquals("225", dialog(R.id.score));
        assertEquals("1", dialog(R.id.jewels));
        Map<String, Object> user = doc("users");
        // One jewel is paid: 120 + 1 = 121. classicTotal rises from the stored 500 by the score:
        // 500 + 225 = 725.
        assertEquals(121L, user.get("jewels"));
        assertEquals(225L, user.get("classicMax"));
        assertEquals(725L, user.get("classicTotal"));
        assertEquals(1L, user.get("classicMatches"));
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertEquals(uid, next(game).getStringExtra("Email"));
    }

    @Test
    public void aRewardedAdGivesOneMoreLifeOnce() {
        LivesChallenge game = game(home(1, 0, 0), LivesChallenge.class, R.id.livesF);
        for (int i = 0; i < 3; i++) answer(game, false);
        pass(9);                        // the offer counts down 7 s, then the ad plays and rewards a life
        answer(game, true);
        // After the rewarded life, one right answer scores 50 and the game goes on.
        assertEquals("50", text(game, R.id.livesF));
        answer(game, false);
        assertEquals("50", dialog(R.id.score));
        // The offer was used once, so the result dialog hides its watch-video button.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.watch_video).getVisibility());
        Map<String, Object> user = doc("users");
        assertEquals(50L, user.get("classicMax"));
        assertEquals(1L, user.get("classicMatches"));
    }

    @Test
    public void favouritesAreMarkedInTheGameShownOnTheirTabAndRemoved() {
        WelcomeToTheApp home = home(1, 0, 0);
        LivesChallenge game = game(home, LivesChallenge.class, R.id.livesF);
        String first = text(game, R.id.text);
        // textView4 marks the current question as a favourite before it is answered.
        game.findViewById(R.id.textView4).performClick();
        answer(game, true);
        String second = text(game, R.id.text);
        game.findViewById(R.id.textView4).performClick();
        answer(game, false);
        RecyclerView list = fragment(home, FavoriteFragment.class).getView().findViewById(R.id.myRecycler);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The two rows may come in either order, so they are compared as sets.
        assertEquals(new HashSet<>(Arrays.asList(first, second)), new HashSet<>(Arrays.asList(row(list, 0), row(list, 1))));
        // The second row is remembered so the test can check it is the one kept after the first
        // row is deleted.
        String kept = row(list, 1);
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(kept, row(list, 0));
        View none = fragment(home, FavoriteFragment.class).getView().findViewById(R.id.textView13);
        // textView13 is the empty notice. It stays hidden while one favourite is left and shows
        // once the list is empty.
        assertEquals(View.GONE, none.getVisibility());
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    @Test
    public void categoryGameInEnglishForAPremiumPlayerHasNoAds() {
        // The language preference is committed before the home screen starts, which is why the
        // category label reads "History".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("lng", "EN").commit();
        WelcomeToTheApp home = premium(home(1, 0, 0));
        fragment(home, CateogryFragment.class).getView().findViewById(R.id.history).performClick();
        pass(1);
        LivesChallenge game = start(LivesChallenge.class, next(home));
        waitFor(() -> !text(game, R.id.choice1).isEmpty());
        answer(game, true);
        assertEquals("History", text(game, R.id.cat));
        for (int i = 0; i < 3; i++) answer(game, false);
        // For this premium player three wrong answers end the game at once with no extra-life
        // offer.
        assertNull(fragment(game, ExtraLifeDialgFragment.class));
        assertEquals("50", dialog(R.id.score));
        Map<String, Object> user = doc("users");
        assertEquals(50L, user.get("catMax"));
        assertEquals(550L, user.get("catTotal"));
        assertEquals(1L, user.get("catMatches"));
        // A category game counts in the cat fields only: catTotal goes 500 + 50 = 550, and
        // classicMatches stays 0.
        assertEquals(0L, user.get("classicMatches"));
    }

    @Test
    public void timeChallengeFromLevelTenScoresForSixtySeconds() {
        WelcomeToTheApp home = home(9, 14000, 0);
        home.findViewById(R.id.Timechallenge).performClick();
        // At level 9 the time tile only shows the level-10 toast and fires no intent.
        assertEquals(home.getString(R.string.level10), ShadowToast.getTextOfLatestToast());
        assertNull(next(home));
        TimeChallenge game = game(home(10, 20000, 100), TimeChallenge.class, R.id.Timechallenge);
        for (int i = 0; i < 3; i++) answer(game, true);
        answer(game, false);            // 3 × 50 − 10
        // The sixty-second round ends within these seconds. It pays 2 jewels (100 + 2 = 102), and
        // timeTotal goes 20000 + 140 = 20140.
        pass(60);
        assertEquals("140", dialog(R.id.score));
        assertEquals("2", dialog(R.id.jewels));
        Map<String, Object> user = doc("users");
        assertEquals(102L, user.get("jewels"));
        assertEquals(140L, user.get("timeMax"));
        assertEquals(20140L, user.get("timeTotal"));
        assertEquals(1L, user.get("timeMatches"));
    }

    @Test
    public void globalGameChargesItsEntryAndGivesHelpersLivesTrophiesAndCoins() {
        WelcomeToTheApp home = home(1, 0, 40);
        home.findViewById(R.id.global_ranking).performClick();
        PrepareToGlobal prepare = start(PrepareToGlobal.class, next(home));
        prepare.findViewById(R.id.lives2).performClick();
        prepare.findViewById(R.id.cont).performClick();
        // With only lives2 picked the player's 40 jewels are not enough, and the refusal dialog
        // shows instead of the game.
        assertEquals(prepare.getString(R.string.no_jewels_back), dialog(R.id.exit));
        assertNull(next(prepare));
        prepare.findViewById(R.id.remove2).performClick();
        prepare.findViewById(R.id.cont).performClick();
        GloabalChallange game = start(GloabalChallange.class, next(prepare));
        waitFor(() -> !text(game, R.id.choice1).isEmpty());
        // Once both picks are made the game starts, and the entry is charged: 40 jewels fall to
        // 10.
        assertEquals(10L, doc("users").get("jewels"));
        game.findViewById(R.id.Remove_2).performClick();
        pass(1);
        int left = 0;
        for (int id : new int[]{R.id.choice1, R.id.choice2, R.id.choice3, R.id.choice4}) if (game.findViewById(id).isEnabled()) left++;
        // Remove_2 leaves exactly two choices enabled.
        assertEquals(2, left);
        assertEquals("1", text(game, R.id.numOfReq));    // the second of the two bought
        answer(game, true);             // easy, 30 s left: 100
        game.findViewById(R.id.Change_question).performClick();
        pass(1);
        // Change_question skips one question, so the counter jumps to 3, and the button hides
        // after its single use.
        assertEquals("3", text(game, R.id.qusetion_num));
        assertEquals(View.INVISIBLE, game.findViewById(R.id.Change_question).getVisibility());
        for (int i = 0; i < 8; i++) answer(game, true);
        assertEquals("2", text(game, R.id.live1));      // a life more at the sixth question
        assertTrue(game.findViewById(R.id.Remove_3).isEnabled());      // from the eleventh
        game.findViewById(R.id.Remove_3).performClick();
        pass(1);
        String chosen = dialog(R.id.second_choice);
        ShadowDialog.getLatestDialog().findViewById(R.id.second_choice).performClick();
        // Remove_3 opens a dialog of replacement questions; the chosen one becomes the question on
        // screen, and the button is then disabled.
        assertEquals(chosen, text(game, R.id.text));
        assertFalse(game.findViewById(R.id.Remove_3).isEnabled());
        answer(game, false);
        answer(game, false);
        fragment(game, ExtraLifeDialgFragment.class).getView().findViewById(R.id.exit).performClick();
        assertEquals("900", dialog(R.id.score));
        // Coins are a tenth of the score, 90 of 900, and total_coins goes 500 + 90 = 590. Trophies
        // and ranking both take the 900.
        assertEquals("90", dialog(R.id.coins_num));
        assertEquals(900L, doc("users").get("trophies"));
        assertEquals(900L, doc("users").get("ranking"));
        assertEquals(590L, doc("user_details").get("total_coins"));
    }

    @Test
    public void kingsGameIsForPremiumPlayersWithDoubleAndWithdraw() {
        WelcomeToTheApp home = home(1, 0, 0);
        home.findViewById(R.id.kings).performClick();
        pass(1);
        // Without premium the kings tile fires no intent.
        assertNull(next(home));
        KingsChallange game = game(premium(home), KingsChallange.class, R.id.kings);
        assertEquals("4", text(game, R.id.live1));
        game.findViewById(R.id.Remove_2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        // Remove_2 in the kings game, confirmed through its dialog, takes two of the four lives.
        assertEquals("2", text(game, R.id.live1));
        pass(1);
        answer(game, true);             // easy, 29 s left: 10 × 1, doubled
        game.findViewById(R.id.Change_question).performClick();
        // Here Change_question opens the withdraw dialog with the winnings so far. Its exit
        // credits those 40 jewels (0 to 40) and finishes the game.
        assertEquals("40", dialog(R.id.score));
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertEquals(40L, doc("users").get("jewels"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void theChallengesScreenHandsOnTheMusicSetting() {
        WelcomeToTheApp home = home(1, 0, 0);
        home.findViewById(R.id.music).performClick();    // music off
        home.findViewById(R.id.catego).performClick();
        ChallengesActivity challenges = start(ChallengesActivity.class, next(home));
        pass(3);
        RecyclerView grid = challenges.findViewById(R.id.myRecycler);
        // Each check lets a second pass, so the grid can finish loading while the test waits for
        // its adapter.
        waitFor(() -> {
            pass(1);
            return grid.getAdapter() != null;
        });
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cont).performClick();
        // The music tap on the home screen travels through the challenges grid into the game
        // intent as mute = 1.
        assertEquals(1, next(challenges).getIntExtra("mute", 0));
    }

    @Test
    public void gamesEndWithTheirResultWhenTheQuestionsRunOut() {
        WelcomeToTheApp home = home(1, 0, 10);
        fragment(home, CateogryFragment.class).getView().findViewById(R.id.history).performClick();
        pass(1);
        LivesChallenge lives = start(LivesChallenge.class, next(home));
        waitFor(() -> !text(lives, R.id.choice1).isEmpty());
        answerAll(lives);
        // With few category questions the game ends when they run out, and the result shows the
        // last score on screen.
        assertEquals(text(lives, R.id.livesF), dialog(R.id.score));
        assertEquals(1L, doc("users").get("catMatches"));
        home = premium(home);
        KingsChallange kings = game(home, KingsChallange.class, R.id.kings);
        long jewels = (Long) doc("users").get("jewels");
        answerAll(kings);
        // The kings game credits exactly the winnings shown on screen to jewels when it ends this
        // way.
        assertEquals(jewels + Long.parseLong(text(kings, R.id.lives)), doc("users").get("jewels"));
        home.findViewById(R.id.global_ranking).performClick();
        PrepareToGlobal prepare = start(PrepareToGlobal.class, next(home));
        prepare.findViewById(R.id.cont).performClick();
        GloabalChallange global = start(GloabalChallange.class, next(prepare));
        waitFor(() -> !text(global, R.id.choice1).isEmpty());
        answerAll(global);
        assertEquals(text(global, R.id.lives), dialog(R.id.score));
        // The global game sends its final score to ranking.
        assertEquals(Long.valueOf(text(global, R.id.lives)), doc("users").get("ranking"));
    }

    @Test
    public void aContinuedGameCreditsItsJewelsAndCoinsOnce() {
        WelcomeToTheApp home = home(1, 0, 10);
        LivesChallenge lives = game(home, LivesChallenge.class, R.id.livesF);
        // Four right answers make 300 with the bonus from the third and fourth in a row. The ad
        // life keeps the game going, yet the single jewel is paid once, 10 to 11.
        for (int i = 0; i < 4; i++) answer(lives, true);    // 4 × 50 + 2 × 50
        for (int i = 0; i < 3; i++) answer(lives, false);
        pass(9);                        // the offered ad gives a life
        answer(lives, false);
        assertEquals("300", dialog(R.id.score));
        assertEquals(11L, doc("users").get("jewels"));
        home.findViewById(R.id.global_ranking).performClick();
        PrepareToGlobal prepare = start(PrepareToGlobal.class, next(home));
        prepare.findViewById(R.id.cont).performClick();
        GloabalChallange global = start(GloabalChallange.class, next(prepare));
        waitFor(() -> !text(global, R.id.choice1).isEmpty());
        pass(1);
        answer(global, true);           // easy, 29 s left: 100
        answer(global, false);
        pass(9);
        answer(global, false);
        assertEquals("100", dialog(R.id.score));
        // The global game's 100 pays 10 coins once, 500 + 10 = 510, even though an extra life
        // continued it.
        assertEquals(510L, doc("user_details").get("total_coins"));
    }

    @Test
    public void leftScreensRunNoCountdownOn() {
        WelcomeToTheApp home = home(10, 20000, 0);
        home.findViewById(R.id.Timechallenge).performClick();
        ActivityController<TimeChallenge> time = Robolectric.buildActivity(TimeChallenge.class, next(home)).setup();
        time.get().onBackPressed();
        // After back and destroy, 61 seconds would have ended a running time round, but
        // timeMatches stays 0.
        time.pause().stop().destroy();
        pass(61);
        assertEquals(0L, doc("users").get("timeMatches"));
        home.findViewById(R.id.livesF).performClick();
        ActivityController<LivesChallenge> lives = Robolectric.buildActivity(LivesChallenge.class, next(home)).setup();
        waitFor(() -> !text(lives.get(), R.id.choice1).isEmpty());
        for (int i = 0; i < 3; i++) answer(lives.get(), false);
        pass(1);
        lives.pause().stop().destroy();     // while the extra-life offer counts down
        // The lives screen is destroyed while the extra-life offer counts down; the test passes
        // only if the remaining countdown throws nothing on the dead screen.
        pass(8);
    }

    @Test
    public void aFriendGameShowsBothScoresEndsTheTurnOnTimeAndStopsAtItsEnd() {
        player("Samir", 1, 0, 0);
        List<QuestionSimple> questions = new ArrayList<>();
        for (int i = 0; i < 3; i++) questions.add(new QuestionSimple("q" + i, "تاريخ", "1", "a", "a", "b", "c", false, "d"));
        // The match document is stored directly under the id "room", holding three questions whose
        // choices include "a".
        result(db.collection("matches2").document("room").set(new Match("room", "Samir", "Hala", 0, 0, questions, true, true, "", "", 0, 0)));
        PlayWithFriend game = start(PlayWithFriend.class, new Intent().putExtra("roomId", "room").putExtra("who", "sender").putExtra("mute", 1));
        waitFor(() -> !text(game, R.id.choice1).isEmpty());
        // Every choice reading "a" is tapped as this player's answer.
        for (int id : new int[]{R.id.choice1, R.id.choice2, R.id.choice3, R.id.choice4}) if (text(game, id).equals("a")) game.findViewById(id).performClick();
        // Setting secondPlayerFinished from outside acts as the other player finishing the turn.
        result(db.collection("matches2").document("room").update("secondPlayerFinished", 1));
        pass(2);                        // the turn ends a second after both have finished
        assertEquals("1", text(game, R.id.friend_score));
        assertEquals("q1", text(game, R.id.text));
        // With no answer for 19 seconds the turn times out, and the choices are disabled.
        pass(19);                       // no answer in time
        assertFalse(game.findViewById(R.id.choice1).isEnabled());
        result(db.collection("matches2").document("room").update("secondPlayerFinished", 1));
        pass(2);
        assertEquals("1", dialog(R.id.first_player_score));
        pass(19);
        // After the result dialog the game stops advancing, so firstPlayerFinished is still 0
        // nineteen seconds later.
        assertEquals(0L, (long) result(db.collection("matches2").document("room").get()).getLong("firstPlayerFinished"));
    }
}
