/*
 * Shows the pre-match screen of an online quiz duel: it spins a random category, fills in both
 * players' names, countries, levels and pictures, then hands over to the match screen. onCreate
 * reads the match settings from the intent, picks a Realtime Database node from the entry fee and
 * language, charges the fee in Firestore, and attaches a listener to the room at
 * database/connectionId. That listener fills the opponent's card and, once the room holds question
 * ids, loads them through a Room-backed ViewModel whose first question's category becomes
 * randomToServer. suffleItems cycles category text and images until it settles on randomToServer,
 * while timed callbacks reveal the player cards and finally detach the room listener and start
 * OnlineMatchActivityEn.
 */
package com.quadarel.genius.online

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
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
import java.io.Serializable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VsActivityRandomCatEn : AppCompatActivity() {
    /**
     * Decor view whose system UI flags are reset to immersive mode; assigned in onCreate before
     * any focus callback reads it.
     */
    private lateinit var hideView: View

    /**
     * Re-applies the immersive flags whenever the window regains focus, because the system may
     * have shown the bars while focus was elsewhere.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) hideView.systemUiVisibility = hideSystem()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Android needs the title feature requested before content is added, so this must stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        hideView = window.decorView
        hideView.setOnSystemUiVisibilityChangeListener {
            if (it == View.SYSTEM_UI_FLAG_VISIBLE) hideView.systemUiVisibility = hideSystem()
        }

        setContentView(R.layout.activity_vs_random)

        // Both arrays are shuffled independently, so the first category and the first image need
        // not match. randomToServer starts as the first shuffled category and stays the result
        // unless the question fetch replaces it.
        randomQuestion.shuffle()
        randomQuestionImages.shuffle()
        randomAudio = MediaPlayer.create(this, R.raw.rand)
        randomToServer= (randomQuestion[0])

        // Absent extras fall back to 0 or false; a missing roomId becomes the text "null" through
        // toString and is then used as a path segment.
        music = intent.getIntExtra("mute", 0)
        master = intent.getBooleanExtra("master", false)
         robot = intent.getBooleanExtra("robot", false)
        connectionId = intent.getStringExtra("roomId").toString()
        friends = intent.getBooleanExtra("friends", false)
        coins = intent.getIntExtra("coins", 0)
        // Must run before DatabaseListener and suffleItems, which use databaseReference and the
        // views assigned here.
        initViews()

        // Called before the room listener reads repo.countriesMap.
        repo.hashMapSetValues()
        myUser = Preferences.getSavedObjectFromPreference(
            this,
            "mPreference",
            "user",
            User::class.java
        ) as User
        // Any saved language other than "EN", including none, selects the ...New nodes. This must
        // precede DatabaseListener because the room path starts with database, and myUser must
        // already be loaded because the fee charge uses its email.
        if (Preferences.getPref("lng", this) == "EN")
            setDatabaseEn()
        else
            setDatabaseAr()
        DatabaseListener()
        suffleItems()
        // The spin sound is stopped by suffleItems when the spin settles.
        randomAudio?.start()
        // Both timed callbacks are scheduled unconditionally: the first swaps the spinner for the
        // animation and player cards, the second leaves for the match whether or not the opponent
        // or questions have arrived.
        Utils.delay(8) {
            findViewById<ConstraintLayout>(R.id.randomView).visibility = View.INVISIBLE
            findViewById<LottieAnimationView>(R.id.animation_view).visibility = View.VISIBLE
            animation()
        }
        Utils.delay(15) {
            moveToNextScreen()
        }

    }

    /**
     * Set only in the update's success callback, so a failed update leaves it false and a later
     * call tries again.
     */
    private var subTractHappen = false
    /**
     * Deducts the fee with an atomic Firestore increment of the negated amount: coins 500 becomes
     * increment(-500) on total_coins in the document keyed by the user's email. If db has not been
     * set by initViews, the safe calls skip the update silently.
     */
    private fun subTractCoins() {
        if (!subTractHappen)
            db
                ?.collection("user_details")
                ?.document(myUser?.email.toString())
                ?.update("total_coins", FieldValue.increment((-coins).toLong()))
                ?.addOnSuccessListener { subTractHappen = true }
    }


    /**
     * Any other fee falls through to the default node.
     */
    private fun setDatabaseEn() {
        // Example: coins 1000 selects level4En and charges 1000; coins 0 (no extra) keeps
        // connection2 and charges nothing.
        if (coins == 50) {
            database = "easyEn"
            subTractCoins()
        } else if (coins == 100) {
            database = "level2En"
            subTractCoins()
        } else if (coins == 500) {
            database = "level3En"
            subTractCoins()
        } else if (coins == 1000) {
            database = "level4En"
            subTractCoins()
        } else if (coins == 2500) {
            database = "level5En"
            subTractCoins()
        }


    }

    /**
     * Same fee tiers as setDatabaseEn with ...New node names; the checks are ordered differently,
     * but each fee matches at most one branch. Fees outside the tiers keep connection2 and charge
     * nothing.
     */
    private fun setDatabaseAr() {
        if (coins == 50) {
            database = "easyNew"
            subTractCoins()
        } else if (coins == 100) {
            database = "level2New"
            subTractCoins()
        } else if (coins == 1000) {
            database = "level4New"
            subTractCoins()
        } else if (coins == 500) {
            database = "level3New"
            subTractCoins()
        } else if (coins == 2500) {
            database = "level5New"
            subTractCoins()
        }

    }

    /**
     * Cards are made visible before animating so the slide-in is seen; mine enters from the top,
     * the opponent's from the bottom.
     */
    private fun animation() {
        val animFromTopDown = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom);
        val animFromdownTop = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top);
        val myCard = findViewById<CardView>(R.id.frame_me)
        val opponentCard = findViewById<CardView>(R.id.frame_op)
        myCard.visibility = View.VISIBLE
        opponentCard.visibility = View.VISIBLE
        myCard.startAnimation(animFromTopDown)
        opponentCard.startAnimation(animFromdownTop)
    }

    private fun initViews() {
        firebaseDatabase = FirebaseDatabase.getInstance()
        db = FirebaseFirestore.getInstance()
        // Every room path in this screen is a child of this reference: database, then
        // connectionId.
        databaseReference = firebaseDatabase!!.getReferenceFromUrl("https://quiz-rtdb.example/")
        currentUserName = findViewById(R.id.first_player_name)
        friendName = findViewById(R.id.first_player_name2)
        currentUserCountry = findViewById(R.id.first_player_country)
        friendCountry = findViewById(R.id.first_player_country2)
        currentUserLevel = findViewById(R.id.first_player_level)
        friendLevel = findViewById(R.id.first_player_level2)
        currentUserPic = findViewById<ImageView>(R.id.currentPlayer_pic)
        friendUserPic = findViewById(R.id.currentPlayer_pic2)
        random = findViewById(R.id.randomText)
        categoImage = findViewById(R.id.catego_image)

    }

    private fun moveToNextScreen() {
        val intent = Intent(this@VsActivityRandomCatEn, OnlineMatchActivityEn::class.java)
        intent.putExtra("roomId", connectionId)
        intent.putExtra("mute", music)
        // master is only put when true, so otherwise the extra is absent rather than false.
        if (master) intent.putExtra("master", true)
        intent.putExtra("robot", robot)
        intent.putExtra("coins", coins)
        intent.putExtra("friends", friends)
        // The opponent's level boxed as Serializable, or null when no opponent entry arrived
        // before the timer fired.
        intent.putExtra("robot_level", oppenent?.level as Serializable?)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // New task with clear task drops the activities already in the task, and finishAffinity
        // also finishes this one, so back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // The room keeps changing during the match; this screen no longer shows it.
        roomListener?.let { databaseReference?.child(database)?.child(connectionId)?.removeEventListener(it) }
        startActivity(intent)
        ActivityCompat.finishAffinity(this)
    }

    /**
     * Kept so moveToNextScreen can detach it; addValueEventListener returns the listener it was
     * given.
     */
    private var roomListener: ValueEventListener? = null


    fun DatabaseListener() {


        roomListener = databaseReference?.child(database)?.child(connectionId)
            ?.addValueEventListener(object : ValueEventListener {


                override fun onDataChange(snapshot: DataSnapshot) {
                    // Each child whose key is neither my email nor one of listOfItems is taken as
                    // the opponent; if several match, the last one read wins. Example: children
                    // {my email, B, questions} yields B.
                    for (playerNode in snapshot.children) {
                        if (playerNode.key != myUser?.email.toString() && !listOfItems.contains(
                                playerNode.key
                            )
                        ) {
                            // Realtime Database returns whole numbers as Long, hence the Long
                            // casts followed by toInt; a missing level defaults to 1. Key, name,
                            // picture number and country come from the node, the other arguments
                            // are fixed values.
                            oppenent = User(

                                playerNode.key,
                                playerNode.child("player_name").value as String?,
                                10,
                                mutableListOf(),
                                (playerNode.child("profile_pic").value as Long).toInt(),
                                "",
                                if (playerNode.hasChild("level"))
                                    (playerNode.child("level").value as Long).toInt()
                                else 1,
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
                                playerNode.child("country").value as String?,
                                mutableListOf(),
                                mutableListOf(),
                                false,
                                "",
                                false,
                                false,
                                "",
                                10
                            )

                        }
                    }
                    // This listener fires on every change to the room until moveToNextScreen, so
                    // the question ids may be fetched more than once.
                    if (snapshot.hasChild("questions"))
                        startAddingQuestions2()
                    // The opponent's entry may not be in the room yet.
                    if (oppenent == null) return
                    friendName.text = oppenent?.userName.toString()
                    // Country codes found in repo.countriesMap are shown as the mapped text;
                    // unknown ones are shown as stored. The same rule applies to my own country
                    // below.
                    if (repo.countriesMap.containsKey(oppenent?.country.toString()))
                        friendCountry.text = repo.countriesMap[oppenent?.country.toString()] else
                        friendCountry.text = oppenent?.country.toString()

                    if (repo.countriesMap.containsKey(myUser?.country.toString())) currentUserCountry.text =
                        repo.countriesMap[myUser?.country] else
                        currentUserCountry.text = myUser?.country
                    friendLevel.text = "Level: ${oppenent?.level}"
                    currentUserName.text = myUser?.userName
                    currentUserLevel.text = "Level: ${myUser?.level}"
                    // Both pictures come from Preferences.mapIdToDrawable on each user's score
                    // field, cropped to 512×512 and drawn through one shared CircleTransform.
                    val transform = CircleTransform()
                    Picasso.get()
                        .load(Preferences.mapIdToDrawable(myUser!!.score)).transform(transform)
                        .resize(512, 512).centerCrop().into(currentUserPic)
                    Picasso.get()
                        .load(Preferences.mapIdToDrawable(oppenent!!.score))
                        .transform(transform).resize(512, 512).centerCrop()
                        .into(friendUserPic)
                }

                // Errors are ignored; the screen keeps what it shows and the timer still moves on
                // to the match.
                override fun onCancelled(error: DatabaseError) {
                }
            })

    }

    lateinit var categoImage: ImageView
    var firebaseDatabase: FirebaseDatabase? = null
    var databaseReference: DatabaseReference? = null
    lateinit var friendUserPic: ImageView
    lateinit var currentUserPic: ImageView
    lateinit var currentUserLevel: TextView
    lateinit var friendLevel: TextView
    lateinit var currentUserCountry: TextView
    lateinit var friendCountry: TextView
    lateinit var friendName: TextView
    lateinit var currentUserName: TextView
    var randomAudio: MediaPlayer? = null
    lateinit var random: TextView
    var myUser: User? = null
    var oppenent: User? = null
    /**
     * Number of spin steps done; suffleItems stops at 50 and nothing resets it.
     */
    internal var counter = 0

    var master = false // is the user who started the connection
    var robot = false
    var music = 0
    var coins = 0
    var connectionId = "" // connection id for firebase
    /**
     * Room keys that hold match data rather than players; DatabaseListener skips them when looking
     * for the opponent.
     */
    val listOfItems = arrayOf("questions", "currentQuestion", "bothAnswered", "player1_ans", "player2_ans")
    /**
     * Local category pool; its first entry is what each spin step shows and, after the onCreate
     * shuffle, the fallback result.
     */
    val randomQuestion =
        arrayOf("Sports","Films", "TV", "History", "Geography", "Animals","Science")

    /**
     * Shuffled separately from randomQuestion during the spin, so index 0 here is not tied to
     * index 0 there.
     */
    val randomQuestionImages =
        arrayOf(
            R.drawable.sports_ic_en,
            R.drawable.movies_ic_en,
            R.drawable.history_ic_en,
            R.drawable.geoghrapy_ic_en,
            R.drawable.scenice_ic_en,
            R.drawable.animals_ic_en,
            R.drawable.lete_ic_en
        )


    /**
     * Category the spin settles on: first the local shuffle's pick, then overwritten by the first
     * fetched question's category when that fetch completes.
     */
    var randomToServer= ""
    private var db: FirebaseFirestore? = null
    /**
     * Room parent node; stays connection2 when the fee matches no tier.
     */
    var database = "connection2"

    private var friends: Boolean = false

    private val viewModelJob = Job()
    /**
     * Coroutines from suffleItems run under this job on the main dispatcher.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main + viewModelJob)

    /**
     * Each call waits 90 ms off the main thread, counts a step, then on main shows the current
     * first category and image and reshuffles. It calls itself until counter reaches 50, so the
     * spin takes at least about 50 × 90 ms = 4.5 s. At step 50 it shows randomToServer with its
     * mapped image, stops the sound and shakes the image.
     */
    fun suffleItems() {
        uiScope.launch {
            withContext(Dispatchers.IO) {
                delay(90)
                counter++
                withContext(Dispatchers.Main) {
                    random.text = (randomQuestion[0])
                    randomQuestion.shuffle()
                    categoImage.setBackgroundResource(randomQuestionImages[0])
                    randomQuestionImages.shuffle()
                    // The final text is read from randomToServer at this moment, so a category
                    // fetched after this step is not shown.
                    if(counter == 50) {
                        random.text = randomToServer
                        categoImage.setBackgroundResource(mapTextToImage(randomToServer))
                        randomAudio?.stop()
                        shake(categoImage)
                    }
                    else suffleItems()
                }
            }
        }
    }


    /**
     * Matching is exact and case-sensitive; any name not listed gets general_ic_en.
     */
    internal fun mapTextToImage(randomToServer: String): Int {
        return when (randomToServer) {
            "Sports" ->  R.drawable.sports_ic_en
            "History" -> R.drawable.history_ic_en
            "Geography" -> R.drawable.geoghrapy_ic_en
            "Science" -> R.drawable.scenice_ic_en
            "Tv" -> R.drawable.tv_ic_en
            "Films" -> R.drawable.movies_ic
            "Animals" -> R.drawable.animals_ic_en
            else -> R.drawable.general_ic_en
        }
    }

    /**
     * Reads the question id list once with get() rather than a listener; failed reads are dropped.
     * Realtime Database returns number arrays as lists of Long, hence the cast.
     */
    fun startAddingQuestions2() {
        databaseReference?.child(database)?.child(connectionId)?.child("questions")?.ref?.get()
            ?.addOnCompleteListener {
                if (!it.isSuccessful) return@addOnCompleteListener
                val ids = it.result.value as List<Long>
                getQuestionsByIds(ids)
            }
    }

    /**
     * Looks the ids up in the local Room database through a ViewModel built by
     * getQuestionByIdFactory, and uses only the first result's category. Later calls get the same
     * ViewModel instance from this activity's store, so the factory's ids only take effect the
     * first time, and each call adds another observer tied to this activity's lifecycle.
     */
    private fun getQuestionsByIds(ids: List<Long>) {
        val db = AppDatabase.getInstance(applicationContext)
        val factory = getQuestionByIdFactory(db, ids)
        val model =
            ViewModelProviders.of(this, factory).get(getQuestionById::class.java)
        model.question.observe(this) {
            randomToServer = (it[0].category)
            Log.d("ssss", "getQuestionsByIds2: $randomToServer")

        }
    }
    internal fun shake(imageView: ImageView) {
        val shake = AnimationUtils.loadAnimation(this, R.anim.shake)
        imageView.startAnimation(shake)
    }

    /**
     * Sticky immersive mode: status and navigation bars are hidden, content is laid out behind
     * them, and a swipe shows them only briefly. Re-applied from onWindowFocusChanged and the
     * visibility listener.
     */
    private fun hideSystem(): Int {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

}
