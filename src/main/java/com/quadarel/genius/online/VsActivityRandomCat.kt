/*
 * Runs the pre-match screen of an online game: it plays a category spin, listens to the match room
 * in the Realtime Database and then hands the room on to OnlineMatchActivity. onCreate reads the
 * launch extras, chooses the room's parent node and charges the stake from the language preference
 * and coin amount, attaches the room listener and starts the spin. The listener fills the
 * opponent's card and, once the room holds question ids, loads those questions from the local
 * AppDatabase and stores the first one's category in randomToServer, which the spin reveals on its
 * fiftieth step. Two Utils.delay timers then swap the spin for the player cards and move on.
 */
package com.quadarel.genius.online

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProviders

import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.quadarel.genius.R
import com.quadarel.genius.database.AppDatabase
import com.quadarel.genius.database.User
import com.quadarel.genius.database.getQuestionById
import com.quadarel.genius.database.getQuestionByIdFactory
import com.quadarel.genius.helper.CircleTransform
import com.quadarel.genius.helper.Preferences
import com.quadarel.genius.helper.Utils
import com.squareup.picasso.Picasso

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VsActivityRandomCat : AppCompatActivity() {


    lateinit var currentUserName: TextView;
    lateinit var friendName: TextView
    lateinit var currentUserCountry: TextView
    lateinit var friendCountry: TextView
    lateinit var currentUserLevel: TextView
    lateinit var friendLevel: TextView
    var firebaseDatabase: FirebaseDatabase? = null
    lateinit var currentUserPic: ImageView
    lateinit var friendUserPic: ImageView
    lateinit var random: TextView
    var myUser: User? = null
    lateinit var categoImage: ImageView
    /**
     * Stake passed in by the caller; it is both the amount taken from total_coins and the key that
     * picks the room's parent node.
     */
    var coins = 0
    private var db: FirebaseFirestore? = null
    var connectionId = ""
    var databaseReference: DatabaseReference? = null
    /**
     * Child keys of a room that hold game data rather than players; the listener skips them, along
     * with the user's own email key, when looking for the opponent.
     */
    val listOfItems: Array<String> = arrayOf(
            "questions",
            "currentQuestion",
            "bothAnswered",
            "player1_ans",
            "player2_ans"
    )
    /**
     * Category labels cycled through during the spin; after the shuffle in onCreate, the first
     * entry becomes the starting randomToServer, which is kept if no questions have loaded by the
     * end of the spin.
     */
    val randomQuestion: Array<String> = arrayOf(
            "ذكاء",
            "كرة قدم",
            "افلام و مسلسلات",
            "ادب",
            "أسئلة متنوعة",
            "تاريخ",
            "جغرافيا",
            "الحيوانات و النباتات",
            "رياضة",
            "فلك وعلوم",
            "شخصيات ومخترعون",
            "اسلاميات"
    )
    /**
     * Shuffled separately from randomQuestion, so the picture shown at each spin step is picked on
     * its own and need not match the label beside it.
     */
    val randomQuestionImages: Array<Int> = arrayOf(
            R.drawable.football_,
            R.drawable.movies_,
            R.drawable.history_,
            R.drawable.geoghrapy_,
            R.drawable.scenice_,
            R.drawable.animals_,
            R.drawable.islamic_,
            R.drawable.genius_,
            R.drawable.lete_,
            R.drawable.sports_
    )
    var oppenent: User? = null
    var master = false
    /**
     * Becomes true only in the success callback of the Firestore update, so it stays false while
     * an update is pending or after one fails.
     */
    private var subTractHappen = false
    /**
     * Category the spin settles on; it starts as a random label and is replaced by the first
     * loaded question's category.
     */
    var randomToServer = ""
    /**
     * Parent node of the room under the database root; setDatabaseEn or setDatabaseAr replace it
     * for the listed stakes, and it must be set before DatabaseListener builds the room path.
     */
    var database = "connection2"
    var music: Int = 0
    var robot: Boolean = false
    private var friends: Boolean = false
    private var hideView: View? = null

    /**
     * Number of spin steps done so far; suffleItems stops at 50.
     */
    var counter = 0
    /**
     * Parent job of uiScope, whose coroutines start on the main thread; the spin is launched in
     * it.
     */
    private var viewModelJob: CompletableJob = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + viewModelJob)
    /**
     * Reapplies the immersive flags whenever the window regains focus, so the bars stay hidden
     * after focus returns.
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
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        hideView = window.decorView
        // If the system bars become visible, the same flags are set again at once, keeping the
        // screen fullscreen.
        hideView!!.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                hideView!!.systemUiVisibility = hideSystem()
            }
        }
        setContentView(R.layout.activity_vs_random)
        // Both arrays are shuffled before randomToServer reads randomQuestion[0], so the starting
        // category varies from launch to launch.
        randomQuestion.shuffle()
        randomQuestionImages.shuffle()
        randomAudio = MediaPlayer.create(this, R.raw.rand);
        randomToServer = randomQuestion[0]
        music = intent.getIntExtra("mute", 0)
        master = intent.getBooleanExtra("master", false)
        robot = intent.getBooleanExtra("robot", false)
        connectionId = intent.getStringExtra("roomId").toString()
        friends = intent.getBooleanExtra("friends", false)
        coins = intent.getIntExtra("coins", 0)
        initViews()
        repo.hashMapSetValues()
        // The saved user has to be loaded before the database is chosen, because subTractCoins
        // names the Firestore document by myUser's email.
        myUser = Preferences.getSavedObjectFromPreference(
                this,
                "mPreference", "user", User::class.java
        ) as User
        // Only the stored value "EN" picks the English nodes; any other or missing value picks the
        // Arabic ones.
        when (Preferences.getPref("lng", this)) {
            "EN" -> setDatabaseEn()
            else -> setDatabaseAr()
        }
        // Called after the node is chosen, since the listener's path is database/connectionId.
        DatabaseListener()
        // The spin runs alongside the room listener; whatever randomToServer holds at step 50 is
        // what it settles on.
        suffleItems()
        randomAudio?.start()
        // The first timer hides the spin view and shows the animation and player cards; the
        // second, with the larger count, leaves the screen.
        Utils.delay(8) {
            findViewById<ConstraintLayout>(R.id.randomView).visibility = View.INVISIBLE
            findViewById<LottieAnimationView>(R.id.animation_view).visibility = View.VISIBLE
            animation()
        };

        Utils.delay(15) {
            moveToNextScreen()
        };
    }

    /**
     * Decrements total_coins on the user_details document named by the user's email by the stake,
     * for example coins = 500 gives increment(-500); FieldValue.increment applies the change on
     * the server, so a concurrent update to the same field is not lost.
     */
    private fun subTractCoins() {
        if (!subTractHappen)
            db?.collection("user_details")?.document(myUser?.email.toString())
                    ?.update("total_coins", FieldValue.increment(-coins.toLong()))
                    ?.addOnSuccessListener {
                        subTractHappen = true
                    }

    }

    private fun setDatabaseEn() {
        // For any coin value not listed, database stays "connection2" and no coins are charged.
        when (coins) {
            50 -> {
                this.database = "easyEn";subTractCoins()
            }
            100 -> {this.database = "level2En";subTractCoins()}
            500 ->{ this.database = "level3En";subTractCoins()}
            1000 ->{ this.database = "level4En";subTractCoins()}
            2500 -> {this.database = "level5En";subTractCoins()}
        }
    }

    /**
     * Same stakes as setDatabaseEn with the New node names; for example coins = 100 gives database
     * "level2New" and a charge of 100 coins, while coins = 0 charges nothing and keeps
     * "connection2".
     */
    private fun setDatabaseAr() {
        when (coins) {
            50 ->{this.database = "easyNew";subTractCoins()}
            100 -> {this.database = "level2New";subTractCoins()}
            500 -> {this.database = "level3New";subTractCoins()}
            1000 ->{ this.database = "level4New";subTractCoins()}
            2500 -> {this.database = "level5New";subTractCoins()}
        }
    }

    /**
     * Makes both player cards visible and slides them in, one with the top-to-bottom animation and
     * the other with the bottom-to-top one.
     */
    private fun animation() {
        val topAnim = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom)
        val bottomAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top)
        val topView: CardView = findViewById(R.id.frame_me)
        val bottomView: CardView = findViewById(R.id.frame_op)
        topView.visibility = View.VISIBLE
        bottomView.visibility = View.VISIBLE
        topView.startAnimation(topAnim)
        bottomView.startAnimation(bottomAnim)
    }

    private fun initViews() {
        firebaseDatabase = FirebaseDatabase.getInstance()
        db = FirebaseFirestore.getInstance()
        // All room reads go through this reference; the node chosen in database is a direct child
        // of it.
        databaseReference =
                firebaseDatabase!!.getReferenceFromUrl("https://realtime-db.example/")
        currentUserName = findViewById(R.id.first_player_name)
        friendName = findViewById(R.id.first_player_name2)
        currentUserCountry = findViewById(R.id.first_player_country)
        friendCountry = findViewById(R.id.first_player_country2)
        currentUserLevel = findViewById(R.id.first_player_level)
        friendLevel = findViewById(R.id.first_player_level2)
        currentUserPic = findViewById(R.id.currentPlayer_pic)
        friendUserPic = findViewById(R.id.currentPlayer_pic2)
        random = findViewById(R.id.randomText)
        categoImage = findViewById(R.id.catego_image)
    }

    /**
     * Passes the room and match settings to OnlineMatchActivity; "master" is added only when true.
     */
    private fun moveToNextScreen() {
        val intent = Intent(this, OnlineMatchActivity::class.java);
        intent.putExtra("roomId", connectionId);
        intent.putExtra("mute", music)
        if (master)
            intent.putExtra("master", true)
        intent.putExtra("robot", robot)
        intent.putExtra("coins", coins)
        intent.putExtra("friends", friends)
        intent.putExtra("robot_level", oppenent?.level)
        // Clearing the task together with finishAffinity leaves the match activity as the only
        // screen, so Back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // The room keeps changing during the match; this screen no longer shows it.
        roomListener?.let { databaseReference?.child(database)?.child(connectionId)?.removeEventListener(it) }
        startActivity(intent)
        ActivityCompat.finishAffinity(this@VsActivityRandomCat)
    }

    /**
     * Kept so moveToNextScreen can detach this same listener from the same path.
     */
    private var roomListener: ValueEventListener? = null

    /**
     * onDataChange fires on every change under the room until moveToNextScreen, so the opponent,
     * the labels and the question fetch are redone each time.
     */
    fun DatabaseListener() {
        roomListener = this.databaseReference?.child(this.database)
                ?.child(this.connectionId)?.addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        // Each child that is neither the user's own email key nor one of
                        // listOfItems is taken as the opponent; if there are several, the last one
                        // read wins.
                        for (playerNode in snapshot.children) {
                            if (playerNode.key != myUser?.email.toString() && !listOfItems.contains(
                                            playerNode.key
                                    )
                            ) {
                                // profile_pic has to be present as a number; level falls back to 1
                                // when the child is missing.
                                oppenent = User(
                                        playerNode.key,
                                        playerNode.child("player_name").value as String?,
                                        10,
                                        ArrayList<String>(),
                                        (playerNode.child("profile_pic").value as Long).toInt(),
                                        "",
                                        if (playerNode.hasChild("level")) (playerNode.child("level").value as Long).toInt() else 1,
                                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                        playerNode.child("country").value as String?,
                                        ArrayList<String>(),
                                        ArrayList<String>(),
                                        false,
                                        "",
                                        false,
                                        false,
                                        "",
                                        10
                                )
                            }
                        }
                        // The question fetch runs on every change that has a questions child, even
                        // before an opponent is found.
                        if (snapshot.hasChild("questions")) startAddingQuestions2();
                        // The opponent's entry may not be in the room yet.
                        if (oppenent == null) return
                        friendName.setText(oppenent?.userName.toString())
                        // Country values are looked up in repo.countriesMap, filled by
                        // hashMapSetValues in onCreate; values not in the map are shown as stored.
                        if (repo.countriesMap.containsKey(oppenent?.country.toString())) {
                            friendCountry.setText(repo.countriesMap.get(oppenent?.country.toString()))
                        } else {
                            friendCountry.setText(oppenent?.country.toString())
                        }
                        if (repo.countriesMap.containsKey(myUser?.country.toString())) {
                            currentUserCountry.setText(repo.countriesMap.get(myUser?.country))
                        } else {
                            currentUserCountry.setText(myUser?.country)
                        }
                        friendLevel.setText("المستوى: " + oppenent?.level)

                        currentUserName.setText(myUser?.userName)
                        currentUserLevel.setText("المستوى: " + myUser?.level)
                        // One CircleTransform serves both images; each picture id is turned into a
                        // drawable by Preferences.mapIdToDrawable and cropped to 512 by 512.
                        val transform = CircleTransform()
                        Picasso.get()
                                .load(Preferences.mapIdToDrawable(myUser!!.score))
                                .transform(transform)
                                .resize(512, 512)
                                .centerCrop()
                                .into(currentUserPic);

                        Picasso.get()
                                .load(Preferences.mapIdToDrawable(oppenent!!.score))
                                .transform(transform)
                                .resize(512, 512)
                                .centerCrop()
                                .into(friendUserPic);
                    }

                    // Errors are ignored, leaving the cards as they were.
                    override fun onCancelled(error: DatabaseError) {

                    }
                })
    }

    /**
     * One spin step: waits 90 ms off the main thread, counts it, then on the main thread shows the
     * current first label and picture and reshuffles both arrays. Until counter reaches 50 it
     * calls itself, so the spin lasts about 50 × 90 ms = 4.5 s plus dispatch time; at 50 it shows
     * randomToServer with its matching picture, stops the audio and shakes the image.
     */
    fun suffleItems() {
        uiScope.launch {
            withContext(Dispatchers.IO) {
                delay(90)
                counter += 1;
                withContext(Dispatchers.Main) {
                    random.setText(randomQuestion[0])
                    this@VsActivityRandomCat.randomQuestion.shuffle();
                    categoImage.setBackgroundResource(randomQuestionImages[0]);
                    randomQuestionImages.shuffle()
                    if (counter == 50) {
                        random.setText(randomToServer)
                        categoImage.setBackgroundResource(mapTextToImage(randomToServer))
                        randomAudio?.stop();
                        shake(categoImage)
                    } else {
                        suffleItems()
                    }
                }
            }
        }
    }

    /**
     * Spin sound, created in onCreate, started with the spin and stopped at step 50.
     */
    private var randomAudio: MediaPlayer? = null;

    /**
     * Maps a category label to its picture; any label not listed, including one of the labels in
     * randomQuestion, gets collection_.
     */
    @DrawableRes
    internal fun mapTextToImage(randomToServer: String): Int {
        Log.d("ssss", "mapTextToImage: " + randomToServer)
        return when (randomToServer) {
            "ذكاء" -> R.drawable.genius_
            "كرة قدم" -> R.drawable.football_
            "افلام و مسلسلات" -> R.drawable.movies_
            "ادب" -> R.drawable.lete_
            "تاريخ" -> R.drawable.history_
            "جغرافيا" -> R.drawable.geoghrapy_
            "الحيوانات و النباتات" -> R.drawable.animals_
            "رياضة" -> R.drawable.sports_
            "فلك وعلوم" -> R.drawable.scenice_
            "شخصيات ومخترعون" -> R.drawable.scenice_
            "اسلاميات" -> R.drawable.islamic_
            else -> R.drawable.collection_
        }
    }

    /**
     * Reads the questions child once; on failure nothing happens and randomToServer keeps its
     * value. The value is expected to be a list of numeric ids, which Firebase returns as Long
     * values.
     */
    fun startAddingQuestions2() {
        databaseReference?.child(this.database)
                ?.child(this.connectionId)?.child("questions")
                ?.ref
                ?.get()?.addOnCompleteListener {
                    if (!it.isSuccessful) return@addOnCompleteListener
                    val ids = it.result.value
                    getQuestionsByIds(ids as List<Long>);
                }
    }

    /**
     * Loads the questions for the given ids from the local AppDatabase through the getQuestionById
     * ViewModel and its factory; the observer runs on the main thread whenever the loaded list
     * changes.
     */
    private fun getQuestionsByIds(ids: List<Long>) {
        val db: AppDatabase = AppDatabase.getInstance(applicationContext)
        val factory = getQuestionByIdFactory(
                db,
                ids
        )
        val viewModel = ViewModelProviders.of(this, factory)
                .get(getQuestionById::class.java)
        viewModel.question.observe(this) { questions ->
            randomToServer = questions[0].category
            Log.d("ssss", "getQuestionsByIds2: " + randomToServer);
        }
    }

    /**
     * Plays the shake animation once on the given image.
     */
    internal fun shake(imageView: ImageView) {
        val shake: Animation = AnimationUtils.loadAnimation(this, R.anim.shake)
        imageView.startAnimation(shake)
    }

    /**
     * Flags that hide the status and navigation bars; IMMERSIVE_STICKY lets a swipe show them
     * briefly before they hide again.
     */
    private fun hideSystem(): Int {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
    }
}
