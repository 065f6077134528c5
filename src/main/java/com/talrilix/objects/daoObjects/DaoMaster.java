package com.talrilix.objects.daoObjects;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talrilix.objects.DummyDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs of the catalog cart database.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        CatalogCustomerEntityDao.createTable(db, ifNotExists);
        CatalogStoreEntityDao.createTable(db, ifNotExists);
        ItemCatalogEntityDao.createTable(db, ifNotExists);
        DummyDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // CatalogCustomerEntityDao extends the raw AbstractDao, so its class needs the raw cast here.
        registerDaoClass((Class) CatalogCustomerEntityDao.class);
        registerDaoClass(CatalogStoreEntityDao.class);
        registerDaoClass(ItemCatalogEntityDao.class);
        registerDaoClass(DummyDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables when the database file is first made.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
