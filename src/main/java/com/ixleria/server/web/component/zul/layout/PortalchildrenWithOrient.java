/*
 * Deprecated Portalchildren subclass that adds nothing beyond a serial version id.
 */
package com.ixleria.server.web.component.zul.layout;

import org.zkoss.zkmax.zul.Portalchildren;

@Deprecated
public class PortalchildrenWithOrient extends Portalchildren {
	private static final long serialVersionUID = 1L;
}
