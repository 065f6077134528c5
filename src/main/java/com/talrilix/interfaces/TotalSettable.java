package com.talrilix.interfaces;

/**
 * Receives the totals that a list load reports along with its rows.
 */
public interface TotalSettable {
	void setTotal(Double total);

	void setTotalMoney(Double totalMoney);
}
