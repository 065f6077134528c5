package com.talrilix.tasks;

import java.util.ArrayList;

/**
 * Runs on the UI thread. It appends the parsed rows and stores whether more rows exist. parent may
 * be null.
 */
final class CumulativeSalesLoadTask$2 implements Runnable
{
	private CumulativeSalesLoadTask task;
	private ArrayList val$sales_object_list;
	private boolean val$hasMoreRows;

	CumulativeSalesLoadTask$2(CumulativeSalesLoadTask task, ArrayList val$sales_object_list, boolean val$hasMoreRows)
	{
		this.task=task;
		this.val$sales_object_list=val$sales_object_list;
		this.val$hasMoreRows=val$hasMoreRows;
	}
	public void run()
	{
		task.adapter.addItems(val$sales_object_list);
		task.adapter.setHasMoreRows(val$hasMoreRows);
		if(task.parent!=null)
			task.parent.dismissCamomile();
	}
}
