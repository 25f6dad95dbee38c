/*
 * Portal layout with an added orient property that is limited to horizontal or vertical. The
 * property is pushed to a live client when it changes, and it is rendered only when it is not
 * vertical.
 */
package com.ixleria.server.web.component.zul.layout;

import java.io.IOException;

import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zkmax.zul.Portallayout;

@Deprecated
public class PortallayoutWithOrient extends Portallayout {
	private static final long serialVersionUID = 1L;
	private String _orient;
	
	public PortallayoutWithOrient () {
	}

	public void setOrient(String orient) throws WrongValueException {
		// Null and any other string throw here, so the field holds one of the two allowed values
		// or stays unset.
		if(!"horizontal".equals(orient) &&!"vertical".equals(orient)) {
			throw new WrongValueException("Unknow orient : "+orient);
		}
		if (_orient!=orient) {
			_orient = orient;
			smartUpdate("orient", _orient);
		}
	}
	
	public String getOrient() {
		return _orient;
	}

	/**
	 * Returns false while orient has never been set.
	 */
	public boolean isVertical() {
		return "vertical".equals(getOrient());
	}
	
	@Override
	protected void renderProperties(ContentRenderer renderer) throws IOException {
		super.renderProperties(renderer);
		
		if (!"vertical".equals(_orient)) // vertical is the default, no need to render
			render(renderer, "orient", _orient);
	}
}
