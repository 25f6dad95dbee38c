package com.ixleria.cwf.ui.dialogs;

import java.util.List;
import java.util.Locale;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Window;

/**
 * Stand-in for the Ixleria Dashboard host's confirmation dialog (/dialogs/confirmationDialog.zul): one button per
 * CustomMessageBox.UserResponse of argument "buttonList"; a click stores the answer in window attribute
 * "userResponse" and closes the window.
 */
public class ConfirmationDialogComposer extends SelectorComposer<Window> {
	private static final long serialVersionUID = 1L;

	@Wire
	private Div buttons;

	@Override
	public void doAfterCompose(final Window window) throws Exception {
		super.doAfterCompose(window);
		List<?> responses = (List<?>) Executions.getCurrent().getArg().get("buttonList");
		if (responses == null) {
			return;
		}
		for (Object response : responses) {
			final CustomMessageBox.UserResponse answer = (CustomMessageBox.UserResponse) response;
			String name = answer.name();
			Button button = new Button(name.length() <= 2 ? name : name.charAt(0) + name.substring(1).toLowerCase(Locale.ROOT));
			button.setId(name.toLowerCase(Locale.ROOT) + "Button");
			button.addEventListener("onClick", event -> {
				window.setAttribute("userResponse", answer);
				window.detach();
			});
			buttons.appendChild(button);
		}
	}
}
