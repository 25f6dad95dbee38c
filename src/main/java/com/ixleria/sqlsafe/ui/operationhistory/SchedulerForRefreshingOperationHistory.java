/*
 * Timer task that, on each run, publishes a bare onClick event to a session-scoped queue named
 * after the class; the queue is looked up, and created if absent, when the task is constructed.
 */
package com.ixleria.sqlsafe.ui.operationhistory;

import java.util.TimerTask;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.Events;

/**
 * Timer task for scheduling auto refresh of operation history
 * 
 */

public class SchedulerForRefreshingOperationHistory extends TimerTask {

    final EventQueue<Event> q = EventQueues.lookup("SchedulerForRefreshingOperationHistory", EventQueues.SESSION, true);
    
    @Override
    public void run() {
        try {
            q.publish(new Event(Events.ON_CLICK, null, null));
         } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
