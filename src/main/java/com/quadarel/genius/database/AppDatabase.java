/*
 * Opens one SQLCipher-encrypted Room database of questions, picked by the saved language. On the
 * first getInstance call, each of two bundled asset files is copied into the app's database
 * directory if its target file is missing. The "lng" preference then picks which copy Room opens,
 * and the result is cached in sInstance for later calls. setInstanceToNull drops that cache, so
 * the next getInstance rereads the preference and builds a new instance; data is reached through
 * questionDao.
 */
package com.quadarel.genius.database;

import android.content.Context;
import android.util.Log;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.quadarel.genius.helper.Preferences;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SupportFactory;

/**
 * Version 2 with schema export off; Question is the only entity, so QuestionTable is the only
 * table this database defines.
 */
@Database(entities = Question.class,exportSchema = false,version = 2)
public abstract class    AppDatabase extends RoomDatabase {
    private static String dataBaseName = "QuestionDatabase11";
    private static  AppDatabase sInstance ;
    private static Object lock = new Object();

    /**
     * Both asset copies run whatever the language is, so a later language switch finds its file
     * already present and skips copying.
     */
    public static AppDatabase getInstance(Context context){
        if (sInstance == null) {
             synchronized (lock) {
                if (!context.getDatabasePath("QuestionDatabase13").exists()){
                    copyDatabase(context);
                }
                if (!context.getDatabasePath("QuestionDatabase13en").exists()){
                    copyDatabaseEn(context);
                }
                 // Objects.equals accepts a null preference, so an unset "lng" or any value other
                 // than "EN" falls to the QuestionDatabase13 branch.
                 if (Objects.equals(Preferences.Companion.getPref("lng",context), "EN")) {
                     // The passphrase characters become bytes for SupportFactory, which makes Room
                     // open the file through SQLCipher. The copied asset must already be encrypted
                     // with the same key, or opening it fails.
                     byte[] passphrase = SQLiteDatabase.getBytes("<DATABASE_PASSPHRASE>".toCharArray());
                     final SupportFactory factory = new SupportFactory(passphrase);

                     sInstance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "QuestionDatabase13en")
                             .openHelperFactory(factory).build();
                     Log.i("appDataBase", "getting a database en");
                 }else {
                     byte[] passphrase = SQLiteDatabase.getBytes("<DATABASE_PASSPHRASE>".toCharArray());
                     final SupportFactory factory = new SupportFactory(passphrase);

                     sInstance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "QuestionDatabase13")
                             .openHelperFactory(factory).build();
                     Log.i("appDataBase", "getting a database ar");

                 }

            }
        }
        return sInstance;
    }
    /**
     * Only drops the cached reference; the next getInstance builds a fresh instance from whatever
     * "lng" holds then.
     */
    public static void setInstanceToNull(){
        sInstance = null;
    }
    public abstract QuestionDao questionDao();

    // Copies the bundled question database from the assets to the app's database path.
    public static void copyDatabase(Context context) {

        try {

            InputStream myInput = context.getAssets().open("questions.db");


            String outFileName = context.getDatabasePath("QuestionDatabase13" ).getPath();
            // mkdirs runs first because the databases directory may not exist yet on a fresh
            // install, and FileOutputStream would then fail.
            context.getDatabasePath("QuestionDatabase13").getParentFile().mkdirs();

            OutputStream myOutput = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();

            myOutput.close();
            myInput.close();

        } catch (Exception e) {
            e.printStackTrace();
            // Deleting the partial file makes the existence check in getInstance retry the copy on
            // the next call; the exception is then rethrown unchecked.
            context.getDatabasePath("QuestionDatabase13").delete();
            throw new RuntimeException(e);
        }
    }
    /**
     * Same steps as copyDatabase, for the questions_en2.db asset and the QuestionDatabase13en
     * target.
     */
    public static void copyDatabaseEn(Context context) {

        try {

            InputStream myInput = context.getAssets().open("questions_en2.db");


            String outFileName = context.getDatabasePath("QuestionDatabase13en" ).getPath();
            context.getDatabasePath("QuestionDatabase13en").getParentFile().mkdirs();

            OutputStream myOutput = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();

            myOutput.close();
            myInput.close();

        } catch (Exception e) {
            e.printStackTrace();
            context.getDatabasePath("QuestionDatabase13en").delete();
            throw new RuntimeException(e);
        }
    }

}
