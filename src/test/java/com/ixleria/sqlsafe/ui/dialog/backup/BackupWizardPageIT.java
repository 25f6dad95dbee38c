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
import org.openqa.selenium.WebDriver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixleria.sqlsafe.ConsoleServer;

/** The backup wizard opened from the instances page (backing up a database, its scripts) and the backup rules of the management service. */
public class BackupWizardPageIT {

	/** Posts the JSON body to an operation of the stand-in and answers its JSON. */
	private static JsonNode post(String operation, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(ConsoleServer.url("/managementservice" + operation)).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new ObjectMapper().readTree(in);
		}
	}

	/** The stand-in's operation history, newest first. */
	private static JsonNode history() throws Exception {
		return post("/IOperationHistoryService/GetOperationHistory", "{}");
	}

	/** Opens the wizard, picks the instance and one user database, and goes on to the summary step. */
	private static WebDriver wizardOnSummary(String instance, String database) throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/instances");
		page.findElement(By.xpath("//button[text()='Backup']")).click();
		ConsoleServer.waitFor(By.xpath("//*[@id][contains(@class,'z-combobox')]//*[contains(@class,'z-combobox-button')]")).click();
		ConsoleServer.waitFor(By.xpath("//*[contains(@class,'z-comboitem')][.//*[text()='" + instance + "']]")).click();
		ConsoleServer.waitFor(By.xpath("//tr[contains(@class,'z-listitem')][contains(.,'" + database + "')]")).click();
		ConsoleServer.settle();
		for (int step = 2; step <= 6; step++) {
			page.findElement(By.xpath("//button[text()='Next']")).click();
			ConsoleServer.settle();
		}
		ConsoleServer.waitFor(By.xpath("//button[text()='Finish']"));
		return page;
	}

	@Test
	public void backsUpOneDatabaseToASingleFile() throws Exception {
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
		assertEquals("BACKUP LOG [Orders_Test] TO VIRTUAL_DEVICE = N'SQLsafe:C:\\B\\Orders_Test_1.safe', "
				+ "VIRTUAL_DEVICE = N'SQLsafe:D:\\B\\Orders_Test_2.safe' WITH INIT;",
				post("/IBackupJobService/GenerateBackupScripts", backup).path("TsqlScript").asText().split("\\R")[1]);

		post("/IBackupJobService/StartBackup", backup);
		JsonNode entries = history();
		JsonNode master = null;
		JsonNode orders = null;
		for (JsonNode entry : entries) {
			if (entry.path("Instance").asText().equals("SQLTEST01") && master == null && entry.path("Database").asText().equals("master")) {
				master = entry;
			}
			if (entry.path("Instance").asText().equals("SQLTEST01") && orders == null && entry.path("Database").asText().equals("Orders_Test")
					&& entry.path("BackupType").asText().equals("2")) {
				orders = entry;
			}
		}
		assertEquals("3", master.path("Status").asText());
		assertEquals("2", orders.path("Status").asText());
		assertEquals("[\"C:\\\\B\\\\Orders_Test_1.safe\",\"D:\\\\B\\\\Orders_Test_2.safe\"]", orders.path("FileNames").toString());
	}
}
