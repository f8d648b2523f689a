/*
 * Shuffles lists of QuestionC for game modes and returns them through one shared result list,
 * FinalList. Each method shuffles the caller's list in place and clears FinalList before filling
 * it.
 */
package com.quadarel.genius.database.challenges;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuestionUtilsC implements LifecycleOwner {
    /**
     * Every method returns this same list object and clears it first. A caller still holding an
     * earlier result therefore sees it emptied by the next call.
     */
    List<QuestionC> FinalList = new ArrayList<>();
    private int numOfEasy = 0;
    private int numOfMedium = 0;
    private int numOfHard = 0;
    private List<QuestionC> mylsit = new ArrayList<>();
    private AppDatabaseC mDb;

    public QuestionUtilsC(Context context) {
        // Keeps the database instance that AppDatabaseC returns for this context.
        mDb = AppDatabaseC.getInstance(context);
    }

    // Shuffles the questions and keeps only those of the given challenge.
    public List<QuestionC> getListFor3Lives(List<QuestionC> questionList, int challenge_num) {
        mylsit = questionList;
        // The caller's list is shuffled in place, so the filtered result keeps that random order.
        // For example, with challenge numbers [1, 2, 1] and challenge_num 1, both challenge-1
        // questions are returned in shuffled order.
        Collections.shuffle(questionList);
        FinalList.clear();
        for (QuestionC question : mylsit) {
            if (question.getChallenge_num() == challenge_num) {
                FinalList.add(question);
            }
        }
        return FinalList;
    }

    public List<QuestionC> getListForTimeChallenge(List<QuestionC> questionList) {
        mylsit = questionList;
        Collections.shuffle(questionList);
        FinalList.clear();
        for (int i = 0; i < mylsit.size(); i++) {}
        Collections.shuffle(FinalList);
        return FinalList;
    }

    public List<QuestionC> getListFor3questions(List<QuestionC> questionList) {
        mylsit = questionList;
        Collections.shuffle(questionList);
        FinalList.clear();
        for (int i = 0; i < questionList.size(); i++) {}
        return FinalList;
    }

    public List<QuestionC> getListForFriends(List<QuestionC> questionList) {
        mylsit = questionList;
        Collections.shuffle(questionList);
        FinalList.clear();
        int i = 0;
        for (int j = 0; j < mylsit.size(); j++) {}
        for (; i < questionList.size(); i++) {}
        return FinalList;
    }

    private void getAllQuestions() {}

    @Override
    public Lifecycle getLifecycle() {
        return null;
    }
}
