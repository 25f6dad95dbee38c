package com.ixleria.common;

import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Executions;

/**
 * Stand-in for the Ixleria Dashboard host's UIWorkerThread: base class of the console's background work
 * (a thread the console starts). The work reports back to its desktop through
 * Executions.schedule, so the desktop's server push is turned on when a unit is made.
 */
public abstract class UIWorkerThread extends Thread {

	protected UIWorkerThread() {
		Desktop desktop = Executions.getCurrent() == null ? null : Executions.getCurrent().getDesktop();
		if (desktop != null && !desktop.isServerPushEnabled()) {
			desktop.enableServerPush(true);
		}
	}
}
