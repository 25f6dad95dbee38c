/*
 * Drives the virtual databases page through Selenium: reading database names from its grid,
 * filtering them by instance, attaching a full backup through the attach dialog and removing an
 * attached database. Each click or typed value is followed by ConsoleServer.settle, so ZK's reply
 * is in the page before the next step. attach runs the whole dialog chain (instance picker, backup
 * path and name, the share's account prompt, the success message) and then polls the grid until
 * the new name shows. The tests set no order, so the remove test attaches its own database under a
 * name no other test uses.
 */
package com.ixleria.sqlsafe.ui.virtualDatabase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

import com.ixleria.sqlsafe.ConsoleServer;

/** The virtual databases page: listing and filtering them, attaching a full backup as one, removing one. */
public class VirtualDatabasesPageIT {

	/**
	 * With Java escapes, the value starts with two backslashes, a UNC share path; both attach
	 * dialogs type it as the backup file.
	 */
	private static final String SALES_FULL = "\\\\BACKUPSRV01\\SQLBackups\\SQLPROD01\\Sales\\Sales_full_202503090100.safe";

	private static List<String> databaseNames(WebDriver page) {
		// Picks the grid whose header has a "Point in Time" column and reads the fourth cell of
		// each row (XPath counts from 1) as the database name.
		return page.findElements(By.xpath("//div[contains(@class,'z-grid')][.//div[contains(@class,'z-column-content')][text()='Point in Time']]"
				+ "//tr[contains(@class,'z-row')]/td[4]")).stream()
				.map(WebElement::getText)
				.collect(Collectors.toList());
	}

	private static void click(WebDriver page, String xpath) {
		ConsoleServer.waitFor(By.xpath(xpath)).click();
		ConsoleServer.settle();
	}

	private static void type(String xpath, String text) {
		WebElement input = ConsoleServer.waitFor(By.xpath(xpath));
		input.clear();
		// The TAB moves focus out of the field, so ZK sends the changed value before settle waits
		// and the next click happens.
		input.sendKeys(text, Keys.TAB);
		ConsoleServer.settle();
	}

	/** Attaches the Sales full backup on SQLPROD01 under the name, through the dialog, and waits until the grid shows it. */
	private static void attach(WebDriver page, String name) throws Exception {
		click(page, "//button[text()='Attach Full Backup']");
		click(page, "//button[text()='Select']");
		click(page, "//div[contains(@class,'z-listbox')]//td[.//*[text()='SQLPROD01']]");
		// Several dialogs can be open at once; the newest one's OK is last in document order.
		click(page, "(//button[text()='OK'])[last()]");
		// The field found is the first input that follows the label text in the document.
		type("//input[preceding::*[text()='Backup File:']][1]", SALES_FULL);
		type("//input[preceding::*[text()='Virtual Database Name:']][1]", name);
		click(page, "//button[text()='Create']");
		// the backups' share asks for a Windows account
		type("//input[@placeholder='DOMAIN\\user']", "CORP\\sqlsafe");
		type("//input[preceding::*[text()='Password']][1]", "secret");
		click(page, "(//button[text()='OK'])[last()]");
		// The success message must appear before its OK is clicked, and the grid is then polled
		// because the new row comes later.
		ConsoleServer.waitFor(By.xpath("//*[text()='The restore finished successfully.']"));
		click(page, "(//button[text()='OK'])[last()]");
		ConsoleServer.until(() -> databaseNames(page), names -> names.contains(name));
	}

	@Test
	public void listsAndFiltersTheVirtualDatabasesByInstance() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/virtualDatabases");
		assertTrue(databaseNames(page).containsAll(List.of("Sales_Audit", "Inventory_Check")));

		page.findElement(By.xpath("//button[text()='Filter']")).click();
		// Excludes the grid's own column header with the same text, so that the input found is the
		// filter dialog's field.
		WebElement instance = ConsoleServer.waitFor(By.xpath("//*[text()='Instance Name'][not(contains(@class,'z-column-content'))]/following::input[1]"));
		instance.sendKeys("TEST");
		page.findElement(By.xpath("//button[text()='Apply']")).click();

		// The grid is polled until it holds exactly one row, which must be the database on the
		// TEST instance.
		assertEquals(List.of("Inventory_Check"), ConsoleServer.until(() -> databaseNames(page), names -> names.size() == 1));
	}

	@Test
	public void attachesAFullBackupAsAVirtualDatabase() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/virtualDatabases");
		attach(page, "Sales_Attached");

		WebElement row = page.findElement(By.xpath("//tr[contains(@class,'z-row')][.//*[text()='Sales_Attached']]"));
		assertTrue(row.getText().contains("SQLPROD01"));
		// The row may show either the backup's file name or its share path, so either one passes.
		assertTrue(row.getText().contains("Sales_full_202503090100.safe") || row.getText().contains("\\\\BACKUPSRV01"));
	}

	@Test
	public void addsABackupToAttachOnceTheShareIsGivenAnAccount() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/virtualDatabases");
		click(page, "//button[text()='Attach Multiple Backups']");
		click(page, "//button[text()='Select']");
		click(page, "//div[contains(@class,'z-listbox')]//td[.//*[text()='SQLPROD01']]");
		click(page, "(//button[text()='OK'])[last()]");
		type("//input[preceding::*[text()='Backup File:']][1]", SALES_FULL);
		click(page, "//button[text()='Add']");
		// the backups' share asks for a Windows account; once given, the backup is listed
		type("//input[@placeholder='DOMAIN\\user']", "CORP\\x");
		type("//input[preceding::*[text()='Password']][1]", "secret");
		click(page, "(//button[text()='OK'])[last()]");
		ConsoleServer.waitFor(By.xpath("//tr[contains(@class,'z-listitem')][contains(.,'Sales_full_202503090100.safe')]"));
	}

	@Test
	public void removesAVirtualDatabase() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/virtualDatabases");
		attach(page, "Sales_ToRemove");

		// The image link in the row opens its context menu.
		click(page, "//tr[contains(@class,'z-row')][.//*[text()='Sales_ToRemove']]//a[.//img]");
		// More than one popup may hold a Remove item, so only the one on screen is clicked.
		for (WebElement item : page.findElements(By.xpath("//*[text()='Remove'][ancestor::*[contains(@class,'z-menupopup')]]"))) {
			if (item.isDisplayed()) {
				item.click();
				break;
			}
		}
		ConsoleServer.waitFor(By.xpath("//*[text()='Are you sure you want to remove 1 virtual databases?']"));
		click(page, "//button[text()='Yes']");

		// The grid is polled until the removed name is gone, and the other databases must still be
		// listed.
		assertTrue(ConsoleServer.until(() -> databaseNames(page), names -> !names.contains("Sales_ToRemove")).contains("Sales_Audit"));
	}
}
