/*
 * Drives the console's log shipping policy wizard in a browser through Selenium, using
 * ConsoleServer's static helpers to click, move between steps and read messages. Most tests open
 * the policies page, reach the wizard through the Actions or Create menu, and call next() until
 * they reach the step under test. The helpers here read the active step, open the wizard on the
 * seeded policy, and call the management service over HTTP. Results are checked both on the page
 * and by reading the stored policy back from the service as JSON text, so an edit made in the UI
 * is shown to have been saved.
 */
package com.ixleria.sqlsafe.ui.dialog.logShippingPolicy;

import static com.ixleria.sqlsafe.ConsoleServer.click;
import static com.ixleria.sqlsafe.ConsoleServer.messages;
import static com.ixleria.sqlsafe.ConsoleServer.next;
import static com.ixleria.sqlsafe.ConsoleServer.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixleria.sqlsafe.ConsoleServer;

/**
 * The log shipping policy wizard: edit and save the seeded policy and a secondary's restore schedule, the secondary list
 * and file-age rules, a copy, the properties a guest sees, creation up to the licence check, and creation from behind the
 * check through the service.
 */
public class LogShippingWizardPageIT {

	private static final String POLICY = "Ship Orders to test";
	/**
	 * Takes the last modal or highlighted window in document order, which is the top one when
	 * dialogs stack. When a schedule dialog is open over a secondary's dialog, it matches the
	 * schedule dialog; once that closes, the same path matches the secondary's dialog.
	 */
	private static final String MODAL = "(//div[contains(@class,'z-window-modal') or contains(@class,'z-window-highlighted')])[last()]";
	private static final String NAME = "//tr[.//span[text()='Name:']]//input";
	/**
	 * Matches the table row that holds the file-age label, so its spinner input and unit select
	 * can both be found beneath it.
	 */
	private static final String FILE_AGE = "//tr[.//label[text()='Remove files older than:']]";

	/**
	 * Assumes exactly one step header carries the Active class; findElement throws if none is
	 * present yet.
	 */
	private static String activeStep(WebDriver page) {
		return page.findElement(By.xpath("//div[contains(@class,'wizard-step-Active')]")).getText();
	}

	/** Opens the wizard on the seeded policy through an item of the policies page's Actions menu. */
	private static WebDriver policyAction(String item) throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/policies");
		// Ticks the seeded policy's row so that the Actions menu acts on that policy.
		click("//tr[contains(@class,'z-row')][.//span[text()='" + POLICY + "']]//input[@type='checkbox']");
		click("//li[contains(@class,'z-menu')]/a[span[text()='Actions']]");
		click("//li[contains(@class,'z-menuitem')]/a[span[text()='" + item + "']]");
		return page;
	}

	private static WebDriver editPolicy() throws Exception {
		WebDriver page = policyAction("Edit");
		// Waits for the Name input so that callers get a page on which the wizard's first step has
		// rendered.
		ConsoleServer.waitFor(By.xpath(NAME));
		return page;
	}

	private static String service(String operation, String body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(ConsoleServer.url("/managementservice" + operation)))
				.header("Content-Type", "application/json");
		// A null body means a GET request; any other body is posted as JSON.
		request = body == null ? request.GET() : request.POST(HttpRequest.BodyPublishers.ofString(body));
		HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
		// Returns the status code and body joined by one space, for example "200 {...}", so
		// callers can test startsWith("200") or search the body text.
		return response.statusCode() + " " + response.body();
	}

	@Test
	public void editsTheSeededPolicyAndSavesIt() throws Exception {
		WebDriver page = editPolicy();
		// Three steps forward lead from General to the Secondary step, which the next assertion
		// confirms.
		next();
		next();
		next();
		assertTrue(activeStep(page).contains("Secondary"));
		click("//tr[contains(@class,'secondaryDbItem')][contains(.,'Orders_Test')]//a[text()='Edit']");
		WebElement delay = ConsoleServer.waitFor(By.xpath(MODAL + "//tr[.//span[text()='Delay restores:']]//input"));
		delay.clear();
		delay.sendKeys("20");
		// Only the secondary's dialog is open at this point, so MODAL finds its OK button.
		click(MODAL + "//button[text()='OK']");
		next();
		next();
		assertTrue(page.findElement(By.xpath("//div[contains(@class,'z-grid')][.//*[text()='Delay restores:']]")).getText().contains("20 minutes"));
		click("//button[text()='Finish']");
		assertTrue(ConsoleServer.waitFor(By.xpath(MODAL)).getText().contains("Update the log restore job of " + POLICY + " for Orders_Test on SQLTEST01"));
		// Reads the seeded policy back through the service and looks for the new delay value of 20
		// in its JSON.
		assertTrue(service("/IPolicyService/GetLogShippingPolicy?id=4", null).contains("\"DelayRestores\":{\"TimeFrame\":0,\"Value\":20}"));
	}

	@Test
	public void aPolicyNeedsASecondaryDatabase() throws Exception {
		WebDriver page = editPolicy();
		next();
		next();
		next();
		click("//tr[contains(@class,'secondaryDbItem')][contains(.,'Orders_Test')]//a[text()='Remove']");
		click("//div[contains(@class,'z-messagebox-window')]//button[text()='Yes']");
		// Once the removal is confirmed in the message box, no secondary row is left.
		assertEquals(0, page.findElements(By.xpath("//tr[contains(@class,'secondaryDbItem')]")).size());
		// With no secondary left, moving on must be refused: the error message appears and the
		// wizard stays on the Secondary step.
		next();
		assertTrue(messages(page).contains("Add at least one secondary database."));
		assertTrue(activeStep(page).contains("Secondary"));
	}

	@Test
	public void fileAgesInMinutesAreAtLeastThirty() throws Exception {
		WebDriver page = editPolicy();
		next();
		next();
		WebElement age = page.findElement(By.xpath(FILE_AGE + "//input[contains(@class,'z-spinner-input')]"));
		// The seeded age is 3 in its own unit. Switching the unit to minutes raises it to 30, and
		// switching back to days keeps 30 rather than restoring 3.
		assertEquals("3", age.getAttribute("value"));
		select(FILE_AGE + "//select", "minute(s)");
		assertEquals("30", page.findElement(By.xpath(FILE_AGE + "//input[contains(@class,'z-spinner-input')]")).getAttribute("value"));
		select(FILE_AGE + "//select", "day(s)");
		assertEquals("30", page.findElement(By.xpath(FILE_AGE + "//input[contains(@class,'z-spinner-input')]")).getAttribute("value"));
	}

	@Test
	public void editsASecondarysRestoreScheduleAndSavesIt() throws Exception {
		editPolicy();
		next();
		next();
		next();
		click("//tr[contains(@class,'secondaryDbItem')][contains(.,'Orders_Test')]//a[text()='Edit']");
		click(MODAL + "//button[text()='Schedule...']");
		// The schedule dialog now stacks over the secondary's dialog, so MODAL points at the
		// schedule dialog.
		WebElement every = ConsoleServer.waitFor(By.xpath(MODAL + "//tr[.//span[text()='Daily frequency:']]//input[contains(@class,'z-spinner-input')]"));
		every.clear();
		every.sendKeys("30");
		// The first OK closes the schedule dialog and the second closes the secondary's dialog,
		// because MODAL is evaluated again for each click.
		click(MODAL + "//button[text()='OK']");
		click(MODAL + "//button[text()='OK']");
		assertTrue(ConsoleServer.waitFor(By.xpath("//tr[contains(@class,'secondaryDbItem')]")).getText().contains("every 30 minutes"));
		click("//button[text()='Finish']");
		assertTrue(service("/IPolicyService/GetLogShippingPolicy?id=4", null).contains("\"TimesPerDay\":30"));
	}

	@Test
	public void aCopyIsSavedAsANewPolicyAndRefusedForItsUsedPrimary() throws Exception {
		WebDriver page = policyAction("Copy");
		WebElement name = ConsoleServer.waitFor(By.xpath(NAME));
		name.clear();
		name.sendKeys("Ship Orders again");
		click("//button[text()='Finish']");
		// The copy keeps the seeded policy's primary database, so saving it is refused even though
		// its name is new.
		assertTrue(messages(page).contains("The database Orders on SQLPROD02\\SALES is already used by the log shipping policy " + POLICY + "."));
		// The seeded policy must still carry its own name after the refused copy.
		assertTrue(service("/IPolicyService/GetLogShippingPolicy?id=4", null).contains("\"Name\":\"" + POLICY + "\""));
	}

	@Test
	public void thePropertiesNameThePrimaryInstance() throws Exception {
		policyAction("Properties");
		// Finds the value cell that follows the "SQL Server:" label within the same horizontal
		// layout.
		String server = "//div[contains(@class,'z-hlayout-inner')][div/span[normalize-space()='SQL Server:']]/following-sibling::div[1]";
		assertEquals("SQLPROD02\\SALES", ConsoleServer.waitFor(By.xpath(server)).getText());
	}

	@Test
	public void aGuestSeesThePropertiesReadOnly() throws Exception {
		// The property is set before the page opens and cleared in finally, so that later tests in
		// the same JVM do not run as guest.
		System.setProperty("sqlsafe.user", "guest");
		try {
			WebDriver page = policyAction("Properties");
			// Properties opens on the Summary step. Going back to General shows the Name field,
			// which must be disabled for a guest.
			assertTrue(ConsoleServer.waitFor(By.xpath("//div[contains(@class,'wizard-step-Active')]")).getText().contains("Summary"));
			click("//button[text()='Previous']");
			assertTrue(activeStep(page).contains("General"));
			assertFalse(ConsoleServer.waitFor(By.xpath(NAME)).isEnabled());
		} finally {
			System.clearProperty("sqlsafe.user");
		}
	}

	@Test
	public void createRefusesAUsedPrimaryAndStopsAtTheLicenceCheck() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/policies");
		click("//li[contains(@class,'z-menu')]/a[span[text()='Create']]");
		click("//li[contains(@class,'z-menuitem')]/a[span[text()='Log Shipping Policy']]");
		WebElement name = ConsoleServer.waitFor(By.xpath(NAME));
		name.sendKeys("Ship Orders elsewhere");
		next();
		// Opens the instance combobox through the button next to its input.
		click("//input[contains(@class,'z-combobox-input')]/following-sibling::a");
		click("//li[contains(@class,'z-comboitem')][contains(.,'SQLPROD02')]");
		click(MODAL + "//tr[contains(@class,'z-listitem')][contains(.,'Orders')]");
		click(MODAL + "//button[text()='OK']");
		// Orders on SQLPROD02 belongs to the seeded policy, so it is refused. The dialog is
		// cancelled and another instance is picked.
		assertTrue(messages(page).contains("It is already used by policy " + POLICY));
		click(MODAL + "//button[text()='Cancel']");
		click("//input[contains(@class,'z-combobox-input')]/following-sibling::a");
		click("//li[contains(@class,'z-comboitem')][contains(.,'SQLPROD01')]");
		click(MODAL + "//tr[contains(@class,'z-listitem')][contains(.,'Inventory')]");
		click(MODAL + "//button[text()='OK']");
		next();
		// Polls the messages because the licence check can answer after next() has returned. The
		// wizard must stay on the Primary step.
		assertTrue(ConsoleServer.until(() -> messages(page), text -> text.contains("no valid SQL Safe license"))
				.contains("The instance SQLPROD01 has no valid SQL Safe license."));
		assertTrue(activeStep(page).contains("Primary"));
	}

	@Test
	public void behindTheLicenceCheckASavedPolicyIsListedAndItsDatabasesAreTaken() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// substring(4) strips the three-digit status and its space from service()'s result: "200
		// {...}" becomes "{...}", which is then parsed as the seeded policy's JSON.
		ObjectNode model = (ObjectNode) mapper.readTree(service("/IPolicyService/GetLogShippingPolicy?id=4", null).substring(4));
		// Copies the seeded policy with Id 0, a new name and another primary, so that the service
		// saves it as a new entry without going through the wizard.
		model.put("Id", 0).put("Name", "Ship Inventory").put("ServerId", 1).put("DatabaseId", 4).put("DatabaseName", "Inventory");
		// putArray replaces the copied secondary list with a single secondary, CRM.
		ArrayNode secondaries = model.putArray("SecoundaryDatabases");
		secondaries.addObject().put("ServerId", 2).put("DatabaseId", 8).put("DatabaseName", "CRM").put("RecoveryMode", 1);
		assertTrue(service("/IPolicyService/SaveLogShippingPolicy", mapper.writeValueAsString(model)).startsWith("200"));
		// The same model saved again under another name reuses Inventory as its primary, so the
		// service refuses it with the message shown.
		assertTrue(service("/IPolicyService/SaveLogShippingPolicy", mapper.writeValueAsString(model.put("Name", "Again")))
				.contains("The database Inventory on SQLPROD01 is already used by the log shipping policy Ship Inventory."));

		WebDriver page = ConsoleServer.open("/sqlsafe/1/policies");
		String row = ConsoleServer.waitFor(By.xpath("//tr[contains(@class,'z-row')][.//span[text()='Ship Inventory']]")).getText();
		// The row text is passed as the failure message, so a failing run shows what the row
		// actually held.
		assertTrue(row.contains("Log Shipping"), row);
	}
}
