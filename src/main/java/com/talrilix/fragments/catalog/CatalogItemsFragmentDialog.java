/*
 * Shows one catalog item in a dialog that fills 95% of the screen, with the item's details,
 * picture and a per-store list. The user fills that list through a keyboard container that can be
 * dragged. newInstance puts the item, filters and showTable both into fields and into the
 * arguments. createContentView builds and wires the views, then restores state from the arguments
 * if needed. onActivityCreated starts CatalogDetailsLoadTask, which is handed this dialog, the
 * adapter and the filters. Done writes store rows and item-catalog rows to the local database.
 * Return and cancel set the item's stored quantities to zero. Both paths call mListener before
 * dismissing. A customer picker's dismissal comes back through onDismiss, which saves the customer
 * and reloads the store table.
 */
package com.talrilix.fragments.catalog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.CatalogDetailStoreAdapter;
import com.talrilix.customview.KeyboardController;
import com.talrilix.datasource.CatalogCustomerDataSource;
import com.talrilix.datasource.CatalogStoreDataSource;
import com.talrilix.datasource.ItemCatalogDataSource;
import com.talrilix.dialogs.CatalogItemsDialog;
import com.talrilix.dialogs.CustomerSelectInServiceDialog;
import com.talrilix.dialogs.GraphDialog;
import com.talrilix.dialogs.ViewImageDialog;
import com.talrilix.fragments.dialog_fragment.BaseDialogFragment;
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
import com.melnykov.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * The class is both the click listener and the dismiss listener for its views and child dialogs,
 * so one onClick switch handles every button and one onDismiss handles both its own dialog and the
 * customer picker.
 */
public class CatalogItemsFragmentDialog extends BaseDialogFragment implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Callback that showConfirmationDialog and convertToItemsCatalog run just before they call
     * dismiss.
     */
    public interface CatalogItemsFragmentDialogOnDismissListener {
        void onDismiss();
    }

    private Context context;
    private MasterActivity masterActivity;
    private Button prev = null, next = null, submit = null, cancel = null;
    private LinearLayout dismiss;
    private TextView barCode = null, name = null, supplier = null, department = null, group = null, subGroup = null, balance = null, errorTV = null;
    private ImageView image = null;
    /**
     * Set by newInstance or read back from the arguments, and replaced by setCatalogItem; several
     * methods dereference it, so it must be non-null once the view exists.
     */
    private CatalogItem catalogItem = null;
    /**
     * When set through newInstance this is the caller's map object itself, so the sortValue entry
     * written by setCatalogItem lands in that map.
     */
    private HashMap<String, String> filters = null;
    private LinearLayout oldTitle;
    private LinearLayout tableContainer, keyboardContainer;
    private RecyclerView recyclerList;
    /**
     * fromLocalPic turns true once setPicture runs and is handed to ViewImageDialog; showTable
     * decides whether a customer code is loaded and whether the store list or the prompt is shown.
     */
    private boolean fromLocalPic = false, showTable;
    /**
     * keyboardController is created in code and handed to the adapter, while keyboard_layout is
     * the view from the layout whose alpha changes during scrolling and dragging.
     */
    private KeyboardController keyboardController;
    KeyboardController keyboard_layout;
    private CatalogDetailStoreAdapter adapter;
    /**
     * Both are filled only by setPicture, from the picked image's Uri.
     */
    private String mImageUrl = null, mImagePath = null;
    private FloatingActionButton pictureFab, optionsFab, graphFab, keyboardFab;
    private Bitmap photo = null;
    private Animation fab_open, fab_close, rotate_forward, fade_in, fade_out;
    Animation fab_open_2, fab_open_3, fab_close_2, fab_close_3;

    LinearLayout cameraFabLayout, graphFabLayout, keyboardFabLayout;
    /**
     * Tracks which branch animateFAB takes next; starts closed.
     */
    private Boolean isFabOpen = false;
    /**
     * Customer code passed as the third argument of the load task; stays null when showTable is
     * false during view creation.
     */
    private String idxC = null;
    private File file;

    /**
     * mainLayout is invalidated after each touch on the keyboard container; xDelta and yDelta hold
     * the finger's offset from the container's left and top margins, recorded on ACTION_DOWN.
     */
    ViewGroup mainLayout;
    int xDelta;
    int yDelta;

    private CatalogItemsDialog catalogItemsDialog;
    private CatalogItemsFragment catalogItemsFragment;
    private CatalogItemsFragmentDialogOnDismissListener mListener;
    private FrameLayout frameLayout;

    /**
     * The item, filters and showTable go into the arguments bundle and the parent fragment is the
     * target fragment, so a dialog that the framework builds again gets them back.
     */
    public static CatalogItemsFragmentDialog newInstance(CatalogItem object, HashMap<String, String> filters, boolean showTable, CatalogItemsFragment fragment) {
        CatalogItemsFragmentDialog catalogItemsFragmentDialog = new CatalogItemsFragmentDialog();
        // Filling the fields directly lets the first view creation skip the bundle, because
        // createContentView only reads it while catalogItem is still null.
        catalogItemsFragmentDialog.setItemCatalog(object);
        catalogItemsFragmentDialog.setCatalogItemsFragment(fragment);
        catalogItemsFragmentDialog.setHashMap(filters);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showTable", showTable);
        bundle.putSerializable("item", object);
        bundle.putSerializable("filters", filters);
        catalogItemsFragmentDialog.setArguments(bundle);
        catalogItemsFragmentDialog.setTargetFragment(fragment, 0);
        return catalogItemsFragmentDialog;
    }

    @Override
    protected final String getDialogTitle() {
        return null;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_row_catalog_detail_dialog, container, false);
        // The host activity must be a MasterActivity, or the cast below throws ClassCastException.
        context = getActivity();
        masterActivity = (MasterActivity) getActivity();
        initView(view);
        setUpController();
        // This must run after initView, because the adapter and the recycler setup need the views
        // it finds.
        keyboardController = new KeyboardController(context);
        adapter = new CatalogDetailStoreAdapter(context, keyboardController, null, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerList.setLayoutManager(linearLayoutManager);
        recyclerList.setItemAnimator(new DefaultItemAnimator());
        recyclerList.setVerticalFadingEdgeEnabled(true);
        recyclerList.setHorizontalFadingEdgeEnabled(true);
        recyclerList.setAdapter(adapter);
        // The keyboard starts hidden and shifted 80 pixels right. Its drag listener is attached
        // already, so it works as soon as the container is shown.
        keyboardContainer.setTranslationX(80);
        keyboardContainer.setVisibility(View.GONE);
        keyboardContainer.setOnTouchListener(onKeyboardTouch());

        if (getArguments() != null) {
            showTable = getArguments().getBoolean("showTable");
            // catalogItem is null here only when the dialog was built without newInstance's
            // setters. In that case the item, the filters and the parent come back from the
            // bundle, and the listener is taken from the parent's onDismissItemsDialog field.
            if (catalogItem == null) {
                catalogItem = (CatalogItem) getArguments().getSerializable("item");
                filters = (HashMap<String, String>) getArguments().getSerializable("filters");
                catalogItemsFragment = (CatalogItemsFragment) getTargetFragment();
                mListener = catalogItemsFragment != null ? catalogItemsFragment.onDismissItemsDialog : null;
            }
        }
        // At least one customer row must exist when showTable is true, since get(0) on an empty
        // list throws IndexOutOfBoundsException; the first row's code becomes idxC.
        if (showTable == true) {
            idxC = String.valueOf(CatalogCustomerDataSource.getInstance().loadAll().get(0).getCustomerC());
        }

        // Animations are loaded here so they exist before any fab or keyboard click uses them.
        setAmination();
        // Fade the keyboard while the store list is being dragged
        recyclerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Dragging the list dims the keyboard to 0.3 alpha and going idle restores it to
                // 1.0; settling leaves the alpha as it is.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        keyboard_layout.setAlpha(1.0f);
                        System.out.println("The RecyclerView is not scrolling");
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        keyboard_layout.setAlpha(0.3f);
                        System.out.println("Scrolling now");
                        break;

                    case RecyclerView.SCROLL_STATE_SETTLING:
                        System.out.println("Scroll Settling");
                        break;
                }
            }
        });

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // Read again here so showTable matches the bundle before the load task receives it.
            showTable = getArguments().getBoolean("showTable");
        }
        // catalogItem is set through newInstance, or from the arguments during view creation.
        // idxC stays null unless it was filled during view creation.
        new CatalogDetailsLoadTask(getContext(), null, adapter, filters, showTable, this).execute(catalogItem.getCode().toString(), "item", idxC);
    }

    public CatalogItem getCatalogItem() {
        return catalogItem;
    }

    @Override
    public void onClick(View v) {
        // One switch dispatches every click by view id; ids not listed do nothing.
        switch (v.getId()) {
            // Return and cancel both go through showConfirmationDialog. It shows no prompt: it
            // zeros the quantities, notifies the listener and closes.
            case R.id.clean_return:
                showConfirmationDialog();
                break;
            case R.id.camera_fab:
                // The picture is taken only when checkCameraPermission returns true for this
                // fragment.
                if (masterActivity.checkCameraPermission(this)) {
                    masterActivity.takePicture();
                }
                break;
            case R.id.done_btn:
                // With no customer row in the database, Done does nothing and the dialog stays
                // open.
                if (CatalogCustomerDataSource.getInstance().count() > 0) {
                    convertToItemsCatalog();
                }
                break;
            case R.id.cancel_btn:
                showConfirmationDialog();
                break;
            case R.id.options_fab:
                // This case has no break, so it runs on into the next case, which only breaks; the
                // only effect is the fab animation.
                animateFAB();
            // Next and previous have listeners but no action.
            case R.id.next_btn_catalog_fragment_dialog_row:
                break;
            case R.id.prev_btn_catalog_fragment_dialog_row:
                break;
            case R.id.pic_profile:
                if (image != null) {
                    new ViewImageDialog(context, R.layout.dialog_view_image, catalogItem, 1, false, fromLocalPic, mImageUrl).show();
                }
                break;
            case R.id.keyboard_fab:
                // The container starts out GONE, which is not VISIBLE, so the first tap shows it.
                // Hiding it uses INVISIBLE and removes the drag listener, so a hidden keyboard
                // cannot be moved. Showing it puts a new listener back.
                if (keyboardContainer.getVisibility() == View.VISIBLE) {
                    keyboardContainer.startAnimation(fade_out);
                    keyboardContainer.setVisibility(View.INVISIBLE);
                    keyboardContainer.setOnTouchListener(null);
                } else {
                    keyboardContainer.startAnimation(fade_in);
                    keyboardContainer.setVisibility(View.VISIBLE);
                    keyboardContainer.setOnTouchListener(onKeyboardTouch());
                }
                break;

            case R.id.linear_container_select_store_frame:
                // The picker's dismissal goes to this class's onDismiss, which decides whether to
                // save a customer.
                CustomerSelectInServiceDialog customerSelectInServiceDialog = new CustomerSelectInServiceDialog(getContext());
                customerSelectInServiceDialog.setOnDismissListener(this);
                customerSelectInServiceDialog.show();
                break;
                case R.id.grath_fab:
                // The graph dialog is shown on the fragment manager of the application's current
                // activity, keyed by the item code as a string.
                GraphDialog graphDialog = GraphDialog.newInstance(String.valueOf(catalogItem.getCode()));
                graphDialog.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "graphDialog");
                break;
        }
    }

    private void setItemCatalog(CatalogItem catalogItem) {
        this.catalogItem = catalogItem;
    }

    private void setCatalogItemsFragment(CatalogItemsFragment catalogItemsFragment) {
        this.catalogItemsFragment = catalogItemsFragment;
    }

    private void setHashMap(HashMap<String, String> filters) {
        this.filters = filters;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Only a picker dismissed with a selection saves the customer through the parent fragment
        // and reloads the table; catalogItemsFragment must be non-null on this path.
        if (dialogInterface instanceof CustomerSelectInServiceDialog) {
            CustomerSelectInServiceDialog customerSelectInServiceDialog = (CustomerSelectInServiceDialog) dialogInterface;
            if (customerSelectInServiceDialog.getSelected() != null) {
                catalogItemsFragment.saveCustomer(customerSelectInServiceDialog.getSelected());
                loadTable();
            }
        } else if (dialogInterface == getDialog()) {
            super.onDismiss(dialogInterface);
        }
    }

    private void animateFAB() {
        // Closing chains keyboard, then graph, then camera through the end listeners. Opening runs
        // the reverse chain: camera, graph, keyboard. The listeners are set right after the first
        // animation starts, which works because they are needed only when it ends. Each call
        // replaces them.
        if (isFabOpen) {
            optionsFab.startAnimation(rotate_forward);
            keyboardFabLayout.startAnimation(fab_close);
            fab_close.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    graphFabLayout.startAnimation(fab_close_2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            fab_close_2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cameraFabLayout.startAnimation(fab_close_3);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Only the picture and graph fabs change clickability; the keyboard fab is left to
            // openKeyboardContainer and releaseTable.
            pictureFab.setClickable(false);
            graphFab.setClickable(false);
            isFabOpen = false;
        } else {
            optionsFab.startAnimation(rotate_forward);
            cameraFabLayout.startAnimation(fab_open);
            fab_open.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    graphFabLayout.startAnimation(fab_open_2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            fab_open_2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    keyboardFabLayout.startAnimation(fab_open_3);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            pictureFab.setClickable(true);
            graphFab.setClickable(true);
            isFabOpen = true;
        }
    }

    private void initView(View view) {
        // Submit and cancel come from the base dialog's getters rather than this layout. Each cast
        // below must match the view type in fragment_row_catalog_detail_dialog.
        submit = getDone_btn();
        cancel = getCancel_btn();
        oldTitle = (LinearLayout) view.findViewById(R.id.old_title_view_content_fragment_catalog_detail_dialog_row);
        keyboardContainer = (LinearLayout) view.findViewById(R.id.linear_keyboard_container_content_fragment_catalog_detail_dialog_row);
        keyboard_layout = (KeyboardController) view.findViewById(R.id.keyboard_layout_content_fragment_catalog_detail_dialog_row);
        mainLayout = (ViewGroup) view.findViewById(R.id.view_group_container_keyboard);
        dismiss = (LinearLayout) view.findViewById(R.id.clean_return);
        tableContainer = (LinearLayout) view.findViewById(R.id.linear_container_select_store_frame);
        errorTV = (TextView) view.findViewById(R.id.error_loading_table_catalog_detail_fragment_dialog_row);
        recyclerList = (RecyclerView) view.findViewById(R.id.recycler_list_stores_content_fragment_catalog_detail_dialog_row);
        prev = (Button) view.findViewById(R.id.prev_btn_catalog_fragment_dialog_row);
        next = (Button) view.findViewById(R.id.next_btn_catalog_fragment_dialog_row);
        barCode = (TextView) view.findViewById(R.id.row_catalog_detail_barcode_content_fragment_catalog_detail_dialog_row);
        name = (TextView) view.findViewById(R.id.row_catalog_detail_name_content_fragment_catalog_detail_dialog_row);
        department = (TextView) view.findViewById(R.id.row_catalog_detail_department_content_fragment_catalog_detail_dialog_row);
        group = (TextView) view.findViewById(R.id.row_catalog_detail_group_content_fragment_catalog_detail_dialog_row);
        supplier = (TextView) view.findViewById(R.id.row_catalog_detail_supplier_content_fragment_catalog_detail_dialog_row);
        subGroup = (TextView) view.findViewById(R.id.row_catalog_detail_sub_group_content_fragment_catalog_detail_dialog_row);
        balance = (TextView) view.findViewById(R.id.row_catalog_detail_balance_content_fragment_catalog_detail_dialog_row);
        image = (ImageView) view.findViewById(R.id.pic_profile);
        pictureFab = (FloatingActionButton) view.findViewById(R.id.camera_fab);
        optionsFab = (FloatingActionButton) view.findViewById(R.id.options_fab);
        graphFab = (FloatingActionButton) view.findViewById(R.id.grath_fab);
        keyboardFab = (FloatingActionButton) view.findViewById(R.id.keyboard_fab);
        cameraFabLayout = (LinearLayout) view.findViewById(R.id.camera_fab_layout);
        graphFabLayout = (LinearLayout) view.findViewById(R.id.grath_fab_layout);
        keyboardFabLayout = (LinearLayout) view.findViewById(R.id.keyboard_fab_layout);
    }

    public void openKeyboardContainer() {
        // The true branch shows the store list and enables the keyboard fab. The false branch
        // shows a bordered box with the click-here text and disables the keyboard fab. Tapping
        // that box opens the customer picker. The false branch leaves the keyboard container's
        // visibility as it is.
        if (showTable == true) {
            keyboardContainer.setVisibility(View.VISIBLE);
            tableContainer.setVisibility(View.VISIBLE);
            tableContainer.setBackground(null);
            recyclerList.setVisibility(View.VISIBLE);
            errorTV.setVisibility(View.GONE);
            keyboardFab.setClickable(true);
        } else {
            tableContainer.setBackground(context.getResources().getDrawable(R.drawable.content_with_border));
            recyclerList.setVisibility(View.GONE);
            errorTV.setVisibility(View.VISIBLE);
            errorTV.setText(context.getResources().getString(R.string.titleClickHere));
            keyboardFab.setClickable(false);
        }
    }

    public void releaseTable() {
        // Shows the table the same way as the true branch of openKeyboardContainer, without
        // checking showTable, and also moves the keyboard back to its 80-pixel offset.
        keyboardContainer.setVisibility(View.VISIBLE);
        keyboardContainer.setTranslationX(80);
        tableContainer.setBackground(null);
        recyclerList.setVisibility(View.VISIBLE);
        errorTV.setVisibility(View.GONE);
        keyboardFab.setClickable(true);
    }

    public void setCatalogItem(CatalogItem catalogItem) {
        this.catalogItem = catalogItem;
        // With SwViewItemCode set, the alternate id is shown. Otherwise the numeric barcode is
        // shown with no decimals, so 12345.0 shows as "12345".
        barCode.setText(BarcodeUtils.SwViewItemCode ? catalogItem.getAlternateId() : String.format("%.0f", catalogItem.getBarCode()));
        name.setText(catalogItem.getName());
        supplier.setText(catalogItem.getSupplierName());
        department.setText(catalogItem.getDepartment());
        subGroup.setText(catalogItem.getSubGroup());
        group.setText(catalogItem.getGroup());
        // A negative balance is red, so -3.5 shows as "-3.50" in red; zero and above are black.
        if (catalogItem.getBalance() < 0.0) {
            balance.setTextColor(Color.RED);
        } else {
            balance.setTextColor(Color.BLACK);
        }
        balance.setText(String.format("%.2f", catalogItem.getBalance()));
        String imageUrl = Utils.formatItemImageURL(catalogItem, ImageSize.ImageSizeMedium);
        // A bitmap already on the item is shown directly; otherwise ShowPic loads the medium-size
        // image URL.
        if (catalogItem.getBitmap() == null) {
            ShowPic.show(imageUrl, image, catalogItem, null, null, null, null);
        } else {
            image.setImageBitmap(catalogItem.getBitmap());
        }
        // filters must contain "sort", or equals is called on null. Sorting by "BarKod" stores the
        // formatted barcode as sortValue; any other sort stores the name.
        if (filters.get("sort").equals("BarKod")) {
            filters.put("sortValue", String.format("%.0f", catalogItem.getBarCode()));
        } else {
            filters.put("sortValue", catalogItem.getName());
        }
        // Without a table the store area turns into the click-here prompt.
        if (showTable == false) {
            openKeyboardContainer();
        }
    }

    private void setUpController() {
        // Must run after initView; every clickable view is routed to onClick.
        oldTitle.setVisibility(View.GONE);
        prev.setOnClickListener(this);
        next.setOnClickListener(this);
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);
        pictureFab.setOnClickListener(this);
        optionsFab.setOnClickListener(this);
        graphFab.setOnClickListener(this);
        keyboardFab.setOnClickListener(this);
        image.setOnClickListener(this);
        dismiss.setOnClickListener(this);
        tableContainer.setOnClickListener(this);
    }

    private void showConfirmationDialog() {
        // Order matters: the database is zeroed before the listener runs, so a listener that reads
        // quantities sees the cleared values.
        deleteQuantity();
        if (mListener != null) {
            mListener.onDismiss();
        }
        dismiss();
    }

    private void deleteQuantity() {
        // Every store row with this item code keeps its row, gets quantity 0.0 and is written back
        // one at a time.
        List<CatalogStoreEntity> storeEntities = CatalogStoreDataSource.getInstance().queryBuilder().where(CatalogStoreEntityDao.Properties.ItemCode.eq(catalogItem.getCode())).list();
        for (int i = 0; i < storeEntities.size(); i++) {
            storeEntities.get(i).setQuantity(0.0);
            CatalogStoreDataSource.getInstance().insertOrReplace(storeEntities.get(i));
        }
    }

    private void convertToItemsCatalog() {
        // Existing item-catalog rows for this code are deleted first, so saving again replaces the
        // earlier set instead of adding to it.
        List<ItemCatalogEntity> itemCatalogEntities = ItemCatalogDataSource.getInstance().queryBuilder().where(ItemCatalogEntityDao.Properties.Code.eq(catalogItem.getCode())).list();
        if (itemCatalogEntities.size() > 0) {
            ItemCatalogDataSource.getInstance().deleteInTx(itemCatalogEntities);
        }
        // The caller checked count() > 0, so get(0) has a row here.
        CatalogCustomerEntity customerEntity = CatalogCustomerDataSource.getInstance().loadAll().get(0);
        List<CatalogStoreEntity> stores = adapter.getList();
        // Each store row in the adapter is stamped with the customer and item code and saved. Then
        // an item-catalog row is built from it and saved too. The store is saved first so its id
        // can be read into the new row. With three stores in the list, three store rows are
        // upserted and three item-catalog rows inserted.
        for (int i = 0; i < stores.size(); i++) {
            stores.get(i).setCustomerId(customerEntity.getId());
            stores.get(i).setCustomerCode(customerEntity.getCustomerC());
            stores.get(i).setItemCode(catalogItem.getCode());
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
        // After the rows are written, the customer's store list is reset. Then the listener is
        // notified and the dialog closes, the same as the cancel path.
        if (customerEntity != null) {
            customerEntity.resetStoreList();
        }
        if (mListener != null) {
            mListener.onDismiss();
        }
        dismiss();
    }

    // Lets the keyboard container be dragged around the screen
    private View.OnTouchListener onKeyboardTouch() {
        return new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Raw screen coordinates are used, so the offsets do not depend on where the
                // container currently sits.
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // The container's layout params must be FrameLayout params. Example: a finger
                    // at x 500 with leftMargin 120 gives xDelta 380. A move to x 560 then sets
                    // leftMargin to 180, so the view follows the finger by 60.
                    case MotionEvent.ACTION_DOWN:
                        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                        xDelta = X - lParams.leftMargin;
                        yDelta = Y - lParams.topMargin;
                        break;

                    case MotionEvent.ACTION_UP:
                        // Lifting the finger restores full opacity after the 0.2 alpha set while
                        // moving.
                        keyboard_layout.setAlpha(1.0f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        break;

                    case MotionEvent.ACTION_MOVE:
                        keyboard_layout.setAlpha(0.2f);
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.leftMargin = X - xDelta;
                        layoutParams.topMargin = Y - yDelta;
                        // Right and bottom margins are zeroed so that only left and top decide the
                        // position.
                        layoutParams.rightMargin = 0;
                        layoutParams.bottomMargin = 0;
                        view.setLayoutParams(layoutParams);
                        break;
                }
                if (event.getAction() != MotionEvent.ACTION_CANCEL)
                    mainLayout.invalidate();
                // Returning true consumes every event, including ACTION_DOWN, so the following
                // move events keep arriving.
                return true;
            }
        };
    }

    private void uploadToServer() {
        // The task gets the item code and the local path as arguments, along with the File built
        // in setPicture.
        new ImageLoadTask(context, null, file, this).execute(catalogItem.getCode().toString(), mImagePath);
    }

    public void setPicture(Uri uri) {
        // Picasso shows the new image right away. The Uri is stored for the viewer, fromLocalPic
        // makes the viewer use the local copy, and the upload starts immediately.
        Picasso.with(context).load(uri).into(image);
        mImageUrl = uri.toString();
        mImagePath = uri.getPath();
        file = new File(uri.getPath());
        fromLocalPic = true;
        uploadToServer();
    }

    private void setAmination() {
        // Loads nine animations. animateFAB and the keyboard toggle use these fields, so this must
        // run before either.
        fab_open = AnimationUtils.loadAnimation(context, R.anim.fab_open);
        fab_open_2 = AnimationUtils.loadAnimation(context, R.anim.fab_open_2);
        fab_open_3 = AnimationUtils.loadAnimation(context, R.anim.fab_open_3);
        fab_close = AnimationUtils.loadAnimation(context, R.anim.fab_close);
        fab_close_2 = AnimationUtils.loadAnimation(context, R.anim.fab_close_2);
        fab_close_3 = AnimationUtils.loadAnimation(context, R.anim.fab_close_3);
        rotate_forward = AnimationUtils.loadAnimation(context, R.anim.rotate_forward);
        fade_in = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fade_out = AnimationUtils.loadAnimation(context, R.anim.fade_out);
    }

    private void loadTable() {
        // showTable is set before the task runs, so later calls treat the table as present.
        showTable = true;
        new CatalogDetailsTableTask(getContext(), null, adapter, this).execute(String.valueOf(catalogItem.getCode()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog takes 95% of the display each way: a 1080 by 1920 display gives 1026 by 1824,
        // centered. Any exception, such as a missing window, is printed and the default size is
        // kept.
        try {
            Window window = getDialog().getWindow();
            Point size = new Point();
            Objects.requireNonNull(window).getWindowManager().getDefaultDisplay().getSize(size);
            int width = (int) (size.x * 0.95);
            int height = (int) (size.y * 0.95);
            window.setLayout(width, height);
            window.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(CatalogItemsFragmentDialogOnDismissListener listener) {
        // Replaces any listener taken from the target fragment during view creation.
        this.mListener = listener;
    }
}
