package com.talrilix.printer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

/**
 * Reads from the shared port, shows what came back in a dialog, then releases the port.
 */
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
			// At most 100 bytes are read, and the whole buffer becomes the message, including
			// bytes the read did not fill.
			byte[] readBuffer = new byte[100];

			MiniPrinterFunctions.portForMoreThanOneFunction.readPort(readBuffer, 0, 100);

			AlertDialog.Builder alert = new AlertDialog.Builder(context);

			alert.setNegativeButton("Ok", null);

		    AlertDialog alarm = alert.create();

		    alarm.setTitle("");

			// Bytes are decoded with the platform default charset.
			alarm.setMessage(new String(readBuffer));

			alarm.show();
		}
		catch (StarIOPortException e) {
		}
		finally {
		    // The shared port is released whether the read and dialog succeed or throw.
		    if (MiniPrinterFunctions.portForMoreThanOneFunction != null) {
		           try {
		        	   StarIOPort.releasePort(MiniPrinterFunctions.portForMoreThanOneFunction);
		           } catch (StarIOPortException e) {
		           }
		       }
		}
	}
}
