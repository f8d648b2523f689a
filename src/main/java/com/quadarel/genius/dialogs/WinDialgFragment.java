/*
 * Full-screen dialog that shows a rank and a prize passed to newInstance and reports the exit
 * button's click to a host. onCreate reads both strings from the arguments, and onCreateView
 * writes them into coins_num and prize. The click calls onWinPositiveButtonClicked without
 * dismissing the dialog.
 */
package com.quadarel.genius.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.quadarel.genius.R;

public class WinDialgFragment extends DialogFragment {
    Button exit;
    TextView rank;
    TextView Prize;
    View view;
    private String MyScore;
    private String Myprize;
    private onPositiveClickListener positiveClickListener;


    public static WinDialgFragment newInstance(String Score,String prize) {
        Bundle args = new Bundle();
        args.putString("score", Score);
        args.putString("prize",prize);
        WinDialgFragment fragment = new WinDialgFragment();
        fragment.setArguments(args);
        return fragment;
    }


    int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.MyDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(style, theme);
        Bundle args = getArguments();
        // Without an arguments bundle, both strings stay null.
        if (args != null) {
            MyScore = args.getString("score");
            Myprize = args.getString("prize");
        }

    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only the target fragment is accepted as the host, and the context is never checked, so
        // the dialog must be shown with a target fragment that implements onPositiveClickListener;
        // otherwise attach throws RuntimeException.
        if (getTargetFragment() instanceof onPositiveClickListener) {
            positiveClickListener = (onPositiveClickListener) getTargetFragment();
        } else {
            throw new RuntimeException("please implement listener");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_win_dialg, container, false);
        exit = view.findViewById(R.id.exit);
        rank=view.findViewById(R.id.coins_num);
        Prize=view.findViewById(R.id.prize);

        // The score is shown as a rank with a leading hash: "3" becomes "#3", and a missing score
        // gives "#null" through string concatenation.
        String s="#"+MyScore;
        rank.setText(s);
        Prize.setText(Myprize);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                // The dialog stays open after this call; dismissing it is left to the host.
                positiveClickListener.onWinPositiveButtonClicked();
            }
        });

        return view;
    }
    public interface onPositiveClickListener {
        void onWinPositiveButtonClicked();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the reference keeps the destroyed fragment from holding on to its host.
        positiveClickListener = null;
    }
}
