/*
 * Walks the two main screens. The old MainActivity is driven through its menu of windows, and the
 * new MasterActivity through a module drawer and tabs. As the casts show, AppRun.openMain(false)
 * opens the old screen and openMain(true) opens the new one. The top and shown helpers read what
 * each screen has in front: the top of the old screen's window stack, or the fragment in the new
 * screen's frame container. Tests tap items, press back or flip switches, then check the front
 * content, the highlighted menu item, the tab count, or which activity comes next. Start.confirm
 * answers the confirmations raised by logout and the screen switch.
 */
package com.talrilix.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Switch;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.activities.CategorySelectActivity;
import com.talrilix.activities.LoginActivity;
import com.talrilix.activities.MainActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.fragments.CustomersFragment;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.fragments.ParametersFragment;
import com.talrilix.fragments.SuppliersFragment;
import com.talrilix.fragments.TestFragment;
import com.talrilix.utils.AppPref;
import com.talrilix.utils.UniRequest;
import com.talrilix.windows.SalesWindow;
import com.talrilix.windows.SuppliersWindow;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Moving about the two main screens, leaving them and switching between them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MainScreenJobsTest {

    /**
     * Peeks at the MainContentFragment's window stack; once every window is closed it gives null.
     */
    private static Object top(MainActivity main) {
        return ((MainContentFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).peekStack();
    }

    /**
     * The new screen keeps its content in the platform fragment manager, not the support one.
     */
    private static android.app.Fragment shown(Activity master) {
        return master.getFragmentManager().findFragmentById(R.id.frameContainer);
    }

    @Test
    public void oldMenuOpensWindowsAndBackClosesTheTopOne() {
        MainActivity main = (MainActivity) AppRun.openMain(false);
        AppRun.click(main, R.id.supliers_item);
        assertTrue(top(main) instanceof SuppliersWindow);
        // Opening a window also highlights its menu item.
        assertTrue(main.findViewById(R.id.supliers_item).isActivated());
        main.onBackPressed();
        // Runs the work the back press posted before the top window is read.
        ShadowLooper.idleMainLooper();
        // Back returns to the sales window beneath suppliers, and its menu item is highlighted
        // again.
        assertTrue(top(main) instanceof SalesWindow);
        assertTrue(main.findViewById(R.id.sales_item).isActivated());
        main.onBackPressed();
        // Back with only sales left empties the stack; a further back finishes the activity.
        assertEquals(null, top(main));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerOpensScreensAsTabsAndBackClosesThemOneByOne() {
        MasterActivity master = (MasterActivity) AppRun.openMain(true);
        AppRun.click(master, R.id.btnFunctions);
        // Group 1 only expands, so its first child is tapped next to open customers.
        Start.drawerGroup(master, 1);
        Start.drawerChild(master, 1, 0);
        assertTrue(shown(master) instanceof CustomersFragment);
        // Group 3 acts on the tap itself and opens suppliers as a second tab.
        Start.drawerGroup(master, 3);
        assertTrue(shown(master) instanceof SuppliersFragment);
        RecyclerView tabs = master.findViewById(R.id.tabRecyclerList);
        // Each opened screen adds one tab.
        assertEquals(2, tabs.getAdapter().getItemCount());
        master.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(master) instanceof CustomersFragment);
        assertEquals(1, tabs.getAdapter().getItemCount());
        master.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Once the last tab is closed, the base TestFragment shows, and a further back finishes
        // the activity.
        assertTrue(shown(master) instanceof TestFragment);
        master.onBackPressed();
        assertTrue(master.isFinishing());
    }

    @Test
    public void changingBranchFromEitherScreenGoesBackToTheBranchList() {
        MainActivity main = (MainActivity) AppRun.openMain(false);
        AppRun.click(main, R.id.select_branch);
        // The old screen starts the branch list as a new activity, while the new screen only
        // finishes itself.
        AppRun.next(main, CategorySelectActivity.class);

        MasterActivity master = (MasterActivity) AppRun.openMain(true);
        AppRun.click(master, R.id.layoutBtnChangeCompany);
        assertTrue(master.isFinishing());
    }

    @Test
    public void loggingOutFromEitherScreenAsksThenEndsTheSession() {
        MainActivity main = (MainActivity) AppRun.openMain(false);
        AppRun.click(main, R.id.logout);
        // Start.confirm presses the positive button and returns the message: btn_logout's text on
        // the old screen and detach_str on the new one.
        assertEquals(main.getString(R.string.btn_logout), Start.confirm());
        AppRun.next(main, LoginActivity.class);
        // After logout neither the login nor the branch session may remain.
        assertFalse(UniRequest.isLogged() || UniRequest.isOnBranch());

        MasterActivity master = (MasterActivity) AppRun.openMain(true);
        AppRun.click(master, R.id.layoutBtnExit);
        assertEquals(master.getString(R.string.detach_str), Start.confirm());
        AppRun.next(master, LoginActivity.class);
        assertFalse(UniRequest.isLogged() || UniRequest.isOnBranch());
    }

    @Test
    public void parametersSwitchBetweenTheOldAndTheNewScreen() {
        MainActivity main = (MainActivity) AppRun.openMain(false);
        AppRun.click(main, R.id.parameters_item);
        ((Switch) main.findViewById(R.id.new_view_switch)).setChecked(true);
        // Accepting the switch's confirmation starts the new screen and finishes the old one.
        Start.confirm();
        MasterActivity master = AppRun.next(main, MasterActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(AppPref.getNewView());

        AppRun.click(master, R.id.btnFunctions);
        // Row 0 of the system list opens the parameters.
        Start.row((ListView) master.findViewById(R.id.leftSystemNavigationItemList), 0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(master) instanceof ParametersFragment);
        ((Switch) master.findViewById(R.id.custom_parameters_switch_new_view)).setChecked(false);
        // On the new screen the switch takes effect on the done button, with no confirmation, and
        // leads back to the old screen.
        AppRun.click(master, R.id.base_fragment_done_btn);
        AppRun.next(master, MainActivity.class);
        assertTrue(master.isFinishing());
        assertFalse(AppPref.getNewView());
    }
}
