/*
 * Builds the tabular data behind an agents report. setDataMapForListInstance walks a grid model,
 * keeps only Agent entries and turns each one into an ordered row map appended to dataMap. While
 * it handles the first row it also fills columnPropertiesMap with column definitions. getData and
 * getColumns hand those two shared collections to the CommonGridViewReport base class, so the
 * setter must run before the base class reads them.
 */
package com.ixleria.sqlsafe.ui.agents;

import ar.com.fdvs.dj.domain.constants.HorizontalAlign;

import com.ixleria.server.resourse.GetResource;
import com.ixleria.server.web.report.IxleriaBaseReport;
import com.ixleria.sqlsafe.common.grid.CommonGridEntity;
import com.ixleria.sqlsafe.common.grid.CommonGridViewReport;
import com.ixleria.sqlsafe.data.agents.Agent;
import com.ixleria.sqlsafe.ui.agents.columns.AgentsColumns;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zkoss.zul.ListModelList;

public class AgentsGridViewReport extends CommonGridViewReport {
	/**
	 * One LinkedHashMap per agent, keyed by column id, so each row keeps the same key order as the
	 * columns.
	 */
	protected List<LinkedHashMap<String, Object>> dataMap = new ArrayList<>();
	/**
	 * Keyed by the same ids as the row maps; insertion order sets the left-to-right column order.
	 */
	protected LinkedHashMap<String, IxleriaBaseReport.ColumnProperties> columnPropertiesMap = new LinkedHashMap<>();

	public AgentsGridViewReport(String reportTitle, String reportSubTitle, String reportName) {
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
	 * Returns a label key rather than display text.
	 */
	protected String getMessageWhenNoData() {
		return "Labels.no-instances-found";
	}
	
	public void setDataMapForListInstance(ListModelList<CommonGridEntity> modelList) {
		LinkedHashMap<String, Object> tmpMap;
		boolean addColumn = true;
		// Entries that are not Agent instances are dropped, so a model holding only other entity
		// types yields no rows and no columns.
		List<Agent> agentsModel = new ListModelList<Agent>();
		for (CommonGridEntity entity : modelList) {
			if (entity instanceof Agent)
				agentsModel.add((Agent) entity);
		}
		
		for (Agent agent : agentsModel)
		{
			tmpMap = new LinkedHashMap<>();
			// The status icon is loaded as a stream from a path built from imagesPath, the status
			// icon name and imagesExt; when the lookup yields null, the row has no stateImage
			// value.
			InputStream tmpUrl = GetResource.getResource(imagesPath + agent.getStatus().getIconURL() + imagesExt);
			if (tmpUrl != null) {
				tmpMap.put("stateImage", tmpUrl);
				// Column definitions are added only while the first agent is processed; later rows
				// reuse them.
				if (addColumn) {
					IxleriaBaseReport.ColumnProperties col = new IxleriaBaseReport.ColumnProperties("Labels.sql-safe.status");
					col.setHorizontalAlign(HorizontalAlign.CENTER);
					col.setFixedWidth(true);
					this.getColumns().put("stateImage", col);
                }
            }
		    // The remaining fields go through addValidValueToMap in a fixed order, each with its
		    // AgentsColumns id and label key and with the same addColumn flag, which is true only
		    // for the first agent.
		    addValidValueToMap(agent.getComputerName(), AgentsColumns.COMPUTER_NAME.getColumnId(), AgentsColumns.COMPUTER_NAME.getLabelKey(), tmpMap, addColumn);
		    addValidValueToMap(agent.getVersion(), AgentsColumns.VERSION.getColumnId(), AgentsColumns.VERSION.getLabelKey(), tmpMap, addColumn);
		    addValidValueToMap(agent.getManagementServer(), AgentsColumns.MANAGEMENT_SERVER.getColumnId(), AgentsColumns.MANAGEMENT_SERVER.getLabelKey(), tmpMap, addColumn);
		    addValidValueToMap(agent.getMaxLoad(), AgentsColumns.MAX_LOAD.getColumnId(), AgentsColumns.MAX_LOAD.getLabelKey(), tmpMap, addColumn);
		    addValidValueToMap(agent.getPriority(), AgentsColumns.PRIORITY.getColumnId(), AgentsColumns.PRIORITY.getLabelKey(), tmpMap, addColumn);
		    addValidValueToMap(agent.getSendStatus(), AgentsColumns.SEND_STATUS.getColumnId(), AgentsColumns.SEND_STATUS.getLabelKey(), tmpMap, addColumn);
		    addValidValueToMap(agent.getSqlTimeout(), AgentsColumns.SQL_TIMEOUT.getColumnId(), AgentsColumns.SQL_TIMEOUT.getLabelKey(), tmpMap, addColumn);
		    addValidValueToMap(agent.getVdiTransLimit(), AgentsColumns.VDI_TRANS_LIMIT.getColumnId(), AgentsColumns.VDI_TRANS_LIMIT.getLabelKey(), tmpMap, addColumn);
		    addValidValueToMap(agent.getVdiBuffers(), AgentsColumns.VDI_BUFFERS.getColumnId(), AgentsColumns.VDI_BUFFERS.getLabelKey(), tmpMap, addColumn);
		    addValidValueToMap(agent.getVdiBlockSize(), AgentsColumns.VDI_BLOCK_SIZE.getColumnId(), AgentsColumns.VDI_BLOCK_SIZE.getLabelKey(), tmpMap, addColumn);
		    addValidValueToMap(agent.getVdiTimeout(), AgentsColumns.VDI_TIMEOUT.getColumnId(), AgentsColumns.VDI_TIMEOUT.getLabelKey(), tmpMap, addColumn);
		    // Rows are appended and dataMap is not cleared here, so calling this method twice adds
		    // a second set of rows.
		    dataMap.add(tmpMap);
		    addColumn = false;		
		}		
	}
}
