/*
 * Loads the instances named by one id, a list of ids or both, and prefills the account when there
 * is exactly one. On save it sends each instance back to the add-instance service with the new
 * user name, encrypted password and security model. The dialog stays open on validation errors or
 * when the service refuses, and closes only after the success box.
 */
package com.ixleria.sqlsafe.ui.dialog;

import com.ixleria.sqlsafe.data.dialogs.DiscoveredInstance;
import com.ixleria.sqlsafe.data.instances.Instance;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.service.rest.EncryptionHelper;
import com.ixleria.sqlsafe.ui.dialog.AddInstanceComposer.AccountType;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.Init;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

/**
 * Dialog ~./sqlsafe/parts/dialogs/editInstanceDialog.zul: changes the account the management service uses to reach
 * one instance (arg "instance", an instance id) or several (arg "instancesList", instance ids). The new account is
 * sent as a registration of the instances, which the service accepts only when the account reaches them.
 */
public class EditInstanceDialogViewModel {

    private List<Instance> instances = new ArrayList<>();
    private ListModelList<AccountType> accountTypeModel = new ListModelList<>(AccountType.valuesAsList());
    private String userName;
    private String password;

    @Init
    public void init(@ExecutionArgParam("instance") Integer instanceId,
            @ExecutionArgParam("instancesList") List<Integer> instanceIds) {
        // Both args may be given; their ids are merged, and with neither the dialog holds no
        // instances.
        List<Integer> ids = new ArrayList<>();
        if (instanceId != null) {
            ids.add(instanceId);
        }
        if (instanceIds != null) {
            ids.addAll(instanceIds);
        }
        // Default selection when the instances are not exactly one or loading fails.
        AccountType accountType = AccountType.WINDOWS_USER_ACCOUNT;
        try {
            for (Integer id : ids) {
                // Each id is queried with a one-entry filter map, and every instance returned is
                // appended.
                instances.addAll(ServiceFactoryProducer.getServiceFactory().getInstancesService()
                        .getAllInstances(Collections.<String, Object>singletonMap("InstanceId", id)));
            }
            if (instances.size() == 1) {
                // one instance: start from the account it uses now
                DiscoveredInstance current = ServiceFactoryProducer.getServiceFactory().getAddInstanceService()
                        .getInstanceById(instances.get(0).getInstanceId());
                // Only the user name is prefilled; the password is always entered anew.
                userName = current.getUserName();
                accountType = AccountType.getAccountType(current.getSecurityModel());
            }
        } catch (ServiceException e) {
            // Instances loaded before the failure stay in the list, and the default account type
            // is still selected below.
            WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-load-managed-instance");
        }
        // Selecting here keeps the selection non-empty, which save relies on when it takes the
        // first selected type.
        accountTypeModel.addToSelection(accountType);
    }

    public String getInstanceNames() {
        // Names are joined with "; ", so instances A and B show as "A; B".
        StringBuilder names = new StringBuilder();
        for (Instance instance : instances) {
            names.append(names.length() > 0 ? "; " : "").append(instance.getInstanceName());
        }
        return names.toString();
    }

    public ListModelList<AccountType> getAccountTypeModel() {
        return accountTypeModel;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Command
    public void save(@BindingParam("comp") Window window) {
        // The user name must hold text besides spaces; the password is checked only for emptiness,
        // so a password of spaces passes.
        if (userName == null || userName.trim().isEmpty()) {
            throw new WrongValueException(window.getFellow("tbUserName"), ELFunctions.getLabel("Labels.user-name-can-not-be-empty"));
        }
        if (password == null || password.isEmpty()) {
            throw new WrongValueException(window.getFellow("tbPassword"), ELFunctions.getLabel("Labels.UI.password-can-not-be-empty"));
        }
        int securityModel = accountTypeModel.getSelection().iterator().next().getSecurityModel();
        List<DiscoveredInstance> discoveredInstances = new ArrayList<>();
        try {
            // Encrypted once, the same value is sent for every instance.
            String encryptedPassword = EncryptionHelper.quickEncrypt(password);
            for (Instance instance : instances) {
                discoveredInstances.add(new DiscoveredInstance(userName.trim(), encryptedPassword, securityModel,
                        userName.trim(), encryptedPassword, instance.getServerName(), instance.getInstanceName()));
            }
            // A false answer means the service did not accept the account; the dialog stays open.
            if (!ServiceFactoryProducer.getServiceFactory().getAddInstanceService().AddServers(discoveredInstances)) {
                WebUtil.showErrorBox("Labels.sql-safe.instances.cant-change-credentials");
                return;
            }
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe.instances.cant-change-credentials");
            return;
        } catch (Exception e) {
            // Any other failure is rethrown unchecked, leaving the dialog open.
            throw new RuntimeException(e);
        }
        WebUtil.showSuccessBox("Labels.sql-safe.instances.credentials-changed");
        window.detach();
    }

    @Command
    public void closeDialog(@BindingParam("comp") Window window) {
        window.detach();
    }
}
