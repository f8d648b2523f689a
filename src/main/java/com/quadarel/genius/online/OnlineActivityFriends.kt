/*
 * Runs the waiting step of a friend match over the realtime database node connection2. The
 * activity reads its role and room from the launching intent, writes the player's profile under
 * connection2/<room>/<email>, and then does one of two things: as host it builds and uploads a
 * question id list, and as receiver it looks up the invited room in the Firestore users
 * collection. A value listener kept in roomListener watches the room, and when the room has three
 * direct children, startMatch opens VsActivity and clears the task. When State is false the room
 * key is a fresh timestamp and a fake user from repo is later written in, so the count can still
 * reach three; joined, userFound and connectionId are shared by these asynchronous callbacks.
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
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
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

import java.util.Collections

class OnlineActivityFriends : AppCompatActivity() {

    /**
     * Waiting dialog built by ShowDialog; startMatch and onPause dismiss it only if it is showing.
     */
    private var myDialog: Dialog? = null
    private var myDialog2: Dialog? = null

    /**
     * Taken from the "state" extra; true makes createConnection reuse roomId as the key, false
     * makes a timestamp key and schedules a fake opponent.
     */
    var State = false
    /**
     * Only the value "sender" is tested; a missing "who" extra becomes the text "null" through
     * toString and so counts as not sender.
     */
    var Who = ""
    var roomId: String = ""
    var challenge: String = ""
    /**
     * Key of the room under connection2, set by createConnection or reciverStartMatch; every later
     * read, write and listener uses it, so it must be set before AddQuestionsNetwork or startMatch
     * run.
     */
    var connectionId: String = ""
    var status: String = ""
    var MyUser: User? = null
    /**
     * Passed through unchanged to VsActivity as the "money" extra.
     */
    var money: Int = 0

    var db: FirebaseFirestore? = null

    private var mDb: AppDatabase? = null

    lateinit var viewModel: OnlineViewModel

    /**
     * Set once createConnection has run; the one-shot read in initListeners returns early when it
     * is already true.
     */
    var userFound = false
    val TAG = "OnlineActivity"
    private var hideView: View? = null

    var counter = 0

    /**
     * Shows a non-cancelable wait dialog whose exit button is the only way out of it besides
     * startMatch or onPause dismissing it.
     */
    fun ShowDialog() {
        myDialog = Dialog(this)
        myDialog!!.setContentView(R.layout.wait_for_player_dialog2)
        myDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        myDialog!!.setCancelable(false)
        val exit_btn = myDialog!!.findViewById<Button>(R.id.exit)

        exit_btn.setOnClickListener {
            // The room node is deleted only while no fake user has joined; after joinRoomRobot
            // sets joined, leaving keeps the room in place.
            if (!connectionId.isBlank() && !joined) {
                databaseReference!!.child("connection2").child(connectionId).removeValue()
            }
            myDialog!!.dismiss()
            onBackPressed()
        }
        myDialog!!.show()
    }

    /**
     * Reapplies the immersive flags whenever the window regains focus, since dialogs or the
     * keyboard can bring the system bars back.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideView!!.systemUiVisibility = hideSystem()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window
            .setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        hideView = window.decorView
        // The listener puts the flags back as soon as the bars become visible again, keeping the
        // screen fullscreen between focus changes.
        hideView!!.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                hideView!!.systemUiVisibility = hideSystem()
            }
        }
        setContentView(R.layout.activity_online_friend)


        viewModel = ViewModelProvider(this).get(OnlineViewModel::class.java)




            loadingText = findViewById(R.id.next_question)
            firebaseDatabase = FirebaseDatabase.getInstance()
            // Expects a saved user under "user"; the cast to the non-null User type fails if the
            // preference returns null.
            MyUser =
                Preferences.getSavedObjectFromPreference(this, "mPreference", "user", User::class.java) as User
            databaseReference =
                firebaseDatabase!!.getReferenceFromUrl("https://quiz-app-rtdb.example/")
            db = FirebaseFirestore.getInstance()

            State = intent.getBooleanExtra("state", false)
            Who = intent.getStringExtra("who").toString()
            // A missing "room" extra becomes the text "null" through the string template, not an
            // empty string.
            roomId = "${intent.getStringExtra("room")}"
            // Likewise, a missing "cat" extra gives "null", which AddQuestions treats as a
            // category; only an empty extra selects all questions.
            challenge = "${intent.getStringExtra("cat")}"
            Log.d(TAG, "onCreate: " + challenge)
            money = intent.getIntExtra("money", 0)
            mDb = AppDatabase.getInstance(applicationContext)
            // Called after every extra and MyUser are read, because the callbacks started here
            // depend on State, Who, MyUser and challenge.
            initListeners()
            checkIfRobot()

            viewModel.test.value = "view model change value"
        }



    private fun initListeners() {

        // A single read of the whole connection2 node decides the branch. For example, with State
        // true and Who "receiver", it waits and joins through reciverStartMatch. With State true
        // and Who "sender", it creates the room under roomId.
        databaseReference!!.child("connection2").get().addOnCompleteListener(OnCompleteListener {
            if (!it.isSuccessful) return@OnCompleteListener
            val dataSnapshot: DataSnapshot = it.result!!
            if (userFound) {
                return@OnCompleteListener
            }
            if (dataSnapshot.hasChildren() || Who != "sender") {
                // With State false (no friend's room), a new room is made as with an empty
                // connection2.
                if (!State) {
                    createConnection(dataSnapshot)
                    return@OnCompleteListener
                }

                if (Who == "sender") {
                    Log.d("ssss", "initListeners: create connection "+Who)
                    createConnection(dataSnapshot)
                } else {
                    Utils.delay(2) {
                        reciverStartMatch()
                    }
                }
            } else {
                // An empty connection2 leads the sender to createConnection.
                createConnection(dataSnapshot)
            }
        })
        databaseReference!!.child("connection2")
            .addValueEventListener(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    Log.e(TAG, "Failed to read user", databaseError.toException())
                }

                override fun onDataChange(snapshot: DataSnapshot) {

                }
            })


    }

    /**
     * Creates or joins the room keyed by connectionId and writes this player's profile under their
     * email.
     */
    private fun createConnection(dataSnapshot: DataSnapshot) {
        if (State) {
            connectionId = roomId
        } else {
            // A time such as 1234567890123 milliseconds becomes the room key "1234567890123".
            connectionId = System.currentTimeMillis().toString()
        }
        if (MyUser != null && MyUser!!.email != null) {

            // Only the player_name write is awaited; its completion starts question loading, while
            // the score, level and country writes run without being waited on.
            dataSnapshot.child(connectionId).child(MyUser!!.email!!).child("player_name").ref
                .setValue(MyUser!!.userName).addOnCompleteListener {
                    AddQuestions()
                }
            dataSnapshot.child(connectionId).child(MyUser!!.email!!).child("profile_pic").ref.setValue(
                MyUser!!.score
            )
            dataSnapshot.child(connectionId).child(MyUser!!.email!!).child("level").ref.setValue(
                MyUser!!.level
            )
            dataSnapshot.child(connectionId).child(MyUser!!.email!!).child("country").ref.setValue(
                MyUser!!.country
            )
        }
        userFound = true
        // A generated room gets a fake opponent after Utils.delay(10), unless joined was already
        // set.
        if (!State) {
            Utils.delay(10) {
                RobotHandling()
            }
        }
    }

    /**
     * Chooses the question source; both paths end in AddQuestionsNetwork once their LiveData
     * emits.
     */
    private fun AddQuestions() {

        if (challenge != "") {
            getQuestionsByCat(challenge)
        } else {
            getAllQuestions()
        }
    }

    /**
     * Leaves the waiting screen for VsActivity; master is true on the host path through
     * AddQuestionsNetwork and false on the receiver path.
     */
    fun startMatch(master: Boolean) {
        if (isFinishing) return
        // The room listener has done its work; later changes to the room must not start again.
        roomListener?.let { databaseReference?.child("connection2")?.child(connectionId)?.removeEventListener(it) }
        if (myDialog != null && myDialog!!.isShowing) {
            myDialog!!.dismiss()
        }
        if (myDialog2 != null && myDialog2!!.isShowing) {
            myDialog2!!.dismiss()
        }
        // Read before the local val named intent is declared, so it comes from the launching
        // intent and not the new one.
        val mute = intent.getIntExtra("mute", 0)
        val intent = Intent(this, VsActivity::class.java)
        intent.putExtra("roomId", connectionId)
        intent.putExtra("mute", mute)
        intent.putExtra("friends", true)
        intent.putExtra("money", money)
        // The "master" extra is added only for the host; the receiver's intent has no such extra.
        if (master) {
            intent.putExtra("master", true)
        }

        intent.putExtra("robot", Robot)
        // Together with finishAffinity these flags leave VsActivity as the only activity in a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        ActivityCompat.finishAffinity(this)
    }

    /**
     * Receiver path: finds the room id stored as "invitation" in the user's Firestore document,
     * writes this player's profile there and waits for the room to fill.
     */
    fun reciverStartMatch() {

        // A null email becomes the document id "null" through the template.
        val docRef = db?.collection("users")?.document("${MyUser?.email}")
        docRef!!.get().addOnSuccessListener { value ->
            val user: User? = value.toObject(User::class.java)
            Log.d("ssss","user details: ${user?.email}${user?.invitation}")
            // A missing document or a null invitation becomes the room key "null" through
            // toString.
            connectionId = user?.invitation.toString()
            Log.d("ssss", "reciverStartMatch: ${connectionId}")

            if (MyUser != null && MyUser!!.email != null) {
                databaseReference!!.child("connection2").child(connectionId)
                    .child(MyUser!!.email!!).child("profile_pic").ref.setValue(
                        MyUser!!.score
                    )
                databaseReference!!.child("connection2").child(connectionId)
                    .child(MyUser!!.email!!).child("level").ref.setValue(
                        MyUser!!.level
                    )
                databaseReference!!.child("connection2").child(connectionId)
                    .child(MyUser!!.email!!).child("country").ref.setValue(
                        MyUser!!.country
                    )
                // The room listener is attached only after player_name is written, so this
                // player's own node is already counted in the first snapshot.
                databaseReference!!.child("connection2").child(connectionId)
                    .child(MyUser!!.email!!).child("player_name").ref
                    .setValue(MyUser!!.userName).addOnCompleteListener {
                        // start the match once three players are in the room
                        roomListener = databaseReference!!.child("connection2").child(connectionId).ref
                            .addValueEventListener(object : ValueEventListener {
                                override fun onCancelled(error: DatabaseError) {}
                                override fun onDataChange(snapshot: DataSnapshot) {
                                    Log.d(TAG, "onDataChange: ${snapshot.value}")
                                    // childrenCount counts direct keys of the room, such as
                                    // "questions" and each player's email node.
                                    playerCount = snapshot.childrenCount.toInt()
                                    if (playerCount == 3) {
                                        startMatch(false)
                                    }
                                }
                            })
                    }

            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun isRobot(): Boolean {
        return true
    }

    private fun checkIfRobot() {
        isRobot()
    }

    /**
     * Set by RobotHandling and sent to VsActivity as the "robot" extra.
     */
    var Robot = false


    /**
     * Question ids uploaded under the room's "questions" key; replaced on each LiveData emission.
     */
    var myListIds: List<Int> = ArrayList()


    private fun getAllQuestions() {


        val viewModel: ViewModel =
            ViewModelProviders.of(this).get(ViewModel::class.java)

        // Every emission of the list recomputes the ids and uploads them again, replacing the
        // room's question list.
        viewModel.getListLiveData().observe(this) { questions ->

            myListIds = QuestionUtils(applicationContext).getListForFriendsIds(questions)
            Log.d(TAG, "getAllQuestions: ${myListIds.size}")
            AddQuestionsNetwork()
        }


    }

    override fun onPause() {
        super.onPause()
        dissmissFirstDialog()
        dissmissLoading()
    }

    var questionList: List<Question> = ArrayList()
    var playerCount = 0
    /**
     * Set by joinRoomRobot on first call; it blocks a second fake user and stops the exit button
     * from deleting the room.
     */
    var joined = false
    /**
     * The one live listener on the room; kept so it can be removed before a new one is added and
     * when the match starts.
     */
    private var roomListener: ValueEventListener? = null


    /**
     * Copies each Question's text, four options and answer into new QuestionSimple objects in
     * repo.simpleList and publishes that list to the view model.
     */
    private fun addQuestionsToDatabase() {

        // Cleared first so repeated calls replace the list instead of appending duplicates.
        repo.simpleList.clear()

        for (i in 0..questionList.size - 1) {
            val question = QuestionSimple()
            question.text = questionList[i].text
            question.one = questionList[i].one
            question.two = questionList[i].two
            question.three = questionList[i].three
            question.four = questionList[i].four
            question.curretAnswer = questionList[i].curretAnswer
            repo.simpleList.add(question)
        }
        // postValue delivers the value on the main thread later, so the value read just below may
        // still be the earlier one.
        viewModel.simpleList.postValue(repo.simpleList)
        Log.d("OnlineMatch", "we reach here" + repo.simpleList)
        Log.d("OnlineMatch", "${viewModel.simpleList.value}")
    }



    lateinit var loadingText: TextView
    var firebaseDatabase: FirebaseDatabase? = null

    var databaseReference: DatabaseReference? = null

    /**
     * Host path: writes myListIds under the room's "questions" key, then watches the room for the
     * match to fill.
     */
    fun AddQuestionsNetwork() {
        Log.d("hta", "AddQuestionsNetwork: ${myListIds.size}")
        databaseReference?.child("connection2")?.child(connectionId)
            ?.child("questions")?.ref?.setValue(myListIds)?.addOnCompleteListener(OnCompleteListener {
                // A new list of questions replaces the listener of the previous one.
                roomListener?.let { databaseReference?.child("connection2")?.child(connectionId)?.removeEventListener(it) }
                // addOnCompleteListener runs on success and failure alike, so the listener is
                // attached even if the write failed.
                roomListener = databaseReference?.child("connection2")?.child(connectionId)
                    ?.addValueEventListener(object : ValueEventListener {
                        override fun onCancelled(error: DatabaseError) {}
                        override fun onDataChange(snapshot: DataSnapshot) {
                            Log.d(TAG, "onDataChange: ${snapshot.value}")
                            // The host's room has "questions" plus the host's email node, so a
                            // count of 3 means exactly one more player node has appeared, from the
                            // friend or the fake user.
                            playerCount = snapshot.childrenCount.toInt()
                            if (playerCount == 3) {
                                startMatch(true)
                            }
                        }
                    })
            })?.addOnFailureListener {
                Log.d(TAG, "AddQuestions: failed")
            }
    }

    var fakeUser: User? = null
    var found_room = false


    /**
     * Picks a random fake user and writes it into the room; repo.fakeUsersEasy must not be empty,
     * as index 0 is read after shuffling.
     */
    fun RobotHandling() {
        Collections.shuffle(repo.listOfRobots)
        Collections.shuffle(repo.fakeUsersEasy)
        fakeUser = repo.fakeUsersEasy[0]
        Robot = true

            joinRoomRobot(fakeUser!!)

    }

    /**
     * Adds the fake user's profile as a player node, which can raise the room's child count to 3
     * and trigger startMatch(true) through the host listener.
     */
    private fun joinRoomRobot(fakeUser: User) {
        if (!joined) {
            // Set before any write, so a fake user with a null email still marks the room joined
            // while writing nothing.
            joined = true

            if (fakeUser.email != null) {
                databaseReference?.child("connection2")?.child(connectionId)
                    ?.child(fakeUser.email!!)
                    ?.child("profile_pic")?.ref?.setValue(
                    fakeUser.score
                )

                databaseReference?.child("connection2")?.child(connectionId)
                    ?.child(fakeUser.email!!)
                    ?.child("player_name")?.ref?.setValue(
                    fakeUser.userName
                )

                databaseReference?.child("connection2")?.child(connectionId)
                    ?.child(fakeUser.email!!)
                    ?.child("level")?.ref?.setValue(
                    fakeUser.level
                )

                databaseReference?.child("connection2")?.child(connectionId)
                    ?.child(fakeUser.email!!)
                    ?.child("country")?.ref?.setValue(
                    fakeUser.country
                )
            }

        }
    }

    /**
     * Same as getAllQuestions, but the LiveData comes from a view model built by
     * getQuestionByCatFactory for the given category.
     */
    private fun getQuestionsByCat(cat: String) {
        val mDb = AppDatabase.getInstance(applicationContext)
        val factory = getQuestionByCatFactory(mDb, cat)
        val viewModelbyCat =
            ViewModelProviders.of(this, factory).get(getQuestionsByCat::class.java)

        viewModelbyCat.question.observe(this) { questions ->

            myListIds = QuestionUtils(applicationContext).getListForFriendsIds(questions)
            Log.d(TAG, "getAllQuestions: ${myListIds.size}")
            AddQuestionsNetwork()
        }
    }

    fun dissmissFirstDialog() {
        if (myDialog != null && myDialog!!.isShowing) {
            myDialog!!.dismiss()
        }
    }

    fun dissmissLoading() {
        if (myDialog2 != null && myDialog2!!.isShowing) {
            myDialog2!!.dismiss()
        }
    }

    /**
     * Combined system UI flags for sticky immersive fullscreen; the layout flags keep content laid
     * out as if the bars were hidden, so it does not jump when they reappear.
     */
    private fun hideSystem(): Int {
        return (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                )
    }

    fun initAds() {

    }


}
