/*
 * Defines the filters offered on the instances grid. Each constant pairs a filter id, a FilterType
 * that chooses text, option or numeric-range input, a label key and the InstancesColumns column it
 * narrows. InstanceFilter copies these values into the generic filter model.
 */
package com.ixleria.sqlsafe.ui.instances.filters;

import com.ixleria.sqlsafe.ui.components.filter.model.FilterType;
import com.ixleria.sqlsafe.ui.instances.columns.InstancesColumns;

/**
 * CHECKED and ACTIONS have no filter here, while every other column has exactly one, and each
 * filter's label key matches its column's label key.
 */
public enum InstancesFilters {
    STATUS("InstanceStatuses", FilterType.OPTIONS, "Labels.sql-safe.status", InstancesColumns.STATUS),
    INSTANCE_NAME("InstanceNames", FilterType.TEXT, "Labels.sql-safe.instances.instance-name", InstancesColumns.INSTANCE_NAME),
    STATUS_TEXT("StatusText", FilterType.TEXT, "Labels.sql-safe.status-text", InstancesColumns.STATUS_TEXT),
    /**
     * DIGIT_RANGE is used only for the three count columns.
     */
    NUMBER_OF_DATABASES("Databases", FilterType.DIGIT_RANGE, "Labels.sql-safe.instances.number-of-databases", InstancesColumns.NUMBER_OF_DATABASES),
    NUMBER_OF_POLICIES("Policies", FilterType.DIGIT_RANGE, "Labels.sql-safe.instances.number-of-policies", InstancesColumns.NUMBER_OF_POLICIES),
    NUMBER_OF_OPERATIONS("FailuredOperations", FilterType.DIGIT_RANGE, "Labels.sql-safe.instances.number-of-operations", InstancesColumns.NUMBER_OF_OPERATIONS),
    SQL_SERVER_VERSION("SQLServerVersions", FilterType.TEXT, "Labels.sql-safe.instances.sql-server-version", InstancesColumns.SQL_SERVER_VERSION),
    POLICY_NAME("PolicyNames", FilterType.TEXT, "Labels.sql-safe.instances.policy-name", InstancesColumns.POLICY_NAME)
    ;

    private String filterId;
    private FilterType filterType;
    private String filterName;
    /**
     * Held as the enum constant; InstanceFilter turns it into its columnId string, so STATUS gives
     * statusColumn.
     */
    private InstancesColumns columnId;

    InstancesFilters(String filterId, FilterType filterType, String filterName, InstancesColumns columnId) {
        this.filterId = filterId;
        this.filterType = filterType;
        this.filterName = filterName;
        this.columnId = columnId;
    }

    public String getFilterId() {
        return filterId;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public String getFilterName() {
        return filterName;
    }

    public InstancesColumns getColumnId() {
        return columnId;
    }
}
