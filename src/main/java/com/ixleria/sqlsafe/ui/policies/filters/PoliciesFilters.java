/*
 * Lists the nine filters of the policies view, each pairing a filter id, a FilterType that decides
 * the kind of input, a label key and the PoliciesColumns entry it applies to; PolicyFilter copies
 * these values into a generic Filter.
 */
package com.ixleria.sqlsafe.ui.policies.filters;

import com.ixleria.sqlsafe.ui.components.filter.model.FilterType;
import com.ixleria.sqlsafe.ui.policies.columns.PoliciesColumns;

public enum PoliciesFilters {
    STATUS("LastStatuses", FilterType.OPTIONS, "Labels.sql-safe.status", PoliciesColumns.STATUS),
    TYPE("PolicyTypes", FilterType.OPTIONS, "Labels.sql-safe.policies.policy-type", PoliciesColumns.POLICY_TYPE),
    NAME("PolicyNames", FilterType.TEXT, "Labels.sql-safe.policies.policy-name", PoliciesColumns.POLICY_NAME),
    DBS_COVERED("DatabasesCoveredCount", FilterType.DIGIT_RANGE, "Labels.sql-safe.policies.databases", PoliciesColumns.DATABASES_COVERED),
    INSTANCES_COVERED("InstancesCoveredCount", FilterType.DIGIT_RANGE, "Labels.sql-safe.policies.instances", PoliciesColumns.INSTANCES_COVERED),
    LAST_OPS("LastOperation", FilterType.DATE_RANGE, "Labels.sql-safe.policies.last-operation", PoliciesColumns.LAST_OPERATION),
    LAST_OPS_WITH_FAIL("LastOperationFailure", FilterType.DATE_RANGE_WITH_ERROR, "Labels.sql-safe.policies.last-operation-with-failure", PoliciesColumns.LAST_OPERATION_WITH_FAILURES),
    /**
     * The first seven share their column's label key, but INSTANCE and DATABASE have their own
     * keys because their columns carry an empty label key and are hidden.
     */
    INSTANCE("Instances", FilterType.INSTANCE, "Labels.sql-safe.instance", PoliciesColumns.INSTANCE),
    DATABASE("Databases", FilterType.DATABASE, "Labels.sql-safe.database", PoliciesColumns.DATABASE);

    private String filterId;
    private FilterType filterType;
    private String filterName;
    /**
     * Despite its name this holds a column constant, not a string; PolicyFilter converts it with
     * toString, which yields the column id.
     */
    private PoliciesColumns columnId;

    PoliciesFilters(String filterId, FilterType filterType, String filterName, PoliciesColumns columnId) {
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

    public PoliciesColumns getColumnId() {
        return columnId;
    }
}
