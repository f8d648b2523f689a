/*
 * Holds the LiveData of questions in one category, queried once in the constructor, so the same
 * query lives as long as the view model.
 */
package com.quadarel.genius.database;

import androidx.lifecycle.LiveData;

import java.util.List;

public class getQuestionsByCat extends androidx.lifecycle.ViewModel {
    private final LiveData<List<Question>> question;

    public getQuestionsByCat(AppDatabase database, String category) {
        question = database.questionDao().LoadQuestionByCat(category);
    }

    public LiveData<List<Question>> getQuestion() {
        return question;
    }
}
