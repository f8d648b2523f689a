/*
 * Supplies the fragments for a three-page tab layout: play, friends and favorites. Each page is a
 * new fragment, tagged with a type of 1, 2 or 3. The tab count given by the caller sets how many
 * pages the pager asks for.
 */
package com.quadarel.genius;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quadarel.genius.Fragments.FavoriteFragment;
import com.quadarel.genius.Fragments.PlayFragment;
import com.quadarel.genius.Fragments.friendsFragment;

public class PageAdapter extends FragmentPagerAdapter {

    // Count number of tabs
    private int numOfTabs;
    /**
     * Created in the constructor, but getItem builds and returns its own PlayFragment instead.
     */
    PlayFragment playFragment;
    FragmentManager fargment;

    public PageAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs = numOfTabs;
        this.playFragment = new PlayFragment();
        this.fargment = fm;
    }

    @Override
    public Fragment getItem(int position) {

        // Each call creates a fresh fragment; the pager's FragmentManager caches the result per
        // position after the first request.
        switch (position) {
            case 0:
                PlayFragment playFragment = new PlayFragment();
                playFragment.type = 1;
                return playFragment;
            case 1:
                friendsFragment friends = new friendsFragment();
                friends.type = 2;
                return friends;
            case 2:
                FavoriteFragment favorite = new FavoriteFragment();
                favorite.type = 3;
                return favorite;

            default:
                // Positions above 2 have no fragment, so the pager must not be given a tab count
                // above 3.
                return null;
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
