package com.talrilix.objects.daoObjects;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * The customer that owns the local catalog cart, with the branch it was chosen in. Once attached to
 * a DaoSession it can load its store rows.
 */
public class CatalogCustomerEntity {

    private Long id;
    private String customerName;
    private String branchC;
    private Long customerC;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<CatalogStoreEntity> storeList;

    public CatalogCustomerEntity() {
    }

    public CatalogCustomerEntity(Long id, String customerName, String branchC, Long customerC) {
        this.id = id;
        this.customerName = customerName;
        this.branchC = branchC;
        this.customerC = customerC;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public String getBranchC() {
        return branchC;
    }

    public Long getCustomerC() {
        return customerC;
    }

    public String getCustomerName() {
        return customerName;
    }

    public Long getId() {
        return id;
    }

    /** To-many relationship (store rows whose customerId is this id), resolved on first access and after reset. */
    public List<CatalogStoreEntity> getStoreList() {
        if (storeList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CatalogStoreEntityDao targetDao = daoSession.getCatalogStoreEntityDao();
            List<CatalogStoreEntity> storeListNew = targetDao._queryCatalogCustomerEntity_StoreList(id);
            synchronized (this) {
                if (storeList == null) {
                    storeList = storeListNew;
                }
            }
        }
        return storeList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetStoreList() {
        storeList = null;
    }

    public void setBranchC(String branchC) {
        this.branchC = branchC;
    }

    public void setCustomerC(Long customerC) {
        this.customerC = customerC;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
