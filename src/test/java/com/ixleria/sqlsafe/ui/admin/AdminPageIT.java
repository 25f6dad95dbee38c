/*
 * Drives the console's administration page in a browser through ConsoleServer and checks each
 * dialog's validation and that saved settings come back when the dialog is opened again. Every
 * test starts with openDialog, which loads the admin page, clicks a link and waits for a dialog
 * window. The helpers then search only inside the topmost dialog through DIALOG. Each action ends
 * with ConsoleServer.settle() so the next step sees the page's answer. The waits ignore stale
 * elements because the page can replace an element between finding it and using it.
 */
package com.ixleria.sqlsafe.ui.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

import com.ixleria.sqlsafe.ConsoleServer;

/**
 * The administration page's dialogs: general preferences, users, e-mail notification settings and licences, with the
 * rules they check (e-mail addresses, passwords that must match, the backup file-name template).
 */
public class AdminPageIT {

	/**
	 * Used both to open the page and to check that the browser is still on it.
	 */
	private static final String ADMIN = "/sqlsafe/1/admin";
	/** The open dialogs (highlighted or modal windows), the last one on top. */
	private static final String DIALOG = "(//div[contains(@class,'z-window-highlighted') or contains(@class,'z-window-modal')])[last()]";

	/**
	 * Returns the driver ConsoleServer.open gives with link's dialog open; the wait reloads the
	 * admin page whenever the URL has moved elsewhere, and it retries until the link is displayed.
	 */
	private static WebDriver openDialog(String link) throws Exception {
		WebDriver page = ConsoleServer.open(ADMIN);
		// open() passes through the start page, whose redirect to the dashboard can win over the admin page: ask again
		String url = ConsoleServer.url(ADMIN);
		new WebDriverWait(page, Duration.ofSeconds(20)).ignoring(StaleElementReferenceException.class).until(d -> {
			if (!d.getCurrentUrl().endsWith(ADMIN)) {
				d.get(url);
			}
			return d.findElements(By.linkText(link)).stream().anyMatch(WebElement::isDisplayed);
		});
		click(page, By.linkText(link));
		ConsoleServer.waitFor(By.cssSelector(".z-window-highlighted, .z-window-modal"));
		return page;
	}

	/**
	 * A null from the lambda keeps WebDriverWait polling, so this returns the first displayed
	 * match or fails after 20 seconds; hidden matches are skipped.
	 */
	private static WebElement visible(By by) {
		return new WebDriverWait(ConsoleServer.driver(), Duration.ofSeconds(20)).ignoring(StaleElementReferenceException.class).until(d -> d.findElements(by).stream()
				.filter(WebElement::isDisplayed).findFirst().orElse(null));
	}

	private static void click(WebDriver page, By by) {
		visible(by).click();
		ConsoleServer.settle();
	}

	/**
	 * Searching only the topmost dialog keeps a button with the same text in a dialog underneath
	 * from being clicked; normalize-space lets padding around the label not matter.
	 */
	private static By button(String text) {
		return By.xpath(DIALOG + "//button[normalize-space(text())='" + text + "']");
	}

	private static void tab(WebDriver page, String name) {
		click(page, By.xpath("//li[contains(@class,'z-tab')][.//*[normalize-space(text())='" + name + "']]"));
	}

	/** The displayed input in the dialog's row that has this label, once it is enabled (ZK may not have enabled it yet). */
	private static WebElement field(String label) {
		By by = By.xpath(DIALOG + "//tr[.//span[normalize-space(text())='" + label + "']]//input");
		return new WebDriverWait(ConsoleServer.driver(), Duration.ofSeconds(20)).ignoring(StaleElementReferenceException.class).until(d -> d.findElements(by).stream()
				.filter(input -> input.isDisplayed() && input.isEnabled()).findFirst().orElse(null));
	}

	private static void type(WebElement input, String text) {
		// Select-all then Delete empties the input, so text replaces any earlier value; the Tab
		// moves focus away so the change is sent before settle().
		input.sendKeys(Keys.chord(Keys.CONTROL, "a"), Keys.DELETE);
		input.sendKeys(text, Keys.TAB);
		ConsoleServer.settle();
	}

	/** The text of the message box on top, which is then closed with OK. */
	private static String messageBox(WebDriver page) {
		// The text is read before OK is clicked, and the wait until no message box window is
		// displayed keeps the next step from acting on a box that is still closing.
		String text = visible(By.cssSelector(".z-messagebox")).getText();
		click(page, By.xpath("//div[contains(@class,'z-messagebox-window')]//button[normalize-space(text())='OK']"));
		new WebDriverWait(page, Duration.ofSeconds(20)).ignoring(StaleElementReferenceException.class).until(d -> d
				.findElements(By.cssSelector(".z-messagebox-window")).stream().noneMatch(WebElement::isDisplayed));
		return text;
	}

	/** Opens the n-th combobox of the dialog's product roles, again until its list shows, and picks the item that starts with text. */
	private static void pick(WebDriver page, int n, String text) throws InterruptedException {
		By item = By.xpath("//div[contains(@class,'z-combobox-popup')][contains(@class,'z-combobox-open')]//li[contains(@class,'z-comboitem')]"
				+ "[.//*[starts-with(normalize-space(text()),'" + text + "')]]");
		// Up to five tries, 300 ms apart, clicking the n-th combobox button again only while no
		// matching item shows in an open popup; n is a one-based XPath index, so n = 2 takes the
		// second combobox button in the dialog's rows.
		for (int i = 0; i < 5 && page.findElements(item).stream().noneMatch(WebElement::isDisplayed); i++) {
			click(page, By.xpath("(" + DIALOG + "//tr[contains(@class,'z-row')]//a[contains(@class,'z-combobox-button')])[" + n + "]"));
			Thread.sleep(300);
		}
		// If the list never opened, this fails in visible() after its 20-second wait.
		click(page, item);
	}

	private static String errorBox() {
		return visible(By.cssSelector(".z-errorbox")).getText();
	}

	/** The preview, once it shows the expected text (ZK may not have answered the last change yet). */
	private static String preview(String expected) throws InterruptedException {
		// Re-reads the Preview field with expected::equals as the condition and returns the value
		// it read.
		return ConsoleServer.until(() -> field("Preview").getAttribute("value"), expected::equals);
	}

	@Test
	public void logRollSizeIsSavedAndReadBack() throws Exception {
		WebDriver page = openDialog("General Preferences");
		// The select has no label of its own, so it is found as the first select after the "Roll a
		// log file at" text.
		new Select(visible(By.xpath(DIALOG + "//span[text()='Roll a log file at']/following::select[1]"))).selectByVisibleText("25");
		ConsoleServer.settle();
		click(page, button("Save"));
		assertEquals("The general preferences were updated.", messageBox(page));

		// A fresh dialog is opened, so the check sees the value as loaded after saving rather than
		// the one just picked.
		openDialog("General Preferences");
		assertEquals("25", new Select(visible(By.xpath(DIALOG + "//span[text()='Roll a log file at']/following::select[1]")))
				.getFirstSelectedOption().getText());
	}

	@Test
	public void agentDeploymentPasswordsMustMatch() throws Exception {
		WebDriver page = openDialog("General Preferences");
		tab(page, "Agent Deployment");
		// After this row is picked the credential fields are filled; field() waits until each is
		// displayed and enabled.
		click(page, By.xpath(DIALOG + "//tr[contains(@class,'z-listitem')][.//*[text()='Use another account']]"));
		type(field("User name (domain and user name)"), "CORP\\deploy");
		type(field("Password"), "secret1");
		type(field("Confirm password"), "secret2");
		click(page, button("Save"));
		// A mismatch leaves the dialog open with an error box, so the same dialog is corrected and
		// saved again.
		assertEquals("The passwords do not match.", errorBox());

		type(field("Confirm password"), "secret1");
		click(page, button("Save"));
		assertTrue(messageBox(page).contains("updated"));
	}

	@Test
	public void fileNameTemplateShowsItsPreviewAndIsKept() throws Exception {
		WebDriver page = openDialog("General Preferences");
		tab(page, "Backup");
		click(page, button("Clear"));
		// Waiting for Clear to empty the field keeps its answer from arriving after the typing and
		// wiping the new template.
		ConsoleServer.until(() -> field("Backup file name template").getAttribute("value"), String::isEmpty);
		type(field("Backup file name template"), "%instance%_%database%");
		// The preview fills placeholders with sample names: %instance% gives
		// ServerName_InstanceName, the underscore stays as typed, and %database% gives
		// DatabaseName.
		assertEquals("ServerName_InstanceName_DatabaseName", preview("ServerName_InstanceName_DatabaseName"));
		// The button appends %backuptype% to the template; the preview shows it as Diff, and the
		// reopened dialog must keep it at the end of the template text.
		click(page, button("%backuptype%"));
		assertEquals("ServerName_InstanceName_DatabaseNameDiff", preview("ServerName_InstanceName_DatabaseNameDiff"));
		click(page, button("Save"));
		assertEquals("The backup preferences were updated.", messageBox(page));

		page = openDialog("General Preferences");
		tab(page, "Backup");
		assertEquals("%instance%_%database%%backuptype%", field("Backup file name template").getAttribute("value"));
	}

	@Test
	public void userWithAnInvalidEmailIsRefusedThenAddedWithAValidOne() throws Exception {
		WebDriver page = openDialog("Manage Users");
		click(page, button("Add User"));
		type(field("Account (domain and user name)"), "CORP\\operator");
		// An address with nothing after @ is flagged as soon as the field loses focus; OK is then
		// refused with the same message even after both roles are picked.
		type(field("Email for the invitation"), "operator@");
		assertEquals("The email address is not valid.", errorBox());
		// Product in the first combobox, role in the second, so the address is the only thing left
		// to refuse.
		pick(page, 1, "SQLSafe");
		pick(page, 2, "ProductUser");
		click(page, button("OK"));
		assertEquals("The email address is not valid.", errorBox());

		type(field("Email for the invitation"), "operator@corp.example");
		click(page, button("OK"));
		assertTrue(visible(By.xpath(DIALOG + "//span[text()='CORP\\operator']")).isDisplayed());

		// Deleting the signed-in admin's own row must be refused with a message box.
		click(page, By.xpath(DIALOG + "//tr[contains(@class,'z-row')][.//span[text()='admin']]//a[text()='Delete']"));
		assertEquals("You cannot remove your own user.", messageBox(page));
	}

	@Test
	public void emailSettingsCheckTheAddressesAndCannotSendATest() throws Exception {
		WebDriver page = openDialog("Email Notification Settings");
		// SMTP sending is switched on through its label before the fields are filled.
		click(page, By.xpath(DIALOG + "//label[text()='Send email notifications through an SMTP server']"));
		type(field("Sender address"), "sqlsafe.example");
		type(field("Reply-to address"), "dba@corp.example");
		type(field("SMTP server"), "mail.corp.example");
		type(field("SMTP port"), "25");
		type(field("Test email recipient"), "dba@corp.example");
		click(page, button("Send Test Email"));
		// A sender without @ is reported before any test mail is tried.
		assertEquals("The sender email address is not valid.", errorBox());

		type(field("Sender address"), "sqlsafe@corp.example");
		click(page, button("Send Test Email"));
		// With a valid sender the test send still fails; the message box's OK closes only the box,
		// then the dialog's own OK closes the dialog, and the wait confirms it is gone before
		// reopening.
		assertTrue(messageBox(page).contains("No mail server is configured"));
		click(page, button("OK"));
		new WebDriverWait(page, Duration.ofSeconds(20)).until(d -> d.findElements(By.xpath(DIALOG)).isEmpty());

		openDialog("Email Notification Settings");
		// The reopened dialog must show the corrected sender, so OK kept the settings even though
		// no test mail went out.
		assertEquals("sqlsafe@corp.example", field("Sender address").getAttribute("value"));
	}

	@Test
	public void licenceKeyIsRefused() throws Exception {
		WebDriver page = openDialog("Manage Licenses");
		// The dialog starts with no licences available, and the key typed next must be refused as
		// not valid.
		assertEquals("0", visible(By.xpath(DIALOG + "//span[text()='Available:']/following::span[1]")).getText());
		type(visible(By.xpath(DIALOG + "//span[text()='License key']/following::input[1]")), "ABCD-1234-EFGH");
		click(page, button("Add"));
		assertTrue(messageBox(page).contains("is not valid"));
	}
}
