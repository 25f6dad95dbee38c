package com.ixleria.sqlsafe;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * The console as the page tests use it: the built WAR with its stand-ins in one Jetty,
 * and one headless Chromium, both started once for all page tests.
 */
public final class ConsoleServer {

	/**
	 * Shared by every page test class in this JVM; set on first use and released only by the
	 * shutdown hook.
	 */
	private static Server server;
	private static WebDriver driver;
	private static int port;
	private static WebAppContext context;
	private static Class<?> lastTestClass;

	/** Where the browser saves the files that the console offers for download. */
	public static final File DOWNLOADS = new File("target/downloads").getAbsoluteFile();

	private ConsoleServer() {
	}

	public static synchronized String url(String path) throws Exception {
		if (server == null) {
			// Port 0 makes the OS pick a free port, which is released again so Jetty can bind it.
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			// Deploys the first WAR that listFiles gives for target; the build must have written
			// at least one.
			File[] wars = new File("target").listFiles((dir, name) -> name.endsWith(".war"));
			context = new WebAppContext(wars[0].getAbsolutePath(), "/");
			server = new Server(port);
			server.setHandler(context);
			server.start();
			// No test class owns the browser or the server, so they are stopped when the JVM ends.
			Runtime.getRuntime().addShutdownHook(new Thread(ConsoleServer::stop));
		}
		return "http://localhost:" + port + path;
	}

	public static synchronized WebDriver driver() {
		if (driver == null) {
			ChromeOptions options = new ChromeOptions();
			options.setBinary("/usr/bin/chromium");
			options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking",
					"--disable-dev-shm-usage", "--window-size=1400,900");
			DOWNLOADS.mkdirs();
			// Downloads are saved into DOWNLOADS without a prompt, which download() relies on.
			options.setExperimentalOption("prefs", java.util.Map.of("download.default_directory", DOWNLOADS.getPath(),
					"download.prompt_for_download", false));
			ChromeDriverService service = new ChromeDriverService.Builder()
					.usingDriverExecutable(new File("/usr/bin/chromedriver")).build();
			driver = new ChromeDriver(service, options);
		}
		return driver;
	}

	/**
	 * Opens a console page in a new session and waits until ZK has rendered it. The first page a test class
	 * opens finds the management-service stand-in as its seed data makes it.
	 */
	public static WebDriver open(String path) throws Exception {
		Class<?> testClass = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
		// Resets once per calling test class only, so the tests within one class see each other's
		// changes.
		if (testClass != lastTestClass) {
			// Makes sure the server, and so context, exists before its class loader is used.
			url("/");
			// Loaded through the web application's class loader, so reset() clears the state that
			// the deployed servlets use.
			context.getClassLoader().loadClass("managementservice.State").getMethod("reset").invoke(null);
			lastTestClass = testClass;
		}
		WebDriver page = driver();
		// Cookies can only be deleted for the current host, so a page of this server is loaded
		// first. Deleting them starts a new session.
		page.get(url("/managementservice/"));
		page.manage().deleteAllCookies();
		page.get(url(path));
		waitFor(By.cssSelector(".z-page"));
		return page;
	}

	public static WebElement waitFor(By by) {
		return new WebDriverWait(driver(), Duration.ofSeconds(20)).until(ExpectedConditions.visibilityOfElementLocated(by));
	}

	/** Waits until ZK has no request in progress. */
	public static void settle() {
		// Before ZK's script has loaded, zAu is undefined, and that counts as settled.
		new WebDriverWait(driver(), Duration.ofSeconds(20)).until(d -> Boolean.TRUE.equals(
				((org.openqa.selenium.JavascriptExecutor) d).executeScript("return !window.zAu || !zAu.processing();")));
	}

	/** Clicks the element, then waits until ZK has answered. */
	public static void click(String xpath) throws InterruptedException {
		waitFor(By.xpath(xpath)).click();
		// Gives the click time to start ZK's request, so settle() does not return before the
		// request begins.
		Thread.sleep(300);
		settle();
	}

	/** Goes to a wizard's next step. */
	public static void next() throws InterruptedException {
		click("//button[text()='Next']");
	}

	/** Picks the option of the select element, then waits until ZK has answered. */
	public static void select(String xpath, String text) throws InterruptedException {
		new Select(waitFor(By.xpath(xpath))).selectByVisibleText(text);
		Thread.sleep(300);
		settle();
	}

	/** The texts of the error boxes and message boxes shown. */
	public static String messages(WebDriver page) {
		StringBuilder text = new StringBuilder();
		page.findElements(By.cssSelector(".z-errorbox, .z-messagebox")).forEach(box -> text.append(box.getText()).append('\n'));
		return text.toString();
	}

	/** Clicks the page's link of that text and answers the file that the browser saves under the name. */
	public static byte[] download(WebDriver page, String link, String name) throws Exception {
		File file = new File(DOWNLOADS, name);
		// Removes a file left by an earlier run, so its existence means the new download has
		// arrived.
		file.delete();
		page.findElement(By.linkText(link)).click();
		// Polls up to 100 × 200 ms = 20 s. If the file never appears, reading it throws.
		for (int i = 0; i < 100 && !file.exists(); i++) {
			Thread.sleep(200);
		}
		return java.nio.file.Files.readAllBytes(file.toPath());
	}

	/** Reads a value until it passes the check (or 20 seconds have gone), and returns the last one read. */
	public static <T> T until(java.util.function.Supplier<T> read, java.util.function.Predicate<T> check) throws InterruptedException {
		T value = null;
		// 100 tries × 200 ms ≈ 20 s. The last value is answered even when it fails the check, so
		// the caller's assertion shows it. It is null if every read went stale.
		for (int i = 0; i < 100; i++) {
			try {
				value = read.get();
				if (check.test(value)) {
					break;
				}
			} catch (org.openqa.selenium.StaleElementReferenceException e) {
				// the page was redrawn while it was read: read it again
			}
			Thread.sleep(200);
		}
		return value;
	}

	private static void stop() {
		try {
			if (driver != null) {
				driver.quit();
			}
			// server is always set here, because the hook is added only after it has started;
			// driver may never have been made.
			server.stop();
		} catch (Exception e) {
			// the JVM is ending
		}
	}
}
