/*
 * Runs a three-lives quiz round inside an Android activity. onCreate builds the views and starts a
 * 30-second countdown whose ticks set how many points the current question is worth. It also
 * observes Room question lists through view models, and when a list arrives gameHndling shows the
 * question at Count and wires the four answer buttons. Each answer updates lives, score and streak
 * and calls reRun, which either moves Count on and restarts the timer, or ends the game by writing
 * jewels and stats to the user's Firestore document and showing a result dialog. A loaded rewarded
 * interstitial ad can grant one more life, through either the extra-life dialog or the result
 * dialog. An interstitial shown on exit leads back to the welcome screen.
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
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.quadarel.genius.R;
import com.quadarel.genius.WelcomeToTheApp;
import com.quadarel.genius.database.AppDatabase;
import com.quadarel.genius.database.AppExecutors;
import com.quadarel.genius.database.Question;
import com.quadarel.genius.database.QuestionUtils;
import com.quadarel.genius.database.User;
import com.quadarel.genius.database.ViewModel;
import com.quadarel.genius.database.getQuestionByCatFactory;
import com.quadarel.genius.database.getQuestionByLevelFactory;
import com.quadarel.genius.database.getQuestionsByCat;
import com.quadarel.genius.database.getQuestionsByLevel;
import com.quadarel.genius.dialogs.ExtraLifeDialgFragment;
import com.quadarel.genius.helper.Preferences;
import com.quadarel.genius.helper.SoundService;
import com.quadarel.genius.helper.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Listens to the extra-life dialog: its positive button plays the rewarded ad and its negative
 * button shows the final result.
 */
public class LivesChallenge extends AppCompatActivity implements ExtraLifeDialgFragment.onPositiveClickListenerHelper, ExtraLifeDialgFragment.onNegativeClickListener {

    /**
     * Questions for this game, filled by the LiveData observers and read at index Count by
     * gameHndling, reRun and the favourite copy.
     */
    private List<Question> questionslist = new ArrayList<>();
    /**
     * Index of the question on screen; only reRun increments it, and the game ends once it reaches
     * the list size.
     */
    private int Count = 0;
    /**
     * State of the favourite toggle: 0 means not marked and 1 means marked. It is kept in step
     * with Favo and set back to 0 after the question is saved.
     */
    private int change = 0;
    /**
     * Lives here is the text view that shows TotalScore, not the remaining lives; those are shown
     * by the live1 and live2 icons.
     */
    private TextView textView, choice1, choice2, choice3, choice4, Cat, Lives;
    private MediaPlayer correct1, wrong;
    private CountDownTimer countDownTimer;
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    private Dialog myDialog;
    private InterstitialAd mInterstitialAd;
    /**
     * Non-null only while a loaded rewarded ad has not been used; reRun and ShowDialog check it
     * before offering a life.
     */
    private RewardedInterstitialAd rewardedInterstitialAd;
    private AppDatabase mDb;
    /**
     * User cached in preferences; updateDatabase edits it and writes it back to Firestore, so it
     * must be set whenever a user is signed in.
     */
    private User MyUser;
    /**
     * Stats read from the Firestore user document in getDataFromDb; they stay 0 until that read
     * succeeds, so an earlier game over compares against 0.
     */
    private int MaxClassic, TotalClassic, MaxCat, TotalCat;
    /**
     * Remaining lives: a wrong answer lowers it, reRun ends the game at 0, and an earned ad reward
     * raises it by one.
     */
    private int lives = 3;
    /**
     * Score of this game; jewels are always derived from it as TotalScore / 200, rounded down.
     */
    private int TotalScore = 0;
    private String Email = "";
    private TextView favo;
    private ImageView live1, live2;
    /**
     * Points the current question is worth if answered now, set on each countdown tick to 50, 40,
     * 25 or 10.
     */
    private int questScore;
    private TextView QuestScore;
    /**
     * Length of each question's countdown. onTick overwrites it with the time left, but the timer
     * keeps the 30000 it was built with, so every restart counts from 30 seconds again.
     */
    private long timeLeftInMilliSecond = 30000;
    /**
     * Streak counter: each correct answer lowers it by one and a wrong one sets it back to 2.
     * reRun adds a 50-point bonus while it is below 0, so going 2, 1, 0, -1 the third correct
     * answer in a row earns the bonus. It is not reset after a bonus, so every later correct
     * answer in the same streak earns 50 as well.
     */
    private int ThreeInRow = 2;
    /**
     * Set when the user marks the current question as favourite; reRun saves the question after
     * the answer and clears the flag.
     */
    private Boolean Favo = false;
    View hideView;
    /**
     * Guards the question observers, so only the first call to getQuestionsByCat or
     * getAllQuestions registers one.
     */
    private int oneTime = 0;
    private String diff;
    /**
     * Value of the "mute" intent extra; 0 starts the background music service.
     */
    int MusicTrigger = 0;
    boolean ShowIndustial = true;
    /**
     * True once an ad has granted an extra life; updateDatabase then skips adding to totals and
     * match counts a second time.
     */
    boolean rewarded = false;
    /**
     * Jewels already credited in this game, so a game over after an extra life adds only the rest.
     */
    int creditedJewels = 0;
    List<String> list;
    String current;
    String cat;
    FirebaseFirestore db;

    LivesChallenge activity = this;
    boolean test = true;
    String rewardedTestId = "ca-app-pub-3940256099942544/5354046379";
    String rewardedRealId = "YOUR_REWARDED_AD_UNIT_ID";
    String rewardedId = "";
    private Boolean timerRunnig;
    private RewardedAd rewardedAd;
    private void initRewardedVideo() {

    }

    /**
     * Starts a game with three lives; the time left when answering decides the points of a question
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences.Companion.setLang(LivesChallenge.this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideView = getWindow().getDecorView();
        hideView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE)
                            hideView.setSystemUiVisibility(hideSystem());
                    }
                });
        // setContentView has to come before init, because init's findViewById calls need the
        // inflated layout.
        setContentView(R.layout.activity_lives_challenge);
        init();


        //Get Cat From Intent
        Intent intent = this.getIntent();
        // Cat must be present: "non" means all questions and any other value is a category name. A
        // missing extra makes the equals call further down throw.
        cat = intent.getStringExtra("Cat");
        MusicTrigger = intent.getIntExtra("mute", 0);
        // Ads are set up only when the "ads" extra is 0 or absent. Otherwise the ad fields stay
        // null, so no extra life is offered and exit goes straight back.
        if (intent.getIntExtra("ads",0) == 0) {
            initAds();
            initAdMob();
        } else {
            Log.d("xxx", "onCreate: this user is premium");
        }
        db = FirebaseFirestore.getInstance();
        favo = findViewById(R.id.textView4);
        currentUser = mAuth.getCurrentUser();
        mAuth = FirebaseAuth.getInstance();
        mDb = AppDatabase.getInstance(getApplicationContext());
        // Stats need a signed-in user: the cached User from preferences is the object that gets
        // updated, and the Firestore document keyed by the uid is read to fill the max and total
        // fields.
        if (mAuth.getCurrentUser() != null) {
            MyUser = Preferences.Companion.getSavedObjectFromPreference(LivesChallenge.this, "mPreference", "user", User.class);
            Email = currentUser.getUid();
            noteRef = db.collection("users").document(Email);
            getDataFromDb();
        }


        // The countdown starts here, before any question list has arrived, so the first question's
        // time runs from activity creation.
        setCount();


        if (MusicTrigger == 0) {
            startService(new Intent(this, SoundService.class));
        }

        getQuestionsBylevel(true);
        // "non" loads the full question set; any other value filters by that category.
        if (cat.equals("non"))
            getAllQuestions();
        else
            getQuestionsByCat(cat);
        // The favourite button only toggles the flag and its icon; the question itself is saved to
        // Firestore in reRun once an answer has been given.
        favo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (change == 0) {
                    Favo = true;
                    favo.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_to_fav_bl));
                    change = 1;
                } else if (change == 1) {
                    favo.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_to_fav));
                    Favo = false;
                    change = 0;
                }

            }
        });

    }

    ExtraLifeDialgFragment extraLifeDialgFragment;

    /**
     * Offers an extra life; the fragment calls back onLifePositiveButtonClicked or
     * onLifeNegativeButtonClicked.
     */
    private void startExtraLifeDialog() {
        extraLifeDialgFragment = ExtraLifeDialgFragment.newInstance("");
        extraLifeDialgFragment.show(getSupportFragmentManager(), "");

    }

    private void getQuestionsByCat(String Category) {

        // LiveData can emit again when the table changes. Each emission rebuilds questionslist and
        // shows the question at the current Count again, with its answers reshuffled.
        if (oneTime == 0) {
            getQuestionsByCat getQuestionsByCat = ViewModelProviders.of(this, new getQuestionByCatFactory(mDb, Category)).get(com.quadarel.genius.database.getQuestionsByCat.class);
            getQuestionsByCat.getQuestion().observe(this, new Observer<List<Question>>() {
                @Override
                public void onChanged(List<Question> questions) {
                    QuestionUtils questionUtils = new QuestionUtils(getApplicationContext());
                    Log.d("TAG123", "onChanged: " + questions.size());
                    // The list comes from QuestionUtils.getListForTimeChallenge; if that returns
                    // null, nothing is shown.
                    questionslist = questionUtils.getListForTimeChallenge(questions);

                    if (questionslist != null) {
                        textView.setText(String.valueOf(questionslist.size()));
                        gameHndling();
                    }
                }
            });
            oneTime = 1;
        }
    }

    private void getQuestionsBylevel(Boolean state) {

        getQuestionsByLevel getQuestions = ViewModelProviders.of(this, new getQuestionByLevelFactory(mDb, state)).get(com.quadarel.genius.database.getQuestionsByLevel.class);
        getQuestions.getQuestion().observe(this, new Observer<List<Question>>() {

            @Override
            public void onChanged(@Nullable List<Question> taskEntries) {

                if (taskEntries != null) {
                    for (int i = 0; i < taskEntries.size(); i++) {
                        Question question = taskEntries.get(i);
                    }
                }
            }
        });

    }

    private void getAllQuestions() {
        if (oneTime == 0) {
            ViewModel viewModel = ViewModelProviders.of(this).get(ViewModel.class);
            LiveData<List<Question>> liveData = viewModel.getListLiveData();
            liveData.observe(this, new Observer<List<Question>>() {

                @Override
                public void onChanged(@Nullable List<Question> taskEntries) {

                    QuestionUtils questionUtils = new QuestionUtils(getApplicationContext());

                    // This loop only logs the text of questions in one category and leaves the
                    // list unchanged. It runs before any null check, so a null emission would
                    // throw here.
                    for (Question q : taskEntries) {
                        if(q.getCategory().equals("ذكاء")){
                            Log.d("ExoPlayerLib", "onChanged: "+q.getText());
                        }
                    }

                    // Unlike the category path, the full set goes through getListFor3Lives.
                    questionslist = questionUtils.getListFor3Lives(taskEntries);
                    if (questionslist != null) {
                        textView.setText(String.valueOf(questionslist.size()));
                        gameHndling();
                    }
                }
            });
            oneTime = 1;
        }
    }

    /**
     * Shows the current question with its shuffled answers;
     * long questions get a smaller text size
     */
    void gameHndling() {
        // Requires Count to be a valid index; reRun checks it against the list size before
        // calling. Questions over 100 characters are drawn at 18sp.
        if (questionslist.get(Count).getText().length() > 100)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        String textString = questionslist.get(Count).getText();
        String chs1 = questionslist.get(Count).getOne();
        String chs2 = questionslist.get(Count).getTwo();
        String chs3 = questionslist.get(Count).getThree();
        String chs4 = questionslist.get(Count).getFour();
        // current holds the correct answer text. Buttons are judged by comparing their shown text
        // with it, so the correct answer must exactly match one of the four choices.
        current = questionslist.get(Count).getCurretAnswer();
        list = new ArrayList<>();
        list.clear();
        // Clears the previous question's green and red backgrounds before the new answers appear.
        reset();
        list.add(chs1);
        list.add(chs2);
        list.add(chs3);
        list.add(chs4);


        // Shuffling moves the correct answer to a different button each time; list keeps this
        // order, so button n is judged by list.get(n - 1).
        Collections.shuffle(list);
        Animation animation = AnimationUtils.loadAnimation(LivesChallenge.this, R.anim.bounce2);
        Animation animation1 = AnimationUtils.loadAnimation(LivesChallenge.this, R.anim.lefttoright);
        Animation animation2 = AnimationUtils.loadAnimation(LivesChallenge.this, R.anim.lefttoright2);
        Animation animation3 = AnimationUtils.loadAnimation(LivesChallenge.this, R.anim.lefttoright3);
        Animation animation4 = AnimationUtils.loadAnimation(LivesChallenge.this, R.anim.lefttoright4);

        choice1.startAnimation(animation1);
        choice2.startAnimation(animation2);
        choice3.startAnimation(animation3);
        choice4.startAnimation(animation4);
        textView.startAnimation(animation);

        textView.setText(textString);
        choice1.setText(list.get(0));
        choice2.setText(list.get(1));
        choice3.setText(list.get(2));
        choice4.setText(list.get(3));
        // The score view is refreshed for every new question.
        Lives.setText(String.valueOf(TotalScore));
        // The buttons are enabled again here after the previous answer disabled them.
        choice1.setEnabled(true);
        choice2.setEnabled(true);
        choice3.setEnabled(true);
        choice4.setEnabled(true);
        Cat.setText(questionslist.get(Count).getCategory());

        // All four handlers follow the same steps for their slot. A wrong pick paints itself red,
        // costs a life and resets the streak; a right pick adds questScore and lowers ThreeInRow.
        // Both reveal the correct answer and hand off to reRun. Listeners are replaced for every
        // question, and all four buttons are then disabled so only one answer counts.
        choice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!list.get(0).equals(current)) {
                    choice1.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer2));
                    wrong.start();
                    lives--;
                    ThreeInRow = 2;
                    ShowAnswer(current, list);
                    reRun();
                } else {
                    correct1.start();
                    TotalScore += questScore;
                    ThreeInRow--;
                    ShowAnswer(current, list);
                    reRun();
                }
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
                    ThreeInRow = 2;

                    choice2.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer2));
                    lives--;
                    ShowAnswer(current, list);
                    reRun();
                } else {
                    ThreeInRow--;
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
                    ThreeInRow = 2;

                    choice3.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer2));
                    lives--;
                    ShowAnswer(current, list);
                    reRun();
                } else {
                    correct1.start();
                    ThreeInRow--;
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
                    ThreeInRow = 2;

                    choice4.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer2));
                    lives--;
                    ShowAnswer(current, list);
                    reRun();
                } else {
                    correct1.start();
                    TotalScore += questScore;
                    ThreeInRow--;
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
     * This method finds the correct answer and paints it green
     *
     * @param cs  is a correct answer
     * @param lst is a list of answers
     */
    private void ShowAnswer(String cs, List<String> lst) {
        // Each slot is checked on its own, so if two choices share the correct text, both turn
        // green.
        if (lst.get(0).equals(cs))
            choice1.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_answer2));

        if (lst.get(1).equals(cs))
            choice2.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_answer2));

        if (lst.get(2).equals(cs))
            choice3.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_answer2));

        if (lst.get(3).equals(cs))
            choice4.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_answer2));
    }

    /**
     * Logic resets answers every time a new question appears
     */
    private void reset() {
        choice1.setBackgroundDrawable(getResources().getDrawable(R.drawable.first_answer));
        choice2.setBackgroundDrawable(getResources().getDrawable(R.drawable.first_answer));
        choice3.setBackgroundDrawable(getResources().getDrawable(R.drawable.first_answer));
        choice4.setBackgroundDrawable(getResources().getDrawable(R.drawable.first_answer));
    }

    /**
     * Each of the answers I specified on it, if the user enters the correct answer to three questions in a row, he will get the amount added to him
     */
    private void reRun() {
        // The bonus check runs before the score is shown. A wrong answer has already set
        // ThreeInRow to 2, so it never gets the bonus. Example: three correct answers at 50 each
        // give 50 + 50 + 50 + 50 = 200.
        if (ThreeInRow < 0)
            TotalScore += 50;
        Lives.setText(String.valueOf(TotalScore));
        setLives();
        // At 0 lives the result is stored before any extra life is offered, so jewels and stats
        // are saved even if the game then continues. updateDatabase counts what it already
        // credited, so a later second call does not add it again.
        if (lives == 0) {
            updateDatabase();

            Utils.delay(1, new Utils.DelayCallback() {
                @Override
                public void afterDelay() {
                    // With a rewarded ad loaded, the extra-life dialog comes first. Otherwise the
                    // result dialog shows straight away with TotalScore / 200 jewels; for example,
                    // 650 points give 3.
                    if (rewardedInterstitialAd != null) {
                        startExtraLifeDialog();
                    } else {
                        int jewels = TotalScore / 200;
                        ShowDialog(String.valueOf(TotalScore), String.valueOf(jewels));
                    }
                }
            });
        } else {
            Utils.delay(1, new Utils.DelayCallback() {
                @Override
                public void afterDelay() {
                    // The favourite copy is built from the current question before Count moves on;
                    // its fourth choice is stored as an empty string. It is written only for a
                    // signed-in user.
                    if (Favo) {
                        Question question = questionslist.get(Count);
                        Question newQuestion = new Question(question.getText(), question.getCategory()
                                , question.getDifficulty(), question.getCurretAnswer(), question.getOne(),
                                question.getTwo(), question.getThree(), "", true);
                        if (mAuth.getCurrentUser() != null) {
                            noteRef.collection("Favorite").add(newQuestion);

                        }
                        Favo = false;
                        favo.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_to_fav));

                        change = 0;
                    }
                    // After an extra life, reRun arrives here with lives at 1, so the question
                    // that cost the last life is skipped and play continues with the next one.
                    Count++;
                    // Next question and a fresh 30-second countdown; cancel comes before start so
                    // the old run stops ticking.
                    if (lives >= 0 && Count < questionslist.size()) {
                        gameHndling();
                        countDownTimer.cancel();
                        countDownTimer.start();


                    } else {
                        // The last question has been answered: the game ends as on the last life.
                        updateDatabase();
                        // Uses the same formula as updateDatabase, so the dialog shows the whole
                        // game's jewels, including any credited before an extra life.
                        ShowDialog(String.valueOf(TotalScore), String.valueOf(TotalScore / 200));
                    }
                }
            });
        }
    }

    FirebaseUser currentUser;
    private DocumentReference noteRef;

    /**
     * Replaces the current question in the local database with a copy flagged as true
     */
    private void updateLocalDatabase() {
        // Room work is posted to the disk executor to keep it off the main thread. The question is
        // read when the task runs, not when it is queued, so Count must not move before then. The
        // copy keeps text, category, difficulty, answer and the first three choices, and the
        // fourth choice becomes an empty string.
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {

                final Question question = questionslist.get(Count);
                Question newQuestion = new Question(question.getText(), question.getCategory()
                        , question.getDifficulty(), question.getCurretAnswer(), question.getOne(),
                        question.getTwo(), question.getThree(), "", true);
                mDb.questionDao().delete(question);
                mDb.questionDao().insert(newQuestion);
            }
        });

    }

    /**
     * Acts only for a signed-in user, with MyUser already loaded. Jewels are credited as the
     * difference between what the score is worth now and what was credited before: ending at 650
     * credits 3, and ending at 900 after an extra life adds 4 - 3 = 1.
     */
    private void updateDatabase() {
        if (mAuth.getCurrentUser() != null) {
            int jwl = TotalScore / 200 - creditedJewels;
            creditedJewels += jwl;
            MyUser.setJewels(MyUser.getJewels() + jwl);
            // The category decides which stats change: "non" updates the classic fields, any other
            // value the category fields. The max is compared with the value read at start. Totals
            // and match count are added only on the first game over, so after an extra life the
            // later points raise the max and jewels but not the totals.
            if (cat.equals("non")) {
                if (TotalScore > MaxClassic)
                    MyUser.setClassicMax(TotalScore);
                if (!rewarded) {
                    TotalClassic = TotalClassic + TotalScore;
                    MyUser.setClassicTotal(TotalClassic);
                    MyUser.setClassicMatches(MyUser.getClassicMatches() + 1);
                }

                // Merge writes the User's fields into the document and leaves other fields in it
                // untouched.
                noteRef.set(MyUser, SetOptions.merge());

            } else {
                if (TotalScore > MaxCat)
                    MyUser.setCatMax(TotalScore);
                if (!rewarded) {
                    TotalCat = TotalCat + TotalScore;
                    MyUser.setCatTotal(TotalCat);
                    MyUser.setCatMatches(MyUser.getCatMatches() + 1);
                }

                noteRef.set(MyUser, SetOptions.merge());
            }
        }
    }

    /**
     * if the user dies, the first life is removed, but if he dies again, the second life is removed
     */
    private void setLives() {

        // Icons only ever go gray: at 3 lives both stay as they are, 2 grays live1, and 1 grays
        // both. 0 changes nothing, and a life won back restores no icon.
        if (lives == 2) {
            live1.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_hurt));
        }
        if (lives == 1) {
            live1.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_hurt));
            live2.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_hurt));
        }
    }


    /**
     * This method appears a pop from the user and displays his score on the screen
     */
    public void ShowDialog(String Score, String jewelss) {
        // Picks the English layout when the stored "lng" preference is "EN"; any other value gets
        // the default one. Stopping the sound service here ends the background music with the
        // game.
        if (Objects.equals(Preferences.Companion.getPref("lng", this), "EN"))
            myDialog.setContentView(R.layout.popup_result_en);
        else
            myDialog.setContentView(R.layout.popup_result);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        stopService(new Intent(this, SoundService.class));

        TextView doyo = (TextView) myDialog.findViewById(R.id.doyo);
        Button watch_video = myDialog.findViewById(R.id.watch_video);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = myDialog.getWindow();
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layoutParams.copyFrom(window.getAttributes());
        // Full width and wrap-content height, with a transparent window background, so the
        // layout's own shape shows.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        Button exit = (Button) myDialog.findViewById(R.id.exit);
        TextView score = (TextView) myDialog.findViewById(R.id.score);
        TextView jewels = (TextView) myDialog.findViewById(R.id.jewels);
        score.setText(Score);
        jewels.setText(jewelss);


        // Without a loaded rewarded ad, the watch button is removed and its prompt hidden, leaving
        // only exit.
        if (rewardedInterstitialAd == null) {
            watch_video.setVisibility(View.GONE);
            doyo.setVisibility(View.INVISIBLE);
        }


        // Watching to the end grants one life, resumes play through reRun and closes this dialog.
        // An ad closed early is handled by the callback set in initReward.
        watch_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rewardedInterstitialAd != null) {
                    rewardedInterstitialAd.show(LivesChallenge.this, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            lives++;
                            rewarded = true;
                            reRun();
                            myDialog.dismiss();

                        }
                    });
                }
            }
        });
        // Exit goes through WelcomeToApp, which may show an interstitial before leaving.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WelcomeToApp();
                myDialog.dismiss();
            }
        });


        myDialog.show();

    }

    /**
     * Shows the interstitial ad if one is loaded, otherwise goes back
     */
    void WelcomeToApp() {
        // leavePage runs from the interstitial's dismiss callback, so the welcome screen opens
        // only after the ad closes. With no ad loaded, the back action ends this screen instead.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        } else {
            onBackPressed();
        }

    }

    /**
     * This method takes the user from the mission and takes him to the main page of the application
     */
    private void leavePage() {
        // Requires a signed-in user, whose uid is sent as the Email extra. The flags clear the
        // current task, so back does not return to the game.
        FirebaseUser currentUser = mAuth.getCurrentUser();

        Intent intent = new Intent(LivesChallenge.this, WelcomeToTheApp.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("Email", currentUser.getUid());
        startActivity(intent);
    }

    void initAds() {


    }

    /**
     * Needs the layout to be set, since it looks up views. The two MediaPlayers created here are
     * reused for every answer.
     */
    private void init() {
        mDb = AppDatabase.getInstance(getApplicationContext());
        mAuth = FirebaseAuth.getInstance();
        QuestScore = findViewById(R.id.Added);
        correct1 = MediaPlayer.create(LivesChallenge.this, R.raw.correct);
        wrong = MediaPlayer.create(LivesChallenge.this, R.raw.wrong);
        myDialog = new Dialog(LivesChallenge.this);
        textView = findViewById(R.id.text);
        choice1 = findViewById(R.id.choice1);
        choice2 = findViewById(R.id.choice2);
        choice3 = findViewById(R.id.choice3);
        choice4 = findViewById(R.id.choice4);
        Cat = findViewById(R.id.cat);
        Lives = findViewById(R.id.livesF);
        live1 = findViewById(R.id.live1);
        live2 = findViewById(R.id.live2);

    }

    /**
     * Counter Initialisation and Question Points
     */
    private void setCount() {
        // Ticks every second, and the whole seconds left decide the points: above 24 gives 50, 20
        // to 24 gives 40, 14 to 19 gives 25, and 13 or less gives 10. For 21400 ms left, 21400 /
        // 1000 = 21, so the question is worth 40, and the +N label shows the same value.
        countDownTimer = new CountDownTimer(timeLeftInMilliSecond, 1000) {
            @Override


            public void onTick(long millisUntilFinished) {
                timeLeftInMilliSecond = millisUntilFinished;
                long timeLeft = timeLeftInMilliSecond / 1000;

                if (timeLeft > 24) {
                    questScore = 50;
                    QuestScore.setText("+" + String.valueOf(questScore));
                }
                if (timeLeft <= 24 && timeLeft > 19) {
                    questScore = 40;
                    QuestScore.setText("+" + String.valueOf(questScore));
                }
                if (timeLeft <= 19 && timeLeft > 13) {
                    questScore = 25;
                    QuestScore.setText("+" + String.valueOf(questScore));
                }
                if (timeLeft <= 13) {
                    questScore = 10;
                    QuestScore.setText("+" + String.valueOf(questScore));
                }
            }

            // Nothing happens when the countdown runs out: the question stays open and keeps its
            // 10-point value until answered.
            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    /**
     * Asynchronous read of the user document. It fills the max and total fields only if the
     * document exists and the cached User has a user name, so MyUser must be non-null before this
     * runs.
     */
    void getDataFromDb() {

        noteRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {

            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot != null && documentSnapshot.exists() && MyUser.getUserName() != null) {
                    // The cached user is replaced by the stored one, so updateDatabase writes back
                    // the document's current counts.
                    MyUser = documentSnapshot.toObject(User.class);

                    MyUser.getClassicMax();
                    MaxClassic = MyUser.getClassicMax();
                    TotalClassic = MyUser.getClassicTotal();
                    MaxCat = MyUser.getCatMax();
                    TotalCat = MyUser.getCatTotal();
                } else {

                    Log.d("hh", "No such document");
                }
            }

        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        // Music stops whenever the screen is no longer visible; nothing in this class starts it
        // again on return.
        super.onStop();
        stopService(new Intent(this, SoundService.class));
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog or ad closes, applies immersive mode again.
        if (hasFocus) {
            hideView.setSystemUiVisibility(hideSystem());

        }
    }

    private int hideSystem() {
        // Immersive sticky mode hides the status and navigation bars. A swipe shows them briefly,
        // and the listener set in onCreate hides them again.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * intialize ads
     */
    private void initAdMob() {

        // Both ads load only after the SDK reports it is ready. Until then their fields are null,
        // so no extra life is offered.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                loadAd();
                initAd();
            }
        });
    }

    /**
     * Sets the fullscreen callbacks of the rewarded interstitial ad
     */
    private void initReward() {

        // Set once a rewarded ad has loaded. The ad is single use, so its reference is cleared
        // when it closes or fails. If lives is still 0 at that point, no reward arrived and the
        // result dialog is shown; the watch button is then hidden because the ad is null.
        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                Log.d("ExoPlayerLib", "Ad was clicked.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                Log.d("ExoPlayerLib", "Ad dismissed fullscreen content.");
                rewardedInterstitialAd = null;
                // Closed before the reward was earned: no life was granted, so the game is over.
                if (lives == 0) onLifeNegativeButtonClicked();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.e("ExoPlayerLib", "Ad failed to show fullscreen content.");
                rewardedInterstitialAd = null;
                if (lives == 0) onLifeNegativeButtonClicked();
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d("ExoPlayerLib", "Ad recorded an impression.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d("ExoPlayerLib", "Ad showed fullscreen content.");
            }
        });

    }

    /**
     * Loads the exit interstitial; when it closes, leavePage opens the welcome screen. A failed
     * load leaves the field null, so WelcomeToApp falls back to going back.
     */
    private void initAd() {
        String adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";


        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i("ExoPlayerLib", "onAdLoaded");
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("ExoPlayerLib", "Ad dismissed fullscreen content.");
                                mInterstitialAd = null;

                                leavePage();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error

                        Log.d("ExoPlayerLib", loadAdError.toString());
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Loads the rewarded interstitial ad
     */
    public void loadAd() {
        // Loads the rewarded interstitial and, on success, registers its fullscreen callbacks
        // through initReward. A failed load keeps the field null, which hides every extra-life
        // offer.
        String adUnitId = "YOUR_REWARDED_INTERSTITIAL_AD_UNIT_ID";
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(this, adUnitId,
                adRequest, new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        Log.d("ExoPlayerLib", "Ad was loaded.");
                        rewardedInterstitialAd = ad;

                        initReward();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("ExoPlayerLib", loadAdError.toString());
                        rewardedInterstitialAd = null;

                    }
                });
    }

    /**
     * Reached from the extra-life dialog, which reRun opens only with a loaded rewarded ad.
     * Earning the reward adds a life, marks the game as continued so updateDatabase skips totals,
     * and calls reRun, which moves on to the next question.
     */
    @Override
    public void onLifePositiveButtonClicked() {
        rewardedInterstitialAd.show(LivesChallenge.this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                lives++;
                rewarded = true;
                reRun();
            }
        });
    }

    /**
     * Ends the game with the score and TotalScore / 200 jewels; the stats were already stored in
     * reRun.
     */
    @Override
    public void onLifeNegativeButtonClicked() {
        int jewels = TotalScore / 200;
        ShowDialog(String.valueOf(TotalScore), String.valueOf(jewels));
    }

}
