/*
 * ZK MVVM view model for the main dashboard page. On compose it wires the title label, builds the
 * wiki and update-check addresses, and loads every managed instance. It builds a summary title
 * from those instances and opens a welcome dialog when none were loaded. The wizard commands open
 * a page only if no component with that wizard's id is already on the desktop. The policy commands
 * delegate to their dialog classes. Export commands turn the loaded list and summary title into
 * PDF, Excel or XML reports.
 */
package com.ixleria.sqlsafe.ui.dashboard;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.ui.dashboard.instances.ManagedInstancesViewReport;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyDialog;
import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyDialog;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.RestorePolicyDialog;
import com.ixleria.sqlsafe.utils.ServerVersion;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.sf.jasperreports.engine.JRException;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class DashboardViewModel {
    private String wikiWebsite;
    private String checkForUpdatesUrl;

    /**
     * Filled once in afterCompose and never reloaded. It stays empty when the service call fails,
     * which also triggers the welcome dialog.
     */
    private List<ManagedInstance> managedInstancesList;
    /**
     * Summary title used only by the exported reports; stays null if loading failed, since
     * setTitleForDocuments is then skipped.
     */
    private String filesLabel;

    @Wire
    protected Label titleLabel;

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
        // Must run first: both updateListTitle and the error branch write to titleLabel.
        Selectors.wireComponents(view, this, false);
        wikiWebsite = "https://wiki.vendor.example/x/MvgVBwI";
        // The major, minor and maintenance numbers are written as decimals with no separator
        // between them, followed by two literal zeros.
        checkForUpdatesUrl = String.format("http://www.vendor.example/webscripts/versioncheck?productid=sqlsafe&v=%1$d%2$d%3$d00", ServerVersion.SERVER_VERSION_MAJOR, ServerVersion.SERVER_VERSION_MINOR, ServerVersion.SERVER_VERSION_MAINT);
        managedInstancesList = new ArrayList<ManagedInstance>();
        try {
            managedInstancesList.addAll(ServiceFactoryProducer.getServiceFactory().getDashboardService().getAllManagedInstances());
            // Reached only when loading succeeds; on failure the catch sets an error title and
            // shows an error box instead.
            updateListTitle();
            setTitleForDocuments(managedInstancesList);
        } catch (ServiceException e) {
            titleLabel.setValue(ELFunctions.getUpperCaseLabel("Labels.sql-safe-dashboard.widget-managed-instances.title.error"));
            WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-load-managed-instances");
        }

        // Also true after a failed load, so the welcome dialog opens on top of the error box.
        if( managedInstancesList.isEmpty() )
        {
        	Window window = (Window)Executions.createComponents("~./sqlsafe/parts/dialogs/welcome.zul",null,null);
        	window.doHighlighted();
        }
    }

    public String getWikiWebsite() {
        return wikiWebsite;
    }

    public String getCheckForUpdatesUrl() {
        return checkForUpdatesUrl;
    }

    @Command(value = "openBackupDialog")
    public void openBackupDialog() {
        // If a component with id "backupWizard" already exists on this desktop, the wizard is
        // open, so the command returns without creating a second copy.
        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "backupWizard") != null)
            return;
        // open backup dialog
        Window window = (Window) Executions.createComponents("parts/dialogs/backup/backup.zul", null, null);
        window.doHighlighted();

    }

    @Command(value = "openRestoreDialog")
    public void openRestoreDialog() {
        // Same single-copy rule, checked against the restore wizard's id.
        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "restoreWizard") != null)
            return;
        // open restore dialog
        Window resWindow = (Window) Executions.createComponents("parts/dialogs/restore/restore.zul", null, null);
        resWindow.doHighlighted();

    }

    @Command(value = "openRestoreOLRDialog")
    public void openRestoreOLRDialog() {
        // Same single-copy rule for the object level restore wizard.
        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "restoreOLRWizard") != null)
            return;
        // open object level restore dialog
        Window resWindow = (Window) Executions.createComponents("parts/dialogs/restore/olrWizard/restoreOLR.zul", null, null);
        resWindow.doHighlighted();

    }

    @Command(value = "openAddInstanceDialog")
    public void openAddInstanceDialog() {
        // Same single-copy rule for the add instance wizard.
        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "addInstanceWizard") != null)
            return;
        // open add instance dialog
        Window window = (Window) Executions.createComponents("~./sqlsafe/parts/dialogs/addInstance.zul", null, null);
        window.doHighlighted();
    }

    @Command(value = "openEditInstanceDialog")
    public void openEditInstanceDialog() {
        // The edit dialog is guarded by its window id rather than a wizard id.
        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "editInstanceDialogWindow") != null)
            return;

        HashMap<String, Object> map = new HashMap<String, Object>();
        // The map is passed as the execution argument of the created page, so the dialog can read
        // "instance" with the value 1.
        map.put("instance", 1);

        Window editDialogWindow = (Window) Executions.createComponents("~./sqlsafe/parts/dialogs/editInstanceDialog.zul", null, map);
        editDialogWindow.doHighlighted();
    }

    @Command
    public void createLogShippingPolicy() {
        LogShippingPolicyDialog.show(null, null, null);
    }

    @Command
    public void createRestorePolicy() {
        RestorePolicyDialog.show();
    }

    @Command
    public void createBackupPolicy() {
        BackupPolicyDialog.show(null, null, null);
    }

    /**
     * The instance count covers every instance, while the database, policy and failure totals add
     * only enabled ones. Example: three instances, one disabled, with the enabled two having 2 and
     * 3 databases, give an instance count of 3 and a database total of 5.
     */
    private void setTitleForDocuments(List<ManagedInstance> instanceList) {
        // With no instances the title is just the upper-case instances label, with no counts.
        if (instanceList.isEmpty()) {
            filesLabel = ELFunctions.getUpperCaseLabel("Labels.instances");
        } else {
            int totalDBs = 0;
            int totalPolicies = 0;
            int totalFailureOperations = 0;
            List<ManagedInstance> enabledInstances = new ArrayList<ManagedInstance>();
            for (ManagedInstance instance : instanceList)
                if (instance.isEnabled())
                    enabledInstances.add(instance);

            for (ManagedInstance enabledInstance : enabledInstances) {
                totalDBs += enabledInstance.getDatabases();
                totalPolicies += enabledInstance.getPolicies();
                totalFailureOperations += enabledInstance.getFailedOperations();
            }
            String instancesLabel;
            String databasesLabel;
            String policiesLabel;
            String failuresLabel;
            // Each noun is singular only when its count is exactly 1; zero and larger counts get
            // the plural label.
            instancesLabel = instanceList.size() == 1 ? ELFunctions.getLowerCaseLabel("Labels.instance")
                    : ELFunctions.getLowerCaseLabel("Labels.instances");

            databasesLabel = totalDBs == 1 ? ELFunctions.getLowerCaseLabel("Labels.database")
                    : ELFunctions.getLowerCaseLabel("Labels.databases");

            policiesLabel = totalPolicies == 1 ? ELFunctions
                    .getLowerCaseLabel("Labels.sql-safe-dashboard.widget-managed-instances.policy") : ELFunctions
                    .getLowerCaseLabel("Labels.sql-safe-dashboard.widget-managed-instances.policies");

            failuresLabel = totalFailureOperations == 1 ? ELFunctions
                    .getLowerCaseLabel("Labels.sql-safe-dashboard.widget-managed-instances.operations") : ELFunctions
                    .getLowerCaseLabel("Labels.sql-safe-dashboard.widget-managed-instances.operations-with-failure");
            // Arguments go in pairs of count and noun, for instances, databases, policies and
            // failures, in that order.
            filesLabel = ELFunctions.getLabelWithParams("Labels.sql-safe-dashboard.widget-managed-instances.title",
                    instanceList.size(), instancesLabel, totalDBs, databasesLabel, totalPolicies, policiesLabel,
                    totalFailureOperations, failuresLabel);
        }
    }

    /**
     * Built anew for each export from the list and title captured in afterCompose, so exports show
     * data as of page load.
     */
    private ManagedInstancesViewReport makeInstanceViewReport() {
        ManagedInstancesViewReport report = new ManagedInstancesViewReport("ManagedInstances", filesLabel,
                "ManagedInstancesSummary");
        report.setDataMapForListInstance(managedInstancesList);
        return report;
    }

    private void updateListTitle() {
        // Sets a fixed widget title; the counts appear only in filesLabel, for the reports.
        String title = ELFunctions.getLabel("Labels.sql-safe-dashboard.widget-managed-instances.label");
        titleLabel.setValue(title);
    }

    @Command("exportToPdf")
    public void exportToPdf() throws IOException, JRException {
        makeInstanceViewReport().generatePDFReport();
    }

    @Command("exportToExcel")
    public void exportToExcel() throws IOException, JRException {
        makeInstanceViewReport().generateXLSReport();
    }

    @Command("exportToXml")
    public void exportToXml() throws IOException, JRException, TransformerException, ParserConfigurationException {
        makeInstanceViewReport().generateXMLReport();
    }

}
