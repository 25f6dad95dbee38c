package com.ixleria.common.dashboard.Composers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixleria.cwf.DesktopProductInit;
import com.ixleria.cwf.model.Product;

import java.net.URL;
import java.util.Collections;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zul.Div;
import org.zkoss.zul.Idspace;

/**
 * Stand-in for the Ixleria Dashboard host's part in placing a product's widgets (the host's dashboard page,
 * stubs/webapp/widgets.zul): places each SQL Safe widget with its composer and configuration, fetches the widget's
 * data URI and hands the data to the composer (null when the fetch fails).
 */
public class DashboardWidgetsExample extends SelectorComposer<Div> {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(DashboardWidgetsExample.class);

	/** The widgets the host has configured: view, composer class and data path. */
	private static final String[][] WIDGETS = {
			{"~./sqlsafe/parts/widgets/diskSpaceSavingsWidget.zul", "com.ixleria.sqlsafe.ui.widgetcomposers.DiskSpaceSavingsComposer",
					"/IDashboardService/GetDiskSpaceSavings"},
			{"~./sqlsafe/parts/widgets/statusDetailsWidget.zul", "com.ixleria.sqlsafe.ui.widgetcomposers.StatusDetailsComposer",
					"/IDashboardService/GetStatusDetails"}};

	@Override
	public void doAfterCompose(Div comp) throws Exception {
		super.doAfterCompose(comp);
		Product product = (Product) comp.getDesktop().getAttribute(DesktopProductInit.CURRENT_PRODUCT);
		for (int i = 0; i < WIDGETS.length; i++) {
			DashboardBaseWidgetComposer<?> composer = (DashboardBaseWidgetComposer<?>) Class.forName(WIDGETS[i][1])
					.getDeclaredConstructor().newInstance();
			composer.config = new WidgetConfig(i + 1, WIDGETS[i][2], product);
			// each widget in its own ID space, as the host's portal places it
			Idspace holder = new Idspace();
			comp.appendChild(holder);
			Executions.createComponents(WIDGETS[i][0], holder, Collections.singletonMap("composer", composer));
			Object data;
			try {
				String uri = (String) composer.getClass().getMethod("getDataURI").invoke(composer);
				TypeReference<?> type = (TypeReference<?>) composer.getClass().getMethod("getModelType").invoke(composer);
				ObjectMapper mapper = new ObjectMapper();
				data = mapper.readValue(new URL(uri), mapper.getTypeFactory().constructType(type));
			} catch (Exception e) {
				logger.error("Widget data could not be fetched", e);
				data = null;
			}
			composer.getClass().getMethod("setWidgetData", Object.class).invoke(composer, data);
		}
	}
}
