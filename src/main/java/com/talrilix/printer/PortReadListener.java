/*
 * Handles a dialog click by reading up to 100 bytes from the port held in
 * MiniPrinterFunctions.portForMoreThanOneFunction and showing them as text in a new alert, or a
 * failure alert if the read throws, and then releasing that shared port. The port must already be
 * set before the click, since readPort is called on it without a null check.
 */
package com.talrilix.printer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

final class PortReadListener implements DialogInterface.OnClickListener {
	private Context context;

	PortReadListener(Context context) {
		this.context = context;	
	}
	public final void onClick(DialogInterface dialog, int whichButton) {
		((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
		
		try 
		{
			// At most 100 bytes are read, and only the bytes the read filled become the
			// message.
			byte[] readBuffer = new byte[100];

			int readCount = MiniPrinterFunctions.portForMoreThanOneFunction.readPort(readBuffer, 0, 100);

			AlertDialog.Builder alert = new AlertDialog.Builder(context);

			alert.setNegativeButton("Ok", null);

		    AlertDialog alarm = alert.create();

		    alarm.setTitle("");

			// Math.max keeps a negative count from reaching the String constructor, which would
			// throw; a count of 0 gives an empty message.
			alarm.setMessage(new String(readBuffer, 0, Math.max(readCount, 0)));

			alarm.show();
		}
		catch (StarIOPortException e) {
			AlertDialog.Builder failAlert = new AlertDialog.Builder(context);
			failAlert.setNegativeButton("Ok", null);
			AlertDialog failAlarm = failAlert.create();
			failAlarm.setTitle("Failure");
			failAlarm.setMessage("Failed to read from the printer");
			failAlarm.show();
		}
		finally {
		    // The release runs after both the success and the failure alert, and an error while
		    // releasing is ignored.
		    if (MiniPrinterFunctions.portForMoreThanOneFunction != null) {
		           try {
		        	   StarIOPort.releasePort(MiniPrinterFunctions.portForMoreThanOneFunction);
		           } catch (StarIOPortException e) {
		           }
		       }
		}
	}
}
