/*
 * Builds a getQuestionsByLevel view model for one difficulty flag, so ViewModelProvider can create
 * it with constructor arguments.
 */
package com.quadarel.genius.database;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

public class getQuestionByLevelFactory extends ViewModelProvider.NewInstanceFactory {
    private final AppDatabase mDb;
    /**
     * Boxed Boolean handed unchanged to the DAO's level query.
     */
    private final Boolean difficulty;

    public getQuestionByLevelFactory(AppDatabase database, Boolean difficulty) {
        mDb = database;
        this.difficulty = difficulty;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends androidx.lifecycle.ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new getQuestionsByLevel(mDb, difficulty);
    }
}
