/*
 * Supplies a list view with one row per catalog item, showing its picture, name, code, supplier
 * and balance. Rows come from an internal list that callers grow with addItems or empty with
 * clear, and both calls notify the view so it asks again for counts and rows. getView either
 * reuses a recycled row with its cached widget holder or inflates a new one, then fills it from
 * the item at that position. The has-more-rows flag is only stored and returned here; nothing in
 * this adapter changes it.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.dialogs.ViewImageDialog;
import com.talrilix.objects.CatalogItem;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.ImageSize;
import com.talrilix.utils.ShowPic;
import com.talrilix.utils.Utils;
import com.lazylist.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class CatalogItemsBalanceListAdapter extends SimpleAdapter {

    private ArrayList<CatalogItem> list = null;
	Context context = null;
    private boolean has_more_rows = false;

    private ImageLoaderHelper image_loader = null;
    /**
     * Holds the row being filled by the current getView call and keeps the last returned row
     * between calls.
     */
    private View list_item = null;

    /**
     * The base adapter gets no data or mapping, so the count, item and id overrides below serve
     * rows from list; a null list becomes an empty one, so list is never null afterwards.
     */
    public CatalogItemsBalanceListAdapter(Context context, int resource, ArrayList<CatalogItem> list) {
        super(context, null, resource, null, null);
		
        this.list = list;
        if (this.list == null)
            this.list = new ArrayList<CatalogItem>(0);

        this.context = context;

        image_loader = new ImageLoaderHelper( context );
    }


    /**
     * Appends in order without checking for duplicates; new_list itself must not be null, since
     * addAll is called on it directly.
     */
    public void addItems(ArrayList<CatalogItem> new_list) {
        list.addAll(new_list);

        notifyDataSetChanged();
    }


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
        // Ids are plain positions, not stable item identities.
        return position;
    }
	

    public List<CatalogItem> getList() {
        return list;
    }
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row already carries its holder in its tag, so only a new row needs inflating
		// and its widgets looked up.
		if(convertView != null)
			list_item = convertView;
		else
		{
			/*
			 * Inflate a new row
			 */
			list_item = vi.inflate(R.layout.catalog_items_balance_list_item, parent, false);

			/*
			 * View holder caching the row's widgets
			 */
			holder = new ViewHolder();
			holder.itemImage = (ImageView)list_item.findViewById(R.id.image);
			holder.itemImage.setSelected(true);
			holder.itemName = (TextView)list_item.findViewById(R.id.main_text);
			holder.itemName.setSelected(true);
			holder.itemCode = (TextView)list_item.findViewById(R.id.code_text);
			holder.itemCode.setSelected(true);
			holder.supplierName = (TextView)list_item.findViewById(R.id.sub_text);
			holder.balance = (TextView)list_item.findViewById(R.id.amount_text);
			holder.supplierName.setSelected(true);

			list_item.setTag(holder);
		}
		
		/*
		 * The view holder pattern caches the widget lookups so findViewById runs only once per row view.
		 */
        holder = (ViewHolder)list_item.getTag();
		
		final CatalogItem item = list.get(position);
		
		// Pictured items show their cached bitmap, or start a load from the medium-size image URL
		// when none is cached yet, and a tap opens the image dialog for that item.
		if(item.isSwPic())
		{
			if(item.getBitmap() == null)
				ShowPic.show( Utils.formatItemImageURL(item, ImageSize.ImageSizeMedium), holder.itemImage, item, null, this, null, null );
			else
				holder.itemImage.setImageBitmap( item.getBitmap() );
			
			holder.itemImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new ViewImageDialog(context, R.layout.dialog_view_image, item, 1, false, false, null).show();
					
				}
			});
		}
		else
		{
			// Both the listener and the image are reset because a recycled row may still hold the
			// previous item's picture and click handler.
			holder.itemImage.setOnClickListener(null);
			holder.itemImage.setImageResource(R.drawable.no_image_item);
		}
		
		holder.itemName.setText( item.getName() );

        // The barcode is always shown, with the code added in brackets only when it differs:
        // barcode 7290000123456 and code 1234 give 7290000123456(1234), while equal values show
        // one number; %.0f prints no decimals, rounding any fraction.
        String strKod = "";
        double barcode = item.getBarCode();
        double kod = item.getKod();
        if (kod != barcode)
            strKod = "("+String.format("%.0f",kod)+")";

		holder.itemCode.setText( String.format("%.0f",barcode) + strKod );
		
		holder.supplierName.setText( item.getSupplierName() );

		// Negative balances are red and others black, and zero shows an empty cell: -3.5 reads
		// -3.50 in red, 0 shows nothing.
		holder.balance.setTextColor(item.getBalance() < 0.0 ? Color.RED : Color.BLACK );
		holder.balance.setText( item.getBalance() == 0.0 ? "" : String.format("%.2f", item.getBalance()) );
		
		
		// Even positions get the dark background and odd ones the light, giving alternating
		// stripes.
		list_item.setBackgroundResource( position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight() );
		

		
		
		
		return list_item;
	}
	
	

	/**
	 * 
	 * Holds the widgets of a row
	 *
	 */
	private static class ViewHolder {
		ImageView itemImage;
		TextView itemName;
		TextView itemCode;
		TextView supplierName;
		TextView balance;

    }


    /**
     * On an empty list this throws IndexOutOfBoundsException, because size()-1 is -1.
     */
    public CatalogItem getlastItem() {
        return list.get( list.size()-1 );
    }


    public boolean hasMoreRows() {
        return has_more_rows;
    }


    public void setHasMoreRows(boolean has_more_rows) {
        this.has_more_rows = has_more_rows;
    }


}
