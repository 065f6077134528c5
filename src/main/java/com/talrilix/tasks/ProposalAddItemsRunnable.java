/*
 * Appends one parsed page of open documents to the task's adapter and records whether the server
 * reported more rows.
 */
package com.talrilix.tasks;

import java.util.ArrayList;

class ProposalAddItemsRunnable implements Runnable {
		private CustomerProposalLoadTask task;
		private ArrayList orderObjectList;
		private boolean hasMoreRows;
		
		ProposalAddItemsRunnable(CustomerProposalLoadTask task, ArrayList data, boolean hasMoreRows) {
			this.task = task;
			this.orderObjectList = data;
			this.hasMoreRows = hasMoreRows;
		}

		@Override
		public void run() {
			task.adapter.addItems(orderObjectList);
			task.adapter.setHasMoreRows(hasMoreRows);
		}
	};
