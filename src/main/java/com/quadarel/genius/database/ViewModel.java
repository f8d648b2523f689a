/*
 * Exposes two LiveData streams from the question DAO, the full question list and the question
 * count. Both are obtained once, when the ViewModel is built, and handed out unchanged.
 */
package com.quadarel.genius.database;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

public class ViewModel extends AndroidViewModel {
    LiveData<Integer> num;
    private LiveData<List<Question>> listLiveData;
    /**
     * This initializer runs after super(application) and before the constructor body, so
     * getApplication() already returns the Application here.
     */
    AppDatabase database = AppDatabase.getInstance(this.getApplication());

    public ViewModel(Application application) {
        super(application);
        listLiveData = database.questionDao().loadAllQuestions();
        this.num =database.questionDao().getCount();
    }

    public LiveData<List<Question>> getListLiveData() {
        return listLiveData;
    }

    public LiveData<Integer> getCount() {
        return num;
    }

    public void setListLiveData(LiveData<List<Question>> listLiveData) {
        this.listLiveData = listLiveData;
    }
}
