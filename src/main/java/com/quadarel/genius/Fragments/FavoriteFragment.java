/*
 * Shows the signed-in user's favorite questions from Firestore as a live list. onCreateView posts
 * a task that builds the users/{uid}/Favorite path and calls getDataFromDatabase. That method
 * attaches a snapshot listener. Each event rebuilds questionList and calls setData, which rebinds
 * the RecyclerView and toggles the empty-state text. onDestroyView detaches the listener.
 */
package com.quadarel.genius.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.quadarel.genius.R;
import com.quadarel.genius.adapter.QuestionsAdapter;
import com.quadarel.genius.database.Question;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends Fragment implements QuestionsAdapter.ListItemClickListener{
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    View Mview;
    FirebaseFirestore db;
    private RecyclerView myview;
    /**
     * Overwritten by each document inside the snapshot loop; it only holds the most recently
     * converted question.
     */
    private Question question = new Question("text","cat","diff","corr","one","two","thre", "", false);
    private CollectionReference ColRef;
    /**
     * Shared between the listener and setData; it is cleared and refilled on every snapshot, so it
     * always mirrors the latest query result.
     */
    private List<Question> questionList = new ArrayList<>();
    private DocumentReference noteRef;
    /**
     * Kept so onDestroyView can detach the listener that getDataFromDatabase attaches.
     */
    private ListenerRegistration registration;

    public int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Mview = inflater.inflate(R.layout.fragment_favorite, container, false);
        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        myview = Mview.findViewById(R.id.myRecycler);

        final Handler handler = new Handler();
        // Posted to a Handler on the calling thread, so the lookup runs after onCreateView has
        // returned the view. With no signed-in user, ColRef stays null and nothing is loaded.
        handler.post( new Runnable() {
            @Override
            public void run() {
                if (mAuth.getCurrentUser() != null)
                {
                    ColRef = db.collection("users").document(mAuth.getCurrentUser().getUid())
                        .collection("Favorite");

                    getDataFromDatabase();
                }
            }
        });
        return Mview;
    }

    void getDataFromDatabase() {
        // Without an attached activity, no listener is registered and the list is never filled.
        if (getActivity() != null) {
            registration = ColRef.addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@javax.annotation.Nullable QuerySnapshot queryDocumentSnapshots, @javax.annotation.Nullable FirebaseFirestoreException e) {
                    // Clearing first makes each snapshot replace the list instead of appending to
                    // it. When the snapshot is null (for example on an error), the list stays
                    // empty and setData shows the empty-state text.
                    questionList.clear();
                    if (queryDocumentSnapshots != null) {
                        for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                            if (document != null) {

                                question = document.toObject(Question.class);
                                // The Firestore document id is written into the difficulty field,
                                // so each list item carries the id of the document it came from.
                                question.setDifficulty(document.getId());
                                questionList.add(question);
                            }
                        }
                    }
                    setData();

                }
            });
        }
    }

    public void setData() {
        TextView textView = Mview.findViewById(R.id.textView13);
        // The empty-state text is visible only when the list has zero items.
        textView.setVisibility(questionList.size() > 0 ? View.GONE : View.VISIBLE);
        // A new adapter is built on every snapshot, with the current size and the shared list.
        QuestionsAdapter myadb = new QuestionsAdapter( this, questionList.size(), questionList);
        myadb.notifyDataSetChanged();
        myview.setLayoutManager(new LinearLayoutManager(getActivity()));
        myview.setAdapter(myadb);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops snapshot events from calling setData after this fragment's views are gone.
        if (registration != null) registration.remove();
    }

    @Override
    public void onClickListener(int clickedItemIndex) {

    }
}
