package com.ixleria.sqlsafe;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

import com.ixleria.cwf.model.Product;

import managementservice.ManagementServiceServlet;

/** The management-service stand-in alone in a Jetty on a free port, for the unit tests that call it over HTTP. */
public final class ServiceServer {

	/**
	 * Port 0 lets Jetty bind any free port; the bound port is read after start().
	 */
	private final Server server = new Server(0);
	/** The product whose REST address is this stand-in. */
	public final Product product;

	public ServiceServer() throws Exception {
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(ManagementServiceServlet.class, "/managementservice/*");
		server.setHandler(context);
		server.start();
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		// The product's REST address points at the servlet's path on that port.
		product = new Product("SQLSafe", "SQLSafe", "1", 1, "http://localhost:" + port + "/managementservice");
	}

	public void stop() throws Exception {
		server.stop();
	}
}
