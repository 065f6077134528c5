/*
 * Feeds a RecyclerView with log strings, each split on underscores into three text fields. The
 * constructor copies the given strings into a new list, so later changes to the caller's list do
 * not show up here. Each position gets its own view type, so rows are never reused across
 * positions.
 */
package com.talrilix.adapters;
import com.talrilix.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LogAdapter extends RecyclerView.Adapter<LogAdapter.ViewHolder>{
	
	public LogAdapter(Context context, List<String> listString){
		this.context = context;
		// addAll throws on a null argument, so listString is never null once the constructor
		// returns.
		this.listString = new ArrayList<String>();
		this.listString.addAll(listString);
	}
	
	
	@Override
	public int getItemCount() {
		return listString == null ? 0 : listString.size();
	}

	@Override
	public int getItemViewType(int position) {
		// With one view type per position, every position gets its own view from
		// onCreateViewHolder instead of recycling another row.
		return position;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {	    
	     String string = listString.get(position);
	     // Splitting "a_b_c" gives three parts. Fewer than three parts throws
	     // ArrayIndexOutOfBoundsException below, and any part after the third is ignored. Trailing
	     // empty parts are dropped, so "a_b_" yields only two parts.
	     String[] strs = string.split("_");
	    
	     // part2 is bound to log_item_text0 and part0 to log_item_text2, so the third part appears
	     // in text0 and the first part in text2.
	     holder.part2.setText(strs[2]);
	     holder.part1.setText(strs[1]);
	     holder.part0.setText(strs[0]);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The inflater is fetched from the context on every call and stored in a field.
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View view = mLayoutInflater.inflate(R.layout.item_list_log, parent, false);
		ViewHolder vHolder = new ViewHolder(view);
		return vHolder;
	}

	
	private List<String> listString;
	private Context context;
	private LayoutInflater mLayoutInflater;
	private ViewGroup parent;

	public static class ViewHolder extends RecyclerView.ViewHolder{
		TextView part2;
		TextView part1;
		TextView part0;

		public ViewHolder(View itemView) {
			super(itemView);
			part2 = (TextView) itemView.findViewById(R.id.log_item_text0);
			part1 = (TextView) itemView.findViewById(R.id.log_item_text1);		
			part0 = (TextView) itemView.findViewById(R.id.log_item_text2);
		}
	}
}
