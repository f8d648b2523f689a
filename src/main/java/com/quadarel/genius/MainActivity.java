/*
 * Signs the user in with Firebase Authentication by one of three routes: guest, e-mail and
 * password, or a Google account. It leaves for WelcomeToTheApp as soon as a user is signed in.
 * Every route ends in signedIn, which calls open on success or shows the same error toast on
 * failure. open also runs on every resume, so a user already signed in, or one returning from
 * Register, passes straight through and this activity finishes.
 */
package com.quadarel.genius;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.quadarel.genius.helper.Preferences;

/**
 * Launcher and the screen every restart comes back to. A signed-in user goes straight on to
 * WelcomeToTheApp (which sends a user without a profile to CompleteSomeDetails); anyone else
 * signs in as a guest, with e-mail and password (Register creates the account and comes back
 * here signed in) or with Google.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code matched in onActivityResult to pick out the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 123;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences.Companion.setLang(this);
        setContentView(R.layout.activity_main);
        mAuth = FirebaseAuth.getInstance();
        EditText email = findViewById(R.id.email);
        EditText password = findViewById(R.id.password);
        findViewById(R.id.guest).setOnClickListener(v -> mAuth.signInAnonymously().addOnCompleteListener(this, this::signedIn));
        findViewById(R.id.login).setOnClickListener(v -> {
            // Empty fields are rejected on the device with no network call; a field holding only
            // spaces still counts as filled.
            if (email.length() > 0 && password.length() > 0)
                mAuth.signInWithEmailAndPassword(email.getText().toString(), password.getText().toString()).addOnCompleteListener(this, this::signedIn);
            else Toast.makeText(this, R.string.main_error, Toast.LENGTH_SHORT).show();
        });
        findViewById(R.id.register).setOnClickListener(v -> startActivity(new Intent(this, Register.class)));
        // requestIdToken is needed because the Firebase credential in onActivityResult is built
        // from the Google ID token; the client id comes from string resources.
        findViewById(R.id.google).setOnClickListener(v -> startActivityForResult(GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build()).getSignInIntent(), RC_SIGN_IN));
    }

    @Override
    protected void onResume() {
        super.onResume();
        open();
    }

    private void open() {
        // Nothing happens while no user is signed in, so this screen stays up for a choice of
        // sign-in.
        if (mAuth.getCurrentUser() == null) return;
        Intent intent = new Intent(this, WelcomeToTheApp.class);
        intent.putExtra("Email", mAuth.getCurrentUser().getUid());
        startActivity(intent);
        // finish removes this screen from the back stack, so Back from WelcomeToTheApp does not
        // return here.
        finish();
    }

    private void signedIn(@NonNull Task<AuthResult> task) {
        if (task.isSuccessful()) open();
        else Toast.makeText(this, R.string.main_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            try {
                // getResult throws ApiException when Google sign-in failed or was cancelled, which
                // lands in the catch below.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                // Only the ID token is passed; the access token argument is null.
                mAuth.signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null)).addOnCompleteListener(this, this::signedIn);
            } catch (ApiException e) {
                Toast.makeText(this, R.string.main_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
