/*
 * Checks the alert rules in two ways: grouping and ordering done by AllAlertsListComposer on
 * hand-built alerts, and alerts and chart data fetched over REST from a ServiceServer started once
 * for the whole class. Before each test State.reset restores the service's in-memory data, so
 * history rows added or alerts dismissed in one test do not reach the next. Requests go through
 * SQLSafeRestClient with the shared product, and the REST method name plus any argument forms the
 * path.
 */
package com.ixleria.sqlsafe.ui.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixleria.cwf.model.Product;
import com.ixleria.sqlsafe.ServiceServer;
import com.ixleria.sqlsafe.data.dashboard.BarChartEntity;
import com.ixleria.sqlsafe.data.dashboard.alerts.Alert;
import com.ixleria.sqlsafe.data.dashboard.alerts.AlertMetrics;
import com.ixleria.sqlsafe.service.rest.SQLSafeRestClient;
import com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods;
import com.ixleria.sqlsafe.ui.dashboard.alerts.AllAlertsListComposer;
import com.ixleria.sqlsafe.ui.dashboard.alerts.BaseActionItemsListComposer.ActionItem;

import managementservice.State;

/** The alert grouping and severity rules, and the alerts and chart data the management service computes. */
public class DashboardRulesTest {

	private static ServiceServer service;
	private static Product product;

	@BeforeAll
	public static void start() throws Exception {
		service = new ServiceServer();
		product = service.product;
	}

	@AfterAll
	public static void stop() throws Exception {
		service.stop();
	}

	@BeforeEach
	public void reset() {
		State.reset();
	}

	private static <T> T call(String path, TypeReference<T> type) throws Exception {
		// Both null arguments are passed as they stand; the answer is read into the type that the
		// TypeReference names.
		return SQLSafeRestClient.getInstance().postProductRestResponseCore(product, null, path, null, type);
	}

	private static List<Alert> alerts() throws Exception {
		return call(SQLSafeRestMethods.GET_ALERTS.getMethodName(), new TypeReference<List<Alert>>() {});
	}

	/**
	 * Only the metric id and the database name are set, which is all the grouping test below uses.
	 */
	private static Alert alert(AlertMetrics metric, String databaseName) {
		Alert alert = new Alert();
		alert.setAlertType(metric.getMetricId());
		alert.setDatabaseName(databaseName);
		return alert;
	}

	@Test
	public void groupsTheAlertsByMetricAndPutsTheMostSevereFirst() {
		List<ActionItem<Alert>> items = AllAlertsListComposer.generateActionItemsFromAlert(List.of(
				alert(AlertMetrics.DATABASES_NEVER_BACKED_UP, "CRM"), alert(AlertMetrics.BACKUP_AGENT_UPGRADE_NEEDED, null),
				alert(AlertMetrics.DATABASES_NEVER_BACKED_UP, "Orders_Test"), alert(AlertMetrics.BACKUPS_FAILED, "Sales")));

		// Four alerts become three items because the two never-backed-up alerts merge into one
		// group; worked case: failed backup (3), never backed up with CRM and Orders_Test (2),
		// agent upgrade (1), highest severity first.
		assertEquals(List.of(3, 2, 1), items.stream().map(ActionItem::getSeverity).collect(Collectors.toList()));
		// A group of one names its database in the title, while the group of two below gives a
		// count instead.
		assertEquals("Last backup operation for database Sales failed.", items.get(0).getTitle());
		assertEquals(2, items.get(1).getObjectCount());
		assertEquals("2 databases never backed up.", items.get(1).getTitle());
		assertEquals(AlertMetrics.DATABASES_NEVER_BACKED_UP.getMetricId(), items.get(1).getAlertType());
	}

	@Test
	public void raisesAlertsFromTheStateAndDropsThemWhenTheyNoLongerHoldOrAreDismissed() throws Exception {
		List<Alert> alerts = alerts();
		// Each alert's severity must equal the level of its own metric.
		assertTrue(alerts.stream().allMatch(alert -> alert.getSeverity() == alert.getMetric().getSeverityLevel()));
		assertTrue(alerts.stream().anyMatch(alert -> alert.getMetric() == AlertMetrics.DATABASES_NEVER_BACKED_UP && "CRM".equals(alert.getDatabaseName())));
		assertTrue(alerts.stream().anyMatch(alert -> alert.getMetric() == AlertMetrics.BACKUPS_FAILED && "Sales".equals(alert.getDatabaseName())));
		assertTrue(alerts.stream().anyMatch(alert -> alert.getMetric() == AlertMetrics.BACKUP_AGENT_UPGRADE_NEEDED && "SQLPROD02".equals(alert.getServerName())));

		// The history is changed while holding State.LOCK, the lock that guards the shared state
		// the service reads.
		synchronized (State.LOCK) {
			// deepCopy leaves the first history entry untouched; the copy gets a new ActionId and
			// points at CRM on SQLPROD02\SALES, so CRM now has a backup record and its
			// never-backed-up alert must stop being raised.
			ObjectNode backup = State.get().operationHistory.get(0).deepCopy();
			backup.put("ActionId", 5000).put("DatabaseId", 8).put("Database", "CRM").put("Instance", "SQLPROD02\\SALES");
			State.get().operationHistory.add(backup);
		}
		assertFalse(alerts().stream().anyMatch(alert -> "CRM".equals(alert.getDatabaseName())));

		Alert failed = alerts().stream().filter(alert -> alert.getMetric() == AlertMetrics.BACKUPS_FAILED).findFirst().get();
		// The alert's id is appended to the method name to form the request path; the answer's
		// content is not used.
		call(SQLSafeRestMethods.DISMISS_ALERT.getMethodName() + failed.getId(), new TypeReference<Object>() {});
		assertFalse(alerts().contains(failed));
		// Dismissing by metric id removes every never-backed-up alert at once.
		call(SQLSafeRestMethods.DISMISS_ALERTS_GROUP.getMethodName() + AlertMetrics.DATABASES_NEVER_BACKED_UP.getMetricId(), new TypeReference<Object>() {});
		assertFalse(alerts().stream().anyMatch(alert -> alert.getMetric() == AlertMetrics.DATABASES_NEVER_BACKED_UP));
	}

	@Test
	public void chartsTheTenBiggestDatabasesAndTheLongestBackups() throws Exception {
		List<BarChartEntity> biggest = call(SQLSafeRestMethods.GET_TOP_X_DATABASE_BY_SIZE.getMethodName(), new TypeReference<List<BarChartEntity>>() {});
		// The size chart holds ten databases with Sales first at 5120.0, and the loop checks that
		// no value is larger than the one before it.
		assertEquals(10, biggest.size());
		assertEquals("Sales", biggest.get(0).getDatabaseName());
		assertEquals(5120.0, biggest.get(0).getValue());
		for (int i = 1; i < biggest.size(); i++) {
			assertTrue(biggest.get(i - 1).getValue() >= biggest.get(i).getValue());
		}
		List<BarChartEntity> longest = call(SQLSafeRestMethods.GET_LONGEST_RUNNING_BACKUPS_BY_SIZE.getMethodName(), new TypeReference<List<BarChartEntity>>() {});
		// The duration chart holds exactly these three databases in this order, with Sales first
		// at 552.0.
		assertEquals(List.of("Sales", "Orders", "Inventory"), longest.stream().map(BarChartEntity::getDatabaseName).collect(Collectors.toList()));
		assertEquals(552.0, longest.get(0).getValue());
	}
}
