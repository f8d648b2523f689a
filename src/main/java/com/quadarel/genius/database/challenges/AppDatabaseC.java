package com.quadarel.genius.database.challenges;

import android.content.Context;
import android.util.Log;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@Database(entities = QuestionC.class,version = 1,exportSchema = false)
public abstract class AppDatabaseC extends RoomDatabase {

    //Name of the bundled database asset
    private static String dataBaseName ="QuestionDatabaseCh";
    //Object used for synchronization
    private static Object lock = new Object();

    private static AppDatabaseC sInstance;

    /**
     * Returns the one shared instance. On first use it copies the bundled database into the app's
     * database path, so Room opens a file that already holds the questions instead of creating an
     * empty one.
     */
    public static AppDatabaseC getInstance(Context context){
        if ( sInstance==null){
            synchronized (lock){
           //Checking  if the database is created or not
                if (!context.getDatabasePath("QuestionDatabaseCh2").exists()){
                    //Copying database to the device
                    copyDatabase(context);
                }
                // Must use the same file name that copyDatabase writes to. The asset name differs
                // from the on-device name.
                sInstance = Room.databaseBuilder(context.getApplicationContext(),AppDatabaseC.class,"QuestionDatabaseCh2").build();
            }
        }
        Log.i("appDataBase","getting a database Ch");
        return sInstance;
    }

    /**
     * Copies the asset in 1024-byte chunks, making the databases folder first. A failed copy
     * removes the partial file and throws, so Room never opens it and the next start copies again.
     */
    public static void copyDatabase(Context context)
    {
        try
        {
            InputStream myInput = context.getAssets().open(dataBaseName+".db");
            String outputFileName = context.getDatabasePath("QuestionDatabaseCh2").getPath();
            context.getDatabasePath("QuestionDatabaseCh2").getParentFile().mkdirs();
            OutputStream myOutput = new FileOutputStream(outputFileName);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (Exception e) {
            e.printStackTrace();
            context.getDatabasePath("QuestionDatabaseCh2").delete();
            throw new RuntimeException(e);
        }

    }

    public abstract QuestionDaoC questionDao();

}
