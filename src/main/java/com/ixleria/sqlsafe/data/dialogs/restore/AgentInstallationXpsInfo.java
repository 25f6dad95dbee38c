package com.ixleria.sqlsafe.data.dialogs.restore;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server on which the backup agent's extended stored procedures (XPs) are installed.
 */
public class AgentInstallationXpsInfo {
    @JsonProperty("Id")
    private Long id;

    @JsonProperty("Override")
    private boolean override;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isOverride() {
        return override;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }
}
