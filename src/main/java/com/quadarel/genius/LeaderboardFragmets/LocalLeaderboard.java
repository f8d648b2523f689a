/*
 * Shows a country leaderboard as a list. onCreate loads the saved user from preferences, points
 * noteRef at the leaderboard document named by that user's country, and reads it once with
 * getDataEasy. fillUsers turns the document's local entries into User rows in users, and setData
 * binds that list to the RecyclerView through a new LeaderboardAdapter. Tapping a row opens
 * ProfilePage for that user.
 */
package com.quadarel.genius.LeaderboardFragmets;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.quadarel.genius.ProfilePage;
import com.quadarel.genius.R;
import com.quadarel.genius.adapter.LeaderboardAdapter;
import com.quadarel.genius.database.User;
import com.quadarel.genius.database.leaderboard.Leader;
import com.quadarel.genius.database.leaderboard.LeaderboardDocument;
import com.quadarel.genius.helper.HomeWatcher;
import com.quadarel.genius.helper.MusicService;
import com.quadarel.genius.helper.Preferences;

import java.util.ArrayList;
import java.util.List;

public class LocalLeaderboard extends Fragment implements LeaderboardAdapter.ListItemClickListener {
    private String local;
    /**
     * Placeholder with default values that onCreate replaces with the user stored in preferences.
     * Only its country is used on the load path that onCreate starts.
     */
    private User MyUser =new User("","",1000,null,0,"",0,0,0,0,0,0,0,0,0,0,100,"",null,null,true,"",false,false,"",0);    private DocumentReference noteRef;
    private CollectionReference ColRef;
    RecyclerView myview;
    FirebaseFirestore db;
    ProgressBar progressBar ;
    private MusicService mServ;
    private ImageView back;
    private boolean mIsBound = false;
    private FirebaseAuth mAuth=FirebaseAuth.getInstance();

    List<String >friendsList;


    private String[] getFriends;

    HomeWatcher mHomeWatcher;

    private static final String TAG = "LocalLeaderboard";
    /**
     * Set in onCreate, which the fragment lifecycle runs before onCreateView, so the flag is
     * already true when onCreateView checks it.
     */
    Boolean ViewCreated=false;
    @Override
    public View onCreateView(@NonNull LayoutInflater
                                     inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_local_leaderboard, container, false);
        myview=view.findViewById(R.id.myRecycler);
        progressBar=view.findViewById(R.id.progress);
        // On first creation users is usually still empty here. When the view is rebuilt later,
        // rows already loaded show at once without a new read.
        if (ViewCreated) setData();
        TextView textView=view.findViewById(R.id.content);
        textView.setText(R.string.local_record);

        return view;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewCreated=true;
        db=FirebaseFirestore.getInstance();
        // Needs a User saved under key "user" in the "mPreference" store. Its country names the
        // document read below: country "EG" reads leaderboard/EG.
        MyUser = Preferences.Companion.getSavedObjectFromPreference(requireContext(), "mPreference", "user", User.class);

        noteRef=db.collection("leaderboard").document(MyUser.getCountry());
        getDataEasy();

    }
    LeaderboardDocument LD;
    void getDataEasy(){
        Log.d(TAG, "getDataEasy: get local leaderboard");
        // One-shot read. If the task fails or the document does not exist, nothing is added and
        // the list keeps what it held.
        noteRef.get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentSnapshot document = task.getResult();
                if (document.exists()) {
                    Log.d(TAG, "getDataEasy: "+document);
                    LD =  document.toObject(LeaderboardDocument.class);
                    fillUsers();
                }
            }
        });
    }
    void fillUsers(){
        // Appends one row per Leader, in stored order, without clearing users first. Only the id,
        // name, picture, picture id, country code and score come from the entry; every other
        // argument is a fixed default.
        for (Leader leader :LD.getLocal()){
            User u=new User(
                   leader.getUserid(),
                    leader.getUser_name(),
                    1000,
                    null,
                    0,
                    leader.getProfile_pic(),
                    0,
                    0,0,
                    leader.getProfile_pic_id(),
                    0,
                    0,0,0,0,0
                    ,100,
                    leader.getCountry_code(),
                    null,null,true,
                    "",
                    false,
                    false,"",leader.getScore());
            Log.d("sss", "fillUsers: "+leader.getProfile_pic_id());
            users.add(u);
        }


        setData();
    }
    void getDataFromDb(){
        noteRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        MyUser=document.toObject(User.class);
                        local=MyUser.getCountry();
                        gettheDatabaseLocal();
                    }
                }

            }
        });
    }

    void gettheDatabaseLocal(){
        // Ranks user documents by trophies, highest first, keeps only the user's country and caps
        // the result at 50. The result replaces the list instead of adding to it.
        ColRef.orderBy("trophies", Query.Direction.DESCENDING)
                .whereEqualTo("country",local)
                .limit(50)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        users.clear();
                        for (QueryDocumentSnapshot documentSnapshot:queryDocumentSnapshots){
                            MyUser=documentSnapshot.toObject(User.class);
                            users.add(MyUser);
                        }
                        setData();

                    }
                });

    }



    private List<User> users = new ArrayList<>();
    private void setData() {
        if (users != null) {
            // Each call builds a new adapter from the current size and list and sets a new layout
            // manager, so each call fully replaces what the RecyclerView shows.
            LeaderboardAdapter adapter = new LeaderboardAdapter( this,users.size(),users);
            adapter.notifyDataSetChanged();
            myview.setLayoutManager(new LinearLayoutManager(getActivity()));
            myview.setAdapter(adapter);
            progressBar.setVisibility(View.INVISIBLE);

        }
    }

    @Override
    public void onClickListener(int clickedItemIndex) {
        Intent i=new Intent(getContext(), ProfilePage.class);
        i.putExtra("Email",users.get(clickedItemIndex).getEmail());
        // The "myself" extra is added only when the tapped row's getEmail value equals the
        // signed-in user's uid.
        if (mAuth.getCurrentUser().getUid().equals(users.get(clickedItemIndex).getEmail())){
            i.putExtra("myself",true);

        }
        startActivity(i);
    }
}
