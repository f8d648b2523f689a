/*
 * Applies Preferences.setLang, then inflates activity_privacy; SettingsTest opens this screen from
 * the settings menu and checks that it shows the privacy_text string.
 */
package com.quadarel.genius.helper;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quadarel.genius.R;

/**
 * Shows the privacy policy text.
 */
public class privacy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences.Companion.setLang(this);
        setContentView(R.layout.activity_privacy);
    }
}
