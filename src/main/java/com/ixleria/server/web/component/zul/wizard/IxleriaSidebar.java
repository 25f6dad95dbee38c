/*
 * An empty Vlayout subclass with no behavior of its own.
 */
package com.ixleria.server.web.component.zul.wizard;

import org.zkoss.zul.Vlayout;

public class IxleriaSidebar extends Vlayout {
	private static final long serialVersionUID = 1L;
}
