/*
 * Collects a new player's profile: a username, a country from a CountryCodePicker, an avatar from
 * a shuffled grid, and optionally a photo uploaded to Firebase Storage. On Continue it builds a
 * User and a UserDetails and reads the Firestore "users" document keyed by the "Email" extra. If
 * that document exists it only shows a message; otherwise it writes "users", then "user_details",
 * and opens WelcomeToTheApp on a cleared task. The pictureUploaded flag holds Continue back while
 * an upload is pending. A second path, fixIssues then getListUserDetails then fixUsers, finds
 * users whose userName is empty and rewrites them using the name and country stored in
 * "user_details".
 */
package com.quadarel.genius;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.hbb20.CountryCodePicker;
import com.quadarel.genius.adapter.InventoryAdapter;
import com.quadarel.genius.database.Avatar;
import com.quadarel.genius.database.User;
import com.quadarel.genius.database.UserDetails;
import com.quadarel.genius.helper.CircleTransform;
import com.quadarel.genius.helper.Preferences;
import com.quadarel.genius.online.profilePictures;
import com.quadarel.genius.online.repo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CompleteSomeDetails extends AppCompatActivity implements InventoryAdapter.ListItemClickListener {

    //saving User Data
    Map<String, Object> user;
    User muser;
    EditText username, fav, about;
    ImageView  ProfilePic,tempImage;
    RecyclerView myview;
    private FirebaseAuth mAuth;
    private DatabaseReference mDataBase;
    private Button signout;
    private TextView EmailText;
    private TextView nameText;
    String userId,userName;
    private Uri imageUri;
    private StorageReference mStorageRef;



    /**
     * Starts true so Continue works without any upload; UploadFile sets it false, and only the
     * success branch of the upload sets it back to true.
     */
    private boolean pictureUploaded = true;                 //if the picture uploaded  before you continue
    Button Con;

    //new avatar
    private UserDetails userDetails;
    List<Avatar> avatars ;
     ArrayList<Avatar> OwendList ;
    Avatar currentAvatar ;
    private InventoryAdapter myadb;
    private GridLayoutManager myGrid;

    private CountryCodePicker Cp;

    /**
     * Only a starting value: onCreate overwrites it at once with the picker's current selection,
     * and the country listener updates it afterwards.
     */
    private String Country="EG";
    FirebaseFirestore db;
    ArrayList<String> listOfIds;
    User newUser;

    /**
     * Filled from the upload's download URL; if it is still null when Continue is pressed, a fixed
     * default URL is assigned.
     */
    String ProfileUrl;

    List<String >frinedslist=new ArrayList<>();
    ArrayList<User>wrongList;
    /**
     * The six ids from fillDefaultAvatars, stored in the new UserDetails.
     */
    ArrayList<String> avatarList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences.Companion.setLang(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideView = getWindow().getDecorView();
        hideView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if(visibility==View.SYSTEM_UI_FLAG_VISIBLE)
                    hideView.setSystemUiVisibility(hideSystem());
            }
        });
        if (Objects.equals(Preferences.Companion.getPref("lng", CompleteSomeDetails.this),"EN")) {
            setContentView(R.layout.activity_complete_some_details_en);
        }else {
            setContentView(R.layout.activity_complete_some_details);
        }
        //new avatar
          myview = findViewById(R.id.myRecycler);

          // fillDefaultAvatars must run before addUserToDatabase reads avatarList; loadAvatars
          // needs myview already found, because setData attaches the adapter to it.
          fillDefaultAvatars();
        loadAvatars();


        Cp = (CountryCodePicker) findViewById(R.id.country_flag2);
        TextView textView = (TextView)findViewById(R.id.textView2);

        // Tapping the label opens the picker's dialog, so the label acts as the country field.
        textView.setOnClickListener(view -> {
            Cp.launchCountrySelectionDialog();
        });
        // Read once here so Country matches the picker even if the user never changes the country.
        Country = Cp.getSelectedCountryNameCode();
        Cp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                Country = Cp.getSelectedCountryNameCode();
                textView.setText(Cp.getSelectedCountryName());
            }
        });


            db = FirebaseFirestore.getInstance();




        username = (EditText) findViewById(R.id.userName);
        mAuth = FirebaseAuth.getInstance();
        mStorageRef = FirebaseStorage.getInstance().getReference("profilePic");
        mDataBase = FirebaseDatabase.getInstance().getReference("profilePic");

        // The "Email" extra is used as the document key in both the "users" and "user_details"
        // collections.
        userId = getIntent().getStringExtra("Email");
        Con = findViewById(R.id.Con);

        //hide the keyboard when the user presses done
        username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager in = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Returning true consumes the Done action after closing the keyboard; other
                    // actions fall through to the default handling.
                    in.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        //when te user clicks the keyboard is opened so we scroll the scroll view
        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScrollView scrollview = (ScrollView) findViewById(R.id.scroll);
                scrollview.setSmoothScrollingEnabled(true);
                // Scrolls by the field's Y offset within its parent so the field stays visible
                // above the keyboard.
                scrollview.smoothScrollBy(0, (int) username.getY());
            }
        });


        Con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userName = username.getText().toString();
                // Only an exactly empty field is rejected; the text is not trimmed before this
                // check.
                if (!userName.equals("")) {

                    if (ProfileUrl == null)
                        ProfileUrl = "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/def.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";

                    // While an upload is in flight no write happens; the user must press Continue
                    // again once it finishes.
                    if (pictureUploaded) {
                        addUserToDatabase();
                    } else {
                        Toast.makeText(CompleteSomeDetails.this, "wait the picture still uploading", Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(CompleteSomeDetails.this, CompleteSomeDetails.this.getResources().getString(R.string.enter_username), Toast.LENGTH_SHORT).show();
            }
        });



    }

    /**
     * Requires a signed-in FirebaseAuth user, because both records take getCurrentUser().getUid();
     * currentAvatar is never null here, since loadAvatars always assigns it.
     */
    private void addUserToDatabase() {
        user = new HashMap<>();
        ArrayList<String >list=new ArrayList<>();

        // The same empty list instance is passed in all three list positions of the User.
        newUser = new User(
                mAuth.getCurrentUser().getUid(),
                userName,
                0,
                list,
                currentAvatar.getId(),
                currentAvatar.getPic_url(),
                0,
                0,
                0,
                0,
                0,
                500,
                0, 0,
                500, 0, 100,
                Country, list, list,
                true, "", false, false, "", 0);
        // The new profile references the chosen avatar's id and picture URL, and the default ids
        // in avatarList.
        userDetails=new UserDetails(
                mAuth.getCurrentUser().getUid(),
                userName,
                Country,
                currentAvatar.getPic_url(),
                currentAvatar.getId(),
                0,
                200,0,0,0,0,
                avatarList);

        // Reads the document first so an existing account is never overwritten; the write happens
        // only inside the callback when the document does not exist.
        db.collection("users").document(userId).get().addOnCompleteListener(
                new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot doc = task.getResult();
                            // An existing document shows the chose_name message and leaves both
                            // collections untouched.
                            if (doc.exists()) {
                                Toast.makeText(CompleteSomeDetails.this,
                                        CompleteSomeDetails.this.
                                                getResources().
                                                getString(R.string.chose_name),
                                        Toast.LENGTH_SHORT).show();
                            } else


                                db.collection("users")
                                        .document(userId).set(newUser)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {

                                                Log.d("Snap", "complete some details");
                                                // "user_details" is written only after the "users"
                                                // write succeeds, and its own result is not awaited
                                                // before navigation.
                                                db.collection("user_details").document(userId).set(userDetails);

                                                Intent i = new Intent(CompleteSomeDetails.this, WelcomeToTheApp.class);
                                                //pass the user ID on
                                                i.putExtra("Email", userId);
                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                // NEW_TASK together with CLEAR_TASK empties the back
                                                // stack, so pressing back from WelcomeToTheApp
                                                // cannot return to this form.
                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(i);
                                                // Finishes this activity and any below it that share
                                                // its affinity.
                                                ActivityCompat.finishAffinity(CompleteSomeDetails.this);


                                            }
                                        }).addOnFailureListener(e -> {
                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.error_login)
                                            , Toast.LENGTH_LONG).show();
                                });


                        }


                    }
                }).addOnFailureListener(e ->
                Toast.makeText(getApplicationContext(),
                        getString(R.string.error)
                        , Toast.LENGTH_LONG).show());




    }



    ///function for getting file extension
    private String getExtention(Uri uri) {
        // Maps the content's MIME type to an extension, for example image/jpeg gives "jpg".
        ContentResolver cr = getContentResolver();
        MimeTypeMap m = MimeTypeMap.getSingleton();
        return m.getExtensionFromMimeType(cr.getType(uri));
    }

    //function upload file


    private void UploadFile() throws IOException {
        // Set before any work, so Continue is held back from this point on.
        pictureUploaded = false;   //if the picture uploading

        // Names the object with the current time in milliseconds plus the extension, for example
        // "<millis>.jpg", which keeps upload names from colliding.
        final StorageReference fileref = mStorageRef.child(System.currentTimeMillis() + "." + getExtention(imageUri));

        // Decodes the full image and re-encodes it as JPEG at quality 25, so the stored bytes are
        // JPEG even when the extension taken from the source says otherwise.
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,25, baos);
        byte[] data = baos.toByteArray();

        // continueWithTask chains the steps: a failed upload is rethrown so the completion
        // listener sees an unsuccessful task; otherwise the chain asks for the download URL.
        fileref.putBytes(data).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }

                // Continue with the task to get the download URL
                return fileref.getDownloadUrl();

            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                // Only a successful URL lookup updates ProfileUrl and releases the flag; a failure
                // changes nothing here.
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();

                    Toast.makeText(CompleteSomeDetails.this, getString(R.string.upload_complete), Toast.LENGTH_SHORT).show();

                    ProfileUrl = downloadUri.toString();

                    pictureUploaded = true;


                }
            }
        });



    }


    ///open file choser


    private void OpenfileChoser() {


        // Request code 1 must match the check in onActivityResult.
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(i, 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request 1 with RESULT_OK and a non-null URI, so a cancelled picker leaves
        // the previous picture and flag untouched.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();


            CircleTransform circleTransform = new CircleTransform();

            try {
                UploadFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    private View hideView;  // decor view used to keep the system bars hidden
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus)
            hideView.setSystemUiVisibility(hideSystem());
    }

    /**
     * Returns the same flag set used by the Category screen, for the same hide-and-restore
     * behaviour.
     */
    private int hideSystem() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN       |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * Sets up a three-column grid; nested scrolling is disabled so the grid scrolls along with the
     * surrounding ScrollView.
     */
    private void setData() {
        myview.setNestedScrollingEnabled(false);
        myGrid = new GridLayoutManager(this,3);
        myview.setLayoutManager(myGrid);

        // The adapter receives the owned list and its size; OwendList must already be filled,
        // which loadAvatars does before calling this.
        myadb = new InventoryAdapter(this, OwendList.size(), OwendList);
        myadb.notifyDataSetChanged();
        myview.setAdapter(myadb);



    }

    /**
     * Starts from a placeholder avatar, then shuffles the repository list and keeps only ids below
     * 100. currentAvatar ends as the last kept avatar, so the pre-selection is random; for
     * example, shuffled ids 120, 7, 45, 300 give OwendList 7, 45 and currentAvatar 45.
     */
    private void loadAvatars() {


        OwendList = new ArrayList<>();
        currentAvatar = new Avatar(profilePictures.INSTANCE.getNormal1(),0,1,"",true);
        avatars = repo.INSTANCE.getListOfAvatars();
        Collections.shuffle(avatars);
        for(Avatar avatar : avatars){
            if(avatar.getId()<100){
                OwendList.add(avatar);
                currentAvatar = avatar;
            }
        }
        setData();

    }

    /**
     * clickedItemIndex indexes OwendList, the same list the adapter shows; tempImage remembers the
     * last highlighted tile so its background can be reset when another tile is chosen.
     */
    @Override
    public void onClickListener(int clickedItemIndex, ImageView image, TextView textView) {
        currentAvatar = OwendList.get(clickedItemIndex);
        if(tempImage==null){
            image.setBackgroundResource(R.drawable.ellipse_7__1_);
        }
        else {
            image.setBackgroundResource(R.drawable.ellipse_7__1_);
            tempImage.setBackgroundResource(R.drawable.ellipse_7);
        }
        tempImage = image;

    }

    /**
     * Fills the six default avatar ids "1" to "6".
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

private void getListUserDetails(){


    // One read per id collected by fixIssues; the results arrive in any order, and a missing or
    // unconvertible document is skipped.
    for (String id:listOfIds){
    db.collection("user_details").document(id).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
        @Override
        public void onSuccess(DocumentSnapshot documentSnapshot) {

            if (documentSnapshot!=null){
                UserDetails userD=documentSnapshot.toObject(UserDetails.class);
                if (userD!=null){
                    Log.d("TAG", "onSuccess: "+userD.getUser_name());
                    fixUsers(userD.getUser_id(),userD.getUser_name(),userD.getCountry_code());
                }
            }

        }
    });
    }
}

    private void fixUsers(String user_id, String user_name, String country_code) {
        new User(
                mAuth.getCurrentUser().getUid(),
                userName,
                0,
                new ArrayList<>(),
                currentAvatar.getId(),
                currentAvatar.getPic_url(),
                0,
                0,
                0,
                0,
                0,
                500,
                0, 0,
                500, 0, 100,
                Country, new ArrayList<>(), new ArrayList<>(),
                true, "", false, false, "", 0);

        // A linear scan that matches each stored user's getEmail against the id from
        // "user_details"; every match is rebuilt from its stored fields with the new name and
        // country and written back.
        for (User user:wrongList){
            if (user.getEmail().equals(user_id)){
                User fixedUser=new User(
                        user_id,
                        user_name,
                        user.getRanking(),
                        new ArrayList<>(),
                        user.getScore(),
                        user.getProfileUrl(),
                        user.getLevel(),
                        user.getTimeMax(),
                        user.getTimeTotal(),
                        user.getTimeMatches(),
                        user.getClassicMax(),
                        user.getClassicTotal(),
                        user.getClassicMatches(),
                        user.getCatMax(),
                        user.getCatTotal(),
                        user.getCatMatches(),
                        user.getJewels(),
                        country_code,
                        new ArrayList<>(),
                        new ArrayList<>(),
                        true, "",
                        false, false, "",
                        user.getTrophies());
                db.collection("users")
                        .document(user_id)
                        .set(fixedUser)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                Log.d("Snap", "complete some details");

                            }
                        })
                        .addOnFailureListener(e -> {
                            // A failed rewrite shows login_error but does not stop the other
                            // rewrites.
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.login_error)
                                    , Toast.LENGTH_LONG).show();
                        });


            }
        }

    }

    /**
     * Collects users whose userName is the empty string along with their ids. getListUserDetails
     * runs on completion even after a failed query; in that case listOfIds stays empty and nothing
     * is fetched.
     */
    private void fixIssues() {
        wrongList=new ArrayList<>();
        listOfIds=new ArrayList<>();
        db.collection("users").whereEqualTo("userName","").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                for (QueryDocumentSnapshot documentSnapshot :
                        queryDocumentSnapshots) {
                    User wrongUser = documentSnapshot.toObject(User.class);
                    wrongList.add(wrongUser);
                    listOfIds.add(wrongUser.getEmail());
                }
           }
        }).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                getListUserDetails();
            }
        });
    }
}
