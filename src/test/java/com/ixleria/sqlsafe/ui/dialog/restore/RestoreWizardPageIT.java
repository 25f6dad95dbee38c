/*
 * Drives the console's restore wizard through Selenium from the instances, databases and dashboard
 * pages, and checks the operation each restore records in the management service's history.
 * click() and shown() wait until a matching element is displayed, scroll it into view, and let the
 * console settle after each click, so tests can chain clicks without waits of their own. Most
 * tests capture the history's size before pressing Finish and then call historyLongerThan, which
 * polls until new entries appear; because the list is newest first, index 0 holds the operation
 * just started. Some tests first post to the service to create backups or settings that the wizard
 * then offers.
 */
package com.ixleria.sqlsafe.ui.dialog.restore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixleria.sqlsafe.ConsoleServer;
import com.ixleria.sqlsafe.service.rest.EncryptionHelper;

/**
 * The restore wizard opened from the instances page, over the seeded backups of Sales on SQLPROD01 (full 9 March
 * 01:00, log 9 March 10:00, full 10 March 01:00, UTC) kept on a share that asks for credentials.
 */
public class RestoreWizardPageIT {

	/** Posts a JSON body to the management-service stand-in and answers its reply. */
	private static JsonNode post(String method, String body) throws Exception {
		// The method name is appended to the service's base path, and the body is always posted as
		// UTF-8 JSON.
		HttpURLConnection connection = (HttpURLConnection) new URL(ConsoleServer.url("/managementservice/" + method)).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = connection.getOutputStream()) {
			// Writes body.getBytes directly, so callers must pass a non-null body; history()
			// passes "{}".
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection's getInputStream throws an IOException for an error status, so only
		// successful replies are parsed into a JsonNode.
		try (InputStream in = connection.getInputStream()) {
			return new ObjectMapper().readTree(in);
		}
	}

	/** The stand-in's operation history, newest first. */
	static JsonNode history() throws Exception {
		return post("IOperationHistoryService/GetOperationHistory", "{}");
	}

	/** Goes on from the database files to the last step, finishes, and answers the operation it recorded. */
	private static JsonNode finishFromDatabaseFiles() throws Exception {
		// The counter only counts clicks: four presses of Next lead from the database files to the
		// last step.
		for (int step = 4; step <= 7; step++) {
			click("//button[text()='Next']");
		}
		// The size must be read before Finish, otherwise the new entry would already be counted
		// and historyLongerThan would wait for a second one.
		int before = history().size();
		click("//button[text()='Finish']");
		return historyLongerThan(before).get(0);
	}

	/** The stand-in's operation history once it holds more entries than the size given, newest first. */
	static JsonNode historyLongerThan(int size) throws Exception {
		// The checked exception from history() is rethrown unchecked inside the polled supplier,
		// and polling ends once the list outgrows the given size.
		return ConsoleServer.until(() -> {
			try {
				return history();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, list -> list.size() > size);
	}

	/** The shown element of those the path finds. */
	static WebElement shown(String xpath) throws Exception {
		WebDriver page = ConsoleServer.driver();
		// Polls until one matching element is displayed, skipping hidden copies that match the
		// same path, and takes the first displayed one.
		WebElement element = ConsoleServer.until(() -> page.findElements(By.xpath(xpath)).stream().filter(WebElement::isDisplayed)
				.findFirst().orElse(null), found -> found != null);
		((JavascriptExecutor) page).executeScript("arguments[0].scrollIntoView({block:'center'})", element);
		return element;
	}

	static void click(String xpath) throws Exception {
		shown(xpath).click();
		// The 300 ms pause and the settle mean each click returns only after the console has
		// handled it, so the next lookup sees the updated page.
		Thread.sleep(300);
		ConsoleServer.settle();
	}

	/**
	 * Opens the wizard from the instances page, restores into SQLTEST01 (or verifies there, ticked before the target is
	 * chosen, on 4 threads), and stops on the sources.
	 */
	private static WebDriver toSources(boolean verify) throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/instances");
		click("//button[text()='Restore']");
		if (verify) {
			// Verify is ticked, and the thread count set to 4, before the target is chosen. The
			// verify test later expects 4 in the recorded Threads field.
			click("//label[text()='Verify backups']");
			((JavascriptExecutor) page).executeScript("zk.$('$threadsCountCombobox').$n('btn').click()");
			click("//*[contains(@class,'z-comboitem')][.//*[text()='4']]");
		}
		click("//*[contains(@class,'z-combobox')][.//input]//*[contains(@class,'z-combobox-button')]");
		click("//*[contains(@class,'z-comboitem')][.//*[text()='SQLTEST01']]");
		click("//button[text()='Next']");
		return page;
	}

	/** Opens the wizard, restores (or verifies) into SQLTEST01 from the repository's Sales, and stops on the backup sets. */
	private static WebDriver wizardOnBackupSets(boolean verify) throws Exception {
		WebDriver page = toSources(verify);
		click("//tr[contains(@class,'z-listitem')][contains(.,'Sales')]");
		click("//button[text()='Next']");
		// A "Transaction log" cell appears only once the backup sets list has loaded, so returning
		// after it means callers find the rows.
		shown("//*[contains(@class,'z-listcell')][contains(.,'Transaction log')]");
		return page;
	}

	/** Gives the share's credentials that the backup files need; the wizard then goes on. */
	private static void giveCredentials() throws Exception {
		shown("//input[@placeholder='DOMAIN\\user']").sendKeys("CORP\\restorer");
		shown("//input[@type='password']").sendKeys("secret");
		click("//button[text()='OK']");
	}

	@Test
	public void restoresAsANewDatabaseAtAPointInTimeBetweenTwoBackups() throws Exception {
		WebDriver page = wizardOnBackupSets(false);
		JavascriptExecutor js = (JavascriptExecutor) page;
		// The date is formatted with the datebox's own pattern in UTC, so the widget parses the
		// text and the day does not shift with the JVM's time zone.
		SimpleDateFormat day = new SimpleDateFormat((String) js.executeScript("return zk.$('$pointInTimeDatebox').getFormat()"));
		day.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Writing the input node and calling updateChange_ makes the widget send its change as
		// typed input would; the settle then waits for the server.
		js.executeScript("var w = zk.$('$pointInTimeDatebox'); w.getInputNode().value = arguments[0]; w.updateChange_();",
				day.format(new Date(1741482000000L)));
		js.executeScript("var w = zk.$('$pointInTimeTimebox'); w.getInputNode().value = '05:00:00'; w.updateChange_();");
		ConsoleServer.settle();
		click("//button[text()='Apply']");
		// the point in time chooses the full backup before it and the log backup after it
		assertEquals(2, (int) ConsoleServer.until(() -> page.findElements(
				By.xpath("//tr[contains(@class,'z-listitem-selected')][contains(.,'Mar 9, 2025')]")).size(), count -> count == 2));
		click("//button[text()='Next']");
		giveCredentials();
		// the name to restore as is on the next step, which shows once the credentials are taken
		WebElement restoreAs = shown("//input[@id='" + ConsoleServer.until(() -> js.executeScript(
				"var w = zk.$('$restoreAsTextbox'); return w ? w.uuid : null;"), uuid -> uuid != null) + "']");
		restoreAs.clear();
		restoreAs.sendKeys("Sales_PIT" + Keys.TAB);
		ConsoleServer.settle();
		JsonNode newest = finishFromDatabaseFiles();
		assertEquals("Sales_PIT", newest.path("Database").asText());
		// The recorded operation and status codes are compared as the text the history returns.
		assertEquals("1", newest.path("Operation").asText());
		assertEquals("2", newest.path("Status").asText());
		// The result must name the chosen point in time and the two backup sets that reach it.
		assertTrue(newest.path("ResultText").asText().contains("to 2025-03-09 05:00:00 completed successfully from 2 backup set(s)"),
				newest.toString());
	}

	@Test
	public void verifiesABackupAndSkipsToTheNotifications() throws Exception {
		wizardOnBackupSets(true);
		click("//tr[contains(@class,'z-listitem')][contains(.,'Mar 10, 2025')]");
		click("//button[text()='Next']");
		giveCredentials();
		shown("//label[text()='The restore fails']");
		click("//button[text()='Next']");
		int before = history().size();
		click("//button[text()='Finish']");

		JsonNode newest = historyLongerThan(before).get(0);
		assertEquals("Sales", newest.path("Database").asText());
		assertEquals("2", newest.path("Operation").asText());
		assertEquals(4, newest.path("Threads").asInt());
		assertTrue(newest.path("ResultText").asText().startsWith("Verify completed successfully: 1 backup set"), newest.toString());
	}

	@Test
	public void restoresTwoDatabasesEachWithItsOwnRecovery() throws Exception {
		toSources(false);
		click("//tr[contains(@class,'z-listitem')][contains(.,'Sales')]");
		click("//tr[contains(@class,'z-listitem')][contains(.,'Inventory')]");
		click("//button[text()='Next']");
		// Each database is selected in turn and given its own backup: Inventory gets
		// Inventory_Full, and Sales gets its 10 March backup.
		click("//tr[contains(@class,'z-listitem')][.//*[text()='Inventory']]");
		click("//tr[contains(@class,'z-listitem')][contains(.,'Inventory_Full')]");
		click("//tr[contains(@class,'z-listitem')][.//*[text()='Sales']]");
		click("//tr[contains(@class,'z-listitem')][contains(.,'Mar 10, 2025')]");
		click("//button[text()='Next']");
		giveCredentials();
		click("//button[text()='Next']");
		click("//button[text()='Next']");
		// the second database alone is restored instantly
		click("//tr[contains(@class,'z-listitem')][.//*[text()='Sales']]");
		click("//tr[contains(@class,'z-listitem')][.//*[text()='Inventory']]");
		click("//label[text()='Instant restore']");
		int before = history().size();
		for (String button : new String[] { "Next", "Next", "Finish" }) {
			click("//button[text()='" + button + "']");
		}
		// Waits for two new entries, one per database. The loop then expects operation 4 for
		// Inventory, which was restored instantly, and operation 1 for Sales.
		JsonNode list = historyLongerThan(before + 1);
		for (int i = 0; i < 2; i++) {
			assertEquals("Inventory".equals(list.get(i).path("Database").asText()) ? "4" : "1", list.get(i).path("Operation").asText());
		}
	}

	@Test
	public void opensOnTheDatabasesTickedOnTheDatabasesPage() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/databases");
		for (String database : new String[] { "CRM", "msdb" }) {
			// Starts backups of CRM and msdb on instance 2 through the service before the
			// databases are ticked on the page.
			post("IBackupJobService/StartBackup", "{\"InstanceId\":2,\"SelectedDatabases\":[{\"DatabaseName\":\"" + database + "\"}],"
					+ "\"BackupType\":0,\"BackupDestinations\":[\"C:\\\\SQLBackups\\\\" + database + "_full.safe\"]}");
		}
		// msdb is ticked and unticked again: the bulk menu forgets it
		for (String database : new String[] { "Orders", "CRM", "msdb", "msdb" }) {
			// Clicking a row's checkbox toggles it, so msdb appearing twice leaves it unticked
			// while Orders and CRM stay ticked.
			click("//tr[contains(@class,'z-row')][.//span[text()='SQLPROD02\\SALES']][.//span[text()='" + database + "']]//input[@type='checkbox']");
		}
		// Opens the Orders row's own menu, whose Restore item starts the wizard with the ticked
		// databases.
		click("//tr[contains(@class,'z-row')][.//span[text()='Orders']]//a");
		click("//*[contains(@class,'z-menuitem-text')][normalize-space(text())='Restore']");
		click("//button[text()='Next']");
		// The wizard must take its source instance from the ticked rows; the value is polled
		// because the combobox fills after Next.
		assertEquals("SQLPROD02\\SALES", ConsoleServer.until(() -> ((JavascriptExecutor) page).executeScript(
				"return zk.$('$browseInstanceFromCombobox').getInputNode().value"), value -> "SQLPROD02\\SALES".equals(value)));
		assertEquals(2, (int) ConsoleServer.until(() -> page.findElements(
				By.xpath("//tr[contains(@class,'z-listitem-selected')][contains(.,'Orders') or contains(.,'CRM')]")).size(), count -> count == 2));
		// msdb, unticked again, must not be preselected.
		assertEquals(0, page.findElements(By.xpath("//tr[contains(@class,'z-listitem-selected')][contains(.,'msdb')]")).size());
	}

	@Test
	public void restoresAnEncryptedBackupWithItsPasswordAlone() throws Exception {
		ConsoleServer.open("/sqlsafe/1/instances");
		// Creates an encrypted backup of Sales whose password is Right-Pass1. The loop restores it
		// first with a wrong password and then with the right one.
		post("IBackupJobService/StartBackup", "{\"InstanceId\":1,\"SelectedDatabases\":[{\"DatabaseName\":\"Sales\"}],\"BackupType\":0,"
				+ "\"Name\":\"Sales_Encrypted\",\"Encryption\":7,\"EncryptionPassword\":\"Right-Pass1\","
				+ "\"BackupDestinations\":[\"C:\\\\SQLBackups\\\\Sales_encrypted.safe\"]}");
		for (String password : new String[] { "Wrong-Pass1", "Right-Pass1" }) {
			wizardOnBackupSets(false);
			click("//tr[contains(@class,'z-listitem')][contains(.,'Sales_Encrypted')]");
			click("//button[text()='Encryption password']");
			shown("//*[contains(@class,'z-window-header')][text()='Encryption password']");
			// Every displayed password box receives the same text, and TAB commits each value
			// before the settle.
			for (WebElement box : ConsoleServer.driver().findElements(By.xpath("//input[@type='password']"))) {
				if (box.isDisplayed()) {
					box.sendKeys(password + Keys.TAB);
				}
			}
			ConsoleServer.settle();
			click("//button[text()='OK']");
			click("//button[text()='Next']");
			JsonNode newest = finishFromDatabaseFiles();
			// The right password must record status 2 and the wrong one status 3. Only the
			// failure's result text mentions the encryption password.
			assertEquals(password.startsWith("Right") ? "2" : "3", newest.path("Status").asText(), newest.toString());
			assertEquals(password.startsWith("Wrong"), newest.path("ResultText").asText().contains("encryption password"), newest.toString());
		}
	}

	@Test
	public void refusesToGoOnWithNoBackupSetChosen() throws Exception {
		wizardOnBackupSets(false);
		click("//button[text()='Next']");
		// Pressing Next with no backup set chosen must show this error box; shown() polls until it
		// is displayed.
		shown("//*[contains(@class,'z-errorbox')][.//*[text()='Choose the backup to restore.']]");
	}

	@Test
	public void restoresFromABackupFileChosenOnTheConsolesComputer() throws Exception {
		post("IBackupJobService/StartBackup", "{\"InstanceId\":1,\"SelectedDatabases\":[{\"DatabaseName\":\"Inventory\"}],"
				+ "\"BackupType\":0,\"BackupDestinations\":[\"C:\\\\SQLBackups\\\\Inventory_full.safe\"]}");
		toSources(false);
		click("//*[text()='File system']");
		click("//button[text()='Browse']");
		// Expands C:\ and then C:\SQLBackups in the file tree so that the backup file's row can be
		// clicked.
		for (String folder : new String[] { "C:\\", "C:\\SQLBackups" }) {
			click("//tr[td[@title='" + folder + "']]//span[contains(@class,'z-tree-icon')]");
		}
		click("//tr[td[@title='C:\\SQLBackups\\Inventory_full.safe']]");
		click("//button[text()='OK']");
		click("//button[text()='Next']");
		click("//tr[contains(@class,'z-listitem')][contains(.,'Full')]");
		click("//button[text()='Next']");

		JsonNode newest = finishFromDatabaseFiles();
		assertEquals("Inventory", newest.path("Database").asText());
		assertEquals("2", newest.path("Status").asText());
		// The recorded restore model must point at the file chosen in the browser.
		assertEquals("C:\\SQLBackups\\Inventory_full.safe",
				newest.path("RestoreModel").path("BackupsSource").path("Files").path(0).path("MasterPath").asText());
	}

	@Test
	public void restoresFromAnAmazonS3BucketInTheChosenRegion() throws Exception {
		// The saved cloud settings name eu-west-1; the secret key is passed through
		// EncryptionHelper.quickEncrypt before it is posted.
		post("ISettingsService/SetCloudSettings", "{\"AccessKey\":\"AKIAEXAMPLE\",\"SecretKey\":\"" + EncryptionHelper.quickEncrypt("s3cret")
				+ "\",\"Region\":\"eu-west-1\",\"BucketName\":\"sqlsafe-backups\"}");
		post("IBackupJobService/StartBackup", "{\"InstanceId\":1,\"SelectedDatabases\":[{\"DatabaseName\":\"Sales\"}],\"BackupType\":0,"
				+ "\"LocationType\":5,\"BackupDestinations\":[\"Sales_full_s3.safe\"]}");
		WebDriver page = toSources(false);
		click("//*[text()='Amazon S3']");
		((JavascriptExecutor) page).executeScript("zk.$('$cbCloudRegion').$n('btn').click()");
		click("//*[contains(@class,'z-comboitem')][.//*[text()='us-west-2']]");
		click("//tr[contains(@class,'z-listitem')][contains(.,'Sales_full_s3.safe')]");
		click("//button[text()='Load databases']");
		click("//button[text()='Check all']");
		click("//button[text()='Next']");
		click("//tr[contains(@class,'z-listitem')][contains(.,'Full')]");
		click("//button[text()='Next']");

		JsonNode newest = finishFromDatabaseFiles();
		assertEquals("2", newest.path("Status").asText());
		assertEquals("us-west-2", newest.path("RestoreModel").path("BackupsSource").path("CloudConfig").path("Region").asText());
	}

	@Test
	public void restoresWithOtherOptionsFromAFailedRestoresAlert() throws Exception {
		// a restore of a log backup alone fails: its chain has no full backup
		post("IRestoreJobService/StartRestore", "{\"TargetInstanceId\":4,\"BackupsSource\":{\"SourceOrigin\":0,\"DatabaseIds\":\"3\"},"
				+ "\"ChoosedDatabases\":[{\"Name\":\"Sales\",\"RestoreAsName\":\"Sales_Copy\",\"ChoosedBackups\":"
				+ "[{\"Key\":\"b0001004-0000-4000-8000-000000001004\",\"Value\":1}]}]}");
		ConsoleServer.open("/sqlsafe/1/dashboard");
		// The dashboard shows the failed restore as an alert row; its details offer "Restore with
		// other options".
		click("//tr[contains(@class,'z-row')][.//a[contains(text(),'restore operation for database Sales failed')]]//a[text()='Show details']");
		click("//a[text()='Restore with other options']");
		// the wizard starts on the failed restore's target, with its database ticked
		click("//button[text()='Next']");
		click("//button[text()='Next']");
		click("//tr[contains(@class,'z-listitem')][contains(.,'Mar 10, 2025')]");
		click("//button[text()='Next']");
		giveCredentials();

		JsonNode newest = finishFromDatabaseFiles();
		// The new restore must run on the failed restore's target, which the test expects to be
		// SQLTEST01, and must complete with status 2.
		assertEquals("SQLTEST01", newest.path("Instance").asText());
		assertEquals("2", newest.path("Status").asText());
	}
}
