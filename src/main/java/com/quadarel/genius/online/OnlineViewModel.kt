/*
 * Holds LiveData for a list of QuestionSimple items and a string. Both have no value until
 * something sets them.
 */
package com.quadarel.genius.online

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quadarel.genius.database.QuestionSimple
import java.util.ArrayList

class OnlineViewModel : ViewModel() {

    val simpleList = MutableLiveData<ArrayList<QuestionSimple>>()

    var test = MutableLiveData<String>()
}
