/*
 * Lists every alert metric the dashboard knows, each with a numeric id, a severity level from 0 to
 * 3, a flag for database-level metrics and a set of MessageFormat templates whose {0} slot takes
 * an object name or a count. A static map built once after all constants exist lets findByMetricId
 * turn the integer id carried by an alert back into its constant. The long details text is not
 * passed in but derived in the constructor from the single-object header.
 */
package com.ixleria.sqlsafe.data.dashboard.alerts;

import java.text.MessageFormat;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Metric types
 */
public enum AlertMetrics {

    /**
     * Arguments run id, severity, database flag, then single header, multi header, single short
     * details and multi short details; the fourth string, the same for every constant, lands in
     * multiObjectShortDetailsMsgTemplate.
     */
    INSTANCE_CONNECTION_FAILURE(1, 3,false,
            "Instance {0} connection failure.",
            "{0} instances connection failure.",
            "Unable to connect to instance {0}.",
            "Click show details for more information."),

    BACKUP_AGENT_CONNECTION_FAILURE(2, 3, false,
            "SQL Safe Backup agent {0} connection failure.",
            "{0} SQL Safe Backup agents connection failure.",
            "Unable to connect to SQL Safe backup agent {0}.",
            "Click show details for more information."),

    BACKUP_AGENT_UPGRADE_NEEDED(3, 1, false,
            "SQL Safe Backup agent {0} should be upgraded.",
            "{0} SQL Safe Backup agents should be upgraded.",
            "SQL Safe Backup agent not the latest version {0}.",
            "Click show details for more information."),

    /**
     * The database flag is true on the backup and restore metrics and false on the connection,
     * agent-upgrade and log-shipping ones.
     */
    DATABASES_NEVER_BACKED_UP(4, 2, true,
            "Database {0} never backed up.",
            "{0} databases never backed up.",
            "Database {0} does not have backup.",
            "Click show details for more information."),

    BACKUPS_FAILED(5, 3, true,
            "Last backup operation for database {0} failed.",
            "Last backup operation for {0} databases failed.",
            "Last backup operation for database {0} finished with failure.",
            "Click show details for more information."),

    /**
     * Ids need not follow declaration order (14 comes right after 5) because lookups go through
     * the map, but each id must be unique or a later constant replaces an earlier one in it.
     */
    BACKUPS_DID_NOT_START_AS_SCHEDULED(14, 3, true,
            "Last backup operation for database {0} did not start as scheduled.",
            "Last backup operation for {0} databases did not start as scheduled.",
            "Last backup for database {0} did not start as scheduled.",
            "Click show details for more information."),

    BACKUPS_WERE_SKIPPED(9, 1,true,
            "Last backup operation for database {0} were skipped.",
            "Last backup operation for {0} databases were skipped.",
            "Last backup for database {0} were skipped.",
            "Click show details for more information."),

    BACKUPS_WERE_CANCELLED_BY_USER(6, 2,true,
            "Last backup operation for database {0} were cancelled by user.",
            "Last backup operation for {0} databases were cancelled by user.",
            "Last backup operation for database {0} were cancelled by user.",
            "Click show details for more information."),

    BACKUPS_COMPLETED_WITH_WARNINGS(7, 2,true,
            "Last backup operation for database {0} completed with warnings.",
            "Last backup operation for {0} databases completed with warnings.",
            "Last backup for database {0} completed with warnings.",
            "Click show details for more information."),

    BACKUPS_SUCCEEDED(8, 0,true,
            "Last backup operation for database {0} succeeded.",
            "Last backup operation for {0} databases succeeded.",
            "Last backup for database {0} succeeded.",
            "Click show details for more information."),

    RESTORES_FAILED(10, 3,true,
            "Last restore operation for database {0} failed.",
            "Last restore operation for {0} databases failed.",
            "Last restore for database {0} failed.",
            "Click show details for more information."),

    RESTORES_DID_NOT_START_AS_SCHEDULED(15, 3,true,
            "Last restore operation for database {0} did not start as scheduled.",
            "Last restore operation for {0} databases did not start as scheduled.",
            "Last restore for database {0} did not start as scheduled.",
            "Click show details for more information."),

    RESTORES_WERE_CANCELLED_BY_USER(13, 2,true,
            "Last restore operation for database {0} were cancelled by user.",
            "Last restore operation for {0} databases were cancelled by user.",
            "Last restore for database {0} were cancelled by user.",
            "Click show details for more information."),

    RESTORES_COMPLETED_WITH_WARNINGS(12, 2,true,
            "Last restore operation for database {0} completed with warnings.",
            "Last restore operation for {0} databases completed with warnings.",
            "Last restore for database {0} completed with warnings",
            "Click show details for more information."),

    RESTORES_SUCCEEDED(11, 0,true,
            "Last restore operation for database {0} succeeded.",
            "Last restore operation for {0} databases succeeded.",
            "Last restore for database {0} succeeded.",
            "Click show details for more information."),

    LOG_SHIPPING_DATA_TOO_OLD(16, 2,false,
            "Instance {0} have too old log shipping data.",
            "{0} have too old log shipping data.",
            "Instance {0} have too old log shipping data.",
            "Click show details for more information.");



    /**
     * Filled once in the static block below, which Java runs only after every constant has been
     * constructed, so the constructor must not touch this map: it is still null while the
     * constants are built.
     */
    private static final Map<Integer, AlertMetrics> lookupById = new HashMap<>();
    static {
        // EnumSet.allOf walks the constants in declaration order, 16 in all, covering ids 1 to 16.
        for(AlertMetrics s : EnumSet.allOf(AlertMetrics.class)) {
            lookupById.put(s.getMetricId(), s);
        }
    }
    /**
     * Hands out the live HashMap, not a copy, so a caller's put or remove changes what
     * findByMetricId returns.
     */
    public static Map<Integer, AlertMetrics> getLookupById() { return lookupById; }


    private int metricId;
    private int severityLevel;
    private boolean database;
    private String singleObjectHeaderMsgTemplate;
    private String multiObjectHeaderMsgTemplate;
    private String singleObjectShortDetailsMsgTemplate;
    private String multiObjectShortDetailsMsgTemplate;
    private String longDetailsMsgTemplate;

    public int getMetricId() {
        return metricId;
    }

    public int getSeverityLevel() {
        return severityLevel;
    }

    public boolean isDatabase() { return database; }

    /**
     * Writes into the shared constant, so the change is seen by every user of that constant
     * everywhere in the running program.
     */
    public void setDatabase(boolean database) {this.database = database; }

    public String getSingleObjectHeaderMsgTemplate() {
        return singleObjectHeaderMsgTemplate;
    }

    public String getMultiObjectHeaderMsgTemplate() {
        return multiObjectHeaderMsgTemplate;
    }

    public String getSingleObjectShortDetailsMsgTemplate() {
        return singleObjectShortDetailsMsgTemplate;
    }

    public String getMultiObjectShortDetailsMsgTemplate() {
        return multiObjectShortDetailsMsgTemplate;
    }

    public String getLongDetailsMsgTemplate() {
        return longDetailsMsgTemplate;
    }

    AlertMetrics(int metricId, int severityLevel, boolean database, String singleObjectHeaderMsgTemplate, String multiObjectTemplate,
                 String singleObjectShortDetailsMsgTemplate, String multiObjectShortDetailsMsgTemplate) {
        this.metricId = metricId;
        this.severityLevel = severityLevel;
        this.database = database;
        this.singleObjectHeaderMsgTemplate = singleObjectHeaderMsgTemplate;
        this.multiObjectHeaderMsgTemplate = multiObjectTemplate;
        this.singleObjectShortDetailsMsgTemplate = singleObjectShortDetailsMsgTemplate;
        this.multiObjectShortDetailsMsgTemplate = multiObjectShortDetailsMsgTemplate;
        // Formats the single-object header with an empty name, so "Instance {0} connection
        // failure." becomes "Instance  connection failure." with two spaces. MessageFormat treats
        // a single quote as a quoting character, so an apostrophe in a new template would need to
        // be doubled.
        this.longDetailsMsgTemplate = MessageFormat.format(this.singleObjectHeaderMsgTemplate, "");
    }

    /**
     * A plain map get that returns null for any id without a constant, such as 0 or 17, so callers
     * like Alert.getMetric must handle null.
     */
    public static AlertMetrics findByMetricId(int input) {
        return lookupById.get(input);
    }
}
