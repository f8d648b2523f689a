package com.quadarel.genius.store

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.quadarel.genius.Fragments.StoreFragment
import com.quadarel.genius.R

/** The store on a screen of its own, opened from the online lobby when coins run short. */
class StoreActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store)
        supportFragmentManager.beginTransaction()
            .replace(R.id.root_container, StoreFragment())
            .commit()
    }
}
