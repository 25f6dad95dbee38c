/*
 * Lets the user pick folders in a modal window. The static show methods pass the listener, the
 * multiple flag, an optional instance id and a start path as arguments to the view, and the binder
 * hands them to init. init lists the drives and folders, builds the tree model and opens the tree
 * down to the start path. Subclasses change what is listed, the error label and which selected
 * nodes count as chosen; ok closes the window and then sends the chosen paths to the listener.
 */
package com.ixleria.sqlsafe.ui.admin.dialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.Init;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Window;

import com.ixleria.sqlsafe.data.FilesAndDirectoriesFacade;
import com.ixleria.sqlsafe.data.virtualDatabase.SafeTreeModel;
import com.ixleria.sqlsafe.data.virtualDatabase.SafeTreeNode;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.utils.WebUtil;

/**
 * Dialog to choose one or several folders, on the management service's computer
 * or on a registered instance's computer; the chosen paths go to the listener.
 * The listing starts at the drives; a given path is opened and selected.
 */
public class BrowseForFolderDialogViewModel {

	public interface DialogListener {
		void onBrowseOk(List<String> paths);
	}

	private static final String ZUL_URL = "~./sqlsafe/parts/dialogs/browseForFolderDialog.zul";
	/**
	 * These argument names must match the ExecutionArgParam names in init, since that is how the
	 * values reach the view model.
	 */
	private static final String LISTENER_ARG = "listener";
	private static final String MULTIPLE_ARG = "multiple";
	private static final String INSTANCE_ID_ARG = "instanceId";
	private static final String PATH_ARG = "path";

	private DialogListener listener;
	/**
	 * Stays null when the listing fails in init; ok then sends nothing.
	 */
	private SafeTreeModel treeModel;

	public static void show(DialogListener listener, boolean multiple) {
		show(listener, multiple, "");
	}

	public static void show(DialogListener listener, boolean multiple, String path) {
		open(listener, multiple, null, path);
	}

	public static void showForRemoteInstance(DialogListener listener, boolean multiple, int instanceId, String path) {
		open(listener, multiple, instanceId, path);
	}

	private static void open(DialogListener listener, boolean multiple, Integer instanceId, String path) {
		open(ZUL_URL, listener, multiple, instanceId, path, new HashMap<String, Object>());
	}

	/** Opens a browse dialog's view with the arguments its view model reads, plus the given ones. */
	protected static void open(String zulUrl, DialogListener listener, boolean multiple, Integer instanceId, String path,
			Map<String, Object> args) {
		// The given map is changed in place, so a subclass's extra arguments travel with these
		// four; an extra argument under one of these names would be replaced.
		args.put(LISTENER_ARG, listener);
		args.put(MULTIPLE_ARG, multiple);
		args.put(INSTANCE_ID_ARG, instanceId);
		args.put(PATH_ARG, path);
		((Window) Executions.createComponents(zulUrl, null, args)).doModal();
	}

	@Init
	public void init(@ExecutionArgParam(LISTENER_ARG) DialogListener listener, @ExecutionArgParam(MULTIPLE_ARG) boolean multiple,
			@ExecutionArgParam(INSTANCE_ID_ARG) Integer instanceId, @ExecutionArgParam(PATH_ARG) String path) {
		this.listener = listener;
		try {
			treeModel = new SafeTreeModel(new SafeTreeNode(list(instanceId)), multiple);
			if (path != null && !path.isEmpty()) {
				// The trailing backslash is removed so that a path such as C:\Data\ matches a node
				// whose path is C:\Data.
				openAndSelect(treeModel.getRoot(), trimSeparator(path));
			}
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, getFailedToListKey());
		}
	}

	/** The drives and their folders, here or on the instance's computer. */
	protected List<SafeTreeNode> list(Integer instanceId) throws ServiceException {
		// A null instance id lists this computer; otherwise the instance's computer is listed with
		// the folder search pattern.
		return instanceId == null ? FilesAndDirectoriesFacade.initializeDirectoryList("")
				: FilesAndDirectoriesFacade.initializeRemoteFileList(instanceId, "", FilesAndDirectoriesFacade.SEARCH_PATTERN_FOR_FOLDERS);
	}

	protected String getFailedToListKey() {
		return "Labels.sql-safe.browse.failed-to-list-folders";
	}

	/** Whether a selected node's path goes to the listener. */
	protected boolean isChosen(SafeTreeNode node) {
		return true;
	}

	/** Opens the folders down to path and selects it, when the listing holds it. */
	private boolean openAndSelect(SafeTreeNode parent, String path) {
		for (int i = 0; i < treeModel.getChildCount(parent); i++) {
			SafeTreeNode node = treeModel.getChild(parent, i);
			String nodePath = trimSeparator(node.getPath());
			if (nodePath.equalsIgnoreCase(path)) {
				treeModel.addToSelection(node);
				return true;
			}
			// The backslash after the node path keeps C:\Data from counting as an ancestor of
			// C:\Database. A node is opened only after the recursion finds the target, so only the
			// folders on the way to it are opened: for C:\Data\Logs, Data is opened first, then
			// the node above it.
			if (path.toLowerCase().startsWith(nodePath.toLowerCase() + "\\") && openAndSelect(node, path)) {
				treeModel.addOpenObject(node);
				return true;
			}
		}
		return false;
	}

	private static String trimSeparator(String path) {
		return path.endsWith("\\") ? path.substring(0, path.length() - 1) : path;
	}

	public SafeTreeModel getTreeModel() {
		return treeModel;
	}

	@Command
	public void ok(@ContextParam(ContextType.VIEW) Component view) {
		List<String> paths = new ArrayList<String>();
		if (treeModel != null) {
			for (SafeTreeNode node : treeModel.getSelection()) {
				if (isChosen(node)) {
					paths.add(node.getPath());
				}
			}
		}
		// The window is closed before the listener runs, and the listener is not called when no
		// selected node is chosen.
		view.detach();
		if (!paths.isEmpty()) {
			listener.onBrowseOk(paths);
		}
	}

	@Command
	public void cancel(@ContextParam(ContextType.VIEW) Component view) {
		// Cancelling never calls the listener.
		view.detach();
	}
}
