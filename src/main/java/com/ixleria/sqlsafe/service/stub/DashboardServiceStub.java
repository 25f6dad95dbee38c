/*
 * Supplies fixed dashboard data in place of a live DashboardService, using the same pattern as the
 * other stubs. Each query has a JSON literal that the inherited getObjectFromJson deserializes
 * with a Jackson TypeReference, and any IOException is rethrown as
 * ServiceException.cannotMapToObject. List queries return the parsed array in its literal order.
 * The overview, disk-savings and status-detail queries parse a one-element array and return its
 * first element. The alert actions change nothing, so getAlerts returns the same 29 alerts before
 * and after any dismiss or refresh call.
 */
package com.ixleria.sqlsafe.service.stub;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.sqlsafe.data.dashboard.BarChartEntity;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dashboard.alerts.Alert;
import com.ixleria.sqlsafe.data.dashboard.sidebar.DiskSpaceSavings;
import com.ixleria.sqlsafe.data.dashboard.sidebar.EnvironmentOverview;
import com.ixleria.sqlsafe.data.dashboard.sidebar.StatusDetail;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.service.DashboardService;

import java.io.IOException;
import java.util.List;

public class DashboardServiceStub extends SQLSafeServiceStub implements DashboardService {
	@Override
	public List<Alert> getAlerts() throws ServiceException {
		// Every entry has InstanceId 1 and a Metric of 0 or 1, while InstanceName varies. Grouping
		// these alerts by instance id therefore yields a single group, and grouping by Metric
		// yields two.
		String mockData = "[{\"AlertId\":1,\"Metric\":1,\"InstanceId\":1,\"InstanceName\":\"RDS1\"},{\"AlertId\":2,\"Metric\":1,\"InstanceId\":1,\"InstanceName\":\"AMAZON\"},{\"AlertId\":3,\"Metric\":0,\"InstanceId\":1,\"InstanceName\":\"KABOKI\"},{\"AlertId\":4,\"Metric\":1,\"InstanceId\":1,\"InstanceName\":\"SmartLeads\"},{\"AlertId\":5,\"Metric\":0,\"InstanceId\":1,\"InstanceName\":\"RDS1\"},{\"AlertId\":6,\"Metric\":1,\"InstanceId\":1,\"InstanceName\":\"KGK77\"},{\"AlertId\":7,\"Metric\":0,\"InstanceId\":1,\"InstanceName\":\"RDS1\"},{\"AlertId\":8,\"Metric\":0,\"InstanceId\":1,\"InstanceName\":\"RDS1\"},{\"AlertId\":9,\"Metric\":0,\"InstanceId\":1,\"InstanceName\":\"SKULLCANDY\"},{\"AlertId\":11,\"Metric\":1,\"InstanceId\":1,\"InstanceName\":\"SKULLCANDY\"},{\"AlertId\":11,\"Metric\":0,\"InstanceId\":1,\"InstanceName\":\"SKULLCANDY\"},{\"AlertId\":12,\"Metric\":1,\"InstanceId\":1,\"InstanceName\":\"SKULLCANDY\"},{\"AlertId\":13,\"Metric\":1,\"InstanceId\":1,\"InstanceName\":\"SKULLCANDY\"},{\"AlertId\":14,\"Metric\":1,\"InstanceId\":1,\"InstanceName\":\"RDS1\"},{\"AlertId\":15,\"Metric\":1,\"InstanceId\":1,\"InstanceName\":\"RDS1\"},{\"AlertId\":16,\"Metric\":0,\"InstanceId\":1,\"InstanceName\":\"OPPO7\"},{\"AlertId\":17,\"Metric\":1,\"InstanceId\":1,\"InstanceName\":\"OPPO7\"},{\"AlertId\":18,\"Metric\":0,\"InstanceId\":1,\"InstanceName\":\"OPPO7\"},{\"AlertId\":19,\"Metric\":0,\"InstanceId\":1,\"InstanceName\":\"OPPO7\"},{\"AlertId\":20,\"Metric\":1,\"InstanceId\":1,\"InstanceName\":\"OPPO7\"},{\"AlertId\":21,\"Metric\":1,\"InstanceId\":1,\"InstanceName\":\"OPPO7\"},{\"AlertId\":22,\"Metric\":0,\"InstanceId\":1,\"InstanceName\":\"RDS1\"},{\"AlertId\":23,\"Metric\":1,\"InstanceId\":1,\"InstanceName\":\"RDS1\"},{\"AlertId\":24,\"Metric\":1,\"InstanceId\":1,\"InstanceName\":\"RDS1\"},{\"AlertId\":25,\"Metric\":0,\"InstanceId\":1,\"InstanceName\":\"RDS1\"},{\"AlertId\":26,\"Metric\":1,\"InstanceId\":1,\"InstanceName\":\"RDS1\"},{\"AlertId\":27,\"Metric\":0,\"InstanceId\":1,\"InstanceName\":\"RDS1\"},{\"AlertId\":28,\"Metric\":1,\"InstanceId\":1,\"InstanceName\":\"RDS1\"},{\"AlertId\":29,\"Metric\":1,\"InstanceId\":1,\"InstanceName\":\"RDS1\"}]";
		try {
			return getObjectFromJson(mockData, new TypeReference<List<Alert>>() {
			});
		} catch (IOException e) {
			throw ServiceException.cannotMapToObject(e);
		}
	}

	/**
	 * Dismissing leaves the data as it was, because getAlerts rebuilds its list from the literal
	 * on each call.
	 */
	@Override
	public void dismissAlert(int alertId) throws ServiceException {

	}

	@Override
	public void dismissAlertsGroup(int alertType) throws ServiceException {

	}

	@Override
	public void startAlertsRefresh() throws ServiceException {

	}

	/**
	 * Always false, and startAlertsRefresh does nothing. A caller that polls this after starting a
	 * refresh sees it finished on the first check.
	 */
	@Override
	public boolean isAlertsRefreshing() throws ServiceException {
		return false;
	}

	@Override
	public List<BarChartEntity> getTopXDbBySize() throws ServiceException {
		// Values are listed unsorted (351, 457, 345, 29, 651) and returned in that order, so any
		// ranking or cut to the top entries is left to the caller.
		String mockData = "[{ \"InstanceId\":1, \"InstanceName\":\"RDS1\",  \"DatabaseId\":1, \"DatabaseName\":\"Acme\", \"Value\":351 },{ \"InstanceId\":2, \"InstanceName\":\"DEVBOX-PC\",  \"DatabaseId\":2, \"DatabaseName\":\"Acme Common\", \"Value\":457 },{ \"InstanceId\":3, \"InstanceName\":\"ACME-COMMON-SERVER\",  \"DatabaseId\":3, \"DatabaseName\":\"COMMON-DATABASE-1\", \"Value\":345 },{ \"InstanceId\":3, \"InstanceName\":\"SG\",  \"DatabaseId\":4, \"DatabaseName\":\"Carnival\", \"Value\":29 },{ \"InstanceId\":3, \"InstanceName\":\"SG\",  \"DatabaseId\":5, \"DatabaseName\":\"Fahitos\", \"Value\":651 }]";
		try {
			return getObjectFromJson(mockData, new TypeReference<List<BarChartEntity>>() {
			});
		} catch (IOException e) {
			throw ServiceException.cannotMapToObject(e);
		}
	}

	@Override
	public List<BarChartEntity> getTopXLongestRunningBackupsByDb() throws ServiceException {
		// Also unsorted (5, 151, 45, 98, 35). It uses the same instance and database ids as
		// getTopXDbBySize, so the two charts line up by DatabaseId 1 to 5.
		String mockData = "[{ \"InstanceId\":1, \"InstanceName\":\"RDS1\",  \"DatabaseId\":1, \"DatabaseName\":\"Acme\", \"Value\":5 },{ \"InstanceId\":2, \"InstanceName\":\"DEVBOX-PC\",  \"DatabaseId\":2, \"DatabaseName\":\"Acme Common\", \"Value\":151 },{ \"InstanceId\":3, \"InstanceName\":\"SG\",  \"DatabaseId\":3, \"DatabaseName\":\"Acme different\", \"Value\":45 },{ \"InstanceId\":3, \"InstanceName\":\"SG\",  \"DatabaseId\":4, \"DatabaseName\":\"Carnival\", \"Value\":98 },{ \"InstanceId\":3, \"InstanceName\":\"SG\",  \"DatabaseId\":5, \"DatabaseName\":\"Fahitos\", \"Value\":35 }]";
		try {
			return getObjectFromJson(mockData, new TypeReference<List<BarChartEntity>>() {
			});
		} catch (IOException e) {
			throw ServiceException.cannotMapToObject(e);
		}
	}

	@Override
	public List<ManagedInstance> getAllManagedInstances() throws ServiceException {
		// Five instances are concatenated into one array. InstanceStatus is a quoted string,
		// "true" or "false", not a JSON boolean, so whether it binds depends on the
		// ManagedInstance field type. Unlike getInstancesList in the backup stub, these entries
		// also carry version, status text and counts.
		String mockData = "[{\"InstanceId\":1, \"InstanceStatus\":\"true\", \"InstanceName\":\"SQL-TEST12\", " +
				"\"SQLServerVersion\":\"SQL-2012\", \"StatusText\":\"Online\", \"Databases\":3, \"Policies\":5, \"FailuredOperations\":0}, " +
				"{\"InstanceId\":2, \"InstanceStatus\":\"true\", \"InstanceName\":\"SQL-TEST14\", " +
				"\"SQLServerVersion\":\"SQL-2014\", \"StatusText\":\"Online\", \"Databases\":6, \"Policies\":7, \"FailuredOperations\":2}, " +
				"{\"InstanceId\":3, \"InstanceStatus\":\"false\", \"InstanceName\":\"SQL-TEST10\", " +
				"\"SQLServerVersion\":\"SQL-2010\", \"StatusText\":\"Online\", \"Databases\":12, \"Policies\":1, \"FailuredOperations\":4}, " +
				"{\"InstanceId\":4, \"InstanceStatus\":\"true\", \"InstanceName\":\"SQL-TEST08\", " +
				"\"SQLServerVersion\":\"SQL-2008\", \"StatusText\":\"Online\", \"Databases\":8, \"Policies\":3, \"FailuredOperations\":4}, " +
				"{\"InstanceId\":5, \"InstanceStatus\":\"false\", \"InstanceName\":\"SQL-TEST12\", " +
				"\"SQLServerVersion\":\"SQL-2014\", \"StatusText\":\"Some Error Occured\", \"Databases\":1, \"Policies\":1, \"FailuredOperations\":2}]";
		try {
			return getObjectFromJson(mockData, new TypeReference<List<ManagedInstance>>() {
			});
		} catch (IOException e) {
			throw ServiceException.cannotMapToObject(e);
		}
	}

	@Override
	public EnvironmentOverview getEnvironmentOverview() throws ServiceException {
		// Wrapping the single object in an array lets every sidebar query share the
		// parse-as-list-then-take-first path.
		String mockData = "[{" +
				"\"InstanceCount\":120, " +
				"\"InstanceUpCount\":90, " +
				"\"InstanceDownCount\":8, " +
				"\"CriticalInstanceCount\":12," +
				"\"WarningInstanceCount\":10, " +
				"\"NotContactedInstanceCount\":16, " +
				"\"NotContactedBackupAgentCount\":34," +
				"\"DatabaseCount\":3530, " +
				"\"DatabaseCountWithFailedBackup\":152, " +
				"\"DatabaseCountWithFailedRestore\":67," +
				"\"PolicyCount\":348, " +
				"\"RestorePolicyCount\":58, " +
				"\"LogShippingPolicyCount\":74" +
				"}]";
		try {
			List<EnvironmentOverview> eo = getObjectFromJson(mockData, new TypeReference<List<EnvironmentOverview>>() {
			});
			// get(0) needs at least one element. An empty array would throw
			// IndexOutOfBoundsException, which the IOException catch does not catch.
			return eo.get(0);
		} catch (IOException e) {
			throw ServiceException.cannotMapToObject(e);
		}
	}

	@Override
	public DiskSpaceSavings getDiskSpaceSavings() throws ServiceException {
		// The two concatenated pieces form one object with nine numeric fields. Any edit must keep
		// the joined text valid JSON, or parsing fails into cannotMapToObject.
		String mockData = "[{\"DailyRatio\":100,\"DailySavings\":6,\"MoneySavings\":0,\"MonthlyRatio\":100," +
				"\"MonthlySavings\":6,\"TotalRatio\":85,\"TotalSavings\":6,\"YearlyRatio\":100,\"YearlySavings\":6}]";
		try {
			List<DiskSpaceSavings> diskSpaceSavingsList = getObjectFromJson(mockData, new TypeReference<List<DiskSpaceSavings>>() {
			});
			return diskSpaceSavingsList.get(0);
		} catch (IOException e) {
			throw ServiceException.cannotMapToObject(e);
		}
	}

	@Override
	public StatusDetail getStatusDetails() throws ServiceException {
		// One object with four counts, parsed and unwrapped the same way as
		// getEnvironmentOverview.
		String mockData = "[{\"OperationsFailed\":2,\"OperationsSuccessfull\":2,\"PoliciesNotOk\":1,\"PoliciesOk\":2}]";
		try {
			List<StatusDetail> statusDetails = getObjectFromJson(mockData, new TypeReference<List<StatusDetail>>() {
			});
			return statusDetails.get(0);
		} catch (IOException e) {
			throw ServiceException.cannotMapToObject(e);
		}
	}
}
