/*
 * Renders a titled horizontal bar chart from a map of labels to values, or shows a localized
 * message when there is nothing to draw. The constructor loads the bar-chart macro template and
 * composes it, which wires the container, title, chart and error label that the accessors read and
 * write. Setting the data or the label width rebuilds the chart. A rebuild can drop zero values,
 * can grow the height with the bar count, and orders the bars from high to low. It then shows
 * either the chart or the error label, never both. Other options take effect at the next rebuild.
 */
package com.ixleria.sqlsafe.ui.components;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.chart.BarChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.zkoss.zk.ui.HtmlMacroComponent;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;

public class IxleriaChart extends HtmlMacroComponent {
    private static final long serialVersionUID = 1L;
    private static final String DEFAULT_PLOT_MARGIN_LEFT = "33%";
    private static final int DEFAULT_BAR_HEIGHT = 25;

    @Wire
    private Div mc_containerDiv;

    @Wire
    private Label mc_titleLabel;

    @Wire
    private BarChart<Double> mc_chart;

    @Wire
    private Label mc_errorLabel;

    /**
     * When true, each rebuild sets the chart height to 25 pixels for every bar that is shown.
     */
    private boolean resizeHeightBasedOnDataSet = false;
    private Map<String, Double> chartData = new TreeMap<>();
    private boolean showZeroValues = true;
    private String noDataMessageKey = "Messages.chart-has-no-data";
    private String valueFormat = "";

    /**
     * compose() has to run here, because every setter that touches a wired child needs that child
     * in place.
     */
    public IxleriaChart() {
        this.setMacroURI("~./sqlsafe/parts/components/bar-chart.zul");
        compose();
    }

    public String getHeight() {
        return mc_containerDiv.getHeight();
    }

    public void setHeight(String height) {
        this.mc_containerDiv.setHeight(height);
    }

    public String getWidth() {
        return mc_containerDiv.getWidth();
    }

    public void setWidth(String width) {
        this.mc_containerDiv.setWidth(width);
    }

    public String getTitle() {
        return mc_titleLabel.getValue();
    }

    public void setTitle(String title) {
        this.mc_titleLabel.setValue(title);
    }

    public boolean getResizeHeightBasedOnDataSet() {
        return resizeHeightBasedOnDataSet;
    }

    public void setResizeHeightBasedOnDataSet(boolean resizeHeightBasedOnDataSet) {
        this.resizeHeightBasedOnDataSet = resizeHeightBasedOnDataSet;
    }

    public Map<String, Double> getChartData() {
        return chartData;
    }

    /**
     * Keeps the caller's map by reference and rebuilds at once. Later edits to that map are not
     * drawn until another rebuild, because the chart receives a sorted copy. A null map throws
     * inside the rebuild and ends in the loading-error message.
     */
    public void setChartData(Map<String, Double> chartData) {
        this.chartData = chartData;
        updateBarChart();
    }

    public void setAnimationLength(int delay) {
        this.mc_chart.setAnimationLength(delay);
    }

    public void setAnimationDelay(int delay) {
        this.mc_chart.setAnimationDelay(delay);
    }

    public String getYAxisLabelWidth() {
        return mc_chart.getPlotMarginLeft();
    }

    public void setYAxisLabelWidth(String yAxisLabelWidth) {
        this.mc_chart.setPlotMarginLeft(yAxisLabelWidth);
        updateBarChart();
    }

    public boolean getShowZeroValues() {
        return showZeroValues;
    }

    /**
     * Does not rebuild by itself. The new setting applies when data or the label width is next
     * set.
     */
    public void setShowZeroValues(boolean showZeroValues) {
        this.showZeroValues = showZeroValues;
    }

    public String getNoDataMessageKey() {
        return noDataMessageKey;
    }

    public void setNoDataMessageKey(String noDataMessageKey) {
        this.noDataMessageKey = noDataMessageKey;
    }

    public String getValueFormat() {
        return valueFormat;
    }

    public void setValueFormat(String valueFormat) {
        this.valueFormat = valueFormat;
    }

    /**
     * The whole rebuild sits in one try block. Any exception, such as unboxing a null value,
     * therefore hides the chart and shows the loading-error message instead of propagating to the
     * page.
     */
    private void updateBarChart() {
        try {
            if (!chartData.isEmpty()) {
                //filter zero values
                Map<String, Double> filteredChartData;
                if (showZeroValues) {
                    filteredChartData = chartData;
                } else {
                    Map<String, Double> chartDataWithoutZeroValues = new TreeMap<>();
                    for (Map.Entry<String, Double> entry : chartData.entrySet()) {
                        // Only values above zero are kept, so negative values are dropped along
                        // with the zeros.
                        if (entry.getValue() > 0) {
                            chartDataWithoutZeroValues.put(entry.getKey(), entry.getValue());
                        }
                    }
                    filteredChartData = chartDataWithoutZeroValues;
                }

                if (!filteredChartData.isEmpty()) {
                    if (resizeHeightBasedOnDataSet) {
                        // For example, 4 remaining bars give a height of 4 * 25 = 100px.
                        mc_chart.setHeight(DEFAULT_BAR_HEIGHT * filteredChartData.size() + "px");
                    }

                    Map<String, Double> sortedChartData = sortMapByValue(filteredChartData);

                    // Falls back to a 33% left margin for the axis labels only when none has been
                    // set, so a width chosen earlier is kept.
                    if (mc_chart.getPlotMarginLeft().isEmpty()) {
                        mc_chart.setPlotMarginLeft(DEFAULT_PLOT_MARGIN_LEFT);
                    }
                    mc_chart.setValueFormat(valueFormat);
                    mc_chart.setSeries(sortedChartData);
                    mc_errorLabel.setVisible(false);
                    mc_chart.setVisible(true);
                } else {
                    showError(getNoDataMessageKey());
                }
            } else {
                showError(getNoDataMessageKey());
            }
        } catch (Exception x) {
            showError("Messages.error_occurred_loading_chart");
        }
    }

    /**
     * The chart is null-checked, so this can run even when the chart reference is unset.
     */
    private void showError(String messageKey) {
        mc_errorLabel.setValue(ELFunctions.getMessage(messageKey));

        if (mc_chart != null) {
            mc_chart.setVisible(false);
        }

        mc_errorLabel.setVisible(true);
    }

    /**
     * Returns a new insertion-ordered map with entries running from the highest value to the
     * lowest. The sort is stable, so equal values keep the input's key order. For example, {a=2,
     * b=5, c=2} gives {b=5, a=2, c=2}.
     */
    private Map<String, Double> sortMapByValue(Map<String, Double> map) {
        // map to list of entries
        List<Map.Entry<String, Double>> entries = new ArrayList<Map.Entry<String, Double>>(map.entrySet());

        // sort by value, descending
        Collections.sort(entries, new Comparator<Map.Entry<String, Double>>() {
            @Override
            public int compare(Map.Entry<String, Double> a, Map.Entry<String, Double> b) {
                return b.getValue().compareTo(a.getValue());
            }
        });

        // list entries back into new map for return
        Map<String, Double> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, Double> entry : entries) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }
}
