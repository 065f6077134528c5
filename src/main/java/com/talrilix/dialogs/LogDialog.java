/*
 * Shows the lines of a login log text file, kept in a folder on external storage, in a
 * RecyclerView. All the work happens in the constructor. If the folder exists and
 * ComaxApplication's getCompanyName() returns true, the folder is removed by deleteFiles;
 * otherwise the file is read line by line. The adapter always gets listString, which stays empty
 * when the folder is missing or has been deleted.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.adapters.LogAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LogDialog extends ComaxDialog implements
DialogInterface.OnShowListener {

	private LinearLayoutManager mLayoutManager;
    private RecyclerView list;
	private LogAdapter adapter = null;
	private StringBuilder text;
	private  String filename = "LoginInfo";
	private String suffix = ".txt";
	private List<String> listString = new ArrayList<String>();
	/**
	 * Static, so the external storage root is looked up once when the class loads.
	 */
	private static File sdcard = Environment.getExternalStorageDirectory();
	private static String DIRECTORYNAME = "/ComaxTablet/";


	public LogDialog(Context context) {
		super(context, R.layout.dialog_log);

		super.setLeftTopMargins(68, 17);
		
		list = (RecyclerView) findViewById(R.id.log_list);

		mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(mLayoutManager);

		//Find the directory for the SD Card using the API
		//*Don't* hardcode "/sdcard"
		File root = new File (sdcard.getAbsolutePath() + DIRECTORYNAME);

		//Delete old logs
		if(root.exists()) {
			if(ComaxApplication.getInstance().getCompanyName()){
				deleteFiles(sdcard.getAbsolutePath() + DIRECTORYNAME);
			}else {
				//Get the text file
				File file = new File(root,filename+suffix);
				
				//Read text from file
				text = new StringBuilder();
				try {
				    BufferedReader br = new BufferedReader(new FileReader(file));
				    String line;

				    // Every line goes into text with a newline restored, but only non-empty lines
				    // go into the list the adapter shows.
				    while ((line = br.readLine()) != null) {
				        text.append(line);
				        text.append('\n');
				        if(!line.equals(""))
				        	listString.add(line);
				    }
				    br.close();
				}
				catch (IOException e) {
				}
			}
		}
		adapter = new LogAdapter(context,listString);
		list.setAdapter(adapter);
	}

	@Override
	public void onShow(DialogInterface dialog) {
	}

	/**
	 * Deletes the directory with an rm -r process started by Runtime.exec; the method does not
	 * wait for that process, and an IOException from exec is ignored.
	 */
	public static void deleteFiles(String removeDir) {
		File dir = new File(removeDir);
		// Nothing is run when the directory is already gone.
		if(!dir.exists()) return;
		// path passed as a single argument so it cannot add further arguments
		String[] command = {"rm", "-r", removeDir};
		Runtime runtime = Runtime.getRuntime();
		try
		{
		runtime.exec(command);
		}
		catch (IOException e)
		{
		}
	}

}
