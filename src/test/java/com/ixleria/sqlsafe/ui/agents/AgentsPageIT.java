/*
 * Opens the agents page through ConsoleServer and checks which computers the grid lists after
 * filtering, after saving and loading a filter view, after refreshing ticked agents, and after
 * exporting to PDF. Results that depend on a click are read through ConsoleServer.until, since the
 * grid can update after the click returns.
 */
package com.ixleria.sqlsafe.ui.agents;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.WebDriverWait;

import com.ixleria.sqlsafe.ConsoleServer;

/** The agents page: listing and filtering the agents the management service holds. */
public class AgentsPageIT {

	private static List<String> computerNames(WebDriver page) {
		// Only rows of the grid headed Computer Name are counted, so other grids on the page are
		// left out; the name is read from each row's third cell.
		return page.findElements(By.xpath("//div[contains(@class,'z-grid')][.//div[contains(@class,'z-column-content')][text()='Computer Name']]"
				+ "//tr[contains(@class,'z-row')]/td[3]")).stream()
				.map(WebElement::getText)
				.collect(Collectors.toList());
	}

	@Test
	public void listsAndFiltersTheAgentsByComputer() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/agents");
		// The seed holds four agents, all listed before any filter.
		assertEquals(4, computerNames(page).size());

		page.findElement(By.xpath("//button[text()='Filter']")).click();
		// The header text also appears as a column title, so that element is excluded to reach the
		// filter's input.
		WebElement computer = ConsoleServer.waitFor(By.xpath("//*[text()='Computer Name'][not(contains(@class,'z-column-content'))]/following::input[1]"));
		computer.sendKeys("dev");
		page.findElement(By.xpath("//button[text()='Apply']")).click();

		assertEquals(List.of("SQLDEV01"), ConsoleServer.until(() -> computerNames(page), names -> names.size() == 1));
	}

	@Test
	public void savesAFilterViewAndLoadsItAgain() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/agents");
		page.findElement(By.xpath("//button[text()='Filter']")).click();
		// A Max Load range from 2 to 3 must leave SQLPROD02 and SQLTEST01, the pair expected when
		// the view is loaded back.
		ConsoleServer.waitFor(By.xpath("//*[text()='Max Load']/following::input[1]")).sendKeys("2");
		page.findElement(By.xpath("//*[text()='Max Load']/following::input[2]")).sendKeys("3");
		page.findElement(By.xpath("//input[@placeholder='View name']")).sendKeys("mid load");
		page.findElement(By.xpath("//button[text()='Save View']")).click();
		ConsoleServer.until(() -> page.findElement(By.xpath("//select")).getText(), names -> names.contains("mid load"));

		page.findElement(By.xpath("//button[text()='Clear']")).click();
		assertEquals(4, ConsoleServer.until(() -> computerNames(page), names -> names.size() == 4).size());
		// Load View sits in the filter panel, so the panel is opened again if the button is not
		// displayed.
		if (!page.findElement(By.xpath("//button[text()='Load View']")).isDisplayed()) {
			page.findElement(By.xpath("//button[text()='Filter']")).click();
		}
		page.findElement(By.xpath("//button[text()='Load View']")).click();

		assertEquals(List.of("SQLPROD02", "SQLTEST01"), ConsoleServer.until(() -> computerNames(page), names -> names.size() == 2));
	}

	@Test
	public void showsTheRefreshedStatusOfTheTickedAgents() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/agents");
		for (String computer : List.of("SQLPROD01", "SQLDEV01")) {
			ConsoleServer.click("//tr[contains(@class,'z-row')][td[3][normalize-space()='" + computer + "']]//input[@type='checkbox']");
		}
		ConsoleServer.click("//button[text()='Refresh Status']");
		By refreshing = By.xpath("//tr[contains(@class,'z-row')]/td[2]//img[@title='REFRESHING']");
		// The count is taken right after the click and needs both ticked rows to show REFRESHING;
		// the 45-second wait then needs every such image gone.
		assertEquals(2, page.findElements(refreshing).size());
		new WebDriverWait(page, Duration.ofSeconds(45)).until(d -> d.findElements(refreshing).isEmpty());
	}

	@Test
	public void exportsTheGridToPdf() throws Exception {
		WebDriver page = ConsoleServer.open("/sqlsafe/1/agents");
		byte[] pdf = ConsoleServer.download(page, "PDF", "Agents Summary.pdf");
		// Only the first four bytes are checked, read as ISO-8859-1 so each byte maps to one
		// character; a PDF file begins with %PDF.
		assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.ISO_8859_1));
	}
}
