/*
 * Shows ten category images and starts a lives quiz for the tapped one. onCreateView picks the
 * English or the other layout from the "lng" preference, then calls init2 or init to bind each
 * image to a fixed category label. A tap runs goToNextPage, which animates the image and, after a
 * delay passed to Utils.delayInMills, finds the PlayFragment held by the same fragment manager and
 * stops its music. It then starts LivesChallenge with the label, that fragment's music flag and
 * the user's premium flag.
 */
package com.quadarel.genius.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.quadarel.genius.QuizActivites.LivesChallenge;
import com.quadarel.genius.R;
import com.quadarel.genius.database.Challenge;
import com.quadarel.genius.helper.Preferences;
import com.quadarel.genius.helper.Utils;

import java.util.List;
import java.util.Objects;

public class CateogryFragment extends Fragment {
    /**
     * Root of the inflated layout; init and init2 look up every image inside it, so it must be
     * assigned before either runs.
     */
    View myView;
    /**
     * Reassigned by whichever init method runs, and the same field can map to a different category
     * per layout: select1 is R.id.football in one layout but R.id.tv_shows in the English one.
     */
    ImageView select1, select2, select3,
            select4, select5, select6,
            select7, select8, select9,select10;
    public CateogryFragment(CateogryFragment challengesFragment, int size, List<Challenge> challengeList) {
    }

    public CateogryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a stored value exactly equal to "EN" selects the English layout; any other value,
        // including no stored value, falls through to the other layout.
        if (Objects.equals(Preferences.Companion.getPref("lng",requireContext()),"EN")){
            myView = inflater.inflate(R.layout.activity_category_en, container, false);
            init2();
        }else {
            myView = inflater.inflate(R.layout.activity_category, container, false);
            init();
        }

        return myView;
    }

    /**
     * Binds the non-English layout: each image's listener passes its own hard-coded label, which
     * reaches the quiz unchanged as the "Cat" extra.
     */
    void init() {
        select1 = (ImageView) myView.findViewById(R.id.football);
        select2 = (ImageView) myView.findViewById(R.id.movies);
        select3 = (ImageView) myView.findViewById(R.id.history);
        select4 = (ImageView) myView.findViewById(R.id.geo);
        select5 = (ImageView) myView.findViewById(R.id.secience);
        select6 = (ImageView) myView.findViewById(R.id.animals);
        select7 = (ImageView) myView.findViewById(R.id.islamic);
        select8 = (ImageView) myView.findViewById(R.id.genius);
        select9 = (ImageView) myView.findViewById(R.id.lete);
        select10 = (ImageView) myView.findViewById(R.id.sports);
        select1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage("كرة قدم", select1);
            }
        });
        select2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage("افلام و مسلسلات", select2);
            }
        });
        select3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage("تاريخ", select3);

            }
        });
        select4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage("جغرافيا", select4);
            }
        });
        select5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage("فلك وعلوم", select5);

            }
        });
        select6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage("الحيوانات و النباتات", select6);

            }
        });
        select7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage("اسلاميات", select7);
            }
        });
        select8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage("ذكاء", select8);

            }
        });
        select9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage("ادب", select9);

            }
        });
        select10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage("رياضة", select10);
            }
        });
    }
    /**
     * Binds the English layout, whose ids differ from init: tv_shows, music and general replace
     * football, islamic and genius, and sports moves from select10 to select8.
     */
    void init2() {
        select1 = (ImageView) myView.findViewById(R.id.tv_shows);
        select2 = (ImageView) myView.findViewById(R.id.movies);
        select3 = (ImageView) myView.findViewById(R.id.history);
        select4 = (ImageView) myView.findViewById(R.id.geo);
        select5 = (ImageView) myView.findViewById(R.id.secience);
        select6 = (ImageView) myView.findViewById(R.id.animals);
        select7 = (ImageView) myView.findViewById(R.id.music);
        select8 = (ImageView) myView.findViewById(R.id.sports);
        select9 = (ImageView) myView.findViewById(R.id.lete);
        select10 = (ImageView) myView.findViewById(R.id.general);
        select1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage("TV", select1);
            }
        });
        select2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage("Films", select2);
            }
        });
        select3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage("History", select3);

            }
        });
        select4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage("Geography", select4);
            }
        });
        select5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage("Science", select5);

            }
        });
        select6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage("Animals", select6);

            }
        });
        select7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage("Music", select7);
            }
        });
        select8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage("Sports", select8);
            }
        });
        select9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage("Literature", select9);

            }
        });
        select10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage("General Knowledge", select10);
            }
        });
    }

    /**
     * Walks the fragments of this fragment's manager in order and returns the first PlayFragment
     * found, or null when none is present.
     */
    public Fragment getFragment() {
        Fragment f_player = null;

        List<Fragment> fragments = getFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f instanceof PlayFragment) {
                    if (f != null) {
                        f_player = f;
                        break;
                    }
                }
            }
        }
        return f_player;
    }

    /**
     * Loads scale_up and scale_down afresh on each call and starts both on the same image, one
     * right after the other.
     */
    public void AnimateOnClick(ImageView image) {
        Animation myAnim = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_up);
        Animation myAnim2 = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_down);
        image.startAnimation(myAnim);
        image.startAnimation(myAnim2);

    }

    /**
     * cat is the label given by the tapped image's listener; it is captured by the delayed
     * callback and used only after the delay.
     */
    public void goToNextPage(String cat, ImageView imageView) {
        AnimateOnClick(imageView);
        Utils.delayInMills(200, new Utils.DelayCallback() {
            @Override
            public void afterDelay() {
                // The PlayFragment is looked up inside the callback, so it is the one present when
                // the delay ends, not at tap time.
                PlayFragment play = (PlayFragment) getFragment();
                play.endMusic();
                Intent intent = new Intent(getActivity(), LivesChallenge.class);
                intent.putExtra("Cat", cat);
                // MusicTrigger is read after endMusic has run, so the quiz receives the flag as it
                // stands after the music stops.
                intent.putExtra("mute", play.MusicTrigger);
                intent.putExtra("ads", play.userDetails.getPremium());
                startActivity(intent);
            }
        });
    }
}
