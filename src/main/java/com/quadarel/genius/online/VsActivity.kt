/*
 * Shows a pre-match versus screen, charges the match stake and then hands off to the match screen.
 * onCreate reads the room, mode and stake from the intent and loads the saved user. It then picks
 * a Realtime Database branch from the app language and the stake, and deducts the stake from the
 * user's Firestore coin total. A listener on that branch's room node finds the opponent's entry
 * and fills both player cards. After Utils.delay(6) the activity starts the match activity with
 * the same extras, detaches the listener and finishes its task.
 */
package com.quadarel.genius.online

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.quadarel.genius.R
import com.quadarel.genius.database.User
import com.quadarel.genius.helper.CircleTransform
import com.quadarel.genius.helper.Preferences
import com.quadarel.genius.helper.Utils
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation
import java.io.Serializable
import java.util.ArrayList

class VsActivity : AppCompatActivity() {
    var firebaseDatabase: FirebaseDatabase? = null
    lateinit var currentUserName: TextView
    lateinit var currentUserPic: ImageView
    lateinit var friendName: TextView
    lateinit var friendUserPic: ImageView
    lateinit var currentUserCountry: TextView
    lateinit var friendCountry: TextView
    lateinit var currentUserLevel: TextView
    lateinit var friendLevel: TextView
    var MyUser: User? = null
    var oppenent: User? = null
    private var hideView: View? = null
    var master = false
    var Robot = false
    /**
     * Branch under the database root that holds the room; it stays "connection2" unless coins
     * equals one of the five stake tiers.
     */
    var database:String ="connection2"
    var connectionId =""
    var music=0
    var coins=0
    /**
     * When true and coins matches no tier, the stake is read from the "money" extra instead.
     */
    private var friends =false
    private var db: FirebaseFirestore? = null
    /**
     * Set only inside the Firestore success callback, so it turns true after the deduction has
     * been written.
     */
    private var subTractHappen =false
    /**
     * Keys under a room node that hold game state rather than players; the room listener skips
     * them when looking for the opponent.
     */
    val listOfItems = arrayOf("questions","currentQuestion","bothAnswered","player1_ans","player2_ans")
    var databaseReference: DatabaseReference?=null

    /**
     * Immersive mode is cleared when the window loses focus, so it is applied again whenever focus
     * returns.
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
        // Re-hides the bars whenever the system reports them visible again, for example after a
        // swipe from the edge.
        hideView!!.setOnSystemUiVisibilityChangeListener { visibility: Int ->
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE ){
                hideView!!.systemUiVisibility = hideSystem()
            }}
        setContentView(R.layout.activity_vs)
        music = intent.getIntExtra("mute",0)
        master = intent.getBooleanExtra("master", false)
        Robot = intent.getBooleanExtra("robot", false)
        // A missing "roomId" extra becomes the text "null" through toString.
        connectionId = intent.getStringExtra("roomId").toString()
        friends = intent.getBooleanExtra("friends",false)
        coins = intent.getIntExtra("coins",0)
        // initViews must run first because subTractCoins needs db and DatabaseListener needs
        // databaseReference.
        initViews()
        repo.hashMapSetValues()
        // Expects a User saved under "mPreference"/"user"; its email keys both the Firestore
        // document and the check for the player's own room entry.
        MyUser = Preferences.getSavedObjectFromPreference(this,"mPreference","user", User::class.java) as User
        if (Preferences.getPref("lng",this) == "EN"){
            setDatabaseEn()
        }else setDatabaseAr()
        animation()
        DatabaseListener()
        Utils.delay(6){moveToNextScreen()}
    }
    /**
     * Maps the stake to the branch name and charges it. For example, coins 500 selects "level3New"
     * and deducts 500. In a friends match with coins 0 and money 200, the branch stays
     * "connection2" and 200 is deducted.
     */
    private fun setDatabaseAr(){
        if (coins == 50){
            database ="easyNew"
            subTractCoins()
        }else if (coins == 100){
            database ="level2New"
            subTractCoins()
        }else if (coins == 500){
            database ="level3New"
            subTractCoins()
        }else if (coins == 1000){
            database ="level4New"
            subTractCoins()
        }else if (coins == 2500){
            database ="level5New"
            subTractCoins()
        } else if (friends){
            coins = intent.getIntExtra("money",0)
            if (coins > 0){
                subTractCoins()
            }
        }
    }

    /**
     * Same tiers as setDatabaseAr, with the English branch names.
     */
    private fun setDatabaseEn() {
        if (coins == 50){
            database ="easyEn"
            subTractCoins()
        }else if (coins == 100){
            database ="level2En"
            subTractCoins()
        }else if (coins == 500){
            database ="level3En"
        subTractCoins()
        }else if (coins == 1000){
            database ="level4En"
            subTractCoins()
        }else if (coins == 2500){
            database ="level5En"
            subTractCoins()
        } else if (friends){
            coins = intent.getIntExtra("money",0)
            if (coins > 0){
                subTractCoins()
            }
        }
    }

    /**
     * Decrements total_coins by the stake through FieldValue.increment, so the server applies it
     * atomically. If db or the email path is null, nothing is sent.
     */
    private fun subTractCoins(){
        if (!subTractHappen){
            val docRef: DocumentReference? = db?.collection("user_details")?.document(MyUser?.email.toString())
            docRef?.update("total_coins", FieldValue.increment(-coins.toLong()))?.addOnSuccessListener {
                subTractHappen =true
            }
        }
    }

    private fun animation() {
        val slideDown = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom)
        val slideUp = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top)
        val myCard = findViewById<CardView>(R.id.frame_me)
        val opponentCard = findViewById<CardView>(R.id.frame_op)
        myCard.startAnimation(slideDown)
        opponentCard.startAnimation(slideUp)
    }

    private fun initViews() {
        firebaseDatabase = FirebaseDatabase.getInstance()
        db = FirebaseFirestore.getInstance()
        // Root reference; the room lives at root/database/connectionId.
        databaseReference = firebaseDatabase!!.getReferenceFromUrl("https://quiz-app-rtdb.example/")
        currentUserName = findViewById(R.id.first_player_name)
        friendName = findViewById(R.id.first_player_name2)
        currentUserCountry = findViewById(R.id.first_player_country)
        friendCountry = findViewById(R.id.first_player_country2)
        currentUserLevel = findViewById(R.id.first_player_level)
        friendLevel = findViewById(R.id.first_player_level2)
        currentUserPic = findViewById(R.id.currentPlayer_pic)
        friendUserPic = findViewById(R.id.currentPlayer_pic2)
    }

    /**
     * Chooses the English or default match activity from the "lng" preference and forwards the
     * room, mute, robot, coins and friends extras.
     */
    private fun moveToNextScreen() {
        var intent = Intent(this, OnlineMatchActivity::class.java)
        if (Preferences.getPref("lng",this) == "EN"){
            intent = Intent(this, OnlineMatchActivityEn::class.java)
        }
        intent.putExtra("roomId",connectionId)
        intent.putExtra("mute",music)
        // "master" is only put when true, so the receiver gets its own default otherwise.
        if (master) {
            intent.putExtra("master", true)
        }
        intent.putExtra("robot",Robot)
        intent.putExtra("coins",coins)
        intent.putExtra("friends",friends)
        // Passes the opponent's level, or null if the listener never found an opponent before the
        // delay ran out.
        intent.putExtra("robot_level", oppenent?.level as Serializable?)
        // The clear-task flags plus finishAffinity remove this screen from the back stack, so Back
        // cannot return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // The room keeps changing during the match; this screen no longer shows it.
        roomListener?.let { databaseReference?.child(database)?.child(connectionId)?.removeEventListener(it) }
        startActivity(intent)
        ActivityCompat.finishAffinity(this)
    }
    private var roomListener: ValueEventListener? = null
    /**
     * Keeps listening on the room node; every change rescans all children and redraws both cards.
     */
    fun DatabaseListener()
    {
        roomListener = databaseReference?.child(database)?.child(connectionId)?.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                var level =0
                for (item in snapshot.children)
                {
                    // A child counts as the opponent when its key is neither the user's email nor
                    // a game-state key; if several match, the last one read wins.
                    if(item.key != MyUser?.email.toString() && !listOfItems.contains(item.key))
                    {
                        if(item.hasChild("level"))
                        {
                            // The Realtime Database returns whole numbers as Long, so the level is
                            // narrowed to Int. A missing level falls back to 1.
                            level = (item.child("level").value as Long).toInt()
                        }
                        else
                        {
                            level =1
                        }
                        // Only the key, player_name, profile_pic, level and country come from the
                        // snapshot; every other constructor argument is a fixed default.
                        oppenent = User(item.key,item.child("player_name").value as String?,10, ArrayList(),(item.child("profile_pic").value as Long).toInt(),"",level, 0, 0
                            ,0,0,0,0,0,0,0,0, item.child("country").value as String?,
                            ArrayList(), ArrayList(), false, "",
                            false, false, "",10
                        )
                    }
                }
                // The opponent's entry may not be in the room yet.
                if (oppenent == null) return
                friendName.text = oppenent?.userName.toString()
                // Country values found as keys in repo.countriesMap are shown as their mapped
                // text; any other value is shown as it is.
                if (repo.countriesMap.containsKey(oppenent?.country.toString())){
                    friendCountry.text = repo.countriesMap[oppenent?.country.toString()]
                }
                else{
                    friendCountry.text = oppenent?.country.toString()
                }
                if (repo.countriesMap.containsKey(MyUser?.country.toString())){
                    currentUserCountry.text = repo.countriesMap[MyUser?.country]
                }
                else{
                    currentUserCountry.text = MyUser?.country
                }
                friendLevel.text =getString(R.string.level)+oppenent?.level
                currentUserName.text = MyUser?.userName
                currentUserLevel.text =getString(R.string.level)+MyUser?.level
                val transformation: Transformation = CircleTransform()
                // Both avatars come from each user's score through Preferences.mapIdToDrawable,
                // cropped to 512×512 and drawn as a circle.
                Picasso.get().load(Preferences.mapIdToDrawable(MyUser!!.score)).transform(transformation).resize(512, 512).centerCrop().into(currentUserPic)
                Picasso.get().load(Preferences.mapIdToDrawable(oppenent!!.score)).transform(transformation).resize(512, 512).centerCrop().into(friendUserPic)
            }
            // Errors are ignored, so the opponent card keeps its layout defaults and the timed
            // move to the match still happens.
            override fun onCancelled(databaseError: DatabaseError) {}
        })
    }
    /**
     * Hides the status and navigation bars in sticky immersive mode and keeps the layout stable,
     * so the content does not shift when the bars are swiped back in briefly.
     */
    private fun hideSystem(): Int {
        return (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}
