/*
 * Fetches dashboard data and sends alert actions through the shared SQLSafeRestClient, one request
 * per method, with no state held between calls. Read methods issue a GET and let a Jackson
 * TypeReference shape the reply into alerts, chart bars, instance lists or sidebar summaries.
 * Action methods post a null body and discard the reply. The dismiss calls carry their number by
 * appending it to the endpoint name. Each RestException is rethrown as a ServiceException with the
 * same message and cause, and isAlertsRefreshing makes no request at all.
 */
package com.ixleria.sqlsafe.service.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.rest.RestException;
import com.ixleria.sqlsafe.data.dashboard.BarChartEntity;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dashboard.alerts.Alert;
import com.ixleria.sqlsafe.data.dashboard.sidebar.DiskSpaceSavings;
import com.ixleria.sqlsafe.data.dashboard.sidebar.EnvironmentOverview;
import com.ixleria.sqlsafe.data.dashboard.sidebar.StatusDetail;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.service.DashboardService;

import java.util.List;

public class DashboardServiceRest implements DashboardService
{

    @Override
    public List<Alert> getAlerts() throws ServiceException {
        try
        {
            String url = SQLSafeRestMethods.GET_ALERTS.getMethodName();

            // The anonymous TypeReference subclass keeps List<Alert> available at run time, so the
            // reply is built as Alert objects rather than generic maps.
            return SQLSafeRestClient
                    .getInstance().getProductRestResponseCore( url, new TypeReference<List<Alert>>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public void dismissAlert(int alertId) throws ServiceException {
        try
        {
            String url = SQLSafeRestMethods.DISMISS_ALERT.getMethodName();
            // Concatenation appends the decimal id with no separator. For example, alert 42 turns
            // the method name into that name followed by "42".
            url += alertId;

            // The id travels only in the URL, so the body is null; the reply is read as Object and
            // discarded.
            SQLSafeRestClient
                    .getInstance().postProductRestResponseCore( url, null, new TypeReference<Object>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public void dismissAlertsGroup(int alertType) throws ServiceException {

        try
        {
            String url = SQLSafeRestMethods.DISMISS_ALERTS_GROUP.getMethodName();
            // The number is appended exactly as in dismissAlert, but here it is an alert type
            // rather than a single alert id.
            url += alertType;

            SQLSafeRestClient
                    .getInstance().postProductRestResponseCore( url, null, new TypeReference<Object>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }

    }

    @Override
    public void startAlertsRefresh() throws ServiceException
    {
        try
        {
            String url = SQLSafeRestMethods.START_ALERTS_REFRESH.getMethodName();

            // Posts a null body and ignores the reply.
            SQLSafeRestClient
                    .getInstance().postProductRestResponseCore( url, null, new TypeReference<Object>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public boolean isAlertsRefreshing() throws ServiceException {

        // Answers false on every call without contacting the server, whatever startAlertsRefresh
        // has sent.
        return false;
    }

    @Override
    public List<BarChartEntity> getTopXDbBySize() throws ServiceException {
        try
        {
            String url = SQLSafeRestMethods.GET_TOP_X_DATABASE_BY_SIZE.getMethodName();

            // No count or filter is sent, so how many entries come back is decided by the endpoint
            // alone.
            return SQLSafeRestClient
                    .getInstance().getProductRestResponseCore( url, new TypeReference<List<BarChartEntity>>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public List<BarChartEntity> getTopXLongestRunningBackupsByDb() throws ServiceException {
        try
        {
            String url = SQLSafeRestMethods.GET_LONGEST_RUNNING_BACKUPS_BY_SIZE.getMethodName();

            return SQLSafeRestClient
                    .getInstance().getProductRestResponseCore( url, new TypeReference<List<BarChartEntity>>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public List<ManagedInstance> getAllManagedInstances() throws ServiceException {
        try
        {
            // Shares its endpoint constant with BackupServiceRest.getInstancesList.
            String url = SQLSafeRestMethods.GET_MANAGED_INSTANCES.getMethodName();

            return SQLSafeRestClient
                    .getInstance().getProductRestResponseCore( url, new TypeReference<List<ManagedInstance>>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public EnvironmentOverview getEnvironmentOverview() throws ServiceException {
        try
        {
            String url = SQLSafeRestMethods.GET_ENVIRONMENT_OVERVIEW.getMethodName();

            // This and the other two sidebar reads each parse a single object rather than a list.
            return SQLSafeRestClient
                    .getInstance().getProductRestResponseCore( url, new TypeReference<EnvironmentOverview>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public DiskSpaceSavings getDiskSpaceSavings() throws ServiceException {
        try
        {
            String url = SQLSafeRestMethods.GET_DISK_SPACE_SAVINGS.getMethodName();

            return SQLSafeRestClient
                    .getInstance().getProductRestResponseCore( url, new TypeReference<DiskSpaceSavings>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

    @Override
    public StatusDetail getStatusDetails() throws ServiceException
    {
        try
        {
            String url = SQLSafeRestMethods.GET_STATUS_DETAILS.getMethodName();

            return SQLSafeRestClient
                    .getInstance().getProductRestResponseCore( url, new TypeReference<StatusDetail>(){});
        }
        catch( RestException e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }

}
