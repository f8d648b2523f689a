/*
 * Full-screen dialog that pages through news about an update on a single button, then tells a host
 * it has finished. onCreateView inflates dialog_new_update and, depending on the "lng" preference,
 * wires the button through english or arabic. Both handlers share the count field, which tracks
 * clicks and starts at 0. After the last page the dialog dismisses and calls
 * onPositiveButtonClicked on the host found in onAttach.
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
import com.quadarel.genius.helper.Preferences;

import java.util.Objects;

public class NewUpdateDialgFragment extends DialogFragment {
    Button exit;

    ImageView picture;
    ImageView picture2;
    TextView textView;
    View Mview;
    private String MyScore;
    private String Myprize;
    private onPositiveClickListenerUpdate positiveClickListener;


    public static NewUpdateDialgFragment newInstance() {
        Bundle args = new Bundle();
        NewUpdateDialgFragment fragment = new NewUpdateDialgFragment();
        fragment.setArguments(args);
        return fragment;
    }


    int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.MyDialog;
    /**
     * Click counter shared by both click handlers; it is a plain instance field, so a newly
     * created fragment starts again at 0.
     */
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
        if (getTargetFragment() instanceof onPositiveClickListenerUpdate) {
            // The target fragment is checked before the context; a host implementing neither makes
            // attach throw RuntimeException.
            positiveClickListener = (onPositiveClickListenerUpdate) getTargetFragment();
        } else if (context instanceof onPositiveClickListenerUpdate) {
            positiveClickListener = (onPositiveClickListenerUpdate) context;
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

        Mview = inflater.inflate(R.layout.dialog_new_update, container, false);
        exit = Mview.findViewById(R.id.exit);
        picture = Mview.findViewById(R.id.Picture);
        picture2 = Mview.findViewById(R.id.Picture2);
        textView = Mview.findViewById(R.id.text);

        // Any value other than exactly "EN", including a missing preference, selects arabic.
        if (Objects.equals(Preferences.Companion.getPref("lng", inflater.getContext()), "EN")) {
             english();

        } else {
           arabic();

        }

        return Mview;
    }

    // Each click advances to the next page of news; the fourth click closes the dialog.
    private void english() {
        // Only the English path sets the first page's pictures; arabic keeps whatever the layout
        // defines.
        picture.setBackgroundResource(R.drawable.movies_ic_en);
        picture2.setBackgroundResource(R.drawable.sports_ic_en);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Each click first sets the daily prizes page, and the checks below then overwrite
                // it: count 0 keeps daily prizes, 1 switches to new characters, and 2 switches to
                // monthly prizes with the leaderboard image. picture2 is hidden from the first
                // click on.
                picture.setBackgroundResource(R.drawable.no_ads_en);
                textView.setText(R.string.daily_prizes);
                picture2.setVisibility(View.GONE);
                if (count == 1) {
                    picture.setBackgroundResource(R.drawable.new_avatar);
                    textView.setText(R.string.new_characters);
                }
                if (count == 2) {
                    picture.setBackgroundResource(R.drawable.new_leaderboard_en);
                    textView.setText(R.string.monthly_prizes);
                }
                if (count >= 3) {
                    // Dismissal comes before the callback, so the host is notified while the
                    // dialog is already closing; the >= test also closes on any click after the
                    // fourth.
                    getDialog().dismiss();
                    positiveClickListener.onPositiveButtonClicked();
                }
                count++;
            }
        });
    }

    private void arabic() {

        // Same page sequence as english, using the default no_ads and new_leaderboard images
        // instead of their _en versions.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                picture.setBackgroundResource(R.drawable.no_ads);
                textView.setText(R.string.daily_prizes);
                picture2.setVisibility(View.GONE);
                if (count == 1) {
                    picture.setBackgroundResource(R.drawable.new_avatar);
                    textView.setText(R.string.new_characters);
                }
                if (count == 2) {
                    picture.setBackgroundResource(R.drawable.new_leaderboard);
                    textView.setText(R.string.monthly_prizes);
                }
                if (count >= 3) {
                    getDialog().dismiss();
                    positiveClickListener.onPositiveButtonClicked();
                }
                count++;
            }
        });

    }

    public interface onPositiveClickListenerUpdate {
        void onPositiveButtonClicked();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        positiveClickListener = null;
    }
}
