/*
 * Background worker that checks credentials against each listed SQL Server instance and reports
 * each result to the UI as it arrives. For every instance name it builds a per-instance
 * DiscoveredInstance from the shared template and asks the add-instance service for a status code.
 * It wraps that code in a coloured status row and schedules an onReturnStatusUpdated event on
 * comp's desktop; after the loop it schedules onProcessingDone. cancel, called from another
 * thread, sets a flag that run checks before each instance and before posting a completed check's
 * result.
 */
package com.ixleria.sqlsafe.ui.dialog;

import com.ixleria.common.UIWorkerThread;
import com.ixleria.cwf.model.Product;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.data.dialogs.DiscoveredInstance;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.SQLSafeWebConstants;
import com.ixleria.sqlsafe.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.service.AddInstanceService;
import com.ixleria.sqlsafe.ui.dialog.converters.RegistrationStatusWindowComposer;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.auth.Credentials;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;

public class InstanceStatusThread extends UIWorkerThread {

    protected List<String> values;
    protected DiscoveredInstance discoveredInstance;
    /**
     * Written by cancel and read by run on different threads; the AtomicBoolean makes the change
     * visible without locking.
     */
    protected AtomicBoolean interrupted = new AtomicBoolean(false);
    protected Component comp;
    protected Product product;
    protected Credentials credentials;

    public InstanceStatusThread(Component comp, List<String> values, DiscoveredInstance discoveredInstance) {
        this.comp = comp;
        this.values = values;
        this.discoveredInstance = discoveredInstance;
        // Product and user credentials are read once here and reused for every instance checked in
        // run.
        this.product = (Product) comp.getDesktop().getAttribute(SQLSafeWebConstants.CURRENT_PRODUCT);
        this.credentials = SessionUtil.getCurrentUserCredentials();
    }

    public void cancel() {
        interrupted.set(true);
    }

    public void run() {
            RegistrationStatusWindowComposer.RegistrationStatusWrapper wrapper;
            for(String instanceName : values) {
                    AddInstanceService addInstanceService = ServiceFactoryProducer.getServiceFactory().getAddInstanceService();
                    // Checked before each instance; a cancelled thread returns without scheduling
                    // onProcessingDone.
                    if(interrupted.get()) {
                            return;
                    }
                    String serverName = "";

                    // Without an explicit server name, it is taken from the instance name:
                    // HOST\SQLEXPRESS yields HOST, a plain HOST stays HOST, and a name with two or
                    // more backslashes such as A\B\C is used whole.
                    if (discoveredInstance.getServerName() == null) {
                        String[] serverInstanceName = instanceName.split("\\\\");
                        if (serverInstanceName.length == 2) {
                            serverName = serverInstanceName[0];
                        } else {
                            serverName = instanceName;
                        }
                    } else {
                        serverName = discoveredInstance.getServerName();
                    }


                    DiscoveredInstance threadInstance = new DiscoveredInstance(discoveredInstance.getUserName(),
                            discoveredInstance.getPassword(),
                            discoveredInstance.getSecurityModel(),
                            discoveredInstance.getWmiUser(),
                            discoveredInstance.getWmiPassword(),
                            serverName, instanceName);

                    try {
                        // Codes 0, 1 and 2 map to success, no server connection and no WMI
                        // connection; any other code is shown as a generic checking error.
                        int returnStatus = addInstanceService.checkSqlServerCredentials(product, credentials, threadInstance);
                        // If comp is gone or no longer attached to a desktop, the thread stops
                        // without reporting, since there is no desktop to schedule on.
                        if(comp != null && comp.getDesktop() != null) {
                            if(returnStatus == 0) {
                                wrapper = (new RegistrationStatusWindowComposer()).new RegistrationStatusWrapper(instanceName, ELFunctions.getLabel("Messages.success"), RegistrationStatusWindowComposer.StatusStyle.GREEN);
                            }
                            else if (returnStatus == 1) {
                                wrapper = (new RegistrationStatusWindowComposer()).new RegistrationStatusWrapper(instanceName, ELFunctions.getLabel("Labels.sql-safe.instances.no-connection-to-server"), RegistrationStatusWindowComposer.StatusStyle.RED);
                            }
                            else if (returnStatus == 2) {
                                wrapper = (new RegistrationStatusWindowComposer()).new RegistrationStatusWrapper(instanceName, ELFunctions.getLabel("Labels.sql-safe.instances.no-connection-to-wmi"), RegistrationStatusWindowComposer.StatusStyle.RED);
                            }
                            else {
                                wrapper = (new RegistrationStatusWindowComposer()).new RegistrationStatusWrapper(instanceName, ELFunctions.getLabel("Labels.sql-safe.instances.error-checking-instances"), RegistrationStatusWindowComposer.StatusStyle.RED);
                            }
                            if (!interrupted.get()) {
                                // Executions.schedule runs the listener later in the desktop's UI
                                // context. echoEvent then sends the event back through the client,
                                // so comp receives onReturnStatusUpdated, with the wrapper as
                                // data, in a separate request.
                                Executions.schedule(comp.getDesktop(), new EventListener<Event>() {
                                    final public void onEvent(Event event) throws Exception {
                                        Events.echoEvent(event);
                                    }
                                }, new Event("onReturnStatusUpdated", comp, wrapper));
                            }
                        }
                        else {
                            //close the thread
                            return;
                        }
                    } catch (ServiceException e) {
                        // A ServiceException becomes the generic error row and is scheduled
                        // directly, without checking the cancel flag or the desktop; the loop then
                        // continues with the next instance.
                        wrapper = (new RegistrationStatusWindowComposer()).new RegistrationStatusWrapper(instanceName, ELFunctions.getLabel("Labels.sql-safe.instances.error-checking-instances"), RegistrationStatusWindowComposer.StatusStyle.RED);
                        Executions.schedule(comp.getDesktop(), new EventListener<Event>() {
                            final public void onEvent(Event event) throws Exception {
                                Events.echoEvent(event);
                            }
                        }, new Event("onReturnStatusUpdated", comp, wrapper));
                    }

            }

            // Signals the end of the batch once every name has been processed; it is skipped on
            // the early returns for cancellation or a missing desktop.
            Executions.schedule(comp.getDesktop(), new EventListener<Event>() {
                final public void onEvent(Event event) throws Exception {
                    Events.echoEvent(event);
                }
            }, new Event("onProcessingDone", comp, null));
    }

}
