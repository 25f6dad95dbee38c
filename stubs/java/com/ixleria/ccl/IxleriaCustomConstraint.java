package com.ixleria.ccl;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Constraint;
import org.zkoss.zul.CustomConstraint;

/**
 * Stand-in for the Ixleria Dashboard host's IxleriaCustomConstraint: sets no rule of its own; it shows an error
 * at the component the caller names (showCustomError), or clears it when the error is null.
 */
public class IxleriaCustomConstraint implements Constraint, CustomConstraint {
	@Override
	public void validate(Component comp, Object value) throws WrongValueException {
	}

	@Override
	public void showCustomError(Component target, WrongValueException ex) {
		if (ex == null) {
			Clients.clearWrongValue(target);
		} else {
			Clients.wrongValue(target, ex.getMessage());
		}
	}
}
