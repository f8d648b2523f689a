package com.quadarel.genius.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.quadarel.genius.AppTest;
import com.quadarel.genius.R;
import com.quadarel.genius.WelcomeToTheApp;

import org.junit.Test;

public class HomeTest extends AppTest {

    @Test
    public void playTabShowsThePlayersFigures() {
        player("Samir", 3, 120, 700);
        WelcomeToTheApp home = start(WelcomeToTheApp.class, new Intent().putExtra("Email", uid));
        waitFor(() -> "Samir".contentEquals(((TextView) home.findViewById(R.id.name)).getText()));
        assertEquals("120", ((TextView) home.findViewById(R.id.jewels)).getText().toString());
        assertEquals("700", ((TextView) home.findViewById(R.id.scoretot)).getText().toString());
    }
}
