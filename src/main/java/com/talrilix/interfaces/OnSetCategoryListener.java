/*
 * Callback interface that passes a chosen department, group and subgroup together in one call.
 */
package com.talrilix.interfaces;

import com.talrilix.objects.Department;
import com.talrilix.objects.Group;
import com.talrilix.objects.SubGroup;

public interface OnSetCategoryListener {
	void setCategory(Department department, Group group, SubGroup subGroup);
}
