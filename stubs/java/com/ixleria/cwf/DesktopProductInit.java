package com.ixleria.cwf;

import com.ixleria.cwf.model.Product;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.util.DesktopInit;

/**
 * Stand-in for the Ixleria Dashboard host's product binding: puts the current Product on each new desktop under
 * "currentProduct". Its instance name is request parameter "instance" (default "1"); its REST address is system
 * property "sqlsafe.restUrl", or else the management-service stand-in of this web application.
 */
public class DesktopProductInit implements DesktopInit {
	public static final int PRODUCT_ID = 1;
	public static final String CURRENT_PRODUCT = "currentProduct";

	@Override
	public void init(Desktop desktop, Object request) throws Exception {
		String instance = null;
		String restUrl = System.getProperty("sqlsafe.restUrl");
		if (request instanceof ServletRequest) {
			ServletRequest servletRequest = (ServletRequest) request;
			instance = servletRequest.getParameter("instance");
			if (restUrl == null || restUrl.isEmpty()) {
				String contextPath = request instanceof HttpServletRequest ? ((HttpServletRequest) request).getContextPath() : "";
				restUrl = "http://localhost:" + servletRequest.getLocalPort() + contextPath + "/managementservice";
			}
		}
		if (instance == null || instance.isEmpty()) {
			instance = "1";
		}
		desktop.setAttribute(CURRENT_PRODUCT, new Product("SQLSafe", "SQLSafe", instance, PRODUCT_ID, restUrl));
	}
}
