/*
 * Renders a ranked list of users in which list order is the ranking, so position 0 is first place.
 * bind gives the top three rows their own backgrounds and hides their rank number. It then shows a
 * flag from the user's ISO country code via CountryPicker, formats trophies through Helper, and
 * chooses a framed or plain profile image from the user's timeMatches value. Each bind also writes
 * rank = position + 1 back into the User, so a User's ranking is set only after its row has been
 * shown. Taps report the adapter position to the ListItemClickListener.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadarel.genius.LeaderboardFragmets.Helper;
import com.quadarel.genius.R;
import com.quadarel.genius.database.User;
import com.quadarel.genius.helper.CircleTransform;
import com.quadarel.genius.helper.RoundedCornersTransformation;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.OnCountryPickerListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LeaderboardAdapter  extends RecyclerView.Adapter<LeaderboardAdapter.numOfViewHolder> {
    final LeaderboardAdapter.ListItemClickListener mOnClick;
    private int itemCount;
    private List<User> userList;
    private String poster="";
    private int itemNumber=0,onetime=0;

    /**
     * itemCount is not compared with users.size(). bind indexes userList with every position up to
     * itemCount - 1.
     */
    public LeaderboardAdapter(LeaderboardAdapter.ListItemClickListener onClick, int itemCount, List<User> users) {
        this.mOnClick = onClick;
        this.itemCount = itemCount;
        this.userList = users;

    }

    @NonNull
    @Override
    public numOfViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        int layoutIdForListItem = R.layout.leaderboard_adapter;

        View view = LayoutInflater.from(context).inflate(layoutIdForListItem, viewGroup, false);
        LeaderboardAdapter.numOfViewHolder viewHolder = new LeaderboardAdapter.numOfViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull numOfViewHolder numOfViewHolder, int i) {
        // These logs compare the layout position, the adapter position and the bound position,
        // which can differ while changes are still being applied.
        Log.i("testPos",  numOfViewHolder.getLayoutPosition()+"layoutposition");
        Log.i("testPos",  numOfViewHolder.getAdapterPosition()+"adapterPos");
        Log.i("testPos",  i+"position");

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
     * The holder is an OnCountryPickerListener only so it can be passed to
     * CountryPicker.Builder.listener. The picker is used only for ISO lookups, and onSelectCountry
     * has an empty body.
     */
    class numOfViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,OnCountryPickerListener {
        ImageView myProfilepic,myProfilepic2,flag;
        TextView Username,rank,Score;
        LinearLayout linearLayout;
        String imageUri;

        /**
         * View lookups happen in bind rather than here, so findViewById runs again on every bind.
         */
        public numOfViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
        }

        public void bind(final int possition) {
            myProfilepic = itemView.findViewById(R.id.imageView2);
            myProfilepic2 = itemView.findViewById(R.id.imageView3);
            Username=itemView.findViewById(R.id.textView);
            String userName1=userList.get(possition).getUserName();
             // Strips line breaks so a multi-line name stays on one line. getUserName must return
             // non-null, or replace throws a NullPointerException.
             String userNamenew=userName1.replace("\n", "").replace("\r", "");
            Username.setText(userNamenew);
            imageUri=userList.get(possition).getProfileUrl();
            rank=itemView.findViewById(R.id.ranking);
            flag=itemView.findViewById(R.id.country_flag);
            Score=itemView.findViewById(R.id.score);
            linearLayout=itemView.findViewById(R.id.linearLayout);
            CircleTransform transformation = new CircleTransform();
            Log.i("fff",""+possition);

            // Branches on position: 0 gets first, 1 gets second, 2 gets third, and 3 or more gets
            // pngwing with the rank visible. First and second use dark text, while third and later
            // rows use white. Every branch sets both rank visibility and text colour, so a
            // recycled top-three row is fully reset.
            if (possition<1) {

                linearLayout.setBackgroundResource(R.drawable.first);
                rank.setVisibility(View.INVISIBLE);
                Username.setTextColor(Color.parseColor("#411717"));

            }else if (possition<2) {

                linearLayout.setBackgroundResource(R.drawable.second);
                rank.setVisibility(View.INVISIBLE);
                Username.setTextColor(Color.parseColor("#411717"));

            }else if (possition<3) {

                linearLayout.setBackgroundResource(R.drawable.third);
                rank.setVisibility(View.INVISIBLE);
                Username.setTextColor(Color.parseColor("#FFFFFF"));

            } else {

                linearLayout.setBackgroundResource(R.drawable.pngwing);
                Username.setTextColor(Color.parseColor("#FFFFFF"));
                rank.setVisibility(View.VISIBLE);

                Log.i("fff",""+possition+"is larger than 3");



            }


            //image round corner
            RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(5,1);




            // A new picker is built on every bind from the row's context, and it serves only the
            // ISO lookup below.
            final  CountryPicker picker =

                    new CountryPicker.Builder().with(itemView.getContext())
                            .listener(this)
                            .build();

            // The flag is loaded only when an ISO country code is present. Empty or null codes
            // skip the lookup and clear the flag a recycled row may still show.
            if (userList.get(possition).getCountry()!=null && !userList.get(possition).getCountry().isEmpty()) {
                Country country = picker.getCountryByISO(userList.get(possition).getCountry());
                Picasso.get().load(country.getFlag()).transform(roundedCornersTransformation).into(flag);
            } else {
                Picasso.get().cancelRequest(flag);
                flag.setImageDrawable(null);
            }

            Score.setIncludeFontPadding(false);
            Helper helper = new Helper();
            // This board fills the Score view with the trophy count, not getScore.
            String trophies =helper.formatNumber(userList.get(possition).getTrophies());
            Score.setText(trophies);
            // Ranks are 1-based: position 4 shows 5 and stores 5 in the User.
            int ran=possition+1;
            rank.setText(String.valueOf(ran));
            // Changes the User object held in the shared list, so other readers of userList see
            // the ranking.
            userList.get(possition).setRanking(ran);
            Log.d("sss", "bind: "+userList.get(possition).getTimeMatches());
            // Frames come from narrow timeMatches bands: 1000 to 1009 uses sp_bk, 2000 to 2019
            // uses rare_bk, and 3000 to 3019 uses gold_bk. A value such as 1010 or 2500 falls
            // through to the plain branch. In every branch the image is loaded from the profile
            // URL, not from a drawable id.
            if (userList.get(possition).getTimeMatches()>=1000 && userList.get(possition).getTimeMatches() < 1010){
                myProfilepic2.setVisibility(View.VISIBLE);
                myProfilepic2.setBackgroundResource(R.drawable.sp_bk);
                Picasso.get().load(imageUri).transform(transformation).resize(512,512).centerCrop().into(myProfilepic2);
                myProfilepic.setVisibility(View.INVISIBLE);

            } else if (userList.get(possition).getTimeMatches()>=2000 && userList.get(possition).getTimeMatches() < 2020){
                myProfilepic2.setVisibility(View.VISIBLE);
                myProfilepic2.setBackgroundResource(R.drawable.rare_bk);
                Picasso.get().load(imageUri).transform(transformation).resize(512,512).centerCrop().into(myProfilepic2);
                myProfilepic.setVisibility(View.INVISIBLE);

            } else if (userList.get(possition).getTimeMatches()>=3000 && userList.get(possition).getTimeMatches() < 3020){
                myProfilepic2.setVisibility(View.VISIBLE);
                myProfilepic2.setBackgroundResource(R.drawable.gold_bk);
                Picasso.get().load(imageUri).transform(transformation).resize(512,512).centerCrop().into(myProfilepic2);
                myProfilepic.setVisibility(View.INVISIBLE);

            }else {
                myProfilepic2.setVisibility(View.INVISIBLE);
                myProfilepic.setVisibility(View.VISIBLE);
                // Only the plain branch sets s5 as an error image, which Picasso shows if loading
                // the profile URL fails.
                Picasso.get().load(imageUri).error(R.drawable.s5).transform(transformation).resize(512,512).centerCrop().into(myProfilepic);
            }

        }

        @Override
        public void onClick(View view) {
            // A tap during a pending update can report RecyclerView.NO_POSITION (-1).
            int clickedPosition = getAdapterPosition();
            mOnClick.onClickListener(clickedPosition);
        }


        @Override
        public void onSelectCountry(Country country) {

        }
    }
}
