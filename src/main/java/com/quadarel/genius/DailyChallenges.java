/*
 * Loads daily-challenge questions from a JSON parser, then observes a ViewModel's LiveData and
 * replaces the list with each emission, logging each question's text and id.
 */
package com.quadarel.genius;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.quadarel.genius.database.challenges.JsonParsingC;
import com.quadarel.genius.database.challenges.QuestionC;
import com.quadarel.genius.database.challenges.ViewModelC;

import java.util.ArrayList;
import java.util.List;

public class DailyChallenges extends AppCompatActivity {
    int currentQ,Deffreence;
    List<QuestionC> questionCList = new ArrayList<>();
    private JsonParsingC jsonParsing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_challenges);
        jsonParsing = new JsonParsingC(getApplicationContext());
        // This first list is only a starting value and is replaced by the first LiveData emission.
        questionCList = jsonParsing.getQuestionList();
        getAllQuestions();

    }
    private void getAllQuestions() {
        // ViewModelProviders.of(this) scopes the ViewModel to this activity, so it survives
        // configuration changes.
        ViewModelC mv = ViewModelProviders.of(this).get(ViewModelC.class);
        mv.getListLiveData().observe(this, new Observer<List<QuestionC>>() {
            @Override
            public void onChanged(@Nullable final List<QuestionC> questions) {
                questionCList = questions;
                // The emitted list may be null; the list is still replaced, but the logging loop
                // is skipped.
                if(questionCList != null)
                for(QuestionC questionC:questionCList ){
                    Log.i("testDb",questionC.getText() + " " + questionC.getQuestionId());
                }
            }
        });
    }

}
