/*
 * Lets an object save its state into a Bundle and restore it.
 */
package com.talrilix.recovery;

import android.os.Bundle;

public interface StateRecovery {
    Bundle saveState();
    void restoreState(final Bundle savedState);
}
