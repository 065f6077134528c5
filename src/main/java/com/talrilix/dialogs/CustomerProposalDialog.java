/*
 * Shows the current customer's proposal documents in a list anchored to the bottom right. The
 * first page loads when the dialog is shown, and further pages load as the user scrolls to the
 * end. Page loads after the first pass the customer code read from UniRequest, while the first
 * load is started with no argument. Every click, including the add button, is passed to the base
 * class, and tapping a document does nothing here.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.talrilix.R;
import com.talrilix.adapters.CustomerProposalListAdapter;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.CustomerDocument;
import com.talrilix.tasks.CustomerProposalLoadTask;
import com.talrilix.utils.UniRequest;

public class CustomerProposalDialog extends ComaxDialog implements DialogInterface.OnShowListener,View.OnClickListener,AdapterView.OnItemClickListener{
	private  ListView list=null;
	private  Button add=null;
	
	CustomerProposalLoadTask customer_proposal_load_task=null;
	CustomerProposalListAdapter adapter=null;
	
	private MainContentFragment fragment=null;
	
	public CustomerProposalDialog(Context context,int theme,MainContentFragment mcf) {
		super(context,theme);
		super.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

		fragment = mcf;
		
		// No layout is set in this constructor, so these lookups rely on the base constructor
		// having already set a content view that contains both ids.
		list = (ListView)findViewById(R.id.main_content_list);
		add = (Button)findViewById(R.id.add_button);
		
	    add.setOnClickListener(this);
		list.setOnItemClickListener(this);
		setOnShowListener(this);
	}
	
	@Override
	public void onClick(View src) {
		switch(src.getId()){
		default:
			super.onClick(src);
			break;
		}
	}

	@Override
	public void onShow(DialogInterface dialog) {
		adapter=new CustomerProposalListAdapter(getContext(), R.id.customer_proposal_document_item, null);
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// This becomes true when the visible rows reach the last row; for example, 20 + 6
				// >= 26 rows.
				boolean loadMore =  firstVisibleItem + visibleItemCount >= totalItemCount;
			    // A running task blocks a second page load, and a null task allows none. Paging
			    // therefore starts only after the first load in onShow has begun.
			    if(loadMore && customer_proposal_load_task!=null && !customer_proposal_load_task.isRunning()) {
			    	    if(adapter.getCount()>0){
			    	    	CustomerDocument last_doc=adapter.getlastItem();
			    	    	// The last document shown is where the next page continues. Paging
			    	    	// stops once the adapter reports no more rows.
			    	    	if(last_doc!=null && adapter.hasMoreRows()){
			    				customer_proposal_load_task=new CustomerProposalLoadTask(getContext(),adapter);
			    				customer_proposal_load_task.setLastItem(last_doc);
			    				// The customer is read from UniRequest each time a page is
			    				// requested, so it has to be set there while the dialog is open.
			    				customer_proposal_load_task.execute(UniRequest.customer.getCode());
			        		}
			    	    }
			    }
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {	
			}
		});
		
		customer_proposal_load_task=new CustomerProposalLoadTask(getContext(),adapter);
		customer_proposal_load_task.execute();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	}

}
