package com.talrilix.tasks;

import com.talrilix.dialogs.PrintYesNoDialog;

final class CreateNewSupplyByTask$3 implements Runnable {
	
	private CreateNewSupplyByTask task;

	CreateNewSupplyByTask$3(CreateNewSupplyByTask task) {
		this.task = task;
	}

	/**
	 * Only mode 9 maps to 670 here; every other mode prints as 650.
	 */
	public void run() {
		String docType = null;
		if (task.mode == 9)
			docType = "670";
		else 
			docType = "650";
		PrintYesNoDialog pynd = new PrintYesNoDialog(task.context,
				task.docNum, docType, true, true, "", null);
		pynd.show();
	}
}
