/*
 * Exposes the questions with the given ids as LiveData from the question DAO; the query is made
 * once, in the constructor.
 */
package com.quadarel.genius.database;

import androidx.lifecycle.LiveData;

import java.util.List;

public class getQuestionById extends androidx.lifecycle.ViewModel {
    private final LiveData<List<Question>> question;

    public getQuestionById(AppDatabase database, List<Long> ids) {
        question = database.questionDao().getQuestionsByIds(ids);
    }

    public LiveData<List<Question>> getQuestion() {
        return question;
    }
}
