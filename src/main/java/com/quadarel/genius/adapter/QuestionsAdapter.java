/*
 * Lists questions with their answers in a RecyclerView and offers a per-row delete button backed
 * by Firestore. The constructor keeps a click listener, a row count and the question list;
 * onBindViewHolder hands each position to the holder's bind, which sets the font, fills both texts
 * and wires the delete button. The document deleted lives under the signed-in user's "Favorite"
 * collection and is named by the question's getDifficulty value. Whole-row taps report the adapter
 * position to the listener.
 */
package com.quadarel.genius.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quadarel.genius.R;
import com.quadarel.genius.database.Question;

import java.util.List;

public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.numOfViewHolder> {


    //the questions shown in the list.
    private List<Question> QusetionList;
    //number of Boxes that need to be showen
    private int itemCount;
    //Constructor
    public QuestionsAdapter(ListItemClickListener listener, int count,List<Question> questions) {
        mOnClick = listener;
        // Kept as given and returned by getItemCount, so it must not exceed questions.size() or
        // bind throws IndexOutOfBoundsException.
        itemCount = count;
        QusetionList = questions;
    }

    //Create new ViewHolder when need
    @Override
    public numOfViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        int layoutIdForListItem = R.layout.recycler_view_questions;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layoutIdForListItem, viewGroup, false);
        numOfViewHolder viewHolder = new numOfViewHolder(view);
        return viewHolder;
    }

    //Bind data on the Views
    @Override
    public void onBindViewHolder(final QuestionsAdapter.numOfViewHolder holder,
                                 final int possition) {
        holder.bind(possition);

    }



    //The number of Views we need
    @Override
    public int getItemCount() {
        // Fixed at construction, not read from the list.
        return itemCount;
    }
    /**
     * One field shared by all rows; each bind replaces it with a newly created font.
     */
    private Typeface typeface;
    //interface used in onCliik function in the main Acitivty.
    //This interface will recieve the possition of the box clicked.
    final ListItemClickListener mOnClick;

    public interface ListItemClickListener {
        void onClickListener(int clickedItemIndex);
    }

    class numOfViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FirebaseFirestore db;
        private CollectionReference ColRef;
        private DocumentReference noteRef;
        /**
         * Set when the holder is made and fetched again in bind.
         */
        private FirebaseAuth mAuth = FirebaseAuth.getInstance();
        TextView quesetion;
        TextView answer;
        public numOfViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public void bind(final int possition) {
            db=FirebaseFirestore.getInstance();//get the Instance of the firebase
            mAuth = FirebaseAuth.getInstance();
            // Needs a signed-in user: getCurrentUser() returns null when nobody is signed in, and
            // getUid on it then throws NullPointerException.
            ColRef = db.collection("users").document(mAuth.getCurrentUser().getUid()).collection("Favorite");
            // The document id is the question's getDifficulty value, so rows whose questions share
            // that value point at the same document.
            noteRef = ColRef.document(QusetionList.get(possition).getDifficulty());
            // Loaded from assets on every bind; createFromAsset throws if the font file is not
            // there.
            typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/Mikhak-Black.ttf");


            quesetion = (TextView) itemView.findViewById(R.id.question);
            answer = (TextView) itemView.findViewById(R.id.answer);
            quesetion.setTypeface(typeface);
            answer.setTypeface(typeface);
            ImageView delete=itemView.findViewById(R.id.delete);
            // The listener is replaced on each bind and reads this holder's noteRef when tapped,
            // so it deletes the document for the question most recently bound into the row.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("ff","button");
                    // The delete runs asynchronously and its outcome is only logged; the list is
                    // not changed here, so the row stays until the owner reloads the data.
                    noteRef.delete()
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Log.d("ss", "DocumentSnapshot successfully deleted!");

                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Log.w("ss", "Error deleting document", e);
                                }
                            });
                }
            });
            // Both values go through toString, so a question with null text or answer throws
            // NullPointerException here.
            quesetion.setText(QusetionList.get(possition).getText().toString());
            answer.setText(QusetionList.get(possition).getCurretAnswer().toString());
        }
        @Override
        public void onClick(View view) {
            // The adapter position reflects current adapter data, and is NO_POSITION (-1) when the
            // row has none; it is passed on unchanged.
            int clickedPos = getAdapterPosition();
            mOnClick.onClickListener(clickedPos);
        }
    }
}
