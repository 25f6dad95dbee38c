/*
 * Drives the agents page, its row menus and its agent dialogs through ConsoleServer, and checks
 * what each action leaves in the grid and in reopened dialogs. The tests run in @Order sequence
 * because the later ones change shared agent data: SQLTEST01's Max Load goes to 7 and then 9,
 * SQLPROD01 gets a new folder and its instant restore toggled, and the final test installs and
 * upgrades agents. Rows are found by the computer name's label and cells by a label's index within
 * the row. Clicks made through click() are retried whenever the element goes stale.
 */
package com.ixleria.sqlsafe.ui.agents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;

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
 * The agents page's actions and agent dialogs. The seed holds SQLPROD01 (up to date, instant restore on), SQLPROD02
 * (needs an upgrade), SQLDEV01 (no agent) and SQLTEST01; the tests that change an agent run last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class AgentDialogsPageIT {

	/** Grid columns as the row's labels hold them. */
	private static final int VERSION = 1;
	/**
	 * cell() counts labels from zero, so this reads Max Load; the properties test reads the
	 * Management Server at index 2.
	 */
	private static final int MAX_LOAD = 3;
	/** The open dialogs (highlighted or modal windows), the last one on top. */
	private static final String DIALOG = "//div[contains(@class,'z-window-highlighted') or contains(@class,'z-window-modal')]";

	/**
	 * Opens the page anew and waits for SQLPROD01's row, so callers see a freshly loaded grid.
	 */
	private static WebDriver agentsPage() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/agents");
		ConsoleServer.waitFor(row("SQLPROD01"));
		return page;
	}

	private static By row(String computer) {
		return By.xpath("//tr[contains(@class,'z-row')][.//span[contains(@class,'z-label') and text()='" + computer + "']]");
	}

	/**
	 * label is a zero-based index into the row's z-label elements; findElement throws if no row
	 * has that computer's name.
	 */
	private static String cell(WebDriver page, String computer, int label) {
		return page.findElement(row(computer)).findElements(By.cssSelector(".z-label")).get(label).getText();
	}

	/**
	 * Waits until the checkbox reports selected before settle(), so the tick is in place before a
	 * menu is opened for the ticked group.
	 */
	private static void tick(WebDriver page, String computer) {
		WebElement checkbox = page.findElement(row(computer)).findElement(By.cssSelector("input[type=checkbox]"));
		checkbox.click();
		until(page, d -> checkbox.isSelected());
		ConsoleServer.settle();
	}

	private static void openMenu(WebDriver page, String computer) {
		page.findElement(row(computer)).findElement(By.cssSelector("a.z-a")).click();
		ConsoleServer.settle();
	}

	private static By menuItem(String text) {
		return By.xpath("//li[contains(@class,'z-menuitem')][.//*[normalize-space(text())='" + text + "']]");
	}

	private static void clickMenuItem(String text) {
		visible(menuItem(text)).click();
		ConsoleServer.settle();
	}

	/** The first displayed element that by finds, once there is one. */
	private static WebElement visible(By by) {
		// Stale elements are not ignored here; click() retries them through until(). A null result
		// keeps the wait polling for up to 20 seconds.
		return new WebDriverWait(ConsoleServer.driver(), Duration.ofSeconds(20)).until(d -> d.findElements(by).stream()
				.filter(WebElement::isDisplayed).findFirst().orElse(null));
	}

	private static boolean shown(WebDriver page, By by) {
		return page.findElements(by).stream().anyMatch(WebElement::isDisplayed);
	}

	private static By button(String text) {
		// The parentheses make [last()] pick the last dialog in the whole document rather than the
		// last among its siblings, so nested dialogs resolve to the one on top.
		return By.xpath("(" + DIALOG + ")[last()]//button[normalize-space(text())='" + text + "']");
	}

	/** The input in the dialog's row that has this label. */
	private static WebElement field(WebDriver page, String label) {
		// Looks up at once without waiting, and with nested dialogs open it returns the first
		// match in document order.
		return page.findElement(By.xpath(DIALOG + "//tr[.//span[normalize-space(text())='" + label + "']]//input"));
	}

	private static void type(WebElement input, String text) {
		input.sendKeys(Keys.chord(Keys.CONTROL, "a"), Keys.DELETE);
		input.sendKeys(text, Keys.TAB);
		ConsoleServer.settle();
	}

	private static void click(WebDriver page, By by) {
		// Repeats the click until it goes through without a stale element; each try may itself
		// wait up to 20 seconds in visible().
		until(page, d -> {
			visible(by).click();
			return true;
		});
		ConsoleServer.settle();
	}

	/** Waits until the condition holds (the page answers a click asynchronously). */
	private static void until(WebDriver page, java.util.function.Function<WebDriver, Boolean> condition) {
		until(page, 20, condition);
	}

	private static void until(WebDriver page, int seconds, java.util.function.Function<WebDriver, Boolean> condition) {
		// A false result keeps the wait polling until seconds run out; stale elements met while
		// checking are ignored.
		new WebDriverWait(page, Duration.ofSeconds(seconds)).ignoring(StaleElementReferenceException.class).until(condition::apply);
	}

	private static void openProperties(WebDriver page, String computer) {
		openMenu(page, computer);
		clickMenuItem("Properties");
		// Waiting for the Agent Properties header makes sure the fields looked up next belong to
		// this dialog.
		ConsoleServer.waitFor(By.xpath(DIALOG + "//div[contains(@class,'z-window-header')][contains(.,'Agent Properties')]"));
	}

	@Test
	@Order(1)
	public void bulkMenuOffersWhatTheTickedAgentsAllow() throws Exception {
		WebDriver page = agentsPage();
		// With only SQLPROD02 ticked, the menu must offer the upgrade and enabling instant restore
		// but not the install; Escape closes the menu before the next tick.
		tick(page, "SQLPROD02");
		openMenu(page, "SQLPROD02");
		assertTrue(shown(page, menuItem("Upgrade Backup Agent")));
		assertFalse(shown(page, menuItem("Install Backup Agent")));
		assertTrue(shown(page, menuItem("Enable Instant Restore")));
		page.findElement(By.tagName("body")).sendKeys(Keys.ESCAPE);

		// With SQLPROD01 ticked as well, the group mixes an up-to-date agent with one that needs
		// an upgrade: install is listed but disabled, and the upgrade and instant restore items
		// disappear.
		tick(page, "SQLPROD01");
		openMenu(page, "SQLPROD01");
		WebElement install = visible(menuItem("Install Backup Agent"));
		assertTrue(install.getAttribute("class").contains("disabled"));
		assertFalse(shown(page, menuItem("Upgrade Backup Agent")));
		assertFalse(shown(page, menuItem("Enable Instant Restore")));
		assertFalse(shown(page, menuItem("Disable Instant Restore")));
	}

	@Test
	@Order(2)
	public void propertiesRefuseAnEmptyManagementServer() throws Exception {
		WebDriver page = agentsPage();
		openProperties(page, "SQLPROD01");
		// An empty Management Server must keep the dialog open with the error, and the reloaded
		// grid still reads SAFEMGMT01.
		type(field(page, "Management Server"), "");
		click(page, button("OK"));
		until(page, d -> visible(By.cssSelector(".z-errorbox")).getText().contains("Enter the management server"));
		assertTrue(shown(page, button("OK")));
		assertEquals("SAFEMGMT01", cell(agentsPage(), "SQLPROD01", 2));
	}

	@Test
	@Order(3)
	public void savedMaxLoadShowsInTheGridAndTheReopenedDialog() throws Exception {
		WebDriver page = agentsPage();
		openProperties(page, "SQLTEST01");
		type(field(page, "Max Load"), "7");
		click(page, button("OK"));
		// The OK button vanishing confirms the dialog closed before the grid is reloaded to read
		// the saved value.
		until(page, d -> !shown(d, button("OK")));
		assertEquals("7", cell(agentsPage(), "SQLTEST01", MAX_LOAD));
		openProperties(page, "SQLTEST01");
		assertEquals("7", field(page, "Max Load").getAttribute("value"));
	}

	@Test
	@Order(4)
	public void debugLoggingPropertiesAreKept() throws Exception {
		WebDriver page = agentsPage();
		openProperties(page, "SQLTEST01");
		// Debug logging is turned on first; the Debug Properties dialog opens over the properties
		// dialog, so the first OK closes it and the second closes the properties dialog.
		click(page, label("Debug logging"));
		click(page, button("Debug Properties..."));
		click(page, label("Map generation"));
		click(page, button("OK"));
		click(page, button("OK"));
		until(page, d -> !shown(d, button("OK")));
		openProperties(agentsPage(), "SQLTEST01");
		click(page, button("Debug Properties..."));
		// The input is reached through its label inside the z-checkbox span, since the label and
		// the input are separate elements.
		assertTrue(visible(By.xpath(DIALOG + "//span[contains(@class,'z-checkbox')][.//label[normalize-space(text())='Map generation']]//input"))
				.isSelected());
	}

	private static By label(String text) {
		return By.xpath(DIALOG + "//label[normalize-space(text())='" + text + "']");
	}

	@Test
	@Order(5)
	public void browseForTheVirtualDatabaseFolderAndCleanUp() throws Exception {
		WebDriver page = agentsPage();
		openProperties(page, "SQLPROD01");
		click(page, By.xpath(DIALOG + "//li[contains(@class,'z-tab')][.//*[normalize-space(text())='SQL Virtual Database']]"));
		click(page, button("Browse..."));
		// Expands the D:\ node through its tree icon so that the VirtualDatabases row can be
		// picked.
		click(page, By.xpath(DIALOG + "//tr[contains(@class,'z-treerow')][td[@title='D:\\']]//span[contains(@class,'z-tree-icon')]"));
		click(page, By.xpath(DIALOG + "//td[@title='D:\\VirtualDatabases']"));
		click(page, button("OK"));
		// The chosen path is expected in the input beside Browse..., which vdbFolder finds.
		until(page, d -> "D:\\VirtualDatabases".equals(vdbFolder(d).getAttribute("value")));
		click(page, button("Clean Up"));
		assertTrue(visible(By.xpath("//*[contains(text(),'The temporary files were removed')]")).isDisplayed());
		// The first OK closes the clean-up message and the second closes the properties dialog.
		click(page, button("OK"));
		click(page, button("OK"));
		until(page, d -> !shown(d, button("OK")));
		openProperties(agentsPage(), "SQLPROD01");
		assertEquals("D:\\VirtualDatabases", vdbFolder(page).getAttribute("value"));
	}

	private static WebElement vdbFolder(WebDriver page) {
		// [1] on the ancestor axis takes the nearest enclosing z-hlayout; padding the class with
		// spaces matches the whole word, so a class that only begins with z-hlayout is not taken.
		return page.findElement(By.xpath(DIALOG + "//button[normalize-space(text())='Browse...']/ancestor::div[contains(concat(' ', @class, ' '), ' z-hlayout ')][1]//input"));
	}

	@Test
	@Order(6)
	public void multipleAgentsTakeTheTickedGroupOnly() throws Exception {
		WebDriver page = agentsPage();
		tick(page, "SQLPROD01");
		tick(page, "SQLTEST01");
		openMenu(page, "SQLTEST01");
		clickMenuItem("Properties");
		// The "2 instances" header shows that the dialog covers only the ticked pair.
		ConsoleServer.waitFor(By.xpath(DIALOG + "//div[contains(@class,'z-window-header')][contains(.,'2 instances')]"));
		// OK starts disabled and is enabled only by clicking the Performance label, which must
		// happen before Max Load is set for both agents.
		assertTrue(page.findElement(button("OK")).getAttribute("disabled") != null);
		click(page, label("Performance"));
		until(page, d -> d.findElement(button("OK")).getAttribute("disabled") == null);
		type(field(page, "Max Load"), "9");
		click(page, button("OK"));
		until(page, d -> !shown(d, button("OK")));
		page = agentsPage();
		// Both rows must read 9, replacing SQLTEST01's 7 from the earlier test.
		assertEquals(List.of("9", "9"), List.of(cell(page, "SQLPROD01", MAX_LOAD), cell(page, "SQLTEST01", MAX_LOAD)));
	}

	@Test
	@Order(7)
	public void instantRestoreTurnsOffAndOn() throws Exception {
		WebDriver page = agentsPage();
		openMenu(page, "SQLPROD01");
		clickMenuItem("Disable Instant Restore");
		// The menu is reopened on every poll, so the wait sees the items the page offers after the
		// toggle.
		until(page, d -> { openMenu(d, "SQLPROD01"); return shown(d, menuItem("Enable Instant Restore")); });
		clickMenuItem("Enable Instant Restore");
		until(page, d -> { openMenu(d, "SQLPROD01"); return shown(d, menuItem("Disable Instant Restore")); });
	}

	@Test
	@Order(8)
	public void refreshShowsTheAgentRefreshingAndTheGridReloadsItselfUntilItIsDone() throws Exception {
		WebDriver page = agentsPage();
		tick(page, "SQLTEST01");
		click(page, By.xpath("//button[normalize-space(text())='Refresh Status']"));
		// REFRESHING is the status image's title; a fresh load must still show it, and the
		// 45-second wait then lets it change.
		until(page, d -> "REFRESHING".equals(status(d, "SQLTEST01")));
		page = agentsPage();
		assertEquals("REFRESHING", status(page, "SQLTEST01"), "the agent is still refreshing when the page opens");
		until(page, 45, d -> !"REFRESHING".equals(status(d, "SQLTEST01")));
	}

	private static String status(WebDriver page, String computer) {
		// The status is the title of the row's first image that has one.
		return page.findElement(row(computer)).findElement(By.cssSelector("img[title]")).getAttribute("title");
	}

	@Test
	@Order(9)
	public void installAndUpgradeShowTheNewVersion() throws Exception {
		WebDriver page = agentsPage();
		openMenu(page, "SQLDEV01");
		clickMenuItem("Install Backup Agent");
		ConsoleServer.waitFor(By.xpath(DIALOG + "//div[contains(@class,'z-window-header')][contains(.,'Install Backup Agent')]"));
		click(page, button("OK"));
		until(page, d -> "8.6.2.31".equals(cell(d, "SQLDEV01", VERSION)));

		openMenu(page, "SQLPROD02");
		clickMenuItem("Upgrade Backup Agent");
		ConsoleServer.waitFor(By.xpath(DIALOG + "//div[contains(@class,'z-window-header')][contains(.,'Upgrade Backup Agent')]"));
		click(page, button("OK"));
		until(page, d -> "8.6.2.31".equals(cell(d, "SQLPROD02", VERSION)));
	}
}
