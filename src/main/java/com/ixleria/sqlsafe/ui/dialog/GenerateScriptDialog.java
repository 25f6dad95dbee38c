/*
 * Modal dialog that shows the scripts held in a ScriptStorage model in two textboxes and lets the
 * user download either one as a text file. doAfterCompose reads the model from the execution
 * arguments, binds it under the same name with an annotation data binder, and loads it into the
 * components; the click listeners then read the textboxes.
 */
package com.ixleria.sqlsafe.ui.dialog;

import com.ixleria.sqlsafe.data.dialogs.backup.ScriptStorage;

import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class GenerateScriptDialog extends ModalDialogTemplate {

	public static final long serialVersionUID = 1L;

	public static final String ZUL = "~./sqlsafe/parts/dialogs/generateScriptDialog.zul";
	public static final String SCRIPT_STORAGE_MODEL = "scriptStorageModel";

	private AnnotateDataBinder binder = null;

	private ScriptStorage scriptStorageModel;

	@Wire
	Textbox tbCliScript;

    @Wire
	Textbox tbTsqlScript;
	
	@Override
	public void doAfterCompose(Window comp) throws Exception {
		super.doAfterCompose(comp);

		this.dialogHelpLink
				.setHref("http://wiki.vendor.example/display/SQLSAFE/Generating+scripts+for+backup+and+restore+operations");

		Execution execution = Executions.getCurrent();
		// The opener must pass the model under SCRIPT_STORAGE_MODEL, which is also the bean name
		// the page's binding annotations resolve.
		this.scriptStorageModel = (ScriptStorage) execution.getArg().get(SCRIPT_STORAGE_MODEL);

		this.binder = new AnnotateDataBinder(comp);
		this.binder.bindBean(SCRIPT_STORAGE_MODEL, this.scriptStorageModel);
		// loadAll follows bindBean so the textboxes are filled before any save button can be
		// clicked.
		this.binder.loadAll();
	}

	@Listen("onClick = #closeDialogButton")
	public void closeDialog(Event event) {
		getSelf().detach();
	}

	
	@Listen("onClick = #saveCliScriptBtn")
	public void saveCliScript(Event event) {		
		// Downloads the textbox's current value, including user edits, encoded with the platform
		// default charset.
		Filedownload.save(this.tbCliScript.getValue().getBytes(), "text/plain", "cliScript.txt");
	}

	@Listen("onClick = #saveTsqlScriptBtn")
	public void saveTsqlScriptt(Event event) {		
		Filedownload.save(this.tbTsqlScript.getValue().getBytes(), "text/plain", "tsqlScript.txt");
	}

}
