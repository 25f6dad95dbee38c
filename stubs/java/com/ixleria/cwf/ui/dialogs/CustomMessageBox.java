package com.ixleria.cwf.ui.dialogs;

/**
 * Stand-in for the Ixleria Dashboard host's CustomMessageBox: the answers of its dialogs, as named in the
 * "buttonList" of /dialogs/confirmationDialog.zul.
 */
public class CustomMessageBox {
	public enum UserResponse {
		OK, YES, NO, CANCEL
	}
}
