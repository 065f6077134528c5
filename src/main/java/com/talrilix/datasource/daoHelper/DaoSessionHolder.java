/*
 * Holds one process-wide DAO session. It is opened on first request against a writable database
 * named by DB_NAME, through UpgradeHelper, using the application instance as context.
 */
package com.talrilix.datasource.daoHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talrilix.ComaxApplication;
import com.talrilix.objects.daoObjects.DaoMaster;
import com.talrilix.objects.daoObjects.DaoSession;

public class DaoSessionHolder {
    private static DaoSession mDaoSession;
    private static final String DB_NAME = "comax_tablet1_new";

    private static DaoSession createDaoSession(Context context) {
        // Opening the writable database is what lets the helper create or upgrade the schema
        // before the session is built.
        SQLiteDatabase db = new UpgradeHelper(context, DB_NAME).getWritableDatabase();
        return new DaoMaster(db).newSession();
    }
    /**
     * Synchronized so that concurrent first calls create only one session; later calls return the
     * cached one.
     */
    public  static synchronized DaoSession getDaoSession() {
        if(mDaoSession == null) {
            mDaoSession = createDaoSession(ComaxApplication.getInstance());
        }
        return mDaoSession;
    }
}
