package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.MainActivity;
import com.talrilix.adapters.CatalogDetailStoreAdapter;
import com.talrilix.customview.KeyboardController;
import com.talrilix.datasource.CatalogCustomerDataSource;
import com.talrilix.datasource.CatalogStoreDataSource;
import com.talrilix.datasource.ItemCatalogDataSource;
import com.talrilix.objects.CatalogItem;
import com.talrilix.objects.daoObjects.CatalogCustomerEntity;
import com.talrilix.objects.daoObjects.CatalogStoreEntity;
import com.talrilix.objects.daoObjects.CatalogStoreEntityDao;
import com.talrilix.objects.daoObjects.ItemCatalogEntity;
import com.talrilix.objects.daoObjects.ItemCatalogEntityDao;
import com.talrilix.tasks.CatalogDetailsLoadTask;
import com.talrilix.tasks.CatalogDetailsTableTask;
import com.talrilix.tasks.ImageLoadTask;
import com.talrilix.utils.BarcodeUtils;
import com.talrilix.utils.ImageSize;
import com.talrilix.utils.ShowPic;
import com.talrilix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Catalog item card of the old screen, the dialog twin of CatalogItemsFragmentDialog: item
 * details and picture, and, while a catalog customer is stored, the per-store table where
 * quantities are entered with the keypad. Done writes the quantities into the local cart for the
 * stored customer and updates the menu's cart icon; cancel zeroes them. The picture can be taken with the camera or picked from the
 * gallery (through MainActivity) and is uploaded at once.
 */
public class CatalogDetailsDialog extends ComaxDialog implements DialogInterface.OnShowListener,
		DialogInterface.OnDismissListener {

	private TextView barCode = null, name = null, supplier = null, department = null, group = null,
			subGroup = null, balance = null, errorTV = null;
	private ImageView image = null;
	private Button submit = null, cancel = null, camera = null, gallery = null, graph = null, keyboardButton = null;
	private LinearLayout tableContainer, keyboardContainer;
	private RecyclerView recyclerList;
	private KeyboardController keyboardController;
	private CatalogDetailStoreAdapter adapter;

	private CatalogItem catalogItem = null;
	private HashMap<String, String> filters = null;
	private boolean showTable;
	private CatalogItemsDialog catalogItemsDialog;
	private String idxC = null;
	private boolean fromLocalPic = false;
	private String mImageUrl = null;

	/**
	 * filters must contain "sort". showTable needs at least one stored catalog customer.
	 */
	public CatalogDetailsDialog(Context context, int theme, CatalogItem catalogItem, HashMap<String, String> filters,
			boolean showTable, CatalogItemsDialog catalogItemsDialog) {
		super(context, theme);
		super.setLeftTopMargins(68, 17);
		this.catalogItem = catalogItem;
		this.filters = filters;
		this.showTable = showTable;
		this.catalogItemsDialog = catalogItemsDialog;

		barCode = (TextView) findViewById(R.id.catalog_details_barcode);
		name = (TextView) findViewById(R.id.catalog_details_name);
		supplier = (TextView) findViewById(R.id.catalog_details_supplier);
		department = (TextView) findViewById(R.id.catalog_details_department);
		group = (TextView) findViewById(R.id.catalog_details_group);
		subGroup = (TextView) findViewById(R.id.catalog_details_sub_group);
		balance = (TextView) findViewById(R.id.catalog_details_balance);
		image = (ImageView) findViewById(R.id.catalog_details_picture);
		tableContainer = (LinearLayout) findViewById(R.id.catalog_details_table_container);
		errorTV = (TextView) findViewById(R.id.catalog_details_table_error);
		recyclerList = (RecyclerView) findViewById(R.id.catalog_details_stores_list);
		keyboardContainer = (LinearLayout) findViewById(R.id.catalog_details_keyboard_container);
		keyboardController = (KeyboardController) findViewById(R.id.catalog_details_keyboard);
		submit = (Button) findViewById(R.id.catalog_details_done);
		cancel = (Button) findViewById(R.id.catalog_details_cancel);
		camera = (Button) findViewById(R.id.catalog_details_camera);
		gallery = (Button) findViewById(R.id.catalog_details_gallery);
		graph = (Button) findViewById(R.id.catalog_details_graph);
		keyboardButton = (Button) findViewById(R.id.catalog_details_keyboard_button);

		adapter = new CatalogDetailStoreAdapter(getContext(), keyboardController, this, null);
		recyclerList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		recyclerList.setItemAnimator(new DefaultItemAnimator());
		recyclerList.setAdapter(adapter);
		// The keypad stays hidden until the store table is loaded or the keypad button is tapped.
		keyboardContainer.setVisibility(View.GONE);

		if (showTable) {
			idxC = String.valueOf(CatalogCustomerDataSource.getInstance().loadAll().get(0).getCustomerC());
		}

		submit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		camera.setOnClickListener(this);
		gallery.setOnClickListener(this);
		graph.setOnClickListener(this);
		keyboardButton.setOnClickListener(this);
		image.setOnClickListener(this);
		tableContainer.setOnClickListener(this);
		setOnShowListener(this);
	}

	@Override
	public void onShow(DialogInterface dialog) {
		new CatalogDetailsLoadTask(getContext(), this, adapter, filters, showTable, null)
				.execute(catalogItem.getCode().toString(), "item", idxC);
	}

	public CatalogItem getCatalogItem() {
		return catalogItem;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.catalog_details_done:
			// With no customer stored, the tap does nothing and the dialog stays open.
			if (CatalogCustomerDataSource.getInstance().count() > 0) {
				convertToItemsCatalog();
				dismiss();
			}
			break;
		case R.id.catalog_details_cancel:
			deleteQuantity();
			dismiss();
			break;
		case R.id.dialog_dismiss:
			// Closing from the title bar cancels as well.
			deleteQuantity();
			super.onClick(v);
			break;
		case R.id.catalog_details_camera: {
			// The activity keeps this dialog and hands it the photo in onActivityResult. Without
			// permission yet, the capture starts once it is granted.
			MainActivity activity = (MainActivity) ComaxApplication.getInstance().getCurrentActivity();
			if (activity.checkCameraPermission(this)) {
				activity.takePicture();
			}
			break;
		}
		case R.id.catalog_details_gallery:
			((MainActivity) ComaxApplication.getInstance().getCurrentActivity()).choosePicFromGallery(this);
			break;
		case R.id.catalog_details_graph:
			GraphDialog graphDialog = GraphDialog.newInstance(String.valueOf(catalogItem.getCode()));
			graphDialog.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "graphDialog");
			break;
		case R.id.catalog_details_keyboard_button:
			keyboardContainer.setVisibility(keyboardContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.catalog_details_picture:
			new ViewImageDialog(context, R.layout.dialog_view_image, catalogItem, 1, false, fromLocalPic, mImageUrl).show();
			break;
		case R.id.catalog_details_table_container:
			// Without a stored customer the table area asks for one.
			if (!showTable) {
				CustomerSelectInServiceDialog customerSelectInServiceDialog = new CustomerSelectInServiceDialog(getContext());
				customerSelectInServiceDialog.setOnDismissListener(this);
				customerSelectInServiceDialog.show();
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * A customer picked from the table area is stored as the catalog customer and the store table
	 * is loaded for it.
	 */
	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		if (dialogInterface instanceof CustomerSelectInServiceDialog) {
			CustomerSelectInServiceDialog customerSelectInServiceDialog = (CustomerSelectInServiceDialog) dialogInterface;
			if (customerSelectInServiceDialog.getSelected() != null) {
				catalogItemsDialog.saveCustomer(customerSelectInServiceDialog.getSelected());
				loadTable();
			}
		}
	}

	private void loadTable() {
		showTable = true;
		new CatalogDetailsTableTask(getContext(), this, adapter, null).execute(String.valueOf(catalogItem.getCode()));
	}

	/**
	 * With a table, the store list and keypad are shown. Without one, a prompt takes their place
	 * and the keypad button is disabled.
	 */
	public void openKeyboardContainer() {
		if (showTable) {
			keyboardContainer.setVisibility(View.VISIBLE);
			tableContainer.setBackground(null);
			recyclerList.setVisibility(View.VISIBLE);
			errorTV.setVisibility(View.GONE);
			keyboardButton.setEnabled(true);
		} else {
			tableContainer.setBackground(context.getResources().getDrawable(R.drawable.content_with_border));
			recyclerList.setVisibility(View.GONE);
			errorTV.setVisibility(View.VISIBLE);
			errorTV.setText(context.getResources().getString(R.string.titleClickHere));
			keyboardButton.setEnabled(false);
		}
	}

	/**
	 * Shows the store table and keypad once the table has loaded for a newly stored customer.
	 */
	public void releaseTable() {
		keyboardContainer.setVisibility(View.VISIBLE);
		tableContainer.setBackground(null);
		recyclerList.setVisibility(View.VISIBLE);
		errorTV.setVisibility(View.GONE);
		keyboardButton.setEnabled(true);
	}

	public void setCatalogItem(CatalogItem catalogItem) {
		this.catalogItem = catalogItem;
		// The barcode is printed with no decimals, so 7290001234567.0 shows as "7290001234567".
		barCode.setText(BarcodeUtils.SwViewItemCode ? catalogItem.getAlternateId()
				: String.format("%.0f", catalogItem.getBarCode()));
		name.setText(catalogItem.getName());
		supplier.setText(catalogItem.getSupplierName());
		department.setText(catalogItem.getDepartment());
		subGroup.setText(catalogItem.getSubGroup());
		group.setText(catalogItem.getGroup());
		balance.setTextColor(catalogItem.getBalance() < 0.0 ? Color.RED : Color.BLACK);
		balance.setText(String.format("%.2f", catalogItem.getBalance()));
		// A bitmap already held on the item is reused. Otherwise the medium-size image is loaded.
		if (catalogItem.getBitmap() == null) {
			ShowPic.show(Utils.formatItemImageURL(catalogItem, ImageSize.ImageSizeMedium), image, catalogItem,
					null, null, null, null);
		} else {
			image.setImageBitmap(catalogItem.getBitmap());
		}
		// sortValue records the current item's barcode or name under the list's sort.
		if (filters.get("sort").equals("BarKod")) {
			filters.put("sortValue", String.format("%.0f", catalogItem.getBarCode()));
		} else {
			filters.put("sortValue", catalogItem.getName());
		}
		if (!showTable) {
			openKeyboardContainer();
		}
	}

	/**
	 * Shows the new picture, marks it as local for the image viewer and uploads it at once. The
	 * uri is the fallback source when its path cannot be decoded as a file.
	 */
	public void setPicture(Uri uri) {
		Picasso.with(getContext()).load(uri).into(image);
		mImageUrl = uri.toString();
		fromLocalPic = true;
		new ImageLoadTask(getContext(), this, new File(uri.getPath()), null, uri)
				.execute(catalogItem.getCode().toString(), uri.getPath());
	}

	/**
	 * Zeroes the quantity of every store row of the shown item.
	 */
	private void deleteQuantity() {
		List<CatalogStoreEntity> storeEntities = CatalogStoreDataSource.getInstance().queryBuilder()
				.where(CatalogStoreEntityDao.Properties.ItemCode.eq(catalogItem.getCode())).list();
		for (int i = 0; i < storeEntities.size(); i++) {
			storeEntities.get(i).setQuantity(0.0);
			CatalogStoreDataSource.getInstance().insertOrReplace(storeEntities.get(i));
		}
	}

	/**
	 * Replaces the item's cart rows with one row per store of the table, for the first stored
	 * customer.
	 */
	private void convertToItemsCatalog() {
		List<ItemCatalogEntity> itemCatalogEntities = ItemCatalogDataSource.getInstance().queryBuilder()
				.where(ItemCatalogEntityDao.Properties.Code.eq(catalogItem.getCode())).list();
		if (itemCatalogEntities.size() > 0) {
			ItemCatalogDataSource.getInstance().deleteInTx(itemCatalogEntities);
		}
		CatalogCustomerEntity customerEntity = CatalogCustomerDataSource.getInstance().loadAll().get(0);
		List<CatalogStoreEntity> stores = adapter.getList();
		for (int i = 0; i < stores.size(); i++) {
			stores.get(i).setCustomerId(customerEntity.getId());
			stores.get(i).setCustomerCode(customerEntity.getCustomerC());
			stores.get(i).setItemCode(catalogItem.getCode());
			// The store row is written before the item row that stores its id.
			CatalogStoreDataSource.getInstance().insertOrReplace(stores.get(i));
			ItemCatalogEntity itemCatalogEntity = new ItemCatalogEntity(catalogItem);
			itemCatalogEntity.setCatalogStoreId(stores.get(i).getId());
			itemCatalogEntity.setStoreCode(stores.get(i).getCode());
			itemCatalogEntity.setQuantity(stores.get(i).getQuantity());
			itemCatalogEntity.setStoreName(stores.get(i).getName());
			itemCatalogEntity.setStorePrice(stores.get(i).getPrice());
			itemCatalogEntity.setNoVat(stores.get(i).getNoVat());
			ItemCatalogDataSource.getInstance().insertOrReplace(itemCatalogEntity);
		}
		// Clears the customer's cached store list so the next read picks up the rows written above.
		customerEntity.resetStoreList();
		// The menu's cart icon and its count of stores follow the cart.
		ComaxApplication.getInstance().getMainMenuFragment().calculateIndicatorCount();
	}
}
