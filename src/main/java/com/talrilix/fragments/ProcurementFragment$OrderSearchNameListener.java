/*
 * Runs the same debounced local filter as the code search, driven by the name box and the
 * fragment's searchByNameQuery. Every edit stores the text, removes everything pending on the
 * fragment's shared searchHandler (including a filter queued from the code box) and reposts the
 * Runnable 800 ms later. A submit with different text reposts it after 100 ms. The Runnable needs
 * a non-empty dep or sup and a loaded adapter, then replaces the adapter's rows with the rows that
 * match.
 */
package com.talrilix.fragments;

import android.widget.SearchView;

import com.talrilix.R;
import com.talrilix.api.model.SalesRecommendation;
import com.talrilix.dialogs.ExceptionDialog;

import java.util.ArrayList;

class ProcurementFragment$OrderSearchNameListener implements SearchView.OnQueryTextListener {
   /**
    * One Runnable reused for every post; it reads searchByNameQuery when it runs, not when it was
    * posted.
    */
   private Runnable startSearch;
   final ProcurementFragment fragment;

   private ProcurementFragment$OrderSearchNameListener(ProcurementFragment fragment) {
      this.fragment = fragment;
      this.startSearch = new Runnable() {
         @Override
         public void run() {
            if(((ProcurementFragment$OrderSearchNameListener.this.fragment.dep != null) && (!ProcurementFragment$OrderSearchNameListener.this.fragment.dep.equals(""))) || ((ProcurementFragment$OrderSearchNameListener.this.fragment.sup != null) && (!ProcurementFragment$OrderSearchNameListener.this.fragment.sup.equals("")))) {
               // Before the first recommendation is loaded there is nothing to filter.
               if(ProcurementFragment$OrderSearchNameListener.this.fragment.adapter == null) return;
               ProcurementFragment$OrderSearchNameListener.this.fragment.sumPrt = ProcurementFragment$OrderSearchNameListener.this.fragment.adapter.getSumPrt();
               // Starts from the full response table each time, so removing characters widens the
               // result again.
               ProcurementFragment$OrderSearchNameListener.this.fragment.subSalesRecommendation = ProcurementFragment$OrderSearchNameListener.this.fragment.salesRecommendationResponse.getTable();
               ArrayList<SalesRecommendation> matches = new ArrayList<SalesRecommendation>();
               // The exit and the adapter refresh live in the first branch, reached once i passes
               // the last row. With no rows, the adapter is simply emptied.
               for (int i = 0; ; i++) {
                  if (i >= ProcurementFragment$OrderSearchNameListener.this.fragment.subSalesRecommendation.size()) {
                     ProcurementFragment$OrderSearchNameListener.this.fragment.adapter.clear();
                     ProcurementFragment$OrderSearchNameListener.this.fragment.adapter.addItems(matches);
                     ProcurementFragment$OrderSearchNameListener.this.fragment.list.setAdapter(ProcurementFragment$OrderSearchNameListener.this.fragment.adapter);
                     ProcurementFragment$OrderSearchNameListener.this.fragment.adapter.notifyDataSetChanged();
                     break;
                  }
                  // Codes are compared as rounded whole numbers, e.g. a getKod() of 57.6 becomes
                  // "58". A value that does not parse throws NumberFormatException.
                  String s = String.valueOf(Math.round(Double.parseDouble(String.valueOf(ProcurementFragment$OrderSearchNameListener.this.fragment.subSalesRecommendation.get(i).getKod()))));
                  // An empty query matches every row, since every string contains the empty
                  // string.
                  if ((ProcurementFragment$OrderSearchNameListener.this.fragment.subSalesRecommendation.get(i).getNm().contains(ProcurementFragment$OrderSearchNameListener.this.fragment.searchByNameQuery)) || (s.contains(ProcurementFragment$OrderSearchNameListener.this.fragment.searchByNameQuery))) {
                     matches.add(ProcurementFragment$OrderSearchNameListener.this.fragment.subSalesRecommendation.get(i));
                  }
               }
            } else
               new ExceptionDialog(ProcurementFragment$OrderSearchNameListener.this.fragment.context, ProcurementFragment$OrderSearchNameListener.this.fragment.context.getString(R.string.choose_department_or_supplier), "").show();
         }
      };
   }

   /**
    * Used by the fragment; the byte only selects this constructor over the private one.
    */
   ProcurementFragment$OrderSearchNameListener(ProcurementFragment fragment, byte ignored) {
      this(fragment);
   }

   @Override
   public boolean onQueryTextChange(String s) {
      if (s.equals("")) {
         this.fragment.searchByNameQuery.trim().compareTo(s.trim());
         this.fragment.searchByNameQuery = s;
         this.fragment.searchHandler.removeCallbacksAndMessages(null);
         this.fragment.searchHandler.postDelayed(this.startSearch, 800);
      }else {
         // Unlike the code box, every edit stores the text as the query, and barcode is never
         // touched.
         this.fragment.searchByNameQuery = s;
         this.fragment.searchHandler.removeCallbacksAndMessages(null);
         this.fragment.searchHandler.postDelayed(this.startSearch, 800);
      }
      return false;
   }

   @Override
   public boolean onQueryTextSubmit(String s) {
      // Usually equal, because onQueryTextChange already stored the same text, so a submit alone
      // rarely reschedules the filter.
      if (this.fragment.searchByNameQuery.trim().compareTo(s.trim()) != 0) {
         this.fragment.searchByNameQuery = s;
         this.fragment.searchHandler.removeCallbacksAndMessages(null);
         this.fragment.searchHandler.postDelayed(this.startSearch, 100);
      }
      return false;
   }
}
