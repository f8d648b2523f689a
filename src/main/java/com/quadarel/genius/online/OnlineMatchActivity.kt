/*
 * Runs one two-player quiz match, kept in step through a Firebase Realtime Database room node
 * stored at database/connectionId. onCreate reads the intent extras, picks the room node and loads
 * the room's question ids, which it resolves against the local AppDatabase. It then attaches a
 * value listener to the room. Each player answers locally, writes its own score, and sets its own
 * answer flag (player1_ans or player2_ans). When both flags sum to 2, the master device writes the
 * next currentQuestion, and the listener on every device then loads that question or, after the
 * last one, settles coins in Firestore and shows the result dialog. Round countdowns are kept in
 * the process-wide Shared object, and robot mode lets one device also play the opponent's side.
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
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.tasks.Task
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
import kotlin.math.abs

class OnlineMatchActivity : AppCompatActivity(),
    FriendDialgFragment.onPositiveClickListenerHelper,
    RateAppDialgFragment.onPositiveClickListenerHelper,
    RateAppDialgFragment.onNegativeClickListener {
    /**
     * Length of one question round in milliseconds; setCount and setCountView start their
     * CountDownTimer from it with a 1000 ms interval, which gives about 18 ticks per round.
     */
    val STATIC_TIME_IN_MILLI = 18000L
    /**
     * Tick counter paired with STATIC_TIME_IN_MILLI. It drops by one on every tick, and the screen
     * shows it only once it is below 16, so the visible countdown starts at 15.
     */
    val STATIC_SECONDS = 18
    /**
     * Round banner frame. It is assigned in ShowQuestionNextQuestion, so dissmissNext and
     * outAnimation rely on that method having run first; onCreate calls it before the activity can
     * pause.
     */
    lateinit var frame: FrameLayout
    private lateinit var hideView:View
    /**
     * Room key under the chosen node, taken from the "roomId" extra through toString. A missing
     * extra therefore becomes the text "null" rather than a null value.
     */
    var connectionId = ""
    val TAG = "OnlineMatchActivity"
    lateinit var viewModel: OnlineViewModel
    var rateAppDialgFragment: RateAppDialgFragment? = null
    private var mAuth: FirebaseAuth? = FirebaseAuth.getInstance()
    /**
     * Child keys of the room node that hold match state rather than a player. DatabaseListener
     * skips these keys and this user's email key, so any other child is treated as the opponent.
     */
    val listOfItems = arrayOf("questions", "currentQuestion", "bothAnswered","player1_ans","player2_ans")
    lateinit var currentUser: TextView
    lateinit var friendLabel: TextView
    lateinit var score1: TextView
    lateinit var score2: TextView

    /**
     * Latest millisUntilFinished from the running round timer; the tick branches and outAnimation
     * read it to decide which phase of the round is on screen.
     */
    var timeLeftInMilliSecond = STATIC_TIME_IN_MILLI
    private var seconds = STATIC_SECONDS
    var currentQuestion = 0
    /**
     * True on the device that drives the match. It writes the next currentQuestion once both flags
     * are set, resets player1_ans, and removes the room node when its result dialog closes.
     */
    var master = false
    /**
     * When true, lets a non-master device also write the next currentQuestion in
     * newCheckIfBothAnswerd; the code here only reads it.
     */
    var turnedToMaster = false
    /**
     * Text of the correct option for the question on screen. The buttons, the helpers and
     * ShowAnswer compare option text against it, so it has to be set together with the options, as
     * fillValues and preformChange do.
     */
    private var currectAns = ""
    var questionList: List<Question> = ArrayList()
    /**
     * The four options of the current question in shuffled order; entries 0 to 3 go to ans1 to
     * ans4.
     */
    var listOfAnwers = ArrayList<String>()
    /**
     * This player's correct answers in the match. updateScore raises it and writes it to the room,
     * and at the end it is compared with oppenentScore to choose win, draw or loss.
     */
    private var score = 0

    /**
     * Copy of the "mute" extra. A value of 0 starts SoundService, and onBackPressed passes the
     * value back to WelcomeToTheApp.
     */
    var MusicTrigger = 0
    /**
     * Set once the result dialog has been shown. Later ShowDialog calls, from updateDatabase, the
     * rate callbacks or goToStore, still build a dialog but do not show it again.
     */
    var dialogShown = false
    lateinit var currentUserPic: ImageView
    lateinit var friendUserPic: ImageView

    //dialogs
    private var myDialog: Dialog? = null
    /**
     * Loading dialog used by ShowLoading and dissmissLoading; the helpers and the first timer tick
     * dismiss it.
     */
    private var myDialog2: Dialog? = null
    private var myDialog3: Dialog? = null
    var frindDailog: FriendDialgFragment? = null

    lateinit var question: TextView
    lateinit var ans1: TextView
    lateinit var ans2: TextView
    lateinit var ans3: TextView
    lateinit var ans4: TextView
    var databaseReference: DatabaseReference? = null
    /**
     * Opponent's score. DatabaseListener reads it from the opponent's "score" child, and in robot
     * mode questionAnswerd raises it locally.
     */
    private var oppenentScore = 0
    /**
     * Answer-flag total for the round. newCheckIfBothAnswerd sets it to player1_ans + player2_ans,
     * and a value of 2 means both players have answered.
     */
    var BothAnswered: Long = 0
    lateinit var next: TextView
    private var db: FirebaseFirestore? = null
    private var Remove2: ImageView? = null
    private var askFriend: ImageView? = null
    /**
     * Set from the "robot" extra. When true, this device also writes the opponent's score and
     * player2_ans, so a match runs with only one human.
     */
    var Robot = false
    /**
     * Set from the "friends" extra. It forces the "connection2" node and the plain round labels,
     * and it makes updateDatabase add coins only to total_coins.
     */
    private var friends = false
    var QuestionsAdded = false
    lateinit var textLevel: TextView
    var level_to_string = ""
    lateinit var rm20: ConstraintLayout
    lateinit var rm30: ConstraintLayout
    lateinit var rm40: ConstraintLayout
    private var ChgangeQuestion: ImageView? = null
    /**
     * Makes updateDatabase write the end-of-match result at most once per activity, even though
     * the listener can keep firing after the last question.
     */
    var dataUpdated = false
    /**
     * Index into repo.simpleListSpare from which preformChange takes the replacement question; it
     * starts at 0.
     */
    private var changeQuestionNum = 0
    /**
     * Opponent built from the room node in DatabaseListener; its userName and score property feed
     * the header and the result dialog.
     */
    var oppenent: User? = null
    /**
     * Match stake taken from the "coins" extra. It selects the database node and the round labels,
     * and it sets the reward: the stake on a draw, twice the stake on a win, 0 on a loss.
     */
    var coins = 50
    /**
     * Lets the Firestore increments in addCoinsWin and addCoinsDraw run only once.
     */
    var scoreAdded = false
    /**
     * Interstitial ad assigned through the load callback; WelcomeToApp shows it to non-premium
     * users when it is present.
     */
    var mInterstitialAd: InterstitialAd? = null
    var reviewInfo: ReviewInfo? = null
    var manager: ReviewManager? = null
    private var mDb: AppDatabase? = null
    var userDetails: UserDetails? = null
    /**
     * Editor for "My_Shared_Preference"; onLifePositiveButtonClicked stores "rateapp" = true
     * through it.
     */
    private var editor: SharedPreferences.Editor? = null
    /**
     * The "rateapp" flag, read once in onCreate. While it is false, canShowRate may offer the rate
     * prompt.
     */
    private var appRated: Boolean = false
    /**
     * Robot strength from the "robot_level" extra, defaulting to 5; HandleScoreAI uses it to set
     * the robot's chance of scoring.
     */
    private var robot_level: Int = 0
    private var wrong: MediaPlayer? = null
    private var correct1: MediaPlayer? = null
    private var finalRound: MediaPlayer? = null
    private var win1: MediaPlayer? = null
    private var lose: MediaPlayer? = null
    var firebaseDatabase: FirebaseDatabase? = null
    var valueEventListener: ValueEventListener? = null
    /**
     * True once this device has answered the current round, or has been marked as answered when
     * the non-master timer ran out; loadNewQuestion clears it.
     */
    var questionAnswerd =false
    /**
     * Reference to the room node database/connectionId. DatabaseListener attaches the value
     * listener to it, and handleNetowrk removes the listener from it.
     */
    var userRef: DatabaseReference? = null
    /**
     * Realtime Database node that holds the room. onCreate replaces it based on the stake or the
     * friends extra; otherwise it stays "connection2".
     */
    var database: String = "connection2"
    /**
     * Signed-in user loaded from preferences in onCreate. Its email is the key of this player's
     * child in the room and the id of its Firestore documents.
     */
    var MyUser:User?=null



    /**
     * Puts the immersive flags back whenever the window regains focus, because the system bars can
     * be revealed while focus is elsewhere.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideView.systemUiVisibility = hideSystem()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        hideView = window.decorView
        // Switches the bars back to immersive mode as soon as they become visible.
        hideView.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                hideView.systemUiVisibility = hideSystem()
            }
        }
        Preferences.setLang(this)
        // The value "EN" selects the English layout and any other value the default layout. Both
        // layouts need the same view ids, because initViews and the other methods look views up by
        // id.
        val pref = Preferences.getPref("lng", this)
        if(pref=="EN"){
            setContentView(R.layout.activity_online_match_en)
        }else{
            setContentView(R.layout.activity_online_match)

        }
        // Starts as the easy label; fillValues later overwrites it with the current question's
        // difficulty string.
        level_to_string = getString(R.string.easy)
        MusicTrigger = intent.getIntExtra("mute", 0)

        master = intent.getBooleanExtra("master", false)
        Robot = intent.getBooleanExtra("robot", false)
        friends = intent.getBooleanExtra("friends", false)
        connectionId = intent.getStringExtra("roomId").toString()
        coins = intent.getIntExtra("coins", 0)
        mDb = AppDatabase.getInstance(applicationContext)
        Log.d("Test", "onCreate: " + coins)
        // A missing extra gives level 5, which HandleScoreAI turns into a 40 percent chance of
        // scoring.
        robot_level = intent.getIntExtra("robot_level", 5)
        val sharedPreferences = applicationContext.getSharedPreferences(
            "My_Shared_Preference",
            Context.MODE_PRIVATE
        )
        editor = sharedPreferences.edit()
        appRated = sharedPreferences.getBoolean("rateapp", false)
        // The stake selects the room node: 50 uses easyNew, 100 level2New, 500 level3New, 1000
        // level4New and 2500 level5New. Any other value, including the default 0 when the extra is
        // absent, keeps "connection2".
        if (coins == 50) {
            database = "easyNew"
        } else if (coins == 100) {
            database = "level2New"
        } else if (coins == 500) {
            database = "level3New"
        } else if (coins == 1000) {
            database = "level4New"
        } else if (coins == 2500) {
            database = "level5New"
        }
        MusicTrigger = intent.getIntExtra("mute", 0)
        // A value of 0 means sound is on, so SoundService starts here; onPause and ShowDialog stop
        // it.
        if (MusicTrigger == 0)
            startService(Intent(this, SoundService::class.java))
        friends = intent.getBooleanExtra("friends", false)
        // A friends match always uses "connection2", whatever the stake.
        if (friends) {
            database = "connection2"
        }
        firebaseDatabase = FirebaseDatabase.getInstance()

        initViews()



        // A User must have been saved under mPreference/user before this activity starts, because
        // the non-null cast fails when the lookup returns null.
        MyUser= Preferences.getSavedObjectFromPreference(
            this@OnlineMatchActivity,
            "mPreference",
            "user",
            User::class.java
        ) as User
        // Root reference of the match database; every room path below is built from it with
        // database and connectionId.
        databaseReference =
            firebaseDatabase!!.getReferenceFromUrl("https://quiz-match-default-rtdb.example/")
        db = FirebaseFirestore.getInstance()
        // userRef has to be set before DatabaseListener runs, because the listener is attached to
        // it.
        userRef = databaseReference?.child(database)?.child(connectionId)
        mAuth = FirebaseAuth.getInstance()
        DatabaseListener()


        // Loading the questions is asynchronous. The timer started by handleMaster runs in the
        // meantime, and fillValues renders a question only once the ids have resolved to local
        // questions.
        startAddingQuestions2()
        handleMaster()
        setupButtons()
        setRemove2()
        // Fills the spare list that the change-question helper uses.
        getSpareList()
        ChangeQuesion()
        // Shows the first round banner. The difficulty label is set only if repo.simpleList
        // already holds questions at this point.
        ShowQuestionNextQuestion()

        initAds()
        getUserDetails_2()




        // Assigned last; nothing earlier in onCreate reads viewModel.
        viewModel = ViewModelProvider(this)[OnlineViewModel::class.java]


    }



    /**
     * Both roles run the same 18 second countdown. They differ in the tick threshold that shows
     * the banner and in what onFinish does.
     */
    private fun handleMaster() {
        if (master) {
            setCount()
        } else {
            setCountView()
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
     * Returns to WelcomeToTheApp in a fresh task. A signed-in Firebase user is required, because
     * the uid is read with !!, and this activity is finished before the new one starts.
     */
    internal fun leavePage() {
        val currentUser = mAuth!!.currentUser
        val intent = Intent(this, WelcomeToTheApp::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("Email", currentUser!!.uid)
        intent.putExtra("came_from", "online")
        intent.putExtra("coins", userDetails?.coins_from_challenges)
        if (myDialog != null && myDialog!!.isShowing) myDialog!!.dismiss()
        finish()
        this@OnlineMatchActivity.startActivity(intent)
    }

    /**
     * Master round timer. It cancels both Shared timers first, so only one countdown exists even
     * across activity instances. CountDownTimer calls onTick right at start with about 18000 ms
     * left, which is above 17500, so the loading dialog is dismissed and the banner shown. The
     * next tick, at about 17000 ms, goes to outAnimation. onFinish stores the follow-up
     * OnlineMatchActivityCountFinishTimer in Shared.countDownTimerChangeMaster.
     */
    private fun setCount() {
        timeLeftInMilliSecond = STATIC_TIME_IN_MILLI
        seconds = STATIC_SECONDS
        Shared.countDownTimer?.cancel()
        Shared.countDownTimerChangeMaster?.cancel()
        Shared.countDownTimer = object :
            CountDownTimer(timeLeftInMilliSecond, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timeLeftInMilliSecond = millisUntilFinished
                Log.d(TAG, "onTick: " + timeLeftInMilliSecond)
                seconds--
                if (seconds < 16) {
                    findViewById<TextView>(R.id.qusetion_num).text = seconds.toString()
                } else {
                    findViewById<TextView>(R.id.qusetion_num).text =
                        "15"
                }

                if (timeLeftInMilliSecond > 17500) {

                    dissmissLoading()

                    ShowQuestionNextQuestion()

                } else {
                    outAnimation()
                }
                Log.d(TAG, "onTick: " + seconds)
            }

            override fun onFinish() {
                Shared.countDownTimerChangeMaster =
                    OnlineMatchActivityCountFinishTimer(this@OnlineMatchActivity)
                        .start()

            }
        }.start()
    }

    /**
     * Non-master round timer. When it finishes before the player has answered, questionAnswerd
     * marks the player as answered, so player2_ans still reaches 1 and the master can advance. The
     * follow-up OnlineMatchActivityCountViewFinishTimer is then kept in Shared.
     */
    private fun setCountView() {
        timeLeftInMilliSecond = STATIC_TIME_IN_MILLI
        seconds = STATIC_SECONDS
        Shared.countDownTimer?.cancel()
        Shared.countDownTimerChangeMaster?.cancel()
        Shared.countDownTimer = object :
            CountDownTimer(timeLeftInMilliSecond, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timeLeftInMilliSecond = millisUntilFinished
                seconds--
                Log.d(TAG, "onTick: " + timeLeftInMilliSecond)

                if (seconds < 16) {
                    findViewById<TextView>(R.id.qusetion_num).text = seconds.toString()
                } else {
                    findViewById<TextView>(R.id.qusetion_num).text =
                        "15"
                }
                // With a 17000 threshold, a second tick that lands just above 17000 ms also enters
                // this branch. ShowQuestionNextQuestion only animates a frame that is GONE, so the
                // repeat changes nothing visible.
                if (timeLeftInMilliSecond > 17000) {
                    dissmissLoading()
                    ShowQuestionNextQuestion()
                } else {
                    outAnimation()
                }
                Log.d(TAG, "onTick: " + seconds)
            }

            override fun onFinish() {
                if (!questionAnswerd) {
                    questionAnswerd()
                }
                Shared.countDownTimerChangeMaster =
                    OnlineMatchActivityCountViewFinishTimer(this@OnlineMatchActivity).start()
            }
        }.start()
    }


    /**
     * Stops only the round timer and restores the counters; Shared.countDownTimerChangeMaster
     * keeps running until loadNewQuestion cancels it.
     */
    private fun restTimer() {
        timeLeftInMilliSecond = STATIC_TIME_IN_MILLI
        seconds = STATIC_SECONDS
        Shared.countDownTimer?.cancel()
    }

    private fun outAnimation() {

        // The 16001 to 17499 ms window catches the tick after the banner tick, at about 17000 ms,
        // so the banner slides out once per round. The block given to Utils.delayInMills(500) sets
        // it GONE, which lets the next ShowQuestionNextQuestion show it again.
        if (timeLeftInMilliSecond in 16001L..17499L) {
            val animation =
                AnimationUtils.loadAnimation(this, R.anim.righttoleft)
            frame.startAnimation(animation)
            Utils.delayInMills(500) {
                frame.visibility = View.GONE
            }
        }

    }

    /**
     * Variant of the round check that uses a single "bothAnswered" counter; DatabaseListener calls
     * newCheckIfBothAnswerd instead.
     */
    private fun checkIfBothAnswerd(snapshot: DataSnapshot) {
        BothAnswered = snapshot.child("bothAnswered").value as Long
        if (BothAnswered.toInt() == 2)
            if (master) {
                updateState()
                ResetBothAnswered()
                restTimer()
            } else {
                BothAnswered = 0
                restTimer()
            }
    }

    /**
     * Each player writes 0 or 1 into its own flag, so the sum is 2 only when both have answered.
     * For example, player1_ans = 1 and player2_ans = 0 gives 1, so the round waits; both at 1
     * gives 2, so the master writes the next index. If either flag is missing, the round is
     * treated as answered.
     */
    private fun newCheckIfBothAnswerd(snapshot: DataSnapshot) {
        if (snapshot.hasChild("player1_ans") && snapshot.hasChild("player2_ans")) {
            val ply1 = snapshot.child("player1_ans").value as Long;
            val ply2 = snapshot.child("player2_ans").value as Long;
            BothAnswered = ply1 + ply2;
        } else {
            BothAnswered=2
        }

        if (BothAnswered.toInt() == 2) {
            // Only the master, or a device with turnedToMaster set, writes the next index, so
            // currentQuestion rises once per round rather than once per device.
            if (master) {
                updateState()
                newResetBothAnswered()
                restTimer()


            } else {
                if(turnedToMaster){
                    updateState()
                    newResetBothAnswered()
                }
                // The non-master only clears its local total and stops its timer; it moves on when
                // the new currentQuestion arrives through the listener.
                BothAnswered = 0
                restTimer()
            }
        }


    }

    /**
     * Writes currentQuestion + 1 to the room without changing the local currentQuestion.
     * DatabaseListener on every device, this one included, sees the higher value and calls
     * loadNewQuestion.
     */
    private fun updateState() {
        val nextQuestion = currentQuestion + 1
        databaseReference?.child(database)?.child(connectionId)?.child("currentQuestion")
            ?.ref?.setValue(nextQuestion)?.addOnCompleteListener {
            }
    }

    /**
     * This player's score lives under the room child keyed by this user's email; the other device
     * reads it from there into its oppenentScore.
     */
    private fun updateScore() {
        score++;
        databaseReference?.child(database)?.child(connectionId)?.child(MyUser?.email.toString())
            ?.child("score")
            ?.setValue(score)
            ?.addOnCompleteListener {

            }
    }

    /**
     * Returns true with a probability of presantage out of 100. The base is 30, plus 10 above
     * level 3, plus 15 above level 6, plus 10 above level 9 and plus 25 at level 12 or more.
     * Examples: level 5 gives 40, so the random values 0 to 39 score; level 7 gives 55, level 10
     * gives 65 and level 12 gives 90. A null level stays at 30.
     */
    private fun HandleScoreAI(level: Int?): Boolean {
        // Math.random() is in [0, 1), so multiplying by 100 and truncating gives 0 to 99.
        val random = (Math.random() * 100).toInt();
        var presantage = 0;
        Log.d(TAG, "HandleScoreAI: robot level $level")
        presantage = presantage + 30;
        if (level != null) {
            if (level > 3) {
                presantage = presantage + 10
            }
        }
        if (level != null) {
            if (level > 6) {
                presantage = presantage + 15
            }
        }
        if (level != null) {
            if (level > 9) {
                presantage = presantage + 10
            }
        }
        if (level != null) {
            if (level >= 12) {
                presantage = presantage + 25
            }
        }


        if (random < presantage) {
            Log.d(TAG, "true: Random is $random + persentage is $presantage")
            return true
        } else {
            Log.d(TAG, "false: Random is $random + persentage is $presantage")
            return false
        }
    }

    //questions part
    fun startAddingQuestions2() {
        // Reads the room's "questions" child once; it is expected to hold a list of question ids.
        // On success, addMatchData resets currentQuestion and this device's answer flags, and
        // repo.simpleList is cleared so that this room's questions replace any earlier match's.
        databaseReference?.child(database)?.child(connectionId)?.child("questions")?.ref?.get()
            ?.addOnCompleteListener { task: Task<DataSnapshot> ->
                if (!task.isSuccessful) return@addOnCompleteListener
                addMatchData()
                Log.d(
                    TAG,
                    "startAddingQuestions1: " + task.result
                )
                repo.simpleList.clear()
                // A missing "questions" value stops here and leaves repo.simpleList empty, so no
                // question gets rendered.
                val value: List<Long> = task.result.value as List<Long>? ?: return@addOnCompleteListener
                getQuestionsByIds(value)
            }
    }

    /**
     * Resolves the ids against the local AppDatabase through a ViewModel built by
     * getQuestionByIdFactory. The LiveData observer is bound to this activity's lifecycle.
     */
    private fun getQuestionsByIds(list: List<Long>) {
        val factory = getQuestionByIdFactory(mDb!!, list)
        val questionViewModel =
            ViewModelProviders.of(this, factory).get(
                getQuestionById::class.java
            )

        // Each emission appends its questions to repo.simpleList, whose position is the round
        // number; fillValues then renders the entry at currentQuestion.
        questionViewModel.question.observe(this) { questions ->
            for (question in questions) {
                Log.d("hta", "getQuestionsByCat: " + question.text)
                val mSimple = QuestionSimple(
                    question.text,
                    question.category,
                    question.difficulty,
                    question.curretAnswer,
                    question.one,
                    question.two,
                    question.three,
                    question.favoraite,
                    question.four
                )
                repo.simpleList.add(mSimple)

            }

            if (repo.simpleList.size > 0) {
                fillValues()


            }

        }
    }


    /**
     * Variant that reads whole question objects from the room instead of ids, with favourite
     * always false, and then renders the first one in the same way.
     */
    fun startAddingQuestions() {
        databaseReference?.child(database)?.child(connectionId)?.child("questions")?.ref?.get()
            ?.addOnCompleteListener { task: Task<DataSnapshot> ->
                if (!task.isSuccessful) return@addOnCompleteListener
                addMatchData()
                Log.d(
                    TAG,
                    "startAddingQuestions1: " + task.result
                )
                repo.simpleList.clear()
                for (questions in task.result.children) {
                    val newQ = QuestionSimple(
                        questions.child("text").value.toString(),
                        questions.child("category").value.toString(),
                        questions.child("difficulty").value.toString(),
                        questions.child("curretAnswer").value.toString(),
                        questions.child("one").value.toString(),
                        questions.child("two").value.toString(),
                        questions.child("three").value.toString(),

                        false,
                        questions.child("four").value.toString()
                    )
                    repo.simpleList.add(newQ)
                }
                if (repo.simpleList.size > 0) {
                    fillValues()
                }
            }
    }

    /**
     * Sets the room back to question 0 and clears the answer flag or flags this device owns; each
     * device calls it when its question fetch succeeds.
     */
    private fun addMatchData() {
        databaseReference?.child(database)?.child(connectionId)?.child("currentQuestion")
            ?.ref?.setValue(0)
        newResetBothAnswered()
    }

    /**
     * Clears the single counter used by checkIfBothAnswerd, both locally and in the room.
     */
    private fun ResetBothAnswered() {
        BothAnswered = 0
        databaseReference?.child(database)?.child(connectionId)?.child("bothAnswered")
            ?.ref?.setValue(0)?.addOnCompleteListener {
            }
    }

    /**
     * Each device clears only the flag it owns: the master clears player1_ans and the other device
     * player2_ans. In robot mode the master also owns player2_ans and clears it after its own
     * write completes.
     */
    private fun newResetBothAnswered() {
        BothAnswered = 0
        if (master) {
            databaseReference?.child(database)?.child(connectionId)?.child("player1_ans")
                ?.ref?.setValue(0)?.addOnCompleteListener {
                    if (Robot) {
                        databaseReference?.child(database)?.child(connectionId)?.child("player2_ans")
                            ?.ref?.setValue(0)
                    }
                }
        } else {
            databaseReference?.child(database)?.child(connectionId)?.child("player2_ans")
                ?.ref?.setValue(0)?.addOnCompleteListener {
                }
        }
    }


    /**
     * Marks both players as answered at once, so newCheckIfBothAnswerd sees a sum of 2 on its next
     * snapshot.
     */
    internal fun setBothAnswers() {
        databaseReference?.child(database)?.child(connectionId)?.child("player2_ans")
            ?.ref?.setValue(1);
        databaseReference?.child(database)?.child(connectionId)?.child("player1_ans")
            ?.ref?.setValue(1);
    }

    /**
     * Marks this device as answered. In robot mode it also calls HandleScoreAI once per answer to
     * decide whether the robot scores, and writes the new total under the opponent's email key.
     * The flag writes are handed to Utils.delayInMills with 1500.
     */
    private fun questionAnswerd() {
        questionAnswerd = true
        if (Robot) {
            if (HandleScoreAI(robot_level)) {
                oppenentScore++;
                databaseReference?.child(database)?.child(connectionId)
                    ?.child(oppenent?.email.toString())
                    ?.child("score")
                    ?.setValue(oppenentScore)
            }

        }


        // The master writes player1_ans and, in robot mode, player2_ans after the first write
        // completes; the other device writes player2_ans.
        Utils.delayInMills(1500) {
            if (master) {
                databaseReference?.child(database)?.child(connectionId)
                    ?.child("player1_ans")
                    ?.ref?.setValue(1)?.addOnCompleteListener {
                        if (Robot) {
                            databaseReference?.child(database)?.child(connectionId)
                                ?.child("player2_ans")
                                ?.ref?.setValue(1)!!
                                .addOnCompleteListener {

                                }
                        }
                    }
            } else {
                databaseReference?.child(database)?.child(connectionId)
                    ?.child("player2_ans")
                    ?.ref?.setValue(1)?.addOnCompleteListener {
                    }
            }
        }
    }

    /**
     * Main sync loop, run on every change of the room node. It finds the opponent and refreshes
     * the names and avatars. Once the room has enough children, it checks the answer flags and
     * either loads the next question or ends the match when currentQuestion reaches the number of
     * questions.
     */
    fun DatabaseListener() {
        valueEventListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                for (userDataSnapshot in snapshot.children) {
                    // Every child that is neither this user's email nor a listOfItems key is taken
                    // as the opponent. oppenent is reassigned for each such child, so with several
                    // the last one wins, and it becomes null when that child has no profile_pic.
                    if (userDataSnapshot.key != MyUser?.email.toString()) {
                        if (!listOfItems.contains(userDataSnapshot.key)) {
                            var user: User? = null
                            val profilePic = userDataSnapshot.child("profile_pic").value as Long?
                            if (profilePic != null) {
                                user = User(
                                    userDataSnapshot.key,
                                    userDataSnapshot.child("player_name").value as String?,
                                    10,
                                    ArrayList(),
                                    profilePic.toInt(),
                                    "",
                                    0,
                                    0,
                                    0,
                                    0,
                                    0,
                                    0, 0,
                                    0,
                                    0,
                                    0,
                                    0,
                                    "",
                                    ArrayList(),
                                    ArrayList(),
                                    false,
                                    "",
                                    false,
                                    false,
                                    "",
                                    10
                                )
                            }
                            oppenent = user
                            // The score is read only when the opponent's child has more than four
                            // children; otherwise oppenentScore keeps its previous value.
                            if (userDataSnapshot.childrenCount > 4) {
                                oppenentScore =
                                    (userDataSnapshot.child("score").value as Long).toInt()
                            }
                        }
                    }
                }

                friendLabel.text = oppenent?.userName.toString()
                currentUser.text = MyUser?.userName

                val transform = CircleTransform()
                Picasso.get()
                    .load(Preferences.mapIdToDrawable(MyUser!!.score))
                    .transform(transform)
                    .resize(512, 512)
                    .centerCrop()
                    .into(currentUserPic)

                Picasso.get()
                    .load(Preferences.mapIdToDrawable(oppenent!!.score))
                    .transform(transform)
                    .resize(512, 512)
                    .centerCrop()
                    .into(friendUserPic)


                // Thresholds on the number of room children: above 3 the round index is read, and
                // above 5 the answer flags are also checked. A smaller room only refreshes the
                // header.
                if (snapshot.childrenCount.toInt() > 3) {

                    var currentQuestionDataBase = 0.toLong()
                    if (snapshot.hasChild("currentQuestion")) {
                        currentQuestionDataBase =
                            snapshot.child("currentQuestion").value as Long
                    }
                    if (snapshot.childrenCount.toInt() > 5) {
                        newCheckIfBothAnswerd(snapshot)
                    }

                    // Trace with 10 questions: a local index of 3 and a database value of 4 call
                    // loadNewQuestion, which shows question 4. A local index of 9 and a database
                    // value of 10 match repo.simpleList.size, so the match ends instead. The
                    // outcome codes are 1 for a win, 0 for a draw and 3 for a loss.
                    if (currentQuestionDataBase > currentQuestion) {

                        if (currentQuestionDataBase.toInt() != repo.simpleList.size) {

                            loadNewQuestion()

                        } else {
                            //game is finished

                            if (score > oppenentScore) {
                                updateDatabase(1)


                            } else if (score == oppenentScore) {
                                updateDatabase(0)

                            } else {
                                updateDatabase(3)
                            }


                        }
                    }
                    // Used only for the log line. For example, 10 questions, currentQuestion 7 and
                    // scores 6 and 2 give 3 questions left and a gap of 4, so a decided match is
                    // logged.
                    val questionsLeft = questionList.size - currentQuestion
                    val diffrenetInScore = abs(score - oppenentScore)
                    if (diffrenetInScore > questionsLeft) {
                        Log.d(TAG, "onDataChange: Match ended")
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {}
        }
        userRef?.addValueEventListener(valueEventListener!!)
    }

    /**
     * Going into the background dismisses the dialogs, hides the banner and stops the music
     * service; the room listener and the Shared timers keep running.
     */
    public override fun onPause() {
        super.onPause()
        dissmissLoading()
        dissmissFirstDialog()
        dissmissNext()
        stopService(Intent(this, SoundService::class.java))
    }

    /**
     * Removes the room listener so a destroyed activity no longer reacts to room changes.
     */
    override fun onDestroy() {
        super.onDestroy()
        handleNetowrk()
    }

    private fun handleNetowrk() {
        if (valueEventListener != null) {
            userRef?.removeEventListener(valueEventListener!!)
        }
    }

    /**
     * Builds a new loading dialog on each call; myDialog2 keeps only the latest one, which
     * dissmissLoading and the helpers dismiss.
     */
    fun ShowLoading() {
        myDialog2 = Dialog(this@OnlineMatchActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        myDialog2!!.setContentView(R.layout.loading)
        myDialog2!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog2!!.show()
    }

    /**
     * Sets the difficulty label from the current question: "1" is easy, "2" normal, "3" hard and
     * anything else normal. When the banner frame is hidden, it shows the frame with a round title
     * taken from the repo list that matches the stake. A friends match overrides both the title
     * list and the label.
     */
    fun ShowQuestionNextQuestion() {
        next = findViewById(R.id.next_question)
        textLevel = findViewById(R.id.textLevel)
        if (repo.simpleList.size > 0) {
            if (repo.simpleList[currentQuestion].difficulty == "1") {
                textLevel.text = getString(R.string.easy1)
            } else if (repo.simpleList[currentQuestion].difficulty == "2") {
                textLevel.text = getString(R.string.normal)
            } else if (repo.simpleList[currentQuestion].difficulty == "3") {
                textLevel.text = getString(R.string.hard)
            } else {
                textLevel.text = getString(R.string.normal)
            }
        }

        frame = findViewById(R.id.next_question_dialog)
        // Because the banner is shown only when it is GONE, repeated calls within one round do
        // nothing.
        if (frame.visibility == View.GONE) {
            frame.visibility = View.VISIBLE
            if (coins == 50) {
                next.text = repo.listOfArabic3[currentQuestion]
            } else if (coins == 100) {
                next.text = repo.listOfArabic[currentQuestion]
            } else if (coins == 500) {
                next.text = repo.listOfArabic12[currentQuestion]

            } else if (coins == 1000) {
                next.text = repo.listOfArabic[currentQuestion]

            } else if (coins == 2500) {
                next.text = repo.listOfArabic5[currentQuestion]
            }
            if (friends) {
                next.text = repo.listOfArabic[currentQuestion]

            }
            if (friends) {
                textLevel.text = getString(R.string.normal)


            }
            val animation = AnimationUtils.loadAnimation(this, R.anim.lefttoright)
            frame.startAnimation(animation)
        }
    }

    fun dissmissNext() {
        frame.visibility = View.GONE
    }

    fun dissmissLoading() {
        if (myDialog2 != null && myDialog2!!.isShowing) myDialog2!!.dismiss()
    }

    fun dissmissFirstDialog() {
        if (myDialog != null && myDialog!!.isShowing) myDialog!!.dismiss()
    }

    /**
     * Order of the steps: move the index, clear the answered flag, render, cancel the follow-up
     * timer, clear this device's flag in the room, then restart the countdown. Once the flags are
     * back at 0, later snapshots sum below 2 and do not advance the round again.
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
     * Needs setContentView to have run. It also creates the five sound players and the initial
     * dialogs.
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

        //Dialogs
        myDialog = Dialog(this)
        myDialog2 = Dialog(this)
        myDialog3 = Dialog(this)
        myDialog3!!.setContentView(R.layout.next_question)

        rm20 = findViewById(R.id.rm20)
        rm30 = findViewById(R.id.rm30)
        rm40 = findViewById(R.id.rm40)
    }

    /**
     * Renders repo.simpleList[currentQuestion], so the caller must keep that index inside the
     * list. The options are shuffled, so the right answer's position changes each time, and
     * correctness is decided only by text equality with currectAns. A question longer than 120
     * characters is set to 18sp. The out animation runs first, and startAnimation is handed to
     * Utils.delayInMills with 1400.
     */
    fun fillValues() {
        reset()
        listOfAnwers.clear()
        listOfAnwers.add(repo.simpleList[currentQuestion].one)
        listOfAnwers.add(repo.simpleList[currentQuestion].two)
        listOfAnwers.add(repo.simpleList[currentQuestion].three)
        listOfAnwers.add(repo.simpleList[currentQuestion].four)
        listOfAnwers.shuffle()

        if ((repo.simpleList[currentQuestion].text).length > 120) {
            question.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        }
        question.text = repo.simpleList[currentQuestion].text
        ans1.text = listOfAnwers[0]
        ans2.text = listOfAnwers[1]
        ans3.text = listOfAnwers[2]
        ans4.text = listOfAnwers[3]
        currectAns = repo.simpleList[currentQuestion].curretAnswer
        score1.text = score.toString()
        score2.text = oppenentScore.toString()
        if (repo.simpleList[currentQuestion].difficulty != null) level_to_string =
            repo.simpleList[currentQuestion].difficulty.toString()
        hideAnimation()
        Utils.delayInMills(1400) { this.startAnimation() }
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
     * Restores the neutral option backgrounds and re-enables the options and the helpers; helpers
     * that are already INVISIBLE stay hidden.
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

    /**
     * Pays twice the stake on a win, for example 500 becomes 1000, through three chained Firestore
     * increments, each started after the previous one completes. In a friends match, or on a
     * second call, it only shows the dialog.
     */
    private fun addCoinsWin() {
        if (scoreAdded || friends) {
            ShowDialog(score, oppenentScore)
        } else {
            scoreAdded = true
            Log.d("Snap", "online match")
            println("Snap score added")
            val totalCoins = coins * 2
            Log.d(TAG, "addCoinsWin: $totalCoins")
            db?.collection("user_details")?.document(MyUser?.email.toString())
                ?.update("total_coins", FieldValue.increment(totalCoins.toLong()))
                ?.addOnCompleteListener {
                    db?.collection("user_details")
                        ?.document(MyUser?.email.toString())
                        ?.update("coins_from_challenges", FieldValue.increment(totalCoins.toLong()))
                        ?.addOnCompleteListener {
                            db?.collection("user_details")
                                ?.document(MyUser?.email.toString())
                                ?.update("num_of_wins", FieldValue.increment(1))
                                ?.addOnCompleteListener {
                                    ShowDialog(score, oppenentScore)
                                }
                        }
                }
        }
    }

    /**
     * Draw counterpart of addCoinsWin: it pays the stake once and chains the increments in the
     * same way.
     */
    private fun addCoinsDraw() {
        if (scoreAdded || friends) {

            ShowDialog(score, oppenentScore)

        } else {
            scoreAdded = true
            Log.d("Snap", "online match")
            println("Snap score added")
            val totalCoins = coins
            Log.d(TAG, "addCoinsWin: $totalCoins")
            db?.collection("user_details")?.document(MyUser?.email.toString())
                ?.update("total_coins", FieldValue.increment(totalCoins.toLong()))
                ?.addOnCompleteListener {
                    db?.collection("user_details")
                        ?.document(MyUser?.email.toString())
                        ?.update("coins_from_challenges", FieldValue.increment(totalCoins.toLong()))
                        ?.addOnCompleteListener {
                            db?.collection("user_details")
                                ?.document(MyUser?.email.toString())
                        }
                }
        }
    }

    /**
     * Applies the match result to user_details once. It needs a signed-in user and a loaded
     * userDetails; otherwise nothing is written and no dialog is shown from here. Example with a
     * stake of 100: a win adds 200, a draw 100 and a loss 0.
     */
    private fun updateDatabase(state: Int) {
        if (mAuth!!.currentUser != null && userDetails != null && !dataUpdated) {

            dataUpdated = true
            val details: UserDetails = userDetails as UserDetails

            val coins_to_value:Int = when (state) {
                //draw
                0 -> {
                    coins
                }
                //lose state
                3 -> {
                    0
                }
                //win state
                else -> {
                    coins * 2
                }
            }


            Log.d("Test", "updateDatabase: " + coins_to_value)

            // A friends match changes only total_coins. Any other match adds the coins to three
            // counters, counts the match and, on state 1, counts a win.
            if (friends) {
                details.total_coins = details.total_coins + coins_to_value
            } else {
                details.coins_from_challenges += coins_to_value
                details.int_field_2 += coins_to_value
                details.num_of_matches = details.num_of_matches + 1
                details.total_coins += coins_to_value
                if (state == 1) details.num_of_wins += 1
            }

            Log.d(
                TAG,
                "updateDatabase: coins from challenges" + details.coins_from_challenges
            )
            Log.d(TAG, "updateDatabase: coins total" + details.total_coins)
            Log.d(TAG, "updateDatabase: coins matchs" + details.num_of_matches)
            // SetOptions.merge writes the fields of details and keeps any other fields in the
            // document. After the write, the rate prompt or the result dialog is chosen.
            db?.collection("user_details")?.document(MyUser?.email.toString())
                ?.set(details, SetOptions.merge())?.addOnCompleteListener {

                    if (!canShowRate()) {
                        ShowDialog(score, oppenentScore)
                    } else {
                        showRateApp()
                    }
                }
        }
    }


    /**
     * Does not call super; it opens WelcomeToTheApp in a fresh task and finishAffinity closes this
     * task's activities. Unlike leavePage, the uid may be null here.
     */
    override fun onBackPressed() {
        val intent = Intent(this, WelcomeToTheApp::class.java)
        intent.putExtra("mute", MusicTrigger)
        val currentUser = mAuth!!.currentUser
        intent.putExtra("Email", currentUser?.uid)
        intent.putExtra("came_from", "online")
        intent.putExtra("coins", userDetails?.coins_from_challenges)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        ActivityCompat.finishAffinity(this)
    }

    /**
     * The labels show p1Score and p2Score, but the coin label compares the fields score and
     * oppenentScore; the shown callers pass those same fields.
     */
    fun ShowDialog(p1Score: Int, p2Score: Int) {
        myDialog = Dialog(this)
        myDialog!!.setContentView(R.layout.match_result2)
        myDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val coinsNumText = myDialog!!.findViewById<TextView>(R.id.coins_num)
        // The coin amount is filled in only on a win, as twice the stake.
        if (score > oppenentScore) {
            coinsNumText.text = (coins * 2).toString()
        }
        val button = myDialog!!.findViewById<Button>(R.id.exit)
        val FirstPlayer = myDialog!!.findViewById<TextView>(R.id.first_player)
        val SecondPlayer = myDialog!!.findViewById<TextView>(R.id.second_player)
        val WInTextRsult = myDialog!!.findViewById<TextView?>(R.id.win)
        val firstPicpPlayer = myDialog!!.findViewById<ImageView>(R.id.currentPlayer_pic)
        val secondPpic = myDialog!!.findViewById<ImageView>(R.id.friend_pic)
        val winnerOrFinal = myDialog!!.findViewById<TextView>(R.id.first_player_score)
        val loserOrFinasl = myDialog!!.findViewById<TextView>(R.id.second_player_score)
        val layoutParams = WindowManager.LayoutParams()
        val window = myDialog!!.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lottieAnimationView = myDialog!!.findViewById<LottieAnimationView>(R.id.animation_view)
        layoutParams.copyFrom(window.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams

        winnerOrFinal.text = p1Score.toString()
        loserOrFinasl.text = p2Score.toString()

        FirstPlayer.text = MyUser?.userName
        SecondPlayer.text = oppenent?.userName

        val transform = CircleTransform()
        Picasso.get()
            .load(Preferences.mapIdToDrawable(MyUser!!.score))
            .transform(transform)
            .resize(512, 512)
            .centerCrop()
            .into(firstPicpPlayer)

        Picasso.get()
            .load(Preferences.mapIdToDrawable(oppenent!!.score))
            .transform(transform)
            .resize(512, 512)
            .centerCrop()
            .into(secondPpic)
        if (p1Score > p2Score) {
            win1?.start()
            WInTextRsult!!.text = getString(R.string.you_won)

        } else if (p2Score > p1Score) {
            lose?.start()
            WInTextRsult!!.text = getString(R.string.you_lose)
            lottieAnimationView.visibility = View.GONE
        } else {
            WInTextRsult!!.text = getString(R.string.draw)
            lottieAnimationView.visibility = View.GONE
        }
        // Shows the dialog at most once per activity, and only while the activity is not
        // destroyed.
        if (!isDestroyed) {
            if (!dialogShown) {
                myDialog!!.show()
            }
            dialogShown = true
        }
        stopService(Intent(this@OnlineMatchActivity, SoundService::class.java))
        // Only the master deletes the room node, and it does so when its dialog closes.
        myDialog!!.setOnDismissListener { if (master) databaseReference!!.child(database).child(connectionId).removeValue() }
        button.setOnClickListener {
            myDialog?.dismiss()
            // Needs a Shared.countDownTimer to exist, which setCount or setCountView will have
            // created.
            Shared.countDownTimer!!.cancel()
            WelcomeToApp()
        }
    }

    /**
     * For premium 0, a loaded interstitial is shown, and without one the app goes to
     * onBackPressed. Any other premium value, or a userDetails that never loaded, leads to
     * leavePage.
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
     * The helpers are disabled as well, so they cannot change the options after an answer.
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

    fun disableHelpers() {
        Remove2?.isEnabled = false
        ChgangeQuestion?.isEnabled = false
    }

    fun enableHelpers() {
        Remove2?.isEnabled = true
        ChgangeQuestion?.isEnabled = true
    }

    /**
     * All four listeners follow the same steps: a wrong pick is painted red, ShowAnswer marks the
     * right option, and a right pick calls updateScore. Disabling the choices afterwards allows
     * one answer per round.
     */
    fun setupButtons() {
        ans1.setOnClickListener {
            Log.d(TAG, "setupButtons: " + ans1.text + currectAns)
            if (ans1.text.toString() != currectAns) {
                ans1.background = resources.getDrawable(R.drawable.wrong_answer)
                wrong?.start()
                ShowAnswer()
            }else{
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
            }else{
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
            }else{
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
     * Reports this device as answered through questionAnswerd, then paints every option whose text
     * equals currectAns.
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
     * Costs 20 jewels and can be used once, since the button hides itself; it blanks and disables
     * two wrong options.
     */
    fun setRemove2() {
        Remove2 = findViewById(R.id.Remove_2)
        Remove2!!.setOnClickListener {
            val jewels = MyUser?.jewels
            if (jewels!! >= 20) {
                Remove2!!.visibility = View.INVISIBLE
                rm20.visibility = View.INVISIBLE
                SubtractJewels(20)


                var newItem: TextView = ans1
                var newItem2: TextView = ans1
                val list: MutableList<TextView> = ArrayList()
                list.add(ans1)
                list.add(ans2)
                list.add(ans3)
                list.add(ans4)

                // using shuffle() method
                Collections.shuffle(list)

                ShowLoading()
                // Each pair contains at most one correct option, so newItem is a wrong option from
                // list[0..1] and newItem2 a wrong option from list[2..3]. For example, if list[1]
                // is correct, newItem is list[0]; if neither is correct, newItem is list[1].
                if (list[0].text.toString() != currectAns) {
                    newItem = list[0]
                }
                if (list[1].text.toString() != currectAns) {
                    newItem = list[1]
                }
                if (list[2].text.toString() != currectAns) {
                    newItem2 = list[2]
                }
                if (list[3].text.toString() != currectAns) {
                    newItem2 = list[3]
                }

                // The chosen views are blanked and disabled inside the Utils.delay(1) block, which
                // also dismisses the loading dialog.
                Utils.delay(1) {
                    myDialog2!!.dismiss()
                    if (ans1 == newItem || ans1 == newItem2) {
                        ans1.text = ""
                        ans1.isEnabled = false
                    }
                    if (ans2 == newItem || ans2 == newItem2) {
                        ans2.text = ""
                        ans2.isEnabled = false
                    }
                    if (ans3 == newItem || ans3 == newItem2) {
                        ans3.text = ""
                        ans3.isEnabled = false
                    }
                    if (ans4 == newItem || ans4 == newItem2) {
                        ans4.text = ""
                        ans4.isEnabled = false
                    }
                }
            } else {
                Toast.makeText(
                    this@OnlineMatchActivity,
                    getString(R.string.no_enough_gems),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Costs 30 jewels and can be used once. With the FrinendHelperAI odds the dialog shows the
     * correct answer; otherwise it shows a random wrong one.
     */
    fun askFriend() {
        askFriend = findViewById(R.id.Remove_3)
        askFriend!!.setOnClickListener {
            val jewels = MyUser?.jewels
            if (jewels!! >= 30) {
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
                Toast.makeText(
                    this@OnlineMatchActivity,
                    getString(R.string.no_enough_gems),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Collects the options whose text differs from currectAns, which with one correct option is
     * three entries; the shuffle picks which one the dialog shows.
     */
    fun showWrongAnswer() {
        val list: MutableList<String> = ArrayList()
        if (ans1.text != currectAns) {
            list.add(ans1.text.toString())
        }
        if (ans2.text != currectAns) {
            list.add(ans2.text.toString())
        }
        if (ans3.text != currectAns) {
            list.add(ans3.text.toString())
        }
        if (ans4.text != currectAns) {
            list.add(ans4.text.toString())
        }
        Collections.shuffle(list)
        frindDailog = FriendDialgFragment.newInstance(list[0])
        if (frindDailog != null) {
            frindDailog!!.show(supportFragmentManager, "")
        }
    }

    /**
     * The random value is 0 to 99, and values below 80 return true, so 80 of the 100 values give
     * the correct answer.
     */
    fun FrinendHelperAI(): Boolean {
        val random = (Math.random() * 100).toInt()
        val presantage2 = 80

        if (random < presantage2) {
            Log.d(TAG, "true: Friend is $random + persentage is $presantage2")
            return true
        } else {
            Log.d(TAG, "false: Friend is $random + persentage is $presantage2")
            return false
        }
    }

    /**
     * Also wires askFriend. The change costs 30 jewels and replaces the question only on this
     * device. The round index and the room flags are untouched, so the round still ends through
     * the shared timer and the flags.
     */
    fun ChangeQuesion() {
        askFriend()
        ChgangeQuestion = findViewById(R.id.Change_question)
        ChgangeQuestion!!.setOnClickListener {
            val jewels = MyUser?.jewels
            if (jewels!! >= 30) {
                ChgangeQuestion!!.visibility = View.INVISIBLE
                rm30.visibility = View.INVISIBLE
                ShowLoading()
                preformChange()
                Utils.delay(1) {
                    myDialog2!!.dismiss()
                }
                SubtractJewels(30)
            } else {
                Toast.makeText(
                    this@OnlineMatchActivity,
                    getString(R.string.no_enough_gems),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Lowers the local balance at once, so the next helper check sees it. Firestore then applies a
     * negative increment on the server without reading the value first.
     */
    private fun SubtractJewels(amount: Int) {
        MyUser!!.jewels -= amount

        val collection = db!!.collection("users")
        collection.document(MyUser?.email.toString())
            .update("jewels", FieldValue.increment(-amount.toLong()))
    }

    /**
     * Changes only what is displayed and currectAns; repo.simpleList and currentQuestion stay as
     * they are.
     */
    private fun preformChange() {
        reset()
        question.text =
            repo.simpleListSpare[changeQuestionNum].text
        ans1.text =
            repo.simpleListSpare[changeQuestionNum].one
        ans2.text =
            repo.simpleListSpare[changeQuestionNum].two
        ans3.text =
            repo.simpleListSpare[changeQuestionNum].three
        ans4.text =
            repo.simpleListSpare[changeQuestionNum].four
        currectAns =
            repo.simpleListSpare[changeQuestionNum].curretAnswer
        startAnimation()
    }

    /**
     * Builds questionList through QuestionUtils.getListForFriends and copies it into
     * repo.simpleListSpare. The size of questionList is also used for the questions-left figure in
     * DatabaseListener.
     */
    private fun getSpareList() {
        ViewModelProviders.of(this).get(ViewModel::class.java).listLiveData
            .observe(this, Observer { questions: List<Question?> ->
                val questionUtils = QuestionUtils(applicationContext)
                questionList = questionUtils.getListForFriends(questions)
                addQuestionsToDatabase()
            })
    }

    /**
     * Copies the text, options and answer into new QuestionSimple entries in memory only; nothing
     * is written to a database.
     */
    private fun addQuestionsToDatabase() {
        repo.simpleListSpare.clear()
        for (i in questionList.indices) {
            val mSimple = QuestionSimple()
            mSimple.text = questionList[i].text
            mSimple.one = questionList[i].one
            mSimple.two = questionList[i].two
            mSimple.three = questionList[i].three
            mSimple.four = questionList[i].four
            mSimple.curretAnswer = questionList[i].curretAnswer
            repo.simpleListSpare.add(mSimple)
        }
    }

    /**
     * Clears both answer flags in the room.
     */
    private fun newOneBothAnswered() {
        databaseReference?.child(database)?.child(connectionId)?.child("player1_ans")
            ?.ref?.setValue(0)?.addOnCompleteListener {
            }
        databaseReference?.child(database)?.child(connectionId)?.child("player2_ans")
            ?.ref?.setValue(0)?.addOnCompleteListener {
            }
    }

    /**
     * Loads this user's user_details document into userDetails. updateDatabase and canShowRate
     * need it, and WelcomeToApp checks its premium field.
     */
    fun getUserDetails_2() {
        if (mAuth!!.currentUser != null) {
            val reference = db!!.collection("user_details")
            val docRef = reference.document(MyUser?.email.toString())
            docRef.get().addOnCompleteListener { task ->
                if (!task.isSuccessful) return@addOnCompleteListener
                val snapshot = task.result
                if (snapshot != null) {
                    Log.d(TAG, "getUserDetails: read happen")
                    userDetails = snapshot.toObject(UserDetails::class.java)
                    if (userDetails != null) {
                        if (userDetails!!.num_of_matches % 5 == 0) {
                            val isRated =
                                appRated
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
     * The interstitial load starts in the completion callback of MobileAds.initialize, so it
     * begins only after initialization; the result goes to OnlineMatchActivityAdLoadCallback.
     */
    private fun initAdMob() {
        MobileAds.initialize(this) {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this@OnlineMatchActivity,
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                adRequest,
                OnlineMatchActivityAdLoadCallback(this@OnlineMatchActivity))
        }
    }

    override fun onPositiveButtonClicked() {}
    /**
     * Opens the store, then saves "rateapp", so canShowRate returns false once appRated is read as
     * true in a later match.
     */
    override fun onLifePositiveButtonClicked() {
        goToStore()
        editor?.putBoolean("rateapp", true)
        editor?.apply()
    }

    /**
     * Declining still shows the result dialog that updateDatabase replaced with the rate prompt.
     */
    override fun onLifeNegativeButtonClicked() {
        ShowDialog(score, oppenentScore)
    }

    fun showRateApp() {
        rateAppDialgFragment = RateAppDialgFragment.newInstance("")
        rateAppDialgFragment?.show(supportFragmentManager, "")
    }

    /**
     * ShowDialog runs before the store intent, so the result dialog is built even when the store
     * opens. If no app handles the market URI, ActivityNotFoundException leads to the web store
     * page.
     */
    fun goToStore() {
        val uri = Uri.parse("market://details?id=$packageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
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
     * Returns true only when the app is not rated and num_of_matches is a multiple of 5, 0
     * included. For matches that are not friends matches, updateDatabase has already counted this
     * match, so a count of 4 becomes 5 and the prompt appears. userDetails must be loaded.
     */
    fun canShowRate(): Boolean {
        if (!appRated) {
            val matches = userDetails!!.num_of_matches
            if (matches % 5 == 0) {
                //mean 5 ,10,15
                return true
            }
        }
        return false
    }

    /**
     * Flags for a sticky immersive full screen with the status and navigation bars hidden.
     */
    private fun hideSystem(): Int {
        return (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
    }

    private fun initRewardedVideo() {}

    /**
     * Process-wide holder for the two timers, so that setCount, setCountView, loadNewQuestion,
     * restTimer and the exit button all act on the same instances, even across activity instances.
     */
    object Shared {
        var countDownTimer: CountDownTimer? = null
        var countDownTimerChangeMaster: CountDownTimer? = null
        var myCode: String? = null
    }

    fun RobotHandling() {

    }
}
