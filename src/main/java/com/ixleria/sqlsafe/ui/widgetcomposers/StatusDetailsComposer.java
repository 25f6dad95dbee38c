/*
 * Shows a status detail summary on a dashboard widget, switching between a data layout and an
 * error panel. doAfterCompose must run before setWidgetData, since it builds the binder and hides
 * the data layout until a result arrives.
 */
package com.ixleria.sqlsafe.ui.widgetcomposers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.dashboard.Composers.DashboardBaseWidgetComposer;
import com.ixleria.dashboard.ui.widget.DashboardWidget;
import com.ixleria.sqlsafe.data.dashboard.sidebar.StatusDetail;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Layout;

public class StatusDetailsComposer extends DashboardBaseWidgetComposer {

    private Logger logger = Logger.getLogger(StatusDetailsComposer.class);

    @Wire
    private Layout mainContainer;

    @Wire
    private Hbox errorContainer;

    private StatusDetail statusDetail;
    private AnnotateDataBinder binder;

    /**
     * The anonymous subclass preserves StatusDetail as the generic type that Jackson deserializes
     * into.
     */
    public TypeReference<StatusDetail> getModelType(){
        return new TypeReference<StatusDetail>(){};
    }

    @Override
    public void doAfterCompose(DashboardWidget widget) throws Exception {
        super.doAfterCompose(widget);
        binder = new AnnotateDataBinder(getSelf());
        mainContainer.setVisible(false);

    }

    public void setWidgetData(Object obj) {
        // Null stands for a failed fetch. The fixed error text is bound as message before the
        // error panel is shown.
        if(obj == null){
            String errorMessage ="Error while fetching data. Please check log for more details.";
            binder.bindBean("message", errorMessage);
            binder.loadAll();
            errorContainer.setVisible(true);
            mainContainer.setVisible(false);
        }else{
            // A non-null argument must be a StatusDetail, or the cast throws ClassCastException.
            statusDetail= (StatusDetail) obj;
            errorContainer.setVisible(false);
            mainContainer.setVisible(true);
            binder.bindBean("statusDetail", statusDetail);
            binder.loadAll();
        }
    }

    public String getEventName() {
        // Config id 3 yields 3:com.ixleria.sqlsafe.ui.widgetcomposers.StatusDetailsComposer. The
        // %d conversion requires an integral id.
        return String.format("%d:%s", this.config.getId(), StatusDetailsComposer.class.getName());
    }

    public String getDataURI() {
        return this.config.getProduct().getRestUrl() + this.config.getDataURI();
    }
}
