package com.quadarel.genius.database;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One background thread for database work, shared by the whole app.
 */
public class AppExecutors {
    private static AppExecutors sInstance;
    private final Executor diskIO = Executors.newSingleThreadExecutor();

    public static synchronized AppExecutors getInstance() {
        if (sInstance == null) sInstance = new AppExecutors();
        return sInstance;
    }

    public Executor diskIO() {
        return diskIO;
    }
}
