/*
 * Runs online matchmaking for a quiz match against a Firebase Realtime Database. Rooms are
 * children of a node chosen by the coins level. The activity joins a recent room that holds one
 * waiting player, or else creates a room keyed by its clock value and writes the question ids into
 * it. Every room listener waits until the room has three children, which is two players plus
 * "questions", and then calls startMatch. The creator starts as master and the joiner does not.
 * Shortly after a room is created, RobotHandling writes a robot player into it unless the joined
 * flag is already set; onPause and onStop set that flag as well.
 */
package com.quadarel.genius.online

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.quadarel.genius.R
import com.quadarel.genius.database.AppDatabase
import com.quadarel.genius.database.Question
import com.quadarel.genius.database.QuestionSimple
import com.quadarel.genius.database.QuestionUtils
import com.quadarel.genius.database.User
import com.quadarel.genius.database.ViewModel
import com.quadarel.genius.database.getQuestionByCatFactory
import com.quadarel.genius.database.getQuestionsByCat
import com.quadarel.genius.helper.Preferences
import com.quadarel.genius.helper.Utils
import java.io.IOException
import java.net.InetAddress
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.net.ntp.NTPUDPClient

class OnlineActivityEn : AppCompatActivity() {
    private var mDb: AppDatabase? = null
    var lottieAnimationView: LottieAnimationView? = null
    var MyUser: User? = null
    lateinit var viewModel: OnlineViewModel
    /**
     * Set to true by RobotHandling for the five level values and passed to the next activity as
     * the "robot" extra.
     */
    var Robot = false
    var fakeUser: User? = null
    var firebaseDatabase: FirebaseDatabase? = null
    var databaseReference: DatabaseReference? = null

    /**
     * Used only when coins matches none of 50, 100, 500, 1000 or 2500; onCreate replaces it for
     * those five values.
     */
    var database = "connection2"
    private var hideView: View? = null
    /**
     * Reapplies the immersive flags every time the window regains focus; hideView is assigned in
     * onCreate, so this relies on onCreate having run.
     */
    public override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) hideView!!.systemUiVisibility = hideSystem()
    }

    /**
     * Combines flags so content lays out under the bars, both status and navigation bars are
     * hidden, and the sticky immersive mode hides bars again after a swipe.
     */
    private fun hideSystem(): Int {
        return (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                or View.SYSTEM_UI_FLAG_VISIBLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)


            hideView = window.decorView
            // Restores the hidden bars whenever the system reports them visible again.
            hideView!!.setOnSystemUiVisibilityChangeListener { visibility ->
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) hideView!!.systemUiVisibility = hideSystem()
            }

        Preferences.setLang(this@OnlineActivityEn)
        // Preferences.setLang runs first; "EN" selects the English layout and any other value the
        // other one.
        lang = "${Preferences.getPref("lng", this@OnlineActivityEn)}"
        if (lang == "EN") {
            setContentView(R.layout.activity_online_en)
        } else {
            setContentView(R.layout.activity_online)
        }
        // coins defaults to 0 when the extra is absent. It drives the animation, database node,
        // question source, robot pool and target activity.
        coins = intent.getIntExtra("coins", 0)

        // Connected changes only when this listener fires, so getDate below sees whatever value it
        // holds at that moment.
        checkFirebaseNetworkStatus()

        viewModel = ViewModelProvider(this).get(OnlineViewModel::class.java)

        if (coins == 2500) {
            lottieAnimationView = findViewById(R.id.animation_view)
            lottieAnimationView?.setAnimation("searching2.json")
            lottieAnimationView?.playAnimation()
            lottieAnimationView?.loop(true)
        } else {
            lottieAnimationView = findViewById(R.id.animation_view)
            lottieAnimationView?.setAnimation("searching.json")
            lottieAnimationView?.playAnimation()
            lottieAnimationView?.loop(true)
        }

        // Example: coins 500 gives "level3En"; coins 250 leaves the default node name.
        if (coins == 50) {
            database = "easyEn"
        } else if (coins == 100) {
            database = "level2En"
        } else if (coins == 500) {
            database = "level3En"
        } else if (coins == 1000) database = "level4En" else if (coins == 2500) database = "level5En"

        firebaseDatabase = FirebaseDatabase.getInstance()
        // A saved User must exist under these preference keys, since the cast fails otherwise.
        MyUser = Preferences.getSavedObjectFromPreference(
            this@OnlineActivityEn,
            "mPreference", "user", User::class.java
        ) as User


        databaseReference = firebaseDatabase!!.getReferenceFromUrl("https://YOUR_PROJECT_ID-default-rtdb.europe-west1.firebasedatabase.app/")
        // dateTimeInMilles is both the local clock used to judge room ages and the key of any room
        // this activity creates.
        getDate()


        // The deferred work registers the matchmaking listeners first and then loads question ids.
        // The array is shuffled before index 0 is read, so levels 100 and 1000 get a random
        // category. mDb is assigned before getQuestionsByCat builds its factory from it.
        Utils.delayInMills(1000) {

            initListeners()
            checkIfRobot()
            randomQuestion.shuffle()
            mDb = AppDatabase.getInstance(applicationContext)
            // Level 2500 always uses one fixed category string with the genius id list; levels 100
            // and 1000 use the shuffled category.
            if (coins == 1000 || coins == 100) getQuestionsByCat(randomQuestion[0]) else if (coins == 2500) {
                getQuestionsByCat("ذكاء")
            } else getAllQuestions()

            viewModel.test.value = "view model change value"

        }
    }


    /**
     * Category names drawn from only by levels 100 and 1000.
     */
    val randomQuestion = arrayOf(
        "Sports",
        "Films",
        "TV",
        "History",
        "Geography",
        "Animals",
        "Science",
    )


    /**
     * Set when a room is joined inside initListeners; it decides whether a new room is created
     * afterwards, and nothing resets it.
     */
    var found_room = false

    /**
     * Reads the level node once and searches it for a room to join. If the read fails, nothing
     * happens. If the node is empty, or no room matched, a new room is created from the same
     * snapshot.
     */
    private fun initListeners() {
        databaseReference!!.child(database).get().addOnCompleteListener { task ->
            if (!task.isSuccessful) return@addOnCompleteListener
            val snapshot = task.result
            // userFound becomes true in createConnection, so a later completion cannot create a
            // second room.
            if (!userFound) {
                if (snapshot.hasChildren()) {

                    for (data in snapshot.children) {
                        var diff: Long = 0
                        // A room's children are one entry per player plus "questions", so 2 means
                        // one player is waiting.
                        playerCount = data.childrenCount.toInt()
                        Log.d(
                            TAG,
                            "onDataChange: connectionid " + connectionId + " player count " + playerCount
                        )
                        Log.d(TAG, "onDataChange: CurrentTimeinMilles " + System.currentTimeMillis())
                        // Room keys must be numeric millisecond strings, or toLong throws.
                        // Example: clock 1000020000 and key 1000010000 give 10000, which is
                        // joinable; key 1000000000 gives 20000, which is skipped.
                        val difference = dateTimeInMilles.toLong() - data.key!!.toLong()
                        Log.d(TAG, "onDataChange: difference $difference")
                        // join a room created less than 15 seconds ago that is still waiting
                        if (abs(difference) < 15000 && playerCount == 2) {
                            found_room = true
                            // joinRoom ignores every call after the first, so if several rooms
                            // match, only the first one is joined.
                            joinRoom(data, data.key.toString())
                            playerCount = 3
                        } else diff = abs(difference)
                    }
                    // found_room is read inside the Utils.delay callback, after the loop has set
                    // it for any match.
                    Utils.delay(1) { if (!found_room) createConnection(snapshot) }
                } else createConnection(snapshot)
            }
        }
        // This listener on the whole level node only logs the error when the read is cancelled.
        databaseReference!!.child(database).addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                Log.e(TAG, "Failed to read user", error.toException())
            }

            override fun onDataChange(snapshot: DataSnapshot) {
            }
        })
    }

    /**
     * Parses the Date.toString pattern into epoch milliseconds as a string. A string that fails to
     * parse yields the current device time instead of an error.
     */
    fun dateTimeToMillis(dateTimeString: String): String {
        val sdf = SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy")
        try {
            val date = sdf.parse(dateTimeString)
            Log.d("ccc", "dateTimeToMillis: " + date!!.time)
            return date.time.toString()
        } catch (e: ParseException) {
            Log.d("ccc", "dateTimeToMillis: $e")
            return System.currentTimeMillis().toString()
        }
    }

    /**
     * Makes a blocking NTP request over UDP and returns the server's receive timestamp in
     * milliseconds. It can throw IOException, so it must run off the main thread, as getDate does.
     */
    @Throws(IOException::class)
    fun getNetworkTime(): Long {
        val TIME_SERVER = "time.nist.gov"
        val timeClient = NTPUDPClient()
        val inetAddress = InetAddress.getByName(TIME_SERVER)
        val timeInfo = timeClient.getTime(inetAddress)
        return timeInfo.message.receiveTimeStamp.time
    }

    var dateTimeInMilles = ""
    /**
     * Sets the device time synchronously, and only when Connected is already true replaces it with
     * network time from an IO coroutine. Code that reads dateTimeInMilles before that coroutine
     * finishes still sees the device time.
     */
    fun getDate() {
        dateTimeInMilles = System.currentTimeMillis().toString()
        if (Connected) {
            CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
                Log.d(TAG, "getDate: " + getNetworkTime())
                dateTimeInMilles = getNetworkTime().toString()
            }
        }
    }

    /**
     * Mirrors the database's ".info/connected" flag into Connected, treating a null value as
     * false.
     */
    fun checkFirebaseNetworkStatus() {
        val connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected")
        connectedRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val connected = snapshot.getValue(Boolean::class.java) ?: false
                if (connected) Connected = connected else Connected = connected
            }

            override fun onCancelled(error: DatabaseError) {
            }
        })
    }

    var counter: Int = 0

    var playerCount: Int = 0
    var connectionId: String = ""
    private var roomListener: ValueEventListener? = null

    var userFound: Boolean = false

    var status: String = ""

    /**
     * Creates a room keyed by the current clock value and writes this user's entry, keyed by
     * email, with name, score, level and country. Nothing is written when the user has no email,
     * but userFound is still set and the robot step is still scheduled.
     */
    private fun createConnection(snapshot: DataSnapshot) {
        connectionId = dateTimeInMilles
        MyUser?.email?.let { email ->
            snapshot.child(connectionId).child(email).child("player_name")
                .ref.setValue(
                    MyUser!!.userName
                ).addOnCompleteListener(
                    OnCompleteListener {
                        // Questions are written and the room listener is added only after the name
                        // write completes.
                        AddQuestions()
                    })
            snapshot.child(connectionId).child(email).child("profile_pic")
                .ref
                .setValue(MyUser!!.score)
            snapshot.child(connectionId).child(email).child("level").ref
                .setValue(MyUser!!.level)
            snapshot.child(connectionId).child(email).child("country").ref
                .setValue(MyUser!!.country)
        }
        userFound = true
        // Once this delay ends, RobotHandling fills the room with a robot unless a real player has
        // already set joined.
        Utils.delay(10) { RobotHandling() }
    }

    var coins: Int = 0
    var joined: Boolean = false
    private var myDialog: Dialog? = null
    private var myDialog2: Dialog? = null
    var Connected = false


    /**
     * Leaves for the match screen. It is skipped if the activity is finishing, and it sets joined
     * so no robot or second join follows.
     */
    fun startMatch(master: Boolean) {
        if (isFinishing) return
        joined = true
        // The room listener has done its work; later changes to the room must not start again.
        roomListener?.let { databaseReference?.child(database)?.child(connectionId)?.removeEventListener(it) }
        if (myDialog?.isShowing==true) myDialog?.dismiss()
        if (myDialog2?.isShowing==true) myDialog2?.dismiss()
        // Reads "mute" from this activity's own intent before the local variable of the same name
        // shadows it.
        val mute = intent.getIntExtra("mute", 0)
        var intent: Intent? = null
        intent = Intent(this@OnlineActivityEn, VsActivity::class.java)
        // Levels 100 and 1000 open the random-category match screen; every other level opens
        // VsActivity.
        if (coins == 1000 || coins == 100) {
            intent = Intent(this@OnlineActivityEn, VsActivityRandomCatEn::class.java)
        }
        intent.putExtra("roomId", connectionId)
        intent.putExtra("mute", mute)
        intent.putExtra("friends", false)
        if (master) {
            intent.putExtra("master", true)
        }
        intent.putExtra("robot", Robot)
        intent.putExtra("coins", coins)
        // The new task replaces the current one, and finishAffinity also closes the activities
        // below this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        startActivity(intent)
        ActivityCompat.finishAffinity(this@OnlineActivityEn)
    }



    /**
     * Joins the given room once: it sets joined and adopts the room key as connectionId, then
     * writes this user's fields under their email.
     */
    private fun joinRoom(data: DataSnapshot, roomKey: String) {
        Log.d(TAG, "joinRoom: ")
        if (!joined) {
            joined = true
            connectionId = data.key.toString()
            MyUser?.email?.let { email ->
                data.child(email).child("profile_pic").ref.setValue(MyUser!!.score)
                data.child(email).child("level").ref
                    .setValue(MyUser!!.level)
                data.child(email).child("country").ref
                    .setValue(MyUser!!.country)

                // The room listener is added only after the name write completes. When the third
                // child appears, the match starts with master false.
                data.child(email).child("player_name").ref
                    .setValue(MyUser!!.userName).addOnCompleteListener(
                        OnCompleteListener {
                            roomListener = data.ref.addValueEventListener(object : ValueEventListener {
                                override fun onDataChange(snapshot: DataSnapshot) {
                                    Log.d(TAG, "onDataChange: " + snapshot.value)
                                    playerCount = snapshot.childrenCount.toInt()
                                    if (playerCount == 3) startMatch(false)
                                }

                                override fun onCancelled(error: DatabaseError) {
                                }
                            })
                        })
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 100, 1000 and 2500 take their question ids from getQuestionsByCat alone.
        if (coins != 1000 && coins != 100 && coins != 2500) getAllQuestions()
    }

    var lang = ""
    private fun checkIfRobot() {
        isRobot()
    }

    /**
     * Shows a non-cancelable loading dialog; dissmissLoading, startMatch and onPause close it.
     */
    fun ShowDialog2() {
        myDialog2 = Dialog(this@OnlineActivityEn)
        myDialog2!!.setContentView(R.layout.loading2)
        myDialog2!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog2!!.setCancelable(false)
        myDialog2!!.show()
    }

    /**
     * Shows the non-cancelable waiting dialog, whose only exit is its button.
     */
    fun ShowDialog() {
        myDialog = Dialog(this@OnlineActivityEn)
        myDialog!!.setContentView(R.layout.wait_for_player_dialog2)
        myDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog!!.setCancelable(false)
        val exit = myDialog!!.findViewById<Button>(R.id.exit)
        exit.setOnClickListener {
            // The room is deleted only while it has an id and no player or robot has joined; once
            // joined is true the room is left in place.
            if (!connectionId.isBlank() && !joined) {
                databaseReference!!.child(database).child(connectionId).removeValue()
            }
            myDialog!!.dismiss()
            onBackPressed()
        }
        myDialog!!.show()
    }

    // picks the question ids for this level from the local questions
    private fun getAllQuestions() {
        val mViewModel = ViewModelProviders.of(this).get(
            ViewModel::class.java
        )
        val liveData = mViewModel.listLiveData
        // The observer of an earlier call is dropped first, so observers do not pile up.
        liveData.removeObservers(this)
        liveData.observe(this) { questions ->
            val questionUtils = QuestionUtils(applicationContext)
            if (coins == 500) {
                repo_en.simpleListIds = questionUtils.getReyadQuestionsIds(questions)
            } else if (coins == 50) {
                repo_en.simpleListIds = questionUtils.getListFor3questionsId(questions)
            } else {
                repo_en.simpleListIds = questionUtils.getListForFriendsIds(questions)
            }
        }
    }

    /**
     * Loads questions of one category through a factory-built view model, using mDb from onCreate.
     * Level 2500 gets the genius id list and all other callers get the friends id list.
     */
    private fun getQuestionsByCat(cat: String) {
        val factory = getQuestionByCatFactory(mDb, cat)
        val viewModel = ViewModelProviders.of(this, factory).get(
            getQuestionsByCat::class.java
        )
        viewModel.question.observe(this) { questions ->
            val questionUtils = QuestionUtils(applicationContext)
            if (coins == 2500) {
                repo_en.simpleListIds = questionUtils.getListGeniusIds(questions)
            } else repo_en.simpleListIds = questionUtils.getListForFriendsIds(questions)
            Log.d(TAG, "getQuestionsByCat: " + questions.size)
        }
    }

    fun dissmissLoading() {
        if (myDialog2?.isShowing==true) myDialog2!!.dismiss()
    }

    fun dissmissFirstDialog() {
        if (myDialog?.isShowing==true) myDialog!!.dismiss()
    }

    /**
     * Closes both dialogs and sets joined, so pending robot or join steps do nothing once the
     * screen is left.
     */
    override fun onPause() {
        super.onPause()
        dissmissFirstDialog()
        dissmissLoading()
        joined = true
    }

    private val TAG = "OnlineActivity"
    var questionList: List<Question> = ArrayList()
    /**
     * Rebuilds repo_en.simpleList from questionList, copying text, the four options, the answer
     * and the category of each question.
     */
    private fun addQuestionsToDatabase() {
        repo_en.simpleList.clear()
        for (k in questionList.indices) {
            val questionSimple = QuestionSimple()
            questionSimple.text = questionList[k].text
            questionSimple.one = questionList[k].one
            questionSimple.two = questionList[k].two
            questionSimple.three = questionList[k].three
            questionSimple.four = questionList[k].four
            questionSimple.curretAnswer = questionList[k].curretAnswer
            questionSimple.category = questionList[k].category
            repo_en.simpleList.add(questionSimple)
        }
        // postValue lets this publish from any thread.
        viewModel.simpleList.postValue(repo_en.simpleList)
    }

    /**
     * Writes the chosen question ids under the room's "questions" child. Only after that write
     * completes does it listen for the room to reach three children, then starts as master after a
     * Utils.delay. A failed write is only logged.
     */
    fun AddQuestions() {
        databaseReference?.child(database)?.child(connectionId)?.child("questions")?.ref
            ?.setValue(repo_en.simpleListIds)
            ?.addOnCompleteListener {
                roomListener = databaseReference?.child(database)?.child(connectionId)
                    ?.addValueEventListener(object : ValueEventListener {
                        override fun onDataChange(snapshot: DataSnapshot) {
                            Log.d(TAG, "onDataChange: " + snapshot.value)
                            playerCount = snapshot.childrenCount.toInt()
                            if (playerCount == 3) Utils.delay(1) { startMatch(true) }
                        }

                        override fun onCancelled(error: DatabaseError) {
                        }
                    })
            }?.addOnFailureListener { Log.d(TAG, "AddQuestions: failed") }
    }

    /**
     * Shuffles every robot pool and takes the first user of the pool for this level. Level 50 uses
     * the easy pool, level 100 the medium pool, and levels 500, 1000 and 2500 the hard pool. Other
     * levels add no robot.
     */
    fun RobotHandling() {
        Collections.shuffle(repo_en.fakeUsersEasy)
        Collections.shuffle(repo_en.usersEasy)
        Collections.shuffle(repo_en.usersMedium)
        Collections.shuffle(repo_en.usersHard)
        if (coins == 50) {
            fakeUser = repo_en.usersEasy[0]
            Robot = true
            joinRoomRobot(fakeUser!!)
        } else if (coins == 100) {
            fakeUser = repo_en.usersMedium[0]
            Robot = true
            joinRoomRobot(fakeUser!!)
        } else if (coins == 500) {
            fakeUser = repo_en.usersHard[0]
            Robot = true
            joinRoomRobot(fakeUser!!)
        } else if (coins == 1000) {
            fakeUser = repo_en.usersHard[0]
            Robot = true
            joinRoomRobot(fakeUser!!)
        } else if (coins == 2500) {
            fakeUser = repo_en.usersHard[0]
            Robot = true
            joinRoomRobot(fakeUser!!)
        }
    }

    /**
     * Setting joined here also blocks the robot and join paths after the activity stops.
     */
    override fun onStop() {
        super.onStop()
        joined = true
    }

    private fun isRobot(): Boolean {
        return true
    }

    /**
     * Writes the robot's score, name, level and country under its email in the current room. This
     * only happens if joined is still false, and that extra child is what lets the creator's
     * listener start the match.
     */
    private fun joinRoomRobot(fakeUser: User) {
        if (!joined) {
            joined = true
            fakeUser.email?.let { email ->
                databaseReference?.child(database)?.child(connectionId)?.child(
                    email
                )?.child("profile_pic")
                    ?.ref?.setValue(fakeUser.score)
                databaseReference?.child(database)?.child(connectionId)?.child(
                    email
                )?.child("player_name")
                    ?.ref?.setValue(fakeUser.userName)
                databaseReference?.child(database)?.child(connectionId)?.child(
                    email
                )?.child("level")
                    ?.ref?.setValue(fakeUser.level)
                databaseReference?.child(database)?.child(connectionId)?.child(
                    email
                )?.child("country")
                    ?.ref?.setValue(fakeUser.country)
            }
        }
    }
}
