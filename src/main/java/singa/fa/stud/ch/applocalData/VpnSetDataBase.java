/*
 * Room database "vpn_set_database", shared as one instance per process and created on first use.
 * It gives access to the two DAOs.
 */
package singa.fa.stud.ch.applocalData;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class VpnSetDataBase extends RoomDatabase {
    private static VpnSetDataBase instance;

    public abstract VpnAppListDao appListDao();

    public abstract AppLinkDao appLinkDao();

    public static synchronized VpnSetDataBase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to an activity.
            // allowMainThreadQueries lets AppFilterTools query on whatever thread calls it, the
            // main thread included.
            instance = Room.databaseBuilder(context.getApplicationContext(), VpnSetDataBase.class, "vpn_set_database")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
