/*
 * Shows a fullscreen category-picker screen in which each of the first nine category images opens
 * LivesChallenge. It chooses the English layout or the default layout from the stored "lng"
 * preference. It passes on the "mute" value it was launched with and the "ads" value from its own
 * launching intent. The system bars are kept hidden in two ways: a visibility listener on the
 * decor view re-hides them whenever they become visible, and onWindowFocusChanged re-hides them
 * each time the window regains focus. Both paths rely on hideView being assigned early in
 * onCreate.
 */
package com.quadarel.genius;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadarel.genius.QuizActivites.LivesChallenge;
import com.quadarel.genius.helper.Preferences;

import java.util.Objects;

public class Category extends AppCompatActivity{
    ImageView select1,select2,select3,select4,select5,select6,select7,select8,select9,select10,back;
    TextView Chose;
    int MusicTrigger;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature below must come before setContentView, or Android throws an
        // AndroidRuntimeException, so this setup stays above the layout choice.
        Preferences.Companion.setLang(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN hides the status bar at the window level, separately from the system UI
        // flags applied through hideView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideView = getWindow().getDecorView();
        // When the user swipes the bars back, the visibility reported is SYSTEM_UI_FLAG_VISIBLE
        // (0), and the listener immediately reapplies the hiding flags.
        hideView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if(visibility==View.SYSTEM_UI_FLAG_VISIBLE)
                    hideView.setSystemUiVisibility(hideSystem());
            }
        });
        // Objects.equals is null-safe, so a missing "lng" preference simply selects the default
        // layout.
        if (Objects.equals(Preferences.Companion.getPref("lng", Category.this),"EN")) {
            setContentView(R.layout.activity_category_en);
        }else {
            setContentView(R.layout.activity_category);
        }
        // Defaults to 0 when the caller sent no "mute" extra; the value is kept so every category
        // tap can forward it unchanged.
        MusicTrigger = getIntent().getIntExtra("mute",0);
        // Logs the value with an "s" suffix, for example 1 becomes "1s".
        Log.i("ts",MusicTrigger+"s");
        // Must run after setContentView, because findViewById returns null before the layout is
        // inflated.
        init();
        back = findViewById(R.id.backButton);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the default back behaviour, which finishes this screen and returns to the
                // previous activity.
                onBackPressed();
            }
        });

    }
    /**
     * Binds the category images and the heading, then gives select1 through select9 identical
     * click handlers that differ only in which view they are attached to.
     */
    void init(){
        select1 = findViewById(R.id.football);
        select2 = findViewById(R.id.movies);
        select3 = findViewById(R.id.history);
        select4 = findViewById(R.id.geo);
        select5 = findViewById(R.id.secience);
        select6 = findViewById(R.id.animals);
        select7 = findViewById(R.id.islamic);
        select8 = findViewById(R.id.genius);
        select9 = findViewById(R.id.lete);
        select10 = findViewById(R.id.sports);

        Chose = findViewById(R.id.chosecat);
        // Replaces whatever text the chosen layout defines with the localized string resource.
        Chose.setText(getString(R.string.choose_question_type));

        select1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "ads" extra is read from this activity's launching intent at tap time
                // (default 0) and forwarded together with the stored mute value.
                Intent i = new Intent(Category.this,LivesChallenge.class);
                i.putExtra("mute",MusicTrigger);
                i.putExtra("ads",getIntent().getIntExtra("ads",0));
                startActivity(i);
            }
        });
        select2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Category.this,LivesChallenge.class);
                i.putExtra("mute",MusicTrigger);
                i.putExtra("ads",getIntent().getIntExtra("ads",0));
                startActivity(i);
            }
        });
        select3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Category.this,LivesChallenge.class);
                i.putExtra("mute",MusicTrigger);
                i.putExtra("ads",getIntent().getIntExtra("ads",0));
                startActivity(i);
            }
        });
        select4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Category.this,LivesChallenge.class);
                i.putExtra("mute",MusicTrigger);
                i.putExtra("ads",getIntent().getIntExtra("ads",0));
                startActivity(i);
            }
        });
        select5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Category.this,LivesChallenge.class);
                i.putExtra("mute",MusicTrigger);
                i.putExtra("ads",getIntent().getIntExtra("ads",0));
                startActivity(i);
            }
        });
        select6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Category.this,LivesChallenge.class);
                i.putExtra("mute",MusicTrigger);
                i.putExtra("ads",getIntent().getIntExtra("ads",0));
                startActivity(i);
            }
        });
        select7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Category.this,LivesChallenge.class);
                i.putExtra("mute",MusicTrigger);
                i.putExtra("ads",getIntent().getIntExtra("ads",0));
                startActivity(i);
            }
        });
        select8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Category.this,LivesChallenge.class);
                i.putExtra("mute",MusicTrigger);
                i.putExtra("ads",getIntent().getIntExtra("ads",0));
                startActivity(i);
            }
        });
        select9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Category.this,LivesChallenge.class);
                i.putExtra("mute",MusicTrigger);
                i.putExtra("ads",getIntent().getIntExtra("ads",0));
                startActivity(i);
            }
        });

    }


    /**
     * Assigned in onCreate before either the visibility listener or the focus callback can fire,
     * so both can use it without a null check.
     */
    private View hideView;  // decor view used to keep the system bars hidden
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-hides only when focus is gained, for example after a dialog or the notification shade
        // closes.
        if(hasFocus)
            hideView.setSystemUiVisibility(hideSystem());
    }

    /**
     * The LAYOUT flags keep content laid out as if the bars were absent, so the content does not
     * jump when they appear; IMMERSIVE_STICKY lets a swipe show the bars only briefly.
     */
    private int hideSystem() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN       |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
}
