/*
 * Supplies a list view with one row per catalog model, showing its picture, code, name, item count
 * and balance. Models come from an internal list grown by addItems or emptied by clear, and each
 * change notifies the view. getView reuses a recycled row's cached holder or inflates a new row,
 * then fills every widget from the model at that position. Pictures load through ShowPic only when
 * a model has an image and no cached bitmap, and tapping one opens the image dialog.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.dialogs.ViewImageDialog;
import com.talrilix.objects.CatalogModel;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.ShowPic;
import com.talrilix.utils.Utils;
import com.lazylist.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class CatalogModelsBalanceListAdapter extends SimpleAdapter {

    private ArrayList<CatalogModel> list = null;
	Context context = null;
    private boolean has_more_rows = false;

    private ImageLoaderHelper image_loader = null;
    private View list_item = null;

    /**
     * A null list becomes an empty one, so the count, item and id overrides never meet null; the
     * base adapter itself gets no data.
     */
    public CatalogModelsBalanceListAdapter(Context context,int resource, ArrayList<CatalogModel> list) {
        super(context, null, resource, null, null);

        this.list = list;
        if (this.list == null)
            this.list = new ArrayList<CatalogModel>(0);

        this.context = context;

        image_loader = new ImageLoaderHelper( context );
    }


    /**
     * Appends in order with no duplicate check, then notifies the view so it redraws.
     */
    public void addItems(ArrayList<CatalogModel> new_list) {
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
        return position;
    }
	

    public List<CatalogModel> getList() {
        return list;
    }
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row already holds its widget holder in its tag, so lookups happen only when a
        // new row is inflated.
        if (convertView != null)
            this.list_item = convertView;
        else {

			/*
             * Inflate a new row
			 */
            this.list_item = vi.inflate(R.layout.catalog_models_balance_list_item, parent, false);

            holder = new ViewHolder();
            holder.modelImage = (ImageView)list_item.findViewById(R.id.image);
            holder.modelImage.setSelected(true);
            holder.modelCode = (TextView)list_item.findViewById(R.id.code_text);
            holder.modelCode.setSelected(true);
            holder.modelName = (TextView)list_item.findViewById(R.id.main_text);
            holder.modelName.setSelected(true);
            holder.itemsCount = (TextView)list_item.findViewById(R.id.items_count);
            holder.itemsCount.setSelected(true);
            holder.balance = (TextView)list_item.findViewById(R.id.amount_text);
            holder.balance.setSelected(true);

            this.list_item.setTag(holder);
        }
		
		/*
		 * The view holder pattern caches the widget lookups so findViewById runs only once per row view.
		 */
        holder = (ViewHolder)list_item.getTag();
			

		final CatalogModel model = list.get(position);;
		
		// Models with an image show the cached bitmap or start a load from the model image URL;
		// the dialog here is opened with 3 where the item adapters pass 1.
		if(model.hasImage())
		{
			if(model.getBitmap() == null)
				ShowPic.show( Utils.formatModelImageURL(model), holder.modelImage, model, null, null, this, null );
			else
            {
				holder.modelImage.setImageBitmap( model.getBitmap() );
            }

			holder.modelImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new ViewImageDialog(context, R.layout.dialog_view_image, model, 3, false, false, null).show();
					
				}
			});
		}
		else
		{
			// A model without an image gets the placeholder and loses any click listener, clearing
			// what a recycled row showed before.
			holder.modelImage.setOnClickListener(null);
			holder.modelImage.setImageResource(R.drawable.no_image_item_small);
		}
		
		
		// Code and item count are objects turned into text with toString, so both must be
		// non-null.
		holder.modelCode.setText( list.get(position).getKod().toString() );
        // The name is blanked both when it is empty and when it is the text null in any letter
        // case, so a name of NULL shows nothing instead of the word.
        holder.modelName.setText( TextUtils.isEmpty(model.getName()) || "null".equalsIgnoreCase(model.getName()) ? "" : list.get(position).getName());
		holder.itemsCount.setText( list.get(position).getItems().toString() );
		
		// Negative balances are red and others black; zero leaves the cell empty, so -2 reads
		// -2.00 in red.
		holder.balance.setTextColor(list.get(position).getBalance() < 0.0  ? Color.RED : Color.BLACK  );
		holder.balance.setText( list.get(position).getBalance() == 0.0 ? "" : String.format("%.2f", list.get(position).getBalance()) );




        // Even positions take the dark background and odd ones the light.
        list_item.setBackgroundResource( position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight() );
		
		
		
		return list_item;
	}
	

	/**
	 * 
	 * Holds the widgets of a row
	 *
	 */
	private static class ViewHolder {
		ImageView modelImage;
        TextView modelCode;
        TextView modelName;
        TextView itemsCount;
        TextView balance;

    }


    /**
     * Throws IndexOutOfBoundsException on an empty list, since size()-1 is -1.
     */
    public CatalogModel getlastItem() {
        return list.get( list.size()-1 );
    }


    public boolean hasMoreRows() {
        return has_more_rows;
    }


    public void setHasMoreRows(boolean has_more_rows) {
        this.has_more_rows = has_more_rows;
    }


}
