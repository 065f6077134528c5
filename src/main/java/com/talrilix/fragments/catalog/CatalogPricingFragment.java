/*
 * Shows pricing rows for one catalog item, optionally narrowed to one supplier. Tapping the item
 * field opens an item picker; when an ItemSelectDialog closes with a selection, a PricingLoadTask
 * is started for that item with this fragment and the list adapter. When update receives a map, it
 * fills the discount and profit fields and rebuilds the supplier spinner. The spinner always
 * starts with an empty entry, so spinner position i matches suppliers entry i - 1, and last holds
 * the position already loaded. newLoadTask loads by product through CatalogPricingLoadTask
 * instead.
 */
package com.talrilix.fragments.catalog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.CatalogPricingListAdapter;
import com.talrilix.dialogs.ItemSelectDialog;
import com.talrilix.dialogs.ItemSelectInCatalogDialog;
import com.talrilix.fragments.BaseFragment;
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

public class CatalogPricingFragment extends BaseFragment implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemSelectedListener, Updateable {
	private MasterActivity masterActivity;
	private Context context;
	private LinearLayout oldTitle;
	private EditText item = null;
	private Spinner supplier = null;
	private TextView discount = null;
	private TextView profit = null;
	private ListView list = null;

	private CatalogPricingListAdapter adapter = null;
	private CatalogPricingLoadTask catalog_pricing_load_task = null;

	/**
	 * Suppliers from the latest update, in spinner order shifted by one because of the leading
	 * empty entry.
	 */
	private ArrayList<Supplier> suppliers = null;
	private CatalogItem selectedItem = null;
	/**
	 * Spinner position whose rows are loaded; reset to 0 whenever the spinner gets a new adapter,
	 * which starts on position 0.
	 */
	private int last = 0;

	private void initView(View view) {
		oldTitle=(LinearLayout) view.findViewById(R.id.oldTitle);
		list = (ListView)view.findViewById(R.id.table);
		item = (EditText) view.findViewById(R.id.item);
		supplier = (Spinner) view.findViewById(R.id.supplier);
		discount = (TextView) view.findViewById(R.id.discount);
		profit = (TextView) view.findViewById(R.id.profit);
	}



	private void setUpControllers() {
		oldTitle.setVisibility(View.GONE);
	}

	@Override
	protected final View createContent(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.catalog_pricing_fragment, container, false);
		masterActivity = (MasterActivity) getActivity();
		context = getActivity();
		initView(view);
		setUpControllers();
		// No dialog shows this fragment, so its set-up in onShow runs once the content exists.
		onShow(null);
		return view;
	}

	@Override
	protected final String getTitleText() {
		return getString(R.string.pricing_title);
	}

	@Override
	protected final int getTitleColor() {
		return getResources().getColor(R.color.greyColor);
	}

	@Override
	protected final int getLineColor() {
		return getResources().getColor(R.color.color_3d);
	}

	public void newLoadTask(Product product) {
		item.setText(product.getName());
		// Cancels the previous product load before clearing, then fills the adapter from the new
		// task.
		if (catalog_pricing_load_task != null) catalog_pricing_load_task.cancel(true);
		adapter.clear();
		catalog_pricing_load_task = new CatalogPricingLoadTask(getContext(), product, adapter);
		catalog_pricing_load_task.execute();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.item : {
				// This fragment is passed to the dialog and also listens for its dismissal, where
				// the choice is read.
				ItemSelectInCatalogDialog cid = new ItemSelectInCatalogDialog(getContext(), null, CatalogPricingFragment.this);
				cid.setOnDismissListener(CatalogPricingFragment.this);
				cid.show();
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		// Only dialogs that are ItemSelectDialog instances are handled; any other dismissal is
		// ignored.
		if (dialogInterface instanceof ItemSelectDialog) {
			ItemSelectDialog c = (ItemSelectDialog) dialogInterface;
				if (c.getSelected() != null) {
					selectedItem = c.getSelected();
					item.setText(selectedItem.getName());
					// The spinner stays disabled until update supplies the suppliers for the new
					// item.
					supplier.setEnabled(false);
					PricingLoadTask plt = new PricingLoadTask(getContext(), this, adapter);
					plt.execute(selectedItem.getCode().toString());
				}
				else {
					// Closing without a choice resets the item, the spinner back to a single empty
					// entry, the loaded position and the rows.
					selectedItem = null;
					last = 0;
					item.setText("");
					supplier.setEnabled(false);
					ArrayList<String> l = new ArrayList<>();
					l.add(getContext().getString(R.string.empty));
					ArrayAdapter a = new ArrayAdapter(getContext(), R.layout.supplier_spinner_item, l);
					supplier.setAdapter(a);
					adapter.clear();
				}
		}
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {
		item.setOnClickListener(this);
		// The list adapter is created here, so onShow must have run before newLoadTask or
		// onDismiss use it; createContent calls it for that reason.
		adapter = new CatalogPricingListAdapter(getContext(), 0, null);
		list.setAdapter(adapter);
		supplier.setEnabled(false);
		ArrayList<String> l = new ArrayList<>();
		l.add(getContext().getString(R.string.empty));
		ArrayAdapter a = new ArrayAdapter(getContext(), R.layout.supplier_spinner_item, l);
		supplier.setAdapter(a);
		supplier.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> SpinnerParent, View view, int i, long row) {
		// Reselecting the loaded position, including position 0 after a new adapter resets last,
		// starts no reload.
		if (i == last) {
		    return;
		}
		last = i;
		// Position 0 is the empty entry, so the item's pricing loads without a supplier filter.
		if (i == 0) {
			PricingLoadTask plt = new PricingLoadTask(getContext(), this, adapter);
			plt.execute(selectedItem.getCode().toString());
		}
		else {
			// Subtracting one skips the empty entry, e.g. position 2 selects suppliers entry 1.
			Supplier c = suppliers.get(i - 1);
			PricingLoadTask plt = new PricingLoadTask(getContext(), this, adapter);
			plt.execute(selectedItem.getCode().toString(), c.getCode().toString());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> SpinnerParent) {

	}

	@Override
	public void update(Object d) {
		//d - HashMap<String, Object> where
		//d["params"] = {SupplierDiscount, SupplierProfit}
		//d["suppliers"] = ArrayList<Supplier>

		if (d instanceof HashMap) {
			HashMap<String, Object> data = (HashMap<String, Object>) d;
			// If either key is missing, the JSONException is swallowed and the remaining fields
			// keep their earlier text.
			JSONObject p = (JSONObject) data.get("params");
			try {
				discount.setText(p.getString("SupplierDiscount"));
				profit.setText(p.getString("SupplierProfit"));
			}
			catch (JSONException ex) {
			}

			suppliers =  (ArrayList<Supplier>) data.get("suppliers");
			ArrayAdapter sup_adapter = null;
			// With no suppliers the spinner holds only the empty entry and stays disabled.
			if (suppliers.size() == 0) {
				supplier.setEnabled(false);
				ArrayList<String> l = new ArrayList<>();
				l.add(getContext().getString(R.string.empty));
				sup_adapter = new ArrayAdapter(getContext(), R.layout.supplier_spinner_item, l);
			}
			else {
				supplier.setEnabled(true);
				ArrayList<String> l = new ArrayList<>();
				l.add(getContext().getString(R.string.empty));
				for (Supplier s : suppliers) {
					l.add(s.getName());
				}
				sup_adapter = new ArrayAdapter(getContext(), R.layout.supplier_spinner_item, l);
			}

			supplier.setAdapter(sup_adapter);
			// The new adapter starts at position 0, matching last, so it loads nothing again.
			last = 0;
		}
	}
}
