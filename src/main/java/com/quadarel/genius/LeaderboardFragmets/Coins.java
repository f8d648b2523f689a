/*
 * Shows a ranking read from the single Firestore document leaderboard/coins as a scrolling list.
 * onCreate starts one asynchronous read. When it succeeds and the document exists, getDataEasy
 * maps it to a LeaderboardDocument, fillUsers turns each entry of its local list into a User
 * appended to users, and setData builds a fresh LeaderboardAdapterYear over that list and hides
 * the progress bar. onCreateView also calls setData, so the list is drawn with whatever users
 * holds when the view appears. Tapping a row opens ProfilePage for that entry.
 */
package com.quadarel.genius.LeaderboardFragmets;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quadarel.genius.ProfilePage;
import com.quadarel.genius.R;
import com.quadarel.genius.adapter.LeaderboardAdapterYear;
import com.quadarel.genius.database.User;
import com.quadarel.genius.database.leaderboard.Leader;
import com.quadarel.genius.database.leaderboard.LeaderboardDocument;
import com.quadarel.genius.helper.HomeWatcher;
import com.quadarel.genius.helper.MusicService;

import java.util.ArrayList;
import java.util.List;

public class Coins extends Fragment implements LeaderboardAdapterYear.ListItemClickListener{


    /**
     * Rows in display order. Only fillUsers appends to it, and nothing in this class clears it.
     */
    private List<User> users = new ArrayList<>();
    private User MyUser = new User("","",1000,null,0,"",0,0,0,0,0,0,0,0,0,0,100,"",null,null,true,"",false,false,"",0);

    RecyclerView myview;
    private ImageView back;
    FirebaseFirestore db;
    List<String> friendsList;
    HomeWatcher mHomeWatcher;
    ProgressBar progressBar;
    //collection ref
    private CollectionReference ColRef;
    private DocumentReference noteRef;

    private MusicService mServ;

    private String local;
    private String[] getFriends;
    private boolean mIsBound = false;
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();

    List<String> Efriends = new ArrayList<>();
    int count = 0;
    /**
     * Set in onCreate, which the fragment lifecycle runs before onCreateView, so the check there
     * passes on every view creation.
     */
    Boolean ViewCreated = false;

    LeaderboardDocument LD;

    List<String> friends;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_local_leaderboard, container, false);
        myview = rootView.findViewById(R.id.myRecycler);
        progressBar = rootView.findViewById(R.id.progress);
        // Draws the current contents of users, which may still be empty while the read is pending,
        // and hides the progress bar at once.
        if (ViewCreated)
            setData();

        TextView test = rootView.findViewById(R.id.content);
        test.setText(getString(R.string.most_money_earing));
        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewCreated = true;
        //linking collection reference
        db = FirebaseFirestore.getInstance();
        ColRef =  db.collection("users");
        noteRef = db.collection("leaderboard").document("coins");
        getDataEasy();


    }

    void fillUsers(){
        for (Leader p :
                LD.getLocal()) {
            // Each Leader fills a few slots: the user id first, the name, the score in two places,
            // the picture, the picture id and the country code. Every other slot gets the same
            // constants as MyUser.
            User temo = new User(p.getUserid(),p.getUser_name(),1000,null
                    ,p .getScore(),p.getProfile_pic(),0
                    ,0,0,p.getProfile_pic_id()
                    ,0,0,0,0,0
                    ,0,100,p.getCountry_code(),null
                    ,null,true,"",false,false
                    ,"",p.getScore());
            users.add(temo);
        }
        // Redraws once, after the whole batch is added, not once per entry.
        setData();
    }




    void getDataEasy() {
        // On a failed read or a missing document the callback does nothing, so users stays as it
        // was and no redraw follows.
        noteRef.get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentSnapshot doc = task.getResult();
                if (doc.exists()) {
                    LD = doc.toObject(LeaderboardDocument.class);
                    fillUsers();
                }
            }
        });
    }

    private void setData(){
        if (users!= null){
            // A new adapter is built on every call, from the current size and the list itself.
            LeaderboardAdapterYear c = new LeaderboardAdapterYear(Coins.this,users.size(),users);
            c.notifyDataSetChanged();
            myview.setLayoutManager(new LinearLayoutManager(getActivity()));
            myview.setAdapter(c);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }




    @Override
    public void onClickListener(int clickedItemIndex) {
        Intent i = new Intent(getContext(), ProfilePage.class);
        i.putExtra("Email",users.get(clickedItemIndex).getEmail());
        // The profile key is the entry's getEmail value. The extra myself is added only when that
        // value equals the signed-in uid.
        if (mAuth.getCurrentUser().getUid().equals(users.get(clickedItemIndex).getEmail()))
            i.putExtra("myself",true);
        startActivity(i);

    }
}
