/*
 * Closes the soft keyboard for the module list; openDrawer posts it, so it runs after openDrawer
 * returns.
 */
package com.talrilix.controller;

import com.talrilix.utils.Utils;

class KeyboardCloseTask implements Runnable {
    private NavigationDrawerController controller;

    KeyboardCloseTask(NavigationDrawerController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        Utils.closeKeyboard(controller.mModulesList);
    }
}
