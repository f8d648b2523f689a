/*
 * Drives the challenges screens end to end under Robolectric. Each game test first stores a player
 * and a solved-challenge list in the users_challenges document, then opens the home screen and
 * taps the challenges tile. It then taps a grid cell and the start button in that cell's dialog.
 * The right answer is found by matching the question text and the set of four choices against the
 * Room question tables, so each test can answer right or wrong on purpose. Results are read from
 * the latest dialog, from Ch_list and from the user's jewels. The last test calls the
 * QuestionUtils level pickers directly on a built list.
 */
package com.quadarel.genius.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomDatabase;

import com.quadarel.genius.AppTest;
import com.quadarel.genius.R;
import com.quadarel.genius.WelcomeToTheApp;
import com.quadarel.genius.database.AppDatabase;
import com.quadarel.genius.database.Question;
import com.quadarel.genius.database.QuestionUtils;
import com.quadarel.genius.database.challenges.AppDatabaseC;
import com.quadarel.genius.helper.SoundService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChallengesTest extends AppTest {
    private ChallengesActivity grid;
    /**
     * Sent as the "mute" extra when the home screen starts, so a test must set it before calling
     * grid(). It is 0 unless set; with 1 the time test expects no SoundService to be running.
     */
    private int mute;

    /** Home screen, then its challenges tile: the grid of ch_ad1.json for a player who solved these challenges. */
    private void grid(Long... solved) {
        player("Samir", 3, 100, 700);
        // Stores the solved ids as Ch_list; with no arguments this is an empty list, which the
        // losing tests later compare against.
        result(db.collection("users_challenges").document(uid).set(Collections.singletonMap("Ch_list", Arrays.asList(solved))));
        WelcomeToTheApp home = start(WelcomeToTheApp.class, new Intent().putExtra("Email", uid).putExtra("mute", mute));
        // The tile is tapped only once the player's name has loaded, so the home screen already
        // holds the stored player when it routes to the grid.
        waitFor(() -> "Samir".contentEquals(((TextView) home.findViewById(R.id.name)).getText()));
        home.findViewById(R.id.catego).performClick();
        // Starts the activity from the intent the tile tap fired, then lets six seconds pass so
        // the grid is filled before cell() reads its view holders.
        grid = start(ChallengesActivity.class, next(home));
        pass(6);
    }

    private TextView cell(int n) {
        // n counts from 1, while adapter positions count from 0. RecyclerView returns null for a
        // position without a bound holder, so reading a cell that is not laid out throws here.
        return (TextView) ((RecyclerView) grid.findViewById(R.id.myRecycler)).findViewHolderForAdapterPosition(n - 1).itemView;
    }

    /** Taps challenge n in the grid, then "start" in its dialog, and opens the screen it routes to. */
    private <T extends Activity> T play(int n, Class<T> screen) {
        cell(n).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cont).performClick();
        Intent intent = next(grid);
        // Checks the routing for each number: cells 1 and 2 open ChallengeLives, cell 3 opens
        // ChallengeTime and cell 4 opens ChallangeGloabal.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T game = start(screen, intent);
        // The game is returned only after the first question has filled its choices, so row() and
        // answer() have text to match.
        waitFor(() -> !text(game, R.id.choice1).isEmpty());
        return game;
    }

    private static final int[] CHOICES = {R.id.choice1, R.id.choice2, R.id.choice3, R.id.choice4};

    private static String text(Activity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** The row of the question on screen in the app's question databases: {right answer, picture}. */
    private static String[] row(Activity game) {
        Set<String> choices = new HashSet<>();
        for (int id : CHOICES) choices.add(text(game, id));
        // The challenge database is searched before the general one, and the first matching row
        // wins.
        RoomDatabase[] dbs = {AppDatabaseC.getInstance(game), AppDatabase.getInstance(game)};
        // QuestionTable has no pic column, so its query selects '' as the sixth column. Both
        // queries then have the same shape, and row()[1] is empty for a general question.
        String[] tables = {"pic from QuestionC", "'' from QuestionTable"};
        for (int i = 0; i < 2; i++) {
            try (Cursor c = dbs[i].getOpenHelper().getReadableDatabase().query("select curretAnswer, one, two, three, four, "
                    + tables[i] + " where text=?", new Object[]{text(game, R.id.text)})) {
                while (c.moveToNext()) {
                    // Several rows may share a question text, so the row is picked by its four
                    // choices. Comparing them as a set ignores the order they appear in on screen.
                    if (choices.equals(new HashSet<>(Arrays.asList(c.getString(1), c.getString(2), c.getString(3), c.getString(4)))))
                        return new String[]{c.getString(0), c.getString(5)};
                }
            }
        }
        // Reached when neither database holds the shown question and choices; the question text
        // becomes the failure message.
        throw new AssertionError(text(game, R.id.text));
    }

    /** Answers the questions on screen, rightly or wrongly, a second after each. */
    private static void answer(Activity game, int times, boolean right) {
        for (int i = 0; i < times; i++) {
            String answer = row(game)[0];
            for (int id : CHOICES) {
                // With right true this picks the choice equal to the stored answer. With false it
                // picks the first choice that differs from it. The break keeps it to one tap per
                // question.
                if (text(game, id).equals(answer) == right) {
                    game.findViewById(id).performClick();
                    break;
                }
            }
            // The game waits a second before showing the next question, so row() on the next pass
            // would otherwise read the old one.
            pass(1);
        }
    }

    private String shown(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserting that the dialog is showing makes a dismissed earlier dialog fail the test
        // instead of giving stale text.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private List<?> solved() {
        return (List<?>) result(db.collection("users_challenges").document(uid).get()).get("Ch_list");
    }

    private long jewels() {
        return result(db.collection("users").document(uid).get()).getLong("jewels");
    }

    @Test
    public void gridMarksTheSolvedChallenges() {
        grid(2L);
        // An unsolved cell shows its two-language category label, and the solved cell 2 shows the
        // completed text instead.
        assertEquals("عام\nGeneral", cell(1).getText().toString());
        assertEquals(grid.getString(R.string.challenge_completed), cell(2).getText().toString());
    }

    @Test
    public void tenRightAnswersWinANonChallengeWhichThenStops() {
        grid();
        ChallengeLives game = play(1, ChallengeLives.class);
        answer(game, 10, true);
        pass(1);
        assertEquals("10", shown(R.id.score));
        assertEquals(Collections.singletonList(1L), solved());
        // The jewels rise by the shown score: 100 + 10 = 110.
        assertEquals(110, jewels());
        String score = text(game, R.id.livesF);
        // Five more seconds leave the counter unchanged, which shows the game stopped after the
        // win.
        pass(5);
        assertEquals(score, text(game, R.id.livesF));
        ShadowDialog.getLatestDialog().findViewById(R.id.click_to_claim).performClick();
        assertEquals(WelcomeToTheApp.class.getName(), next(game).getComponent().getClassName());
    }

    @Test
    public void categoryChallengeWonAgainPaysNothing() {
        grid(2L);
        ChallengeLives game = play(2, ChallengeLives.class);
        answer(game, 2, true);
        // After two right answers the latest dialog has no score view yet, so the game is still
        // running; the third answer ends it.
        assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.score));
        answer(game, 1, true);
        assertEquals("0", shown(R.id.score));
        assertEquals(Collections.singletonList(2L), solved());
        // Challenge 2 was already in Ch_list, so the win pays 0, the jewels stay at 100 and the id
        // is not added twice.
        assertEquals(100, jewels());
    }

    @Test
    public void categoryChallengeLostWithTheLives() {
        grid();
        ChallengeLives game = play(2, ChallengeLives.class);
        answer(game, 3, false);
        pass(1);
        assertEquals(game.getString(R.string.lost_home), shown(R.id.exit));
        // Three wrong answers end the game, and nothing is added to Ch_list.
        assertEquals(Collections.emptyList(), solved());
    }

    @Test
    public void timeChallengeReachesItsTarget() {
        grid();
        ChallengeTime game = play(3, ChallengeTime.class);
        // mute is 0 here, so the sound service must be running.
        assertNotNull(service(SoundService.class));
        answer(game, 1, false);
        answer(game, 6, true);
        assertEquals("290", text(game, R.id.livesF));
        answer(game, 1, true);
        // One more right answer reaches the target. The score 15 is also the jewel gain, 100 + 15
        // = 115.
        assertEquals("15", shown(R.id.score));
        assertEquals(Collections.singletonList(3L), solved());
        assertEquals(115, jewels());
    }

    @Test
    public void timeChallengeLostWhenTheTimeRunsOut() {
        mute = 1;
        grid();
        ChallengeTime game = play(3, ChallengeTime.class);
        assertNull(service(SoundService.class));
        answer(game, 5, true);
        // The lost dialog must not show after these 53 seconds, only once two more have passed.
        pass(53);
        assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.exit));
        pass(2);
        assertEquals(game.getString(R.string.lost_home), shown(R.id.exit));
        assertEquals(Collections.emptyList(), solved());
        assertEquals(100, jewels());
    }

    @Test
    public void pictureChallengeShowsEachFlag() {
        grid();
        ChallangeGloabal game = play(4, ChallangeGloabal.class);
        for (int i = 0; i < 10; i++) {
            ImageView pic = game.findViewById(R.id.pic);
            // The pic value from the challenge row is resolved as a drawable name and compared
            // with the resource the ImageView was set from.
            assertEquals(game.getResources().getIdentifier(row(game)[1], "drawable", game.getPackageName()),
                    shadowOf(pic.getDrawable()).getCreatedFromResId());
            answer(game, 1, true);
        }
        pass(1);
        assertEquals("20", shown(R.id.score));
        assertEquals(Collections.singletonList(4L), solved());
    }

    @Test
    public void levelsRiseFromEasyToHardQuestions() {
        List<Question> all = new ArrayList<>();
        // i % 3 + 1 cycles "1", "2", "3", giving 150 questions of each difficulty.
        for (int i = 0; i < 450; i++) all.add(new Question("q" + i, "ذكاء", String.valueOf(i % 3 + 1), "a", "a", "b", "c", "d", false));
        // Each row counts the picked questions of difficulty 1, 2 and 3 for easy, medium, hard and
        // very hard in turn. For example, medium takes 20 of difficulty 1 and 100 of difficulty 2.
        int[][] expected = {{100, 0, 0}, {20, 100, 0}, {0, 100, 20}, {0, 20, 100}};
        QuestionUtils utils = new QuestionUtils(RuntimeEnvironment.getApplication());    // one picker for every level
        for (int level = 0; level < 4; level++) {
            List<Question> picked = level == 0 ? utils.EasyChallenge(all) : level == 1 ? utils.MediumChallenge(all)
                    : level == 2 ? utils.HardChallenge(all) : utils.VeryHardChallenge(all);
            int[] counts = new int[3];
            // Difficulty "1" to "3" maps to index 0 to 2; any other value would throw.
            for (Question q : picked) counts[Integer.parseInt(q.getDifficulty()) - 1]++;
            assertEquals("level " + level, Arrays.toString(expected[level]), Arrays.toString(counts));
        }
    }
}
