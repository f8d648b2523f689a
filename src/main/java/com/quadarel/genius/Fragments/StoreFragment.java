/*
 * Runs the in-game store: it sells jewel packs and a deal bundle through Google Play Billing and
 * swaps jewels for coins in the Firestore "users" and "user_details" documents of the signed-in
 * user. onCreateView builds the billing client, which connects and fills the price buttons, and
 * wires the tiles: a paid tile queries its product and launches the Play purchase sheet. Finished
 * purchases come back through the client's listener to handlePurchase2, which acknowledges them,
 * credits them through addProducts and consumes them so they can be bought again. Coin tiles skip
 * billing: getUser loads both documents and then opens a dialog whose buy button runs
 * buyOperation. Boolean fields are reset before each action and set by Firestore callbacks so that
 * each grant is written once.
 */
package com.quadarel.genius.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quadarel.genius.R;
import com.quadarel.genius.WelcomeToTheApp;
import com.quadarel.genius.database.User;
import com.quadarel.genius.database.UserDetails;
import com.quadarel.genius.helper.Preferences;
import com.quadarel.genius.helper.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Owns one BillingClient for the fragment's lifetime, and caches the user documents and references
 * that the exchange and deal paths share.
 */
public class StoreFragment extends Fragment {
    private static final String TAG = "StoreFragment";
    private LinearLayout j_5000, j_2000,c_50000,c_20000;
    private Button Jewels_5000Price,Jewels_2000Price,DealPrice,Coins_5000Price,Coins_2000Price;
    private ImageView Deal;
    private BillingClient billingClient;
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    Dialog myDialog;
    ConsumeResponseListener listener;
    private final ArrayList<String> purchaseItemIDs = new ArrayList<String>(){{add("lifetime");add("deal");}};
    User currentUser;
    UserDetails userDetails;
    /**
     * Document references for "users" and "user_details", set by getUser; buyOperation and SetDeal
     * write through them, so getUser must run before either.
     */
    DocumentReference noteRef,noteRef2;
    /**
     * Retry counters read by retryBillingServiceConnection; tries is advanced both in the loop and
     * in the async setup callback.
     */
    private int tries=1;
    private int maxTries=3;
    private int connectionAttempts=0;
    boolean isConnectionEstablished =false;
    /**
     * Once-per-purchase guards: each is reset when its action starts and set to true by the
     * Firestore success callback that completes it.
     */
    boolean buy5000= false;
    boolean isBuy2000= false;
    boolean incrementCoin = false;
    boolean decrementJewels = false;
    boolean dealupdated = false;

    public StoreFragment(){
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v;
        // The "lng" preference picks the English layout only when it is exactly "EN"; any other
        // value, including none, gets the default layout, so both layouts must define every ID
        // looked up below.
        if (Objects.equals(Preferences.Companion.getPref("lng",requireContext()), "EN")) {
            v = inflater.inflate(R.layout.fragment_store_en, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_store, container, false);
        }
        j_5000 = (LinearLayout) v.findViewById(R.id.j_5000);
        j_2000 = (LinearLayout) v.findViewById(R.id.j_2000);
        c_50000 = (LinearLayout) v.findViewById(R.id.c_50000);
        c_20000 = (LinearLayout) v.findViewById(R.id.c_20000);
        Deal = (ImageView) v.findViewById(R.id.imageView15);
        DealPrice = (Button) v.findViewById(R.id.deal_price);
        Jewels_2000Price = (Button) v.findViewById(R.id.jewels_price_2000);
        Jewels_5000Price = (Button) v.findViewById(R.id.jewels_price_5000);
        Coins_2000Price = (Button) v.findViewById(R.id.coins_price_2000);
        Coins_5000Price = (Button) v.findViewById(R.id.coins_price_5000);


        // Creates billingClient before any click listener can use it; the tiles that call
        // GetSingleInAppDetail depend on this field being non-null.
        initBilling();
        Deal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deal is only offered once billing is connected; clearing dealupdated lets
                // SetDeal write again for this new purchase.
                if(billingClient.isReady()) {
                    dealupdated=false;
                    GetSingleInAppDetail("deal");
                }
            }
        });
        c_50000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Coin pack paid in jewels, not money: 4000 jewels, which ShowDialog turns into
               // 50000 coins; state 0 tells getUser to open the dialog.
               getUser(R.drawable.second_box,4000,0);
            }
        });
        c_20000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2000 jewels, mapped by ShowDialog to 20000 coins.
                getUser(R.drawable.third_box,2000,0);
            }
        });
        j_2000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isBuy2000=false;
          GetSingleInAppDetail("j_2000");
            }
        });
        j_5000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addProducts skips the 5000 jewel credit while buy5000 is true, so it is cleared
                // before a new purchase of "add_5000".
                buy5000 =false;
               GetSingleInAppDetail("add_5000");
            }
        });

        return v;
    }


    /**
     * The listener given to the builder receives the result of every billing flow launched from
     * this client, so this one callback is where all paid purchases arrive.
     */
    private void initBilling() {
        billingClient = BillingClient.newBuilder(requireContext())
                .enablePendingPurchases()
                .setListener((billingResult, purchasesList) -> {
                    // Only a successful update with a list is credited; canceled or failed flows
                    // are just logged.
                    if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK && purchasesList!=null){
                        for(Purchase purchases:purchasesList){
                            purchases.getOrderId();
                            Log.d(TAG, "Response is OK");
                            handlePurchase2(purchases);
                        }}else{
                        Log.d(TAG, "Response NOT OK");
                    }
                }).build();

        // Starts the first connection; prices load only after it succeeds.
        establishConnection();
    }

    /**
     * Calls startConnection repeatedly until the async setup callback reports OK or tries passes
     * maxTries. With tries starting at 1 and maxTries 3, failures move tries to 2 and then 3, and
     * at 3 the error code is logged.
     */
    void retryBillingServiceConnection() {
        this.tries=1;maxTries=3;isConnectionEstablished=false;
        do{
            try{
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        tries = tries+1;
                        if(billingResult.getResponseCode() ==BillingClient.BillingResponseCode.OK) {
                            isConnectionEstablished=true;
                        } else {
                            if(tries==maxTries)
                                handleBillingError(billingResult.getResponseCode());
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                        // A disconnect during a retry starts the whole retry sequence again with
                        // tries reset to 1.
                        retryBillingServiceConnection();
                    }
                });
            }catch (Exception e){
                tries=tries+1;
            }
        }while(tries<=maxTries && !isConnectionEstablished);
        // -1 is the library's SERVICE_DISCONNECTED value, so handleBillingError logs the
        // disconnected message.
        if(!isConnectionEstablished) {
            handleBillingError(-1);
        }
    }

    /**
     * Response codes that retrying cannot change (no billing, bad setup, unsupported feature, user
     * cancel) are only logged; any other failure, such as SERVICE_UNAVAILABLE, goes to the retry
     * loop.
     */
    void errorControl(int responseCode) {
        if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                || responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR
                || responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
                || responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {

            handleBillingError(responseCode);
        } else {
            retryBillingServiceConnection();
        }
    }

    /**
     * First connection attempt: success loads the store prices, failure is sorted by errorControl,
     * and a later disconnect goes to the retry loop.
     */
    private void establishConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK) {
                    Log.e("err", String.valueOf(billingResult.getResponseCode()));
                    getItemDetails();
                } else {
                    errorControl(billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                retryBillingServiceConnection();
            }
        });
    }
    /**
     * Fills the price buttons with Play's localized price strings using the older SkuDetails
     * query. Of the four IDs queried, only "deal", "add_5000" and "j_2000" are matched to buttons,
     * so "j_5000" changes no view and the coin buttons keep their layout text.
     */
    private void getItemDetails(){
        List<String> skuIDs = new ArrayList<>();
        skuIDs.add("add_5000");
        skuIDs.add("j_2000");
        skuIDs.add("deal");
        skuIDs.add("j_5000");

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                // This chain only configures the builder; its result is unused and the query below
                // builds the params again from the same builder.
                builder.setSkusList(skuIDs)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                for(SkuDetails skuDetails: skuDetailsList) {
                    if (skuDetails.getSku().equals("deal")) {
                        DealPrice.setText(skuDetails.getPrice());
                    } else if (skuDetails.getSku().equals("add_5000")) {
                        Jewels_5000Price.setText(skuDetails.getPrice());
                    } else if (skuDetails.getSku().equals("j_2000")) {
                        Jewels_2000Price.setText(skuDetails.getPrice());
                    }
                }
            }
        });
    }

    /**
     * Consumes only purchases in the PURCHASED state, so pending payments are left alone; the
     * outcome goes to the listener field.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Buys the "kings" product with the older SkuDetails flow, using the first returned detail.
     * The purchase then reaches the client listener, where handlePurchase2 acknowledges it but
     * matches none of its product IDs, so no credit or consume follows.
     */
    public void buyKings(){
        if (billingClient.isReady()) {
        List<String> skuIDs = new ArrayList<>();
        skuIDs.add("kings");
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuIDs)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK)
                {BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList.get(0))
                        .build();
                    billingClient.launchBillingFlow(getActivity(), billingFlowParams);}
                }
        });}
    }


    /**
     * Confirmation dialog for a jewel-to-coin exchange: p is the drawable shown and Price the
     * jewel cost. English-locale grouping shows 4000 as "4,000" whatever the device locale is.
     */
    public void ShowDialog(int p, final int Price)
    {

        myDialog = new Dialog(getActivity());
        if (Objects.equals(Preferences.Companion.getPref("lng",requireContext()), "EN")) {
            myDialog.setContentView(R.layout.inventory_dialog_en);
        } else {
            myDialog.setContentView(R.layout.inventory_dialog);
        }
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final ImageView Picture = (ImageView) myDialog.findViewById(R.id.Picture);
        final TextView text = (TextView) myDialog.findViewById(R.id.text);
        final Button buy=(Button)myDialog.findViewById(R.id.buy);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = myDialog.getWindow();
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layoutParams.copyFrom(window.getAttributes());
        // Full-width dialog whose height follows its content; the attributes are copied first so
        // the other window settings are kept.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        Button exit = (Button) myDialog.findViewById(R.id.exit);
        Picture.setImageResource(p);
        text.setText(NumberFormat.getInstance(Locale.ENGLISH).format(Price));
        buy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Maps the jewel price to coins: 4000 gives 50000 and any other price gives 20000.
                int  coins = 0;
                if (Price==4000){
                     coins = 50000;
                }else {
                     coins = 20000;
                }

                // Cleared so buyOperation performs both its jewel and coin writes for this click.
                incrementCoin =false;
                decrementJewels =false;
                buyOperation(Price,coins);
                // The dialog closes and the toast shows at once, before the Firestore writes
                // finish; buyOperation reports the outcome later.
                myDialog.dismiss();
                Toast.makeText(getContext(),R.string.purchase_in_progress,Toast.LENGTH_SHORT).show();
            }
        });
        exit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                myDialog.dismiss();

            }
        });

        myDialog.show();
    }

    /**
     * Loads the user's "users" document into currentUser, and from its success callback starts a
     * read of "user_details" into userDetails, then acts on state: 0 opens the exchange dialog and
     * any other value runs SetDeal. The completion listener waits only for the "users" read; the
     * nested "user_details" read finishes on its own. Needs a signed-in user, since
     * getCurrentUser() is dereferenced.
     */
    private void getUser(int picture,int price,int state) {
        FirebaseAuth mAuth;
        FirebaseFirestore db2;
        mAuth= FirebaseAuth.getInstance();
        db2=FirebaseFirestore.getInstance();
        // Both documents are keyed by the Firebase Auth uid.
        noteRef=db2.collection("users").document(mAuth.getCurrentUser().getUid());
        noteRef2= db2.collection("user_details").document(mAuth.getCurrentUser().getUid());
        noteRef.get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot != null) {
                            currentUser= documentSnapshot.toObject(User.class);
                            //get user from users table to manipulate the jewels
                            noteRef2.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot2) {
                                    if (documentSnapshot2 != null) {
                                        userDetails = documentSnapshot2.toObject(UserDetails.class);
                                    }
                                }
                            });//get user from users details table to manipulate the total coins
                            Log.d("hhh","get document");
                        } else {

                            Log.d("hh", "No such document");
                        }
                    }

                }) //need this because showDialog method needs the user Data from the collection to work
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // The completion listener runs whether the read succeeded or failed, after
                        // the success listener when it succeeded.
                        if (state==0){
                            ShowDialog(picture,price);
                        }else {
                            SetDeal();
                        }
                    }
                });
    }

    //exchange jewels for coins if the user has enough jewels
    private void buyOperation(int jewels, int coins){
        // Uses the jewel count cached by getUser; for example, with 3000 jewels and a 4000 price,
        // only the "not enough" toast is shown and nothing is written.
        if(currentUser.getJewels()<jewels){
            Toast.makeText(getContext(),getString(R.string.no_enough_gems),Toast.LENGTH_LONG).show();
        }
        else {
            // Jewels are written as an absolute value computed from the cached count, while coins
            // below use an atomic increment.
            int newJewels = currentUser.getJewels() - jewels;

            //decrement jewels
            if (!decrementJewels){
                noteRef.update("jewels", newJewels)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                decrementJewels=true;
                                //increment Coins
                                if (!incrementCoin){
                                    noteRef2.update("total_coins", FieldValue.increment(coins))
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    incrementCoin=true;
                                                    Toast.makeText(getContext(),getString(R.string.purched),Toast.LENGTH_SHORT).show();
                                                    // Waits 500 ms so the toast is seen before the
                                                    // screen is replaced.
                                                    Utils.delayInMills(500, new Utils.DelayCallback() {
                                                        @Override
                                                        public void afterDelay() {
                                                            leavePage(StoreFragment.this);
                                                        }
                                                    });
                                                }
                                            });
                                }

                            }
                        });
            }

        }
    }

    /**
     * Restarts WelcomeToTheApp in a fresh task, clearing the current back stack, and passes the
     * user's uid under the "Email" key. Needs a signed-in user, since getCurrentUser() is
     * dereferenced.
     */
    private void leavePage(StoreFragment storeFragment){
        FirebaseAuth firebaseAuth =FirebaseAuth.getInstance();
        FirebaseUser firebaseUser =firebaseAuth.getCurrentUser();

        Intent back=new Intent(storeFragment.getActivity(), WelcomeToTheApp.class);
        back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        back.putExtra("Email",firebaseUser.getUid());
        startActivity(back);
    }

    /**
     * Grants the deal: 5000 jewels computed from the cached currentUser (for example 1200 becomes
     * 6200), then 25000 coins and the entry "3006" added to userDetails, then a return to the
     * welcome screen.
     */
    private void SetDeal() {
        int newJewels =currentUser.getJewels() +5000;
        if (!dealupdated){
            noteRef.update("jewels",newJewels)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            ArrayList<String> list=userDetails.getArrayList();
                            int newCoins=userDetails.getTotal_coins()+25000;
                            list.add("3006");

                            userDetails.setTotal_coins(newCoins);
                            userDetails.setArrayList(list);
                            // Set before the save finishes, so a second SetDeal call while this
                            // one is running writes nothing.
                            dealupdated=true;
                            // set() writes the whole cached userDetails object to the document,
                            // not just the changed fields.
                            noteRef2.set(userDetails).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    dealupdated=true;
                                }
                            }).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // Leaves the screen once the save completes, successful or
                                    // not.
                                    leavePage(StoreFragment.this);
                                }
                            });
                        }
                    });
        }

    }


    /**
     * Opens the Play purchase sheet for one product; the outcome is delivered to the purchases
     * listener set in initBilling, not returned here. requireActivity() throws if the fragment is
     * no longer attached.
     */
    void LaunchPurchaseFlow(ProductDetails productDetails){
        List<BillingFlowParams.ProductDetailsParams> productDetailsParams = new ArrayList<>();
        productDetailsParams.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParams)
                .build();
        billingClient.launchBillingFlow(requireActivity(),billingFlowParams);
    }


    /**
     * Handles purchases that are not yet acknowledged; already acknowledged ones are skipped.
     * After a successful acknowledge, each product ID in the purchase that matches one of the four
     * known IDs, ignoring case, is credited through addProducts and then consumed so that it can
     * be bought again.
     */
    void handlePurchase2(Purchase purchases){
        if (!purchases.isAcknowledged()){
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchases.getPurchaseToken())
                    .build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, result -> {
                if(result.getResponseCode() ==BillingClient.BillingResponseCode.OK){
                    for(String products : purchases.getProducts()){

                        if (products.equalsIgnoreCase("deal")){
                            addProducts(products);
                            ConsumePurchase(purchases);//consuming purshase
                        }else {
                            if (products.equalsIgnoreCase("add_5000")){
                                addProducts(products);
                                ConsumePurchase(purchases);//consuming purshase
                            }else {
                              if (products.equalsIgnoreCase("j_2000")){
                                    addProducts(products);
                                    ConsumePurchase(purchases);//consuming purshase
                                }else {
                                    if (products.equalsIgnoreCase("get_4000_coin")){
                                        addProducts(products);
                                        ConsumePurchase(purchases);//consuming purshase
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Consumes the purchase by its token so the one-time product can be bought again; the result
     * is only logged, and s is the purchase token.
     */
    void ConsumePurchase(Purchase purchases){
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchases.getPurchaseToken())
                .build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                Log.d("TAG", "Consuming Successful: "+s);
            }
        });
    }

    /**
     * Turns a billing response code into an English message that only goes to the log, with no
     * text shown to the user. Codes with no case, such as ERROR, get the generic message.
     */
    private void handleBillingError(int responseCode) {
        String errorMessage;
        switch (responseCode) {
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                errorMessage = "Billing service is currently unavailable. Please try again later.";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                errorMessage = "This item is not available for purchase.";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                errorMessage = "You already own this item.";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                errorMessage = "The purchase has been canceled.";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                errorMessage = "This feature is not supported on your device.";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                errorMessage = "You do not own this item.";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                errorMessage = "An error occurred while processing the request. Please try again later.";
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                errorMessage = "Billing service timed out. Please try again later.";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                errorMessage = "Billing service has been disconnected. Please try again later.";
                break;
            default:
                errorMessage = "An unknown error occurred.";
                break;
        }

        Log.e("BillingError", errorMessage);
    }


    /**
     * Looks up one in-app product by ID and launches its purchase flow with the first result. The
     * result code is not read; an empty or missing list stops silently, for example when the ID is
     * not set up in Play.
     */
    void GetSingleInAppDetail(String ProductID){

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(ProductID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                             List<ProductDetails> productDetailsList) {
                            // nothing to buy if the product could not be found
                            if (productDetailsList == null || productDetailsList.isEmpty()) {
                                return;
                            }
                            LaunchPurchaseFlow(productDetailsList.get(0));
                        }
                    }
            );



    }

    private void queryProduct(){

    }
    /**
     * Credits a paid product in Firestore by product ID. The local references shadow the fields,
     * so the references set by getUser are left unchanged.
     */
    private void addProducts(String productIDs) {
        FirebaseAuth mAuth;
        FirebaseFirestore db2;
        mAuth= FirebaseAuth.getInstance();
        db2=FirebaseFirestore.getInstance();
        DocumentReference noteRef;
        DocumentReference noteRef2;
        noteRef=db2.collection("users").document(mAuth.getCurrentUser().getUid());
        noteRef2= db2.collection("user_details").document(mAuth.getCurrentUser().getUid());
        // Atomic +5000 jewels, skipped while buy5000 is already true; the toast shows on
        // completion, successful or not.
        if ( Objects.equals(productIDs, "add_5000") && !buy5000){
            noteRef.update("jewels", FieldValue.increment(5000))
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                    Toast.makeText(getContext(), getString(R.string.purched), Toast.LENGTH_SHORT).show();

                        }
                    })

                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            buy5000 =true;
                        }
                    })
            ;
        }
        // +2000 jewels; this branch does not check isBuy2000 and only sets it after a successful
        // write.
        if ( Objects.equals(productIDs, "j_2000")){
            noteRef.update("jewels", FieldValue.increment(2000))
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Toast.makeText(getContext(), getString(R.string.purched), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            isBuy2000 =true;
                        }
                    })
            ;
        }
        // The deal needs the cached documents, so it goes through getUser with state 1, which ends
        // in SetDeal.
        if (Objects.equals(productIDs, "deal")){
            getUser(0,0,1);
        }
         // Adds 10000 to total_coins atomically; the completion callback does nothing.
         if ( Objects.equals(productIDs, "get_4000_coin")){
             noteRef2.update("total_coins", FieldValue.increment(10000))
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                        }
                    });}
         }
}
