package com.ixleria.sqlsafe.common.grid;

import org.zkoss.zul.ListModelList;

import com.ixleria.sqlsafe.server.web.report.SQLSafeBaseReport;

/**
 * Export of a grid page's rows (PDF, Excel, XML); each page fills it with its entities.
 */
public abstract class CommonGridViewReport extends SQLSafeBaseReport {

	public CommonGridViewReport(String reportTitle, String reportSubTitle, String reportName) {
		super(reportTitle, reportSubTitle, reportName);
	}

	public abstract void setDataMapForListInstance(ListModelList<CommonGridEntity> modelList);
}
