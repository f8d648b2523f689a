/*
 * Runs a one-minute quiz round in which the player answers as many shuffled multiple-choice
 * questions as possible, then records the result in the user's Firestore document and shows a
 * result dialog. onCreate wires the views, starts listening to the user document, starts ad
 * loading, observes the local question list and starts the countdown. Each question-list emission
 * feeds gameHndling, and each answer click goes through ShowAnswer and reRun, which advances Count
 * and calls gameHndling again after a delay. When the timer finishes, updateDatabase writes the
 * stats once and ShowDialog displays score and jewels. The dialog's exit button either shows a
 * loaded interstitial, whose dismissal calls leavePage, or falls back to onBackPressed.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.SetOptions;
import com.quadarel.genius.R;
import com.quadarel.genius.WelcomeToTheApp;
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

public class TimeChallenge extends AppCompatActivity {

    private MediaPlayer correct1,wrong;
    private AppDatabase mDb;
    private List<Question> questionslist=new ArrayList<>();
    /**
     * Count is the index of the question on screen in questionslist and only ever grows;
     * questScore is the number of points a correct answer adds, also shown as "+50" on screen.
     */
    private int Count=0,questScore=50;
    View hideView;



    private TextView QuestScore;
    private DocumentReference noteRef;
    private  Dialog myDialog;
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    FirebaseFirestore db;
    FirebaseUser currentUser;
    /**
     * The initializer calls getCurrentUser().getUid() while the activity is being constructed, so
     * a signed-in Firebase user must exist before this screen opens. onCreate replaces this object
     * with the copy saved in preferences, and the Firestore snapshot listener can replace it again
     * later.
     */
    private User MyUser =new User(mAuth.getCurrentUser().getUid(),"",1000,null,0,"",0,0,0,0,0,0,0,0,0,0,100, "",null,null,true,"",false,false,"",0);
    private TextView choice1 ;
    private TextView choice2 ;
    private TextView choice3 ;
    private TextView choice4 ;
    private TextView Cat,Lives;
    private ImageView live1, live2;
    private int lives = 3;
    private InterstitialAd mInterstitialAd;

    private String Email="";
    private TextView textView;
    String current;
    private String diff;
    List<String> list;
    /**
     * reRun adds its 50-point bonus only while this value is below zero.
     */
    private int ThreeInRow = 2 ;
    private int  TotalScore = 0 ;
    int MusicTrigger = 0  ;
    /**
     * Remaining time of the round, starting at one minute; onTick overwrites it with the timer's
     * remaining milliseconds.
     */
    long timeLeftInMilliSecond= 60000;
    int Seconds = 60 ;
    int iForloop = 0 ;
    private CountDownTimer countDownTimer;
    /**
     * TotalTime and MaxTime hold the user's cumulative and best time-challenge scores copied from
     * Firestore; both stay 0 until the first snapshot arrives, so updateDatabase compares and adds
     * against 0 if none has arrived.
     */
    private int TotalTime;
    private int MaxTime;

    private int jewels;
    /**
     * Guards updateDatabase so that the results of one round are written at most once.
     */
    boolean oneTime = true ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences.Companion.setLang(this);

        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // remove soft buttons
        hideView = getWindow().getDecorView();
        // Whenever the system bars become visible again, for example after a swipe, this reapplies
        // the hiding flags.
        hideView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE)
                            hideView.setSystemUiVisibility(hideSystem());
                    }
                });

        // The "lng" preference picks the English layout or the other one; both must define every
        // view ID looked up below.
        if(Objects.equals(Preferences.Companion.getPref("lng", TimeChallenge.this), "EN"))
            setContentView(R.layout.activity_time_challenge_en);
        else
        setContentView(R.layout.activity_time_challenge);

        // Overwrites the default MyUser with the user saved under "user" in "mPreference".
        MyUser = Preferences.Companion.getSavedObjectFromPreference(TimeChallenge.this, "mPreference", "user", User.class);
        mDb = AppDatabase.getInstance(getApplicationContext());
        correct1 = MediaPlayer.create(this,R.raw.correct);
        wrong = MediaPlayer.create(this,R.raw.wrong);
        QuestScore=(TextView)findViewById(R.id.Added);

        mAuth = FirebaseAuth.getInstance();
        myDialog = new Dialog(this);
        textView =(TextView)findViewById(R.id.text);
        choice1=(TextView)findViewById( R.id.choice1);
        choice2 =(TextView)findViewById(R.id.choice2);
        choice3=(TextView)findViewById(R.id.choice3);
        choice4=(TextView)findViewById(R.id.choice4);
        Cat=(TextView)findViewById(R.id.cat);
        Lives =(TextView)findViewById(R.id.livesF);
        mAuth = FirebaseAuth.getInstance();

        db = FirebaseFirestore.getInstance();
        currentUser = mAuth.getCurrentUser();
        Email =currentUser.getUid();
        // The user's document is keyed by Firebase UID in "users"; both the snapshot listener and
        // updateDatabase go through this reference.
        noteRef = db.collection("users").document(Email);
        getDataFromDb();


        initAdMob();
        // Questions appear only when the LiveData delivers them, independently of the countdown
        // that setCount starts.
        getAllQuestions();

        Intent intent = getIntent();
        // A "mute" extra of 0, or no extra at all, starts the background music service; any other
        // value leaves it off.
        MusicTrigger = intent.getIntExtra("mute",0);
        if(MusicTrigger==0)
        {
            Intent svc=new Intent(this, SoundService.class);
            startService(svc);
        }
        // An "ads" extra of 0 or none calls initAds; any other value only logs, while the
        // interstitial load started by initAdMob runs in both cases.
        int x = intent.getIntExtra("ads",0);
        if(x==0)
            initAds();
        else
            Log.d("xxx", "onCreate: this user is premium");

        // Starts the one-minute countdown; its onFinish ends the round.
        setCount();

    }

    /**
     * Each emission of the question LiveData rebuilds questionslist through QuestionUtils and
     * shows the question at the current Count. A null result only logs and leaves the screen
     * without a question.
     */
    private void getAllQuestions()
    {
        //get instance of viewmodel
        ViewModel viewModel = ViewModelProviders.of(this).get(ViewModel.class);
        //get the observer
        viewModel.getListLiveData().observe(this, new Observer<List<Question>>() {
            @Override
            public void onChanged(List<Question> questions)
            {
                 QuestionUtils questionUtils=new QuestionUtils(getApplicationContext());
                 questionslist=questionUtils.getListForTimeChallenge(questions);
                if (questionslist==null)
                {
                    Log.i("test","fill the database");
                }
                else {
                    // This count is visible only briefly, because gameHndling immediately replaces
                    // it with the question text.
                    textView.setText(String.valueOf(questionslist.size()));
                    gameHndling();
                }
            }
        });
    }

    /**
     * Shows the question at index Count and arms the four choice buttons. The four answers are
     * shuffled so the correct one lands at a random position; list keeps that order, and button n
     * compares list.get(n-1) with current. Listeners are replaced on every call, so they always
     * read the current list and answer.
     */
    void gameHndling() {

        String Question_txt = questionslist.get(Count).getText();
        String choice_txt1 =questionslist.get(Count).getOne();
        String choice_txt2 =questionslist.get(Count).getTwo();
        String choice_txt3 =questionslist.get(Count).getThree();
        String choice_txt4 =questionslist.get(Count).getFour();
        current=questionslist.get(Count).getCurretAnswer();
        diff=questionslist.get(Count).getDifficulty();

        list = new ArrayList<>();
        list.clear();
        // Clears the red and green backgrounds left by the previous answer before the new question
        // is shown.
        reset();
        list.add(choice_txt1);
        list.add(choice_txt2);
        list.add(choice_txt3);
        list.add(choice_txt4);
        Collections.shuffle(list);

        textView.setText(Question_txt);
        Animation animation, animation1,animation2,animation3,animation4;
        animation = AnimationUtils.loadAnimation(this, R.anim.bounce2);
        animation1=AnimationUtils.loadAnimation(this,R.anim.lefttoright);
        animation2=AnimationUtils.loadAnimation(this,R.anim.lefttoright2);
        animation3=AnimationUtils.loadAnimation(this,R.anim.lefttoright3);
        animation4=AnimationUtils.loadAnimation(this,R.anim.lefttoright4);
        choice1.startAnimation(animation1);
        choice2.startAnimation(animation2);
        choice3.startAnimation(animation3);
        choice4.startAnimation(animation4);
        textView.startAnimation(animation);
        choice1.setText(list.get(0));
        choice2.setText(list.get(1));
        choice3.setText(list.get(2));
        choice4.setText(list.get(3));
        Cat.setText(questionslist.get(Count).getCategory());

        // The view named Lives shows the running score, not the number of lives.
        Lives.setText(String.valueOf(TotalScore));
        QuestScore.setText( "+" + String.valueOf(questScore));
        // Re-enables the buttons that the previous answer click disabled.
        choice1.setEnabled(true);choice2.setEnabled(true);choice3.setEnabled(true);choice4.setEnabled(true);


        choice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                // A wrong pick turns this button red, costs one life and 10 points; a correct pick
                // plays the sound and adds questScore. Example: two right answers and one wrong
                // give 50 + 50 - 10 = 90.
                if( ! list.get(0).equals(current))
                {
                    choice1.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer2));
                    lives=lives-1;
                    wrong.start();
                    TotalScore=TotalScore-10;
                }
                else
                       {correct1.start();TotalScore=TotalScore+questScore;}

                // Disabling all four buttons stops a second click from scoring the same question
                // during reRun's delay. ShowAnswer then paints the correct choice green, so after
                // a wrong pick both the red and the green button are visible.
                choice1.setEnabled(false);choice2.setEnabled(false);choice3.setEnabled(false);choice4.setEnabled(false);
                ShowAnswer(current,list);
                reRun();
            }
        });

        choice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                // Same scoring as the first button, applied to the second shuffled position.
                if( ! list.get(1).equals(current))
                {
                    choice2.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer2));
                    lives=lives-1;
                    wrong.start();
                    TotalScore=TotalScore-10;
                }
                else
                        {correct1.start();TotalScore=TotalScore+questScore;}

                choice1.setEnabled(false);choice2.setEnabled(false);choice3.setEnabled(false);choice4.setEnabled(false);
                ShowAnswer(current,list);
                reRun();
            }
        });
        choice3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                // Same scoring as the first button, applied to the third shuffled position.
                if( ! list.get(2).equals(current))
                {
                    choice3.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer2));
                    lives=lives-1;
                    wrong.start();
                    TotalScore=TotalScore-10;
                }
                else
                        {correct1.start();TotalScore=TotalScore+questScore;}

                choice1.setEnabled(false);choice2.setEnabled(false);choice3.setEnabled(false);choice4.setEnabled(false);
                ShowAnswer(current,list);
                reRun();
            }
        });

        choice4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){

                // Same scoring as the first button, applied to the fourth shuffled position.
                if( ! list.get(3).equals(current))
                {
                    choice4.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer2));
                    lives=lives-1;
                    wrong.start();
                    TotalScore=TotalScore-10;
                }
                else
                        {correct1.start();TotalScore=TotalScore+questScore;}
                choice1.setEnabled(false);choice2.setEnabled(false);choice3.setEnabled(false);choice4.setEnabled(false);
                ShowAnswer(current,list);
                reRun();
            }
        });


    }

    /**
     * Paints green every button whose text equals the correct answer; if two choices carry the
     * same text as the answer, both are painted.
     */
    private void ShowAnswer(String current, List<String> list)
    {
        if(list.get(0).equals(current))
            choice1.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_answer2));
        if(list.get(1).equals(current))
            choice2.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_answer2));
        if(list.get(2).equals(current))
            choice3.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_answer2));
        if(list.get(3).equals(current))
            choice4.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_answer2));

    }

    /**
     * Restores the neutral background on all four buttons.
     */
    private void reset()
    {
        choice1.setBackgroundDrawable(getResources().getDrawable(R.drawable.first_answer));
        choice2.setBackgroundDrawable(getResources().getDrawable(R.drawable.first_answer));
        choice3.setBackgroundDrawable(getResources().getDrawable(R.drawable.first_answer));
        choice4.setBackgroundDrawable(getResources().getDrawable(R.drawable.first_answer));
    }

    /**
     * Updates the score label, then after Utils.delay advances Count by one and calls gameHndling
     * to show the next question. Count is never reset during the round.
     */
    private void reRun()
    {
        if (ThreeInRow < 0)
        {
            TotalScore = TotalScore + 50;
        }

        Lives.setText(String.valueOf(TotalScore));
        Utils.delay(1, new Utils.DelayCallback() {
            @Override
            public void afterDelay() {
                Count=Count+1;
                gameHndling();
            }
        });

    }



    /**
     * Builds the end-of-round dialog in the layout matching "lng", stops the background music and
     * fills in the score and jewel texts. The dialog can't be cancelled with back or an outside
     * touch, so its exit button, which goes through WelcomeToApp, is the only way out.
     */
    public void ShowDialog (String Score ,String jewelsText){

        if(Objects.equals(Preferences.Companion.getPref("lng", TimeChallenge.this), "EN"))
            myDialog.setContentView(R.layout.popup_result_time_en);
        else
            myDialog.setContentView(R.layout.popup_result_time);

        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView jewels =(TextView)myDialog.findViewById(R.id.jewels);
        Button btnLogins =(Button) myDialog.findViewById(R.id.exit);
        TextView score=(TextView)myDialog.findViewById(R.id.score);
        Intent svc = new Intent(TimeChallenge.this, SoundService.class);
        stopService(svc);
        score.setText(Score);
        jewels.setText(jewelsText);
        btnLogins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelcomeToApp();
                myDialog.dismiss();

            }
        });

        myDialog.setCancelable(false);
        // Posting the show call through runOnUiThread displays the dialog on the main thread
        // whichever thread calls ShowDialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myDialog.show();
            }
        });

    }

    /**
     * Loading the interstitial waits until the Mobile Ads SDK reports that initialization is
     * complete.
     */
    private void initAdMob() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                initAd();
            }
        });


    }

    /**
     * Loads one interstitial. On success it is stored with a callback that leads to leavePage when
     * the ad is dismissed; on failure the field stays null, so WelcomeToApp falls back to
     * onBackPressed.
     */
    private void initAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", adRequest,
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
                                // Cleared so the ad that was just shown can't be shown a second
                                // time.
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

    void initAds() {



    }

    private void initRewardedVideo() {
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Exit path from the result dialog: a loaded ad is shown first and leavePage runs after it is
     * dismissed; otherwise the activity goes back directly.
     */
    void WelcomeToApp()
    {
        if (mInterstitialAd != null)
            mInterstitialAd.show(TimeChallenge.this);
        else
            onBackPressed();
    }


    /**
     * The listener is tied to this activity, so Firestore detaches it when the activity stops.
     * Each snapshot of an existing document replaces MyUser and refreshes MaxTime and TotalTime,
     * which updateDatabase uses; a missing document or an error only logs.
     */
    void getDataFromDb() {

        noteRef.addSnapshotListener(TimeChallenge.this, new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot,
                                @Nullable FirebaseFirestoreException e) {
                if (snapshot != null && snapshot.exists() && MyUser.getUserName()!=null)
                {
                    MyUser = snapshot.toObject(User.class);
                    MyUser.getClassicMax();
                    MaxTime = MyUser.getTimeMax();
                    TotalTime = MyUser.getTimeTotal();

                } else {

                    Log.d("hh", "No such document");
                }
            }
        });
    }

    /**
     * Called from the timer's onFinish. Jewels are one per 50 points by integer division, so a
     * score of 230 adds 4, and nothing is added when the score is 0 or below. The best score is
     * raised only when beaten, TotalTime accumulates the round's score and the match count grows
     * by one.
     */
    private void updateDatabase() {
        Log.i("Snap"," this is the time challenge");
        if (oneTime) {
            oneTime = false ;
            if(TotalScore>0)
                MyUser.setJewels(MyUser.getJewels() + TotalScore/50 );
            if (TotalScore > MaxTime)
            {
                MyUser.setTimeMax(TotalScore);
            }
            TotalTime = TotalTime + TotalScore;
            MyUser.setTimeTotal(TotalTime);
            MyUser.setTimeMatches(MyUser.getTimeMatches() + 1);
            // SetOptions.merge writes only the fields carried by MyUser and keeps any other fields
            // already in the document.
            noteRef.set(MyUser, SetOptions.merge());

        }
    }


    @Override
    protected void onStop()
    {
        super.onStop();
        // Music stops whenever the activity stops being visible.
        Intent svc = new Intent(this, SoundService.class);
        stopService(svc);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A screen left before the minute is up neither records the game nor shows its result.
        countDownTimer.cancel();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the hidden system bars whenever the window regains focus, for example after
        // the result dialog or an ad.
        if (hasFocus)
            hideView.setSystemUiVisibility(hideSystem());
    }

    //remove soft navigation
    private int hideSystem() {
        // IMMERSIVE_STICKY lets a swipe reveal the bars only temporarily, and the LAYOUT flags
        // keep the content laid out as if the bars were hidden, so it doesn't jump when they
        // appear.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    private void leavePage() {
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // NEW_TASK together with CLEAR_TASK removes this activity and the back stack, so pressing
        // back can't return to the finished round; the UID is passed under the "Email" key.
        Intent i = new Intent(this, WelcomeToTheApp.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("Email", currentUser.getUid());
        startActivity(i);
    }

    private void setCount()
    {
        // Counts down from timeLeftInMilliSecond (60,000 ms) with a tick every 1,000 ms.
        countDownTimer = new CountDownTimer(timeLeftInMilliSecond, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMilliSecond = millisUntilFinished;
                // The cast applies to timeLeftInMilliSecond before the division, which is harmless
                // at these sizes; for example, 42,700 ms becomes 42.
                Seconds = (int) timeLeftInMilliSecond / 1000;
                TextView textView8 = findViewById(R.id.textView8);
                textView8.setText(String.valueOf(Seconds));

            }
            @Override
            public void onFinish() {
               // Results are written before the dialog opens. The dialog's jewel count uses the
               // same integer division, so a score of 230 shows "4".
               updateDatabase();
                int jewels = TotalScore/50  ;
                countDownTimer.cancel();
                ShowDialog(String.valueOf(TotalScore), String.valueOf(jewels));
            }
        }.start();
    }
}
