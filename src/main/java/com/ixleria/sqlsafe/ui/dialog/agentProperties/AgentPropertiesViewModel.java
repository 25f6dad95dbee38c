/*
 * Backs the agent properties dialog, for one agent or for several at once. A static show method
 * puts instance ids, versions and, for a single agent, a computer name into the creation args.
 * Init reads these args, loads the first instance's properties through the agents service, builds
 * the priority list and decides whether the SQL Server tab is disabled. AfterCompose then resolves
 * the server instance and wires the input components. The save commands check the wired fields
 * against fixed ranges before storing the properties, and the multi-agent save first clears every
 * setting group the user left unchecked.
 */
package com.ixleria.sqlsafe.ui.dialog.agentProperties;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.data.FilesAndDirectoriesFacade;
import com.ixleria.sqlsafe.data.agents.AgentProperties;
import com.ixleria.sqlsafe.data.virtualDatabase.VirtualDatabaseSettings;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.ui.admin.dialogs.BrowseForFolderDialogViewModel;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class AgentPropertiesViewModel implements BrowseForFolderDialogViewModel.DialogListener {

    /**
     * Upper length bound that savePath enforces on the default database file location.
     */
    private static final int MAX_PATH_LENGTH = 255;
    /**
     * Threshold for compareTheVersionsAndDisableEnableTab: an agent version equal to or older than
     * this disables the SQL Server tab.
     */
    private static final String VERSION_TO_BE_COMPARED = "8.4.0.0";
    public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/agentProperties/agentPropertiesDialog.zul";
    public static final String MULTIPLE_ZUL_URL = "~./sqlsafe/parts/dialogs/agentProperties/multipleAgentPropertiesDialog.zul";
    /**
     * These three keys are shared by the show methods, which write the creation args, and init,
     * which reads them back.
     */
    public static final String INSTANCE_IDS = "instanceIds";
    public static final String VERSIONS = "versions";
    public static final String COMPUTERNAME = "computername";
    /**
     * Requires at least one character, and every character must be a letter, digit, underscore,
     * hyphen or dot.
     */
    private static final String MANAGEMENT_SERVER_PATTERN = "^[a-zA-Z0-9_\\-.]+$";
    public static final String HELP_URL = "https://wiki.example/x/MHcOBwI";

    /**
     * Each id is the numeric priority stored in AgentProperties. The labels are resolved once,
     * when the enum is first loaded.
     */
    public enum Priority {
        NORMAL(2, com.ixleria.sqlsafe.server.web.ELFunctions.getLabel("Labels.sql-safe.agent-properties-normal")),
        BELOW_NORMAL(1, com.ixleria.sqlsafe.server.web.ELFunctions.getLabel("Labels.sql-safe.agent-properties-below-normal")),
        LOWEST(0, com.ixleria.sqlsafe.server.web.ELFunctions.getLabel("Labels.sql-safe.agent-properties-lowest"));

        private int id;
        private String label;

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        Priority(int id, String label) {
            this.id = id;
            this.label = label;
        }

        /**
         * Maps a stored priority number back to a constant, e.g. 2 gives NORMAL and 0 gives
         * LOWEST. Any other number, such as 5, falls back to BELOW_NORMAL.
         */
        public static Priority getByIndex(int index) {
            for (Priority value : values()) {
                if (value.getId() == index) {
                    return value;
                }
            }
            return BELOW_NORMAL;
        }
    }

    private String help = HELP_URL;
    private AgentProperties properties;
    private ListModelList<Priority> priorityList;
    private String multipleModeTitle;
    /**
     * The four group flags start false and record which setting groups the multi-agent save keeps;
     * the OK button is enabled only while at least one is set.
     */
    private boolean statusGroup, performanceGroup, connectivityGroup, vdiGroup, disabledOkButton;
    /**
     * Stays empty unless the single-agent show method passes a non-empty computer name.
     */
    public String computerNameTitle = "";
    private String path;
    private boolean isSqlServerTabDisabled;
    private VirtualDatabaseSettings virtualDatabaseSettings;
    /**
     * Stays null when the lookup in afterCompose fails, which turns off browsing and the remote
     * folder check.
     */
    private Long instanceIdFromServer;
    /**
     * Holds the first instance id; cleanUp passes it to the virtual database service.
     */
    private Long agentId;
    
    /**
     * Wraps the single id and version in one-element lists, so init reads single and multiple mode
     * the same way. A null id is rejected before any component is created.
     */
    public static void showAgentPropertiesDialog(Long instanceId, String version, String computerName) {
        if (instanceId == null) {
            throw new RuntimeException("Instance Id must not be null! ");
        }
        Map<String, Object> args = new HashMap<String, Object>();
        ArrayList<Long> instanceIds = new ArrayList<Long>();
        ArrayList<String> versions = new ArrayList<String>();
        instanceIds.add(instanceId);
        versions.add(version);
        args.put(INSTANCE_IDS, instanceIds);
        args.put(VERSIONS, versions);
        args.put(COMPUTERNAME, computerName);
        Window window = null;
        window = (Window) Executions.createComponents(ZUL_URL, null, args);

        window.doHighlighted();
    }

    public static void showAgentPropertiesDialog(List<Long> instanceIds, List<String> versions) {
        if (instanceIds == null) {
            throw new RuntimeException("Instance Id must not be null! ");
        }
        Map<String, Object> args = new HashMap<String, Object>();
        // Both lists are copied into ArrayLists because init casts the args back to ArrayList.
        args.put(INSTANCE_IDS, new ArrayList<>(instanceIds));
        args.put(VERSIONS, new ArrayList<>(versions));
        Window window = null;

        window = (Window) Executions.createComponents(MULTIPLE_ZUL_URL, null, args);

        window.doHighlighted();
    }

    public String getMultipleModeTitle() {
        // The count comes from the server ids set in init, so this getter never reads the value
        // stored by setMultipleModeTitle.
        Integer instancesCount = properties.getServerIds().size();
        return ELFunctions.getMessageWithParams("Labels.sql-safe.multiple-agent-properties-title", instancesCount);
    }

    @Command
    public void selectedPriority(@BindingParam("selectedItemValue") Priority selectedItemValue) {
        // Stores the enum's id widened to Long, e.g. NORMAL stores 2.
        properties.setPriority(Integer.valueOf(selectedItemValue.getId()).longValue());
    }


    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }


    public AgentProperties getProperties() {
        return properties;
    }

    public void setProperties(AgentProperties properties) {
        this.properties = properties;
    }

    public ListModelList getPriorityList() {
        return priorityList;
    }

    public void setPriorityList(ListModelList priorityList) {
        this.priorityList = priorityList;
    }

    public void setMultipleModeTitle(String multipleModeTitle) {
        this.multipleModeTitle = multipleModeTitle;
    }

    @Command
    @NotifyChange("sendStatusEnabled")
    public boolean getSendStatusEnabled() {
        // Send status counts as enabled only while the status group is checked and the properties'
        // flag is also true.
        return statusGroup && properties.getSendStatus();
    }

    public boolean isStatusGroup() {
        return statusGroup;
    }

    @Command
    @NotifyChange({"statusGroup", "properties", "disabledOkButton"})
    public void setStatusGroup(boolean statusGroup) {
        // Besides the flag itself, the change notification refreshes the properties bindings and
        // the OK button state.
        this.statusGroup = statusGroup;
    }


    public boolean isPerformanceGroup() {
        return performanceGroup;
    }

    @NotifyChange({"performanceGroup", "disabledOkButton"})
    public void setPerformanceGroup(boolean performanceGroup) {
        this.performanceGroup = performanceGroup;
    }

    public boolean isConnectivityGroup() {
        return connectivityGroup;
    }

    @NotifyChange({"connectivityGroup", "disabledOkButton"})
    public void setConnectivityGroup(boolean connectivityGroup) {
        this.connectivityGroup = connectivityGroup;
    }

    public boolean isVdiGroup() {
        return vdiGroup;
    }

    @NotifyChange({"vdiGroup", "disabledOkButton"})
    public void setVdiGroup(boolean vdiGroup) {
        this.vdiGroup = vdiGroup;
    }



    @Init
    public void init(@ContextParam(ContextType.VIEW) Window x) {
        try {
            // These args are the map passed to Executions.createComponents by one of the show
            // methods.
            HashMap<String, Object> args = (HashMap<String, Object>) Executions.getCurrent().getArg();
            ArrayList<Long> instances = (ArrayList<Long>) args.get(INSTANCE_IDS);
            ArrayList<String> versions = (ArrayList<String>) args.get(VERSIONS);
            if ((String) args.get(COMPUTERNAME) != null && !((String) args.get(COMPUTERNAME)).isEmpty()) {
                computerNameTitle = (String) args.get(COMPUTERNAME);
            }
            // Only the first instance's properties fill the form; serverIds is then set to every
            // selected id, so the save covers all of them.
            properties = ServiceFactoryProducer.getServiceFactory().getAgentsService().getAgentProperties(instances.get(0));
            agentId = instances.get(0);
            if (properties != null) {
                properties.setServerIds(instances);
                priorityList = new ListModelList<Priority>(Priority.values());
                // Preselects the entry whose id matches the stored priority, using the getByIndex
                // fallback for unknown numbers.
                priorityList.setSelection(Arrays.asList(Priority.getByIndex(properties.getPriority().intValue())));
                compareTheVersionsAndDisableEnableTab(versions.get(0));
                initializeVirtualDatabaseSettings();
            } else {
                // A null result is routed into the same catch block as a service failure, so the
                // user sees one error message for both.
                throw new ServiceException("");
            }
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe.agents.cant-load-agents-properties");
            // AfterCompose reads this flag to close the dialog instead of wiring it.
            hasError = true;
        }
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
        try {
            if (properties != null) {
                // Resolves the server instance from the first server id. A ServiceException is
                // only printed and leaves the field null.
                instanceIdFromServer = ServiceFactoryProducer.getServiceFactory().getAgentsService().getInstanceFromServer(properties.getServerIds().get(0).intValue());
            }
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        if (hasError) {
            closeDialog((Window)view);
        } else {
            // Wiring has to happen here, after composition, because the validation in the save
            // commands reads these fields. Each selector names the id both inside its include and
            // on its own, so the same fields resolve in either dialog layout.
            Selectors.wireComponents(view, this, false);
        }
    }

	@Wire("#include_generalTab #managementServer, #managementServer")
    Textbox managementServer;
    @Wire("#include_generalTab #sendStatusInterval, #sendStatusInterval")
    Spinner sendStatusInterval;
    @Wire("#include_generalTab #maxLoad, #maxLoad")
    Spinner maxLoad;
    @Wire("#include_sqlServerTab #sqlTimeout, #sqlTimeout")
    Spinner sqlTimeout;
    @Wire("#include_sqlServerTab #vdiTimeout, #vdiTimeout")
    Spinner vdiTimeout;
    @Wire("#include_sqlServerTab #vdiBuffers, #vdiBuffers")
    Spinner vdiBuffers;
    @Wire("#include_sqlServerTab #vdiTransferLimit, #vdiTransferLimit")
    Spinner vdiTransferLimit;
    @Wire("#include_sqlServerTab #vdiBlockSize, #vdiBlockSize")
    Spinner vdiBlockSize;
    @Wire("#include_sqlVirtualDatabaseTab #fileSysPathTextbox, #fileSysPathTextbox")
    Textbox pathTextbox;
    private boolean hasError;
    /**
     * Runs in order: form validation, remote folder check, path validation, save, close. A failure
     * in either of the first two checks returns with the dialog still open.
     */
    @Command
    public void saveAgentProperties(@BindingParam("comp") final Window x) {
        if (isValidForm()) {
            try {
                if (instanceIdFromServer != null) {
                    // Listing folders at the chosen path serves as an existence check on the
                    // remote instance. It is skipped when the instance id is unknown.
                    FilesAndDirectoriesFacade.initializeRemoteFileList(instanceIdFromServer.intValue(), path, "folders");
                }
            } catch (ServiceException e) {
                WebUtil.showErrorBoxWithTitle("Labels.sql-safe.error", "Messages.sql-safe-file-location-doesnt-exist");
                return;
            }
            // Throws WrongValueException outside any try, so an invalid path stops the save and
            // marks the path textbox.
            savePath();
            try {
                ServiceFactoryProducer.getServiceFactory().getAgentsService()
                        .saveAgentProperties(properties);
            } catch (ServiceException e) {
                WebUtil.showErrorBox(e, "Labels.sql-safe.agents.cant-save-agents-properties");
            } finally {
                // The dialog closes whether or not the save succeeded, after any error box has
                // been shown.
                closeDialog(x);
            }
        }
    }

    @Command
    public void saveMultipleAgentProperties(@BindingParam("comp") final Window x) {
        if (isValidForm()) {
            try {
                // Clears the unchecked groups before saving, so only the chosen groups carry
                // values.
                filterOutputData();
                ServiceFactoryProducer.getServiceFactory().getAgentsService().saveAgentProperties(properties);
            } catch (ServiceException e) {
                WebUtil.showErrorBox(e, "Labels.sql-safe.agents.cant-save-agents-properties");
            } finally {
                closeDialog(x);
            }
        }
    }

    /**
     * Sets every field of each unchecked group to null. With the status group unchecked, this
     * includes all debug settings and both log file limits.
     */
    private void filterOutputData() {
        if (!statusGroup) {
            properties.setManagementServer(null);
            properties.setSendStatus(null);
            properties.setSendStatusInterval(null);
            properties.setHasDebugProperties(null);
            properties.getDebugProperties().setMoreDetailedMessages(null);
            properties.getDebugProperties().setBackupServiceEngine(null);
            properties.getDebugProperties().setBackupServiceIO(null);
            properties.getDebugProperties().setMapGeneration(null);
            properties.getDebugProperties().setFilterServiceDriver(null);
            properties.getDebugProperties().setFilterServiceEngine(null);
            properties.getDebugProperties().setLogFileRecycleLimit(null);
            properties.getDebugProperties().setLogFileSizeLimit(null);
        } else if (!properties.getHasDebugProperties()) {
            properties.getDebugProperties().setMoreDetailedMessages(false);
            properties.getDebugProperties().setBackupServiceEngine(false);
            properties.getDebugProperties().setBackupServiceIO(false);
            properties.getDebugProperties().setMapGeneration(false);
            properties.getDebugProperties().setFilterServiceDriver(false);
            properties.getDebugProperties().setFilterServiceEngine(false);
        }
        if (!performanceGroup) {
            properties.setMaxLoad(null);
            properties.setPriority(null);
        }
        if (!connectivityGroup) {
            properties.setSqlTimeout(null);
        }
        if (!vdiGroup) {
            properties.setVdiTimeout(null);
            properties.setVdiBuffers(null);
            properties.setVdiTransferLimit(null);
            properties.setVdiBlockSize(null);
        }
    }
    
    @Command
    public void closeDialog(@BindingParam("comp") final Window x) {
        x.detach();
    }    

    /**
     * Unlike selectedPriority, which converts an enum, this command takes the numeric id directly.
     */
    @Command
    public void selectPriority(@BindingParam("id") Long priority) {
        properties.setPriority(priority);
    }
 
    @Command
    public void setDebugProperties(@BindingParam("comp") Window x) {
        // The debug dialog receives this same properties object, so the next save here includes
        // its edits.
        DebugPropertiesViewModel.showAgentPropertiesDialog(properties);
    }

    /**
     * Checks stop at the first failure. All ranges are inclusive, e.g. a max load of 32 passes and
     * 33 fails.
     */
    private boolean isValidForm() {
        boolean isValid = true;
        if (isValid && !isValidTextBox(managementServer, MANAGEMENT_SERVER_PATTERN)) {
            isValid = false;
        }
        if (isValid && !isValidSpinner(sendStatusInterval, 5, 300)) {
            isValid = false;
        }
        if (isValid && !isValidSpinner(maxLoad, 1, 32)) {
            isValid = false;
        }
        if (isValid && !isValidSpinner(sqlTimeout, 5, 300)) {
            isValid = false;
        }
        if (isValid && !isValidSpinner(vdiTimeout, 5, 300)) {
            isValid = false;
        }
        if (isValid && !isValidSpinner(vdiBuffers, 0, 256)) {
            isValid = false;
        }
        if (isValid && !isValidSpinner(vdiTransferLimit, 65536, 4194304)) {
            isValid = false;
        }
        if (isValid && !isValidSpinner(vdiBlockSize, 512, 65536)) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * A null, empty or whitespace-only value is invalid. Otherwise the pattern is matched against
     * the untrimmed value, so " host" fails on its leading space.
     */
    private boolean isValidTextBox(Textbox textbox, String constrain) {
        boolean isValid = false;
        if (textbox.getValue() != null && !textbox.getValue().trim().isEmpty()) {
            Pattern pattern = Pattern.compile(constrain);
            Matcher matcher = pattern.matcher(textbox.getValue());
            if (matcher.matches()) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * An empty spinner yields null and counts as invalid.
     */
    private boolean isValidSpinner(Spinner spinner, Integer min, Integer max) {
        Integer value = spinner.getValue();
        return value != null && value.intValue() >= min.intValue() && value.intValue() <= max.intValue();
    }

    /**
     * Recomputed on every read: true only when all four groups are unchecked.
     */
    public boolean isDisabledOkButton() {
        if (!statusGroup && !performanceGroup && !connectivityGroup && !vdiGroup) {
            disabledOkButton = true;
        } else
            disabledOkButton = false;
            return disabledOkButton;
    }
    
    private void initializeVirtualDatabaseSettings() {
        // The editable path starts from the stored default location; savePath writes it back only
        // after validation.
        path = properties.getDefaultDatabaseFileLocation();
    }

    @Command
    public void browse() {
        Long serverId = null;
        if (properties != null) {
            serverId = properties.getServerIds().get(0);
        }
        // Browsing needs the resolved server instance; without it the command does nothing.
        if (serverId != null && instanceIdFromServer != null) {
            BrowseForFolderDialogViewModel.showForRemoteInstance(this, true, instanceIdFromServer.intValue(), path);
        }
    }

    public void onBrowseOk(List<String> paths) {
        // Only the first selected folder is used. The change is posted explicitly because this
        // callback runs outside a binder command.
        path = paths.get(0);
        BindUtils.postNotifyChange(null, null, this, "path");
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
    
    private void savePath() {
        // Rejects a null or empty path, one longer than 255 characters, e.g. 256, and one that
        // Utils.isAbsolutePathValid refuses.
        if ((path == null || path.isEmpty() || path.length() > MAX_PATH_LENGTH || !Utils.isAbsolutePathValid(path))) {
            throw new WrongValueException(pathTextbox, com.ixleria.sqlsafe.server.web.ELFunctions.getLabel("Labels.sql-safe.default-database-file-location-is-not-valid"));
        }
        properties.setDefaultDatabaseFileLocation(path);
    }
    
    @Command
    public void cleanUp() {
        try {
            // With no agent id the service call is skipped; the success message follows either
            // way, while a service failure is rethrown unchecked.
            if (agentId != null)
            {
                ServiceFactoryProducer.getServiceFactory().getVirtualDatabaseService().cleanUpVdbFiles(agentId);
            }
            WebUtil.showSuccessBox("Labels.sql-safe.temporary-files-removed");
        } catch (ServiceException e) {
            throw new RuntimeException(e);
        }
    }
    
    // The SQL Server tab stays enabled only for agents newer than VERSION_TO_BE_COMPARED
    private void compareTheVersionsAndDisableEnableTab(String version) {
        int result = compare(VERSION_TO_BE_COMPARED, version);
         if(result != -1) {
            this.isSqlServerTabDisabled = true;
        }
    }

    private static int compareSegment(String a, String b) {
        // Digit-only segments are compared as big integers, so "10" ranks above "9"; any other
        // pair is compared as plain strings.
        if (a.matches("\\d+") && b.matches("\\d+")) {
            return new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b));
        }
        return a.compareTo(b);
    }

    // Compares dot-separated versions segment by segment, numerically where both segments are numbers
    public static int compare(String version1, String version2) {
        // Returns -1 when either version is null, so a missing version always ranks lower.
        if (version1 != null && version2 != null) {
            String[] ver1 = version1.split("\\.");
            String[] ver2 = version2.split("\\.");

            int counter = 0;
            int len1 = ver1.length;
            int len2 = ver2.length;
            for (String v : ver1) {
                // The length counters stop segment comparison once either version runs out, which
                // keeps ver2[counter] in range when ver2 is shorter.
                if (len1 > 0 && len2 > 0 && compareSegment(v, ver2[counter]) > 0)
                    return 1;
                else if (len1 > 0 && len2 > 0 && compareSegment(v, ver2[counter]) < 0)
                    return -1;
                len1--;
                len2--;
                counter++;
            }
            if (ver1.length > ver2.length)
                return 1;
            else if (ver1.length < ver2.length)
                return -1;
            else
                return 0;
        } else
            return -1;
    }
    
    public boolean getIsSqlServerTabDisabled() {
        return isSqlServerTabDisabled;
    }

    public void setIsSqlServerTabDisabled(boolean isSqlServerTabdisabled) {
        this.isSqlServerTabDisabled = isSqlServerTabdisabled;
    }
    
    public String getTitle()
    {
        // With properties loaded the title is the computer name plus a fixed suffix, possibly with
        // an empty name. Otherwise the localized title is used with an empty parameter.
        if(this.properties != null){
            return computerNameTitle + " Agent Properties";
        }
        else {
                return com.ixleria.sqlsafe.server.web.ELFunctions.getLabelWithParams("Labels.sql-safe.agent-properties-title", "");
        }
    }
}
