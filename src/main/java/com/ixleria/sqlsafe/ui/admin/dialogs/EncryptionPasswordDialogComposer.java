/*
 * Backs a password prompt that returns the entered value to its opener through the
 * creation-arguments map. doAfterCompose keeps a reference to that map. The OK handler writes the
 * text under the "password" key and closes the window. The close button detaches without writing
 * anything.
 */
package com.ixleria.sqlsafe.ui.admin.dialogs;

import java.util.HashMap;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Textbox;

public class EncryptionPasswordDialogComposer extends SelectorComposer<Component> {

    private static final long serialVersionUID = 1L;
    private static final String PASSWORD = "password";

    @Wire
    Textbox encryptionPasswordInput;

    /**
     * The same map object the caller passed to createComponents, so writing into it is how the
     * result reaches the opener; the cast requires the caller to have passed a HashMap.
     */
    HashMap<String, Object> args;
    protected String password;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        args = (HashMap<String, Object>) Executions.getCurrent().getArg();
    }

    @Listen("onClick = #encryptionPasswordCloseButton")
    public void close() {
        getSelf().detach();
    }

    @Listen("onClick = #encryptionPasswordOkButton")
    public void save() {
        // An empty input is stored as it is, with no check.
        password = encryptionPasswordInput.getValue();
        args.put(PASSWORD, password);
        getSelf().detach();
    }
}
