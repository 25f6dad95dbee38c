/*
 * Wizard step for a restore policy that collects three optional credentials: SQL instance access,
 * Windows access and file access. Each credential has a radio position. Position 0
 * (INSTANCE_ACCOUNT_ACTIVE_POS) disables its "other account" inputs, and any other position
 * enables them, so they are validated and saved. onAfterWire loads any accounts already in the
 * entity's user response and selects position 1 for each one found. onBeforeNext writes each
 * account back, or null when its section is disabled. The validators read the wired Textboxes
 * directly and mark the failing box with Clients.wrongValue, so afterCompose must have wired them
 * before isValid is called.
 */
package com.ixleria.sqlsafe.ui.dialog.restorePolicy.steps;

import com.ixleria.sqlsafe.data.PolicyAccount;
import com.ixleria.sqlsafe.data.PolicyUserResponse;
import com.ixleria.sqlsafe.data.policies.PolicyAccountType;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.RestorePolicyModel;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.RestorePolicyWizardTab;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.Arrays;

import org.zkoss.bind.Binder;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.DependsOn;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Div;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;

public class RestorePolicySettingsStepViewModel extends RestorePolicyAbstractBaseStepViewModel {


    public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/restorePolicy/steps/restorePolicySettingsView.zul";

    @Override
    public String getNextStepZul() {
        return "~./sqlsafe/parts/dialogs/restorePolicy/steps/restorePolicySummaryView.zul";
    }

    @Override
    public String getHelpUrl() {
        return "http://help.vendor.example/x/7AJJAw";
    }

    @Override
    public String getTips() {
        return ELFunctions.getLabel("Labels.sql-safe.policy.settings.tips");
    }

    @Override
    public WizardTab getTab() {
        // A new tab object is built on every call, labelled with the settings label and given the
        // position 5.
        return new RestorePolicyWizardTab(ELFunctions.getLabel("Labels.sql-safe.settings"), this, 5);
    }

    @Override
    public void onShow(RestorePolicyModel wizardSaveEntity, boolean wasMovedForward) {
        super.onShow(wizardSaveEntity, wasMovedForward);
        // Runs after the base step's onShow and passes the root div plus the binder stored in
        // afterCompose, so both must already be set by then.
        WebUtil.disableComponentsIfGuest(settingsRestorePolicyView, binder);
    }

    @Wire
    private Div settingsRestorePolicyView;

    /**
     * These boxes are read directly by the validators rather than through bound properties; until
     * afterCompose wires them they are null, and calling getValue on them would throw a
     * NullPointerException.
     */
    @Wire
    Textbox tbInstanceAccessUsername;
    @Wire
    Textbox tbInstanceAccessPassword;
    @Wire

    Textbox tbInstanceAccessConfirmPassword;
    @Wire
    Textbox tbWindowsAccessUsername;
    @Wire
    Textbox tbWindowsAccessPassword;
    @Wire
    Textbox tbWindowsAccessConfirmPassword;
    @Wire
    Textbox tbFilesAccessUsername;
    @Wire
    Textbox tbFilesAccessPassword;
    @Wire
    Textbox tbFilesAccessConfirmPassword;
    private Binder binder;

    /**
     * Confirmation values live only in this view model; onBeforeNext never copies them into the
     * accounts or the user response, and the validators compare the textbox contents instead.
     */
    private String instanceAccessConfirmPassword;
    private String windowsAccessConfirmPassword;
    private String filesAccessConfirmPassword;

    /**
     * Shared by all three radio groups: this position disables the other-account section, and
     * every other position enables it; onAfterWire uses this value plus one.
     */
    private static final int INSTANCE_ACCOUNT_ACTIVE_POS = 0;
    /**
     * Starts at 0, so a response with no stored accounts opens with all three sections disabled.
     */
    private int instanceAccessRadioSelectedPos;
    private int windowsAccessRadioSelectedPos;
    private int filesAccessRadioSelectedPos;

    public int getInstanceAccessRadioSelectedPos() {
        return instanceAccessRadioSelectedPos;
    }

    public void setInstanceAccessRadioSelectedPos(int instanceAccessRadioSelectedPos) {
        this.instanceAccessRadioSelectedPos = instanceAccessRadioSelectedPos;
    }

    public int getWindowsAccessRadioSelectedPos() {
        return windowsAccessRadioSelectedPos;
    }

    public void setWindowsAccessRadioSelectedPos(int windowsAccessRadioSelectedPos) {
        this.windowsAccessRadioSelectedPos = windowsAccessRadioSelectedPos;
    }

    public int getFilesAccessRadioSelectedPos() {
        return filesAccessRadioSelectedPos;
    }

    public void setFilesAccessRadioSelectedPos(int filesAccessRadioSelectedPos) {
        this.filesAccessRadioSelectedPos = filesAccessRadioSelectedPos;
    }


    /**
     * Replaced by the response's own account objects in onAfterWire when they exist, so later
     * edits change those objects in place.
     */
    private PolicyAccount instanceAccessAccount = new PolicyAccount();
    private PolicyAccount windowsAccessAccount = new PolicyAccount();
    private PolicyAccount filesAccessAccount = new PolicyAccount();

    /**
     * Static, so the label is resolved once, when the class loads, not per dialog.
     */
    private static final String INSTANCE_ACCESS_ACCOUNT_LOGIN_PLACE_HOLDER = ELFunctions.getLabel("Labels.sql-safe.policy-location-credentials-d.user-name.placeholder");
    private static final String EMPTY_STRING = "";

    public PolicyAccount getInstanceAccessAccount() {
        return instanceAccessAccount;
    }

    public void setInstanceAccessAccount(PolicyAccount instanceAccessAccount) {
        this.instanceAccessAccount = instanceAccessAccount;
    }

    public PolicyAccount getWindowsAccessAccount() {
        return windowsAccessAccount;
    }

    public void setWindowsAccessAccount(PolicyAccount windowsAccessAccount) {
        this.windowsAccessAccount = windowsAccessAccount;
    }

    public PolicyAccount getFilesAccessAccount() {
        return filesAccessAccount;
    }

    public void setFilesAccessAccount(PolicyAccount filesAccessAccount) {
        this.filesAccessAccount = filesAccessAccount;
    }

    @DependsOn("instanceAccessRadioSelectedPos")
    public boolean isDisableInstanceAccessOtherAccount() {
        return instanceAccessRadioSelectedPos == INSTANCE_ACCOUNT_ACTIVE_POS;
    }

    @DependsOn("windowsAccessRadioSelectedPos")
    public boolean isDisableWindowsAccessOtherAccount() {
        return windowsAccessRadioSelectedPos == INSTANCE_ACCOUNT_ACTIVE_POS;
    }

    @DependsOn("filesAccessRadioSelectedPos")
    public boolean isDisableFilesAccessOtherAccount() {
        return filesAccessRadioSelectedPos == INSTANCE_ACCOUNT_ACTIVE_POS;
    }

    public String getInstanceAccessConfirmPassword() {
        return instanceAccessConfirmPassword;
    }

    public void setInstanceAccessConfirmPassword(String instanceAccessConfirmPassword) {
        this.instanceAccessConfirmPassword = instanceAccessConfirmPassword;
    }

    public String getWindowsAccessConfirmPassword() {
        return windowsAccessConfirmPassword;
    }

    public void setWindowsAccessConfirmPassword(String windowsAccessConfirmPassword) {
        this.windowsAccessConfirmPassword = windowsAccessConfirmPassword;
    }

    public String getFilesAccessConfirmPassword() {
        return filesAccessConfirmPassword;
    }

    public void setFilesAccessConfirmPassword(String filesAccessConfirmPassword) {
        this.filesAccessConfirmPassword = filesAccessConfirmPassword;
    }

    public boolean isInstanceAccountLoginValid() {
        if (instanceAccessAccount.getSecurityModel() != PolicyAccountType.INTEGRATED.getId()) {
            return isLoginValid(tbInstanceAccessUsername);
        } else {
            return isDomainLoginValid(tbInstanceAccessUsername);
        }
    }

    /**
     * A disabled section passes without checks or error markers; otherwise the && stops at a bad
     * login, so the password boxes are only checked, and flagged, once the login passes.
     */
    public boolean isInstanceAccountValid() {
        if (!isDisableInstanceAccessOtherAccount()) {
            return isInstanceAccountLoginValid() && isPassValid(tbInstanceAccessPassword, tbInstanceAccessConfirmPassword);
        }
        return true;
    }

    public boolean isWindowsAccountValid() {
        if (!isDisableWindowsAccessOtherAccount()) {
            return isDomainLoginValid(tbWindowsAccessUsername) && isPassValid(tbWindowsAccessPassword, tbWindowsAccessConfirmPassword);
        }
        return true;
    }

    public boolean isFilesAccountValid() {
        if (!isDisableFilesAccessOtherAccount()) {
            return isDomainLoginValid(tbFilesAccessUsername) && isPassValid(tbFilesAccessPassword, tbFilesAccessConfirmPassword);
        }
        return true;
    }

    @Override
    public boolean isValid() {
        // Short-circuits at the first invalid section, so later sections are neither checked nor
        // marked in that pass.
        return isInstanceAccountValid() && isWindowsAccountValid() && isFilesAccountValid();
    }

    /**
     * Only null and "" fail; a login of spaces passes this check.
     */
    public boolean isLoginValid(Textbox userNameTextbox) {
        if ((userNameTextbox.getValue() != null) && (!userNameTextbox.getValue().isEmpty()))
            return true;
        Clients.wrongValue(userNameTextbox, ELFunctions.getLabel("Labels.sql-safe.enter-login-error"));
        return false;
    }

    private boolean isDomainLoginValid(Textbox userNameTextbox) {
        // The indexOf/lastIndexOf test allows at most one backslash, and the split on a single
        // backslash must give two parts: "CORP\alice" gives ["CORP","alice"] and passes, "alice"
        // gives one part and fails, "CORP\" loses its trailing empty part and fails, "a\b\c" fails
        // the index test. An empty login gets the enter-login message from isLoginValid and then
        // this domain message as a second wrongValue call.
        if (isLoginValid(userNameTextbox) && userNameTextbox.getValue().indexOf("\\") == userNameTextbox.getValue().lastIndexOf("\\")
                && userNameTextbox.getValue().split("\\\\").length == 2) {
            return true;
        }
        Clients.wrongValue(userNameTextbox, ELFunctions.getLabel("Labels.sql-safe.policy-location-credentials-d.user-name.error"));
        return false;
    }

    private boolean isPassValid(Textbox passwordTextbox, Textbox confirmPassTextbox) {
        // An empty password is reported on the password box before any match check, so the confirm
        // box is only marked when a password exists.
        if ((passwordTextbox.getValue() == null) || (passwordTextbox.getValue().isEmpty())) {
            Clients.wrongValue(passwordTextbox, ELFunctions.getLabel("Labels.sql-safe.policy-location-credentials-d.password.error"));
            return false;
        }
        // equals is case-sensitive, and a null confirm value counts as a mismatch because the
        // password is known to be non-null here.
        if (!passwordTextbox.getValue().equals(confirmPassTextbox.getValue())) {
            Clients.wrongValue(confirmPassTextbox, ELFunctions.getLabel("Labels.sql-safe.encryption-settings-d.passwords-does-not-match"));
            return false;
        }
        return true;
    }

    /**
     * Wires the view's components into this object and keeps the binder.
     *
     * @param view   root component in the view.
     * @param binder binder of the view.
     */
    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
                             @ContextParam(ContextType.BINDER) Binder binder) {
        Selectors.wireComponents(view, this, false);
        // Kept for the guest-disabling call in onShow.
        this.binder = binder;
    }

    @Override
    public void onAfterWire() {
        super.onAfterWire();
        // The entity's user response is both the source here and the target of onBeforeNext.
        PolicyUserResponse policyUserResponse = getEntity().getUserResponse();
        if (policyUserResponse.getSqlUserAccount() != null) {
            instanceAccessAccount = policyUserResponse.getSqlUserAccount();
            // Selecting position 1 shows the stored account's section as enabled, so it is
            // validated and written back on next.
            instanceAccessRadioSelectedPos = INSTANCE_ACCOUNT_ACTIVE_POS + 1;
        }
        if (policyUserResponse.getWindowsAccount() != null) {
            windowsAccessAccount = policyUserResponse.getWindowsAccount();
            windowsAccessRadioSelectedPos = INSTANCE_ACCOUNT_ACTIVE_POS + 1;
        }
        if (policyUserResponse.getFileAccessAccount() != null) {
            filesAccessAccount = policyUserResponse.getFileAccessAccount();
            filesAccessRadioSelectedPos = INSTANCE_ACCOUNT_ACTIVE_POS + 1;
        }

        // Must follow the loading above, because the dropdown's selection is taken from
        // instanceAccessAccount's security model; for a fresh account it uses that object's
        // default security model id.
        initAccountTypeList();
    }

    private void initAccountTypeList() {
        accountTypeListModelList = new ListModelList<>();
        accountTypeListModelList.addAll(Arrays.asList(PolicyAccountType.values()));
        // Exactly one entry is selected, the type whose id matches the account's security model; a
        // matching type must exist for the lookup named getByIdOrException to return one.
        accountTypeListModelList.setSelection(Arrays.asList(PolicyAccountType.getByIdOrException(instanceAccessAccount.getSecurityModel())));
    }

    private ListModelList<PolicyAccountType> accountTypeListModelList;

    public ListModelList<PolicyAccountType> getAccountTypeListModelList() {
        return accountTypeListModelList;
    }

    /**
     * Notifying the placeholder property makes the binder refresh the login hint after the type
     * changes; the login box itself is not re-validated here.
     */
    @NotifyChange("instanceAccountLoginPlaceholder")
    @Command
    public void onSelectedAccountType() {
        PolicyAccountType policyAccountType = Utils.getSingleSelectedItem(accountTypeListModelList);
        // Writes the chosen type's id into the instance account, which decides between the plain
        // and the domain login check and is saved in onBeforeNext when the section is enabled.
        instanceAccessAccount.setSecurityModel(policyAccountType.getId());
    }

    public String getInstanceAccountLoginPlaceholder() {
        // The hint is shown only for the INTEGRATED type; every other type gets an empty
        // placeholder.
        if (Utils.getSingleSelectedItem(accountTypeListModelList) == PolicyAccountType.INTEGRATED) {
            return INSTANCE_ACCESS_ACCOUNT_LOGIN_PLACE_HOLDER;
        }
        return EMPTY_STRING;
    }

    @Override
    public void onBeforeNext(RestorePolicyModel wizardSaveEntity) {
        super.onBeforeNext(wizardSaveEntity);
        PolicyUserResponse policyUserResponse = getEntity().getUserResponse();
        // Each account is stored only when its section is enabled; otherwise null is stored, so
        // switching back to position 0 clears an account that was loaded or saved earlier.
        if (!isDisableInstanceAccessOtherAccount()) {
            policyUserResponse.setSqlUserAccount(instanceAccessAccount);
        } else {
            policyUserResponse.setSqlUserAccount(null);
        }
        if (!isDisableWindowsAccessOtherAccount()) {
            policyUserResponse.setWindowsAccount(windowsAccessAccount);
        } else {
            policyUserResponse.setWindowsAccount(null);
        }
        if (!isDisableFilesAccessOtherAccount()) {
            policyUserResponse.setFileAccessAccount(filesAccessAccount);
        } else {
            policyUserResponse.setFileAccessAccount(null);
        }
    }
}
