/*
 * Holds one store's code, name, balance and price for a given item code. It is built either from a
 * JSON object or from stored column values. Once a DaoSession is attached through __setDaoSession,
 * the entity can delete, refresh or update itself through its DAO and lazily load its related
 * ItemCatalogEntity list. A detached entity throws DaoException for each of these calls.
 */
package com.talrilix.objects.daoObjects;

import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogStoreEntity {

    private Long id;
    /**
     * code is numeric while kod is kept as text, and the JSON constructor fills them from
     * different keys.
     */
    private Long code = null;
    private String kod = null;
    private String name = null;
    private Double quantity = null;
    private Double balance = null;
    private boolean isModifyed = false;
    private Long customerId;
    private Long customerCode;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CatalogStoreEntityDao myDao;

    private Long itemCode = null;

    /**
     * Cache filled by getItemsList on first access; null means it has not been loaded yet or was
     * reset.
     */
    private List<ItemCatalogEntity> itemsList;
    private Double price = null;
    private boolean noVat;

    public CatalogStoreEntity() {
    }

    /**
     * Takes every persisted field. daoSession, myDao and itemsList stay unset until the entity is
     * attached and the list is read.
     */
    public CatalogStoreEntity(Long id, Long code, String kod, String name, Double quantity, Double balance,
                              boolean isModifyed, Long customerId, Long customerCode, Long itemCode, Double price,
                              boolean noVat) {
        this.id = id;
        this.code = code;
        this.kod = kod;
        this.name = name;
        this.quantity = quantity;
        this.balance = balance;
        this.isModifyed = isModifyed;
        this.customerId = customerId;
        this.customerCode = customerCode;
        this.itemCode = itemCode;
        this.price = price;
        this.noVat = noVat;
    }

    /**
     * The setters run in order, and a JSONException only prints its stack trace. Fields set before
     * the failing key keep their values and the rest stay at their defaults. For example, with
     * "Mhr" missing, code, name, kod and balance are set, but price and itemCode stay null and
     * noVat stays false. A non-numeric "StoreC" throws NumberFormatException, which this catch
     * does not handle.
     */
    public CatalogStoreEntity(JSONObject object, Long itemCode) {
        try {
            this.setCode(Long.valueOf(object.getString("StoreC")));
            this.setName(object.getString("StoreNm"));
            this.setKod(object.getString("StoreKod"));
            this.setBalance(object.getDouble("CmtBalance"));
            this.setPrice(object.getDouble("Mhr"));
            this.setItemCode(itemCode);
            // Only the value 1 sets noVat to true; any other integer leaves it false.
            this.setNoVat(object.getInt("SwNoVAT") == 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing null detaches the entity: myDao becomes null as well, so delete, refresh and update
     * start throwing.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCatalogStoreEntityDao() : null;
    }

    public Double getBalance() {
        return balance;
    }

    public Long getCode() {
        return code;
    }

    public Long getCustomerCode() {
        return customerCode;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public Long getId() {
        return id;
    }

    public boolean getIsModifyed() {
        return this.isModifyed;
    }

    public Long getItemCode() {
        return itemCode;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<ItemCatalogEntity> getItemsList() {
        // The query runs outside the lock, so two threads may both query. Under the lock, only the
        // first result is stored, and each caller then returns that stored list.
        if (itemsList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ItemCatalogEntityDao targetDao = daoSession.getItemCatalogEntityDao();
            // Related items are looked up by this entity's id, so an entity whose id is still null
            // is queried with a null id.
            List<ItemCatalogEntity> itemsListNew = targetDao._queryCatalogStoreEntity_ItemsList(id);
            synchronized (this) {
                if(itemsList == null) {
                    itemsList = itemsListNew;
                }
            }
        }
        return itemsList;
    }

    public String getKod() {
        return kod;
    }

    public String getName() {
        return name;
    }

    public boolean getNoVat() {
        return noVat;
    }

    public Double getPrice() {
        return price;
    }

    public Double getQuantity() {
        return quantity;
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Throws unless __setDaoSession was given a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetItemsList() {
        // Synchronized on the same monitor as the assignment in getItemsList, so a reset cannot
        // interleave with the store of a list.
        itemsList = null;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public void setCustomerCode(Long customerCode) {
        this.customerCode = customerCode;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsModifyed(boolean isModifyed) {
        this.isModifyed = isModifyed;
    }

    public void setItemCode(Long itemCode) {
        this.itemCode = itemCode;
    }

    public void setKod(String kod) {
        this.kod = kod;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoVat(boolean noVat) {
        this.noVat = noVat;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Writes the current field values to the row matching this entity's key; this requires an
        // attached session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
