/*
 * Runs one timed multiple-choice round. onCreate charges the entry jewels on the player's
 * Firestore document and starts a countdown whose ticks set the points for the current question;
 * once the question LiveData delivers, gameHndling shows questionslist[Count] with its answers
 * shuffled. Each answer click changes lives or TotalScore, marks the right answer and calls reRun.
 * After a delay, reRun shows the next question, or on zero lives or no questions left it saves
 * trophies, ranking and coins and opens the extra-life or result dialog. Count, lives, TotalScore,
 * questScore, current and list are shared across these steps, and power-ups and continues re-enter
 * reRun.
 */
package com.quadarel.genius.QuizActivites;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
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
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.quadarel.genius.R;
import com.quadarel.genius.WelcomeToTheApp;
import com.quadarel.genius.database.AppDatabase;
import com.quadarel.genius.database.Question;
import com.quadarel.genius.database.QuestionUtils;
import com.quadarel.genius.database.User;
import com.quadarel.genius.database.ViewModel;
import com.quadarel.genius.dialogs.ExtraLifeDialgFragment;
import com.quadarel.genius.helper.Preferences;
import com.quadarel.genius.helper.SoundService;
import com.quadarel.genius.helper.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Implements the two ExtraLifeDialgFragment callbacks, so the fragment opened by
 * startExtraLifeDialog reports its buttons back through onLifePositiveButtonClicked and
 * onLifeNegativeButtonClicked.
 */
public class GloabalChallange extends AppCompatActivity implements ExtraLifeDialgFragment.onPositiveClickListenerHelper, ExtraLifeDialgFragment.onNegativeClickListener {
    /**
     * Lives displays TotalScore, not the life count, while live1 displays lives and QuestScore
     * shows the points the current question is worth right now.
     */
    private TextView textView, choice1, choice2, choice3, choice4, Lives, QuestScore, live1;
    private AppDatabase mDb;
    /**
     * current is the correct answer text of the question on screen and is compared by equals
     * against the clicked slot; result is the result-dialog title, which starts as game_over and
     * is switched to new_record by updateDatabase.
     */
    private String current, Email = "", result, cat, firstToRemove, SecondToRemove;
    /**
     * myDialog is the result popup, myDialog2 the loading overlay, ExtalifeDialog the bonus-life
     * notice and ChoseFromThree the question picker; all are created in init and reused, with
     * their content view set on each show.
     */
    private Dialog myDialog, myDialog2, ExtalifeDialog, ChoseFromThree;
    private MediaPlayer correct1, wrong;
    private CountDownTimer countDownTimer;
    /**
     * Count is the index into questionslist of the question on screen. lives starts at 1 (2 when
     * the entry cost is 50). questScore is rewritten on each timer tick and is added to TotalScore
     * on a correct answer.
     */
    private int TotalScore = 0, lives = 1, Count = 0, questScore, MusicTrigger;
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    private FirebaseFirestore db;
    private FirebaseUser currentUser;
    private User MyUser;
    /**
     * Points at users/<uid>; it is assigned only when a user is signed in, and the jewel charges,
     * the profile fetch and updateDatabase write through it.
     */
    private DocumentReference noteRef;
    /**
     * list holds the four answers in display order, so list.get(i) is the text of choice i+1;
     * list2 is a reshuffled copy used only to pick the answers to remove.
     */
    private List<String> list, list2;
    private TextView questionNum;
    ExtraLifeDialgFragment extraLifeDialgFragment;
    private List<Question> questionslist = new ArrayList<>();
    /**
     * Only the first value reaches the timer, because CountDownTimer keeps the duration passed to
     * its constructor, so each restart runs a fresh 30 seconds even though onTick keeps
     * overwriting this field.
     */
    private long timeLeftInMilliSecond = 30000;
    /**
     * Guards getAllQuestions so that the LiveData observer is registered only once.
     */
    private int oneTime = 0;
    private View hideView;
    /**
     * rewarded becomes true once a life is bought with jewels or earned from an ad, and from then
     * on updateDatabase stops adding to the ranking.
     */
    boolean one = true, two = true, rewarded = false;
    private ImageView Remove2, ChgangeQuestion, choseFrom3;
    private List<Question> ThreeQuestionsList = new ArrayList<>();
    GloabalChallange activity = this;
    /**
     * NumOfR is the number of remove-two uses left. Jewels is the entry cost taken from the
     * intent. Jewelscontinue is the current price of a continue and doubles after each one.
     * creditedCoins counts coins already sent for this game.
     */
    int NumOfR = 1, Jewels, Jewelscontinue = 10, creditedCoins = 0;
    TextView NumOfRemove;
    boolean ShowIndustial = true;
    boolean test = false;
    /**
     * test picks which of these two unit ids loadAd copies into rewardedId.
     */
    String rewardedTestId = "ca-app-pub-3940256099942544/5354046379";
    String rewardedRealId = "YOUR_REWARDED_AD_UNIT_ID";
    String rewardedId = "";
    String lang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences.Companion.setLang(this);
        // The title feature must be requested before setContentView inflates the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        hideView = getWindow().getDecorView();

        // Whenever the system bars become visible again, they are re-hidden with the same
        // immersive flags used by onWindowFocusChanged.
        hideView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    hideView.setSystemUiVisibility(hideSystem());
                }
            }
        });
        lang = Preferences.Companion.getPref("lng",this);
        // The English preference selects a separate layout, and ShowDialogLife and ShowDialog
        // repeat the same check for their popups.
        if (Objects.equals(lang, "EN")) {
            setContentView(R.layout.activity_gloabal_challange_en);
        } else {
            setContentView(R.layout.activity_gloabal_challange);
        }
        result = getString(R.string.game_over);
        NumOfRemove = findViewById(R.id.numOfReq);
        NumOfRemove.setVisibility(View.INVISIBLE);
        // init looks views up with findViewById, so it must run after setContentView; it also
        // creates myDialog2, which ShowDialog2 uses a few steps later.
        init();
        Intent intent = getIntent();
        cat = intent.getStringExtra("Cat");
        // A missing extra counts as a cost of 10; the values 50 and 30 below unlock the extra life
        // and the second remove-two use.
        Jewels = intent.getIntExtra("jewels", 10);
        // Any non-zero "ads" extra skips ad setup, so both ad fields stay null: game over then
        // goes straight to the result dialog without a watch-video button, and exit falls back to
        // onBackPressed.
        if (intent.getIntExtra("ads",0) == 0){
            initAds();
            initAdMob();
        }else {
            Log.d("xxx", "onCreate: this user is premium");
        }
        if (Jewels == 50) {
            lives = 2;
            live1.setText("2");
        }
        if (Jewels == 30) {
            NumOfRemove.setVisibility(View.VISIBLE);
            NumOfR = 2;
            NumOfRemove.setText(String.valueOf(2));
        }
        MusicTrigger = intent.getIntExtra("mute", 0);
        // The loading overlay stays up until gameHndling dismisses it when the first question is
        // shown.
        ShowDialog2();
        db = FirebaseFirestore.getInstance();
        currentUser = mAuth.getCurrentUser();
        mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() != null) {
            // The cached profile from preferences serves as MyUser until getDataFromDb replaces it
            // with the Firestore copy.
            MyUser = Preferences.Companion.getSavedObjectFromPreference(this, "mPreference", "user", User.class);
            Email = currentUser.getUid();
            noteRef = db.collection("users").document(Email);
            // The entry cost is subtracted atomically on the server with increment(-Jewels); for
            // example, a cost of 30 lowers the stored jewels by 30.
            noteRef.update("jewels", FieldValue.increment(-Jewels))
                    .addOnCompleteListener(task -> {

                    });

        }
        // The timer starts before any question has arrived; onTick tolerates this by checking that
        // questionslist is non-empty before reading its difficulty.
        setCount();
        ChangeQuesion();
        setRemove2();
        getDataFromDb();

        if (MusicTrigger == 0) {
            Intent intent2 = new Intent(this, SoundService.class);
            startService(intent2);
        }
        // Questions are requested here only for the "non" category.
        if (cat.equals("non")){
            getAllQuestions();
        }
        ChoseFrom3();
    }


    /**
     * Offers a continue; the fragment's buttons arrive through onLifePositiveButtonClicked (watch
     * the ad) or onLifeNegativeButtonClicked (show the result).
     */
    private void startExtraLifeDialog() {
        extraLifeDialgFragment = ExtraLifeDialgFragment.newInstance("");
        extraLifeDialgFragment.show(getSupportFragmentManager(), "");
    }


    /**
     * Loads a rewarded interstitial. On success it is stored and given its callbacks by
     * initReward; on failure the field is nulled, which makes reRun skip the extra-life offer and
     * hides the watch-video button.
     */
    public void loadAd() {
        if (test) {
            rewardedId = rewardedTestId;
        } else {
            rewardedId = rewardedRealId;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(this, rewardedId, adRequest,
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {

                        Log.d("ExoPlayerLib", "Ad was loaded.");
                        rewardedInterstitialAd = ad;
                        initReward();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("ExoPlayerLib", loadAdError.toString());
                        rewardedInterstitialAd = null;
                    }
                });
    }


    /**
     * Registers one observer on the question LiveData. Each delivery builds a level-based list for
     * this round and a separate three-question list for the picker, then shows
     * questionslist[Count] through gameHndling.
     */
    private void getAllQuestions() {
        if (oneTime == 0) {
            ViewModel viewModel = ViewModelProviders.of(this).get(ViewModel.class);
            viewModel.getListLiveData().observe(this, new Observer<List<Question>>() {
                @Override
                public void onChanged(@Nullable List<Question> questions) {
                    QuestionUtils questionUtills = new QuestionUtils(getApplicationContext());
                    QuestionUtils questionUtills2 = new QuestionUtils(getApplicationContext());

                    // MyUser must already be loaded here, because the player's level selects the
                    // questions.
                    questionslist = questionUtills.getAiQuestionsForGlobal(questions,MyUser.getLevel());
                    ThreeQuestionsList = questionUtills2.getListFor3questions(questions);
                    if (questionslist != null) {
                        // This count is replaced at once by the question text that gameHndling
                        // writes into the same view.
                        textView.setText(String.valueOf(questionslist.size()));
                        gameHndling();

                    }
                }
            });
            oneTime = 1;
        }
    }


    /**
     * The skip power-up calls reRun without touching lives or score, so it moves to the next
     * question (or ends the game if no questions remain); after a delay the button is hidden and
     * disabled, allowing one use per game.
     */
    void ChangeQuesion() {
        ChgangeQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog2();
                GloabalChallange.this.reRun();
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
     * Opens the three-question picker after a short loading overlay. The button is only disabled,
     * not hidden, and setLives re-enables it when Count reaches 10.
     */
    void ChoseFrom3() {
        choseFrom3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog2();
                Utils.delay(1, new Utils.DelayCallback() {
                    @Override
                    public void afterDelay() {
                        choseFrom3.setEnabled(false);
                        myDialog2.dismiss();
                        ShowDialogChose();

                    }
                });

            }
        });

    }

    /**
     * Removes two wrong answers. Slots 0 and 1 of a shuffled copy supply firstToRemove and slots 2
     * and 3 supply SecondToRemove, and a later wrong slot overwrites an earlier one. With exactly
     * one correct answer, each pair holds at least one wrong answer, so both fields get set.
     */
    void setRemove2() {
        Remove2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list2 = new ArrayList<>(list);
                Collections.shuffle(list2);
                ShowDialog2();
                // Example: list2 = [A, B, C, D] with B correct gives firstToRemove = A (slot 1 is
                // B, so A stays) and SecondToRemove = D (D overwrites C).
                if (!(list2.get(0).equals(current))) {
                    firstToRemove = list2.get(0);
                }
                if (!(list2.get(1).equals(current))) {
                    firstToRemove = list2.get(1);
                }
                if (!(list2.get(2).equals(current))) {
                    SecondToRemove = list2.get(2);
                }
                if (!(list2.get(3).equals(current))) {
                    SecondToRemove = list2.get(3);
                }
                Utils.delay(1, new Utils.DelayCallback() {
                    @Override
                    public void afterDelay() {

                        // The button disappears on its last use. With NumOfR = 2 it stays visible
                        // and drops to 1; the next use hides it and leaves 0.
                        if (NumOfR < 2) {
                            Remove2.setVisibility(View.INVISIBLE);
                            Remove2.setEnabled(false);
                            NumOfRemove.setVisibility(View.INVISIBLE);
                        }
                        NumOfR--;
                        NumOfRemove.setText(String.valueOf(NumOfR));
                        myDialog2.dismiss();
                        // Matching is by displayed text; each matched choice is blanked and
                        // disabled until gameHndling re-enables all four for the next question.
                        if (choice1.getText().equals(firstToRemove) || choice1.getText().equals(SecondToRemove)) {
                            choice1.setText("");
                            choice1.setEnabled(false);
                        }
                        if (choice2.getText().equals(firstToRemove) || choice2.getText().equals(SecondToRemove)) {
                            choice2.setText("");
                            choice2.setEnabled(false);


                        }
                        if (choice3.getText().equals(firstToRemove) || choice3.getText().equals(SecondToRemove)) {
                            choice3.setText("");
                            choice3.setEnabled(false);
                        }
                        if (choice4.getText().equals(firstToRemove) || choice4.getText().equals(SecondToRemove)) {
                            choice4.setText("");
                            choice4.setEnabled(false);
                        }

                    }
                });


            }
        });

    }


    /**
     * Shows the reusable loading overlay with a transparent window background; callers dismiss it
     * themselves, often after Utils.delay.
     */
    public void ShowDialog2() {
        myDialog2.setContentView(R.layout.loading);
        myDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog2.show();
    }

    /**
     * Fills the picker with the first three entries of ThreeQuestionsList, so that list needs at
     * least three questions. Tapping one shows that question through gameHndling_chosefrom3 and
     * closes the picker.
     */
    public void ShowDialogChose() {

        ChoseFromThree.setContentView(R.layout.chose_question);
        ChoseFromThree.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView one = ChoseFromThree.findViewById(R.id.first_choice);
        TextView two = ChoseFromThree.findViewById(R.id.second_choice);
        TextView three = ChoseFromThree.findViewById(R.id.third_choice);
        one.setText(ThreeQuestionsList.get(0).getText());
        two.setText(ThreeQuestionsList.get(1).getText());
        three.setText(ThreeQuestionsList.get(2).getText());
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameHndling_chosefrom3(0);
                ChoseFromThree.dismiss();
            }
        });

        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameHndling_chosefrom3(1);
                ChoseFromThree.dismiss();

            }
        });

        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameHndling_chosefrom3(2);
                ChoseFromThree.dismiss();

            }
        });
        ChoseFromThree.show();
    }


    /**
     * Shows the bonus-life notice in the preferred language; setLives dismisses it after a delay.
     */
    public void ShowDialogLife() {
        String lang = Preferences.Companion.getPref("lng", this);
        if (Objects.equals(lang, "EN")) {
            ExtalifeDialog.setContentView(R.layout.get_extra_life_en);
        } else {
            ExtalifeDialog.setContentView(R.layout.get_extra_life);
        }
        ExtalifeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ExtalifeDialog.show();
    }

    /**
     * Shows questionslist[Count]. The posted Runnable only logs each question and its difficulty
     * on a later pass of the main loop. The timer is not restarted here; reRun restarts it after
     * calling this method.
     */
    void gameHndling() {

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                for(Question q : questionslist){
                    Log.i("aaa",""+q.getText()+" "+q.getDifficulty());
                }
            }
        });
        String txt = questionslist.get(Count).getText();
        String Answer1 = questionslist.get(Count).getOne();
        String Answer2 = questionslist.get(Count).getTwo();
        String Answer3 = questionslist.get(Count).getThree();
        String Answer4 = questionslist.get(Count).getFour();
        current = questionslist.get(Count).getCurretAnswer();// to catch the right answer when click on it


        // A fresh list is built and shuffled for every question, so answer positions change, and
        // the Remove2 listener copies this list.
        list = new ArrayList<>();
        list.clear();
        // reset clears the red and green marks left by the previous answer; setLives then checks
        // whether this Count is a milestone, so the 6th question (Count 5) brings the first bonus
        // life.
        reset();
        setLives();
        list.add(Answer1);
        list.add(Answer2);
        list.add(Answer3);
        list.add(Answer4);
        Collections.shuffle(list);

        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce2);
        Animation myAnim2 = AnimationUtils.loadAnimation(this, R.anim.lefttoright);
        Animation myAnim3 = AnimationUtils.loadAnimation(this, R.anim.lefttoright2);
        Animation myAnim4 = AnimationUtils.loadAnimation(this, R.anim.lefttoright3);
        Animation myAnim5 = AnimationUtils.loadAnimation(this, R.anim.lefttoright4);
        choice1.startAnimation(myAnim2);
        choice2.startAnimation(myAnim3);
        choice3.startAnimation(myAnim4);
        choice4.startAnimation(myAnim5);


        textView.startAnimation(myAnim);
        textView.setText(txt);
        choice1.setText(list.get(0));
        choice2.setText(list.get(1));
        choice3.setText(list.get(2));
        choice4.setText(list.get(3));
        Lives.setText(String.valueOf(TotalScore));
        // Closes any loading overlay left open by startup, the skip power-up or remove-two.
        myDialog2.dismiss();
        choice1.setEnabled(true);//ReEnable for new Q
        choice2.setEnabled(true);
        choice3.setEnabled(true);
        choice4.setEnabled(true);
        // Question numbers are shown 1-based.
        questionNum.setText(String.valueOf(Count + 1));
        // All four listeners follow the same pattern for their slot. A wrong pick marks that slot
        // red, plays the wrong sound and costs a life, while a right pick adds the questScore of
        // the latest tick. Both paths then mark the correct slot green and call reRun, and all
        // four choices are disabled so only one answer counts.
        choice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(list.get(0).equals(current))) {
                    choice1.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer));
                    wrong.start();
                    lives--;
                    ShowAnswer(current, list);
                    reRun();

                } else {
                    correct1.start();
                    // Example: a difficulty "2" question answered with 22 seconds left adds 80 * 3
                    // = 240 points.
                    TotalScore = TotalScore + questScore;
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
            public void onClick(View view) {
                if (!(list.get(1).equals(current))) {
                    wrong.start();
                    choice2.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer));
                    lives--;
                    ShowAnswer(current, list);
                    reRun();

                } else {
                    correct1.start();
                    TotalScore = TotalScore + questScore;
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
            public void onClick(View view) {
                if (!(list.get(2).equals(current))) {
                    wrong.start();
                    choice3.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer));
                    lives--;
                    ShowAnswer(current, list);
                    reRun();

                } else {
                    correct1.start();
                    TotalScore = TotalScore + questScore;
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
            public void onClick(View view) {
                if (!(list.get(3).equals(current))) {
                    wrong.start();
                    choice4.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer));
                    lives--;
                    ShowAnswer(current, list);
                    reRun();

                } else {
                    correct1.start();
                    TotalScore = TotalScore + questScore;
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
     * Fetches the player's document asynchronously. It replaces MyUser only when the document
     * exists and the cached profile has a user name; otherwise the preference copy stays in use,
     * which is also the copy updateDatabase writes if it runs before the fetch finishes.
     */
    void getDataFromDb() {
        noteRef.get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot != null && documentSnapshot.exists() && MyUser.getUserName() != null) {
                            MyUser = documentSnapshot.toObject(User.class);
                        } else {
                            Log.d("hh", "No such document");
                        }
                    }
                });
    }


    /**
     * Paints green every slot whose text equals the correct answer, next to any red slot the
     * player chose.
     */
    private void ShowAnswer(String current, List<String> list) {
        if (list.get(0).equals(current)) {
            choice1.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_answer));

        }
        if (list.get(1).equals(current)) {
            choice2.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_answer));
        }
        if (list.get(2).equals(current)) {
            choice3.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_answer));

        }
        if (list.get(3).equals(current)) {
            choice4.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_answer));
        }

    }

    /**
     * Gives all four choices the neutral background, because the previous question left red and
     * green marks.
     */
    private void reset() {
        choice1.setBackgroundDrawable(getResources().getDrawable(R.drawable.second_answer));
        choice2.setBackgroundDrawable(getResources().getDrawable(R.drawable.second_answer));
        choice3.setBackgroundDrawable(getResources().getDrawable(R.drawable.second_answer));
        choice4.setBackgroundDrawable(getResources().getDrawable(R.drawable.second_answer));

    }

    /**
     * Refreshes the score and life counters, then branches on lives. At zero, results are saved at
     * once and, after a delay, the extra-life offer appears when a rewarded ad is loaded, or the
     * result dialog otherwise. With lives left, the next question is shown after the delay.
     */
    private void reRun() {
        Lives.setText(String.valueOf(TotalScore));
        live1.setText(String.valueOf(lives));
        if (lives == 0) {
            updateDatabase();
            Utils.delay(1, new Utils.DelayCallback() {
                @Override
                public void afterDelay() {
                    if (rewardedInterstitialAd != null){
                        startExtraLifeDialog();
                    }else {
                        ShowDialog(String.valueOf(TotalScore), result);
                    }
                }
            });


        } else {
            Utils.delay(1, new Utils.DelayCallback() {
                @Override
                public void afterDelay() {
                    // Count advances only here, after the delay. Example: with 20 questions,
                    // answering index 19 makes Count 20, which equals the size and ends the game.
                    Count++;
                    if (lives >= 0 && Count < questionslist.size()) {
                        gameHndling();
                        // Cancel then start gives the new question a full 30 seconds.
                        countDownTimer.cancel();
                        countDownTimer.start();

                    } else {
                        // the last question has been answered: the game ends as on the last life
                        countDownTimer.cancel();
                        updateDatabase();
                        ShowDialog(String.valueOf(TotalScore), result);
                    }

                }
            });


        }

    }

    /**
     * Saves results only for a signed-in player in the "non" category. Trophies keep the best
     * score, ranking accumulates the score of each unrewarded game, and MyUser is merged into the
     * users document. Example: trophies 800 and a score of 1200 store 1200 and set result to
     * new_record.
     */
    private void updateDatabase() {
        if (mAuth.getCurrentUser() != null) {
            if (cat.equals("non")) {
                if (TotalScore > MyUser.getTrophies()) {
                    MyUser.setTrophies(TotalScore);
                    result = getString(R.string.new_record);
                }
                // This can run several times in one game (each zero-life moment and the end).
                // After a continue, rewarded is true, so the same score is not added to the
                // ranking again.
                if (!rewarded) {
                    MyUser.setRanking(MyUser.getRanking() + TotalScore);
                }
                //update coins in user_details collection
                updateCoins();
                noteRef.set(MyUser, SetOptions.merge());
            }
        }

    }

    /**
     * to update user coins in the user_details table
     */

    private void updateCoins() {
        // only the coins not yet credited at an earlier game over of this game
        int total_coins = TotalScore / 10 - creditedCoins;
        // Example: a first game over at 450 points credits 45 coins; after a continue, ending at
        // 730 points credits 73 - 45 = 28 more. Integer division drops any remainder below 10
        // points.
        creditedCoins += total_coins;
        // Coins are written to the user_details collection under MyUser.getEmail(), while the
        // profile lives in users under the uid.
        db.collection("user_details").document(MyUser.getEmail())
                .update("total_coins", FieldValue.increment(total_coins))
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }

    /**
     * Called from gameHndling for each new question. At Count 5, 15, 20, 25, 30 and 35 it adds one
     * life and flashes the bonus notice, and at Count 10 it re-enables the three-question picker
     * instead of adding a life.
     */
    private void setLives() {

        if (Count == 5) {
            lives++;
            live1.setText(String.valueOf(lives));
            ShowDialogLife();
            Utils.delay(1, new Utils.DelayCallback() {
                @Override
                public void afterDelay() {
                    ExtalifeDialog.dismiss();
                }
            });
        }
        if (Count == 10) {
            choseFrom3.setEnabled(true);
        }
        if (Count == 15) {
            lives++;
            live1.setText(String.valueOf(lives));
            ShowDialogLife();
            Utils.delay(1, new Utils.DelayCallback() {
                @Override
                public void afterDelay() {
                    ExtalifeDialog.dismiss();
                }
            });
        }
        if (Count == 20) {
            lives++;
            live1.setText(String.valueOf(lives));
            ShowDialogLife();
            Utils.delay(1, new Utils.DelayCallback() {
                @Override
                public void afterDelay() {
                    ExtalifeDialog.dismiss();
                }
            });
        }
        if (Count == 25) {
            lives++;
            live1.setText(String.valueOf(lives));
            ShowDialogLife();
            Utils.delay(1, new Utils.DelayCallback() {
                @Override
                public void afterDelay() {
                    ExtalifeDialog.dismiss();
                }
            });
        }

        if (Count == 30) {
            lives++;
            live1.setText(String.valueOf(lives));
            ShowDialogLife();
            Utils.delay(1, new Utils.DelayCallback() {
                @Override
                public void afterDelay() {
                    ExtalifeDialog.dismiss();
                }
            });
        }

        if (Count == 35) {
            lives++;
            live1.setText(String.valueOf(lives));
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
     * Builds the result popup. It stops the music service, shows the score, the coins for the
     * whole score (score / 10), the current continue price and the result title, and hides the
     * watch-video option when no rewarded ad is loaded.
     */
    public void ShowDialog(String Score, String result) {
        String lang = Preferences.Companion.getPref("lng", this);
        if (Objects.equals(lang, "EN")) {
            myDialog.setContentView(R.layout.popup_result_global_en);
        } else {
            myDialog.setContentView(R.layout.popup_result_global);
        }
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Intent intent = new Intent(this, SoundService.class);
        stopService(intent);
        Button exit = (Button) myDialog.findViewById(R.id.exit);
        TextView score = (TextView) myDialog.findViewById(R.id.score);
        TextView coins_num = (TextView) myDialog.findViewById(R.id.coins_num);
        TextView JEWELS = (TextView) myDialog.findViewById(R.id.JEWELS);
        TextView textresult = (TextView) myDialog.findViewById(R.id.textresult);
        TextView doyo = (TextView) myDialog.findViewById(R.id.doyo);
        Button watch_video = (Button) myDialog.findViewById(R.id.watch_video);
        // Copying the window attributes before changing them keeps the other dialog settings while
        // the width is stretched to the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = myDialog.getWindow();
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        score.setText(Score);
        // Score arrives as text, so it is parsed back to an int for the coin figure.
        coins_num.setText(String.valueOf(Integer.parseInt(Score) / 10));
        JEWELS.setText(String.valueOf(Jewelscontinue));
        textresult.setText(result);
        if (rewardedInterstitialAd == null){
            watch_video.setVisibility(View.GONE);
            doyo.setVisibility(View.INVISIBLE);
        }
        watch_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardedInterstitialAd != null) {
                    // A completed reward adds a life, so reRun takes its lives-left branch and
                    // moves on to the next question if one remains.
                    rewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            lives+=1;
                            rewarded = true;
                            GloabalChallange.this.reRun();
                            myDialog.dismiss();
                        }
                    });
                }
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelcomeToApp();
                myDialog.dismiss();

            }
        });
        JEWELS.setOnClickListener(v -> {
            // Checks the balance in the cached MyUser. After the server decrement completes, the
            // player gets a life, the local balance drops, and the price doubles for the next
            // continue (10, 20, 40, and so on).
            if (MyUser.getJewels() >= Jewelscontinue) {
                noteRef.update("jewels", FieldValue.increment(-Jewelscontinue))
                        .addOnCompleteListener(task -> {
                            lives += 1;
                            MyUser.setJewels(MyUser.getJewels() - Jewelscontinue);
                            rewarded = true;
                            Jewelscontinue = Jewelscontinue * 2;
                            myDialog.dismiss();
                            GloabalChallange.this.reRun();
                        });
            }else {
                Toast.makeText(this, getString(R.string.no_enough_gems), Toast.LENGTH_SHORT).show();
            }
        });
        myDialog.show();

    }

    /**
     * Leaving with a loaded interstitial shows it first, and its dismiss callback in initAd calls
     * leavePage; without one, the activity backs out directly.
     */
    void WelcomeToApp() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        } else {
            onBackPressed();
        }
    }

    /**
     * Creates the four dialogs and the two sound players and binds the views that the rest of the
     * class uses; it must run after setContentView.
     */
    private void init() {
        choseFrom3 = findViewById(R.id.Remove_3);
        myDialog2 = new Dialog(this);
        ChoseFromThree = new Dialog(this);
        mAuth = FirebaseAuth.getInstance();
        QuestScore = findViewById(R.id.Added);
        correct1 = MediaPlayer.create(this, R.raw.correct);
        wrong = MediaPlayer.create(this, R.raw.wrong);
        myDialog = new Dialog(this);
        ExtalifeDialog = new Dialog(this);
        textView = (TextView) findViewById(R.id.text);
        choice1 = (TextView) findViewById(R.id.choice1);
        choice2 = (TextView) findViewById(R.id.choice2);
        choice3 = (TextView) findViewById(R.id.choice3);
        choice4 = (TextView) findViewById(R.id.choice4);
        Lives = findViewById(R.id.lives);
        live1 = findViewById(R.id.live1);
        Remove2 = findViewById(R.id.Remove_2);
        ChgangeQuestion = findViewById(R.id.Change_question);
        questionNum = findViewById(R.id.qusetion_num);

    }

    /**
     * One 30-second timer with one-second ticks is reused for the whole game. Each tick sets
     * questScore from the seconds left and a multiplier taken from the difficulty of
     * questionslist[Count]. That is also the case while a question picked from the three-question
     * list is on screen.
     */
    private void setCount() {
        countDownTimer = new CountDownTimer(timeLeftInMilliSecond, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMilliSecond = millisUntilFinished;
                long timeLeft = timeLeftInMilliSecond / 1000;
                int mul = 0;
                if (questionslist.size() > 0) {
                    // Difficulty "1" gives a multiplier of 1, "2" gives 3 and "3" gives 5; any
                    // other value leaves 0, so the question is worth no points.
                    if (questionslist.get(Count).getDifficulty().equals("1")) {
                        mul = 1;
                    }
                    if (questionslist.get(Count).getDifficulty().equals("2")) {
                        mul = 3;
                    }
                    if (questionslist.get(Count).getDifficulty().equals("3")) {
                        mul = 5;
                    }

                }
                // Seconds are truncated by integer division. More than 24 s left pays 100 per
                // multiplier, 20 to 24 s pays 80, 14 to 19 s pays 50, and 13 s or less pays 20;
                // for example, 24500 ms gives 24 s and the 80 band.
                if (timeLeft > 24) {
                    questScore = 100 * mul;
                    QuestScore.setText("+" + String.valueOf(questScore));
                }
                if (timeLeft <= 24 && timeLeft > 19) {
                    questScore = 80 * mul;
                    QuestScore.setText("+" + String.valueOf(questScore));
                }
                if (timeLeft <= 19 && timeLeft > 13) {
                    questScore = 50 * mul;
                    QuestScore.setText("+" + String.valueOf(questScore));
                }
                if (timeLeft <= 13) {
                    questScore = 20 * mul;
                    QuestScore.setText("+" + String.valueOf(questScore));
                }

            }

            // Nothing happens when time runs out, so no life is lost and a late answer still earns
            // the lowest band.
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
     * The background music started in onCreate is stopped whenever the activity leaves the screen.
     */
    @Override
    protected void onStop() {

        super.onStop();
        Intent intent = new Intent(this, SoundService.class);
        stopService(intent);
    }

    /**
     * Re-applies immersive mode each time the window regains focus, for example after a dialog
     * closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideView.setSystemUiVisibility(hideSystem());
        }
    }

    /**
     * The sticky immersive flag lets a swipe reveal the bars briefly, and they hide again on their
     * own.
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
     * Shows ThreeQuestionsList[num] with the same answer logic as gameHndling, but without
     * animations or setLives. Count is left unchanged, so the screen keeps the replaced question's
     * number, and answering moves reRun on to the question after it.
     */
    void gameHndling_chosefrom3(int num) {
        String txt = ThreeQuestionsList.get(num).getText();
        String Answer1 = ThreeQuestionsList.get(num).getOne();
        String Answer2 = ThreeQuestionsList.get(num).getTwo();
        String Answer3 = ThreeQuestionsList.get(num).getThree();
        String Answer4 = ThreeQuestionsList.get(num).getFour();
        current = ThreeQuestionsList.get(num).getCurretAnswer();// to catch the right answer when click on it
        list = new ArrayList<>();
        list.clear();
        reset();
        list.add(Answer1);
        list.add(Answer2);
        list.add(Answer3);
        list.add(Answer4);
        Collections.shuffle(list);

        textView.setText(txt);
        choice1.setText(list.get(0));
        choice2.setText(list.get(1));
        choice3.setText(list.get(2));
        choice4.setText(list.get(3));
        Lives.setText(String.valueOf(TotalScore));
        myDialog2.dismiss();
        choice1.setEnabled(true);//ReEnable for new Q
        choice2.setEnabled(true);
        choice3.setEnabled(true);
        choice4.setEnabled(true);
        questionNum.setText(String.valueOf(Count + 1));
        choice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(list.get(0).equals(current))) {
                    choice1.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer));
                    wrong.start();
                    lives--;
                    ShowAnswer(current, list);
                    reRun();

                } else {
                    correct1.start();
                    TotalScore = TotalScore + questScore;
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
            public void onClick(View view) {
                if (!(list.get(1).equals(current))) {
                    wrong.start();
                    choice2.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer));
                    lives--;
                    ShowAnswer(current, list);
                    reRun();

                } else {
                    correct1.start();
                    TotalScore = TotalScore + questScore;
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
            public void onClick(View view) {
                if (!(list.get(2).equals(current))) {
                    wrong.start();
                    choice3.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer));
                    lives--;
                    ShowAnswer(current, list);
                    reRun();

                } else {
                    correct1.start();
                    TotalScore = TotalScore + questScore;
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
            public void onClick(View view) {
                if (!(list.get(3).equals(current))) {
                    wrong.start();
                    choice4.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer));
                    lives--;
                    ShowAnswer(current, list);
                    reRun();

                } else {
                    correct1.start();
                    TotalScore = TotalScore + questScore;
                    ShowAnswer(current, list);
                    reRun();
                }
                choice1.setEnabled(false);
                choice2.setEnabled(false);
                choice3.setEnabled(false);
                choice4.setEnabled(false);
            }
        });
        // This path is not reached through reRun, so it restarts the timer itself to give the
        // picked question a full 30 seconds.
        countDownTimer.cancel();
        countDownTimer.start();

    }


    /**
     * Returns to the welcome screen in a new, cleared task and passes the uid as "Email"; a
     * signed-in user is required.
     */
    private void leavePage() {
        FirebaseUser currentUser = mAuth.getCurrentUser();
        Intent intent = new Intent(this, WelcomeToTheApp.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("Email", currentUser.getUid());
        startActivity(intent);
    }


    /**
     * Each ad can be shown once; the fields are nulled on dismissal or failure, and null tells the
     * rest of the class to skip that ad.
     */
    private InterstitialAd mInterstitialAd;
    private RewardedInterstitialAd rewardedInterstitialAd;

    void initAds() {
    }

    /**
     * Both ads are requested only after the Mobile Ads SDK reports that initialization is
     * complete.
     */
    private void initAdMob() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                loadAd();
                initAd();
            }
        });
    }

    /**
     * Attaches the rewarded ad's full-screen callbacks. Dismissal and show failure both clear the
     * ad, and when the player is still at zero lives they fall through to the result dialog.
     */
    private void initReward() {
        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                Log.d("ExoPlayerLib", "Ad was clicked.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                Log.d("ExoPlayerLib", "Ad dismissed fullscreen content.");
                // Clearing the field also hides the watch-video button in any later result dialog
                // and makes reRun skip the extra-life offer.
                rewardedInterstitialAd = null;
                // closed before the reward was earned: no life was granted, so the game is over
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
     * Loads the interstitial shown when the player exits from the result dialog; its dismissal
     * moves the player to the welcome screen through leavePage.
     */
    private void initAd() {
        String adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.i("ExoPlayerLib", "onAdLoaded");
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {

                                Log.d("ExoPlayerLib", "Ad dismissed fullscreen content.");
                                mInterstitialAd = null;
                                leavePage();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("ExoPlayerLib", loadAdError.toString());
                        mInterstitialAd = null;
                    }
                });
    }

    @Override
    public void onLifePositiveButtonClicked() {
        // Reached only after reRun found a loaded rewarded ad. Earning the reward adds a life and
        // marks the game as rewarded, and reRun then continues with the next question.
        rewardedInterstitialAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                lives+=1;
                rewarded = true;
                GloabalChallange.this.reRun();
            }
        });
    }

    @Override
    public void onLifeNegativeButtonClicked() {
        // updateDatabase already ran when lives reached zero, so this only shows the final score
        // with the current result title.
        ShowDialog(String.valueOf(TotalScore), result);
    }
}
