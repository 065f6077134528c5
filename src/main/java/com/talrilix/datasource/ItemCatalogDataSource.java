/*
 * Lazily created singleton that binds the item-catalog DAO from the shared session to the generic
 * data-source base.
 */
package com.talrilix.datasource;

import com.talrilix.datasource.daoHelper.DaoSessionHolder;
import com.talrilix.objects.daoObjects.ItemCatalogEntity;

public class ItemCatalogDataSource extends AbstractDataSource<ItemCatalogEntity , Long> {
    private static volatile ItemCatalogDataSource ourInstance = null;
    public static ItemCatalogDataSource getInstance() {
        // Double-checked locking: the volatile field plus the second null check inside the class
        // lock keep construction to a single instance across threads.
        if(ourInstance == null)
        {
            synchronized (ItemCatalogDataSource.class)
            {
                if(ourInstance == null)
                {
                    ourInstance = new ItemCatalogDataSource();
                }

            }
        }
        return ourInstance;
    }

    private ItemCatalogDataSource()
    {
        super(DaoSessionHolder.getDaoSession().getItemCatalogEntityDao());
    }

}
