/*
 * Walks the backup policy wizard in a browser, opened from the policies page or from a dashboard
 * alert, to edit, copy and create policies and to check each step's rules. Navigation uses
 * ConsoleServer's click, next, select and messages helpers, and tests reach a step by counting
 * Next presses from the first step. Saved policies stay on the server, so some tests see changes
 * made by others, and the copy test compares counts rather than expecting a fixed number. The
 * guest test switches the user through a system property and clears it afterwards.
 */
package com.ixleria.sqlsafe.ui.dialog.backupPolicy;

import static com.ixleria.sqlsafe.ConsoleServer.click;
import static com.ixleria.sqlsafe.ConsoleServer.messages;
import static com.ixleria.sqlsafe.ConsoleServer.next;
import static com.ixleria.sqlsafe.ConsoleServer.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

import com.ixleria.sqlsafe.ConsoleServer;

/** The backup policy wizard: edit and save a policy, create one up to the licence check, and the steps' rules. */
public class BackupPolicyWizardPageIT {

	/**
	 * The policy most tests open; the edit test adds a database to it.
	 */
	private static final String POLICY = "Hourly log backup Sales";
	private static final String MODAL = "//div[contains(@class,'z-window-modal')]";
	/**
	 * The Name input sits in the row labelled "Name:"; waiting for it shows the wizard has opened
	 * on its first step.
	 */
	private static final String NAME = "//tr[.//span[text()='Name:']]//input";

	private static void type(WebDriver page, String xpath, String text) throws InterruptedException {
		WebElement input = ConsoleServer.waitFor(By.xpath(xpath));
		input.clear();
		input.sendKeys(text);
		// Clicking the window header takes the focus off the input, so its value is sent before
		// the next action.
		click("//div[contains(@class,'z-window-header')]");
	}

	/** The side bar's active step. */
	private static String activeStep(WebDriver page) {
		// findElement returns the first element carrying the active class.
		return page.findElement(By.xpath("//div[contains(@class,'wizard-step-Active')]")).getText();
	}

	/** Opens the policies page and runs an item of the Actions menu on the policy. */
	private static WebDriver policyAction(String policyName, String item) throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/policies");
		// Ticks the policy's row so the Actions menu applies to it.
		click("//tr[contains(@class,'z-row')][.//span[text()='" + policyName + "']]//input[@type='checkbox']");
		click("//li[contains(@class,'z-menu')]/a[span[text()='Actions']]");
		click("//li[contains(@class,'z-menuitem')]/a[span[text()='" + item + "']]");
		return page;
	}

	private static WebDriver editPolicy(String policyName) throws Exception {
		WebDriver page = policyAction(policyName, "Edit");
		ConsoleServer.waitFor(By.xpath(NAME));
		return page;
	}

	private static WebDriver createPolicy() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/policies");
		click("//li[contains(@class,'z-menu')]/a[span[text()='Create']]");
		click("//li[contains(@class,'z-menuitem')]/a[span[text()='Backup Policy']]");
		ConsoleServer.waitFor(By.xpath(NAME));
		return page;
	}

	private static String databasesCovered(WebDriver page, String policyName) {
		// The fifth cell of the policy's row holds its databases covered count as text.
		return page.findElement(By.xpath("//tr[contains(@class,'z-row')][.//span[text()='" + policyName + "']]/td[5]")).getText();
	}

	/** Sets the schedule of the Full, Differential or Log section to weekly on the given weekday (1 is Monday). */
	private static void weeklyOn(String section, int weekday) throws InterruptedException {
		String box = "//div[contains(@class,'z-groupbox')][.//*[contains(@class,'z-caption')][normalize-space(.)='" + section + "']]";
		select(box + "//select[contains(@class,'occurTypeSelect')]", "Weekly");
		// The XPath index is 1-based over the section's weekday boxes, so 3 ticks Wednesday, as
		// the summary check later shows.
		click("(" + box + "//span[contains(@class,'weekDayCheckbox')])[" + weekday + "]/input");
	}

	@Test
	public void editsAPolicyToAddADatabaseAndAWeeklyLogSchedule() throws Exception {
		WebDriver page = editPolicy(POLICY);
		// From the first step to Membership.
		next();
		click("(//a[text()='Include'])[1]");
		click(MODAL + "//tr[contains(@class,'z-listitem')][contains(.,'master')]");
		// > moves the chosen database across in the dialog before OK.
		click(MODAL + "//button[text()='>']");
		click(MODAL + "//button[text()='OK']");
		// The instance row lists its databases joined by ", ", master after Sales.
		assertTrue(page.findElement(By.xpath("//tr[contains(@class,'z-listitem')][contains(.,'SQLPROD01')]")).getText().contains("Sales, master"));
		next();
		// Three presses go from Membership to the schedules step.
		next();
		next();
		// Monday for the Log schedule, which the summary reports as "on Mon".
		weeklyOn("Log", 1);
		next();
		next();
		assertTrue(page.findElement(By.xpath("//div[contains(@class,'z-grid')][.//*[text()='Schedules']]")).getText()
				.contains("Occurs every 1 week(s) on Mon"));

		click("//button[text()='Finish']");
		// Saving an edit lists the update of the policy's jobs on each instance.
		assertTrue(ConsoleServer.waitFor(By.xpath(MODAL)).getText().contains("Update the backup jobs of " + POLICY + " on SQLPROD01"));
		click(MODAL + "//button[text()='Close']");
		page = ConsoleServer.open("/sqlsafe/1/policies");
		// Sales and master are now covered, so the count reads "2".
		assertEquals("2", databasesCovered(page, POLICY));
	}

	@Test
	public void keepsTheDifferentialScheduleOfAPolicyWithoutFullBackups() throws Exception {
		WebDriver page = editPolicy(POLICY);
		next();
		next();
		// Turns on differential backups on the step reached after two presses.
		click("//label[text()='Differential']/preceding-sibling::input");
		next();
		next();
		weeklyOn("Differential", 3);
		next();
		next();
		// The summary must show the Wednesday differential schedule.
		assertTrue(ConsoleServer.waitFor(By.xpath("//div[contains(@class,'z-grid')][.//*[text()='Schedules']]")).getText()
				.contains("Occurs every 1 week(s) on Wed"));
	}

	@Test
	public void summaryShowsEachStripePath() throws Exception {
		WebDriver page = editPolicy(POLICY);
		next();
		next();
		next();
		// The location type select is found by its Striped files option.
		select("//div[contains(@class,'z-groupbox')][.//*[contains(@class,'z-caption')][normalize-space(.)='Log']]//select[option[text()='Striped files']]", "Striped files");
		// Each stripe has its own box; the first two inputs take the two paths.
		type(page, "(//div[contains(@class,'stripedFileBox')]//input)[1]", "\\\\BACKUPSRV01\\SQLBackups\\one.safe");
		type(page, "(//div[contains(@class,'stripedFileBox')]//input)[2]", "\\\\BACKUPSRV01\\SQLBackups\\two.safe");
		next();
		next();
		next();
		// The Locations grid shows a numbered caption above each stripe's path.
		assertTrue(ConsoleServer.waitFor(By.xpath("//div[contains(@class,'z-grid')][.//*[text()='Locations']]")).getText()
				.contains("Stripe 1 path:\n\\\\BACKUPSRV01\\SQLBackups\\one.safe\nStripe 2 path:\n\\\\BACKUPSRV01\\SQLBackups\\two.safe"));
	}

	@Test
	public void createStopsAtTheLicenceCheck() throws Exception {
		WebDriver page = createPolicy();
		type(page, NAME, "Weekly logs");
		next();
		click("//button[text()='Add or remove instances']");
		click(MODAL + "//tr[contains(@class,'z-listitem')][contains(.,'SQLTEST01')]");
		click(MODAL + "//button[text()='>']");
		click(MODAL + "//button[text()='OK']");
		// The database type is set inside the dialog before its OK.
		select("//select[contains(@class,'databaseTypeSelect')]", "All databases");
		click(MODAL + "//button[text()='OK']");
		next();

		// Leaving Membership fails the licence check for SQLTEST01, and the wizard stays on
		// Membership.
		assertTrue(messages(page).contains("The instance SQLTEST01 has no valid SQL Safe license."));
		assertTrue(activeStep(page).contains("Membership"));
	}

	@Test
	public void refusesAnEmptyOrDuplicateName() throws Exception {
		WebDriver page = createPolicy();
		next();
		// Next with no name shows the message and stays on the first step.
		assertTrue(messages(page).contains("Enter a policy name."));
		type(page, NAME, "Nightly full backup");
		next();
		// The duplicate check answers later, so the message is polled.
		assertTrue(ConsoleServer.until(() -> messages(page), text -> text.contains("already exists")).contains("already exists"));
		assertTrue(activeStep(page).contains("General"));
	}

	@Test
	public void monitorOnlySkipsTheLocations() throws Exception {
		WebDriver page = editPolicy(POLICY);
		click("//label[text()='Monitor only']/preceding-sibling::input");
		// Ticking Monitor only brings up a message box, closed here with No.
		click("//div[contains(@class,'z-messagebox-window')]//button[text()='No']");
		next();
		next();
		next();
		// Three presses from the first step land on Schedules, one step further than with
		// locations.
		assertTrue(activeStep(page).contains("Schedules"));
		click("//button[text()='Previous']");
		// Previous from Schedules returns to Options, skipping the locations step backwards as
		// well.
		assertTrue(activeStep(page).contains("Options"));
	}

	@Test
	public void addsAndRemovesStripedFiles() throws Exception {
		WebDriver page = editPolicy(POLICY);
		next();
		next();
		next();
		String log = "//div[contains(@class,'z-groupbox')][.//*[contains(@class,'z-caption')][normalize-space(.)='Log']]";
		select(log + "//select[option[text()='Striped files']]", "Striped files");
		String stripes = log + "//div[contains(@class,'stripedFileBox')]";
		// Choosing Striped files starts with two stripe boxes.
		assertEquals(2, page.findElements(By.xpath(stripes)).size());

		click(log + "//tr[.//span[text()='Striped files:']]//a[contains(@class,'z-spinner-up')]");
		// The header click commits the spinner's new value, which adds a third box.
		click("//div[contains(@class,'z-window-header')]");
		assertEquals(3, (int) ConsoleServer.until(() -> page.findElements(By.xpath(stripes)).size(), size -> size == 3));

		type(page, "(" + stripes + "//input)[3]", "\\\\BACKUPSRV01\\SQLBackups\\third.safe");
		// Removing the second of three boxes keeps the first and third, so the third path moves to
		// index 2.
		click("(" + stripes + "//button[text()='Remove'])[2]");
		assertEquals(2, (int) ConsoleServer.until(() -> page.findElements(By.xpath(stripes)).size(), size -> size == 2));
		assertEquals("\\\\BACKUPSRV01\\SQLBackups\\third.safe", page.findElement(By.xpath("(" + stripes + "//input)[2]")).getAttribute("value"));
	}

	@Test
	public void copiesAPolicyUnderANewName() throws Exception {
		WebDriver page = policyAction(POLICY, "Copy");
		type(page, NAME, "Hourly log backup Sales 2");
		// Only the name is changed before Finish.
		click("//button[text()='Finish']");
		assertTrue(ConsoleServer.waitFor(By.xpath(MODAL)).getText().contains("Create the backup policy Hourly log backup Sales 2"));
		click(MODAL + "//button[text()='Close']");
		page = ConsoleServer.open("/sqlsafe/1/policies");
		// Compares with the original rather than a fixed count, so it holds whatever other tests
		// saved to the original.
		assertEquals(databasesCovered(page, POLICY), databasesCovered(page, "Hourly log backup Sales 2"));
	}

	@Test
	public void guestSeesThePropertiesReadOnly() throws Exception {
		// Runs as guest through the sqlsafe.user property, which the finally clears for later
		// tests.
		System.setProperty("sqlsafe.user", "guest");
		try {
			WebDriver page = policyAction(POLICY, "Properties");
			// Properties opens on Summary; Previous goes back to the first step, where the name
			// must be disabled.
			assertTrue(ConsoleServer.until(() -> activeStep(page), step -> step.contains("Summary")).contains("Summary"));
			click("//button[text()='Previous']");
			assertFalse(ConsoleServer.waitFor(By.xpath(NAME)).isEnabled());
		} finally {
			System.clearProperty("sqlsafe.user");
		}
	}

	@Test
	public void savesATsmLocationInEdit() throws Exception {
		WebDriver page = editPolicy("Nightly full backup");
		next();
		next();
		next();
		String diff = "//div[contains(@class,'z-groupbox')][.//*[contains(@class,'z-caption')][normalize-space(.)='Differential']]";
		// Chooses Tape (TSM) in the Differential section's location select.
		select(diff + "//select[option[text()='Tape (TSM)']]", "Tape (TSM)");
		type(page, diff + "//span[text()='Configuration file']/following::input[1]", "C:\\tsm\\dsm.opt");
		// The high level value is what the Properties view must show afterwards.
		type(page, diff + "//span[text()='High level']/following::input[1]", "\\\\SQLPROD02\\diff");
		type(page, diff + "//span[text()='Low level']/following::input[1]", "nightly.safe");
		click("//button[text()='Finish']");
		click(MODAL + "//button[text()='Close']");

		// Opening through Properties shows the policy as saved.
		policyAction("Nightly full backup", "Properties");
		assertTrue(ConsoleServer.waitFor(By.xpath("//div[contains(@class,'z-grid')][.//*[text()='Locations']]")).getText()
				.contains("\\\\SQLPROD02\\diff"));
	}

	@Test
	public void addsAnAlertsDatabaseToAPolicy() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/dashboard");
		String group = "//tr[contains(@class,'z-row')][.//a[contains(text(),'never backed up')]]";
		click(group + "//a[text()='Show details']");
		// The CRM alert's own action opens the policy picker.
		click(group + "//div[contains(@class,'z-grid')]//tr[contains(@class,'z-row')][td[1][normalize-space()='Database CRM never backed up.']]"
				+ "//a[text()='Add to a backup policy']");
		click(MODAL + "//tr[contains(@class,'z-listitem')][contains(.,'Nightly full backup')]");
		click(MODAL + "//button[text()='OK']");
		// Next shows Membership with CRM added to SQLPROD02's list.
		next();
		assertTrue(page.findElement(By.xpath("//tr[contains(@class,'z-listitem')][contains(.,'SQLPROD02')]")).getText().contains("Orders, CRM"));

		click("//button[text()='Finish']");
		click(MODAL + "//button[text()='Close']");
		// After saving, the policy's databases covered count reads "4".
		assertEquals("4", databasesCovered(ConsoleServer.open("/sqlsafe/1/policies"), "Nightly full backup"));
	}
}
