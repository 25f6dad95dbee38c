/*
 * Drives the restore policy wizard of the console in a browser through Selenium, using the static
 * click, next, messages, waitFor, until and settle helpers of ConsoleServer. The private helpers
 * find a widget by the exact text of its row's label and take only displayed elements, because the
 * wizard keeps its other steps in the page with the same rows. Each test opens a page, walks the
 * steps with next, and checks the text of the task window or of the messages. Most then reopen the
 * policies page to check what was stored. The tests rely on the instances, databases and policies
 * the console serves, such as SQLPROD01's Sales and the policy Refresh Sales_Dev.
 */
package com.ixleria.sqlsafe.ui.dialog.restorePolicy;

import static com.ixleria.sqlsafe.ConsoleServer.click;
import static com.ixleria.sqlsafe.ConsoleServer.messages;
import static com.ixleria.sqlsafe.ConsoleServer.next;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

import com.ixleria.sqlsafe.ConsoleServer;

/**
 * The restore policy wizard: create a daily policy to a second instance, edit a policy's target, copy a policy, a guest's
 * read-only view, the offer of a backup policy for a database without one, and the steps' rules.
 */
public class RestorePolicyWizardPageIT {

	/**
	 * The last highlighted window in document order, which the tests treat as the topmost dialog,
	 * for example the backup picker that Select... opens over the wizard.
	 */
	private static final String DIALOG = "(//div[contains(@class,'z-window-highlighted')])[last()]";
	/**
	 * Any modal window; the tests use it for the task window that appears after Finish, whose text
	 * names the jobs to run and which is left with Close or Cancel.
	 */
	private static final String TASKS = "//div[contains(@class,'z-window-modal')]";

	/** The shown one of the elements (the hidden steps hold the same rows). */
	private static WebElement shown(WebDriver page, String xpath) throws InterruptedException {
		// Polls until a displayed match exists: findFirst takes the first displayed one in
		// document order, and orElse(null) makes the predicate fail, so polling goes on while
		// every match is hidden.
		return ConsoleServer.until(() -> page.findElements(By.xpath(xpath)).stream().filter(WebElement::isDisplayed).findFirst().orElse(null),
				element -> element != null);
	}

	/** Picks the item of the shown combobox of the row with that label. */
	private static void combo(WebDriver page, String row, String item) throws InterruptedException {
		// The row's first cell must hold a span whose text equals the label exactly, colon
		// included (e.g. 'SQL Server:'). The anchor clicked is the combobox's button, and settle
		// lets the dropdown render before the item is looked for.
		shown(page, "//tr[td[1]//span[text()='" + row + "']]//span[contains(@class,'z-combobox')]/a").click();
		ConsoleServer.settle();
		// Only an open combobox's items match, so an item with the same text in a closed combobox
		// is not clicked.
		click("//div[contains(@class,'z-combobox-open')]//li[contains(@class,'z-comboitem')][.//span[text()='" + item + "']]");
	}

	private static void type(WebDriver page, String row, String text) throws InterruptedException {
		WebElement input = shown(page, "//tr[td[1]//span[text()='" + row + "']]//input");
		input.clear();
		input.sendKeys(text);
		// Clicking the window header moves focus out of the input, so the typed value is committed
		// before the next click.
		click("//div[contains(@class,'z-window-header')]");
	}

	private static String activeStep(WebDriver page) {
		// Uses findElement without waiting, so it throws if no step is marked active. Callers
		// check with contains, e.g. "Summary" or "Source".
		return page.findElement(By.xpath("//div[contains(@class,'wizard-step-Active')]")).getText();
	}

	/** Ticks the policy on the policies page and picks the action. */
	private static void policyAction(String policy, String action) throws InterruptedException {
		// Matches the row by a span equal to the policy name, so a name that is a prefix of
		// another (Refresh Sales_Dev and Refresh Sales_Dev again) selects only the exact one.
		click("//tr[contains(@class,'z-row')][.//span[text()='" + policy + "']]//input[@type='checkbox']");
		click("//li[contains(@class,'z-menu')]/a[span[text()='Actions']]");
		click("//li[contains(@class,'z-menuitem')]/a[span[text()='" + action + "']]");
	}

	private static WebDriver create() throws Exception {
		// Returns only once the Name input of the first step exists, so callers can type into it
		// at once.
		WebDriver page = ConsoleServer.open("/sqlsafe/1/policies");
		click("//li[contains(@class,'z-menu')]/a[span[text()='Create']]");
		click("//li[contains(@class,'z-menuitem')]/a[span[text()='Restore Policy']]");
		ConsoleServer.waitFor(By.xpath("//tr[.//span[text()='Name:']]//input"));
		return page;
	}

	/** On the source step: SQLPROD01's Sales, restored from the backups of the policy Nightly full backup. */
	private static void source(WebDriver page) throws InterruptedException {
		combo(page, "SQL Server:", "SQLPROD01");
		combo(page, "Database:", "Sales");
		click("//button[text()='Select...']");
		// In the backups dialog the row is matched by contains, so any listed item whose text
		// includes Nightly full backup qualifies; OK then closes the dialog.
		click(DIALOG + "//tr[contains(@class,'z-listitem')][contains(.,'Nightly full backup')]");
		click(DIALOG + "//button[text()='OK']");
	}

	@Test
	public void createsADailyPolicyToASecondInstance() throws Exception {
		WebDriver page = create();
		type(page, "Name:", "Daily Sales to test");
		next();
		source(page);
		next();
		combo(page, "SQL Server:", "SQLTEST01");
		type(page, "Database:", "Sales_Daily");
		// The schedule button opens a dialog whose occurrence select must already have Daily
		// selected, with no change made here.
		click("//tr[.//span[text()='Restore schedule:']]//button");
		assertEquals("Daily", ConsoleServer.waitFor(By.xpath(DIALOG + "//select[contains(@class,'occurTypeSelect')]/option[@selected]"))
				.getText());
		click(DIALOG + "//button[text()='OK']");
		next();
		// Two more steps lead to the Summary, which is checked before finishing.
		next();
		assertTrue(activeStep(page).contains("Summary"));
		click("//button[text()='Finish']");
		// Finish does not return to the page directly: a task window lists the job to create on
		// the target instance and must be closed.
		assertTrue(ConsoleServer.waitFor(By.xpath(TASKS)).getText().contains("Create the restore job of Daily Sales to test on SQLTEST01"));
		click(TASKS + "//button[text()='Close']");

		// Reopening the policies page shows what was stored; the new row's text must include the
		// policy type Restore.
		page = ConsoleServer.open("/sqlsafe/1/policies");
		assertTrue(page.findElement(By.xpath("//tr[contains(@class,'z-row')][.//span[text()='Daily Sales to test']]")).getText()
				.contains("Restore"));
	}

	@Test
	public void editsTheTargetDatabase() throws Exception {
		// The same row locator serves both the edit and the later check of what was saved.
		String policy = "//tr[contains(@class,'z-row')][.//span[text()='Refresh Sales_Dev']]";
		WebDriver page = ConsoleServer.open("/sqlsafe/1/policies");
		click(policy + "//input[@type='checkbox']");
		click("//li[contains(@class,'z-menu')]/a[span[text()='Actions']]");
		click("//li[contains(@class,'z-menuitem')]/a[span[text()='Edit']]");
		// From the first step, two steps on is the one with the target SQL Server and Database
		// rows.
		next();
		next();
		combo(page, "SQL Server:", "SQLTEST01");
		combo(page, "Database:", "Orders_Test");
		// Finish is pressed from the target step, without passing through the Summary.
		click("//button[text()='Finish']");
		assertTrue(ConsoleServer.waitFor(By.xpath(TASKS)).getText().contains("Update the restore job of Refresh Sales_Dev on SQLTEST01"));
		click(TASKS + "//button[text()='Close']");

		page = ConsoleServer.open("/sqlsafe/1/policies");
		click(policy + "//input[@type='checkbox']");
		click("//li[contains(@class,'z-menu')]/a[span[text()='Actions']]");
		click("//li[contains(@class,'z-menuitem')]/a[span[text()='Edit']]");
		next();
		next();
		// A second edit reads back the stored target: the Database input's value must be the
		// database picked above.
		assertEquals("Orders_Test", shown(page, "//tr[.//span[text()='Database:']]//input").getAttribute("value"));
	}

	@Test
	public void copiesAPolicyUnderANewName() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/policies");
		policyAction("Refresh Sales_Dev", "Copy");
		// A copy keeps the source's name, so the first Finish is refused; until polls because the
		// message shows up later.
		click("//button[text()='Finish']");
		assertTrue(ConsoleServer.until(() -> messages(page), text -> text.contains("already exists")).contains("already exists"));
		type(page, "Name:", "Refresh Sales_Dev again");
		click("//button[text()='Finish']");
		assertTrue(ConsoleServer.waitFor(By.xpath(TASKS)).getText().contains("Create the restore policy Refresh Sales_Dev again"));
		click(TASKS + "//button[text()='Close']");

		ConsoleServer.open("/sqlsafe/1/policies");
		// The original and the copy both start with Refresh Sales_Dev, so exactly two rows match.
		assertEquals(2, page.findElements(By.xpath("//tr[contains(@class,'z-row')][.//span[starts-with(text(),'Refresh Sales_Dev')]]"))
				.size());
	}

	@Test
	public void showsAGuestThePropertiesReadOnly() throws Exception {
		// The user is switched through a system property and cleared in finally, so later tests in
		// the same JVM do not run as guest.
		System.setProperty("sqlsafe.user", "guest");
		try {
			WebDriver page = ConsoleServer.open("/sqlsafe/1/policies");
			policyAction("Refresh Sales_Dev", "Properties");
			// Properties opens on the Summary step; Finish carries disabled="true", the Name input
			// on the previous step is disabled too, and no Next button is displayed.
			assertTrue(ConsoleServer.until(() -> activeStep(page), step -> step.contains("Summary")).contains("Summary"));
			assertTrue(shown(page, "//tr[td[1]//span[text()='Name:']]").getText().contains("Refresh Sales_Dev"));
			assertEquals("true", page.findElement(By.xpath("//button[text()='Finish']")).getAttribute("disabled"));
			click("//button[text()='Previous']");
			assertEquals("true", shown(page, "//tr[.//span[text()='Name:']]//input").getAttribute("disabled"));
			assertTrue(page.findElements(By.xpath("//button[text()='Next']")).stream().noneMatch(WebElement::isDisplayed));
		} finally {
			System.clearProperty("sqlsafe.user");
		}
	}

	@Test
	public void offersABackupPolicyForADatabaseWithoutOne() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/databases");
		// Opens the CRM row's menu from its image link; the menu item then starts the restore
		// wizard with that database filled in.
		click("//tr[contains(@class,'z-row')][.//span[text()='CRM']]//a[.//img]");
		click("//div[contains(@class,'z-menupopup-open')]//a[span[text()='Create Restore Policy']]");
		type(page, "Name:", "CRM to test");
		next();
		assertEquals("CRM", shown(page, "//tr[.//span[text()='Database:']]//input").getAttribute("value"));
		click("//button[text()='Select...']");
		// Select... for a database with no backup policy does not list backups; it asks to create
		// a backup policy first.
		assertTrue(ConsoleServer.waitFor(By.xpath(DIALOG)).getText().contains("Create a backup policy for it now?"));
		click(DIALOG + "//button[text()='OK']");
		assertTrue(ConsoleServer.waitFor(By.xpath(DIALOG + "//div[contains(@class,'z-window-header')]")).getText()
				.contains("Create Backup Policy"));
		shown(page, "//tr[.//span[text()='Name:']]//input").sendKeys("CRM nightly");
		// As in type, clicking the header moves focus out of the name input before Next.
		click(DIALOG + "//div[contains(@class,'z-window-header')]");
		click(DIALOG + "//button[text()='Next']");
		// The backup policy dialog's next step must name the instance SQLPROD02\SALES.
		assertTrue(ConsoleServer.waitFor(By.xpath(DIALOG)).getText().contains("SQLPROD02\\SALES"));
	}

	@Test
	public void refusesABadNameTheSourceAsTargetAndAShareWithoutCredentials() throws Exception {
		WebDriver page = create();
		// Next with an empty name is refused with a message, and the wizard stays on the first
		// step.
		next();
		assertTrue(messages(page).contains("Enter a policy name."));
		// The name of an existing policy, even a backup policy, is refused as well.
		type(page, "Name:", "Nightly full backup");
		next();
		assertTrue(ConsoleServer.until(() -> messages(page), text -> text.contains("already exists")).contains("already exists"));
		type(page, "Name:", "Sales onto itself");
		next();

		source(page);
		// Choosing another account makes its user name required before the source step can be
		// left.
		click("//label[text()='Another account']/preceding-sibling::input");
		next();
		assertTrue(messages(page).contains("Enter a user name for the Windows account."));
		type(page, "User name:", "backupuser");
		type(page, "Password:", "secret");
		type(page, "Confirm password", "secret");
		next();
		// the backups are on a share: an account without its domain can't reach them
		assertTrue(ConsoleServer.waitFor(By.xpath(TASKS)).getText().contains("\\\\BACKUPSRV01\\SQLBackups"));
		// Cancelling the task window makes the step report the file could not be accessed; after
		// the message box is dismissed the wizard is still on the Source step.
		click(TASKS + "//button[text()='Cancel']");
		assertTrue(messages(page).contains("Could not access the file."));
		click("//div[contains(@class,'z-messagebox-window')]//button");
		assertTrue(activeStep(page).contains("Source"));
		// The service account is chosen instead, which lets the source step be left.
		click("//label[contains(text(),'service account')]/preceding-sibling::input");
		next();

		// The target is set to the same server and database as the source; this is refused only at
		// Finish.
		combo(page, "SQL Server:", "SQLPROD01");
		combo(page, "Database:", "Sales");
		next();
		next();
		click("//button[text()='Finish']");
		assertTrue(ConsoleServer.until(() -> messages(page), text -> text.contains("can not be the source database"))
				.contains("can not be the source database"));
	}
}
