/*
 * Collects the header of a new sales, inventory, transfer or supply document (customer, stores,
 * delivery date, project, remark, details) before item picking begins. Most values live in static
 * fields of UniRequest, which this dialog shares with ProductsDialog and SupplyByPickItems. onShow
 * picks a DAO by mode and offers to restore a draft stored under
 * DAOHelper.getContextualOrderId(mode). It also sets the title and UniRequest.mode and starts
 * DefaultStoreLoadTask. Submit dismisses this dialog and opens the item dialog, with this dialog
 * as its dismiss listener, so a submitted item list clears the draft. The form is written back
 * through saveOrderAsDraft at several points.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.adapters.ProductListAdapter;
import com.talrilix.database.DAO;
import com.talrilix.database.DAOHelper;
import com.talrilix.database.InventoryOrderDAO;
import com.talrilix.database.InvoiceDAO;
import com.talrilix.database.OrderDAO;
import com.talrilix.database.OrderPOJO;
import com.talrilix.database.RefundCertificateDAO;
import com.talrilix.database.ShippingDocDAO;
import com.talrilix.database.TaxInvoiceDAO;
import com.talrilix.eventbus.event.UpdateDraftOrderEvent;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.Customer;
import com.talrilix.objects.Order;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.objects.Project;
import com.talrilix.objects.SelectedModelItem;
import com.talrilix.objects.Store;
import com.talrilix.tasks.DefaultStoreLoadTask;
import com.talrilix.tasks.Doc416LoadTask;
import com.talrilix.tasks.LogTracker;
import com.talrilix.tasks.RemarkCheckTask;
import com.talrilix.utils.AppPref;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;
import com.github.clans.fab.FloatingActionButton;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

/**
 * Acts as the dismiss listener for its child dialogs and for itself, and as its own show listener,
 * so the setup in onShow runs on every showing.
 */
public class OrderDetailsDialog extends ComaxDialog implements OnDismissListener,
		OnShowListener {

	private static final String T = "OrderDetailsDialog";
	/**
	 * Mode codes. One of them is stored in mode, copied to UniRequest.mode and passed to the DAO
	 * helper and to the load tasks and child dialogs.
	 */
	public static final short NEW_ORDER = 1, NEW_INVOICE = 2,
			NEW_ORDER_FROM_SALES = 3, NEW_SHIPPING_DOCUMENT = 4,
			NEW_REFUND_CERTIFICATES = 5, NEW_PROPOSAL = 6,
			NEW_RETURN_INVOICE = 7, NEW_INVENTORY_ORDER = 8,
			NEW_TRANSFER_DOCUMENTS = 9, NEW_TAX_INVOICE=10,
			NEW_SUPPLY_ORDER_BY_SHIPPING=11,NEW_SUPPLY_ORDER_BY_INVOICE=12,
			NEW_RECEIPT=13;

	public static boolean backPressed = true;
	/**
	 * True when onShow finds a stored draft for this mode; it then suppresses the automatic
	 * default-store load so a restore does not race with fresh parameters.
	 */
	private boolean savedOrderLoaded;

	TextView delivery_date = null;
	TextView store = null;
	TextView from_store = null;

	EditText details = null;
	EditText remark = null;
	Button submit = null;
	Switch workWithModels = null;

	TextView project = null;

	private TextView customer_text = null;

	LinearLayout customer_frame = null;
	TextView customer = null;

	/**
	 * handleStoreSelection does nothing until both stores are set; for ordinary orders sourceStore
	 * is never assigned by setParams.
	 */
	protected Store targetStore = null, sourceStore = null;
	Project projectObject = null;
	private MainContentFragment fragment = null;
	OrderDetailsDialog parent = null;
	Context context = null;
	/**
	 * Set only when SupplyByPickItems reports a submit; read through isSubmitted2.
	 */
	private boolean status = false;
	
	/**
	 * Starts at NEW_ORDER, because the first constructor runs before the second one assigns the
	 * real mode. onShow also rewrites NEW_ORDER_FROM_SALES to NEW_ORDER once the DAO is chosen.
	 */
	short mode = 1;
	/**
	 * Assigned in onShow only for the modes with a branch there; for the supply and receipt modes
	 * it stays null, so drafts are neither saved, restored nor deleted.
	 */
	private DAO orders = null;
	/**
	 * Key of the single draft row for the current mode, shared with UniRequest.CurrentOrderId.
	 */
	private int contextualOrderId = 0;

	LinearLayout store_view = null, from_store_view = null;

	public static ArrayList<SelectedModelItem> selectedModelItems = new ArrayList<SelectedModelItem>();

	EditText edtReference;

	/**
	 * Static signature image, cleared on each showing and whenever the global request state is
	 * cleared.
	 */
	public static Bitmap sign = null;
	/**
	 * True after a restore or when the closing ProductsDialog had selected items; saving or
	 * cleaning a draft resets it to false.
	 */
	boolean changeStore = false;
	private boolean isBackPressedFlag = false;
	private FloatingActionButton txtItemRemarks;
	private LinearLayout work_with_models_container;
	private LinearLayout delivery_options_LL;
	private TextView delivery_date_options;
	
	Order order;
	/**
	 * Today's date as dd/MM/yyyy, captured by the second constructor and put into delivery_date
	 * for the supply modes.
	 */
	private String sdate;
	

	public OrderDetailsDialog(final Context context, final int theme,
			MainContentFragment fragment) {
		super(context, theme);
		// Anchors the dialog to the bottom-right corner with fixed left and top margins.
		super.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		super.setLeftTopMargins(120, 54);
		setTitle(context.getString(R.string.title_new_order));

		this.fragment = fragment;
		this.parent = this;
		this.context = context;

		// The submit handler and the remarks button read UniRequest.serverRemark, so a remark left
		// by an earlier dialog is dropped before this one shows.
		UniRequest.serverRemark = null;

		delivery_date = (TextView) findViewById(R.id.delivery_date);
		store = (TextView) findViewById(R.id.store_name);
		from_store = (TextView) findViewById(R.id.from_store_name);
		store_view = (LinearLayout) findViewById(R.id.store_view);
		from_store_view = (LinearLayout) findViewById(R.id.from_store_view);
		edtReference = (EditText) findViewById(R.id.email);
		txtItemRemarks = (FloatingActionButton) findViewById(R.id.txt_item_remarks);
		details = (EditText) findViewById(R.id.details);
		remark = (EditText) findViewById(R.id.remark);
		submit = (Button) findViewById(R.id.submit);
		workWithModels = (Switch) findViewById(R.id.work_with_models);
		customer_text = (TextView) findViewById(R.id.customer_frame_text);
		customer_frame = (LinearLayout) findViewById(R.id.customer_frame);
		customer = (TextView) findViewById(R.id.current_customer);
		work_with_models_container = (LinearLayout) findViewById(R.id.work_with_models_container);
		project = (TextView) findViewById(R.id.project);
		delivery_options_LL = (LinearLayout) findViewById(R.id.delivery_options_LL);
		delivery_date_options = (TextView) findViewById(R.id.delivery_date_options);
		// Hidden until parameters with a delivery date arrive through setParams or
		// restoreOrderDetails.
		if (null != delivery_options_LL)
			delivery_options_LL.setVisibility(View.GONE);

		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				ComaxDialog dlg;
				// An empty form (with parameters and a customer, as every branch below needs), or
				// either supply mode, skips validation and goes straight to item picking. Supply
				// modes use SupplyByPickItems with the order being supplied.
				if ((!hasFormData() && UniRequest.params != null && UniRequest.customer != null)
						|| (mode == NEW_SUPPLY_ORDER_BY_SHIPPING ||mode == NEW_SUPPLY_ORDER_BY_INVOICE)) {
					// This dialog is dismissed before the child is shown; its onDismiss ignores
					// its own dismissal because none of the instanceof checks match it.
					OrderDetailsDialog.this.dismiss();
					if (mode == NEW_SUPPLY_ORDER_BY_SHIPPING ||mode == NEW_SUPPLY_ORDER_BY_INVOICE) {
						dlg = new SupplyByPickItems(getContext(),
								R.layout.dialog_supply_by_pick_items,
								order, mode);
					} else {
						dlg = new ProductsDialog(getContext(),
								android.R.style.Theme_NoTitleBar_Fullscreen,
								parent, null, mode);
					}
					// The application keeps the child as its current dialog; dismissal results
					// flow back through onDismiss below.
					ComaxApplication.getInstance().setCurrentDialog(dlg);
					dlg.setOnDismissListener(OrderDetailsDialog.this);
					dlg.show();
				} else {

					// Inventory orders need both store fields and transfers the target store;
					// other modes need the target store, params and UniRequest.customer. If none
					// match, the click does nothing.
					if (((mode == NEW_INVENTORY_ORDER && !TextUtils
							.isEmpty(from_store.getText()) && !TextUtils
							.isEmpty(store.getText())) || (mode == NEW_TRANSFER_DOCUMENTS && !TextUtils.isEmpty(store.getText())))
							|| (UniRequest.params != null
									&& !TextUtils.isEmpty(store.getText()) && UniRequest.customer != null)) {
						// With showProducts true, showRemark first shows any server remark, then
						// saves the draft and opens ProductsDialog once the remark is closed.
						OrderDetailsDialog.this.dismiss();
						showRemark(UniRequest.serverRemark, true);
					}

				}
			}

		});
		// Both listeners are this dialog, so onShow and onDismiss handle its own lifecycle as well
		// as child dialogs.
		setOnShowListener(this);
		setOnDismissListener(this);

	}
	
	public OrderDetailsDialog(final Context context, final int theme,
			MainContentFragment fragment, short mode, Order order) {
		// mode and order are assigned only after the chained constructor has finished building
		// views and listeners with the default mode.
		this(context, theme, fragment);
		this.mode = mode;
		this.context = context;
		this.order = order;
		Date curDate = new Date();
		 sdate = new SimpleDateFormat("dd/MM/yyyy").format(curDate.getTime());
		 // For transfers the order-type radios and the delivery date are hidden; the empty catch
		 // absorbs the NullPointerException thrown if the layout lacks either view.
		 if(mode == NEW_TRANSFER_DOCUMENTS)
		 try{
			 findViewById(R.id.order_type_radios).setVisibility(View.GONE);
		findViewById(R.id.delivery_date_layout).setVisibility(View.GONE);
	
		 }catch(Exception e){}
	}

	/**
	 * Offers to save a draft only when a DAO exists and at least one form view holds data.
	 * Declining leaves any stored draft as it was.
	 */
	private void checkAndSaveDraftOrderPromptDialog() {
		if (this.orders != null && this.hasFormData()) {
			DialogUtils.showConfirmationDialog(null,
					this.getContext().getString(R.string.save_order_draft_prompt),
					this.getContext().getString(R.string.save_draft_button),
					new ConfirmationDialog.ConfirmListener() {
						@Override
						public void onApprove(Dialog dialog) {
							saveOrderAsDraft();
						}
					});
		}
	}

	/**
	 * Deletes the stored draft row for this mode's id; the form and UniRequest are not touched.
	 */
	final void cleanDraftOrder() {
		if (orders != null)
			orders.delete(contextualOrderId);
		changeStore = false;
	}

	/**
	 * Drops the picked products, the signature and the current order id. UniRequest.params and
	 * UniRequest.customer are kept.
	 */
	private void cleanGlobalRequestParam() {
		UniRequest.products = null;
		sign = null;
		UniRequest.CurrentOrderId = 0;
	}

	/**
	 * Builds MM/dd/yyyy with zero padding. Calendar.MONTH is zero-based, hence the +1: day 5 of
	 * month index 2 gives "03/05/" followed by the year.
	 */
	private String getCurrentDate() {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		StringBuilder sb = new StringBuilder();
		if (month < 10)
			sb.append("0");
		sb.append(month).append("/");
		if (day < 10)
			sb.append("0");
		sb.append(day).append("/").append(year);
		return sb.toString();
	}

	/**
	 * Swaps the first two slash-separated parts, so "05/03/Y" becomes "03/05/Y". With a null
	 * argument it converts the delivery_date text instead. Any text with fewer than three parts
	 * throws inside the try and yields "".
	 */
	final String getDate(String strDate) {
		try {
			if (strDate != null) {
				String[] parts = strDate.split("/");
				return parts[1] + "/" + parts[0] + "/" + parts[2];
			}
			if (!delivery_date.getText().toString().equals("")) {
				String[] parts = delivery_date.getText().toString().split("/");
				return parts[1] + "/" + parts[0] + "/" + parts[2];
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Needs both stores; it reloads document parameters for the pair, using today's date and the
	 * source and target store codes.
	 */
	final void handleStoreSelection() {
		if (targetStore == null || sourceStore == null)
			return;
		Doc416LoadTask doc416LoadTask = new Doc416LoadTask(getContext(), this,
				null, mode);
		doc416LoadTask.setCallback(new OnProgressUpdateRemoteCallBack() {
			@Override
			public void onProgressUpdate(Object result) {
				// The document's parameters (source StoreC, target ToStoreC) are the ones it is written with.
				UniRequest.params = (OrderDetailParams) result;
				OrderDetailsDialog.this.fragment.refreshList(false);
			}

		});
		doc416LoadTask.execute(new String[] { getCurrentDate(),
				sourceStore.getCode(), targetStore.getCode() });
	}

	/**
	 * True if any of seven views holds data according to Utils.hasViewData; the reference field is
	 * not checked.
	 */
	private boolean hasFormData() {
		return Utils.hasViewData(delivery_date) || Utils.hasViewData(store)
				|| Utils.hasViewData(from_store)
				|| Utils.hasViewData(details) || Utils.hasViewData(remark)
				|| Utils.hasViewData(project) || Utils.hasViewData(customer);
	}

	/**
	 * Checks whether the document type of the params can be created in the
	 * current mode.
	 */
	private boolean ifCanCreateDocument(OrderDetailParams params) {
		try {
			// Doc type 0 is allowed in every mode, and 1, 2 and 3 are allowed only in invoice,
			// shipping-document and tax-invoice mode. For example, type 2 in NEW_INVOICE mode
			// returns false, and setParams then disables submit. Any exception from getDocType
			// also yields false.
			int logicId = params.getDocType();
			switch (logicId) {
			case 0:
				return true;
			case 1:
				return mode == NEW_INVOICE;
			case 2:
				return mode == NEW_SHIPPING_DOCUMENT;
			case 3:
				return mode == NEW_TAX_INVOICE;
			default:
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Requests default store parameters for today's date. Each call also registers a further
	 * watcher on delivery_date, in addition to any added by earlier calls.
	 */
	final void loadDefaultStore() {
		new DefaultStoreLoadTask(getContext(), this, null, null,mode)
				.execute(getCurrentDate());
		delivery_date.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Blank text or text starting with "/" disables submit, and any other text
				// containing "/" enables it. Eight characters with no slash go through getDate and
				// stringToDate, and the field is rewritten only if that parse yields a date. The
				// rewrite fires this watcher again with slashed text.
				if (s.toString().trim().length() > 0) {
					if (!s.toString().startsWith("/")) {

						if (s.toString().trim().contains("/")) {
							submit.setEnabled(true);
						} else if (s.toString().trim().length() == 8) {

							String newString = getDate(s.toString());
							Date sdate = stringToDate(newString, "dd/MM/yyyy");
							if (sdate != null) {
								String formattedDate = new SimpleDateFormat(
										"dd/MM/yyyy").format(sdate);
								delivery_date.setText(formattedDate);
								submit.setEnabled(true);
							}
						}
					} else
						submit.setEnabled(false);
				} else
					submit.setEnabled(false);

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	/**
	 * Marks the store state as changed before loading, so it stays true if the row turns out to be
	 * missing.
	 */
	final void restoreOrderDetails() {
		changeStore = true;
		try {
			// orders.get can throw JSONException, which is only logged, leaving whatever fields
			// were already filled.
			final OrderPOJO pojo = orders.get(contextualOrderId);
			if (pojo == null) {
				return;
			}

			// An empty OrderDetailParams stands in for missing parameters so the reads below never
			// meet a null params object.
			UniRequest.params = pojo.getParameters() != null ? pojo
					.getParameters() : new OrderDetailParams();
			UniRequest.products = pojo.getProducts();
			UniRequest.customer = pojo.getCustomer();

			// getDate swaps day and month of the stored date before display and shows the delivery
			// options panel with its message.
			if (delivery_date != null && UniRequest.params.getDateAsp() != null) {
				delivery_date
						.setText(getDate(UniRequest.params.getDateAsp()));
				if (delivery_options_LL != null) {
					delivery_options_LL.setVisibility(View.VISIBLE);
					delivery_date_options.setText(UniRequest.params
							.getDateAspMessage());
				}
			}
			if (remark != null && UniRequest.params.getRemark() != null) {
				remark.setText(UniRequest.params.getRemark());
			}
			if (details != null && UniRequest.params.getDetails() != null)
				details.setText(UniRequest.params.getDetails());
			if (project != null && UniRequest.params.getProjectName() != null)
				project.setText(UniRequest.params.getProjectName());
			if (edtReference != null
					&& UniRequest.params.getReference() != null) {
				edtReference.setText(UniRequest.params.getReference());
			}
			// With a non-null customer this also saves the draft again straight away, through
			// setSelectedCustomer.
			if (customer != null)
				setSelectedCustomer(pojo.getCustomer(), false);

			// Ordinary documents show StoreNm in the target field. Inventory and transfer
			// documents show it as the source store and ToStoreNm as the target.
			if (mode != NEW_INVENTORY_ORDER && mode != NEW_TRANSFER_DOCUMENTS) {
				if (store != null && UniRequest.params.getStoreNm() != null)
					store.setText(UniRequest.params.getStoreNm());
			} else if (UniRequest.params != null) {
				if (from_store != null
						&& UniRequest.params.getStoreNm() != null)
					from_store.setText(UniRequest.params.getStoreNm());
				if (store != null && UniRequest.params.getToStoreNm() != null)
					store.setText(UniRequest.params.getToStoreNm());
				// Store objects are rebuilt from the saved codes so handleStoreSelection can
				// reload parameters for the restored pair.
				if (UniRequest.params.getToStoreC() != null)
					targetStore = new Store(UniRequest.params.getToStoreC(),
							null, UniRequest.params.getToStoreNm());
				if (UniRequest.params.getStoreC() != null)
					sourceStore = new Store(UniRequest.params.getStoreC(),
							null, UniRequest.params.getStoreNm());
				handleStoreSelection();
			}

			submit.setEnabled(true);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A non-null customer becomes UniRequest.customer and enables store selection. The third
	 * argument then chooses between reloading default stores and saving the draft. A null customer
	 * clears the text and the shared customer and disables store selection.
	 */
	private void setSelectedCustomer(Customer customer2,boolean isLoadStore){
		if(customer != null){
			if(customer2 != null){
				customer.setText(customer2.getName());
				UniRequest.customer = customer2;
				store.setEnabled(true);
				customer_frame.setBackgroundDrawable(this.getContext()
						.getResources().getDrawable(R.drawable.image_df));
				if(isLoadStore){
					loadDefaultStore();
				}else
				{
					saveOrderAsDraft();
				}
			}else {
				customer.setText("");
				UniRequest.customer = null;
				store.setEnabled(false);
				customer_frame.setBackgroundDrawable(this.getContext()
						.getResources().getDrawable(R.drawable.image_df));
			}
		}
	}

	private void setSubmitted(boolean status) {
		this.status = status;
	}

	/**
	 * A remark counts only if it is non-null, non-empty and not the literal text "null". Without
	 * one, showProducts opens the products straight away, or else a toast says there are no
	 * remarks.
	 */
	final void showRemark(String remark, final boolean showProducts) {
		ProductListAdapter.switchToGrid = false;
		// Grid mode is reset before any product list opens. The product dialog opens only after
		// the user closes the remark alert.
		if (remark != null && !remark.equals("null") && remark.length() > 0) {
			DialogUtils.showComaxAlertDialog(
					getContext().getString(R.string.remarks_title), remark,
					new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
						@Override
						public void onDismiss() {
							if (showProducts) {
								saveOrderAsDraft();
								ProductsDialog dlg = new ProductsDialog(
										getContext(),
										R.layout.order_details_dialog_4,
										parent, null, mode);
								dlg.setOnDismissListener(OrderDetailsDialog.this);
								dlg.show();
							}
						}
					});
		} else {
			if (showProducts) {
				saveOrderAsDraft();
				ProductsDialog dlg = new ProductsDialog(getContext(),
						R.layout.order_details_dialog_4, parent, null, mode);
				dlg.setOnDismissListener(OrderDetailsDialog.this);
				dlg.show();
			} else {
				Toast.makeText(context,
						context.getResources().getString(R.string.no_remarks),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The current source store is handed to the selector, and the result is read from the closed
	 * selector in its dismiss listener.
	 */
	final void showStoreDialog(boolean fromStore) {
		StoreSelectDialog dlg = new StoreSelectDialog(getContext(), null, this,
				fromStore, sourceStore);
		dlg.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				StoreSelectDialog selectDlg = (StoreSelectDialog) arg0;
				boolean fromStore = selectDlg.isFromStore();
				Store stores = selectDlg.getSelected();
				if (stores != null) {

					// Changing the target store discards the stored draft and the picked products,
					// since they belonged to the previous store.
					if (!fromStore) {

						if (selectDlg.isStoreChanged()) {
							OrderDetailsDialog.this.cleanDraftOrder();
							OrderDetailsDialog.this.cleanGlobalRequestParam();
						}
						OrderDetailsDialog.this.targetStore = stores;
						OrderDetailsDialog.this.store.setText(stores.getName());
					} else {
						OrderDetailsDialog.this.sourceStore = stores;
						OrderDetailsDialog.this.from_store.setText(stores
								.getName());
					}

					// Only a target-store pick reloads parameters; picking a source alone waits
					// until a target is chosen.
					if (!fromStore)
						OrderDetailsDialog.this.handleStoreSelection();
				}
			}
		});
		dlg.show();
	}

	/**
	 * The store field and the to-store field both open target selection; only the from-store field
	 * selects the source.
	 */
	private View.OnClickListener mOnStoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			showStoreDialog(false);
		}
	};

	private View.OnClickListener mOnFromStoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			showStoreDialog(true);
		}
	};
	private View.OnClickListener mOnToStoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			showStoreDialog(false);
		}
	};

	/**
	 * Parsing with a ParsePosition returns null instead of throwing when the text does not match
	 * the format.
	 */
	private Date stringToDate(String string, String dateFormat) {
		if (string == null) {
			return null;
		}
		ParsePosition pp = new ParsePosition(0);
		SimpleDateFormat simpledateformat = new SimpleDateFormat(dateFormat);
		return simpledateformat.parse(string, pp);
	}

	/**
	 * True only after a SupplyByPickItems child closed with a submit.
	 */
	final boolean isSubmitted2() {
		return status;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public String getDetails() {
		return details.getText().toString();
	}

	public String getRemark() {
		return remark.getText().toString();
	}

	public boolean isNavigateFromBack() {
		return isBackPressedFlag;
	}

	@Override
	public void onBackPressed() {
			super.onBackPressed();
		// The draft prompt runs after the superclass back handling, and only if a DAO exists and
		// the form holds data.
		checkAndSaveDraftOrderPromptDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The customer picker reports back through onDismiss in this class, which applies the
		// chosen customer.
		case R.id.current_customer: {
			final CustomerSelectInSalesDialog dialog = new CustomerSelectInSalesDialog(
					getContext());
			dialog.setOnDismissListener(this);
			dialog.show();
			break;
		}
		case R.id.project:
			customer_frame.setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.image_df));
			// When the customer frame is visible but no customer is chosen, the frame is
			// highlighted instead of opening the project picker.
			if(this.customer.getText().length() <= 0 && customer_frame.getVisibility() == View.VISIBLE){
				customer_frame.setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.image_e0));
			}else{
				
			ProjectSelectDialog dialog = new ProjectSelectDialog(getContext());
			dialog.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					ProjectSelectDialog dialog = (ProjectSelectDialog) arg0;
					Project p = dialog.getSelected();
					if(p != null){
						projectObject = p;
						project.setText(p.getDescription());
						// A chosen project is written into UniRequest.params, which must already
						// be set by this point.
						UniRequest.params.setProjectName(p.getDescription());
						UniRequest.params.setProjectCode(p.getCode());
					}
					
				}
			});
			dialog.show();
			}
			break;
		case R.id.txt_item_remarks:
			showRemark(UniRequest.serverRemark, false);
			break;
		case R.id.delivery_date: {
			// The picker writes straight into delivery_date. A changed date flags the product list
			// for refresh, and every mode except transfer reloads default stores.
			final DialogFragment newFragment = new DatePickerFragment(false);
			((DatePickerFragment) newFragment).setContainer(delivery_date , (short) 1);
			((DatePickerFragment) newFragment).setListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					if (((DatePickerFragment) newFragment).isChangedDate()) {
						ProductListAdapter.needUpdate = true;
					}
					if(mode != OrderDetailsDialog.NEW_TRANSFER_DOCUMENTS)
					loadDefaultStore();
				}
			});
			newFragment.show(ComaxApplication.getInstance().getMainFrg()
					.getActivity().getFragmentManager(), "datePicker");
			break;
		}
		}

		// Every click, handled here or not, is also passed to the superclass.
		super.onClick(v);
	}

	@Override
	public void onDismiss(final DialogInterface dlg) {
		// A chosen customer is applied, which saves the draft, and then the default stores are
		// loaded for that customer. A cancelled pick changes nothing.
		if (dlg instanceof CustomerSelectInSalesDialog) {

			Customer cust = ((CustomerSelectInSalesDialog) dlg).getSelected();
			if (cust != null) {
				setSelectedCustomer(cust, false);
				loadDefaultStore();
			}
		} else if (dlg instanceof ProductsDialog) {
			final ProductsDialog productsDialog = (ProductsDialog) dlg;
			// A submitted item list ends the document: the text fields are cleared, the draft row
			// is deleted and the shared request state is dropped.
			if (productsDialog.isSubmited()) {
				remark.setText("");
				details.setText("");
				Log.w("atf", " products is submited");
				cleanDraftOrder();
				cleanGlobalRequestParam();
			}
			changeStore = productsDialog.selected.size() > 0;
		}

		// A submitted supply pick closes this dialog too, and isSubmitted2 reports true from then
		// on.
		if (dlg instanceof SupplyByPickItems) {
			if (((SupplyByPickItems) dlg).isSubmitted()) {
				setSubmitted(true);
				dismiss();
			}
		}
	}

	/**
	 * Persists the form whenever an UpdateDraftOrderEvent is delivered to this object.
	 */
	public void onEvent(final UpdateDraftOrderEvent event) {
		saveOrderAsDraft();
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// mode holds the value given to the constructor here, so inventory and transfer modes
		// skip the remark check.
		if (mode != NEW_INVENTORY_ORDER && mode != NEW_TRANSFER_DOCUMENTS) {
			new RemarkCheckTask(getContext()).execute(new String[] {});
		}

		// Supply modes take their project from the order being supplied, so the project field is
		// not clickable and the models switch is hidden.
		if (mode == NEW_SUPPLY_ORDER_BY_SHIPPING ||mode == NEW_SUPPLY_ORDER_BY_INVOICE) {
			if (project != null)
				project.setOnClickListener(null);
			work_with_models_container.setVisibility(View.GONE);
		} else {
			if (project != null)
				project.setOnClickListener(this);
		}

		if (txtItemRemarks != null) {
			txtItemRemarks.setOnClickListener(this);
		}

		delivery_date.setOnClickListener(this);
		LogTracker.logMessage("SourceClass:"+this+" method:onShow UniRequest:"+UniRequest.uniRequestParamsAsString());
		// Each showing starts with no picked products, no signature and the draft id for this
		// mode.
		UniRequest.products = null;
		sign = null;
		UniRequest.CurrentOrderId = contextualOrderId = DAOHelper
				.getContextualOrderId(mode);
		// Order and proposal share OrderDAO. Sales orders and both invoice kinds share InvoiceDAO,
		// and sales orders also clear the customer so one must be picked.
		if (mode == NEW_ORDER || mode == NEW_PROPOSAL) {
			orders = new OrderDAO(getContext());
		} else if (mode == NEW_ORDER_FROM_SALES) {
			orders = new InvoiceDAO(getContext());
			UniRequest.customer = null;
		} else if (mode == NEW_INVOICE || mode == NEW_RETURN_INVOICE) {
			orders = new InvoiceDAO(getContext());
		} else if (mode == NEW_SHIPPING_DOCUMENT) {
			orders = new ShippingDocDAO(getContext());
		} else if (mode == NEW_REFUND_CERTIFICATES) {
			orders = new RefundCertificateDAO(context);
		} else if (NEW_INVENTORY_ORDER == mode
				|| NEW_TRANSFER_DOCUMENTS == mode) {
			orders = new InventoryOrderDAO(getContext());
		}else if (NEW_TAX_INVOICE == mode) {
			orders = new TaxInvoiceDAO(getContext());
		}
	
		
		// The DAO is opened and its table created on demand before the draft lookup.
		if (orders != null) {
			orders.open();

			if (!orders.isTableExists())
				orders.create();

			// check whether a saved draft exists for this document type
			savedOrderLoaded = orders.exists(contextualOrderId);

			// Restoring happens only if the user approves; declining keeps the stored row, which
			// the next save overwrites under the same id.
			if (savedOrderLoaded) {
				DialogUtils.showConfirmationDialog(getContext().getString(
						R.string.attention_title),
						getContext().getString(R.string.restore_draft_prompt),
						getContext().getString(R.string.restore_draft_button),
						new ConfirmationDialog.ConfirmListener() {
							@Override
							public void onApprove(Dialog dialog) {
								restoreOrderDetails();
							}
						});
			}
		}
		
		// Sales orders need an explicit customer, so the customer frame is shown and made
		// clickable. From here on the dialog behaves as an ordinary order.
		if (mode == NEW_ORDER_FROM_SALES) {
			customer_text.setVisibility(View.VISIBLE);
			customer_frame.setVisibility(View.VISIBLE);
			customer.setOnClickListener(this);
			mode = NEW_ORDER;
		} else {
			// Default stores load only when no draft was found and the mode is not inventory or
			// supply; supply modes load them below after prefilling.
			if (mode != NEW_INVENTORY_ORDER && !savedOrderLoaded && mode != NEW_SUPPLY_ORDER_BY_SHIPPING && mode != NEW_SUPPLY_ORDER_BY_INVOICE) {
				UniRequest.products = null;
				loadDefaultStore();
			}
		}

		// Each mode sets its own title and publishes itself in UniRequest.mode; sales orders fall
		// to the final branch as NEW_ORDER.
		if (mode == NEW_SHIPPING_DOCUMENT) {

			findViewById(R.id.order_type_radios).setVisibility(View.GONE);
			findViewById(R.id.delivery_date_layout).setVisibility(View.GONE);

			setTitle(getContext().getString(R.string.title_new_shipping_document));
			UniRequest.mode = NEW_SHIPPING_DOCUMENT;
		} else if (mode == NEW_INVOICE) {

			findViewById(R.id.order_type_radios).setVisibility(View.GONE);
			findViewById(R.id.delivery_date_layout).setVisibility(View.GONE);

			setTitle(getContext().getString(R.string.title_new_invoice));
			UniRequest.mode = NEW_INVOICE;
		} else if (mode == NEW_RETURN_INVOICE) {

			findViewById(R.id.order_type_radios).setVisibility(View.GONE);
			findViewById(R.id.delivery_date_layout).setVisibility(View.GONE);

			setTitle(getContext().getString(R.string.title_new_return_invoice));
			UniRequest.mode = NEW_RETURN_INVOICE;
		} else if (mode == NEW_REFUND_CERTIFICATES) {

			findViewById(R.id.order_type_radios).setVisibility(View.GONE);
			findViewById(R.id.delivery_date_layout).setVisibility(View.GONE);

			setTitle(getContext().getString(R.string.title_new_refund_certificate));
			UniRequest.mode = NEW_REFUND_CERTIFICATES;
		}else if(mode == NEW_INVENTORY_ORDER){
			setTitle(getContext().getString(R.string.title_new_inventory_order));
			UniRequest.mode = NEW_INVENTORY_ORDER;
		}else if(mode == NEW_TRANSFER_DOCUMENTS){
			setTitle(getContext().getString(R.string.title_new_transfer_document));
			UniRequest.mode = NEW_TRANSFER_DOCUMENTS;
		}else if(mode == NEW_PROPOSAL){
			setTitle(getContext().getString(R.string.title_new_proposal));
			UniRequest.mode = NEW_PROPOSAL;
		}else if(mode == NEW_TAX_INVOICE){
			setTitle(getContext().getResources().getString(R.string.title_new_tax_invoice));
			UniRequest.mode = NEW_TAX_INVOICE;
		}else if (mode == NEW_SUPPLY_ORDER_BY_SHIPPING) {
			setTitle(context.getResources().getString(
					R.string.supply_by_shipping_certificate));
			delivery_date.setText(sdate);
			store.setText(order.getToStoreName());
			customer_text.setVisibility(View.VISIBLE);
			customer_frame.setVisibility(View.VISIBLE);
			customer.setText(order.getCustomeKod());
			remark.setText(order.getRemark());
			 loadDefaultStore();
		}else if (mode == NEW_SUPPLY_ORDER_BY_INVOICE) {

			setTitle(context.getResources().getString(
					R.string.supply_by_invoice));
			delivery_date.setText(sdate);
			store.setText(order.getToStoreName());
			customer_text.setVisibility(View.VISIBLE);
			customer_frame.setVisibility(View.VISIBLE);
			customer.setText(order.getCustomeKod());
			remark.setText(order.getRemark());
			loadDefaultStore();
		} else {
			UniRequest.mode = NEW_ORDER;
		}

		PreferenceManager.getDefaultSharedPreferences(context);
		// The switch and UniRequest.workWithModels both start from the stored preference; later
		// toggles update only the shared flag.
		workWithModels.setChecked(AppPref.getIsWorkWithModels());
		UniRequest.workWithModels = AppPref.getIsWorkWithModels();

		// In supply modes the source store cannot be changed and only the target store opens a
		// selector.
		if (mode == NEW_SUPPLY_ORDER_BY_INVOICE || mode == NEW_SUPPLY_ORDER_BY_SHIPPING) {
			if (from_store != null)
				from_store.setOnClickListener(null);
			if (store != null)
				store.setOnClickListener(this.mOnStoreClickListener);
		} else {
			if (from_store != null)
				from_store.setOnClickListener(this.mOnFromStoreClickListener);
			if (store != null)
				store.setOnClickListener((mode == NEW_INVENTORY_ORDER || mode == NEW_TRANSFER_DOCUMENTS) ? this.mOnToStoreClickListener
						: this.mOnStoreClickListener);
		}

		workWithModels
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						UniRequest.workWithModels = isChecked;
					}
				});

	}

	/**
	 * Stores one row per mode, keyed by contextualOrderId, so each save replaces the previous
	 * draft for that mode.
	 */
	public void saveOrderAsDraft() {
		changeStore = false;
		if (orders != null) {
			OrderPOJO pojo = new OrderPOJO();
			pojo.setId(contextualOrderId);
			// Details, remark and reference are copied from the views into params only when params
			// exist. Date and store names are saved only as far as params already hold them.
			if (UniRequest.params != null) {

				if (details != null) {
					UniRequest.params.setDetails(details.getText().toString());
				}
				if (remark != null) {
					UniRequest.params.setRemark(remark.getText().toString());
				}
				if (edtReference != null) {
					UniRequest.params.setReference(edtReference.getText()
							.toString());
				}
			}
			pojo.setParameters(UniRequest.params);
			pojo.setProducts(UniRequest.products);
			pojo.setCustomer(UniRequest.customer);
			// A JSONException from serialising the row is logged and the draft stays as it was
			// before this save.
			try {
				orders.add(pojo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null argument leaves the form unchanged.
	 */
	public void setParams(OrderDetailParams params) {
		if (params == null)
			return;

		boolean allowed;
		// check obligo
		if (params.getObligo() != null && params.getObligo() <= 0) {
			allowed = !params.isObligoSwBlockCustomer();
			if (!TextUtils.isEmpty(params.getObligoMessageToDisplay())) {
				DialogUtils.showComaxAlertDialog(
						this.getContext().getString(R.string.obligo_alert_title),
						params.getObligoMessageToDisplay(), new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
							@Override
							public void onDismiss() {
							}
						});
			}
		} else {
			allowed = true;
		}
		if (allowed) {
			// Accepted parameters become the shared UniRequest.params. In transfer mode they fill
			// the source store, and otherwise the target store name.
			if (ifCanCreateDocument(params)) {
				UniRequest.params = params;
				if (mode == NEW_TRANSFER_DOCUMENTS) {
					from_store.setText(UniRequest.params.getStoreNm());
					sourceStore = new Store(UniRequest.params.getStoreC(),
							null, UniRequest.params.getStoreNm());
				} else {
					store.setText(UniRequest.params.getStoreNm());
				}
				delivery_date.setText(UniRequest.params.getDateAsp());
				// The delivery options panel appears only when the received date is non-empty.
				if (!delivery_date.getText().toString().isEmpty()) {
					delivery_options_LL.setVisibility(View.VISIBLE);
					delivery_date_options.setText(UniRequest.params
							.getDateAspMessage());
				}
				submit.setEnabled(true);
			} else {
				// A document type this mode may not create disables submit and shows an alert,
				// leaving UniRequest.params as it was.
				submit.setEnabled(false);
				DialogUtils.showComaxAlertDialog(
						getContext().getString(R.string.attention_title),
						getContext().getString(R.string.document_type_not_allowed),
						new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
							@Override
							public void onDismiss() {
							}
						});
			}
		} else {
			submit.setEnabled(false);
		}
	}
}
