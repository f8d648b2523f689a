/*
 * Shows the online challenge lobby: a scrollable column of stakes (50, 100, 500, 1000 and 2500
 * coins) plus a play-with-friend entry, scrolling to and pulsing the stake that suits the player's
 * coins and match count. The layout and the set of bound views depend on the "lng" preference, so
 * onCreate picks either initViews with initButtons or initViews2 with initButtons2, and those
 * pairs must stay matched. Each stake tap re-registers a Firebase Realtime Database connection
 * listener, reads the connection flag in myLiveData, checks the coin balance, and then either
 * starts the match activity chosen by returnIntent or shows a not-enough-coins dialog. A gift icon
 * appears once a rewarded interstitial ad loads and opens a confirmation dialog; a watched ad adds
 * 50 jewels to the signed-in user's Firestore document. The screen stays immersive because the
 * hideSystem flags are reapplied whenever the system bars come back.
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
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.quadarel.genius.PrepareMatch
import com.quadarel.genius.R
import com.quadarel.genius.database.AppDatabase
import com.quadarel.genius.database.AppExecutors
import com.quadarel.genius.database.JsonParsing
import com.quadarel.genius.database.Question
import com.quadarel.genius.database.User
import com.quadarel.genius.database.ViewModel
import com.quadarel.genius.dialogs.ExtraLifeDialgFragment
import com.quadarel.genius.helper.Preferences
import com.quadarel.genius.helper.Utils
import com.quadarel.genius.store.StoreActivity

/**
 * Implements the two button listener interfaces of ExtraLifeDialgFragment;
 * onLifePositiveButtonClicked and onLifeNegativeButtonClicked below handle the gift dialog's
 * answer.
 */
class OnlineMain : AppCompatActivity(),
    ExtraLifeDialgFragment.onNegativeClickListener,
    ExtraLifeDialgFragment.onPositiveClickListenerHelper {
    /**
     * Stake views are lateinit and bound by initViews or initViews2. dubai and genius are bound
     * only by initViews, so code on the English path must not touch them or it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var playWithFriend: ImageView
    lateinit var Giza: ImageView
    lateinit var Bierut: ImageView
    lateinit var reyad: ImageView
    lateinit var dubai: ImageView
    lateinit var genius: ImageView
    /**
     * Holds the view picked by the last smoothScroll call; animationLoop's repeats pulse this
     * field, not the argument they started with.
     */
    lateinit var imageView: ImageView
    lateinit var back: ImageView
    lateinit var scrollView: ScrollView
    lateinit var gift: ImageView
    /**
     * Read from the launching intent ("total_coins", "matches") and only read afterwards, by the
     * scroll choice and by every stake's coin check.
     */
    var totalCoins = 0
    var matches = 0
    private var email: String? = null
    private var myDialog: Dialog? = null
    private var hideView: View? = null
    private var setting: ImageView? = null
    /**
     * Non-null only between a successful load and the ad's dismissal or show failure; the gift
     * click uses it as the "ad ready" test.
     */
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    /**
     * Placeholder user until a play-with-friend tap replaces it with the object saved in
     * preferences under "user".
     */
    private var MyUser: User =
        User(
            "", "", 1000, null, 0,
            "", 0, 0, 0,
            0, 0, 0, 0,
            0,
            0, 0, 100, "", null,
            null, true, "", false, false, "", 0
        )
    /**
     * Chooses which of the two ad unit ids loadAd passes to the load request; false picks
     * rewardedRealId.
     */
    var test = false
    var rewardedTestId = "ca-app-pub-3940256099942544/5354046379"
    var rewardedRealId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    var rewardedId: String = ""
    var TAG = "onlineMain"
    private var mDb: AppDatabase? = null
    private var extraLifeDialgFragment: ExtraLifeDialgFragment? = null
    private var mAuth: FirebaseAuth = FirebaseAuth.getInstance()
    private var db: FirebaseFirestore? = null
    private var userRef: DocumentReference? = null
    /**
     * Set after the first successful jewel increment, so later rewards shown on this activity
     * instance add nothing more.
     */
    var rewardAdded = false
    private var questionList: List<Question> = ArrayList()
    /**
     * Shared by every insetToDatabase observation run: once a batch passes index 250 it turns
     * false, and later runs still loop but insert nothing.
     */
    var updated = true

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Regaining focus, as after a dialog or ad closes, reapplies the immersive flags the
        // system may have cleared.
        if (hasFocus) hideView!!.systemUiVisibility = hideSystem()
    }

    private var currentQ = 0
    /**
     * Starts false, so a tap before the first connection callback shows the internet toast; only
     * the listener in checkFirebaseNetworkStatus writes it.
     */
    val myLiveData = MutableLiveData<Boolean>(false)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, which is why the window is
        // configured before the layout is chosen.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        hideView = window.decorView
        // As soon as the system bars become visible again, the hide mask is restored.
        hideView!!.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) hideView!!.systemUiVisibility = hideSystem()
        }
        Preferences.setLang(this);
        val lang: String = Preferences.getPref("lng", this).toString()
        // Only the exact value "EN" selects the English layout with its reduced set of stakes;
        // every other value uses the full layout.
        if (lang == "EN") {
            setContentView(R.layout.activity_online_main_en)
            initViews2()
        } else {
            setContentView(R.layout.activity_online_main)
            initViews()
        }
        // With no extras both stay 0, which sends smoothScroll to the Giza branch because matches
        // < 2.
        totalCoins = intent.getIntExtra("total_coins", 0)
        matches = intent.getIntExtra("matches", 0)

        // Registering the listener here gives myLiveData a chance to hold a result before the
        // first tap.
        checkFirebaseNetworkStatus()

    }

    private fun initViews() {
        playWithFriend = findViewById(R.id.play_with_friend)
        Giza = findViewById(R.id.Giza)
        Bierut = findViewById(R.id.bierut)
        reyad = findViewById(R.id.reyad)
        dubai = findViewById(R.id.dubai)
        genius = findViewById(R.id.genis)
        back = findViewById(R.id.backButton)
        scrollView = findViewById(R.id.scroll)
        gift = findViewById(R.id.gift)

        // Scrolling is queued through Utils.delay rather than run inline; smoothScroll reads each
        // view's y position to decide how far to scroll.
        Utils.delay(1) { smoothScroll() }
        // Besides arming the gift, this path runs initDB through initAdMob, so userRef is set up
        // here.
        ShowDialogAd()

        initButtons()

    }


    /**
     * Checks the branches top to bottom and takes the first true one: fewer than two matches
     * always means Giza, otherwise the highest stake the coins cover. Example: 5 matches and 700
     * coins skip the 2500 and 1000 branches and land on reyad. The view's y inside the scroll
     * content is used as a relative smoothScrollBy distance from the current position.
     */
    private fun smoothScroll() {
        var targetY = 0


        when (true) {

            (matches < 2) -> {
                targetY = Giza.y.toInt()
                imageView = Giza
            }
            (totalCoins >= 2500) -> {
                targetY = genius.y.toInt()
                imageView = genius
            }
            (totalCoins >= 1000) -> {
                targetY = dubai.y.toInt()
                imageView = dubai
            }
            (totalCoins >= 500) -> {
                targetY = reyad.y.toInt()
                imageView = reyad
            }
            (totalCoins >= 100) -> {
                targetY = Bierut.y.toInt()
                imageView = Bierut
            }
            (totalCoins >= 50) -> {
                targetY = Giza.y.toInt()
                imageView = Giza
            }
            else -> imageView = playWithFriend
        }

        scrollView.isSmoothScrollingEnabled = true
        scrollView.smoothScrollBy(0, targetY)
        animationLoop(imageView)


    }

    /**
     * Variant for the English layout: same order of checks but stops at reyad, since dubai and
     * genius are never bound there. Example: 4 matches and 3000 coins pick reyad.
     */
    private fun smoothScroll2() {
        var targetY = 0


        when (true) {

            (matches < 2) -> {
                targetY = Giza.y.toInt()
                imageView = Giza
            }
            (totalCoins >= 500) -> {
                targetY = reyad.y.toInt()
                imageView = reyad
            }
            (totalCoins >= 100) -> {
                targetY = Bierut.y.toInt()
                imageView = Bierut
            }
            (totalCoins >= 50) -> {
                targetY = Giza.y.toInt()
                imageView = Giza
            }
            else -> imageView = playWithFriend
        }

        scrollView.isSmoothScrollingEnabled = true
        scrollView.smoothScrollBy(0, targetY)
        animationLoop(imageView)


    }

    /**
     * One-shot shake, used to draw attention to the gift when an ad has loaded.
     */
    private fun shake(imageView: ImageView) {
        val animation = AnimationUtils.loadAnimation(this, R.anim.shake)
        imageView.startAnimation(animation)
    }

    /**
     * Waits 1000 ms, scales up, waits 1010 ms, scales down and starts over, so one pulse cycle
     * takes about 2010 ms.
     */
    private fun animationLoop(imageView: ImageView) {
        Utils.delayInMills(1000) {
            val animation =
                AnimationUtils.loadAnimation(this, R.anim.scale_up_focus)
            val animation2 =
                AnimationUtils.loadAnimation(this, R.anim.scale_down_focus)
            imageView.startAnimation(animation)
            Utils.delayInMills(1010) {
                imageView.startAnimation(animation2)
                // The pulse goes on while the lobby lives.
                if (!isDestroyed) animationLoop(this.imageView)
            }
        }
    }

    private fun initButtons() {
        playWithFriend.setOnClickListener {
            checkFirebaseNetworkStatus()
            // The flag read here is whatever the most recent connection callback stored; the
            // listener just registered reports later, asynchronously.
            if (myLiveData.value == true) {
                val i = Intent(this, PrepareMatch::class.java)
                // Reloads the saved user so its friend list can go to PrepareMatch together with
                // the coin balance and the mute extra.
                MyUser = Preferences.getSavedObjectFromPreference(
                    this, "mPreference", "user", User::class.java
                ) as User
                Log.d("OnlineMain", "initButtons: " + MyUser.email)

                val friends = MyUser.friends as ArrayList<String?>

                i.putStringArrayListExtra("friends", friends)
                i.putExtra("my_coins", totalCoins)
                i.putExtra("mute", intent.getIntExtra("mute", 0))
                startActivity(i)
            } else
                Toast.makeText(this, getString(R.string.check_internet), Toast.LENGTH_LONG).show()
        }

        Giza.setOnClickListener {

            checkFirebaseNetworkStatus()
            if (myLiveData.value == true) {
                // Each stake button enforces the same threshold smoothScroll uses for it and
                // passes the stake as the "coins" extra; failing the check opens the store prompt
                // with that amount.
                if (totalCoins >= 50) {
                    val i = returnIntent()
                    i.putExtra("coins", 50)
                    startActivity(i)
                } else showDialogNotEnough(50)
            } else
                Toast.makeText(this, getString(R.string.check_internet), Toast.LENGTH_LONG).show()
        }

        Bierut.setOnClickListener {

            checkFirebaseNetworkStatus()
            if (myLiveData.value == true) {
                if (totalCoins >= 100) {
                    val i = returnIntent()

                    i.putExtra("coins", 100)
                    startActivity(i)
                } else {
                    showDialogNotEnough(100)
                }
            } else
                Toast.makeText(this, getString(R.string.check_internet), Toast.LENGTH_LONG).show()
        }

        reyad.setOnClickListener {

            checkFirebaseNetworkStatus()
            if (myLiveData.value == true) {
                if (totalCoins >= 500) {
                    val i = returnIntent()
                    i.putExtra("coins", 500)
                    startActivity(i)
                } else {
                    showDialogNotEnough(500)
                }
            } else
                Toast.makeText(this, getString(R.string.check_internet), Toast.LENGTH_LONG).show()
        }

        dubai.setOnClickListener {

            checkFirebaseNetworkStatus()
            if (myLiveData.value == true) {
                if (totalCoins >= 1000) {
                    val i = returnIntent()
                    i.putExtra("coins", 1000)
                    startActivity(i)

                } else {
                    showDialogNotEnough(1000)
                }
            } else
                Toast.makeText(this, getString(R.string.check_internet), Toast.LENGTH_LONG).show()
        }

        genius.setOnClickListener {

            checkFirebaseNetworkStatus()
            if (myLiveData.value == true) {
                if (totalCoins >= 2500) {
                    val i = returnIntent()
                    i.putExtra("coins", 2500)
                    startActivity(i)
                } else {
                    showDialogNotEnough(2500)
                }
            } else
                Toast.makeText(this, getString(R.string.check_internet), Toast.LENGTH_LONG).show()
        }

        // The second startAnimation replaces the first on the same view before leaving through
        // onBackPressed.
        back.setOnClickListener {
            val animation = AnimationUtils.loadAnimation(this, R.anim.scale_up)
            val animation2 =
                AnimationUtils.loadAnimation(this, R.anim.scale_down)
            back.startAnimation(animation)
            back.startAnimation(animation2)
            onBackPressed()
        }
    }

    /**
     * Builds a new dialog on every call and overwrites myDialog. The text joins need_to, the stake
     * and coins_to_enter, so stake 500 yields need_to + "500" + coins_to_enter. The exit button
     * dismisses it and opens StoreActivity.
     */
    private fun showDialogNotEnough(coins: Int) {
        myDialog = Dialog(this)
        myDialog?.setContentView(R.layout.no_enough_coins)
        myDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val coinsText = myDialog!!.findViewById<TextView>(R.id.coins)
        coinsText.text = (getString(R.string.need_to) + coins + getString(R.string.coins_to_enter))
        val exit = myDialog?.findViewById<View>(R.id.exit) as Button
        exit.setOnClickListener {
            myDialog?.dismiss()
            startActivity(Intent(this, StoreActivity::class.java))
        }
        myDialog?.show()
    }


    /**
     * Starts ad loading and arms the gift. A tap opens the dialog only while an ad is loaded, and
     * this is the only path in this class that opens that dialog.
     */
    private fun ShowDialogAd() {
        initAdMob()
        gift.setOnClickListener {
            if (rewardedInterstitialAd != null) {
                startExtraLifeDialog()
            }
        }
    }


    private fun startExtraLifeDialog() {
        // The fragment gets "jewels" as its argument; the jewel increment itself happens in
        // onLifePositiveButtonClicked.
        extraLifeDialgFragment = ExtraLifeDialgFragment.newInstance("jewels")
        extraLifeDialgFragment?.show(supportFragmentManager, "")
    }

    /**
     * Firestore references are prepared before MobileAds starts, and loadAd runs in the
     * initialization-complete callback.
     */
    private fun initAdMob() {
        initDB()
        MobileAds.initialize(
            this@OnlineMain
        ) { loadAd() }
    }

    /**
     * userRef points at users/{uid} only while someone is signed in; otherwise it stays null and
     * the reward update is skipped.
     */
    private fun initDB() {
        mAuth = FirebaseAuth.getInstance()
        db = FirebaseFirestore.getInstance()
        val user = mAuth.currentUser

        val id: String? = user?.uid
        userRef =
            if (user != null && id != null) db!!.collection("users").document(id) else null
    }


    /**
     * On success stores the ad, shows and shakes the gift and attaches the full-screen callbacks;
     * on failure the field stays null and the gift keeps its layout visibility. Within this class
     * loadAd runs only from initAdMob, so a used ad is not replaced here.
     */
    fun loadAd() {
        rewardedId = if (test) {
            rewardedTestId
        } else {
            rewardedRealId
        }

        val adRequest = AdRequest.Builder().build()

        RewardedInterstitialAd.load(/*Context*/ this,  /*RewardAdUnitId*/rewardedId,  /*Request*/
            adRequest, object : RewardedInterstitialAdLoadCallback() {
                override fun onAdLoaded(rewardedAd: RewardedInterstitialAd) {
                    Log.d(TAG, "Ad was loaded.")
                    rewardedInterstitialAd = rewardedAd
                    gift.visibility = View.VISIBLE
                    shake(gift)
                    initReward()

                }


                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, adError.toString())
                    rewardedInterstitialAd = null

                }
            })
    }

    /**
     * Dropping the ad after dismissal or a show failure makes later gift taps do nothing, because
     * ShowDialogAd checks for null.
     */
    private fun initReward() {
        rewardedInterstitialAd?.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    // Called when ad shows the full screen content.
                    Log.d(TAG, "Ad showed fullscreen content.")
                }

                override fun onAdDismissedFullScreenContent() {
                    // Called when ad dismisses full screen content.
                    Log.d(TAG, "Ad dismissed fullscreen content.")
                    rewardedInterstitialAd = null
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when ad fails to show full screen content.
                    Log.e(TAG, "Ad failed to show fullscreen content.")
                    rewardedInterstitialAd = null
                }

                override fun onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log.d(TAG, "Ad recorded an impression.")
                }

                override fun onAdClicked() {
                    // Called when ad is clicked.
                    Log.d(TAG, "Ad was clicked.")
                }
            }

    }

    /**
     * The lambda passed to show is the reward callback. FieldValue.increment adds 50 on the server
     * side, and rewardAdded is set only once that write succeeds, so a failed write leaves room
     * for another attempt; with no signed-in user nothing is written.
     */
    override fun onLifePositiveButtonClicked() {
        rewardedInterstitialAd!!.show(this) {
            Log.d(TAG, "onUserEarnedReward: ")

            if (!rewardAdded)
                userRef?.update("jewels", FieldValue.increment(50L))
                    ?.addOnSuccessListener { rewardAdded = true }
        }
    }

    /**
     * Declining needs no action; the loaded ad stays available for a later gift tap.
     */
    override fun onLifeNegativeButtonClicked() {

    }

    /**
     * Kept as fields so the previous listener can be removed before a new one is added, and again
     * in onPause.
     */
    var connectedRef: DatabaseReference? = null
    var valueEventListener: ValueEventListener? = null

    /**
     * Stops connection updates while paused; nothing re-registers on resume, so myLiveData keeps
     * its last value until the next tap calls checkFirebaseNetworkStatus.
     */
    override fun onPause() {
        super.onPause()
        if (valueEventListener != null) connectedRef?.removeEventListener(valueEventListener!!)

    }

    /**
     * Listens on .info/connected, the Realtime Database path that reports whether this client is
     * connected, and mirrors each report into myLiveData; a missing value counts as false.
     * onCancelled leaves the last stored value untouched.
     */
    fun checkFirebaseNetworkStatus() {
        // Each tap checks again: the listener of the previous check goes first.
        if (valueEventListener != null) connectedRef?.removeEventListener(valueEventListener!!)
        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected")
        valueEventListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val connected = snapshot.getValue(Boolean::class.java)?:false
                if (connected) {
                    myLiveData.value = connected
                } else {
                    myLiveData.value = connected
                }
            }

            override fun onCancelled(error: DatabaseError) {
            }
        }
        connectedRef?.addValueEventListener(valueEventListener!!)
    }

    // Copies a batch of parsed questions into the local database, based on the stored question count.
    fun insetToDatabase() {


        // The parser built with argument 1 supplies the questions, and the view model's count
        // decides where in that list copying starts.
        val jsonParsing = JsonParsing(this.applicationContext, 1)

        val mDb = AppDatabase.getInstance(this.applicationContext)

        questionList = jsonParsing.questionList

        val mainViewModel = ViewModelProviders.of(this)[ViewModel::class.java]

        val currentQuestion = mainViewModel.count

        // Runs again each time the count changes, and each run starts a new background loop on the
        // disk executor.
        currentQuestion.observe(this) { integer ->
            currentQ = integer


            Log.d(TAG, "insetToDatabase: $currentQ")

            // Only counts below 8190 trigger a batch, and the start index is the count minus 7900.
            // Example: count 8000 starts at 100 and, with a long enough list, inserts indices 100
            // through 251 (152 rows), since the row at 251 is inserted before the x > 250 check
            // breaks.
            if (currentQ < 8190) {
                var x = currentQ - 7900
                AppExecutors.getInstance().diskIO().execute {

                    Log.d(TAG, "insetToDatabase2: $x  ${questionList.size}")

                    // The loop also ends 10 entries short of the list's end, even when index 250
                    // has not been passed.
                    while (x < questionList.size - 10) {

                        if (updated) {
                            mDb.questionDao().insert(questionList[x])
                        }

                        if (x > 250) {
                            updated = false

                            break
                        }

                        x += 1
                    }
                }


            }
        }


    }


    /**
     * Binds only the stakes up to reyad, which is why it must be paired with smoothScroll2 and
     * initButtons2, neither of which touches dubai or genius.
     */
    private fun initViews2() {
        playWithFriend = findViewById(R.id.play_with_friend)
        Giza = findViewById(R.id.Giza)
        Bierut = findViewById(R.id.bierut)
        reyad = findViewById(R.id.reyad)
        back = findViewById(R.id.backButton)
        scrollView = findViewById(R.id.scroll)
        gift = findViewById(R.id.gift)

        Utils.delay(1) { smoothScroll2() }
        ShowDialogAd()
        initButtons2()


    }

    private fun initButtons2() {
        // On this path play-with-friend only re-checks the connection and shows a notice; it never
        // starts PrepareMatch.
        playWithFriend.setOnClickListener {
            checkFirebaseNetworkStatus()
            Toast.makeText(this, "This feature still under development", Toast.LENGTH_LONG).show()}

        Giza.setOnClickListener {

            checkFirebaseNetworkStatus()
            if (myLiveData.value == true) {
                if (totalCoins >= 50) {
                    val i = returnIntent()
                    i.putExtra("coins", 50)
                    startActivity(i)
                } else showDialogNotEnough(50)
            } else
                Toast.makeText(this, "يجب ان تكون متصل بالانترنت لدخول التحدي", Toast.LENGTH_LONG).show()
        }

        Bierut.setOnClickListener {

            checkFirebaseNetworkStatus()
            if (myLiveData.value == true) {
                if (totalCoins >= 100) {
                    val i = returnIntent()

                    i.putExtra("coins", 100)
                    startActivity(i)
                } else {
                    showDialogNotEnough(100)
                }
            } else
                Toast.makeText(this, "يجب ان تكون متصل بالانترنت لدخول التحدي", Toast.LENGTH_LONG).show()
        }

        reyad.setOnClickListener {

            checkFirebaseNetworkStatus()
            if (myLiveData.value == true) {
                if (totalCoins >= 500) {
                    val i = returnIntent()
                    i.putExtra("coins", 500)
                    startActivity(i)
                } else {
                    showDialogNotEnough(500)
                }
            } else
                Toast.makeText(this, "يجب ان تكون متصل بالانترنت لدخول التحدي", Toast.LENGTH_LONG).show()
        }

        back.setOnClickListener {
            val animation = AnimationUtils.loadAnimation(this, R.anim.scale_up)
            val animation2 =
                AnimationUtils.loadAnimation(this, R.anim.scale_down)
            back.startAnimation(animation)
            back.startAnimation(animation2)
            onBackPressed()
        }
    }

    /**
     * Re-reads the language so the match activity follows the current preference, and forwards the
     * mute extra (0 if absent); callers add the stake as "coins".
     */
    fun returnIntent(): Intent {
        Preferences.setLang(this)
        val lang: String = Preferences.getPref("lng", this).toString()
        return (if (lang == "EN")
            Intent(this, OnlineActivityEn::class.java)
        else
            Intent(this, OnlineActivity::class.java)).putExtra("mute", intent.getIntExtra("mute", 0))
    }
    /**
     * Combines layout-stable, hide-navigation and fullscreen flags with IMMERSIVE_STICKY, so bars
     * swiped in hide again on their own; both onWindowFocusChanged and the visibility listener in
     * onCreate reapply this mask.
     */
    private fun hideSystem(): Int {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN
    }
}
