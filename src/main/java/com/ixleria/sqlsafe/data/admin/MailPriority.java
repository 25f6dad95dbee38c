/*
 * Maps mail priority levels to a label key and a numeric code. The codes do not follow declaration
 * order (LOW 1, NORMAL 0, HIGH 2), and both lookups fall back to NORMAL's 0.
 */
package com.ixleria.sqlsafe.data.admin;

import com.ixleria.server.web.ELFunctions;

public enum MailPriority {

    LOW("Labels.sql-safe-admin.notification-priority-low", 1),
    NORMAL("Labels.sql-safe-admin.notification-priority-normal", 0),
    HIGH("Labels.sql-safe-admin.notification-priority-high", 2);

    private String priorityLabel;
    private int priorityInt;


    MailPriority(String priorityLabel, int priorityInt) {
        this.priorityLabel = priorityLabel;
        this.priorityInt = priorityInt;
    }

    /**
     * Returns the input if it equals any code, else 0: for example, 2 returns 2 and 5 returns 0.
     */
    public static int getIntMailPriority(int chekedPriority) {
        for (MailPriority mailPriority: values()) {
            if (mailPriority.priorityInt == chekedPriority) {
                return mailPriority.priorityInt;
            }
        }
        return MailPriority.NORMAL.priorityInt;
    }

    public static int getIntMailPriority(String priority) {
        for (MailPriority mailPriority: values()) {
            // Compares against the label text resolved by ELFunctions.getLabel, ignoring case, not
            // against the enum name.
            if (ELFunctions.getLabel(mailPriority.priorityLabel).equalsIgnoreCase(priority)) {
                return mailPriority.priorityInt;
            }
        }
        return MailPriority.NORMAL.priorityInt;
    }

    /**
     * Returns the label key itself, unresolved.
     */
    public String getStringMailPriority() {
        return priorityLabel;
    }

    public int getIntMailPriority() {
        return priorityInt;
    }
}
