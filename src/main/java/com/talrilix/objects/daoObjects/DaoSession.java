/*
 * Builds one database session that owns a DAO for each of four entity types. For each type it
 * clones the config from the supplied map and gives the clone an identity scope of the requested
 * type. It then creates the DAO with that config and this session, and registers it under its
 * entity class. clear() empties those identity scopes.
 */
package com.talrilix.objects.daoObjects;

import com.talrilix.objects.Dummy;
import com.talrilix.objects.DummyDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig catalogCustomerEntityDaoConfig;
    private final DaoConfig catalogStoreEntityDaoConfig;
    private final DaoConfig itemCatalogEntityDaoConfig;
    private final DaoConfig dummyDaoConfig;

    private final CatalogCustomerEntityDao catalogCustomerEntityDao;
    private final CatalogStoreEntityDao catalogStoreEntityDao;
    private final ItemCatalogEntityDao itemCatalogEntityDao;
    private final DummyDao dummyDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the config held in the map. If a
        // DAO class is missing from the map, get returns null and the clone call throws
        // NullPointerException.
        catalogCustomerEntityDaoConfig = daoConfigMap.get(CatalogCustomerEntityDao.class).clone();
        catalogCustomerEntityDaoConfig.initIdentityScope(type);

        catalogStoreEntityDaoConfig = daoConfigMap.get(CatalogStoreEntityDao.class).clone();
        catalogStoreEntityDaoConfig.initIdentityScope(type);

        itemCatalogEntityDaoConfig = daoConfigMap.get(ItemCatalogEntityDao.class).clone();
        itemCatalogEntityDaoConfig.initIdentityScope(type);

        dummyDaoConfig = daoConfigMap.get(DummyDao.class).clone();
        dummyDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config is initialized, since each one takes its config
        // and this session.
        catalogCustomerEntityDao = new CatalogCustomerEntityDao(catalogCustomerEntityDaoConfig, this);
        catalogStoreEntityDao = new CatalogStoreEntityDao(catalogStoreEntityDaoConfig, this);
        itemCatalogEntityDao = new ItemCatalogEntityDao(itemCatalogEntityDaoConfig, this);
        dummyDao = new DummyDao(dummyDaoConfig, this);

        // Registering by entity class lets the base session route generic calls for an entity
        // object to the matching DAO.
        registerDao(CatalogCustomerEntity.class, catalogCustomerEntityDao);
        registerDao(CatalogStoreEntity.class, catalogStoreEntityDao);
        registerDao(ItemCatalogEntity.class, itemCatalogEntityDao);
        registerDao(Dummy.class, dummyDao);
    }
    
    public void clear() {
        // Drops only the cached entity instances and leaves database rows untouched. Later loads
        // build fresh objects.
        catalogCustomerEntityDaoConfig.clearIdentityScope();
        catalogStoreEntityDaoConfig.clearIdentityScope();
        itemCatalogEntityDaoConfig.clearIdentityScope();
        dummyDaoConfig.clearIdentityScope();
    }

    public CatalogCustomerEntityDao getCatalogCustomerEntityDao() {
        return catalogCustomerEntityDao;
    }

    public CatalogStoreEntityDao getCatalogStoreEntityDao() {
        return catalogStoreEntityDao;
    }

    public DummyDao getDummyDao() {
        return dummyDao;
    }

    public ItemCatalogEntityDao getItemCatalogEntityDao() {
        return itemCatalogEntityDao;
    }

}
