/*
 * Exports the alert groups handed to the dialog in one of two layouts and one of three formats.
 * doAfterCompose copies the groups from the execution arg once; export then fills an
 * AlertViewReport, picks the layout from the detailed radio and the format from the Excel and XML
 * radios, and closes the dialog only when generation succeeds.
 */
package com.ixleria.sqlsafe.ui.dashboard.alerts;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.data.dashboard.alerts.Alert;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Window;

/**
 * Controller of alertsExportDialog.zul: exports the alert groups passed as arg "messageMap" (by
 * AllAlertsListComposer) as a summary (one line a group) or a detailed report (each group, then its alerts), as
 * PDF, Excel or XML.
 */
public class AlertsExportDialogComposer extends SelectorComposer<Window> {
	private static final long serialVersionUID = 1L;

	@Wire
	private Radio detailedRadio;
	@Wire
	private Radio excelRadio;
	@Wire
	private Radio xmlRadio;

	private final List<BaseActionItemsListComposer.ActionItem<Alert>> items = new ArrayList<>();

	@Override
	@SuppressWarnings("unchecked")
	public void doAfterCompose(Window comp) throws Exception {
		super.doAfterCompose(comp);
		// Any value that is not a List, including a missing arg, leaves the item list empty.
		Object arg = Executions.getCurrent().getArg().get("messageMap");
		if (arg instanceof List) {
			items.addAll((List<BaseActionItemsListComposer.ActionItem<Alert>>) arg);
		}
	}

	@Listen("onClick = #exportButton")
	public void export() {
		AlertViewReport report = new AlertViewReport(ELFunctions.getLabel("Labels.sql-safe-dashboard.alerts.report-title"), "", "Alerts");
		if (detailedRadio.isSelected()) {
			report.setDataForDetailedReport(items);
		} else {
			report.setDataForSummary(items);
		}
		// PDF is the fallback when neither Excel nor XML is checked.
		try {
			if (excelRadio.isSelected()) {
				report.generateXLSReport();
			} else if (xmlRadio.isSelected()) {
				report.generateXMLReport();
			} else {
				report.generatePDFReport();
			}
		} catch (Exception e) {
			// On failure the error box is shown and the dialog stays open, so the user can pick
			// again and retry.
			WebUtil.showErrorBox(e, "Labels.sql-safe-dashboard.alerts.export-failed");
			return;
		}
		getSelf().detach();
	}

	@Listen("onClick = #cancelButton")
	public void cancel() {
		getSelf().detach();
	}
}
