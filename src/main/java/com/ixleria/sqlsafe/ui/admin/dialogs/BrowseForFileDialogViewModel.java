package com.ixleria.sqlsafe.ui.admin.dialogs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.bind.annotation.Init;
import org.zkoss.zk.ui.Executions;

import com.ixleria.sqlsafe.data.FilesAndDirectoriesFacade;
import com.ixleria.sqlsafe.data.virtualDatabase.SafeTreeNode;
import com.ixleria.sqlsafe.exception.ServiceException;

/**
 * Dialog to choose one or several files, on the management service's computer
 * or on a registered instance's computer (with an account for a network path);
 * the chosen paths go to the listener. It browses as the folder dialog does
 * (whose init the binder calls only when the class asks for it).
 */
@Init(superclass = true)
public class BrowseForFileDialogViewModel extends BrowseForFolderDialogViewModel {

	public interface DialogListener extends BrowseForFolderDialogViewModel.DialogListener {
	}

	private static final String ZUL_URL = "~./sqlsafe/parts/dialogs/browseForFileDialog.zul";
	private static final String USER_NAME_ARG = "userName";
	private static final String PASSWORD_ARG = "encryptedPassword";
	private static final String SEARCH_PATTERN_FOR_FILES = "*";

	public static void show(DialogListener listener, boolean multiple) {
		open(ZUL_URL, listener, multiple, null, "", new HashMap<String, Object>());
	}

	public static void showForRemoteInstance(DialogListener listener, boolean multiple, int instanceId, String path) {
		showForRemoteInstance(listener, multiple, instanceId, path, null, null);
	}

	public static void showForRemoteInstance(DialogListener listener, boolean multiple, int instanceId, String path,
			String userName, String encryptedPassword) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put(USER_NAME_ARG, userName);
		args.put(PASSWORD_ARG, encryptedPassword);
		open(ZUL_URL, listener, multiple, instanceId, path, args);
	}

	/** The drives with their folders and files, here or on the instance's computer. */
	@Override
	protected List<SafeTreeNode> list(Integer instanceId) throws ServiceException {
		if (instanceId == null) {
			return FilesAndDirectoriesFacade.initializeFileList("");
		}
		String userName = (String) Executions.getCurrent().getArg().get(USER_NAME_ARG);
		return userName == null ? FilesAndDirectoriesFacade.initializeRemoteFileList(instanceId, "", SEARCH_PATTERN_FOR_FILES)
				: FilesAndDirectoriesFacade.initializeRemoteFileList(instanceId, "", SEARCH_PATTERN_FOR_FILES, userName,
						(String) Executions.getCurrent().getArg().get(PASSWORD_ARG));
	}

	@Override
	protected String getFailedToListKey() {
		return "Labels.sql-safe.browse.failed-to-list-files";
	}

	@Override
	protected boolean isChosen(SafeTreeNode node) {
		return !node.isFolder();
	}
}
