/*
 * Supplies a list or grid of catalog items, each row showing picture, name, code, supplier and,
 * when a pricing flag allows, a price. A static switchToGrid flag, set by every constructor and
 * shared by all instances, picks the layout: getItemViewType reads it and getView inflates the
 * list or grid row to match. Unlike the balance adapters, getView ignores convertView and builds a
 * new row and holder on every call. Rows come from an internal list grown by addItems and emptied
 * by clear, and refresh starts a CatalogLoadTask with this adapter.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.dialogs.ViewImageDialog;
import com.talrilix.objects.CatalogItem;
import com.talrilix.tasks.CatalogLoadTask;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.ImageSize;
import com.talrilix.utils.PriceUtils;
import com.talrilix.utils.ShowPic;
import com.talrilix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CatalogItemsListAdapter extends SimpleAdapter {


    private static final int TYPE_ITEM_LIST = 0;
    private static final int TYPE_ITEM_GRID = 1;
    private ArrayList<CatalogItem> list = null;
	Context context = null;
    private boolean has_more_rows = false;

	private View list_item = null;

    /**
     * Holds the view type most recently returned by getItemViewType.
     */
    private int type;

    /**
     * Static, so the latest constructor, or any direct write, changes the layout for every
     * instance from its next getView on.
     */
    public static boolean switchToGrid;
    /**
     * A null list becomes an empty one, so the count, item and id overrides never see null; the
     * base adapter gets no data of its own.
     */
    public CatalogItemsListAdapter(Context context, int resource, ArrayList<CatalogItem> list, boolean gridType) {
        super(context, null, resource, null, null);

        this.list = list;
        if (this.list == null)
            this.list = new ArrayList<CatalogItem>(0);

        this.context = context;

        switchToGrid = gridType;
    }


    /**
     * Appends in order without checking for duplicates, then notifies the view so it redraws with
     * the longer list.
     */
    public void addItems(ArrayList<CatalogItem> new_list) {
        list.addAll(new_list);

        String s = String.valueOf(list.size());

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
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, since the choice depends only on the shared flag and
        // never on position.
        type = (switchToGrid)? TYPE_ITEM_GRID : TYPE_ITEM_LIST;
        return type;
    }

    public List<CatalogItem> getList() {
        return list;
    }
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        int type = getItemViewType(position);
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final CatalogItem item = list.get(position);
        // The two branches cover both values getItemViewType can return, so list_item always ends
        // up as a freshly inflated row.
        if (type == TYPE_ITEM_LIST){
            int res = R.layout.catalog_items_list_item;
            list_item = vi.inflate(res, parent, false);
        } else if (type == TYPE_ITEM_GRID){
            int res = R.layout.catalog_items_grid_item;
            list_item = vi.inflate(res, parent, false);
        }


        /*
         * A new row is inflated every time, so the holder is built for each call.
         */
        holder = new ViewHolder();
        holder.itemImage = (ImageView)list_item.findViewById(R.id.image);
        holder.itemImage.setSelected(true);
        holder.itemName = (TextView)list_item.findViewById(R.id.main_text);
        holder.itemName.setSelected(true);
        holder.itemCode = (TextView)list_item.findViewById(R.id.code_text);
        holder.itemCode.setSelected(true);
        holder.supplierName = (TextView)list_item.findViewById(R.id.sub_text);
        holder.supplierName.setSelected(true);
        holder.price = (TextView) list_item.findViewById(R.id.item_price);

        list_item.setTag(holder);

        holder = (ViewHolder)list_item.getTag();
		

		// Pictured items show their cached bitmap or start a load from the medium-size URL, and a
		// tap opens the image dialog; items without one get the small placeholder and no listener.
		if(item.isSwPic())
		{
			boolean switchToGrid = CatalogItemsListAdapter.switchToGrid;
			String imageUrl = Utils.formatItemImageURL(item, ImageSize.ImageSizeMedium);
			if (item.getBitmap() == null) {
				ShowPic.show(imageUrl, holder.itemImage, item, null, null, null,  this);
			} else {
				holder.itemImage.setImageBitmap(item.getBitmap());
			}
			
			holder.itemImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewImageDialog viewImageDialog = new ViewImageDialog(context, R.layout.dialog_view_image, item, 1, false, false, null);
					viewImageDialog.show();
				}
			});
		}
		else
		{
			holder.itemImage.setOnClickListener(null);
			holder.itemImage.setImageResource(R.drawable.no_image_item_small);
		}

        // The price shows with two decimals only when PriceUtils.ipad_SwDisKatalogMhr is true and
        // the price is nonzero, so 19.9 reads 19.90; otherwise the field is blank.
        holder.price.setText(  (PriceUtils.ipad_SwDisKatalogMhr  && item.getPrice() != 0.0) ? String.format("%.2f", item.getPrice()) : "" );
		holder.itemName.setText( item.getName() );

        // Same code format as the balance list: barcode 7290000123456 with code 1234 shows
        // 7290000123456(1234), and equal values show one number.
        String strKod = "";
        double barcode = item.getBarCode();
        double kod = item.getKod();
        if (kod != barcode)
            strKod = "("+String.format("%.0f",kod)+")";

		holder.itemCode.setText( String.format("%.0f",barcode) + strKod );
		holder.supplierName.setText( item.getSupplierName() );
		
		// Only list rows get alternating dark and light stripes; grid cells keep the background
		// from their layout.
		if(type == TYPE_ITEM_LIST){
            list_item.setBackgroundResource( position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight() );
        }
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
		TextView price;

    }


    /**
     * Unlike the other adapters here, an empty list yields null rather than an exception.
     */
    public CatalogItem getlastItem() {
        if (list.size() > 0)
            return list.get(list.size()-1 );
        else
            return null;
    }


    public boolean hasMoreRows() {
        return has_more_rows;
    }


    public void setHasMoreRows(boolean has_more_rows) {
        this.has_more_rows = has_more_rows;
    }

    public void refresh() {
        // Hands the context and this adapter to a new CatalogLoadTask and starts it, so each call
        // starts one more task.
        new CatalogLoadTask(context, this, null, null).execute();
    }
}
