/*
 * Room data-access interface for QuestionTable. Queries return LiveData that Room refreshes
 * whenever the table changes, and the write methods insert, update or delete a single Question
 * matched by QuestionId.
 */
package com.quadarel.genius.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface QuestionDao {
    @Query("SELECT * FROM QuestionTable ORDER BY QuestionId ASC")
    LiveData<List<Question>> loadAllQuestions();
    @Query("SELECT * FROM QuestionTable where Category = :category ORDER BY QuestionId ASC")
    LiveData<List<Question>> LoadQuestionByCat(String category);
    @Query("SELECT * FROM QuestionTable where Difficulty = :Difficulty ORDER BY QuestionId ASC")
    LiveData<List<Question>> LoadQuestionByLevel(Boolean Difficulty);
    /**
     * REPLACE means inserting a Question whose QuestionId already exists deletes the old row and
     * writes the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Question question);
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update (Question question);
    @Delete
    void delete(Question question);
    @Query("SELECT * FROM QuestionTable where QuestionId = :id")
    LiveData<Question> getQuestionById(int id);
    /**
     * Room expands the list into one bound value per id for the IN clause; ids with no row are
     * simply absent from the result.
     */
    @Query("SELECT * FROM QuestionTable where QuestionId IN (:id)")
    LiveData<List<Question>> getQuestionsByIds(List<Long> id);
    @Query("Select Count() from QuestionTable")
    LiveData<Integer> getCount();

}
