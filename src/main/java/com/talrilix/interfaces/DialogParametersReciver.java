package com.talrilix.interfaces;

import java.util.HashMap;

/**
 * Receives the values chosen in a filter dialog.
 */
public interface DialogParametersReciver {
	void setParameters(HashMap<String, ?> params);
}
