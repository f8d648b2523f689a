/*
 * Shows a ranked list of users in a RecyclerView, one row per user, with a name, a formatted
 * score, a rank number, a country flag and an avatar. The constructor stores a click listener, a
 * row count and the user list; RecyclerView then calls onCreateViewHolder to inflate rows and
 * onBindViewHolder, which hands the position to the holder's bind method. bind styles the row by
 * its position, loads the flag and avatar through Picasso, and writes the 1-based rank back into
 * the shared User object. Row taps report the adapter position to the listener given at
 * construction.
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

public class LeaderboardAdapterTotal extends RecyclerView.Adapter<LeaderboardAdapterTotal.numOfViewHolder> {

    //number of Boxes that need to be showen
    private int itemCount;
    //the users shown in the list.
    private List<User> userList;
    private String poster = "";
    private int itemNumber = 0;
    private int onetime = 0;
    //Constructor
    public LeaderboardAdapterTotal(ListItemClickListener listener, int count, List<User> users) {
        mOnClick = listener;
        // The count is kept as given and is what getItemCount reports, so it must be no larger
        // than users.size(); a larger count makes bind call userList.get past the end and throw
        // IndexOutOfBoundsException.
        itemCount = count;
        // The adapter keeps the caller's list itself, so later edits to it show up in later binds,
        // and the rankings bind stores in its User objects are visible to the caller.
        userList = users;
    }

    //Create new ViewHolder when need
    @Override
    public LeaderboardAdapterTotal.numOfViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        int layoutIdForListItem = R.layout.leaderboard_adapter;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView while leaving the attaching to RecyclerView.
        View view = inflater.inflate(layoutIdForListItem, viewGroup, false);
        numOfViewHolder viewHolder = new numOfViewHolder(view);
        return viewHolder;
    }

    //Bind data on the Views
    @Override
    public void onBindViewHolder(final LeaderboardAdapterTotal.numOfViewHolder holder,
                                 final int possition) {

        // The three logs record layout position, adapter position and bind position side by side;
        // they can differ while adapter updates are still pending.
        Log.i("testPos", holder.getLayoutPosition() + "layoutposition");
        Log.i("testPos", holder.getAdapterPosition() + "adapterPos");
        Log.i("testPos", possition + "position");
        // All view lookup and data binding happen in bind, so every row, recycled or new, is
        // rewritten in full on each bind.
        holder.bind(possition);
    }

    //The number of Views we need
    @Override
    public int getItemCount() {
        // Returns the constructor count, not userList.size(), so the row count does not follow
        // later changes to the list.
        return itemCount;
    }

    //interface used in onCliik function in the main Acitivty.
    //This interface will recieve the possition of the box clicked.
    final LeaderboardAdapterTotal.ListItemClickListener mOnClick;

    /**
     * Implemented by the owner of the list to learn which row was tapped.
     */
    public interface ListItemClickListener {
        void onClickListener(int clickedItemIndex);
    }

    /**
     * Holds one row's views and binds one User into them; as an inner class it reads userList and
     * mOnClick from the enclosing adapter.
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
            // The whole row is the click target, handled by this holder's onClick.
            itemView.setOnClickListener(this);
        }

        /**
         * Looks the views up again on each call instead of keeping them from the constructor, then
         * sets every property that depends on the user or position, so nothing from a previously
         * bound user survives recycling.
         */
        public void bind(final int possition) {
            myProfilepic = itemView.findViewById(R.id.imageView2);
            myProfilepic2 = itemView.findViewById(R.id.imageView3);

            Username = (TextView) itemView.findViewById(R.id.textView);
            // Line breaks are removed so a multi-line name stays on one line, e.g. "Ann\r\n"
            // becomes "Ann"; unlike the yearly list, surrounding spaces are kept.
            String title = userList.get(possition).getUserName().replace("\n","").replace("\r","");
            Username.setText(title);
            imageUri = (userList.get(possition).getProfileUrl());
            rank = (TextView) itemView.findViewById(R.id.ranking);
            flag = (ImageView) itemView.findViewById(R.id.country_flag);
            Score = (TextView) itemView.findViewById(R.id.score);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
            Transformation transformation = new CircleTransform();
            Log.i("fff",possition+"");
            // The top three positions get their own background and hide the rank number; position
            // 0 gets the first-place background, position 2 the third-place one, and position 3
            // onward the common background with the rank shown.
            if(possition<1)
            {
                 linearLayout.setBackgroundResource(R.drawable.first);
                 rank.setVisibility(View.INVISIBLE);
                 Username.setTextColor(Color.parseColor("#411717"));
            }
            else if(possition<2)
            {
                 linearLayout.setBackgroundResource(R.drawable.second);
                 rank.setVisibility(View.INVISIBLE);
                 Username.setTextColor(Color.parseColor("#411717"));
            }
            else if(possition<3)
            {
                 linearLayout.setBackgroundResource(R.drawable.third);
                 rank.setVisibility(View.INVISIBLE);
                 Username.setTextColor(Color.parseColor("#FFFFFF"));

            }
            else
            {
                // Each branch sets background, text colour and rank visibility, so a row that was
                // a top-three row before recycling shows its rank again here.
                linearLayout.setBackgroundResource(R.drawable.pngwing);
                Username.setTextColor(Color.parseColor("#FFFFFF"));
                rank.setVisibility(View.VISIBLE);
                Log.i("fff",possition+"is larger than 3");
            }
            // The flag is drawn through this transformation, while the avatar uses the circular
            // one made above.
            Transformation trans = new RoundedCornersTransformation(5,1);
            // Built on each bind only to look a country up by ISO code; its listener is this
            // holder's onSelectCountry, which does nothing.
            CountryPicker picker = new CountryPicker.Builder().with(itemView.getContext())
                    .listener(this)
                    .build();
            // A null or empty country skips the flag load and clears the flag a recycled row may
            // still show.
            if(userList.get(possition).getCountry()!=null&&!userList.get(possition).getCountry().isEmpty()) {
                Country country = picker.getCountryByISO(userList.get(possition).getCountry());
                // Picasso ties the request to the flag view, so a new load into a recycled row
                // replaces one still in flight.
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
            // The score text is whatever string Helper.formatNumber returns for the user's score.
            String formattedStringNumber=helper.formatNumber(userList.get(possition).getScore());

            Score.setText(formattedStringNumber);
            // The rank is one more than the position, e.g. position 4 shows "5"; it is set on
            // every row even where it is hidden for the top three.
            rank.setText((String.valueOf((possition+1))));
            // The rank is stored in the User only when its row is bound, so unbound users carry no
            // new ranking, and the value follows the list order at that moment.
            userList.get(possition).setRanking((possition+1));
            // avatar id range decides the frame background
            if(userList.get(possition).getTimeMatches()>=1000&&userList.get(possition).getTimeMatches()<2000)
            {
                // Ids 1000 to 1999 land here, e.g. 1500; the framed view is shown, the plain one
                // hidden, and Preferences maps the id to the drawable to load.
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
            }
            else if(userList.get(possition).getTimeMatches()>=2000&&userList.get(possition).getTimeMatches()<3000)
            {
                // Ids 2000 to 2999 land here, e.g. 2500, with the rare frame.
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
            }
            else if(userList.get(possition).getTimeMatches()>=3000&&userList.get(possition).getTimeMatches()<3020)
            {
                // Only ids 3000 to 3019 get the gold frame; 3020 and above, like ids under 1000,
                // fall through to the plain avatar, whereas the yearly list frames every id from
                // 3000 up.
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
            }
            else {
                // Any other id, negatives included, shows the unframed avatar; myProfilepic2 is
                // only hidden, so its last frame background stays set but unseen.
                myProfilepic2.setVisibility(View.INVISIBLE);
                myProfilepic.setVisibility(View.VISIBLE);

                int resID = Preferences.Companion.mapIdToDrawable(userList.get(possition).getTimeMatches());
                // If the mapped resource fails to load, the s5 drawable is shown; only this branch
                // sets such a fallback.
                Picasso.get()
                        .load(resID)
                        .error(R.drawable.s5)
                        .transform(transformation)
                        .resize(512, 512)
                        .centerCrop()
                        .into(myProfilepic);
            }
        }

        @Override
        public void onClick(View view) {
            // Uses getAdapterPosition instead of the bound position, so the index matches the
            // adapter's current data; RecyclerView returns NO_POSITION (-1) when the row has no
            // adapter position, and that value is passed on as is.
            int clickedPos = getAdapterPosition();
            mOnClick.onClickListener(clickedPos);
        }

        /**
         * Required by OnCountryPickerListener, which the picker built in bind takes as its
         * listener; it does nothing.
         */
        @Override
        public void onSelectCountry(Country country) {

        }
    }
}
