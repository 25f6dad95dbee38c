/*
 * Keeps a bar chart of databases by size current for the session by joining a session-wide event
 * queue and publishing an empty event to it every six minutes. Each empty event makes the listener
 * call drawChart, which presumably runs loadChartData to fill the chart model and tooltip list
 * from the dashboard service.
 */
package com.ixleria.sqlsafe.ui.dashboard;

import com.ixleria.sqlsafe.data.dashboard.BarChartEntity;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.util.DesktopCleanup;

public class DbBySizeComposer extends AbstractDatabaseComposer {

    private List<BarChartEntity> databasesList;
    /**
     * Static, so every instance of this composer schedules its task on this one timer thread.
     */
    private static Timer DBBySizeTimer = new Timer();
    /**
     * 360000 ms is 6 minutes, so the first refresh comes 6 minutes after construction and then
     * every 6 minutes.
     */
    private long timerDelay = 360000;
    private long timerPeriod = 360000;

    public DbBySizeComposer() throws Exception {
        // The "session" scope and create flag give one queue per session, shared with any other
        // composer looking up this name.
        EventQueue<Event> q = EventQueues.lookup("instance-properties-refresh-event-queue", "session", true);
        if (q != null) {
            q.subscribe(new EventListener<Event>() {
                @Override
                public void onEvent(Event arg) throws Exception {
                    if (arg.getData() != null) {
                        // not a timer event, don't do anything
                        return;
                    }
                    drawChart();
                }
            });
        }

        TimerTask autoRefreshInstanceDBSizeList = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Data is null so the listener treats this as a timer tick and redraws.
                    q.publish(new Event("instance-properties-refresh-event-queue", null, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        DBBySizeTimer.scheduleAtFixedRate(autoRefreshInstanceDBSizeList, timerDelay, timerPeriod);
        // Cancels only this task when the desktop goes away, leaving the shared timer running for
        // others.
        Executions.getCurrent().getDesktop().addListener((DesktopCleanup) desktop -> autoRefreshInstanceDBSizeList.cancel());
    }

    @Override
    protected void loadChartData() throws ServiceException {
        databasesList = ServiceFactoryProducer.getServiceFactory().getDashboardService().getTopXDbBySize();
        // Cleared after the fetch, so a ServiceException leaves the previous tooltips in place.
        tooltip.clear();
        if (databasesList != null) {
            for (BarChartEntity db : databasesList) {
                chartModel.setValue(db.getInstanceName(), db.getDatabaseName(), db.getValue());
                // Added in list order, so tooltip index i matches the i-th bar set above.
                tooltip.add(AbstractDatabaseComposer.getFormattedFullyQualifiedDatabaseName(db.getInstanceName(), db.getDatabaseName()));
            }
        }
    }
}
