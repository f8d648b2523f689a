/*
 * Lists the challenges from repo.INSTANCE in a three-column grid and marks which ones the
 * signed-in user has finished. After a delay given to Utils.delay, onCreateView reads the list and
 * listens to the user's "users_challenges" document, whose "Ch_list" field holds finished
 * challenge numbers. Each snapshot sets the solved flag of every challenge by its 1-based position
 * through isRewarded, and when there are more than 9 challenges calls setData to build the grid. A
 * missing field is created with the current list. Tapping a cell opens a dialog for that
 * challenge, and its continue button picks the quiz activity from the challenge's category string.
 */
package com.quadarel.genius.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.quadarel.genius.R;
import com.quadarel.genius.adapter.ChallengesAdapter;
import com.quadarel.genius.challenges.ChallangeGloabal;
import com.quadarel.genius.challenges.ChallengeLives;
import com.quadarel.genius.challenges.ChallengeTime;
import com.quadarel.genius.database.Challenge;
import com.quadarel.genius.helper.Preferences;
import com.quadarel.genius.helper.Utils;
import com.quadarel.genius.online.repo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ChallengesFragment extends Fragment implements ChallengesAdapter.ListItemClickListener {
    /**
     * Assigned inside the delayed callback; setData, ShowDialog and isRewarded all index into it,
     * so none of them can run before that callback.
     */
    private List<Challenge> challengeList;
    public ChallengesFragment(ChallengesFragment challengesFragment, int size, List<Challenge> challengeList) {
    }
    /**
     * The 1-based number computed by the most recent isRewarded call; each call overwrites it.
     */
    int challengeNum;
    public ChallengesFragment() {

    }
    SpinKitView progress;
    Dialog myDialog;
    private RecyclerView myview;
    private ChallengesAdapter myadb;
    private GridLayoutManager myGrid;
    private ChallengesFragment s;
    String gate;
    /**
     * Finished challenge numbers from Ch_list, held as Long because Firestore returns whole
     * numbers as Long; starts empty and is replaced by each snapshot.
     */
    List<Long> Challenges = new ArrayList<>();
    private Boolean oneTime = false;
    /**
     * Handle of the snapshot listener, kept so onDestroyView can stop it.
     */
    private ListenerRegistration registration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_challenges, container, false);
        myview = (RecyclerView) view.findViewById(R.id.myRecycler);
        progress = view.findViewById(R.id.spin_kit);

        // All loading waits for this delay; if no user is signed in no listener is added, so the
        // grid is never filled and the spinner stays shown.
        Utils.delay(3, new Utils.DelayCallback() {
            @Override
            public void afterDelay() {
                challengeList = repo.INSTANCE.getChallengeList();
                final FirebaseAuth fireAuth = FirebaseAuth.getInstance();
                final FirebaseFirestore fireStore = FirebaseFirestore.getInstance();
                final FirebaseUser mUser = fireAuth.getCurrentUser();
                if (mUser != null) {
                    // This listener runs once now and again on every change to this user's
                    // users_challenges document, including the writes made below. Each run
                    // rebuilds the solved flags and the grid. onDestroyView removes it.
                    registration = fireStore.collection("users_challenges").document(mUser.getUid()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException e) {
                            // A failed listen leaves the stored list as it is.
                            if (e != null) return;
                            if (documentSnapshot != null) {
                                if (documentSnapshot.get("Ch_list") != null) {
                                    Challenges = (List<Long>) documentSnapshot.get("Ch_list");
                                    if (Challenges != null) {
                                        // Example: with four challenges and Ch_list [2, 4],
                                        // positions 1 and 3 get solved true and positions 0 and 2
                                        // get false.
                                        for (int x = 0; x < challengeList.size(); x++) {
                                            if (!isRewarded(x)) {
                                                challengeList.get(x).setSolved(true);
                                            } else {
                                                challengeList.get(x).setSolved(false);
                                            }
                                        }
                                    }
                                    // The grid is only built here, after a further delay, and only
                                    // when the list has more than 9 entries; each qualifying
                                    // snapshot builds it again.
                                    if (challengeList.size() > 9) {
                                        Utils.delay(2, new Utils.DelayCallback() {
                                            @Override
                                            public void afterDelay() {
                                                setData();
                                            }
                                        });
                                    }
                                    if (Challenges == null) {
                                        Map<String, Object> user = new HashMap<>();
                                        Challenges = new ArrayList<>();
                                        user.put("Ch_list", Challenges);
                                        fireStore.collection("users_challenges").document(mUser.getUid()).set(user);
                                    }
                                } else {
                                    // A document that does not exist yet also lands here, since
                                    // its get returns null; set replaces the whole document with
                                    // the current list, and that write fires this listener again,
                                    // which then takes the Ch_list branch.
                                    Map<String, Object> user = new HashMap<>();
                                    user.put("Ch_list", Challenges);
                                    fireStore.collection("users_challenges").document(mUser.getUid()).set(user);
                                }
                            } else {
                                Map<String, Object> user = new HashMap<>();
                                user.put("Ch_list", Challenges);
                                fireStore.collection("users_challenges").document(mUser.getUid()).set(user);
                            }
                        }
                    });
                }
            }
        });
        myDialog = new Dialog(getActivity());

        return view;
    }

    /**
     * Each call creates a new layout manager and adapter, so a later snapshot replaces the grid
     * instead of updating it; the adapter gets this fragment as its click listener.
     */
    private void setData() {
        progress.setVisibility(View.INVISIBLE);
        myview.setNestedScrollingEnabled(false);
        myGrid = new GridLayoutManager(getContext(), 3);
        myview.setLayoutManager(myGrid);
        myadb = new ChallengesAdapter(this, challengeList.size(), challengeList);
        myadb.notifyDataSetChanged();
        myview.setAdapter(myadb);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops snapshot delivery so later changes to the document no longer run the callback
        // after the view is gone.
        if (registration != null) registration.remove();
    }

    @Override
    public void onClickListener(int cl, ImageView image) {

        ShowDialog(cl);

    }

    /**
     * Reuses the single Dialog created in onCreateView; setContentView replaces its content on
     * each call, so every view is looked up again afterwards.
     */
    public void ShowDialog(final int cl) {
        if (Objects.equals(Preferences.Companion.getPref("lng",requireContext()),"EN")){
            myDialog.setContentView(R.layout.dialog_challenge_en);
        }else {
            myDialog.setContentView(R.layout.dialog_challenge);
        }

        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView doyo = (ImageView) myDialog.findViewById(R.id.doyo);
        Button watch_video = (Button) myDialog.findViewById(R.id.watch_video);
        TextView name = (TextView) myDialog.findViewById(R.id.challenge_name);
        TextView text_reward = (TextView) myDialog.findViewById(R.id.tr);
        TextView reward = (TextView) myDialog.findViewById(R.id.reward);
        TextView details = myDialog.findViewById(R.id.details);
        text_reward.setText(getString(R.string.prize));
        reward.setText(String.valueOf(challengeList.get(cl).getReward()));
        details.setText(challengeList.get(cl).getDetails());
        name.setText(challengeList.get(cl).getChallengeTitle());

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = myDialog.getWindow();
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Starts from the window's current attributes so only width and height change: full width,
        // height fitted to content.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        Button back = (Button) myDialog.findViewById(R.id.back);
        Button cont = (Button) myDialog.findViewById(R.id.cont);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category string picks the target: "pic", "non" and "time" each have their
                // own branch, and any other value takes the last one.
                gate = challengeList.get(cl).getCatego();

                if (gate.equals("pic")) {
                    Intent intent = new Intent(getActivity(), ChallangeGloabal.class);
                    intent.putExtra("Cat", "non");
                    intent.putExtra("reward", challengeList.get(cl).getReward());
                    intent.putExtra("ch_num", challengeList.get(cl).getChallengeNum());
                    intent.putExtra("title", challengeList.get(cl).getChallengeName());
                    // The host activity's extras are added after the challenge extras, so a host
                    // extra with the same key, such as "Cat" or "reward", replaces the value set
                    // above.
                    intent.putExtras(getActivity().getIntent());
                    startActivity(intent);
                }
                if (gate.equals("non")) {
                    Intent intent = new Intent(getActivity(), ChallengeLives.class);
                    intent.putExtra("Cat", "non");
                    intent.putExtra("title", challengeList.get(cl).getChallengeName());
                    intent.putExtra("reward", challengeList.get(cl).getReward());
                    intent.putExtra("ch_num", challengeList.get(cl).getChallengeNum());
                    intent.putExtras(getActivity().getIntent());
                    startActivity(intent);
                }
                if (gate.equals("time")) {
                    Intent intent = new Intent(getActivity(), ChallengeTime.class);
                    intent.putExtra("time", challengeList.get(cl).getTime());
                    intent.putExtra("target", challengeList.get(cl).getTargetScore());
                    intent.putExtra("reward", challengeList.get(cl).getReward());
                    intent.putExtra("level", challengeList.get(cl).getLevel());
                    intent.putExtra("title", challengeList.get(cl).getChallengeName());
                    intent.putExtra("ch_num", challengeList.get(cl).getChallengeNum());
                    intent.putExtras(getActivity().getIntent());
                    startActivity(intent);
                }
                // Reached only when the category matches none of the three keywords, for example a
                // topic name such as "History"; that name is then passed as Cat together with
                // target and level.
                if (!gate.equals("pic")) {
                    if (!gate.equals("non")) {
                        if (!gate.equals("time")) {
                            Intent intent = new Intent(getActivity(), ChallengeLives.class);
                            intent.putExtra("Cat", gate);
                            intent.putExtra("target", challengeList.get(cl).getTargetScore());
                            intent.putExtra("reward", challengeList.get(cl).getReward());
                            intent.putExtra("level", challengeList.get(cl).getLevel());
                            intent.putExtra("title", challengeList.get(cl).getChallengeName());
                            intent.putExtra("ch_num", challengeList.get(cl).getChallengeNum());
                            intent.putExtras(getActivity().getIntent());
                            startActivity(intent);
                        }
                    }
                }
            }

        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    public Fragment getFragment() {
        Fragment f_player = null;

        List<Fragment> fragments = getFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f instanceof PlayFragment) {
                    if (f != null) {
                        f_player = f;
                        break;
                    }
                }
            }
        }
        return f_player;
    }

    // Returns false when the challenge at this position is already in the user's finished list.
    boolean isRewarded(int pos) {
        // pos 0 gives challengeNum 1. Example: pos 4 with Ch_list [5, 5] counts 2 matches and
        // returns false; with no match, or with Challenges null, it returns true.
        challengeNum = pos + 1;
        int count = 0;
        if (Challenges != null) {
            for (long i : Challenges) {
                if (i == challengeNum) {
                    count++;
                }
            }
            if (count > 0) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }
}
