package com.ixleria.sqlsafe.ui.dialog.restore;

import static com.ixleria.sqlsafe.ui.dialog.restore.RestoreWizardPageIT.click;
import static com.ixleria.sqlsafe.ui.dialog.restore.RestoreWizardPageIT.history;
import static com.ixleria.sqlsafe.ui.dialog.restore.RestoreWizardPageIT.historyLongerThan;
import static com.ixleria.sqlsafe.ui.dialog.restore.RestoreWizardPageIT.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixleria.sqlsafe.ConsoleServer;

/**
 * The object-level restore wizard opened from the instances page: the repository's Sales backup of 10 March is mounted
 * as a virtual database on SQLPROD01, whose objects (tables dbo.Customers and dbo.Orders, a view, a procedure) are
 * restored into SQLTEST01.
 */
public class OlrWizardPageIT {

	/** Ticks or unticks a node of the objects tree. */
	private static void tick(String node) throws Exception {
		click("//tr[contains(@class,'z-treerow')][.//*[contains(text(),'" + node + "')]]//*[contains(@class,'z-treerow-checkbox')]");
	}

	private static Integer ticked() {
		return ConsoleServer.driver().findElements(By.xpath("//tr[contains(@class,'z-treerow-selected')]")).size();
	}

	/** The newest history entry of the wizard's mount of Sales, or null. */
	private static JsonNode newestMount() throws Exception {
		for (JsonNode entry : history()) {
			if ("SalesVirtualDatabaseForRestore".equals(entry.path("Database").asText())) {
				return entry;
			}
		}
		return null;
	}

	/** Opens the wizard for SQLTEST01, chooses Sales' full backup of 10 March and mounts it; stops on the objects. */
	private static WebDriver wizardOnObjects() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/instances");
		click("//button[text()='Object Level Recovery']");
		click("//button[text()='OK']");
		// the mount disconnects users, on 4 threads
		click("//label[text()='Disconnect users from the databases before the restore']");
		((JavascriptExecutor) page).executeScript("zk.$('$threadsCountCombobox').$n('btn').click()");
		click("//*[contains(@class,'z-comboitem')][.//*[text()='4']]");
		click("//*[contains(@class,'z-combobox')][.//input]//*[contains(@class,'z-combobox-button')]");
		click("//*[contains(@class,'z-comboitem')][.//*[text()='SQLTEST01']]");
		click("//button[text()='Next']");
		click("//tr[contains(@class,'z-listitem')][.//*[contains(text(),'Sales')]]");
		click("//button[text()='Next']");
		click("//tr[contains(@class,'z-listitem')][.//*[text()='Mar 10, 2025, 1:00:00 AM']]");
		click("//button[text()='Next']");
		shown("//input[@placeholder='DOMAIN\\user']").sendKeys("CORP\\restorer");
		shown("//input[@type='password']").sendKeys("secret");
		click("//button[text()='OK']");
		shown("//input[@id='" + ((JavascriptExecutor) page).executeScript("return zk.$('$temporaryLocationTextbox').uuid") + "']")
				.sendKeys("D:\\OLRTemp" + Keys.TAB);
		ConsoleServer.settle();
		click("//button[text()='Next']");
		shown("//tr[contains(@class,'z-treerow')][.//*[contains(text(),'SalesOLR')]]");
		// open every node of the objects tree
		for (String node : new String[] {"SalesOLR", "Table", "View", "Stored Procedure"}) {
			click("//tr[contains(@class,'z-treerow')][.//*[contains(text(),'" + node + "')]]//*[contains(@class,'z-tree-close')]");
		}
		shown("//tr[contains(@class,'z-treerow')][.//*[contains(text(),'dbo.Customers')]]");
		return page;
	}

	@Test
	public void restoresTwoTablesIntoANewDatabase() throws Exception {
		WebDriver page = wizardOnObjects();
		// a database ticks all its object types and objects, and unticks them again; a type ticks its objects
		tick("SalesOLR");
		assertEquals(8, ConsoleServer.until(OlrWizardPageIT::ticked, ticked -> ticked == 8));
		tick("SalesOLR");
		assertEquals(0, ConsoleServer.until(OlrWizardPageIT::ticked, ticked -> ticked == 0));
		tick("Table");
		assertEquals(3, ConsoleServer.until(OlrWizardPageIT::ticked, ticked -> ticked == 3));
		WebElement restoreAs = shown("//input[@id='" + ((JavascriptExecutor) page).executeScript("return zk.$('$restoreAsTextbox').uuid") + "']");
		restoreAs.clear();
		restoreAs.sendKeys("Sales_Recovered" + Keys.TAB);
		ConsoleServer.settle();
		click("//button[text()='Next']");
		int before = history().size();
		click("//button[text()='Finish']");

		JsonNode newest = historyLongerThan(before).get(0);
		assertEquals(4, newestMount().path("Threads").asInt());
		assertEquals("7", newest.path("Operation").asText());
		assertEquals("Sales_Recovered", newest.path("Database").asText());
		assertEquals("SQLTEST01", newest.path("Instance").asText());
		String result = newest.path("ResultText").asText();
		assertTrue(result.startsWith("Object level restore of 2 object(s) from Sales into Sales_Recovered completed successfully")
				&& result.contains("dbo.Customers") && result.contains("dbo.Orders") && !result.contains("vw_"), result);
	}

	@Test
	public void closingTheWizardCancelsTheVirtualRestore() throws Exception {
		wizardOnObjects();
		// No leaves the wizard and its mounted backup as they were
		click("//button[text()='Cancel']");
		click("//button[text()='No']");
		shown("//tr[contains(@class,'z-treerow')][.//*[contains(text(),'dbo.Customers')]]");
		for (JsonNode entry : history()) {
			assertTrue(!"SalesVirtualDatabaseForRestore".equals(entry.path("Database").asText()) || !"4".equals(entry.path("Status").asText()));
		}
		click("//button[text()='Cancel']");
		click("//button[text()='Yes']");
		JsonNode mount = ConsoleServer.until(() -> {
			try {
				return newestMount();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, entry -> entry != null && "4".equals(entry.path("Status").asText()));
		assertEquals("4", mount.path("Status").asText(), String.valueOf(mount));
		assertTrue(mount.path("ResultText").asText().contains("was dropped"), mount.toString());
		// the wizard closes once the box is answered
		assertTrue(ConsoleServer.until(() -> ConsoleServer.driver().findElements(By.xpath("//tr[contains(@class,'z-treerow')]")).isEmpty(),
				closed -> closed));
	}
}
