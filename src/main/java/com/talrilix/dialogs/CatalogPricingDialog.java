/*
 * Shows pricing rows for one catalog item, with its supplier discount and profit, and lets the
 * user narrow the rows to one supplier. Tapping the item field opens an item picker; when it is
 * dismissed with a selection, a PricingLoadTask fills the list. update receives a map holding the
 * supplier parameters and supplier list, and uses it to fill the spinner. Position 0 of the
 * spinner is always the all-suppliers entry, so spinner positions are one ahead of indexes in
 * suppliers. newLoadTask is a separate entry point that loads by Product through
 * CatalogPricingLoadTask.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.adapters.CatalogPricingListAdapter;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.CatalogItem;
import com.talrilix.objects.Product;
import com.talrilix.objects.Supplier;
import com.talrilix.tasks.CatalogPricingLoadTask;
import com.talrilix.tasks.PricingLoadTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogPricingDialog extends ComaxDialog implements OnDismissListener, OnShowListener, OnClickListener, OnItemSelectedListener,Updateable{

	private EditText item = null;
	private Spinner supplier = null;
	private TextView discount = null;
	private TextView profit = null;


	private ListView list = null;

	private CatalogPricingListAdapter adapter = null;

	private CatalogPricingLoadTask catalog_pricing_load_task = null;

	private ArrayList<Supplier> suppliers = null;
	private CatalogItem selectedItem = null;
    /**
     * Spinner position last acted on. It is reset to 0 whenever a new spinner adapter is set, so
     * the callback for the default first entry is skipped.
     */
    private int last = 0;

	public CatalogPricingDialog(Context context,MainContentFragment fragment) {
		super(context, R.layout.catalog_pricing_dialog);
		context.getSystemService(Context.WINDOW_SERVICE);
		super.setLeftTopMargins(68, 17);
		this.list = (ListView) findViewById(R.id.list_2);

		this.item = (EditText) findViewById(R.id.catalogpricingitem);
		this.supplier = (Spinner) findViewById(R.id.catalogpricingsupplier);
		this.discount = (TextView) findViewById(R.id.catalogpriceinterestvalue);
		this.profit = (TextView) findViewById(R.id.catalogPricingDiscoutpricebtnvalue);

		setOnShowListener(this);
		setOnDismissListener(this);

	}

	
	/**
	 * Requires onShow to have run, since the adapter is created there. Any earlier task is
	 * cancelled before the list is cleared, so old rows don't reappear.
	 */
	public void newLoadTask(Product product)
	{
		this.item.setText(product.getName());
        if (this.catalog_pricing_load_task != null) this.catalog_pricing_load_task.cancel(true);
        this.adapter.clear();
        this.catalog_pricing_load_task = new CatalogPricingLoadTask(getContext(), product, adapter);
        this.catalog_pricing_load_task.execute();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		    case R.id.catalogpricingitem:
			    // This dialog is both the picker's second argument and its dismiss listener, so
			    // the user's choice comes back through onDismiss.
			    ItemSelectInCatalogDialog item_dialog = new ItemSelectInCatalogDialog(getContext(),this,null);
			    item_dialog.setOnDismissListener(this);
			    item_dialog.show();
			    break;
			default:
				break;
		}
		super.onClick(view);
	}
	

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (dialog instanceof ItemSelectDialog)
		{
			ItemSelectDialog item_dialog = (ItemSelectDialog)dialog;
			// With no selection, the dialog returns to its initial state: empty item text, a
			// disabled spinner holding only the all-suppliers entry, and an empty list.
			if (item_dialog.getSelected() != null)
			{
				 this.selectedItem = item_dialog.getSelected();
				 this.item.setText(selectedItem.getName());
				 // Stays disabled until update delivers the supplier list for the new item.
				 this.supplier.setEnabled(false);
				 new PricingLoadTask(getContext(),this,adapter).execute(selectedItem.getCode().toString());
			}
            else
			{
				this.selectedItem = null;
				this.item.setText("");
				this.supplier.setEnabled(false);
				ArrayList<String> spinner_strings = new ArrayList<String>();
                spinner_strings.add(getContext().getString(R.string.all_suppliers));
                ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_row,spinner_strings);
                supplier.setAdapter(spinner_adapter);
                last = 0;
				this.adapter.clear();

			}
			
		}
		
	}

     @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Ignores reselecting the current entry, and also the automatic selection of position 0
        // that follows setting a new adapter.
        if (position == last)
            return;
        last = position;

        // position 0 is the placeholder entry, the suppliers follow it
	    if (position==0)
	    {
            new PricingLoadTask(getContext(),this,adapter).execute(selectedItem.getCode().toString());
	    }
        else
        {
            // Skips the placeholder entry, e.g. position 2 maps to suppliers index 1. The item
            // code and the supplier code are passed together.
            Supplier supplier_sel = suppliers.get(position-1);
            new PricingLoadTask(getContext(),this,adapter).execute(selectedItem.getCode().toString(),supplier_sel.getCode().toString());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
	public void onShow(DialogInterface dialog) {

        item.setOnClickListener(this);
        this.adapter = new CatalogPricingListAdapter(getContext(), 0, null);
		this.list.setAdapter(adapter);

        this.supplier.setEnabled(false);
        ArrayList<String> spinner_strings = new ArrayList<String>();
        spinner_strings.add(getContext().getString(R.string.all_suppliers));
        ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_row,spinner_strings);
        supplier.setAdapter(spinner_adapter);
        supplier.setOnItemSelectedListener(this);
	}

	@Override
	public void update(Object object) {
		// Expects the map keys params (a JSONObject) and suppliers (an ArrayList of Supplier); any
		// other object is ignored.
		if (object instanceof HashMap<?,?>)
		{
			HashMap<String,Object> hash_map =  (HashMap<String,Object>)object;
			JSONObject params = (JSONObject)hash_map.get("params");
			try {
                this.discount.setText(params.getString("SupplierDiscount"));
                this.profit.setText(params.getString("SupplierProfit"));
            } catch (JSONException e) {}
            this.suppliers = (ArrayList<Supplier>)hash_map.get("suppliers");
            ArrayAdapter<String> spinner_adapter;
            // An empty supplier list keeps the spinner disabled with only the placeholder.
            // Otherwise supplier names follow the placeholder in list order, matching the
            // position-1 lookup in onItemSelected.
            if (suppliers.size() == 0)
            {
                this.supplier.setEnabled(false);
                ArrayList<String> spinner_strings = new ArrayList<String>();
			    spinner_strings.add(getContext().getString(R.string.all_suppliers));
			    spinner_adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_row,spinner_strings);
			    this.supplier.setAdapter(spinner_adapter);

            }
			else
            {
                this.supplier.setEnabled(true);
			    ArrayList<String> spinner_strings = new ArrayList<String>();
			    spinner_strings.add(getContext().getString(R.string.all_suppliers));
				for (Supplier supp:suppliers)
				{
					spinner_strings.add(supp.getName());
				}
				spinner_adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_row,spinner_strings);
			    supplier.setAdapter(spinner_adapter);
            }
            last = 0;


		}
	}

}
