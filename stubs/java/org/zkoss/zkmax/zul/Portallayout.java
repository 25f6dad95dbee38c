package org.zkoss.zkmax.zul;

import org.zkoss.zul.impl.XulElement;

/**
 * Stand-in for ZK EE's Portallayout (not served): a plain XulElement, enough for the console's deprecated subclass.
 */
public class Portallayout extends XulElement {
	private static final long serialVersionUID = 1L;
}
