/*
 * Shows the signed-in user's received friend requests in a list, on a fullscreen immersive screen
 * whose layout follows the saved language. onCreate builds two Firestore references from the
 * user's uid: the user document and its friendsRecived subcollection. It then calls
 * getDataFromDatabase, which keeps a live listener on the subcollection and rebuilds the list on
 * every change. Each refresh goes through setData, which installs a new adapter. The loaders and
 * addUserToDatabase share the users, CurrentUser and friendUser fields, so whichever callback ran
 * last decides their contents.
 */
package com.quadarel.genius;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.quadarel.genius.adapter.FriendRequestsAdapter;
import com.quadarel.genius.database.User;
import com.quadarel.genius.helper.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implements the adapter's click callback so the adapter can report taps back to this screen; the
 * handler below does nothing with them.
 */
public class FriendRequests extends AppCompatActivity implements FriendRequestsAdapter.ListItemClickListener {
    ImageView back;
    private View hideView;
    private FirebaseAuth mAuth;
    /**
     * Shared by the snapshot callbacks: each event clears and refills this same list and hands it
     * to setData.
     */
    private List<User> users = new ArrayList<>();
    /**
     * Placeholder user until a query result arrives; after a query it holds the last document
     * converted.
     */
    private User friendUser = new User("", "", 1000, null, 0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, "", null, null, true, "", false, false, "", 0);
    /**
     * Rebuilt in onCreate with the signed-in uid, then overwritten by whichever snapshot callback
     * converts a document last.
     */
    private User CurrentUser = new User("", "", 1000, null, 0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, "", null, null, true, "", false, false, "", 0);
    private ListenerRegistration listenerRegistration;
    private RecyclerView myview;
    FirebaseFirestore db;
    /**
     * Email addresses used for the whereIn queries; onCreate starts it empty and
     * getdatabasefastMethod replaces it from the user document.
     */
    public List<String> CurrentfriendsRequestRecivedList;
    List<String> FriendfriendsRequestSentList;
    private DocumentReference noteRef;
    private CollectionReference ColRef;
    List<String> friendsListOfCurrent;
    List<String> friendsListOfFriend;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the saved language before any layout is inflated, so the resources resolve in
        // that language.
        Preferences.Companion.setLang(this);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideView = getWindow().getDecorView();
        // Whenever the system bars come back (visibility 0), they are hidden again, keeping the
        // screen immersive.
        hideView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    hideView.setSystemUiVisibility(hideSystem());
                }
            }
        });
        // Only the value "EN" selects the English layout; any other stored value uses the default
        // layout.
        if (Objects.equals(Preferences.Companion.getPref("lng", this), "EN")) {
            setContentView(R.layout.activity_friend_requests_en);
        } else {
            setContentView(R.layout.activity_friend_requests);
        }

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user: getCurrentUser() is dereferenced here and again below without
        // a null check.
        CurrentUser = new User(mAuth.getCurrentUser().getUid(), "", 1000, null, 0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                100, "", null, null, true, "", false, false, "", 0);
        // Acess a Cloud Firestore instance from your Activity
        db = FirebaseFirestore.getInstance();
        noteRef = db.collection("users").document(mAuth.getCurrentUser().getUid());
        // The friendsRecived subcollection under the user's own document is the source every list
        // query reads from.
        ColRef = db.collection("users").document(mAuth.getCurrentUser().getUid()).collection("friendsRecived");
        getIntent();
        CurrentfriendsRequestRecivedList = new ArrayList<String>();
        myview = findViewById(R.id.myRecycler);

        // Starts the live list; the other two loaders are not called from onCreate.
        getDataFromDatabase();
    }

    void gettheDatabaseFriends() {
        // Skipped when the list is empty, because Firestore rejects a whereIn filter with an empty
        // list.
        if (CurrentfriendsRequestRecivedList.size() > 0) {
            users.clear();
            // Passing the activity ties this listener to its lifecycle, so Firestore detaches it
            // when the activity stops.
            ColRef.whereIn("email", CurrentfriendsRequestRecivedList)
                    .addSnapshotListener(this, new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException error) {
                            // A failed listen delivers no snapshot.
                            if (error != null) return;
                            // Clearing inside the callback makes each snapshot replace the list
                            // instead of appending to the previous one.
                            users.clear();

                            for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                                friendUser = document.toObject(User.class);
                                users.add(friendUser);
                            }
                            setData(users);
                        }
                    });

        }
    }

    void getdatabasefastMethod() {
        // Unlike the other listeners, this one is not bound to the activity, and it fires on every
        // change to the user document.
        noteRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot value, FirebaseFirestoreException error) {
                // A null snapshot arrives when the listen fails; nothing changes in that case.
                if (value != null) {
                    CurrentUser = value.toObject(User.class);
                    if (CurrentUser != null) {
                        CurrentfriendsRequestRecivedList = CurrentUser.getFriendsRecived();
                        // The Handler posts to the looper of the thread running this callback, so
                        // the query runs after the callback returns.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (CurrentfriendsRequestRecivedList.size() > 0) {
                                    // A one-shot get rather than a listener: later changes to
                                    // those documents appear only when the user document changes
                                    // again.
                                    ColRef.whereIn("email", CurrentfriendsRequestRecivedList).get()
                                            .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                                @Override
                                                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                                    List<User> MyUsers = new ArrayList<User>();
                                                    for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                                                        friendUser = document.toObject(User.class);
                                                        MyUsers.add(friendUser);
                                                    }
                                                    setData(MyUsers);
                                                }
                                            });
                                } else {
                                    // An empty request list still calls setData, with no rows, so
                                    // the screen clears instead of keeping stale entries.
                                    List<User> MyUsers = new ArrayList<User>();
                                    setData(MyUsers);
                                }


                            }
                        });

                    }
                }
            }
        });
    }

    private void setData(List<User> MyUsers) {
        // A new adapter is built on every refresh, with the item count taken from the list; three
        // documents give a count of 3.
        FriendRequestsAdapter friendsListAdater = new FriendRequestsAdapter(FriendRequests.this, MyUsers.size(), MyUsers);
        myview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        myview.setAdapter(friendsListAdater);
        friendsListAdater.notifyDataSetChanged();
        myview.setNestedScrollingEnabled(false);
    }


    @Override
    public void onClickListener(int clickedItemIndex) {
    }

    private void addUserToDatabase() {
        // Both documents here are keyed by email, while noteRef in onCreate is keyed by uid.
        db.collection("users").document(CurrentUser.getEmail()).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // The write runs only after the read succeeds, and set replaces the whole
                        // document with the object's fields.
                        if (task.isSuccessful()) {
                            db.collection("users").document(CurrentUser.getEmail()).set(CurrentUser);

                        }
                    }
                });

        // Runs independently of the first pair, so neither write waits for the other.
        db.collection("users").document(friendUser.getEmail()).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            db.collection("users").document(friendUser.getEmail()).set(friendUser);

                        }
                    }
                });


    }

    void getDataFromDatabase() {
        // The activity-bound listener delivers the current contents at once, then again after
        // every change to the subcollection.
        ColRef.addSnapshotListener(this, new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot snapshot,
                                FirebaseFirestoreException e) {
                // A failed listen delivers no snapshot.
                if (e != null) return;
                users.clear();
                for (QueryDocumentSnapshot doc : snapshot) {
                    if (doc != null) {
                        // Each document becomes a User row; CurrentUser is reassigned on each pass
                        // and ends holding the last one.
                        CurrentUser = doc.toObject(User.class);
                        users.add(CurrentUser);
                    }
                }
                setData(users);

            }
        });
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog closes, can restore the bars, so the flags
        // are applied again here.
        if (hasFocus) {
            hideView.setSystemUiVisibility(hideSystem());
        }
    }

    private int hideSystem() {
        // Hides the status and navigation bars with sticky immersive mode: a swipe shows them
        // briefly and they hide again on their own.
        int hide = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        return hide;
    }

}
