/*
 * Shows one player's profile screen. The player's document id comes from the launching Intent's
 * "Email" extra. Three activity-scoped Firestore listeners feed the screen: the viewed player's
 * "users" document fills the stats and avatar, their "user_details" document fills the online
 * counts, bio and player code, and the signed-in user's "users" document sets the friend button's
 * state in isfriend. Tapping that button uses isfriend to send a request, cancel it or confirm an
 * unfriend; each does paired array writes on both users' documents. When "myself" is true the bio
 * can be edited and saved, and a picked image is uploaded to Firebase Storage with its download
 * URL written back. MusicService is bound and started for background music, paused on a Home press
 * and resumed in onResume, and the window is kept in immersive fullscreen.
 */
package com.quadarel.genius;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.quadarel.genius.LeaderboardFragmets.Helper;
import com.quadarel.genius.database.User;
import com.quadarel.genius.database.UserDetails;
import com.quadarel.genius.helper.CircleTransform;
import com.quadarel.genius.helper.HomeWatcher;
import com.quadarel.genius.helper.MusicService;
import com.quadarel.genius.helper.Preferences;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ProfilePage extends AppCompatActivity {



    FirebaseFirestore db;
    FirebaseUser currentUser;
    HomeWatcher mHomeWatcher;
    ProfilePage myActivity;
    /**
     * Built when the activity is constructed, because the CurrentUser initializer below needs it;
     * onCreate and onStart fetch the same singleton again.
     */
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    private StorageReference mStorageRef;
    private ImageView profile,profile2;

    private DocumentReference noteRef, noteRefDetails;
    /**
     * The placeholder has a non-null user name, so the first snapshot of the viewed player's
     * document passes the name check in the listener. After that, each snapshot replaces this
     * object.
     */
    private User MyUser = new User("","",1000,null,0,"",0,0,0,0,0,0,0,0,0,0,100,"",null, null,true,"",false,false,"",0 );
    /**
     * Seeded with the signed-in user's uid when the activity is constructed, so a user must
     * already be signed in at that point. Its empty, non-null name lets the first snapshot of the
     * signed-in user's document through.
     */
    private User CurrentUser = new User(mAuth.getCurrentUser().getUid(),"",1000,null,0,"",0,0,0,0,0,0,0,0,0,0,100,"",null,null,true,"",false,false,"",0 );

    private Dialog myDialog;
    /**
     * Holds the most recent download URL produced by UploadFile; it is written to Firestore from
     * the upload's completion callback.
     */
    private String ProfileUrl;
    private TextView RankingTv, TimeMaxTv, TimeTotalTv, TimeMatchesTv, ClassicMaxTv, ClassicTotalTv,
            ClassicMatchesTv, CatMaxTv, CatTotalTv, CatMatchesTv, username, addFriend;
    TextView  PlayerCode,textView11, MaxScore1, MaxScore2, MaxScore3, TotalScore1,
            TotalScore2, TotalScore3, NumOfMatchs1, NumOfMatchs2, NumOfMatchs3, NumOfOnlineMatches, NumOfOnlineWins, OnlineCoins, OnlineCoinsMonthly, Level;
    EditText testsomething,bio;

    private ImageView ProfilePic;
    private Uri imageUri;
    private int Request;
    private DatabaseReference mDataBase;
    /**
     * currentUserEmail holds the signed-in user's uid (from getUid()) and is used as that user's
     * document id. bioDF is the localized hint placed in the bio box when nothing has been typed.
     */
    private String currentUserEmail,bioDF;
    /**
     * The viewed player's document id from the Intent. It names the documents in both collections
     * and is the value looked for in, and added to or removed from, the signed-in user's friend
     * arrays.
     */
    private String Email = "";
    UserDetails userDetails;
    /**
     * requestSentList and friendsList are both assigned from CurrentUser.getFriendsRequest() in
     * the same snapshot. FriendsList comes from getFriends(), and friendListUser from the viewed
     * player's getFriendsRecived().
     */
    private List<String> requestSentList = new ArrayList<>();
    private List<String> friendListUser ;
    private List<String> FriendsList = new ArrayList<>();
    private List<String> friendsList ;
    /**
     * 0 until the signed-in user's snapshot is handled, then 1 = request already sent, 2 = already
     * friends, 3 = neither. The add-friend click handler branches on these values, and 0 matches
     * no branch.
     */
    int isfriend = 0;
    Button Edit;

    private MusicService mServ;
    /**
     * Set as soon as bindService is called, not when the connection arrives; it only keeps
     * doUnbindService from unbinding twice.
     */
    private boolean mIsBound = false;

    /**
     * The LAYOUT flags keep content laid out as if the bars were hidden, so the screen does not
     * jump when they appear. The HIDE and FULLSCREEN flags hide the navigation and status bars,
     * and IMMERSIVE_STICKY lets a swipe show them briefly without clearing the flags.
     */
    private int hideSystem(){
        return (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }


    private View hideView;
    /**
     * Read from the Intent's "myself" extra (default false) before init2 runs. It enables bio
     * editing, hides the add-friend button and is the only case where the player code is shown.
     */
    private boolean myself = false;
    /**
     * init() is the only place the username view is looked up. Until onStart has run after
     * onCreate, username is null, and the listener callbacks write to it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        currentUser = mAuth.getCurrentUser();
        init();
    }
    /**
     * Keeps the MusicService from the binder so onResume and the Home listener can control music.
     * It resets to null on disconnect, and both callers check for null first.
     */
    private ServiceConnection Scon =new ServiceConnection(){

        public void onServiceConnected(ComponentName name, IBinder
                binder) {
            mServ = ((MusicService.ServiceBinder)
                    binder).getService();
        }
        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Preferences.Companion.setLang(this);

        // requestWindowFeature has to be called before setContentView; Android throws if the
        // content has already been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideView = getWindow().getDecorView();
        // Whenever the system bars come back fully visible (flags equal to SYSTEM_UI_FLAG_VISIBLE,
        // i.e. 0), the hidden flags are applied again so the screen returns to fullscreen.
        hideView.setOnSystemUiVisibilityChangeListener(                new View.OnSystemUiVisibilityChangeListener() {
           @Override
           public void onSystemUiVisibilityChange (int i) {
                if (i==View.SYSTEM_UI_FLAG_VISIBLE) {
                    hideView.setSystemUiVisibility(hideSystem());
               };
           }
       });
        setContentView(R.layout.profile_activity);
        // Read before init2, because handelBio (called from init2) puts this text in the bio box
        // and later compares against it.
        bioDF = getString(R.string.click_here_to_add_bio);
        backbutton();
        // A placeholder UserDetails is in place before the user_details snapshot replaces it.
        AddUserDetails();
        myActivity = this;
        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        currentUserEmail =    mAuth.getCurrentUser().getUid();

        Intent intent = getIntent();
        myDialog = new Dialog(this);
        Email = intent.getStringExtra("Email");
        myself = intent.getBooleanExtra("myself", false);
        // Binding lets this screen call the service, and startService keeps it running beyond the
        // binding; onDestroy undoes both, unbinding first and then stopping.
        doBindService();
        Intent music = new Intent();
        music.setClass(this, MusicService.class);
        startService(music);

        HomeWatcher();
        profile = (ImageView) findViewById(R.id.profile_pic_small);
        profile2 = (ImageView) findViewById(R.id.profile_pic_small2);
        PlayerCode = (TextView)findViewById(R.id.code);
        textView11 = (TextView)findViewById(R.id.textView11);
        // Uploads in UploadFile go under this folder, each named by the current time in
        // milliseconds plus the file extension.
        mStorageRef = FirebaseStorage.getInstance().getReference("profilePic");
        mDataBase = FirebaseDatabase.getInstance().getReference("profilePic");
        // Both references are built from the Intent's Email value, so the screen requires that
        // extra.
        noteRef = db.collection("users").document(Email);
        noteRefDetails = db.collection("user_details").document(Email);
        // init2 must run before the listeners and the addFriend click handler are set up, because
        // it finds the views they write to, including addFriend.
        init2();

        // Passing the activity makes Firestore detach this listener when the activity stops. Each
        // later change to the document triggers onEvent again.
        noteRef.addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                // The user-name check reads MyUser from the previous snapshot, or from the
                // placeholder on the first call, not from the document that just arrived. A
                // profile whose document does not exist keeps the placeholder.
                if (documentSnapshot != null && documentSnapshot.exists() && MyUser.getUserName() != null) {


                    MyUser = documentSnapshot.toObject(User.class);
                    // A null user name is passed through String.valueOf and shows as the text
                    // "null".
                    username.setText(String.valueOf(MyUser !=null ? MyUser.getUserName() : null));
                    // Once this list is set, taps on the add-friend button are no longer ignored.
                    friendListUser = MyUser.getFriendsRecived();
                    updateUserData(MyUser);

                    Log.d("Snap", "add Challenges: dataset profile page");
                } else {
                    Log.d("hh", "No such document");
                }
            }});

        noteRefDetails.addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                // Only null is checked here. For a document that does not exist, toObject returns
                // null, and SetOnlineData then skips all updates.
                if (documentSnapshot != null) {

                    userDetails = documentSnapshot.toObject(UserDetails.class);
                    SetOnlineData();
                    Log.d("Snap", "add Challenges: dataset profile page");
                } else {
                    Log.d("hh", "No such document");
                }
            }});

        // The signed-in user's own document decides whether the button reads add, sent or unfriend
        // for the player shown.
        db.collection("users").document(currentUserEmail).addSnapshotListener(this,new EventListener<DocumentSnapshot>() {


            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                if (documentSnapshot != null && CurrentUser.getUserName() != null) {
                    CurrentUser = documentSnapshot.toObject(User.class);
                    friendsList =CurrentUser.getFriendsRequest();
                    requestSentList =CurrentUser.getFriendsRequest();
                    FriendsList =CurrentUser.getFriends();

                    Log.d("Snap", "add Challenges: dataset profile page");
                    // On your own profile the friend button is hidden, and isfriend stays 0, so
                    // taps do nothing.
                    if ( myself == true)
                    {

                        addFriend.setVisibility(View.INVISIBLE);

                    }
                    else {


                    // The checks run in order and later ones overwrite earlier ones. If Email is
                    // in both the friends and the request list, the text ends as "sent" and
                    // isfriend ends as 1.
                    if (FriendsList.contains(Email)) {
                        addFriend.setText(R.string.un_friend);
                        isfriend = 2;
                    }


                    if (requestSentList.contains(Email)) {
                        addFriend.setText(R.string.sent);
                        isfriend = 1;
                    }


                    // Neither list contains Email, so the button offers to send a request.
                    if (!requestSentList.contains(Email) && !FriendsList.contains(Email)) {
                        isfriend = 3;
                        addFriend.setText(R.string.add_friend);
                    }
                    }
                }
            }
        });

        addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lists come from the snapshots above; a tap before they arrive does nothing.
                if (friendsList == null || friendListUser == null) return;
                // CurrentUser, carrying this extended request list, is the object
                // addUserToDatabaseCollection stores in the viewed player's subcollection. The
                // array fields themselves are changed on the server with arrayUnion/arrayRemove,
                // not from these lists.
                friendsList.add(MyUser.getEmail());
                CurrentUser.setFriendsRequest(friendsList);

                friendListUser.add( currentUser.getEmail());
                MyUser.setFriendsRecived(friendsList);

                Log.i("tess",""+isfriend);
                // A request is pending, so the tap cancels it: both array entries are removed and
                // the subcollection copy is deleted.
                if(isfriend==1){
                    removefromDatabase();
                    removefromDatabaseCollection();
                }

                if(isfriend==2){
                    // The string argument is not read by ShowDialog; the dialog only asks whether
                    // to unfriend.
                    ShowDialog("500");
                }
                // Not connected yet, so the tap sends a request: both array entries are added and
                // a copy of CurrentUser is stored.
                if (isfriend == 3) {
                    addUserToDatabase();
                    addUserToDatabaseCollection();
                }
            }
        });
    }

    /**
     * The viewed player's score picks both the avatar frame and the image. 1000–1999 uses the
     * silver frame, 2000–2999 the rare frame with a purple name, and 3000–3019 the gold frame. In
     * these bands profile2 shows the picture and profile is hidden. For example, 2500 gets rare_bk
     * and the purple name background.
     */
    private void setProfilePic() {
        CircleTransform circleTransform = new CircleTransform();
        if (MyUser.getScore() >= 1000 && MyUser.getScore() < 2000) {
            profile2.setVisibility(View.VISIBLE);
            profile2.setBackgroundResource(R.drawable.sp_bk);
            username.setBackgroundResource(R.drawable.rectangle_105_silver);
            // The image is the drawable that mapIdToDrawable returns for the score, not the stored
            // profile URL. It is resized to 512×512, center-cropped and then drawn as a circle.
            int resId = Preferences.Companion.mapIdToDrawable(MyUser.getScore());
            Picasso.get().load(resId).transform(circleTransform).resize(512, 512).centerCrop().into(profile2);
            profile.setVisibility(View.INVISIBLE);
        }
        else if (MyUser.getScore() >= 2000 && MyUser.getScore() < 3000) {

            profile2.setVisibility(View.VISIBLE);
            profile2.setBackgroundResource(R.drawable.rare_bk);
            username.setBackgroundResource(R.drawable.rectangle_105_purple);
            int resId = Preferences.Companion.mapIdToDrawable(MyUser.getScore());
            Picasso.get().load(resId).transform(circleTransform).resize(512, 512).centerCrop().into(profile2);
            profile.setVisibility(View.INVISIBLE);
        }
        else if (MyUser.getScore() >= 3000 && MyUser.getScore() < 3020) {
            profile2.setVisibility(View.VISIBLE);
            profile2.setBackgroundResource(R.drawable.gold_bk);
            username.setBackgroundResource(R.drawable.rectangle_105_gold);
            int resId = Preferences.Companion.mapIdToDrawable(MyUser.getScore());
            Picasso.get().load(resId).transform(circleTransform).resize(512, 512).centerCrop().into(profile2);
            profile.setVisibility(View.INVISIBLE);
        }else {
            profile2.setVisibility(View.INVISIBLE);
            profile.setVisibility(View.VISIBLE);
            username.setBackgroundResource(R.drawable.rectangle_105_silver);

            if (!Objects.equals(MyUser.getProfileUrl(), "")) {
                int resId = Preferences.Companion.mapIdToDrawable(MyUser.getScore());
                Picasso.get().load(resId).transform(circleTransform).resize(512, 512).centerCrop().into(profile);
            }
        }
    }
    private void backbutton()
    {
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.scale_up);
                Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.scale_down);
                // Both animations start on the same view, then onBackPressed runs at once without
                // waiting for them to finish.
                back.startAnimation(animation);
                back.startAnimation(animation1);
                onBackPressed();
            }
        });
    }

    /**
     * Cancels a pending request. The viewed player's id is removed from the signed-in user's
     * friendsRequest, and the signed-in uid from the viewed player's friendsRecived. Each update
     * is made only if its read of that document succeeded. The two chains run independently, and
     * their results are ignored.
     */
    private void removefromDatabase(){
        DocumentReference addDocRefFriends = db.collection("users").document(currentUserEmail);
        addDocRefFriends.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentReference noteRef = db.collection("users").document(currentUserEmail);

                    noteRef.update("friendsRequest", FieldValue.arrayRemove(Email)).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                        }
                    });

                }
            }
        });
        DocumentReference addDocRefFriendsRequest = db.collection("users").document(Email);
        addDocRefFriendsRequest.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentReference noteRef = db.collection("users").document(Email);

                    noteRef.update("friendsRecived", FieldValue.arrayRemove(currentUserEmail)).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                        }
                    });
                }
            }
        });
    }
    void init() {
        username = (TextView) findViewById(R.id.username_profile);
    }

    /**
     * Maps the content's MIME type to an extension, e.g. image/jpeg gives "jpg". If the resolver
     * reports no type or the type is unknown, the result is null, and the file name then ends in
     * "null".
     */
    private String getExtention(Uri uri) {
        ContentResolver cr = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cr.getType(uri));
    }

    /**
     * Decodes the picked image from imageUri, which onActivityResult must set first. It re-encodes
     * the image as JPEG at quality 25 and uploads the bytes. A failure while reading the bitmap is
     * thrown to the caller as IOException.
     */
    private void UploadFile(final int request) throws IOException {
        StorageReference fileref = mStorageRef.child(System.currentTimeMillis() + "." + getExtention(imageUri));
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);


        // continueWithTask chains the upload into a download-URL request. Throwing the upload's
        // exception makes the final listener see a failed task instead of asking for the URL of a
        // file that was not stored.
        fileref.putBytes(baos.toByteArray()).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {

                if (!task.isSuccessful()) {
                    throw task.getException();
                }

                return fileref.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {

                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    ProfileUrl = downloadUri.toString();

                    // Request 1 stores the URL in the viewed player's backDropUrl field; request 2
                    // stores it in profileUrl.
                    if (request == 1) {
                        noteRef.update("backDropUrl", ProfileUrl).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        });
                    }
                    if (request == 2) {
                        noteRef.update("profileUrl", ProfileUrl).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // The user_details copy is written inside the completion callback,
                                // so it runs after the profileUrl update finishes, whether that
                                // update succeeded or not.
                                noteRefDetails.update("user_profile_pic", ProfileUrl).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {

                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
    }

    private void OpenfileChoser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1);
    }

    private void OpenfileChoser_for_profile() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 2);
    }

    /**
     * Only an OK result that carries a content Uri is handled. The request code (1 or 2) is passed
     * on to UploadFile as the target field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // UploadFile reads the imageUri field, not a parameter, so it must be set before the
            // call.
            imageUri = data.getData();
            try {
                UploadFile(requestCode);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (requestCode == 2 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            CircleTransform circleTransform = new CircleTransform();
            try {
                UploadFile(requestCode);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the stat views and sets the fixed labels; the numbers themselves are filled later
     * by updateUserData and SetOnlineData.
     */
    void init2() {

        TotalScore1 = (TextView) findViewById(R.id.maxScore);
        TotalScore2 = (TextView) findViewById(R.id.maxScore1);
        TotalScore3 = (TextView) findViewById(R.id.maxScore2);
        // The MaxScore views receive the "all scores" label below, and the TotalScore views the
        // "highest score" label.
        MaxScore1 = (TextView) findViewById(R.id.Total);
        MaxScore2 = (TextView) findViewById(R.id.Total1);
        MaxScore3 = (TextView) findViewById(R.id.Total2);
        NumOfMatchs1 = (TextView) findViewById(R.id.Matchs);
        NumOfMatchs2 = (TextView) findViewById(R.id.Matchs1);
        NumOfMatchs3 = (TextView) findViewById(R.id.Matchs2);
        Level = (TextView) findViewById(R.id.LevelNum);
        NumOfOnlineMatches = (TextView) findViewById(R.id.NumofFriends);
        NumOfOnlineWins = (TextView) findViewById(R.id.level);
        OnlineCoins = (TextView) findViewById(R.id.rank);
        OnlineCoinsMonthly = (TextView) findViewById(R.id.rank2);
        RankingTv = (TextView) findViewById(R.id.ScoreTimeO);
        TimeMaxTv = (TextView) findViewById(R.id.maxTime);
        TimeTotalTv = (TextView) findViewById(R.id.ScoreTime);
        TimeMatchesTv = (TextView) findViewById(R.id.MatchsTime);
        ClassicMaxTv = (TextView) findViewById(R.id.maxTime1);
        ClassicTotalTv = (TextView) findViewById(R.id.ScoreTime1);
        ClassicMatchesTv = (TextView) findViewById(R.id.MatchsTime1);
        CatMaxTv = (TextView) findViewById(R.id.maxTime2);
        CatTotalTv = (TextView) findViewById(R.id.ScoreTime2);
        CatMatchesTv = (TextView) findViewById(R.id.MatchsTime2);
        addFriend = (TextView) findViewById(R.id.addFriend);
        NumOfMatchs1.setText(getString(R.string.no_of_matches));
        NumOfMatchs2.setText(getString(R.string.no_of_matches));
        NumOfMatchs3.setText(getString(R.string.no_of_matches));

        MaxScore1.setText(getString(R.string.all_scores));
        MaxScore2.setText(getString(R.string.all_scores));
        MaxScore3.setText(getString(R.string.all_scores));

        TotalScore1.setText(getString(R.string.highes_score));
        TotalScore2.setText(getString(R.string.highes_score));
        TotalScore3.setText(getString(R.string.highes_score));

        bio =(EditText) findViewById(R.id.bio);
        Edit = (Button)findViewById(R.id.button2);
        // handelBio relies on myself, which onCreate has already read from the Intent.
        handelBio();
    }
    

    /**
     * Sends a request: the viewed player's id goes into the signed-in user's friendsRequest, and
     * the signed-in uid into the viewed player's friendsRecived. arrayUnion adds a value only if
     * it is missing, so repeated taps do not create duplicates.
     */
    private void addUserToDatabase() {
        DocumentReference addDocRefFriends = db.collection("users").document(currentUserEmail);
        addDocRefFriends.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentReference noteRef = db.collection("users").document(currentUserEmail);

                    noteRef.update("friendsRequest", FieldValue.arrayUnion(Email)).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                        }
                    });

                }
            }
        });
        DocumentReference addDocRefFriendsRequest = db.collection("users").document(Email);
        addDocRefFriendsRequest.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentReference noteRef = db.collection("users").document(Email);

                    noteRef.update("friendsRecived", FieldValue.arrayUnion(currentUserEmail)).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                        }
                    });
                }
            }
        });


    }

    /**
     * Stores the whole CurrentUser object at users/{Email}/friendsRecived/{CurrentUser's email}.
     * set replaces any earlier copy at that path.
     */
    private void addUserToDatabaseCollection() {
        DocumentReference docRef = db.collection("users").document(Email);
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentReference noteRef = db.collection("users").document(Email);

                    noteRef.collection("friendsRecived").document(CurrentUser.getEmail()).set(CurrentUser);
                }
            }
        });

    }


    private void removefromDatabaseCollection() {
        DocumentReference docRef = db.collection("users").document(Email);
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentReference noteRef = db.collection("users").document(Email);

                    // Removes the copy stored by addUserToDatabaseCollection. Deleting a document
                    // that does not exist also completes without error.
                    noteRef.collection("friendsRecived").document(CurrentUser.getEmail()).delete();
                }
            }
        });

    }

    /**
     * Every count is formatted with English grouping, whatever the device locale, so 12345 shows
     * as "12,345". The avatar is refreshed last because it depends on the new score.
     */
    void updateUserData(User myuser) {
        MyUser = myuser;
        RankingTv.setText(NumberFormat.getInstance(Locale.ENGLISH).format(MyUser.getTrophies()));
        TimeMaxTv.setText(NumberFormat.getInstance(Locale.ENGLISH).format(MyUser.getTimeMax()));
        TimeTotalTv.setText(NumberFormat.getInstance(Locale.ENGLISH).format(MyUser.getTimeTotal()));
        TimeMatchesTv.setText(NumberFormat.getInstance(Locale.ENGLISH).format(MyUser.getTimeMatches()));
        ClassicMaxTv.setText(NumberFormat.getInstance(Locale.ENGLISH).format(MyUser.getClassicMax()));
        ClassicTotalTv.setText(NumberFormat.getInstance(Locale.ENGLISH).format(MyUser.getClassicTotal()));
        ClassicMatchesTv.setText(NumberFormat.getInstance(Locale.ENGLISH).format(MyUser.getClassicMatches()));
        CatMaxTv.setText(NumberFormat.getInstance(Locale.ENGLISH).format(MyUser.getCatMax()));
        CatTotalTv.setText(NumberFormat.getInstance(Locale.ENGLISH).format(MyUser.getCatTotal()));
        CatMatchesTv.setText(NumberFormat.getInstance(Locale.ENGLISH).format(MyUser.getCatMatches()));
        Level.setText(NumberFormat.getInstance(Locale.ENGLISH).format(MyUser.getLevel()));
        setProfilePic();
    }
    public void SetOnlineData(){
        if(userDetails !=null) {
            NumOfOnlineMatches.setText(NumberFormat.getInstance(Locale.ENGLISH).format(userDetails.getNum_of_matches()));
            NumOfOnlineWins.setText(NumberFormat.getInstance(Locale.ENGLISH).format(userDetails.getNum_of_wins()));
            new Helper();
            // Challenge coins and int_field_2 are shown in the form that Helper.formatNumber
            // produces.
            final String coins = Helper.formatNumber(userDetails.getCoins_from_challenges());
            final String expOnline = Helper.formatNumber(userDetails.getInt_field_2());
            OnlineCoins.setText(coins);
            OnlineCoinsMonthly.setText(expOnline);
            // A stored non-empty bio replaces the hint text and makes the box visible. This also
            // applies on another player's profile, where handelBio had hidden it.
            if(!Objects.equals(userDetails.getString_field_1(), "")){
                bio.setText(userDetails.getString_field_1());
                bio.setVisibility(View.VISIBLE);
            }
            // Without a stored player code both views are hidden. With one, they are shown only on
            // your own profile; otherwise they keep their earlier visibility.
            if(userDetails.getString_field_3() == null || userDetails.getString_field_3().isEmpty()){
                PlayerCode.setVisibility(View.INVISIBLE);
                textView11.setVisibility(View.INVISIBLE);
            }else{
                if(myself == true)
                {
                    PlayerCode.setVisibility(View.VISIBLE);
                    textView11.setVisibility(View.VISIBLE);
                    PlayerCode.setText(userDetails.getString_field_3());
                }
            }
        }
    }

    /**
     * The dialog is created once in onCreate and reused. Each call sets its content again from the
     * "lng" preference and attaches new listeners.
     */
    public void ShowDialog(String Score) {
        if(Objects.equals(Preferences.Companion.getPref("lng", this), "EN")){
            myDialog.setContentView(R.layout.remove_friend_dialog_en);
        } else {
            myDialog.setContentView(R.layout.remove_friend_dialog);
        }
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button FAB =  myDialog.findViewById(R.id.exit);
        Button Yes = myDialog.findViewById(R.id.yes);

        Yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFriend();

            }
        });
      FAB.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

              myDialog.dismiss();
          }
      });
        myDialog.show();
    }

    /**
     * Unfriends both ways: each user's id is removed from the other's "friends" array, in two
     * independent read-then-update chains.
     */
    private void deleteFriend()
    {
        DocumentReference myDoc = db.collection("users").document(currentUserEmail);
        myDoc.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()){
                    DocumentReference noteRef = db.collection("users").document(currentUserEmail);

                    noteRef.update("friends", FieldValue.arrayRemove(Email)).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                        }
                    });
                }
            }
        });
        DocumentReference friendDoc = db.collection("users").document(Email);
        friendDoc.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()){
                    DocumentReference noteRef = db.collection("users").document(Email);

                    noteRef.update("friends", FieldValue.arrayRemove(currentUserEmail)).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                        }
                    });
                }
                // The dialog closes once the viewed player's document read completes, whether or
                // not that read succeeded.
                myDialog.dismiss();
            }
        });

    }
    void doBindService(){
        bindService(new Intent(this,MusicService.class),
                Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * Unbinds only while mIsBound is set, so a second call does nothing.
     */
    void doUnbindService()
    {
        if(mIsBound)
        {
            unbindService(Scon);
            mIsBound = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service connection arrives asynchronously after bindService, so on the first resume
        // mServ can still be null and no music is resumed.
        if(mServ != null){
        mServ.resumeMusic();}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        doUnbindService();
        Intent music = new Intent();
        music.setClass(this, MusicService.class);
        // The service was started as well as bound, so it is stopped explicitly here. mHomeWatcher
        // was created in onCreate and is stopped last.
        stopService(music);
        mHomeWatcher.stopWatch();
    }

    /**
     * Pauses music on a short or long Home press. Music resumes only through onResume, and only
     * when the service is connected.
     */
    void HomeWatcher() {
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                if (mServ != null) {
                    mServ.pauseMusic();
                }
            }

            @Override
            public void onHomeLongPressed() {
                if (mServ != null) {
                    mServ.pauseMusic();
                }
            }
        });
        mHomeWatcher.startWatch();
    }
    @Override
    public void onWindowFocusChanged (boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // re-apply fullscreen mode whenever the window regains focus
            hideView.setSystemUiVisibility(hideSystem());
        }
    }

    /**
     * Placeholder details with zeroed counts, used until the user_details snapshot arrives.
     */
    private void AddUserDetails(){
        userDetails = new UserDetails("","","","",0,0,200,0,0, 0, 0, new ArrayList<>());

    }
    /**
     * 0 while viewing the bio and 1 while editing it. Each tap of Edit flips the value.
     */
    private int editTrigger = 0;
    /**
     * On your own profile the bio starts disabled, showing the hint. The first tap enables it,
     * clears the hint so it is not kept as text, and opens the keyboard. The second tap disables
     * it and saves whatever text is there, empty text included.
     */
    private  void handelBio(){
        if (myself){
            Edit.setVisibility(View.VISIBLE);
            bio.setText(bioDF);
            bio.setEnabled(false);
            Edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editTrigger == 0){
                        bio.setEnabled(true);
                        bio.requestFocus();
                        editTrigger =1;
                        Edit.setTextColor(getResources().getColor(R.color.hintColor));
                        Edit.setBackgroundResource(R.drawable.save);
                        if (bio.getText().toString().equals(bioDF)){
                            bio.setText("");
                        }
                        showKeyboard(bio);
                    }else {
                        bio.setEnabled(false);
                        editTrigger=0;
                        Edit.setTextColor(getResources().getColor(R.color.white));
                        Edit.setBackgroundResource(R.drawable.edit_1);
                        saveBio(bio.getText().toString());
                    }
                }
            });
        }else{
            Edit.setVisibility(View.INVISIBLE);
            bio.setVisibility(View.GONE);
        }
    }


    /**
     * Writes string_field_1 in the viewed player's user_details document; on your own profile that
     * is your own. The success toast is the only feedback, and the details listener then shows the
     * saved text.
     */
    private void saveBio(String value){
        noteRefDetails.update("string_field_1",value).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Toast.makeText(ProfilePage.this, R.string.data_updated, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * The keyboard is requested 200 ms later, after the focus change has been applied, so
     * showSoftInput acts on a focused view.
     */
    public void showKeyboard(final EditText ettext) {
        ettext.requestFocus();
        ettext.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(ettext, 0);
            }
        }, 200);
    }
    /**
     * Replaces every "." with ","; for example, "a.b.c" becomes "a,b,c".
     */
    public static String EncodeString(String string) {
        return string.replace(".", ",");
    }

}
