/*
 * Shows avatars the user can buy or already owns, one row per position. Each row is inflated from
 * avatar_adapter_buy. bind reads that position's Avatar and shows either its price with a jewel or
 * coin icon, or a purchased label with a visible mark. It also picks a background by id range and
 * loads a circular image. Row taps pass the position, the row's views and the state and id stored
 * by the latest bind to the listener.
 */
package com.quadarel.genius.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quadarel.genius.LeaderboardFragmets.Helper;
import com.quadarel.genius.R;
import com.quadarel.genius.database.Avatar;
import com.quadarel.genius.helper.CircleTransform;
import com.quadarel.genius.helper.Preferences;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class BuyInventoryAdapter extends RecyclerView.Adapter<BuyInventoryAdapter.numOfViewHolder> {
    /**
     * Receives every row tap. It is called from the holder's onClick with values that bind stored.
     */
    final BuyInventoryAdapter.ListItemClickListener mOnClick;
    private int itemCount;
    private List<Avatar> avatarList;
    int challengeNum;
    private String poster = "";
    private Boolean oneTime = false;

    /**
     * The row count comes from itemCount, not the list size. bind indexes avatarList directly, so
     * itemCount must not exceed avatarList.size().
     */
    public BuyInventoryAdapter(BuyInventoryAdapter.ListItemClickListener mOnClick, int itemCount, List<Avatar> avatarList) {
        this.mOnClick = mOnClick;
        this.itemCount = itemCount;
        this.avatarList = avatarList;
    }

    @Override
    public BuyInventoryAdapter.numOfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.avatar_adapter_buy, parent, false);
        return new BuyInventoryAdapter.numOfViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BuyInventoryAdapter.numOfViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public interface ListItemClickListener {
        /**
         * clickedItemIndex is the adapter position, imageView and txt are the row's picture and
         * price/status text, state is the avatar's owned flag and id is its avatar id.
         */
        void onBuyClickListener(int clickedItemIndex, ImageView imageView, TextView txt, Boolean state, int id);
    }

    class numOfViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView picture, picture2;
        /**
         * state and id are overwritten by each bind, so onClick reports whichever avatar the
         * recycled holder currently shows.
         */
        Boolean state;
        int id;
        ImageView image;
        TextView text;

        public numOfViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.Picture);
            picture2 = itemView.findViewById(R.id.Picture2);
            text = itemView.findViewById(R.id.text);
            // The whole row is the click target. For owned avatars, bind gives the picture its own
            // listener, so taps on the picture show the toast and do not reach mOnClick.
            itemView.setOnClickListener(this);
        }

        public void bind(int possition) {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            // A signed-in user is required: getCurrentUser() returning null would throw before
            // anything is shown.
            String myId = mAuth.getCurrentUser().getUid();
            db.collection("users").document(myId);
            CircleTransform transform = new CircleTransform();
            // getState() is unboxed by the !state test below, so a null state throws.
            state = avatarList.get(possition).getState();
            id = avatarList.get(possition).getId();

            if (!state) {
                // A recycled row may carry a purchased avatar's notice and mark: taps on the
                // picture reach the row's listener again and the mark is hidden.
                picture.setOnClickListener(null);
                picture.setClickable(false);
                picture2.setVisibility(View.INVISIBLE);
                // Grouped with English separators, e.g. a price of 45000 shows as "45,000".
                text.setText(NumberFormat.getInstance(Locale.ENGLISH)
                        .format(avatarList.get(possition).getPrice()));

                // Prices strictly above 90000 replace the grouped text with Helper.formatNumber's
                // output, so exactly 90000 still shows "90,000".
                if (avatarList.get(possition).getPrice() > 90000) {
                    Helper helper = new Helper();
                    String formattedPrice = helper.formatNumber(avatarList.get(possition).getPrice());
                    text.setText(formattedPrice);
                }
                // Only the exact string "j" selects the jewel icon. Any other value, including
                // null, selects coins.
                if ("j".equals(avatarList.get(possition).getTypeOfPrice())){
                    Drawable drawable=itemView.getContext().getResources().getDrawable(R.drawable.jewel_16);
                    text.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                }else {
                    Drawable drawable=itemView.getContext().getResources().getDrawable(R.drawable.coins_16);
                    text.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                }
            } else {
                // Owned avatars show the purchased label instead of a price.
                text.setText(itemView.getContext().getString(R.string.purched));
                picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Toast.makeText(itemView.getContext(), itemView.getContext().getString(R.string.purched_before), Toast.LENGTH_LONG).show();
                    }
                });

                picture2.setVisibility(View.VISIBLE);
            }

            // Ids 1000–1999 get sp_bk, 2000–2999 get rare_bk and 3000 and up get gold_bk. For
            // example, id 2500 gets rare_bk. Below 1000 none of these calls runs.
            if (avatarList.get(possition).getId() >= 1000 && avatarList.get(possition).getId() < 2000){
                picture.setBackgroundResource(R.drawable.sp_bk);
            }
            if (avatarList.get(possition).getId() >= 2000 && avatarList.get(possition).getId() < 3000){
                picture.setBackgroundResource(R.drawable.rare_bk);
            }
            if (avatarList.get(possition).getId() >= 3000){
                picture.setBackgroundResource(R.drawable.gold_bk);
            }


            // mapIdToDrawable turns the avatar id into a drawable resource id. Picasso loads it,
            // resizes it to 512×512 with a centre crop and applies the circle transform.
            int imageId =Preferences.Companion.mapIdToDrawable(avatarList.get(possition).getId());
            Picasso.get().load(imageId).transform(transform).resize(512, 512).centerCrop().into(picture);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or laid out, and it is passed on unchanged.
            int clickedPosition = getAdapterPosition();
            mOnClick.onBuyClickListener(clickedPosition, picture, text, state, id);
        }
    }
}
