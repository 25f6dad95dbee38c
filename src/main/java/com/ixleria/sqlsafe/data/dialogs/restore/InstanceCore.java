/*
 * Identifies an instance by id and name so it can be used as a hash map or set key. equals and
 * hashCode both use the two fields, and toString gives the bare name for display.
 */
package com.ixleria.sqlsafe.data.dialogs.restore;

/**
 * An instance that holds restorable databases; the restore wizards group DatabaseCore rows by it (a map key).
 */
public class InstanceCore {

	private int instanceId;
	private String instanceName;

	public InstanceCore(int instanceId, String instanceName) {
		this.instanceId = instanceId;
		this.instanceName = instanceName;
	}

	public int getInstanceId() {
		return instanceId;
	}

	public String getInstanceName() {
		return instanceName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof InstanceCore)) {
			return false;
		}
		InstanceCore other = (InstanceCore) o;
		return instanceId == other.instanceId
				&& (instanceName == null ? other.instanceName == null : instanceName.equals(other.instanceName));
	}

	@Override
	public int hashCode() {
		// Combines the same two fields that equals compares, so equal objects hash alike; e.g. id
		// 3 with a null name hashes to 93.
		return 31 * instanceId + (instanceName == null ? 0 : instanceName.hashCode());
	}

	@Override
	public String toString() {
		// Returns null when the name is null.
		return instanceName;
	}
}
