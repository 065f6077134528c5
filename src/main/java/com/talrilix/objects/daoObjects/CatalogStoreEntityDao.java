/*
 * Maps CatalogStoreEntity objects to rows of the CATALOG_STORE_ENTITY table for greenDAO. Four
 * things share one twelve-column order: the Properties ordinals, the columns in createTable, the
 * 1-based bind indices in bindValues and the cursor offsets in readEntity. A column change must be
 * made in all four together. AbstractDao calls bindValues for writes, readKey and readEntity when
 * loading, updateKeyAfterInsert after an insert and attachEntity to hand the session to loaded
 * entities. A cached query returns the rows that carry a given customer id.
 */
package com.talrilix.objects.daoObjects;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "CATALOG_STORE_ENTITY".
*/
public class CatalogStoreEntityDao extends AbstractDao<CatalogStoreEntity, Long> {

    /**
     * The same name is also written out literally in the CREATE and DROP statements below, so a
     * rename has to change those strings too.
     */
    public static final String TABLENAME = "CATALOG_STORE_ENTITY";

    /**
     * Properties of entity CatalogStoreEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The third argument marks ordinal 0 as the primary key, stored in _id. readEntity reads
         * each property at offset plus its ordinal, so ordinals must match the createTable column
         * order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code = new Property(1, Long.class, "code", false, "CODE");
        public final static Property Kod = new Property(2, String.class, "kod", false, "KOD");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Quantity = new Property(4, Double.class, "quantity", false, "QUANTITY");
        public final static Property Balance = new Property(5, Double.class, "balance", false, "BALANCE");
        /**
         * IsModifyed and NoVat are primitive booleans, so their columns are NOT NULL and both are
         * bound on every write, as 1 or 0.
         */
        public final static Property IsModifyed = new Property(6, boolean.class, "isModifyed", false, "IS_MODIFYED");
        public final static Property CustomerId = new Property(7, Long.class, "customerId", false, "CUSTOMER_ID");
        public final static Property CustomerCode = new Property(8, Long.class, "customerCode", false, "CUSTOMER_CODE");
        public final static Property ItemCode = new Property(9, Long.class, "itemCode", false, "ITEM_CODE");
        public final static Property Price = new Property(10, Double.class, "price", false, "PRICE");
        public final static Property NoVat = new Property(11, boolean.class, "noVat", false, "NO_VAT");
    }

    /**
     * Null when the single-argument constructor was used, in which case attachEntity hands null to
     * every entity.
     */
    private DaoSession daoSession;

    /**
     * Built on the first relationship lookup and reused afterwards. The build is guarded by this
     * object's monitor.
     */
    private Query<CatalogStoreEntity> catalogCustomerEntity_StoreListQuery;

    public CatalogStoreEntityDao(DaoConfig config) {
        super(config);
    }
    
    public CatalogStoreEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY, SQLite treats it as the rowid, so an insert with id
        // unbound gets a new id assigned by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"CATALOG_STORE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CODE\" INTEGER," + // 1: code
                "\"KOD\" TEXT," + // 2: kod
                "\"NAME\" TEXT," + // 3: name
                "\"QUANTITY\" REAL," + // 4: quantity
                "\"BALANCE\" REAL," + // 5: balance
                "\"IS_MODIFYED\" INTEGER NOT NULL ," + // 6: isModifyed
                "\"CUSTOMER_ID\" INTEGER," + // 7: customerId
                "\"CUSTOMER_CODE\" INTEGER," + // 8: customerCode
                "\"ITEM_CODE\" INTEGER," + // 9: itemCode
                "\"PRICE\" REAL," + // 10: price
                "\"NO_VAT\" INTEGER NOT NULL );"); // 11: noVat
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS keeps a drop of a missing table from raising an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATALOG_STORE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CatalogStoreEntity entity) {
        // The statement is reused, and a null field is simply left unbound, so without this call
        // it would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        // SQL parameters are 1-based, so property ordinal n binds at index n+1. For example, id
        // with ordinal 0 binds at 1 and noVat with ordinal 11 binds at 12.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long code = entity.getCode();
        if (code != null) {
            stmt.bindLong(2, code);
        }
 
        String kod = entity.getKod();
        if (kod != null) {
            stmt.bindString(3, kod);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        Double quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindDouble(5, quantity);
        }
 
        Double balance = entity.getBalance();
        if (balance != null) {
            stmt.bindDouble(6, balance);
        }
        // True is stored as 1 and false as 0. readEntity turns any non-zero value back into true.
        stmt.bindLong(7, entity.getIsModifyed() ? 1L: 0L);
 
        Long customerId = entity.getCustomerId();
        if (customerId != null) {
            stmt.bindLong(8, customerId);
        }
 
        Long customerCode = entity.getCustomerCode();
        if (customerCode != null) {
            stmt.bindLong(9, customerCode);
        }
 
        Long itemCode = entity.getItemCode();
        if (itemCode != null) {
            stmt.bindLong(10, itemCode);
        }
 
        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(11, price);
        }
        stmt.bindLong(12, entity.getNoVat() ? 1L: 0L);
    }

    /**
     * Binds exactly like the DatabaseStatement overload but on the raw Android statement, so both
     * must keep the same index order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CatalogStoreEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long code = entity.getCode();
        if (code != null) {
            stmt.bindLong(2, code);
        }
 
        String kod = entity.getKod();
        if (kod != null) {
            stmt.bindString(3, kod);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        Double quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindDouble(5, quantity);
        }
 
        Double balance = entity.getBalance();
        if (balance != null) {
            stmt.bindDouble(6, balance);
        }
        stmt.bindLong(7, entity.getIsModifyed() ? 1L: 0L);
 
        Long customerId = entity.getCustomerId();
        if (customerId != null) {
            stmt.bindLong(8, customerId);
        }
 
        Long customerCode = entity.getCustomerCode();
        if (customerCode != null) {
            stmt.bindLong(9, customerCode);
        }
 
        Long itemCode = entity.getItemCode();
        if (itemCode != null) {
            stmt.bindLong(10, itemCode);
        }
 
        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(11, price);
        }
        stmt.bindLong(12, entity.getNoVat() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset lets this entity's columns start mid-cursor. With offset 12 the key is read from
        // column 12.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CatalogStoreEntity readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, so SQL NULL becomes a Java null
        // rather than 0. With offset 0, name comes from column 3 and noVat from column 11.
        CatalogStoreEntity entity = new CatalogStoreEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // code
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // kod
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // quantity
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // balance
            cursor.getShort(offset + 6) != 0, // isModifyed
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // customerId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // customerCode
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // itemCode
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // price
            cursor.getShort(offset + 11) != 0 // noVat
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CatalogStoreEntity entity, int offset) {
        // Overwrites every field of an existing instance using the same offsets. A NULL column
        // sets the field to null rather than leaving the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setKod(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setQuantity(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setBalance(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setIsModifyed(cursor.getShort(offset + 6) != 0);
        entity.setCustomerId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setCustomerCode(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setItemCode(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setPrice(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setNoVat(cursor.getShort(offset + 11) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CatalogStoreEntity entity, long rowId) {
        // The row id returned by the insert becomes the entity's id. Since _id is the rowid, the
        // two are the same value.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CatalogStoreEntity entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final void attachEntity(CatalogStoreEntity entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(CatalogStoreEntity entity) {
        // Only a null id means "no key". An id of 0 still counts as a key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "store" to-many relationship of CatalogCustomerEntity. */
    public List<CatalogStoreEntity> _queryCatalogCustomerEntity_StoreList(Long customerId) {
        // Locking only the lazy build stops two threads from both creating the shared query.
        synchronized (this) {
            if (catalogCustomerEntity_StoreListQuery == null) {
                QueryBuilder<CatalogStoreEntity> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CustomerId.eq(null));
                catalogCustomerEntity_StoreListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setting the parameter here does not
        // disturb other threads using the cached query.
        Query<CatalogStoreEntity> query = catalogCustomerEntity_StoreListQuery.forCurrentThread();
        // Parameter 0 is the value compared with CUSTOMER_ID, so the list holds the rows whose
        // customerId equals the argument.
        query.setParameter(0, customerId);
        return query.list();
    }

}
