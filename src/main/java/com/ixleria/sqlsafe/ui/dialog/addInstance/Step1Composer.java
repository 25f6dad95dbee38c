/*
 * Runs the first step of the add-instance wizard, where the user enters semicolon-separated
 * instance names or picks them from a popup grid filled from the add-instance service.
 * doAfterCompose must run before initialize, which reads the shared WizardData from an execution
 * attribute, loads the names, restores any earlier entry and binds the grid model. validate
 * rejects empty, overlong or too-many entries and rewrites the textbox in normalized form, which
 * save stores back into WizardData. The popup keeps the textbox and the grid's checkboxes in step:
 * opening checks names already typed, closing adds checked and removes unchecked names.
 */
package com.ixleria.sqlsafe.ui.dialog.addInstance;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.ui.dialog.AddInstanceComposer.SelectedEntry;
import com.ixleria.sqlsafe.ui.dialog.AddInstanceComposer.WizardData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.apache.commons.lang.StringUtils;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Popup;
import org.zkoss.zul.Textbox;

public class Step1Composer extends SelectorComposer<Div> implements IWizardStep {
    private static final String INSTANCE_SPLIT_ARG = ";";

    /**
     * Popup position in pixels; the left edge is this right value minus the popup width.
     */
    private static final int BROWSE_INSTANCE_POPUP_TOP = 255;
    private static final int BROWSE_INSTANCE_POPUP_RIGHT = 1350;

    /**
     * Limits checked by validate: characters of the raw text and number of separated parts.
     */
    private static final int MAX_INSTANCE_NAMES_LENGTH = 16000;
    private static final int MAX_INSTANCES_NUMBER = 100;

    private static final Logger logger = LoggerFactory.getLogger(Step1Composer.class);

    @Wire
    protected Textbox instanceNameTextbox;

    @Wire
    public Popup browseInstancePopup;

    @Wire
    protected Grid browseInstanceGrid;

    private WizardData wizardData;
    private AnnotateDataBinder binder;
    /**
     * Replaced by getAndSetAllData, so it must be bound after that call, as initialize does.
     */
    public ListModelList<SelectedEntry> browseInstanceModel = new BindingListModelList<SelectedEntry>(new ArrayList<SelectedEntry>(), false);

    protected List<String> instanceWrapperList = new ArrayList<String>();

    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);
        // initialize and updateBrowseInstanceList both use this binder, so this must run first.
        binder = new AnnotateDataBinder(comp);
    }

    @Override
    public void initialize() {
        // The wizard is expected to have stored WizardData under this key; save writes it back
        // under the same key.
        wizardData = (WizardData) Executions.getCurrent().getAttribute("addInstanceWizardData");
        getAndSetAllData();
        if (StringUtils.isNotEmpty(wizardData.getInstanceNames())) {
            instanceNameTextbox.setValue(wizardData.getInstanceNames());
        }

        // Binding after getAndSetAllData makes the binder see the model holding the fetched names,
        // not the empty initial one.
        binder.bindBean("browseInstanceModel", browseInstanceModel);
        binder.loadAll();
    }

    @Override
    public void validate() {
        // Checks run on the raw text in this order; input made only of separators and spaces, such
        // as " ; ; ", is not blank but sanitizes to "" and so fails the first check.
        if(instanceNameTextbox.getValue() == null || instanceNameTextbox.getValue().trim().isEmpty() ||
            sanitizeInstanceNames(instanceNameTextbox.getValue()).isEmpty()) {
            throw new WrongValueException(instanceNameTextbox, ELFunctions.getMessage("Labels.instance-name-cannot-be-empty"));
        } else if(instanceNameTextbox.getValue().length() > MAX_INSTANCE_NAMES_LENGTH) {
            throw new WrongValueException(instanceNameTextbox, ELFunctions.getMessage("Labels.sql-safe.textbox-cannot-contain-more-than"));
        } else if(instanceNameTextbox.getValue().split(INSTANCE_SPLIT_ARG).length > MAX_INSTANCES_NUMBER) {
            throw new WrongValueException(instanceNameTextbox, ELFunctions.getMessage("Labels.sql-safe.instances-allowed"));
        }

        // Reached only when every check passes; the textbox then shows the normalized form that
        // save stores.
        instanceNameTextbox.setValue(sanitizeInstanceNames(instanceNameTextbox.getValue()));
    }

    protected void getAndSetAllData() {
        try {
            instanceWrapperList = ServiceFactoryProducer.getServiceFactory().getAddInstanceService().getInstanceWrapperList();
            // Natural String order is case-sensitive, so uppercase ASCII names sort before
            // lowercase ones.
            Collections.sort(instanceWrapperList);
        } catch (ServiceException exception) {
            // The previous list is kept, initially empty, so the popup simply shows no rows.
            logger.error(exception, "Labels.failed-to-fetch-instances");
        }
        this.browseInstanceModel = new BindingListModelList<SelectedEntry>(getAllInstanceNames(), false);
    }

    protected List<SelectedEntry> getAllInstanceNames() {
        List<SelectedEntry> instanceList = new ArrayList<SelectedEntry>();
        for (String tmp : instanceWrapperList) {
            // Every entry starts unchecked; updateBrowseInstanceList sets the checks from the
            // textbox.
            instanceList.add(new SelectedEntry(tmp, false));
        }
        return instanceList;
    }

    @Override
    public void save() {
        wizardData.setInstanceNames(sanitizeInstanceNames(instanceNameTextbox.getValue()));
        Executions.getCurrent().setAttribute("addInstanceWizardData", wizardData);
    }

    @Listen("onClick = #browseInstance")
    public void onClickBrowseInstancePopup() {
        // width is given with a two-character unit suffix such as "px"
        int browseInstancePopupWidth = Integer.parseInt(browseInstancePopup.getWidth().substring(0, browseInstancePopup.getWidth().length() - 2));

        updateBrowseInstanceList();
        // For a width of "400px" the popup opens at x 950, y 255. The grid is refreshed first so
        // its checkboxes match the current text.
        browseInstancePopup.open(BROWSE_INSTANCE_POPUP_RIGHT - browseInstancePopupWidth, BROWSE_INSTANCE_POPUP_TOP);
    }

    @Listen("onClick = #closeBrowseInstancePopup")
    public void closeBrowseInstancePopup() {
        // Starting from the typed names keeps names not in the grid; grid entries then win,
        // checked ones added and unchecked ones removed by exact string match. HashSet order is
        // unspecified, so the rebuilt text may list names in a different order.
        Set<String> parsedList = new HashSet<String>(Arrays.asList(instanceNameTextbox.getValue().split(INSTANCE_SPLIT_ARG)));

        for (SelectedEntry tmp : browseInstanceModel) {
            if (tmp.getIsSelected())
                parsedList.add(tmp.getName());
            else
                parsedList.remove(tmp.getName());
        }

        instanceNameTextbox.setValue(mergeToSeparatedString(parsedList));

        browseInstancePopup.close();
    }

    private void updateBrowseInstanceList() {
        // Arrays.asList is fixed-size but allows set. Matching is case-insensitive, so typing
        // "srv1" checks the entry "SRV1".
        List<String> parsedList = Arrays.asList(instanceNameTextbox.getValue().split(INSTANCE_SPLIT_ARG));
        for (int i = 0; i < parsedList.size(); i++) {
            parsedList.set(i, parsedList.get(i).toLowerCase());
        }

        for (SelectedEntry tmp : browseInstanceModel) {
            if (parsedList.contains(tmp.getName().toLowerCase()))
                tmp.setIsSelected(true);
            else
                tmp.setIsSelected(false);
        }

        // Reloads the grid so the changed flags are displayed.
        binder.loadComponent(browseInstanceGrid);
    }

    /**
     * Removes all whitespace, even inside a name, drops empty parts and keeps the first spelling
     * of names repeated ignoring case, each followed by ";". Example: " Srv1 ;srv1; my db ;" gives
     * "Srv1;mydb;".
     */
    private String sanitizeInstanceNames(String instanceNames) {
        String returnString = "";
        Set<String> hashSet = new HashSet<String>();

        for (String tmp : instanceNames.split(INSTANCE_SPLIT_ARG)) {
            String filteredText = tmp.replaceAll("\\s+", "");
            if (!filteredText.isEmpty() && !hashSet.contains(filteredText.toLowerCase())) {
                hashSet.add(filteredText.toLowerCase());
                returnString += filteredText + ";";
            }
        }

        return returnString;
    }

    /**
     * Skips blank names and ends each name with ";", the same trailing-separator form
     * sanitizeInstanceNames produces.
     */
    private String mergeToSeparatedString(Set<String> parsedList) {
        String returnString = "";

        for (String tmp : parsedList) {
            if (tmp.trim().isEmpty())
                continue;
            returnString += tmp + ";";
        }

        return returnString;
    }
}
