/*
 * Lets a signed-in player pick an online friend, set a coin stake and a question category, and
 * send a match invitation through Firestore, while also answering invitations sent to this player.
 * On start it marks every friend in the passed list unavailable, waits briefly, then re-reads them
 * and lists only those whose documents say available again. A friend who has this screen open
 * answers any change to their own document by writing available back to true. Tapping a friend
 * reads their coin total and opens the stake-and-category dialog, which writes the invitation
 * fields on the friend's document and watches that document for acceptance; acceptance starts the
 * match as sender. A snapshot listener on the player's own document shows incoming requests, and
 * accepting one sets accept there and starts the match as receiver.
 */
package com.quadarel.genius;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.quadarel.genius.adapter.ChoseFrinedAdapter;
import com.quadarel.genius.database.User;
import com.quadarel.genius.database.UserDetails;
import com.quadarel.genius.helper.Preferences;
import com.quadarel.genius.helper.miniDelay;
import com.quadarel.genius.online.OnlineActivityFriends;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Friend taps arrive from ChoseFrinedAdapter through onClickListener, whose index points into
 * users.
 */
public class PrepareMatch extends AppCompatActivity implements ChoseFrinedAdapter.ListItemClickListener {

    private RecyclerView myview;
    private ChoseFrinedAdapter myadb;
    private GridLayoutManager myGrid;
    private ImageView back;
    FirebaseFirestore db;
    /**
     * myDialog holds the challenge choice, the wait screen and incoming requests in turn, so each
     * replaces whatever content it showed before; myDialog2 is only the loading overlay shown
     * while friends load.
     */
    private Dialog myDialog, myDialog2;
    /**
     * Friends shown in the grid, in the order their reads completed; adapter indexes point into
     * this list.
     */
    List<User> users = new ArrayList<>();
    /**
     * This player's coins, from the my_coins extra, compared against the chosen stake before any
     * invitation is sent.
     */
    private int Mycoins;
    private TextView isAv;
    private User MyUser;
    List<String> friendsList;
    /**
     * Value of the mute extra, passed on unchanged to the match screen as mute.
     */
    int MusicTrigger = 0;
    private View hideView;
    /**
     * Users document of the friend tapped last; the invitation writes, the acceptance listener,
     * the exit buttons and the resets in onPause all target it.
     */
    DocumentReference friendRefrence;
    private DatabaseReference friendDatabase;
    private DatabaseReference databaseReference;
    private User Friend;
    /**
     * Set once the last availability write completes, so gettheDatabaseFriends issues no further
     * writes until the refresh button clears it.
     */
    boolean oneTimeDel = false;
    String temp;
    /**
     * Document ids of this player's friends, from the friends extra; gettheDatabaseFriends and
     * reget both walk it.
     */
    List<String> CurrentfriendsList;
    int loop = 0;
    int loop1 = 0;
    int deleted = 0;
    /**
     * Email values already put into users, so a friend is listed once per refresh even if two
     * reads return them.
     */
    List<String> addedfriends = new ArrayList<>();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    /**
     * Placeholder until the first own-document snapshot replaces it; states takes its document id
     * from this object's email.
     */
    private User currentUser = new User(mAuth.getCurrentUser().getUid(), "", 1000, null, 0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, "", null, null, true, "", false, false, "", 0);
    private boolean reget = false;
    /**
     * True once the three invitation writes of handleSend have finished; the exit buttons set it
     * back to false so the next send writes again.
     */
    Boolean friendUpdate = false;
    /**
     * Time in milliseconds at the last send, as text; written as the friend's invitation and
     * passed as room to the match.
     */
    private String roomId;
    /**
     * Stake picked in the spinner; checked against both players' coins, sent inside invitationFrom
     * and passed to the match as money.
     */
    int SelectedPrice = 0;
    /**
     * Category of the last chosen challenge, passed to the match as cat.
     */
    String Cat = "";
    private ListenerRegistration listenerRegistration, friendRegistration;
    /**
     * Kept so onResume can register the same listener again after onPause removed it.
     */
    private EventListener<DocumentSnapshot> ownListener;
    private DocumentReference noteRef;
    private CollectionReference ColRef;
    /**
     * Stake parsed from an incoming request and passed as money when this player accepts.
     */
    int money = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences.Companion.setLang(this);

        // requestWindowFeature must run before setContentView, which follows below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //hide status bar
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideView = getWindow().getDecorView();
        // Whenever the system bars come back, for example after a swipe, the immersive flags are
        // applied again.
        hideView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) hideView.setSystemUiVisibility(hideSystem());
            }
        });
        // Only the pref lng equal to EN picks the English layout; any other value, or none, picks
        // the default one.
        if (Objects.equals(Preferences.Companion.getPref("lng",this), "EN")){
            setContentView(R.layout.activity_prepare_match_en);
        }
        else {
            setContentView(R.layout.activity_prepare_match);
        }

        back = findViewById(R.id.backButton);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        myview = findViewById(R.id.myRecycler);
        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        Intent intent = getIntent();
        // Both extras fall back to 0 when absent.
        MusicTrigger = intent.getIntExtra("mute",0);
        Mycoins = intent.getIntExtra("my_coins", 0);
        // noteRef is the player's own users document, keyed by the auth uid; the listener below
        // and the accept and decline buttons use it.
        noteRef = db.collection("users").document(mAuth.getCurrentUser().getUid());
        ColRef = db.collection("users").document(mAuth.getCurrentUser().getUid()).collection("friends");

        myDialog = new Dialog(this);
        myDialog2 = new Dialog(this);

        isAv = findViewById(R.id.isAv);
        isAv.setVisibility(View.INVISIBLE);


        // Read once here; the refresh button walks the same ids again rather than re-reading the
        // extra.
        CurrentfriendsList = intent.getStringArrayListExtra("friends");
        ImageView refresh = findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh clears the listed emails and the one-time flag so the availability
                // writes and the re-read run in full again.
                addedfriends.clear();
                oneTimeDel = false;
                gettheDatabaseFriends();
            }
        });
        gettheDatabaseFriends();
        // This listener is removed in onPause and added again in onResume. Each event replaces
        // currentUser, marks this user available, and opens the request dialog while
        // recivedInvitation is set.
        listenerRegistration =  noteRef.addSnapshotListener(ownListener = new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                if (value != null) {
                    currentUser = value.toObject(User.class);
                    if (currentUser != null)
                    {
                        Log.d("TAG", "onEvent: "+currentUser.isRecivedInvitation());
                        // Writing available true on each snapshot also answers other players'
                        // availability probes: their write to this document fires this listener,
                        // which sets the field back.
                        states(true);
                        // The request dialog reuses myDialog, so it replaces any choice or wait
                        // dialog already showing.
                        if (currentUser.isRecivedInvitation()) {
                            ShowDialog2(currentUser.getInvitationFrom());
                        }

                    }
                }

            }
        });
    }
    @Override
    public void onClickListener(int clickedItemIndex, ImageView image) {
        // A listed friend's email field is used as their document id, both in Firestore and in the
        // Realtime Database.
        friendRefrence = db.collection("users").document(users.get(clickedItemIndex).getEmail());
        friendDatabase = FirebaseDatabase.getInstance().getReference().child("users").child(users.get(clickedItemIndex).getEmail());
        // The friend's coin total comes from the user_details collection; if that document is
        // missing or the read fails, no dialog opens.
        db.collection("user_details")
                .document(users.get(clickedItemIndex).getEmail())
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        UserDetails user = documentSnapshot.toObject(UserDetails.class);
                        if (user !=null) {
                            if (Objects.equals(Preferences.Companion.getPref("lng",PrepareMatch.this), "EN")){
                                ChooseChallengeDialogEn(user.getTotal_coins());
                            }
                            else {
                                ChooseChallengeDialog(user.getTotal_coins());
                            }
                        }
                    }
                });

    }
    /**
     * Marks each listed friend unavailable, then, once the last id's write completes, waits
     * through miniDelay and calls reget. The loop only starts the writes and their completions
     * arrive later, so oneTimeDel is still false for every id of one pass. With an empty list
     * nothing is written, the loading dialog is not shown and the grid is never filled.
     */
    void gettheDatabaseFriends() {
        if (CurrentfriendsList.size() > 0) {
            users.clear();
            ShowDialog2();
            for (String x : CurrentfriendsList) {
                temp = x;
                Log.i("last", "element" + x);
                // Null ids are skipped, and once oneTimeDel is set every id is skipped.
                if (x != null && !oneTimeDel) {
                    Log.d("Snap", "update data: Prepare Match");
                    DocumentReference friend = db.collection("users").document(x);
                    // A friend with this screen open sees this change on their own listener and
                    // sets available back to true, which is what reget later checks.
                    friend.update("available", false)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    Log.d("FFF", "onComplete: 2 Writes ");
                                    // Keyed on the id, not on which write finished last, so writes
                                    // for earlier ids may still be pending when reget is
                                    // scheduled.
                                    if (CurrentfriendsList.get(CurrentfriendsList.size()-1).equals(x)) {
                                        Log.i("last", "last element" + x);
                                        // The pause gives listening friends time to write
                                        // available back before their documents are read.
                                        miniDelay.delay(5, new miniDelay.DelayCallback() {
                                            @Override
                                            public void afterDelay() {
                                                reget();

                                            }
                                        });
                                        oneTimeDel = true;
                                    }
                                }

                            });
                }


            }
        }

    }
    /**
     * Reads every friend document and adds those marked available whose email is not yet listed.
     * Each reply dismisses the loading dialog and rebuilds the grid, so the list grows as replies
     * arrive: with three friends the grid is set three times and ends with zero to three entries.
     */
    void reget() {
        users.clear();
        Log.i("testx", "reget");
        for (String x : CurrentfriendsList) {
            temp = x;
            db.collection("users")
                    .document(x)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            // A failed friend read only closes the loading dialog.
                            if (!task.isSuccessful()) {
                                myDialog2.dismiss();
                                return;
                            }
                            DocumentSnapshot documentSnapshot = task.getResult();
                            if (documentSnapshot != null) {
                                User user = documentSnapshot.toObject(User.class);
                                if (user != null)
                                    if (user.isAvailable()) {
                                        Log.i("last", user.getUserName() + "up");
                                        // A second id that loads the same email adds nothing new.
                                        if (!addedfriends.contains(user.getEmail())) {
                                            loop++;
                                            users.add(user);
                                            Log.i("last", user.getUserName());
                                            addedfriends.add(user.getEmail());

                                        }

                                    }
                            }
                            myDialog2.dismiss();
                            setData(users);
                        }

                    });
        }

    }

    /**
     * Builds a fresh two-column grid and a new adapter over the given list on each call instead of
     * updating an existing adapter; the isAv view shows only while the list is empty.
     */
    private void setData(List<User> users) {
        myview.setNestedScrollingEnabled(false);
        myGrid = new GridLayoutManager(this, 2);
        myview.setLayoutManager(myGrid);
        if (users.size() == 0) isAv.setVisibility(View.VISIBLE);
        else isAv.setVisibility(View.INVISIBLE);
        myadb = new ChoseFrinedAdapter(this, users.size(), users);
        myview.setAdapter(myadb);
    }

    /**
     * Loading overlay for the friend list; it cannot be cancelled by the user, so only reget's
     * replies or onDestroy close it.
     */
    public void ShowDialog2() {
        myDialog2.setContentView(R.layout.loading2);
        myDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog2.setCancelable(false);
        myDialog2.show();
    }

    /**
     * Sends an invitation to friendRefrence and waits for its acceptance. The three fields are
     * written one after another, each started when the previous one completes whether or not it
     * succeeded, so recivedInvitation is set only after invitation holds the room id.
     * invitationFrom is name and stake joined by a comma, such as "Player,500", which
     * ShowDialog2(String) splits on the receiving side.
     */
    public void handleSend() {
        roomId = String.valueOf(System.currentTimeMillis());
        if (!friendUpdate) {
            this.friendRefrence.update("invitation", roomId)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    friendRefrence.update("recivedInvitation", true)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    friendRefrence.update("invitationFrom", currentUser.getUserName() + "," + SelectedPrice)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    Log.d("FFF", "onComplete: 3 Writes ");
                                                    friendUpdate = true;
                                                }
                                            });
                                }
                            });
                }
            });
        }

        // The listener is bound to this activity and stops when it stops. Each call replaces the
        // listener of the previous call.
        if (friendRegistration != null) friendRegistration.remove();
        friendRegistration = friendRefrence.addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                if (documentSnapshot != null) {
                    Log.d("Snap", "add Challenges: prepare match page");
                    Friend = documentSnapshot.toObject(User.class);
                    if (Friend != null) {
                        // The friend accepts by setting accept on their own document, which is the
                        // field watched here.
                        if (Friend.isAccept()) {
                            Intent intent = new Intent(PrepareMatch.this, OnlineActivityFriends.class);
                            // accept is reset before leaving so a later snapshot or a later
                            // invitation does not read this acceptance again.
                            friendRefrence.update("accept", false)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            Log.d("FFF", "onComplete: 1 Write ");
                                            intent.putExtra("who","sender");
                                            intent.putExtra("room", roomId);
                                            intent.putExtra("state", true);
                                            intent.putExtra("money",SelectedPrice);
                                            intent.putExtra("cat",Cat);
                                            intent.putExtra("mute",MusicTrigger);
                                            // NEW_TASK with CLEAR_TASK starts the match in a fresh
                                            // task, and finishAffinity closes the activities left
                                            // in this one.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            ActivityCompat.finishAffinity(PrepareMatch.this);
                                            Friend = null;
                                        }
                                    });

                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the invitation and shows the waiting dialog in myDialog; the category reaches the
     * match through Cat, which each caller sets before this call.
     */
    public void ShowDialog(String category) {
        handleSend();
        if (Objects.equals(Preferences.Companion.getPref("lng",this), "EN")){
            myDialog.setContentView(R.layout.wait_for_player_dialog_en);
        }
        else {
            myDialog.setContentView(R.layout.wait_for_player_dialog);
        }

        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ProgressBar progressBar = findViewById(R.id.spin_kit);
        Button exit = myDialog.findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                // Withdrawing clears recivedInvitation first, then invitationFrom; invitation and
                // accept stay as they are.
                friendRefrence.update("recivedInvitation",false)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                friendRefrence.update("invitationFrom","")
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                Log.d("FFF", "onComplete: 2 Writes ");
                                            }
                                        });
                            }
                        });
                // Reset at once, before the writes complete, so the next send writes its fields
                // again.
                friendUpdate = false;
            }
        });
        // Closing the dialog with the back key withdraws the invitation too.
        myDialog.setOnCancelListener(dialog -> exit.performClick());
        myDialog.show();
    }
    /**
     * Score is the friend's coin total from user_details. A tile starts the invitation only if
     * both this player's coins and Score reach the stake: with Mycoins 1000, Score 200 and a stake
     * of 500 the friend check fails and its toast shows; with Mycoins 300 the own-coins toast
     * shows first.
     */
    public void  ChooseChallengeDialog(int Score){
        myDialog.setContentView(R.layout.choose_challenge);
        // The back key only closes this choice, not a wait or request dialog shown before it.
        myDialog.setOnCancelListener(null);

        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ProgressBar progressBar = findViewById(R.id.spin_kit);
        Button exit = myDialog.findViewById(R.id.exit);
        ImageView football = myDialog.findViewById(R.id.football);
        ImageView movies = myDialog.findViewById(R.id.movies);
        ImageView genius = myDialog.findViewById(R.id.genius);
        ImageView collection = myDialog.findViewById(R.id.collection);
        // Stakes offered, as text parsed by the spinner listener; SelectedPrice keeps its previous
        // value until an item is selected.
        String[] items = new String[]{"0","50","100","200","500","1000","2000","5000","10000","20000"};
        Spinner spinner = myDialog.findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(myDialog.getContext(),
                R.layout.simple_spinner, items);
        adapter.setDropDownViewResource(R.layout.simple_drop_down);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener((new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String number = (String) parentView.getItemAtPosition(position);
                // Every item is a plain decimal, so parseInt only ever sees digits here.
                SelectedPrice = Integer.parseInt(number);
                Log.d("TAG", "onItemSelected: " + number);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        }));
        football.setOnClickListener(v -> {
            if (Mycoins >= SelectedPrice) {
                if (Score >= SelectedPrice) {
                    Cat = "كرة قدم";
                    ShowDialog("كرة قدم");

                } else
                    Toast.makeText(this, getString(R.string.friend_no_money), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.no_enough_moeny) , Toast.LENGTH_LONG).show();
            }
        });

        movies.setOnClickListener(v -> {
            if (Mycoins >= SelectedPrice) {
                if (Score >= SelectedPrice) {
                    Cat = "افلام و مسلسلات";
                    ShowDialog("افلام و مسلسلات");

                } else
                    Toast.makeText(this, getString(R.string.friend_no_money), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.no_enough_moeny) , Toast.LENGTH_LONG).show();
            }
        });

        genius.setOnClickListener(v -> {
            if (Mycoins >= SelectedPrice) {
                if (Score >= SelectedPrice) {
                    Cat = "ذكاء";
                    ShowDialog("ذكاء");

                } else
                    Toast.makeText(this, getString(R.string.friend_no_money), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.no_enough_moeny) , Toast.LENGTH_LONG).show();
            }
        });

        collection.setOnClickListener(v -> {
            if (Mycoins >= SelectedPrice) {
                if (Score >= SelectedPrice) {
                    // An empty category gives the match questions from every category.
                    Cat = "";
                    ShowDialog("");

                } else
                    Toast.makeText(this, getString(R.string.friend_no_money), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.no_enough_moeny) , Toast.LENGTH_LONG).show();
            }
        });
        // Closing the choice also clears any invitation fields on the tapped friend and lets the
        // next send write them again.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                friendRefrence.update("recivedInvitation",false)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                friendRefrence.update("invitationFrom","")
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                Log.d("FFF", "onComplete: 2 Writes ");
                                            }
                                        });
                            }
                        });
                friendUpdate = false;
            }
        });
        myDialog.show();
    }
    // English Dialogs
    public void  ChooseChallengeDialogEn(int Score){
        // Same flow and checks as ChooseChallengeDialog with the English layout; here every tile
        // sets a named category, so no choice leaves Cat empty.
        myDialog.setContentView(R.layout.choose_challenge_en);
        myDialog.setOnCancelListener(null);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ProgressBar progressBar = findViewById(R.id.spin_kit);
        Button exit = myDialog.findViewById(R.id.exit);
        ImageView football = myDialog.findViewById(R.id.football);
        ImageView movies = myDialog.findViewById(R.id.movies);
        ImageView genius = myDialog.findViewById(R.id.genius);
        ImageView collection = myDialog.findViewById(R.id.collection);
        String[] items = new String[]{"0","50","100","200","500","1000","2000","5000","10000","20000"};
        Spinner spinner = myDialog.findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(myDialog.getContext(),
                R.layout.simple_spinner, items);
        adapter.setDropDownViewResource(R.layout.simple_drop_down);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener((new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String number = (String) parentView.getItemAtPosition(position);
                SelectedPrice = Integer.parseInt(number);
                Log.d("TAG", "onItemSelected: " + number);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        }));
        football.setOnClickListener(v -> {
            if (Mycoins >= SelectedPrice) {
                if (Score >= SelectedPrice) {
                    Cat = "Sports";
                    ShowDialog("Sports");

                } else
                    Toast.makeText(this, getString(R.string.friend_no_money), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.no_enough_moeny) , Toast.LENGTH_LONG).show();
            }
        });

        movies.setOnClickListener(v -> {
            if (Mycoins >= SelectedPrice) {
                if (Score >= SelectedPrice) {
                    Cat = "Films";
                    ShowDialog("Films");

                } else
                    Toast.makeText(this, getString(R.string.friend_no_money), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.no_enough_moeny) , Toast.LENGTH_LONG).show();
            }
        });

        genius.setOnClickListener(v -> {
            if (Mycoins >= SelectedPrice) {
                if (Score >= SelectedPrice) {
                    Cat = "History";
                    ShowDialog("History");

                } else
                    Toast.makeText(this, getString(R.string.friend_no_money), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.no_enough_moeny) , Toast.LENGTH_LONG).show();
            }
        });

        // In this version the fourth tile sends a named category instead of the empty one.
        collection.setOnClickListener(v -> {
            if (Mycoins >= SelectedPrice) {
                if (Score >= SelectedPrice) {
                    Cat = "General Knowledge";
                    ShowDialog("General Knowledge");

                } else
                    Toast.makeText(this, getString(R.string.friend_no_money), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.no_enough_moeny) , Toast.LENGTH_LONG).show();
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                friendRefrence.update("recivedInvitation",false)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                friendRefrence.update("invitationFrom","")
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                Log.d("FFF", "onComplete: 2 Writes ");
                                            }
                                        });
                            }
                        });
                friendUpdate = false;
            }
        });
        myDialog.show();

    }


    /**
     * Writes available on the document named by currentUser's email; only success is logged and a
     * failed write is dropped. Before the first snapshot arrives it uses the placeholder built in
     * the field initializer.
     */
    void states(boolean state) {
        DocumentReference myUser= db.collection("users").document(currentUser.getEmail());
        Log.d("Snap", "update data: Prepare Match");
        myUser.update("available", state)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("FFF", "onComplete:  Writes ");
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks this player unavailable so friends refreshing their lists no longer show them.
        states(false);

        if (mAuth.getCurrentUser() != null) {
            // onResume adds the listener again.
            if (listenerRegistration != null) {
                listenerRegistration.remove();
                listenerRegistration = null;
            }
        }
        // Resets any pending acceptance and invitation on the friend picked last, so neither
        // lingers after leaving.
        if(friendRefrence != null) {
            // The two resets are separate writes, not chained, and their completion is ignored.
            friendRefrence.update("accept", false)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                        }
                    });
            friendRefrence.update("recivedInvitation", false)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                        }
                    });
        }
    }

    /**
     * Shows an incoming request from invitationFrom, which a sender's handleSend wrote as name and
     * stake joined by a comma.
     */
    public void ShowDialog2(String name) {
        if (Objects.equals(Preferences.Companion.getPref("lng",this), "EN")){
            myDialog.setContentView(R.layout.playing_request_en);
        }
        else {
            myDialog.setContentView(R.layout.playing_request);
        }
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView user = myDialog.findViewById(R.id.player_request);
        TextView coins = myDialog.findViewById(R.id.coins);
        String[] withMoney;
        // For "Player,5000" this gives ["Player","5000"]: the name is shown, money becomes 5000
        // and the text shows 5,000 with English grouping. Without a comma only the name is shown
        // and money keeps its previous value. String.split drops trailing empty pieces, so text
        // made only of commas gives an empty array and the raw text is shown.
        withMoney = name.split(",");
        List<String> moreInfo = new ArrayList<>();
        moreInfo.addAll(Arrays.asList(withMoney));
        if (moreInfo.size()>0) {
            user.setText(getString(R.string.wants_to_play_with_you) + moreInfo.get(0));
            if (moreInfo.size() > 1) {
               money = Integer.parseInt(moreInfo.get(moreInfo.size() - 1));
                coins.setText(getString(R.string.on) + NumberFormat.getInstance(Locale.ENGLISH).format(Integer.parseInt(moreInfo.get(moreInfo.size() - 1))));

            }
        }
        else
            user.setText(name);
        Button exit = myDialog.findViewById(R.id.exit);
        Button accept = myDialog.findViewById(R.id.yes);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting sets accept on this player's own document, which the sender's listener
                // in handleSend watches; the receiver's match starts only after this write
                // completes.
                noteRef.update("accept",true)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                Intent intent = new Intent(PrepareMatch.this, OnlineActivityFriends.class);
                                intent.putExtra("who","reciver");
                                intent.putExtra("state", true);
                                intent.putExtra("money",money);
                                intent.putExtra("room", "");
                                myDialog.dismiss();
                                startActivity(intent);
                            }
                        });


            }
        });
        // Declining clears the invitation, so the next snapshot does not show it again. The back
        // key declines too.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                noteRef.update("recivedInvitation", false);
            }
        });
        myDialog.setOnCancelListener(dialog -> exit.performClick());
        myDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        states(true);
        // On the first resume the listener from onCreate is still registered, so one is added only
        // after onPause removed it.
        if (listenerRegistration == null) listenerRegistration = noteRef.addSnapshotListener(ownListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on focus gain, for example after a dialog or another window took focus and the
        // bars reappeared.
        if (hasFocus) hideView.setSystemUiVisibility(hideSystem());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cancel, unlike dismiss, runs the cancel listener, so a showing wait dialog withdraws the
        // invitation and a showing request is declined; the choice dialog has no cancel listener
        // and just closes.
        if (myDialog != null && myDialog.isShowing()) myDialog.cancel();
        if (myDialog2 != null && myDialog2.isShowing()) myDialog2.cancel();
    }

    private void createRoom() {}

    /**
     * Flags for full immersive mode: status and navigation bars hidden and the layout drawn
     * beneath them so it does not jump; with IMMERSIVE_STICKY a swipe shows the bars only briefly
     * without clearing the flags.
     */
    private int hideSystem() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
}
