/*
 * Renders the coins leaderboard as a ranked list in which position 0 is first place. The shown
 * figure is getScore, the top three rows also show a fixed jewel prize, and the signed-in user's
 * row is animated. Each holder's constructor reads the saved user from the mPreference
 * preferences, and rows are matched to that user by email. Profile images come from
 * mapIdToDrawable applied to timeMatches, framed in the same bands InventoryAdapter uses for
 * avatar ids. bind writes the 1-based rank back into each bound User, and taps report the adapter
 * position.
 */
package com.quadarel.genius.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadarel.genius.LeaderboardFragmets.Helper;
import com.quadarel.genius.R;
import com.quadarel.genius.database.User;
import com.quadarel.genius.helper.CircleTransform;
import com.quadarel.genius.helper.Preferences;
import com.quadarel.genius.helper.RoundedCornersTransformation;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.OnCountryPickerListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LeaderboardAdapterCoins extends RecyclerView.Adapter<LeaderboardAdapterCoins.numOfViewHolder> {
    final LeaderboardAdapterCoins.ListItemClickListener mOnClick;
    private int itemCount;
    private List<User> userList;
    private String poster = "";
    private int itemNumber = 0, onetime = 0;
    /**
     * A single adapter field shared by all holders, overwritten each time a holder is created. The
     * saved user must exist in preferences, or getEmail in the constructor throws a
     * NullPointerException.
     */
    private User myUser;

    /**
     * itemCount is not checked against users.size(). Every position below itemCount is indexed
     * into userList.
     */
    public LeaderboardAdapterCoins(LeaderboardAdapterCoins.ListItemClickListener onClick, int itemCount, List<User> users) {
        this.mOnClick = onClick;
        this.itemCount = itemCount;
        this.userList = users;

    }

    @NonNull
    @Override
    public LeaderboardAdapterCoins.numOfViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        int layoutIdForListItem = R.layout.leaderboard_adapter_coins;

        // With attachToRoot set to false, the row gets the parent's layout params but is attached
        // by RecyclerView later.
        View view = LayoutInflater.from(context).inflate(layoutIdForListItem, viewGroup, false);
        LeaderboardAdapterCoins.numOfViewHolder viewHolder = new LeaderboardAdapterCoins.numOfViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull LeaderboardAdapterCoins.numOfViewHolder numOfViewHolder, int i) {
        numOfViewHolder.bind(i);

    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public interface ListItemClickListener {
        void onClickListener(int givenPosition);
    }

    /**
     * Implements OnCountryPickerListener only to satisfy CountryPicker.Builder.listener, and its
     * onSelectCountry callback is empty.
     */
    class numOfViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnCountryPickerListener {
        ImageView myProfilepic, myProfilepic2, flag;
        TextView Username, rank, Score, prize;
        LinearLayout linearLayout, MovingUser;
        String imageUri, id;
        ImageView jewel;

        public numOfViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            // The saved user is read once per holder, not once per bind. id keeps that user's
            // email as the key compared against each row.
            myUser = Preferences.Companion.getSavedObjectFromPreference(itemView.getContext(), "mPreference", "user", User.class);
            id = myUser.getEmail();

        }

        public void bind(final int possition) {
            myProfilepic = itemView.findViewById(R.id.imageView2);
            myProfilepic2 = itemView.findViewById(R.id.imageView3);
            Username = itemView.findViewById(R.id.textView);
            String userName1 = userList.get(possition).getUserName();
            // Removes line breaks and then trims the ends, so " x\n" is shown as "x". getUserName
            // must be non-null.
            String userNamenew = userName1.replace("\n", "").replace("\r", "").trim();
            Username.setText(userNamenew);
            imageUri = userList.get(possition).getProfileUrl();
            rank = itemView.findViewById(R.id.ranking);
            flag = itemView.findViewById(R.id.country_flag);
            Score = itemView.findViewById(R.id.score);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            prize = itemView.findViewById(R.id.prize);
            jewel = itemView.findViewById(R.id.jewels);
            // itemNumber is a single adapter-wide field, so it holds whichever position was bound
            // last, whichever holder bound it.
            itemNumber = possition;
            CircleTransform transformation = new CircleTransform();

            // Positions 0, 1 and 2 get fixed prize text of 5000, 2500 and 1500, with the jewel
            // icon shown. From position 3 on, the prize and jewel are GONE, so they take no space
            // and a recycled row drops its earlier prize.
            if (possition < 1) {

                linearLayout.setBackgroundResource(R.drawable.first);
                rank.setVisibility(View.INVISIBLE);
                Username.setTextColor(Color.parseColor("#411717"));
                prize.setVisibility(View.VISIBLE);
                prize.setText("5000");
                jewel.setVisibility(View.VISIBLE);

            } else if (possition < 2) {

                linearLayout.setBackgroundResource(R.drawable.second);
                rank.setVisibility(View.INVISIBLE);
                Username.setTextColor(Color.parseColor("#411717"));
                prize.setVisibility(View.VISIBLE);
                prize.setText("2500");
                jewel.setVisibility(View.VISIBLE);

            } else if (possition < 3) {

                linearLayout.setBackgroundResource(R.drawable.third);
                rank.setVisibility(View.INVISIBLE);
                Username.setTextColor(Color.parseColor("#FFFFFF"));
                prize.setVisibility(View.VISIBLE);
                prize.setText("1500");
                jewel.setVisibility(View.VISIBLE);

            } else {

                linearLayout.setBackgroundResource(R.drawable.pngwing);
                Username.setTextColor(Color.parseColor("#FFFFFF"));
                rank.setVisibility(View.VISIBLE);

                Log.i("fff", "" + possition + "is larger than 3");
                prize.setVisibility(View.GONE);
                jewel.setVisibility(View.GONE);


            }

            // shake the row of the signed-in user
            if (id.equals(userList.get(possition).getEmail())) {

                // The animation is loaded from R.anim.shake2 on each matching bind and runs on the
                // inner linearLayout. Because equals is called on the saved email, a row whose
                // email is null simply does not match, but id itself must be non-null.
                Animation blinkAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.shake2);
                linearLayout.startAnimation(blinkAnimation);
            }

            //image round corner
            RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(5, 1);


            // A new picker is built on every bind, and it is used only to turn the stored ISO code
            // into a Country.
            final CountryPicker picker =

                    new CountryPicker.Builder().with(itemView.getContext())
                            .listener(this)
                            .build();

            if (userList.get(possition).getCountry() != null && !userList.get(possition).getCountry().isEmpty()) {
                Country country = picker.getCountryByISO(userList.get(possition).getCountry());
                Picasso.get().load(country.getFlag()).transform(roundedCornersTransformation).into(flag);
            } else {
                // No country: clear the flag a recycled row may still show.
                Picasso.get().cancelRequest(flag);
                flag.setImageDrawable(null);
            }

            Score.setIncludeFontPadding(false);
            Helper helper = new Helper();
            // The coins board formats getScore through Helper, whereas the trophy board formats
            // getTrophies.
            String coins = helper.formatNumber(userList.get(possition).getScore());
            Score.setText(coins);
            // Ranks are 1-based, so position 0 shows and stores 1. The write-back changes the
            // shared User in userList.
            int ran = possition + 1;
            rank.setText(String.valueOf(ran));
            userList.get(possition).setRanking(ran);

            // Frames depend on timeMatches: 1000 to 1999 uses sp_bk, 2000 to 2999 uses rare_bk,
            // and 3000 and up uses gold_bk, each drawn into myProfilepic2 with myProfilepic
            // hidden. For example, 2500 gets rare_bk and the drawable from mapIdToDrawable(2500).
            // These bands are wider than LeaderboardAdapter's bands of 1000 to 1009, 2000 to 2019
            // and 3000 to 3019.
            if (userList.get(possition).getTimeMatches() >= 1000 && userList.get(possition).getTimeMatches() < 2000) {
                myProfilepic2.setVisibility(View.VISIBLE);
                myProfilepic2.setBackgroundResource(R.drawable.sp_bk);
                int resId = Preferences.Companion.mapIdToDrawable(userList.get(possition).getTimeMatches());
                Picasso.get().load(resId).transform(transformation).resize(512, 512).centerCrop().into(myProfilepic2);
                myProfilepic.setVisibility(View.INVISIBLE);

            } else if (userList.get(possition).getTimeMatches() >= 2000 && userList.get(possition).getTimeMatches() < 3000) {
                myProfilepic2.setVisibility(View.VISIBLE);
                myProfilepic2.setBackgroundResource(R.drawable.rare_bk);
                int resId = Preferences.Companion.mapIdToDrawable(userList.get(possition).getTimeMatches());
                Picasso.get().load(resId).transform(transformation).resize(512, 512).centerCrop().into(myProfilepic2);
                myProfilepic.setVisibility(View.INVISIBLE);

            } else if (userList.get(possition).getTimeMatches() >= 3000) {
                myProfilepic2.setVisibility(View.VISIBLE);
                myProfilepic2.setBackgroundResource(R.drawable.gold_bk);
                int resId = Preferences.Companion.mapIdToDrawable(userList.get(possition).getTimeMatches());
                Picasso.get().load(resId).transform(transformation).resize(512, 512).centerCrop().into(myProfilepic2);
                myProfilepic.setVisibility(View.INVISIBLE);

            } else {
                myProfilepic2.setVisibility(View.INVISIBLE);
                myProfilepic.setVisibility(View.VISIBLE);
                // The plain branch also maps timeMatches through mapIdToDrawable, so values below
                // 1000 are still drawn from a drawable id, and only the frame layer is dropped.
                int resId = Preferences.Companion.mapIdToDrawable(userList.get(possition).getTimeMatches());
                Picasso.get().load(resId).transform(transformation).resize(512, 512).centerCrop().into(myProfilepic);
            }

        }

        @Override
        public void onClick(View view) {
            // During a pending layout update, the reported position can be
            // RecyclerView.NO_POSITION (-1).
            int clickedPosition = getAdapterPosition();
            mOnClick.onClickListener(clickedPosition);
        }


        @Override
        public void onSelectCountry(Country country) {

        }
    }
}
