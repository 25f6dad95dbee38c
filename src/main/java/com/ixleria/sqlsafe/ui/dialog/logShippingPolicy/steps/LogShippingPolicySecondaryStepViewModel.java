/*
 * Drives the secondary-databases step of the log shipping policy wizard. It keeps the secondary
 * databases in the entity's list, and the step is valid only when that list is non-empty. Add and
 * edit open the settings dialog with one shared listener: a null index appends and any other index
 * replaces. Each change posts a notify on the entity's secondaryDatabases property so the bound
 * listbox refreshes. The dialog also receives the primary database name, id, server id and the set
 * of policy backup paths.
 */
package com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.steps;

import static com.ixleria.sqlsafe.server.web.ELFunctions.getLabel;
import static com.ixleria.sqlsafe.server.web.ELFunctions.getLabelWithParams;

import com.ixleria.sqlsafe.data.SecondaryDatabase;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.ui.dialog.SecondaryDatabaseSettingsViewModel;
import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyModel;
import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyWizardTab;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.HashSet;
import java.util.Set;

import org.zkoss.bind.BindUtils;
import org.zkoss.bind.Binder;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Div;
import org.zkoss.zul.Listbox;

public class LogShippingPolicySecondaryStepViewModel extends LogShippingPolicyAbstractBaseStepViewModel {
    public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/logShippingPolicy/steps/logShippingPolicySecondaryView.zul";

    @Wire
    Div secondaryLogShippingPolicyView;

    @Wire
    Listbox lbSecondaryDbs;


    /**
     * Kept from afterCompose for the guest check in onShow.
     */
    private Binder binder;

    @Override
    public String getNextStepZul() {
        return "~./sqlsafe/parts/dialogs/logShippingPolicy/steps/logShippingPolicyNotificationsView.zul";
    }

    @Override
    public String getHelpUrl() {
        return "https://docs.example/x/73qFBwI";
    }

    @Override
    public String getTips() {
        return getLabel("Labels.sql-safe.log-shipping-policy.secondary.tips");
    }

    /**
     * Nothing to load: the step reads everything from the entity.
     */
    @Override
    public void onAfterWire() {
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view, @ContextParam(ContextType.BINDER) Binder binder) {
        Selectors.wireComponents(view, this, false);
        this.binder = binder;
    }

    @Override
    public void onShow(LogShippingPolicyModel wizardSaveEntity, boolean wasMovedForward) {
        super.onShow(wizardSaveEntity, wasMovedForward);
        WebUtil.disableComponentsIfGuest(secondaryLogShippingPolicyView, this.binder);
    }

    @Override
    public boolean isValid() {
        // A null or empty list marks the listbox with an error, which blocks moving on.
        if (getEntity().getSecondaryDatabases() == null || getEntity().getSecondaryDatabases().isEmpty()) {
            Clients.wrongValue(lbSecondaryDbs, getLabel("Labels.sql-safe.log-shipping-policy.secondary.database-error"));
            return false;
        }
        return true;
    }

    private SecondaryDatabaseSettingsViewModel.SecondaryDatabaseSettingsDialogListener secondaryDatabaseSettingsDialogListener = new SecondaryDatabaseSettingsViewModel.SecondaryDatabaseSettingsDialogListener() {
        @Override
        public void onOk(SecondaryDatabase db, Integer index) {
            // addSecondaryDatabase passes a null index, so the database is appended.
            // editSecondaryDatabase passes the database's position, so it is replaced in place.
            if (index == null) {
                getEntity().getSecondaryDatabases().add(db);
            } else {
                getEntity().getSecondaryDatabases().set(index, db);
            }
            BindUtils.postNotifyChange(null, null, getEntity(), "secondaryDatabases");
        }

        @Override
        public void onCancel() {
            //do nothing
        }
    };

    @Command
    public void editSecondaryDatabase(@BindingParam("database") SecondaryDatabase database) {
        FullDatabaseInfo primaryDb = new FullDatabaseInfo();
        primaryDb.setDatabaseName(getEntity().getDatabaseName());
        primaryDb.setDatabaseId(getEntity().getDatabaseId());

        // Passes the database's current list position so onOk can replace it at the same index.
        SecondaryDatabaseSettingsViewModel.showSecondaryDatabaseSettingsDialog(secondaryDatabaseSettingsDialogListener, database, getEntity().getSecondaryDatabases().indexOf(database), getPathSet(), getEntity().getDatabaseName(), getEntity().getDatabaseId(), getEntity().getServerId());
    }

    @Command
    public void removeSecondaryDatabase(@BindingParam("database") SecondaryDatabase database) {
        // The database is removed only after the user confirms. List.remove drops the first equal
        // element.
        boolean isConfirmed = WebUtil.showConfirmationBoxWithoutTranslateMessages(getLabelWithParams("Labels.sql-safe.remove-secondary-db",database.getDatabaseName(),database.getInstanceName()), getLabel("Labels.sql-safe.remove-secondary-db.title"));
        if (isConfirmed) {
            getEntity().getSecondaryDatabases().remove(database);
            BindUtils.postNotifyChange(null, null, getEntity(), "secondaryDatabases");
        }
    }

    @Command
    public void addSecondaryDatabase() {
        SecondaryDatabaseSettingsViewModel.showSecondaryDatabaseSettingsDialog(secondaryDatabaseSettingsDialogListener, null, null, getPathSet(), getEntity().getDatabaseName(), getEntity().getDatabaseId(), getEntity().getServerId());
    }

    /**
     * Collects the network path and the non-empty mirror paths. The network path is added
     * unconditionally, so the policy location from the earlier step must already be set.
     */
    private Set<String> getPathSet() {
        // Paths must be unique
        Set<String> pathSet = new HashSet<>();
        pathSet.add(getEntity().getPolicyLocation().getNetworkPath());
        if (getEntity().getPolicyLocation().getMirror1() != null && !getEntity().getPolicyLocation().getMirror1().isEmpty()) {
            pathSet.add(getEntity().getPolicyLocation().getMirror1());
        }
        if (getEntity().getPolicyLocation().getMirror2() != null && !getEntity().getPolicyLocation().getMirror2().isEmpty()) {
            pathSet.add(getEntity().getPolicyLocation().getMirror2());
        }
        return pathSet;
    }

    @Override
    public WizardTab getTab() {
        // Tab at position 4 with a 160px width.
        return new LogShippingPolicyWizardTab(getLabel("Labels.sql-safe.secondary-with-brackets"), this, 4, "160px");
    }
}
