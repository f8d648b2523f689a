/*
 * Sets up a global challenge before it starts: the player sees the rules, picks an extra life or
 * an extra help, and pays the chosen price in jewels. The jewel balance and the mute setting
 * arrive in the launching intent. The start button either shows a not-enough-jewels dialog or
 * opens GloabalChallange with the price. The two pick buttons share the price field and swap their
 * highlight backgrounds, so only the last pick counts.
 */
package com.quadarel.genius;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadarel.genius.QuizActivites.GloabalChallange;
import com.quadarel.genius.helper.Preferences;

import java.util.Objects;

public class PrepareToGlobal extends AppCompatActivity {
    Button ShowRules;
    Button AddExtraHelp;
    Button AddExtraLife;
    Button start, end;
    /**
     * Cost of the chosen option, 10 when nothing is picked. The jewels field below is the balance
     * received in the intent.
     */
    int price = 10;
    TextView cost;
    int jewels;
    /**
     * Mute setting received in the intent and passed on unchanged to the challenge.
     */
    int MusicTrigger;
    private View hideView;
    /**
     * Both dialogs are created once in onCreate and filled again on each show.
     */
    private Dialog myDialog;
    Dialog rulesDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences.Companion.setLang(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideView = getWindow().getDecorView();
        hideView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    hideView.setSystemUiVisibility(hideSystem());
                }
            }
        });
        // The language is read once here; the extra-help handler uses this captured value, while
        // the extra-life handler reads the preference again.
        final String lang = Preferences.Companion.getPref("lng", this);
        if (Objects.equals(lang, "EN")) {
            setContentView(R.layout.activity_prepare_to_global_en);
        } else {
            setContentView(R.layout.activity_prepare_to_global);
        }
        ShowRules = findViewById(R.id.showroles);
        AddExtraHelp = findViewById(R.id.remove2);
        AddExtraLife = findViewById(R.id.lives2);
        cost = findViewById(R.id.cost);

        // Picking the extra life sets the price to 50, highlights this button and resets the other
        // to its plain image.
        AddExtraLife.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                price = 50;
                cost.setText(String.valueOf(price));
                AddExtraLife.setBackgroundResource(R.drawable.add_lives_selected);
                if (Objects.equals(Preferences.Companion.getPref("lng", PrepareToGlobal.this), "EN")) {
                    AddExtraHelp.setBackgroundResource(R.drawable.add_remove_2_en);
                } else {
                    AddExtraHelp.setBackgroundResource(R.drawable.add_remove2);
                }

            }
        });

        AddExtraHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking the extra help sets the price to 30; a later tap on extra life sets it
                // back to 50.
                price = 30;
                cost.setText(String.valueOf(price));
                AddExtraLife.setBackgroundResource(R.drawable.add_lives);
                if (Objects.equals(lang, "EN")) {
                    AddExtraHelp.setBackgroundResource(R.drawable.add_remove2_selected_en);
                } else {
                    AddExtraHelp.setBackgroundResource(R.drawable.add_remove2_selected);
                }

            }
        });

        ShowRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialogR();
            }
        });

        start = findViewById(R.id.cont);
        end = findViewById(R.id.back);
        myDialog = new Dialog(this);
        rulesDialog = new Dialog(this);

        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The balance defaults to 0 when the intent carries none, so with no extra every price
        // triggers the dialog.
        Intent i = getIntent();
        jewels = i.getIntExtra("jewels", 0);
        MusicTrigger = i.getIntExtra("mute", 0);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Balance checked against the current price: with 40 jewels, extra life (50) opens
                // the dialog, while extra help (30) starts the challenge.
                if (jewels < price) {
                    ShowDialog();
                } else {
                    Intent intent = new Intent(PrepareToGlobal.this, GloabalChallange.class);
                    intent.putExtra("Cat", "non");
                    // The "jewels" extra sent on is the price of the chosen option, not the
                    // player's balance.
                    intent.putExtra("jewels", price);
                    intent.putExtra("mute", MusicTrigger);
                    // The "ads" value is read from the intent that opened this screen and passed
                    // through unchanged.
                    intent.putExtra("ads", getIntent().getIntExtra("ads", 0));
                    startActivity(intent);
                }
            }
        });
    }

    public void ShowDialog() {
        if (Objects.equals(Preferences.Companion.getPref("lng", this), "EN")) {
            // Inflating the content again on each call rebinds the exit button in the new view.
            myDialog.setContentView(R.layout.no_jewels_dialog_en);
        } else {
            myDialog.setContentView(R.layout.no_jewels_dialog);
        }
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button exitB = (Button) myDialog.findViewById(R.id.exit);

        exitB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exit closes the dialog and then leaves this screen.
                myDialog.dismiss();
                onBackPressed();
            }
        });

        myDialog.show();
    }

    public void ShowDialogR() {
        if (Objects.equals(Preferences.Companion.getPref("lng", this), "EN")) {
            rulesDialog.setContentView(R.layout.rules_dialog_en);
        } else {
            rulesDialog.setContentView(R.layout.rules_dialog);
        }

        rulesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rulesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Copies the dialog window's current attributes and sets full width and height on the
        // copy.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(rulesDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        Button exitB = (Button) rulesDialog.findViewById(R.id.exit);

        exitB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the rules dialog keeps the player on this screen.
                rulesDialog.dismiss();
            }
        });

        rulesDialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus can bring the bars back, so the immersive flags are applied again.
        if (hasFocus) {
            hideView.setSystemUiVisibility(hideSystem());
        }
    }

    private int hideSystem() {
        // Same flag set as the other screens: bars hidden, with sticky immersive behaviour on
        // swipe.
        int hide = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        return hide;
    }
}
