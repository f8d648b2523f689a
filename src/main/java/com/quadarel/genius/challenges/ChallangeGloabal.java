package com.quadarel.genius.challenges;

import android.view.View;
import android.widget.ImageView;

import com.quadarel.genius.R;

/**
 * Picture challenge: the game of ChallengeLives ("non", ten questions of the challenge), with each
 * question's picture (a drawable named by its "pic" column) shown above its text.
 */
public class ChallangeGloabal extends ChallengeLives {

    @Override
    void gameHndling() {
        super.gameHndling();
        ImageView pic = findViewById(R.id.pic);
        pic.setImageResource(getResources().getIdentifier(questionslist.get(Count).getPic(), "drawable", getPackageName()));
        pic.setVisibility(View.VISIBLE);
    }
}
