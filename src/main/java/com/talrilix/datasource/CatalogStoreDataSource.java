/*
 * Singleton data source over the store-catalog table that adds three read queries on top of the
 * generic base. getOrdersCount counts distinct codes among rows with a quantity.
 * getStoreItemsStatus asks whether an item has positive stock. getStoreToCustomerStatus asks
 * whether a customer has any row at all.
 */
package com.talrilix.datasource;

import com.talrilix.datasource.daoHelper.DaoSessionHolder;
import com.talrilix.objects.CatalogItem;
import com.talrilix.objects.daoObjects.CatalogStoreEntity;
import com.talrilix.objects.daoObjects.CatalogStoreEntityDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CatalogStoreDataSource extends
		AbstractDataSource<CatalogStoreEntity, Long> {
	private static volatile CatalogStoreDataSource ourInstance = null;

	public static CatalogStoreDataSource getInstance() {
		if (ourInstance == null) {
			synchronized (CatalogStoreDataSource.class) {
				if (ourInstance == null) {
					ourInstance = new CatalogStoreDataSource();
				}

			}
		}
		return ourInstance;
	}

	private CatalogStoreDataSource() {
		super(DaoSessionHolder.getDaoSession().getCatalogStoreEntityDao());
	}

	/**
	 * Keeps rows whose quantity is non-null and not zero, so negative quantities count too. It
	 * sorts them by code so equal codes sit next to each other, then counts each code once. For
	 * example, codes B, A, B become A, B, B, giving 2. No matching rows gives 0.
	 */
	public int getOrdersCount()
	{
		List<CatalogStoreEntity> fixedItems = new ArrayList<CatalogStoreEntity>();
		List<CatalogStoreEntity> items =  queryBuilder()
				.where(CatalogStoreEntityDao.Properties.Quantity.isNotNull(), CatalogStoreEntityDao.Properties.Quantity.notEq(0.0)).list();

		Collections.sort(items, new Comparator<CatalogStoreEntity>() {

			@Override
			public int compare(CatalogStoreEntity lhs, CatalogStoreEntity rhs) {
				return lhs.getCode().compareTo(rhs.getCode());
			}
		});
		boolean firstTime = true;
		for (int i = 0; i < items.size(); i++)
		{
			if (firstTime)
			{
				fixedItems.add(items.get(i));
				firstTime = false;
			}
			else
			{
				// Because the list is sorted, comparing with the last kept row is enough to skip
				// duplicates.
				if (!items.get(i).getCode().equals(fixedItems.get(fixedItems.size() - 1).getCode()))
				{
					fixedItems.add(items.get(i));
				}
			}
		}

		return fixedItems.size();
	}
	/**
	 * Returns true as soon as one row for the item's code has a quantity above zero. Rows with a
	 * null, zero or negative quantity never count.
	 */
	public boolean getStoreItemsStatus(CatalogItem item)
	{
		List<CatalogStoreEntity> l = getInstance().queryBuilder().where(
				CatalogStoreEntityDao.Properties.ItemCode.eq(item.getCode()))
				.list();
		for (int j = 0; j < l.size(); j++) {

			if (l.get(j).getQuantity() != null
					&& l.get(j).getQuantity() > 0) {

				return true;
			}
		}
		return false;
	}
	/**
	 * Any row for the customer counts, whatever its quantity.
	 */
	public boolean getStoreToCustomerStatus(String customerCode)
	{
		List<CatalogStoreEntity> l = getInstance().queryBuilder().where(
				CatalogStoreEntityDao.Properties.CustomerCode.eq(customerCode))
				.list();
		if(l.size() > 0)
		{
			return true;
		}
		return false;
	}
}
