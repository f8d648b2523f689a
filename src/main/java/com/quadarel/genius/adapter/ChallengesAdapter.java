/*
 * Lists challenges as single-text rows inflated from challenges_adapter. Solved challenges show a
 * completed label at 0.8 opacity, and unsolved ones show their name at full opacity. A row tap
 * sends its adapter position to the listener.
 */
package com.quadarel.genius.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quadarel.genius.R;
import com.quadarel.genius.database.Challenge;

import java.util.List;

public class ChallengesAdapter extends RecyclerView.Adapter<ChallengesAdapter.numOfViewHolder> {
    final ListItemClickListener mOnClick;
    private int itemCount;
    private List<Challenge> myChallenge;
    private String poster = "";
    int challengeNum;
    private Boolean oneTime = false;

    public ChallengesAdapter(ListItemClickListener mOnClick, int itemCount, List<Challenge> myChallenge) {
        this.mOnClick = mOnClick;
        this.itemCount = itemCount;
        this.myChallenge = myChallenge;
    }

    @Override
    public ChallengesAdapter.numOfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.challenges_adapter, parent, false);
        return new ChallengesAdapter.numOfViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChallengesAdapter.numOfViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public interface ListItemClickListener {
        /**
         * This holder never assigns its image field, so listeners receive null for imageView.
         */
        void onClickListener(int clickedItemIndex, ImageView imageView);
    }

    class numOfViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView text;

        public numOfViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.ch_name);
            itemView.setOnClickListener(this);
        }

        /**
         * Both branches set the background, text and alpha, so a recycled row never keeps the
         * previous challenge's look.
         */
        public void bind(int possition) {
            // Removes the extra top and bottom font padding from the label.
            text.setIncludeFontPadding(false);
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            // Requires a signed-in user. A null getCurrentUser() throws here.
            String myId = mAuth.getCurrentUser().getUid();
            db.collection("users").document(myId);
            Log.d("xxx", "bind: "+ myChallenge.get(possition).getSolved()+" "+possition);
                // getSolved() is unboxed, so a null value throws.
                if (myChallenge.get(possition).getSolved()) {
                    text.setBackgroundResource(R.drawable.square_removebg_preview_1);
                    text.setText(itemView.getContext().getString(R.string.challenge_completed));
                    text.setAlpha(.8f);
                } else {
                    text.setBackgroundResource(R.drawable.square_removebg_preview_1);
                    // String.valueOf turns a null name into the text "null".
                    text.setText(String.valueOf(myChallenge.get(possition).getChallengeName()));
                    text.setAlpha(1f);

                }

        }

        @Override
        public void onClick(View view) {
            // The position can be -1 (NO_POSITION) during removal or layout and is forwarded
            // as-is.
            int clickedPosition = getAdapterPosition();
            mOnClick.onClickListener(clickedPosition, image);
        }
    }
}
