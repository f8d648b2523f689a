/*
 * Matches the player with an online opponent for a chosen stake, using a Firebase Realtime
 * Database node whose rooms are keyed by creation time in milliseconds. onCreate picks the node
 * and the question source from the "coins" extra. After a delay, initListeners reads the node once
 * and either joins a fresh room holding one player or creates a new one through createConnection.
 * The creator writes its player fields and question ids, then waits for a third child; unless
 * joined is set by then, RobotHandling writes a fake user into that room. At three children
 * startMatch opens the versus screen, and the shared joined flag, also set in onPause and onStop,
 * stops later room writes.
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

import kotlin.math.absoluteValue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.apache.commons.net.ntp.NTPUDPClient

class OnlineActivity : AppCompatActivity() {
    private var hideView: View? = null
    var MyUser: User? = null
    var firebaseDatabase: FirebaseDatabase? = null
    var databaseReference: DatabaseReference? = null
    private var mDb: AppDatabase? = null
    /**
     * Set once this activity has entered a room through joinRoom, started a match, or gone through
     * pause or stop; joinRoom and joinRoomRobot do nothing while it is true, and the exit button
     * deletes the room only while it is false.
     */
    var joined = false
    var counter = 0
    /**
     * Set when the one-time scan finds a joinable room, so the delayed check in initListeners
     * skips createConnection.
     */
    var found_room = false
    private var myDialog: Dialog? = null
    private var myDialog2: Dialog? = null
    /**
     * Set by createConnection; the scan in initListeners only acts while it is false.
     */
    var userFound = false
    /**
     * Name of the child node holding rooms; onCreate replaces it for stakes 50, 100, 500, 1000 and
     * 2500, and any other stake keeps this default.
     */
    var database = "connection2"
    /**
     * Set by RobotHandling and passed on as the "robot" extra in startMatch.
     */
    var Robot = false
    var fakeUser: User? = null
    var lottieAnimationView: LottieAnimationView? = null
    lateinit var viewModel: OnlineViewModel
    var coins = 0
    /**
     * onCreate shuffles these in place; for the 100 and 1000 stakes the first entry after
     * shuffling is the category whose questions are loaded.
     */
    val randomQuestion = arrayOf(
        "كرة قدم",
        "افلام و مسلسلات",
        "ادب",
        "تاريخ",
        "جغرافيا",
        "الحيوانات و النباتات",
        "رياضة",
        "فلك وعلوم",
        "اسلاميات"

    )

    /**
     * Re-applies the immersive flags each time the window regains focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideView!!.systemUiVisibility = hideSystem()
        }
    }

    /**
     * Child count of the room last seen. A room with the creator's player entry and its
     * "questions" entry has 2; a joiner or fake user makes 3, which starts the match.
     */
    var playerCount = 0
    var lang = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        hideView = window.decorView
        // Re-hides the bars when the system reports them visible again, which together with the
        // sticky immersive flag keeps the screen full screen.
        hideView!!.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                hideView!!.systemUiVisibility = hideSystem()
            }
        }

        Preferences.setLang(this)
        lang = Preferences.getPref("lng", this).toString()
        // Only the exact value "EN" selects the English layout; any other value, including a
        // missing preference, uses the default layout.
        if (lang == "EN") {
            setContentView(R.layout.activity_online_en)
        } else {
            setContentView(R.layout.activity_online)
        }
        // Registered before getDate runs; Connected only holds what this listener has reported so
        // far, so getDate may still see false.
        checkFirebaseNetworkStatus()
        viewModel = ViewModelProvider(this).get(OnlineViewModel::class.java)
        coins = intent.getIntExtra("coins", 0)

        // The 2500 stake gets its own searching animation; every other stake uses the default one.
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
        // For example coins 500 gives "level3New"; a stake outside these five keeps "connection2".
        // Players therefore only meet others who chose the same stake.
        if (coins == 50) {
            database = "easyNew"
        } else
            if (coins == 100) {
                database = "level2New"
            } else
                if (coins == 500) {
                    database = "level3New"
                } else
                    if (coins == 1000) {
                        database = "level4New"
                    } else
                        if (coins == 2500) {
                            database = "level5New"
                        }

        firebaseDatabase = FirebaseDatabase.getInstance()
        // If the stored object comes back null the cast throws, so a saved user is a precondition
        // for opening this screen.
        MyUser = Preferences.getSavedObjectFromPreference(
            this,
            "mPreference",
            "user",
            User::class.java
        ) as User
        databaseReference =
            firebaseDatabase!!.getReferenceFromUrl("https://quiz-app-rtdb.example/")

        // Must run before initListeners, which parses dateTimeInMilles as a Long; getDate fills it
        // with device time at once and may overwrite it later with network time.
        getDate()

        // Runs 1000 ms later, when the connection listener and the network time lookup may have
        // reported.
        Utils.delayInMills(1000) {
            initListeners()
            checkIfRobot()
            randomQuestion.shuffle()
            mDb = AppDatabase.getInstance(applicationContext)
            // Question source by stake: 100 and 1000 use the first shuffled category, 2500 a fixed
            // category, all others the full list; each path stores ids in repo.simpleListIds,
            // which AddQuestions uploads.
            if (coins == 1000 || coins == 100) {
                // get questions of a random category.
                getQuestionsByCat(randomQuestion[0])

            } else if (coins == 2500) {
                getQuestionsByCat("ذكاء")
            } else {
                getAllQuestions()
            }
            viewModel.test.value = "view model change value"
        }
    }

    private fun hideSystem(): Int {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN
    }


    /**
     * Reads the room node once and chooses between joining and creating. Keys are creation times
     * in ms: with local time "112000" and key "100000" the difference is 12000, under 15000, so a
     * room with exactly 2 children is joined. Rooms further than 15 s away, or holding 3 children,
     * are skipped. With no rooms a new one is created at once; otherwise creation waits for
     * Utils.delay(1) and happens only if no room was joined. A failed read creates nothing.
     */
    private fun initListeners() {
        databaseReference!!.child(database).get().addOnCompleteListener {
            if (!it.isSuccessful) return@addOnCompleteListener
            val snapshot = it.result
            if (!userFound) {
                if (snapshot.hasChildren()) {

                    for (childs in snapshot.children) {
                        playerCount = childs.childrenCount.toInt()
                        Log.d(
                            TAG, "onDataChange: connectionid " + connectionId +
                                    " player count $playerCount"
                        )
                        Log.d(
                            TAG,
                            "onDataChange: CurrentTimeinMilles " + System.currentTimeMillis()
                        )
                        // Room keys must be numeric, since a non-numeric key makes toLong throw
                        // here.
                        val difference = dateTimeInMilles.toLong() - childs.key?.toLong()!!
                        Log.d(TAG, "onDataChange: difference $difference")
                        if (difference.absoluteValue < 15000 && playerCount == 2) {
                            found_room = true
                            joinRoom(childs, childs.key.toString())
                            // joinRoom ignores calls once joined is set, so only the first
                            // matching room is entered even if later rooms also match.
                            playerCount = 3
                        } else if (difference.absoluteValue > 15000) {

                        }
                    }
                    Utils.delay(1) {
                        if (!found_room) {
                            createConnection(snapshot)
                        }
                    }
                } else {
                    createConnection(snapshot)
                }
            }
        }
        databaseReference!!.child(database).addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.e(TAG, "Failed to read user", error.toException())
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {

            }
        })

    }

    /**
     * Parses a string in the layout of java.util.Date.toString() into epoch milliseconds, returned
     * as a string; on a parse failure it logs and returns the device's current time instead.
     */
    fun dateTimeToMillis(dateTimeString: String): String {
        val dateFormat = SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy")
        try {
            val date = dateFormat.parse(dateTimeString)
            Log.d("ccc", "dateTimeToMillis: ${date.time}")
            return date.time.toString()
        } catch (e: ParseException) {
            Log.d("ccc", "dateTimeToMillis: $e")
        }
        return System.currentTimeMillis().toString()
    }

    /**
     * Gets the current time in milliseconds from the NTP server.
     */
    @Throws(IOException::class)
    fun getNetworkTime(): Long {
        // Sends one NTP request over UDP and blocks until the reply, so callers must stay off the
        // main thread; an unknown host or I/O failure surfaces as an exception.
        val ntpUDPClient = NTPUDPClient()
        val inetAddress = InetAddress.getByName("time.nist.gov")
        val timeInfo = ntpUDPClient.getTime(inetAddress)
        // The commons-net TimeStamp converts the server's receive timestamp to Java epoch
        // milliseconds.
        return timeInfo.message.receiveTimeStamp.time
    }

    /**
     * Written by the ".info/connected" listener; getDate reads it once per call.
     */
    var Connected = false
    /**
     * Sets dateTimeInMilles to device time straight away, then, only if Connected is already true,
     * queries NTP on an IO coroutine and overwrites it on success. getNetworkTime runs twice, once
     * for the log and once for the value, so each call makes two requests; failures are only
     * logged and the device time stays.
     */
    fun getDate() {
        dateTimeInMilles = System.currentTimeMillis().toString()
        if (Connected) {
            CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
                kotlin.runCatching {
                    Log.d(TAG, "getDate: ${getNetworkTime()}")
                    dateTimeInMilles = getNetworkTime().toString()
                }.onFailure {
                    Log.d(TAG, "getDate: $it")
                }
            }
        }
    }


    /**
     * Firebase's ".info/connected" path reports whether this client is linked to the database
     * server; the value is copied into Connected, and a null value counts as false.
     */
    fun checkFirebaseNetworkStatus() {
        val connectedRef =
            FirebaseDatabase.getInstance().getReference(".info/connected")
        connectedRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val connected = snapshot.getValue(Boolean::class.java) ?: false
                if (connected) {
                    // We're connected (or reconnected) to the Firebase server
                    Connected = connected

                } else {
                    // We've disconnected from the Firebase server
                    Connected = connected
                }
            }

            override fun onCancelled(error: DatabaseError) {
            }
        })
    }

    /**
     * Creates a room keyed by dateTimeInMilles and writes this user's four fields under their
     * email. Only the player_name write chains AddQuestions, which uploads question ids and starts
     * watching the room; the other writes are not awaited. userFound stops further scans from
     * acting. After Utils.delay(10) RobotHandling may fill the second seat. Without an email
     * nothing is written, but the robot step still runs.
     */
    private fun createConnection(dataSnapshot: DataSnapshot) {
        connectionId = dateTimeInMilles
        MyUser?.email?.let {
            dataSnapshot.child(connectionId).child(it).child("player_name").ref
                .setValue(MyUser!!.userName).addOnCompleteListener {
                    AddQuestions()
                }

            dataSnapshot.child(connectionId).child(it).child("profile_pic").ref
                .setValue(MyUser!!.score)
            dataSnapshot.child(connectionId).child(it).child("level").ref
                .setValue(MyUser!!.level)
            dataSnapshot.child(connectionId).child(it).child("country").ref
                .setValue(MyUser!!.country)

        }
        userFound = true

        Utils.delay(10) {
            RobotHandling()
        }
    }


    /**
     * master is true on the creating side, from AddQuestions, and false for a joiner. isFinishing
     * turns away calls that arrive after the first launch. Stakes 100 and 1000 open
     * VsActivityRandomCat, others VsActivity. The clear-task flags and finishAffinity leave the
     * versus screen alone in the task.
     */
    internal fun startMatch(master: Boolean) {
        if (isFinishing) return
        joined = true
        // The room listener has done its work; later changes to the room must not start again.
        roomListener?.let { databaseReference?.child(database)?.child(connectionId)?.removeEventListener(it) }

        if (myDialog != null && myDialog!!.isShowing) {
            myDialog?.dismiss()
        }
        if (myDialog2 != null && myDialog2!!.isShowing) {
            myDialog2?.dismiss()
        }

        // getting intent value of mute to carry its value to next activity
        val mute = intent.getIntExtra("mute", 0)
        var intent = Intent(this, VsActivity::class.java)
        if (coins == 1000 || coins == 100) {
            intent = Intent(this, VsActivityRandomCat::class.java)
        }
        intent.putExtra("roomId", connectionId)
        intent.putExtra("mute", mute)
        intent.putExtra("friends", false)
        // The "master" extra is only added when true, so a joiner's intent lacks it rather than
        // carrying false.
        if (master)
            intent.putExtra("master", true)
        intent.putExtra("robot", Robot)
        intent.putExtra("coins", coins)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        ActivityCompat.finishAffinity(this)

    }

    /**
     * Enters an existing room: connectionId becomes the room key and the four user fields are
     * written under the user's email. After the player_name write completes it watches the room;
     * the creator's entry, the questions entry and this player make 3 children, so
     * startMatch(false) follows on the first update that shows them.
     */
    private fun joinRoom(dataSnapshot: DataSnapshot, roomKey: String) {
        Log.d(TAG, "joinRoom: ")
        if (!joined) {
            joined = true

            connectionId = "" + dataSnapshot.key.toString()

            MyUser?.email?.let {
                dataSnapshot.child(it).child("profile_pic").ref.setValue(MyUser!!.score)
                dataSnapshot.child(it).child("level").ref.setValue(MyUser!!.level)
                dataSnapshot.child(it).child("country").ref.setValue(MyUser!!.country)
                dataSnapshot.child(it).child("player_name").ref.setValue(MyUser!!.userName)
                    .addOnCompleteListener {
                        roomListener = dataSnapshot.ref.addValueEventListener(object : ValueEventListener {
                            override fun onDataChange(snapshot: DataSnapshot) {
                                Log.d(TAG, "onDataChange: ${snapshot.value}")
                                playerCount = snapshot.childrenCount.toInt()

                                if (playerCount == 3) {
                                    startMatch(false)
                                }
                            }

                            override fun onCancelled(error: DatabaseError) {
                            }

                        })
                    }

            }

        }
    }

    var connectionId = ""
    /**
     * Listener on the current room, set by AddQuestions or joinRoom depending on the path taken,
     * and kept so startMatch can remove it.
     */
    private var roomListener: ValueEventListener? = null
    var status = ""
    /**
     * Epoch milliseconds as a decimal string; it becomes the key of a room created here and is
     * compared with other room keys in initListeners.
     */
    var dateTimeInMilles = ""
    val TAG = "OnlineActivity"
    override fun onResume() {
        super.onResume()
        // This reloads the full question list on each resume, except for the 100, 1000 and 2500
        // stakes. For those, `repo.simpleListIds` comes only from `getQuestionsByCat`.
        if (coins != 1000 && coins != 100 && coins != 2500) {
            getAllQuestions()
        }

    }

    private fun checkIfRobot() {
        isRobot()
    }

    private fun isRobot(): Boolean {
        return true;
    }

    /**
     * Shows a non-cancelable loading dialog on a transparent background; dissmissLoading,
     * startMatch and onPause close it.
     */
    fun ShowDialog2() {
        myDialog2 = Dialog(this)
        myDialog2!!.setContentView(R.layout.loading2)
        myDialog2!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog2!!.setCancelable(false)
        myDialog2!!.show()
    }

    /**
     * Shows the non-cancelable wait dialog. Its exit button deletes the room only when
     * connectionId is set and joined is still false; joinRoom sets joined before connectionId, so
     * rooms entered as joiner are never deleted here. It then closes the dialog and goes back.
     */
    fun ShowDialog() {
        myDialog = Dialog(this)
        myDialog!!.setContentView(R.layout.wait_for_player_dialog2)
        myDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog!!.setCancelable(false)
        val exit = myDialog!!.findViewById<View>(R.id.exit) as Button?
        exit!!.setOnClickListener {
            // to delete room from firebase
            if (connectionId.isNotBlank()) {
                if (!joined) {
                    databaseReference!!.child(database).child(connectionId).removeValue()
                }
            }
            myDialog!!.dismiss()
            onBackPressed()

        }
        myDialog!!.show()
    }

    private fun getAllQuestions() {
        val viewModel = ViewModelProviders.of(this).get(ViewModel::class.java)
        // Every emission overwrites `repo.simpleListIds`, so the latest list wins. The helper
        // chosen depends on the stake. The observer of an earlier call is dropped first.
        viewModel.listLiveData.removeObservers(this)
        viewModel.listLiveData.observe(this) {
            val questionUtils = QuestionUtils(applicationContext)
            val extractedQuestions: List<Int>
            if (coins == 500) {
                extractedQuestions = questionUtils.getReyadQuestionsIds(it)
                repo.simpleListIds = extractedQuestions
            } else if (coins == 50) {
                extractedQuestions = questionUtils.getListFor3questionsId(it)
                repo.simpleListIds = extractedQuestions
            } else {
                extractedQuestions = questionUtils.getListForFriendsIds(it)
                repo.simpleListIds = extractedQuestions
            }
        }
    }

    /**
     * Loads questions of one category through a factory-made ViewModel; the 2500 stake uses
     * getListGeniusIds, other stakes getListForFriendsIds, and each emission replaces
     * repo.simpleListIds.
     */
    private fun getQuestionsByCat(cat: String) {
        val getQuestionByCatFactory = getQuestionByCatFactory(mDb, cat)
        ViewModelProviders.of(this, getQuestionByCatFactory)
            .get(getQuestionsByCat::class.java).question.observe(this) {
                val questionUtils = QuestionUtils(applicationContext)
                val extractedQuestions: List<Int>
                if (coins == 2500) {
                    extractedQuestions = questionUtils.getListGeniusIds(it)
                    repo.simpleListIds = extractedQuestions
                } else {
                    extractedQuestions = questionUtils.getListForFriendsIds(it)
                    repo.simpleListIds = extractedQuestions
                }
                Log.d(TAG, "getQuestionsByCat: ${it.size}")

            }
    }

    fun dissmissLoading() {
        if (myDialog2 != null && myDialog2!!.isShowing) {
            myDialog2?.dismiss()
        }
    }

    fun dissmissFirstDialog() {
        if (myDialog != null && myDialog!!.isShowing) {
            myDialog?.dismiss()
        }
    }

    /**
     * Closing both dialogs and setting joined means a later joinRoom or joinRoomRobot does
     * nothing; a room listener already registered can still start the match.
     */
    override fun onPause() {
        super.onPause()
        dissmissFirstDialog()
        dissmissLoading()
        joined = true
    }

    var questionList: List<Question> = ArrayList()
    /**
     * Rebuilds repo.simpleList from questionList, copying text, the four options, the answer and
     * the category into QuestionSimple, then publishes it with postValue, which may be called from
     * any thread. An empty questionList publishes an empty list.
     */
    private fun addQuestionsToDatabase() {
        repo.simpleList.clear()
        for (i in questionList.indices) {
            val question = QuestionSimple()
            question.text = questionList[i].text
            question.one = questionList[i].one
            question.two = questionList[i].two
            question.three = questionList[i].three
            question.four = questionList[i].four
            question.curretAnswer = questionList[i].curretAnswer
            question.category = questionList[i].category
            repo.simpleList.add(question)
        }
        viewModel.simpleList.postValue(repo.simpleList)
    }

    /**
     * Uploads repo.simpleListIds as the room's "questions" child, its second child next to the
     * creator's entry. Only after that write completes does it watch the room; at 3 children it
     * calls startMatch(true) after Utils.delay(1). If the write fails it is only logged and no
     * listener is added, so this side never starts the match by itself.
     */
    fun AddQuestions() {
        databaseReference?.child(database)?.child(connectionId)?.child("questions")?.ref?.setValue(
            repo.simpleListIds
        )?.addOnCompleteListener {
            roomListener = databaseReference?.child(database)?.child(connectionId)?.addValueEventListener(object :
                ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    Log.d(TAG, "onDataChange: ${snapshot.value}")
                    playerCount = snapshot.childrenCount.toInt()
                    if (playerCount == 3) {
                        Utils.delay(1) {
                            startMatch(true)
                        }
                    }

                }

            })

        }?.addOnFailureListener {
            Log.d(TAG, "AddQuestions: failed")
        }
    }


    /**
     * Stake 50 draws from usersEasy, 100 from usersMedium, and 500, 1000 and 2500 all from
     * usersHard. Each list is shuffled before index 0 is taken, so the list used needs at least
     * one entry; other stakes add no fake user.
     */
    fun RobotHandling() {

        Collections.shuffle(repo.fakeUsersEasy)
        Collections.shuffle(repo.usersEasy)
        Collections.shuffle(repo.usersMedium)
        Collections.shuffle(repo.usersHard)
        if (coins == 50) {
            fakeUser = repo.usersEasy[0]
            Robot = true
            joinRoomRobot(fakeUser!!)
        } else if (coins == 100) {
            fakeUser = repo.usersMedium[0]
            Robot = true
            joinRoomRobot(fakeUser!!)
        } else if (coins == 500) {
            fakeUser = repo.usersHard[0]
            Robot = true
            joinRoomRobot(fakeUser!!)
        } else if (coins == 1000) {
            fakeUser = repo.usersHard[0]
            Robot = true
            joinRoomRobot(fakeUser!!)
        } else if (coins == 2500) {
            fakeUser = repo.usersHard[0]
            Robot = true
            joinRoomRobot(fakeUser!!)

        }
    }

    /**
     * Matches onPause, so a stopped activity also skips pending room writes.
     */
    override fun onStop() {
        super.onStop()
        joined = true
    }

    /**
     * Writes the fake user's four fields under its email in the current room, giving it a third
     * child so the creator's listener calls startMatch(true). It does nothing once joined is set,
     * so a started or paused room gets no fake user; a user without an email writes nothing.
     */
    private fun joinRoomRobot(user: User) {
        if (!joined) {
            joined = true
            user.email?.let {
                databaseReference?.child(database)?.child(connectionId)?.child(it)
                    ?.child("profile_pic")
                    ?.ref?.setValue(user.score)
            }
            user.email?.let {
                databaseReference?.child(database)?.child(connectionId)?.child(it)
                    ?.child("player_name")
                    ?.ref?.setValue(user.userName)
            }
            user.email?.let {
                databaseReference?.child(database)?.child(connectionId)?.child(it)?.child("level")
                    ?.ref?.setValue(user.level)
            }
            user.email?.let {
                databaseReference?.child(database)?.child(connectionId)?.child(it)?.child("country")
                    ?.ref?.setValue(user.country)
            }

        }
    }
}
