/*
 * Fills a ViewPager with leaderboard fragments and ties a SmartTabLayout strip to it.
 * FragmentPagerItems pairs each fragment class with a string resource that becomes its tab title,
 * and the adapter creates the fragments from those classes.
 */
package com.quadarel.genius;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.quadarel.genius.LeaderboardFragmets.Coins;
import com.quadarel.genius.LeaderboardFragmets.CoinsOfTheMonth;
import com.quadarel.genius.LeaderboardFragmets.FriendsLeaderboard;
import com.quadarel.genius.LeaderboardFragmets.Global;
import com.quadarel.genius.LeaderboardFragmets.LocalLeaderboard;
import com.quadarel.genius.LeaderboardFragmets.TotalScoreRanking;
import com.quadarel.genius.helper.Preferences;

/**
 * The six leaderboards in tabs. Each fragment reads its own data (the country from the saved
 * user, the friends from the user's document), so the caller's extras are not needed.
 */
public class leaderboard extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences.Companion.setLang(this);
        setContentView(R.layout.activity_leaderboard);
        ViewPager pager = findViewById(R.id.viewpager);
        // The order of the add calls is the tab order, from the global board at index 0 to the
        // friends board at index 5. Reordering them changes which page the pager shows first.
        pager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add(R.string.lb_global, Global.class)
                .add(R.string.lb_total, TotalScoreRanking.class)
                .add(R.string.lb_coins, Coins.class)
                .add(R.string.lb_monthly, CoinsOfTheMonth.class)
                .add(R.string.lb_country, LocalLeaderboard.class)
                .add(R.string.friends, FriendsLeaderboard.class)
                .create()));
        SmartTabLayout tabs = findViewById(R.id.tab_layout);
        // Attach the strip only after setAdapter, because it builds its tabs from the pager's
        // adapter at this call.
        tabs.setViewPager(pager);
    }
}
