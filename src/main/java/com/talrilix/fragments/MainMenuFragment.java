/*
 * Builds and runs the app's main side menu. onCreateView inflates the layout, registers this
 * fragment with the application singleton, looks up each menu row and control, and sends all their
 * clicks to onClick. onActivityCreated then disables the rows the current user may not use, based
 * on the static role and access table in UniRequest. onClick handles branch selection, the cart
 * summary dialog and logout; for menu rows it keeps exactly one row activated and tells
 * MainActivity when the choice changes. The view setters and select use fields assigned in
 * onCreateView, so they need that method to have run first.
 */
package com.talrilix.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.CategorySelectActivity;
import com.talrilix.activities.LoginActivity;
import com.talrilix.activities.MainActivity;
import com.talrilix.customview.CounterIndicatorView;
import com.talrilix.datasource.CatalogStoreDataSource;
import com.talrilix.datasource.ItemCatalogDataSource;
import com.talrilix.dialogs.ConfirmationAlertDialog;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.UniRequest;
import com.squareup.picasso.Picasso;

public class MainMenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Numeric codes that select maps onto menu rows. They are separate from the layout ids that
     * onMenuSelected receives. They start at 2, and any code not listed here leaves select with
     * nothing to click.
     */
    public static final int SALES = 2;
    public static final int CUSTOMERS = 3;
    public static final int SUPLIERS = 4;
    public static final int CATALOG = 5;
    public static final int INVENTORY = 6;
    public static final int SERVICE = 7;
    public static final int TIME_MANAGEMENT = 8;
    public static final int PHONE_BOOK = 9;
    public static final int PARAMETERS = 10;
    public static final int ABOUTUS = 11;
    public static final int CLUB_CUSTOMERS = 12;
    public static final int PROCUREMENT = 13;
    public static final int MARKETING_CUSTOMERS = 14;

    private ImageView imageView;
    private TextView branch = null;
    private TextView select_branch = null;
    private TextView logout = null;
    private ImageView cart_image;
    /**
     * The menu row that is currently activated. It is null until the first row click and is used
     * to deactivate the previous row and to skip notifying MainActivity again when the same row is
     * clicked twice.
     */
    private View last = null;
    /**
     * Gate for the cart icon, read only in onClick. It starts true, and while it is false, tapping
     * the cart does nothing.
     */
    private boolean click = true;
    private CounterIndicatorView orders_indicator;

    private LinearLayout sales_item = null;
    private LinearLayout customers_item = null;
    private LinearLayout main_menu_customers_marketing = null;
    private LinearLayout club_customers_item = null;
    private LinearLayout procurement_item = null;
    private LinearLayout supliers_item = null;
    private LinearLayout catalog_item = null;
    private LinearLayout inventory_item = null;
    private LinearLayout service_item = null;
    private LinearLayout time_management_item = null;
    private LinearLayout phonebook_item = null;
    private LinearLayout parameters_item = null;
    private LinearLayout aboutus_item = null;


    /*
        Clicking on menu item to show the user what menu was selected
     */
  public void select(int id){
        // Replays a click through onClick, so a selection made from code gets the same highlight
        // and callback as a tap. For example, select(CATALOG) picks catalog_item and calls
        // onMenuSelected with its id unless that row is already last. Because onClick is called
        // directly, a row disabled by executeMenuAccess can still be selected this way. Before
        // onCreateView the fields are null, so nothing happens.
        View v = null;
        switch(id){
            case SALES: v=sales_item;break;
            case CUSTOMERS: v=customers_item;break;
            case SUPLIERS: v=supliers_item;break;
            case CLUB_CUSTOMERS: v=club_customers_item;break;
            case PROCUREMENT: v=procurement_item;break;
            case MARKETING_CUSTOMERS: v=main_menu_customers_marketing;break;
            case CATALOG: v=catalog_item;break;
            case INVENTORY: v=inventory_item;break;
            case SERVICE: v=service_item;break;
            case TIME_MANAGEMENT: v=time_management_item;break;
            case PHONE_BOOK: v=phonebook_item;break;
            case PARAMETERS: v=parameters_item;break;
            case ABOUTUS: v=aboutus_item;break;
        }
        if(v!=null){
            onClick(v);
        }
    }


    public void refresh() {
        // Detaching and re-attaching this fragment makes the fragment manager rebuild its view, so
        // onCreateView runs again and looks up the rows and recomputes the counters on the new
        // views.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    /**
     * Walks every descendant depth-first and sets the same enabled flag on each one. vg itself is
     * not changed, which is why executeMenuAccess also calls setEnabled on the row.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg){
        for (int i = 0; i < vg.getChildCount(); i++){
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup){
                disableEnableControls(enable, (ViewGroup)child);
            }
        }
    }


    public void setTitle(CharSequence title) {
        // branch is assigned in onCreateView, so this needs the view to exist.
        branch.setText(title);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The access check runs here, after onCreateView has filled the row fields it reads.
        super.onActivityCreated(savedInstanceState);

        // Menü jogosultság ellenőrzése
        executeMenuAccess();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void setCartVisibility(boolean isVisible) {
        // GONE also removes the icon from layout, so it takes no space, unlike INVISIBLE.
        cart_image.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setOrderCounterVisibility(boolean isVisible) {
        orders_indicator.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setCounterText(String text) {
        orders_indicator.setText(text);
    }

    public void setCartClickable(boolean isClickable) {
        click = isClickable;
    }

    public void calculateIndicatorCount() {
        // Example: if the catalog count is 0, the cart and badge are both hidden and the order
        // count is never read. With 5 items and 3 orders, the cart shows with a badge of "3". With
        // 5 items and 0 orders, the cart shows without a badge.
        boolean hasItems = false;
        long count = ItemCatalogDataSource.getInstance().count();

        if(count > 0){
            hasItems = true;
            setCartVisibility(true);
        }else{
            setCartVisibility(false);
        }

        if(hasItems){
            int ordersCount = CatalogStoreDataSource.getInstance().getOrdersCount();
            if(ordersCount > 0){
                setOrderCounterVisibility(true);
                // Text is set only for a positive count, so a hidden badge keeps whatever text it
                // last had.
                setCounterText(String.valueOf(ordersCount));
            }else{
                setOrderCounterVisibility(false);
            }
        }else{
            setOrderCounterVisibility(false);
        }
    }


    // Menü jogosultságok kezelése

    private void executeMenuAccess() {

        // Role 2 skips every check. Any other role has column 0 of access rows 0 to 10 checked,
        // and a false value disables that row. The row order is not the order of the constants;
        // for example, access[2] controls inventory while INVENTORY is 6. The parameters and
        // about-us rows are never disabled, and this method never re-enables anything.
        if (UniRequest.role != 2) {
            if (!UniRequest.access[0][0]) {
                sales_item.setEnabled(false);
                // Disabling only the row would leave its icon and text enabled, so the children
                // are disabled recursively as well.
                disableEnableControls(false, sales_item);
            }
            if (!UniRequest.access[1][0]) {
                customers_item.setEnabled(false);
                disableEnableControls(false, customers_item);
            }
            if (!UniRequest.access[2][0]) {
                inventory_item.setEnabled(false);
                disableEnableControls(false, inventory_item);
            }
            if (!UniRequest.access[3][0]) {
                supliers_item.setEnabled(false);
                disableEnableControls(false, supliers_item);
            }
            if (!UniRequest.access[4][0]) {
                catalog_item.setEnabled(false);
                disableEnableControls(false, catalog_item);
            }
            if (!UniRequest.access[5][0]) {
                service_item.setEnabled(false);
                disableEnableControls(false, service_item);
            }
            if (!UniRequest.access[6][0]) {
                time_management_item.setEnabled(false);
                disableEnableControls(false, time_management_item);
            }
            if (!UniRequest.access[7][0]) {
                phonebook_item.setEnabled(false);
                disableEnableControls(false, phonebook_item);
            }
            if (!UniRequest.access[8][0]) {
                club_customers_item.setEnabled(false);
                disableEnableControls(false, club_customers_item);
            }
            if (!UniRequest.access[9][0]) {
                procurement_item.setEnabled(false);
                disableEnableControls(false, procurement_item);
            }
            if (!UniRequest.access[10][0]) {
                main_menu_customers_marketing.setEnabled(false);
                disableEnableControls(false, main_menu_customers_marketing);
            }
        }
    }

    /*
   Clicking on menu items.
    */

    private boolean isMenuItem(View view){
        // The thirteen menu row ids. select_branch, logout and the cart are not rows, so they
        // never get the activated highlight or a menu callback.
        switch(view.getId()){
            case R.id.sales_item:
            case R.id.customers_item:
            case R.id.main_menu_customers_marketing:
            case R.id.supliers_item:
            case R.id.club_customers_item:
            case R.id.procurement_item:
            case R.id.catalog_item:
            case R.id.inventory_item:
            case R.id.service_item:
            case R.id.phonebook_item:
            case R.id.parameters_item:
            case R.id.aboutus_item:
            case R.id.time_management_item:
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // This switch handles only the non-row controls. A row id matches no case here and is
        // handled by the isMenuItem block below.
        switch(v.getId()){
            case R.id.select_branch:
                ((MainActivity)getActivity()).resetMenu();
                Intent intent = new Intent(getActivity(), CategorySelectActivity.class);
                startActivity(intent);
                break;
            case R.id.cart_image_view:
                // When setCartClickable(false) has been called, the tap is ignored.
                if (click)
                    new SummaryOrdersFragment().show(getFragmentManager(), "summary");
                break;
            case R.id.logout:
                // Only shows the dialog; leaving for the login screen happens only in
                // onPositiveActionSelected.
                DialogUtils.showConfirmationDialog(getResources().getString(R.string.app_name), getResources().getString(R.string.btn_logout),
                        getResources().getString(R.string.btn_cancel), new ConfirmationAlertDialog.Listener() {
                            @Override
                            public void onPositiveActionSelected() {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                getActivity().startActivity(intent);
                                // custom transition anim
                                getActivity().overridePendingTransition(R.anim.transition_enter,R.anim.transition_exit);
                                // Runs after LoginActivity has been started.
                                UniRequest.logout();
                            }

                            @Override
                            public void onNegativeActionSelected() {
                            }
                        });
                // Logged when the dialog appears, whether or not the user confirms.
                Log.i("MainMenuFragment", "LOGOUT");
                break;
        }
        if(isMenuItem(v)){
            // Example: tapping sales and then customers deactivates sales, activates customers,
            // and sends onMenuSelected the customers id. Tapping customers again deactivates
            // nothing and sends no callback.
            if (last != null && !v.equals(last)) last.setActivated(false);
            v.setActivated(true);
            if(!v.equals(last))((MainActivity)getActivity()).onMenuSelected(v.getId());
            last=v;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With attachToRoot false, the container supplies only layout parameters; the fragment
        // manager adds the returned view itself.
        View v = inflater.inflate(R.layout.main_menu_fragment, container, false);

        // Each view creation registers this instance again with the application singleton, so
        // other code can reach the live menu.
        ComaxApplication.getInstance().setMainMenuFragment(this);

        branch = (TextView) v.findViewById(R.id.branch_name);
        select_branch = (TextView) v.findViewById(R.id.select_branch);
        logout = (TextView) v.findViewById(R.id.logout);

        sales_item = (LinearLayout) v.findViewById(R.id.sales_item);
        customers_item = (LinearLayout) v.findViewById(R.id.customers_item);
        main_menu_customers_marketing = (LinearLayout) v.findViewById(R.id.main_menu_customers_marketing);
        club_customers_item = (LinearLayout) v.findViewById(R.id.club_customers_item);
        procurement_item = (LinearLayout) v.findViewById(R.id.procurement_item);
        supliers_item = (LinearLayout) v.findViewById(R.id.supliers_item);
        catalog_item = (LinearLayout) v.findViewById(R.id.catalog_item);
        inventory_item = (LinearLayout) v.findViewById(R.id.inventory_item);
        service_item = (LinearLayout) v.findViewById(R.id.service_item);
        time_management_item = (LinearLayout) v.findViewById(R.id.time_management_item);
        phonebook_item = (LinearLayout) v.findViewById(R.id.phonebook_item);
        parameters_item = (LinearLayout) v.findViewById(R.id.parameters_item);
        aboutus_item = (LinearLayout) v.findViewById(R.id.aboutus_item);
        // Each cast must match the view type declared in the layout, or it throws
        // ClassCastException.
        cart_image = (ImageView) v.findViewById(R.id.cart_image_view);
        imageView = (ImageView) v.findViewById(R.id.app_logo);
        orders_indicator = (CounterIndicatorView) v.findViewById(R.id.orders_indicator);

        select_branch.setOnClickListener(this);
        logout.setOnClickListener(this);

        sales_item.setOnClickListener(this);
        customers_item.setOnClickListener(this);
        main_menu_customers_marketing.setOnClickListener(this);
        club_customers_item.setOnClickListener(this);
        procurement_item.setOnClickListener(this);
        supliers_item.setOnClickListener(this);
        catalog_item.setOnClickListener(this);
        inventory_item.setOnClickListener(this);
        service_item.setOnClickListener(this);
        time_management_item.setOnClickListener(this);
        phonebook_item.setOnClickListener(this);
        parameters_item.setOnClickListener(this);
        aboutus_item.setOnClickListener(this);
        cart_image.setOnClickListener(this);

        // Cart and badge state is recomputed every time the view is created, including after
        // refresh.
        calculateIndicatorCount();

        return v;
    }

    private void getLogoFromServer() {

        // The path uses UniRequest.LkC and the branch code, and the branch code appears twice:
        // once as a folder and once in the file name. Picasso loads the image asynchronously into
        // imageView, which must already have been looked up in onCreateView.
        String photoUrl ="https://uploads.example/Max2000Upload/" + UniRequest.LkC + "/Logo/" + UniRequest.branch.getC() + "/CompanyLogo_" + UniRequest.branch.getC() + ".jpg";

        Picasso.with(ComaxApplication.getInstance().getApplicationContext()).load(photoUrl).into(imageView);

    }
}
