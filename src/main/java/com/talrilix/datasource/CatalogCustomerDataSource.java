/*
 * Lazily created singleton that hands the shared DAO session's customer-catalog DAO to the generic
 * data-source base, so every caller goes through getInstance().
 */
package com.talrilix.datasource;

import com.talrilix.datasource.daoHelper.DaoSessionHolder;
import com.talrilix.objects.daoObjects.CatalogCustomerEntity;

public class CatalogCustomerDataSource extends
		AbstractDataSource<CatalogCustomerEntity, Long> {
	private static volatile CatalogCustomerDataSource ourInstance = null;

	public static CatalogCustomerDataSource getInstance() {
		// Double-checked locking on the volatile field, so at most one instance is built even when
		// threads race on the first call.
		if (ourInstance == null) {
			synchronized (CatalogCustomerDataSource.class) {
				if (ourInstance == null) {
					ourInstance = new CatalogCustomerDataSource();
				}

			}
		}
		return ourInstance;
	}

	private CatalogCustomerDataSource() {
		super(DaoSessionHolder.getDaoSession().getCatalogCustomerEntityDao());
	}

}
