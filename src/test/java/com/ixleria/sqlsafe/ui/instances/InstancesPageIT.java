/*
 * Tests the instances page in a browser, in the order set by @Order, so the grid's initial four
 * instances are checked before the third test adds two more and removes them again. The helpers
 * wrap WebDriverWait with StaleElementReferenceException ignored, because the page redraws its
 * grid and windows after actions. shown returns the last displayed match, and click, clickButton,
 * type, filterByName and rowAction all build on it. Cookies are deleted after each test, so
 * filters kept in the session do not carry over.
 */
package com.ixleria.sqlsafe.ui.instances;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.WebDriverWait;

import com.ixleria.sqlsafe.ConsoleServer;

/**
 * The instances page: listing, filtering, sorting and paging the registered instances, registering instances with the
 * add-instance wizard, changing their credentials, removing them and drilling down to their databases and operations.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class InstancesPageIT {

	/**
	 * The account the registration test enters; the credentials test expects this account
	 * prefilled for SQLTEST01.
	 */
	private static final String ACCOUNT = "CORP\\sqlsafe";
	private static final String PASSWORD = "Safe-2024";

	private static List<String> instanceNames(WebDriver page) {
		// The instance name is the first label in each row; get(0) throws if a row has none.
		return page.findElements(By.cssSelector(".instances-grid .z-row")).stream()
				.map(row -> row.findElements(By.cssSelector(".z-label")).get(0).getText())
				.collect(Collectors.toList());
	}

	/** Waits until the grid shows these instances. */
	private static void assertNames(List<String> expected) {
		// List equality is order-sensitive, so this checks sorting and paging as well as content;
		// it waits up to 20 seconds.
		new WebDriverWait(ConsoleServer.driver(), Duration.ofSeconds(20)).ignoring(StaleElementReferenceException.class)
				.until(d -> expected.equals(instanceNames(d)));
	}

	/** The last displayed element the locator finds (the one in the topmost window), waiting for one. */
	private static WebElement shown(By by) {
		// reduce keeps the last displayed match, which is the one in the topmost window. It yields
		// null while nothing is displayed, which keeps until polling.
		return new WebDriverWait(ConsoleServer.driver(), Duration.ofSeconds(20)).ignoring(StaleElementReferenceException.class).until(d -> d.findElements(by).stream()
				.filter(WebElement::isDisplayed).reduce((first, second) -> second).orElse(null));
	}

	private static void click(By by) {
		shown(by).click();
		// Every click is followed by settle, so the next lookup sees the page after the server's
		// response.
		ConsoleServer.settle();
	}

	private static void clickButton(String label) {
		click(By.xpath("//button[text()='" + label + "']"));
	}

	private static void type(By by, String text) {
		WebElement input = shown(by);
		// Ctrl+A selects the current text first, so the new text replaces it instead of being
		// appended.
		input.sendKeys(Keys.chord(Keys.CONTROL, "a"), text);
	}

	private static void filterByName(String text) {
		clickButton("Filter");
		// The first input that follows the Instance Name text in the filter panel.
		type(By.xpath("(//*[text()='Instance Name']/following::input[1])[1]"), text);
		clickButton("Apply");
	}

	/** Opens the actions menu of the instance's row and clicks the item. */
	private static void rowAction(String instanceName, String item) {
		click(By.xpath("//tr[contains(@class,'z-row')][.//span[text()='" + instanceName + "']]//img[@title='Actions']"));
		click(By.xpath("//li[contains(@class,'z-menuitem')][.//span[text()='" + item + "']]"));
	}

	private static void testCredentials(String password, String expected, int count) {
		type(By.cssSelector("input[type='password']"), password);
		clickButton("Test Credentials");
		// Waits up to 30 seconds until exactly count result labels with that text are shown in
		// windows; the registration test expects one per selected instance, so 2.
		new WebDriverWait(ConsoleServer.driver(), Duration.ofSeconds(30)).until(d -> d.findElements(
				By.xpath("//div[contains(@class,'z-window')]//span[text()='" + expected + "']")).size() == count);
		clickButton("OK");
	}

	/** Each test starts from a new session, so that the grid filters a test stores do not reach the next one. */
	@AfterEach
	public void newSession() {
		ConsoleServer.driver().manage().deleteAllCookies();
	}

	@Test
	@Order(1)
	public void listsFiltersSortsAndPagesTheInstances() throws Exception {
		ConsoleServer.open("/sqlsafe/1/instances");
		// The initial order is not alphabetical; clicking the header sorts by name, putting
		// SQLDEV01 first.
		assertNames(List.of("SQLPROD01", "SQLPROD02\\SALES", "SQLDEV01", "SQLTEST01"));

		click(By.xpath("//div[contains(@class,'instances-grid')]//*[contains(@class,'z-column')][.//text()='Instance Name']"));
		assertNames(List.of("SQLDEV01", "SQLPROD01", "SQLPROD02\\SALES", "SQLTEST01"));

		// TAB leaves the field so the new page size of 3 applies, leaving SQLTEST01 on the next
		// page.
		type(By.xpath("//*[text()='Rows per page:']/following::input[1]"), "3" + Keys.TAB);
		assertNames(List.of("SQLDEV01", "SQLPROD01", "SQLPROD02\\SALES"));

		// "prod" matches upper-case names, so the name filter ignores case.
		filterByName("prod");
		assertNames(List.of("SQLPROD01", "SQLPROD02\\SALES"));

		// The filter query parameter alone narrows the grid to SQLDEV01.
		ConsoleServer.open("/sqlsafe/1/instances?filter=unreachable");
		assertNames(List.of("SQLDEV01"));
	}

	@Test
	@Order(2)
	public void theWizardRefusesToGoOnWithoutInstanceNamesOrCredentials() throws Exception {
		ConsoleServer.open("/sqlsafe/1/instances");
		clickButton("Add SQL Server Instances");
		clickButton("Next");
		assertTrue(shown(By.xpath("//*[text()='Enter at least one instance name.']")).isDisplayed());

		// Input of only blanks and a separator still counts as no instance name.
		type(By.cssSelector("textarea"), "  ;  ");
		clickButton("Next");
		assertTrue(shown(By.xpath("//*[text()='Enter at least one instance name.']")).isDisplayed());

		type(By.cssSelector("textarea"), "SQLHR01");
		clickButton("Next");
		// The second Next leaves the credentials step with no password, which is refused.
		clickButton("Next");
		assertTrue(shown(By.xpath("//*[text()='The password cannot be empty.']")).isDisplayed());

		clickButton("Cancel");
		clickButton("Yes");
		// Cancel asks for confirmation; the test ends once the wizard's textarea is gone.
		new WebDriverWait(ConsoleServer.driver(), Duration.ofSeconds(20)).until(d -> d.findElements(By.cssSelector("textarea")).isEmpty());
	}

	@Test
	@Order(3)
	public void registersTwoInstancesAfterAFailedTestAndRemovesOne() throws Exception {
		ConsoleServer.open("/sqlsafe/1/instances");
		clickButton("Add SQL Server Instances");
		clickButton("Browse...");
		click(By.xpath("//label[text()='SQLHR01']"));
		click(By.xpath("//label[text()='SQLPROD02\\HR']"));
		clickButton("OK");
		clickButton("Next");

		type(By.xpath("//*[text()='User name']/following::input[1]"), ACCOUNT);
		// A wrong password must fail for both instances, and the right one must then succeed for
		// both, before Next is used.
		testCredentials("wrong", "Cannot connect to the server", 2);
		testCredentials(PASSWORD, "Success", 2);
		clickButton("Next");
		assertTrue(shown(By.xpath("//a[contains(.,'SQLHR01') and contains(.,'SQLPROD02\\HR')]")).isDisplayed());
		clickButton("Finish");
		shown(By.xpath("//*[text()='The instances were registered.']"));
		clickButton("OK");

		// Newly registered instances are appended after the existing four in the grid's order.
		assertNames(List.of("SQLPROD01", "SQLPROD02\\SALES", "SQLDEV01", "SQLTEST01", "SQLHR01", "SQLPROD02\\HR"));
		filterByName("hr");
		assertNames(List.of("SQLHR01", "SQLPROD02\\HR"));

		rowAction("SQLHR01", "Remove");
		assertNames(List.of("SQLPROD02\\HR"));
		rowAction("SQLPROD02\\HR", "Remove");
		// The hr filter stays on, so after both removals the grid is empty.
		assertNames(List.of());
	}

	@Test
	@Order(4)
	public void changesTheCredentialsOfAnInstanceOnlyToAnAccountThatReachesIt() throws Exception {
		ConsoleServer.open("/sqlsafe/1/instances");
		rowAction("SQLTEST01", "Change Credentials");
		// The dialog opens with the instance's current account filled in.
		assertEquals(ACCOUNT, shown(By.xpath("//*[text()='User name']/following::input[1]")).getAttribute("value"));

		type(By.cssSelector("input[type='password']"), "wrong");
		clickButton("OK");
		// On failure the dialog stays open, so after the message is dismissed the password is
		// entered again.
		shown(By.xpath("//*[starts-with(text(),'The credentials could not be changed.')]"));
		clickButton("OK");

		type(By.cssSelector("input[type='password']"), PASSWORD);
		clickButton("OK");
		shown(By.xpath("//*[text()='The credentials were changed.']"));
		clickButton("OK");
	}

	@Test
	@Order(5)
	public void drillsDownToTheDatabasesAndFailedOperationsOfAnInstance() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/instances");
		// In the SQLPROD01 row, the link labelled 4 leads to the databases page and the link
		// labelled 1 to the history page.
		click(By.xpath("//tr[contains(@class,'z-row')][.//span[text()='SQLPROD01']]//a[text()='4']"));
		new WebDriverWait(page, Duration.ofSeconds(20)).until(d -> d.getCurrentUrl().endsWith("/sqlsafe/1/databases"));

		page = ConsoleServer.open("/sqlsafe/1/instances");
		click(By.xpath("//tr[contains(@class,'z-row')][.//span[text()='SQLPROD01']]//a[text()='1']"));
		new WebDriverWait(page, Duration.ofSeconds(20)).until(d -> d.getCurrentUrl().endsWith("/sqlsafe/1/history"));
	}

	@Test
	@Order(6)
	public void exportsTheGrid() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/instances");
		for (String format : List.of("PDF", "Excel", "XML")) {
			click(By.xpath("//a[text()='" + format + "']"));
		}
		// The test passes if none of the three exports leaves a message box on the page.
		assertTrue(page.findElements(By.cssSelector(".z-messagebox-window")).isEmpty());
	}
}
