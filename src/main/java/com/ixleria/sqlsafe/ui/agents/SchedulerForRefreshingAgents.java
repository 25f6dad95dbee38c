/*
 * A TimerTask that publishes an onClick event to a session-scoped queue named
 * SchedulerForRefreshingAgents each time it runs, so subscribers can refresh the agents list.
 */
package com.ixleria.sqlsafe.ui.agents;

import java.util.TimerTask;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;

/**
 * Task to refresh SQL agents list
 *
 */

public class SchedulerForRefreshingAgents extends TimerTask {
	final EventQueue<Event> queue = EventQueues.lookup("SchedulerForRefreshingAgents",
			EventQueues.SESSION, true);

	public SchedulerForRefreshingAgents() {
		
	}

	@Override
	public void run() {
		try {						
			queue.publish(new Event("onClick", null, null));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
