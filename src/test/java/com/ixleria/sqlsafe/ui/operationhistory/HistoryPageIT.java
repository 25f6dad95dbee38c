/*
 * Tests the operation history page: the unfiltered list, filtering through the filter panel, the
 * query-string filters, refreshing while an operation's status changes, the details dialog and the
 * XML export. rows reads the grid through the ZK client API and retries when it is redrawn. filter
 * opens the panel and ticks options, and apply closes it; assertEventually polls until a value
 * matches. setStatus changes an operation through the management service's HTTP endpoint, and
 * cookies are deleted before each test so filters kept in the session do not carry over.
 */
package com.ixleria.sqlsafe.ui.operationhistory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.ElementNotInteractableException;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

import com.ixleria.sqlsafe.ConsoleServer;

/** The operation history page: listing, filtering, refreshing and the details of an operation. */
public class HistoryPageIT {

	/** Cells of the history grid's rows: status, instance, database, operation, backup type, policy, ... */
	static List<List<String>> rows(WebDriver page) {
		// the grid reloads itself while operations run: read it again if it was redrawn meanwhile
		for (int attempt = 0; ; attempt++) {
			try {
				return rowsOnce(page);
			} catch (StaleElementReferenceException e) {
				// Six attempts (0 to 5) are made; the sixth failure is rethrown.
				if (attempt == 5) {
					throw e;
				}
			}
		}
	}

	private static List<List<String>> rowsOnce(WebDriver page) {
		// zk.Widget.$ finds the widget with id entitiesGrid and $n() returns its DOM node, which
		// Selenium hands back as a WebElement.
		WebElement grid = (WebElement) ((JavascriptExecutor) page).executeScript("return zk.Widget.$('$entitiesGrid').$n();");
		// Each row becomes the texts of its labels; the tests read index 0 as status, 2 as
		// database and 5 as policy.
		return grid.findElements(By.cssSelector("tr.z-row")).stream()
				.map(row -> row.findElements(By.cssSelector(".z-label")).stream().map(WebElement::getText).collect(Collectors.toList()))
				.collect(Collectors.toList());
	}

	/** Opens the filter panel and ticks the options. */
	static void filter(WebDriver page, String... checkboxLabels) {
		// The Filter button is clicked only when Apply is hidden, so a call made while the panel
		// is open does not click it again.
		if (!page.findElement(By.xpath("//button[text()='Apply']")).isDisplayed()) {
			page.findElement(By.xpath("//button[text()='Filter']")).click();
		}
		for (String label : checkboxLabels) {
			// the panel is redrawn after each change of the filters: click the option once it is there
			new WebDriverWait(page, Duration.ofSeconds(20)).ignoring(StaleElementReferenceException.class)
					.ignoring(ElementNotInteractableException.class).until(d -> {
						d.findElement(By.xpath("//span[contains(@class,'z-checkbox')][label[text()='" + label + "']]/input")).click();
						// Returning true after the click ends the wait; a failed lookup or click
						// is retried for up to 20 seconds.
						return true;
					});
		}
	}

	static void apply(WebDriver page) {
		page.findElement(By.xpath("//button[text()='Apply']")).click();
		// Apply counts as done once its button is no longer visible, meaning the panel has closed.
		new WebDriverWait(page, Duration.ofSeconds(20)).until(ExpectedConditions.invisibilityOfElementLocated(By.xpath("//button[text()='Apply']")));
		ConsoleServer.settle();
	}

	/** Waits until the page shows the expected value (it may be redrawn meanwhile), then compares. */
	static <T> void assertEventually(T expected, Function<WebDriver, T> actual) {
		try {
			new WebDriverWait(ConsoleServer.driver(), Duration.ofSeconds(10)).ignoring(StaleElementReferenceException.class)
					.until(d -> expected.equals(actual.apply(d)));
		} catch (TimeoutException e) {
			// After the timeout the value is compared once more with assertEquals, so the failure
			// shows the expected and actual values instead of a timeout.
			assertEquals(expected, actual.apply(ConsoleServer.driver()));
		}
	}

	private static List<String> column(WebDriver page, int index) {
		return rows(page).stream().map(row -> row.get(index)).collect(Collectors.toList());
	}

	@BeforeEach
	public void newSession() throws Exception {
		// A page is opened first because WebDriver deletes only the cookies of the current domain.
		ConsoleServer.open("/sqlsafe/1/history").manage().deleteAllCookies();
	}

	@Test
	public void listsAndFiltersTheOperations() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/history");
		// Unfiltered, the grid reports 12 operations.
		assertTrue(page.findElement(By.xpath("//*[text()='Total: 12 items']")).isDisplayed());

		filter(page);
		ConsoleServer.waitFor(By.xpath("//*[text()='Database']/following::input[1]")).sendKeys("Orders");
		apply(page);
		// "Orders" also matches Orders_Test, so the database filter matches on part of the name.
		assertEventually(List.of("Orders_Test", "Orders", "Orders", "Orders"), d -> column(d, 2));

		filter(page, "Exclude policy operations");
		apply(page);
		assertEventually(List.of("Orders_Test", "Orders"), d -> column(d, 2));
		// With policy operations excluded, the policy column of both remaining rows is empty.
		assertEquals(List.of("", ""), column(page, 5));

		filter(page);
		// Clear resets the filters; the total of 12 shows that before the Error option is ticked.
		ConsoleServer.waitFor(By.xpath("//button[text()='Clear']")).click();
		ConsoleServer.waitFor(By.xpath("//*[text()='Total: 12 items']"));
		filter(page, "Error");
		apply(page);
		assertEventually(List.of("Sales"), d -> column(d, 2));
	}

	@Test
	public void opensFilteredToFailedBackupsOrRestores() throws Exception {
		ConsoleServer.open("/sqlsafe/1/history?filter=failedbackups");
		assertEventually(List.of("Sales"), d -> column(d, 2));
		ConsoleServer.open("/sqlsafe/1/history?filter=failedrestores");
		assertEventually(List.of(), d -> column(d, 2));
	}

	@Test
	public void refreshesWhileOperationsRun() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/history");
		// At least one operation must be in progress at first; setting operation 1011 to status 2
		// must leave no row in progress within 30 seconds.
		assertTrue(rows(page).stream().anyMatch(row -> row.get(0).startsWith("In progress")));
		try {
			setStatus(1011, 2);
			new WebDriverWait(page, Duration.ofSeconds(30)).until(
					d -> rows(d).stream().noneMatch(row -> row.get(0).startsWith("In progress")));
		} finally {
			// The status is set back to 1 even when the wait fails, so later tests see the same
			// data.
			setStatus(1011, 1);
		}
	}

	@Test
	public void showsTheDetailsOfAnOperation() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/history");
		filter(page, "Error");
		apply(page);
		assertEventually(List.of("Sales"), d -> column(d, 2));
		// The Details link is clicked in a retry loop because the grid may be redrawn between
		// lookup and click.
		new WebDriverWait(page, Duration.ofSeconds(20)).ignoring(StaleElementReferenceException.class).until(d -> {
			d.findElement(By.xpath("//a[text()='Details']")).click();
			return true;
		});
		WebElement dialog = ConsoleServer.waitFor(By.xpath("//div[contains(@class,'z-window')][.//*[text()='Operation Details']]"));
		// The values of all the dialog's text areas are joined, so each check searches them all at
		// once.
		String text = dialog.findElements(By.tagName("textarea")).stream().map(box -> box.getAttribute("value"))
				.collect(Collectors.joining("\n"));
		assertTrue(text.contains("Access is denied"), text);
		assertTrue(text.contains("No statistics") && text.contains("No files") && text.contains("No backup set description"), text);

		dialog.findElement(By.xpath(".//a[text()='Close']")).click();
		ConsoleServer.settle();
		// Passes once no displayed element has the Operation Details text.
		assertEventually(false, d -> d.findElements(By.xpath("//*[text()='Operation Details']")).stream().anyMatch(WebElement::isDisplayed));
	}

	@Test
	public void exportsTheTextsTheGridShows() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/history");
		byte[] xml = ConsoleServer.download(page, "XML", "Operation History Summary.xml");
		String text = new String(xml, StandardCharsets.UTF_8);
		// The markers are whole element contents, so the export must hold these texts exactly as
		// the grid shows them.
		assertTrue(text.contains(">Differential<") && text.contains(">ISpeed<") && text.contains(">None<"), text);
	}

	/** Sets an operation's status in the management service, as its agent would. */
	private static void setStatus(long actionId, int status) throws Exception {
		// The JSON body is built by concatenating the two numbers, and the request must return
		// HTTP 200.
		HttpRequest request = HttpRequest.newBuilder(URI.create(ConsoleServer.url("/managementservice/IOperationHistoryService/SetOperationStatus")))
				.POST(HttpRequest.BodyPublishers.ofString("{\"actionId\":" + actionId + ",\"status\":" + status + "}"))
				.header("Content-Type", "application/json").build();
		assertEquals(200, HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).statusCode());
	}
}
