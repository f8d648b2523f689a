/*
 * Shows dialog_vip without a title and forwards its exit button to the host. The host is taken
 * from the context in onAttach, so whatever context it attaches to must implement
 * onVipPositiveClickListener. Dismissing is left to that host.
 */
package com.quadarel.genius.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.quadarel.genius.R;

/**
 * Gift dialog. Its button notifies the host, which dismisses it.
 */
public class VipDialgFragment extends DialogFragment {

    private onVipPositiveClickListener positiveClickListener;

    public static VipDialgFragment newInstance(String score, String prize) {
        return new VipDialgFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the title bar, and R.style.MyDialog supplies the dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the context does not implement the interface, so
        // a wrong host fails at attach time rather than on the first click.
        positiveClickListener = (onVipPositiveClickListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vip, container, false);
        view.findViewById(R.id.exit).setOnClickListener(v -> positiveClickListener.onVipPositiveButtonClicked());
        return view;
    }

    public interface onVipPositiveClickListener {
        void onVipPositiveButtonClicked();
    }
}
