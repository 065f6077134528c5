/*
 * Fills one inventory-order row's TextViews from the Inventory item and holder captured by
 * getView. The background step does no work, so all writing happens in onPostExecute on the UI
 * thread, after a check that the holder still shows the same position.
 */
package com.talrilix.adapters;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import com.talrilix.objects.Inventory;
import com.talrilix.utils.Formatter;

class InventoryOrdersThumbnailTask extends AsyncTask<Object, Void, Object> 
{
   private int position;
   private InventoryOrdersListViewHolder holder;
   private Inventory current;
   
   public InventoryOrdersThumbnailTask(int position,  InventoryOrdersListViewHolder holder, Inventory current) {
      this.position = position;
      this.holder = holder;
      this.current = current;
   }

   @Override protected Object doInBackground(Object... ignored) 
   {
      return null;
   }

   @Override protected void onPostExecute(Object result) 
   {
      // The holder may have been recycled for another row meanwhile
      if(this.holder.position == this.position) 
      {
		holder.documentView.setText(String.format("%.0f",this.current.getDoc()));
		holder.dateView.setText(this.current.getDate());
		holder.supplyDateView.setText(this.current.getSupplyDate());
		holder.fromStoreView.setText(String.format("%s",this.current.getFromStoreNm()));
		holder.toStoreView.setText(this.current.getToStoreNm());
		// Non-zero money is shown red when negative and grey otherwise; for example, -12.5 shows
		// in red. A null money value throws NullPointerException when unboxed here.
		if(this.current.getMoney().doubleValue() != 0.0){
			holder.moneyView.setVisibility(View.VISIBLE);
			holder.moneyView.setTextColor(this.current.getMoney() < 0 ? Color.RED : Color.parseColor("#555555"));
			holder.moneyView.setText(Formatter.formatDecimal(this.current.getMoney()));
		}
		else{

			// INVISIBLE keeps the view's space in the layout and hides a value a recycled row may
			// still show.
			holder.moneyView.setVisibility(View.INVISIBLE);
		}
		
		holder.statusView.setText(this.current.getStatus());
       }
      super.onPostExecute(result);
   }
}
