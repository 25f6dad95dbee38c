/*
 * Server side of a ZK bar chart: a Div that holds chart settings and a map of bar labels to
 * numeric values, and sends them to the browser. Properties reach the client in two ways.
 * renderProperties writes every field during a full render, and some setters also push a single
 * change with smartUpdate once the component is live. The other setters only store the value, so
 * the client sees it at the next full render. Series keys are escaped only inside
 * renderProperties.
 */
package com.ixleria.server.web.component.zul.chart;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.zkoss.json.JSONValue;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zul.Div;

/**
 * Make ZK support of BarChart component.
 *
 * @param <T> type tha extends Number class
 */
public class BarChart<T extends Number> extends Div {
	
	
	static final long serialVersionUID = 1L;
	
	/**
	 * The setter never calls smartUpdate, so a new orient reaches the client only through
	 * renderProperties.
	 */
	protected String orient = "vertical";
	protected Double innerPadding = 0d;
	protected Double outerPadding = 0d;
	protected String plotMarginTop = "0";
	protected String plotMarginRight = "0";
	protected String plotMarginBottom = "0";
	protected String plotMarginLeft = "0";
	protected String xAxisTickFormat = null;
	protected String yAxisTickFormat = null;
	protected int yAxisInnerTickSize = 0;
	protected int yAxisOuterTickSize = 0;
	protected int yAxisTickPadding = 0;
	protected String yAxisTitle = null;
	protected String yAxisLabelOrient = "left";
	protected Boolean showValueLabels = true;
	/**
	 * An empty format is rendered as is; what the client does with it is up to the widget.
	 */
	protected String valueFormat = "";
	
		
	/**
	 * Maps each bar label to its value. The bar order sent to the client follows this map's
	 * iteration order, which for the default HashMap is not insertion order.
	 */
	protected Map<String,T> series = new HashMap<String,T>();
	
	/**
	 * These animation settings and showValueLabels and valueFormat have plain setters with no
	 * smartUpdate, so changes show up only on a full render.
	 */
	protected Boolean animateBars = true;
	protected Integer animationDelay = 50;
	protected Integer animationLength = 500;
	


	public String getOrient() {
		return orient;
	}

	public void setOrient(String orient) {
		this.orient = orient;
	}
	
	public Double getInnerPadding() {
		return innerPadding;
	}
	
	public void setInnerPadding(Double innerPadding) {
		// A live update is pushed only when the new value differs from the stored one; the margin,
		// tick-format and title setters below follow the same pattern.
		if (this.innerPadding != innerPadding) {
			this.innerPadding = innerPadding;
			smartUpdate("innerPadding", this.innerPadding);
		}
	}
	
	public Double getOuterPadding() {
		return outerPadding;
	}

	public void setOuterPadding(Double outerPadding) {
		if (this.outerPadding != outerPadding) {
			this.outerPadding = outerPadding;
			smartUpdate("outerPadding", this.outerPadding);
		}
	}
		

	public String getPlotMarginTop() {
		return plotMarginTop;
	}

	public void setPlotMarginTop(String plotMarginTop) {
		if (this.plotMarginTop != plotMarginTop) {
			this.plotMarginTop = plotMarginTop;
			smartUpdate("plotMarginTop", this.plotMarginTop);
		}
	}

	public String getPlotMarginRight() {
		return plotMarginRight;
	}

	public void setPlotMarginRight(String plotMarginRight) {
		if (this.plotMarginRight != plotMarginRight) {
			this.plotMarginRight = plotMarginRight;
			smartUpdate("plotMarginRight", this.plotMarginRight);
		}
	}

	public String getPlotMarginBottom() {
		return plotMarginBottom;
	}

	public void setPlotMarginBottom(String plotMarginBottom) {
		if (this.plotMarginBottom != plotMarginBottom) {
			this.plotMarginBottom = plotMarginBottom;
			smartUpdate("plotMarginBottom", this.plotMarginBottom);
		}
	}

	public String getPlotMarginLeft() {
		return plotMarginLeft;
	}

	public void setPlotMarginLeft(String plotMarginLeft) {
		if (this.plotMarginLeft != plotMarginLeft) {
			this.plotMarginLeft = plotMarginLeft;
			smartUpdate("plotMarginLeft", this.plotMarginLeft);
		}
	}

	public Map<String, T> getSeries() {
		return series;
	}
	
	/**
	 * Always pushes with no change check, and sends the map exactly as given; the key escaping in
	 * renderProperties is not applied to this update.
	 */
	public void setSeries(Map<String,T> series) {
		this.series = series;
		smartUpdate("series", this.series);
	}

	public String getXAxisTickFormat() {
		return xAxisTickFormat;
	}

	public void setXAxisTickFormat(String xAxisTickFormat) {
		if (this.xAxisTickFormat != xAxisTickFormat) {
			this.xAxisTickFormat = xAxisTickFormat;
			smartUpdate("xAxisTickFormat", this.xAxisTickFormat);
		}
	}
	
	public String getYAxisTickFormat() {
		return yAxisTickFormat;
	}

	public void setYAxisTickFormat(String yAxisTickFormat) {
		if (this.yAxisTickFormat != yAxisTickFormat) {
			this.yAxisTickFormat = yAxisTickFormat;
			smartUpdate("yAxisTickFormat", this.yAxisTickFormat);
		}
	}

	public int getYAxisInnerTickSize() {
		return yAxisInnerTickSize;
	}

	/**
	 * The three y-axis tick setters only store the value, with no live update.
	 */
	public void setYAxisInnerTickSize(int yAxisInnerTickSize) {
		this.yAxisInnerTickSize = yAxisInnerTickSize;
	}

	public int getYAxisOuterTickSize() {
		return yAxisOuterTickSize;
	}

	public void setYAxisOuterTickSize(int yAxisOuterTickSize) {
		this.yAxisOuterTickSize = yAxisOuterTickSize;
	}

	public int getYAxisTickPadding() {
		return yAxisTickPadding;
	}

	public void setYAxisTickPadding(int yAxisTickPadding) {
		this.yAxisTickPadding = yAxisTickPadding;
	}

	public String getYAxisTitle() {
		return yAxisTitle;
	}

	public void setYAxisTitle(String yAxisTitle) {
		if (this.yAxisTitle != yAxisTitle) {
			this.yAxisTitle = yAxisTitle;
			smartUpdate("yAxisTitle", this.yAxisTitle);
		}
	}
	
	public String getYAxisLabelOrient() {
		return yAxisLabelOrient;
	}

	public void setYAxisLabelOrient(String yAxisLabelOrient) {
		// Compares with equals on the current value, so the field must stay non-null; it starts as
		// "left".
		if (!this.yAxisLabelOrient.equals(yAxisLabelOrient)) {
			this.yAxisLabelOrient = yAxisLabelOrient;
			smartUpdate("yAxisLabelOrient", this.yAxisLabelOrient);
		}
	}

	public Boolean getAnimateBars() {
		return animateBars;
	}

	public void setAnimateBars(Boolean animateBars) {
		this.animateBars = animateBars;
	}

	public Integer getAnimationDelay() {
		return animationDelay;
	}

	public void setAnimationDelay(Integer animationDelay) {
		this.animationDelay = animationDelay;
	}

	public Integer getAnimationLength() {
		return animationLength;
	}

	public void setAnimationLength(Integer animationLength) {
		this.animationLength = animationLength;
	}

	public Boolean getShowValueLabels() {
		return showValueLabels;
	}

	public void setShowValueLabels(Boolean showValueLabels) {
		this.showValueLabels = showValueLabels;
	}
	
	public String getValueFormat() {
		return valueFormat;
	}

	public void setValueFormat(String valueFormat) {
		this.valueFormat = valueFormat;
	}
		
	
	@Override
	protected void renderProperties(ContentRenderer renderer)
			throws IOException {
		// Superclass properties go first, then each chart field under the same name its setter
		// uses for smartUpdate.
		super.renderProperties(renderer);
		
		render(renderer,"orient",orient);
		render(renderer, "innerPadding", innerPadding);
		render(renderer, "outerPadding", outerPadding);
		render(renderer, "plotMarginTop",plotMarginTop);
		render(renderer,"plotMarginRight",plotMarginRight);
		render(renderer,"plotMarginBottom",plotMarginBottom);
		render(renderer,"plotMarginLeft",plotMarginLeft);
		 
		/**
		 * Check buggy scenarios: single '.
         */
		LinkedHashMap linkedSeries = new LinkedHashMap();
		// Rebuilds the series with escaped keys. Example: the key it's becomes "it's" from
		// toJSONString, then it's after the quotes are trimmed, then it\'s after the replace; the
		// values are not changed.
		for (Map.Entry<String, T> stringTEntry : series.entrySet()) {
			String key = stringTEntry.getKey();
			// toJSONString wraps the key in double quotes and escapes characters such as double
			// quotes and backslashes, so a"b becomes "a\"b" and the substring below leaves a\"b.
			key = JSONValue.toJSONString(key);
			key = key.substring(1, key.length() - 1);
			if (key.contains("'")) {
				// quoteReplacement keeps the backslash literal; in a plain replacement string a
				// backslash would be read as an escape and dropped.
				key = key.replaceAll("[']",Matcher.quoteReplacement("\\'"));
			}
			// LinkedHashMap keeps the keys in the order the loop visited series.
			linkedSeries.put(key,stringTEntry.getValue());
		}
		render(renderer,"series",linkedSeries);
		
		render(renderer,"xAxisTickFormat",xAxisTickFormat);
		render(renderer,"yAxisTickFormat",yAxisTickFormat);
		render(renderer,"yAxisInnerTickSize",yAxisInnerTickSize);
		render(renderer,"yAxisOuterTickSize",yAxisOuterTickSize);
		render(renderer,"yAxisTickPadding",yAxisTickPadding);
		render(renderer,"yAxisTitle",yAxisTitle);
		render(renderer,"yAxisLabelOrient",yAxisLabelOrient);
		render(renderer,"animateBars",animateBars);
		render(renderer,"animationLength",animationLength);
		render(renderer,"animationDelay",animationDelay);
		render(renderer,"showValueLabels",showValueLabels);
		render(renderer,"valueFormat",valueFormat);

	}	

}
