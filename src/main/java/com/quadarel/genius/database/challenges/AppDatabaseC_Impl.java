/*
 * Supplies the concrete Room database for the QuestionC table. Room calls createOpenHelper and
 * createInvalidationTracker while building the database; the open-helper callback creates, drops,
 * opens and checks the schema. The identity hash in room_master_table is compared with the one
 * passed to RoomOpenHelper, so a file is accepted only when it matches schema version 1. onOpen
 * stores the live connection and starts the tracker, and only after that can questionDao's DAO and
 * clearAllTables reach the data.
 */
package com.quadarel.genius.database.challenges;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabaseC_Impl extends AppDatabaseC {
  // volatile so the unsynchronized first check in questionDao only ever sees a fully built DAO
  // published by another thread.
  private volatile QuestionDaoC questionDaoC;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is tied to schema version 1, the version in AppDatabaseC's @Database
    // annotation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, including the spellings curretAnswer and favoraite, must equal QuestionC's
        // field names, because rows are mapped by name. challenge_num is NOT NULL because the
        // field is an int, while favoraite stays nullable because the field is a Boolean.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `QuestionC` (`QuestionId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text` TEXT, `curretAnswer` TEXT, `one` TEXT, `two` TEXT, `three` TEXT, `four` TEXT, `type` TEXT, `pic` TEXT, `challenge_num` INTEGER NOT NULL, `favoraite` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash that RoomOpenHelper reads back each time the file is
        // opened.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1723766498c89dd7637ee9428068211e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `QuestionC`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before the tracker and user callbacks run, so those steps can
        // already use the database.
        mDatabase = _db;
        // Prepares change tracking on this connection, so LiveData queries from QuestionDaoC are
        // re-run after writes to QuestionC.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape of QuestionC: the type, the not-null flag and the primary-key position of
        // each column, where 1 is set only for QuestionId.
        final HashMap<String, TableInfo.Column> _columnsQuestionC = new HashMap<String, TableInfo.Column>(11);
        _columnsQuestionC.put("QuestionId", new TableInfo.Column("QuestionId", "INTEGER", true, 1));
        _columnsQuestionC.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsQuestionC.put("curretAnswer", new TableInfo.Column("curretAnswer", "TEXT", false, 0));
        _columnsQuestionC.put("one", new TableInfo.Column("one", "TEXT", false, 0));
        _columnsQuestionC.put("two", new TableInfo.Column("two", "TEXT", false, 0));
        _columnsQuestionC.put("three", new TableInfo.Column("three", "TEXT", false, 0));
        _columnsQuestionC.put("four", new TableInfo.Column("four", "TEXT", false, 0));
        _columnsQuestionC.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsQuestionC.put("pic", new TableInfo.Column("pic", "TEXT", false, 0));
        _columnsQuestionC.put("challenge_num", new TableInfo.Column("challenge_num", "INTEGER", true, 0));
        _columnsQuestionC.put("favoraite", new TableInfo.Column("favoraite", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuestionC = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuestionC = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuestionC = new TableInfo("QuestionC", _columnsQuestionC, _foreignKeysQuestionC, _indicesQuestionC);
        final TableInfo _existingQuestionC = TableInfo.read(_db, "QuestionC");
        // Any difference from the table actually on disk, for example in a copied asset file,
        // stops the open and reports both descriptions.
        if (! _infoQuestionC.equals(_existingQuestionC)) {
          throw new IllegalStateException("Migration didn't properly handle QuestionC(com.quadarel.genius.database.challenges.QuestionC).\n"
                  + " Expected:\n" + _infoQuestionC + "\n"
                  + " Found:\n" + _existingQuestionC);
        }
      }
    }, "1723766498c89dd7637ee9428068211e", "3c8e9f1da7c45a1715042a0e9fd975c7");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only QuestionC is observed; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "QuestionC");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `QuestionC`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction has ended, so the write-ahead log is folded into
      // the file before VACUUM. VACUUM is skipped inside an outer transaction because SQLite
      // refuses to run it there.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public QuestionDaoC questionDao() {
    // Double-checked locking: the lock is taken only while no DAO exists yet, and the second check
    // stops two threads from both building one.
    if (questionDaoC != null) {
      return questionDaoC;
    } else {
      synchronized(this) {
        if(questionDaoC == null) {
          questionDaoC = new QuestionDaoC_Impl(this);
        }
        return questionDaoC;
      }
    }
  }
}
