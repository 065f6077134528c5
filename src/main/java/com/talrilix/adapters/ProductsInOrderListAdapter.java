/*
 * Binds the products of an existing order to list rows, one ProductExistingOrder per row, from a
 * caller-supplied list that addItems extends and clear empties. getView inflates a row only when
 * no recycled view is given, and caches the row's child views in a ViewHolder stored as its tag.
 * It then fills each field from the product and clears fields the product leaves empty. Tapping a
 * row's picture goes through CellClickListener, which opens a ViewImageDialog for that product.
 * The fields list_item and holder are overwritten on every getView call, and the listener reads
 * list_item.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.dialogs.ViewImageDialog;
import com.talrilix.objects.ProductExistingOrder;
import com.talrilix.utils.BarcodeUtils;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.ImageSize;
import com.talrilix.utils.ShowPic;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;

import java.util.ArrayList;

public class ProductsInOrderListAdapter extends SimpleAdapter {

	/**
	 * Kept by reference, not copied, so the caller's list and the adapter see the same changes;
	 * never null after construction.
	 */
	ArrayList<ProductExistingOrder> list = null;
	private boolean has_more_rows = false;
	private ViewHolder holder = null;
	private LayoutInflater layout_inflater = null;
	View list_item = null;

	public ProductsInOrderListAdapter(Context context, int layout_id,
			ArrayList<ProductExistingOrder> object) {
		// The superclass gets no data or mappings; count, items, ids and row views all come from
		// list through the overrides below.
		super(context, null, layout_id, null, null);
		list = object;
		if (list == null)
			list = new ArrayList<ProductExistingOrder>(0);
		layout_inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Adds items loaded in the background to the list view.
	 */
	public void addItems(ArrayList<ProductExistingOrder> list) {
		// Appends after the existing rows, so successive loads accumulate; a null argument makes
		// addAll throw.
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * For clear list
	 */
	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across clear or inserted items.
		return position;
	}

	public ArrayList<ProductExistingOrder> getList() {
		return list;
	}

	@Override
	public View getView(final int position, View item, ViewGroup parent) {
		// A recycled row already carries its ViewHolder tag, so the view lookups below run only
		// for newly inflated rows.
		if (item != null)
			list_item = item;
		else {
			list_item = layout_inflater.inflate(
					R.layout.line_product_in_new_order, parent, false);
			holder = new ViewHolder();
			holder.line = (TextView) list_item.findViewById(R.id.textview_line);
			holder.line.setSelected(true);
			holder.barCode = (TextView) list_item
					.findViewById(R.id.textview_bar_code);
			holder.barCode.setSelected(true);
			holder.name = (TextView) list_item
					.findViewById(R.id.textview_product_name);
			holder.name.setSelected(true);
			holder.quantity = (TextView) list_item
					.findViewById(R.id.textview_quantity);
			holder.quantity.setSelected(true);
			holder.mhr = (TextView) list_item.findViewById(R.id.textview_mhr);
			holder.mhr.setSelected(true);
			holder.aczDis = (TextView) list_item
					.findViewById(R.id.textview_acz_dis);
			holder.aczDis.setSelected(true);
			holder.money = (TextView) list_item
					.findViewById(R.id.textview_money);
			holder.money.setSelected(true);

			holder.picture = (ImageView) list_item
					.findViewById(R.id.imageview_picture);
			holder.picture.setSelected(true);

			list_item.setTag(holder);
		}

		// Reassigning holder from the tag on every call keeps it pointing at the current row,
		// whether it was recycled or new.
		holder = (ViewHolder) list_item.getTag();
		ProductExistingOrder productOrder = list.get(position);

		if (productOrder.isSw_pic()) {
			Log.w("atf", "" + position);
			String picture_code = Utils.formatItemImageURL(productOrder,
					ImageSize.ImageSizeMedium);

			// A bitmap the product already holds is shown directly; otherwise the medium-size
			// image URL and the target view are passed to ShowPic.show.
			if(productOrder.getBitmap()==null)
				ShowPic.show(picture_code, holder.picture,productOrder,null,null,null,null);
			else
				holder.picture.setImageBitmap(productOrder.getBitmap());

			holder.picture
					.setOnClickListener(new CellClickListener(this, position));
		} else {
			// A recycled row may come from a product with a picture, so the click listener must be
			// removed here as well as the image replaced.
			holder.picture.setOnClickListener(null);
			// placeholder image for products without a picture
			holder.picture.setImageResource(R.drawable.image_1a7);
		}

		// Each field is cleared only if the recycled row still shows text, which skips a redundant
		// setText while keeping an earlier row's values out of this one.
		if (productOrder.getLine() != null && !productOrder.getLine().isEmpty())
			holder.line.setText(productOrder.getLine());
		else if (!holder.line.getText().toString().isEmpty())
			holder.line.setText("");

		if (productOrder.getName() != null && !productOrder.getName().isEmpty())
			holder.name.setText(productOrder.getName());
		else if (!holder.name.getText().toString().isEmpty())
			holder.name.setText("");

		// Presence is tested on the bar code, but when BarcodeUtils.SwViewItemCode is set the
		// alternate id is what gets displayed.
		if (productOrder.getBar_code() != null
				&& !productOrder.getBar_code().isEmpty())
			holder.barCode.setText(BarcodeUtils.SwViewItemCode ? productOrder
					.getAlternateId() : productOrder.getBar_code());
		else if (!holder.barCode.getText().toString().isEmpty())
			holder.barCode.setText("");

				// in modes 11 and 12 the remaining balance is shown instead of the quantity
				if(UniRequest.mode == 11 || UniRequest.mode == 12){
	
					// Blank when quantity is missing or the balance is exactly zero; the color
					// follows the sign of quantity while the text is the balance, so quantity -3
					// with balance 2.5 shows a red 2.50.
					if(productOrder.getQuantity() == null || productOrder.getRemainigBalance()==0.0){
						if(!holder.quantity.getText().toString().isEmpty())
							holder.quantity.setText("");
					}
					else
					{
						if(productOrder.getQuantity()<0)
						holder.quantity.setTextColor(Color.RED);
						else
						holder.quantity.setTextColor(Color.BLACK);
						
						holder.quantity.setText(String.format("%.2f",productOrder.getRemainigBalance()));
					}
				}
				else
				{
					if (productOrder.getQuantity() != null)	{
						if(productOrder.getQuantity()<0)
							holder.quantity.setTextColor(Color.RED);
							else
							holder.quantity.setTextColor(Color.BLACK);
						
						// Two decimals in the default locale, e.g. 4 becomes 4.00; negative
						// quantities are red.
						holder.quantity.setText(String.format("%.2f",productOrder.getQuantity()));
					}	else if (!holder.quantity.getText().toString().isEmpty())
						holder.quantity.setText("");
				}
			// Values that Utils.parseDouble reads as 0.0 are hidden as if absent; otherwise the
			// string itself is shown, unformatted.
			if (productOrder.getMhr() != null
					&& !productOrder.getMhr().isEmpty()
					&& !(Utils.parseDouble(productOrder.getMhr()) == 0.0))
				holder.mhr.setText(productOrder.getMhr());
			else if (!holder.mhr.getText().toString().isEmpty())
				holder.mhr.setText("");

		if (productOrder.getAcz_dis() != null
				&& !productOrder.getAcz_dis().isEmpty()
				&& !(Utils.parseDouble(productOrder.getAcz_dis()) == 0.0))
			holder.aczDis.setText(productOrder.getAcz_dis());
		else if (!holder.aczDis.getText().toString().isEmpty())
			holder.aczDis.setText("");

		if (productOrder.getMoney() != null
				&& !productOrder.getMoney().isEmpty()
				&& !(Utils.parseDouble(productOrder.getMoney()) == 0.0)) 
		{
			// set red if money is negative
			double money = 0.0;
			// A string that Double.valueOf cannot parse leaves money at 0.0, so the text is still
			// shown, in black.
			try {
				money = Double.valueOf(productOrder.getMoney());
			} catch (NumberFormatException e) {
			}
			if (Double.compare(money, 0.0) < 0) {
				holder.money.setTextColor(Color.RED);
			} else {
				holder.money.setTextColor(Color.BLACK);
			}
			holder.money.setText(productOrder.getMoney());
		} else if (!holder.money.getText().toString().isEmpty())
			holder.money.setText("");

		// Checked after the amount, so a bonos value of 1 replaces whatever money text was just
		// set with the bonos_ind string.
		if (productOrder.getBonos() != null && productOrder.getBonos()==1)
			holder.money.setText(R.string.bonos_ind);
		// Even positions get the dark color and odd positions the light color, giving alternating
		// stripes.
		list_item.setBackgroundResource(position % 2 == 0 ? ColorChooser
				.getColorDark() : ColorChooser.getColoLight());

		return list_item;
	}

	public ProductExistingOrder getlastItem() {
		// Throws IndexOutOfBoundsException when the list is empty.
		return list.get(list.size() - 1);
	}

	public boolean hasMoreRows() {
		// Only stored and returned here; the adapter itself never changes it.
		return has_more_rows;
	}

	// setters and getters
	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}

	private class ViewHolder {
		TextView line;
		TextView barCode;
		TextView name;
		TextView quantity;
		TextView mhr;
		TextView aczDis;
		TextView money;
		ImageView picture;

	}

	class CellClickListener implements View.OnClickListener {

		private ProductsInOrderListAdapter adapter;
		private int position = 0;

		public CellClickListener(ProductsInOrderListAdapter adapter,
				int position) {
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageview_picture:
				// The dialog shows the product at the position captured when the listener was
				// attached, and its context comes from the picture view of the row most recently
				// returned by getView.
				if (adapter.list_item.findViewById(R.id.imageview_picture) != null)
					new ViewImageDialog(adapter.list_item.findViewById(
							R.id.imageview_picture).getContext(),
							R.layout.view_image_dialog,
							adapter.list.get(position),
							2, false,
							false, null).show();

				break;

			default:
				break;
			}
		}
	}
}
