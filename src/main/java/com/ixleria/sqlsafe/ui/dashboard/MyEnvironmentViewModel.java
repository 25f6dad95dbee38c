/*
 * Builds the dashboard sidebar's alert pane from three dashboard-service results: environment
 * counts, status details and disk space savings. Once ZK has composed the view, afterCompose wires
 * the alert pane component into this object and then calls loadData. loadData fetches each result
 * separately and uses a default-constructed object when the service throws ServiceException. It
 * then hands all three results to loadStatusArea, which turns the numbers into three icon rows and
 * three titled header sections and pushes them onto the pane. The three fields also have getters
 * for data binding, but the pane itself is filled only once.
 */
package com.ixleria.sqlsafe.ui.dashboard;

import com.ixleria.ccl.CustomTableAlertPane;
import com.ixleria.ccl.CustomTablePane.models.AlertPaneHeaderModel;
import com.ixleria.ccl.CustomTablePane.models.CustomTableAlertPaneModel;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.data.dashboard.sidebar.DiskSpaceSavings;
import com.ixleria.sqlsafe.data.dashboard.sidebar.EnvironmentOverview;
import com.ixleria.sqlsafe.data.dashboard.sidebar.StatusDetail;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;

public class MyEnvironmentViewModel {
	/** Logger */
	protected static final Logger logger = Logger.getLogger(MyEnvironmentViewModel.class);

	/** Environment overview */
	private EnvironmentOverview environmentOverview;
	/**
	 * Policy and operation counts, read by loadStatusArea for the second header section.
	 */
	private StatusDetail statusDetails;
	/**
	 * Savings figures and ratios by day, month, year and in total, plus a money figure, read for
	 * the third header section.
	 */
	private DiskSpaceSavings diskSpaceSavings;
	/**
	 * Selectors.wireComponents fills this from a matching component in the composed view. It stays
	 * null until afterCompose runs, and loadStatusArea dereferences it without a check.
	 */
	@Wire
	private CustomTableAlertPane alertPane;

	/**
	 * Runs once the view is composed. Wiring must come before loadData because loadStatusArea
	 * writes to alertPane; swapping the two calls would hit a null field.
	 */
	@AfterCompose
	public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
		Selectors.wireComponents(view, this, false);
		loadData();
	}

	public EnvironmentOverview getEnvironmentOverview() {
		return environmentOverview;
	}

	/**
	 * Replacing a value through a setter does not rebuild the alert pane, which keeps the rows and
	 * headers built from the value held when loadData ran.
	 */
	public void setEnvironmentOverview(EnvironmentOverview environmentOverview) {
		this.environmentOverview = environmentOverview;
	}
	
	public StatusDetail getStatusDetails() {
		return statusDetails;
	}

	public void setStatusDetails(StatusDetail statusDetails) {
		this.statusDetails = statusDetails;
	}

	public DiskSpaceSavings getDiskSpaceSavings() {
		return diskSpaceSavings;
	}

	public void setDiskSpaceSavings(DiskSpaceSavings diskSpaceSavings) {
		this.diskSpaceSavings = diskSpaceSavings;
	}

	/**
	 * Each service call has its own try block, so a failure in one leaves the other two results
	 * intact. Only ServiceException is handled; any other exception escapes to afterCompose.
	 * Fallback objects come from the no-argument constructors, so the pane then shows whatever
	 * defaults those classes hold.
	 */
	private void loadData() {
		try {
			environmentOverview = ServiceFactoryProducer.getServiceFactory().getDashboardService()
					.getEnvironmentOverview();
		} catch (ServiceException e) {
			// Logs the exception before the fallback is assigned; the fallback keeps
			// loadStatusArea from receiving null.
			logger.error(e);
			environmentOverview = new EnvironmentOverview();
		}
		try {
			statusDetails = ServiceFactoryProducer.getServiceFactory().getDashboardService().getStatusDetails();
		} catch (ServiceException e) {
			logger.error(e);
			statusDetails = new StatusDetail();
		}
		try {
			diskSpaceSavings = ServiceFactoryProducer.getServiceFactory().getDashboardService().getDiskSpaceSavings();
		} catch (ServiceException e) {
			logger.error(e);
			diskSpaceSavings = new DiskSpaceSavings();
		}
		// The fields are passed explicitly, and the parameters of loadStatusArea shadow the fields
		// of the same names.
		loadStatusArea(environmentOverview, statusDetails, diskSpaceSavings);
	}

	/**
	 * Builds everything from the arguments rather than the fields. Every count goes through
	 * Integer.toString before it reaches a model, while disk space values are passed as returned.
	 */
	private void loadStatusArea(EnvironmentOverview environmentOverview, StatusDetail statusDetails, DiskSpaceSavings diskSpaceSavings) {
		
		// Three icon rows in fixed order: instances up, instances down and critical instances,
		// each with a localized label and its count.
		List<CustomTableAlertPaneModel> models = new ArrayList<>();
		models.add(new CustomTableAlertPaneModel("~./images/up.png", ELFunctions.getMessage("Labels.sql-safe-dashboard.my-environment.up"), Integer.toString(environmentOverview.getInstanceUpCount())));
		models.add(new CustomTableAlertPaneModel("~./images/down.png", ELFunctions.getMessage("Labels.down"), Integer.toString(environmentOverview.getInstanceDownCount())));
		models.add(new CustomTableAlertPaneModel("~./images/critical.png", ELFunctions.getMessage("Labels.critical"), Integer.toString(environmentOverview.getCriticalInstanceCount())));

		
		alertPane.setAlertPaneModels(models);
		
		//Environment Headers
		List<AlertPaneHeaderModel> envHeaders = new ArrayList<>();
		// Each environment header carries a label, a count, true, and a link built from a path
		// relative to the current product; the fifth argument is null in all nine entries. Several
		// links add a filter query, for example the instances path with ?filter=unreachable
		// appended for instances not contacted.
		envHeaders.add(new AlertPaneHeaderModel(ELFunctions.getMessage("Labels.sql-safe-dashboard.my-environment.managed-instances"), Integer.toString(environmentOverview.getInstanceCount()), true, WebUtil.buildPathRelativeToCurrentProduct("instances"),null));
		envHeaders.add(new AlertPaneHeaderModel(ELFunctions.getMessage("Labels.sql-safe-dashboard.my-environment.not-contacted-instances"), Integer.toString(environmentOverview.getNotContactedInstanceCount()), true, WebUtil.buildPathRelativeToCurrentProduct("instances") +"?filter=unreachable",null));
		envHeaders.add(new AlertPaneHeaderModel(ELFunctions.getMessage("Labels.sql-safe-dashboard.my-environment.not-contacted-backup-agents"), Integer.toString(environmentOverview.getNotContactedBackupAgentCount()), true, WebUtil.buildPathRelativeToCurrentProduct("agents") + "?filter=unreachable",null));
		envHeaders.add(new AlertPaneHeaderModel(ELFunctions.getMessage("Labels.sql-safe.databases"), Integer.toString(environmentOverview.getDatabaseCount()), true, WebUtil.buildPathRelativeToCurrentProduct("databases"),null));
		envHeaders.add(new AlertPaneHeaderModel(ELFunctions.getMessage("Labels.sql-safe-dashboard.my-environment.databases-failed-backup"), Integer.toString(environmentOverview.getDatabaseCountWithFailedBackup()), true, WebUtil.buildPathRelativeToCurrentProduct("history") + "?filter=failedbackups",null));
		envHeaders.add(new AlertPaneHeaderModel(ELFunctions.getMessage("Labels.sql-safe-dashboard.my-environment.databases-failed-restore"), Integer.toString(environmentOverview.getDatabaseCountWithFailedRestore()), true, WebUtil.buildPathRelativeToCurrentProduct("history") + "?filter=failedrestores",null));
		envHeaders.add(new AlertPaneHeaderModel(ELFunctions.getMessage("Labels.sql-safe-dashboard.my-environment.backup-policies"), Integer.toString(environmentOverview.getPolicyCount()),  true, WebUtil.buildPathRelativeToCurrentProduct("policies") + "?filter=backup",null));
		envHeaders.add(new AlertPaneHeaderModel(ELFunctions.getMessage("Labels.sql-safe-dashboard.my-environment.restore-policies"), Integer.toString(environmentOverview.getRestorePolicyCount()), true, WebUtil.buildPathRelativeToCurrentProduct("policies") + "?filter=restore",null));
		envHeaders.add(new AlertPaneHeaderModel(ELFunctions.getMessage("Labels.sql-safe-dashboard.my-environment.log-shipping-policies"), Integer.toString(environmentOverview.getLogShippingPolicyCount()), true, WebUtil.buildPathRelativeToCurrentProduct("policies") + "?filter=logshipping",null));
		
		//Status Details Headers
		List<AlertPaneHeaderModel> statusDetail = new ArrayList<>();
		// Status headers use the four-argument form with false and a color name: green for
		// policies and operations that are fine, orange for those that are not.
		statusDetail.add(new AlertPaneHeaderModel(ELFunctions.getMessage("Labels.sql-safe-dashboard.status-details.policies-ok"),  Integer.toString(statusDetails.getPoliciesOk()), false, "green"));
		statusDetail.add(new AlertPaneHeaderModel(ELFunctions.getMessage("Labels.sql-safe-dashboard.status-details.policies-not-ok"),  Integer.toString(statusDetails.getPoliciesNotOk()), false, "orange"));
		statusDetail.add(new AlertPaneHeaderModel(ELFunctions.getMessage("Labels.sql-safe-dashboard.status-details.operations-ok"),  Integer.toString(statusDetails.getOperationsSuccessful()), false, "green"));
		statusDetail.add(new AlertPaneHeaderModel(ELFunctions.getMessage("Labels.sql-safe-dashboard.status-details.operations-not-ok"),  Integer.toString(statusDetails.getOperationsFailed()), false, "orange"));
		
		//DSS Headers
		List<AlertPaneHeaderModel> diskSpace = new ArrayList<>();
		// Disk space headers use the three-argument form, with a savings value and a ratio for
		// each period.
		diskSpace.add(new AlertPaneHeaderModel(ELFunctions.getMessage("Labels.sql-safe-dashboard.dss.day"), diskSpaceSavings.getDailySavings(), diskSpaceSavings.getDailyRatio()));
		diskSpace.add(new AlertPaneHeaderModel(ELFunctions.getMessage("Labels.sql-safe-dashboard.dss.month"), diskSpaceSavings.getMonthlySavings(), diskSpaceSavings.getMonthlyRatio()));
		diskSpace.add(new AlertPaneHeaderModel(ELFunctions.getMessage("Labels.sql-safe-dashboard.dss.year"), diskSpaceSavings.getYearlySavings(), diskSpaceSavings.getYearlyRatio()));
		diskSpace.add(new AlertPaneHeaderModel(ELFunctions.getMessage("Labels.sql-safe-dashboard.dss.total"), diskSpaceSavings.getTotalSavings(), diskSpaceSavings.getTotalRatio()));
		// The return-on-investment row puts an empty string in the savings slot and the money
		// savings in the ratio slot.
		diskSpace.add(new AlertPaneHeaderModel(ELFunctions.getMessage("Labels.sql-safe-dashboard.dss.roi"), "", diskSpaceSavings.getMoneySavings()));
		
		// LinkedHashMap keeps insertion order, so the sections appear as environment, status
		// details, then disk space savings. Keys are the localized titles, so if two titles
		// resolved to the same text, the later put would replace the earlier list.
		Map<String, List<AlertPaneHeaderModel>> headerContentMap = new LinkedHashMap<String, List<AlertPaneHeaderModel>>();
		
		headerContentMap.put(ELFunctions.getMessage("Labels.sql-safe-dashboard.my-environment"), envHeaders);
		headerContentMap.put(ELFunctions.getMessage("Labels.sql-safe-dashboard.status-details"), statusDetail);
		headerContentMap.put(ELFunctions.getMessage("Labels.sql-safe-dashboard.dss"), diskSpace);
		
		alertPane.setAlertPaneHeaderModels(headerContentMap);
		
		// The fixed width is applied after the models are set.
		alertPane.setWidth("338px");
	}
}
