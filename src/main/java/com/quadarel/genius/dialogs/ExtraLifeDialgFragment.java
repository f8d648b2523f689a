/*
 * Full-screen, non-cancelable dialog that counts down before an ad, shows the remaining seconds,
 * and reports the user's choice to a host. newInstance stores an answer string, and onCreate reads
 * it along with the countdown prefix text. onCreateView picks the English or default layout,
 * changes the images for the jewels case and starts the timer. When the timer finishes it calls
 * onLifePositiveButtonClicked, and the exit button calls onLifeNegativeButtonClicked; onAttach
 * must first find a host that implements both interfaces.
 */
package com.quadarel.genius.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class ExtraLifeDialgFragment extends DialogFragment {
    Button exit;
    ImageView jewel;
    TextView description;
    ImageView picture;
    TextView textView;
    View view;
    private CountDownTimer countDownTimer;
    /**
     * Remaining countdown in milliseconds; onTick overwrites it, so a second call to startCounter
     * resumes from what was left rather than from 7000.
     */
    private long timeLeftInMilliSecond = 7000;
    private String staticString;

    private String answer;

    private onPositiveClickListenerHelper positiveClickListener;
    private onNegativeClickListener negativeClickListener;


    public static ExtraLifeDialgFragment newInstance(String ans) {
        Bundle args = new Bundle();
        args.putString("answer",ans);
        ExtraLifeDialgFragment fragment = new ExtraLifeDialgFragment();
        fragment.setArguments(args);
        return fragment;
    }



    int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.MyDialog;
    int count=0;

    // Counts down before the ad starts; when it runs out the positive action fires.
    private void startCounter() {
        countDownTimer = new CountDownTimer(timeLeftInMilliSecond, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMilliSecond = millisUntilFinished;
                // The cast applies before the division, giving whole seconds rounded down: 6990 ms
                // gives 6, so the text reads the prefix followed by 6.
                int seconds = (int) timeLeftInMilliSecond/1000;
                String finalString = staticString + seconds;
                textView.setText(finalString);
            }

            @Override
            public void onFinish() {
                getDialog().dismiss();
                positiveClickListener.onLifePositiveButtonClicked();
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        staticString = getString(R.string.ad_will_start);
        setStyle(style, theme);
        Bundle args = getArguments();
        if (args != null) {
            answer = args.getString("answer");
        }

    }



    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The target fragment takes priority over the host activity. Whichever one implements
        // onPositiveClickListenerHelper must also implement onNegativeClickListener, or the second
        // cast throws ClassCastException; a host implementing neither makes attach throw
        // RuntimeException.
        if(getTargetFragment() instanceof onPositiveClickListenerHelper){
            positiveClickListener = (onPositiveClickListenerHelper) getTargetFragment();
            negativeClickListener = (onNegativeClickListener) getTargetFragment();
        }else if(context instanceof onPositiveClickListenerHelper){
            positiveClickListener = (onPositiveClickListenerHelper) context;
            negativeClickListener = (onNegativeClickListener) context;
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
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Objects.equals tolerates a missing preference, so any value other than exactly "EN"
        // falls back to the default layout.
        if (Objects.equals(Preferences.Companion.getPref("lng", inflater.getContext()), "EN")) {
            view=inflater.inflate(R.layout.dialog_extra_life_en, container, false);
        }else {
            view = inflater.inflate(R.layout.dialog_extra_life, container, false);
        }
        exit = view.findViewById(R.id.exit);
        picture=view.findViewById(R.id.Picture);
        jewel=view.findViewById(R.id.imageView4);
        description=view.findViewById(R.id.description);

        // Only the answer "jewels" changes the picture, shows the jewel icon and sets the
        // description; any other value, including null, keeps the layout's own content.
        if(Objects.equals(answer, "jewels")){
            picture.setImageResource(R.drawable.jewels_1_);
            jewel.setVisibility(View.VISIBLE);
            description.setText(getString(R.string._50));
        }
        textView= view.findViewById(R.id.challenge_name);

        startCounter();

        exit.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Cancelling first stops a pending onFinish from also firing the positive callback
                // after the negative one.
                countDownTimer.cancel();
                negativeClickListener.onLifeNegativeButtonClicked();
                getDialog().dismiss();
            }
        });
        // With cancelable off, back presses and outside taps do nothing, so the only ways out are
        // the exit button and the end of the timer.
        getDialog().setCancelable(false);
        return view;
    }
    public interface onPositiveClickListenerHelper {
        void onLifePositiveButtonClicked();
    }
    public interface onNegativeClickListener {
        void onLifeNegativeButtonClicked();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog destroyed before the countdown ends (rotation, leaving the screen) fires nothing.
        countDownTimer.cancel();
        positiveClickListener = null;
        negativeClickListener = null;
    }
}
