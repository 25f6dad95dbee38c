/*
 * Runs backups through the wizard on the instances page and through direct JSON calls to the
 * management service, then reads the service's operation history to see what was recorded.
 * wizardOnStep opens the wizard, selects an instance and a database, and presses Next to reach a
 * given step; pick and widget reach ZK widgets by their ids. Rather than rely on the history's
 * order, newest and the first test choose the entry with the highest ActionId. Status and backup
 * type fields are compared as text.
 */
package com.ixleria.sqlsafe.ui.dialog.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixleria.sqlsafe.ConsoleServer;
import com.ixleria.sqlsafe.service.rest.EncryptionHelper;

/** The backup wizard opened from the instances page (backing up a database, to S3, its scripts, its options) and the backup rules of the management service; backing up again from a dashboard alert. */
public class BackupWizardPageIT {

	/** Posts the JSON body to an operation of the stand-in and answers its JSON. */
	private static JsonNode post(String operation, String body) throws Exception {
		// Every operation is POSTed under /managementservice with a JSON body.
		HttpURLConnection connection = (HttpURLConnection) new URL(ConsoleServer.url("/managementservice" + operation)).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws an IOException on an error status, so a failing call surfaces as
		// an exception instead of a JSON answer.
		try (InputStream in = connection.getInputStream()) {
			return new ObjectMapper().readTree(in);
		}
	}

	/** The stand-in's operation history, newest first. */
	private static JsonNode history() throws Exception {
		return post("/IOperationHistoryService/GetOperationHistory", "{}");
	}

	/** Opens the wizard, picks the instance and one user database, and goes on to the given step. */
	private static WebDriver wizardOnStep(String instance, String database, int last) throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/instances");
		page.findElement(By.xpath("//button[text()='Backup']")).click();
		// The first ZK combobox with an id on the page is the instance picker; its button opens
		// the list.
		ConsoleServer.waitFor(By.xpath("//*[@id][contains(@class,'z-combobox')]//*[contains(@class,'z-combobox-button')]")).click();
		ConsoleServer.waitFor(By.xpath("//*[contains(@class,'z-comboitem')][.//*[text()='" + instance + "']]")).click();
		// The database row is chosen by containing the name, so any list item whose text holds it
		// matches.
		ConsoleServer.waitFor(By.xpath("//tr[contains(@class,'z-listitem')][contains(.,'" + database + "')]")).click();
		ConsoleServer.settle();
		// The wizard is on step 1 after the selection, so reaching step last takes last - 1
		// presses; for 6 that is five Next clicks.
		for (int step = 2; step <= last; step++) {
			next(page);
		}
		return page;
	}

	private static WebDriver wizardOnSummary(String instance, String database) throws Exception {
		WebDriver page = wizardOnStep(instance, database, 6);
		// The Finish button shows on the summary step, so waiting for it confirms step 6 was
		// reached.
		ConsoleServer.waitFor(By.xpath("//button[text()='Finish']"));
		return page;
	}

	private static void next(WebDriver page) {
		page.findElement(By.xpath("//button[text()='Next']")).click();
		ConsoleServer.settle();
	}

	/** The page element of the widget with the given id, once it shows. */
	private static WebElement widget(WebDriver page, String id) {
		// The script returns the widget's uuid, which ZK uses as the DOM id of its element.
		return ConsoleServer.waitFor(By.id((String) ((JavascriptExecutor) page).executeScript("return zk.Widget.$('$" + id + "').uuid;")));
	}

	/** Opens the combobox with the given id and picks the item whose text holds the given text. */
	private static void pick(WebDriver page, String id, String text) {
		widget(page, id).findElement(By.className("z-combobox-button")).click();
		// Searching only inside the open combobox keeps items of other comboboxes from matching.
		ConsoleServer.waitFor(By.xpath("//*[contains(@class,'z-combobox-open')]//*[contains(@class,'z-comboitem')][contains(.,'" + text + "')]")).click();
		ConsoleServer.settle();
	}

	/** The newest entry of the stand-in's operation history. */
	private static JsonNode newest() {
		JsonNode newest = null;
		try {
			for (JsonNode entry : history()) {
				// Keeps the entry with the largest ActionId; on an empty history the result is
				// null.
				newest = newest == null || entry.path("ActionId").asLong() > newest.path("ActionId").asLong() ? entry : newest;
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return newest;
	}

	@Test
	public void backsUpOneDatabaseToASingleFile() throws Exception {
		// The count taken before the backup lets the wait below detect the new entry.
		int before = history().size();
		WebDriver page = wizardOnSummary("SQLTEST01", "Orders_Test");
		page.findElement(By.xpath("//button[text()='Finish']")).click();

		JsonNode entries = ConsoleServer.until(() -> {
			try {
				return history();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, list -> list.size() > before);
		// Exactly one entry must be added for the one database.
		assertEquals(before + 1, entries.size());
		JsonNode newest = entries.get(0);
		for (JsonNode entry : entries) {
			newest = entry.path("ActionId").asLong() > newest.path("ActionId").asLong() ? entry : newest;
		}
		assertEquals("Orders_Test", newest.path("Database").asText());
		assertEquals("2", newest.path("Status").asText());
		assertTrue(newest.path("FileNames").get(0).asText().endsWith(".safe"), newest.toString());
	}

	@Test
	public void generatesTheScripts() throws Exception {
		WebDriver page = wizardOnSummary("SQLTEST01", "Orders_Test");
		page.findElement(By.xpath("//button[text()='Generate script']")).click();
		String tsql = ConsoleServer.until(() -> page.findElements(By.xpath("//textarea")).stream()
				.map(area -> area.getAttribute("value")).filter(text -> text.startsWith("BACKUP")).findFirst().orElse(""),
				text -> !text.isEmpty());
		assertTrue(tsql.startsWith("BACKUP DATABASE [Orders_Test] TO VIRTUAL_DEVICE"), tsql);
	}

	@Test
	public void logBackupsOfSimpleDatabasesFailAndStripesKeepEveryFile() throws Exception {
		String backup = "{\"InstanceId\":4,\"BackupType\":2,\"BackupFileType\":0,\"LocationType\":1,"
				+ "\"SelectedDatabases\":[{\"DatabaseName\":\"master\"},{\"DatabaseName\":\"Orders_Test\"}],"
				+ "\"BackupDestinations\":[\"C:\\\\B\\\\%database%_1.safe\",\"D:\\\\B\\\\%database%_2.safe\"]}";
		// The script has one line per selected database; index 1 is the line for Orders_Test, the
		// second one. Worked case: %database% in each destination becomes Orders_Test, giving one
		// VIRTUAL_DEVICE per stripe.
		assertEquals("BACKUP LOG [Orders_Test] TO VIRTUAL_DEVICE = N'SQLsafe:C:\\B\\Orders_Test_1.safe', "
				+ "VIRTUAL_DEVICE = N'SQLsafe:D:\\B\\Orders_Test_2.safe' WITH INIT;",
				post("/IBackupJobService/GenerateBackupScripts", backup).path("TsqlScript").asText().split("\\R")[1]);

		// Starts the same request for real; the history is read straight afterwards without
		// waiting.
		post("/IBackupJobService/StartBackup", backup);
		JsonNode entries = history();
		JsonNode master = null;
		JsonNode orders = null;
		// History is newest first, so the first match for each database is kept; the Orders_Test
		// entry must also have BackupType 2.
		for (JsonNode entry : entries) {
			if (entry.path("Instance").asText().equals("SQLTEST01") && master == null && entry.path("Database").asText().equals("master")) {
				master = entry;
			}
			if (entry.path("Instance").asText().equals("SQLTEST01") && orders == null && entry.path("Database").asText().equals("Orders_Test")
					&& entry.path("BackupType").asText().equals("2")) {
				orders = entry;
			}
		}
		// The two databases end with different statuses, "3" for master and "2" for Orders_Test.
		assertEquals("3", master.path("Status").asText());
		assertEquals("2", orders.path("Status").asText());
		// Both stripe files are kept in destination order, with the placeholder replaced.
		assertEquals("[\"C:\\\\B\\\\Orders_Test_1.safe\",\"D:\\\\B\\\\Orders_Test_2.safe\"]", orders.path("FileNames").toString());
	}

	@Test
	public void backsUpToTheS3BucketOfTheCloudSettings() throws Exception {
		// The secret key is sent encrypted with EncryptionHelper.quickEncrypt; the bucket and
		// subfolder set here are what the wizard field and the file name below must show.
		post("/ISettingsService/SetCloudSettings", "{\"AccessKey\":\"AKIA1\",\"SecretKey\":\"" + EncryptionHelper.quickEncrypt("s3cret")
				+ "\",\"Region\":\"us-east-1\",\"BucketName\":\"sqlsafe-backups\",\"SubFolder\":\"nightly\",\"FileSize\":100000000,\"StorageClass\":\"Standard\"}");
		// Stops on step 3, where the location type is chosen.
		WebDriver page = wizardOnStep("SQLTEST01", "Orders_Test", 3);
		pick(page, "locationType", "S3");
		// Choosing S3 fills the bucket field from the stored cloud settings.
		assertEquals("sqlsafe-backups", widget(page, "tbBucketName").getAttribute("value"));
		for (int step = 4; step <= 6; step++) {
			next(page);
		}
		ConsoleServer.waitFor(By.xpath("//button[text()='Finish']")).click();

		// Waits until the newest history entry is the S3 backup.
		JsonNode entry = ConsoleServer.until(BackupWizardPageIT::newest, newest -> newest.path("StorageOptions").asText().contains("S3"));
		assertEquals("Location: Amazon S3", entry.path("StorageOptions").asText());
		// The file name begins with the subfolder, then the instance, the database and the backup
		// type.
		assertTrue(entry.path("FileNames").get(0).asText().startsWith("nightly/SQLTEST01_Orders_Test_full_"), entry.toString());
	}

	@Test
	public void refusesAnEncryptionPasswordThatIsNotConfirmed() throws Exception {
		// Step 4 holds the encryption settings; the choice whose text contains 256 is picked.
		WebDriver page = wizardOnStep("SQLTEST01", "Orders_Test", 4);
		pick(page, "encryptionCombobox", "256");
		widget(page, "encryptionPass").sendKeys("Secret#123");
		// The confirmation differs from the password only in its last character.
		widget(page, "encryptionRePass").sendKeys("Secret#124");
		next(page);
		assertEquals("The passwords do not match.", ConsoleServer.waitFor(By.className("z-errorbox-content")).getText());
	}

	@Test
	public void backsUpAgainFromAFailedBackupAlert() throws Exception {
		ConsoleServer.open("/sqlsafe/1/dashboard");
		// Opens the details of the dashboard alert for the failed backup of Sales.
		ConsoleServer.waitFor(By.xpath("//tr[.//a[contains(.,'database Sales failed')]]//a[text()='Show details']")).click();
		ConsoleServer.waitFor(By.xpath("//a[text()='Back up again']")).click();
		// The new backup is started from the alert alone; the history is polled until its newest
		// entry is for Sales.
		JsonNode entry = ConsoleServer.until(BackupWizardPageIT::newest, newest -> newest.path("Database").asText().equals("Sales"));
		assertEquals("2", entry.path("Status").asText());
		assertEquals("2", entry.path("BackupType").asText());
	}
}
