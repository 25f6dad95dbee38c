package com.ixleria.sqlsafe.ui.dialog;

import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.A;
import org.zkoss.zul.Window;

/**
 * Base of the composers of the small modal dialogs (generated scripts, network resiliency, TSM connection settings,
 * encryption password): the dialog's window with its help link, an A with id "dialogHelpLink" that each dialog points
 * at its help page.
 */
public abstract class ModalDialogTemplate extends SelectorComposer<Window> {

	public static final long serialVersionUID = 1L;

	@Wire
	protected A dialogHelpLink;
}
