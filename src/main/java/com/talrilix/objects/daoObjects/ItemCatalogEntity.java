/*
 * Holds one item's catalog data, such as codes, names, store, supplier, price, balance, quantity
 * and discount fields, and can act on its own database row once attached. Values come in either
 * from a CatalogItem or through the all-field constructor. __setDaoSession stores the session and
 * looks up its ItemCatalogEntityDao, and delete, refresh and update forward to that DAO. Those
 * three calls therefore work only after a session has been set.
 */
package com.talrilix.objects.daoObjects;

import com.talrilix.objects.CatalogItem;

import org.greenrobot.greendao.DaoException;

public class ItemCatalogEntity
{
    private Long id;
    /**
     * Every field other than id starts as null, false, or 0.0 for total_orderDiscount. These
     * defaults are what an instance keeps for any field its constructor does not assign.
     */
    private Long code = null;
    private Long storeCode = null;
    private String storeName = null;
    private Double barCode = null;
    private Double kod = null;
    private String name = null;
    private String supplierName = null;
    private Long supplierCod = null;
    private boolean swPic = false;
    private String department = null;
    private String group = null;
    private Double balance = null;
    private Double price = null;
    private String subGroup = null;
    private String picSrc = null;
    private String alternateId = null;
    private String discount_precent = null;
    /**
     * Starts at 0.0 rather than null, so instances from the no-argument or CatalogItem constructor
     * read a zero total discount.
     */
    private Double total_orderDiscount = 0.0;
    private Double quantity = null;
    private boolean isStoreLine = false;
    private Long catalogStoreId;
    private Double storePrice = null;
    private boolean noVat;

    public ItemCatalogEntity() {
    }

    /**
     * Copies fifteen fields from the item. id, storeCode, storeName, discount_precent,
     * isStoreLine, catalogStoreId, storePrice and noVat keep their defaults, and
     * total_orderDiscount stays 0.0, so callers must set these separately when needed. A null item
     * throws NullPointerException at the first getter.
     */
    public ItemCatalogEntity(CatalogItem item)
    {
        this.code = item.getCode();
        this.barCode = item.getBarCode();
        this.kod = item.getKod();
        this.name = item.getName();
        this.supplierName = item.getSupplierName();
        this.supplierCod = item.getSupplierCod();
        this.swPic = item.isSwPic();
        this.department = item.getDepartment();
        this.group = item.getGroup();
        this.balance = item.getBalance();
        this.price = item.getPrice();
        this.subGroup = item.getSubGroup();
        this.picSrc = item.getPicSrc();
        this.alternateId = item.getAlternateId();
        this.quantity = item.getQuantity();
    }

    /**
     * Assigns all twenty-four fields directly, including id. A null total_orderDiscount passed
     * here replaces the 0.0 default.
     */
    public ItemCatalogEntity(Long id, Long code, Long storeCode, String storeName,
            Double barCode, Double kod, String name, String supplierName, Long supplierCod,
            boolean swPic, String department, String group, Double balance, Double price,
            String subGroup, String picSrc, String alternateId, String discount_precent,
            Double total_orderDiscount, Double quantity, boolean isStoreLine, Long catalogStoreId,
            Double storePrice, boolean noVat) {
        this.id = id;
        this.code = code;
        this.storeCode = storeCode;
        this.storeName = storeName;
        this.barCode = barCode;
        this.kod = kod;
        this.name = name;
        this.supplierName = supplierName;
        this.supplierCod = supplierCod;
        this.swPic = swPic;
        this.department = department;
        this.group = group;
        this.balance = balance;
        this.price = price;
        this.subGroup = subGroup;
        this.picSrc = picSrc;
        this.alternateId = alternateId;
        this.discount_precent = discount_precent;
        this.total_orderDiscount = total_orderDiscount;
        this.quantity = quantity;
        this.isStoreLine = isStoreLine;
        this.catalogStoreId = catalogStoreId;
        this.storePrice = storePrice;
        this.noVat = noVat;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCode() {
        return code;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public String getAlternateId() {
        return alternateId;
    }

    public void setAlternateId(String alternateId) {
        this.alternateId = alternateId;
    }

    public String getDiscount_precent() {
        return discount_precent;
    }

    public void setDiscount_precent(String discount_precent) {
        this.discount_precent = discount_precent;
    }

    public Double getTotal_orderDiscount() {
        return total_orderDiscount;
    }

    public void setTotal_orderDiscount(Double total_orderDiscount) {
        this.total_orderDiscount = total_orderDiscount;
    }

    public String getPicSrc() {
        return picSrc;
    }

    public void setPicSrc(String picSrc) {
        this.picSrc = picSrc;
    }

    public String getSubGroup() {
        return subGroup;
    }

    public void setSubGroup(String subGroup) {
        this.subGroup = subGroup;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public boolean getSwPic() {
        return swPic;
    }

    public void setSwPic(boolean swPic) {
        this.swPic = swPic;
    }

    public Long getSupplierCod() {
        return supplierCod;
    }

    public void setSupplierCod(Long supplierCod) {
        this.supplierCod = supplierCod;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public Double getKod() {
        return kod;
    }

    public void setKod(Double kod) {
        this.kod = kod;
    }

    public Double getBarCode() {
        return barCode;
    }

    public void setBarCode(Double barCode) {
        this.barCode = barCode;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public Long getStoreCode() {
        return this.storeCode;
    }

    public void setStoreCode(Long storeCode) {
        this.storeCode = storeCode;
    }

    public Double getQuantity()
    {
        return this.quantity;
    }

    public void setQuantity(Double quantity)
    {
        this.quantity = quantity;
    }

    public boolean getIsStoreLine()
    {
        return this.isStoreLine;
    }

    public void setIsStoreLine(boolean isStoreLine)
    {
        this.isStoreLine = isStoreLine;
    }

    public Long getCatalogStoreId() {
        return catalogStoreId;
    }

    public void setCatalogStoreId(Long catalogStoreId) {
        this.catalogStoreId = catalogStoreId;
    }

    public Double getStorePrice() {
        return this.storePrice;
    }

    public void setStorePrice(Double storePrice) {
        this.storePrice = storePrice;
    }

    public boolean getNoVat() {
        return this.noVat;
    }
    public void setNoVat(boolean noVat) {
        this.noVat = noVat;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null, and delete, refresh and update
        // then throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getItemCatalogEntityDao() : null;
    }

    /**
    * Convenient call for {@link AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        // Fails with a DaoException naming the cause when no session was set, rather than a
        // NullPointerException on the DAO call.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
    * Convenient call for {@link AbstractDao#refresh(Object)}.
    * Entity must attached to an entity context.
    */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads this entity's fields from its row through the DAO, so unsaved changes to the
        // fields are replaced.
        myDao.refresh(this);
    }

    /**
    * Convenient call for {@link AbstractDao#update(Object)}.
    * Entity must attached to an entity context.
    */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes the current field values back through the DAO, which finds the row by this
        // entity's key.
        myDao.update(this);
    }

    /**
     * Both this and myDao are transient, so Java serialization skips them. A deserialized instance
     * is therefore detached until __setDaoSession is called again.
     */
    private transient DaoSession daoSession;


    private transient ItemCatalogEntityDao myDao;

}
