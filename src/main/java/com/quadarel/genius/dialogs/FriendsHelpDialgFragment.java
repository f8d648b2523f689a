/*
 * Full-screen dialog that shows a code in the mycode view of friends_guide_dialog and passes the
 * exit button's click to a host implementing onVipPositiveClickListener. The code arrives through
 * newInstance under the "score" key, is read in onCreate and is shown in onCreateView. onAttach
 * finds the host in the target fragment or, failing that, in the context.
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

public class FriendsHelpDialgFragment extends DialogFragment {
    Button exit;

    View view;

    private String code;
    private onVipPositiveClickListener positiveClickListener;

    // The "score" argument carries the code shown in the dialog.
    public static FriendsHelpDialgFragment newInstance(String Score,String prize) {
        Bundle args = new Bundle();
        args.putString("score", Score);
        args.putString("prize",prize);
        FriendsHelpDialgFragment fragment = new FriendsHelpDialgFragment();
        fragment.setArguments(args);
        return fragment;
    }


    int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.MyDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(style, theme);
        Bundle args = getArguments();
        if (args != null) {
            // With no arguments bundle, code stays null.
            code = args.getString("score");
        }

    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The target fragment is checked before the context; a host implementing neither makes
        // attach throw RuntimeException.
        if (getTargetFragment() instanceof onVipPositiveClickListener) {
            positiveClickListener = (onVipPositiveClickListener) getTargetFragment();
        } else if (context instanceof onVipPositiveClickListener) {
            positiveClickListener = (onVipPositiveClickListener) context;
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
        // Setting MATCH_PARENT on both axes after super.onStart stretches the shown dialog window
        // to full screen; without a dialog, getDialog is null and nothing is resized.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.friends_guide_dialog, container, false);
        exit = view.findViewById(R.id.exit);
        TextView mycode=view.findViewById(R.id.mycode);
        mycode.setText(code);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // The dialog does not dismiss itself here; closing it, if wanted, is left to the
                // host's onVipPositiveButtonClicked.
                positiveClickListener.onVipPositiveButtonClicked();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference keeps the destroyed fragment from holding on to its host.
        positiveClickListener = null;
    }

    public interface onVipPositiveClickListener {
        void onVipPositiveButtonClicked();
    }
}
