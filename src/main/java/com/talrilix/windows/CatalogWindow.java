/*
 * Builds a window listing four catalog entries, each of which opens its own dialog when tapped.
 * The constructor inflates the given layout into the frame from ComaxBaseWindow and looks up the
 * four entry containers. It routes their clicks and touches to this object, then disables any
 * entry the user's access table does not allow. onClick maps the tapped view's id to the matching
 * dialog and forwards every other id, including the frame's close button, to the base class.
 */
package com.talrilix.windows;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrilix.R;
import com.talrilix.dialogs.CatalogItemsBalanceDialog;
import com.talrilix.dialogs.CatalogItemsDialog;
import com.talrilix.dialogs.CatalogModelsBalanceDialog;
import com.talrilix.dialogs.CatalogPricingDialog;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.utils.UniRequest;

@SuppressLint("ViewConstructor")
public class CatalogWindow extends ComaxBaseWindow implements View.OnClickListener, View.OnTouchListener {

    private LinearLayout items = null;
    private LinearLayout itemsBalance = null;
    private LinearLayout modelsBalance = null;
    private LinearLayout pricing = null;

    private CatalogItemsDialog catalogItems = null;
    private CatalogItemsBalanceDialog catalogBalanceItems = null;
    private CatalogModelsBalanceDialog catalogModelsBalanceItems = null;
    private CatalogPricingDialog catalogPricingItems = null;

    public CatalogWindow(Context context, LinearLayout parent, MainContentFragment fragment, int resourceId) {
        // Passing false keeps the base frame's close button visible and wired to this object's
        // onClick.
        super(context, parent, fragment, false);

        LinearLayout layout = (LinearLayout) ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(resourceId, null, false);

        layout.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        super.addContent(layout);

        // These lookups search the whole window and run after addContent, so the ids are found in
        // the newly added layout; before that call they would return null and the listener calls
        // below would fail.
        items = (LinearLayout) this.findViewById(R.id.catalog_items_search);
        itemsBalance = (LinearLayout) this.findViewById(R.id.catalog_items_search_balance);
        modelsBalance = (LinearLayout) this.findViewById(R.id.catalog_items_models_balance);
        pricing = (LinearLayout) this.findViewById(R.id.catalog_items_pricing);

        items.setOnClickListener(this);
        itemsBalance.setOnClickListener(this);
        modelsBalance.setOnClickListener(this);
        pricing.setOnClickListener(this);

        items.setOnTouchListener(this);
        itemsBalance.setOnTouchListener(this);
        modelsBalance.setOnTouchListener(this);
        pricing.setOnTouchListener(this);

        // Users other than role 2 only get the entries their access rights allow
        if (UniRequest.role != 2) {

            // Row 4 of UniRequest.access is checked in columns 1 to 4, in the order items, items
            // balance, models balance, pricing; a false value disables that entry.
            if (!UniRequest.access[4][1]) {

                items.setEnabled(false);
                // Disabling only the container would leave its child views looking and acting
                // enabled, so the whole subtree is switched as well.
                disableEnableControls(false, items);
            }

            if (!UniRequest.access[4][2]) {

                itemsBalance.setEnabled(false);
                disableEnableControls(false, itemsBalance);
            }

            if (!UniRequest.access[4][3]) {

                modelsBalance.setEnabled(false);
                disableEnableControls(false, modelsBalance);
            }

            if (!UniRequest.access[4][4]) {

                pricing.setEnabled(false);
                disableEnableControls(false, pricing);
            }
        }

    }

    /**
     * Walks the subtree depth first and sets each descendant at any depth to the given state; the
     * group itself is not changed, which is why the callers also call setEnabled on it.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }

    private void setContentView(int resourceId) {
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(resourceId, null, false);

        layout.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        super.addContent(layout);
    }

    /**
     * Each tap builds a fresh dialog and stores it in the matching field, replacing the previous
     * reference. A disabled entry does not deliver clicks, so it never reaches this method.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.catalog_items_search:

                catalogItems = new CatalogItemsDialog(super.getContext(), fragment);
                catalogItems.show();
                break;

            case R.id.catalog_items_search_balance:

                catalogBalanceItems = new CatalogItemsBalanceDialog(super.getContext(), fragment, null);
                catalogBalanceItems.show();
                break;

            case R.id.catalog_items_models_balance:

                catalogModelsBalanceItems = new CatalogModelsBalanceDialog(super.getContext(), fragment);
                catalogModelsBalanceItems.show();
                break;

            case R.id.catalog_items_pricing:

                catalogPricingItems = new CatalogPricingDialog(super.getContext(), fragment);
                catalogPricingItems.show();
                break;
            default:

                // The base frame registered this same object as the close button's listener, so
                // unmatched ids must be passed on for the close button to work.
                super.onClick(view);
        }
    }

    /**
     * Returning false leaves the touch unconsumed, so the view still handles it and the click
     * listener fires.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
