/*
 * Hosts the challenges screen. onCreate opens the challenges database, puts the question list from
 * JsonParsingCAdapter into repo.challengeList, initializes ads, loads a banner into the top-level
 * mAdView and shows ChallengesFragment. insertchallenges seeds the database by observing a stored
 * count from ViewModelC and, while that count is under 49, inserting questions from JsonParsingC
 * on the disk executor, starting at the index equal to the count.
 */
package com.quadarel.genius.challenges

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.quadarel.genius.Fragments.ChallengesFragment
import com.quadarel.genius.R
import com.quadarel.genius.database.AppExecutors
import com.quadarel.genius.database.challenges.AppDatabaseC
import com.quadarel.genius.database.challenges.JsonParsingC
import com.quadarel.genius.database.challenges.JsonParsingCAdapter
import com.quadarel.genius.database.challenges.QuestionC
import com.quadarel.genius.database.challenges.ViewModelC
import com.quadarel.genius.online.repo

class ChallengesActivity : AppCompatActivity() {

    private var currentQ = 0
    private var Deffreence = 0
    private var storedCount: Int = 0
    private  var jsonParsing2 : JsonParsingC?=null
     var questionCList: List<QuestionC> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store)

        AppDatabaseC.getInstance(this)
        var jsonParsing = JsonParsingCAdapter(this)
        repo.challengeList = jsonParsing.questionList


        MobileAds.initialize(this) {}

        MobileAds.initialize(this) {}

        // mAdView is a top-level lateinit, so it must be assigned here before loadAd; reading it
        // earlier throws UninitializedPropertyAccessException.
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // commitAllowingStateLoss lets the replace go through even after state is saved, but the
        // transaction can be lost on restore.
        supportFragmentManager.beginTransaction()
            .replace(R.id.root_container, ChallengesFragment())
            .commitAllowingStateLoss()


    }

    fun insertchallenges(){
        jsonParsing2 = JsonParsingC(applicationContext)
         questionCList = jsonParsing2!!.questionList
        val db = AppDatabaseC.getInstance(
            this)
        val viewModel = ViewModelProviders.of(this).get( ViewModelC::class.java)
        // The block runs again on every emission of the count.
        viewModel.count.observe(this){
            storedCount = it
            if(storedCount<49){
                Deffreence=questionCList.size-currentQ
                AppExecutors.getInstance().diskIO().execute {

                    // Starting at the stored count skips rows already present: with 60 questions
                    // and a count of 10, indices 10 to 59 are inserted.
                    var x=storedCount
                    while (storedCount < questionCList.size-1) {

                        if (x < questionCList.size)  {

                            db.questionDao().insert(questionCList[x])
                            Log.i("testDb",questionCList[x].text+" "+questionCList[x].questionId)

                        }
                        // storedCount does not change inside the loop, so this break is what ends
                        // it: with 60 questions, x reaches 60 and stops here.
                        if(x> questionCList.size-1){
                            break
                        }
                        x++

                    }

                }


            }
        }

    }




}
