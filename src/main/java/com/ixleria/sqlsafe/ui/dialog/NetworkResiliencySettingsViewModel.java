/*
 * Dialog for editing network resiliency retry settings, opened highlighted with a listener and
 * optional current settings. afterCompose uses a clone of the given settings when all three values
 * are non-zero; otherwise it loads defaults from the backup preferences. It then converts the
 * total retry time from seconds to minutes for editing. save converts it back and hands the
 * settings to the listener's onOk.
 */
package com.ixleria.sqlsafe.ui.dialog;

import com.ixleria.sqlsafe.data.AutoResiliencySettings;
import com.ixleria.sqlsafe.data.admin.BackupPreferences;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zul.Window;

public class NetworkResiliencySettingsViewModel {

    private static final String ZUL_URL = "parts/dialogs/networkResiliencySettingsDialog.zul";
    private static final String NETWORK_RESILIENCY_SETTINGS_DIALOG_LISTENER_ARG = "network-resiliency-settings-dialog-listener-arg";

    private static final String NETWORK_RESILIENCY_SETTINGS_ARG = "network-resiliency-settings-arg";

    private AutoResiliencySettings settings;

    private NetworkResiliencySettingsDialogListener listener;

    public static void showNetworkResiliencySettingsDialog(NetworkResiliencySettingsDialogListener listener, AutoResiliencySettings settings) {

        Map<String, Object> args = new HashMap<>();
        args.put(NETWORK_RESILIENCY_SETTINGS_ARG, settings);
        args.put(NETWORK_RESILIENCY_SETTINGS_DIALOG_LISTENER_ARG, listener);

        Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
        window.doHighlighted();
    }

    public AutoResiliencySettings getSettings() {
        return settings;
    }

    public void setSettings(AutoResiliencySettings settings) {
        this.settings = settings;
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
                             @ExecutionArgParam(NETWORK_RESILIENCY_SETTINGS_ARG) AutoResiliencySettings settings,
                             @ExecutionArgParam(NETWORK_RESILIENCY_SETTINGS_DIALOG_LISTENER_ARG) NetworkResiliencySettingsDialogListener listener) {

        Selectors.wireComponents(view, this, false);

        this.listener = listener;

        try {
            // A zero retry interval, retry seconds or total retry seconds counts as unset and
            // switches to the defaults; otherwise the dialog edits the object returned by clone.
            if (settings != null && settings.getRetryInterval() != 0 && settings.getRetrySeconds() != 0 && settings.getTotalRetrySeconds() != 0) {
                this.settings = settings.clone();
            }else{
                this.settings = getDefaultSettings();
            }
            // Total retry time is edited in minutes using integer division: 600 seconds shows as
            // 10, and 90 shows as 1. If clone throws, the trace is printed, this step is skipped
            // and settings stays unset.
            this.settings.setTotalRetrySeconds(this.settings.getTotalRetrySeconds() / 60);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

    }

    @Command
    public void save(@BindingParam("comp") Window x) {
        // Reverses the division from afterCompose, so 10 minutes becomes 600 seconds before onOk.
        // The window is detached only after the listener returns.
        this.settings.setTotalRetrySeconds(this.settings.getTotalRetrySeconds() * 60);
        listener.onOk(settings);
        x.detach();
    }

    @Command
    public void closeDialog(@BindingParam("comp") Window x) {
        // Only detaches the window; the listener's onCancel is not called here.
        x.detach();
    }

    /**
     * Builds settings from the backup I/O error retry preferences, narrowing each value to int. On
     * ServiceException it prints the trace, shows an error box, and still returns the new object
     * with whatever values its constructor set.
     */
    public static AutoResiliencySettings getDefaultSettings(){
        AutoResiliencySettings resiliencySettings = new AutoResiliencySettings();
        try {
            BackupPreferences backupPreferencesModel = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getBackupPreferences();
            resiliencySettings.setRetryInterval((int) backupPreferencesModel.getBackupIoErrorRetryInterval());
            resiliencySettings.setRetrySeconds((int) backupPreferencesModel.getBackupIoErrorRetrySeconds());
            resiliencySettings.setTotalRetrySeconds((int) backupPreferencesModel.getBackupIoErrorTotalRetrySeconds());
        } catch (ServiceException e) {
            e.printStackTrace();
            WebUtil.showErrorBox(new ServiceException(e.getMessage()), "Labels.sql-safe.cant-load-backup-preferences");
        }
        return resiliencySettings;
    }

    public interface NetworkResiliencySettingsDialogListener {
        void onOk(AutoResiliencySettings settings);
        void onCancel();
    }

}
