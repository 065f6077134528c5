/*
 * Shows three inventory tiles that each open their own dialog (orders, transfer documents,
 * counts), passing the fragment along. Access comes from static UniRequest state. Role 2 skips the
 * checks; for any other role, a tile and all its descendants are disabled when its flag in row 2
 * of UniRequest.access is false. Touches are observed but never consumed, so clicks still reach
 * onClick.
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
import com.talrilix.dialogs.InventoryCountsDialog;
import com.talrilix.dialogs.InventoryOrdersDialog;
import com.talrilix.dialogs.TransferDocumentsDialog;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.utils.UniRequest;

@SuppressLint("ViewConstructor")
public class InventoryWindow extends ComaxBaseWindow implements View.OnClickListener,View.OnTouchListener
{
    private LinearLayout inventory = null;
    private InventoryOrdersDialog inventoryListDialog = null;
    private LinearLayout transferDocuments = null;
    private TransferDocumentsDialog transferDocumentsDialog = null;
    private InventoryCountsDialog inventoryCountsDialog = null;
    private LinearLayout inventoryCounts = null;

    @SuppressWarnings("deprecation")
    public InventoryWindow(Context context, LinearLayout content,MainContentFragment fragment,int id)
    {
        super(context,content,fragment,false);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout)inflater.inflate(id,null,false);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // addContent runs before the lookups, which go through the window's own findViewById
        // rather than the inflated view.
        super.addContent(view);
        inventory = (LinearLayout)findViewById(R.id.inventory_inventory);
        transferDocuments = (LinearLayout)findViewById(R.id.inventory_transfer_documents);
        inventoryCounts = (LinearLayout)findViewById(R.id.inventory_inventory_counts);

        inventory.setOnClickListener(this);
        inventory.setOnTouchListener(this);
        transferDocuments.setOnClickListener(this);
        transferDocuments.setOnTouchListener(this);
        inventoryCounts.setOnClickListener(this);
        inventoryCounts.setOnTouchListener(this);

        // Flags used: access[2][1] for the inventory tile, [2][2] for counts and [2][3] for
        // transfer documents. A disabled view delivers no clicks, so its dialog cannot be opened.
        if(UniRequest.role!=2)
        {
            if(!UniRequest.access[2][1])
            {
                inventory.setEnabled(false);
                disableEnableControls(false,inventory);
            }

            if(!UniRequest.access[2][2])
            {
                inventoryCounts.setEnabled(false);
                disableEnableControls(false,inventoryCounts);
            }

            if(!UniRequest.access[2][3])
            {
                transferDocuments.setEnabled(false);
                disableEnableControls(false,transferDocuments);
            }
        }
    }

    /**
     * Walks the tree depth first, setting enabled on every child and recursing into nested groups;
     * the group passed in is not changed itself, so callers also call setEnabled on it.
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

    /**
     * Inflates a layout and adds it to the window without looking up any tiles or wiring
     * listeners.
     */
    private void setContentView(int layout)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout)inflater.inflate(layout,null,false);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        super.addContent(view);
    }


    @Override
    public void onClick(View view)
    {
        // Each tap builds a new dialog and overwrites its field, so each field holds only the
        // latest dialog of its kind.
        switch (view.getId())
        {
            case R.id.inventory_inventory:
                inventoryListDialog = new InventoryOrdersDialog(getContext() ,fragment);
                inventoryListDialog.show();
                break;

            case R.id.inventory_transfer_documents:
                transferDocumentsDialog = new TransferDocumentsDialog(getContext() ,fragment);
                transferDocumentsDialog.show();
                break;

            case R.id.inventory_inventory_counts:
                inventoryCountsDialog = new InventoryCountsDialog(getContext() ,fragment);
                inventoryCountsDialog.show();
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        // Returning false leaves the event unconsumed, so normal click handling still runs.
        return false;
    }

}
