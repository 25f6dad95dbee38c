/*
 * Lists the actions a backup policy can take, each with a numeric id, a label key that callers
 * resolve themselves, and an action-name key that is resolved to localized text on every
 * getActionName call.
 */
package com.ixleria.sqlsafe.ui.dialog.backupPolicy.enumerations;

import com.ixleria.sqlsafe.server.web.ELFunctions;

public enum Action {
    SQL_SERVER_AGENT(0, "Labels.sql-safe.backup-policy.general-step-action-label-1",
            "Labels.sql-safe.sql-server-agent"),
    SQL_SAFE_BACKUP_AGENT(1, "Labels.sql-safe.backup-policy.general-step-action-label-3",
            "Labels.sql-safe.sql-safe-backup-agent"),
    /**
     * This action has no action-name key, unlike the two agent actions.
     */
    MONITOR_ONLY(2, "Labels.sql-safe.backup-policy.general-step-action-label-5", null);

    private int id;
    private String label;
    private String actionName;

    Action(int id, String label, String actionName) {
        this.id = id;
        this.label = label;
        this.actionName = actionName;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getActionName() {
        return ELFunctions.getLabel(actionName);
    }

    /**
     * Linear scan over the three constants; any id other than 0, 1 or 2 yields null, so callers
     * must handle a missing match.
     */
    public static Action getById(int id) {
        for (Action action : values()) {
            if (action.id == id) {
                return action;
            }
        }
        return null;
    }
}
