/*
 * Drives the dashboard and its related pages in a browser opened through ConsoleServer, checking
 * the environment links, the exports, paging, charts, alert handling, the wizards and the widget
 * host page. Each test opens its page fresh with ConsoleServer.open, then reads or clicks elements
 * located by XPath, mostly by visible text or ZK style classes. The page changes only after server
 * round trips, so checks that follow an action go through ConsoleServer.until, waitFor or settle
 * instead of reading the page at once. The two helpers read the texts of every match of an XPath
 * and press a button by its exact label.
 */
package com.ixleria.sqlsafe.ui.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

import com.ixleria.sqlsafe.ConsoleServer;

/** The dashboard: my environment, managed instances, charts, alerts, toolbar, welcome wizard and host widgets. */
public class DashboardPageIT {

	/**
	 * Returns an empty list when nothing matches, so a caller that indexes into it fails with an
	 * exception rather than a mismatch.
	 */
	private static List<String> texts(WebDriver page, String xpath) {
		return page.findElements(By.xpath(xpath)).stream().map(WebElement::getText).collect(Collectors.toList());
	}

	private static void clickButton(WebDriver page, String label) {
		// The label must equal the button's whole text; settle afterwards lets the request sent by
		// the click finish before the caller reads the page.
		ConsoleServer.waitFor(By.xpath("//button[text()='" + label + "']")).click();
		ConsoleServer.settle();
	}

	@Test
	public void myEnvironmentLinksToTheFilteredPages() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/dashboard");
		// following::a[1] is the first link after the caption in document order, the count link
		// placed next to each figure of the environment panel.
		String unreachable = page.findElement(By.xpath("//*[text()='Instances not contacted']/following::a[1]")).getAttribute("href");
		assertTrue(unreachable.contains("/sqlsafe/1/instances") && unreachable.endsWith("?filter=unreachable"), unreachable);
		String failedBackups = page.findElement(By.xpath("//*[text()='Databases with failed backups']/following::a[1]")).getAttribute("href");
		assertTrue(failedBackups.contains("/sqlsafe/1/history") && failedBackups.endsWith("?filter=failedbackups"), failedBackups);
		page.findElement(By.xpath("//*[text()='Managed instances']/following::a[1]")).click();
		// This link is clicked rather than read, so the check waits until the browser has
		// navigated to the instances page.
		assertTrue(ConsoleServer.until(page::getCurrentUrl, url -> url.contains("/sqlsafe/1/instances")).contains("/sqlsafe/1/instances"));
	}

	@Test
	public void drillsDownFromAManagedInstanceAndExportsTheList() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/dashboard");
		byte[] pdf = ConsoleServer.download(page, "PDF", "ManagedInstancesSummary.pdf");
		// A PDF starts with the bytes "%PDF"; ISO-8859-1 maps each of the four bytes to exactly
		// one character.
		assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.ISO_8859_1));

		// Picks the row whose second cell is the instance name and follows the link in its fifth
		// cell.
		page.findElement(By.xpath("//tr[contains(@class,'z-row')][td[2][normalize-space()='SQLPROD01']]/td[5]//a")).click();
		ConsoleServer.until(page::getCurrentUrl, url -> url.endsWith("/databases"));
		ConsoleServer.waitFor(By.xpath("//*[contains(@class,'z-column-content')][text()='Database Name']"));
		// Every database row's third cell must name the drilled-into instance; until retries while
		// the grid is still empty or still shows rows of other instances.
		List<String> instances = ConsoleServer.until(() -> texts(page, "//tr[contains(@class,'z-row')]/td[3]"),
				names -> !names.isEmpty() && names.stream().allMatch("SQLPROD01"::equals));
		assertTrue(!instances.isEmpty() && instances.stream().allMatch("SQLPROD01"::equals), instances.toString());
	}

	@Test
	public void exportsTheManagedInstancesStatusAsAnIcon() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/dashboard");
		byte[] xml = ConsoleServer.download(page, "XML", "ManagedInstancesSummary.xml");
		String text = new String(xml, StandardCharsets.UTF_8);
		// Passes only when the instance name is in the export and no text starting with "java.io."
		// is.
		assertTrue(text.contains("SQLPROD01") && !text.contains("java.io."), text);
	}

	@Test
	public void pagesTheManagedInstancesByTheRowsPerPage() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/dashboard");
		JavascriptExecutor js = (JavascriptExecutor) page;
		// jq with a $ selector finds the ZK widget by its id; [0] hands Selenium the DOM element
		// itself.
		WebElement rowsBox = (WebElement) js.executeScript("return jq('$miGridRowsBox')[0];");
		rowsBox.clear();
		// Tab moves the focus out of the box, so the new value is sent as a change.
		rowsBox.sendKeys("2", Keys.TAB);
		// executeScript returns whole numbers as Long, hence the comparison with 2L.
		assertEquals(2L, ConsoleServer.until(() -> js.executeScript("return jq('$managedInstancesGrid').find('tr.z-row').length;"),
				n -> n.equals(2L)));
	}

	@Test
	public void chartsTheBiggestDatabasesAndTheLongestBackups() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/dashboard");
		// %s is filled with a chart title; each z-hlayout in the block after the title is one bar,
		// whose text starts with "database (instance)".
		String bars = "//*[text()='%s']/following-sibling::div[1]//div[contains(@class,'z-hlayout')]";
		List<String> biggest = texts(page, String.format(bars, "Biggest databases (MB)"));
		assertTrue(biggest.get(0).startsWith("Sales (SQLPROD01)"), biggest.toString());
		List<String> longest = texts(page, String.format(bars, "Longest running backups (seconds)"));
		assertTrue(longest.get(0).startsWith("Sales (SQLPROD01)"), longest.toString());
	}

	@Test
	public void showsAnAlertsDetailsAndDismissesOneAlertThenTheGroup() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/dashboard");
		String group = "//tr[contains(@class,'z-row')][.//a[contains(text(),'never backed up')]]";
		page.findElement(By.xpath(group + "//a[text()='Show details']")).click();
		String rows = group + "//div[contains(@class,'z-grid')]//tr[contains(@class,'z-row')]";
		ConsoleServer.waitFor(By.xpath(rows));
		List<String> before = texts(page, rows + "/td[1]");
		assertTrue(before.contains("Database CRM never backed up."), before.toString());

		page.findElement(By.xpath(rows + "[td[1][normalize-space()='Database CRM never backed up.']]//a[text()='Dismiss']")).click();
		clickButton(page, "Yes");
		// the list is loaded again, with one alert less in the group
		String title = before.size() == 2 ? "Database " : (before.size() - 1) + " databases never backed up.";
		assertTrue(ConsoleServer.until(() -> texts(page, group + "//a[contains(text(),'never backed up')]"),
				titles -> titles.size() == 1 && titles.get(0).startsWith(title)).get(0).startsWith(title));

		// Dismiss on the group row itself removes all of the group's remaining alerts, so the
		// whole group row must disappear.
		page.findElement(By.xpath(group + "//a[text()='Dismiss']")).click();
		clickButton(page, "Yes");
		assertTrue(ConsoleServer.until(() -> page.findElements(By.xpath(group)).isEmpty(), gone -> gone));
	}

	@Test
	public void exportsTheAlerts() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/dashboard");
		File xml = new File(ConsoleServer.DOWNLOADS, "Alerts.xml");
		// Deleting an earlier export first keeps a file left by a previous run from satisfying the
		// wait below.
		xml.delete();
		page.findElement(By.xpath("//a[text()='Export'][following::a[text()='Show details']]")).click();
		ConsoleServer.waitFor(By.xpath("//label[text()='XML']")).click();
		clickButton(page, "Export");
		// Polls up to 100 times at 200 ms, about 20 seconds; if the file never appears, reading it
		// throws and the test fails.
		for (int i = 0; i < 100 && !xml.exists(); i++) {
			Thread.sleep(200);
		}
		assertTrue(new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).contains("connection failure"));
	}

	@Test
	public void opensTheAddInstanceWizardFromTheToolbar() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/dashboard");
		clickButton(page, "Add Instance");
		assertTrue(ConsoleServer.waitFor(By.xpath("//*[contains(@class,'z-window')]//button[text()='Next']")).isDisplayed());
	}

	@Test
	public void walksThroughTheWelcomeWizardToAddAnInstance() throws Exception {
		// Opens the welcome dialog's page directly rather than going through the dashboard.
		WebDriver page = ConsoleServer.open("/~./sqlsafe/parts/dialogs/welcome.zul");
		assertTrue(ConsoleServer.waitFor(By.xpath("//*[text()='Welcome to SQL Safe']")).isDisplayed());
		clickButton(page, "Next");
		assertTrue(ConsoleServer.waitFor(By.linkText("Manage users")).isDisplayed());
		ConsoleServer.waitFor(By.xpath("//*[contains(@class,'z-panel')]//*[contains(text(),'Administrators can add')]"));
		clickButton(page, "Next");
		ConsoleServer.waitFor(By.linkText("Add instances")).click();
		ConsoleServer.waitFor(By.xpath("//*[@id][contains(@class,'z-window')][.//input]//button[text()='Next']"));
		// The add instance wizard opens as a further window on top of the welcome wizard, so at
		// least two windows must be present.
		assertTrue(ConsoleServer.until(() -> page.findElements(By.xpath("//*[contains(@class,'z-window')]")).size(), n -> n >= 2) >= 2);
	}

	@Test
	public void theHostPlacesTheStatusAndSavingsWidgets() throws Exception {
		WebDriver page = ConsoleServer.open("/widgets.zul");
		String label = "//*[text()='%s']/following::span[contains(@class,'z-label')][1]";
		// Each value is the first label after its caption; the count must be digits only, and the
		// total a number followed by MB or GB.
		assertTrue(ConsoleServer.waitFor(By.xpath(String.format(label, "Healthy policies"))).getText().matches("\\d+"));
		assertTrue(ConsoleServer.waitFor(By.xpath(String.format(label, "Total"))).getText().matches("[\\d.]+ (MB|GB)"));
	}
}
