/*
 * Shows incoming friend requests, each with the sender's name, flag, circular picture and Accept
 * and Reject buttons that write straight to Firestore. The current user's document is addressed by
 * uid, while the sender's document is addressed by the sender's email. Accept moves the sender's
 * email from the current user's friendsRecived array and subcollection into friends, and adds the
 * current uid to the sender's friends and drops it from their friendsRequest. Reject performs the
 * same removals without adding friends. Neither button changes userList or itemCount, so the
 * adapter never removes the row itself.
 */
package com.quadarel.genius.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quadarel.genius.R;
import com.quadarel.genius.database.User;
import com.quadarel.genius.helper.CircleTransform;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.OnCountryPickerListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FriendRequestsAdapter
        extends RecyclerView.Adapter<FriendRequestsAdapter.numOfViewHolder> {

    final ListItemClickListener mOnClick;
    private int itemCount;
    private List<User> userList;
    private String poster = "";
    private int itemNumber = 0;
    Typeface typeface;

    public FriendRequestsAdapter(ListItemClickListener mOnClick, int itemCount, List<User> found) {
        this.mOnClick = mOnClick;
        this.itemCount = itemCount;
        this.userList = found;

    }

    @Override
    public numOfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.friend_requests_recycler, parent, false);
        return new numOfViewHolder(view);
    }

    @Override
    public void onBindViewHolder(numOfViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public interface ListItemClickListener {
        /**
         * Row taps report only the adapter position.
         */
        void onClickListener(int clickedItemIndex);
    }

    class numOfViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, OnCountryPickerListener {
        TextView rank;
        TextView Reject;
        TextView Accept;
        ImageView myProfilepic;

        TextView Score;
        TextView Username;
        String imageUri;
        FirebaseFirestore db;
        private FirebaseAuth mAuth;
        ImageView flag;

        public numOfViewHolder(View itemView) {
            super(itemView);

            // The child views are looked up in bind rather than here, so findViewById runs again
            // on every bind.
            itemView.setOnClickListener(this);
        }

        /**
         * possition is final because the button listeners capture it. Their callbacks index
         * userList with the position from bind time, not getAdapterPosition().
         */
        public void bind(final int possition) {
            // Stored on the holder so the button callbacks created below can read them later.
            mAuth = FirebaseAuth.getInstance();
            db = FirebaseFirestore.getInstance();
            myProfilepic = itemView.findViewById(R.id.imageView2);
            Username = itemView.findViewById(R.id.textView);
            typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/Mikhak-Black.ttf");
            Username.setTypeface(typeface);
            Username.setText(userList.get(possition).getUserName());
            imageUri = userList.get(possition).getProfileUrl();
            flag = itemView.findViewById(R.id.country_flag);
            Accept = itemView.findViewById(R.id.accept);
            Reject = itemView.findViewById(R.id.reject);
            // Each bind installs a new listener, replacing the previous one, so a recycled row
            // acts on the user it currently shows.
            Accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DocumentReference docRef = db.collection("users")
                            .document(mAuth.getCurrentUser().getUid());
                    // The fetched snapshot is not read. The get only makes the writes below wait
                    // for, and depend on, a successful fetch of the current user's document.
                    docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                DocumentReference docRef = db.collection("users")
                                        .document(mAuth.getCurrentUser().getUid());
                                // These five writes are separate, unbatched and unobserved, so
                                // each can succeed or fail on its own. arrayUnion adds the email
                                // only if absent, and arrayRemove removes every copy and does
                                // nothing if none exists.
                                docRef.update("friends",
                                        FieldValue.arrayUnion(
                                                userList.get(possition).getEmail()));
                                docRef.update("friendsRecived",
                                        FieldValue.arrayRemove(
                                                userList.get(possition).getEmail()));
                                // Removes the request's document, keyed by the sender's email,
                                // from the current user's friendsRecived subcollection.
                                db.collection("users")
                                        .document(mAuth.getCurrentUser().getUid())
                                        .collection("friendsRecived")
                                        .document(userList.get(possition).getEmail())
                                        .delete();
                                // Firestore's update fails if the document at the sender's email
                                // does not exist, and that failure is not handled here.
                                db.collection("users")
                                        .document(userList.get(possition).getEmail())
                                        .update("friends",
                                                FieldValue.arrayUnion(
                                                        mAuth.getCurrentUser().getUid()));
                                db.collection("users")
                                        .document(userList.get(possition).getEmail())
                                        .update("friendsRequest",
                                                FieldValue.arrayRemove(
                                                        mAuth.getCurrentUser().getUid()));
                            }
                        }
                    });
                }
            });
            // Reject starts two independent reads, one on the current user's document and one on
            // the sender's, and each gates only its own writes.
            Reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DocumentReference docRef = db.collection("users")
                            .document(mAuth.getCurrentUser().getUid());
                    docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                db.collection("users")
                                        .document(mAuth.getCurrentUser().getUid())
                                        .update("friendsRecived",
                                                FieldValue.arrayRemove(
                                                        userList.get(possition).getEmail()));
                                db.collection("users")
                                        .document(mAuth.getCurrentUser().getUid())
                                        .collection("friendsRecived")
                                        .document(userList.get(possition).getEmail())
                                        .delete();
                            }
                        }
                    });
                    // Started right after the first get, not inside its callback, so the two
                    // sides' updates can finish in either order.
                    db.collection("users")
                            .document(userList.get(possition).getEmail()).get()
                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    if (task.isSuccessful()) {

                                        db.collection("users")
                                                .document(userList.get(possition).getEmail())
                                                .update("friendsRequest",
                                                        FieldValue.arrayRemove(
                                                                mAuth.getCurrentUser().getUid()));
                                    }
                                }
                            });
                }
            });

            CircleTransform transform = new CircleTransform();
            // A new picker is built on each bind, with this holder as its listener.
            CountryPicker picker = new CountryPicker.Builder().with(itemView.getContext())
                    .listener(this)
                    .build();
            // A flag is set only for a non-null, non-empty country. The value is treated as an ISO
            // code. Otherwise the flag a recycled row may still show is cleared.
            if (userList.get(possition).getCountry() != null
                    && !userList.get(possition).getCountry().isEmpty()) {
                Country country = picker.getCountryByISO(userList.get(possition).getCountry());
                flag.setImageResource(country.getFlag());
            } else {
                flag.setImageDrawable(null);
            }
            // Resizes to 256×256 and centre-crops before the circle transform. imageUri was set
            // from the same position earlier in bind.
            Picasso.get().load(imageUri).transform(transform).resize(256, 256).centerCrop().into(myProfilepic);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() may return -1 (NO_POSITION) while the row is being removed or
            // laid out.
            int clickedPosition = getAdapterPosition();
            mOnClick.onClickListener(clickedPosition);
        }

        /**
         * Required by OnCountryPickerListener and left empty. bind only uses getCountryByISO and
         * never opens the picker.
         */
        @Override
        public void onSelectCountry(Country country) {

        }
    }
}
