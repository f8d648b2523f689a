/*
 * Runs one live two-player quiz match, kept in step through a Firestore match document whose id
 * arrives in the intent. The "who" extra decides whether this device writes the first-player
 * ("sender") fields or the second-player fields. A snapshot listener on that document drives the
 * game: it refreshes names, scores and the question list, starts play once both players have
 * flagged themselves as started, and moves to the next question once both players' finished flags
 * are 1. Each round shows shuffled options and a countdown, and an answer or a timeout sets this
 * player's finished flag, so both devices advance in lockstep. The match ends in a result dialog
 * when the questions run out or the score gap can no longer be closed, and a win awards jewels on
 * exit.
 */
package com.quadarel.genius.QuizActivites;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.quadarel.genius.R;
import com.quadarel.genius.WelcomeToTheApp;
import com.quadarel.genius.database.AppDatabase;
import com.quadarel.genius.database.Match;
import com.quadarel.genius.database.QuestionSimple;
import com.quadarel.genius.database.User;
import com.quadarel.genius.helper.CircleTransform;
import com.quadarel.genius.helper.Preferences;
import com.quadarel.genius.helper.SoundService;
import com.quadarel.genius.helper.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class PlayWithFriend extends AppCompatActivity{


    /**
     * Latest match state parsed from the room snapshot. It is replaced on every snapshot, so local
     * setters only bridge the gap until the next one arrives.
     */
    private Match match;
    private TextView choice1,choice2,choice3,choice4;
    /**
     * Question list taken from the match document and replaced on each snapshot; its size sets the
     * number of rounds.
     */
    private List<QuestionSimple>questionslist=new ArrayList<>();
    /**
     * Index of the question being shown. reRun advances it and Game caps it at 6.
     */
    private int Count=0;
    private ProgressBar progressBar;
    private MediaPlayer correct1,wrong,finalRound,lose,win1;
    /**
     * Countdown value shown in the tie-breaker dialog, decremented on each tick.
     */
    private int timercount=4;
    /**
     * Length in milliseconds of the countdown shown before a tied final question.
     */
    private long timeFinalRound=4600;
    private int  MaxCat,MaxClassic,TotalCat,TotalClassic;
    private String profilec,profilef;
    private ImageView profileC, profileF;
    private TextView FirendPlayer;
    private TextView currentPlayer;
    private TextView textView;
    private Dialog myDialog;
    private Dialog myDialog2;
    private Dialog myDialog3;
    private Typeface typeface;
    private String diff;
    FirebaseFirestore db;
    String roomId;
    private int change = 0;
    /**
     * A signed-in user is required when the activity is created, because MyUser's initializer
     * reads the current user's uid.
     */
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    /**
     * Placeholder user that holds only the uid and an empty user name. The non-null name lets the
     * first Firestore read replace it with the stored profile.
     */
    private User MyUser=new User(mAuth.getCurrentUser().getUid(),"",1000,null,0,
            "",0,0,0,0,0,0,0,0,0,0,100,"",null,null,true,"",false,false,"",0);
    private int lives=3;
    private int TotalScore=0;
    private  Boolean timerRunnig;
    /**
     * "sender" marks this device as the first player; any other value makes it the second player.
     */
    private String State;
    private int questScore ;
    private AppDatabase mDb;
    FirebaseUser currentUser;
    private String Email="";
    private CountDownTimer countDownTimer;
    private  CountDownTimer countDownTimer1;
    /**
     * Duration of each round's timer, 18 seconds. onTick overwrites it with the remaining time,
     * but a timer that has already been built keeps its original duration.
     */
    private long timeLeftInMilliSecond=18000;
    private int ThreeInRow=2;
    private Boolean Favo=false;
    /**
     * Set to 1 once the game has started, so later snapshots do not start it again.
     */
    private int oneTime=0;
    private int OneTime=0;
    /**
     * Number of finished rounds, compared with the question count to decide when the match is
     * over.
     */
    private int roundsPlayed=0;
    private TextView questionNum;
    private LottieAnimationView lottieAnimationView;
    private DocumentReference noteRef;
    private DocumentReference roomRef;
    private TextView firstPlScore,secondPlScore;
    List<String> list;
    String current;
    View hideView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Re-applies the immersive flags whenever the system bars become visible again, keeping
        // the quiz fullscreen.
        this.hideView = getWindow().getDecorView();
        hideView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if(visibility == View.SYSTEM_UI_FLAG_VISIBLE){
                    hideView.setSystemUiVisibility((hideSystem()));
                }
            }
        });
        setContentView(R.layout.activity_play_with_friend);
        // Views, sounds and dialogs must exist before the typeface is applied and before any
        // snapshot can reach the listener.
        init();
        typeface=Typeface.createFromAsset(this.getAssets(),"fonts/Mikhak-Black.ttf");
        textView.setTypeface(typeface);
        choice1.setTypeface(typeface);
        choice2.setTypeface(typeface);
        choice3.setTypeface(typeface);
        choice4.setTypeface(typeface);
        Intent intent = getIntent();
        roomId = intent.getStringExtra("roomId");
        State=intent.getStringExtra("who");
        MusicTrigger=intent.getIntExtra("mute",0);
        db = FirebaseFirestore.getInstance();
        currentUser=mAuth.getCurrentUser();
        Email=currentUser.getUid();
        mAuth= FirebaseAuth.getInstance();
        mDb=AppDatabase.getInstance(getApplicationContext());
        // The user document is keyed by uid, even though the variable holding it is named Email.
        noteRef=db.collection("users").document(Email);
        roomRef=db.collection("matches2").document(roomId);
        // Publishes this player's name and picture into the room, so the opponent's snapshot can
        // show them.
        getDataFromDb();
        getAllQuestions();
        // Shows the loading overlay until the first round's Game call dismisses it.
        if(oneTime==0)
            ShowDialog2("");
    }
    /**
     * Registers the room listener scoped to this activity, so Firestore removes it when the
     * activity stops. Every change to the match document runs the callback below.
     */
    private void getAllQuestions(){
        roomRef.addSnapshotListener(PlayWithFriend.this,
                new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot documentSnapshot,
                                        @Nullable FirebaseFirestoreException e) {
                        if(documentSnapshot!=null) {
                            match=documentSnapshot.toObject(Match.class);
                            if(match!=null){
                                // Each snapshot triggers a fresh read of the user document and
                                // rewrites this player's name and picture into the room.
                                getDataFromDb();
                                FirendPlayer.setText(match.getFirstPlayerName());
                                currentPlayer.setText(match.getSecondPlayerName());
                                CircleTransform transform =new CircleTransform();
                                // The first player's score fills the friend slot and the second
                                // player's score fills the current-player slot, whichever role
                                // this device has.
                                firstPlScore.setText(String.valueOf(match.getFirstPlayerAn()));
                                secondPlScore.setText(String.valueOf(match.getSecondPlayerAn()));
                                questionslist = match.getQuestionList();
                                 // The game starts only after both devices have set their started
                                 // flags. oneTime keeps this to a single start, because every
                                 // later snapshot also has both flags true.
                                 if(oneTime==0 && match.isFirstPlayerSt() && match.isSecondPlayerSt()) {
                                     gameHndling();
                                      if(MusicTrigger==0)
                                      startService(new Intent(PlayWithFriend.this,SoundService.class));
                                    oneTime = 1;
                                    // The round timer is created and started here, after
                                    // gameHndling; later rounds restart this same timer.
                                    setCount();
                                }
                                 // Marking this side as started is what lets the opponent's check
                                 // above succeed once both devices are listening.
                                 if(State.equals("sender"))
                                     roomRef.update("firstPlayerSt",true);
                                 else
                                     roomRef.update("secondPlayerSt",true);
                                // Both players have answered or timed out. The flags are cleared
                                // in Firestore and locally so this branch does not fire again for
                                // the same round, and the next round then runs after a short
                                // delay.
                                if(match.getFirstPlayerFinished()==1&&
                                        match.getSecondPlayerFinished()==1) {
                                    roomRef.update("firstPlayerFinished",0);
                                    roomRef.update("secondPlayerFinished",0);
                                    match.setFirstPlayerFinished(0);
                                    match.setSecondPlayerFinished(0);
                                    // reRun advances Count before updateScore reads it.
                                    Utils.delay(1, () -> {
                                     reRun();
                                     updateScore();
                                            });
                                }
                            }

                        }
                    }
                });
    }

    /**
     * Decides whether to end the match or play the current question. The match ends when all
     * rounds are played, or when the lead is larger than the number of questions left after the
     * current one. For example, with 7 questions and 4 rounds played, 2 remain after the current
     * one: a 5–2 score ends the match, while 4–2 continues.
     */
    void gameHndling(){
        if(roundsPlayed>=questionslist.size()){
            countDownTimer.cancel();
            ShowDialog(match.getFirstPlayerAn(),match.getSecondPlayerAn());
        }else{
            if(Math.abs(match.getSecondPlayerAn()-match.getFirstPlayerAn())>questionslist.size()-roundsPlayed-1){
                countDownTimer.cancel();
                ShowDialog(match.getFirstPlayerAn(),match.getSecondPlayerAn());
            } else
                {
                startGame();
                }
        }
    }

    /**
     * Plays the current question, or runs a tie-breaker countdown when the last question is
     * reached with equal scores.
     */
    private void startGame() {
        // check3Draw is true only on the last question with a tie. In that case neither Game call
        // below fires, and the question is shown when this countdown finishes.
        if(check3Draw()){
            finalRound.start();
            myDialog3.setContentView(R.layout.draw_timer);
            myDialog3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView timer=myDialog3.findViewById(R.id.timer);
            myDialog3.show();
            countDownTimer1=new CountDownTimer(timeFinalRound,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The first tick arrives as soon as the timer starts, while timercount is
                    // still 4, so only 3 and below are displayed.
                    if(timercount<=3)
                        timer.setText(String.valueOf(timercount));
                    timercount--;
                    Log.i("testcount",""+timercount);
                }

                @Override
                public void onFinish() {
                    // Clears both finished flags before the final question, so the room listener
                    // does not advance a round.
                    roomRef.update("firstPlayerFinished",0);
                    roomRef.update("secondPlayerFinished",0);
                    match.setFirstPlayerFinished(0);
                    match.setSecondPlayerFinished(0);
                    Utils.delay(1, () -> {
                    match.setFirstPlayerFinished(0);
                    match.setSecondPlayerFinished(0);
                    Game();
                    // The round timer restarts with its full original duration for the final
                    // question.
                    countDownTimer.cancel();
                    countDownTimer.start();
                    updateScore();
                            });
                    myDialog3.dismiss();
                }
            }.start();
        }
        // On the last question with different scores, the match ends without showing that
        // question.
        if(Count==questionslist.size()-1){
            if(match.getFirstPlayerAn()!=match.getSecondPlayerAn()) {
                ShowDialog(match.getFirstPlayerAn(), match.getSecondPlayerAn());
                countDownTimer.cancel();
            }
        }
        // Any question before the last is played directly.
        if(Count<questionslist.size()-1){
            Game();
        }
    }

    /**
     * Shows question Count with shuffled options and wires up the four choices. A click, or the
     * round timer running out, ends the round by setting this player's finished flag.
     */
    private void Game(){

        // Caps the index at 6, so the seventh question is the furthest that can be shown.
        if(Count>6)
            Count = 6;

        myDialog2.dismiss();

        String txt1=questionslist.get(Count).getText();
        String one =questionslist.get(Count).getOne();
        String two =questionslist.get(Count).getTwo();
        String three =questionslist.get(Count).getThree();
        String four =questionslist.get(Count).getFour();
        // Shows how many questions remain after this one: with 7 questions and Count 2, it shows
        // 4.
        questionNum.setText(String.valueOf(questionslist.size() - Count - 1));
        // The correct answer is kept by its text, so after shuffling each click handler compares
        // its option's text with it instead of relying on a fixed position.
        current =questionslist.get(Count).getCurretAnswer();

        list = new ArrayList<>();
        list.clear();
        reset();
        list.add(one);
        list.add(two);
        list.add(three);
        list.add(four);
        // Shuffling moves the correct answer to a random one of the four choices each round.
        Collections.shuffle(list);
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.bounce2);
        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.lefttoright);
        Animation animation3 = AnimationUtils.loadAnimation(this,R.anim.lefttoright2);
        Animation animation4 = AnimationUtils.loadAnimation(this, R.anim.lefttoright3);
        Animation animation5 = AnimationUtils.loadAnimation(this,R.anim.lefttoright4);
        choice1.startAnimation(animation2);
        choice2.startAnimation(animation3);
        choice3.startAnimation(animation4);
        choice4.startAnimation(animation5);
        textView.startAnimation(animation1);
        textView.setText(txt1);
        choice1.setText(list.get(0));
        choice2.setText(list.get(1));
        choice3.setText(list.get(2));
        choice4.setText(list.get(3));
        // Choices are enabled for the new question and disabled again once any of them is clicked,
        // allowing one answer per round.
        EnableChoices();
        // Each call to Game replaces the click listeners, so they read the list and answer of the
        // current question.
        choice1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                                // A wrong pick marks this choice red and costs a life. Either way,
                                // ShowAnswer then marks the correct option green.
                                if(!list.get(0).equals(current)) {
                                    choice1.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer));
                                    wrong.start();
                                    lives--;
                                    ShowAnswer(current,list);
                                }
                                else {
                                    correct1.start();
                                    // A correct pick adds questScore locally and raises this
                                    // player's answer count in the match through trueAnswer.
                                    TotalScore += questScore;
                                    ShowAnswer(current,list);
                                    trueAnswer();
                                }

                // After an answer, the loading overlay covers the screen until both players have
                // finished and the next round's Game dismisses it.
                ShowDialog2("");
                                DisableChoices();
                                // Setting this player's finished flag lets the room listener
                                // advance once the opponent's flag is also 1.
                                updateState();

            }
        });
        choice2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                                if(!list.get(1).equals(current)) {
                                    wrong.start();
                                    choice2.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer));
                                    lives--;
                                    ShowAnswer(current,list);

                                }
                                else {
                                    ThreeInRow--;

                                    correct1.start();
                                    TotalScore += questScore;
                                    ShowAnswer(current,list);
                                    trueAnswer();
                                }
                ShowDialog2("");
                                DisableChoices();
                                updateState();

            }
        });
        choice3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                                if(!list.get(2).equals(current)) {
                                    wrong.start();
                                    // A wrong pick on this choice also sets ThreeInRow back to 2,
                                    // while a correct pick lowers it by one.
                                    ThreeInRow=2;
                                    choice3.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer));
                                    lives--;
                                    ShowAnswer(current,list);

                                }
                                else {
                                    correct1.start();
                                    ThreeInRow--;

                                    TotalScore += questScore;
                                    ShowAnswer(current,list);
                                    trueAnswer();
                                }
                ShowDialog2("");
                                DisableChoices();
                                updateState();

            }
        });
        choice4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                                if(!list.get(3).equals(current)) {
                                    wrong.start();
                                    ThreeInRow=2;
                                    choice4.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_answer));
                                    lives--;
                                    ShowAnswer(current,list);
                                }
                                else {
                                    correct1.start();
                                    TotalScore += questScore;
                                    ThreeInRow--;
                                    ShowAnswer(current,list);
                                    trueAnswer();
                                }
                ShowDialog2("");
                                DisableChoices();
                                updateState();
            }
        });
    }

    /**
     * Marks every option whose text equals the correct answer; if two options share that text,
     * both are highlighted.
     */
    private void ShowAnswer(String current,List<String>list) {
        if (list.get(0).equals(current))
            choice1.setBackgroundDrawable(getResources().getDrawable(R.drawable.true_answer));
        if (list.get(1).equals(current))
            choice2.setBackgroundDrawable(getResources().getDrawable(R.drawable.true_answer));
        if (list.get(2).equals(current))
            choice3.setBackgroundDrawable(getResources().getDrawable(R.drawable.true_answer));
        if (list.get(3).equals(current))
            choice4.setBackgroundDrawable(getResources().getDrawable(R.drawable.true_answer));
    }

    /**
     * Restores the neutral background on all four choices before a new question.
     */
    private void reset() {
        choice1.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_choice));
        choice2.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_choice));
        choice3.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_choice));
        choice4.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_choice));
    }

    /**
     * Advances to the next question once both players have finished the round.
     */
    private void reRun(){
        match.setFirstPlayerFinished(0);
        match.setSecondPlayerFinished(0);
        Count++;
        roundsPlayed++;
        // restarted before gameHndling, which cancels it when the game ends
        countDownTimer.cancel();
        countDownTimer.start();
        gameHndling();

    }
    /**
     * Awards 5 jewels through an atomic Firestore increment, but only if the result dialog
     * recorded a win.
     */
    private void updateDatabase(){
        if(winState) {
            noteRef.update("jewels", FieldValue.increment(5));
        }
    }

    /**
     * Shows the final result. Scores are passed in first/second player order and read by role, so
     * a higher p1Score is a win for the sender and a loss for the receiver.
     */
    public  void ShowDialog(int p1Score,int p2Score){
        // Both language settings load the same layout.
        boolean lngE=Objects.equals(Preferences.Companion.getPref("lng",this), "EN");
        if(lngE)
            myDialog.setContentView(R.layout.match_result);
        else
        myDialog.setContentView(R.layout.match_result);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button exit = myDialog.findViewById(R.id.exit);
        TextView p1=myDialog.findViewById(R.id.first_player);
        TextView p2=myDialog.findViewById(R.id.second_player);
        TextView status = myDialog.findViewById(R.id.win);
        ImageView imageView=myDialog.findViewById(R.id.currentPlayer_pic);
        ImageView imageView2=myDialog.findViewById(R.id.friend_pic);
        TextView firstPlayerScore=myDialog.findViewById(R.id.first_player_score);
        TextView secondPlayerScore=myDialog.findViewById(R.id.second_player_score);
        WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
        Window window=myDialog.getWindow();
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Copies the dialog window's current attributes, then stretches it to full screen width.
        lp.copyFrom(window.getAttributes());
        lp.width= WindowManager.LayoutParams.MATCH_PARENT;
        lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        firstPlayerScore.setText(String.valueOf(p1Score));
        secondPlayerScore.setText(String.valueOf(p2Score));
        p1.setText(match.getFirstPlayerName());
        p2.setText(match.getSecondPlayerName());
        CircleTransform circleTransform=new CircleTransform();
        LottieAnimationView lottieAnimationView=myDialog.findViewById(R.id.animation_view);
        // A picture loads only when a URL is set; an empty string leaves the layout's default
        // image.
        if(!"".equals(match.getSecondPlayerPic()))
            Picasso.get().load(match.getSecondPlayerPic()).transform(circleTransform).resize(512,512).into(imageView2);
        if(!"".equals(match.getFirstPlayerPic()))
            Picasso.get().load(match.getFirstPlayerPic()).transform(circleTransform).resize(512,512).into(imageView);
        // The sender is the first player, so its score is p1Score. Equal scores show a draw and
        // leave winState false.
        if(State.equals("sender")) {
            if (p1Score > p2Score) {
                win1.start();
                // winState is what makes the exit button award jewels through updateDatabase.
                winState=true;
               status.setText("لقد ربحت");
               exit.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_to_claim));
            } else if(p2Score>p1Score){
                lose.start();
                status.setText("لقد خسرت");
                lottieAnimationView.setVisibility(View.GONE);
            }else
                status.setText("تعادل");
        }else{
            if (p2Score > p1Score) {
                win1.start();
                winState=true;
                status.setText("لقد ربحت");
                exit.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_to_claim));
            } else if(p1Score>p2Score){
                lose.start();
                status.setText("لقد خسرت");
            }else{
                status.setText("تعادل");
            }
        }
        myDialog.show();
        myDialog2.dismiss();
        // Stops the background music started when the game began.
        stopService(new Intent(this,SoundService.class));
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rewards are written only when the player taps exit, just before returning to the
                // welcome screen.
                updateDatabase();
                myDialog2.dismiss();
                myDialog.dismiss();
                countDownTimer.cancel();
                WelcomeToApp();
            }
        });
    }

    /**
     * Shows the full-screen loading overlay; Game dismisses it when the next question appears.
     */
    public void ShowDialog2(String Score){
        myDialog2.setContentView(R.layout.loading);
        myDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog2.show();
    }
    /**
     * Replaces the round timer with a 3.2-second countdown that ticks every 800 ms. When it
     * finishes, it steps Count back by one and sets this player's finished flag, so reRun's
     * increment lands on the same question index again.
     */
    public void ShowDialogWhenDraw(){
        myDialog3.setContentView(R.layout.draw_timer);
        myDialog3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView timer=myDialog3.findViewById(R.id.timer);
        myDialog3.show();
        countDownTimer=new CountDownTimer(3200,800) {
            @Override
            public void onTick(long millisUntilFinished) {
                timer.setText(String.valueOf(timercount));
                timercount--;
            }
            @Override
            public void onFinish() {
                myDialog3.dismiss();
                Count--;
                updateState();
            }
        }.start();
    }

    /**
     * Returns to the welcome screen as a new task. It finishes every activity in this task first
     * and passes the uid under the "Email" key.
     */
    void WelcomeToApp(){
        FirebaseUser user = mAuth.getCurrentUser();
        Intent intent = new Intent(this, WelcomeToTheApp.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("Email",user.getUid());
        ActivityCompat.finishAffinity(this);
        startActivity(intent);
    }

    /**
     * Binds the views and creates the sound players and the three dialogs that the other methods
     * reuse, so it must run before any of them.
     */
    private void init() {
        FirendPlayer=findViewById(R.id.FirendPlayer);
        currentPlayer=findViewById(R.id.currentPlayer);
        progressBar=findViewById(R.id.progressBar);
        mDb=AppDatabase.getInstance(getApplicationContext());
        mAuth= FirebaseAuth.getInstance();
        correct1 = MediaPlayer.create(this, R.raw.correct_answer);
        wrong = MediaPlayer.create(this, R.raw.wrong_anwer);
        finalRound=MediaPlayer.create(this,R.raw.final_round);
        lose=MediaPlayer.create(this,R.raw.lose);
        win1=MediaPlayer.create(this,R.raw.win);
        myDialog=new Dialog(this);
        myDialog2=new Dialog(this);
        myDialog3=new Dialog(this);
        textView=findViewById(R.id.text);
        choice1 =findViewById(R.id.choice1);
        choice2 =findViewById(R.id.choice2);
        choice3 =findViewById(R.id.choice3);
        choice4 =findViewById(R.id.choice4);
        profileC=findViewById(R.id.currentPlayer_pic);
        profileF=findViewById(R.id.firendPlayer_pic);
        // The friend_score view holds the first player's score, and currentPlayer_score holds the
        // second player's.
        firstPlScore=findViewById(R.id.friend_score);
        secondPlScore=findViewById(R.id.currentPlayer_score);
        questionNum=findViewById(R.id.qusetion_num);

    }

    /**
     * Creates and starts the round timer, which fills the progress bar on 100 ms ticks. When it
     * expires, it disables the choices and sets this player's finished flag, so an unanswered
     * question counts as a finished round without a point.
     */
    private void setCount(){
        countDownTimer = new CountDownTimer(timeLeftInMilliSecond, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMilliSecond = millisUntilFinished;
                long updateCount = timeLeftInMilliSecond/1000;
                // Progress is 21000 minus the remaining milliseconds: with 15000 ms left, it is
                // 6000.
                progressBar.setProgress(21000-Integer.parseInt(String.valueOf(timeLeftInMilliSecond)));
            }
            @Override
            public void onFinish() {
                DisableChoices();
                updateState();
            }
        }.start();
    }

    /**
     * Reads this player's profile once and copies its best and total scores into fields. It then
     * writes the name and picture into the room fields that match this player's role.
     */
    void getDataFromDb(){
        if(State.equals("sender")){
            noteRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    if(documentSnapshot!=null && documentSnapshot.exists())
                        if(MyUser.getUserName()!=null){
                            MyUser=documentSnapshot.toObject(User.class);
                            MyUser.getClassicMax();
                            MaxClassic=MyUser.getClassicMax();
                            TotalClassic=MyUser.getClassicTotal();
                            MaxCat=MyUser.getCatMax();
                            TotalCat=MyUser.getCatTotal();
                            roomRef.update("firstPlayerName",MyUser.getUserName());
                            roomRef.update("firstPlayerPic",MyUser.getProfileUrl());
                        }
                }
            });
        }else{
            noteRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    if(documentSnapshot!=null && documentSnapshot.exists())
                        if(MyUser.getUserName()!=null){
                            MyUser=documentSnapshot.toObject(User.class);
                            MyUser.getClassicMax();
                            MaxClassic=MyUser.getClassicMax();
                            TotalClassic=MyUser.getClassicTotal();
                            MaxCat=MyUser.getCatMax();
                            TotalCat=MyUser.getCatTotal();
                            roomRef.update("secondPlayerName",MyUser.getUserName());
                            roomRef.update("secondPlayerPic",MyUser.getProfileUrl());
                        }
                }
            });
        }
    }

    /**
     * Sets only this player's finished flag; the round advances when the listener sees both flags
     * at 1.
     */
    void updateState(){
        if(State.equals("sender"))
            roomRef.update("firstPlayerFinished",1);
        else
            roomRef.update("secondPlayerFinished",1);
    }
    /**
     * Updates the local match at once and raises the stored count with an atomic increment, so the
     * Firestore write does not depend on the local value.
     */
    void trueAnswer(){
        if(State.equals("sender")) {
            int newScore = match.getFirstPlayerAn() + 1;
            match.setFirstPlayerAn(newScore);
            roomRef.update("firstPlayerAn", FieldValue.increment(1));
        }else {
            int newScore = match.getSecondPlayerAn()+1;
            match.setSecondPlayerAn(newScore);
            roomRef.update("secondPlayerAn", FieldValue.increment(1));
        }
        }
    boolean winState=false;
    void updateDatabaseTrophies(int q1,int q2){
    }

    void wrongAnswer(){}

    /**
     * Setting both flags at once makes each listening client treat the round as finished by both
     * players.
     */
    void updateState2(){
        roomRef.update("firstPlayerFinished",1);
        roomRef.update("secondPlayerFinished",1);
    }

    void DisableChoices(){
        choice1.setEnabled(false);
        choice2.setEnabled(false);
        choice3.setEnabled(false);
        choice4.setEnabled(false);
    }
    void EnableChoices(){
        choice1.setEnabled(true);
        choice2.setEnabled(true);
        choice3.setEnabled(true);
        choice4.setEnabled(true);
    }

    /**
     * Stores both players' current answer counts in previousans1 and previousans2.
     */
    void updateScore(){
        int answeredIndex=Count-1;
        if(answeredIndex==0) {
            match.getFirstPlayerAn();
            match.getSecondPlayerAn();
        }
        if(answeredIndex==1) {
            match.getFirstPlayerAn();
            match.getSecondPlayerAn();
        }
        if(answeredIndex==2) {
            match.getFirstPlayerAn();
            match.getSecondPlayerAn();
        }
        previousans1=match.getFirstPlayerAn();
        previousans2=match.getSecondPlayerAn();
    }
    private int previousans1=0,previousans2=0;
    boolean lastQuestion=false;
    /**
     * True only on the last question with equal scores, for example 7 questions, Count 6 and both
     * players at 3 answers.
     */
    boolean check3Draw(){
        return match.getFirstPlayerAn() == match.getSecondPlayerAn() && Count == questionslist.size() - 1;
    }
    /**
     * 0 means the music service plays; any other value from the "mute" extra keeps it off.
     */
    int MusicTrigger=0;

    /**
     * Stops the background music whenever the activity leaves the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopService(new Intent(this,SoundService.class));
    }

    /**
     * super finishes this activity, and the welcome screen is then opened with the uid under
     * "Email".
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, WelcomeToTheApp.class);
        intent.putExtra("Email", mAuth.getCurrentUser().getUid());
        startActivity(intent);
    }
    /**
     * Re-applies the immersive flags each time the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus)
            hideView.setSystemUiVisibility(hideSystem());
    }
    /**
     * Hides the status and navigation bars; with the sticky flag, bars that are swiped in hide
     * again on their own.
     */
    private int hideSystem() {
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        return uiOptions;
    }
}
