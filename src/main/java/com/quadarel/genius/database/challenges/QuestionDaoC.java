/*
 * Room DAO for QuestionC. Its three LiveData queries are re-run and delivered again whenever the
 * table changes. Insert, update and delete each act on a single row, matched by primary key.
 */
package com.quadarel.genius.database.challenges;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface QuestionDaoC {
    /**
     * Filters on challenge_num, so challengeNum must be a challenge number.
     */
    @Query("Select * from QuestionC where challenge_num = :challengeNum")
    LiveData<List<QuestionC>> LoadQuestionByCat(int challengeNum);

    @Query("Select count(*) from QuestionC")
    LiveData<Integer> getCount();

    @Query("Select * from QuestionC")
    LiveData<List<QuestionC>> loadAllQuestions();

    @Insert
    void insert(QuestionC question);

    /**
     * Rows are found by QuestionId; when the new values clash with a constraint, REPLACE removes
     * the clashing row.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(QuestionC question);

    @Delete
    void delete(QuestionC question);
}
