/*
 * Drives a window that lists server names, each with a status message, and can check every server
 * in the background. A caller builds the creation arguments with getSettingsMap; doAfterCompose
 * reads them into a sorted, bound model and, when credential testing is requested, starts an
 * InstanceStatusThread for all listed names. Status events update rows in place by key, and the
 * done event restores OK and can offer removal of checked rows. Names of removed rows accumulate
 * and are left on the window as an attribute when OK closes it.
 */
package com.ixleria.sqlsafe.ui.dialog.converters;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.data.dialogs.DiscoveredInstance;
import com.ixleria.sqlsafe.ui.dialog.InstanceStatusThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

public class RegistrationStatusWindowComposer extends SelectorComposer<Window> {

    private static final long serialVersionUID = 1L;

    public static final String URL = "/explorer/registration-status-window.zul";

    /**
     * Keys of the argument map built by getSettingsMap and read back in doAfterCompose;
     * SELECTED_SERVER_NAMES is instead the window attribute set on OK.
     */
    public static final String MESSAGE_MAP = "messageMap";
    public static final String TITLE_MESSAGE = "titleMessage";
    public static final String TEST_CREDENTIALS = "testCredentials";
    public static final String REMOVE_SELETCED = "removeSelected";
    public static final String SELECTED_SERVER_NAMES = "selectedServerNames";
    public static final String INSTANCE_TEMPLATE = "instanceTemplate";

    @Wire
    public Grid statusGrid;
    /**
     * These defaults apply when the creation arguments omit the flags or hold non-Boolean values.
     */
    public boolean testCredentials = false;
    public boolean removeSelected = false;

    @Wire
    protected Button okButton;
    @Wire
    protected Button cancelButton;
    @Wire
    protected Button removeSelectedButton;
    
    protected InstanceStatusThread bgThread;
    protected String titleMessage;
    /**
     * Template handed to the background thread; it is replaced by the INSTANCE_TEMPLATE argument
     * when one is given.
     */
    protected DiscoveredInstance discoveredInstance = new DiscoveredInstance();
    protected LinkedList<String> values = new LinkedList<String>();

    /**
     * Created in doAfterCompose, so every handler that reloads the view depends on compose having
     * run first.
     */
    protected AnnotateDataBinder binder;

    /**
     * Rows shown in statusGrid; a row is found by key, because the wrapper's equality uses only
     * the key.
     */
    protected ListModelList<RegistrationStatusWrapper> registrationStatusModel = new BindingListModelList<RegistrationStatusWrapper>(new ArrayList<RegistrationStatusWrapper>(), false);
    /**
     * Collects the keys of every row removed through the remove button, across repeated clicks.
     */
    protected List<String> selectedServerNames = new ArrayList<String>();

    /**
     * Comparator for Registration Status names (case-insensitive, ascending).
     */
    public static final Comparator<RegistrationStatusWrapper> REGISTRATION_STATUS_NAME_ASC_COMPARATOR = new Comparator<RegistrationStatusWrapper>() {
        @Override
        public int compare(RegistrationStatusWrapper o1, RegistrationStatusWrapper o2) {
            // Keys are lower-cased before comparison, so "alpha", "Beta", "gamma" sort in that
            // order instead of putting "Beta" first; CompareToBuilder places null keys before
            // non-null ones.
            return new CompareToBuilder().append(StringUtils.lowerCase(o1.getKey()), StringUtils.lowerCase(o2.getKey())).toComparison();
        }
    };

    /**
     * Builds the argument map for opening this window; the title is resolved through
     * ELFunctions.getLabel here, so the composer receives display text and not a label key.
     */
    public static Map<String, Object> getSettingsMap(Map<String, String> registrationStatusMap, String title, boolean testCredentials, boolean removeSelected, DiscoveredInstance instanceTemplate) {
        HashMap<String, Object> valueMap = new HashMap<String, Object>();
        valueMap.put(MESSAGE_MAP, registrationStatusMap);
        valueMap.put(TITLE_MESSAGE, ELFunctions.getLabel(title));
        valueMap.put(TEST_CREDENTIALS, testCredentials);
        valueMap.put(REMOVE_SELETCED, removeSelected);
        valueMap.put(INSTANCE_TEMPLATE, instanceTemplate);
        return valueMap;
    }

    @Override
    public void doAfterCompose(Window comp) throws Exception {
        super.doAfterCompose(comp);

        binder = new AnnotateDataBinder(comp);
        values.clear();
        registrationStatusModel.clear();

        Execution execution = Executions.getCurrent();
        // Each argument is taken only when it is present and of the expected type; otherwise the
        // field keeps its default.
        if (execution.getArg().get(MESSAGE_MAP) != null && execution.getArg().get(MESSAGE_MAP) instanceof Map) {
            for (Map.Entry<String, String> tmp : ((HashMap<String, String>)execution.getArg().get(MESSAGE_MAP)).entrySet()) {
                registrationStatusModel.add(new RegistrationStatusWrapper(tmp.getKey(), tmp.getValue()));
                values.add(tmp.getKey());
            }
        }
        if (execution.getArg().get(TITLE_MESSAGE) != null && execution.getArg().get(TITLE_MESSAGE) instanceof String) {
            titleMessage = (String)execution.getArg().get(TITLE_MESSAGE);
        }
        if (execution.getArg().get(TEST_CREDENTIALS) != null && execution.getArg().get(TEST_CREDENTIALS) instanceof Boolean) {
            testCredentials = (boolean)execution.getArg().get(TEST_CREDENTIALS);
        }
        if (execution.getArg().get(REMOVE_SELETCED) != null && execution.getArg().get(REMOVE_SELETCED) instanceof Boolean) {
            removeSelected = (boolean)execution.getArg().get(REMOVE_SELETCED);
        }
        if (execution.getArg().get(INSTANCE_TEMPLATE) != null && execution.getArg().get(INSTANCE_TEMPLATE) instanceof DiscoveredInstance) {
            discoveredInstance = (DiscoveredInstance)execution.getArg().get(INSTANCE_TEMPLATE);
        }

        // Sorting happens before binding, so the grid first renders its rows in case-insensitive
        // key order.
        Collections.sort(registrationStatusModel, REGISTRATION_STATUS_NAME_ASC_COMPARATOR);
        binder.bindBean("registrationStatusModel", registrationStatusModel);
        binder.bindBean("titleMessage", titleMessage);
        binder.bindBean("removeSelected", removeSelected);

        binder.loadAll();

        // Testing starts only after the binder exists and the buttons are wired, because run()
        // uses both.
        if (testCredentials) {
            run();
        }
    }

    /**
     * Collects every current key in model order and hands the keys, with the instance template, to
     * a newly started background thread that is kept in bgThread so it can be cancelled.
     */
    public void run() {
        onProcessingStart();
        LinkedList<String> serverNames = new LinkedList<String>();
        for (RegistrationStatusWrapper wrapper : registrationStatusModel) {
            serverNames.add(wrapper.getKey());
        }
        bgThread = new InstanceStatusThread(getSelf(), serverNames, discoveredInstance);
        bgThread.start();
    }

    public void onProcessingStart() {
        okButton.setVisible(false);
        cancelButton.setVisible(true);
        binder.loadAll();
    }

    @Listen("onReturnStatusUpdated = #registrationStatusWindow")
    public void onReturnStatusUpdated(Event event) {
        // The incoming wrapper matches its model row through the key-only equals, so its value and
        // colour are copied onto the existing row; its key must already be in the model, since
        // indexOf gives -1 for an unknown key.
        if (event != null && event.getData() != null && event.getData() instanceof RegistrationStatusWrapper) {
            RegistrationStatusWrapper wrapper = (RegistrationStatusWrapper)event.getData();
            registrationStatusModel.get(registrationStatusModel.getInnerList().indexOf(wrapper)).setValue(wrapper.getValue());
            registrationStatusModel.get(registrationStatusModel.getInnerList().indexOf(wrapper)).setColorStyle(wrapper.getColorStyle());
            binder.loadComponent(statusGrid);
        }
    }

    @Listen("onProcessingDone = #registrationStatusWindow")
    public void onProcessingDone(Event evt) {
        okButton.setVisible(true);
        cancelButton.setVisible(false);
        // The remove button becomes visible only when the creation arguments asked for removal.
        removeSelectedButton.setVisible(removeSelected);
        binder.loadAll();
    }

    @Listen("onClick = #removeSelectedButton")
    public void onClickRemoveSelectedButton(Event evt) {
        // Unchecked rows are copied into fresh wrappers that keep key, value and colour but start
        // unselected, and these replace the model contents; the keys of checked rows go to
        // selectedServerNames.
        ListModelList<RegistrationStatusWrapper> newListAfterRemoval = new BindingListModelList<RegistrationStatusWrapper>(new ArrayList<RegistrationStatusWrapper>(), false);
        for (RegistrationStatusWrapper tmp : registrationStatusModel.getInnerList()) {
            if (tmp.isSelected()) {
                selectedServerNames.add(tmp.getKey());
            } else {
                newListAfterRemoval.add(new RegistrationStatusWrapper(tmp.getKey(), tmp.getValue(), tmp.getColorStyle()));
            }
        }
        registrationStatusModel.clear();
        registrationStatusModel.addAll(newListAfterRemoval);
        binder.bindBean("registrationStatusModel", registrationStatusModel);
        // The empty message covers the case where every row was removed.
        statusGrid.setEmptyMessage(ELFunctions.getLabel("Labels.sql-safe.instances.no-instances-added"));
        binder.loadComponent(statusGrid);
    }

    @Listen("onClick = #okButton")
    public void onClickOkButton(Event evt) {
        // Keeps the accumulated names readable from the window component as an attribute after it
        // is detached.
        getSelf().setAttribute(SELECTED_SERVER_NAMES, selectedServerNames);
        getSelf().detach();
    }

    @Listen("onClick = #cancelButton")
    public void onClickCancelButton(Event evt) {
        // Asks the background thread to cancel before the window closes.
        bgThread.cancel();
        getSelf().detach();
    }

    /**
     * Inline CSS colour for a row's status text; UNKNOWN adds no styling and is the default for
     * every new wrapper.
     */
    public enum StatusStyle {
        RED("color:red"),
        GREEN("color:green"),
        UNKNOWN("");

        private StatusStyle(String style) {
            this.style = style;
        }

        protected String style;

        public String getStyle() {
            return style;
        }
    }

    /**
     * One grid row: a server name as key, its status message as value, a colour and a selection
     * flag. Equality and hash use the key alone, so two rows with the same name count as the same
     * row.
     */
    public class RegistrationStatusWrapper {
        protected boolean selected = false;
        protected String key;
        protected String value;
        protected StatusStyle colorStyle = StatusStyle.UNKNOWN;

        public RegistrationStatusWrapper(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public RegistrationStatusWrapper(String key, String value, StatusStyle colorStyle) {
            this.key = key;
            this.value = value;
            this.colorStyle = colorStyle;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public StatusStyle getColorStyle() {
            return colorStyle;
        }

        public void setColorStyle(StatusStyle colorStyle) {
            this.colorStyle = colorStyle;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public int hashCode() {
            // Hashed on the key only, consistent with equals.
            return new HashCodeBuilder(17, 31).append(key).toHashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if(obj == null) { return false; }
            if(obj == this) { return true; }
            if(obj.getClass() != getClass()) {
                return false;
            }

            RegistrationStatusWrapper rhs = (RegistrationStatusWrapper)obj;

            return new EqualsBuilder().
                    append(key, rhs.getKey()).
                    isEquals();
        }

    }
}
