/*
 * Handles a dialog click by disabling the dialog's buttons, writing one byte to the port shared
 * through MiniPrinterFunctions.portForMoreThanOneFunction, pausing three seconds, and then
 * releasing that port.
 */
package com.talrilix.printer;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

final class PrinterPortCloseListener implements DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int whichButton) {
		((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);

		// Sends a single 0x04 byte to the shared port, waits, then releases the port
		try {
			byte[] testBytes = new byte[] {0x04};

			MiniPrinterFunctions.portForMoreThanOneFunction.writePort(testBytes, 0, 1);

			try {
				// The pause blocks the thread that delivered the click; an interruption only ends
				// it early.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			} 
		}
		catch (StarIOPortException e) {
		}
		finally {
		    // Write errors are ignored, so the port is released whether or not the byte was sent.
		    if (MiniPrinterFunctions.portForMoreThanOneFunction != null) {
		           try {
		        	   StarIOPort.releasePort(MiniPrinterFunctions.portForMoreThanOneFunction);
		        	   
		           } catch (StarIOPortException e) {
		           }
		       }
		}
	}
}
