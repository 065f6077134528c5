/*
 * Appends one parsed page of customers to the task's adapter and records whether the server
 * reported more rows, so the list knows whether to ask again.
 */
package com.talrilix.tasks;

import java.util.ArrayList;

class SelectInSalesAddItemsRunnable implements Runnable {
		private CustomerSelectInSalesLoadTask task;
		private ArrayList customerObjectList;
		private boolean hasMoreRows;
		
		SelectInSalesAddItemsRunnable(CustomerSelectInSalesLoadTask task, ArrayList data, boolean hasMoreRows) {
			this.task = task;
			this.customerObjectList = data;
			this.hasMoreRows = hasMoreRows;
		}

		@Override
		public void run() {
			task.adapter.addItems(customerObjectList);
			task.adapter.setHasMoreRows(hasMoreRows);
		}
	};
