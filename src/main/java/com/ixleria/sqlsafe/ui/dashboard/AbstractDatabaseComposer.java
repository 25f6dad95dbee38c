/*
 * Base ZK composer for dashboard bar charts. Once the view is composed it drops the widget for
 * Internet Explorer below 9; otherwise it calls drawChart. drawChart clears the shared category
 * model, then asks the subclass's loadChartData to fill it and the tooltip list. It then shows the
 * chart, or shows a bundle error message when the load fails.
 */
package com.ixleria.sqlsafe.ui.dashboard;

import com.ixleria.ccl.chart.IxleriaBarChart;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.chart.model.CategoryModel;
import org.zkoss.chart.model.DefaultCategoryModel;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;

public abstract class AbstractDatabaseComposer extends SelectorComposer<Component> {
    private static final long serialVersionUID = 1L;
    private static final String BAR_CHART_WIDTH = "100%";

    @Wire
    protected Div barChartContainerDiv;

    @Wire
    protected Label errorLabel;

    @Wire
    protected IxleriaBarChart barChart;

    /**
     * Shared with subclasses; drawChart clears it before every load, so values from an earlier
     * refresh never mix with new ones.
     */
    protected CategoryModel chartModel = new DefaultCategoryModel();

    /**
     * Subclasses clear and refill this themselves inside loadChartData; drawChart does not touch
     * it.
     */
    protected List<String> tooltip = new ArrayList<String>();

    /**
     * Example: instance "SRV1" and database "Sales" give "Sales (SRV1)".
     */
    public static String getFormattedFullyQualifiedDatabaseName(String instanceName, String databaseName) {
        return databaseName + " (" + instanceName + ")";
    }

    @Override
    public void doAfterCompose(Component component) throws Exception {
        super.doAfterCompose(component);
        // getBrowser returns null for non-IE browsers, so only IE with a version under 9 reaches
        // the detach, and nothing is drawn.
        Double ieVersion = Executions.getCurrent().getBrowser("ie");
        if (ieVersion != null && ieVersion < 9) {
            component.detach();
            return;
        }

        drawChart();
    }

    protected void drawChart() {
        try {
            chartModel.clear();
            // Reset first so an error shown by a previous failed refresh disappears once a later
            // load succeeds.
            errorLabel.setVisible(false);
            loadChartData();
            // With no keys the container keeps its current visibility and no error is shown.
            if (chartModel != null && !chartModel.getKeys().isEmpty()) {
                barChart.invalidate();
                barChart.setHflex("1");
                barChart.setModel(chartModel);
                barChartContainerDiv.setVisible(true);
            }
        } catch (ServiceException e) {
            errorLabel.setValue(ELFunctions.getMessage("Messages.error_occurred_loading_chart"));
            errorLabel.setVisible(true);
        }
    }

    protected abstract void loadChartData() throws ServiceException;
}
