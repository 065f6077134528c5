/*
 * Maps Dummy entities to the one-column DUMMY table for greenDAO. createTable builds the table,
 * bindValues fills insert and update statements from an entity, and the readKey and readEntity
 * methods turn a cursor row back into an entity. The only column, _id, is the primary key, at
 * cursor offset 0 and bind index 1. After an insert, updateKeyAfterInsert gives the entity its new
 * row id.
 */
package com.talrilix.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.talrilix.objects.daoObjects.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DUMMY".
 */
public class DummyDao extends AbstractDao<Dummy, Long> {

    public static final String TABLENAME = "DUMMY";

    /**
     * Properties of entity Dummy.<br/>
     * Can be used for QueryBuilder and for referencing column names. DaoConfig reads this class
     * by reflection to find the columns and the primary key.
     */
    public static class Properties {
        /**
         * Ordinal 0 matches the column read at offset + 0 below, and true marks it as the primary
         * key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public DummyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, calling this on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DUMMY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Dummy entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so SQLite gets NULL and, the column being INTEGER
        // PRIMARY KEY, picks the next row id itself.
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Dummy entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin; a NULL _id reads as null,
        // not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Dummy readEntity(Cursor cursor, int offset) {
        Dummy entity = new Dummy( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Dummy entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected final Long updateKeyAfterInsert(Dummy entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Dummy entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Dummy entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
