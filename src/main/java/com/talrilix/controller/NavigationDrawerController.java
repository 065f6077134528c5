/*
 * Drives the navigation drawer: it styles the DrawerLayout, fills the expandable module list and
 * the system list, and tracks the current and last selected module items. The click listeners and
 * ChildItemAdapter read and write its package-private arrays, adapter, context and drawer
 * directly, so these fields are the menu's shared state. setModulesListItems must run after
 * construction and before the lists are used, since it stores the arrays and then attaches
 * adapters and listeners.
 */
package com.talrilix.controller;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.ModulesListAdapter;
import com.talrilix.modelsMatrix.ModuleListItem;
import com.talrilix.utils.Utils;


public class NavigationDrawerController implements DrawerLayout.DrawerListener {

    private ListView systemList;

    public ModuleListItem mCurrentSelectedModuleListItem;
    public ModuleListItem mLastSelectedModuleListItem;

    public ModuleListItem mlastSelectedModuleListItem;
    private MasterActivity masterActivity;


    ExpandableListView mModulesList;



    ModuleListItem[] mModuleListGroupItem;
    ModuleListItem[][] mModuleListChildItem;

    ModulesListAdapter moduleListAdapter;
    Context mContext;
    DrawerLayout mDrawerLayout;

    /**
     * Clearing scrim, elevation and shadow removes the drawer's dimming and shadow; registering
     * this as listener makes the open and close callbacks fire.
     */
    public NavigationDrawerController(Context mContext, DrawerLayout mDrawerLayout, ExpandableListView mModulesList, final ListView systemListView, MasterActivity masterActivity) {
        this.mContext = mContext;
        this.mDrawerLayout = mDrawerLayout;
        this.mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        this.mModulesList = mModulesList;
        this.systemList = systemListView;
        this.mModulesList.setChildDivider(null);
        this.mModulesList.setDivider(null);
        this.masterActivity = masterActivity;
        this.mDrawerLayout.setDrawerListener(this);
        this.mDrawerLayout.setDrawerElevation(0f);
        this.mDrawerLayout.setDrawerShadow(null, Gravity.START);
    }

    private void initModulesList() {
        systemList.setAdapter(new ChildItemAdapter(this, ComaxApplication.getInstance(), R.layout.item_module_child));
        moduleListAdapter = new ModulesListAdapter(mContext, mModuleListGroupItem, mModuleListChildItem);
        mModulesList.setAdapter(moduleListAdapter);
        mModulesList.setOnGroupClickListener(new GroupClickListener(this));
        mModulesList.setOnChildClickListener(new ChildClickListener(this));
    }

    public void closeDrawer() {
        drawerOpen = false;
        mDrawerLayout.closeDrawer(Gravity.START);
        Utils.closeKeyboard(mModulesList);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(Gravity.START);
    }

    /**
     * Also called directly by both setFragment methods; mContext must be a MasterActivity or the
     * cast throws.
     */
    @Override
    public void onDrawerClosed(View view) {
        ((MasterActivity) mContext).enableSystemMenu(false);
    }

    @Override
    public void onDrawerOpened(View view) {
        ((MasterActivity) mContext).enableSystemMenu(true);
    }

    private boolean drawerOpen;


    public void openDrawer() {
        drawerOpen = true;
        mDrawerLayout.openDrawer(Gravity.START);
        mModulesList.post(new KeyboardCloseTask(this));
    }

    @Override
    public void onDrawerSlide(View view, float v) {

    }

    @Override
    public void onDrawerStateChanged(int i) {
    }

    /**
     * Runs the group's action with no enabled check, so that group must have an action;
     * mCurrentSelectedModuleListItem is left unchanged.
     */
    public void setFragment(int position) {
        Runnable action = mModuleListGroupItem[position].getOnClickAction();
        action.run();
        mLastSelectedModuleListItem = mModuleListGroupItem[position];
        onDrawerClosed(mDrawerLayout);
    }

    /**
     * Marks the child as current without running its action or changing the last selected item.
     */
    public void setFragment(int positionRoot, int position) {
        mCurrentSelectedModuleListItem = mModuleListChildItem[positionRoot][position];
        onDrawerClosed(mDrawerLayout);
    }

    /**
     * groupModulesList needs at least one entry, which becomes the last selected item; the
     * listeners index the child array by group position, and ChildItemAdapter reads its row 9.
     */
    public void setModulesListItems(ModuleListItem[] groupModulesList, ModuleListItem[][] childModulesList) {
        mModuleListGroupItem = groupModulesList;
        mModuleListChildItem = childModulesList;
        mLastSelectedModuleListItem = groupModulesList[0];
        initModulesList();
    }

    public void showDisabledNotification() {
        Toast.makeText(mContext, "Disabled for POS users", Toast.LENGTH_SHORT).show();
    }
}
