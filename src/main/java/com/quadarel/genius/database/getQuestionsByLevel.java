/*
 * Holds the LiveData of questions for one difficulty flag, queried once in the constructor, so the
 * same query lives as long as the view model.
 */
package com.quadarel.genius.database;

import androidx.lifecycle.LiveData;

import java.util.List;

public class getQuestionsByLevel extends androidx.lifecycle.ViewModel {
    private final LiveData<List<Question>> question;

    public getQuestionsByLevel(AppDatabase database, Boolean difficulty) {
        question = database.questionDao().LoadQuestionByLevel(difficulty);
    }

    public LiveData<List<Question>> getQuestion() {
        return question;
    }
}
