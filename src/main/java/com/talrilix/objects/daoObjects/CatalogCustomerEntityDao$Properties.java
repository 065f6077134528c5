package com.talrilix.objects.daoObjects;

import org.greenrobot.greendao.Property;

/**
 * Properties of entity CatalogCustomerEntity.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class CatalogCustomerEntityDao$Properties {
    /**
     * Ordinals must match the column order in createTable; only Id is the primary key, stored in
     * column _id.
     */
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property CustomerName = new Property(1, String.class, "customerName", false, "CUSTOMER_NAME");
    public final static Property BranchC = new Property(2, String.class, "branchC", false, "BRANCH_C");
    public final static Property CustomerC = new Property(3, Long.class, "customerC", false, "CUSTOMER_C");
}
