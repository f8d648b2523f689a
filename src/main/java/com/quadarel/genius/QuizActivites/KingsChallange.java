/*
 * Runs a timed, four-choice quiz round with lives and a score. onCreate binds the views, shows a
 * loading dialog and starts the 30-second countdown. For category "non" it observes the ViewModel
 * question list, and gameHndling renders that list one index at a time. Each answer click updates
 * lives or TotalScore. reRun then either advances Count after a delay or ends the round, adding
 * TotalScore to the user's jewels in Firestore and showing a result dialog. The timer sets
 * questScore from the time left and the current question's difficulty. Two options let the player
 * cash out at double score or trade two lives for doubled points.
 */
package com.quadarel.genius.QuizActivites;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.SetOptions;
import com.quadarel.genius.R;
import com.quadarel.genius.database.AppDatabase;
import com.quadarel.genius.database.Question;
import com.quadarel.genius.database.QuestionUtils;
import com.quadarel.genius.database.User;
import com.quadarel.genius.database.ViewModel;
import com.quadarel.genius.helper.Preferences;
import com.quadarel.genius.helper.SoundService;
import com.quadarel.genius.helper.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class KingsChallange extends AppCompatActivity{
    private TextView textView, choice1, choice2, choice3, choice4, Lives, QuestScore;
    private String current, cat, SecondToRemove, firstToRemove ;
    private FirebaseFirestore db;
    private List<Question> questionslist = new ArrayList<>();
    private Dialog myDialog, ExtalifeDialog, myDialog2;
    /**
     * Index of the question on screen in questionslist. It also decides when setLives grants a
     * life and which question the timer reads.
     */
    private int Count = 0;
    private FirebaseUser currentUser;
    private MediaPlayer correct1, wrong;
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    private DocumentReference noteRef;
    /**
     * Lives start at four: each wrong answer costs one, the double option costs two, and reaching
     * zero ends the round. TotalScore is the sum of questScore over correct answers.
     */
    private int lives = 4, TotalScore = 0;
    private String Email = "";
    private User MyUser;
    private ImageView Remove2, ChgangeQuestion;
    /**
     * Length of each question's countdown. onTick overwrites it, but restarting the same
     * CountDownTimer reuses its original 30000 ms.
     */
    private long timeLeftInMilliSecond = 30000;
    private TextView live1, questionNum;
    /**
     * oneTime makes getAllQuestions attach its observer once. questScore is what a correct answer
     * earns right now and is recomputed every tick. MusicTrigger comes from the "mute" extra,
     * where 0 means play music.
     */
    private int oneTime = 0, questScore, MusicTrigger = 0;
    boolean one = true;
    boolean two = true;
    boolean rewarded = false;
    private AppDatabase mDb;
    private List<String> list;
    private List<String> list2;
    /**
     * Text shown as the result in the end-of-round dialog for every ending.
     */
    private String result = "انتهى";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences.Companion.setLang(this);
        // The title feature must be requested before setContentView, otherwise
        // requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideView = getWindow().getDecorView();
        // Whenever the system bars come back, for example after a swipe, the immersive flags from
        // hideSystem are applied again.
        hideView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    hideView.setSystemUiVisibility(hideSystem());
                }
            }
        });
        setContentView(R.layout.activity_kings_challange);
        // init must follow setContentView so findViewById finds the views, and it must precede
        // ShowDialog2 because it creates myDialog2.
        init();
        Intent intent = getIntent();
        // The Cat extra is dereferenced below, so the caller must supply it; only "non" loads
        // questions.
        cat = intent.getStringExtra("Cat");
        MusicTrigger = intent.getIntExtra("mute", 0);
        // The loading dialog stays up until gameHndling renders the first question and dismisses
        // it.
        ShowDialog2();
        db = FirebaseFirestore.getInstance();
        currentUser = mAuth.getCurrentUser();
        mAuth = FirebaseAuth.getInstance();
        mDb = AppDatabase.getInstance(getApplicationContext());
        // noteRef is set only for a signed-in user, and both getDataFromDb and updateDatabase use
        // it.
        if (mAuth.getCurrentUser() != null) {
            MyUser = Preferences.Companion.getSavedObjectFromPreference(this, "mPreference", "user", User.class);
            Email = currentUser.getUid();
            noteRef = db.collection("users").document(Email);
        }
        // The timer starts before any question is loaded; until then an empty list gives weight 0
        // and questScore 0.
        setCount();
        ChangeQuesion();
        setRemove2();
        getDataFromDb();
        if (MusicTrigger == 0) {
            startService(new Intent(this, SoundService.class));
        }
        if (cat.equals("non")) {
            getAllQuestions();
        }
    }

    private void getAllQuestions() {
        // Guards against attaching a second observer, which would call gameHndling again for each
        // list change.
        if (oneTime == 0) {
            ViewModel model = ViewModelProviders.of(this).get(ViewModel.class);
            model.getListLiveData().observe(this, new Observer<List<Question>>() {
                @Override
                public void onChanged(List<Question> questions) {
                    QuestionUtils utils = new QuestionUtils(getApplicationContext());
                    new QuestionUtils(getApplicationContext());
                    // getListFor3Lives selects the round's questions from the full list. On a null
                    // result nothing is rendered and the loading dialog remains.
                    questionslist = utils.getListFor3Lives(questions);
                    if (questionslist != null) {
                        // The count is shown only for an instant, since gameHndling replaces it
                        // with the question text in the same call.
                        textView.setText(String.valueOf(questionslist.size()));
                        // Renders questionslist at the current Count. Count starts at 0, so the
                        // first delivery shows the first question.
                        gameHndling();
                    }
                }
            });
            oneTime = 1;

        }
    }

    /**
     * Sets up the cash-out button: tapping it opens the withdraw dialog, then after Utils.delay
     * hides and disables the button and dismisses the loading dialog. Choosing to continue in that
     * dialog shows the button again.
     */
    void ChangeQuesion() {
        ChgangeQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the score as it is at tap time; the dialog doubles it.
                ShowDialogWithdraw(TotalScore);
                Utils.delay(1, new Utils.DelayCallback() {
                    @Override
                    public void afterDelay() {
                        ChgangeQuestion.setVisibility(View.INVISIBLE);
                        ChgangeQuestion.setEnabled(false);
                        myDialog2.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Sets up the double-points button, whose effect and two-life cost are handled in
     * ShowDialogDouble.
     */
    void setRemove2() {
        Remove2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialogDouble();
            }
        });
    }

    /**
     * Loading overlay on the dialog created in init; gameHndling dismisses it.
     */
    public void ShowDialog2() {
        myDialog2.setContentView(R.layout.loading);
        myDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog2.show();
    }
    /**
     * Uses the English layout when the "lng" preference is "EN", otherwise the default one;
     * setLives dismisses the dialog after a delay.
     */
    public void ShowDialogLife() {
        if(Objects.equals(Preferences.Companion.getPref("lng", this), "EN")) {
            ExtalifeDialog.setContentView(R.layout.get_extra_life_en);
        }else {
            ExtalifeDialog.setContentView(R.layout.get_extra_life);
        }
        ExtalifeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ExtalifeDialog.show();
    }

    /**
     * Renders question Count. It reads the text, the four options and the correct answer, shuffles
     * the options into list, resets the backgrounds, applies any extra life, fills the views and
     * rebinds the four click listeners. questionslist must be non-empty and Count a valid index.
     */
    void gameHndling() {

        String Quest = questionslist.get(Count).getText();
        String one = questionslist.get(Count).getOne();
        String two = questionslist.get(Count).getTwo();
        String three = questionslist.get(Count).getThree();
        String four = questionslist.get(Count).getFour();
        // Each click and ShowAnswer compare the chosen option's text with current by string
        // equality.
        current = questionslist.get(Count).getCurretAnswer();
        list = new ArrayList<>();
        list.clear();
        reset();
        // Runs after reRun has advanced Count, so the extra life appears together with the new
        // question.
        setLives();
        list.add(one);
        list.add(two);
        list.add(three);
        list.add(four);
        // Shuffling moves the correct answer between buttons from question to question. list keeps
        // the mapping from button to text, so list.get(0) is choice1's option.
        Collections.shuffle(list);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce2);
        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.lefttoright);
        Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.lefttoright2);
        Animation animation4 = AnimationUtils.loadAnimation(this, R.anim.lefttoright3);
        Animation animation5 = AnimationUtils.loadAnimation(this, R.anim.lefttoright4);
        choice1.startAnimation(animation2);
        choice2.startAnimation(animation3);
        choice3.startAnimation(animation4);
        choice4.startAnimation(animation5);
        textView.startAnimation(animation);
        textView.setText(Quest);
        choice1.setText(list.get(0));
        choice2.setText(list.get(1));
        choice3.setText(list.get(2));
        choice4.setText(list.get(3));
        Lives.setText(String.valueOf(TotalScore));
        // Ends the loading overlay from onCreate or from the cash-out button's delay.
        myDialog2.dismiss();
        // Re-enables the buttons that the previous answer's click disabled.
        choice1.setEnabled(true);
        choice2.setEnabled(true);
        choice3.setEnabled(true);
        choice4.setEnabled(true);
        // Count is zero-based, so the number shown is one higher.
        questionNum.setText(String.valueOf(Count + 1));

        choice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A wrong pick turns this button red, plays the wrong sound and costs a life; a
                // right pick adds the current questScore. Either way ShowAnswer marks the correct
                // button green and reRun moves on.
                if (!list.get(0).equals(current)) {
                    choice1.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_g));
                    wrong.start();
                    lives -= 1;
                    ShowAnswer(current, list);
                    reRun();
                } else {
                    correct1.start();
                    TotalScore += questScore;
                    ShowAnswer(current, list);
                    reRun();
                }
                // Disabling all four buttons blocks a second answer to the same question until
                // gameHndling re-enables them.
                choice1.setEnabled(false);
                choice2.setEnabled(false);
                choice3.setEnabled(false);
                choice4.setEnabled(false);
            }
        });
        choice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!list.get(1).equals(current)) {
                    wrong.start();
                    choice2.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_g));
                    lives -= 1;
                    ShowAnswer(current, list);
                    reRun();
                } else {
                    correct1.start();
                    TotalScore += questScore;
                    ShowAnswer(current, list);
                    reRun();
                }
                choice1.setEnabled(false);
                choice2.setEnabled(false);
                choice3.setEnabled(false);
                choice4.setEnabled(false);
            }
        });
        choice3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!list.get(2).equals(current)) {
                    wrong.start();
                    choice3.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_g));
                    lives -= 1;
                    ShowAnswer(current, list);
                    reRun();
                } else {
                    correct1.start();
                    TotalScore += questScore;
                    ShowAnswer(current, list);
                    reRun();
                }
                choice1.setEnabled(false);
                choice2.setEnabled(false);
                choice3.setEnabled(false);
                choice4.setEnabled(false);
            }
        });
        choice4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!list.get(3).equals(current)) {
                    wrong.start();
                    choice4.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_g));
                    lives -= 1;
                    ShowAnswer(current, list);
                    reRun();
                } else {
                    correct1.start();
                    TotalScore += questScore;
                    ShowAnswer(current, list);
                    reRun();
                }
                choice1.setEnabled(false);
                choice2.setEnabled(false);
                choice3.setEnabled(false);
                choice4.setEnabled(false);
            }
        });
    }

    /**
     * Keeps MyUser in step with the user's Firestore document, so updateDatabase adds jewels to
     * the latest stored value. Scoping the listener to this activity removes it when the activity
     * stops. It needs noteRef, which exists only for a signed-in user.
     */
    void getDataFromDb() {
        noteRef.addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException e) {
                // The stored document replaces MyUser only if it exists and the cached MyUser
                // already has a user name; otherwise the cached value is kept.
                if (documentSnapshot != null && documentSnapshot.exists() && MyUser.getUserName() != null) {
                    MyUser = documentSnapshot.toObject(User.class);
                } else {
                    Log.d("hh", "No such document");
                }
            }
        });
    }

    /**
     * Marks in green every button whose option text equals current. The red mark on a wrong pick
     * is set by the click handler beforehand.
     */
    private void ShowAnswer(String current, List<String> list) {
        if (list.get(0).equals(current)) {
            choice1.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_g));
        }
        if (list.get(1).equals(current)) {
            choice2.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_g));
        }
        if (list.get(2).equals(current)) {
            choice3.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_g));
        }
        if (list.get(3).equals(current)) {
            choice4.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_g));
        }
    }

    /**
     * Restores the neutral background on all four buttons so the previous question's red and green
     * marks do not carry over.
     */
    private void reset() {
        choice1.setBackgroundDrawable(getResources().getDrawable(R.drawable.answer_g));
        choice2.setBackgroundDrawable(getResources().getDrawable(R.drawable.answer_g));
        choice3.setBackgroundDrawable(getResources().getDrawable(R.drawable.answer_g));
        choice4.setBackgroundDrawable(getResources().getDrawable(R.drawable.answer_g));
    }

    /**
     * Runs after every answer and shows the new score and lives. At zero lives it saves the score
     * at once and shows the result dialog after Utils.delay. Otherwise, after the delay, it
     * advances Count and either renders the next question and restarts the timer, or ends the
     * round if the list is used up.
     */
    private void reRun() {
        Lives.setText(String.valueOf(TotalScore));
        live1.setText(String.valueOf(lives));
        if (lives == 0) {
            updateDatabase();
            Utils.delay(1, new Utils.DelayCallback() {
                @Override
                public void afterDelay() {
                    ShowDialog(String.valueOf(TotalScore), result);
                }
            });
        } else {
            Utils.delay(1, new Utils.DelayCallback() {
                @Override
                public void afterDelay() {
                    Count++;
                    // In this branch lives is at least 1, because zero lives took the other branch
                    // and the double option keeps lives above 0, so Count decides. Example: with
                    // 12 questions, answering index 11 makes Count 12 and takes the else branch.
                    if (lives >= 0 && Count < questionslist.size()) {
                        gameHndling();
                        // Cancelling before start discards the old countdown's remaining time, so
                        // the new question gets the full 30 seconds.
                        countDownTimer.cancel();
                        countDownTimer.start();
                    } else {
                        // The last question has been answered: the game ends as on the last life.
                        countDownTimer.cancel();
                        updateDatabase();
                        ShowDialog(String.valueOf(TotalScore), result);
                    }
                }
            });
        }
    }

    /**
     * Adds TotalScore to the cached user's jewels and merges the object into the user document,
     * for example 120 jewels plus a score of 45 gives 165. It writes only for a signed-in user in
     * category "non". It is called where a round ends: at zero lives, after the last question, or
     * on cash-out.
     */
    private void updateDatabase() {

        if (mAuth.getCurrentUser() != null && cat.equals("non")) {
            MyUser.setJewels(MyUser.getJewels() + TotalScore);
            noteRef.set(MyUser, SetOptions.merge());

        }
    }

    /**
     * Shared countdown created in setCount; reRun cancels and restarts it for each new question.
     */
    private CountDownTimer countDownTimer;
    // Grants an extra life at every fifth question, up to question 35.
    private void setLives(){
        // Count is zero-based, so this fires when the sixth question is shown. Lives rise from
        // their current value, for example 3 becomes 4, and the notice closes after Utils.delay.
        if (Count == 5) {
            live1.setText(String.valueOf(++lives));
            ShowDialogLife();
            Utils.delay(1, new Utils.DelayCallback() {
                @Override
                public void afterDelay() {
                    ExtalifeDialog.dismiss();
                }
            });
        }
        if (Count == 10) {
            live1.setText(String.valueOf(++lives));
            ShowDialogLife();
            Utils.delay(1, new Utils.DelayCallback() {
                @Override
                public void afterDelay() {
                    ExtalifeDialog.dismiss();
                }
            });
        }
        if (Count == 15) {
            live1.setText(String.valueOf(++lives));
            ShowDialogLife();
            Utils.delay(1, new Utils.DelayCallback() {
                @Override
                public void afterDelay() {
                    ExtalifeDialog.dismiss();
                }
            });
        }
        if (Count == 20) {
            live1.setText(String.valueOf(++lives));
            ShowDialogLife();
            Utils.delay(1, new Utils.DelayCallback() {
                @Override
                public void afterDelay() {
                    ExtalifeDialog.dismiss();
                }
            });
        }
        if (Count == 25) {
            live1.setText(String.valueOf(++lives));
            ShowDialogLife();
            Utils.delay(1, new Utils.DelayCallback() {
                @Override
                public void afterDelay() {
                    ExtalifeDialog.dismiss();
                }
            });
        }
        if (Count == 30) {
            live1.setText(String.valueOf(++lives));
            ShowDialogLife();
            Utils.delay(1, new Utils.DelayCallback() {
                @Override
                public void afterDelay() {
                    ExtalifeDialog.dismiss();
                }
            });
        }
        if (Count == 35) {
            live1.setText(String.valueOf(++lives));
            ShowDialogLife();
            Utils.delay(1, new Utils.DelayCallback() {
                @Override
                public void afterDelay() {
                    ExtalifeDialog.dismiss();
                }
            });
        }
    }
    /**
     * Builds the end-of-round dialog in the language from the "lng" preference. It stops the
     * background music, shows Score and result, and makes the exit button leave the activity. It
     * reuses myDialog, so it replaces whatever layout the withdraw or double dialog put there.
     */
    public void ShowDialog(String Score, String result) {
        if(Objects.equals(Preferences.Companion.getPref("lng", this), "EN")) {
            myDialog.setContentView(R.layout.popup_result_kings_en);
        }else {
            myDialog.setContentView(R.layout.popup_result_kings);
        }
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        stopService(new Intent(this, SoundService.class));
        Button button =  myDialog.findViewById(R.id.exit);
        TextView textView = myDialog.findViewById(R.id.score);
        TextView textResult = myDialog.findViewById(R.id.textresult);
        ImageView imageView = myDialog.findViewById(R.id.doyo);
        // Copies the window's current attributes, then widens the dialog to the full screen width
        // with its height fitted to the content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = myDialog.getWindow();
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        textView.setText(Score);
        textResult.setText(result);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelcomeToApp();
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * Leaves this screen by back navigation, which finishes the activity since onBackPressed is
     * not overridden here.
     */
    void WelcomeToApp() {
        onBackPressed();
    }

    /**
     * Binds the views and creates the dialogs and sound players. Every other method depends on
     * these fields, so this runs right after setContentView.
     */
    private void init() {
        myDialog2 = new Dialog(this);
        mDb = AppDatabase.getInstance(getApplicationContext());
        mAuth = FirebaseAuth.getInstance();
        QuestScore = findViewById(R.id.Added);
        correct1 = MediaPlayer.create(this, R.raw.correct);
        wrong = MediaPlayer.create(this, R.raw.wrong);
        myDialog = new Dialog(this);
        ExtalifeDialog = new Dialog(this);
        textView = findViewById(R.id.text);
        choice1 = findViewById(R.id.choice1);
        choice2 = findViewById(R.id.choice2);
        choice3 = findViewById(R.id.choice3);
        choice4 = findViewById(R.id.choice4);
        Lives = findViewById(R.id.lives);
        live1 = findViewById(R.id.live1);
        // Shows the starting four lives before any question loads.
        live1.setText(String.valueOf(lives));
        Remove2 = findViewById(R.id.Remove_2);
        ChgangeQuestion = findViewById(R.id.Change_question);
        questionNum = findViewById(R.id.qusetion_num);
    }

    /**
     * Creates and starts one 30-second countdown that ticks every second. Each tick turns the
     * current question's difficulty into a weight, "1" to "3" or 0 for anything else, and doubles
     * it when the double option is active. It then sets questScore from the time left. Example:
     * difficulty "3" with 22 s left gives 8 × 3 = 24, or 48 when doubled.
     */
    private void setCount() {
         countDownTimer = new CountDownTimer(timeLeftInMilliSecond, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMilliSecond = millisUntilFinished;
                // Integer division floors the time, so 24.9 s left counts as 24 and falls in the
                // 8× band.
                long seconds = millisUntilFinished / 1000;
                int weight = 0;
                if (questionslist.size() > 0) {
                    // Reads the question at Count, so once reRun advances Count the next tick
                    // already uses the new question's difficulty.
                    if (questionslist.get(Count).getDifficulty().equals("1")) {
                        weight = 1;
                    }
                    if (questionslist.get(Count).getDifficulty().equals("2")) {
                        weight = 2;
                    }
                    if (questionslist.get(Count).getDifficulty().equals("3")) {
                        weight = 3;
                    }
                } else {
                    weight = 0;
                }
                if(doubled){
                    weight = weight * 2;
                }
                // The faster the answer, the higher the multiplier for the question's difficulty.
                if (seconds > 24) {
                    questScore = 10 * weight;
                    QuestScore.setText("+" + String.valueOf(questScore));
                }
                if (seconds <= 24 && seconds > 19) {
                    questScore = 8 * weight;
                    QuestScore.setText("+" + String.valueOf(questScore));
                }
                if (seconds <= 19 && seconds > 13) {
                    questScore = 5 * weight;
                    QuestScore.setText("+" + String.valueOf(questScore));
                }
                if (seconds <= 13) {
                    questScore = 2 * weight;
                    QuestScore.setText("+" + String.valueOf(questScore));
                }
            }
            // When the countdown ends nothing happens: the question stays open, and a correct
            // answer still earns the last value, 2 × weight.
            @Override
            public void onFinish() {
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Music stops whenever the activity leaves the screen and is started again only from onCreate.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopService(new Intent(this, SoundService.class));
    }

    private View hideView;

    /**
     * Flags for sticky immersive mode: the status and navigation bars are hidden, and the layout
     * is drawn behind them and kept stable when they briefly appear.
     */
    private int hideSystem() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the flags when focus returns, for example after a dialog closes.
        if (hasFocus) {
            hideView.setSystemUiVisibility(hideSystem());
        }
    }

    /**
     * Offers to end the round with the score doubled. Accepting sets TotalScore to Score × 2,
     * passes it to updateDatabase and leaves; for example, 40 is shown and stored as 80. Declining
     * shows the cash-out button again, which ChangeQuesion had hidden. Like the other dialogs, it
     * stops the music.
     */
    public void ShowDialogWithdraw(int Score) {
        if(Objects.equals(Preferences.Companion.getPref("lng", this), "EN")) {
            myDialog.setContentView(R.layout.popup_withdraw_kings_en);
        }else {
            myDialog.setContentView(R.layout.popup_withdraw_kings);
        }
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        stopService(new Intent(this, SoundService.class));
        final Button button = myDialog.findViewById(R.id.exit);
        final TextView textView = myDialog.findViewById(R.id.score);
        final Button button2 = myDialog.findViewById(R.id.exit2);
        ImageView imageView = myDialog.findViewById(R.id.doyo);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = myDialog.getWindow();
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // Computed from the score at the time the dialog opens, not from later answers.
        final int doubledScore = Score * 2;
        textView.setText(String.valueOf(doubledScore));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TotalScore = doubledScore;
                updateDatabase();
                WelcomeToApp();
                myDialog.dismiss();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChgangeQuestion.setVisibility(View.VISIBLE);
                ChgangeQuestion.setEnabled(true);
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }
    int NumOfR = 1;
    /**
     * Set by the double option for the rest of the round; onTick reads it every second.
     */
    boolean  doubled = false;
    /**
     * Kept so the Toast inside the anonymous listener gets the activity as its Context, since this
     * would refer to the listener.
     */
    KingsChallange activity = this;
    /**
     * Offers doubled points in exchange for two lives. Accepting needs more than two lives, so 4
     * becomes 2; it then sets doubled and hides the button for the rest of the round. With two or
     * fewer lives a toast appears and the dialog stays open. Declining leaves the button
     * available.
     */
    public void ShowDialogDouble() {
        if(Objects.equals(Preferences.Companion.getPref("lng", this), "EN")) {
            myDialog.setContentView(R.layout.popup_double_kings_en);
        }else {
            myDialog.setContentView(R.layout.popup_double_kings);
        }
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        stopService(new Intent(this, SoundService.class));
        final Button button = myDialog.findViewById(R.id.exit);
        final Button button2 = myDialog.findViewById(R.id.exit2);
        final ImageView imageView = myDialog.findViewById(R.id.doyo);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = myDialog.getWindow();
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The strict check keeps lives at 1 or more after paying, so the purchase on its
                // own never ends the round.
                if(lives > 2) {
                    doubled = true;
                    lives=lives-2;
                    live1.setText(String.valueOf(lives));
                    Remove2.setVisibility(View.INVISIBLE);
                    Remove2.setEnabled(false);
                    myDialog.dismiss();
                } else{
                    Toast.makeText(activity, "يجيب ان يكون لديك اكثر من محاولتين", Toast.LENGTH_SHORT).show();
                }

            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Remove2.setVisibility(View.VISIBLE);
                Remove2.setEnabled(true);
                myDialog.dismiss();
            }
        });

        myDialog.show();
    }
}
