/*
 * Builds a getQuestionsByCat view model for one category, so that ViewModelProvider can create a
 * view model whose constructor needs arguments.
 */
package com.quadarel.genius.database;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

public class getQuestionByCatFactory extends ViewModelProvider.NewInstanceFactory {
    private final AppDatabase mDb;
    private final String category;

    public getQuestionByCatFactory(AppDatabase database, String category) {
        mDb = database;
        this.category = category;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends androidx.lifecycle.ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not checked; the cast holds only when getQuestionsByCat is the class
        // requested.
        return (T) new getQuestionsByCat(mDb, category);
    }
}
