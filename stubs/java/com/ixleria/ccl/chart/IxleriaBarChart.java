package com.ixleria.ccl.chart;

import org.zkoss.chart.model.CategoryModel;
import org.zkoss.zul.Div;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Label;

/**
 * Stand-in for the Ixleria Dashboard host's IxleriaBarChart (tag "ixleria-bar-chart"): one row per
 * (series, category) value, "category (series)", a horizontal bar whose width is proportional to the value
 * (the largest value fills the bar area) and the value.
 */
public class IxleriaBarChart extends Div {
	private static final long serialVersionUID = 1L;

	private CategoryModel model;

	public CategoryModel getModel() {
		return model;
	}

	public void setModel(CategoryModel model) {
		this.model = model;
		getChildren().clear();
		if (model == null) {
			return;
		}
		double max = 0;
		for (Comparable<?> series : model.getSeries()) {
			for (Comparable<?> category : model.getCategories()) {
				Number value = model.getValue(series, category);
				if (value != null) {
					max = Math.max(max, Math.abs(value.doubleValue()));
				}
			}
		}
		for (Comparable<?> series : model.getSeries()) {
			for (Comparable<?> category : model.getCategories()) {
				Number value = model.getValue(series, category);
				if (value == null) {
					continue;
				}
				Hlayout row = new Hlayout();
				row.setHflex("1");
				Label name = new Label(category + " (" + series + ")");
				name.setHflex("2");
				row.appendChild(name);
				Div area = new Div();
				area.setHflex("2");
				Div bar = new Div();
				bar.setSclass("ixleria-bar-chart-bar");
				long percent = max > 0 ? Math.round(Math.abs(value.doubleValue()) * 100 / max) : 0;
				bar.setStyle("background:#3a7bbf; height:14px; width:" + percent + "%");
				area.appendChild(bar);
				row.appendChild(area);
				row.appendChild(new Label(String.valueOf(value)));
				appendChild(row);
			}
		}
	}
}
