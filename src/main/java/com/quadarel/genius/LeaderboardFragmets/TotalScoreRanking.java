/*
 * Shows the overall score leaderboard from the fixed leaderboard/Total document, using the same
 * flow as the country list. onCreate points noteRef at that document and passes getDataEasy to
 * Utils.delay. The read maps the document to a LeaderboardDocument, fillUsers turns its entries
 * into User rows, and setData binds them through a LeaderboardAdapterTotal. onCreateView binds
 * whatever users holds when the view is built, and tapping a row opens ProfilePage.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.quadarel.genius.adapter.LeaderboardAdapterTotal;
import com.quadarel.genius.database.User;
import com.quadarel.genius.database.leaderboard.Leader;
import com.quadarel.genius.database.leaderboard.LeaderboardDocument;
import com.quadarel.genius.helper.HomeWatcher;
import com.quadarel.genius.helper.MusicService;
import com.quadarel.genius.helper.Utils;

import java.util.ArrayList;
import java.util.List;

public class TotalScoreRanking extends Fragment implements LeaderboardAdapterTotal.ListItemClickListener {
    RecyclerView myview;
    FirebaseFirestore db;
    LeaderboardDocument LD;
    private String local;
    private User MyUser =new User("","",1000,null,0,"",0,0,0,0,0,0,0,0,0,0,100,"",null,null,true,"",false,false,"",0);    private DocumentReference noteRef;
    private CollectionReference ColRef;
    private FirebaseAuth mAuth=FirebaseAuth.getInstance();
    private MusicService mServ;
    private boolean mIsBound = false;
    private ImageView back;

    List<String >friendsList;
    private String[] getFriends;

    /**
     * Set to true in onCreate, which runs before onCreateView, so onCreateView always binds the
     * current list. After the view is rebuilt, the loaded rows reappear without another read.
     */
    Boolean ViewCreated=false;
    HomeWatcher mHomeWatcher;
    ProgressBar progressBar ;
    @Override
    public View onCreateView(@NonNull LayoutInflater
                                     inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_local_leaderboard, container, false);
        myview=view.findViewById(R.id.myRecycler);
        progressBar=view.findViewById(R.id.progress);
        if (ViewCreated) setData();
        TextView textView=view.findViewById(R.id.content);
        textView.setText("اللاعبين الاكثر جمعا للنقاط في كل التحديات");
        return view;


    }
    List<String>Efriends =new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewCreated=true;
        db=FirebaseFirestore.getInstance();
        ColRef=db.collection("users");
        noteRef=db.collection("leaderboard").document("Total");
        // The read is handed to Utils.delay instead of being started inline. It runs once per
        // fragment creation.
        Utils.delay(1,this::getDataEasy);

    }
    int count=0;
    List<String> friends;

    void fillUsers(){
        // The rows come from the entries that the "Total" document exposes through getLocal. They
        // are appended to users in stored order without clearing the list.
        for (Leader leader :LD.getLocal()){
            // Unlike the local list, the score here also fills the fifth argument.
            User u=new User(
                    leader.getUserid(),
                    leader.getUser_name(),
                    1000,
                    null,
                    leader.getScore(),
                    leader.getProfile_pic(),
                    0,
                    0,0,
                    leader.getProfile_pic_id(),
                    0,0,0,0,0,0
                    ,100,
                    leader.getCountry_code(),
                    null,null,true,
                    "",
                    false,
                    false,"",leader.getScore());
            users.add(u);
        }
        setData();
    }

    void getDataEasy(){
        // If the read fails or the document does not exist, the list is left unchanged.
        noteRef.get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentSnapshot document = task.getResult();
                if (document.exists()) {
                    LD =  document.toObject(LeaderboardDocument.class);
                    fillUsers();
                }
            }
        });
    }

    private List<User> users = new ArrayList<>();
    private void setData() {
        if (users != null) {
            // Each call replaces the previous binding with a new adapter and layout manager, then
            // hides the progress bar.
            LeaderboardAdapterTotal adapter = new LeaderboardAdapterTotal( this,users.size(),users);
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
        // The "myself" extra is added only when the row's getEmail value equals the signed-in uid.
        if (mAuth.getCurrentUser().getUid().equals(users.get(clickedItemIndex).getEmail())){
            i.putExtra("myself",true);

        }
        startActivity(i);
    }
}
