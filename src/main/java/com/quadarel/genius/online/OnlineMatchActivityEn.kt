/*
 * Runs one online quiz match between the signed-in user and an opponent or a robot, kept in step
 * through a Firebase Realtime Database room node at database/connectionId. onCreate chooses the
 * node from the intent's stake and friends flag, attaches DatabaseListener to the room, reads the
 * room's question ids and loads those questions from Room into repo_en.simpleList, then starts an
 * 18-second round timer. Each client writes 1 to its own answer flag (player1_ans for the master,
 * player2_ans otherwise); when the flags sum to 2 the master writes currentQuestion + 1, and every
 * client's listener reacts by loading the next question and restarting its timer. When the room's
 * currentQuestion reaches the question count, the listener settles the result once through
 * updateDatabase, which merges totals into Firestore and then opens either the rate prompt or the
 * result dialog. Round timers live in the Shared object and question lists in repo_en, so that
 * state is not held by the activity's own fields.
 */
package com.quadarel.genius.online

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.util.TypedValue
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
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.firebase.auth.FirebaseAuth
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
import com.quadarel.genius.database.getQuestionById
import com.quadarel.genius.database.getQuestionByIdFactory
import com.quadarel.genius.dialogs.FriendDialgFragment
import com.quadarel.genius.dialogs.RateAppDialgFragment
import com.quadarel.genius.helper.CircleTransform
import com.quadarel.genius.helper.Preferences
import com.quadarel.genius.helper.SoundService
import com.quadarel.genius.helper.Utils
import com.squareup.picasso.Picasso

import java.util.Collections

/**
 * Implements the callbacks of the friend-hint and rate-app fragments; the rate callbacks either
 * open the store or fall back to the result dialog, and both paths end by showing the match
 * result.
 */
class OnlineMatchActivityEn : AppCompatActivity(), FriendDialgFragment.onPositiveClickListenerHelper,
RateAppDialgFragment.onPositiveClickListenerHelper, RateAppDialgFragment.onNegativeClickListener {


    //Dialogs
    private var myDialog: Dialog? = null
    /**
     * myDialog2 is the full-screen loading overlay created by ShowLoading and closed by
     * dissmissLoading, by onPause, or by the helper buttons' delayed callbacks.
     */
    private var myDialog2: Dialog? = null
    private var myDialog3: Dialog? = null

    //layout
    lateinit var score1: TextView
    lateinit var score2: TextView
    lateinit var question: TextView
    lateinit var ans1: TextView
    lateinit var ans2: TextView
    lateinit var ans3: TextView
    lateinit var ans4: TextView
    lateinit var currentUser: TextView
    lateinit var friendLabel: TextView
    /**
     * Loaded from preferences in onCreate; its email keys this player's node inside the room and
     * its Firestore documents, and its jewels gate the three helper buttons.
     */
    var MyUser: User? = null
    /**
     * Rebuilt from the room snapshot on every update; its score value also picks the opponent
     * avatar drawn by the listener and the result dialog.
     */
    var oppenent: User? = null
    /**
     * Local count of this player's correct answers, mirrored to the room by updateScore and
     * compared with oppenentScore to settle the match.
     */
    private var score: Int = 0
    lateinit var currentUserPic: ImageView
    lateinit var friendUserPic: ImageView
    private var oppenentScore: Int = 0
    /**
     * Index into repo_en.simpleList and the banner label lists; only loadNewQuestion advances it,
     * and the listener compares it with the room's currentQuestion to decide when to move on.
     */
    var currentQuestion: Int = 0
    /**
     * Sum of the two answer flags read from the room; the value 2 means both players are done with
     * the current question.
     */
    var BothAnswered: Long = 0
    /**
     * A value of 0 means background sound runs: onCreate starts SoundService, and onPause and
     * ShowDialog stop it.
     */
    var MusicTrigger: Int = 0
    /**
     * In robot matches the master client also writes player2_ans and rolls the robot's score with
     * HandleScoreAI each time a question is answered.
     */
    var Robot: Boolean = false
    /**
     * Guards addCoinsWin and addCoinsDraw so their Firestore increments run at most once per
     * activity.
     */
    var scoreAdded: Boolean = false
    /**
     * When true, a non-master client also advances currentQuestion and clears its flag once both
     * answers are in, as newCheckIfBothAnswerd shows.
     */
    var turnedToMaster = false
    private var friends: Boolean = false
    /**
     * Set the first time updateDatabase passes its checks, so the match result is written to
     * Firestore once even though the listener may fire again afterwards.
     */
    var dataUpdated: Boolean = false
    /**
     * Read from the "rateapp" preference in onCreate and written as true in
     * onLifePositiveButtonClicked; canShowRate returns false once it is set.
     */
    private var appRated: Boolean = false
    /**
     * The window's decor view, on which the immersive flags from hideSystem are reapplied.
     */
    private var hideView: View? = null


    //getSpare list
    private var changeQuestionNum: Int = 0

    //Remove 2 options
    private var Remove2: ImageView? = null

    //Ask Friend
    private var askFriend: ImageView? = null

    //Change question
    private var ChgangeQuestion: ImageView? = null

    //Sounds
    private var correct1: MediaPlayer? = null
    private var wrong: MediaPlayer? = null
    private var finalRound: MediaPlayer? = null
    private var lose: MediaPlayer? = null
    private var win1: MediaPlayer? = null

    /**
     * The next-question banner: ShowQuestionNextQuestion slides it in at the start of a round,
     * outAnimation slides it out and hides it.
     */
    lateinit var frame: FrameLayout
    lateinit var next: TextView
    lateinit var textLevel: TextView

    //Robot level
    private var robot_level: Int = 0

    /**
     * Round length in milliseconds; the timer ticks once a second, so a round gives about 18
     * ticks, paired with STATIC_SECONDS below.
     */
    val STATIC_TIME_IN_MILLI: Long = 18000

    //Database sync const..
    val TAG: String = "OnlineMatchActivity"
    /**
     * Room key taken from the "roomId" extra; toString turns a missing extra into the text "null"
     * rather than a Kotlin null.
     */
    var connectionId: String = ""
    private var mAuth: FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * Assigned at the very end of onCreate, after the listener and question load have already been
     * started.
     */
    lateinit var viewModel: OnlineViewModel
    /**
     * The room node, database/connectionId; DatabaseListener attaches to it and handleNetowrk
     * detaches from it.
     */
    var userRef: DatabaseReference? = null

    /**
     * Milliseconds left in the current round, updated on each tick and read by outAnimation to
     * time the banner slide-out.
     */
    var timeLeftInMilliSecond: Long = STATIC_TIME_IN_MILLI

    /**
     * Tick counter that starts at 18 and drops by one per tick; the on-screen countdown is capped
     * at 15, so the first few ticks all show 15.
     */
    val STATIC_SECONDS = 18

    private var seconds = STATIC_SECONDS
    /**
     * Text of the right answer; every check compares button text with it, so the order after
     * shuffling does not matter.
     */
    private var currectAns: String = ""
    /**
     * Spare questions from getSpareList; the listener also uses its size to compute how many
     * questions remain.
     */
    var questionList: List<Question> = ArrayList()
    var listOfAnwers: ArrayList<String> = ArrayList()
    /**
     * Stake of the match: it picks the database node, the banner label list and the reward, e.g. a
     * win at 100 pays 200.
     */
    var coins: Int = 50
    /**
     * The master client runs setCount, writes player1_ans, advances currentQuestion and removes
     * the room when its result dialog is dismissed.
     */
    var master: Boolean = false
    /**
     * Name of the top-level node holding the room; onCreate replaces it by stake, and friends
     * matches always use this default.
     */
    var database: String = "connection2"
    /**
     * This player's Firestore user_details document, null until getUserDetails_2 completes;
     * updateDatabase, WelcomeToApp and canShowRate depend on it.
     */
    var userDetails: UserDetails? = null

    /**
     * Price badges beside the helpers; each is hidden along with its helper once bought, rm20 for
     * Remove2, rm30 for change question, rm40 for ask a friend.
     */
    lateinit var rm20: ConstraintLayout
    lateinit var rm30: ConstraintLayout
    lateinit var rm40: ConstraintLayout


    //Friend Dtailes
    var frindDailog: FriendDialgFragment? = null
    /**
     * Per-question flag set by questionAnswerd and cleared by loadNewQuestion; setCountView's
     * onFinish uses it to avoid writing a second answer.
     */
    var questionAnswerd: Boolean = false

    //prefrence
    private var editor: SharedPreferences.Editor? = null

    //db
    var databaseReference: DatabaseReference? = null
    var firebaseDatabase: FirebaseDatabase? = null
    /**
     * Kept so handleNetowrk can detach the same listener from userRef in onDestroy.
     */
    var valueEventListener: ValueEventListener? = null
    private var db: FirebaseFirestore? = null

    //Rate app fragment
    var rateAppDialgFragment: RateAppDialgFragment? = null
    var reviewInfo: ReviewInfo? = null
    var manager: ReviewManager? = null

    //Room
    private lateinit var mDb: AppDatabase
    /**
     * Keys of the room node that are match state rather than player nodes; DatabaseListener skips
     * them while looking for the opponent.
     */
    val listOfItems = arrayOf("questions", "currentQuestion", "bothAnswered", "player1_ans", "player2_ans")

    var QuestionsAdded: Boolean = false
    //Ads
    var mInterstitialAd: InterstitialAd? = null

    /**
     * Starts as the easy label and is overwritten by fillValues with the current question's raw
     * difficulty value.
     */
    var level_to_string: String = ""

    /**
     * Reapplies the immersive flags every time the window regains focus, for example after a
     * dialog over the match closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus)
            hideView!!.systemUiVisibility = hideSystem()
    }

    /**
     * Sticky immersive mode lets a swipe show the bars for a moment, after which they hide again
     * without clearing these flags.
     */
    private fun hideSystem(): Int {
        return (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * The call order matters: views exist before the listener can fire, MyUser is loaded before
     * the listener compares emails, and database is settled before userRef is built from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        this.hideView = window.decorView
        // Any time the bars become visible again, the same immersive flags are reapplied.
        hideView!!.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE)
                hideView!!.systemUiVisibility = hideSystem()
        }

        setContentView(R.layout.activity_online_match_en)

        level_to_string = getString(R.string.easy)
        MusicTrigger = intent.getIntExtra("mute", 0)
        master = intent.getBooleanExtra("master", false)
        Robot = intent.getBooleanExtra("robot", false)
        friends = intent.getBooleanExtra("friends", false)
        connectionId = intent.getStringExtra("roomId").toString()
        coins = intent.getIntExtra("coins", 0)
        mDb = AppDatabase.getInstance(applicationContext)
        Log.d("Test", "onCreate: $coins")
        robot_level = intent.getIntExtra("robot_level", 5)

        val mPreferences = applicationContext
            .getSharedPreferences("My_Shared_Preference", Context.MODE_PRIVATE)
        editor = mPreferences.edit()

        appRated = mPreferences.getBoolean("rateapp", false)

        // Each stake reads questions from its own node; an unlisted stake keeps the default
        // "connection2".
        if (coins == 50) {
            database = "easyEn"
        } else if (coins == 100) {
            database = "level2En"
        } else if (coins == 500) {
            database = "level3En"
        } else if (coins == 1000) {
            database = "level4En"
        } else if (coins == 2500) {
            database = "level5En"
        }

        MusicTrigger = intent.getIntExtra("mute", 0)
        if (MusicTrigger == 0) {
            startService(Intent(this, SoundService::class.java))
        }

        friends = intent.getBooleanExtra("friends", false)
        // Friends matches always use "connection2", whatever stake was chosen above.
        if (friends)
            database = "connection2"
        firebaseDatabase = FirebaseDatabase.getInstance()

        initViews()

        // getting the value of gems and score
        MyUser = Preferences.getSavedObjectFromPreference(
            this,
            "mPreference",
            "user", User::class.java
        ) as User

        // All room reads and writes below go through this root reference.
        databaseReference =
            firebaseDatabase!!
                .getReferenceFromUrl("https://quiz-app-default-rtdb.example/")
        db = FirebaseFirestore.getInstance()
        userRef = databaseReference?.child(database)?.child(connectionId)
        mAuth = FirebaseAuth.getInstance()

        // The listener is attached first so it sees the reset done by addMatchData; the timer is
        // started before any question has loaded, so ShowQuestionNextQuestion skips the difficulty
        // label until the list is filled.
        DatabaseListener()
        startAddingQuestions2()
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
     * The master and the other player use separate timers: they differ in the banner threshold and
     * in what runs when the round ends.
     */
    private fun handleMaster() {
        if (master) {
            setCount()
        } else {
            setCountView()
        }
    }

    fun RobotHandling() {
    }

    //On positive button clicked
    override fun onPositiveButtonClicked() {

    }

    //leave
    internal fun leavePage() {

        // Goes back to the welcome screen on a fresh task with the user id and the challenge coin
        // total; finish runs first and the clear-task flags drop the match from the back stack.
        val currentUser = mAuth.getCurrentUser()
        val intent = Intent(this, WelcomeToTheApp::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("Email", currentUser!!.uid)
        intent.putExtra("came_from", "online")
        intent.putExtra("coins", userDetails?.coins_from_challenges)

        if (myDialog != null && myDialog!!.isShowing) {
            myDialog!!.dismiss()
        }

        finish()
        startActivity(intent)
    }


    /**
     * Held in an object, so the timers are shared rather than owned by one activity instance;
     * setCount and setCountView cancel both before creating a new round timer.
     */
    object Shared {
        var countDownTimerChangeMaster: CountDownTimer? = null
        var countDownTimer: CountDownTimer? = null
    }


    /**
     * The master's round timer: restarts the 18-second round, updates the countdown text, shows
     * the banner at the start of the round and slides it out at the second tick.
     */
    private fun setCount() {

        timeLeftInMilliSecond = STATIC_TIME_IN_MILLI
        seconds = STATIC_SECONDS
        Shared.countDownTimer?.cancel()
        Shared.countDownTimerChangeMaster?.cancel()
        // CountDownTimer fires its first tick right at start, with about 18000 ms left, so seconds
        // becomes 17 and the banner appears; the next tick, near 17000 ms, takes the outAnimation
        // branch.
        Shared.countDownTimer = object : CountDownTimer(timeLeftInMilliSecond, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timeLeftInMilliSecond = millisUntilFinished
                Log.d(TAG, "onTick: $timeLeftInMilliSecond")
                seconds--

                if (seconds < 16) {
                    findViewById<TextView>(R.id.qusetion_num).text = seconds.toString()
                } else {
                    findViewById<TextView>(R.id.qusetion_num).text = "15"
                }

                // Above 17500 ms only the first tick qualifies, so the loading overlay closes and
                // the banner is shown once per round.
                if (timeLeftInMilliSecond > 17500) {
                    dissmissLoading()
                    ShowQuestionNextQuestion()
                } else {
                    outAnimation()
                }
                Log.d(TAG, "onTick: $seconds")
            }

            // When the master's round runs out, the next step is handed to a separate finish timer
            // stored in Shared so the next round setup can cancel it.
            override fun onFinish() {

                Shared.countDownTimerChangeMaster = OnlineMatchActivityEnCountFinishTimer(this@OnlineMatchActivityEn).start()

            }

        }.start()

    }

    /**
     * The non-master round timer, the same as setCount except that the banner threshold is 17000
     * ms and an unanswered question is marked answered when time runs out.
     */
    private fun setCountView() {

        timeLeftInMilliSecond = STATIC_TIME_IN_MILLI
        seconds = STATIC_SECONDS
        Shared.countDownTimer?.cancel()
        Shared.countDownTimerChangeMaster?.cancel()
        Shared.countDownTimer =
            object : CountDownTimer(timeLeftInMilliSecond, 1000) {

                override fun onTick(millisUntilFinished: Long) {
                    timeLeftInMilliSecond = millisUntilFinished
                    seconds--
                    Log.d(TAG, "onTick: $timeLeftInMilliSecond")
                    if (seconds < 16) {
                        findViewById<TextView>(R.id.qusetion_num).text = seconds.toString()
                    } else {
                        findViewById<TextView>(R.id.qusetion_num).text = "15"
                    }

                    // Lower threshold than the master's 17500; the first tick, at about 18000 ms,
                    // still passes it.
                    if (timeLeftInMilliSecond > 17000) {
                        dissmissLoading()
                        ShowQuestionNextQuestion()
                    } else {
                        outAnimation()
                    }
                    Log.d(TAG, "onTick: $seconds")
                }

                override fun onFinish() {

                    // Writes this player's answer flag when time runs out without a click, so the
                    // master can see both answers in and move on; no score is added.
                    if (!questionAnswerd) {
                        questionAnswerd()
                    }

                    Shared.countDownTimerChangeMaster = OnlineMatchActivityEnCountViewFinishTimer(this@OnlineMatchActivityEn).start()
                }

            }

        Shared.countDownTimer?.start()
    }

    /**
     * Resets the counters and cancels only the round timer; the finish timer in
     * Shared.countDownTimerChangeMaster keeps running.
     */
    private fun restTimer() {
        timeLeftInMilliSecond = STATIC_TIME_IN_MILLI
        seconds = STATIC_SECONDS
        Shared.countDownTimer?.cancel()
    }

    private fun outAnimation() {
        // Only the tick near 17000 ms falls in 16001..17499, so the slide-out runs once per round;
        // the view is hidden 500 ms later, after the animation has had time to play.
        if (timeLeftInMilliSecond in 16001..17499) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.righttoleft)
            frame.startAnimation(animation)
            Utils.delayInMills(500) {
                frame.visibility = View.GONE
            }
        }
    }

    /**
     * Handles the single bothAnswered counter: at 2 the master advances the question and resets
     * the counter, and either side restarts its own timer state.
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

    /**
     * Adds the two answer flags, e.g. player1_ans 1 and player2_ans 1 give 2, while 1 and 0 give 1
     * and nothing happens; if either flag is missing from the snapshot, the sum is taken as 2.
     */
    private fun newCheckIfBothAnswerd(snapshot: DataSnapshot) {
        if (snapshot.hasChild("player1_ans") && snapshot.hasChild("player2_ans")) {
            BothAnswered =
                (snapshot.child("player1_ans").value as Long) + (snapshot.child("player2_ans").value as Long)
        } else {
            BothAnswered = 2
        }

        if (BothAnswered.toInt() == 2) {
            // Only the master, or a client with turnedToMaster set, writes the next question
            // index; the others just clear their local sum and cancel their round timer until the
            // listener loads the next question.
            if (master) {
                updateState()
                newResetBothAnswered()
                restTimer()
            } else {
                if (turnedToMaster) {
                    updateState()
                    newResetBothAnswered()
                }
                BothAnswered = 0
                restTimer()
            }
        }
    }

    /**
     * Writes currentQuestion + 1 to the room; every client's listener then sees a higher index and
     * calls loadNewQuestion or settles the match.
     */
    private fun updateState() {
        val nextQuestion = currentQuestion + 1
        databaseReference?.child(database)?.child(connectionId)?.child("currentQuestion")?.ref?.setValue(nextQuestion)
            ?.addOnCompleteListener {
            }
    }

    /**
     * Stored under this player's email node so the opponent's listener can read it as the opponent
     * score.
     */
    private fun updateScore() {
        score++
        databaseReference?.child(database)?.child(connectionId)?.child(MyUser?.email.toString())?.child("score")
            ?.setValue(score)?.addOnCompleteListener {
            }
    }

    /**
     * Rolls 0..99 and returns true when the roll is below the level's percentage, so the chance of
     * a robot point equals that percentage.
     */
    private fun HandleScoreAI(level: Int?): Boolean {
        val robotScore: Int
        robotScore = (Math.random() * 100).toInt()
        Log.d(TAG, "HandleScoreAI: robot level $level")
        var persentage = 30

        // Levels up to 3 (or null) give 30, 4 to 6 give 40, 7 to 9 give 55, 10 and 11 give 65, and
        // 12 or more give 90; the default robot_level of 5 gives a 40% chance.
        if (level != null) {
            if (level > 3)
                persentage = 40
            if (level > 6)
                persentage = 55
            if (level > 9)
                persentage = 65
            if (level >= 12)
                persentage = 90
        }
        if (robotScore < persentage) {
            Log.d(TAG, "true: Random is $robotScore + persentage is $persentage")
            return true
        }

        Log.d(TAG, "false: Random is $robotScore + persentage is $persentage")
        return false
    }

    /**
     * Reads the room's list of question ids, resets the match counters, clears the shared question
     * list, and loads the questions by id from the local database.
     */
    fun startAddingQuestions2() {

        databaseReference?.child(database)?.child(connectionId)?.child("questions")?.ref?.get()
            ?.addOnCompleteListener {
                if (!it.isSuccessful) return@addOnCompleteListener
                // Runs as soon as the read succeeds, before the value is checked, so a room
                // without questions is still reset to question 0.
                addMatchData()
                Log.d(TAG, "startAddingQuestions1: ${it.result}")
                repo_en.simpleList.clear()
                val value = it.result.value ?: return@addOnCompleteListener
                // Firebase returns a list of whole numbers as a List of Long, which is why the ids
                // are read as Long.
                val ids = value as List<Long>
                //Get questions using ids...

                getQuestionsByIds(ids)
            }


    }

    /**
     * Observes the questions for the given ids from Room; each emission copies the rows into
     * repo_en.simpleList as QuestionSimple and redraws the current question.
     */
    private fun getQuestionsByIds(list: List<Long>) {
        val viewModelFactory = getQuestionByIdFactory(mDb, list)
        val questionLiveData =
            ViewModelProviders.of(this, viewModelFactory).get(getQuestionById::class.java).question
        questionLiveData.observe(this) {
            it.forEach { questionItem ->
                Log.d("hta", "getQuestionsByCat: ${questionItem.text}")
                val questionSimple = QuestionSimple(
                    questionItem.text,
                    questionItem.category,
                    questionItem.difficulty,
                    questionItem.curretAnswer,
                    questionItem.one,
                    questionItem.two,
                    questionItem.three,
                    questionItem.favoraite,
                    questionItem.four
                )
                repo_en.simpleList.add(questionSimple)
            }
            // Draws only once the list has at least one item, since fillValues indexes it with
            // currentQuestion.
            if (repo_en.simpleList.size > 0) {
                fillValues()
            }
        }
    }

    /**
     * Builds the question list directly from the room's question objects, reading each field as
     * text and setting the favourite flag to false.
     */
    fun startAddingQuestions() {

        databaseReference?.child(database)?.child(connectionId)?.child("questions")?.ref?.get()
            ?.addOnCompleteListener {
                if (!it.isSuccessful) return@addOnCompleteListener
                addMatchData()
                Log.d(TAG, "startAddingQuestions1: ${it.result}")
                repo_en.simpleList.clear()
                for (ds in it.result.children) {
                    val questionSimple = QuestionSimple(
                        ds.child("text").value.toString(),
                        ds.child("category").value.toString(),
                        ds.child("difficulty").value.toString(),
                        ds.child("curretAnswer").value.toString(),
                        ds.child("one").value.toString(),
                        ds.child("two").value.toString(),
                        ds.child("three").value.toString(),
                        false,
                        ds.child("four").value.toString()
                    )
                    repo_en.simpleList.add(questionSimple)

                }
                if (repo_en.simpleList.size > 0) {
                    fillValues()
                }
            }
    }

    /**
     * Puts the room back to question 0 and clears this client's answer flag so the first question
     * starts with no answers recorded.
     */
    private fun addMatchData() {
        databaseReference?.child(database)?.child(connectionId)?.child("currentQuestion")?.ref?.setValue(0)
        newResetBothAnswered()
    }

    /**
     * Clears the single bothAnswered counter both locally and in the room.
     */
    private fun ResetBothAnswered() {
        BothAnswered = 0
        databaseReference?.child(database)?.child(connectionId)?.child("bothAnswered")?.ref?.setValue(0)
            ?.addOnCompleteListener {

            }
    }

    /**
     * Each side clears only its own answer flag, the master player1_ans and the other player2_ans;
     * in robot matches the master also clears player2_ans after its own write completes.
     */
    private fun newResetBothAnswered() {
        BothAnswered = 0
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
     * Marks both players as answered at once, so the next room update sums the flags to 2.
     */
    internal fun setBothAnswers() {
        databaseReference?.child(database)?.child(connectionId)?.child("player2_ans")?.ref?.setValue(1)
        databaseReference?.child(database)?.child(connectionId)?.child("player1_ans")?.ref?.setValue(1)
    }

    /**
     * Records that this player has answered; in robot matches it first rolls a possible robot
     * point and writes the robot's score under the opponent's node.
     */
    private fun questionAnswerd() {
        questionAnswerd = true
        if (Robot) {
            if (HandleScoreAI(robot_level)) {
                oppenentScore++
                databaseReference?.child(database)?.child(connectionId)?.child(oppenent?.email.toString())
                    ?.child("score")?.setValue(oppenentScore)
            }
        }
        // The 1.5 s wait keeps the highlighted answer on screen before the flag write that can let
        // the master start the next question; in robot matches the master also sets player2_ans
        // once its own flag is stored.
        Utils.delayInMills(1500) {
            if (master) {
                databaseReference?.child(database)?.child(connectionId)?.child("player1_ans")?.ref?.setValue(1)
                    ?.addOnCompleteListener {
                        if (Robot) {
                            databaseReference?.child(database)?.child(connectionId)?.child("player2_ans")?.ref?.setValue(
                                1
                            )!!.addOnCompleteListener {

                            }
                        }
                    }
            } else {
                databaseReference?.child(database)?.child(connectionId)?.child("player2_ans")?.ref?.setValue(1)
                    ?.addOnCompleteListener {
                    }
            }
        }
    }

    //Handle database here
    fun DatabaseListener() {
        // Runs on every change to the room node: it finds the opponent, refreshes names and
        // avatars, checks the answer flags, and moves to the next question or settles the match.
        valueEventListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                for (child: DataSnapshot in snapshot.children) {
                    // Any child that is not this player's node and not a match-state key is
                    // treated as the opponent node.
                    if (child.key != MyUser?.email.toString() && !listOfItems.contains(child.key)) {
                        // The opponent is built only when the node has a profile_pic value;
                        // otherwise the let returns null and oppenent becomes null.
                        oppenent = (child.child("profile_pic").value as Long?)?.let {
                            User(
                                child.key,
                                child.child("player_name").value as String?,
                                10,
                                ArrayList(),
                                it.toInt(),
                                "",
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
                                arrayListOf(),
                                arrayListOf(),
                                false,
                                "",
                                false,
                                false,
                                "",
                                10
                            )
                        }
                        // The score is read only once the opponent node has more than four
                        // children.
                        if (child.childrenCount > 4) {
                            oppenentScore = (child.child("score").value as Long).toInt()
                        }
                    }
                }
                // Avatars are loaded on every update and need both users present, since MyUser and
                // oppenent are dereferenced with !!.
                friendLabel.text = oppenent?.userName.toString()
                currentUser.text = MyUser?.userName
                val transform = CircleTransform()
                Picasso.get().load(Preferences.mapIdToDrawable(MyUser!!.score)).transform(transform).resize(512, 512)
                    .centerCrop().into(currentUserPic)
                Picasso.get().load(Preferences.mapIdToDrawable(oppenent!!.score)).transform(transform).resize(512, 512)
                    .centerCrop().into(friendUserPic)
                // Waits until the room has more than three children; a missing currentQuestion is
                // read as 0.
                if (snapshot.childrenCount.toInt() > 3) {
                    val dbQuestionNum = if (snapshot.hasChild("currentQuestion")) {
                        snapshot.child("currentQuestion").value as Long
                    } else {
                        0L
                    }

                    // Answer flags are checked only when the room has more than five children.
                    if (snapshot.childrenCount.toInt() > 5) {
                        //check if both answerd
                        newCheckIfBothAnswerd(snapshot)
                    }

                    // Reacts only when the room is ahead of this client; loadNewQuestion then
                    // advances the local index by exactly one.
                    if (dbQuestionNum > currentQuestion) {
                        // With 10 questions, answering the last one (index 9) makes the master
                        // write 10, which equals the list size, so the result is settled instead
                        // of loading index 10.
                        if (dbQuestionNum.toInt() != repo_en.simpleList.size) {
                            loadNewQuestion()
                        } else {
                            // State codes for updateDatabase: 1 is a win, 0 a draw and 3 a loss.
                            if (score > oppenentScore) {
                                updateDatabase(1)
                            } else if (score == oppenentScore) {
                                updateDatabase(0)
                            } else {
                                updateDatabase(3)
                            }

                        }
                    }
                    // Remaining questions are counted from the spare list's size; the lead check
                    // here only logs.
                    val remaing = questionList.size - currentQuestion
                    if ((Math.abs(score - oppenentScore)) > remaing) {
                        Log.d(TAG, "onDataChange: Match ended")
                    }
                }

            }

            override fun onCancelled(error: DatabaseError) {

            }

        }
        userRef?.addValueEventListener(valueEventListener as ValueEventListener)
    }

    /**
     * Closes the loading overlay, the result dialog and the banner, and stops background sound
     * while the activity is in the background.
     */
    override fun onPause() {
        super.onPause()
        dissmissLoading()
        dissmissFirstDialog()
        dissmissNext()
        stopService(Intent(this, SoundService::class.java))
    }

    /**
     * Detaches the room listener so no further callbacks reach this activity after it is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        handleNetowrk()
    }

    private fun handleNetowrk() {
        if (valueEventListener != null && userRef != null) {
            userRef?.removeEventListener(valueEventListener as ValueEventListener)
        }
    }

    //Show loading
    fun ShowLoading() {
        // Replaces myDialog2 with a new full-screen dialog over a transparent background;
        // dissmissLoading closes whichever dialog is stored there.
        myDialog2 = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        myDialog2!!.setContentView(R.layout.loading)
        myDialog2!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog2?.show()
    }

    //Show Question and next question...
    fun ShowQuestionNextQuestion() {
        //Next question dialog
        next = findViewById(R.id.next_question)
        textLevel = findViewById(R.id.textLevel)

        // Difficulty "1" shows easy, "2" normal, "3" hard, and any other value, including null,
        // shows normal.
        if (repo_en.simpleList.size > 0) {
            val level = repo_en.simpleList[currentQuestion].difficulty
            if (level == "1") {
                textLevel.text = getString(R.string.easy1)
            } else if (level == "2") {
                textLevel.text = getString(R.string.normal)
            } else if (level == "3") {
                textLevel.text = getString(R.string.hard)
            } else {
                //Unknown difficulty is shown as normal
                textLevel.text = getString(R.string.normal)
            }
        }
        frame = findViewById(R.id.next_question_dialog)
        // The banner is started only while it is hidden, so it animates in once per round even
        // though this runs from the timer.
        if (frame.visibility == View.GONE) {
            frame.visibility = View.VISIBLE
            // The banner text comes from the label list for the stake, indexed by currentQuestion;
            // for stakes not listed here the previous text stays.
            if (coins == 50) {
                next.text = repo_en.listOfArabic3[currentQuestion]
            } else if (coins == 100) {
                next.text = repo_en.listOfArabic[currentQuestion]
            } else if (coins == 500) {
                next.text = repo_en.listOfArabic12[currentQuestion]
            } else if (coins == 1000) {
                next.text = repo_en.listOfArabic[currentQuestion]
            }
            // In friends matches the label list and the difficulty label are fixed whatever the
            // stake.
            if (friends)
                next.text = repo_en.listOfArabic[currentQuestion]
            if (friends)
                textLevel.text = getString(R.string.normal)
            val animation = AnimationUtils.loadAnimation(this, R.anim.lefttoright)
            frame.startAnimation(animation)
        }
    }

    //Dissmis dialogs
    fun dissmissNext() {
        // frame is set by ShowQuestionNextQuestion, which onCreate calls, so this is ready by the
        // time onPause runs.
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
     * Advances to the next question, clears the answered flag, redraws, cancels the finish timer,
     * clears this client's answer flag in the room, and starts a fresh round timer for the role.
     */
    fun loadNewQuestion() {
        currentQuestion++
        questionAnswerd = false
        fillValues()
        Shared.countDownTimerChangeMaster?.cancel()
        newResetBothAnswered()
        if (master) {
            setCount()
        } else {
            setCountView()
        }
    }

    /**
     * Binds the layout views and creates the sound players and dialogs; it must run before any
     * listener or timer touches these fields.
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
        myDialog3?.setContentView(R.layout.next_question)

        rm20 = findViewById(R.id.rm20)
        rm30 = findViewById(R.id.rm30)
        rm40 = findViewById(R.id.rm40)

    }

    /**
     * Redraws the current question: restores the choice backgrounds, shuffles the four answers
     * onto the buttons, stores the right answer text and refreshes both scores.
     */
    fun fillValues() {
        reset()
        listOfAnwers.clear()
        listOfAnwers.add(repo_en.simpleList[currentQuestion].one)
        listOfAnwers.add(repo_en.simpleList[currentQuestion].two)
        listOfAnwers.add(repo_en.simpleList[currentQuestion].three)
        listOfAnwers.add(repo_en.simpleList[currentQuestion].four)
        Collections.shuffle(listOfAnwers)

        // Questions longer than 120 characters are drawn at 18sp so they fit in the question view.
        if (repo_en.simpleList[currentQuestion].text.length > 120) {
            question.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                18f
            )
        }

        question.text = repo_en.simpleList[currentQuestion].text
        ans1.text = listOfAnwers[0].toString()
        ans2.text = listOfAnwers[1].toString()
        ans3.text = listOfAnwers[2].toString()
        ans4.text = listOfAnwers[3].toString()
        currectAns = repo_en.simpleList[currentQuestion].curretAnswer
        score1.text = score.toString()
        score2.text = oppenentScore.toString()


        if (repo_en.simpleList[currentQuestion].difficulty != null) {
            level_to_string = repo_en.simpleList[currentQuestion].difficulty.toString()
        }
        // The question and choices animate out first, and 1400 ms later the new content animates
        // in.
        hideAnimation()
        Utils.delayInMills(1400) {
            startAnimation()
        }


    }

    /**
     * Each view gets its own instance of the out animation so they can run at the same time.
     */
    private fun hideAnimation() {

        val animation = AnimationUtils.loadAnimation(this, R.anim.question_out)
        val animationIn1 = AnimationUtils.loadAnimation(this, R.anim.question_out)
        val animationIn2 = AnimationUtils.loadAnimation(this, R.anim.question_out)
        val animationIn3 = AnimationUtils.loadAnimation(this, R.anim.question_out)
        val animationIn4 = AnimationUtils.loadAnimation(this, R.anim.question_out)

        ans1.startAnimation(animationIn1)
        ans2.startAnimation(animationIn2)
        ans3.startAnimation(animationIn3)
        ans4.startAnimation(animationIn4)
        question.startAnimation(animation)

    }

    /**
     * Puts all four choices back to the neutral background and enables them and the helpers for
     * the new question.
     */
    private fun reset() {
        ans1.background = resources.getDrawable(R.drawable.second_answer)
        ans2.background = resources.getDrawable(R.drawable.second_answer)
        ans3.background = resources.getDrawable(R.drawable.second_answer)
        ans4.background = resources.getDrawable(R.drawable.second_answer)

        EnableChoices()
    }

    /**
     * The question bounces while the four choices slide in with their own left-to-right
     * animations.
     */
    fun startAnimation() {

        val animation = AnimationUtils.loadAnimation(this, R.anim.bounce2)
        val animationIn1 = AnimationUtils.loadAnimation(this, R.anim.lefttoright)
        val animationIn2 = AnimationUtils.loadAnimation(this, R.anim.lefttoright2)
        val animationIn3 = AnimationUtils.loadAnimation(this, R.anim.lefttoright3)
        val animationIn4 = AnimationUtils.loadAnimation(this, R.anim.lefttoright4)


        ans1.startAnimation(animationIn1)
        ans2.startAnimation(animationIn2)
        ans3.startAnimation(animationIn3)
        ans4.startAnimation(animationIn4)
        question.startAnimation(animation)
    }

    //Add cions if needed
    private fun addCoinsWin() {
        // Pays twice the stake to total_coins and coins_from_challenges, adds a win, then shows
        // the result; the three increments run one after another, each from the previous
        // completion.
        if (!scoreAdded) {
            if (!friends) {
                scoreAdded = true
                Log.d("Snap", "online match")
                println("Snap score added")
                val totalCoins = coins * 2
                Log.d(TAG, "addCoinsWin: $totalCoins")
                db?.collection("user_details")?.document(MyUser?.email.toString())
                    ?.update("total_coins", FieldValue.increment(totalCoins.toLong()))
                    ?.addOnCompleteListener {
                        db?.collection("user_details")?.document(MyUser?.email.toString())
                            ?.update("coins_from_challenges", FieldValue.increment(totalCoins.toLong()))
                            ?.addOnCompleteListener {
                                db?.collection("user_details")?.document(MyUser?.email.toString())
                                    ?.update("num_of_wins", FieldValue.increment(1))
                                    ?.addOnCompleteListener {
                                        ShowDialog(score, oppenentScore)
                                    }
                            }
                    }
            } else {
                ShowDialog(score, oppenentScore)
            }
        } else {
            ShowDialog(score, oppenentScore)
        }
    }

    /**
     * Pays the stake once to total_coins and coins_from_challenges; friends matches and repeat
     * calls go straight to the result dialog.
     */
    private fun addCoinsDraw() {
        if (!scoreAdded) {
            if (!friends) {
                scoreAdded = true
                Log.d("Snap", "online match")
                println("Snap score added")
                val totalCoins = coins
                Log.d(TAG, "addCoinsWin: $totalCoins")
                db?.collection("user_details")?.document(MyUser?.email.toString())
                    ?.update("total_coins", FieldValue.increment(totalCoins.toLong()))?.addOnCompleteListener {
                        db?.collection("user_details")?.document(MyUser?.email.toString())
                            ?.update("coins_from_challenges", FieldValue.increment(totalCoins.toLong()))
                            ?.addOnCompleteListener {
                                db?.collection("user_details")?.document(MyUser?.email.toString())
                            }
                    }
            } else {
                ShowDialog(score, oppenentScore)
            }
        } else {
            ShowDialog(score, oppenentScore)
        }
    }

    //Handle score
    private fun updateDatabase(state: Int) {
        // Needs a signed-in user and a loaded userDetails; if the details have not arrived yet,
        // the call does nothing.
        if (mAuth.currentUser != null && userDetails != null) {
            if (!dataUpdated) {
                dataUpdated = true
                // Win pays twice the stake, draw pays the stake, loss pays 0, and any other code
                // pays twice the stake, e.g. a draw at stake 500 gives 500.
                val result = when (state) {
                    //Win
                    1 -> {
                        coins * 2
                    }
                    //Draw
                    0 -> {
                        coins
                    }
                    //Lose
                    3 -> {
                        0
                    }
                    else -> {
                        coins * 2
                    }
                }
                Log.d("Test", "updateDatabase: $result")
                // Ranked matches add the reward to three coin fields and count the match, plus a
                // win when state is 1; friends matches only add to total_coins.
                if (!friends) {
                    userDetails!!.coins_from_challenges = userDetails!!.coins_from_challenges + result
                    userDetails!!.int_field_2 = userDetails!!.int_field_2 + result
                    userDetails!!.num_of_matches = userDetails!!.num_of_matches + 1
                    userDetails!!.total_coins = userDetails!!.total_coins + result
                    if (state == 1) userDetails!!.num_of_wins = userDetails!!.num_of_wins + 1
                } else {
                    userDetails!!.total_coins = userDetails!!.total_coins + result

                }
                Log.d(TAG, "updateDatabase: coins from challenges" + userDetails!!.coins_from_challenges)
                Log.d(TAG, "updateDatabase: coins total" + userDetails!!.total_coins)
                Log.d(TAG, "updateDatabase: coins matchs" + userDetails!!.num_of_matches)
                // Merges the updated document into Firestore; once that completes, the rate prompt
                // is shown when canShowRate allows it, otherwise the result dialog.
                db?.collection("user_details")?.document(MyUser?.email.toString())
                    ?.set(userDetails!!, SetOptions.merge())?.addOnCompleteListener {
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
     * Goes back to the welcome screen on a cleared task with the mute setting, user id and
     * challenge coins, and finishes every activity in this task.
     */
    override fun onBackPressed() {
        val intent = Intent(this, WelcomeToTheApp::class.java)
        intent.putExtra("mute", MusicTrigger)
        val currentUser = mAuth.currentUser
        intent.putExtra("Email", currentUser?.uid)
        intent.putExtra("came_from", "online")
        intent.putExtra("coins", userDetails?.coins_from_challenges)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finishAffinity()
    }

    // show end dialog
    fun ShowDialog(p1Score: Int, p2Score: Int) {
        // Builds a new result dialog each call: full width, both names, avatars and scores, and a
        // win, loss or draw message with a matching sound.
        myDialog = Dialog(this)
        myDialog!!.setContentView(R.layout.match_result2_en)
        myDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val coinsText: TextView = myDialog!!.findViewById(R.id.coins_num)
        // The coin text is filled only for a win, with twice the stake, e.g. 200 at stake 100;
        // otherwise the layout's own text stays.
        if (score > oppenentScore) {
            //You won
            coinsText.text = (this.coins * 2).toString()
        }
        val button: Button = myDialog!!.findViewById(R.id.exit)
        //TextVeiws
        val scoreFirstPlayer: TextView = myDialog!!.findViewById(R.id.first_player)
        val scoreSecondPlayer: TextView = myDialog!!.findViewById(R.id.second_player)
        val win: TextView = myDialog!!.findViewById(R.id.win)

        //Profile pictures
        val firstPic: ImageView = myDialog!!.findViewById(R.id.currentPlayer_pic)
        val secondPic: ImageView = myDialog!!.findViewById(R.id.friend_pic)

        //Scores
        val firstScore: TextView =
            myDialog!!.findViewById(R.id.first_player_score)
        val secondScore: TextView =
            myDialog!!.findViewById(R.id.second_player_score)

        // Copies the window's attributes so only the width and height change: full width, height
        // wrapped to content.
        val lp = WindowManager.LayoutParams()
        val window: Window = myDialog!!.window!!
        myDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val animationView: LottieAnimationView = myDialog!!.findViewById(R.id.animation_view)

        lp.copyFrom(window.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp

        firstScore.text = p1Score.toString()
        secondScore.text = p2Score.toString()
        scoreFirstPlayer.text = MyUser?.userName
        scoreSecondPlayer.text = oppenent?.userName
        val transform = CircleTransform()
        Picasso.get().load(Preferences.mapIdToDrawable(MyUser!!.score)).transform(transform).resize(512, 512)
            .centerCrop().into(firstPic)
        Picasso.get().load(Preferences.mapIdToDrawable(oppenent!!.score)).transform(transform).resize(512, 512)
            .centerCrop().into(secondPic)

        // The celebration animation stays only for a win; it is hidden for a loss and for a draw.
        if (p1Score > p2Score) {
            //You won
            win1?.start()
            win.text = getString(R.string.you_won)
        } else if (p2Score > p1Score) {
            //You Lose
            lose?.start()
            win.text = getString(R.string.you_lose)
            animationView.visibility = View.GONE
        } else {
            win.text = getString(R.string.draw)
            animationView.visibility = View.GONE
        }

        // dialogShown limits the result dialog to one showing per activity, and nothing is shown
        // once the activity is destroyed.
        if (!isDestroyed) {
            if (!dialogShown) {
                myDialog?.show()
            }
            dialogShown = true
        }
        stopService(Intent(this, SoundService::class.java))
        // When the master's result dialog is dismissed, the whole room node is removed from the
        // database.
        myDialog?.setOnDismissListener {
            if (master) {
                databaseReference!!.child(database).child(connectionId).removeValue()
            }
        }

        // Exit closes the dialog, cancels the round timer, and leaves through WelcomeToApp.
        button.setOnClickListener {
            myDialog?.dismiss()
            Shared.countDownTimer!!.cancel()
            WelcomeToApp()
        }

    }

    fun WelcomeToApp() {
        // Users with premium 0 see the loaded interstitial if one is ready, otherwise they go back
        // directly; premium users, or a null userDetails, go through leavePage.
        if (userDetails != null && userDetails!!.premium == 0) {
            if (mInterstitialAd != null) {
                mInterstitialAd?.show(this)
            } else {
                onBackPressed()
            }
        } else {
            leavePage()
        }
    }

    /**
     * Set once the result dialog has been shown, so later ShowDialog calls build a dialog but do
     * not show it.
     */
    var dialogShown = false


    //Answrs
    fun DisableChoices() {
        // Locks the four choices and the Remove2 and change-question helpers after an answer; the
        // ask-a-friend helper is not locked here.
        ans1.isEnabled = false
        ans2.isEnabled = false
        ans3.isEnabled = false
        ans4.isEnabled = false
        disableHelpers()
    }

    //Answrs
    fun EnableChoices() {
        ans1.isEnabled = true
        ans2.isEnabled = true
        ans3.isEnabled = true
        ans4.isEnabled = true
        enableHelpers()
    }

    /**
     * Only Remove2 and ChgangeQuestion are toggled; askFriend is not affected.
     */
    fun disableHelpers() {
        Remove2?.isEnabled = false
        ChgangeQuestion?.isEnabled = false
    }

    fun enableHelpers() {
        Remove2?.isEnabled = true
        ChgangeQuestion?.isEnabled = true
    }

    /**
     * Each choice compares its own text with currectAns: a wrong pick turns red and plays the
     * wrong sound, a right pick plays the correct sound and adds a point, and both reveal the
     * answer and lock the choices.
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
     * Marks the question answered, which leads to the delayed flag write, and paints whichever
     * button holds the right answer text green.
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
     * Costs 20 jewels: picks two wrong answers at random, blanks and disables them after a short
     * delay, and keeps the right answer.
     */
    fun setRemove2() {
        Remove2 = findViewById(R.id.Remove_2)
        Remove2!!.setOnClickListener {
            if (MyUser?.jewels!! >= 20) {
                Remove2!!.visibility = View.INVISIBLE
                rm20.visibility = View.INVISIBLE
                SubtractJewels(20)
                var firstToRemove = ans1
                var secondToRemove = firstToRemove
                val choices = ArrayList<TextView>()
                choices.add(ans1)
                choices.add(ans2)
                choices.add(ans3)
                choices.add(ans4)
                Collections.shuffle(choices)
                ShowLoading()

                // The right answer is in only one slot, so slots 0–1 and slots 2–3 each hold at
                // least one wrong choice; for a shuffle of [right, A, B, C] the first pick is A
                // and the second is C, so two different wrong answers are always chosen.
                if (choices[0].text.toString() != currectAns) {
                    firstToRemove = choices[0]
                }
                if (choices[1].text.toString() != currectAns) {
                    firstToRemove = choices[1]
                }
                if (choices[2].text.toString() != currectAns) {
                    secondToRemove = choices[2]
                }
                if (choices[3].text.toString() != currectAns) {
                    secondToRemove = choices[3]
                }
                // The loading overlay opened above is closed in the same delayed callback that
                // blanks the two choices.
                Utils.delay(1) {
                    myDialog2!!.dismiss()
                    if (ans1 == firstToRemove || ans1 == secondToRemove) {
                        ans1.text = ""
                        ans1.isEnabled = false
                    }
                    if (ans2 == firstToRemove || ans2 == secondToRemove) {
                        ans2.text = ""
                        ans2.isEnabled = false
                    }
                    if (ans3 == firstToRemove || ans3 == secondToRemove) {
                        ans3.text = ""
                        ans3.isEnabled = false
                    }
                    if (ans4 == firstToRemove || ans4 == secondToRemove) {
                        ans4.text = ""
                        ans4.isEnabled = false
                    }
                }
            } else {
                Toast.makeText(this, getString(R.string.no_enough_gems), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Costs 30 jewels: with an 80% chance the friend dialog shows the right answer, otherwise a
     * random wrong one.
     */
    fun askFriend() {
        askFriend = findViewById(R.id.Remove_3)
        askFriend!!.setOnClickListener {
            if (MyUser?.jewels!! >= 30) {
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
                Toast.makeText(this, getString(R.string.no_enough_gems), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Gathers every button text other than the right answer, shuffles them, and shows the first as
     * the friend's suggestion.
     */
    fun showWrongAnswer() {
        val wrongAnsList: ArrayList<String> = arrayListOf()
        if (ans1.text != currectAns) {
            wrongAnsList.add(ans1.text.toString())
        }
        if (ans2.text != currectAns) {
            wrongAnsList.add(ans2.text.toString())
        }
        if (ans3.text != currectAns) {
            wrongAnsList.add(ans3.text.toString())
        }
        if (ans4.text != currectAns) {
            wrongAnsList.add(ans4.text.toString())
        }
        Collections.shuffle(wrongAnsList)
        frindDailog = FriendDialgFragment.newInstance(wrongAnsList[0])
        frindDailog?.show(supportFragmentManager, "")
    }

    /**
     * Rolls 0..99 and returns true below 80, which gives an 80% chance of a correct hint.
     */
    fun FrinendHelperAI(): Boolean {
        val random: Int
        random = (Math.random() * 100).toInt()
        if (random < 80) {
            Log.d(TAG, "true: Friend is $random + persentage is 80")
            return true
        }

        Log.d(TAG, "false: Friend is $random + persentage is 80")
        return false
    }


    /**
     * Also wires the ask-a-friend helper; the change helper costs 30 jewels and swaps in a spare
     * question behind a brief loading overlay.
     */
    fun ChangeQuesion() {
        askFriend()
        ChgangeQuestion = findViewById(R.id.Change_question)
        ChgangeQuestion!!.setOnClickListener {
            if (MyUser?.jewels!! >= 30) {
                ChgangeQuestion!!.visibility = View.INVISIBLE
                rm30.visibility = View.INVISIBLE
                ShowLoading()
                preformChange()
                Utils.delay(1) {
                    myDialog2!!.dismiss()
                }
                SubtractJewels(30)
            } else {
                Toast.makeText(this, getString(R.string.no_enough_gems), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Lowers the local jewel count at once and applies the same change in Firestore as an atomic
     * increment of minus the amount.
     */
    private fun SubtractJewels(amount: Int) {
        MyUser!!.jewels -= amount
        db!!.collection("users").document(MyUser?.email.toString())
            .update("jewels", FieldValue.increment(-amount.toLong()))
    }

    /**
     * Replaces only what is shown and the right answer with a spare question; currentQuestion is
     * unchanged, so sync with the opponent stays on the same index, and the choices are not
     * shuffled.
     */
    private fun preformChange() {
        reset()
        question.text = repo_en.simpleListSpare[changeQuestionNum].text
        ans1.text = repo_en.simpleListSpare[changeQuestionNum].one
        ans2.text = repo_en.simpleListSpare[changeQuestionNum].two
        ans3.text = repo_en.simpleListSpare[changeQuestionNum].three
        ans4.text = repo_en.simpleListSpare[changeQuestionNum].four
        currectAns = repo_en.simpleListSpare[changeQuestionNum].curretAnswer
        startAnimation()
    }


    /**
     * Observes the question list from the view model, lets QuestionUtils pick the list for
     * friends, and copies it into the spare list each time it emits.
     */
    private fun getSpareList() {
        ViewModelProviders.of(this).get(ViewModel::class.java)
            .listLiveData.observe(this, androidx.lifecycle.Observer {
                val questionUtils = QuestionUtils(applicationContext)
                questionList = questionUtils.getListForFriends(it)
                addQuestionsToDatabase()
            })
    }

    /**
     * Rebuilds repo_en.simpleListSpare from questionList, copying only the text, the four answers
     * and the right answer.
     */
    private fun addQuestionsToDatabase() {
        repo_en.simpleListSpare.clear()
        var i = 0
        while (i < questionList.size) {
            var questionSimple = QuestionSimple()
            questionSimple.text = questionList[i].text
            questionSimple.one = questionList[i].one
            questionSimple.two = questionList[i].two
            questionSimple.three = questionList[i].three
            questionSimple.four = questionList[i].four
            questionSimple.curretAnswer = questionList[i].curretAnswer
            repo_en.simpleListSpare.add(questionSimple)
            i++
        }
    }

    fun HideButtons() {
        question.visibility = View.INVISIBLE
        ans1.visibility = View.INVISIBLE
        ans2.visibility = View.INVISIBLE
        ans3.visibility = View.INVISIBLE
        ans4.visibility = View.INVISIBLE
    }

    /**
     * Clears both answer flags in the room in two separate writes.
     */
    private fun newOneBothAnswered() {
        databaseReference?.child(database)?.child(connectionId)?.child("player1_ans")?.ref?.setValue(0)
            ?.addOnCompleteListener {
            }
        databaseReference?.child(database)?.child(connectionId)?.child("player2_ans")?.ref?.setValue(0)
            ?.addOnCompleteListener {
            }
    }

    /**
     * Loads this player's user_details document into userDetails; until it completes,
     * updateDatabase skips writing and WelcomeToApp treats the user as premium.
     */
    fun getUserDetails_2() {
        if (mAuth.currentUser != null) {
            db!!.collection("user_details").document(MyUser?.email.toString()).get().addOnCompleteListener {
                if (!it.isSuccessful) return@addOnCompleteListener
                val document = it.result
                if (document != null) {
                    Log.d(TAG, "getUserDetails: read happen")
                    userDetails = document.toObject(UserDetails::class.java)
                    if (userDetails != null) {
                        if (userDetails!!.num_of_matches % 5 == 0 && !appRated) {
                        }
                    }
                }
            }
        }
    }

    fun initAds() {
        initAdMob()
    }

    /**
     * The interstitial is requested only after the Mobile Ads SDK finishes initializing; the load
     * result goes to OnlineMatchActivityEnAdLoadCallback, which holds this activity.
     */
    private fun initAdMob() {
        MobileAds.initialize(this) {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                OnlineMatchActivityEnAdLoadCallback(this)
            )
        }
    }

    private fun initRewardedVideo() {}

    /**
     * Opens the store listing and saves rateapp as true, so canShowRate returns false after this.
     */
    override fun onLifePositiveButtonClicked() {
        //Navigate to app store
        goToStore()
        editor?.putBoolean("rateapp", true)
        editor?.apply()
    }

    /**
     * Declining the rating still shows the match result.
     */
    override fun onLifeNegativeButtonClicked() {
        ShowDialog(score, oppenentScore)
    }


    /**
     * Shows the rate-app fragment; its buttons return through onLifePositiveButtonClicked or
     * onLifeNegativeButtonClicked.
     */
    fun showRateApp() {
        rateAppDialgFragment = RateAppDialgFragment.newInstance("")
        rateAppDialgFragment?.show(supportFragmentManager, "")
    }

    fun goToStore() {
        val uri = Uri.parse("market://details?id=" + this.getPackageName())
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        // The result dialog is shown before the store opens; if no app handles the market link,
        // the store web page is opened instead.
        try {
            ShowDialog(score, oppenentScore)
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())
                )
            )
        }
    }

    /**
     * True only when the app has not been rated and num_of_matches is a multiple of 5; after
     * updateDatabase raises 4 matches to 5 the prompt appears, and userDetails must already be
     * loaded.
     */
    fun canShowRate(): Boolean {
        if (!appRated && userDetails!!.num_of_matches % 5 == 0) {
            return true
        }
        return false
    }

}
