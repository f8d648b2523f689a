/*
 * Shows the signed-in user's friends in a list kept in step with the user's own document in the
 * "users" collection. It also looks up another player by the value of "string_field_3" in
 * "user_details", and opens ProfilePage for a tapped friend or a found player. The snapshot
 * listener is added in onStart and removed in onStop, so the list updates only while the fragment
 * is started. Each snapshot rebuilds the list by fetching each friend document separately. users,
 * setData and the adapter's click callback all share that list, so a clicked index is read against
 * the latest list.
 */
package com.quadarel.genius.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.quadarel.genius.ProfilePage;
import com.quadarel.genius.R;
import com.quadarel.genius.adapter.ChoseFrinedAdapter;
import com.quadarel.genius.database.User;
import com.quadarel.genius.database.UserDetails;
import com.quadarel.genius.dialogs.FriendsHelpDialgFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends tab: the user's friends (a tap opens the friend's profile), a search by player code
 * that opens the found player's profile, where the friend request is sent, and a dialog with the
 * user's own code.
 */
public class friendsFragment extends Fragment implements ChoseFrinedAdapter.ListItemClickListener, FriendsHelpDialgFragment.onVipPositiveClickListener {
    public int type;
    /**
     * Replaced, not cleared, on each snapshot; late fetches keep a reference to their own older
     * list, and onStart's identity check uses that to drop them.
     */
    private List<User> users = new ArrayList<>();
    private RecyclerView myview;
    private TextView friends;
    private FriendsHelpDialgFragment helpDialog;
    private ListenerRegistration registration;
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * uid of the signed-in user, read when the fragment is built; it keys this user's documents
     * and sets the "myself" extra for ProfilePage.
     */
    private final String Email = FirebaseAuth.getInstance().getCurrentUser().getUid();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        myview = view.findViewById(R.id.myRecycler);
        myview.setLayoutManager(new LinearLayoutManager(getContext()));
        friends = view.findViewById(R.id.friends);
        EditText code = view.findViewById(R.id.code);
        // The typed code is trimmed and upper-cased before the query, so input such as " ab12 " is
        // sent as "AB12".
        view.findViewById(R.id.add).setOnClickListener(v -> findPlayer(code.getText().toString().trim().toUpperCase()));
        view.findViewById(R.id.help).setOnClickListener(v -> showHelp());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        registration = db.collection("users").document(Email).addSnapshotListener((snapshot, e) -> {
            User me = snapshot == null ? null : snapshot.toObject(User.class);
            if (me == null) return;
            List<String> list = me.getFriends();
            friends.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            List<User> found = new ArrayList<>();
            // A fresh empty list is swapped in and drawn at once, so friends removed since the
            // last snapshot vanish before the new fetches return.
            users = found;
            setData();
            if (list != null) for (String id : list)
                db.collection("users").document(id).get().addOnSuccessListener(doc -> {
                    User friend = doc.toObject(User.class);
                    // found == users is false once a newer snapshot has swapped in another list,
                    // so a slow reply to an older snapshot is dropped rather than mixed in.
                    // Friends appear in reply order, not in the order of the friends array.
                    if (friend != null && found == users) {
                        found.add(friend);
                        setData();
                    }
                });
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        registration.remove();
    }

    private void setData() {
        // A new adapter is set on each change instead of updating the old one; with n friends this
        // runs n + 1 times per snapshot.
        myview.setAdapter(new ChoseFrinedAdapter(this, users.size(), users));
    }

    @Override
    public void onClickListener(int clickedItemIndex, ImageView imageView) {
        // A negative index is ignored; any other index is looked up in the current users list.
        if (clickedItemIndex >= 0) openProfile(users.get(clickedItemIndex).getEmail());
    }

    private void findPlayer(String code) {
        // Only the first matching document is used, and its document id goes to ProfilePage as the
        // "Email" extra; with no match the loop body never runs and the toast is shown.
        db.collection("user_details").whereEqualTo("string_field_3", code).get().addOnSuccessListener(result -> {
            for (QueryDocumentSnapshot doc : result) {
                openProfile(doc.getId());
                return;
            }
            Toast.makeText(getContext(), R.string.friends_no_code, Toast.LENGTH_SHORT).show();
        });
    }

    private void openProfile(String id) {
        Intent intent = new Intent(getContext(), ProfilePage.class);
        intent.putExtra("Email", id);
        // "myself" is true only when the opened id equals the signed-in uid, for example when the
        // user enters their own code.
        intent.putExtra("myself", id.equals(Email));
        startActivity(intent);
    }

    private void showHelp() {
        db.collection("user_details").document(Email).get().addOnSuccessListener(doc -> {
            UserDetails details = doc.toObject(UserDetails.class);
            // With no details document, the dialog gets an empty string.
            helpDialog = FriendsHelpDialgFragment.newInstance(details == null ? "" : details.getString_field_3(), "");
            helpDialog.setTargetFragment(this, 0);
            helpDialog.show(getParentFragmentManager(), "");
        });
    }

    @Override
    public void onVipPositiveButtonClicked() {
        // helpDialog holds the last dialog shown by showHelp, and this callback dismisses that
        // one.
        helpDialog.dismiss();
    }
}
