/*
 * Drives the main menu of a quiz game: onCreateView inflates an English or default layout, finds
 * the views, sets up billing, wires the mode buttons and avatars, then posts the remaining setup
 * (token lookup, home watcher, music service binding, menu buttons, noteRef and the
 * realtime-database ref) to run afterwards on the main thread. While resumed, a Firestore snapshot
 * listener on users/<uid> refreshes MyUser, which feeds the name, level, jewels, avatar and
 * request badge, and chains into getUserDetails, which reads user_details for coins, rank rewards,
 * the no-ads timestamp and the player code; onPause removes that listener. MyUser and userDetails
 * are the shared state that the game-mode click handlers read when starting an activity, while
 * noteRef and Email1 name the documents written back. Popup menu items switch language, sign out
 * or link a Google account, and a "kings" in-app product bought through the billing client sets
 * premium in user_details.
 */
package com.quadarel.genius.Fragments;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabItem;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.quadarel.genius.CompleteSomeDetails;
import com.quadarel.genius.FriendRequests;
import com.quadarel.genius.MainActivity;
import com.quadarel.genius.Networking.TopicSubscription;
import com.quadarel.genius.PageAdapter;
import com.quadarel.genius.PrepareToGlobal;
import com.quadarel.genius.ProfilePage;
import com.quadarel.genius.QuizActivites.KingsChallange;
import com.quadarel.genius.QuizActivites.LivesChallenge;
import com.quadarel.genius.QuizActivites.TimeChallenge;
import com.quadarel.genius.R;
import com.quadarel.genius.WelcomeToTheApp;
import com.quadarel.genius.challenges.ChallengesActivity;
import com.quadarel.genius.database.AppDatabase;
import com.quadarel.genius.database.Avatar;
import com.quadarel.genius.database.JsonParsing;
import com.quadarel.genius.database.Question;
import com.quadarel.genius.database.User;
import com.quadarel.genius.database.UserDetails;
import com.quadarel.genius.dialogs.ExtraLifeDialgFragment;
import com.quadarel.genius.dialogs.VipDialgFragment;
import com.quadarel.genius.dialogs.WinDialgFragment;
import com.quadarel.genius.helper.CircleTransform;
import com.quadarel.genius.helper.HomeWatcher;
import com.quadarel.genius.helper.MusicService;
import com.quadarel.genius.helper.Preferences;
import com.quadarel.genius.helper.Utils;
import com.quadarel.genius.helper.privacy;
import com.quadarel.genius.leaderboard;
import com.quadarel.genius.online.OnlineMain;
import com.quadarel.genius.online.OnlineMatchActivity.Shared;
import com.squareup.picasso.Picasso;

import java.net.InetAddress;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import xyz.teamgravity.checkinternet.CheckInternet;

public class PlayFragment extends Fragment implements PopupMenu.OnMenuItemClickListener, WinDialgFragment.onPositiveClickListener, WelcomeToTheApp.OnExtraLifeHappenFromActivity, WelcomeToTheApp.OnVipHappenFromActivity {
    /**
     * Host name that getNetworkTime resolves and queries over NTP for a network timestamp.
     */
    public static final String TIME_SERVER = "time.nist.gov";
    /**
     * Request code sent with the Google sign-in intent in onMenuItemClick; onActivityResult treats
     * only results carrying this code as sign-in results.
     */
    private static final int RC_SIGN_IN = 123;
    private static final String TAG = "tass";
    /**
     * Static, so the value is shared by every PlayFragment instance; levelCompute writes it and
     * onAttach reads it, so the last computed level outlives a re-created fragment.
     */
    static int level;
    public int type;
    public boolean endLoading;
    /**
     * Milliseconds compared against the string_field_2 timestamp in getUserDetails; onResume sets
     * it from the device clock, and getNetworkTime replaces it with the NTP receive time when that
     * call succeeds.
     */
    public long timeInMills;
    /**
     * 1 means music is muted, any other value means playing; it starts from the activity's "mute"
     * extra, flips in musicClick, and is forwarded as "mute" to each game-mode activity started
     * here.
     */
    public int MusicTrigger;
    Dialog myDialgLoading;
    Avatar currentAvatar;
    ImageView Kings;
    ImageView timeChallenge;
    ArrayList<String> avatarList;
    ImageView Cat;
    ImageView PlayWithFriend;
    ImageView Global;
    VipDialgFragment vipDialgFragment;
    int possition;
    Dialog myDialgReview;
    WinDialgFragment winDialgFragment;
    ImageView Lives;
    /**
     * Stays true unless the sign-out item runs; onMenuItemClick ends by starting Google sign-in
     * while it is true, so sign-out clears it to skip that step.
     */
    boolean logout = true;
    Long kingsValue;
    int levelTot;
    LinearLayout joinUs;
    ImageView Facebook;
    ImageView noAds;
    /**
     * Together with updatefield, lets ShowDialogWin add the rank reward and clear int_field_3 at
     * most once per fragment instance, although getUserDetails runs again on every user-document
     * event.
     */
    boolean updateJewels;
    boolean updatefield;
    /**
     * Cleared in onResume and onPause and set when the level write in levelCompute succeeds, so
     * after one successful write the level is not written again until the next pause or resume.
     */
    Boolean levelUpdated;
    Boolean scoreUpdated;
    boolean isConnectionEstablished;
    private int maxTries;
    /**
     * Set once the 50-jewel reward write in extraLifeHappenFromActivity succeeds; later rewards
     * then add nothing for this fragment instance.
     */
    boolean rewardAdded;
    ImageView Insta;
    ConsumeResponseListener listener;
    PlayFragment thisFragment;
    boolean LevelBy3;
    int TotalScore;
    private BillingClient billingClient;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private PageAdapter pageAdapter;
    private TabItem Play_tab;
    private TabItem fav_tab;
    private TabItem friends_tab;
    private ImageView ProfilePic;
    private ImageView ProfilePic2;
    private String Email1;
    ExtraLifeDialgFragment extraLifeDialgFragment;
    private GoogleSignInClient mGoogleSignInClient;
    private DocumentReference noteRef;
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    /**
     * Placeholder user built from the current uid; creating the fragment requires a signed-in
     * Firebase user, since getCurrentUser() is dereferenced here. The snapshot listener in
     * checkUserName replaces it with the stored document.
     */
    private User MyUser = new User(mAuth.getCurrentUser().getUid(), "", 1000, null, 0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, "", null, null, true, "", false, false, "", 0);
    private HomeWatcher mHomeWatcher;
    private MusicService mServ;
    private TextView userName;
    private ImageView music;
    private int currentQ = 0;
    private TextView Level;
    private ImageView notification;
    private ImageView setting;
    private int Deffreence = 0;
    private TextView numOfNoti;
    private List<Question> questionList = new ArrayList<>();
    private JsonParsing jsonParsing;
    private RecyclerView myview;
    private Dialog myDialog;
    private Dialog myDialog2;
    private boolean mIsBound = false;
    private ImageView leaderboard;
    private FirebaseFirestore db;
    private DocumentReference docRef;
    private boolean oneTime;
    private ListenerRegistration listenerRegistration;
    private StorageReference mStorageRef;
    private Uri imageUri;
    private TextView score;
    private TextView jewels;
    private ValueEventListener valueEventListener;
    private SharedPreferences.Editor editor;
    private DatabaseReference mDataBase;
    private DatabaseReference mDatabase;
    private String ProfileUrl;
    private SharedPreferences pref;
    /**
     * levelBy1, LevelBy2 and LevelBy3 each guard one 100-jewel level-up bonus in levelCompute;
     * they turn false when the bonus is sent and back to true once the new level has been saved.
     */
    boolean levelBy1;
    boolean LevelBy2;
    /**
     * Number of notification children whose userSeen is 0, recounted from zero on every
     * realtime-database change in listenToNotification.
     */
    int SeenCount;
    int UserSeen;
    int oldTot;
    boolean isReviewUpdated;
    boolean isVipUpdated;
    /**
     * Set once listenToNotification registers its listener, so repeated user-document events in
     * checkUserName do not register further listeners.
     */
    private boolean initNotification;
    private EventListener eventListener;
    DatabaseReference ref;
    boolean internetConnection;
    /**
     * Selects the test ad unit in loadAd when true; nothing in this class assigns it, so the
     * default false selects rewardedRealId.
     */
    boolean test;
    String rewardedId;
    String rewardedTestId;
    String rewardedRealId;
    private RewardedInterstitialAd rewardedInterstitialAd;
    UserDetails userDetails;
    private String profileurl;
    private ServiceConnection Scon;
    /**
     * tries and maxTries count connection attempts in retryBillingServiceConnection, which resets
     * both before each round.
     */
    private int tries;
    private int connectionAttempts;

    /**
     * Sets the starting flags and placeholders; the UserDetails placeholder, like MyUser,
     * dereferences the current user, so the fragment can only be created while someone is signed
     * in.
     */
    public PlayFragment() {
        levelBy1 = true;
        LevelBy2 = true;
        LevelBy3 = true;
        oldTot = 0;
        thisFragment = this;
        isReviewUpdated = false;
        isVipUpdated = false;
        endLoading = false;
        initNotification = false;
        // rewardedTestId and rewardedRealId are the two ad unit ids that loadAd chooses between by
        // the test flag; rewardedId holds the chosen one.
        rewardedTestId = "ca-app-pub-3940256099942544/5354046379";
        rewardedRealId = "YOUR_REWARDED_AD_UNIT_ID";
        rewardedId = "";
        userDetails = new UserDetails(mAuth.getCurrentUser().getUid(), "", "", "", 0, 0, 0, 0, 0, 0, 0, new ArrayList<>());
        // Default avatar url kept by checkUserName when the stored profileUrl is empty.
        profileurl = "https://avatars.example/regular/1.png";
        internetConnection = false;
        timeInMills = 0;
        updateJewels = false;
        updatefield = false;
        levelUpdated = false;
        scoreUpdated = false;
        // Binding is asynchronous, so mServ stays null until onServiceConnected runs and returns
        // to null on disconnect; every music call in this class checks it for null first.
        Scon = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mServ = ((MusicService.ServiceBinder) binder).getService();
            }

            public void onServiceDisconnected(ComponentName name) {
                mServ = null;
            }
        };
        tries = 1;
        maxTries = 3;
        connectionAttempts = 0;
        isConnectionEstablished = false;
        rewardAdded = false;
    }

    public static PlayFragment newInstance() {
        return new PlayFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Views are looked up in init(ViewGroup) during onCreateView, which runs after onAttach,
        // so timeChallenge is null on a first attach and this block runs only when a fragment that
        // still holds its views attaches again.
        if (timeChallenge != null) {
            if (level >= 10) {
                timeChallenge.setImageResource(R.drawable.main__2_);
            } else {
                timeChallenge.setImageResource(R.drawable.main__2_);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Makes the profile frame open ProfilePage for the signed-in uid with myself=true; it reads
     * rootView, so it is called from the runnable posted in onCreateView, after inflation.
     */
    private void profilePicButton() {
        FrameLayout frameLayout = rootView.findViewById(R.id.profile_frame);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_up);
                Animation anim2 = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_down);
                frameLayout.startAnimation(anim);
                frameLayout.startAnimation(anim2);
                // The user is checked again after the 200 ms delay, so no profile screen is
                // started if the session ended in the meantime.
                Utils.delayInMills(200, new Utils.DelayCallback() {
                    @Override
                    public void afterDelay() {
                        if (mAuth.getCurrentUser() != null) {
                            Intent Mintent = new Intent(getContext(), ProfilePage.class);
                            Mintent.putExtra("Email", mAuth.getCurrentUser().getUid());
                            Mintent.putExtra("Cat", "non");
                            Mintent.putExtra("myself", true);
                            startActivity(Mintent);
                        }
                    }
                });

            }


        });
    }

    /**
     * The click listener is attached only for a signed-in user; otherwise the guest toast is shown
     * once, at setup time, rather than on each tap.
     */
    void Leadeboard() {
        if (mAuth.getCurrentUser() != null) {
            leaderboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation anim = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_up);
                    Animation anim2 = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_down);
                    leaderboard.startAnimation(anim);
                    leaderboard.startAnimation(anim2);
                    Intent intent = new Intent(getContext(), leaderboard.class);
                    // Country and friend list come from the latest MyUser at tap time; the cast
                    // requires getFriends() to return an ArrayList, and a null list is passed on
                    // as null.
                    intent.putExtra("country", MyUser.getCountry());
                    intent.putStringArrayListExtra("FriendsLeaderboard", (ArrayList<String>) MyUser.getFriends());
                    startActivity(intent);
                }
            });
        } else {
            Toast.makeText(getContext(), "Guest cannot enter ,please signin", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same guest rule as Leadeboard; the listener passes the received friend-request ids to
     * FriendRequests, read from MyUser when tapped, so they reflect the latest snapshot.
     */
    void NotificationButton() {
        if (mAuth.getCurrentUser() != null) {
            notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation anim = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_up);
                    Animation anim2 = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_down);
                    notification.startAnimation(anim);
                    notification.startAnimation(anim2);
                    Intent intent = new Intent(getContext(), FriendRequests.class);
                    intent.putStringArrayListExtra("friends1", (ArrayList<String>) MyUser.getFriendsRecived());
                    startActivity(intent);
                }

            });
        } else {
            Toast.makeText(getContext(), "Guest cannot enter ,please signin", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Inflated in onCreateView; init(ViewGroup), profilePicButton and SetupButtons call
     * findViewById on it, so they must run after inflation.
     */
    View rootView;

    /**
     * Builds the screen in a fixed order: layout, views and preferences, billing, buttons,
     * avatars, then a posted runnable for the steps that depend on those fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Metrics are read from container, so a fragment added without a parent view fails here;
        // the ratio is only logged.
        DisplayMetrics metrics = container.getResources().getDisplayMetrics();
        float ratio = (float) metrics.heightPixels / (float) metrics.widthPixels;
        Log.i("ddd", ratio + "ratio");


        // Any lng value other than "EN", including an unset one, selects fragment_play; only "EN"
        // selects fragment_play_en.
        if (!Objects.equals(Preferences.Companion.getPref("lng", requireContext()), "EN")) {
            rootView = inflater.inflate(R.layout.fragment_play, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_play_en, container, false);

        }
        myview = (RecyclerView) rootView.findViewById(R.id.myRecycler);
        // The mute state passed by the launching activity decides below whether the music service
        // is started.
        MusicTrigger = requireActivity().getIntent().getIntExtra("mute", 0);
        // Schedules the loading overlay to hide after a delay; its callback reads pref, which
        // init(ViewGroup) sets synchronously a few lines later, before the delay ends.
        finishLoding();
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // Order matters: init(ViewGroup) finds the views, reads Email1 and opens preferences and
        // databases; SetupButtons then wires those views; initAvatars fills offlineAvatars, whose
        // first entry setRandomAvatar later takes.
        init(container);
        initBilling();
        SetupButtons();
        initAvatars();
        FacebookSdk.sdkInitialize(getContext());
        ((WelcomeToTheApp) getActivity()).setActivityListener(this, this);

        // The remaining setup is posted to run on the main thread after the view is created
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                // The token itself is only logged; on success the device is subscribed to the
                // English or default main topic by the current lng value, and on failure nothing
                // is subscribed.
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                if (!task.isSuccessful()) {
                                    Log.i("xxx", "getInstanceId failed", task.getException());
                                    return;
                                }

                                // FCM registration token
                                String token = task.getResult();
                                Log.i("nnn", "token is " + token);
                                TopicSubscription subscription = new TopicSubscription();
                                if (Objects.equals(Preferences.Companion.getPref("lng", FacebookSdk.getApplicationContext()), "EN"))
                                    subscription.MainTopicEnglish();
                                else
                                    subscription.MainTopic();
                            }
                        });
                // These steps run after onCreateView returns: init() builds noteRef from Email1,
                // which the level, avatar and reward writes use, and ref must exist before
                // checkUserName can reach listenToNotification.
                HomeWatcher();
                doBindService();
                NotificationButton();
                Leadeboard();
                profilePicButton();
                init();
                musicClick();
                // When muted, only the icon changes; otherwise the service is also started, on top
                // of the binding from doBindService, so playback begins.
                if (MusicTrigger == 1) {
                    music.setImageResource(R.drawable.mute_1);
                } else if (getContext() != null) {
                    Intent music = new Intent();
                    music.setClass(getContext(), MusicService.class);
                    if (getActivity() != null) {
                        getActivity().startService(music);
                    }
                }

                // Realtime-database node users/<uid> that listenToNotification observes and
                // onPause detaches from.
                ref = mDatabase.child("users").child(mAuth.getCurrentUser().getUid());
                Log.i("testW", "handler");
            }
        });


        // The popup's items are handled by onMenuItemClick of this fragment, passed in as
        // thisFragment.
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_up);
                Animation anim2 = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_down);
                setting.startAnimation(anim);
                setting.startAnimation(anim2);
                PopupMenu popupMenu = new PopupMenu(getContext(), v);
                popupMenu.inflate(R.menu.popup_menu);
                popupMenu.setOnMenuItemClickListener(thisFragment);
                popupMenu.show();
            }
        });


        return rootView;
    }

    /**
     * Builds a second billing client with an empty purchase listener and connects it; when
     * getContext() is null the existing billingClient is used for the connection.
     */
    private void initNewBilling() {
        if (getContext() != null) {
            billingClient = BillingClient.newBuilder(getContext())
                    .enablePendingPurchases()
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

                        }
                    }).build();
        }
        connectNewBilling();
    }

    /**
     * A successful setup runs the product query; a disconnection reconnects at once, with no limit
     * on attempts.
     */
    private void connectNewBilling() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    getProductDetailsNew();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connectNewBilling();
            }
        });
    }

    /**
     * Queries the get_5k_jewels in-app product through the older SKU API and only logs the first
     * returned detail, or "null" for an empty list.
     */
    private void getProductDetailsNew() {
        List<String> skuList = new ArrayList<> ();
        skuList.add("get_5k_jewels");
        Log.d(TAG, "getProductDetailsNew: reach here");
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                Log.d(TAG, "onSkuDetailsResponse: response");
                if (!list.isEmpty()){
                    Log.d(TAG, "onSkuDetailsResponse: "+list.get(0));
                }
                else Log.d(TAG, "onSkuDetailsResponse: null");
            }
        });
    }


    /**
     * Looks up the views and services the rest of the class uses; SetupButtons, init() and
     * onResume read these fields, so this must run before them.
     */
    private void init(ViewGroup container) {
        timeChallenge = rootView.findViewById(R.id.Timechallenge);
        Lives = rootView.findViewById(R.id.livesF);
        Cat = rootView.findViewById(R.id.catego);
        PlayWithFriend = rootView.findViewById(R.id.PlayWithFriend);
        Global = rootView.findViewById(R.id.global_ranking);
        Kings = rootView.findViewById(R.id.kings);
        myDialgReview = new Dialog(getActivity());
        myDialgLoading = new Dialog(getActivity());
        db = FirebaseFirestore.getInstance();
        jewels = rootView.findViewById(R.id.jewels);
        score = rootView.findViewById(R.id.scoretot);
        userName = (TextView) rootView.findViewById(R.id.name);
        music = rootView.findViewById(R.id.music);
        mHomeWatcher = new HomeWatcher(getContext());
        myDialog = new Dialog(getContext());
        myDialog2 = new Dialog(getContext());
        numOfNoti = rootView.findViewById(R.id.numOfReq);
        notification = rootView.findViewById(R.id.notification);
        viewPager = rootView.findViewById(R.id.viewpager);
        Level = rootView.findViewById(R.id.LevelNum);
        setting = rootView.findViewById(R.id.setting);
        ProfilePic = rootView.findViewById(R.id.profile_picture);
        ProfilePic2 = rootView.findViewById(R.id.profile_picture2);
        // Email1 comes from the hosting activity's "Email" extra and names the users and
        // user_details documents; onResume starts listening only when it is non-empty.
        Email1 = Objects.requireNonNull(getActivity()).getIntent().getStringExtra("Email");
        mAuth = FirebaseAuth.getInstance();
        leaderboard = (ImageView) rootView.findViewById(R.id.leaderboard);


        // The two flags record whether the review and VIP prompts already ran, so they persist
        // across app restarts.
        pref = getActivity().getSharedPreferences("My_Shared_Preference", Context.MODE_PRIVATE);
        editor = pref.edit();
        isReviewUpdated = pref.getBoolean("isReviewUpdated", false);
        isVipUpdated = pref.getBoolean("isVipUpdated", false);

        // Root of the realtime database; the posted runnable derives ref from it.
        mDatabase = FirebaseDatabase.getInstance().getReference();


    }

    /**
     * The first call grants the VIP bonus through startDialog and persists isVipUpdated; later
     * calls draw an int from 0 to 8 and start the reward offer for 2, 3 or 4, a 3-in-9 chance:
     * random 4 shows it, random 5 does not.
     */
    private void showVipDialog() {
        if (!isVipUpdated) {
            startDialog();
            editor.putBoolean("isVipUpdated", true);
            editor.apply();
            isVipUpdated = true;
        } else {
            int random = (int) (Math.random() * 9);
            Log.d(TAG, "showVipDialog: random is " + random);
            if (random >= 2 && random < 5) {
                startReward();
            }
        }
    }

    /**
     * Waits through Utils.delay, then offers the extra-life dialog only if a rewarded ad is
     * loaded, because extraLifeHappenFromActivity shows that ad.
     */
    private void startReward() {
        Utils.delay(1, new Utils.DelayCallback() {
            @Override
            public void afterDelay() {
                if (rewardedInterstitialAd != null)
                    startExtraLifeDialog();

            }
        });
    }

    /**
     * Asks the activity to show its VIP screen and adds 200 coins: the new total is computed from
     * the locally held userDetails, e.g. 350 becomes 550, and written as an absolute value rather
     * than as an increment.
     */
    private void startDialog() {
        WelcomeToTheApp welcomeToTheApp = (WelcomeToTheApp) getActivity();
        welcomeToTheApp.showVip();
        int total_coins = userDetails.getTotal_coins() + 200;
        db.collection("user_details").document(Email1).update("total_coins", total_coins).addOnSuccessListener(
                new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        // The coin text updates only after the write succeeds.
                        score.setText(NumberFormat.getInstance(Locale.ENGLISH).format(total_coins));
                    }
                }
        );
    }


    /**
     * Handles the settings popup; the connect item breaks out of the switch and so reaches the
     * sign-in step at the end, which links a Google account to the current user.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.connect:
                break;
            case R.id.privacy:
                Intent PrivacyIntent = new Intent(getContext(), privacy.class);
                startActivity(PrivacyIntent);
                return true;
            // Toggles lng between "EN" and "AR", drops the cached AppDatabase instance, and
            // restarts MainActivity in a fresh task while finishing every activity in this
            // affinity, so the UI is rebuilt with the other layouts.
            case R.id.lang:
                if (Objects.equals(Preferences.Companion.getPref("lng", FacebookSdk.getApplicationContext()), "EN")) {
                    Preferences.Companion.putPref("lng", "AR", FacebookSdk.getApplicationContext());
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    AppDatabase.setInstanceToNull();
                    startActivity(intent);
                    ActivityCompat.finishAffinity(getActivity());

                } else {
                    Preferences.Companion.putPref("lng", "EN", FacebookSdk.getApplicationContext());
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    AppDatabase.setInstanceToNull();
                    startActivity(intent);
                    ActivityCompat.finishAffinity(getActivity());

                }
            default:
                return false;
            // Unsubscribes from the uid topic before signing out, while the uid is still readable;
            // both the Firebase and Google sessions end, and logout is cleared so no sign-in
            // intent follows.
            case R.id.signout:
                if (mAuth.getCurrentUser() != null) {
                    logout = false;
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(mAuth.getCurrentUser().getUid());
                    mAuth.signOut();
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(getString(R.string.default_web_client_id))
                            .requestEmail()
                            .build();
                    mGoogleSignInClient = GoogleSignIn.getClient(Objects.requireNonNull(getActivity()), gso);
                    mGoogleSignInClient.signOut();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    ActivityCompat.finishAffinity(getActivity());
                }
                break;
        }
        // Reached by the connect and sign-out paths; with logout still true it starts Google
        // sign-in, whose result returns to onActivityResult under RC_SIGN_IN.
        if (logout) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();

            mGoogleSignInClient = GoogleSignIn.getClient(Objects.requireNonNull(getActivity()), gso);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }

        return true;
    }


    /**
     * Facebook login is handled by WelcomeToTheApp; this only forwards the request while the
     * fragment is attached.
     */
    private void startFBLogin() {

        WelcomeToTheApp mactivity = (WelcomeToTheApp) getActivity();
        if (mactivity != null) {
            mactivity.setupFacebook();
        }
    }

    /**
     * Links the Facebook credential to the current Firebase user instead of signing in with it, so
     * the uid and the documents keyed by it stay the same; a failed link shows the wrong1 message.
     */
    private void handleFacebookAccessToken(AccessToken token) {

        Log.d("htamta", "handleFacebookAccessToken:" + token);
        Log.d("htamta", "handleFacebookAccessToken:" + token.getToken());

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        Objects.requireNonNull(mAuth.getCurrentUser())
                .linkWithCredential(credential)
                .addOnCompleteListener(requireActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("tass", "linkWithCredential:success");
                            FirebaseUser user = Objects.requireNonNull(task.getResult()).getUser();
                            Toast.makeText(getContext(), getString(R.string.success), Toast.LENGTH_SHORT).show();
                        } else {
                            Log.w("tass", "linkWithCredential:failure", task.getException());
                            Toast.makeText(getContext(), getString(R.string.wrong1),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Registers a snapshot listener on users/<Email> and keeps it in listenerRegistration so
     * onPause can remove it; Email1 takes this id for the later writes.
     */
    void checkUserName(final String Email) {
        if (mAuth.getCurrentUser() != null) {
            DocumentReference docRef = db.collection("users").document(Email);
            this.Email1 = Email;
            listenerRegistration = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException error) {
                    // Runs on every change of the document; a missing document maps to a null
                    // MyUser, which sends the user to CompleteDetails.
                    if (snapshot != null) {
                        MyUser = snapshot.toObject(User.class);
                        if (getContext() != null) {
                            if (MyUser != null) {
                                // Marks the user available each time a snapshot arrives.
                                states(true);
                                // A pending invitation shows the invitation dialog and skips the
                                // rest of the refresh for this event.
                                if (MyUser.isRecivedInvitation()) {
                                    ShowDialog(MyUser.getInvitationFrom());
                                } else {
                                    if (MyUser.getFriendsRecived() != null && MyUser.getFriendsRecived().size() != 0) {
                                        numOfNoti.setVisibility(View.VISIBLE);
                                        numOfNoti.setText(String.valueOf(MyUser.getFriendsRecived().size()));
                                    } else
                                        numOfNoti.setVisibility(View.INVISIBLE);

                                    // A non-empty user name means the profile is complete: the
                                    // local database is loaded, the user is cached in preferences
                                    // for later recovery, and the header is filled; an empty name
                                    // restores the cached copy instead.
                                    if (MyUser.getUserName() != null && !MyUser.getUserName().equals("")) {
                                        LoadDatabase();
                                        Preferences.Companion.saveObjectToSharedPreference(getContext(), "mPreference", "user", MyUser);
                                        CircleTransform circleTransform = new CircleTransform();
                                        if (MyUser.getProfileUrl() != null && getContext() != null) {
                                            if (!MyUser.getProfileUrl().equals("")) {
                                                // An empty stored url keeps the default in
                                                // profileurl; the score field, passed as the id,
                                                // chooses the image in initAvatar.
                                                profileurl = MyUser.getProfileUrl();
                                            }
                                            initAvatar(MyUser.getScore(), profileurl);
                                        }
                                        userName.setText(MyUser.getUserName());
                                        Level.setText(NumberFormat.getInstance(Locale.ENGLISH).format(MyUser.getLevel()));
                                        if (MyUser.getLevel() > 5 && isReviewUpdated) {
                                        }
                                        NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
                                        jewels.setText(numberFormat.format(MyUser.getJewels()));

                                    } else {
                                        fixIssues(Email1);
                                    }
                                    if (!initNotification) {
                                        listenToNotification();
                                    }
                                    // user_details is read once per user event and drives coins,
                                    // level, rank reward and player code.
                                    getUserDetails(Email1);
                                }

                            } else {
                                CompleteDetails(Email1);
                            }
                        }
                    }

                }
            });

        }
    }

    /**
     * Clears every table of the given database on a new thread so the blocking call stays off the
     * main thread.
     */
    private void backgroundDelete(AppDatabase db2) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                db2.clearAllTables();
            }
        });
        thread.start();

    }

    /**
     * Restores a users document whose name is empty by writing back the last User cached in
     * preferences; set replaces the whole document with the cached fields. With no cached copy the
     * user is sent to complete the profile.
     */
    private void fixIssues(String Email1) {
        MyUser = Preferences.Companion.getSavedObjectFromPreference(requireContext(), "mPreference", "user", User.class);
        if (MyUser != null) {
            db.collection("users").document(Email1).set(MyUser)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("Snap", "complete some details");

                        }
                    })
                    .addOnFailureListener(e -> Toast.makeText(FacebookSdk.getApplicationContext(), getString(R.string.wrong), Toast.LENGTH_LONG).show()
                    );
        } else {
            CompleteDetails(Email1);
        }
    }

    /**
     * Reads user_details/<Email> once; a missing document or null mapping creates the default
     * record through AddUserDetails.
     */
    void getUserDetails(final String Email) {
        if (mAuth.getCurrentUser() != null) {
            DocumentReference docRef = db.collection("user_details").document(Email);
            this.Email1 = Email;
            docRef.get().addOnSuccessListener(
                    new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot snapshot) {
                            if (snapshot != null) {
                                userDetails = snapshot.toObject(UserDetails.class);
                                if (getContext() != null) {
                                    Preferences.Companion.saveObjectToSharedPreference(getContext(), "mPreference", "user_details", userDetails);
                                }
                                if (userDetails != null) {
                                    score.setText(NumberFormat.getInstance(Locale.ENGLISH).format(userDetails.getTotal_coins()));
                                    // levelCompute runs here because TotalScore needs both MyUser
                                    // and the freshly loaded userDetails.
                                    levelCompute();
                                    // int_field_1 holds the avatar id; 0 means none was assigned,
                                    // so the six free avatar ids are listed and the first shuffled
                                    // avatar is given to the user.
                                    if (userDetails.getInt_field_1() == 0) {
                                        Log.d(TAG, "onSuccess: userdetails = 0 ");
                                        fillDefaultAvatars();
                                        userDetails.setArrayList(avatarList);
                                        setRandomAvatar();
                                    }
                                    // int_field_3 holds a pending rank; a non-zero value triggers
                                    // the one-time reward in ShowDialogWin.
                                    if (userDetails.getInt_field_3() != 0) {
                                        if (!updateJewels) {
                                            ShowDialogWin();
                                        }
                                    }
                                    // string_field_2 holds the millisecond time at which the
                                    // no-ads button was last used; parseLong throws if the text is
                                    // not a number.
                                    if (userDetails.getString_field_2() != null && !userDetails.getString_field_2().isEmpty()) {
                                        long old = Long.parseLong(userDetails.getString_field_2());
                                        Log.d(TAG, "onSuccess old: " + old);
                                        Log.d(TAG, "onSuccess current: " + timeInMills);
                                        // 86400000 ms is 24 hours: with old = 1,000,000 and
                                        // timeInMills = 87,400,001 the difference is 86,400,001,
                                        // so the button shows again and the follow row is hidden.
                                        if (timeInMills - old > 86400000) {
                                            noAds.setVisibility(View.VISIBLE);
                                            joinUs.setVisibility(View.INVISIBLE);
                                        }
                                    } else {
                                        Log.d(TAG, "onSuccess: aaa" + userDetails.getString_field_2());
                                        Log.d(TAG, "onSuccess: " + userDetails.getString_field_2());
                                        // With no recorded time the button shows at once.
                                        noAds.setVisibility(View.VISIBLE);
                                        joinUs.setVisibility(View.INVISIBLE);
                                    }
                                    // string_field_3 stores the player code; an empty one triggers
                                    // generation, and Shared keeps the code for the online
                                    // screens.
                                    if (userDetails.getString_field_3() != null && !userDetails.getString_field_3().isEmpty()) {
                                        Shared.INSTANCE.setMyCode(userDetails.getString_field_3());
                                    } else {
                                        generatePlayerCode();
                                    }
                                } else {
                                    AddUserDetails();
                                }
                            } else {
                                AddUserDetails();
                            }
                        }
                    }
            );


        }
    }

    /**
     * Builds a code of three upper-case letters, a dash and three digits, e.g. "KQZ-407", saves it
     * as string_field_3 and publishes it to Shared only after the write succeeds; uniqueness is
     * not checked.
     */
    private void generatePlayerCode() {
        String randCode = generateRandomChars().toUpperCase() + "-" + generateNumericString(3);
        db.collection("user_details").document(Email1).update("string_field_3", randCode)
                .addOnSuccessListener(value -> Shared.INSTANCE.setMyCode(randCode));
        Log.d("TAG123", "generatePlayerCode: sdafasdfas");
    }

    /**
     * Returns length random decimal digits as text, so leading zeros are kept: length 3 can give
     * "007"; a length of zero or less throws IllegalArgumentException.
     */
    public static String generateNumericString(int length) {
        if (length <= 0) {
            throw new IllegalArgumentException("Length must be greater than 0.");
        }

        Random random = new Random();
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < length; i++) {
            int digit = random.nextInt(10); // Generate a random digit (0 to 9)
            result.append(digit);
        }

        return result.toString();
    }

    /**
     * Draws three code points from 97 up to but not including 123, the lower-case letters a to z,
     * and appends them, e.g. "kqz".
     */
    public String generateRandomChars() {
        StringBuilder loveRandom = new Random()
                .ints(97, 123)
                .limit(3)
                .collect(
                        () -> new StringBuilder(),
                        (s, i) -> s.appendCodePoint(i),
                        (a, b) -> a.append(b));

        return loveRandom.toString();
    }

    /**
     * CheckInternet reports asynchronously, so its answer lands in internetConnection through the
     * callback; the returned false does not depend on it.
     */
    public boolean isOnline() {
        new CheckInternet().check(new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean aBoolean) {
                Log.d(TAG, "invoke: " + aBoolean);
                internetConnection = aBoolean;
                return null;
            }
        });
        return false;
    }

    /**
     * Performs a blocking UDP request, so it must run off the main thread; timeInMills is set from
     * the device clock first and keeps that value if name resolution or the NTP request throws.
     */
    public void getNetworkTime() throws Exception {
        Log.d(TAG, "getNetworkTime: test");
        timeInMills = System.currentTimeMillis();  // current time from your phone
        NTPUDPClient timeClient = new NTPUDPClient();
        InetAddress inetAddress = InetAddress.getByName(TIME_SERVER);
        TimeInfo timeInfo = timeClient.getTime(inetAddress);
        timeInMills = timeInfo.getMessage().getReceiveTimeStamp().getTime();

    }

    /**
     * Turns the pending rank into a jewel award: 5000 / rank by integer division, then fixed
     * values by range. Rank 1 gives 5000, rank 3 gives 1500, rank 10 gives 500, rank 60 gives 100,
     * rank 150 gives 50, rank 300 gives 10; since the range bounds are strict, rank 100 gives 50
     * and rank 200 gives 25 from the division. The rank is non-zero because getUserDetails checks
     * it.
     */
    private void ShowDialogWin() {
        int rank = userDetails.getInt_field_3();
        int gold = 5000 / rank;
        if (rank > 50 && rank < 100) {
            gold = 100;
        } else if (rank > 100 && rank < 200) {
            gold = 50;
        } else if (rank > 200) {
            gold = 10;
        }
        if (rank == 3) {
            gold = 1500;
        }
        // The award is an atomic increment on the users document, so changes made to jewels
        // elsewhere are kept.
        if (!updateJewels) {
            noteRef.update("jewels", FieldValue.increment(gold)).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {

                }
            });
            updateJewels = true;
        }
        // int_field_3 is reset to 0 so later reads of user_details do not award the same rank
        // again.
        if (!updatefield) {
            db.collection("user_details").document(Email1).update("int_field_3", 0)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {

                        }
                    });
            updatefield = true;
        }
        // The target fragment lets WinDialgFragment call onWinPositiveButtonClicked on this
        // instance.
        winDialgFragment = WinDialgFragment.newInstance(NumberFormat.getInstance(Locale.ENGLISH).format(rank)
                , NumberFormat.getInstance(Locale.ENGLISH).format(gold));
        winDialgFragment.setTargetFragment(this, 0);
        winDialgFragment.show(getFragmentManager(), "");
    }

    /**
     * initAvatars shuffled offlineAvatars, so entry 0 is one of the six free avatars at random;
     * the avatar id goes into the user's score field, which initAvatar later reads as an image id.
     */
    private void setRandomAvatar() {
        currentAvatar = offlineAvatars.get(0);
        MyUser.setProfileUrl(currentAvatar.getPic_url());
        MyUser.setScore(currentAvatar.getId());
        userDetails.setUser_profile_pic(currentAvatar.getPic_url());
        userDetails.setInt_field_1(currentAvatar.getId());
        AddUserPic();
    }

    /**
     * Writes profileUrl, then score, then the whole user_details record, each step only after the
     * previous write succeeds, so a failure stops the chain before user_details is replaced.
     */
    private void AddUserPic() {
        if (mAuth.getCurrentUser() != null) {
            noteRef.update("profileUrl", currentAvatar.getPic_url())
                    .addOnSuccessListener(
                            new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    noteRef.update("score", currentAvatar.getId()).addOnSuccessListener(
                                            new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void unused) {
                                                    db.collection("user_details").document(mAuth.getCurrentUser().getUid()).set(userDetails);
                                                }
                                            }
                                    );

                                }
                            }
                    );
        }


    }

    /**
     * Avatar ids as strings, matching the ids 1 to 6 given to the free avatars in initAvatars;
     * stored as the user's avatar list.
     */
    private void fillDefaultAvatars() {
        avatarList = new ArrayList<>();
        avatarList.add("1");
        avatarList.add("2");
        avatarList.add("3");
        avatarList.add("4");
        avatarList.add("5");
        avatarList.add("6");
    }

    /**
     * Creates a fresh user_details record keyed by uid from MyUser's name, country and picture
     * with the numeric values given here, replacing any existing document.
     */
    private void AddUserDetails() {
        if (mAuth.getCurrentUser() != null) {
            userDetails = new UserDetails(mAuth.getCurrentUser().getUid(), MyUser.getUserName(), MyUser.getCountry(), MyUser.getProfileUrl(), 0, 0, 200, 0, 0, 0, 0, new ArrayList<>());
            db.collection("user_details").document(mAuth.getCurrentUser().getUid()).set(userDetails);
        }
    }

    /**
     * A null email does nothing; otherwise CompleteSomeDetails opens in a new cleared task,
     * leaving this screen behind.
     */
    void CompleteDetails(String Email) {
        if (Email != null) {
            this.Email1 = Email;
            if (getActivity() != null) {
                Intent myinte = new Intent(Objects.requireNonNull(getActivity()), CompleteSomeDetails.class);
                myinte.putExtra("Email", this.Email1);
                myinte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myinte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myinte);
            }
        }
    }

    /**
     * Resets MyUser to the placeholder and points noteRef at users/<Email1>; noteRef uses Email1
     * as it is when this runs, before checkUserName replaces it with the uid.
     */
    void init() {
        if (mAuth.getCurrentUser() != null) {
            MyUser = new User(mAuth.getCurrentUser().getUid(), "", 1000, null, 0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, "", null, null, true, "", false, false, "", 0);
            mStorageRef = FirebaseStorage.getInstance().getReference("profilePic");
            noteRef = db.collection("users").document(Email1);
        }
    }

    /**
     * TotalScore adds the four per-mode totals from MyUser and twice the challenge coins from
     * userDetails. Level i is the first index with TotalScore below 1000 * 1.4^i: for 1500, i=0
     * gives 1000 and i=1 gives 1400, neither above it, and i=2 gives 1960, so level is 2 with
     * oldTot 1400.
     */
    void levelCompute() {
        if (mAuth.getCurrentUser() != null) {
            TotalScore = (MyUser.getTimeTotal() + MyUser.getClassicTotal() + MyUser.getCatTotal() + MyUser.getRanking()) + (userDetails.getCoins_from_challenges() * 2);
            // The badge shows whenever the received list exists, so an empty list shows 0.
            if (MyUser.getFriendsRecived() != null) {
                numOfNoti.setVisibility(View.VISIBLE);
                numOfNoti.setText(String.valueOf(MyUser.getFriendsRecived().size()));
            }
            for (int i = 0; i < 100; i++) {
                // The int cast saturates at Integer.MAX_VALUE from i=44 on, since 1000 * 1.4^44 is
                // about 2.7e9, so a score of about 1.92e9 or more stops at level 44. For i=0,
                // oldTot is 1000 / 1.4, truncated to 714.
                levelTot = (int) (1000 * Math.pow(1.4, i));
                oldTot = (int) (1000 * Math.pow(1.4, i - 1));

                if (TotalScore < levelTot) {
                    this.level = i;
                    break;
                }
            }
            // Percentage of the way from oldTot to levelTot: (1500 - 1400) * 100 / (1960 - 1400)
            // gives 17 with integer division.
            int prog = ((TotalScore - oldTot) * 100) / (levelTot - oldTot);

            // Each of the three checks sends 100 jewels once until its flag is reset: stored level
            // 3 with computed level 6 passes all three and adds 300, computed 4 adds 100. The
            // flags are reset only when the level write succeeds.
            if (level > MyUser.getLevel() && levelBy1) {
                noteRef.update("jewels", FieldValue.increment(100)).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
                levelBy1 = false;
            }
            if (level > MyUser.getLevel() + 1 && LevelBy2) {
                noteRef.update("jewels", FieldValue.increment(100)).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
                LevelBy2 = false;
            }
            if (level > MyUser.getLevel() + 2 && LevelBy3) {
                noteRef.update("jewels", FieldValue.increment(100)).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
                LevelBy3 = false;
            }
            // While the computed level differs from the stored one, every call repeats the write
            // until one succeeds and sets levelUpdated; the resulting snapshot then brings
            // MyUser.getLevel() up to date.
            if (!levelUpdated) {
                if (level != MyUser.getLevel()) {
                    noteRef.update("level", level).addOnSuccessListener(v -> {
                        levelBy1 = true;
                        LevelBy2 = true;
                        LevelBy3 = true;
                        Log.d(TAG, "levelCompute: level updated");
                        levelUpdated = true;
                    });
                }
            }

        }

    }

    /**
     * Writes the available flag on users/<Email1>; a failed write is ignored.
     */
    void states(Boolean state) {
        if (mAuth.getCurrentUser() != null) {
            db.collection("users").document(Email1).update("available", state).addOnSuccessListener(v -> {
                Log.d("FFF", "onComplete: 1 Writes ");
            }).addOnFailureListener(e -> {

            });
        }
    }


    /**
     * Invitation dialogs are owned by WelcomeToTheApp; a detached fragment skips them.
     */
    public void ShowDialog(String name) {
        WelcomeToTheApp mactivity = (WelcomeToTheApp) getActivity();
        if (mactivity != null) {
            mactivity.ShowDialog(name);
        }
    }


    /**
     * Loading the local database is delegated to the activity and skipped while detached.
     */
    public void LoadDatabase() {
        WelcomeToTheApp mactivity = (WelcomeToTheApp) getActivity();
        if (mactivity != null) {
            mactivity.loadDatabase();
        }

    }

    /**
     * Starts the connectivity check, takes the device time for the no-ads comparison, resumes
     * music if bound, and attaches the user listener when Email1 is non-empty and a user is signed
     * in; the two update flags are cleared so the level can be written again in this resumed
     * period.
     */
    @Override
    public void onResume() {
        super.onResume();
        isOnline();
        timeInMills = System.currentTimeMillis();
        if (mServ != null) {
            mServ.resumeMusic();
        }

        if (!Email1.equals("")) {
            FirebaseUser currentUser = mAuth.getCurrentUser();
            if (currentUser != null) {


                docRef = db.collection("users").document(currentUser.getUid());
                checkUserName(currentUser.getUid());
            }
        }

        levelUpdated = false;
        scoreUpdated = false;
    }

    /**
     * Pauses music, stops the home-key watcher, unbinds the service and cancels open dialogs;
     * mHomeWatcher comes from init(ViewGroup), so this expects onCreateView to have run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        endMusic();
        mHomeWatcher.stopWatch();
        doUnbindService();
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.cancel();
        }
        if (myDialog2 != null && myDialog2.isShowing()) {
            myDialog2.cancel();
        }

    }

    /**
     * myDialog and myDialog2 are created in init(ViewGroup) and must exist here; the realtime and
     * Firestore listeners are detached so no callbacks reach the views while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        myDialog.dismiss();
        myDialog2.dismiss();

        // ref is set only by the posted runnable and valueEventListener only by
        // listenToNotification, so either may still be null.
        if (valueEventListener != null && ref != null) {
            ref.removeEventListener(valueEventListener);
        }


        if (mAuth.getCurrentUser() != null) {
            if (listenerRegistration != null)
                listenerRegistration.remove();
        }
        levelUpdated = false;
        scoreUpdated = false;
    }

    /**
     * Pauses rather than stops, so onResume can continue the track through resumeMusic.
     */
    public void endMusic() {
        if (mServ != null) {
            mServ.pauseMusic();
        }

    }

    /**
     * mIsBound is set when the bind request is made, before the connection arrives, so
     * doUnbindService can undo it later.
     */
    void doBindService() {
        if (getActivity() != null) {
            Objects.requireNonNull(getActivity()).bindService(new Intent(getActivity(), MusicService.class), Scon, Context.BIND_AUTO_CREATE);
            mIsBound = true;
        }
    }

    /**
     * The mIsBound guard keeps unbindService from being called for a connection that is not bound,
     * which the platform rejects with IllegalArgumentException.
     */
    void doUnbindService() {
        if (mIsBound && (getActivity()) != null) {
            Objects.requireNonNull(getActivity()).unbindService(Scon);
            mIsBound = false;
        }

    }


    /**
     * Pauses music on a short or long press of the home key; mHomeWatcher must exist from
     * init(ViewGroup) before this runs.
     */
    void HomeWatcher() {
        // Get notified if the user presses the Home button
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
        // Start watching for the home button press
        mHomeWatcher.startWatch();
    }



    /**
     * Toggles music and the icon: from muted it starts the track and sets MusicTrigger to 0,
     * otherwise it stops the track and sets 1. The icon changes on every tap, while MusicTrigger
     * changes only when mServ is bound.
     */
    void musicClick() {
        music.setOnClickListener(view -> {
            Animation anim = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_up);
            Animation anim2 = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_down);
            music.startAnimation(anim);
            music.startAnimation(anim2);
            if (MusicTrigger == 1) {
                music.setImageResource(R.drawable.mute_not);
                if (mServ != null) {
                    mServ.startMusic();
                    MusicTrigger = 0;
                }
            } else {

                music.setImageResource(R.drawable.mute_1);
                if (mServ != null) {
                    mServ.stopMusic();
                    MusicTrigger = 1;
                }
            }
        });
    }




    /**
     * Links the Google credential to the current Firebase user so the existing uid keeps its data;
     * success shows the connection message and failure the wrong1 message.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        Objects.requireNonNull(mAuth.getCurrentUser())
                .linkWithCredential(credential)
                .addOnCompleteListener(Objects.requireNonNull(getActivity()), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("tass", "linkWithCredential:success");
                            FirebaseUser user = Objects.requireNonNull(task.getResult()).getUser();
                            Toast.makeText(getContext(), getString(R.string.connection), Toast.LENGTH_SHORT).show();
                        } else {
                            Log.w("tass", "linkWithCredential:failure", task.getException());
                            Toast.makeText(getContext(), getString(R.string.wrong1),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Only RC_SIGN_IN results are read; a failed Google sign-in raises ApiException, which is
     * caught and ignored, so no linking is attempted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, link the account with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);

            } catch (ApiException e) {

            }
        }
        Log.d("rrr", "onActivityResult: From Playfragment");
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Formats url followed by ?id= and the app's package name into a view intent; the flags open
     * it without history, as a separate document task.
     */
    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, Objects.requireNonNull(getActivity()).getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Creates the billing client used for purchases here; each purchase reported with an OK result
     * goes to handlePurchase2, and the connection starts at once.
     */
    private void initBilling() {
        billingClient = BillingClient.newBuilder(requireContext())
                .enablePendingPurchases()
                .setListener((billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && list != null) {
                        for (Purchase purchase : list) {
                            String orderId = purchase.getOrderId();
                            Log.d(TAG, "Response is OK");
                            handlePurchase2(purchase);
                        }
                    } else {
                        Log.d(TAG, "Response NOT OK");
                    }
                }).build();
        establishConnection();
    }

    /**
     * For a purchased item whose SKUs include kings, sets premium to 1 in user_details; any
     * purchased item is then consumed with the listener field.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            Log.d(TAG, "handlePurchase: ");
            if (purchase.getSkus().contains("kings")) {
                firestore.collection("user_details").document(firebaseAuth.getCurrentUser().getUid()).update("premium", 1);

            }

            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Does nothing when the client is not connected; otherwise looks up the kings product and, if
     * found, opens the purchase screen.
     */
    public void buyKings() {
        if (billingClient.isReady()) {
            GetSingleInAppDetail("kings");
        }
    }

    /**
     * Queries one in-app product by id; the first result, if any, goes straight to
     * LaunchPurchaseFlow, and an empty list ends the flow without a message.
     */
    void GetSingleInAppDetail(String productId) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                        if (!list.isEmpty()) LaunchPurchaseFlow(list.get(0));
                    }
                }
        );
    }

    /**
     * Opens the purchase screen for one product; the outcome arrives later in the purchase
     * listener set in initBilling.
     */
    void LaunchPurchaseFlow(ProductDetails productDetails) {

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        // Launch the billing flow
        billingClient.launchBillingFlow(requireActivity(), billingFlowParams);
    }

    /**
     * Already acknowledged purchases are skipped. Otherwise, after acknowledgement succeeds, a
     * kings product sets premium to 1, restarts MainActivity in a new cleared task once that write
     * completes, and consumes the purchase.
     */
    void handlePurchase2(Purchase purchases) {
        if (!purchases.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchases.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (String product : purchases.getProducts()) {
                        if (product.equalsIgnoreCase("kings")) {
                            db.collection("user_details").document(mAuth.getCurrentUser().getUid())
                                    .update("premium", 1).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            Intent intent = new Intent(getActivity(), MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            ActivityCompat.finishAffinity(getActivity());
                                        }
                                    });
                            // Consuming an in-app product lets it be bought again; the premium
                            // flag lives in user_details, not in the purchase.
                            ConsumePurchase(purchases);
                        }
                    }
                }
            });
        }
    }

    void ConsumePurchase(Purchase purchases) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchases.getPurchaseToken()).build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                Log.d(TAG, "Consuming Successful: " + s);

            }
        });
    }

    /**
     * A failed setup goes to errorControl, which retries or reports; a disconnection starts the
     * retry loop.
     */
    private void establishConnection() {
        // Start the connection to the service
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Handle the setup result
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // Handle the error
                    errorControl(billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Retry the connection
                retryBillingServiceConnection();
            }
        });
    }

    // Function to retry the connection in case of disconnection
    void retryBillingServiceConnection() {
        // Resets the counters to 1 of 3, then calls startConnection while tries is at most 3 and
        // no OK result has set isConnectionEstablished; tries advances in the setup callback or
        // when startConnection throws. A failing third attempt is reported with its code, and
        // leaving the loop unconnected reports -1, logged as an unknown error.
        tries = 1;
        maxTries = 3;
        isConnectionEstablished = false;
        do {
            try {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                        retryBillingServiceConnection();
                    }

                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        tries++;
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            isConnectionEstablished = true;

                        } else {
                            // Handle the error
                            if (tries == maxTries) {
                                handleBillingError(billingResult.getResponseCode());
                            }
                        }
                    }
                });
            } catch (Exception e) {
                tries++;
            }
        } while (tries <= maxTries && !isConnectionEstablished);

        if (!isConnectionEstablished) {
            handleBillingError(-1); // Connection could not be established
        }
    }

    // Errors that retrying cannot resolve are reported, all others trigger a reconnect
    void errorControl(int responseCode) {
        if (responseCode != BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                && responseCode != BillingClient.BillingResponseCode.DEVELOPER_ERROR
                && responseCode != BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
                && responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
            retryBillingServiceConnection();
        } else {
            handleBillingError(responseCode);
        }
    }

    /**
     * Maps a billing response code to a message and only logs it; nothing is shown to the user,
     * and unlisted codes such as -1 get the unknown-error message.
     */
    private void handleBillingError(int errorCode) {
        String errorMessage;
        switch (errorCode) {
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                errorMessage = "An error occurred while processing the request. Please try again later.";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                errorMessage = "This feature is not supported on your device.";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                errorMessage = "Billing service has been disconnected. Please try again later.";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                errorMessage = "Billing service is currently unavailable. Please try again later.";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                errorMessage = "The purchase has been canceled.";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                errorMessage = "This item is not available for purchase.";
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                errorMessage = "Billing service timed out. Please try again later.";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                errorMessage = "You already own this item.";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                errorMessage = "You do not own this item.";
                break;
            default:
                errorMessage = "An unknown error occurred.";
                break;
        }

        Log.e("BillingError", errorMessage);
    }

    /**
     * Counts unread entries under ref on every change, starting from zero each time; a userSeen
     * value that is not an integer makes parseInt throw. Requires ref, which the posted runnable
     * sets.
     */
    private void listenToNotification() {
        valueEventListener = new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                SeenCount = 0;
                if (dataSnapshot != null) {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        if (postSnapshot.child("userSeen").getValue() != null) {
                            UserSeen = Integer.parseInt(postSnapshot.child("userSeen").getValue().toString());
                        }
                        if (UserSeen == 0) {
                            SeenCount++;

                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getCode());
            }
        };
        ref.addValueEventListener(valueEventListener);
        initNotification = true;
    }


    /**
     * Builds a full-width loading dialog with a transparent background; lp copies the current
     * window attributes first so only the width and height change.
     */
    public void ShowDialogLoading() {
        if (getContext() != null) {
            myDialgLoading = new Dialog(getContext());
            myDialgLoading.setContentView(R.layout.loading_main_screen);
            myDialgLoading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = myDialgLoading.getWindow();
            myDialgLoading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.copyFrom(window.getAttributes());
            //This makes the dialog take up the full width
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            myDialgLoading.show();
        }
    }

    /**
     * Hides the activity's loading view after Utils.delay with 4; nothing happens if the fragment
     * has detached by then.
     */
    public void finishLoding() {
        Utils.delay(4, new Utils.DelayCallback() {
            @Override
            public void afterDelay() {
                WelcomeToTheApp mactivity = (WelcomeToTheApp) getActivity();
                if (mactivity != null) {
                    mactivity.Loading.setVisibility(View.INVISIBLE);
                    Boolean isNewDialog = pref.getBoolean("isNewUpdateDialog3", false);
                }
            }
        });

    }


    /**
     * Tries the app link first; when no app handles it, startActivity throws and the group's web
     * page opens instead.
     */
    private void openFacebookGroup() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://group/000000000000000"));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/groups/000000000000000"));
            startActivity(intent);
        }
    }

    /**
     * Opens the profile in the Instagram app when its launch intent exists; otherwise, or if that
     * start fails, it opens in a browser.
     */
    private void openInstagramPage() {
        Uri uri = Uri.parse("https://instagram.com/_u/example_account");
        try {
            Intent instaIntent = FacebookSdk.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.instagram.android");

            if (instaIntent != null) {
                instaIntent.setAction(Intent.ACTION_VIEW);
                instaIntent.setData(uri);
                startActivity(instaIntent);
            } else {
                instaIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.instagram.com/example_account"));
                startActivity(instaIntent);
            }
        } catch (Exception e) {
            Intent instaIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.instagram.com/example_account"));
            startActivity(instaIntent);
        }

    }

    /**
     * The follow row is hidden for English and shown otherwise; the game-mode buttons forward
     * MusicTrigger as mute, and most forward userDetails' premium as ads, to the activities they
     * start.
     */
    private void SetupButtons() {
        joinUs = rootView.findViewById(R.id.follow);
        Facebook = rootView.findViewById(R.id.fb_group);
        Insta = rootView.findViewById(R.id.ins_page);
        if (Objects.equals(Preferences.Companion.getPref("lng", requireContext()), "EN")) {
            joinUs.setVisibility(View.GONE);
        } else {
            joinUs.setVisibility(View.VISIBLE);
        }
        Facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacebookGroup();
            }
        });
        Insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInstagramPage();
            }
        });

        noAds = rootView.findViewById(R.id.imageView17);

        // Hides the button, stores the current millis as string_field_2 and grants the VIP coins
        // through startDialog; getUserDetails shows the button again once 24 hours have passed.
        noAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noAds.setVisibility(View.GONE);
                if (Objects.equals(Preferences.Companion.getPref("lng", requireContext()), "EN")) {
                    joinUs.setVisibility(View.GONE);
                } else {
                    joinUs.setVisibility(View.VISIBLE);
                }
                db.collection("user_details").document(Email1).update("string_field_2", String.valueOf(System.currentTimeMillis()))
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {

                            }
                        });
                startDialog();
            }
        });
        // Pauses music before opening the challenges screen; premium is read from the last loaded
        // userDetails.
        Cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_up);
                Animation anim2 = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_down);
                Cat.startAnimation(anim);
                Cat.startAnimation(anim2);
                Intent a = new Intent(getContext(), ChallengesActivity.class);
                a.putExtra("mute", MusicTrigger);
                a.putExtra("ads", userDetails.getPremium());
                endMusic();
                startActivity(a);
            }
        });
        Lives.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_up);
                Animation anim2 = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_down);
                Lives.startAnimation(anim);
                Lives.startAnimation(anim2);
                Intent a = new Intent(getContext(), LivesChallenge.class);
                a.putExtra("Cat", "non");
                endMusic();
                a.putExtra("mute", MusicTrigger);
                a.putExtra("ads", userDetails.getPremium());
                startActivity(a);
            }
        });

        timeChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_up);
                Animation anim2 = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_down);
                timeChallenge.startAnimation(anim);
                timeChallenge.startAnimation(anim2);
                // Time challenge opens only from level 10 of the last loaded MyUser; lower levels
                // get the level10 message.
                if (MyUser.getLevel() >= 10) {
                    Intent a = new Intent(getContext(), TimeChallenge.class);
                    endMusic();
                    a.putExtra("mute", MusicTrigger);
                    a.putExtra("ads", userDetails.getPremium());
                    startActivity(a);
                } else {
                    Toast.makeText(getActivity(), R.string.level10, Toast.LENGTH_LONG).show();
                }
            }
        });
        PlayWithFriend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_up);
                Animation anim2 = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_down);
                PlayWithFriend.startAnimation(anim);
                PlayWithFriend.startAnimation(anim2);

                // Music keeps playing here; the online screen gets the friend list, coin total and
                // match count.
                Intent a = new Intent(getContext(), OnlineMain.class);
                a.putExtra("mute", MusicTrigger);
                a.putStringArrayListExtra("friends", (ArrayList<String>) MyUser.getFriends());
                a.putExtra("total_coins", userDetails.getTotal_coins());
                a.putExtra("matches", userDetails.getNum_of_matches());
                startActivity(a);
                }
        });
        Global.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_up);
                Animation anim2 = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_down);
                Global.startAnimation(anim);
                Global.startAnimation(anim2);
                Intent a = new Intent(getContext(), PrepareToGlobal.class);
                endMusic();
                a.putExtra("mute", MusicTrigger);
                a.putExtra("Cat", "non");
                a.putExtra("jewels", MyUser.getJewels());
                a.putExtra("ads", userDetails.getPremium());
                startActivity(a);
            }
        });
        Kings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // premium 0 means not bought, so the tap starts the purchase instead of the game.
                if (userDetails.getPremium() == 0) {
                    buyKings();
                } else {
                    Animation anim = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_up);
                    Animation anim2 = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_down);
                    Kings.startAnimation(anim);
                    Kings.startAnimation(anim2);
                    Intent a = new Intent(getContext(), KingsChallange.class);
                    a.putExtra("Cat", "non");
                    endMusic();
                    a.putExtra("mute", MusicTrigger);
                    startActivity(a);
                }
            }
        });

    }

    /**
     * Picks the framed or plain picture by avatar id: 1000 to 1999 uses the sp_bk background, 2000
     * to 2999 rare_bk, 3000 and above gold_bk, all in ProfilePic2; lower ids use ProfilePic. For
     * example, id 2500 gives rare_bk. The image resource comes from mapIdToDrawable.
     */
    private void initAvatar(int id, String profileUrl) {
        CircleTransform circleTransform = new CircleTransform();
        if (id >= 1000 && id < 2000) {
            ProfilePic2.setVisibility(View.VISIBLE);
            ProfilePic2.setBackgroundResource(R.drawable.sp_bk);
            int imageResource = Preferences.Companion.mapIdToDrawable(id);
            Picasso.get().load(imageResource).transform(circleTransform).resize(512, 512).centerCrop().into(ProfilePic2);
            ProfilePic.setVisibility(View.GONE);
        } else if (id >= 2000 && id < 3000) {
            ProfilePic2.setVisibility(View.VISIBLE);
            ProfilePic2.setBackgroundResource(R.drawable.rare_bk);
            int imageResource = Preferences.Companion.mapIdToDrawable(id);
            Picasso.get().load(imageResource).transform(circleTransform).resize(512, 512).centerCrop().into(ProfilePic2);
            ProfilePic.setVisibility(View.GONE);
        } else if (id >= 3000) {
            ProfilePic2.setVisibility(View.VISIBLE);
            ProfilePic2.setBackgroundResource(R.drawable.gold_bk);
            int imageResource = Preferences.Companion.mapIdToDrawable(id);
            Picasso.get().load(imageResource).transform(circleTransform).resize(512, 512).centerCrop().into(ProfilePic2);
            ProfilePic.setVisibility(View.GONE);
        } else {
            ProfilePic2.setVisibility(View.GONE);
            ProfilePic.setVisibility(View.VISIBLE);
            int imageResource = Preferences.Companion.mapIdToDrawable(id);
            Picasso.get().load(imageResource).transform(circleTransform).resize(512, 512).centerCrop().into(ProfilePic);

        }
    }

    /**
     * Filled and shuffled by initAvatars; setRandomAvatar takes entry 0.
     */
    ArrayList<Avatar> offlineAvatars;
    String normal1 = "https://avatars.example/regular/1.png";
    String normal2 = "https://avatars.example/regular/2.png";
    String normal3 = "https://avatars.example/regular/3.png";
    String normal4 = "https://avatars.example/regular/4.png";
    String normal5 = "https://avatars.example/regular/5.png";
    String normal6 = "https://avatars.example/regular/6.png";

    /**
     * Creates the six free avatars with ids 1 to 6 and shuffles them, so the first-entry pick in
     * setRandomAvatar is random.
     */
    public void initAvatars() {

        Avatar avatar1 = new Avatar(normal1, 0, 1, "free", true);
        Avatar avatar2 = new Avatar(normal2, 0, 2, "free", true);
        Avatar avatar3 = new Avatar(normal3, 0, 3, "free", true);
        Avatar avatar4 = new Avatar(normal4, 0, 4, "free", true);
        Avatar avatar5 = new Avatar(normal5, 0, 5, "free", true);
        Avatar avatar6 = new Avatar(normal6, 0, 6, "free", true);


        offlineAvatars = new ArrayList<>();
        offlineAvatars.add(avatar1);
        offlineAvatars.add(avatar2);
        offlineAvatars.add(avatar3);
        offlineAvatars.add(avatar4);
        offlineAvatars.add(avatar5);
        offlineAvatars.add(avatar6);

        Collections.shuffle(offlineAvatars);
    }


    /**
     * Ads load only after MobileAds initialization completes.
     */
    private void initAdMob() {
        MobileAds.initialize(requireContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                loadAd();

            }
        });
    }

    /**
     * The chosen id depends on test; a loaded ad is stored and given its callbacks, while a failed
     * load leaves rewardedInterstitialAd null so startReward offers nothing.
     */
    public void loadAd() {

        if (test) {
            rewardedId = rewardedTestId;
        } else {
            rewardedId = rewardedRealId;
        }
        RewardedInterstitialAd.load(requireContext(), rewardedId,
                new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                        Log.d(TAG, "Ad was loaded.");
                        rewardedInterstitialAd = ad;
                        initReward();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.toString());
                        rewardedInterstitialAd = null;
                    }
                });
    }

    /**
     * Clearing rewardedInterstitialAd after dismissal or a failed show keeps startReward from
     * offering an ad already used, since a loaded ad is shown once.
     */
    private void initReward() {
        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                Log.d(TAG, "Ad was clicked.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                Log.d(TAG, "Ad dismissed fullscreen content.");
                rewardedInterstitialAd = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.e(TAG, "Ad failed to show fullscreen content.");
                rewardedInterstitialAd = null;
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d(TAG, "Ad recorded an impression.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "Ad showed fullscreen content.");
            }
        });
    }

    /**
     * Shows the extra-life dialog on the activity's fragment manager, skipped while detached.
     */
    private void startExtraLifeDialog() {

        extraLifeDialgFragment = ExtraLifeDialgFragment.newInstance("jewels");
        if (getActivity() != null)
            extraLifeDialgFragment.show(getActivity().getSupportFragmentManager(), "");


    }

    /**
     * Called by WinDialgFragment through its target fragment.
     */
    @Override
    public void onWinPositiveButtonClicked() {
        winDialgFragment.dismiss();
    }


    /**
     * Requires a loaded ad; the earned reward adds 50 jewels by atomic increment, and rewardAdded
     * limits this to one successful addition per fragment instance.
     */
    @Override
    public void extraLifeHappenFromActivity() {
        rewardedInterstitialAd.show(requireActivity(), rewardItem -> {
            // Handle the reward.
            Log.d(TAG, "onUserEarnedReward: ");
            if (!rewardAdded) {
                noteRef.update("jewels", FieldValue.increment(50)).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        rewardAdded = true;
                    }
                });
            }
        });
    }

    /**
     * Starts the kings purchase when the activity asks; nothing happens if billing is not
     * connected.
     */
    @Override
    public void vipFromActivity() {
        buyKings();
    }
}
