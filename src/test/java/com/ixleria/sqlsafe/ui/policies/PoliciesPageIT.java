/*
 * Drives the console's policies page in a browser through Selenium and checks its grid, Actions
 * menu, confirmation dialogs and task list against what the management service holds. The helpers
 * find ZK components by id through the page's jq, find a policy's grid row by its name, tick its
 * checkbox and walk the Actions menu, and each click is followed by settle so that the next read
 * sees ZK's answer. The tests run in the order their @Order values set and build on one another's
 * state: test 3 re-enables the policy that test 4 runs, and test 6 expects the restore filter to
 * list nothing once its policy is deleted. Operation history is read straight from the service's
 * REST method, so run counts do not depend on the page.
 */
package com.ixleria.sqlsafe.ui.policies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

import com.ixleria.sqlsafe.ConsoleServer;
import com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods;

/** The policies page: listing, selecting, disabling, enabling, running and deleting the management service's policies. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class PoliciesPageIT {

	/** Lets the browser send the request of the last click, then waits until ZK has answered it. */
	private static void settle() throws InterruptedException {
		// The pause gives the browser time to send the click's request; settling at once could
		// return before that request exists.
		Thread.sleep(300);
		ConsoleServer.settle();
	}

	/** The DOM element of the component with the id (ZK's $id selector). */
	private static WebElement component(WebDriver page, String id) {
		// ZK's client selector "$id" matches a component id, and [0] takes its first DOM node; the
		// script gives null when no component matches.
		return (WebElement) ((JavascriptExecutor) page).executeScript("return jq('$" + id + "')[0];");
	}

	/**
	 * The policy name is the third z-label of each row (index 2); the status is label 0 and the
	 * last operation label 5, as cell's callers use them.
	 */
	private static List<String> policyNames(WebDriver page) {
		return component(page, "entitiesGrid").findElements(By.cssSelector(".z-row")).stream()
				.map(row -> row.findElements(By.cssSelector(".z-label")).get(2).getText())
				.collect(Collectors.toList());
	}

	private static WebElement row(WebDriver page, String policyName) {
		// The name must be a span's whole text, so "Hourly log backup Sales" does not match the
		// row of "Hourly log backup Sales 2"; findElement throws when no row matches.
		return component(page, "entitiesGrid").findElement(By.xpath(".//tr[contains(@class,'z-row')][.//span[text()='" + policyName + "']]"));
	}

	private static String cell(WebDriver page, String policyName, int label) {
		return row(page, policyName).findElements(By.cssSelector(".z-label")).get(label).getText();
	}

	private static void tick(WebDriver page, String policyName) throws InterruptedException {
		// Clicking toggles this row's checkbox, so a second tick adds to the selection rather than
		// replacing it, as test 2 relies on.
		row(page, policyName).findElement(By.cssSelector("input[type='checkbox']")).click();
		settle();
	}

	private static WebElement menu(WebDriver page, String label) {
		return page.findElement(By.xpath("//li[contains(@class,'z-menu')][a/span[text()='" + label + "']]"));
	}

	private static WebElement menuItem(WebDriver page, String label) {
		return page.findElement(By.xpath("//li[contains(@class,'z-menuitem')][a/span[text()='" + label + "']]"));
	}

	private static boolean disabled(WebElement menuOrItem) {
		// A menu or item counts as disabled when its li class contains "disabled" or its anchor
		// carries a disabled attribute; getAttribute gives null when that attribute is absent.
		return menuOrItem.getAttribute("class").contains("disabled") || menuOrItem.findElement(By.tagName("a")).getAttribute("disabled") != null;
	}

	/** Opens the Actions menu and clicks the item, through the submenus named before it. */
	private static void act(String... labels) throws InterruptedException {
		// Every label but the last opens a submenu (z-menu) and the last is clicked as an item, so
		// act("Run Now", "Full Backup") clicks the Run Now menu, then its Full Backup item; with
		// no labels the menu is only opened, so that item states can be read.
		ConsoleServer.waitFor(By.xpath("//li[contains(@class,'z-menu')]/a[span[text()='Actions']]")).click();
		for (int i = 0; i < labels.length; i++) {
			String kind = i < labels.length - 1 ? "z-menu" : "z-menuitem";
			ConsoleServer.waitFor(By.xpath("//li[contains(@class,'" + kind + "')]/a[span[text()='" + labels[i] + "']]")).click();
		}
		settle();
	}

	private static void clickButton(String label) throws InterruptedException {
		ConsoleServer.waitFor(By.xpath("//button[text()='" + label + "']")).click();
		settle();
	}

	/** The operation-history entries the management service holds, as JSON text. */
	private static String history() throws Exception {
		// Posts an empty JSON object and returns the body unparsed; callers count a policy's
		// entries by splitting on its JSON key.
		HttpRequest request = HttpRequest.newBuilder(URI.create(ConsoleServer.url("/managementservice" + SQLSafeRestMethods.GET_HISTORY.getMethodName())))
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{}")).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	@Order(1)
	public void listsThePoliciesAndPresetsTheTypeFilter() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/policies");
		assertTrue(policyNames(page).containsAll(List.of("Nightly full backup", "Hourly log backup Sales", "Refresh Sales_Dev",
				"Ship Orders to test")), policyNames(page).toString());

		// The filter parameter presets the type filter; with logshipping only the shipping policy
		// may be listed.
		page = ConsoleServer.open("/sqlsafe/1/policies?filter=logshipping");
		assertEquals(List.of("Ship Orders to test"), policyNames(page));
	}

	@Test
	@Order(2)
	public void enablesTheActionsThatTheSelectionAllows() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/policies?filter=backup");
		// With no row ticked, the whole Actions menu is disabled.
		assertTrue(disabled(menu(page, "Actions")));

		tick(page, "Nightly full backup");
		act();
		for (String item : List.of("Edit", "Copy", "Properties", "Delete", "Disable", "Enable")) {
			assertFalse(disabled(menuItem(page, item)), item);
		}
		assertTrue(menu(page, "Run Now").isDisplayed());

		// The second tick leaves two rows selected: the single-policy actions turn disabled,
		// Disable stays enabled and the Run Now submenu is hidden.
		tick(page, "Hourly log backup Sales");
		act();
		for (String item : List.of("Edit", "Copy", "Properties", "Delete")) {
			assertTrue(disabled(menuItem(page, item)), item);
		}
		assertFalse(disabled(menuItem(page, "Disable")));
		assertFalse(menu(page, "Run Now").isDisplayed());
	}

	@Test
	@Order(3)
	public void disablesABackupPolicyThatARestorePolicyUsesAfterAskingAndEnablesItAgain() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/policies?filter=backup");
		tick(page, "Nightly full backup");
		act("Disable");
		// A confirmation is expected before disabling, since a restore policy uses this backup
		// policy.
		ConsoleServer.waitFor(By.xpath("//*[contains(text(),'Are you sure you want to disable')]"));
		clickButton("Yes");
		assertEquals("Disabled", cell(page, "Nightly full backup", 0));

		tick(page, "Nightly full backup");
		act("Enable");
		assertEquals("Succeeded", cell(page, "Nightly full backup", 0));
	}

	@Test
	@Order(4)
	public void runsAFullBackupOfEachDatabaseThePolicyCovers() throws Exception {
		// Splitting on the key gives one more piece than there are occurrences, so lengths differ
		// as counts do: two entries give 3 pieces, and five entries give 6, which is before + 3.
		int before = history().split("\"Policy\":\"Nightly full backup\"").length;
		WebDriver page = ConsoleServer.open("/sqlsafe/1/policies?filter=backup");
		String lastOperation = cell(page, "Nightly full backup", 5);
		tick(page, "Nightly full backup");
		act("Run Now", "Full Backup");

		// One new history entry is expected for each of the three databases the policy covers.
		assertEquals(before + 3, history().split("\"Policy\":\"Nightly full backup\"").length);
		// The page is opened again so the grid reloads its last-operation cell.
		page = ConsoleServer.open("/sqlsafe/1/policies?filter=backup");
		assertFalse(lastOperation.equals(cell(page, "Nightly full backup", 5)));
	}

	@Test
	@Order(5)
	public void listsACopiedPolicyOnceTheTaskListIsClosed() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/policies?filter=backup");
		tick(page, "Hourly log backup Sales");
		act("Copy");
		WebElement name = ConsoleServer.waitFor(By.xpath("//tr[.//span[text()='Name:']]//input"));
		name.clear();
		name.sendKeys("Hourly log backup Sales 2");
		clickButton("Finish");
		clickButton("Close");
		// The copy is only listed once the task list is closed, so the grid is polled until the
		// new name shows, and the list that until returns is checked again.
		assertTrue(ConsoleServer.until(() -> policyNames(page), names -> names.contains("Hourly log backup Sales 2"))
				.contains("Hourly log backup Sales 2"));
	}

	@Test
	@Order(6)
	public void deletesARestorePolicyWithItsJobsAndShowsTheTasks() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/policies?filter=restore");
		tick(page, "Refresh Sales_Dev");
		act("Delete");
		ConsoleServer.waitFor(By.xpath("//*[contains(text(),'Are you sure you want to delete the policy Refresh Sales_Dev')]"));
		clickButton("Yes");

		ConsoleServer.waitFor(By.xpath("//*[text()='Policy Tasks']"));
		String tasks = component(page, "tasksGrid").getText();
		assertTrue(tasks.contains("Delete the policy Refresh Sales_Dev from the repository"), tasks);
		// the SQL Server of the policy's jobs cannot be reached: that task fails and can be run again
		assertTrue(tasks.contains("The server cannot be reached"), tasks);
		clickButton("Run Failed Tasks Again");
		clickButton("Close");
		// After the failed tasks are run again and the task list is closed, the restore filter
		// lists no policy.
		assertTrue(policyNames(page).isEmpty());
	}
}
