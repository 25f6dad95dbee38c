package com.ixleria.sqlsafe.ui.dialog.restore.database;

import com.ixleria.sqlsafe.data.dialogs.restore.InstanceCore;

import java.util.Comparator;

/**
 * The Class InstanceCoreComparator for database restore functionality for comparing the instances.
 */
class InstanceCoreComparator implements Comparator<InstanceCore> {
	
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(InstanceCore o1, InstanceCore o2) {
		// Orders by instance name alone, so two instances with the same name compare as equal.
		return o1.getInstanceName().compareTo(o2.getInstanceName());
	}

}
