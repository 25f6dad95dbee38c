/*
 * Loads the status detail counts once the view is composed and exposes them as the statusDetails
 * property for data binding. A ServiceException is logged and replaced by a default-constructed
 * StatusDetail.
 */
package com.ixleria.sqlsafe.ui.dashboard;

import com.ixleria.sqlsafe.data.dashboard.sidebar.StatusDetail;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;

import org.apache.log4j.Logger;
import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.Selectors;

public class StatusDetailsViewModel {

	/** Logger */
	protected static final Logger logger = Logger.getLogger(MyEnvironmentViewModel.class);
	private StatusDetail statusDetails;

	@AfterCompose
	public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
		Selectors.wireComponents(view, this, false);
		loadData();
	}

	private void loadData() {
		try {
			statusDetails = ServiceFactoryProducer.getServiceFactory().getDashboardService().getStatusDetails();
		} catch (ServiceException e) {
			logger.error(e);
			statusDetails = new StatusDetail();
		}
		// Notifies the binder that statusDetails changed so bound components refresh; the setter
		// sends no such notice.
		BindUtils.postNotifyChange(null, null, this, "statusDetails"); 
	}

	public StatusDetail getStatusDetails() {
		return statusDetails;
	}

	public void setStatusDetails(StatusDetail statusDetails) {
		this.statusDetails = statusDetails;
	}

}
