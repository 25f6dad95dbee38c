/*
 * Drives the credentials step of the add-instance wizard. In initialize it reads the wizard data
 * that the steps share through the current execution's "addInstanceWizardData" attribute. In
 * validate it rejects a blank login or password, and in save it builds a DiscoveredInstance with
 * encrypted passwords and writes the data back to the same attribute. The account-type combobox
 * sets the security model and switches the login label text. The test-credentials button opens a
 * modal status window for the instance names and then removes the names that window reports as
 * selected; initialize depends on the binder that doAfterCompose creates, so doAfterCompose must
 * run first.
 */
package com.ixleria.sqlsafe.ui.dialog.addInstance;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.dialogs.DiscoveredInstance;
import com.ixleria.sqlsafe.service.rest.EncryptionHelper;
import com.ixleria.sqlsafe.ui.dialog.AddInstanceComposer;
import com.ixleria.sqlsafe.ui.dialog.converters.RegistrationStatusWindowComposer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.WrongValuesException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class Step2Composer extends SelectorComposer<Div> implements IWizardStep {

   @Wire
   protected Combobox accountTypeSQLCombobox;

   @Wire
   protected Label SQLloginLabel;

   @Wire
   protected Textbox loginUsernameSQLTextBox;

   @Wire
   protected Textbox passwordSQLTextBox;

   @Wire
   protected Textbox loginUsernameWMITextBox;

   @Wire
   protected Textbox passwordWMITextBox;

   @Wire
   protected Button testCredentialsButton;

   private AddInstanceComposer.WizardData wizardData;

   /**
    * Holds every AccountType value; initialize binds it by name so the combobox can render the
    * choices.
    */
   public ListModelList<AddInstanceComposer.AccountType> accountTypeSQLModel = new BindingListModelList<>(
           AddInstanceComposer.AccountType.valuesAsList(), false);

   private AnnotateDataBinder binder;

   @Override
   public void doAfterCompose(Div comp) throws Exception {
      super.doAfterCompose(comp);

      binder = new AnnotateDataBinder(comp);
   }

   @Override
   public void initialize() {
      // The same WizardData object moves between steps through this execution attribute, and save
      // stores it back under the same key.
      wizardData = (AddInstanceComposer.WizardData) Executions.getCurrent().getAttribute("addInstanceWizardData");

      binder.bindBean("accountTypeSQLModel", accountTypeSQLModel);

      // loadAll fills the combobox from the bound model; onInitRenderLater then selects its first
      // entry.
      binder.loadAll();
   }

   @Override
   public void validate() {
      // Collects one exception per failing field, so both the login box and the password box are
      // marked in a single pass instead of stopping at the first error.
      List<WrongValueException> exs = new ArrayList<>();
      if (loginUsernameSQLTextBox.getValue() == null || loginUsernameSQLTextBox.getValue().trim().isEmpty()) {
         String msg;
         // The wording of the message follows the selected account type; this needs a selected
         // item, which onInitRenderLater supplies by selecting index 0.
         if(AddInstanceComposer.AccountType.WINDOWS_USER_ACCOUNT.equals(accountTypeSQLCombobox.getSelectedItem().getValue())) {
            msg = ELFunctions.getMessage("Labels.user-name-can-not-be-empty");
         }else{
            msg = ELFunctions.getMessage("Labels.login-name-can-not-be-empty");
         }
         exs.add(new WrongValueException(loginUsernameSQLTextBox, msg));
      }
      // A password of only whitespace, such as "   ", trims to "" and counts as empty.
      if (passwordSQLTextBox.getValue() == null || passwordSQLTextBox.getValue().trim().isEmpty()) {
         exs.add(new WrongValueException(passwordSQLTextBox, ELFunctions.getMessage("Labels.UI.password-can-not-be-empty")));
      }

      if (!exs.isEmpty()) {
         throw new WrongValuesException(exs.toArray(new WrongValueException[exs.size()]));
      }
   }

   @Override
   public void save() {
      // getDiscoveredInstance fills in plain passwords; the lines below overwrite them with
      // encrypted values before the instance is stored.
      DiscoveredInstance instance = getDiscoveredInstance();
      try {
         instance.setPassword(EncryptionHelper.quickEncrypt(passwordSQLTextBox.getValue()));
         instance.setWmiPassword(EncryptionHelper.quickEncrypt(passwordSQLTextBox.getValue()));
      } catch (final Exception e) {
         throw new RuntimeException(e);
      }

      wizardData.setDiscoveredInstance(instance);
      // The label of the chosen account type becomes the credentials text that the summary step
      // displays.
      wizardData.setSqlServerCredentialsSummary(accountTypeSQLCombobox.getSelectedItem().getLabel());

      Executions.getCurrent().setAttribute("addInstanceWizardData", wizardData);
   }

   @Listen("onChange = #accountTypeSQLCombobox")
   public void onChangeAccountTypeSQLCombobox(final Event evt) {
      if(AddInstanceComposer.AccountType.WINDOWS_USER_ACCOUNT.equals(accountTypeSQLCombobox.getSelectedItem().getValue())) {
         SQLloginLabel.setValue(ELFunctions.getMessage("Labels.UI.username"));
      }else{
         SQLloginLabel.setValue(ELFunctions.getMessage("Labels.UI.login"));
      }
   }

   @Listen("onInitRenderLater = #accountTypeSQLCombobox")
   public void onInitRenderLaterAccountTypeSQLCombobox(final Event evt) {
      // Selecting the first entry after render means validate, save and getDiscoveredInstance
      // always find a selected item to read.
      accountTypeSQLCombobox.setSelectedIndex(0);
   }

   @Listen("onClick = #testCredentialsButton")
   public void onClickTestCredentialsButton(final Event evt) {
      // validate throws WrongValuesException on blank fields, so the status window never opens
      // with incomplete input.
      validate();

      final DiscoveredInstance instance = getDiscoveredInstance();
      try {
         instance.setPassword(EncryptionHelper.quickEncrypt(passwordSQLTextBox.getValue()));
      } catch (final Exception e) {
         throw new RuntimeException(e);
      }

      Map<String, String> registrationStatusMap = new HashMap<>();
      // Instance names are kept as one semicolon-separated string; for example, "A;B;" splits into
      // "A" and "B".
      List<String> listOfInstanceNames = Arrays.asList(wizardData.getInstanceNames().split(";"));
      for (String instanceName: listOfInstanceNames) {
         // Blank pieces are skipped so that no empty row appears in the status window.
         if (!instanceName.trim().isEmpty()) {
            registrationStatusMap.put(instanceName, ELFunctions.getLabel("Labels.processing"));
         }
      }
      Map<String, Object> valueMap = RegistrationStatusWindowComposer.getSettingsMap(registrationStatusMap, "Labels.test-credentials", true, true, instance);

      Window registrationStatusWindow = (Window) Executions.createComponents("parts/dialogs/registrationStatusWindow.zul", null, valueMap);
      // doModal blocks until the window closes, so the attribute read below holds the user's final
      // selection.
      registrationStatusWindow.doModal();

      // The list is changed only when the window leaves a list behind. For example, the names
      // "A;B;" with the selection ["A"] become "B;", and each kept name gets a trailing semicolon.
      if (registrationStatusWindow.getAttribute("selectedServerNames") instanceof List) {
         List<String> selectedList = (List<String>) registrationStatusWindow.getAttribute("selectedServerNames");
         String setString = "";
         for (String tmp: listOfInstanceNames) {
            if (!tmp.isEmpty() && !selectedList.contains(tmp)) {
               setString += tmp + ";";
            }
         }
         wizardData.setInstanceNames(setString);
      }
   }

   private DiscoveredInstance getDiscoveredInstance() {
      final DiscoveredInstance discoveredInstance = new DiscoveredInstance();
      // The cast holds because the combobox model contains only AccountType values.
      discoveredInstance.setSecurityModel(((AddInstanceComposer.AccountType) accountTypeSQLCombobox.getSelectedItem().getValue()).getSecurityModel());
      discoveredInstance.setUserName(loginUsernameSQLTextBox.getValue());
      discoveredInstance.setPassword(passwordSQLTextBox.getValue());

      // The WMI user and password are copied from the SQL login fields.
      discoveredInstance.setWmiUser(loginUsernameSQLTextBox.getValue());
      discoveredInstance.setWmiPassword(passwordSQLTextBox.getValue());
      discoveredInstance.setInstanceName(wizardData.getInstanceNames());
      return discoveredInstance;
   }

   public void setLoginUsernameSQLTextBoxFocus(final Boolean focus) {
      this.loginUsernameSQLTextBox.setFocus(focus);
   }

   public void setLoginUsernameWMITextBoxFocus(final Boolean focus) {
      this.loginUsernameWMITextBox.setFocus(focus);
   }
}
