package com.talrilix.tasks;

import android.content.DialogInterface;

import com.talrilix.dialogs.ReceptionInventoryDialog;

import org.json.JSONException;

class CreateNewOrderprocurementTask$3$1 implements DialogInterface.OnDismissListener {
 
	private CreateNewOrderprocurementTask$3 outer;

	CreateNewOrderprocurementTask$3$1(CreateNewOrderprocurementTask$3 outer) {
  this.outer = outer;
 }

 @Override
 public void onDismiss(DialogInterface dialog) {
   try {
    // Commas are stripped from the document number, so "1,234" becomes "1234".
    String SesaFDoc = outer.json.getString("SDoc").replace(",", "");
    ((ReceptionInventoryDialog)outer.task.dialog).cleanDraft();
    
    if (outer.task.isSendEmail) {
     ((ReceptionInventoryDialog)outer.task.dialog).sendMailToSupplier(SesaFDoc);
     }
    
    outer.task.dialog.dismiss();
   } catch (JSONException e1) {
    e1.printStackTrace();
   }
 }
}
