/*
 * Appends one parsed page of price lists to the task's adapter and records whether the server
 * reported more rows, so paging can continue or stop.
 */
package com.talrilix.tasks;

import java.util.ArrayList;

class PriceListAddItemsRunnable implements Runnable {
		private CustomerPriceListLoadTask task;
		private ArrayList priceObjectList;
		private boolean hasMoreRows;
		
		PriceListAddItemsRunnable(CustomerPriceListLoadTask task, ArrayList data, boolean hasMoreRows) {
			this.task = task;
			this.priceObjectList = data;
			this.hasMoreRows = hasMoreRows;
		}

		@Override
		public void run() {
			task.adapter.addItems(priceObjectList);
			task.adapter.setHasMoreRows(hasMoreRows);
		}
	};
