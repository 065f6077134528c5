/*
 * Shows the products picked for the current document as rows in one of four layouts, chosen from
 * static flags in UniRequest and the static switchToGrid field. Row cells and buttons route
 * through CellClickListener to step quantities up, delete rows or open ProductsDetailsFragment.
 * After each change, generateDAO writes the whole current order from UniRequest's static fields
 * through a DAO picked by UniRequest.mode, then asks the host to recalculate. The host is the
 * SelectedProductsFragment when one is passed, otherwise the SelectedProductsDialog. Every
 * notifyDataSetChanged call also pushes footer totals to that host. list holds the rows shown,
 * flist the unfiltered rows, and SearchFilter swaps list for name matches taken from flist.
 */
package com.talrilix.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.database.DAO;
import com.talrilix.database.InventoryOrderDAO;
import com.talrilix.database.InvoiceDAO;
import com.talrilix.database.OrderDAO;
import com.talrilix.database.OrderPOJO;
import com.talrilix.database.RefundCertificateDAO;
import com.talrilix.database.ShippingDocDAO;
import com.talrilix.dialogs.SelectedProductsDialog;
import com.talrilix.fragments.SelectedProductsFragment;
import com.talrilix.fragments.dialog_fragment.ProductsDetailsFragment;
import com.talrilix.fragments.dialog_fragment.ProductsDetailsFragment.OnProductUpdateListener;
import com.talrilix.fragments.dialog_fragment.ProductsDetailsFragment.ProductsDetailsFragmentDismissListener;
import com.talrilix.objects.Product;
import com.talrilix.utils.BarcodeUtils;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.FancyToast;
import com.talrilix.utils.Formatter;
import com.talrilix.utils.ImageSize;
import com.talrilix.utils.InventoryShowUtil;
import com.talrilix.utils.ShowPic;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;
import com.lazylist.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

@SuppressWarnings("deprecation")
public class SelectedProductsListAdapter extends SimpleAdapter implements
		Filterable {
	/**
	 * View type values returned by getItemViewType and switched on in getView to pick a layout;
	 * getViewTypeCount returns 4 to cover exactly these values 0 to 3.
	 */
	private static final int TYPE_ITEM_LIST = 0;
	private static final int TYPE_ITEM_GRID = 1;
	private static final int TYPE_ITEM_LIST_WITHOUT_LAST_ENTRY_DATE = 2;
	private static final int TYPE_ITEM_LIST_WORK_WITH_MODELS = 3;

	/**
	 * getCount, getItem and getView read only list, while SearchFilter searches flist. When a list
	 * is passed in, both fields start as that same object; a null list gives two separate empty
	 * lists. Adders and removers check flist != list so a shared list is not changed twice.
	 */
	ArrayList<Product> list = null;
	ArrayList<Product> flist = null;
	Context context = null;

	/**
	 * Written by getItemViewType and read by getView instead of being recomputed per position; the
	 * value depends only on static flags, so every row gets the same type. Before the first
	 * getItemViewType call it is 0, the plain list type.
	 */
	private int type;
	/**
	 * Set once by the constructor. 8 forces a step of 1 and skips the grid unit rows, 11 and 12
	 * show and total to_supply instead of quantity, and 1 enables the invoice row limit in
	 * checkTotalRowsForInvoice.
	 */
	private short mode;
	/**
	 * Result slot written by each case of checkTotalBalance; if showItratMlay matches no case, the
	 * value from the previous call is returned.
	 */
	private boolean status;

	boolean refreshPicture = true;

	/**
	 * Static, so it is shared by every instance; when true, getItemViewType returns the grid type
	 * ahead of every other rule.
	 */
	public static boolean switchToGrid = false;

	private boolean has_more_rows = false;

	private ImageLoaderHelper image_loader = null;

	/**
	 * Replaced with a new ViewHolder on every getView call; it caches nothing between rows.
	 */
	private SelectedProductsListAdapter.ViewHolder holder = null;

	private LayoutInflater layout_inflater = null;

	/**
	 * Each getView call inflates a new view into this field and returns it; convertView is never
	 * reused.
	 */
	View list_item = null;

	/**
	 * Recorded by the default branch of CellClickListener when the details fragment opens, and
	 * read by the update and delete callbacks to find the row they act on.
	 */
	int clickedPosition;
	ProductsDetailsFragment detailsFragment;
	/**
	 * Toggle flipped by the dw, cw and tv buttons and set by the h cell. getQuantityToMultiply
	 * uses it to choose between the cmtAmr_N step and the Ipad_SwHzmCursor rule, and getView uses
	 * it to decide whether to show a quotient.
	 */
	boolean bootomClicked;

	/**
	 * Dialog host used whenever fragment is null. Every recalculation, total update and dismiss
	 * goes to it in that case, so one of the two must be non-null.
	 */
	SelectedProductsDialog window = null;

	Fragment fragment;

	/**
	 * Attached only in the default click branch, which also sets detailsFragment first. It saves
	 * through generateDAO only when the fragment reports no modification; a modified fragment is
	 * left to the update callbacks.
	 */
	ProductsDetailsFragmentDismissListener dismissListener = new ProductsDetailsFragmentDismissListener() {

		@Override
		public void onDismiss() {
			if (detailsFragment.isModified()) {

			} else {
				generateDAO(true);
			}

		}
	};

	/**
	 * clickedPosition is the index recorded when the details fragment was opened from a row. flist
	 * is changed where that row's product is found.
	 */
	OnProductUpdateListener mOnProductUpdateListener = new OnProductUpdateListener() {

		// Swaps the row at clickedPosition for the returned product, then replaces the old product
		// in flist by equals so the unfiltered copy follows when filtering has made the two lists
		// different objects. With an empty list, old is null and flist is searched for a null
		// element. It ends by saving and refreshing through generateDAO.
		@Override
		public void onProductUpdate(ProductsDetailsFragment dialogFragment, Product Product, boolean sw) {

			Product old = list.size() > 0 ? list.get(clickedPosition) : null;
			if (list.size() > 0) {
				list.set(clickedPosition, Product);

			}

			int at = flist.indexOf(old);
			if (at >= 0) {
				flist.set(at, Product);

			}

			generateDAO(false);

		}

		// Same replace, mirror and save steps as onProductUpdate, used when the change comes from
		// a report.
		public void onProductUpdateFromReport(Product Product) {
			Product old = list.size() > 0 ? list.get(clickedPosition) : null;
			if (list.size() > 0) {
				list.set(clickedPosition, Product);

			}

			int at = flist.indexOf(old);
			if (at >= 0) {
				flist.set(at, Product);

			}

			generateDAO(false);
		}

		// Removes the row at clickedPosition and ignores the product passed in; flist loses the
		// same object only when it is a separate list. generateDAO then saves and, if the list
		// became empty, closes a dialog host after a delay.
		public void onProductDelete(Product Product) {

			Product removed = null;
			if (list.size() > 0) {

				removed = list.remove(clickedPosition);

			}

			if (flist != list && flist.size() > 0) {

				flist.remove(removed);

			}

			generateDAO(false);

		}

	};

	/**
	 * SimpleAdapter gets null data and mappings because every data method here is overridden to
	 * read list. The final notifyDataSetChanged already pushes totals, so the fragment or the
	 * window must be usable when the constructor runs. The image loader is given the application
	 * context.
	 */
	public SelectedProductsListAdapter(Context context, int resource,
			ArrayList<Product> list, SelectedProductsDialog window, short mode,Fragment fragment) {
		super(context, null, resource, null, null);

		this.window = window;
		this.fragment = fragment; 
		
		this.mode = mode;

		if (list != null) {
			this.list = list;
			flist = list;
		}
		if (this.list == null) this.list = new ArrayList<Product>(0);
		if (flist == null) flist = new ArrayList<Product>(0);
		this.context = context;
		
		this.image_loader = new ImageLoaderHelper(
				context.getApplicationContext());
		
		layout_inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		notifyDataSetChanged();
	}

	/**
	 * Unboxes the quantity, so a product with a null quantity throws here; for example, 0.5 gives
	 * false and 1 gives true.
	 */
	final boolean checkRemoveQuantity(Product item) {
		return item.getQuantity()>=1; 
	}
	
	/**
	 * Adds one step to the row's quantity. Adding is refused with an alert when
	 * checkTotalRowsForInvoice reports the row limit and this row's quantity is 0; otherwise
	 * checkTotalBalance must allow it. Money is then recomputed from mhr, and the host
	 * recalculates and saves. For example, quantity 2, step 6 and mhr "3.5" give quantity 8 and
	 * money "28.0". A null quantity throws at the first test.
	 */
	final void checkRowForInvoice(final Product item , boolean bootomClicked ){
		
		if (checkTotalRowsForInvoice() && item.getQuantity().doubleValue()==0){
			DialogUtils.showComaxAlertDialog(
					context.getResources().getString(R.string.warn_title),
					context.getResources().getString(
							R.string.msg_number_of_rows_in_invoice_is_higher_to_zero), new DialogUtils.ComaxAlertDialogListener() {
						@Override
						public void onClick() {


						}
					});


		}else{

			if(checkTotalBalance(item, getQuantityToMultiply(item, bootomClicked))){

					item.setQuantity(item.getQuantity()	+ getQuantityToMultiply(item,bootomClicked));
					if (item.getMhr() != null && !item.getMhr().isEmpty())
					item.setMoney(String.valueOf(Double.valueOf(item.getMhr()) * item.getQuantity()));

					if (fragment!=null)	((SelectedProductsFragment)(this.fragment)).calculate();
					else  window.calculate();

					generateDAO(false);
			}
			
				
			
		}

		
	}

	/**
	 * Applies the balance policy in InventoryShowUtil.showItratMlay. 0 allows silently, 1 refuses
	 * with an alert without reading the balance, and 2 allows with a toast every time. 3 refuses
	 * when the balance is 0 or would drop below 0, and 4 allows but warns in that case. For
	 * example, under 3 with balance 10, quantity 6 and step 6, 10 - 12 = -2, so the step is
	 * refused.
	 */
	private boolean checkTotalBalance(Product item , Double q) {
		switch (InventoryShowUtil.showItratMlay) {
			case 0:/* no warnings */
				status = true;
				break;

			case 1:/* warning yes or no */
				status = false;
				DialogUtils.showComaxAlertDialog(
						context.getResources().getString(R.string.warn_title),
						context.getString(R.string.balance_is_not_enough),
						new DialogUtils.ComaxAlertDialogListener() {
							@Override
							public void onClick() {

							}
						});
				break;

			case 2:/* warning */
				status = true;
				FancyToast
						.makeText(context,
								context.getString(R.string.balance_is_not_enough),
								0, FancyToast.WARNING, false)
						.show();
				break;

			case 3:
				if (item.getBalance() == 0
						|| (item.getBalance() - (item.getQuantity() + q)) < 0) {
					status = false;
					FancyToast
							.makeText(
									context,
									context.getString(R.string.balance_is_zero),
									0, FancyToast.WARNING,
									false).show();
				} else
					status = true;
				break;
			case 4:
				status = true;
				if ((item.getBalance() - (item.getQuantity() + q)) < 0)

					FancyToast
							.makeText(
									context,
									context.getString(R.string.balance_is_zero),
									0, FancyToast.WARNING,
									false).show();

				break;

		}

		return status;
	}

	/**
	 * Returns true only when MaxDocLinesStore is set and non-zero, mode is 1 and the row count
	 * equals it exactly. Both host branches compute the same test; for example, a limit of 20
	 * gives true at 20 rows and false at 19 or 21.
	 */
	private boolean checkTotalRowsForInvoice() {
		if ( (UniRequest.MaxDocLinesStore != null) )
			{
			if (UniRequest.MaxDocLinesStore.intValue() == 0) return false;
			else 
			{
				if (fragment!=null){
					if((mode == 1 && list.size() == UniRequest.MaxDocLinesStore
							.intValue())) return true;
					else return false;
				}else
				{
				if(mode == 1 && list.size() == UniRequest.MaxDocLinesStore
						.intValue()) return true;	
				}
			}
		}

		return false;
	}

	
	
	/**
	 * Clears quantity, money, bonus, remark and discount on the product object itself, then
	 * removes the first element of list equal to it. flist is not touched and nothing is saved
	 * here. A dialog host closes at once when the last row goes.
	 */
	final void deleteAction(int i) {

		list.get(i).setQuantity(null);
		list.get(i).setMoney(null);
		list.get(i).setBonus(null);
		list.get(i).setRemark(null);
		list.get(i).setAcz_dis(null);

		list.remove(list.get(i));

		if (fragment!=null)	((SelectedProductsFragment)(this.fragment)).calculate(false);
		else  window.calculate(false);
		
		notifyDataSetChanged();

		if (list.isEmpty()&&fragment==null) {
			window.dismiss();
		}

	}

	/**
	 * The DAO is chosen by UniRequest.mode: 1 order, 2 invoice, 4 shipping document, 5 refund
	 * certificate and 8 inventory order. The record written is built entirely from UniRequest's
	 * static order id, customer, params and products, not from list.
	 */
	final void generateDAO(boolean clear) {
		DAO dao = null;

		if (UniRequest.mode == 1) {
			dao = new OrderDAO(context);
		} else if (UniRequest.mode == 2) {
			dao = new InvoiceDAO(context);
		} else if (UniRequest.mode == 4) {
			dao = new ShippingDocDAO(context);
		} else if (UniRequest.mode == 5) {
			dao = new RefundCertificateDAO(context);
		} else if (UniRequest.mode == 8) {
			dao = new InventoryOrderDAO(context);
		}

		if (dao != null)
			dao.open();
		// Any Throwable from building or adding the record is printed and swallowed, including a
		// CurrentOrderId that does not parse or a mode with no DAO. The host recalculation and
		// refresh below therefore still run.
		try {
			dao.add(new OrderPOJO(Integer.valueOf(UniRequest.CurrentOrderId),
					UniRequest.customer, UniRequest.params, UniRequest.products));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		if (dao != null)
			dao.close();

		if (fragment!=null)	((SelectedProductsFragment)(this.fragment)).calculate(false);
		else  window.calculate(false);

		if (list.size() == 0) {
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one, such as the main thread. The 700 ms delay closes only a dialog host,
			// and fragment is checked again when it fires.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					if (fragment == null) window.dismiss();

				}
			}, 700);
		}

		notifyDataSetChanged();
	}

	/**
	 * Returns the step a click adds. Mode 8 always uses 1. When bootomClicked is true it uses
	 * cmtAmr_N if positive, else cmtAmr if positive, else 1. Otherwise Ipad_SwHzmCursor decides: 1
	 * uses cmtAmr, 2 uses cmtAmr_N then cmtAmr, 3 uses cmtAmr only when cmtAmr_N is positive, and
	 * any other value or a non-positive candidate gives 1. For example, cursor 2 with cmtAmr_N "0"
	 * and cmtAmr "12" returns 12.
	 */
	final Double getQuantityToMultiply(final Product item , boolean bootomClicked ){

		if (mode==8) return 1.000;

		else

		if (bootomClicked){

			if (Utils.parseDouble(item.getcmtAmr_N()) > 0) {

				return Utils.parseDouble(item.getcmtAmr_N());

			} else if (Utils.parseDouble(item.getCmtAmr()) > 0) {

				return Utils.parseDouble(item.getCmtAmr());

			}

		}else{

			switch (InventoryShowUtil.Ipad_SwHzmCursor) {
				case 0:
					return 1.000;
				case 1:
					if (Utils.parseDouble(item.getCmtAmr()) > 0) {

						return Utils.parseDouble(item.getCmtAmr());

					}

					break;
				case 2:

					if (Utils.parseDouble(item.getcmtAmr_N()) > 0) {

						return Utils.parseDouble(item.getcmtAmr_N());

					} else if (Utils.parseDouble(item.getCmtAmr()) > 0) {

						return Utils.parseDouble(item.getCmtAmr());

					}

					break;
				case 3:

					if (Utils.parseDouble(item.getcmtAmr_N()) > 0) {

						return Utils.parseDouble(item.getCmtAmr());

					} else if (Utils.parseDouble(item.getCmtAmr()) > 0) {

					}

					break;

				default:
					return 1.000;
			}
		}


		return 1.000;
	}
	
	/**
	 * flist gets the items only when it is a separate list, because appending to list already
	 * covers a shared one.
	 */
	public void addItems(ArrayList<Product> items) {
		if (flist != list) flist.addAll(items);
		list.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Appends to list only, so after filtering has split the lists these rows are absent from
	 * flist and a later search will not find them.
	 */
	public void addSelected(ArrayList<Product> olds) {

		for (int j = 0; j < olds.size(); j++) {
			list.add(list.size(), olds.get(j));
		}

		new StringBuilder().append(flist);

		notifyDataSetChanged();
	}

	/**
	 * Empties both lists; the refresh then pushes a line count of 0 and empty totals to the host.
	 */
	public void clear() {
		list.clear();
		flist.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns a new SearchFilter on each call; every filter writes its result into this adapter's
	 * list.
	 */
	@Override
	public Filter getFilter() {
		return new SelectedProductsListAdapter.SearchFilter(this);
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	public int getItemCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Order of precedence: grid first, then work-with-models, then params with SwShowRechesh 0
	 * (the list without last entry), else the plain list. The result is also stored in type for
	 * getView.
	 */
	@Override
	public int getItemViewType(int position) {

		if (SelectedProductsListAdapter.switchToGrid)
			type = TYPE_ITEM_GRID;
		else if (UniRequest.workWithModels)
			type = TYPE_ITEM_LIST_WORK_WITH_MODELS;
		else if (UniRequest.params != null
				&& UniRequest.params.getSwShowRechesh() == 0)
			type = TYPE_ITEM_LIST_WITHOUT_LAST_ENTRY_DATE;
		else
			type = TYPE_ITEM_LIST;

		return type;
	}

	/**
	 * Returns the live list that the adapter reads; callers who change it must call
	 * notifyDataSetChanged for the rows and totals to follow.
	 */
	public ArrayList<Product> getList() {
		return list;
	}

	/**
	 * Builds each row from scratch using the type from the last getItemViewType call. Views
	 * missing from a layout stay null in the holder and are guarded below. The exceptions are
	 * lastEntryText and balanceText, which are used without a check, so every layout must have
	 * R.id.lastEntry and R.id.b.
	 */
	@SuppressLint({"DefaultLocale", "SetTextI18n"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (type == TYPE_ITEM_LIST) {
			list_item = layout_inflater.inflate(R.layout.product_row_new,
					parent, false);
		} else if (type == TYPE_ITEM_GRID) {
			list_item = layout_inflater.inflate(R.layout.product_grid_save,
					parent, false);
		} else if (type == TYPE_ITEM_LIST_WITHOUT_LAST_ENTRY_DATE) {
			list_item = layout_inflater.inflate(
					R.layout.product_row_new_without_last_entry_date,
					parent, false);
		} else if (type == TYPE_ITEM_LIST_WORK_WITH_MODELS) {
			list_item = layout_inflater.inflate(
					R.layout.product_row_work_with_models, parent,
					false);
		}
		holder = new SelectedProductsListAdapter.ViewHolder();
		holder.productImage = ((ImageView) list_item.findViewById(R.id.i));
		holder.statusIcon = ((ImageView) list_item.findViewById(R.id.g));
		holder.nameText = ((TextView) list_item.findViewById(R.id.r));
		holder.quantityText = ((TextView) list_item.findViewById(R.id.pq));
		if (holder.quantityText != null)
			holder.quantityText.setBackgroundResource(ColorChooser.getTransparent());

		holder.balanceText = ((TextView) list_item.findViewById(R.id.b));
		if (holder.balanceText != null)
			holder.balanceText.setBackgroundResource(ColorChooser.getTransparent());

		holder.lastEntryText = ((TextView) list_item.findViewById(R.id.lastEntry));
		if (holder.lastEntryText != null)
			holder.lastEntryText.setBackgroundResource(ColorChooser.getTransparent());

		holder.dwButton = (ImageButton) list_item.findViewById(R.id.dw);
		holder.ewButton = (ImageButton) list_item.findViewById(R.id.ew);

		holder.bottomLayout = (LinearLayout) list_item.findViewById(R.id.au);
		holder.unitsLayout = (LinearLayout) list_item.findViewById(R.id.av);
		holder.cwButton = (ImageButton) list_item.findViewById(R.id.cw);
		holder.tvButton = (ImageButton) list_item.findViewById(R.id.tv);
		holder.bottomText = (TextView) list_item.findViewById(R.id.bottomTxt);
		holder.midaAmrInText = (TextView) list_item.findViewById(R.id.midaAmrIn);

		Product item = list.get(position);

		/* only for grid */
		if (mode != 8&&type==TYPE_ITEM_GRID) {

			if (InventoryShowUtil.Ipad_SwHzmCursor == 3
					&& Utils.parseDouble(item.getCmtAmr()) > 0) {

				((LinearLayout) list_item.findViewById(R.id.av))
						.setVisibility(View.VISIBLE);
				if (Utils.parseDouble(item.getcmtAmr_N()) > 0) {
					(holder.midaAmrInText).setText(" (" + item.getcmtAmr_N() + ") ");
					(holder.bottomText).setText(" (" + item.getCmtAmr() + ") ");

				} else {
					if (Utils.parseDouble(item.getCmtAmr()) > 0) {

						(holder.bottomText).setText("");
						(holder.midaAmrInText).setText(" (" + item.getCmtAmr() + ") ");
					} else {
						(holder.midaAmrInText).setText("");
						(holder.bottomText).setText("");

					}
				}

			} else {
				((LinearLayout) list_item.findViewById(R.id.av))
						.setVisibility(View.GONE);
			}
		}

		if (list_item.findViewById(R.id.a) != null) {
			holder.actionButton = ((Button) list_item.findViewById(R.id.a));

		}

		if (list_item.findViewById(R.id.e) != null) {
			holder.deleteButton = ((Button) list_item.findViewById(R.id.e));

		}

		// The barcode view marks the layouts that carry the detail columns, so name, remark,
		// bonus, price, discount, money and remark layout are looked up only when R.id.k exists.
		if (list_item.findViewById(R.id.k) != null) {
			holder.barcodeText = ((TextView) list_item.findViewById(R.id.k));
			holder.barcodeText.setBackgroundResource(ColorChooser.getTransparent());

			holder.nameText = ((TextView) list_item.findViewById(R.id.r));
			holder.remarkText = ((TextView) list_item.findViewById(R.id.remark));
			holder.bonusText = ((TextView) list_item.findViewById(R.id.bonus));

			holder.priceText = ((TextView) list_item.findViewById(R.id.pd));
			if (holder.priceText != null)
				holder.priceText.setBackgroundResource(ColorChooser.getTransparent());

			holder.discountText = ((TextView) list_item.findViewById(R.id.h));
			holder.moneyText = ((TextView) list_item.findViewById(R.id.pp));

			if (list_item.findViewById(R.id.remark2) != null) {
				holder.remarkLayout = ((LinearLayout) list_item
						.findViewById(R.id.remark2));

			}
		}




		if (list_item.findViewById(R.id.size) != null) {
			holder.sizeLayout = ((LinearLayout) list_item.findViewById(R.id.size));
			holder.sizeText = (TextView) list_item.findViewById(R.id.sizetext);

		}

		// The tag round trip yields the same holder object just built.
		list_item.setTag(holder);
		holder = (SelectedProductsListAdapter.ViewHolder) list_item.getTag();

		holder.lastEntryText.setVisibility(View.VISIBLE);
		holder.balanceText.setVisibility(View.VISIBLE);

		// R.id.remark2 has no case in CellClickListener, so a tap falls to the default branch and
		// opens the details fragment for this position.
		if (list_item.findViewById(R.id.remark2) != null) {
			if (holder.remarkLayout != null)
				holder.remarkLayout
						.setOnClickListener(new SelectedProductsListAdapter.CellClickListener(
								position));

		}

		if (list_item.findViewById(R.id.e) != null) {
			holder.deleteButton.setText(context.getString(R.string.delete_item));
			holder.deleteButton.setBackgroundColor(Color.RED);

		}


			item = list.get(position);

			if (type == TYPE_ITEM_GRID) {

				// For this LkC value the grid shows cmtAmr (defaulting to "1.0") and midaAmrIn
				// instead of the Ipad_SwHzmCursor units row. Double.parseDouble here needs a
				// non-empty cmtAmr to be a numeric string.
				if (UniRequest.LkC.equals("1852")) {

					// lessbottom falls back to "1.0" when cmtAmr is missing or not positive. The
					// au row is hidden when midaAmrIn is 1 or less; for example, midaAmrIn "12"
					// shows the row with " (12) ".
					if (mode != 8) {
						String lessbottom;
						if (item.getCmtAmr() != null && !item.getCmtAmr().isEmpty() && Double.parseDouble(item.getCmtAmr())>0) lessbottom = item.getCmtAmr();
						else lessbottom = "1.0";



						(holder.midaAmrInText).setText(" (" + lessbottom + ") ");

						if (Utils.parseDouble(item.getMidaAmrIn()) <= 1) {
							((LinearLayout) list_item.findViewById(R.id.au))
									.setVisibility(View.INVISIBLE);
						} else {

							((LinearLayout) list_item.findViewById(R.id.au))
									.setVisibility(View.VISIBLE);
							(holder.bottomText).setText(" (" + item.getMidaAmrIn() + ") ");

						}

					}


				} else {
					// The same cursor-3 unit row as above, applied to grid rows when the LkC test
					// fails; in mode 8 this is the only place that can show it.
					if (InventoryShowUtil.Ipad_SwHzmCursor == 3
							&& Utils.parseDouble(item.getCmtAmr()) > 0) {

						((LinearLayout) list_item.findViewById(R.id.av))
								.setVisibility(View.VISIBLE);
						if (Utils.parseDouble(item.getcmtAmr_N())>0) {
							(holder.midaAmrInText).setText(" (" + item.getcmtAmr_N() + ") ");
							(holder.bottomText).setText(" (" + item.getCmtAmr() + ") ");

						} else {
							if (Utils.parseDouble(item.getCmtAmr())>0) {
								(holder.bottomText).setText("");
								(holder.midaAmrInText).setText(" (" + item.getCmtAmr() + ") ");
							} else {
								(holder.midaAmrInText).setText("");
								(holder.bottomText).setText("");
							}
						}

					} else {
						((LinearLayout) list_item.findViewById(R.id.av))
								.setVisibility(View.GONE);
					}
				}
			}

			// Work-with-models rows load the model image; other rows load the item picture only
			// when sw_pic is set, big in grid mode and medium otherwise. A row without a picture
			// gets the placeholder and loses its click listener.
			if (UniRequest.workWithModels) {
				String modelCultureStr = Utils.formatModelImageURL(item);
				image_loader.DisplayImage(modelCultureStr, holder.productImage);
				holder.productImage
						.setOnClickListener(new SelectedProductsListAdapter.CellClickListener(
								position));
			} else {

				if (list.get(position).isSw_pic()) {
					Log.w("atf", "" + position);

					boolean gridType = SelectedProductsListAdapter.switchToGrid;

					ShowPic.show(Utils.formatItemImageURL(item,
							gridType ? ImageSize.ImageSizeBig
									: ImageSize.ImageSizeMedium), holder.productImage,
							item, null, null, null, null);

					holder.productImage
							.setOnClickListener(new SelectedProductsListAdapter.CellClickListener(
									position));
				} else {
					holder.productImage.setImageResource(R.drawable.noimage);
					holder.productImage.setOnClickListener(null);

				}
			}

			// A missing name hides the view only when it already holds text, which on a freshly
			// inflated row can only be the layout's own text.
			if (item.getName() != null && !item.getName().isEmpty()) {
				holder.nameText.setText(item.getName());
				holder.nameText.setVisibility(View.VISIBLE);
			} else {
				if (!holder.nameText.getText().toString().isEmpty())
					holder.nameText.setVisibility(View.INVISIBLE);
			}

			if (holder.quantityText != null) {

				// Modes 11 and 12 show to_supply and make quantity not clickable. Both branches of
				// the ternary format with "%.0f", so 2.6 shows as "3". A zero or null to_supply
				// hides the view.
				if (mode == 11 || mode == 12) {
					holder.quantityText.setClickable(false);
					if (item.getTo_supply() == null
							|| item.getTo_supply().doubleValue() == 0) {
						if (!holder.quantityText.getText().toString().isEmpty()) {
							holder.quantityText.setVisibility(View.INVISIBLE);
						}
					} else {
						Math.round(item.getTo_supply());

						holder.quantityText.setText((item.getTo_supply().doubleValue() == Math
								.round(item.getTo_supply().doubleValue()))
								&& mode == 12 ? String.format("%.0f",
								item.getTo_supply()) : String.format("%.0f",
								item.getTo_supply()));
						holder.quantityText.setVisibility(View.VISIBLE);


					}

				} else if (item.getQuantity() == null
						|| item.getQuantity().doubleValue() == 0) {
					if (!holder.quantityText.getText().toString().isEmpty()) {
						holder.quantityText.setVisibility(View.INVISIBLE);
					}
				} else {

					// When the step is not 1, the quantity is followed by its quotient by the
					// cmtAmr-side step. For example, cursor 1, cmtAmr "12" and quantity 24 show
					// "24 (2.00) ". Cursor 3 adds the quotient by the other step: cmtAmr_N "6",
					// cmtAmr "24" and quantity 48 give "48 (2.00)  (8.00) ".
					if (item.getQuantity().doubleValue() != (item.getQuantity() / getQuantityToMultiply(list.get(position), bootomClicked))) {
						if (InventoryShowUtil.Ipad_SwHzmCursor == 3) {
							holder.quantityText.setTextSize(14);
							holder.quantityText.setText(String.format("%.0f",
									item.getQuantity())
									+ " ("
									+ String.format("%.2f", item.getQuantity()
									/ getQuantityToMultiply(list.get(position), false)) + ")"
									+ "  ("
									+ String.format("%.2f", +item.getQuantity()
									/ getQuantityToMultiply(list.get(position), true)) + ")" + " ");
						} else {
							holder.quantityText.setTextSize(17);
							holder.quantityText.setText(String.format("%.0f",
									item.getQuantity())
									+ " ("
									+ String.format("%.2f", item.getQuantity()
									/ getQuantityToMultiply(list.get(position), false)) + ")" + " ");
						}
					}else{
						holder.quantityText.setText(String.format("%.0f",item.getQuantity()));
					}

					holder.quantityText.setVisibility(View.VISIBLE);
				}
			}
			// The size row shows only when the product has a size and the layout has both size
			// views.
			if (holder.sizeText != null) {
				if (item.getSize() != null) {
					holder.sizeLayout.setVisibility(View.VISIBLE);
					holder.sizeText.setText(item.getSize());
				} else {
					if (holder.sizeLayout != null)
						holder.sizeLayout.setVisibility(View.GONE);
				}
			} else {
				if (holder.sizeLayout != null)
					holder.sizeLayout.setVisibility(View.GONE);
			}

			// The list layouts show the formatted balance. The grid also sets the status icon in
			// this order of precedence: printed and chosen, chosen, printed, printed before, else
			// invisible. The icon stays gone when prtNew or swChosenForTablet is null. In every
			// layout a negative balance turns the text red.
			if (holder.balanceText != null) {
				if (type == TYPE_ITEM_LIST
						|| type == TYPE_ITEM_LIST_WITHOUT_LAST_ENTRY_DATE) {
					holder.balanceText
							.setText(Formatter.formatValue(item
									.getBalance()));
				} else if (type == TYPE_ITEM_GRID) {
					holder.statusIcon.setVisibility(View.GONE);

					if (item.getPrtNew() != null
							&& item.getSwChosenForTablet() != null) {
						if (item.getPrtNew().intValue() == 1
								&& item.getSwChosenForTablet().intValue() == 1) {
							holder.statusIcon
									.setImageDrawable(context.getResources()
											.getDrawable(
													R.drawable.dot_and_print));
							holder.statusIcon.setVisibility(View.VISIBLE);
						} else if (item.getSwChosenForTablet().intValue() == 1) {
							holder.statusIcon
									.setImageDrawable(context.getResources()
											.getDrawable(R.drawable.dot));
							holder.statusIcon.setVisibility(View.VISIBLE);
						} else if (item.getPrtNew().intValue() == 1) {
							holder.statusIcon.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.print));
							holder.statusIcon.setVisibility(View.VISIBLE);
						} else if (item.getPrtOld() != null
								&& item.getPrtOld().intValue() == 1) {
							holder.statusIcon.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.printold));
							holder.statusIcon.setVisibility(View.VISIBLE);
						} else {
							holder.statusIcon.setVisibility(View.INVISIBLE);
						}
					}

					if (UniRequest.workWithModels)
						holder.balanceText.setVisibility(View.INVISIBLE);

					holder.balanceText
							.setText(Formatter.formatValue(item
									.getBalance()));
				}

				if (item.getBalance() < 0)
					holder.balanceText.setTextColor(Color.RED);
				else
					holder.balanceText.setTextColor(Color.parseColor("#555555"));

			}

			// The grid shows a no-data text instead of the last entry when SwShowRechesh is 0, and
			// sets nothing when params is null.
			if (holder.lastEntryText != null) {
				if (type == TYPE_ITEM_LIST
						|| type == TYPE_ITEM_LIST_WITHOUT_LAST_ENTRY_DATE) {

					holder.lastEntryText
							.setText(Formatter.formatValue(item
									.getLastEntry()));
				} else if (type == TYPE_ITEM_GRID) {
					if (UniRequest.params != null) {
						if (UniRequest.params.getSwShowRechesh() == 0) {
							holder.lastEntryText.setText(context.getResources().getString(
									R.string.no_data));
						} else {
							holder.lastEntryText.setText(String.format("%s: %s", context
									.getString(R.string.last_entry), Formatter
									.formatValue(item.getLastEntry())));
						}
					}

					if (UniRequest.workWithModels)
						holder.lastEntryText.setVisibility(View.INVISIBLE);

				}
			}

			// Detail columns for the three list layouts only; the grid skips all of them.
			if (type == TYPE_ITEM_LIST
					|| type == TYPE_ITEM_LIST_WITHOUT_LAST_ENTRY_DATE
					|| type == TYPE_ITEM_LIST_WORK_WITH_MODELS) {

				// Work-with-models rows show the product code. Other rows show the alternate id in
				// place of the bar code when SwViewItemCode is set, but only when a bar code
				// exists.
				if (holder.barcodeText != null) {
					if (UniRequest.workWithModels) {
						holder.barcodeText.setText(item.getKod());
					} else {
						if (item.getBar_code() == null
								|| item.getBar_code().isEmpty()) {
							if (!holder.barcodeText.getText().toString().isEmpty())
								holder.barcodeText.setVisibility(View.INVISIBLE);
						} else {
							String barcode;
							if (BarcodeUtils.SwViewItemCode)
								barcode = item.getAlternateId();
							else
								barcode = item.getBar_code();
							holder.barcodeText.setText(barcode);
							holder.barcodeText.setVisibility(View.VISIBLE);
						}
					}
				}
				// For list layouts this runs after the quantity block above and overwrites its
				// text with the plain whole-number form, so the step quotient appears only in the
				// grid. Remark and bonus are shown only when there is a quantity or to_supply.
				if (holder.quantityText != null) {

					if (mode == 11 || mode == 12) {
						holder.quantityText.setClickable(false);
						if (item.getTo_supply() == null
								|| item.getTo_supply().doubleValue() == 0) {
							if (!holder.quantityText.getText().toString().isEmpty()) {
								holder.quantityText.setVisibility(View.INVISIBLE);
								if (holder.remarkText != null) {
									holder.remarkText.setVisibility(View.GONE);

								}
								if (holder.bonusText != null) {
									holder.bonusText.setVisibility(View.GONE);

								}
							}
						} else {
							Math.round(item.getTo_supply());

							holder.quantityText
									.setText((item.getTo_supply().doubleValue() == Math
											.round(item.getTo_supply()
													.doubleValue())) ? String
											.format("%.0f", item.getTo_supply())
											: String.format("%.0f",
													item.getTo_supply()));
							holder.quantityText.setVisibility(View.VISIBLE);

							if (holder.remarkText != null) {
								if (item.getRemark() == null
										|| item.getRemark().isEmpty()) {
									holder.remarkText.setVisibility(View.GONE);
								} else {
									holder.remarkText
											.setText(context
													.getString(R.string.remark)
													+ ":" + item.getRemark());
									holder.remarkText.setVisibility(View.VISIBLE);

								}
							}

							if (holder.bonusText != null) {
								if (item.getBonus() == null
										|| item.getBonus() <= 0)
									holder.bonusText.setVisibility(View.GONE);
								else {
									holder.bonusText.setText(context.getString(R.string.bonus)
											+ ":"
											+ item.getBonus().toString());
									holder.bonusText.setVisibility(View.VISIBLE);
								}
							}
						}

					} else if (item.getQuantity() == null
							|| item.getQuantity().doubleValue() == 0) {
						if (!holder.quantityText.getText().toString().isEmpty()) {
							holder.quantityText.setVisibility(View.INVISIBLE);
							if (holder.remarkText != null) {
								holder.remarkText.setVisibility(View.GONE);

							}
							if (holder.bonusText != null) {
								holder.bonusText.setVisibility(View.GONE);

							}
						}
					} else {
						Math.round(item.getQuantity());

						holder.quantityText
								.setText((item.getQuantity().doubleValue() == Math
										.round(item.getQuantity()))
										&& mode == 12 ? String.format("%.0f",
										item.getQuantity()) : String.format(
										"%.0f", item.getQuantity()));
						holder.quantityText.setVisibility(View.VISIBLE);

						if (holder.remarkText != null) {
							if (item.getRemark() == null
									|| item.getRemark().isEmpty()) {
								holder.remarkText.setVisibility(View.GONE);
							} else {
								holder.remarkText.setText(context
										.getString(R.string.remark)
										+ ":" + item.getRemark());
								holder.remarkText.setVisibility(View.VISIBLE);

							}
						}

						if (holder.bonusText != null) {
							if (item.getBonus() != null && item.getBonus() > 0)

							{
								holder.bonusText.setText(context.getString(R.string.bonus)
										+ ":" + item.getBonus().toString());
								holder.bonusText.setVisibility(View.VISIBLE);
							} else
								holder.bonusText.setVisibility(View.GONE);

						}
					}
				}

				// The price column is filled only while SwBlockToSalePrices is set; a missing,
				// empty or zero mhr hides it.
				if (holder.priceText != null) {

					if (UniRequest.SwBlockToSalePrices) {
						if (item.getMhr() == null
								|| item.getMhr().isEmpty()
								|| (Utils.parseDouble(item.getMhr())
										.doubleValue() == 0)) {
							if (!holder.priceText.getText().toString().isEmpty())
								holder.priceText.setVisibility(View.INVISIBLE);
						} else {
							holder.priceText.setText(item.getMhr());
							holder.priceText.setVisibility(View.VISIBLE);

						}
					}

				}

				// The discount is shown as stored text, and a missing, empty or zero value hides
				// it.
				if (holder.discountText != null) {
					if (item.getAcz_dis() == null
							|| item.getAcz_dis().isEmpty()
							|| Utils.parseDouble(item.getAcz_dis())
									.doubleValue() == 0) {
						if (!holder.discountText.getText().toString().isEmpty())
							holder.discountText.setVisibility(View.INVISIBLE);
					} else {
						holder.discountText.setText(item.getAcz_dis());
						holder.discountText.setVisibility(View.VISIBLE);

					}
				}

				if (holder.moneyText != null) {

					// Modes 11 and 12 compute the amount from to_supply instead of the stored
					// money. For example, to_supply 3 with mhr "4.50" gives "13.50". A present
					// mhr must parse as a number.
					if (mode == 12 || mode == 11) {
						if (item.getMhr() != null && !item.getMhr().isEmpty())
						holder.moneyText
								.setText(String.format("%.2f",
										item.getTo_supply()
												* Double.parseDouble(item
														.getMhr())));
					} else {

						// Other modes show the stored money with two decimals, so "28.0" shows as
						// "28.00"; a missing, empty or zero value hides it. A non-empty money must
						// parse as a number.
						if (item.getMoney() == null || item.getMoney().isEmpty()
								|| Utils.parseDouble(item.getMoney())
										.doubleValue() == 0) {
							if (!holder.moneyText.getText().toString().isEmpty())
								holder.moneyText.setVisibility(View.INVISIBLE);
						} else {
							holder.moneyText.setText(String.format("%.2f",
									Double.valueOf(item.getMoney())));
							holder.moneyText.setVisibility(View.VISIBLE);

						}
					}

				}
				if (holder.barcodeText != null) {
					holder.barcodeText
							.setOnClickListener(new SelectedProductsListAdapter.CellClickListener(
									position));
				}
				if (holder.priceText != null && UniRequest.SwBlockToSalePrices) {
					holder.priceText
							.setOnClickListener(new SelectedProductsListAdapter.CellClickListener(
									position));
				}
				// Row shading alternates by position: even rows get the dark color, odd rows the
				// light one.
				if (position % 2 == 0) {
					list_item.setBackgroundResource(ColorChooser
							.getColorDark());
				} else {
					list_item.setBackgroundResource(ColorChooser
							.getColoLight());
				}
			}

			// Runs for every layout, so the price is also set in the grid when a price view was
			// found and SwBlockToSalePrices is set.
			if (holder.priceText != null && UniRequest.SwBlockToSalePrices) {
				if (item.getMhr() == null
						|| item.getMhr().isEmpty()
						|| (Utils.parseDouble(item.getMhr()).doubleValue() == 0)) {
					if (!holder.priceText.getText().toString().isEmpty())
						holder.priceText.setVisibility(View.INVISIBLE);
				} else {
					holder.priceText.setText(item.getMhr());
					holder.priceText.setVisibility(View.VISIBLE);

				}
			}

			// Tapping the quantity opens the details fragment through the default click branch,
			// except in modes 11 and 12, where the listener is removed.
			if (holder.quantityText != null) {
				if (mode != 11 && mode != 12) {
					(holder.quantityText)
							.setOnClickListener(new SelectedProductsListAdapter.CellClickListener(
									position));
				} else {
					(holder.quantityText).setOnClickListener(null);
				}
			}

			// Each listener captures this row's position, so the row it acts on is fixed when the
			// view is built.
			if (holder.actionButton != null) {
				(holder.actionButton)
						.setOnClickListener(new SelectedProductsListAdapter.CellClickListener(
								position));
			}

			if (holder.deleteButton != null) {
				(holder.deleteButton)
						.setOnClickListener(new SelectedProductsListAdapter.CellClickListener(
								position));
			}
			if (holder.cwButton != null) {
				(holder.cwButton)
						.setOnClickListener(new SelectedProductsListAdapter.CellClickListener(
								position));
			}
			if (holder.tvButton != null) {
				(holder.tvButton)
						.setOnClickListener(new SelectedProductsListAdapter.CellClickListener(
								position));
			}
			if (holder.dwButton != null) {
				(holder.dwButton)
						.setOnClickListener(new SelectedProductsListAdapter.CellClickListener(
								position));
			}

			if (holder.ewButton != null) {
				(holder.ewButton)
						.setOnClickListener(new SelectedProductsListAdapter.CellClickListener(
								position));
			}

		return list_item;

	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * Throws when list is empty, because index -1 is read.
	 */
	public Product getlastItem() {

		return list.get(list.size() - 1);

	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}

	/**
	 * Recomputes the footer totals on every refresh and pushes them to the fragment when one is
	 * set, otherwise to the dialog. A missing quantity counts as 0. In modes 11 and 12 every
	 * product must have a non-null to_supply, because it is unboxed in the loop. Zero totals are
	 * sent as empty strings.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		HashMap<String, String> foor = new HashMap<String, String>();

		foor.put("lines", String.valueOf(list.size()));

		// A zero Ipad_Mishtach is replaced by a fixed divisor so the pallet sum never divides by
		// zero. A null Ipad_Mishtach throws when it is unboxed.
		Double _tonage = InventoryShowUtil.Ipad_Mishtach.doubleValue() == 0 ? Double.valueOf(1.6E06) :
				InventoryShowUtil.Ipad_Mishtach;

		double quantity = 0, enclosures = 0, pallet = 0;

		for (Product product: list) {
			double q = product.getQuantity() != null ? product.getQuantity() : 0;
			quantity += (mode != 12 && mode != 11) ? q : product.getTo_supply();

			// Enclosures and pallets always use quantity, even in modes 11 and 12 where the
			// quantity total uses to_supply. For example, quantity 24 with cmtAmr "12" adds 2
			// enclosures, and quantity 10 with capacity 200 and divisor 1000 adds 2 pallets.
			if (product.getCmtAmr() != null && Utils.parseDouble(product.getCmtAmr()) != 0)
				enclosures += q / Utils.parseDouble(product.getCmtAmr());

			pallet += q * product.getCapacity() / _tonage.doubleValue();
		}

		foor.put("quantity", quantity != 0 ? String.format("%.2f", quantity) : "");
		foor.put("enclosures", enclosures != 0 ? String.format("%.2f",enclosures) : "");
		foor.put("pallet", pallet != 0 ? String.format("%.2f",pallet) : "");

		if (fragment!=null)((SelectedProductsFragment)(this.fragment)).update(foor);
		else  window.update(foor);


	}

	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}

	/**
	 * Dispatches on the id of the tapped view. Ids with no case here, such as the image, quantity,
	 * barcode, price, remark and the a or e buttons, open the details fragment through the default
	 * branch.
	 */
	public class CellClickListener implements View.OnClickListener {
		private int position;

		public CellClickListener(int position) {

			this.position = position;

		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.ew: {
				deleteAction(position);
			}
				break;

			case R.id.dw:

				// Successive dw taps alternate between the two steps: a true flag is cleared and
				// the row grows by the Ipad_SwHzmCursor step, while a false flag is set and the
				// row grows by the cmtAmr_N step.
				if (bootomClicked) {
					bootomClicked = false;
					checkRemoveQuantity(list.get(position));
					checkRowForInvoice(list.get(position),
							bootomClicked);
				} else {
					bootomClicked = true;
					checkRowForInvoice(list
							.get(position), bootomClicked);
				}
				break;

			case R.id.cw:

				// cw adds only on every other tap. When the flag was false it is set, a row with
				// quantity at least 1 grows by the bootomClicked step, and the order is saved and
				// recalculated even if nothing was added.
				if (bootomClicked) {
					bootomClicked = false;

					checkRemoveQuantity(list.get(position));

				} else {
					bootomClicked = true;

					if (checkRemoveQuantity(list.get(position)))
						checkRowForInvoice(list.get(position), bootomClicked);

					generateDAO(false);

					if (fragment!=null)	((SelectedProductsFragment)(SelectedProductsListAdapter.this.fragment)).calculate();
					else  window.calculate();
				}
				break;

			case R.id.tv:

				// tv mirrors cw. It adds the Ipad_SwHzmCursor step when the flag was set, and
				// otherwise sets the flag and only saves and recalculates.
				if (bootomClicked)
 {
					bootomClicked = false;
					checkRowForInvoice(
					list.get(position), false);
				} else {
					bootomClicked = true;

					checkRemoveQuantity(list.get(position));

					generateDAO(false);

					if (fragment!=null)	((SelectedProductsFragment)(SelectedProductsListAdapter.this.fragment)).calculate();
					else  window.calculate();

				}
				break;

			case R.id.b:
			case R.id.pp:

				// The balance and money cells open the details fragment without the dismiss or
				// update listeners and without recording clickedPosition.
				ProductsDetailsFragment.newInstance(position, list.get(position), null, SelectedProductsListAdapter.this, null).
				show((((Activity) context)).getFragmentManager(),
						"details");

				break;
			case R.id.h:

				// Cycles the static Ipad_SwHzmCursor from 0 to 1, from 1 to 2 and from anything
				// else to 1, which changes the step for every adapter. Each row sharing the tapped
				// row's commercial code gets the new value, so no row in the list may have a null
				// commercial code.
				if (InventoryShowUtil.Ipad_SwHzmCursor==0){
					InventoryShowUtil.Ipad_SwHzmCursor=1;
					bootomClicked = false;
				}else if(InventoryShowUtil.Ipad_SwHzmCursor==1){
					InventoryShowUtil.Ipad_SwHzmCursor=2;
					bootomClicked = true;
				}else{
					InventoryShowUtil.Ipad_SwHzmCursor=1;
					bootomClicked = false;
				}

				for(Product p : list ) {

					if (p.getCamercial_Code().equals(
							list.get(position)
									.getCamercial_Code())) {
						p.setMultiPlyBy(InventoryShowUtil.Ipad_SwHzmCursor);

					}

				}

				notifyDataSetChanged();

				break;

			default:
				// Records the details fragment and its position so the dismiss and update
				// callbacks act on this row.
				ProductsDetailsFragment fragment = ProductsDetailsFragment
						.newInstance(position, list.get(position), null, SelectedProductsListAdapter.this, null);
				detailsFragment = fragment;

				fragment.setDismissListener(dismissListener);

				fragment.setOnProductUpdateListener(mOnProductUpdateListener);

				fragment.show(
						((Activity) context).getFragmentManager(),
						"details");

				clickedPosition = position;
				break;
			}

		}
	}

	/**
	 * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
	 * thread, where list is replaced.
	 */
	class SearchFilter extends Filter {
		SelectedProductsListAdapter adapter = null;

		SearchFilter(SelectedProductsListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			if (constraint != null) {
				if (adapter.list == null) {
					adapter.list = new ArrayList<Product>(adapter.flist);
				}
				if (constraint != null && constraint.length() > 0) {
					String query = constraint.toString().toLowerCase();
					final ArrayList<Product> list = new ArrayList<Product>();
					for (int i = 0; i < adapter.flist.size(); i++) {
						String p_name = (adapter.flist.get(i))
								.getName();
						if (p_name != null && p_name.toLowerCase().contains(query)) {
							list.add(adapter.flist.get(i));
						}
					}
					results.values = list;
					results.count = list.size();
					return results;
				}
				synchronized (this) {
					results.values = adapter.flist;
					results.count = adapter.flist.size();
					return results;

				}
			}
			results.values = adapter.list;
			results.count = adapter.list.size();
			return results;

		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// A result with no rows leaves list as it was, so a search with no matches keeps
			// showing the previous rows. An empty constraint makes list the same object as flist
			// again.
			if ((results != null) && (results.count > 0)) {
				adapter.list = (ArrayList<Product>) results.values;
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Views found for one row by getView; a field stays null when the inflated layout lacks that
	 * id.
	 */
	private class ViewHolder {
		TextView barcodeText;
		TextView nameText;
		TextView quantityText;
		TextView balanceText;
		TextView lastEntryText;
		TextView priceText;
		TextView discountText;
		TextView moneyText;
		TextView remarkText;
		TextView bonusText;
		TextView sizeText, bottomText, midaAmrInText;
		LinearLayout remarkLayout;
		ImageView productImage;
		ImageView statusIcon;
		Button actionButton;
		Button deleteButton;
		ImageButton cwButton;
		ImageButton tvButton;
		ImageButton dwButton;
		ImageButton ewButton;
		LinearLayout bottomLayout;
		LinearLayout unitsLayout;
		LinearLayout sizeLayout;

	}

	private void removeItem() {

	}
}
