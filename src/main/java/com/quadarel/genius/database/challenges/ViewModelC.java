/*
 * Holds the LiveData for all questions and for the question count. Both are fetched once, when the
 * view model is created, and stay with it across configuration changes.
 */
package com.quadarel.genius.database.challenges;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

public class ViewModelC extends AndroidViewModel {

    /**
     * Observers see the list from loadAllQuestions unless setListLiveData replaces it.
     */
    private LiveData<List<QuestionC>> listLiveData;
    LiveData<Integer> num;
    AppDatabaseC database;
    public ViewModelC(Application application) {
        super(application);

        database=AppDatabaseC.getInstance(this.getApplication());
        listLiveData= database.questionDao().loadAllQuestions();

        num=database.questionDao().getCount();
        Log.d("sss", "ViewModelC: "+num.getValue());
    }


    public LiveData<List<QuestionC>> getListLiveData() {
        return listLiveData;
    }

    public LiveData<Integer> getCount() {
        return num;
    }

    /**
     * Observers of the previous LiveData keep watching it and are not moved to the new one.
     */
    public void setListLiveData(LiveData<List<QuestionC>> listLiveData) {
        this.listLiveData = listLiveData;
    }

}
