/*
 * Builds and drives the modal dialog for SMTP notification settings. show or showDialogbox creates
 * the window from the ZUL page, then doAfterCompose loads the stored EmailConfig from the
 * administration service and copies it into the wired controls. toggleAllComponents enables or
 * disables the controls to match the notifications checkbox. The check listeners keep dependent
 * controls in step: credentials follow the authentication box, and the Gmail preset fills in host,
 * port and security. The test and OK handlers first run validators that throw WrongValueException
 * on the first bad enabled field, then send a fresh EmailConfig built by getAllFields to the
 * service.
 */
package com.ixleria.sqlsafe.ui.admin.dialogs;

import com.ixleria.server.EmailHelper;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.data.admin.EmailConfig;
import com.ixleria.sqlsafe.data.admin.MailPriority;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class EmailNotificationSettingsDialog extends SelectorComposer<Component> {
	
	private static final long serialVersionUID = 1L;
	/**
	 * ZUL page whose root window gets this composer; both show methods load it.
	 */
	private static final String ZUL_FILE = "~./sqlsafe/parts/admin/dialogs/emailConfigurationDialog.zul";
	/**
	 * Argument key under which show passes the calling link; doAfterCompose reads it back from the
	 * execution arguments.
	 */
	public static final String NOTIFICATION_SETTINGS_LINK = "notification_settings_link";
	private static final String EMPTY_STRING = "";
	
	@Wire
	protected A dialogHelpLink;
	@Wire
	protected Checkbox enableSmtp;
	@Wire
	protected Textbox textSenderAddress;
	@Wire
	protected Textbox textReplyTo;
	@Wire
	protected Combobox priority;
	@Wire
	protected Checkbox checkboxGmailAsSMTP;
	@Wire
	protected A gmailWarning;
	@Wire
	protected Textbox textServerName;
	@Wire
	protected Intbox intServerPort;
	@Wire
	protected Checkbox checkboxUseSSL;
	@Wire
	protected Checkbox checkboxUseAuthentication;
	@Wire
	protected Textbox textUserName;
	@Wire
	protected Textbox textPassword;
	@Wire
	protected Textbox textRecipient;	
	@Wire
	protected Button testButton;
	@Wire
	protected Button okButton;
	@Wire
	protected Button cancelButton;
	
	/**
	 * Filled in doAfterCompose and used only to set the controls; if loading fails it stays null
	 * and the controls keep their ZUL defaults. Saving and testing build a new EmailConfig from
	 * the controls instead of changing this one.
	 */
	EmailConfig entity;
	private A notificationSettingsLink;
	
	/**
	 * Opens the dialog modally and passes the link as a creation argument, so the composer created
	 * for the page can pick it up in doAfterCompose.
	 */
	public void show(A configureNotificationSettingsLink) {
		Map<String, Object> args = new HashMap<>();
		args.put(NOTIFICATION_SETTINGS_LINK, configureNotificationSettingsLink);
		Window window = (Window) Executions.createComponents(ZUL_FILE, null, args);
		window.doHighlighted();
	}
	
	
	/**
	 * Same as show but with no creation arguments, so no link is stored.
	 */
	public void showDialogbox(){
		Window window = (Window) Executions.createComponents(ZUL_FILE, null, null);
			window.doHighlighted();	
	}
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The map handed to createComponents for this execution, read once here while composing.
        Map<String, Object> args = (Map<String, Object>) Executions.getCurrent().getArg();
        if (args.containsKey(NOTIFICATION_SETTINGS_LINK)) {
        	notificationSettingsLink = (A)args.get(NOTIFICATION_SETTINGS_LINK);	
        }
        dialogHelpLink.setHref("https://docs.product.example/x/N-gVBwI");
        // On a load failure an error box is shown and the method returns before any control is
        // filled or any enabled state is set.
        try {
			entity = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getEmailNotificationProperties();
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Errors.failed-to-load-email-configuration");
			return;
		}
        
        enableSmtp.setChecked(entity.isEnableNotifications());
        
        textSenderAddress.setValue(entity.getSenderAddress());
        textReplyTo.setValue(entity.getReplyAddress());
        Comboitem comboitem;
        // Fills the combo with every MailPriority constant in enum order, each labelled through
        // the resource bundle. The item whose int code equals the stored priority is selected; if
        // none matches, nothing is selected.
        for(MailPriority mailPriority : MailPriority.values()){
        	comboitem = priority.appendItem(ELFunctions.getLabel(mailPriority.getStringMailPriority()));
        	if(entity.getMailPriority()==mailPriority.getIntMailPriority()){
        		priority.setSelectedItem(comboitem);	
        	}
        }
        
        textServerName.setValue(entity.getServerAddress());
        intServerPort.setValue(entity.getServerPort());
        checkboxUseSSL.setChecked(entity.isUseSSL());
        checkboxUseAuthentication.setChecked(entity.isRequiresAuthentication());
        textUserName.setValue(entity.getUsername());
        textPassword.setValue(entity.getPassword());
        
        textRecipient.setValue(entity.getTestEmailRecipient());
        
        // Controls start disabled when notifications are off; enableSmtp itself is never disabled,
        // so the user can always switch them on.
        toggleAllComponents(!entity.isEnableNotifications());
        
    }
    
    @Listen("onCheck = #enableSmtp")
    public void enableNotificaations(){
    	toggleAllComponents(!enableSmtp.isChecked());
    	
    }

    /**
     * With true, every settings field and the test button are disabled and pending error markers
     * are cleared. The validators skip disabled fields, so clearing keeps the screen consistent
     * with what will be checked. With false, user name and password are enabled only if
     * authentication is checked; for example, enabling with authentication unchecked leaves both
     * disabled. gmailWarning, OK and Cancel are not touched.
     */
    private void toggleAllComponents(boolean isDisabled){
        textSenderAddress.setDisabled(isDisabled);
        textReplyTo.setDisabled(isDisabled);
        priority.setDisabled(isDisabled);
        
        checkboxGmailAsSMTP.setDisabled(isDisabled);
        
        textServerName.setDisabled(isDisabled);
        intServerPort.setDisabled(isDisabled);
        
        checkboxUseSSL.setDisabled(isDisabled);
        checkboxUseAuthentication.setDisabled(isDisabled);
        
        textRecipient.setDisabled(isDisabled);
        testButton.setDisabled(isDisabled);

        if (isDisabled){
        	textSenderAddress.clearErrorMessage();
        	textReplyTo.clearErrorMessage();
        	textServerName.clearErrorMessage();
        	intServerPort.clearErrorMessage();
        	textUserName.clearErrorMessage();
        	textPassword.clearErrorMessage();
        	textRecipient.clearErrorMessage();
        	
        	textUserName.setDisabled(isDisabled);
            textPassword.setDisabled(isDisabled);
        } else { 
        	if (checkboxUseAuthentication.isChecked()){
        		textUserName.setDisabled(isDisabled);
                textPassword.setDisabled(isDisabled);
        	} else {
        		textUserName.setDisabled(true);
                textPassword.setDisabled(true);
        	}
        }
    }
    	
    	
    /**
     * Checking fills in the host and port 587, forces SSL and authentication on, locks both and
     * enables the credentials. Unchecking blanks the host and sets the port to 0, but leaves SSL
     * and authentication at their current values and only unlocks them; user name and password
     * stay enabled.
     */
    @Listen("onCheck = #checkboxGmailAsSMTP")
    public void setGmailAsSMTP(){
    	if (checkboxGmailAsSMTP.isChecked()){
    		textServerName.setValue("smtp.gmail.com");
            intServerPort.setValue(587);
            checkboxUseSSL.setChecked(true);
            checkboxUseAuthentication.setChecked(true);
            checkboxUseSSL.setDisabled(true);
            checkboxUseAuthentication.setDisabled(true);
            textUserName.setDisabled(false);
            textPassword.setDisabled(false);
            
            gmailWarning.setVisible(true);
    	} else{
    		textServerName.setValue(EMPTY_STRING);
            // Port 0 is below validateSMTPServerPort's minimum of 1, so saving fails until a real
            // port is entered.
            intServerPort.setValue(0);
            checkboxUseSSL.setDisabled(false);
            checkboxUseAuthentication.setDisabled(false);
            
            gmailWarning.setVisible(false);
    	}	    	
    }
    
    @Listen("onCheck = #checkboxUseSSL")
    public void useSSL(){
    	// Acts only while the Gmail preset is on, and then resets the port to 587.
    	if(checkboxUseSSL.isChecked() & checkboxGmailAsSMTP.isChecked()){
    		intServerPort.setValue(587);
    	}
    }
    
    @Listen("onCheck = #checkboxUseAuthentication")
    public void serverRequiresAuthentication(){
    	// Unchecking disables the credentials, so validateUserName and validatePassword skip them
    	// on the next test or save.
    	if(checkboxUseAuthentication.isChecked()){
    		textUserName.setDisabled(false);
            textPassword.setDisabled(false);
    	} else{
    		textUserName.setDisabled(true);
    		textUserName.clearErrorMessage();
            textPassword.setDisabled(true);
    	}
    }
    
    @Listen("onClick = ixleria-cwf-button#testButton")
    public void sendTestEmail(){
    	String response = EMPTY_STRING;
    	try {
    		validateMainEmailInfo();
    		validateTestEmailRecipient();
    		
    		response = ServiceFactoryProducer.getServiceFactory().getAdministrationService().testEmailNotificationSettings(getAllFields());
    	    if (response.equals(EMPTY_STRING)){
    	    	WebUtil.showSuccessBox("Labels.test-email-sent");
    		} else {
    	    	WebUtil.showErrorBoxWithCustomMessage(response, "Errors.failed-to-send-test-email");
    	    }
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Messages.exception-occurred-sending-test-email");
		}
    }
    
    /**
     * Detaching the root window closes the dialog without saving anything.
     */
    @Listen("onClick = ixleria-cwf-button#cancelButton; onClick = a#closeLink")
    public void closeModal() {
        getSelf().detach();
    }
    
    /**
     * Validation runs outside the try, so a WrongValueException stops the save before any request
     * is made. The window closes only after a successful save; on a ServiceException it stays open
     * behind an error box.
     */
    @Listen("onClick = ixleria-cwf-button#okButton")
    public void sendSetting(){
    	validateMainEmailInfo();
    	try {
			ServiceFactoryProducer.getServiceFactory().getAdministrationService().postEmailNotificationProperties(getAllFields());
			getSelf().detach();
			
    	}catch (ServiceException e) {
    			WebUtil.showErrorBox(e, "Errors.failed-to-save-email-configuration");
    	}
    }

    /**
     * Reads every control, disabled ones included, so stored values survive while notifications
     * are off. The selected priority label is mapped back to its int code, and an empty port box
     * becomes 0.
     */
    private EmailConfig getAllFields(){
    	return new EmailConfig(
    		enableSmtp.isChecked(),
			textSenderAddress.getValue(),
			textReplyTo.getValue(),
			MailPriority.getIntMailPriority(priority.getValue()),
			textServerName.getValue(),
			intServerPort.getValue() == null ? 0 : intServerPort.getValue(),
			checkboxUseSSL.isChecked(),
			checkboxUseAuthentication.isChecked(),
			textUserName.getValue(),
			textPassword.getValue(),
			textRecipient.getValue());
    
    }

	/**
	 * Runs in field order and stops at the first invalid field. Each validator skips its field
	 * while it is disabled, so with notifications off nothing is checked.
	 */
	private void validateMainEmailInfo() {
		validateSenderAddress();
		validateReplyToAddress();
		validateSMTPServerAddress();
		validateSMTPServerPort();
		validateUserName();
		validatePassword();		
	}
	
	private void validateSenderAddress() {
		if (!textSenderAddress.isDisabled()) {
			if (isEmpty(textSenderAddress)) {
				throw new WrongValueException(textSenderAddress, ELFunctions.getMessage("Messages.email-no-sender-name"));
			}

			if (!EmailHelper.isValidEmailAddress(textSenderAddress.getValue())) {
				throw new WrongValueException(textSenderAddress, ELFunctions.getMessage("Messages.email-invalid-sender-name"));
			}
		}
	}
	
	private void validateReplyToAddress() {
		if (!textReplyTo.isDisabled()) {
			if (isEmpty(textReplyTo)) {
				throw new WrongValueException(textReplyTo, ELFunctions.getMessage("Messages.email-no-reply-to"));
			}
			if (!EmailHelper.isValidEmailAddress(textReplyTo.getValue())) {
				throw new WrongValueException(textReplyTo, ELFunctions.getMessage("Messages.email-invalid-reply-to"));
			}
		}
	}
	
	private void validateSMTPServerAddress() {
		if (!textServerName.isDisabled()) {
			if (isEmpty(textServerName)) {
				throw new WrongValueException(textServerName, ELFunctions.getMessage("Messages.email-no-server-name"));
			}
		}
	}
	
	/**
	 * Rejects an empty box and any value below 1, such as the 0 left after unchecking the Gmail
	 * preset.
	 */
	private void validateSMTPServerPort() {
		if (!intServerPort.isDisabled()) {
			if (intServerPort.getValue() == null || intServerPort.getValue().equals(EMPTY_STRING)) {
				throw new WrongValueException(intServerPort, ELFunctions.getMessage("Labels.sql-safe-admin.notification-no-smtp-server-port"));
			}
			if(intServerPort.getValue()<1){
				throw new WrongValueException(intServerPort, ELFunctions.getMessage("Labels.sql-safe-admin.notification-wrong-smtp-server-port"));
			}
		}
	}
	
	/**
	 * When authentication is on, the user name must itself be a valid email address.
	 */
	private void validateUserName() {
		if (!textUserName.isDisabled()) {
			if (isEmpty(textUserName)) {
				throw new WrongValueException(textUserName, ELFunctions.getMessage("Messages.email-no-username"));
			}
			if (!EmailHelper.isValidEmailAddress(textUserName.getValue())) {
				throw new WrongValueException(textUserName, ELFunctions.getMessage("Labels.sql-safe-admin.notification-enter-valid-email-address"));
			}
		}
	}
	
	private void validatePassword(){
		if (!textPassword.isDisabled()) {
			if (isEmpty(textPassword)) {
				throw new WrongValueException(textPassword, ELFunctions.getMessage("Messages.email-no-password"));
			}
		}
	}
	
	/**
	 * Called only from sendTestEmail; saving does not require a recipient.
	 */
	private void validateTestEmailRecipient() {
		if (!textRecipient.isDisabled()) {
			if (isEmpty(textRecipient)) {
				throw new WrongValueException(textRecipient, ELFunctions.getMessage("Messages.email-no-recipient"));
			}
			if (!EmailHelper.isValidEmailAddress(textRecipient.getValue())) {
				throw new WrongValueException(textRecipient, ELFunctions.getMessage("Messages.email-invalid-recipient"));
			}
	}
	}
	
	/**
	 * Null or whitespace-only text counts as empty; for example, "   " trims to "".
	 */
	private boolean isEmpty(Textbox textbox) {
		return (textbox.getValue() == null || textbox.getValue().trim().equals(EMPTY_STRING));
	}
}
