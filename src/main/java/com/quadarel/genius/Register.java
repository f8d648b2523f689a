/*
 * Creates a Firebase email-and-password account from a fullscreen form. The register button checks
 * the password locally first: it must be longer than 8 characters, contain a letter, and match the
 * repeat field. Only then does signinAuth create the account and send a verification email.
 * Failures from either step are shown as toasts with the exception's message. CompleteDetails
 * separately reads a user document and moves to CompleteSomeDetails in a fresh task.
 */
package com.quadarel.genius;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quadarel.genius.database.User;
import com.quadarel.genius.helper.Preferences;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Register extends AppCompatActivity {
    FirebaseFirestore db;
    private FirebaseAuth mAuth;
    EditText Password, RepeatPassword, Email;
    String userId;
    User MyUser;
    Map<String, Object> user;
    String Email1;
    private View hideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before the layout is inflated so its strings resolve in that
        // language.
        Preferences.Companion.setLang(this);
        // Must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideView = getWindow().getDecorView();
        // Re-hides the system bars whenever they become visible again.
        hideView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    hideView.setSystemUiVisibility(hideSystem());
                }
            }
        });
        setContentView(R.layout.activity_register);
        // Acess a Cloud Firestore instance from your Activity
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();

        Password = (EditText) findViewById(R.id.Pass);
        RepeatPassword = (EditText) findViewById(R.id.Repeat);
        Email = findViewById(R.id.phoneNumber);

        Button registerButton = (Button) findViewById(R.id.reg);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The length test is strict: "abc12345" has 8 characters and is rejected, while
                // "abc123456" passes both checks.
                if (Password.getText().toString().length() > 8 && isValidPassword(Password.getText().toString())) {
                    // The passwords must match exactly, with case and whitespace counting.
                    if (Password.getText().toString().equals(RepeatPassword.getText().toString())) {
                        // The email text goes to Firebase unchanged; its format is checked only by
                        // the sign-up call.
                        signinAuth(Email.getText().toString(), Password.getText().toString());
                    } else {
                        Toast.makeText(Register.this, getResources().getString(R.string.password_dont_match), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Register.this, getResources().getString(R.string.pasword_week), Toast.LENGTH_SHORT).show();

                }
            }
        });

    }


    /**
     * Returns true if the string has at least one ASCII letter anywhere; digits and symbols alone,
     * or an empty string, give false.
     */
    public static boolean isValidPassword(final String password) {
        Pattern pattern;
        Matcher matcher;

        final String PASSWORD_PATTERN = ".*[a-zA-Z]+.*";


        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        // matches() must cover the whole input, so the leading and trailing .* let the letter sit
        // at any position.
        return matcher.matches();

    }


    public void signinAuth(String Email, String password) {
        Email1 = Email;
        // Binding the listener to this activity drops the callback if the activity stops before
        // sign-up completes.
        mAuth.createUserWithEmailAndPassword(Email, password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Once creation succeeds, Firebase treats the new account as signed in, so
                    // getCurrentUser() returns it for the verification mail.
                    mAuth.getCurrentUser().sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                // The success message appears only after the verification email is
                                // sent; then the screen closes.
                                Toast.makeText(Register.this, "تم تسجيل الدخول", Toast.LENGTH_LONG).show();
                                onBackPressed();
                            } else {
                                // The account already exists at this point even though the
                                // verification email failed.
                                Toast.makeText(Register.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                } else {
                    Toast.makeText(Register.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

    }


    void CompleteDetails(String Email) {
        // The document is keyed by the email address the caller passes in.
        DocumentReference docRef = db.collection("users").document(Email);
        Email1 = Email;
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // A successful read does not mean the document exists; navigation happens either
                // way, and nothing happens if the read fails.
                if (task.isSuccessful()) {
                    Intent Page = new Intent(Register.this, CompleteSomeDetails.class);
                    Page.putExtra("Email", Email1);
                    Page.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The new and clear-task flags start CompleteSomeDetails as the root of a new
                    // task, and finishAffinity also closes the activities behind this one.
                    Page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(Page);
                    ActivityCompat.finishAffinity(Register.this);
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus can restore the bars, so the flags are applied again.
        if (hasFocus) {
            hideView.setSystemUiVisibility(hideSystem());
        }
    }

    private int hideSystem() {
        // Hides both system bars; sticky immersive lets a swipe show them briefly before they hide
        // again.
        int hide = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        return hide;
    }
}
