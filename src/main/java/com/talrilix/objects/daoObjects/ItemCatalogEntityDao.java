/*
 * Maps ItemCatalogEntity objects to and from rows of the ITEM_CATALOG_ENTITY SQLite table by
 * extending greenDAO's AbstractDao, which calls these hooks during inserts, updates and loads. All
 * per-column code relies on one fixed column order: a column's Property ordinal is its position in
 * createTable, its statement bind index minus one, and its cursor offset. On insert, bindValues
 * fills the statement and updateKeyAfterInsert writes the generated row id back into the entity.
 * On load, readEntity builds or refills an entity and attachEntity hands it the session. A lazily
 * built, cached query lists the items whose CATALOG_STORE_ID matches a given catalog store id.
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
 * DAO for table "ITEM_CATALOG_ENTITY".
*/
public class ItemCatalogEntityDao extends AbstractDao<ItemCatalogEntity, Long> {

    /**
     * The same name is also written literally inside the SQL of createTable and dropTable, so
     * changing it here alone leaves those statements pointing at the old table.
     */
    public static final String TABLENAME = "ITEM_CATALOG_ENTITY";

    /**
     * Properties of entity ItemCatalogEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal and must equal the column's place in
         * createTable and the cursor offset used in readEntity; the true flag marks Id as the
         * primary key, stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code = new Property(1, Long.class, "code", false, "CODE");
        public final static Property StoreCode = new Property(2, Long.class, "storeCode", false, "STORE_CODE");
        public final static Property StoreName = new Property(3, String.class, "storeName", false, "STORE_NAME");
        /**
         * BarCode and Kod are typed Double and stored as REAL columns, so they are bound with
         * bindDouble and read back with getDouble rather than as integers or text.
         */
        public final static Property BarCode = new Property(4, Double.class, "barCode", false, "BAR_CODE");
        public final static Property Kod = new Property(5, Double.class, "kod", false, "KOD");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property SupplierName = new Property(7, String.class, "supplierName", false, "SUPPLIER_NAME");
        public final static Property SupplierCod = new Property(8, Long.class, "supplierCod", false, "SUPPLIER_COD");
        /**
         * Boolean.TYPE marks a primitive boolean, which is why SW_PIC, IS_STORE_LINE and NO_VAT
         * are NOT NULL columns holding 0 or 1 and are bound without a null check.
         */
        public final static Property SwPic = new Property(9, Boolean.TYPE, "swPic", false, "SW_PIC");
        public final static Property Department = new Property(10, String.class, "department", false, "DEPARTMENT");
        /**
         * GROUP is an SQL keyword; createTable quotes every column name, which is what allows this
         * column to be created and queried under that name.
         */
        public final static Property Group = new Property(11, String.class, "group", false, "GROUP");
        public final static Property Balance = new Property(12, Double.class, "balance", false, "BALANCE");
        public final static Property Price = new Property(13, Double.class, "price", false, "PRICE");
        public final static Property SubGroup = new Property(14, String.class, "subGroup", false, "SUB_GROUP");
        public final static Property PicSrc = new Property(15, String.class, "picSrc", false, "PIC_SRC");
        public final static Property AlternateId = new Property(16, String.class, "alternateId", false, "ALTERNATE_ID");
        public final static Property Discount_precent = new Property(17, String.class, "discount_precent", false, "DISCOUNT_PRECENT");
        public final static Property Total_orderDiscount = new Property(18, Double.class, "total_orderDiscount", false, "TOTAL_ORDER_DISCOUNT");
        public final static Property Quantity = new Property(19, Double.class, "quantity", false, "QUANTITY");
        public final static Property IsStoreLine = new Property(20, Boolean.TYPE, "isStoreLine", false, "IS_STORE_LINE");
        /**
         * Foreign-key value matched by _queryCatalogStoreEntity_ItemsList to collect the items
         * belonging to one catalog store.
         */
        public final static Property CatalogStoreId = new Property(21, Long.class, "catalogStoreId", false, "CATALOG_STORE_ID");
        public final static Property StorePrice = new Property(22, Double.class, "storePrice", false, "STORE_PRICE");
        public final static Property NoVat = new Property(23, Boolean.TYPE, "noVat", false, "NO_VAT");
    }

    /**
     * Remains null when the single-argument constructor is used, in which case attachEntity passes
     * null to each loaded entity.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and then reused as a template; each thread gets its own copy through
     * forCurrentThread.
     */
    private Query<ItemCatalogEntity> catalogStoreEntity_ItemsListQuery;

    /**
     * Creates a DAO without a session, so entities it attaches receive a null session.
     */
    public ItemCatalogEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ItemCatalogEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space keeps the concatenation valid, e.g. true yields CREATE TABLE IF NOT
        // EXISTS "ITEM_CATALOG_ENTITY" (...).
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY makes the id an alias of SQLite's rowid, so a row inserted
        // with a null id is given a new value automatically; only the three boolean columns are
        // NOT NULL, and every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ITEM_CATALOG_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CODE\" INTEGER," + // 1: code
                "\"STORE_CODE\" INTEGER," + // 2: storeCode
                "\"STORE_NAME\" TEXT," + // 3: storeName
                "\"BAR_CODE\" REAL," + // 4: barCode
                "\"KOD\" REAL," + // 5: kod
                "\"NAME\" TEXT," + // 6: name
                "\"SUPPLIER_NAME\" TEXT," + // 7: supplierName
                "\"SUPPLIER_COD\" INTEGER," + // 8: supplierCod
                "\"SW_PIC\" INTEGER NOT NULL ," + // 9: swPic
                "\"DEPARTMENT\" TEXT," + // 10: department
                "\"GROUP\" TEXT," + // 11: group
                "\"BALANCE\" REAL," + // 12: balance
                "\"PRICE\" REAL," + // 13: price
                "\"SUB_GROUP\" TEXT," + // 14: subGroup
                "\"PIC_SRC\" TEXT," + // 15: picSrc
                "\"ALTERNATE_ID\" TEXT," + // 16: alternateId
                "\"DISCOUNT_PRECENT\" TEXT," + // 17: discount_precent
                "\"TOTAL_ORDER_DISCOUNT\" REAL," + // 18: total_orderDiscount
                "\"QUANTITY\" REAL," + // 19: quantity
                "\"IS_STORE_LINE\" INTEGER NOT NULL ," + // 20: isStoreLine
                "\"CATALOG_STORE_ID\" INTEGER," + // 21: catalogStoreId
                "\"STORE_PRICE\" REAL," + // 22: storePrice
                "\"NO_VAT\" INTEGER NOT NULL );"); // 23: noVat
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this yields DROP TABLE IF EXISTS "ITEM_CATALOG_ENTITY", which does
        // not fail when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ITEM_CATALOG_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ItemCatalogEntity entity) {
        // Compiled statements can be reused across entities, and null fields below are skipped
        // rather than bound; clearing first resets every parameter to NULL so no value from a
        // previous entity survives.
        stmt.clearBindings();
 
        // Bind indexes are one-based, one above the Property ordinal; a null id stays unbound and
        // therefore NULL, which lets SQLite assign the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long code = entity.getCode();
        if (code != null) {
            stmt.bindLong(2, code);
        }
 
        Long storeCode = entity.getStoreCode();
        if (storeCode != null) {
            stmt.bindLong(3, storeCode);
        }
 
        String storeName = entity.getStoreName();
        if (storeName != null) {
            stmt.bindString(4, storeName);
        }
 
        Double barCode = entity.getBarCode();
        if (barCode != null) {
            stmt.bindDouble(5, barCode);
        }
 
        Double kod = entity.getKod();
        if (kod != null) {
            stmt.bindDouble(6, kod);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String supplierName = entity.getSupplierName();
        if (supplierName != null) {
            stmt.bindString(8, supplierName);
        }
 
        Long supplierCod = entity.getSupplierCod();
        if (supplierCod != null) {
            stmt.bindLong(9, supplierCod);
        }
        // Booleans are always bound, as 1 for true and 0 for false, since the column is NOT NULL
        // and the getter returns a primitive.
        stmt.bindLong(10, entity.getSwPic() ? 1L: 0L);
 
        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(11, department);
        }
 
        String group = entity.getGroup();
        if (group != null) {
            stmt.bindString(12, group);
        }
 
        Double balance = entity.getBalance();
        if (balance != null) {
            stmt.bindDouble(13, balance);
        }
 
        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(14, price);
        }
 
        String subGroup = entity.getSubGroup();
        if (subGroup != null) {
            stmt.bindString(15, subGroup);
        }
 
        String picSrc = entity.getPicSrc();
        if (picSrc != null) {
            stmt.bindString(16, picSrc);
        }
 
        String alternateId = entity.getAlternateId();
        if (alternateId != null) {
            stmt.bindString(17, alternateId);
        }
 
        String discount_precent = entity.getDiscount_precent();
        if (discount_precent != null) {
            stmt.bindString(18, discount_precent);
        }
 
        Double total_orderDiscount = entity.getTotal_orderDiscount();
        if (total_orderDiscount != null) {
            stmt.bindDouble(19, total_orderDiscount);
        }
 
        Double quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindDouble(20, quantity);
        }
        // Bind index 21 is ordinal 20; an unbound or misplaced value here would violate the NOT
        // NULL constraint on IS_STORE_LINE.
        stmt.bindLong(21, entity.getIsStoreLine() ? 1L: 0L);
 
        Long catalogStoreId = entity.getCatalogStoreId();
        if (catalogStoreId != null) {
            stmt.bindLong(22, catalogStoreId);
        }
 
        Double storePrice = entity.getStorePrice();
        if (storePrice != null) {
            stmt.bindDouble(23, storePrice);
        }
        // Index 24 is the last column, so a statement binds exactly 24 parameters for this entity.
        stmt.bindLong(24, entity.getNoVat() ? 1L: 0L);
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's own SQLiteStatement; both overloads
     * must keep the same indexes and null handling or rows would differ depending on which
     * statement type greenDAO uses.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ItemCatalogEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long code = entity.getCode();
        if (code != null) {
            stmt.bindLong(2, code);
        }
 
        Long storeCode = entity.getStoreCode();
        if (storeCode != null) {
            stmt.bindLong(3, storeCode);
        }
 
        String storeName = entity.getStoreName();
        if (storeName != null) {
            stmt.bindString(4, storeName);
        }
 
        Double barCode = entity.getBarCode();
        if (barCode != null) {
            stmt.bindDouble(5, barCode);
        }
 
        Double kod = entity.getKod();
        if (kod != null) {
            stmt.bindDouble(6, kod);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String supplierName = entity.getSupplierName();
        if (supplierName != null) {
            stmt.bindString(8, supplierName);
        }
 
        Long supplierCod = entity.getSupplierCod();
        if (supplierCod != null) {
            stmt.bindLong(9, supplierCod);
        }
        stmt.bindLong(10, entity.getSwPic() ? 1L: 0L);
 
        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(11, department);
        }
 
        String group = entity.getGroup();
        if (group != null) {
            stmt.bindString(12, group);
        }
 
        Double balance = entity.getBalance();
        if (balance != null) {
            stmt.bindDouble(13, balance);
        }
 
        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(14, price);
        }
 
        String subGroup = entity.getSubGroup();
        if (subGroup != null) {
            stmt.bindString(15, subGroup);
        }
 
        String picSrc = entity.getPicSrc();
        if (picSrc != null) {
            stmt.bindString(16, picSrc);
        }
 
        String alternateId = entity.getAlternateId();
        if (alternateId != null) {
            stmt.bindString(17, alternateId);
        }
 
        String discount_precent = entity.getDiscount_precent();
        if (discount_precent != null) {
            stmt.bindString(18, discount_precent);
        }
 
        Double total_orderDiscount = entity.getTotal_orderDiscount();
        if (total_orderDiscount != null) {
            stmt.bindDouble(19, total_orderDiscount);
        }
 
        Double quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindDouble(20, quantity);
        }
        stmt.bindLong(21, entity.getIsStoreLine() ? 1L: 0L);
 
        Long catalogStoreId = entity.getCatalogStoreId();
        if (catalogStoreId != null) {
            stmt.bindLong(22, catalogStoreId);
        }
 
        Double storePrice = entity.getStorePrice();
        if (storePrice != null) {
            stmt.bindDouble(23, storePrice);
        }
        stmt.bindLong(24, entity.getNoVat() ? 1L: 0L);
    }

    @Override
    protected final void attachEntity(ItemCatalogEntity entity) {
        // Runs the base registration first, then gives the entity the session it needs to resolve
        // its relations; with a null session the entity cannot use it.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read from a cursor whose columns for this entity start later,
        // such as a joined query; a NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ItemCatalogEntity readEntity(Cursor cursor, int offset) {
        // Arguments must follow the entity constructor's order, which matches the column ordinals;
        // nullable columns become null via isNull, while boolean columns are read with getShort
        // and compared to zero, so a stored 1 becomes true.
        ItemCatalogEntity entity = new ItemCatalogEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // code
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // storeCode
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // storeName
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // barCode
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // kod
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // supplierName
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // supplierCod
            cursor.getShort(offset + 9) != 0, // swPic
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // department
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // group
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // balance
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // price
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // subGroup
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // picSrc
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // alternateId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // discount_precent
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18), // total_orderDiscount
            cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19), // quantity
            cursor.getShort(offset + 20) != 0, // isStoreLine
            cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21), // catalogStoreId
            cursor.isNull(offset + 22) ? null : cursor.getDouble(offset + 22), // storePrice
            cursor.getShort(offset + 23) != 0 // noVat
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ItemCatalogEntity entity, int offset) {
        // Refills an existing instance in place instead of allocating one, using the same offsets
        // and null handling as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStoreCode(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setStoreName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBarCode(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setKod(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSupplierName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSupplierCod(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setSwPic(cursor.getShort(offset + 9) != 0);
        entity.setDepartment(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setGroup(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setBalance(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setPrice(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setSubGroup(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPicSrc(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAlternateId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDiscount_precent(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setTotal_orderDiscount(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setQuantity(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        entity.setIsStoreLine(cursor.getShort(offset + 20) != 0);
        entity.setCatalogStoreId(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.setStorePrice(cursor.isNull(offset + 22) ? null : cursor.getDouble(offset + 22));
        // The NOT NULL boolean columns skip the isNull check; a stored 0 gives false and any
        // non-zero value gives true.
        entity.setNoVat(cursor.getShort(offset + 23) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ItemCatalogEntity entity, long rowId) {
        // Because _id aliases the rowid, the row id returned by the insert is the primary key;
        // e.g. inserting with a null id that SQLite numbers 42 sets the entity's id to 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ItemCatalogEntity entity) {
        // Accepts a null entity and returns null for it instead of dereferencing it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ItemCatalogEntity entity) {
        // Unlike getKey this dereferences the entity directly, so callers must pass a non-null
        // entity; a null id means the row has not been inserted yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true allows the base class to run updates for this entity type.
        return true;
    }
    
    /** Internal query to resolve the "itemsList" to-many relationship of CatalogStoreEntity. */
    public List<ItemCatalogEntity> _queryCatalogStoreEntity_ItemsList(Long catalogStoreId) {
        // Locking covers only the lazy build, so two threads cannot both create and assign the
        // cached query; later calls skip the block's work once the field is set.
        synchronized (this) {
            if (catalogStoreEntity_ItemsListQuery == null) {
                QueryBuilder<ItemCatalogEntity> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0 as a placeholder, which setParameter fills in on
                // each call.
                queryBuilder.where(Properties.CatalogStoreId.eq(null));
                catalogStoreEntity_ItemsListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by the calling thread, so setting the parameter
        // does not disturb another thread running the same template.
        Query<ItemCatalogEntity> query = catalogStoreEntity_ItemsListQuery.forCurrentThread();
        // Parameter 0 is the only condition, so the result holds the rows whose CATALOG_STORE_ID
        // equals the given id.
        query.setParameter(0, catalogStoreId);
        // Executes the query and loads every matching row into entities through readEntity and
        // attachEntity.
        return query.list();
    }

}
