/*
 * Runs one timed online quiz match for this player against a second client or a simulated robot.
 * Match state lives in a Firebase Realtime Database room node, and per-user totals live in
 * Firestore. onCreate loads the room's questions and attaches a single value listener, through
 * which all room changes arrive: the opponent, both answer flags, the next question index and the
 * final settlement. Two CountDownTimers pace each question, one for the master and one for the
 * other side. Answer taps, paid helpers, the result dialog, the rating prompt and the ad exit all
 * read and write the same activity fields.
 */
package com.quadarel.genius.online

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.quadarel.genius.R
import com.quadarel.genius.WelcomeToTheApp
import com.quadarel.genius.database.AppDatabase
import com.quadarel.genius.database.Question
import com.quadarel.genius.database.QuestionSimple
import com.quadarel.genius.database.QuestionUtils
import com.quadarel.genius.database.User
import com.quadarel.genius.database.UserDetails
import com.quadarel.genius.database.ViewModel
import com.quadarel.genius.dialogs.FriendDialgFragment
import com.quadarel.genius.dialogs.RateAppDialgFragment
import com.quadarel.genius.helper.CircleTransform
import com.quadarel.genius.helper.Preferences
import com.quadarel.genius.helper.SoundService
import com.quadarel.genius.helper.Utils
import com.squareup.picasso.Picasso

import java.util.Collections
import kotlin.math.abs

/**
 * Also serves as the listener for the friend-hint and rate-app dialog fragments, so those dialogs
 * call back into this activity to show the result or open the store.
 */
class OnlineMatchActivityTime : AppCompatActivity(),
    FriendDialgFragment.onPositiveClickListenerHelper,
    RateAppDialgFragment.onPositiveClickListenerHelper,
    RateAppDialgFragment.onNegativeClickListener {
    lateinit var currentUser: TextView
    lateinit var friendLabel: TextView
    lateinit var currentUserPic: ImageView
    lateinit var friendUserPic: ImageView
    lateinit var question: TextView
    lateinit var ans1: TextView
    lateinit var ans2: TextView
    lateinit var ans3: TextView
    lateinit var ans4: TextView
    lateinit var score1: TextView
    lateinit var score2: TextView
    /**
     * When true, this client runs setCount, owns the player1_ans flag and writes the next
     * currentQuestion; otherwise it runs setCountView and owns player2_ans.
     */
    var master = false
    /**
     * One question round lasts 18 seconds. The countdown text is clamped to 15, so roughly the
     * first three ticks belong to the intro banner rather than to answering.
     */
    val STATIC_TIME_IN_MILLI = 18000L
    val STATIC_SECONDS = 18
    /**
     * Key of the room under the node chosen in database; every room read and write is built as
     * database/connectionId/....
     */
    var connectionId: String = ""
    var databaseReference: DatabaseReference? = null
    var userRef: DatabaseReference? = null
    var valueEventListener: ValueEventListener? = null
    var firebaseDatabase: FirebaseDatabase? = null
    var manager: ReviewManager? = null
    var reviewInfo: ReviewInfo? = null
    val TAG = "OnlineMatchActivity"
    private var mAuth = FirebaseAuth.getInstance()
    /**
     * Room children that hold match data rather than a player. The listener takes any other child
     * whose key is not the local user's email as the opponent's node.
     */
    val listOfItems = arrayOf("questions", "currentQuestion", "bothAnswered","player1_ans", "player2_ans")
    private var currectAns = ""
    /**
     * Local question index into repo.simpleList. It only advances when the room's currentQuestion
     * value is greater than it.
     */
    var currentQuestion: Int = 0
    /**
     * Sum of the player1_ans and player2_ans flags. A value of 2 means both sides have answered
     * the current question.
     */
    var BothAnswered: Long = 0
    private var score: Int = 0
    private var oppenentScore: Int = 0
    var level_to_string: String = "سهل"
    lateinit var next: TextView
    lateinit var textLevel: TextView
    lateinit var frame: FrameLayout
    var questionList: List<Question> = ArrayList()
    private var db: FirebaseFirestore? = null
    /**
     * Stake of the match. It selects the room node in onCreate and the reward in updateDatabase:
     * double on a win, the stake itself on a draw, none on a loss.
     */
    var coins = 50
    /**
     * Guards the coin-adding helpers so that rewards are sent at most once per activity.
     */
    var scoreAdded = false
    /**
     * Guards updateDatabase so that the Firestore stats write happens once per match, even though
     * the listener can fire many times after the last question.
     */
    var dataUpdated = false
    /**
     * Set once the local player has answered the current question, or once the timeout has forced
     * an answer. Cleared for each new question.
     */
    var questionAnswerd = false
    var Robot = false
    lateinit var rm20: ConstraintLayout
    lateinit var rm30: ConstraintLayout
    lateinit var rm40: ConstraintLayout
    private var mDb: AppDatabase?=null
    /**
     * Index of the entry in repo.simpleListSpare that preformChange swaps in.
     */
    private var changeQuestionNum: Int = 0
    var rateAppDialgFragment: RateAppDialgFragment?=null
    /**
     * Timer started when a question countdown finishes. It is kept so that loadNewQuestion can
     * cancel it when the next question arrives first.
     */
    private var countDownTimerChangeMaster: CountDownTimer?=null
    private var appRated = false
    private var robot_level: Int = 0

    private var Remove2: ImageView? = null
    private var askFriend: ImageView? = null
    private var ChgangeQuestion: ImageView? = null
    var frindDailog: FriendDialgFragment? = null
    var QuestionsAdded =false
    /**
     * Name of the room's parent node. onCreate replaces it based on the stake, or forces it back
     * to this value for friend matches.
     */
    var database ="connection2"
    private var editor: SharedPreferences.Editor? =null
    private var hideView: View? =null
    var mInterstitialAd : InterstitialAd?=null
    lateinit var viewModel: OnlineViewModel

    /**
     * Re-applies the immersive flags each time the window regains focus, so the bars hide again
     * after a dialog or another window had focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideView!!.systemUiVisibility = hideSystem()
        }
    }

    /**
     * The order of calls matters. initViews must run before the listener writes labels. MyUser
     * must be loaded before the listener compares child keys against its email. userRef must exist
     * before DatabaseListener attaches to it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        hideView = window.decorView
        // If the system bars become visible again, hide them immediately.
        hideView!!.setOnSystemUiVisibilityChangeListener {
            if (it == View.SYSTEM_UI_FLAG_VISIBLE) {
                hideView!!.systemUiVisibility = hideSystem()
            }
        }
        setContentView(R.layout.activity_online_match)
        MusicTrigger = intent.getIntExtra("mute", 0)
        this.master = intent.getBooleanExtra("master", false)
        this.Robot = intent.getBooleanExtra("robot", false)
        // A missing roomId extra becomes the text "null" here rather than a null reference.
        this.connectionId = intent.getStringExtra("roomId").toString()
        this.coins = intent.getIntExtra("coins", 0)
         robot_level = intent.getIntExtra("robot_level", 5)
        val mPrefs = applicationContext.getSharedPreferences("My_Shared_Preference", MODE_PRIVATE)
        editor = mPrefs.edit()
        this.appRated = mPrefs.getBoolean("rateapp", false)
        // Maps the stake to its room node. For example, coins 500 selects level3New. Any stake not
        // listed keeps the default node.
        if (coins == 50){
            database = "easyNew"
        }else if (coins == 100){
            database = "level2New"
        }else if (coins == 500){
            database = "level3New"
        }else if (coins == 1000){
            database = "level4New"
        }else if (coins == 2500){
            database = "level5New"
        }
        MusicTrigger = intent.getIntExtra("mute", 0)
        if (MusicTrigger == 0) {
            startService(Intent(this, SoundService::class.java))
        }

        // Friend matches always use the shared default node, whatever the stake. The friends flag
        // also changes the result layout and skips coin rewards.
        friends = intent.getBooleanExtra("friends", false)
        if (friends){
            database = "connection2"
        }
        firebaseDatabase = FirebaseDatabase.getInstance()
        initViews()
        // The cast fails if no User object is saved under this preference key.
        MyUser = Preferences.getSavedObjectFromPreference(this, "mPreference", "user", User::class.java) as User
          databaseReference =
            firebaseDatabase!!.getReferenceFromUrl("https://your-database-id-default-rtdb.europe-west1.firebasedatabase.app/")
        db = FirebaseFirestore.getInstance()
         // userRef points to the room itself. The value listener is attached to it and removed
         // from it in onDestroy.
         userRef = databaseReference?.child(database)?.child(connectionId)
        mAuth = FirebaseAuth.getInstance()
        // Starts the listener, then one-off question loading, timers, helper buttons, the spare
        // list, the intro banner, ads, and the Firestore user details.
        DatabaseListener()
        startAddingQuestions()
        handleMaster()
        setupButtons()
        setRemove2()
        getSpareList()
        ChangeQuesion()
        ShowQuestionNextQuestion()
        initAds()
        getUserDetails_2()
        viewModel = ViewModelProvider(this).get(OnlineViewModel::class.java)
    }

    /**
     * Chooses the countdown that matches this client's role. Only the non-master's timer forces an
     * answer on timeout.
     */
    private fun handleMaster() {
        when {
            master -> {
                setCount()
            }
            else -> {
                setCountView()
            }
        }
    }

     /**
      * Returns to WelcomeToTheApp on a fresh task and passes the signed-in uid, which must exist
      * because of the !! here. The result dialog is dismissed before finishing.
      */
     internal fun leavePage() {
        val firebaseUser: FirebaseUser? = mAuth.currentUser
        val intent = Intent(this, WelcomeToTheApp::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("Email", firebaseUser!!.uid)
        intent.putExtra("came_from", "online")
        intent.putExtra("coins", userDetails?.coins_from_challenges)
        if (myDialog != null && myDialog!!.isShowing) {
            myDialog!!.dismiss()
        }
        finish()
        startActivity(intent)
    }
    /**
     * The active question countdown. restTimer cancels it, and a new one is created only by
     * setCount, setCountView or loadNewQuestion.
     */
    private var countDownTimer: CountDownTimer? = null

    var timeLeftInMilliSecond = STATIC_TIME_IN_MILLI
    private var seconds = STATIC_SECONDS

    /**
     * The first tick arrives at about 18000 ms, which is above 17500, so it clears the loading
     * overlay and shows the intro banner. The next tick at about 17000 ms falls in outAnimation's
     * 16001 to 17499 window and slides the banner out. Later ticks only update the countdown text.
     */
    private fun setCount() {
        timeLeftInMilliSecond = STATIC_TIME_IN_MILLI
        seconds = STATIC_SECONDS
        countDownTimer = object : CountDownTimer(STATIC_TIME_IN_MILLI,1000) {
            override fun onTick(millisUntilFinished: Long) {
                timeLeftInMilliSecond = millisUntilFinished
                Log.d(TAG, "onTick: "+ timeLeftInMilliSecond)

                seconds -= 1
                Log.d(TAG, "onTick: "+ timeLeftInMilliSecond)
                // seconds starts at 18 and drops by one per tick, so the displayed values are 15,
                // 15, 15, 14, 13 and so on, down to 0.
                if (seconds < 16){
                    this@OnlineMatchActivityTime.findViewById<TextView>(R.id.qusetion_num).text = "${seconds}"
                }else{
                    this@OnlineMatchActivityTime.findViewById<TextView>(R.id.qusetion_num).text = "15"
                }
                if (timeLeftInMilliSecond > 17500) {
                    dissmissLoading()
                    ShowQuestionNextQuestion()
                }else{
                    outAnimation()
                }
                Log.d(TAG, "onTick: $seconds")
            }

            // When the master's countdown runs out, a separate finish timer takes over. It is
            // stored so that the next question can cancel it.
            override fun onFinish() {
                countDownTimerChangeMaster = OnlineMatchActivityTimeCountFinishTimer(
                    this@OnlineMatchActivityTime
                ).start()
            }
        }.start()
    }

    /**
     * Same pacing as setCount, but the banner threshold is 17000. A tick landing just above it
     * calls ShowQuestionNextQuestion again, which does nothing while the banner frame is still
     * visible.
     */
    private fun setCountView() {

        timeLeftInMilliSecond = STATIC_TIME_IN_MILLI
        seconds = STATIC_SECONDS
         countDownTimer = object : CountDownTimer(STATIC_TIME_IN_MILLI,1000) {
            override fun onTick(millisUntilFinished: Long) {

                timeLeftInMilliSecond = millisUntilFinished
                seconds -= 1
                Log.d(TAG, "onTick: "+ timeLeftInMilliSecond)
                if (seconds < 16){
                    this@OnlineMatchActivityTime.findViewById<TextView>(R.id.qusetion_num).text = "${seconds}"
                }else{
                    this@OnlineMatchActivityTime.findViewById<TextView>(R.id.qusetion_num).text = "15"
                }
                if (timeLeftInMilliSecond > 17000) {
                    dissmissLoading()
                    ShowQuestionNextQuestion()
                }else{
                    outAnimation()
                }
                Log.d(TAG, "onTick: $seconds")
            }

            // If the player never tapped an answer, questionAnswerd is called here so that
            // player2_ans still becomes 1 and the match can advance.
            override fun onFinish() {
                if (!questionAnswerd) {
                    questionAnswerd()
                }
                countDownTimerChangeMaster = OnlineMatchActivityTimeCountViewFinishTimer(
                    this@OnlineMatchActivityTime
                ).start()
            }
        }.start()
    }

    /**
     * Stops the current countdown and resets the counters. It does not start a new one; the next
     * question's loadNewQuestion does that.
     */
    private fun restTimer() {
        timeLeftInMilliSecond = STATIC_TIME_IN_MILLI
        seconds = STATIC_SECONDS
        countDownTimer?.cancel()
    }

    /**
     * Slides the intro banner out only while the remaining time is between 16001 and 17499 ms, so
     * only the tick right after the intro triggers it.
     */
    private fun outAnimation() {
        if (16001 <= timeLeftInMilliSecond && timeLeftInMilliSecond < 17500) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.righttoleft)
            frame.startAnimation(animation)
            Utils.delayInMills(500) { frame.visibility = View.GONE }
        }
    }

    /**
     * Variant based on a single bothAnswered counter in the room. It requires that child to exist
     * as an integer, which is read back as Long.
     */
    private fun checkIfBothAnswerd(snapshot: DataSnapshot) {

        BothAnswered = snapshot.child("bothAnswered").value as Long

        if (BothAnswered.toInt() == 2) {

            if (master) {
                updateState()
                ResetBothAnswered()
                restTimer()
            } else {
                BothAnswered = 0
                restTimer()
            }

        }

    }
    var turnedToMaster = false
    /**
     * Adds the two answer flags. For example, 1 + 0 = 1 keeps waiting, while 1 + 1 = 2 advances.
     * If either flag child is missing, the sum is treated as 2.
     */
    private fun newCheckIfBothAnswerd(snapshot: DataSnapshot) {
        if (snapshot.hasChild("player1_ans") && snapshot.hasChild("player2_ans")) {
            val player1Ans = snapshot.child("player1_ans").value as Long
            val player2Ans = snapshot.child("player2_ans").value as Long
            BothAnswered = player1Ans + player2Ans
        }else{
            BothAnswered = 2
        }

        if (BothAnswered.toInt() == 2) {

            // Only the master, or a client with turnedToMaster set, writes the next question index
            // and clears its own flag. The other side just resets locally.
            if (master) {
                updateState()
                newResetBothAnswered()
                restTimer()
            } else {
                if (turnedToMaster){
                    updateState()
                    newResetBothAnswered()
                }
                BothAnswered = 0
                restTimer()
            }

        }

    }

    /**
     * Writes currentQuestion + 1 to the room, for example from local 3 to remote 4. Every client's
     * listener, this one included, then sees remote > local and calls loadNewQuestion.
     */
    private fun updateState() {
        val nextQuestion = currentQuestion + 1

        databaseReference?.child(database)?.child(connectionId)?.child("currentQuestion")
            ?.ref?.setValue(nextQuestion)?.addOnCompleteListener {

            }
    }


    /**
     * Increments the local score and stores it under this player's email key. The opponent's
     * listener reads it from there as its oppenentScore.
     */
    private fun updateScore() {
        score += 1
        databaseReference?.child(database)?.child(connectionId)?.child(MyUser?.email.toString())
            ?.child("score")
            ?.ref?.setValue(score)?.addOnCompleteListener {

            }
    }
    /**
     * Rolls 0 to 99 and succeeds below a level-based threshold: 30 for level 3 or lower or null,
     * 40 for levels 4 to 6, 55 for 7 to 9, 65 for 10 and 11, and 80 for 12 and up. For example, at
     * level 8 a roll of 54 scores and a roll of 55 does not.
     */
    private fun HandleScoreAI(level: Int?): Boolean {
        var randomNum =  (Math.random() * 100).toInt()
        var percentage = 30
        Log.d(TAG,"HandleScoreAI: robot level "+level)
        if (level != null) {

            if (level > 3) {
                percentage = 40
            }

            if (level > 6) {
                percentage = 55
            }
            if (level > 9) {
                percentage = 65
            }
            if (level >= 12) {
                percentage = 80
            }
        }
        return if (randomNum < percentage) {
            Log.d(TAG, "true: Random is $randomNum + persentage is $percentage")
            true
        } else {
            Log.d(TAG, "false: Random is $randomNum + persentage is $percentage")
            false
        }
    }
    /**
     * Reads the room's questions once. On success, it resets currentQuestion and this side's
     * answer flag in the room, then rebuilds repo.simpleList in the snapshot's child order. If the
     * list stays empty, no question is filled.
     */
    fun startAddingQuestions() {
        databaseReference?.child(database)?.child(connectionId)?.child("questions")?.ref?.get()
            ?.addOnCompleteListener {
                if (!it.isSuccessful) return@addOnCompleteListener
                addMatchData()

                var data = it.result
                Log.d(TAG, "startAddingQuestions1: " + data.toString())
                repo.simpleList.clear()
                data.children.forEach { dataSnapshot ->
                    val question = QuestionSimple(
                        dataSnapshot.child("text").value.toString(),
                        dataSnapshot.child("category").value.toString(),
                        dataSnapshot.child("difficulty").value.toString(),
                        dataSnapshot.child("curretAnswer").value.toString(),
                        dataSnapshot.child("one").value.toString(),
                        dataSnapshot.child("two").value.toString(),
                        dataSnapshot.child("three").value.toString(),
                        false,
                        dataSnapshot.child("four").value.toString()
                    )
                    repo.simpleList.add(question)
                }
                if (repo.simpleList.size > 0) {
                    fillValues()
                }
            }


    }

    /**
     * Both clients run this after loading questions, so each writes currentQuestion 0 and clears
     * its own answer flag.
     */
    private fun addMatchData() {


        databaseReference?.child(database)?.child(connectionId)?.child("currentQuestion")?.ref?.setValue(0)
        newResetBothAnswered()

    }

    /**
     * Resets the single-counter variant of the both-answered state locally and in the room.
     */
    private fun ResetBothAnswered() {
        BothAnswered =0
        databaseReference?.child(database)?.child(connectionId)?.child("bothAnswered")?.ref?.setValue(0)
            ?.addOnCompleteListener {

            }
    }

    /**
     * Each side clears only the flag it owns. In robot matches the master also clears player2_ans,
     * after its own write completes, because no second client exists to do it.
     */
    private fun newResetBothAnswered() {

        BothAnswered =0
        if (master) {
            databaseReference?.child(database)?.child(connectionId)?.child("player1_ans")?.ref?.setValue(0)
                ?.addOnCompleteListener {
                    if (Robot) {

                         databaseReference?.child(database)?.child(connectionId)?.child("player2_ans")?.ref?.setValue(0)

                    }
                }
        } else {

            databaseReference?.child(database)?.child(connectionId)?.child("player2_ans")?.ref?.setValue(0)
                ?.addOnCompleteListener {

                }
        }

    }

    /**
     * Setting both flags to 1 makes the listener's sum reach 2 on its next change.
     */
    internal fun setBothAnswers(){
        databaseReference?.child(database)?.child(connectionId)?.child("player2_ans")?.ref?.setValue(1)
        databaseReference?.child(database)?.child(connectionId)?.child("player1_ans")?.ref?.setValue(1)

    }

    /**
     * In robot matches, each local answer also gives the robot one roll at a point, and the
     * robot's score is written under the opponent's key. The flag write is deferred through
     * Utils.delayInMills with 1500, so the advance to the next question comes after that wait
     * rather than immediately.
     */
    private fun questionAnswerd() {

        questionAnswerd = true
        if (Robot) {
            if (HandleScoreAI(robot_level)) {
                oppenentScore += 1
                databaseReference?.child(database)?.child(connectionId)?.child(oppenent?.email.toString())
                    ?.child("score")
                    ?.ref?.setValue(oppenentScore)
            }

        }

        Utils.delayInMills(1500) {
            if (master) {
                // The master sets player1_ans. With a robot, once that write completes, it also
                // sets player2_ans, so the sum reaches 2 without a second client.
                databaseReference?.child(database)?.child(connectionId)?.child("player1_ans")?.ref?.setValue(1)?.addOnCompleteListener {
                    if (Robot){
                        databaseReference?.child(database)?.child(connectionId)?.child("player2_ans")?.ref?.setValue(1)!!.addOnCompleteListener {

                        }
                    }
                }
            } else {
                databaseReference?.child(database)?.child(connectionId)?.child("player2_ans")?.ref?.setValue(1)?.addOnCompleteListener {

                }
            }
        }

    }

    /**
     * Every change anywhere in the room lands here. The listener rebuilds the opponent, refreshes
     * names and pictures, checks the answer flags, and either loads the next question or settles
     * the match.
     */
    fun DatabaseListener() {
         valueEventListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {

                for (snap in snapshot.children) {
                    // Any child that is neither the local player's email key nor one of
                    // listOfItems is taken as the opponent. A new User is built each time with
                    // only the key, name and picture filled in.
                    if (snap.key != MyUser?.email.toString() && !listOfItems.contains(snap.key)) {
                        oppenent = User(
                            snap.key,
                            snap.child("player_name").value as String?,
                            10,
                            ArrayList(),
                            0,
                            snap.child("profile_pic").value as String?,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            "",
                            java.util.ArrayList(),
                            ArrayList(),
                            false, "",false,false,"",10
                        )
                        // The opponent's score is read only when its node has more than four
                        // children. A smaller node leaves oppenentScore unchanged.
                        if (snap.childrenCount > 4) {
                            oppenentScore = (snap.child("score").value as Long).toInt()
                        }
                    }
                }
                friendLabel.text = oppenent?.userName.toString()
                currentUser.text = MyUser?.userName
                val transform = CircleTransform()
                Picasso.get()
                    .load(MyUser?.profileUrl.toString())
                    .transform(transform).resize(512, 512).into(currentUserPic)
                Picasso.get()
                    .load(oppenent?.profileUrl.toString()).transform(transform)
                    .resize(512, 512).into(friendUserPic)
                // Game state is processed only once the room has more than three children, and the
                // answer flags are checked only above five.
                if (snapshot.childrenCount.toInt() > 3) {
                    var currentQuestionReference = 0L
                    if (snapshot.hasChild("currentQuestion")) {
                        currentQuestionReference = snapshot.child("currentQuestion").value as Long

                    }
                    if (snapshot.childrenCount.toInt() > 5 ){
                        newCheckIfBothAnswerd(snapshot)
                    }

                    // The remote index is ahead, so the other side or this one has advanced.
                    // Reaching repo.simpleList.size ends the match instead. For example, with 10
                    // questions and remote 10, a score of 7 against 5 calls updateDatabase(1).
                    if (currentQuestionReference > currentQuestion) {
                        if (currentQuestionReference.toInt() != repo.simpleList.size) {

                            loadNewQuestion()
                        } else {
                            if (score > oppenentScore) {
                                updateDatabase(1)

                            } else if (score == oppenentScore) {
                                updateDatabase(0)
                            } else {
                                updateDatabase(3)
                            }
                        }
                    }
                    val maxQuestionsRemaining = questionList.size - currentQuestion

                    if (abs(score - oppenentScore) > maxQuestionsRemaining) {
                        Log.d(TAG, "onDataChange: Match ended")

                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {}
        }
        userRef?.addValueEventListener(valueEventListener as ValueEventListener)
    }

    /**
     * Dismisses the loading overlay, the result dialog and the intro banner, and stops the
     * background music whenever the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        dissmissLoading()
        dissmissFirstDialog()
        dissmissNext()
        stopService(Intent(this, SoundService::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the room listener so that room changes no longer reach this finished activity.
        handleNetowrk()
    }

    private fun handleNetowrk() {
        if (valueEventListener != null) {
            userRef?.removeEventListener(valueEventListener!!)
        }
    }


    /**
     * myDialog2 is the loading overlay, myDialog3 holds the next_question layout, and myDialog is
     * the match result dialog.
     */
    private var myDialog2: Dialog? = null
    private var myDialog3: Dialog? = null
    private var myDialog: Dialog? = null

    /**
     * Creates a new full-screen overlay on each call. dissmissLoading only dismisses the most
     * recently created one.
     */
    fun ShowLoading() {
        myDialog2 = Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        myDialog2?.setContentView(R.layout.loading)
        myDialog2?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog2?.show()

    }

    /**
     * Shows the intro banner for currentQuestion. Because the frame only animates in while it is
     * GONE, repeated calls from timer ticks do not restart it. The stake picks which repo label
     * list is used, and that list must have an entry for every question index; other stakes leave
     * the text unchanged.
     */
    fun ShowQuestionNextQuestion() {
        next = findViewById(R.id.next_question)
        textLevel = findViewById(R.id.textLevel)
        if (repo.simpleList.isNotEmpty()) {
        textLevel.text = repo.simpleList[currentQuestion].difficulty
        }
        frame = findViewById(R.id.next_question_dialog)
        if (frame.visibility == View.GONE) {
            frame.visibility = View.VISIBLE

            if (coins == 50) {
                next.text = repo.listOfArabic3[currentQuestion]
            } else if (coins == 100) {
                next.text = repo.listOfArabic[currentQuestion]
            } else if (coins == 500) {
                next.text = repo.listOfArabic12[currentQuestion]
            }else if (coins == 1000){
                next.text = repo.listOfArabic[currentQuestion]
        }
        else if (coins == 2500){
                next.text = repo.listOfArabic5[currentQuestion]
            }

            val animation = AnimationUtils.loadAnimation(this, R.anim.lefttoright)
            frame.startAnimation(animation)
        }
    }

    fun dissmissNext() {
        frame.visibility = View.GONE
    }

    fun dissmissLoading() {
        if (myDialog2 != null && myDialog2!!.isShowing) {
            myDialog2!!.dismiss()
        }
    }

    fun dissmissFirstDialog() {
        if (myDialog != null && myDialog!!.isShowing) {
            myDialog!!.dismiss()

        }
    }

    /**
     * Order matters here. The index must advance before fillValues reads it. The stale finish
     * timer is cancelled and this side's flag is cleared before the new countdown for this
     * client's role starts.
     */
    fun loadNewQuestion() {
        currentQuestion += 1
        questionAnswerd = false
        fillValues()
        countDownTimerChangeMaster?.cancel()
        newResetBothAnswered()
        if (master) {
            setCount()
        } else {
            setCountView()
        }
    }

    /**
     * Must run before any code that touches the lateinit views or the sound players.
     */
    fun initViews() {
        currentUser = findViewById(R.id.currentPlayer)
        friendLabel = findViewById(R.id.FirendPlayer)
        currentUserPic = findViewById(R.id.currentPlayer_pic)
        friendUserPic = findViewById(R.id.firendPlayer_pic)
        question = findViewById(R.id.text)
        ans1 = findViewById(R.id.choice1)
        ans2 = findViewById(R.id.choice2)
        ans3 = findViewById(R.id.choice3)
        ans4 = findViewById(R.id.choice4)
        score1 = findViewById(R.id.currentPlayer_score)
        score2 = findViewById(R.id.friend_score)
        mAuth = FirebaseAuth.getInstance()
        correct1 = MediaPlayer.create(this, R.raw.correct_answer)
        wrong = MediaPlayer.create(this, R.raw.wrong_anwer)
        finalRound = MediaPlayer.create(this, R.raw.final_round)
        lose = MediaPlayer.create(this, R.raw.lose)
        win1 = MediaPlayer.create(this, R.raw.win)

        myDialog = Dialog(this)

        myDialog2 = Dialog(this)
        myDialog3 = Dialog(this)
        myDialog3!!.setContentView(R.layout.next_question)
        rm20 = findViewById(R.id.rm20)
        rm30 = findViewById(R.id.rm30)
        rm40 = findViewById(R.id.rm40)

    }

    /**
     * Reads repo.simpleList[currentQuestion], so the index must be below the list size. The
     * listener guarantees this by settling the match instead of loading when the remote index
     * equals the size.
     */
    fun fillValues() {
        reset()
        question.text = repo.simpleList[currentQuestion].text
        ans1.text = repo.simpleList[currentQuestion].one
        ans2.text = repo.simpleList[currentQuestion].two
        ans3.text = repo.simpleList[currentQuestion].three
        ans4.text = repo.simpleList[currentQuestion].four
        currectAns = repo.simpleList[currentQuestion].curretAnswer
        score1.text = "$score"
        score2.text = "$oppenentScore"
        if (repo.simpleList[currentQuestion].difficulty != null) {
            level_to_string = repo.simpleList[currentQuestion].difficulty.toString()
        }
        hideAnimation()
        // New content animates out first, then back in after 1400 ms through startAnimation.
        Utils.delayInMills(1400){
            this@OnlineMatchActivityTime.startAnimation()
        }
    }
    private fun hideAnimation() {
        val animation = AnimationUtils.loadAnimation(this, R.anim.question_out)
        val animation1 = AnimationUtils.loadAnimation(this, R.anim.question_out)
        val animation2 = AnimationUtils.loadAnimation(this, R.anim.question_out)
        val animation3 = AnimationUtils.loadAnimation(this, R.anim.question_out)
        val animation4 = AnimationUtils.loadAnimation(this, R.anim.question_out)

        ans1.startAnimation(animation1)
        ans2.startAnimation(animation2)
        ans3.startAnimation(animation3)
        ans4.startAnimation(animation4)
        question.startAnimation(animation)
    }
    /**
     * Restores the neutral background on all four choices and re-enables choices and helpers for a
     * new question.
     */
    private fun reset() {
        ans1.background = resources.getDrawable(R.drawable.second_answer)
        ans2.background = resources.getDrawable(R.drawable.second_answer)
        ans3.background = resources.getDrawable(R.drawable.second_answer)
        ans4.background = resources.getDrawable(R.drawable.second_answer)
        EnableChoices()
    }

    fun startAnimation() {
        val animation = AnimationUtils.loadAnimation(this, R.anim.bounce2)
        val animation1 = AnimationUtils.loadAnimation(this, R.anim.lefttoright)
        val animation2 = AnimationUtils.loadAnimation(this, R.anim.lefttoright2)
        val animation3 = AnimationUtils.loadAnimation(this, R.anim.lefttoright3)
        val animation4 = AnimationUtils.loadAnimation(this, R.anim.lefttoright4)


        ans1.startAnimation(animation1)
        ans2.startAnimation(animation2)
        ans3.startAnimation(animation3)
        ans4.startAnimation(animation4)
        question.startAnimation(animation)

    }

    //Variable
    var MusicTrigger = 0
    var userDetails: UserDetails? = null

    //Inialize
    private var correct1: MediaPlayer? = null
    private var wrong: MediaPlayer? = null
    private var finalRound: MediaPlayer? = null
    private var lose: MediaPlayer? = null
    private var win1: MediaPlayer? = null
    var oppenent: User? = null
    var MyUser: User? = null
    private var friends = false

    //addcoins
    private fun addCoinsWin() {
        if (!scoreAdded && !friends) {
            scoreAdded = true
            Log.d("Snap", "online match")
            println("Snap score added")
            val coinsAdded = (coins * 2)

            Log.d(TAG, "addCoinsWin: $coinsAdded")
            db?.collection("user_details")?.document(MyUser?.email.toString())
                ?.update("total_coins", FieldValue.increment(coinsAdded.toLong()))
                ?.addOnCompleteListener {
                    db?.collection("user_details")?.document(MyUser?.email.toString())?.update(
                        "coins_from_challenges", FieldValue.increment(coinsAdded.toLong())
                    )?.addOnCompleteListener {
                        db?.collection("user_details")?.document(MyUser?.email.toString())?.update(
                            "num_of_wins", FieldValue.increment(1L)
                        )?.addOnCompleteListener {

                            ShowDialog(score, oppenentScore)

                        }
                    }
                }
        } else {
            ShowDialog(score, oppenentScore)
        }
    }

    //addcoins
    private fun addCoinsDraw() {
        if (!scoreAdded && !friends) {
            scoreAdded = true
            Log.d("Snap", "online match")
            println("Snap score added")
            val coinsAdded = coins

            Log.d(TAG, "addCoinsWin: $coinsAdded")
            db?.collection("user_details")?.document(MyUser?.email.toString())
                ?.update("total_coins", FieldValue.increment(coinsAdded.toLong()))
                ?.addOnCompleteListener {
                    db?.collection("user_details")?.document(MyUser?.email.toString())?.update(
                        "coins_from_challenges", FieldValue.increment(coinsAdded.toLong())
                    )?.addOnCompleteListener {
                        db?.collection("user_details")?.document(MyUser?.email.toString())
                    }
                }
        } else {
            ShowDialog(score, oppenentScore)
        }
    }

    // state: 1 win, 0 draw, 3 loss
    private fun updateDatabase(state: Int) {
        if (mAuth.currentUser != null) {
            if (userDetails != null && !dataUpdated) {
                dataUpdated = true
                val coinsAdded = when (state) {
                    0 -> coins
                    3 -> 0
                    else -> {
                        userDetails!!.num_of_wins = userDetails!!.num_of_wins + 1
                        coins * 2
                    }
                }
                Log.d(TAG, "updateDatabase: coins from challenges" + userDetails!!.coins_from_challenges)
                Log.d(TAG, "updateDatabase: coins total" + userDetails!!.total_coins)
                Log.d(TAG, "updateDatabase: coins matchs" + userDetails!!.num_of_matches)
                userDetails!!.coins_from_challenges = userDetails!!.coins_from_challenges + coinsAdded
                userDetails!!.int_field_2 = userDetails!!.int_field_2 + coinsAdded
                userDetails!!.total_coins = userDetails!!.total_coins + coinsAdded
                userDetails!!.num_of_matches = userDetails!!.num_of_matches + 1
                Log.d(TAG, "updateDatabase: coins from challenges" + userDetails!!.coins_from_challenges)
                Log.d(TAG, "updateDatabase: coins total" + userDetails!!.total_coins)
                Log.d(TAG, "updateDatabase: coins matchs" + userDetails!!.num_of_matches)
                // Merges the updated object into the user's Firestore document. Only after that
                // write completes does it choose between the rate prompt and the result dialog.
                db?.collection("user_details")?.document(MyUser?.email.toString())
                    ?.set(userDetails!!, SetOptions.merge())
                    ?.addOnCompleteListener {
                        if (!canShowRate()) {
                            ShowDialog(score, oppenentScore)
                        } else {
                            showRateApp()
                        }
                    }
            }
        }
    }

    /**
     * Leaves the match entirely: opens the welcome screen on a cleared task with the mute flag and
     * challenge coins, then finishes every activity in this task.
     */
    override fun onBackPressed() {
        val intent = Intent(this, WelcomeToTheApp::class.java)
        intent.putExtra("mute", MusicTrigger)
        val user = mAuth.currentUser
        intent.putExtra("Email", user?.uid)
        intent.putExtra("came_from", "online")
        intent.putExtra("coins", userDetails?.coins_from_challenges)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        ActivityCompat.finishAffinity(this)
    }

    //Open Dialog pop up
    var dialogShown = false

    /**
     * p1Score is always the local player and p2Score the opponent. Friend matches use a layout
     * without coins. Otherwise the coins view is set to double the stake only on a win.
     */
    fun ShowDialog(p1Score: Int, p2Score: Int) {
        myDialog = Dialog(this)
        if (this.friends) {
            myDialog?.setContentView(R.layout.match_result)
            myDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } else {
            myDialog?.setContentView(R.layout.match_result2)
            myDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val coins_num = myDialog?.findViewById<TextView>(R.id.coins_num)!!
            if (score > oppenentScore) {
                coins_num.text = "${coins * 2}"
            }
        }
        val exit: Button
        val First_Player: TextView
        val Second_Player: TextView
        val action: TextView
        val current: ImageView
        val friend: ImageView
        val first_player_score: TextView
        val second_player_score: TextView
        val layoutParams = WindowManager.LayoutParams()
        val window = myDialog?.window


        myDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        val animations = myDialog!!.findViewById<LottieAnimationView>(R.id.animation_view)

        // Stretches the dialog window to full width while keeping its content height.
        layoutParams.copyFrom(window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams

        exit = myDialog?.findViewById<Button>(R.id.exit)!!
        First_Player = myDialog?.findViewById<TextView>(R.id.first_player)!!
        Second_Player = myDialog?.findViewById<TextView>(R.id.second_player)!!
        action = myDialog?.findViewById<TextView>(R.id.win)!!
        current = myDialog!!.findViewById(R.id.currentPlayer_pic)
        friend = myDialog!!.findViewById(R.id.friend_pic)
        first_player_score = myDialog!!.findViewById(R.id.first_player_score)
        second_player_score = myDialog!!.findViewById(R.id.second_player_score)
        first_player_score.text = "$p1Score"
        second_player_score.text = "$p2Score"
        First_Player.text = MyUser?.userName
        Second_Player.text = oppenent?.userName
        val transform = CircleTransform()
        Picasso.get()
            .load(MyUser?.profileUrl.toString())
            .transform(transform).resize(512, 512).into(current)
        Picasso.get()
            .load(oppenent?.profileUrl.toString())
            .transform(transform).resize(512, 512).into(friend)
        // A higher local score plays the win sound. A lower one plays the lose sound and hides the
        // Lottie animation, and a tie also hides it.
        if (p1Score > p2Score) {
            win1?.start()
            action.text = "لقد ربحت"
        } else if (p2Score > p1Score) {
            lose?.start()
            action.text = "لقد خسرت"
            animations.visibility = View.GONE
        } else {
            action.text = "تعادل"
            animations.visibility = View.GONE
        }
        if (!isDestroyed) {
            if (!dialogShown)
                myDialog?.show()
            dialogShown = true
        }

        //pause Service Music
        stopService(Intent(this, SoundService::class.java))
        // When the master's result dialog closes, the whole room node is deleted, which also
        // clears the data the other client is listening to.
        myDialog?.setOnDismissListener {
            if (master) {
                databaseReference!!.child(database).child(connectionId).removeValue()
            }
        }
        //Exit Button
        exit.setOnClickListener {
            myDialog?.dismiss()
            countDownTimer!!.cancel()
            WelcomeToApp()
        }
    }

    /**
     * Non-premium users (premium 0) see the interstitial if one has loaded, or otherwise go back.
     * Any other value, including userDetails still being null, takes leavePage.
     */
    fun WelcomeToApp() {
        if (userDetails?.premium == 0) {
            if (mInterstitialAd != null) {
                mInterstitialAd!!.show(this)
            } else {
                onBackPressed()
            }
        } else {
            leavePage()
        }
    }

    /**
     * Called after every tap so that a second answer, or a helper, cannot be used on the same
     * question.
     */
    fun DisableChoices() {
        ans1.isEnabled = false
        ans2.isEnabled = false
        ans3.isEnabled = false
        ans4.isEnabled = false
        disableHelpers()
    }

    fun EnableChoices() {
        ans1.isEnabled = true
        ans2.isEnabled = true
        ans3.isEnabled = true
        ans4.isEnabled = true
        enableHelpers()
    }
    fun disableHelpers(){
        Remove2?.isEnabled = false
        ChgangeQuestion?.isEnabled = false
    }
    fun enableHelpers(){
        Remove2?.isEnabled = true
        ChgangeQuestion?.isEnabled = true
    }



    /**
     * Each choice is judged by comparing its displayed text with currectAns. Every tap calls
     * ShowAnswer, which marks the player as answered. Only a correct tap adds a point, and all
     * choices are then disabled.
     */
    fun setupButtons() {
        ans1.setOnClickListener {
            Log.d(TAG, "setupButtons: ${ans1.text}$currectAns")
            if (ans1.text.toString() != currectAns) {
                ans1.background = resources.getDrawable(R.drawable.wrong_answer)
                wrong?.start()
                ShowAnswer()
            } else {
                correct1?.start()
                ShowAnswer()
                updateScore()
            }
            DisableChoices()
        }
        ans2.setOnClickListener {
            if (ans2.text.toString() != currectAns) {
                wrong?.start()
                ans2.background = resources.getDrawable(R.drawable.wrong_answer)
                ShowAnswer()
            } else {
                correct1?.start()
                ShowAnswer()
                updateScore()
            }
            DisableChoices()
        }
        ans3.setOnClickListener {
            if (ans3.text.toString() != currectAns) {
                wrong?.start()
                ans3.background = resources.getDrawable(R.drawable.wrong_answer)
                ShowAnswer()
            } else {
                correct1?.start()
                ShowAnswer()
                updateScore()
            }
            DisableChoices()
        }
        ans4.setOnClickListener {
            if (ans4.text.toString() != currectAns) {
                wrong?.start()
                ans4.background = resources.getDrawable(R.drawable.wrong_answer)
                ShowAnswer()
            } else {
                correct1?.start()
                ShowAnswer()
                updateScore()
            }
            DisableChoices()
        }
    }

    /**
     * Marks every choice whose text matches currectAns as right. It starts by calling
     * questionAnswerd, so tapping any choice sets this side's answer flag.
     */
    private fun ShowAnswer() {
        questionAnswerd()
        if (ans1.text.toString() == currectAns) {
            ans1.background = resources.getDrawable(R.drawable.right_answer)
        }
        if (ans2.text.toString() == currectAns) {
            ans2.background = resources.getDrawable(R.drawable.right_answer)
        }
        if (ans3.text.toString() == currectAns) {
            ans3.background = resources.getDrawable(R.drawable.right_answer)
        }
        if (ans4.text.toString() == currectAns) {
            ans4.background = resources.getDrawable(R.drawable.right_answer)
        }
    }

    /**
     * Costs 20 jewels, checked against the local count. After a shuffle, remove1 takes the last
     * wrong choice among the first two and remove2 the last wrong one among the last two. For
     * example, with order ans3, ans1, ans4, ans2 and ans4 correct, ans1 and ans2 are cleared.
     */
    fun setRemove2() {
        Remove2 = findViewById(R.id.Remove_2)
        Remove2!!.setOnClickListener {
            if (MyUser!!.jewels!! >= 20) {
                Remove2!!.visibility = View.INVISIBLE
                rm20.visibility = View.INVISIBLE
                SubtractJewels(20)
                val ans = arrayListOf<TextView>()
                ans.add(ans1)
                ans.add(ans2)
                ans.add(ans3)
                ans.add(ans4)

                var remove1 = ans1
                var remove2 = ans1


                Collections.shuffle(ans)

                ShowLoading()


                if (ans[0].text.toString() != currectAns) remove1 = ans[0]
                if (ans[1].text.toString() != currectAns) remove1 = ans[1]
                if (ans[2].text.toString() != currectAns) remove2 = ans[2]
                if (ans[3].text.toString() != currectAns) remove2 = ans[3]

                // The loading overlay shown above is dismissed and the chosen choices are blanked
                // and disabled inside this deferred block.
                Utils.delay(1) {
                    // Hide the loading dialog, then clear the two removed answers
                    myDialog2!!.dismiss()
                    if (ans1 == remove1 || ans1 == remove2) {
                        ans1.text = ""
                        ans1.isEnabled = false
                    }
                    if (ans2 == remove1 || ans2 == remove2) {
                        ans2.text = ""
                        ans2.isEnabled = false
                    }
                    if (ans3 == remove1 || ans3 == remove2) {
                        ans3.text = ""
                        ans3.isEnabled = false
                    }
                    if (ans4 == remove1 || ans4 == remove2) {
                        ans4.text = ""
                        ans4.isEnabled = false
                    }
                }
            } else {
                Toast.makeText(this, "لا توجد جواهر كافية", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Costs 30 jewels. FrinendHelperAI decides whether the friend dialog shows the correct answer
     * or a random wrong one from showWrongAnswer. The jewels are charged after the dialog is
     * shown.
     */
    fun askFriend() {
        askFriend = findViewById(R.id.Remove_3)



        askFriend!!.setOnClickListener {
            if (MyUser!!.jewels!! >= 30) {
                askFriend!!.visibility = View.INVISIBLE
                rm40.visibility = View.INVISIBLE
                if (FrinendHelperAI()) {
                    frindDailog = FriendDialgFragment.newInstance(currectAns)
                    frindDailog?.show(supportFragmentManager, "")
                } else {
                    showWrongAnswer()
                }
                SubtractJewels(30)
            } else {
                Toast.makeText(this, "لا توجد جواهر كافية", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Collects every choice whose text differs from currectAns, shuffles them, and offers the
     * first as the friend's suggestion.
     */
    fun showWrongAnswer() {
        val list = ArrayList<String>()

        if (ans1.text != currectAns) list.add(ans1.text.toString())
        if (ans2.text != currectAns) list.add(ans2.text.toString())
        if (ans3.text != currectAns) list.add(ans3.text.toString())
        if (ans4.text != currectAns) list.add(ans4.text.toString())

        Collections.shuffle(list)

        frindDailog = FriendDialgFragment.newInstance(list[0])
        frindDailog?.show(supportFragmentManager, "")

    }

    /**
     * 80 of the 100 possible rolls (0 to 79) return true.
     */
    fun FrinendHelperAI(): Boolean {
        val randomNum =
            (Math.random() * 100).toInt() // This will generate a random number from 0 to 99
        val percentage =
            80
        return if (randomNum < percentage) {
            Log.d(TAG, "true: Friend is $randomNum + persentage is $percentage")
            true
        } else {
            Log.d(TAG, "false: Friend is $randomNum + persentage is $percentage")
            false
        }
    }

    /**
     * Also wires the ask-friend helper, so that button only works after this has run. The swap
     * does not change currentQuestion, so room progression is unaffected and the next advance
     * loads from the main list again.
     */
    fun ChangeQuesion() {
        askFriend()
        ChgangeQuestion = findViewById(R.id.Change_question)

        ChgangeQuestion!!.setOnClickListener {
            if (MyUser!!.jewels!! >= 30) {
                // Hide the helper before swapping the question
                ChgangeQuestion!!.visibility = View.INVISIBLE
                rm30.visibility = View.INVISIBLE
                //Show Loading
                ShowLoading()
                preformChange()
                Utils.delay(1) {
                    // Hide the loading dialog after a short delay
                    myDialog2!!.dismiss()
                }
                SubtractJewels(30)
            } else {
                Toast.makeText(this, "لا توجد جواهر كافية", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Lowers the local count so later helper checks see the new balance, and applies the same
     * decrement as a Firestore increment on the user's document in users.
     */
    private fun SubtractJewels(SubtractedJewles: Int) {
        MyUser!!.jewels -= SubtractedJewles
        db!!.collection("users").document(MyUser?.email.toString())
            .update("jewels", FieldValue.increment(-SubtractedJewles.toLong()))
    }


    /**
     * Replaces only the visible question and currectAns with a spare entry, so answer checks use
     * the spare's answer. repo.simpleListSpare must already be filled by getSpareList.
     */
    private fun preformChange() {
        reset()
        question.text = repo.simpleListSpare[changeQuestionNum].text
        ans1.text = repo.simpleListSpare[changeQuestionNum].one
        ans2.text = repo.simpleListSpare[changeQuestionNum].two
        ans3.text = repo.simpleListSpare[changeQuestionNum].three
        ans4.text = repo.simpleListSpare[changeQuestionNum].four
        currectAns = repo.simpleListSpare[changeQuestionNum].curretAnswer
        startAnimation()
    }

    /**
     * Each emission of the local question LiveData rebuilds questionList through
     * QuestionUtils.getListForFriends and refills the spare list.
     */
    private fun getSpareList() {

        val model = ViewModelProviders.of(this).get(
            ViewModel::class.java
        )
        model.listLiveData.observe(this) { list ->
            val mQuestionsUtils = QuestionUtils(applicationContext)
            questionList = mQuestionsUtils.getListForFriends(list)
            addQuestionsToDatabase()


        }
    }

    /**
     * Copies text, choices and answer from questionList into repo.simpleListSpare. It writes only
     * to that local list, not to the room.
     */
    private fun addQuestionsToDatabase() {
        repo.simpleListSpare.clear()

        for (i in questionList.indices) {
            val simple = QuestionSimple()
            simple.text = questionList[i].text
            simple.one = questionList[i].one
            simple.two = questionList[i].two
            simple.three = questionList[i].three
            simple.four = questionList[i].four
            simple.curretAnswer = questionList[i].curretAnswer
            repo.simpleListSpare.add(simple)

        }
    }


    fun RobotHandling() {
    }



    fun HideButtons(){
        question.visibility = View.INVISIBLE
        ans1.visibility = View.INVISIBLE
        ans2.visibility = View.INVISIBLE
        ans3.visibility = View.INVISIBLE
        ans4.visibility = View.INVISIBLE
    }

    /**
     * Clears both answer flags in the room, whichever role this client has.
     */
    private fun newOneBothAnswered() {
        databaseReference?.child(database)?.child(connectionId)?.child("player1_ans")?.ref?.setValue(0)?.addOnCompleteListener {

        }
        databaseReference?.child(database)?.child(connectionId)?.child("player2_ans")?.ref?.setValue(0)?.addOnCompleteListener {

        }
    }

    fun initAds(){
        initAdMob()
    }

    private fun initRewardedVideo() {
    }

    /**
     * Loads an interstitial once the ads SDK has initialized, with
     * OnlineMatchActivityTimeAdLoadCallback receiving the result. WelcomeToApp only shows
     * mInterstitialAd when it is non-null.
     */
    private fun initAdMob(){
        MobileAds.initialize(this) {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, OnlineMatchActivityTimeAdLoadCallback(this))
        }
    }
    /**
     * Loads the user_details document keyed by the user's email. Until it completes, userDetails
     * stays null and updateDatabase skips the stats write.
     */
    fun getUserDetails_2() {
        if (mAuth.currentUser != null) {
            val uid: String = MyUser?.email.toString()

            val docRef = db!!.collection("user_details").document(uid)

            docRef.get().addOnCompleteListener { task ->
                if (!task.isSuccessful) return@addOnCompleteListener
                val data = task.result

                if (data != null) {
                    Log.d(TAG, "getUserDetails: read happen")

                    userDetails = data.toObject(UserDetails::class.java)
                }
            }
        }
    }

    /**
     * Opens the store and saves rateapp as true, which onCreate reads into appRated so canShowRate
     * is false in later matches.
     */
    override fun onLifePositiveButtonClicked() {
        goToStore()

        editor?.putBoolean("rateapp",true)
        editor?.apply()

    }

    override fun onPositiveButtonClicked() {

    }

    /**
     * Declining the rating still shows the match result.
     */
    override fun onLifeNegativeButtonClicked() {
        ShowDialog(score, oppenentScore)
    }

    fun showRateApp() {

        rateAppDialgFragment = RateAppDialgFragment.newInstance("")
        rateAppDialgFragment?.show(supportFragmentManager,"")
    }

    /**
     * Shows the result dialog first and then opens the store app. If no activity handles the
     * market scheme, it falls back to the store's web page.
     */
    fun goToStore(){
        val uri: Uri = Uri.parse("market://details?id=$packageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        try {
            ShowDialog(score, oppenentScore)
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    /**
     * Called only after updateDatabase has added this match, so the prompt appears on every fifth
     * match. For example, num_of_matches going from 9 to 10 gives 10 % 5 == 0, unless the app was
     * already rated.
     */
    fun canShowRate():Boolean{

        return !appRated && userDetails!!.num_of_matches % 5 == 0
    }

    // Immersive sticky fullscreen flags
    private fun hideSystem(): Int {
        // With the sticky flag, a swipe shows the bars only briefly before they hide again, and
        // the layout flags keep content laid out as if the bars were absent.
        return (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }
}
