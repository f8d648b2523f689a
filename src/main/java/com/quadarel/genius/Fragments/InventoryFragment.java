/*
 * Shows the user's avatar inventory and three avatar shops, and handles swapping and buying
 * avatars. After a delay, getUserDetails loads the user_details document, starts getUser for the
 * users document, and restores the saved avatar. It then calls loadAvatars, which sorts the repo's
 * avatars into an owned list and special, rare and legendary lists by id range, and binds four
 * 3-column grids. Tapping an owned avatar swaps it with the current one and saves both documents
 * through updateUser. Tapping a shop avatar opens a dialog whose buy button charges jewels or
 * coins. It then saves both documents through setUser, which clears the lists and reruns the load
 * chain.
 */
package com.quadarel.genius.Fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quadarel.genius.LeaderboardFragmets.Helper;
import com.quadarel.genius.R;
import com.quadarel.genius.adapter.BuyInventoryAdapter;
import com.quadarel.genius.adapter.InventoryAdapter;
import com.quadarel.genius.database.Avatar;
import com.quadarel.genius.database.Challenge;
import com.quadarel.genius.database.User;
import com.quadarel.genius.database.UserDetails;
import com.quadarel.genius.helper.CircleTransform;
import com.quadarel.genius.helper.Preferences;
import com.quadarel.genius.helper.Utils;
import com.quadarel.genius.online.profilePictures;
import com.quadarel.genius.online.repo;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class InventoryFragment extends Fragment implements InventoryAdapter.ListItemClickListener, BuyInventoryAdapter.ListItemClickListener {
    List<Long> Challenges = new ArrayList<>();
    private InventoryAdapter myadb;
    private BuyInventoryAdapter rareAdb,legAdb,spAdb;
    private RecyclerView myview, myviewSp,myviewRare,myviewLeg;
    private Boolean oneTime=false;
    private DocumentReference noteRefDetails,noteUser;
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    private GridLayoutManager myGrid;
    private InventoryFragment s;
    ImageView profilePicture,profilePicture2;
    FirebaseFirestore db;
    /**
     * The avatar shown as the profile picture. setData keeps it out of OwendList, and replace puts
     * it back into the list when another avatar is chosen.
     */
    private Avatar currentAvatar;
    private ConstraintLayout profile_pic_view;
    boolean dataSet=false;
    String gate;
    UserDetails userDetails;
    /**
     * Write guards: each is set to false just before a save chain and to true only after both
     * documents have been written.
     */
    Boolean userSet = false,userSet2 = false;
    User currentUser;
    /**
     * ShowDialog resets this to false so that getDetailsforPurchase fetches again for each dialog
     * that is opened.
     */
    boolean getForPurchase=false;
    Dialog myDialog;
    int challengeNum;
    List<Avatar> avatars, SpAvatars,RareAvatars,LegAvatars;
    /**
     * Avatars the user owns, except the current one.
     */
    private List<Avatar> OwendList;
    private ArrayList<String> avatarList;

    public InventoryFragment()
    {

    }

    public InventoryFragment(InventoryFragment challengesFragment, int size, List<Challenge> challengeList) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;

        // Only the exact preference value "EN" selects the English layout; any other value, or
        // none, gets the default layout.
        if (Objects.equals(Preferences.Companion.getPref("lng", requireContext()), "EN")) {
            view = inflater.inflate(R.layout.fragment_inventory_en, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_inventory, container, false);
        }
        myview = view.findViewById(R.id.myRecycler);
        myviewSp = view.findViewById(R.id.myRecycler2);
        myviewRare = view.findViewById(R.id.myRecycler3);
        myviewLeg = view.findViewById(R.id.myRecycler4);
        profilePicture = view.findViewById(R.id.imageView14);
        profilePicture2 = view.findViewById(R.id.Picture2);
        profile_pic_view = view.findViewById(R.id.profile_pic_view);
        OwendList = new ArrayList<>();
        SpAvatars = new ArrayList<>();
        RareAvatars = new ArrayList<>();
        LegAvatars = new ArrayList<>();

        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();

        // Remains the current avatar when the stored details have int_field_1 equal to 0.
        currentAvatar = new Avatar(profilePictures.INSTANCE.getNormal7(), 0, 1, "free", true);
        avatarList = new ArrayList<>();

        // getUserDetails starts the whole load chain, so all grids stay empty until its callbacks
        // run.
        Utils.delay(3, new Utils.DelayCallback() {
            @Override
            public void afterDelay() {
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                FirebaseFirestore db = FirebaseFirestore.getInstance();
                FirebaseUser currentUser = mAuth.getCurrentUser();
                getUserDetails();
            }
        });

        // Created once and reused by ShowDialog for every purchase.
        myDialog = new Dialog(getActivity());
        return view;
    }

    private void animation() {
        Animation scaleUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up);
        Animation scaleDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_down);
        profile_pic_view.startAnimation(scaleUpAnimation);
        profile_pic_view.startAnimation(scaleDownAnimation);
    }

    /**
     * Draws currentAvatar, whatever the argument is, so callers set currentAvatar first. Ids
     * 1000–1999 get the special background, 2000–2999 rare, and 3000 and up gold; all of these go
     * into profilePicture2 with profilePicture hidden. Lower ids use the plain profilePicture. For
     * example, id 2500 gets rare_bk.
     */
    private void initAvatar(Avatar avatar) {
        CircleTransform circleTransform = new CircleTransform();
        if (currentAvatar.getId() >= 1000 && currentAvatar.getId() < 2000) {
            profilePicture2.setVisibility(View.VISIBLE);
            profilePicture2.setBackgroundResource(R.drawable.sp_bk);
            int imageResource = Preferences.Companion.mapIdToDrawable(currentAvatar.getId());
            Picasso.get().load(imageResource).transform(circleTransform).resize(512, 512).centerCrop().into(profilePicture2);
            profilePicture.setVisibility(View.GONE);
        } else if (currentAvatar.getId() >= 2000 && currentAvatar.getId() < 3000) {
            profilePicture2.setVisibility(View.VISIBLE);
            profilePicture2.setBackgroundResource(R.drawable.rare_bk);
            int imageResource = Preferences.Companion.mapIdToDrawable(currentAvatar.getId());
            Picasso.get().load(imageResource).transform(circleTransform).resize(512, 512).centerCrop().into(profilePicture2);
            profilePicture.setVisibility(View.GONE);

        } else if (currentAvatar.getId() >= 3000 ) {
            profilePicture2.setVisibility(View.VISIBLE);
            profilePicture2.setBackgroundResource(R.drawable.gold_bk);
            int imageResource = Preferences.Companion.mapIdToDrawable(currentAvatar.getId());
            Picasso.get().load(imageResource).transform(circleTransform).resize(512, 512).centerCrop().into(profilePicture2);
            profilePicture.setVisibility(View.GONE);

        }else {
            profilePicture2.setVisibility(View.GONE);

            profilePicture.setVisibility(View.VISIBLE);
            int imageResource = Preferences.Companion.mapIdToDrawable(currentAvatar.getId());
            Picasso.get().load(imageResource).transform(circleTransform).resize(512, 512).centerCrop().into(profilePicture);
        }
    }

    private void setData() {
        // Removes every owned entry with the current avatar's id, so the avatar in use is never
        // offered in the grid.
        OwendList.removeIf(avatar -> avatar.getId()==currentAvatar.getId());
        myview.setNestedScrollingEnabled(false);
        // Three columns per row; each set* method creates its own manager because a layout manager
        // belongs to one RecyclerView.
        myGrid = new GridLayoutManager(getContext(), 3);
        myview.setLayoutManager(myGrid);
        myadb = new InventoryAdapter(this, OwendList.size(), OwendList);
        myadb.notifyDataSetChanged();
        myview.setAdapter(myadb);
    }

    private void setSpecial() {
        myviewSp.setNestedScrollingEnabled(false);
        myGrid = new GridLayoutManager(getContext(), 3);
        myviewSp.setLayoutManager(myGrid);
        // Shop grids use BuyInventoryAdapter, whose clicks arrive in onBuyClickListener instead of
        // onClickListener.
        spAdb = new BuyInventoryAdapter(this, SpAvatars.size(), SpAvatars);
        spAdb.notifyDataSetChanged();
        myviewSp.setAdapter(spAdb);
    }
    private void setRare() {
        myviewRare.setNestedScrollingEnabled(false);
        myGrid = new GridLayoutManager(getContext(), 3);
        myviewRare.setLayoutManager(myGrid);
        rareAdb = new BuyInventoryAdapter(this, RareAvatars.size(),RareAvatars);
        rareAdb.notifyDataSetChanged();
        myviewRare.setAdapter(rareAdb);
    }
    private void setLeg() {

        myviewLeg.setNestedScrollingEnabled(false);
        myGrid = new GridLayoutManager(getContext(), 3);
        myviewLeg.setLayoutManager(myGrid);
        legAdb = new BuyInventoryAdapter(this, LegAvatars.size(),LegAvatars);
        legAdb.notifyDataSetChanged();
        myviewLeg.setAdapter(legAdb);
    }

    @Override
    public void onClickListener(int clickedItemIndex, ImageView image, TextView t) {

        Animation scaleUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up);
        Animation scaleDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_down);
        image.startAnimation(scaleUpAnimation);
        image.startAnimation(scaleDownAnimation);
        // Swaps the clicked owned avatar in as the profile picture.
        replace(clickedItemIndex);
    }

    /**
     * Needs userDetails and currentUser already loaded. The old avatar is appended at the end, so
     * clickedItemIndex still points at the clicked item. For example, with owned [A,B], current C
     * and index 1: the list becomes [A,B,C], B becomes current, and setData leaves [A,C].
     */
    private void replace(int clickedItemIndex) {

        OwendList.add(currentAvatar);
        currentAvatar = OwendList.get(clickedItemIndex);
        setData();
        initAvatar(OwendList.get(clickedItemIndex));
        // The chosen avatar's picture and id are stored in both documents: profileUrl and score on
        // the user, and the profile picture and int_field_1 on the details.
        currentUser.setProfileUrl(currentAvatar.getPic_url());
        currentUser.setScore(currentAvatar.getId());
        userDetails.setUser_profile_pic(currentAvatar.getPic_url());
        userDetails.setInt_field_1(currentAvatar.getId());

        // Lowered so updateUser actually writes.
        userSet2 = false;
        updateUser();
        animation();
    }

    /**
     * Fills the reusable dialog for one shop avatar and shows it. The buy button charges for that
     * avatar, and the exit button only closes the dialog.
     */
    public void ShowDialog(Avatar a) {
        if (Objects.equals(Preferences.Companion.getPref("lng", requireContext()), "EN")) {
            myDialog.setContentView(R.layout.buy_avatar_dialog_en);
        } else {
            myDialog.setContentView(R.layout.buy_avatar_dialog);
        }
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView image = myDialog.findViewById(R.id.Picture);
        TextView t= myDialog.findViewById(R.id.text);
        Button b = myDialog.findViewById(R.id.buy);
        // Copies the window's current attributes and then widens the dialog to the full screen
        // width.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = myDialog.getWindow();
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        Button finalButton = myDialog.findViewById(R.id.exit);
        getForPurchase = false;
        // Starts a new fetch of user_details and the users document each time the dialog opens.
        getDetailsforPurchase();
        CircleTransform circleTransform = new CircleTransform();

        // Same tier backgrounds as initAvatar, except that every id below 2000 that is not special
        // falls into the gold branch.
        if (a.getId() >= 1000 && a.getId() < 2000) {
            image.setBackgroundResource(R.drawable.sp_bk);
            int imageResource = Preferences.Companion.mapIdToDrawable(a.getId());
            Picasso.get().load(imageResource).transform(circleTransform).resize(512, 512).centerCrop().into(image);
        } else if (a.getId() >= 2000 && a.getId() < 3000) {
            image.setBackgroundResource(R.drawable.rare_bk);
            int imageResource = Preferences.Companion.mapIdToDrawable(a.getId());
            Picasso.get().load(imageResource).transform(circleTransform).resize(512, 512).centerCrop().into(image);

        } else  {
            image.setBackgroundResource(R.drawable.gold_bk);
            int imageResource = Preferences.Companion.mapIdToDrawable(a.getId());
            Picasso.get().load(imageResource).transform(circleTransform).resize(512, 512).centerCrop().into(image);
        }

        // A price type of "j" means jewels; any other value is shown and charged as coins.
        if (Objects.equals(a.getTypeOfPrice(), "j")) {
            t.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.jewel_16), null, null, null);
        }else{
            t.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.coins_16), null, null, null);
        }
        // Formatted with English grouping, for example 25000 becomes "25,000". Prices above 90000
        // are formatted by Helper instead.
        t.setText(NumberFormat.getInstance(Locale.ENGLISH).format(a.getPrice()));

        if (a.getPrice()>90000){
            Helper helper=new Helper();
            t.setText(helper.formatNumber(a.getPrice()));
        }
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
//Buy operation
                BuyOperation(a);
            }
        });
        finalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * Jewels are taken from the users document, coins from userDetails total_coins. The check is
     * strict, so a balance equal to the price is enough: 500 jewels buys a 500-jewel avatar and
     * leaves 0. The bought id is appended as a string to the owned-id list that loadAvatars reads.
     */
    private void BuyOperation(Avatar a) {

        if(Objects.equals(a.getTypeOfPrice(), "j")) {
            if (currentUser.getJewels() < a.getPrice()) {
                Toast.makeText(getContext(), getString(R.string.no_enough_gems), Toast.LENGTH_LONG).show();

            } else {
                currentUser.setJewels(currentUser.getJewels() - a.getPrice());
                ArrayList<String> arrayList = userDetails.getArrayList();
                arrayList.add(String.valueOf(a.getId()));
                userDetails.setArrayList(arrayList);
                userSet = false;
                setUser();
            }
        }else{
            if (userDetails.getTotal_coins() < a.getPrice()) {
                Toast.makeText(getContext(), getString(R.string.no_enough_moeny), Toast.LENGTH_LONG).show();
            }else{
                userDetails.setTotal_coins(userDetails.getTotal_coins() - a.getPrice());
                ArrayList<String> arrayList = userDetails.getArrayList();
                arrayList.add(String.valueOf(a.getId()));
                userDetails.setArrayList(arrayList);
                userSet = false;
                setUser();
            }
        }

    }

    /**
     * Writes user_details first and the users document only after that succeeds. No failure
     * listener is attached, so a failed write leaves userSet2 false.
     */
    private void updateUser() {
        if (!userSet2) {
            noteRefDetails.set(userDetails).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    noteUser.set(currentUser).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            userSet2=true;
                        }
                    });
                }
            });
        }
    }
    /**
     * Uses the same two-step save as updateUser. After both writes succeed, it empties all four
     * lists before rerunning getUserDetails, because loadAvatars only appends. It then closes the
     * purchase dialog.
     */
    private void setUser() {
        if (!userSet) {
            noteRefDetails.set(userDetails).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    noteUser.set(currentUser).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            OwendList.clear();
                            SpAvatars.clear();
                            RareAvatars.clear();
                            LegAvatars.clear();
                            getUserDetails();
                            userSet=true;
                            if (myDialog.isShowing()){
                                myDialog.dismiss();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Loads users/{uid} into currentUser, which BuyOperation and replace modify and save.
     */
    private void getUser() {
        noteUser = db.collection("users").document(mAuth.getCurrentUser().getUid());
        noteUser.get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot != null) {
                            currentUser = documentSnapshot.toObject(User.class);
                            Log.d("hhh", "get document");
                        } else {
                            Log.d("hh", "No such document");
                        }
                    }
                });
    }

    /**
     * Finds the tapped shop avatar by id range in the matching tier list. An id below 1000 leaves
     * an empty Avatar, and an id missing from its list gives null.
     */
    @Override
    public void onBuyClickListener(int clickedItemIndex, ImageView img, TextView t, Boolean state, int id) {
        Avatar avatar = new Avatar();
        if (id >= 1000 && id < 2000) {
            avatar = getCurrentAvatar(SpAvatars, id);
        }
        if (id >= 2000 && id < 3000) {
            avatar = getCurrentAvatar(RareAvatars, id);
        }
        if (id >= 3000) {
            avatar = getCurrentAvatar(LegAvatars, id);
        }

        ShowDialog(avatar);
    }

    /**
     * Linear search that returns the first avatar with the given id, or null if none matches.
     */
    public Avatar getCurrentAvatar(List<Avatar> list, int value) {
        for (Avatar av : list) {
            if (av.getId() == value) {
                return av;
            }
        }
        return null;
    }

    /**
     * getUser is started without waiting for it, so currentUser may arrive after loadAvatars has
     * already filled the grids.
     */
    public void getUserDetails() {
        mAuth  = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        noteRefDetails = db.collection("user_details").document(mAuth.getCurrentUser().getUid());
        noteRefDetails.get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot != null) {
                            userDetails = documentSnapshot.toObject(UserDetails.class);
                             if (userDetails != null) {
                                 getUser();
                                 // A saved id of 0 keeps the default avatar set in onCreateView.
                                 if(userDetails.getInt_field_1()!= 0) {
                                     currentAvatar = new Avatar(userDetails.getUser_profile_pic(), 0,  userDetails.getInt_field_1(),"", true);
                                     initAvatar(currentAvatar);
                                 }
                                 loadAvatars();
                             } else {
                                 Log.d("hh", "No such document");
                             }
                        }
                    }
                });
    }

    /**
     * The flag is set to true right away, not in the callback, so repeated calls before the next
     * ShowDialog start no further fetches.
     */
    private void getDetailsforPurchase() {
        mAuth  = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        if(!getForPurchase) {
            noteRefDetails = db.collection("user_details").document(mAuth.getCurrentUser().getUid());
            noteRefDetails.get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if (documentSnapshot != null) {
                                userDetails = documentSnapshot.toObject(UserDetails.class);
                            }
                            getUser();
                        }
                    });
        }
        getForPurchase=true;
    }

    /**
     * Detaching and reattaching this fragment rebuilds its view; reordering is turned off on API
     * 26 and above.
     */
    private void reload() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ft.setReorderingAllowed(false);
        }
        ft.detach(this).attach(this).commit();
    }

    private void loadAvatars() {

        // Ownership is checked by the avatar's id as a string in userDetails' list. Tier lists are
        // filled regardless of ownership, so an owned avatar with id 2100 lands in both OwendList
        // and RareAvatars with its state set to true.
        avatars = repo.INSTANCE.getListOfAvatars();
        // Ids 1000-1999 are special, 2000-2999 rare and 3000 and above legendary avatars
        for(int i=0; i<avatars.size(); i++){
            if(userDetails.getArrayList().contains(String.valueOf(avatars.get(i).getId()))){
                OwendList.add(avatars.get(i));
                avatars.get(i).setState(true);
            }
            if (avatars.get(i).getId()>=1000 && avatars.get(i).getId()< 2000) {
                SpAvatars.add(avatars.get(i));
            }
            if(avatars.get(i).getId()>=2000 && avatars.get(i).getId()< 3000) {
                RareAvatars.add(avatars.get(i));
            }
            if(avatars.get(i).getId()>=3000) {
                LegAvatars.add(avatars.get(i));
            }
        }

        // setData runs first among the grid setups and removes the current avatar from the owned
        // list.
        setData();
        setSpecial();
        setLeg();
        setRare();

    }
}
