package com.talrilix.interfaces;

/**
 * A screen that a background task hands its loaded data to.
 */
public interface Updateable {
	void update(Object data);
}
