/*
 * Shows a grid of avatar tiles in a RecyclerView: onCreateViewHolder inflates avatar_adapter rows,
 * and onBindViewHolder passes each position to the holder's bind, which picks a frame and image
 * from the avatar's numeric id. Every tile's drawable comes from
 * Preferences.Companion.mapIdToDrawable and is loaded through Picasso with a circle crop at
 * 512x512. A tap goes from the row's click handler to the ListItemClickListener given at
 * construction, together with the holder's picture and text views. bind calls getUid on
 * FirebaseAuth's current user, so a user must be signed in before rows are bound.
 */
package com.quadarel.genius.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quadarel.genius.R;
import com.quadarel.genius.database.Avatar;
import com.quadarel.genius.helper.CircleTransform;
import com.quadarel.genius.helper.Preferences;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid of avatar tiles. The row count comes from the constructor, not from avatarList, so
 * itemCount must not exceed avatarList.size() or bind throws IndexOutOfBoundsException.
 */
public class InventoryAdapter extends RecyclerView.Adapter<InventoryAdapter.numOfViewHolder> {
    /**
     * Receives every row tap; numOfViewHolder.onClick is its only caller.
     */
    final ListItemClickListener mOnClick;
    private int itemCount;
    private List<Avatar> avatarList;
    private String poster = "";
    private Boolean oneTime = false;
    int challengeNum;

    /**
     * avatarList is stored by reference, so edits to that list show up on the next bind. itemCount
     * is only set here, so the row count stays fixed for the adapter's lifetime.
     */
    public InventoryAdapter(ListItemClickListener onClick, int itemCount, List<Avatar> avatarList) {
        this.mOnClick = onClick;
        this.itemCount = itemCount;
        this.avatarList = avatarList;

    }

    @NonNull
    @Override
    public numOfViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        int layoutIdForListItem = R.layout.avatar_adapter;

        // With attachToRoot set to false, the parent's layout params are applied, and RecyclerView
        // attaches the row itself later.
        View view = LayoutInflater.from(context).inflate(layoutIdForListItem, viewGroup, false);
        InventoryAdapter.numOfViewHolder viewHolder = new InventoryAdapter.numOfViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull numOfViewHolder numOfViewHolder, int i) {
        numOfViewHolder.bind(i);

    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public interface ListItemClickListener {
        void onClickListener(int clickedItemIndex, ImageView picture, TextView textView);
    }

    /**
     * Holds one tile's views and acts as its own click listener, so each recycled holder keeps a
     * single listener.
     */
    class numOfViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView picture, picture2, image;
        TextView text;


        public numOfViewHolder(@NonNull View itemView) {
            super(itemView);

            picture = itemView.findViewById(R.id.Picture);
            picture2 = itemView.findViewById(R.id.Picture2);
            text=itemView.findViewById(R.id.text);
            // The whole tile is the click target, so a tap anywhere on it reaches onClick.
            itemView.setOnClickListener(this);
        }

        /**
         * Sorts ids into four bands. Ids from 1000 to 1999 are drawn into picture2 on sp_bk, 2000
         * to 2999 on rare_bk, and 3000 and up on gold_bk, with picture hidden in each case.
         * Anything below 1000, negatives included, is drawn unframed into picture. For example, id
         * 2150 takes the second branch and gets rare_bk. Each branch sets the visibility of both
         * image views, so a recycled holder never keeps the other layer from its previous tile.
         */
        public void bind(int possition) {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            final String id = mAuth.getCurrentUser().getUid();
            db.collection("users").document(id);

            CircleTransform transformation = new CircleTransform();
            int resId;
            if (avatarList.get(possition).getId() >= 1000 && avatarList.get(possition).getId() <2000) {
                picture2.setVisibility(View.VISIBLE);
                picture2.setBackgroundResource(R.drawable.sp_bk);
                resId = Preferences.Companion.mapIdToDrawable(avatarList.get(possition).getId());
                Picasso.get().load(resId).transform(transformation).resize(512,512).centerCrop().into(picture2);
                picture.setVisibility(View.INVISIBLE);

            }
             else if (avatarList.get(possition).getId() >= 2000 && avatarList.get(possition).getId() <3000) {
            picture2.setVisibility(View.VISIBLE);
            picture2.setBackgroundResource(R.drawable.rare_bk);
            resId = Preferences.Companion.mapIdToDrawable(avatarList.get(possition).getId());
            Picasso.get().load(resId).transform(transformation).resize(512,512).centerCrop().into(picture2);
            picture.setVisibility(View.INVISIBLE);

        }
            else if (avatarList.get(possition).getId() >= 3000) {
            picture2.setVisibility(View.VISIBLE);
            picture2.setBackgroundResource(R.drawable.gold_bk);
            resId = Preferences.Companion.mapIdToDrawable(avatarList.get(possition).getId());
            Picasso.get().load(resId).transform(transformation).resize(512,512).centerCrop().into(picture2);
            picture.setVisibility(View.INVISIBLE);

        }else {
                picture2.setVisibility(View.INVISIBLE);
                picture.setVisibility(View.VISIBLE);
                resId = Preferences.Companion.mapIdToDrawable(avatarList.get(possition).getId());
                Picasso.get().load(resId).transform(transformation).resize(512,512).centerCrop().into(picture);
            }
        }



        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while an update is pending,
            // and that value is passed to the listener unchanged.
            int clickedPosition = getAdapterPosition();
            mOnClick.onClickListener(clickedPosition, picture, text);
        }

    }
}
