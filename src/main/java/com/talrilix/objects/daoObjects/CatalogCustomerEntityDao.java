/*
 * Maps CatalogCustomerEntity objects to rows of the CATALOG_CUSTOMER_ENTITY table for greenDAO's
 * AbstractDao. It creates and drops the table, binds entity fields to insert and update
 * statements, builds or refills entities from cursor rows, and writes generated row ids back as
 * keys. Column order is fixed by the Properties ordinals and must agree across createTable, every
 * bindValues variant and every readEntity variant. When the DAO is built with a DaoSession, each
 * entity it attaches receives that session.
 */
package com.talrilix.objects.daoObjects;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CATALOG_CUSTOMER_ENTITY".
 */
public class CatalogCustomerEntityDao extends AbstractDao {

    public static final String TABLENAME = "CATALOG_CUSTOMER_ENTITY";

    /**
     * Properties of entity CatalogCustomerEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal: statements bind it at ordinal+1, and cursors
         * read it at offset+ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CustomerName = new Property(1, String.class, "customerName", false, "CUSTOMER_NAME");
        public final static Property BranchC = new Property(2, String.class, "branchC", false, "BRANCH_C");
        public final static Property CustomerC = new Property(3, Long.class, "customerC", false, "CUSTOMER_C");
    }

    /**
     * Only the two-argument constructor sets this field; with the one-argument constructor,
     * attached entities are handed a null session.
     */
    private DaoSession daoSession;


    public CatalogCustomerEntityDao(DaoConfig config) {
        super(config);
    }
    
    public CatalogCustomerEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    private void attachEntity(CatalogCustomerEntity entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * clearBindings runs first so that a null field binds as SQL NULL instead of keeping a value
     * left over from an earlier row. Each non-null field is bound at its ordinal+1, for example
     * customerC at index 4.
     */
    private static void bindValues(SQLiteStatement stmt, CatalogCustomerEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String customerName = entity.getCustomerName();
        if (customerName != null) {
            stmt.bindString(2, customerName);
        }
 
        String branchC = entity.getBranchC();
        if (branchC != null) {
            stmt.bindString(3, branchC);
        }
 
        Long customerC = entity.getCustomerC();
        if (customerC != null) {
            stmt.bindLong(4, customerC);
        }
    }

    /**
     * Same binding as the SQLiteStatement variant, but written against greenDAO's
     * DatabaseStatement wrapper.
     */
    private static void bindValues(DatabaseStatement stmt, CatalogCustomerEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String customerName = entity.getCustomerName();
        if (customerName != null) {
            stmt.bindString(2, customerName);
        }
 
        String branchC = entity.getBranchC();
        if (branchC != null) {
            stmt.bindString(3, branchC);
        }
 
        Long customerC = entity.getCustomerC();
        if (customerC != null) {
            stmt.bindLong(4, customerC);
        }
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is declared INTEGER PRIMARY KEY, SQLite assigns it on insert when left
        // unbound. That row id is what updateKeyAfterInsert writes back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"CATALOG_CUSTOMER_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CUSTOMER_NAME\" TEXT," + // 1: customerName
                "\"BRANCH_C\" TEXT," + // 2: branchC
                "\"CUSTOMER_C\" INTEGER);"); // 3: customerC
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATALOG_CUSTOMER_ENTITY\"";
        db.execSQL(sql);
    }

    private static Long updateKeyAfterInsert(CatalogCustomerEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** Stores the row id of an inserted entity as its key. */
    @Override
    protected final Object updateKeyAfterInsert(Object o, long rowId) {
        ((CatalogCustomerEntity) o).setId(rowId);
        // The new row id becomes the entity's id and is returned as its key.
        return rowId;
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object o) {
        // The cast fails with ClassCastException if any other type is passed in.
        CatalogCustomerEntity entity = (CatalogCustomerEntity) o;
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String customerName = entity.getCustomerName();
        if (customerName != null) {
            stmt.bindString(2, customerName);
        }
 
        String branchC = entity.getBranchC();
        if (branchC != null) {
            stmt.bindString(3, branchC);
        }
 
        Long customerC = entity.getCustomerC();
        if (customerC != null) {
            stmt.bindLong(4, customerC);
        }
    }

    /** Attaches the entity and hands it the DAO session. */
    @Override
    protected final void attachEntity(Object o) {
        // The session is set after super.attachEntity, so the entity can reach its DAO right after
        // it is loaded or inserted.
        CatalogCustomerEntity entity = (CatalogCustomerEntity) o;
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Object o) {
        CatalogCustomerEntity entity = (CatalogCustomerEntity) o;
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String customerName = entity.getCustomerName();
        if (customerName != null) {
            stmt.bindString(2, customerName);
        }
 
        String branchC = entity.getBranchC();
        if (branchC != null) {
            stmt.bindString(3, branchC);
        }
 
        Long customerC = entity.getCustomerC();
        if (customerC != null) {
            stmt.bindLong(4, customerC);
        }
    }

    /**
     * Returns null for a null entity and also for an entity that has never been inserted.
     */
    public Long getKey(CatalogCustomerEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public Object getKey(Object o) {
        return getKey((CatalogCustomerEntity) o);
    }

    /**
     * Unlike getKey, this method dereferences the entity without a null check. A null id means no
     * row has been assigned yet.
     */
    public boolean hasKey(CatalogCustomerEntity entity) {
        return entity.getId() != null;
    }

    @Override
    public boolean hasKey(Object o) {
        return hasKey((CatalogCustomerEntity) o);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao refill and update existing instances rather than
        // treating entities as read-only.
        return true;
    }
    
    @Override
    public CatalogCustomerEntity readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus their ordinal, so a cursor can carry this table's
        // columns after other columns. With offset 4, id is read at 4 and customerC at 7; any SQL
        // NULL becomes a null field.
        CatalogCustomerEntity entity = new CatalogCustomerEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // customerName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // branchC
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // customerC
        );
        return entity;
    }
     
    /**
     * Refills an existing instance in place, overwriting every field, including setting fields to
     * null for NULL columns.
     */
    public void readEntity(Cursor cursor, CatalogCustomerEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCustomerName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBranchC(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCustomerC(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }

    @Override
    public void readEntity(Cursor cursor, Object o, int offset) {
        readEntity(cursor, (CatalogCustomerEntity) o, offset);
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the given offset, so the key can be checked without
        // building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

}
