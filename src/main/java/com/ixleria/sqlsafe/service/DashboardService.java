/*
 * Contract for dashboard data. It covers alerts with dismissal and background refresh,
 * top-database bar charts, managed instances, and sidebar summaries for environment, disk savings
 * and status. All methods declare ServiceException.
 */
package com.ixleria.sqlsafe.service;

import com.ixleria.sqlsafe.data.dashboard.BarChartEntity;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dashboard.alerts.Alert;
import com.ixleria.sqlsafe.data.dashboard.sidebar.DiskSpaceSavings;
import com.ixleria.sqlsafe.data.dashboard.sidebar.EnvironmentOverview;
import com.ixleria.sqlsafe.data.dashboard.sidebar.StatusDetail;
import com.ixleria.sqlsafe.exception.ServiceException;

import java.util.List;

import mazz.i18n.LoggerFactory;

import mazz.i18n.Logger;

public interface DashboardService {

    Logger logger = LoggerFactory.getLogger(DashboardService.class);
    org.apache.log4j.Logger debug = org.apache.log4j.Logger.getLogger(DashboardService.class);

    List<Alert> getAlerts() throws ServiceException;

    /**
     * One call dismisses a single alert event by its id, and the next dismisses a whole group by
     * group id. The two ids are both ints, so they are easy to swap by mistake.
     */
    void dismissAlert(int alertEventId) throws ServiceException;

    void dismissAlertsGroup(int alertEventGroupId) throws ServiceException;

    /**
     * Starting a refresh and asking whether one is running are separate calls, so callers can poll
     * isAlertsRefreshing before reading getAlerts again.
     */
    void startAlertsRefresh() throws ServiceException;

    boolean isAlertsRefreshing() throws ServiceException;

    List<BarChartEntity> getTopXDbBySize() throws ServiceException;

    List<BarChartEntity> getTopXLongestRunningBackupsByDb() throws ServiceException;

    List<ManagedInstance> getAllManagedInstances() throws ServiceException;

    EnvironmentOverview getEnvironmentOverview() throws ServiceException;

    DiskSpaceSavings getDiskSpaceSavings() throws ServiceException;

    StatusDetail getStatusDetails() throws ServiceException;
}
