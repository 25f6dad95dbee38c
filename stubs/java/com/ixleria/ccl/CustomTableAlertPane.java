package com.ixleria.ccl;

import com.ixleria.ccl.CustomTablePane.models.AlertPaneHeaderModel;
import com.ixleria.ccl.CustomTablePane.models.CustomTableAlertPaneModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;

/**
 * Stand-in for the Ixleria Dashboard host's CustomTableAlertPane (tag "custom-table-alert-pane"): a row of
 * icon/label/count tiles, then one titled section of label/value rows per entry of the header map, in its order.
 */
public class CustomTableAlertPane extends Div {
	private static final long serialVersionUID = 1L;

	private List<CustomTableAlertPaneModel> alertPaneModels = new ArrayList<CustomTableAlertPaneModel>();
	private Map<String, List<AlertPaneHeaderModel>> alertPaneHeaderModels = new LinkedHashMap<String, List<AlertPaneHeaderModel>>();

	public void setAlertPaneModels(List<CustomTableAlertPaneModel> alertPaneModels) {
		this.alertPaneModels = alertPaneModels != null ? alertPaneModels : new ArrayList<CustomTableAlertPaneModel>();
		render();
	}

	public void setAlertPaneHeaderModels(Map<String, List<AlertPaneHeaderModel>> alertPaneHeaderModels) {
		this.alertPaneHeaderModels = alertPaneHeaderModels != null ? alertPaneHeaderModels
				: new LinkedHashMap<String, List<AlertPaneHeaderModel>>();
		render();
	}

	private void render() {
		getChildren().clear();
		Hlayout tiles = new Hlayout();
		tiles.setSclass("alert-pane-tiles");
		for (CustomTableAlertPaneModel model : alertPaneModels) {
			Hlayout tile = new Hlayout();
			tile.appendChild(new Image(model.getIconUrl()));
			Label count = new Label(model.getCount());
			count.setStyle("font-weight:bold");
			tile.appendChild(count);
			tile.appendChild(new Label(model.getLabel()));
			tiles.appendChild(tile);
		}
		appendChild(tiles);
		for (Map.Entry<String, List<AlertPaneHeaderModel>> section : alertPaneHeaderModels.entrySet()) {
			Label title = new Label(section.getKey());
			title.setStyle("display:block; font-weight:bold; margin-top:8px");
			appendChild(title);
			Grid grid = new Grid();
			Rows rows = new Rows();
			grid.appendChild(rows);
			for (AlertPaneHeaderModel header : section.getValue()) {
				Row row = new Row();
				row.appendChild(new Label(header.getLabel()));
				row.appendChild(valueOf(header));
				rows.appendChild(row);
			}
			appendChild(grid);
		}
	}

	private Component valueOf(AlertPaneHeaderModel header) {
		if (header.isLink()) {
			A link = new A(header.getValue());
			link.setHref(header.getLinkUrl());
			return link;
		}
		Label value = new Label(header.getValue());
		if (header.getColor() != null) {
			value.setStyle("color:" + header.getColor());
		}
		if (header.getSecondValue() == null) {
			return value;
		}
		Hlayout both = new Hlayout();
		both.appendChild(value);
		both.appendChild(new Label(header.getSecondValue()));
		return both;
	}
}
