/*
 * Full-screen, non-cancelable dialog built from dialog_rate_app with two buttons. Rate calls
 * onLifePositiveButtonClicked and exit calls onLifeNegativeButtonClicked on the host, and each
 * then dismisses the dialog. The host is found in onAttach, and onDestroy clears both listener
 * references.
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

import java.util.Objects;

public class RateAppDialgFragment extends DialogFragment {
    Button exit;
    Button rate;
    TextView textView;
    View view;

    private onPositiveClickListenerHelper positiveClickListener;
    private onNegativeClickListener negativeClickListener;


    public static RateAppDialgFragment newInstance(String ans) {
        Bundle args = new Bundle();
        args.putString("answer", ans);
        RateAppDialgFragment fragment = new RateAppDialgFragment();
        fragment.setArguments(args);
        return fragment;
    }


    int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.MyDialog;
    int count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(style, theme);
        getArguments();

    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that passes the positive check must also implement onNegativeClickListener, or
        // the second cast throws ClassCastException; one implementing neither makes attach throw
        // RuntimeException. These interfaces are nested in this class, so a host that only
        // implements another dialog's interfaces with the same method names does not match them.
        if (getTargetFragment() instanceof onPositiveClickListenerHelper) {
            positiveClickListener = (onPositiveClickListenerHelper) getTargetFragment();
            negativeClickListener = (onNegativeClickListener) getTargetFragment();
        } else if (context instanceof onPositiveClickListenerHelper) {
            positiveClickListener = (onPositiveClickListenerHelper) context;
            negativeClickListener = (onNegativeClickListener) context;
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
        // Sized after super.onStart so the shown window covers the whole screen; skipped when
        // there is no dialog.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.dialog_rate_app, container, false);
        exit = view.findViewById(R.id.exit);
        rate = view.findViewById(R.id.rate);


        // The callback runs before dismissal, so the host is notified while the dialog is still
        // showing.
        exit.setOnClickListener(view -> {

                    negativeClickListener.onLifeNegativeButtonClicked();
                    getDialog().dismiss();
                }
        );
        rate.setOnClickListener(view -> {
                    positiveClickListener.onLifePositiveButtonClicked();
                    getDialog().dismiss();
                }
        );
        // requireNonNull throws NullPointerException when the fragment is not shown as a dialog;
        // otherwise, turning cancelable off leaves the two buttons as the only way to close it.
        Objects.requireNonNull(getDialog()).setCancelable(false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling both references keeps the destroyed fragment from holding on to its host.
        positiveClickListener = null;
        negativeClickListener = null;
    }

    public interface onPositiveClickListenerHelper {
        void onLifePositiveButtonClicked();
    }

    public interface onNegativeClickListener {
        void onLifeNegativeButtonClicked();
    }
}
