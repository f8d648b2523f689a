/*
 * Maps QuestionC objects to rows of the QuestionC table and back through Room. Writes go through
 * three statement adapters built once in the constructor, and each write method wraps its adapter
 * call in a transaction on the shared database. Reads return LiveData whose Callable runs the
 * query again each time the invalidation tracker reports a change to the QuestionC table, and
 * rebuilds each object from the cursor column by column. The nullable favoraite flag is stored as
 * an integer 1, 0 or NULL, and read back the same way.
 */
package com.quadarel.genius.database.challenges;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class QuestionDaoC_Impl implements QuestionDaoC {
  /**
   * Every adapter and query runs against this database, so writes made here are seen by its
   * invalidation tracker and refresh the LiveData queries below.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT statement for one object per call.
   */
  private final EntityInsertionAdapter<QuestionC> __insertionAdapterOfQuestionC;

  /**
   * Deletes by QuestionId; see its statement in the constructor.
   */
  private final EntityDeletionOrUpdateAdapter<QuestionC> __deletionAdapterOfQuestionC;

  /**
   * Rewrites every column of the row whose QuestionId matches the object's.
   */
  private final EntityDeletionOrUpdateAdapter<QuestionC> __updateAdapterOfQuestionC;

  public QuestionDaoC_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuestionC = new EntityInsertionAdapter<QuestionC>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a QuestionId of 0 into NULL, which lets SQLite pick the next row id
        // for an integer primary key, while any other id is stored as given. OR ABORT makes an
        // insert that breaks a constraint fail instead of replacing the row. For example, an
        // object with id 0 gets a new id, and one with id 5 is stored as 5.
        return "INSERT OR ABORT INTO `QuestionC`(`QuestionId`,`text`,`curretAnswer`,`one`,`two`,`three`,`four`,`type`,`pic`,`challenge_num`,`favoraite`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionC value) {
        // Placeholder indexes follow the column order in the INSERT text, from 1 for QuestionId to
        // 11 for favoraite. Reordering one side without the other writes values into the wrong
        // columns.
        stmt.bindLong(1, value.getQuestionId());
        // Each String field binds NULL when it is absent, because bindString does not accept null.
        if (value.getText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getText());
        }
        if (value.getCurretAnswer() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCurretAnswer());
        }
        if (value.getOne() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOne());
        }
        if (value.getTwo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTwo());
        }
        if (value.getThree() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getThree());
        }
        if (value.getFour() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFour());
        }
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getType());
        }
        if (value.getPic() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPic());
        }
        stmt.bindLong(10, value.getChallenge_num());
        // The Boolean flag is stored as an integer: true becomes 1, false becomes 0, and null
        // stays NULL, so all three states survive a round trip.
        final Integer _tmp;
        if (value.getFavoraite() == null) {
          _tmp = null;
        } else {
          _tmp = value.getFavoraite() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
      }
    };
    this.__deletionAdapterOfQuestionC = new EntityDeletionOrUpdateAdapter<QuestionC>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by QuestionId only, and the object's other fields are ignored. An id
        // with no matching row deletes nothing.
        return "DELETE FROM `QuestionC` WHERE `QuestionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionC value) {
        stmt.bindLong(1, value.getQuestionId());
      }
    };
    this.__updateAdapterOfQuestionC = new EntityDeletionOrUpdateAdapter<QuestionC>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause uses the object's own QuestionId, so only an existing row with that id
        // changes. Setting QuestionId to the same value leaves the key as it was.
        return "UPDATE OR ABORT `QuestionC` SET `QuestionId` = ?,`text` = ?,`curretAnswer` = ?,`one` = ?,`two` = ?,`three` = ?,`four` = ?,`type` = ?,`pic` = ?,`challenge_num` = ?,`favoraite` = ? WHERE `QuestionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionC value) {
        stmt.bindLong(1, value.getQuestionId());
        if (value.getText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getText());
        }
        if (value.getCurretAnswer() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCurretAnswer());
        }
        if (value.getOne() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOne());
        }
        if (value.getTwo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTwo());
        }
        if (value.getThree() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getThree());
        }
        if (value.getFour() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFour());
        }
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getType());
        }
        if (value.getPic() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPic());
        }
        stmt.bindLong(10, value.getChallenge_num());
        final Integer _tmp;
        if (value.getFavoraite() == null) {
          _tmp = null;
        } else {
          _tmp = value.getFavoraite() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        // Placeholder 12 is the WHERE key, bound from the same id as placeholder 1.
        stmt.bindLong(12, value.getQuestionId());
      }
    };
  }

  @Override
  public void insert(final QuestionC question) {
    // Room throws if this blocking call is made inside a suspending transaction, so the check runs
    // before this method opens its own transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfQuestionC.insert(question);
      // Marking success before endTransaction commits the insert. If insert throws, this line is
      // skipped and the finally block rolls the transaction back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final QuestionC question) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this one object. Its affected-row count is not used, so a
      // missing row raises no error.
      __deletionAdapterOfQuestionC.handle(question);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final QuestionC question) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle's affected-row count is not used, so updating an id with no row changes nothing and
      // raises no error.
      __updateAdapterOfQuestionC.handle(question);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<QuestionC>> loadAllQuestions() {
    final String _sql = "SELECT * FROM QuestionC";
    // The statement is acquired once for each LiveData and reused each time the query runs. It is
    // released only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Callable runs when the LiveData becomes active and again after each change to the
    // QuestionC table. The false argument means the query is not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"QuestionC"}, false, new Callable<List<QuestionC>>() {
      @Override
      public List<QuestionC> call() throws Exception {
        // The cursor is closed in the finally block on every path, including when mapping a row
        // throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column indexes are looked up by name on each run because SELECT * returns the table's
          // own column order. A missing column throws IllegalArgumentException.
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "QuestionId");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfCurretAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "curretAnswer");
          final int _cursorIndexOfOne = CursorUtil.getColumnIndexOrThrow(_cursor, "one");
          final int _cursorIndexOfTwo = CursorUtil.getColumnIndexOrThrow(_cursor, "two");
          final int _cursorIndexOfThree = CursorUtil.getColumnIndexOrThrow(_cursor, "three");
          final int _cursorIndexOfFour = CursorUtil.getColumnIndexOrThrow(_cursor, "four");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfPic = CursorUtil.getColumnIndexOrThrow(_cursor, "pic");
          final int _cursorIndexOfChallengeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "challenge_num");
          final int _cursorIndexOfFavoraite = CursorUtil.getColumnIndexOrThrow(_cursor, "favoraite");
          // The list is sized to the row count, so an empty table gives an empty list rather than
          // null.
          final List<QuestionC> _result = new ArrayList<QuestionC>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final QuestionC _item;
            final int _tmpQuestionId;
            _tmpQuestionId = _cursor.getInt(_cursorIndexOfQuestionId);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final String _tmpCurretAnswer;
            _tmpCurretAnswer = _cursor.getString(_cursorIndexOfCurretAnswer);
            final String _tmpOne;
            _tmpOne = _cursor.getString(_cursorIndexOfOne);
            final String _tmpTwo;
            _tmpTwo = _cursor.getString(_cursorIndexOfTwo);
            final String _tmpThree;
            _tmpThree = _cursor.getString(_cursorIndexOfThree);
            final String _tmpFour;
            _tmpFour = _cursor.getString(_cursorIndexOfFour);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpPic;
            _tmpPic = _cursor.getString(_cursorIndexOfPic);
            final int _tmpChallenge_num;
            _tmpChallenge_num = _cursor.getInt(_cursorIndexOfChallengeNum);
            // The constructor takes every column except favoraite, which is set afterwards through
            // its setter.
            _item = new QuestionC(_tmpQuestionId,_tmpText,_tmpCurretAnswer,_tmpOne,_tmpTwo,_tmpThree,_tmpFour,_tmpType,_tmpPic,_tmpChallenge_num);
            final Boolean _tmpFavoraite;
            final Integer _tmp;
            // This reverses the insert mapping: NULL gives null, 0 gives false, and any other
            // integer, such as 1 or 2, gives true.
            if (_cursor.isNull(_cursorIndexOfFavoraite)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfFavoraite);
            }
            if (_tmp == null) {
              _tmpFavoraite = null;
            } else {
              _tmpFavoraite = _tmp != 0;
            }
            _item.setFavoraite(_tmpFavoraite);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is handed back only when this Callable is garbage collected, because
      // the statement is shared by every run of the query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<QuestionC>> LoadQuestionByCat(final int ChallengeNum) {
    final String _sql = "SELECT * FROM QuestionC WHERE challenge_num=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The challenge number is bound once, when the LiveData is created, so this LiveData stays
    // tied to that value. For example, LoadQuestionByCat(3) only ever emits rows whose
    // challenge_num is 3.
    _statement.bindLong(_argIndex, ChallengeNum);
    return __db.getInvalidationTracker().createLiveData(new String[]{"QuestionC"}, false, new Callable<List<QuestionC>>() {
      @Override
      public List<QuestionC> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Row mapping matches loadAllQuestions, including the three-state favoraite.
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "QuestionId");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfCurretAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "curretAnswer");
          final int _cursorIndexOfOne = CursorUtil.getColumnIndexOrThrow(_cursor, "one");
          final int _cursorIndexOfTwo = CursorUtil.getColumnIndexOrThrow(_cursor, "two");
          final int _cursorIndexOfThree = CursorUtil.getColumnIndexOrThrow(_cursor, "three");
          final int _cursorIndexOfFour = CursorUtil.getColumnIndexOrThrow(_cursor, "four");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfPic = CursorUtil.getColumnIndexOrThrow(_cursor, "pic");
          final int _cursorIndexOfChallengeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "challenge_num");
          final int _cursorIndexOfFavoraite = CursorUtil.getColumnIndexOrThrow(_cursor, "favoraite");
          final List<QuestionC> _result = new ArrayList<QuestionC>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final QuestionC _item;
            final int _tmpQuestionId;
            _tmpQuestionId = _cursor.getInt(_cursorIndexOfQuestionId);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final String _tmpCurretAnswer;
            _tmpCurretAnswer = _cursor.getString(_cursorIndexOfCurretAnswer);
            final String _tmpOne;
            _tmpOne = _cursor.getString(_cursorIndexOfOne);
            final String _tmpTwo;
            _tmpTwo = _cursor.getString(_cursorIndexOfTwo);
            final String _tmpThree;
            _tmpThree = _cursor.getString(_cursorIndexOfThree);
            final String _tmpFour;
            _tmpFour = _cursor.getString(_cursorIndexOfFour);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpPic;
            _tmpPic = _cursor.getString(_cursorIndexOfPic);
            final int _tmpChallenge_num;
            _tmpChallenge_num = _cursor.getInt(_cursorIndexOfChallengeNum);
            _item = new QuestionC(_tmpQuestionId,_tmpText,_tmpCurretAnswer,_tmpOne,_tmpTwo,_tmpThree,_tmpFour,_tmpType,_tmpPic,_tmpChallenge_num);
            final Boolean _tmpFavoraite;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfFavoraite)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfFavoraite);
            }
            if (_tmp == null) {
              _tmpFavoraite = null;
            } else {
              _tmpFavoraite = _tmp != 0;
            }
            _item.setFavoraite(_tmpFavoraite);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Integer> getCount() {
    final String _sql = "SELECT COUNT(*) FROM QuestionC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"QuestionC"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final Integer _result;
          // COUNT(*) returns one row even for an empty table, so an empty table yields 0 here.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
