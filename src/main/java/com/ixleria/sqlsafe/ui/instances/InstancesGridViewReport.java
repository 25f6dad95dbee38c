/*
 * Turns the instances grid model into row maps and column definitions for export.
 * setDataMapForListInstance skips entities that are not Instance and builds one LinkedHashMap per
 * instance, keyed by column id. Column definitions are only registered while the first Instance is
 * processed, so the column set follows what that first row had. getData and getColumns hand both
 * collections to CommonGridViewReport. Each call appends rows, so a second call duplicates them.
 */
package com.ixleria.sqlsafe.ui.instances;

import ar.com.fdvs.dj.domain.constants.HorizontalAlign;

import com.ixleria.server.resourse.GetResource;
import com.ixleria.server.web.report.IxleriaBaseReport;
import com.ixleria.sqlsafe.common.grid.CommonGridEntity;
import com.ixleria.sqlsafe.common.grid.CommonGridViewReport;
import com.ixleria.sqlsafe.data.instances.Instance;
import com.ixleria.sqlsafe.ui.instances.columns.InstancesColumns;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zkoss.zul.ListModelList;

/**
 * Export of the instances grid: status icon, name, status text, counts and SQL Server version of each row.
 */
public class InstancesGridViewReport extends CommonGridViewReport {
	/**
	 * One map per exported instance, in grid order; LinkedHashMap keeps each row's values in the
	 * order they were put.
	 */
	protected List<LinkedHashMap<String, Object>> dataMap = new ArrayList<>();
	/**
	 * Keyed by column id; insertion order gives column order, with the status image first when its
	 * resource was found.
	 */
	protected LinkedHashMap<String, IxleriaBaseReport.ColumnProperties> columnPropertiesMap = new LinkedHashMap<>();

	public InstancesGridViewReport(String reportTitle, String reportSubTitle, String reportName) {
		super(reportTitle, reportSubTitle, reportName);
	}

	@Override
	protected List<LinkedHashMap<String, Object>> getData() {
		return dataMap;
	}

	@Override
	protected LinkedHashMap<String, IxleriaBaseReport.ColumnProperties> getColumns() {
		return columnPropertiesMap;
	}

	/**
	 * Returns a label key, not the text itself.
	 */
	protected String getMessageWhenNoData() {
		return "Labels.no-instances-found";
	}

	public void setDataMapForListInstance(ListModelList<CommonGridEntity> modelList) {
		LinkedHashMap<String, Object> tmpMap;
		// Example: if the first instance's icon resource is missing, the stateImage column is
		// never registered, although later rows with found icons still put a stateImage value.
		boolean addColumn = true;
		for (CommonGridEntity entity : modelList) {
			if (!(entity instanceof Instance)) {
				continue;
			}
			Instance instance = (Instance) entity;
			tmpMap = new LinkedHashMap<>();
			// imagesPath and imagesExt come from the base class; a null stream means the icon
			// resource was not found, and the row then has no image entry.
			InputStream tmpUrl = GetResource.getResource(imagesPath + instance.getStatus().getIconURL() + imagesExt);
			if (tmpUrl != null) {
				tmpMap.put("stateImage", tmpUrl);
				if (addColumn) {
					IxleriaBaseReport.ColumnProperties col = new IxleriaBaseReport.ColumnProperties("Labels.sql-safe.status");
					col.setHorizontalAlign(HorizontalAlign.CENTER);
					col.setFixedWidth(true);
					this.getColumns().put("stateImage", col);
				}
			}
			// Each value goes under its InstancesColumns id, together with the label key and
			// addColumn, so a column definition is offered only with the first row.
			addValidValueToMap(instance.getInstanceName(), InstancesColumns.INSTANCE_NAME.getColumnId(), InstancesColumns.INSTANCE_NAME.getLabelKey(), tmpMap, addColumn);
			addValidValueToMap(instance.getStatusText(), InstancesColumns.STATUS_TEXT.getColumnId(), InstancesColumns.STATUS_TEXT.getLabelKey(), tmpMap, addColumn);
			addValidValueToMap(instance.getNumberOfDatabases(), InstancesColumns.NUMBER_OF_DATABASES.getColumnId(), InstancesColumns.NUMBER_OF_DATABASES.getLabelKey(), tmpMap, addColumn);
			addValidValueToMap(instance.getNumberOfPolicies(), InstancesColumns.NUMBER_OF_POLICIES.getColumnId(), InstancesColumns.NUMBER_OF_POLICIES.getLabelKey(), tmpMap, addColumn);
			addValidValueToMap(instance.getNumberOfOperations(), InstancesColumns.NUMBER_OF_OPERATIONS.getColumnId(), InstancesColumns.NUMBER_OF_OPERATIONS.getLabelKey(), tmpMap, addColumn);
			addValidValueToMap(instance.getSqlServerVersion(), InstancesColumns.SQL_SERVER_VERSION.getColumnId(), InstancesColumns.SQL_SERVER_VERSION.getLabelKey(), tmpMap, addColumn);
			dataMap.add(tmpMap);
			// Cleared after the first Instance rather than the first entity, because skipped
			// entities continue before reaching this line.
			addColumn = false;
		}
	}
}
