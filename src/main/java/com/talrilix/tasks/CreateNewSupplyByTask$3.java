package com.talrilix.tasks;

import com.talrilix.dialogs.PrintYesNoDialog;

final class CreateNewSupplyByTask$3 implements Runnable {
	
	private CreateNewSupplyByTask task;

	CreateNewSupplyByTask$3(CreateNewSupplyByTask task) {
		this.task = task;
	}

	/**
	 * A supply by delivery note (mode 11) prints as 670, by invoice (mode 12) as 650.
	 */
	public void run() {
		String docType = null;
		if (task.mode == 11)
			docType = "670";
		else 
			docType = "650";
		PrintYesNoDialog pynd = new PrintYesNoDialog(task.context,
				task.docNum, docType, true, true, "", null);
		pynd.show();
	}
}
