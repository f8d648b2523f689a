/*
 * Runs a timed multiple-choice quiz challenge with lives, score and a reward. onCreate reads the
 * challenge settings from the launching intent and loads questions from the local Room view
 * models. When the category extra is "non" it uses a fixed list chosen by challenge number;
 * otherwise it uses a category list filtered by difficulty and copied into QuestionC objects.
 * gameHndling shows one question with shuffled answers. Each click updates lives, score and the
 * streak counter, and reRun then picks the win dialog, the game-over dialog or the next question.
 * One CountDownTimer sets what a correct answer is worth, and a first-time win by a signed-in user
 * records the challenge and credits jewels in Firestore.
 */
package com.quadarel.genius.challenges;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.SetOptions;
import com.quadarel.genius.R;
import com.quadarel.genius.WelcomeToTheApp;
import com.quadarel.genius.database.AppDatabase;
import com.quadarel.genius.database.Question;
import com.quadarel.genius.database.QuestionUtils;
import com.quadarel.genius.database.User;
import com.quadarel.genius.database.challenges.QuestionC;
import com.quadarel.genius.database.challenges.QuestionUtilsC;
import com.quadarel.genius.database.challenges.ViewModelC;
import com.quadarel.genius.database.getQuestionByCatFactory;
import com.quadarel.genius.database.getQuestionByLevelFactory;
import com.quadarel.genius.database.getQuestionsByCat;
import com.quadarel.genius.database.getQuestionsByLevel;
import com.quadarel.genius.helper.Preferences;
import com.quadarel.genius.helper.SoundService;
import com.quadarel.genius.helper.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChallengeLives extends AppCompatActivity {
    private TextView textView, choice1, choice2, choice3, choice4, Lives, Cat, questionNum, QuestScore;
    /**
     * Questions that gameHndling reads by index Count; in category mode convertType fills it by
     * appending copies of questionslist2.
     */
    List<QuestionC> questionslist = new ArrayList<>();
    private List<Question> questionslist2 = new ArrayList<>();
    private ImageView live1, live2;
    /**
     * Index of the current question, shown to the player as Count + 1 and incremented only inside
     * reRun's delayed callback.
     */
    int Count = 0;
    private int change = 0;
    List<String> list;
    String cat, current;
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    /**
     * Starts at 3 and loses one per wrong answer; reRun ends the game when it reaches 0, and
     * setLives greys the heart icons for 2 and 1.
     */
    private int lives = 3;
    private int TotalScore = 0;
    private MediaPlayer correct1, wrong;
    private Dialog myDialog, winDialog;
    private String Email = "";
    private CountDownTimer countDownTimer;
    /**
     * Length handed to the timer when setCount builds it; onTick overwrites the field, but
     * restarting the same timer object uses the 30000 ms it was built with.
     */
    private long timeLeftInMilliSecond = 30000;
    /**
     * Streak counter: each correct answer subtracts 1 and each wrong answer resets it to 2. After
     * three correct answers in a row it is -1 and reRun adds a 50 bonus. It is not reset by the
     * bonus, so each further correct answer in the same streak also earns 50.
     */
    private int ThreeInRow = 2;
    private int Reward, challengeNum, Level, ScoreToReach;
    private User MyUser;
    private DocumentReference noteRef;
    private String Title;
    private int MaxClassic, MaxCat, TotalClassic, TotalCat;
    FirebaseFirestore db;
    /**
     * Points the next correct answer earns, rewritten on every timer tick by setCount.
     */
    private int questScore;
    /**
     * Set to 1 once a question observer is registered, so neither loader registers a second
     * observer.
     */
    private int oneTime = 0;
    private Boolean timerRunnig;
    private AppDatabase mDb;
    FirebaseUser currentUser;
    int MusicTrigger = 0;
    private String diff;
boolean rewarded = false;
    private RewardedAd rewardedAd;

    private InterstitialAd mInterstitialAd;
    ChallengeLives activity = this;
ConstraintLayout clickToClaim;
    View hideView;
    /**
     * ShowDialogWin only shows the win dialog while this is true; the claim click sets it false.
     */
    private boolean  clicked = true;
    /**
     * Challenge numbers the user has already completed, read from the Firestore field "Ch_list";
     * isRewarded checks challengeNum against it.
     */
    List<Long> Challenges = new ArrayList<>();

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or the framework throws, so the
        // window setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideView = getWindow() .getDecorView();
        // Re-applies the immersive flags whenever the system bars become visible again, keeping
        // the quiz full screen.
        hideView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE)
                    hideView.setSystemUiVisibility(hideSystem());
            }
        });
        setContentView(R.layout.activity_challenge_lives);

        // Binds views, sounds and dialogs before the intent is read, since later steps such as
        // setCount write to those views.
        init();




        Intent i = getIntent();
        cat = i.getStringExtra("Cat");
        challengeNum = i.getIntExtra("ch_num",0);
        Reward = i.getIntExtra("reward", 0);
        Title = i.getStringExtra("title");
        Level = i.getIntExtra("level", 0);
        // The target score used in category mode defaults to 100 when the extra is absent.
        ScoreToReach = i.getIntExtra("target", 100);
        MusicTrigger = i.getIntExtra("mute", 0);

         db = FirebaseFirestore.getInstance();

        currentUser = mAuth.getCurrentUser();
        mAuth = FirebaseAuth.getInstance();

         mDb  = AppDatabase.getInstance(getApplicationContext());
        if (mAuth.getCurrentUser() != null) {


            // Starts from the user cached in preferences; getDataFromDb later replaces it with the
            // server copy.
            MyUser = Preferences.Companion.getSavedObjectFromPreference(this, "mPreference", "user", User.class);
            Email = currentUser.getUid();
            noteRef = db.collection("users").document(Email);

            // Loads the list of completed challenges so isRewarded can tell whether this challenge
            // still pays out; on failure Challenges keeps its empty initial list.
            db.collection("users_challenges").document(Email).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (!task.isSuccessful()) return;
                            DocumentSnapshot doc = task.getResult();
                            if (doc != null) {
                                // Firestore returns whole numbers as Long, hence the element type
                                // of the cast list.
                                Challenges = (List<Long>) doc.get("Ch_list");
                            }
                            // When no list came back, writes a document with the Ch_list key so it
                            // exists; updateDatabase later uses update(), which needs an existing
                            // document.
                            if (Challenges == null) {
                                Map<String, Object> data = new HashMap<>();
                                data.put("Ch_list", Challenges);
                                Log.d("Snap", "add Challenges: dataset lives challenge");
                                db.collection("users_challenges").document(Email).set(data);
                            }
                        }
                    });



            // Only started for a signed-in user, since noteRef is assigned just above.
            getDataFromDb();

        }



        // The timer starts at once, before any question has loaded, and from then on it only
        // decides the points per answer.
        setCount();
        // A "mute" extra of 0 starts the background music service, which ShowDialog and onStop
        // stop.
        if(MusicTrigger == 0)startService(new Intent(ChallengeLives.this, SoundService.class));
        getQuestionsBylevel(true);
        Log.d("TAG", "onCreate: "+cat);

        // The Cat extra is required here: if it is missing, cat is null and equals throws. "non"
        // selects the fixed challenge list; any other value is treated as a category name.
        if (cat.equals("non"))getAllQuestions();
        else{
            getQuestionsByCat(cat);
        }





    }

    /**
     * Loads the questions of one category through the Room view model and trims them to the
     * challenge's difficulty. Level 0 to 3 picks Easy, Medium, Hard or VeryHard. Any other level
     * leaves questionslist2 unchanged, and then convertType adds nothing.
     */
    private void getQuestionsByCat(String Category) {

      if(oneTime == 0) {
            getQuestionsByCat QCat = ViewModelProviders.of(this,
                    new getQuestionByCatFactory(mDb, Category))
                    .get(getQuestionsByCat.class);
            QCat.getQuestion().observe(this, new Observer<List<Question>>() {
                @Override
                public void onChanged(List<Question> questionList2) {
                    QuestionUtils rQuestion = new QuestionUtils(getApplicationContext());
                    if (Level == 0) questionslist2 = rQuestion.EasyChallenge(questionList2);

                    if (Level == 1) questionslist2 = rQuestion.MediumChallenge(questionList2);

                    if (Level == 2) questionslist2 = rQuestion.HardChallenge(questionList2);

                    if (Level == 3) questionslist2 = rQuestion.VeryHardChallenge(questionList2);


                    // Converts and starts play only once a filtered list exists; gameHndling then
                    // overwrites the size shown in textView with the first question.
                    if (questionslist2 != null) {
                        convertType();
                        textView.setText(String.valueOf(questionslist.size()));
                        gameHndling();
                    }
                }
            });
          oneTime = 1;
        }



    }


    private void getQuestionsBylevel(Boolean difficulty) {
        getQuestionsByLevel viewModel = ViewModelProviders.of(this,
                new getQuestionByLevelFactory(mDb, difficulty ))
                .get(getQuestionsByLevel.class);
        viewModel.getQuestion().observe(this, new Observer<List<Question>>() {
            @Override
            public void onChanged(List<Question> questionsList) {
                if (questionsList != null) {
                    for (int i = 0; i < questionsList.size(); i++) {
                        final Question question = questionsList.get(i);

                    }
                }
            }
        });
    }




    /**
     * Fixed-challenge mode: getListFor3Lives picks the questions for challengeNum out of the full
     * QuestionC table.
     */
    private void getAllQuestions() {

        if(oneTime == 0) {
            ViewModelC viewModel = ViewModelProviders.of(this).get(ViewModelC.class);
            viewModel.getListLiveData().observe(this, new Observer<List<QuestionC>>() {
                @Override
                public void onChanged(List<QuestionC> questions) {

                    QuestionUtilsC rQuestion = new QuestionUtilsC(getApplicationContext());
                    questionslist = rQuestion.getListFor3Lives(questions,challengeNum);
                    Log.d("TAG", "onCreate: "+questions.size());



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
     * Shows questionslist[Count] and wires the four answer buttons; Count must be below the list
     * size or get throws. The click listeners are replaced on every call and read list and current
     * from the fields, so they always judge the question currently shown.
     */
    void gameHndling() {


        Cat.setText(Title.replace("\n", " ").replace("\r", " "));
        // In fixed mode the score line and the per-answer points are hidden, because that mode
        // ends on question count and not on score.
        if (cat.equals("non")) {
            Lives.setVisibility(View.INVISIBLE);
            QuestScore.setVisibility(View.INVISIBLE);

        }



        String question = questionslist.get(Count).getText();
        String answer1 = questionslist.get(Count).getOne();
        String answer2 = questionslist.get(Count).getTwo();
        String answer3 = questionslist.get(Count).getThree();
        String answer4 = questionslist.get(Count).getFour();

        // The correct answer is kept as text, and clicks are judged by string equality with the
        // shuffled options.
        current = questionslist.get(Count).getCurretAnswer();
        list = new ArrayList<>();
        list.clear();
        // Clears the red and green highlights left by the previous question before the new one is
        // shown.
        reset();
        list.add(answer1);
        list.add(answer2);
        list.add(answer3);
        list.add(answer4);
        // Shuffling puts the correct answer at a random button each time; list.get(0..3) maps to
        // choice1..choice4 below.
        Collections.shuffle(list);
        Animation myAnim =
                AnimationUtils.loadAnimation(this, R.anim.bounce2);
        Animation myAnim2 =
                AnimationUtils.loadAnimation(this, R.anim.lefttoright);
        Animation myAnim3 =
                AnimationUtils.loadAnimation(this, R.anim.lefttoright2);
        Animation myAnim4 =
                AnimationUtils.loadAnimation(this, R.anim.lefttoright3);
        Animation myAnim5 =
                AnimationUtils.loadAnimation(this, R.anim.lefttoright4);

        choice1.startAnimation(myAnim2);
        choice2.startAnimation(myAnim3);
        choice3.startAnimation(myAnim4);
        choice4.startAnimation(myAnim5);
        textView.startAnimation(myAnim);


        textView.setText(question);
        choice1.setText(list.get(0));
        choice2.setText(list.get(1));
        choice3.setText(list.get(2));
        choice4.setText(list.get(3));
        questionNum.setText(String.valueOf(Count + 1));


        // The TextView named Lives shows the running score, not the life count.
        Lives.setText(String.valueOf(TotalScore));

        // Re-enables the buttons that the previous click disabled.
        choice1.setEnabled(true);
        choice2.setEnabled(true);
        choice3.setEnabled(true);
        choice4.setEnabled(true);



        // Wrong: marks this button red, costs a life and resets the streak. Right: adds the points
        // the timer currently offers. Either way the correct option turns green and reRun decides
        // what comes next.
        choice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!list.get(0).equals(current)) {
                    choice1.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer2));
                    wrong.start();
                    lives -= 1;
                    ThreeInRow = 2;
                    ShowAnswer(current, list);
                    reRun();


                } else {
                    correct1.start();

                    TotalScore += questScore;
                    ThreeInRow -= 1;
                    ShowAnswer(current, list);
                    reRun();

                }
                // Disables all four choices so only one answer counts per question; the next
                // gameHndling call enables them again.
                choice1.setEnabled(false);
                choice2.setEnabled(false);
                choice3.setEnabled(false);
                choice4.setEnabled(false);

            }
        });
        // Same scoring as choice1, applied to the second shuffled option.
        choice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!list.get(1).equals(current)) {
                    wrong.start();
                    ThreeInRow = 2;
                    choice2.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer2));
                    lives -= 1;
                    ShowAnswer(current, list);
                    reRun();


                } else {
                    ThreeInRow -= 1;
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
        // Same scoring as choice1, applied to the third shuffled option.
        choice3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!list.get(2).equals(current)) {
                    wrong.start();
                    ThreeInRow = 2;
                    choice3.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer2));
                    lives -= 1;
                    ShowAnswer(current, list);
                    reRun();


                } else {
                    correct1.start();
                    ThreeInRow -= 1;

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
        // Same scoring as choice1, applied to the fourth shuffled option.
        choice4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!list.get(3).equals(current)) {
                    wrong.start();
                    ThreeInRow = 2;
                    choice4.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer2));
                    lives -= 1;

                    ShowAnswer(current, list);
                   reRun();


                } else {
                    correct1.start();

                    TotalScore += questScore;
                    ThreeInRow -= 1;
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
     * Keeps MyUser in step with the user document. The listener is tied to this activity, so
     * Firestore detaches it when the activity stops, and updateDatabase credits jewels on the
     * latest copy.
     */
    void getDataFromDb() {


        noteRef.addSnapshotListener(ChallengeLives.this, new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException e) {

                if (snapshot != null && snapshot.exists() && MyUser.getUserName() != null) {
                    MyUser = snapshot.toObject(User.class);
                } else {
                    Log.d("hh", "No such document");
                }
            }
        });

    }

    /**
     * Marks every option whose text equals the correct answer in green, so duplicate option texts
     * would all be marked.
     */
    private void ShowAnswer(String current, List<String> list) {
        if (list.get(0).equals(current)) choice1.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_answer2));
        if (list.get(1).equals(current)) choice2.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_answer2));
        if (list.get(2).equals(current)) choice3.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_answer2));
        if (list.get(3).equals(current)) choice4.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_answer2));

    }

    private void reset() {
        choice1.setBackgroundDrawable(getResources().getDrawable(R.drawable.first_answer));
        choice2.setBackgroundDrawable(getResources().getDrawable(R.drawable.first_answer));
        choice3.setBackgroundDrawable(getResources().getDrawable(R.drawable.first_answer));
        choice4.setBackgroundDrawable(getResources().getDrawable(R.drawable.first_answer));
    }

    /**
     * Decides the next step after each answer. The score is displayed before the streak bonus is
     * added, so a bonus shows up on the next display. Fixed mode, traced: answering question 10
     * leaves Count at 9, the delayed step raises it to 10, fails Count < 10 and calls reRun again,
     * which then records the win and returns.
     */
    private void reRun() {
        Lives.setText(String.valueOf(TotalScore));
        setLives();
        if (ThreeInRow < 0) TotalScore +=50;
        if (Count >= 10 && cat.equals("non")){
             updateDatabase();
            ShowDialogWin("","");
            return;
        }

       // Category mode wins only when the score is strictly above the target. There is no return
       // here, so play goes on and each later answer calls this branch again; oneTimeUpdate and
       // clicked keep that from crediting or showing twice.
       if(TotalScore > ScoreToReach  && !cat.equals("non")){

          updateDatabase();
           ShowDialogWin("","");
       }

        // Zero lives ends the game with the result dialog after the delay.
        if (lives == 0) {

            Utils.delay(1, new Utils.DelayCallback() {
                @Override
                public void afterDelay() {
                    int stars = TotalScore / 200;
                    ShowDialog();

                }
            });
        } else {


            Utils.delay(1, new Utils.DelayCallback() {
                @Override
                public void afterDelay() {
                    Count++;
                 if(cat.equals("non")){
                     if (lives >= 0 && Count < 10) {
                         gameHndling();
                         // Cancel followed by start restarts the timer at its full 30 seconds, so
                         // each question's points start again at 50.
                         countDownTimer.cancel();
                         countDownTimer.start();

                     } else {
                         reRun();
                     }
}else {
                     if (lives >= 0) {
                         gameHndling();
                         countDownTimer.cancel();
                         countDownTimer.start();

                     } else {
                         reRun();
                     }
                 }

                }
            });
        }
    }

    /**
     * Credits a win at most once per activity: a signed-in user is required, the challenge must
     * not be in Challenges, and oneTimeUpdate must still be true. arrayUnion adds challengeNum to
     * Ch_list without duplicating it. The reward is added to MyUser's jewels and merged into the
     * user document.
     */
    private void updateDatabase() {
        if(mAuth.getCurrentUser() !=null && isRewarded() &&  oneTimeUpdate){

            db.collection("users_challenges").document(Email)
                    .update( "Ch_list", FieldValue.arrayUnion(challengeNum));

            Log.i("Snap", Reward + " this is the reward");
            MyUser.setJewels(MyUser.getJewels()+Reward);
            noteRef.set(MyUser, SetOptions.merge());

            // Cleared so that later wins in category mode, which call this method again, do not
            // add the jewels a second time.
            oneTimeUpdate = false;

        }
    }

    /**
     * Maps the life count to the hearts: 3 greys none, 2 greys the first, and 1 greys both; 0
     * changes nothing because the game-over dialog follows.
     */
    private void setLives() {
        if (lives == 2) live1.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_hurt));
        if (lives == 1) {
            live1.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_hurt));
            live2.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_hurt));
        }
    }



    /**
     * Game-over dialog: stops the music and cannot be cancelled, so the exit button, which leaves
     * through WelcomeToApp, is the only way out. The layout is widened to full screen width.
     */
    public void ShowDialog() {
        myDialog.setContentView(R.layout.popup_result2);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

stopService(new Intent(ChallengeLives.this, SoundService.class));





        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = myDialog.getWindow();
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        myDialog.setCancelable(false);
        window.setAttributes(layoutParams);
        Button button = myDialog.findViewById(R.id.exit);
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
     * Leaves the challenge: if an interstitial has loaded it is shown, and its dismissal callback
     * opens the home screen through leavePage; otherwise onBackPressed returns to the previous
     * screen.
     */
    void WelcomeToApp(){

        if (mInterstitialAd != null) mInterstitialAd.show(this);
        else onBackPressed();



    }



    /**
     * Binds the views, prepares the two sound players and both dialogs, and starts AdMob so an
     * interstitial may be ready by the time the game ends.
     */
    private void init() {

        mDb = AppDatabase.getInstance(getApplicationContext());
        mAuth = FirebaseAuth.getInstance();



         QuestScore = findViewById(R.id.Added);

        correct1 = MediaPlayer.create(this, R.raw.correct);
        wrong = MediaPlayer.create(this, R.raw.wrong);
        myDialog = new Dialog(this);

        winDialog = new Dialog(this);

        Cat = findViewById(R.id.cat);
        textView = findViewById(R.id.text);
        choice1 = findViewById(R.id.choice1);
        choice2 = findViewById(R.id.choice2);
        choice3 = findViewById(R.id.choice3);
        choice4 = findViewById(R.id.choice4);
        Lives = findViewById(R.id.livesF);
        live1 = findViewById(R.id.live1);
        live2 = findViewById(R.id.live2);
        questionNum = findViewById(R.id.qusetion_num);

        initAdMob();


    }


    /**
     * Builds and starts the one timer for the activity, ticking each second. The points on offer
     * fall with the seconds left: above 24 gives 50, 20 to 24 gives 40, 14 to 19 gives 25, and 13
     * or less gives 10. For example, an answer with 22 s left earns 40. onFinish is empty, so
     * running out of time costs no life and the value stays at 10.
     */
    private void setCount() {


        countDownTimer = new CountDownTimer(timeLeftInMilliSecond, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMilliSecond = millisUntilFinished;
                long second = timeLeftInMilliSecond / 1000;
                if (second > 24) {
                    questScore = 50;
                    QuestScore.setText("+" + String.valueOf(questScore));
                }
                if (second <= 24 && second > 19) {
                    questScore = 40;
                    QuestScore.setText("+" + String.valueOf(questScore));
                }
                if (second <= 19 && second > 13) {
                    questScore = 25;
                    QuestScore.setText("+" + String.valueOf(questScore));
                }
                if (second <= 13) {
                    questScore = 10;
                    QuestScore.setText("+" + String.valueOf(questScore));
                }
            }

            @Override
            public void onFinish() {

            }
        }.start();

    }


    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Music is stopped whenever the activity leaves the screen, and nothing here restarts it when
     * the activity returns.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopService(new Intent(ChallengeLives.this, SoundService.class));
    }



    /**
     * Flag set for sticky immersive mode: hides the status and navigation bars and lays content
     * out behind them.
     */
    private int hideSystem() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * Regaining focus, for example after a dialog closes, can bring the bars back, so the flags
     * are set again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            hideView.setSystemUiVisibility(hideSystem());
    }

    /**
     * Copies each filtered Room Question field by field into a QuestionC and appends it, so both
     * modes feed gameHndling the same type.
     */
    private void convertType() {
        for(Question question: questionslist2){
            QuestionC q = new QuestionC();
            q.setText(question.getText());
            q.setOne(question.getOne());
            q.setTwo(question.getTwo());
            q.setThree(question.getThree());
            q.setCurretAnswer(question.getCurretAnswer());
            q.setFour(question.getFour());
            q.setQuestionId(question.getQuestionId());

            questionslist.add(q);
        }
    }


    /**
     * Returns false only when Challenges contains challengeNum. For example, with Challenges [3,
     * 7], challenge 7 returns false and challenge 5 returns true; a null list also returns true.
     */
    boolean isRewarded(){

        int count =0;

        if(Challenges != null){
        for (long index:Challenges) {
            if(index == challengeNum) count++;

        }if(count > 0)return false;
        else return true;}
        else return true;


    }
    /**
     * Guard read and cleared by updateDatabase so the reward is written once.
     */
    boolean  oneTimeUpdate = true;


    /**
     * Win dialog showing the reward. updateDatabase runs just before this but does not change the
     * local Challenges list, so a first-time win still shows the full reward here.
     */
    public void ShowDialogWin(String Score, String result) {

        winDialog.setContentView(R.layout.popup_result_challenge);

        clickToClaim = winDialog.findViewById(R.id.click_to_claim);




    // An already completed challenge shows a reward of 0, matching updateDatabase, which credits
    // nothing in that case.
    if(!isRewarded()){
        Reward = 0;
    }
    TextView rewardText = winDialog.findViewById(R.id.score);

        // Claiming sets clicked to false, so later category-mode wins do not show the dialog
        // again, then leaves through WelcomeToApp.
        clickToClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = false;
                winDialog.dismiss();
               WelcomeToApp();

            }
        });

        rewardText.setText(String.valueOf(Reward));
       winDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
       ImageView doyo = winDialog.findViewById(R.id.doyo);
        Button watch_video = winDialog.findViewById(R.id.watch_video);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = winDialog.getWindow();
      winDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;


        winDialog.setCancelable(false);
        window.setAttributes(layoutParams);



        // Shown only until the player has claimed once.
        if(clicked)
      winDialog.show();

    }



    //========================================AdMob Methods================================================


    private void initAdMob() {
        MobileAds.initialize(ChallengeLives.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                initAd();
            }
        });
    }

    /**
     * Loads one interstitial. When it loads, its dismissal clears the reference and opens the home
     * screen. When loading fails the reference stays null, so WelcomeToApp falls back to
     * onBackPressed.
     */
    private void initAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(ChallengeLives.this,"ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.i("ExoPlayerLib", "onAdLoaded");
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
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
                        Log.d("ExoPlayerLib", loadAdError.toString());
                        mInterstitialAd = null;
                    }
                });
    }



    /**
     * Opens WelcomeToTheApp in a fresh task, clearing this screen and any others, and passes the
     * user id under "Email"; it requires a signed-in user, since getUid is called on the current
     * user.
     */
    private void leavePage(){
        FirebaseUser currentUser = mAuth.getCurrentUser();
        Intent arrivedIntent = new Intent(ChallengeLives.this, WelcomeToTheApp.class);
        arrivedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        arrivedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        arrivedIntent.putExtra("Email", currentUser.getUid());
        startActivity(arrivedIntent);
    }
}
