package com.talrilix.adapters;
import com.talrilix.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * part2 reads log_item_text0 and part0 reads log_item_text2, so the third piece of an entry shows
 * in the first text view
 */
public class LogAdapter$ViewHolder extends RecyclerView.ViewHolder{
	TextView part2;
	TextView part1;
	TextView part0;

	public LogAdapter$ViewHolder(View itemView) {
		super(itemView);
		part2 = (TextView) itemView.findViewById(R.id.log_item_text0);
		part1 = (TextView) itemView.findViewById(R.id.log_item_text1);		
		part0 = (TextView) itemView.findViewById(R.id.log_item_text2);
	}
}
