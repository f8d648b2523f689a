/*
 * Full-screen dialog that shows the dialog_helper layout, with the string passed to newInstance as
 * the exit button's label; tapping that button just dismisses the dialog. onAttach requires a host
 * that implements onPositiveClickListenerHelper, checking the target fragment first and the
 * context second, and onDestroy drops that reference.
 */
package com.quadarel.genius.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.quadarel.genius.R;

public class FriendDialgFragment extends DialogFragment {
    Button exit;
    ImageView picture;
    TextView textView;
    View view;

    private String answer;


    private onPositiveClickListenerHelper positiveClickListener;


    public static FriendDialgFragment newInstance(String ans) {
        Bundle args = new Bundle();
        args.putString("answer",ans);
        FriendDialgFragment fragment = new FriendDialgFragment();
        fragment.setArguments(args);
        return fragment;
    }




    int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.MyDialog;
    int count=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(style, theme);
        Bundle args = getArguments();
        // With no arguments bundle, answer stays null.
        if (args != null) {
            answer = args.getString("answer");
        }

    }



    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attach fails with RuntimeException when neither the target fragment nor the context
        // implements the interface, so the dialog cannot be shown from a host that lacks it.
        if(getTargetFragment() instanceof onPositiveClickListenerHelper){
            positiveClickListener = (onPositiveClickListenerHelper) getTargetFragment();
        }else if(context instanceof onPositiveClickListenerHelper){
            positiveClickListener = (onPositiveClickListenerHelper) context;
        }else{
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
        // Sizing runs after super.onStart, once the dialog window exists; getDialog returns null
        // when the fragment is not shown as a dialog, and the check skips that case.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The same layout is used for every language; no preference is read here.
        view = inflater.inflate(R.layout.dialog_helper, container, false);
        exit = view.findViewById(R.id.exit);
        picture=view.findViewById(R.id.Picture);
        textView=view.findViewById(R.id.text);

        exit.setText(answer);


        exit.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Only dismisses; no listener method runs on this click.
                getDialog().dismiss();
            }
        });

        return view;
    }
    public interface onPositiveClickListenerHelper {
        void onPositiveButtonClicked();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        positiveClickListener = null;
    }
}
