/*
 * Shows a product's code and name above a list of its price history. The constructor centres and
 * sizes the window and picks the product. onShow fills the header and starts a load task, keyed by
 * the product's code, that fills the list through the adapter.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.adapters.PriceHistoryListAdapter;
import com.talrilix.objects.Product;
import com.talrilix.tasks.PriceHistoryLoadTask;
import com.talrilix.utils.BarcodeUtils;
import com.talrilix.utils.UniRequest;

public class PriceHistoryDialog extends ComaxDialog implements DialogInterface.OnShowListener
{
	/**
	 * Holds the most recently constructed dialog; getInstance returns it, or null before any
	 * dialog is built.
	 */
	private static PriceHistoryDialog instance;
	private TextView barcode = null;
	private TextView name = null;
	private ListView list = null;
	private PriceHistoryListAdapter adapter = null;
	private Product product;
	
	public static PriceHistoryDialog getInstance()
	{
		return instance;
	}
	
	public PriceHistoryDialog(Context context, int theme, Product product)
	{
		super(context, theme);
		
		super.setGravity(Gravity.CENTER); 
		
		instance = this;
		// Callers that pass no product set UniRequest.product first.
		this.product = product != null ? product : UniRequest.product;
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		// The width is the screen width less 340 pixels, e.g. 1280 - 340 = 940, and the height is
		// the full screen height.
		params.width = width - 340;
		params.height = height;
		this.getWindow().setAttributes(params);
		
		
		
		barcode = (TextView) findViewById(R.id.dialog_product_barcode);
		name = (TextView) findViewById(R.id.dialog_product_name);
		list = (ListView) findViewById(R.id.list);

		setOnShowListener(this);
	}

	

	@Override
	public void onShow(DialogInterface dialog)
	{
		// BarcodeUtils.SwViewItemCode picks the identifier shown: the alternate id when it is
		// true, otherwise the bar code. The product must be non-null by this point.
		barcode.setText(BarcodeUtils.SwViewItemCode?product.getAlternateId():product.getBar_code());
		name.setText(product.getName());
		adapter = new PriceHistoryListAdapter(getContext(), R.id.recepts_list_dialog_view, null);
				
		list.setAdapter(adapter);
		PriceHistoryLoadTask price_history_load_Task = new PriceHistoryLoadTask(getContext(), adapter);
		price_history_load_Task.execute(product.getCode());
	}

}
