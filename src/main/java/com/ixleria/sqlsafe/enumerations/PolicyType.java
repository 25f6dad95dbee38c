package com.ixleria.sqlsafe.enumerations;

/**
 * Kind of a policy, as the service codes it in Policy.PolicyType.
 */
public enum PolicyType {
    BACKUP(1),
    LOG_SHIPPING(2),
    RESTORE(3);

    private int id;

    PolicyType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
