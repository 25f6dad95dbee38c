package com.ixleria.sqlsafe.ui.dashboard;

import com.ixleria.sqlsafe.data.dashboard.sidebar.DiskSpaceSavings;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;

import org.apache.log4j.Logger;
import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Label;

/**
 * Loads the disk space savings summary once, after the view is composed. If the service fails, the
 * error is logged and an empty object is used instead. The warning label is shown when the money
 * savings value is empty. The binder is then told to reload the diskSpaceSavings property.
 */
public class DiskSpaceSavingsViewModel {
    /**
     * Logs under MyEnvironmentViewModel's logger category, not this class's.
     */
    protected final static Logger logger = Logger.getLogger(MyEnvironmentViewModel.class);

    @Wire Label roiWarningLabel;

    private DiskSpaceSavings diskSpaceSavings;

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
        // Wiring must happen before the refresh, which sets the visibility of roiWarningLabel.
        Selectors.wireComponents(view, this, false);
        refreshDiskSpaceSavingsList();
    }


    private void refreshDiskSpaceSavingsList() {
        try {
            diskSpaceSavings = ServiceFactoryProducer.getServiceFactory().getDashboardService().getDiskSpaceSavings();
        } catch (ServiceException e) {
            logger.error(e);
            // An empty object replaces the failed result so the view still has something to bind
            // and the check below has an object to call.
            diskSpaceSavings = new DiskSpaceSavings();
        }
        roiWarningLabel.setVisible(diskSpaceSavings.getMoneySavings().isEmpty());
        // The value was assigned outside a command, so the binder must be told explicitly; null
        // queue name and scope select the defaults.
        BindUtils.postNotifyChange(null, null, this, "diskSpaceSavings");
    }

    public DiskSpaceSavings getDiskSpaceSavings() {
        return diskSpaceSavings;
    }

    public void setDiskSpaceSavings(DiskSpaceSavings diskSpaceSavings) {
        this.diskSpaceSavings = diskSpaceSavings;
    }
}
