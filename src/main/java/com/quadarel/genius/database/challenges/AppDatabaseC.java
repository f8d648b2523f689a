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

    private static AppDatabaseC sInstance3;

    /**
     * Returns the one shared instance. On first use it copies the bundled database into the app's
     * database path, so Room opens a file that already holds the questions instead of creating an
     * empty one.
     */
    public static AppDatabaseC getInstance(Context context){
        if ( sInstance3==null){
            synchronized (lock){
           //Checking  if the database is created or not
                if (!context.getDatabasePath("QuestionDatabaseCh2").exists()){
                    //Copying database to the device
                    copyDatabase(context);
                }
                // Must use the same file name that copyDatabase writes to. The asset name differs
                // from the on-device name.
                sInstance3 = Room.databaseBuilder(context.getApplicationContext(),AppDatabaseC.class,"QuestionDatabaseCh2").build();
            }
        }
        Log.i("appDataBase","getting a database Ch");
        return sInstance3;
    }

    /**
     * Copies the asset in 1024-byte chunks. Any exception is only printed, so a caller cannot tell
     * a failed copy from a successful one.
     */
    public static void copyDatabase(Context context)
    {
        try
        {
            InputStream myInput = context.getAssets().open(dataBaseName+".db");
            String outputFileName = context.getDatabasePath("QuestionDatabaseCh2").getPath();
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
        }

    }

    public abstract QuestionDaoC questionDao();

}
