/*
 * Runs one timed challenge: a countdown started in onCreate, questions picked from the shared
 * ViewModel list by the "level" extra, and a score that each answer moves up by 50 or down by 10.
 * Reaching "target" ends the game as a win. Running out of time or out of questions ends it as a
 * loss. Both endings go through result, which sets finished and stops the timer and the music, so
 * a pending delayed step does nothing afterwards. Whether the reward is paid depends on "Ch_list"
 * in users_challenges, read once at start into solved.
 */
package com.quadarel.genius.challenges;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quadarel.genius.R;
import com.quadarel.genius.database.Question;
import com.quadarel.genius.database.QuestionUtils;
import com.quadarel.genius.database.ViewModel;
import com.quadarel.genius.helper.Preferences;
import com.quadarel.genius.helper.SoundService;
import com.quadarel.genius.helper.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Time challenge: reach the target score before the time (in seconds) runs out. Questions come
 * from the main database, picked by the challenge level. The reward is paid once per challenge.
 */
public class ChallengeTime extends AppCompatActivity {
    private TextView textView, Score;
    private final TextView[] choices = new TextView[4];
    private List<Question> questionslist = new ArrayList<>();
    private List<String> list;
    /**
     * Count indexes questionslist; TotalScore can go below zero, since each wrong answer takes 10.
     */
    private int Count = 0, TotalScore = 0, Reward, challengeNum, Level, ScoreToReach;
    /**
     * solved is true when challengeNum is already in Ch_list or after a win here; finished is set
     * by result and blocks the delayed next question.
     */
    private boolean solved, finished;
    private CountDownTimer countDownTimer;
    private FirebaseFirestore db;
    private String Email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences.Companion.setLang(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Objects.equals(Preferences.Companion.getPref("lng", this), "EN"))
            setContentView(R.layout.activity_time_challenge_en);
        else
            setContentView(R.layout.activity_time_challenge);

        Intent i = getIntent();
        // Defaults when an extra is missing: 60 seconds, target 100, reward 0, level 0, challenge
        // number 0.
        int time = i.getIntExtra("time", 60);
        ScoreToReach = i.getIntExtra("target", 100);
        Reward = i.getIntExtra("reward", 0);
        Level = i.getIntExtra("level", 0);
        challengeNum = i.getIntExtra("ch_num", 0);

        textView = findViewById(R.id.text);
        Score = findViewById(R.id.livesF);
        choices[0] = findViewById(R.id.choice1);
        choices[1] = findViewById(R.id.choice2);
        choices[2] = findViewById(R.id.choice3);
        choices[3] = findViewById(R.id.choice4);
        ((TextView) findViewById(R.id.cat)).setText(i.getStringExtra("title").replace("\n", " "));
        Score.setText("0");

        db = FirebaseFirestore.getInstance();
        Email = FirebaseAuth.getInstance().getCurrentUser().getUid();
        db.collection("users_challenges").document(Email).get().addOnSuccessListener(doc -> {
            // Firestore returns whole numbers as Long, hence the List<Long> cast; a missing
            // document or field leaves solved false.
            List<Long> Challenges = (List<Long>) doc.get("Ch_list");
            if (Challenges != null)
                for (long index : Challenges) if (index == challengeNum) solved = true;
        });

        // Music plays unless the "mute" extra is non-zero.
        if (i.getIntExtra("mute", 0) == 0) startService(new Intent(this, SoundService.class));
        ViewModelProviders.of(this).get(ViewModel.class).getListLiveData().observe(this, questions -> {
            // The LiveData can emit again when the database changes; once questions are picked,
            // later emissions are ignored so the game does not restart.
            if (!questionslist.isEmpty()) return;
            QuestionUtils rQuestion = new QuestionUtils(getApplicationContext());
            if (Level == 0) questionslist = rQuestion.EasyChallenge(questions);
            if (Level == 1) questionslist = rQuestion.MediumChallenge(questions);
            if (Level == 2) questionslist = rQuestion.HardChallenge(questions);
            if (Level == 3) questionslist = rQuestion.VeryHardChallenge(questions);
            gameHndling();
        });

        // time * 1000L is computed as a long, so a large "time" does not overflow int; the timer
        // ticks each second, showing the whole seconds left on textView8, and calls ShowDialog at
        // zero.
        countDownTimer = new CountDownTimer(time * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ((TextView) findViewById(R.id.textView8)).setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                ShowDialog();
            }
        }.start();
    }

    void gameHndling() {
        Question question = questionslist.get(Count);
        list = new ArrayList<>();
        list.add(question.getOne());
        list.add(question.getTwo());
        list.add(question.getThree());
        list.add(question.getFour());
        // The four choices are shuffled, so answer finds the right one by comparing text, not
        // position.
        Collections.shuffle(list);
        textView.setText(question.getText());
        for (int x = 0; x < 4; x++) {
            final int pos = x;
            choices[x].setBackgroundResource(R.drawable.first_answer);
            choices[x].setText(list.get(x));
            choices[x].setEnabled(true);
            // Each button captures its own pos together with this question's correct answer, so a
            // click is checked against the question it was shown for.
            choices[x].setOnClickListener(v -> answer(pos, question.getCurretAnswer()));
        }
    }

    private void answer(int pos, String current) {
        // Disabling every button first stops a second tap from scoring the same question twice;
        // each choice whose text equals the correct answer is marked right.
        for (int x = 0; x < 4; x++) {
            choices[x].setEnabled(false);
            if (list.get(x).equals(current)) choices[x].setBackgroundResource(R.drawable.right_answer2);
        }
        // Example with target 100: right, wrong, right, right gives 50, 40, 90, 140, and the
        // fourth answer wins.
        if (list.get(pos).equals(current)) TotalScore += 50;
        else {
            choices[pos].setBackgroundResource(R.drawable.wrong_answer2);
            TotalScore -= 10;
        }
        Score.setText(String.valueOf(TotalScore));
        // A win shows its dialog at once; otherwise the next step runs through Utils.delay, and
        // answering the last question below the target ends the game as a loss.
        if (TotalScore >= ScoreToReach) ShowDialogWin();
        else Utils.delay(1, () -> {
            if (finished) return;
            Count++;
            if (Count < questionslist.size()) gameHndling();
            else ShowDialog();
        });
    }

    private void ShowDialogWin() {
        // Replaying a challenge already solved shows a reward of 0 and writes nothing.
        if (solved) Reward = 0;
        else {
            // arrayUnion adds challengeNum only if absent, and increment adds to jewels on the
            // server, so neither write depends on a value read earlier.
            db.collection("users_challenges").document(Email).update("Ch_list", FieldValue.arrayUnion(challengeNum));
            db.collection("users").document(Email).update("jewels", FieldValue.increment(Reward));
            // Set so a later win in this activity cannot pay again.
            solved = true;
        }
        Dialog dialog = result(R.layout.popup_result_challenge);
        ((TextView) dialog.findViewById(R.id.score)).setText(String.valueOf(Reward));
        dialog.findViewById(R.id.click_to_claim).setOnClickListener(v -> finish());
    }

    private void ShowDialog() {
        result(R.layout.popup_result2).findViewById(R.id.exit).setOnClickListener(v -> finish());
    }

    private Dialog result(int layout) {
        // finished stops the delayed step in answer from loading another question once a dialog is
        // up.
        finished = true;
        countDownTimer.cancel();
        stopService(new Intent(this, SoundService.class));
        Dialog dialog = new Dialog(this);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Not cancelable, so the only way out is the dialog's button, which finishes the activity.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Music stops when the screen leaves view; it is started again only in onCreate.
        stopService(new Intent(this, SoundService.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer from calling ShowDialog after the activity is destroyed
        // when the game was left before it ended.
        countDownTimer.cancel();
    }
}
