package com.ixleria.sqlsafe.ui.components.filter.control;

/**
 * Interface defines all filter controls are used across the SQL Safe application
 */

public interface CommonFilterControl {
}
