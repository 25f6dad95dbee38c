/*
 * Shows disk space savings on a dashboard widget, switching between a data panel and an error
 * panel. doAfterCompose must run before setWidgetData, because it creates the binder and hides the
 * data panel until data arrives.
 */
package com.ixleria.sqlsafe.ui.widgetcomposers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.dashboard.Composers.DashboardBaseWidgetComposer;
import com.ixleria.dashboard.ui.widget.DashboardWidget;
import com.ixleria.sqlsafe.data.dashboard.sidebar.DiskSpaceSavings;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Hbox;

public class DiskSpaceSavingsComposer extends DashboardBaseWidgetComposer {
    private Logger logger = Logger.getLogger(DiskSpaceSavingsComposer.class);

    @Wire
    private Hbox mainContainer;

    @Wire
    private Hbox errorContainer;

    private DiskSpaceSavings diskSpaceSavings;
    private AnnotateDataBinder binder;

    /**
     * The anonymous subclass keeps the generic type at runtime so Jackson can deserialize into
     * DiskSpaceSavings.
     */
    public TypeReference<DiskSpaceSavings> getModelType(){
        return new TypeReference<DiskSpaceSavings>(){};
    }

    @Override
    public void doAfterCompose(DashboardWidget widget) throws Exception {
        super.doAfterCompose(widget);
        binder = new AnnotateDataBinder(getSelf());
        mainContainer.setVisible(false);
    }


    public void setWidgetData(Object obj) {
        // A null result means the fetch failed. A fixed message is bound under the name message,
        // and the error panel replaces the data panel.
        if(obj == null){
            String errorMessage ="Error while fetching data. Please check log for more details.";
            binder.bindBean("message", errorMessage);
            binder.loadAll();
            errorContainer.setVisible(true);
            mainContainer.setVisible(false);
        }else{
            diskSpaceSavings= (DiskSpaceSavings) obj;
            errorContainer.setVisible(false);
            mainContainer.setVisible(true);
            binder.bindBean("diskSpaceSavings", diskSpaceSavings);
            binder.loadAll();
        }
    }

    public String getEventName() {
        // Config id 7 gives 7:com.ixleria.sqlsafe.ui.widgetcomposers.DiskSpaceSavingsComposer, so
        // each configured widget gets its own event name.
        return String.format("%d:%s", this.config.getId(), DiskSpaceSavingsComposer.class.getName());
    }

    public String getDataURI() {
        // Appends the widget's data path directly to the product REST base URL without adding a
        // separator.
        return this.config.getProduct().getRestUrl() + this.config.getDataURI();
    }
}
