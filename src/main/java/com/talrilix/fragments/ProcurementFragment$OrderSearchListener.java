/*
 * Filters the recommendation rows that are already loaded, driven by the code search box. Each
 * edit or submit stores the text in the fragment's searchByCodeQuery, or resets barcode. It then
 * removes everything pending on the searchHandler that both search boxes share and reposts one
 * Runnable. Only the last edit within 800 ms (100 ms on submit) runs a filter. That Runnable reads
 * dep, sup, adapter and salesRecommendationResponse straight from the fragment and replaces the
 * adapter's rows with the matches.
 */
package com.talrilix.fragments;

import android.widget.SearchView;

import com.talrilix.R;
import com.talrilix.api.model.SalesRecommendation;
import com.talrilix.dialogs.ExceptionDialog;

import java.util.ArrayList;

class ProcurementFragment$OrderSearchListener implements SearchView.OnQueryTextListener {
   private Runnable startSearch;
   final ProcurementFragment fragment;

   private ProcurementFragment$OrderSearchListener(ProcurementFragment fragment) {
      this.fragment = fragment;
      this.startSearch = new Runnable() {
         @Override
         public void run() {
            // A filter runs only with a non-empty dep or sup code; with neither, the dialog in the
            // else branch asks the user to choose one.
            if(((ProcurementFragment$OrderSearchListener.this.fragment.dep != null) && (!ProcurementFragment$OrderSearchListener.this.fragment.dep.equals(""))) || ((ProcurementFragment$OrderSearchListener.this.fragment.sup != null) && (!ProcurementFragment$OrderSearchListener.this.fragment.sup.equals("")))) {
               // Before the first recommendation is loaded there is nothing to filter.
               if(ProcurementFragment$OrderSearchListener.this.fragment.adapter == null) return;
               ProcurementFragment$OrderSearchListener.this.fragment.sumPrt = ProcurementFragment$OrderSearchListener.this.fragment.adapter.getSumPrt();
               // Starts from the whole table of the last response, not the rows on screen, so a
               // shorter or empty query brings rows back.
               ProcurementFragment$OrderSearchListener.this.fragment.subSalesRecommendation = ProcurementFragment$OrderSearchListener.this.fragment.salesRecommendationResponse.getTable();
               ArrayList matches = new ArrayList();
               // The loop's bound sits in this branch: once i passes the last row, the matches
               // replace the adapter contents and the loop ends. An empty table reaches it at i =
               // 0 and leaves the list empty.
               for(int i = 0; ; i++) {
                  if(i >= ProcurementFragment$OrderSearchListener.this.fragment.subSalesRecommendation.size()) {
                     ProcurementFragment$OrderSearchListener.this.fragment.adapter.clear();
                     ProcurementFragment$OrderSearchListener.this.fragment.adapter.addItems(matches);
                     ProcurementFragment$OrderSearchListener.this.fragment.list.setAdapter(ProcurementFragment$OrderSearchListener.this.fragment.adapter);
                     ProcurementFragment$OrderSearchListener.this.fragment.adapter.notifyDataSetChanged();
                     break;
                  }
                  // The getKod() value goes through text, double and rounding, so 1234.0 is
                  // compared as "1234". A value that does not parse as a number throws
                  // NumberFormatException.
                  String s = String.valueOf(Math.round(Double.parseDouble(String.valueOf(ProcurementFragment$OrderSearchListener.this.fragment.subSalesRecommendation.get(i).getKod()))));
                  // Case-sensitive substring test on getNm() or the rounded code; an empty query
                  // matches every row.
                  if(ProcurementFragment$OrderSearchListener.this.fragment.subSalesRecommendation.get(i).getNm().contains(ProcurementFragment$OrderSearchListener.this.fragment.searchByCodeQuery) || s.contains(ProcurementFragment$OrderSearchListener.this.fragment.searchByCodeQuery)) {
                     matches.add(ProcurementFragment$OrderSearchListener.this.fragment.subSalesRecommendation.get(i));
                  }
               }
            }
            else
               new ExceptionDialog(ProcurementFragment$OrderSearchListener.this.fragment.context, ProcurementFragment$OrderSearchListener.this.fragment.context.getString(R.string.choose_department_or_supplier), "").show();
         }
      };
   }

   /**
    * Used by the fragment; the byte only selects this constructor over the private one.
    */
   ProcurementFragment$OrderSearchListener(ProcurementFragment fragment, byte ignored) {
      this(fragment);
   }

   @Override
   public boolean onQueryTextChange(String s) {
      // Clearing the box first resets a non-blank barcode and keeps the stored query; the query
      // itself is cleared only when barcode is already blank. Either branch schedules a filter.
      if (s.equals("")) {
         if (this.fragment.barcode.trim().compareTo(s.trim()) != 0) {
            this.fragment.barcode = s;
         } else {
            this.fragment.searchByCodeQuery = s;
         }
         // The handler is shared with the name listener, so this also cancels a filter queued from
         // the name box.
         this.fragment.searchHandler.removeCallbacksAndMessages(null);
         this.fragment.searchHandler.postDelayed(this.startSearch, 800);
      } else {
         this.fragment.searchByCodeQuery = s;
         this.fragment.searchHandler.removeCallbacksAndMessages(null);
         this.fragment.searchHandler.postDelayed(this.startSearch, 800);
      }
      return false;
   }

   @Override
   public boolean onQueryTextSubmit(String s) {
      // Each edit already stores the text, so a submit right after typing usually finds the
      // trimmed values equal and does nothing. A different value clears barcode and filters after
      // 100 ms.
      if (this.fragment.searchByCodeQuery.trim().compareTo(s.trim()) != 0) {
         if (!this.fragment.barcode.equals("")) {
            this.fragment.barcode = "";
         }
         this.fragment.searchByCodeQuery = s;
         this.fragment.searchHandler.removeCallbacksAndMessages(null);
         this.fragment.searchHandler.postDelayed(this.startSearch, 100);
      }
      return false;
   }
}
