/*
 * Hosts the main content area as a stack of windows and pop-ups and switches screens by menu or
 * navigation item id. pushStack adds a ComaxBaseWindow as a child of the content layout or shows a
 * ComaxPopUpWindow over it, and popStack undoes the top entry. updateContent clears the stack and
 * pushes one root window for each known id, and onStart replays the argument position or
 * mCurrentPosition. onCreateView must run before any stack method, since it creates content and
 * the stack and registers this fragment with the application instance.
 */
package com.talrilix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.dialogs.PhoneBookDialog;
import com.talrilix.dialogs.ServiceDialog;
import com.talrilix.utils.UniRequest;
import com.talrilix.windows.CatalogWindow;
import com.talrilix.windows.ClubCustomersWindow;
import com.talrilix.windows.ComaxBaseWindow;
import com.talrilix.windows.ComaxPopUpWindow;
import com.talrilix.windows.CustomersWindow;
import com.talrilix.windows.InventoryWindow;
import com.talrilix.windows.MarketingCustomersWindow;
import com.talrilix.windows.ParametersWindow;
import com.talrilix.windows.ProcurementStoreSelectWindow;
import com.talrilix.windows.SalesWindow;
import com.talrilix.windows.SuppliersWindow;
import com.talrilix.windows.TimeManagementCatalogWindow;

import java.util.Stack;

public class MainContentFragment extends Fragment {

    /**
     * Key for the screen id in both the fragment arguments and the saved instance state.
     */
    public final static String ARG_POSITION = "position";
    private LinearLayout content = null;
    /**
     * The top entry is the most recently pushed window or pop-up; entries of any other type are
     * kept but neither shown nor removed.
     */
    private Stack<Object> stack = null;
    /**
     * Only assigned here, so onStart without arguments always calls updateContent(1).
     */
    private int mCurrentPosition = 1;

    public void clearStack(){
        // Pops one entry at a time so that each window is removed from content and each pop-up
        // dismissed, rather than just emptying the collection.
        while(stack.size()>0)
        {
            popStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_content, container, false);
        content = (LinearLayout)v.findViewById(R.id.content);
        // A fresh empty stack each time the view is created; entries from an earlier view are not
        // carried over.
        stack = new Stack<Object>();
        ComaxApplication.getInstance().setMainContentFragment(this);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_POSITION, mCurrentPosition);
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        // Arguments take priority over mCurrentPosition. Because updateContent clears the stack
        // first, each onStart with a known id rebuilds the screen and drops anything pushed on
        // top.
        if (args != null) {
            updateContent(args.getInt(ARG_POSITION));
        } else if (mCurrentPosition != -1) {
            updateContent(mCurrentPosition);
        }
    }

    /**
     * Rebuilds the current screen from scratch, as onStart does, so the lists on it load again;
     * windows pushed on top of it are closed by updateContent. With clear set the stack is emptied
     * first even when the screen id is one updateContent does not know.
     */
    public void refreshList(boolean clear) {
        if (clear) {
            clearStack();
        }
        Bundle args = getArguments();
        updateContent(args != null ? args.getInt(ARG_POSITION) : mCurrentPosition);
    }

    public Object peekStack(){
        // Returns null on an empty stack instead of letting Stack.peek throw EmptyStackException.
        if(stack.size()>0)
        {
            return stack.peek();
        }
        return null;
    }

    public boolean popStack(){
        if(stack.size()>0)
        {
            Object o = stack.pop();
            // Windows are taken out of the content layout and pop-ups dismissed. Any other object
            // is only dropped, and the result is still true whenever an entry was removed.
            if(o instanceof ComaxBaseWindow)
                content.removeView((View)o);
            else if(o instanceof ComaxPopUpWindow)
                ((ComaxPopUpWindow)o).dismiss();
            return true;
        }
        return false;
    }

    public void pushStack(Object o){
        // Pop-ups are anchored to the content layout at Gravity.RIGHT with zero offsets instead of
        // being added as children.
        stack.push(o);
        if(o instanceof ComaxBaseWindow)
            content.addView((View)o);
        else if(o instanceof ComaxPopUpWindow)
            ((ComaxPopUpWindow)o).showAtLocation(content, Gravity.RIGHT, 0, 0);
    }

    /**
     * pos is a navigation item id or the id of the old menu's item (MainMenuFragment hands on
     * v.getId()). Each known id clears the stack first so a single root window
     * remains. Unknown ids change nothing, and nav_about_us leaves the content empty.
     */
    public void updateContent(int pos)
    {
        // Each screen is reachable by two ids, the old menu item and the navigation item; for
        // example sales_item and nav_sales both build a SalesWindow.
        switch(pos)
        {
            case R.id.sales_item:
            case R.id.nav_sales:
            {
                clearStack();
                ComaxBaseWindow w = new SalesWindow(getActivity(),content,this, R.layout.window_sales);
                w.setTitle(getActivity().getString(R.string.text_sales));
                pushStack(w);
                break;
            }
            case R.id.procurement_item:
            case R.id.nav_procurement:
            {
                clearStack();
                ProcurementStoreSelectWindow w = new ProcurementStoreSelectWindow(getActivity(),content,this, R.layout.window_procurement);
                w.setTitle(getContext().getString(R.string.text_procurement));
                pushStack(w);
                break;
            }
            case R.id.catalog_item:
            case R.id.nav_catalog:
            {
                clearStack();
                ComaxBaseWindow w = new CatalogWindow(getActivity(),content,this, R.layout.window_catalog);
                w.setTitle(getActivity().getString(R.string.text_catalog));
                pushStack(w);
                break;
            }
            case R.id.club_customers_item:
            case R.id.nav_customers:
            {
                clearStack();
                ComaxBaseWindow w = new ClubCustomersWindow(getActivity(),content,this, R.layout.window_club_customers);
                w.setTitle(getActivity().getString(R.string.text_club_customers));
                pushStack(w);
                break;
            }
            case R.id.customers_item:
            case R.id.nav_all_customers:
            {
                clearStack();
                ComaxBaseWindow w = new CustomersWindow(getActivity(),content,this, R.layout.window_customers);
                w.setTitle(getActivity().getString(R.string.text_all_customers));
                pushStack(w);
                break;
            }
            case R.id.main_menu_customers_marketing:
            case R.id.nav_marketing_customers:{
                clearStack();
                ComaxBaseWindow w = new MarketingCustomersWindow(getActivity(),content,this, R.layout.window_marketing_customers);
                w.setTitle(getActivity().getString(R.string.text_marketing));
                pushStack(w);
                break;
            }
            case R.id.supliers_item:
            case R.id.nav_suppliers:{
                clearStack();
                ComaxBaseWindow w = new SuppliersWindow(getActivity(),content,this, R.layout.window_suppliers);
                w.setTitle(getActivity().getString(R.string.text_suppliers));
                pushStack(w);
                break;
            }
            case R.id.service_item:
            case R.id.nav_sellers:
                // The service and phone book entries show a dialog that is never pushed, so the
                // stack stays empty; UniRequest.customer is reset to null before the dialog opens.
                clearStack();
                UniRequest.customer = null;
                new ServiceDialog(getActivity(),this).show();
                break;
            case R.id.inventory_item:
            case R.id.nav_inventory:
            {
                clearStack();
                ComaxBaseWindow w = new InventoryWindow(getActivity(),content,this, R.layout.window_inventory);
                w.setTitle(getActivity().getString(R.string.text_inventory));
                pushStack(w);
                break;
            }
            case R.id.parameters_item:
            case R.id.nav_parameters:
            {
                clearStack();
                ComaxBaseWindow w = new ParametersWindow(getActivity(),content,this, R.layout.window_parameters);
                w.setTitle(getActivity().getString(R.string.text_parameters));
                pushStack(w);
                break;
            }
            case R.id.time_management_item:
            case R.id.nav_time_management:
            {
                clearStack();
                UniRequest.customer = null;
                TimeManagementCatalogWindow timeManagement = new TimeManagementCatalogWindow(getActivity(),content,this, R.layout.window_time_management_catalog);
                // The title is a fixed English literal rather than a string resource like the
                // other screens.
                timeManagement.setTitle("Time management");
                pushStack(timeManagement);
                break;
            }
            case R.id.phonebook_item:
            case R.id.call_us:
                clearStack();
                UniRequest.customer = null;
                new PhoneBookDialog(getActivity()).show();
            break;
            case R.id.aboutus_item:
            // Only clears the stack, so the content area is left with no window.
            case R.id.nav_about_us:
                clearStack();
                break;
        }
    }
}
