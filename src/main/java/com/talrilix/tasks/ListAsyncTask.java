/*
 * Abstract AsyncTask taking String arguments and returning a String. Its only contract for
 * subclasses is setLastItem, and its private fields are unused.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import com.talrilix.dialogs.WaitDialog;

public abstract class ListAsyncTask extends AsyncTask<String, Void, String> {
	
	@SuppressWarnings("unused")
	private Context context;
	@SuppressWarnings("unused")
	private WaitDialog loading;
	
	@SuppressWarnings("unused")
	private ListView list;
	public abstract void setLastItem(Object item);

}
