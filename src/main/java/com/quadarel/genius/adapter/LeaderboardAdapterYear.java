/*
 * Fills a RecyclerView with one row per user from a given list, showing name, formatted score,
 * rank, country flag and a framed or plain avatar. The adapter stores the listener, row count and
 * list at construction; onCreateViewHolder inflates the yearly row layout, and onBindViewHolder
 * passes the position to the holder's bind, which does all lookup and styling. bind also writes
 * each row's 1-based rank into its User. Taps on a row go to the listener with the row's adapter
 * position.
 */
package com.quadarel.genius.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.squareup.picasso.Transformation;

import java.util.List;

public class LeaderboardAdapterYear extends RecyclerView.Adapter<LeaderboardAdapterYear.numOfViewHolder> {


    private int itemCount;
    private List<User> userList;
    private String poster = "";
    private int itemNumber = 0;
    private int onetime = 0;
    //Constructor
    public LeaderboardAdapterYear(ListItemClickListener listener, int count, List<User> users) {
        mOnClick = listener;
        // getItemCount returns this value unchanged, so it has to be at most users.size();
        // otherwise bind reads past the end of the list and throws IndexOutOfBoundsException.
        itemCount = count;
        // The list is kept by reference, so the ranks bind writes go into the caller's own User
        // objects.
        userList = users;
    }

    @Override
    public LeaderboardAdapterYear.numOfViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        // The holder looks up imageView2, imageView3, textView, ranking, country_flag, score and
        // linearLayout in this layout and uses each without a null check, so all of them have to
        // exist in it.
        int layoutIdForListItem = R.layout.leaderboard_adapter_coins_year;
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false so RecyclerView, not the inflater, attaches the row, while the
        // parent still supplies its layout params.
        View view = inflater.inflate(layoutIdForListItem, viewGroup, false);
        numOfViewHolder viewHolder = new numOfViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final LeaderboardAdapterYear.numOfViewHolder holder,
                                 final int possition) {

        // bind rewrites every property that depends on the user or position, so a recycled row
        // carries nothing over.
        holder.bind(possition);
    }

    //The number of Views we need
    @Override
    public int getItemCount() {
        // Fixed at construction; it does not track userList.size().
        return itemCount;
    }

    final LeaderboardAdapterYear.ListItemClickListener mOnClick;

    public interface ListItemClickListener {
        void onClickListener(int clickedItemIndex);
    }
    /**
     * Inner class, so bind and onClick read userList and mOnClick from the enclosing adapter.
     */
    class numOfViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,OnCountryPickerListener {
        TextView Username;
        String imageUri;
        ImageView myProfilepic = null, myProfilepic2 = null;
        LinearLayout linearLayout;
        TextView rank;
        TextView Score;
        ImageView flag;
        public numOfViewHolder(View itemView) {
            super(itemView);
            // The whole row is clickable and reports to this holder's onClick.
            itemView.setOnClickListener(this);

        }




        /**
         * Views are found again on every bind; each branch below sets both sides of every
         * visibility and background choice so a reused row shows only the current user.
         */
        public void bind(final int possition) {
            myProfilepic = itemView.findViewById(R.id.imageView2);
            myProfilepic2 = itemView.findViewById(R.id.imageView3);


            Username = (TextView) itemView.findViewById(R.id.textView);
            // Line breaks are dropped and outer whitespace trimmed, e.g. " Ann\n" becomes "Ann".
            String title = userList.get(possition).getUserName().replace("\n", "").replace("\r", "").trim();
            Username.setText(title);
            imageUri = (userList.get(possition).getProfileUrl());
            rank = (TextView) itemView.findViewById(R.id.ranking);
            flag = (ImageView) itemView.findViewById(R.id.country_flag);
            Score = (TextView) itemView.findViewById(R.id.score);

            linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);


            Transformation transformation = new CircleTransform();
            Log.i("fff", possition + "");
            // Positions 0, 1 and 2 get place-specific backgrounds with the rank hidden; from
            // position 3 the common background is used and the rank shown. First and second share
            // one text colour, and third uses the lower rows' colour.
            if (possition < 1) {
                linearLayout.setBackgroundResource(R.drawable.first);
                rank.setVisibility(View.INVISIBLE);
                Username.setTextColor(Color.parseColor("#411717"));
            } else if (possition < 2) {
                linearLayout.setBackgroundResource(R.drawable.second);
                rank.setVisibility(View.INVISIBLE);
                Username.setTextColor(Color.parseColor("#411717"));
            } else if (possition < 3) {
                linearLayout.setBackgroundResource(R.drawable.third);
                rank.setVisibility(View.INVISIBLE);
                Username.setTextColor(Color.parseColor("#FFFFFF"));

            } else {
                linearLayout.setBackgroundResource(R.drawable.pngwing);
                Username.setTextColor(Color.parseColor("#FFFFFF"));
                rank.setVisibility(View.VISIBLE);
                Log.i("fff", possition + "is larger than 3");
            }
            // Used for the flag; the avatar uses the circular transformation made above.
            Transformation trans = new RoundedCornersTransformation(5, 1);
            // Only used for getCountryByISO; the listener is the empty onSelectCountry.
            CountryPicker picker = new CountryPicker.Builder().with(itemView.getContext())
                    .listener(this)
                    .build();
            // A null or empty country leaves the flag load out and clears the flag a recycled row
            // may still show.
            if (userList.get(possition).getCountry() != null && !userList.get(possition).getCountry().isEmpty()) {
                Country country = picker.getCountryByISO(userList.get(possition).getCountry());
                Picasso.get()
                        .load(country.getFlag())
                        .transform(trans)
                        .into(flag);
            } else {
                Picasso.get().cancelRequest(flag);
                flag.setImageDrawable(null);
            }
            Score.setIncludeFontPadding(false);
            Helper helper=new Helper();
            // The shown score is exactly the string Helper.formatNumber returns.
            String formattedStringNumber=helper.formatNumber(userList.get(possition).getScore());
            Score.setText(formattedStringNumber);
            // Position plus one, e.g. position 0 gives "1"; set even where the top three hide it.
            rank.setText((String.valueOf((possition + 1))));
            // Only users whose rows have been bound get a ranking, and it reflects the list order
            // at bind time.
            userList.get(possition).setRanking((possition + 1));
            // avatar id range decides the frame background
            if (userList.get(possition).getTimeMatches() >= 1000 && userList.get(possition).getTimeMatches() < 2000) {
                // Ids 1000 to 1999, e.g. 1200, get the framed view with this background.
                myProfilepic2.setVisibility(View.VISIBLE);
                myProfilepic2.setBackgroundResource(R.drawable.sp_bk);
                int resID = Preferences.Companion.mapIdToDrawable(userList.get(possition).getTimeMatches());
                Picasso.get()
                        .load(resID)
                        .transform(transformation)
                        .resize(512, 512)
                        .centerCrop()
                        .into(myProfilepic2);
                myProfilepic.setVisibility(View.INVISIBLE);
            } else if (userList.get(possition).getTimeMatches() >= 2000&&userList.get(possition).getTimeMatches() <3000) {
                // Ids 2000 to 2999, e.g. 2400, get the rare frame.
                myProfilepic2.setVisibility(View.VISIBLE);
                myProfilepic2.setBackgroundResource(R.drawable.rare_bk);
                int resID = Preferences.Companion.mapIdToDrawable(userList.get(possition).getTimeMatches());
                Picasso.get()
                        .load(resID)
                        .transform(transformation)
                        .resize(512, 512)
                        .centerCrop()
                        .into(myProfilepic2);
                myProfilepic.setVisibility(View.INVISIBLE);
            } else if (userList.get(possition).getTimeMatches() >= 3000) {
                // Every id from 3000 up gets the gold frame, with no upper limit, so 3020 or 5000
                // are framed too.
                myProfilepic2.setVisibility(View.VISIBLE);
                myProfilepic2.setBackgroundResource(R.drawable.gold_bk);
                int resID = Preferences.Companion.mapIdToDrawable(userList.get(possition).getTimeMatches());
                Picasso.get()
                        .load(resID)
                        .transform(transformation)
                        .resize(512, 512)
                        .centerCrop()
                        .into(myProfilepic2);
                myProfilepic.setVisibility(View.INVISIBLE);
            } else {
                // Ids below 1000, negatives included, show the plain avatar; no error drawable is
                // set on this load.
                myProfilepic2.setVisibility(View.INVISIBLE);
                myProfilepic.setVisibility(View.VISIBLE);

                int resID = Preferences.Companion.mapIdToDrawable(userList.get(possition).getTimeMatches());
                Picasso.get()
                        .load(resID)
                        .transform(transformation)
                        .resize(512, 512)
                        .centerCrop()
                        .into(myProfilepic);
            }
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's index in the current adapter data, or NO_POSITION
            // (-1) when it has none; the value goes to the listener unchanged.
            int clickedPos = getAdapterPosition();
            mOnClick.onClickListener(clickedPos);
        }

        @Override
        public void onSelectCountry(Country country) {

        }
    }
}
