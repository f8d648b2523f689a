/*
 * Runs the app's tabbed home screen. It hosts six fragment tabs, plays a five-second intro
 * progress bar and keeps the signed-in user's Firestore document, found through the "Email" intent
 * extra, marked as available and clear of stale invitations. It also shows the invitation, review,
 * update and question-loading dialogs. Billing, Facebook linking and the extra-life and VIP dialog
 * callbacks meet here too, and the callbacks are passed on to listeners registered through
 * setActivityListener. onCreate calls init(), which sets db and noteRef, and onResume and the
 * dialogs rely on both.
 */
package com.quadarel.genius;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.common.collect.ImmutableList;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quadarel.genius.Fragments.CateogryFragment;
import com.quadarel.genius.Fragments.FavoriteFragment;
import com.quadarel.genius.Fragments.InventoryFragment;
import com.quadarel.genius.Fragments.PlayFragment;
import com.quadarel.genius.Fragments.StoreFragment;
import com.quadarel.genius.Fragments.friendsFragment;
import com.quadarel.genius.database.AppDatabase;
import com.quadarel.genius.database.AppExecutors;
import com.quadarel.genius.database.JsonParsing;
import com.quadarel.genius.database.Question;
import com.quadarel.genius.database.QuestionUtils;
import com.quadarel.genius.database.User;
import com.quadarel.genius.database.ViewModel;
import com.quadarel.genius.dialogs.ExtraLifeDialgFragment;
import com.quadarel.genius.dialogs.NewUpdateDialgFragment;
import com.quadarel.genius.dialogs.VipDialgFragment;
import com.quadarel.genius.helper.Preferences;
import com.quadarel.genius.helper.Utils;
import com.quadarel.genius.online.OnlineActivityFriends;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;

/**
 * Acts as the host for the update, extra-life and VIP dialog fragments, which call back into this
 * activity through the four implemented interfaces.
 */
public class WelcomeToTheApp extends AppCompatActivity implements NewUpdateDialgFragment.onPositiveClickListenerUpdate, ExtraLifeDialgFragment.onNegativeClickListener, ExtraLifeDialgFragment.onPositiveClickListenerHelper, VipDialgFragment.onVipPositiveClickListener {


    private final static int RC_SIGN_IN = 123;

    private FirebaseFirestore db;



    /**
     * Built in getProductDetailsNew2. Every other billing method here reads this client, so that
     * method has to run first.
     */
    BillingClient billingClient;

    /**
     * Filled in getProductDetailsNew2 at the same index as its matching entry in productIds.
     */
    List<Integer> coins;



    /**
     * Set only by setActivityListener. onVipPositiveButtonClicked calls it with no null check.
     */
    private OnVipHappenFromActivity onVipHappenFromActivity;



    private FirebaseAuth mAuth = FirebaseAuth.getInstance();

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * The initializer calls getCurrentUser().getUid() directly, so a Firebase user must already be
     * signed in when the activity is constructed. init() builds an equal User again with the same
     * fixed default fields.
     */
    private User MyUser = new User(mAuth.getCurrentUser().getUid(), "",1000, null,
            0, "", 0, 0,
            0,0,0, 0,
            0,
            0, 0, 0, 100,
            "", null, null, true, "",
            false,false,"",0);
    /**
     * Shown from onCreate until onPositiveButtonClicked stores "isNewUpdateDialog3" as true.
     */
    NewUpdateDialgFragment newUpdateDialgFragment;


    private TextView Level;
    private TextView jewels;
    private ImageView setting;

    TextView customText;
    private final static String TAG = "tass";
    private ProgressBar levelProgress;
    private ImageView leaderboard;
    /**
     * Covers the screen while loading. finishLoading hides it.
     */
    public FrameLayout Loading;


    private ImageView music;
    private TextView numOfNoti;
    private TextView QuestionNum;
    /**
     * Created in onCreate. ShowDialogReview gives it content and buttons each time it runs.
     */
    Dialog myDialgReview;


    private TextView userName;
    private TextView score;


    /**
     * The window's decor view. The immersive flags from hideSystem are applied to it again
     * whenever the bars come back.
     */
    private View hideView;

    private ReviewManager reviewManager;
    /**
     * Set by review() and used in ShowDialogReview to launch the flow for the ReviewInfo that the
     * same manager returned.
     */
    ReviewManager manager;

    /**
     * One private preferences file stores the one-time flags: isDatabaseUpdated_v2,
     * isReviewUpdated, isNewUpdateDialog3 and onTime.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;


    private boolean oneTime;

    AppDatabase mDb;
    /**
     * Implemented by whatever component registers through setActivityListener. It is called when
     * the extra-life dialog's positive button is pressed.
     */
    public interface OnExtraLifeHappenFromActivity{
       void extraLifeHappenFromActivity();
    }

    /**
     * showProducts clears this list as soon as a product query returns, then refills it two
     * seconds later.
     */
    List<ProductDetails> productDetailsList;

    /**
     * Filled in asynchronously by review(). It stays null until a review request succeeds, and the
     * review dialog's yes button checks for that.
     */
    ReviewInfo reviewInfo;


    private OnExtraLifeHappenFromActivity onExtraLifeHappenFromActivity;

    /**
     * progressBar and percent are driven by the countdown in setCount.
     */
    RoundCornerProgressBar progressBar;
    TextView percent;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any layout is inflated, so the language choice is in place when
        // setContentView picks a layout below.
        Preferences.Companion.setLang(this);
        pref=getApplicationContext().getSharedPreferences("My_Shared_Preference",MODE_PRIVATE);
        editor =pref.edit();
        // Each flag defaults to false, so on a fresh install every one-time dialog or step is
        // still pending.
        isDatabaseUpdated= pref.getBoolean("isDatabaseUpdated_v2",false);

        isReviewUpdated=pref.getBoolean("isReviewUpdated",false);

        isNewUpdateDialog=pref.getBoolean("isNewUpdateDialog3",false);

        mDb = AppDatabase.getInstance(this);

        oneTime=pref.getBoolean("onTime",false);



        // Window features must be requested before setContentView, which is why this comes before
        // the layout is chosen.
        requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        hideView = getWindow().getDecorView();
        // When the system bars become visible (visibility equals SYSTEM_UI_FLAG_VISIBLE), the
        // immersive flags are applied again to hide them.
        hideView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    hideView.setSystemUiVisibility(hideSystem());
                }
            }
        });

        Log.i("testbug","welcomeCreated");
        // Only the stored value "EN" selects the English layout. Any other value, including a
        // missing one, falls back to the default layout.
        if(Objects.equals(Preferences.Companion.getPref("lng",this), "EN")){
            setContentView(R.layout.complete_some_details_en);
        }else {
            setContentView(R.layout.complete_some_details);
        }

        // These views must be found before getLevelProgress, because the timer's first tick writes
        // to them.
        progressBar=findViewById(R.id.progress);
        percent=findViewById(R.id.percent);

        getLevelProgress();



        myDialgReview = new Dialog(this);

        Loading=findViewById(R.id.loading);
        // init() must run in onCreate, before onResume, because onResume and states() use the db
        // and noteRef that it sets.
        init();



        // The update dialog appears on every launch until its positive button records that it was
        // seen.
        if(!isNewUpdateDialog){
             newUpdateDialgFragment = NewUpdateDialgFragment.newInstance();
          newUpdateDialgFragment.show(getSupportFragmentManager(), "");
        }




       // Requests an ID token for the app's web client ID along with the email address, so a
       // Google sign-in can be handed to Firebase.
       mGoogleSignInClient = GoogleSignIn.getClient(this,

                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)

                        .requestIdToken(getString(R.string.default_web_client_id))

                        .requestEmail()

                        .build());


        // Page order fixes the tab positions: 0 store, 1 play, 2 category, 3 characters, 4
        // friends, 5 favorites. The tab styling below depends on these indexes.
        final FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add(getString(R.string.store), StoreFragment.class)
                        .add(getString(R.string.play_time), PlayFragment.class)
                        .add(getString(R.string.categoery), CateogryFragment.class)
                        .add(getString(R.string.characters), InventoryFragment.class)
                        .add(getString(R.string.friends), friendsFragment.class)
                        .add(getString(R.string.favorites), FavoriteFragment.class)
                        .create());

        ViewPager pager = findViewById(R.id.viewpager);
        pager.setAdapter(adapter);
        // A limit of 5 keeps all six tab fragments alive. The current item 1 opens on the play
        // tab, which matches the brown text given to position 1 below.
        pager.setOffscreenPageLimit(5);
        pager.setCurrentItem(1);

        final SmartTabLayout viewPagerTab = findViewById(R.id.tab_layout);


        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The count 6 must equal the number of pages added to the adapter, or getTabAt
                // returns null for missing tabs.
                for(int i=0;i<6;i++){

                    // The selected tab is brown at full opacity and all others are white at 0.8,
                    // the same styling that createTabView gives at start-up.
                    if(i==position) {

                        TextView tv = viewPagerTab.getTabAt(i).findViewById(R.id.custom_text);

                        tv.setBackgroundResource(R.drawable.tablayout);
                        tv.setTextColor(getResources().getColor(R.color.brown));
                        tv.setAlpha(1); }else {
                        TextView tv = viewPagerTab.getTabAt(i).findViewById(R.id.custom_text);
                        tv.setBackgroundResource(R.drawable.tablayout);
                        tv.setTextColor(getResources().getColor(R.color.white));
                        tv.setAlpha((float) 0.8);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Registered before setViewPager below, which builds one tab view per adapter page through
        // this provider.
        viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                LayoutInflater inflater = LayoutInflater.from(container.getContext());

                Resources res = container.getContext().getResources();

                View tabIndicator = inflater.inflate(R.layout.custom_tab, container, false);


                // The customText field is overwritten for each tab, so after setup it points at
                // the last tab's text view.
                customText = tabIndicator.findViewById(R.id.custom_text);


                // Each position must match one of the six pages. Any other value throws, so
                // adding a page needs a new case here.
                switch (position) {
                    case 0:

                        customText.setText(adapter.getPageTitle(position));
                        customText.setTextColor(getResources().getColor(R.color.white));
                        customText.setAlpha((float) 0.8);
                        break;
                    // The play tab is left at the default alpha of 1 and coloured brown, because
                    // it is the page selected at start-up.
                    case 1:
                        customText.setText(adapter.getPageTitle(position));
                        customText.setTextColor(getResources().getColor(R.color.brown));
                        break;
                    case 2:
                        customText.setText(adapter.getPageTitle(position));
                        customText.setTextColor(getResources().getColor(R.color.white));
                        customText.setAlpha((float) 0.8);
                        break;

                    case 3:
                        customText.setText(adapter.getPageTitle(position));
                        customText.setTextColor(getResources().getColor(R.color.white));
                        customText.setAlpha((float) 0.8);
                        break;
                    case 4:
                    case 5:
                        customText.setText(adapter.getPageTitle(position));
                        customText.setTextColor(getResources().getColor(R.color.white));
                        customText.setAlpha((float) 0.8);
                        break;

                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }


                return tabIndicator;
            }
        });

        // Binding here builds the tabs and routes page changes to the listener set above.
        viewPagerTab.setViewPager(pager);





        Log.d("www", "onResume: "+mAuth.getUid());


    }


    /**
     * Created in setupFacebook and registered with LoginManager to receive the login result.
     */
    CallbackManager callbackManager;


    /**
     * Requests the user's friend list from the Graph API with the linked token and only logs the
     * response and the returned array.
     */
    private void testFacebookFriends(AccessToken accessToken) {

        GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken,
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray jsonArray, GraphResponse graphResponse) {
                        Log.d(TAG, "onCompleted: " + graphResponse.toString());
                        Log.d(TAG, "onCompleted: " + jsonArray.toString());
                    }
                }
        );
        request.executeAsync();

    }

    /**
     * Asks Play for review flow info in the background. On failure it returns early and reviewInfo
     * keeps its previous value, which may be null.
     */
    private void review() {
        manager = ReviewManagerFactory.create(this);
        manager.requestReviewFlow()
                .addOnCompleteListener(
                        new OnCompleteListener<ReviewInfo>() {
                            @Override
                            public void onComplete(Task<ReviewInfo> task) {
                                if (!task.isSuccessful()) {
                                    return;
                                }
                                reviewInfo = task.getResult();}});
    }



    /**
     * Holds the "Email" intent extra, which serves as the document id in the "users" collection.
     * Both init() and onStart read it from the intent again.
     */
    private String Email1;

    @Override
    protected void onStart() {
        super.onStart();
        Email1 = getIntent().getStringExtra("Email");
    }

    /**
     * Creates both dialogs and reads the Email extra. Only when a user is signed in does it build
     * the user object and point noteRef at users/<Email>, and it starts AdMob either way.
     */
    void init() {

        myDialog = new Dialog(this);
        myDialog2 = new Dialog(this);
        Level = (TextView) findViewById(R.id.LevelNum);

        Email1 = getIntent().getStringExtra("Email");



        db = FirebaseFirestore.getInstance();


        mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() != null) {
            MyUser = new User(mAuth.getCurrentUser().getUid(), "",1000, null,
                    0, "", 0, 0,
                    0,0,0, 0,
                    0,
                    0, 0, 0, 100,
                    "", null, null, true, "",
                    false,false,"",0);
            noteRef = db.collection("users").document(Email1);
        }
        initAdMob(); }




    /**
     * Writes the "available" field of the user's document: true from onResume and false from
     * onDestroy. Nothing is written when no user is signed in.
     */
    void states(Boolean state) {
        if (mAuth.getCurrentUser() != null) {
            db.collection("users").document(Email1).update("available",state).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d("FFF", "onComplete: 1 Write ");
                }
            });
        } }

    /**
     * Starts the Mobile Ads SDK. The completion callback is empty, so nothing waits on it.
     */
    private void initAdMob() {
        MobileAds.initialize(this, (new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    } }));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("rrr", "onActivityResult: From WelcomeToTheApp");
    }




    /**
     * Opens the Facebook login with email, public_profile and user_friends read permissions. A
     * successful result goes to handleFacebookAccessToken, and cancel and error do nothing.
     */
    public void setupFacebook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile", "user_friends"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFacebookAccessToken(loginResult.getAccessToken());
                Log.d(TAG, "onSuccess: loginManager");
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }


    /**
     * Turns the Facebook token into a Firebase credential and links it to the current user rather
     * than signing in with it. requireNonNull throws if no user is signed in. Success shows a
     * toast and then requests the friend list; failure logs the exception and shows the wrong1
     * toast.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d("htamta", "handleFacebookAccessToken:" + token);
        Log.d("htamta", "handleFacebookAccessToken: token received");
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());

        // link the Facebook credential to the current Firebase user
        Objects.requireNonNull(mAuth.getCurrentUser()).linkWithCredential(credential).addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<AuthResult>() {

            @Override
            public void onComplete(@NonNull com.google.android.gms.tasks.Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "linkWithCredential:success");
                    FirebaseUser user = Objects.requireNonNull(task.getResult()).getUser();
                    Toast.makeText(WelcomeToTheApp.this, getString(R.string.connection), Toast.LENGTH_SHORT).show();
                    testFacebookFriends(token);
                } else {
                    Log.w(TAG, "linkWithCredential:failure", task.getException());
                    Toast.makeText(WelcomeToTheApp.this, getString(R.string.wrong1), Toast.LENGTH_SHORT).show();
                }
            }

        });
    }


    /**
     * Points at users/<Email1>. It is assigned in init() only when a user is signed in, and every
     * use here is guarded by the same check.
     */
    private DocumentReference noteRef;

    /**
     * Each time the screen returns, it marks the user available and then clears the invitation
     * fields.
     */
    @Override
    protected void onResume() {
        super.onResume();
        states(true);
        Log.i("testbug","welcomeresumed");
        if (mAuth.getCurrentUser() != null) {
            // recivedInvitation is cleared only after the accept write finishes, whether it
            // succeeded or not, so the two writes happen in order.
            noteRef.update("accept", false)
                    .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                            noteRef.update("recivedInvitation",false).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    Log.d("FFF","onComplete: 2 Writes ");
                                }
                            });
                        }
                    });
        }

        // The review prompt needs came_from "online", a coins extra of at least 500 and no earlier
        // answer. For example, coins 600 shows it, while a missing extra reads as 0 and does not.
        if(Objects.equals(getIntent().getStringExtra("came_from"), "online")) {
            if (getIntent().getIntExtra("coins",0) >=500 &&!isReviewUpdated ){
                review();
                // The delay gives the asynchronous review() request a chance to fill reviewInfo
                // before the dialog can be answered.
                Utils.delay(3, new Utils.DelayCallback() {
                    @Override
                    public void afterDelay() {
                        ShowDialogReview();
                    }
                });

            }

        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("welcome", "onPause: ");
    }

    /**
     * Loaded from preferences in onCreate. Once stored as true, the online review prompt is not
     * shown again.
     */
    boolean isReviewUpdated=false;
    /**
     * Both buttons save "isReviewUpdated" as true, so the user is asked at most once in total,
     * whichever answer they give.
     */
    public void ShowDialogReview() {
        myDialgReview.setContentView(R.layout.review_my_app);
        myDialgReview.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button exit = (Button) myDialgReview.findViewById(R.id.exit);
        Button yes = (Button) myDialgReview.findViewById(R.id.yes);
        yes.setOnClickListener(view -> {

            myDialgReview.dismiss();
            editor.putBoolean("isReviewUpdated",true);
            editor.apply();
            isReviewUpdated=true;

            // The Play review flow launches only if review() has already returned info. Otherwise
            // yes just dismisses the dialog and records the answer.
            if (reviewInfo != null) {
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {


                    }});
            }


        }

        );

        exit.setOnClickListener(view -> {

            myDialgReview.dismiss();
            editor.putBoolean("isReviewUpdated",true);
            editor.apply();


        });

        // Showing a dialog on a finishing activity would fail because its window is going away, so
        // the show is skipped then.
        if (!isFinishing()) {
            myDialgReview.show(); }
    }


    /**
     * Holds the amount parsed in ShowDialog, which is passed as the "money" extra when the
     * invitation is accepted.
     */
    int money = 0;

    /**
     * Expects name as comma-separated text: the inviter first, the amount last. "player,2500"
     * shows want_to_play+"player", sets money to 2500 and shows it as "2,500" in English grouping.
     * "player" alone shows only the request, and money keeps its old value. A non-numeric last
     * part throws NumberFormatException. The else branch runs only when split returns nothing, as
     * for a name made of commas alone.
     */
    public void ShowDialog(String name) {

        if(Objects.equals(Preferences.Companion.getPref("lng",this), "EN")){
            myDialog.setContentView(R.layout.playing_request_en); }
        else {
            myDialog.setContentView(R.layout.playing_request); }
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView player_request = myDialog.findViewById(R.id.player_request);
        TextView coins_number = myDialog.findViewById(R.id.coins);
        String[] items = name.split(",");
        ArrayList<String> detailList = new ArrayList<String>();
        detailList.addAll(Arrays.asList(items));
        if (detailList.size()>0) {
            player_request.setText(getString(R.string.want_to_play) + detailList.get(0) );
            if (detailList.size()>1){
                 money =Integer.parseInt(detailList.get(detailList.size() - 1));
                coins_number.setText(getString(R.string.on) + NumberFormat.getInstance(Locale.ENGLISH).format(Integer.parseInt(detailList.get(detailList.size() - 1))));
            }

        } else { player_request.setText(name); }


        Button exit = (Button) myDialog.findViewById(R.id.exit);
        Button yes = (Button) myDialog.findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // accept is set to true first. The game screen opens only after that write
                // completes, as the receiver with the parsed stake and an empty room id.
                noteRef.update("accept", true)
                        .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {

                                Intent i = new Intent(WelcomeToTheApp.this, OnlineActivityFriends.class);
                                i.putExtra("who", "reciver");
                                i.putExtra("state", true);
                                i.putExtra("money",money);
                                i.putExtra("room", "");
                                myDialog.dismiss();
                                startActivity(i);



                            }
                        });


            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                // Declining clears the invitation, so the next snapshot does not show it again.
                noteRef.update("recivedInvitation", false);
            }
        });
        // The back key declines too.
        myDialog.setOnCancelListener(dialog -> exit.performClick());

        myDialog.show();


    }






    /**
     * myDialog shows incoming invitations and myDialog2 shows progress while questions are loaded.
     */
    private Dialog myDialog;
    private Dialog myDialog2;



    /**
     * Cancelling a dialog that is still showing also fires its cancel listener, so an open
     * invitation is declined and recivedInvitation cleared before the user is marked unavailable.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.cancel();}

        if (myDialog2 != null && myDialog2.isShowing()) {
            myDialog2.cancel(); }

        states(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("welcome", "onStop: ");
    }



    /**
     * Replaced by getAllQuestions' observer with the QuestionUtils selection each time the
     * question LiveData changes.
     */
    private List<Question> questionslist = new ArrayList<>();
    boolean endLoading = false;








    int count = 0;

    /**
     * The onetime guard registers the observer once per activity instance. A second registration
     * would run onChanged twice for every change.
     */
    private void getAllQuestions() {
        if(onetime==0){
            ViewModelProviders.of(this).get(ViewModel.class).getListLiveData().observe(this, new Observer<List<Question>>() {
            @Override
            public void onChanged(@Nullable List<Question> questions) {
                QuestionUtils questionUtils = new QuestionUtils(getApplicationContext());
                questionslist = questionUtils.getListFor3Lives(questions);

                Log.d(TAG, "onChanged: " + questionslist.size());
                if (questionslist != null) {
                    questionslist.size(); } }
        });
        onetime=1; }
    }

    int onetime = 0;

    private boolean isDatabaseUpdated;



    int levelTot;




    Activity activity;

    /**
     * Starts at 5000 ms and is overwritten on every tick with the time still left, so setCount
     * would resume from the remaining time rather than from 5000.
     */
    private long timeLeftInMilliSecond = 5000;
    private boolean isNewUpdateDialog=false;
    float progressCount=4000;

    /**
     * Cleared when the insert loop reaches its end. While it is false, no more rows are inserted.
     */
    boolean updated =true;



    private CountDownTimer countDownTimer;




    /**
     * Loads the full question list from JsonParsing and watches the row count. When the count is
     * 0, the dialog text shows the count out of 10,000. Below 8500 rows, the missing questions are
     * inserted on the disk executor; otherwise the database is marked updated and the wait dialog
     * is dismissed.
     */
    void insetToDatabase(int state) {

        jsonParsing = new JsonParsing(getApplicationContext());
        questionList = jsonParsing.getQuestionList();

        ViewModelProviders.of(this).get(ViewModel.class).getCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if(state==0) {
                    QuestionNum.setText(" تم تحديث  " + integer + " من 10,000 سؤال"); }

                currentQ = integer;

                if (currentQ < 8500) {


                    // The number of questions still to insert, e.g. 10000 parsed minus 3000 stored
                    // is 7000.
                    Deffreence= questionList.size()- currentQ;


                    AppExecutors.getInstance().diskIO().execute(new Runnable() {
                        @Override
                        public void run() {

                            // With 10,000 parsed questions and 3,000 rows, temp runs from 3000 and
                            // inserts indexes 3000 through 9990. At that point temp exceeds
                            // size-11, so the else branch saves isDatabaseUpdated_v2, dismisses
                            // the dialog, clears updated and breaks.
                            int temp= currentQ;

                            while (currentQ < questionList.size()-10){

                                if(updated) {
                                    mDb.questionDao().insert(questionList.get(temp)); }
                                if(temp<=questionList.size()-11)
                                {temp++; }else
                                { editor.putBoolean("isDatabaseUpdated_v2",true);
                                    editor.apply();
                                    myDialog2.dismiss();
                                    updated = false;
                                    break; }
                            }
                        }

                    });



                } else {
                    editor.putBoolean("isDatabaseUpdated_v2",true);
                    editor.apply();
                    myDialog2.dismiss();

                }
            }
        });
        // Reads whatever currentQ the observer has stored so far, so an earlier count above 8500
        // closes the dialog straight away.
        if(currentQ>8500){
            myDialog2.dismiss();
        }
    }



    int Deffreence=0;

    /**
     * The dialog cannot be cancelled, so the user waits for the question fill. QuestionNum is set
     * before insetToDatabase(0) because its observer writes the progress text there.
     */
    public void ShowDialog2(String Score) {

        myDialog2.setContentView(R.layout.wait_for_database);
        myDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ProgressBar progressBar = findViewById(R.id.spin_kit);
        QuestionNum = (TextView) myDialog2.findViewById(R.id.progress);
        myDialog2.setCanceledOnTouchOutside(false);
        myDialog2.setCancelable(false);
        if (!isFinishing()) {
            myDialog2.show();
        }

        insetToDatabase(0);
    }




    /**
     * Focus comes back after dialogs or other windows close, and the bars are hidden again at that
     * point.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideView.setSystemUiVisibility(hideSystem());
        }
    }

    /**
     * Combines the flags for full screen with hidden navigation. The sticky immersive flag lets a
     * swipe show the bars for a moment before they hide again.
     */
    private int hideSystem() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }



    public void loadDatabase() {



    }






    private JsonParsing jsonParsing;

    private List<Question> questionList = new ArrayList<>();

    /**
     * The last row count seen by insetToDatabase's observer. The background insert loop starts
     * from it.
     */
    private int currentQ=0 ;

    /**
     * INVISIBLE hides the overlay but keeps its space in the layout.
     */
    public void finishLoading(){

            Loading.setVisibility(View.INVISIBLE);

    }




    /**
     * Records that the update dialog was acknowledged, so onCreate stops showing it on later
     * launches.
     */
    @Override
    public void onPositiveButtonClicked() {



        editor.putBoolean("isNewUpdateDialog3",true);
        editor.apply();
        isNewUpdateDialog=true;
    }


    int TotalScore = 0;
    int level = 0;
    int possition = 0;
    int MusicTrigger = 0;
    boolean levelBy1 = true;
    boolean LevelBy2 = true;
    boolean LevelBy3 = true;
    boolean logout = true;
    int oldTot = 0;

    public void getLevelProgress(){

        setCount();
    }




    /**
     * Counts down five seconds in 100 ms ticks. The bar shows 5001 minus the time left, out of
     * 5000, and the percent uses whole seconds left: (5 - seconds) * 20. With 3400 ms left,
     * seconds is 3, the text is 40% and the bar is at 1601.
     */
    private void setCount(){

        countDownTimer =new CountDownTimer(timeLeftInMilliSecond,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMilliSecond=millisUntilFinished;
                int time=(int)(timeLeftInMilliSecond)/1000;

                progressBar.setProgress(5001L -timeLeftInMilliSecond);
                progressBar.setMax(5000);
                int percentage = (int)(((5L -time)*100L)/5L);
                percent.setText(percentage+"%");

            }
            @Override
            public void onFinish() {
            }
        }.start();




    }

    /**
     * Filled only by querySkuDetails, keyed by SKU. startPurchase reads the "kings" entry.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    Handler handler;
    List<String> productIds;

    /**
     * Prepares the product lists and keeps this activity for launchPurchaseFlow. It builds a
     * billing client whose purchase listener passes each purchase to verifyPurchase, but only when
     * the result is OK and the list is non-null, and then connects.
     */
    private void getProductDetailsNew2(){

        handler=new Handler();
        productIds=new ArrayList<>();
        coins=new ArrayList<>();
        productDetailsList=new ArrayList<>();

        productIds.add("kings");
        coins.add(10);

        activity=this;

         billingClient=BillingClient.newBuilder(this)
                 .enablePendingPurchases()
                 .setListener((billingResult, purchases) ->{

                     if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK && purchases!=null){
                         for(Purchase purchase:purchases){verifyPurchase(purchase);

                         }

                     }


                 })
                 .build();



        connectGooglePlayBilling();


    }

    /**
     * Consumes the purchase by its token so the same in-app product can be bought again. Coins are
     * granted only after the consume returns OK.
     */
    void verifyPurchase(Purchase purchase){

        ConsumeParams consumeParams=ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener consumeResponseListener= (billingResult, s) -> {
            if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){

                // consumed successfully, now give the user coins

                giveUserCoins(purchase);


            }


        };


        billingClient.consumeAsync(consumeParams,consumeResponseListener);

    }

    /**
     * Currently only logs the purchased product ids.
     */
    void giveUserCoins(Purchase purchase){

        Log.d(TAG, "giveUserCoins: "+purchase.getProducts());



    }


    /**
     * When the service disconnects, it reconnects straight away by calling itself. A successful
     * setup goes on to the product query.
     */
    void connectGooglePlayBilling(){

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

                connectGooglePlayBilling();


            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){

                    showProducts();
                }

            }
        });

    }


    /**
     * Queries the one-time product "coins_1". The shared list is cleared as soon as any result
     * arrives, and non-empty results are added back two seconds later on the handler, together
     * with a log of the first product's price and name.
     */
    void showProducts(){
        ImmutableList<QueryProductDetailsParams.Product> productL= ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("coins_1")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );
        QueryProductDetailsParams queryProductDetailsParams =QueryProductDetailsParams.newBuilder()
                .setProductList(productL).build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, list)->{

            productDetailsList.clear();

            Log.d(TAG, "Size "+list.size());

            if(list.size()>0){


                handler.postDelayed(()->{

                    productDetailsList.addAll(list);

                    ProductDetails productDetails = list.get(0);
                    Log.d(TAG, "showProducts: "+productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice()+"  -  " +productDetails.getName());

                },2000);



            }

        });
    }


    /**
     * Wraps a single product into the flow parameters. The activity field set in
     * getProductDetailsNew2 must not be null, and the outcome arrives at the client's purchase
     * listener.
     */
    void launchPurchaseFlow(ProductDetails productDetails){


        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );

        BillingFlowParams billingFlowParams =BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        billingClient.launchBillingFlow(activity,billingFlowParams);

    }




    /**
     * Uses the SKU-based query for "kings". On OK, each returned SKU is stored in the map, and the
     * response code is logged in every case.
     */
    private void querySkuDetails() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();
        skuList.add("kings");
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (SkuDetails p : skuDetailsList) {
                            mSkuDetailsMap.put(p.getSku(), p);
                            Log.d(TAG, "onSkuDetailsResponse: " + p.getSku());
                        }

                        Log.d(TAG, "onSkuDetailsResponse: response ok");

                    }
                    Log.d(TAG, "onSkuDetailsResponse: response " + billingResult.getResponseCode());

                });
    }

    /**
     * Starts a purchase only after querySkuDetails has stored at least one entry, and that query
     * asks for "kings" alone.
     */
    private void startPurchase() {


        if (mSkuDetailsMap.size() > 0) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(mSkuDetailsMap.get("kings"))
                    .build();
            billingClient.launchBillingFlow(this, flowParams);

        }



    }



    /**
     * Passes the extra-life choice on to the listener registered through setActivityListener,
     * which must already be set.
     */
    @Override
    public void onLifePositiveButtonClicked() {
        Log.d(TAG, "onLifePositiveButtonClicked: positive");
        onExtraLifeHappenFromActivity.extraLifeHappenFromActivity();
    }

    @Override
    public void onLifeNegativeButtonClicked() {

        Log.d(TAG, "onLifePositiveButtonClicked: negative");
    }


    private VipDialgFragment vipDialgFragment;


    /**
     * A fresh dialog is created each time and kept in the field so that onVipPositiveButtonClicked
     * can dismiss it.
     */
    public void showVip() {

         vipDialgFragment = VipDialgFragment.newInstance("", "");
        if (!isFinishing()) {
            vipDialgFragment.show(getSupportFragmentManager(), "");
        }

    }

    /**
     * Closes the VIP dialog first, then notifies the registered VIP listener, which must have been
     * set through setActivityListener.
     */
    @Override
    public void onVipPositiveButtonClicked() {



        vipDialgFragment.dismiss();
        onVipHappenFromActivity.vipFromActivity();
    }


    public interface OnVipHappenFromActivity{
        void vipFromActivity();
    }



    /**
     * Replaces both listeners at once. It must be called before either dialog's positive button is
     * pressed, since those callbacks call the listeners without null checks.
     */
    public void setActivityListener(OnExtraLifeHappenFromActivity extraLifeListener, OnVipHappenFromActivity vipListener){

        this.onExtraLifeHappenFromActivity=extraLifeListener;
        this.onVipHappenFromActivity=vipListener;

    }




    /**
     * Changes the locale in the current resource configuration. Views that are already inflated
     * keep their text until they are created again.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, metrics);
    }

    /**
     * Also changes the JVM default locale, which affects formatting that does not name a locale.
     * It starts from an empty Configuration rather than the current one.
     */
    public void setLocale2(String lang) {

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.setLocale(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics()); }

}
