/*
 * Ranks the signed-in user among their friends by trophies. onCreateView sets up a reference to
 * the user's own Firestore document and, through Utils.delay and a Handler, attaches a snapshot
 * listener tied to the activity. Every snapshot that lists friends starts a round in
 * gettheDatabaseFriends, which reads each friend's user document. Once the round has one result
 * per friend, the user's own record is added, arrangeList sorts the list by trophies and setData
 * shows it. With no friends, the progress bar goes away and a prompt to add friends appears
 * instead. A row tap opens ProfilePage.
 */
package com.quadarel.genius.LeaderboardFragmets;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.quadarel.genius.ProfilePage;
import com.quadarel.genius.R;
import com.quadarel.genius.adapter.LeaderboardAdapter;
import com.quadarel.genius.database.User;
import com.quadarel.genius.helper.HomeWatcher;
import com.quadarel.genius.helper.MusicService;
import com.quadarel.genius.helper.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class FriendsLeaderboard extends Fragment implements LeaderboardAdapter.ListItemClickListener{


    private List<User> users = new ArrayList<>();
    /**
     * Replaced by each snapshot of the user's own document and appended to every completed round,
     * so the user appears in their own ranking.
     */
    private User MyUser = new User("","",1000,null,0,"",0,0,0,0,0,0,0,0,0,0,100,"",null,null,true,"",false,false,"",0);

    RecyclerView myview;
    private ImageView back;
    FirebaseFirestore db;
    List<String> friendsList;
    HomeWatcher mHomeWatcher;
    ProgressBar progressBar;
    TextView friends;
    Typeface typeface;
    //collection ref
    private CollectionReference ColRef;
    private DocumentReference noteRef;

    private MusicService mServ;

    private String local;
    private String[] getFriends;
    private boolean mIsBound = false;
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_friends2, container, false);
        db = FirebaseFirestore.getInstance();
        ColRef =  db.collection("users");
        // Needs a signed-in user. The listener attached later watches this document for changes to
        // the friends list.
        noteRef = db.collection("users").document(mAuth.getCurrentUser().getUid());

        myview = rootView.findViewById(R.id.myRecycler);
        friends = rootView.findViewById(R.id.friends);
        progressBar = rootView.findViewById(R.id.progress);

        //////setting type face
        typeface = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/Mikhak-Black.ttf");
        friends.setTypeface(typeface);
        friends.setText(getString(R.string.please_add_friends));
        // Stays hidden until a snapshot shows no friends.
        friends.setVisibility(View.INVISIBLE);
        Handler handler = new Handler();
        Utils.delay(1,()->
            getFriends(handler)
        );

        return rootView;
    }
    boolean iterationEnd = false;
    private void getFriends(Handler handler){
        // The activity-scoped overload detaches the listener when the activity stops. Until then,
        // every change to the user's document fires onEvent again and starts a new round.
        handler.post(() -> noteRef.addSnapshotListener(Objects.requireNonNull(getActivity()), new EventListener<DocumentSnapshot>() {
            @Override
                public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException e) {
                if (documentSnapshot != null){
                    // toObject returns null for a document that does not exist. The next check
                    // then skips everything, leaving the progress bar showing.
                    MyUser = documentSnapshot.toObject(User.class);
                    if (MyUser!=null) {
                        friendsList = MyUser.getFriends();
                        // A null friends list and an empty one are handled alike: the prompt shows
                        // and no reads start.
                        if (friendsList == null || friendsList.size()==0){
                            progressBar.setVisibility(View.INVISIBLE);
                            friends.setVisibility(View.VISIBLE);
                        } else
                    gettheDatabaseFriends();
                }
                }
            }
        }));
    }


    /**
     * One read per friend id. The reads complete in any order, and the list is drawn only after
     * one has arrived for every friend. Reads of an earlier round that arrive after a new round
     * has started are dropped.
     */
    void gettheDatabaseFriends () {
        // Both names refer to the same new list. Callbacks compare the two by identity, so only
        // reads started in the latest round still match.
        List<User> round = users = new ArrayList<>();
        for (String f :
                friendsList) {
            db.collection("users").document(f).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    // A failed read leaves the list undrawn; only the progress bar goes.
                    if (!task.isSuccessful()) {
                        progressBar.setVisibility(View.INVISIBLE);
                        return;
                    }
                    DocumentSnapshot result = task.getResult();
                    if (result!=null && round == users) {
                        User friendUser = result.toObject(User.class);
                        // friendUser is null when that friend's document does not exist. It is
                        // still added so that the count below can reach friendsList.size().
                        users.add(friendUser);
                        // This check relies on users holding only friends at this point. Once the
                        // count matches, friends whose document is gone (null) are dropped, MyUser
                        // is appended and the list is sorted and drawn.
                        if (users.size() == friendsList.size()) {
                            users.removeAll(Collections.singleton(null));
                            users.add(MyUser);
                            arrangeList();
                        }
                    }
                }

            });

        }
    }

    /**
     * Sorts users in place, most trophies first. Integer.compare avoids the overflow a subtraction
     * could hit. For trophies 5, 12 and 7 the order becomes 12, 7, 5. Collections.sort is stable,
     * so ties keep the order in which the reads completed, with MyUser last among them.
     */
    void arrangeList(){
        List<User> orderUser = new ArrayList<>();
        Collections.sort(users, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                // most trophies first
                return Integer.compare(rhs.getTrophies(),lhs.getTrophies());
            }
        });
        setData(users);
    }

    /**
     * Installs a new adapter over exactly the list u, with its current size, on each call.
     */
    private void setData(List<User> u){
        if (u != null){
            LeaderboardAdapter c = new LeaderboardAdapter(FriendsLeaderboard.this,u.size(),u);
            myview.setLayoutManager(new LinearLayoutManager(getActivity()));
            myview.setAdapter(c);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClickListener(int clickedItemIndex) {
        Intent i = new Intent(getContext(), ProfilePage.class);
        // Indexes users, the same list object that was handed to the adapter, so a row position
        // maps to the sorted entry shown there.
        i.putExtra("Email",users.get(clickedItemIndex).getEmail());
        if (mAuth.getCurrentUser().getUid().equals(users.get(clickedItemIndex).getEmail()))
            i.putExtra("myself",true);
        startActivity(i);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
