/*
 * Builds a getQuestionById view model for a fixed list of ids, passing the database and ids to a
 * constructor ViewModelProvider cannot call by itself.
 */
package com.quadarel.genius.database;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

public class getQuestionByIdFactory extends ViewModelProvider.NewInstanceFactory {
    private final AppDatabase mDb;
    private final List<Long> ids;

    public getQuestionByIdFactory(AppDatabase database, List<Long> ids) {
        mDb = database;
        this.ids = ids;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends androidx.lifecycle.ViewModel> T create(@NonNull Class<T> modelClass) {
        // The requested class is not checked; callers must ask for getQuestionById.
        return (T) new getQuestionById(mDb, ids);
    }
}
