/*
 * Builds the SDK's Room database on the first request, with double-checked locking so that threads
 * calling at the same time share one instance built from the application context.
 */
package io.teldano.hq_core.main;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import io.teldano.hq_core.Props;
import io.teldano.hq_core.interfaces.SiloDao;

/**
 * Holds the SDK's one Room database; Room finds its implementation, DB_AppDatabase_Impl, by name.
 */
public class DB {
    /**
     * Volatile, so a thread that reads it outside the lock sees a fully built database;
     * HQApi.logEvent reads this field directly and never calls getInstance.
     */
    static volatile AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        AppDatabase result = instance;
        if (result == null) {
            synchronized (DB.class) {
                result = instance;
                if (result == null) {
                    result = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, Props.DB_NAME).build();
                    instance = result;
                }
            }
        }
        return result;
    }

    public abstract static class AppDatabase extends RoomDatabase {
        abstract SiloDao siloDao();
    }
}
