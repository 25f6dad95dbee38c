/*
 * Exercises the databases page in a browser: filtering and sorting the grid, drilling down to a
 * database's operations, the row action menu with bulk selections, and the log shipping dialog.
 * Helpers locate the grid through its ZK widget, read each row as the list of its label texts,
 * tick rows and open or choose menu items, and assertEventually retries reads while ZK redraws the
 * grid. One test changes a database's recovery model and sets it again in a finally block, using
 * post to reach the management service without the browser.
 */
package com.ixleria.sqlsafe.ui.databases;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.WebDriverWait;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixleria.sqlsafe.ConsoleServer;

/** The databases page: listing, filtering, sorting, drill-downs, the row and bulk menus and the recovery model. */
public class DatabasesPageIT {

	private static WebElement grid(WebDriver page) {
		// zk.Widget.$ finds the widget by id and $n() returns its DOM node, so the lookups below
		// stay inside this grid.
		return (WebElement) ((JavascriptExecutor) page).executeScript("return zk.Widget.$('$entitiesGrid').$n();");
	}

	/** Labels of the grid's rows; on this page: instance, database, type, last full, diff and log backup, policies, space used. */
	static List<List<String>> rows(WebDriver page) {
		// Only elements with the z-label class are read, so a column's index in a row list counts
		// labelled cells only.
		return grid(page).findElements(By.cssSelector("tr.z-row")).stream()
				.map(row -> row.findElements(By.cssSelector(".z-label")).stream().map(WebElement::getText).collect(Collectors.toList()))
				.collect(Collectors.toList());
	}

	private static List<String> databaseNames(WebDriver page) {
		// Index 1 is the database name in the row layout given above.
		return rows(page).stream().map(row -> row.get(1)).collect(Collectors.toList());
	}

	private static WebElement row(WebDriver page, String instance, String database) {
		// A row matches only when both the instance span and the database span are in it, since a
		// database name can appear under more than one instance.
		return grid(page).findElement(By.xpath(".//tr[contains(@class,'z-row')][.//span[text()='" + instance + "']][.//span[text()='"
				+ database + "']]"));
	}

	private static void tick(WebDriver page, String instance, String database) {
		// Clicking a ticked row's box unticks it, which the bulk menu test relies on.
		row(page, instance, database).findElement(By.cssSelector("input[type=checkbox]")).click();
		ConsoleServer.settle();
	}

	/** Opens the row's action menu (after closing a menu still open) and returns the texts of its visible items. */
	private static List<String> openMenu(WebDriver page, String instance, String database) {
		WebElement link = row(page, instance, database).findElement(By.cssSelector("a"));
		((JavascriptExecutor) page).executeScript("jq('.z-menupopup').each(function () { var w = zk.Widget.$(this); if (w && w.isOpen()) w.close(); });"
				+ "arguments[0].click();", link);
		ConsoleServer.settle();
		// Closed menus stay in the page hidden, so only displayed items are kept.
		return page.findElements(By.cssSelector(".z-menupopup .z-menuitem-text")).stream().filter(WebElement::isDisplayed)
				.map(WebElement::getText).collect(Collectors.toList());
	}

	private static void choose(WebDriver page, String item) {
		// Takes the first visible match; get() throws when no displayed item has that text.
		page.findElements(By.xpath("//*[contains(@class,'z-menuitem-text')][normalize-space(text())='" + item + "']")).stream()
				.filter(WebElement::isDisplayed).findFirst().get().click();
		ConsoleServer.settle();
	}

	/** Waits until the page shows the expected value (it may be redrawn meanwhile), then compares. */
	private static <T> void assertEventually(T expected, Function<WebDriver, T> actual) {
		try {
			// Stale element errors are ignored because the grid may be redrawn while actual reads
			// it.
			new WebDriverWait(ConsoleServer.driver(), Duration.ofSeconds(10)).ignoring(StaleElementReferenceException.class)
					.until(d -> expected.equals(actual.apply(d)));
		} catch (TimeoutException e) {
			// On timeout the value is read once more and compared, so the failure shows expected
			// against actual instead of a bare timeout.
			assertEquals(expected, actual.apply(ConsoleServer.driver()));
		}
	}

	@BeforeEach
	public void newSession() throws Exception {
		// Opening the page first puts the driver on the site whose cookies are then deleted, so
		// each test starts without the previous test's cookies.
		ConsoleServer.open("/sqlsafe/1/databases").manage().deleteAllCookies();
	}

	@Test
	public void filtersAndSortsTheDatabases() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/databases");
		assertTrue(page.findElement(By.xpath("//*[text()='Total: 12 items']")).isDisplayed());

		page.findElement(By.xpath("//button[text()='Filter']")).click();
		ConsoleServer.waitFor(By.xpath("//*[text()='Instance Name']/following::input[1]")).sendKeys("SQLPROD01");
		// Ticks the User type box, which with the instance name narrows the list.
		page.findElement(By.xpath("//span[contains(@class,'z-checkbox')][label[text()='User']]/input")).click();
		page.findElement(By.xpath("//button[text()='Apply']")).click();
		ConsoleServer.settle();
		// Worked case: SQLPROD01 plus the User type leaves Sales then Inventory, before any
		// sorting.
		assertEventually(List.of("Sales", "Inventory"), DatabasesPageIT::databaseNames);

		grid(page).findElement(By.xpath(".//*[text()='Space Used (MB)']")).click();
		ConsoleServer.settle();
		// Clicking the Space Used header sorts ascending: 1024.0 for Inventory before 5120.0 for
		// Sales; index 7 is the space used column.
		assertEventually(List.of("1024.0", "5120.0"), d -> rows(d).stream().map(row -> row.get(7)).collect(Collectors.toList()));
		assertEquals(List.of("Inventory", "Sales"), databaseNames(page));
	}

	@Test
	public void drillsDownToTheOperationsOfADatabase() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/databases");
		openMenu(page, "SQLPROD01", "Inventory");
		choose(page, "Show Operations");
		ConsoleServer.waitFor(By.xpath("//*[text()='Threads']"));
		assertTrue(page.getCurrentUrl().endsWith("/history"));
		// the history grid's third label of a row is its database
		assertEventually(List.of("Inventory", "Inventory", "Inventory"), d -> rows(d).stream().map(row -> row.get(2)).collect(Collectors.toList()));
	}

	@Test
	public void bulkMenuIsRefusedForDatabasesOfDifferentInstances() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/databases");
		tick(page, "SQLPROD01", "Sales");
		tick(page, "SQLPROD02\\SALES", "Orders");
		// With ticks on two instances, the menu shows only the refusal item.
		assertEventually(List.of("Bulk actions are not available for databases of different instances"), d -> openMenu(d, "SQLPROD01", "Sales"));

		// Ticking Orders again unticks it, leaving Sales and Inventory of one instance ticked, so
		// the bulk items come back.
		tick(page, "SQLPROD02\\SALES", "Orders");
		tick(page, "SQLPROD01", "Inventory");
		assertEventually(List.of("Back Up", "Restore", "Create Backup Policy"), d -> openMenu(d, "SQLPROD01", "Sales"));
	}

	@Test
	public void logShippingRefusesAPrimaryAndAsksToLeaveSimpleRecovery() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/databases");
		openMenu(page, "SQLPROD02\\SALES", "Orders");
		choose(page, "Create Log Shipping Policy");
		assertTrue(ConsoleServer.waitFor(By.xpath("//*[contains(text(),'cannot be the primary database')]")).isDisplayed());

		// Opening the page again discards the open dialog.
		page = ConsoleServer.open("/sqlsafe/1/databases");
		try {
			openMenu(page, "SQLPROD02\\SALES", "CRM");
			choose(page, "Create Log Shipping Policy");
			ConsoleServer.waitFor(By.xpath("//*[contains(@class,'z-listcell')][.//*[text()='Full']]")).click();
			page.findElement(By.xpath("//button[text()='OK']")).click();
			assertEventually("FULL", d -> {
				try {
					// Reads the databases of instanceId 2 and returns CRM's RecoveryMode, or null
					// when CRM is absent, so the wait repeats until the change is stored.
					for (JsonNode database : new ObjectMapper().readTree(post("/managementservice/IDatabaseService/GetInstanceDatabases?instanceId=2", null))) {
						if ("CRM".equals(database.path("DatabaseName").asText())) {
							return database.path("RecoveryMode").asText(null);
						}
					}
					return null;
				} catch (java.io.IOException e) {
					throw new IllegalStateException(e);
				}
			});
		} finally {
			// Runs even when a check fails, setting CRM's recovery model to 0 so later tests do
			// not see the changed model.
			post("/managementservice/IDatabaseService/SetDatabaseRecoveryModel",
					"{\"InstanceName\":\"SQLPROD02\\\\SALES\",\"DatabaseName\":\"CRM\",\"RecoveryModel\":0}");
		}
	}

	/** Asks the management service directly: a GET when body is null. */
	private static String post(String path, String body) {
		try {
			// ConsoleServer.url turns the path into an address on the running server.
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(ConsoleServer.url(path)));
			if (body != null) {
				// Without a body the builder keeps its default GET.
				request.POST(HttpRequest.BodyPublishers.ofString(body)).header("Content-Type", "application/json");
			}
			HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
			// Any status other than 200 fails with the response body as the message; assertion
			// failures are Errors, so the catch below does not wrap them.
			assertEquals(200, response.statusCode(), response.body());
			return response.body();
		} catch (Exception e) {
			// Checked exceptions such as IOException and InterruptedException come out unchecked,
			// so post can be called inside lambdas.
			throw new IllegalStateException(e);
		}
	}
}
