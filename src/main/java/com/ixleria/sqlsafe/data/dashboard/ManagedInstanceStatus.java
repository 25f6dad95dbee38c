package com.ixleria.sqlsafe.data.dashboard;

import com.ixleria.common.Status;

/**
 * The Enum ManagedInstanceStatus is for encapsulating the different names and states for monitored SQL Server instances
 */
public enum ManagedInstanceStatus implements Status {

    /** The unknown state of an instance */
    UNKNOWN(0, "Labels.sql-safe.n_a", "Labels.sql-safe.unknown", "instance-unknown", "Messages.sql-safe.instance-status-description-unknown", 3),

    /** The connected state of an instance  */
    CONNECTED(1, "Labels.sql-safe.up", "Labels.sql-safe.up", "instance-up","", 2),

    /** The error state of an instance */
    ERROR(2, "Labels.sql-safe.error", "Labels.sql-safe.error", "instance-error", "Messages.sql-safe.instance-status-description-unknown", 1);

    /** The code */
    private int code;

    /** The state */
    private String state;

    /** The i18 nkey */
    private String i18Nkey;

    /** Icon url */
    private String iconURL;

    /** i18Nkey for description. */
    private String i18NDescriptionKey;

    /** The sort value*/
    private Integer sortValue;

    /**
     * Instantiates a new instance status.
     *
     * @param code the code
     * @param state the state
     * @param i18NKey The i18NKey
     * @param iconURL the icon url
     * @param i18NDescriptionKey the i18NKey for the description
     * @param sortValue the sort value
     */
    ManagedInstanceStatus(int code, String state, String i18NKey, String iconURL, String i18NDescriptionKey, Integer sortValue) {
        this.code = code;
        this.state = state;
        this.i18Nkey = i18NKey;
        this.iconURL = iconURL;
        this.i18NDescriptionKey = i18NDescriptionKey;
        // The sort values set by the constants are ERROR 1, CONNECTED 2 and UNKNOWN 3.
        this.sortValue = sortValue;
    }

    /**
     * Returns the {@link ManagedInstanceStatus} per input
     * @param isRegistered - boolean if the instance is registered
     * @param isEnabled - boolean if the instance is in enabled state
     * @return - {@link ManagedInstanceStatus}
     */
    public static ManagedInstanceStatus getInstanceStatus(Boolean isRegistered, Boolean isEnabled) {

        ManagedInstanceStatus instanceState;

        // A null for either argument gives UNKNOWN. Only registered and enabled both true give
        // CONNECTED, and any false gives ERROR.
        if (isRegistered == null || isEnabled == null) {
            instanceState = UNKNOWN;
        }
        else {
            // Unboxing here cannot throw, because nulls were handled above.
            if (isRegistered && isEnabled) {
                instanceState = CONNECTED;
            }
            else {
                instanceState = ERROR;
            }
        }

        return instanceState;
    }

    /**
     * Gets the code of the instance status.
     *
     *  @return the code
     */
    public int getCode() {
        return code;
    }

    /**
     * Gets the state.
     *
     * @return the state
     */
    public String getState() {
        return state;
    }

    /**
     * Sets the state.
     *
     * @param state the state
     */
    public void setState(String state) {
        // Enum constants are single shared objects, so a new state is seen by every user of that
        // constant for the rest of the JVM's life.
        this.state = state;
    }

    /**
     * Gets the i18 nkey.
     *
     * @return the i18 nkey
     */
    public String getI18Nkey() {
        return i18Nkey;
    }

    /**
     * Gets the icon url.
     *
     * @return the icon url
     */
    public String getIconURL() {
        return iconURL;
    }

    /**
     * Gets the sort value for UI
     * @return - sort value for UI
     */
    public Integer getSortValue() { return sortValue; }

    /**
     * CONNECTED carries an empty description key. UNKNOWN and ERROR share the same key.
     */
    public String getI18NDescriptionKey() {
        return i18NDescriptionKey;
    }
}
