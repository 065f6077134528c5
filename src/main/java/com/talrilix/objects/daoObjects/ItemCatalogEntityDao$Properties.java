package com.talrilix.objects.daoObjects;

import org.greenrobot.greendao.Property;

/**
 * Properties of entity ItemCatalogEntity.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class ItemCatalogEntityDao$Properties {
    /**
     * Each ordinal must equal the column's position in createTable and its cursor offset in
     * readEntity. The column name must match the quoted name there. Id is the primary key and maps
     * to "_id".
     */
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property Code = new Property(1, Long.class, "code", false, "CODE");
    public final static Property StoreCode = new Property(2, Long.class, "storeCode", false, "STORE_CODE");
    public final static Property StoreName = new Property(3, String.class, "storeName", false, "STORE_NAME");
    public final static Property BarCode = new Property(4, Double.class, "barCode", false, "BAR_CODE");
    public final static Property Kod = new Property(5, Double.class, "kod", false, "KOD");
    public final static Property Name = new Property(6, String.class, "name", false, "NAME");
    public final static Property SupplierName = new Property(7, String.class, "supplierName", false, "SUPPLIER_NAME");
    public final static Property SupplierCod = new Property(8, Long.class, "supplierCod", false, "SUPPLIER_COD");
    /**
     * Boolean.TYPE marks the NOT NULL boolean columns, stored as 1 or 0. The same applies to
     * IsStoreLine and NoVat.
     */
    public final static Property SwPic = new Property(9, Boolean.TYPE, "swPic", false, "SW_PIC");
    public final static Property Department = new Property(10, String.class, "department", false, "DEPARTMENT");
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
     * The itemsList query filters on this column to find the items of one catalog store.
     */
    public final static Property CatalogStoreId = new Property(21, Long.class, "catalogStoreId", false, "CATALOG_STORE_ID");
    public final static Property StorePrice = new Property(22, Double.class, "storePrice", false, "STORE_PRICE");
    public final static Property NoVat = new Property(23, Boolean.TYPE, "noVat", false, "NO_VAT");
}
