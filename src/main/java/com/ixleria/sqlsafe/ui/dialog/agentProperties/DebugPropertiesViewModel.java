/*
 * View model for a ZK popup that edits an agent's debug settings. showAgentPropertiesDialog opens
 * the popup and passes the AgentProperties in the "properties" argument. init reads that argument,
 * copies the eight debug values into local fields, and builds the roll-log and size-limit list
 * models from them. Commands change only the local copies and the size-limit visibility flag.
 * saveAgentProperties writes the copies back into properties.getDebugProperties() and detaches the
 * window, while closeDialog detaches it without writing anything.
 */
package com.ixleria.sqlsafe.ui.dialog.agentProperties;

import com.ixleria.sqlsafe.data.agents.AgentProperties;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

public class DebugPropertiesViewModel {

	/**
	 * Page created by showAgentPropertiesDialog through Executions.createComponents.
	 */
	public static final String POPUP_ZUL_URL = "~./sqlsafe/parts/dialogs/agentProperties/debugPropertiesPopup.zul";
	
	/**
	 * Shown on the size-limit combobox when the typed text is not a number or is below 1. The
	 * upper bound needs no check of its own because Integer.parseInt already throws for text such
	 * as "2147483648".
	 */
	private static final String OUT_OF_RANGE_MESSAGE = "Out of range: 1 - 2147483647";
	
	/**
	 * Object handed in through the "properties" argument; its debug properties change only when
	 * saveDebugProperties runs.
	 */
	private AgentProperties properties;
	
	/**
	 * Working copies bound to the view; edits reach properties only on save.
	 */
	private Boolean backupServiceEngine;
	private Boolean backupServiceIO;
	private Boolean filterServiceDriver;
	private Boolean filterServiceEngine;
	private Boolean mapGeneration;
	private Boolean moreDetailedMessages;
	private Integer logFileRecycleLimit;
	private Integer logFileSizeLimit;
	/**
	 * False exactly when the recycle limit equals RollLog.NO's value (0), which hides the
	 * size-limit input.
	 */
	private boolean logFileSizeLimitVisible;

	/**
	 * Holds every RollLog constant, with the selection taken from logFileRecycleLimit.
	 */
	private ListModelList<RollLog> rollLogs;
	/**
	 * Raw list of Integer sizes: the four presets plus the loaded value when that value is not a
	 * preset.
	 */
	private ListModelList sizeLimit;
	
	/**
	 * Filled by Selectors.wireComponents in afterCompose; serves as the target for the wrong-value
	 * messages.
	 */
	@Wire
	Combobox logFileSizeLimitCombobox;
	
	public Boolean getBackupServiceEngine() {
		return backupServiceEngine;
	}

	public void setBackupServiceEngine(Boolean backupServiceEngine) {
		this.backupServiceEngine = backupServiceEngine;
	}

	public Boolean getBackupServiceIO() {
		return backupServiceIO;
	}

	public void setBackupServiceIO(Boolean backupServiceIO) {
		this.backupServiceIO = backupServiceIO;
	}

	public Boolean getFilterServiceDriver() {
		return filterServiceDriver;
	}

	public void setFilterServiceDriver(Boolean filterServiceDriver) {
		this.filterServiceDriver = filterServiceDriver;
	}

	public Boolean getFilterServiceEngine() {
		return filterServiceEngine;
	}

	public void setFilterServiceEngine(Boolean filterServiceEngine) {
		this.filterServiceEngine = filterServiceEngine;
	}
	
	public Boolean getMapGeneration() {
		return mapGeneration;
	}

	public void setMapGeneration(Boolean mapGeneration) {
		this.mapGeneration = mapGeneration;
	}

	
	public Boolean getMoreDetailedMessages() {
		return moreDetailedMessages;
	}

	public void setMoreDetailedMessages(Boolean moreDetailedMessages) {
		this.moreDetailedMessages = moreDetailedMessages;
	}

	
	public Integer getLogFileRecycleLimit() {
		return logFileRecycleLimit;
	}

	public void setLogFileRecycleLimit(Integer logFileRecycleLimit) {
		this.logFileRecycleLimit = logFileRecycleLimit;
	}

	public Integer getLogFileSizeLimit() {
		return logFileSizeLimit;
	}

	public void setLogFileSizeLimit(Integer logFileSizeLimit) {
		this.logFileSizeLimit = logFileSizeLimit;
	}

	public AgentProperties getProperties() {
		return properties;
	}

	public void setProperties(AgentProperties properties) {
		this.properties = properties;
	}
	
	public ListModelList<RollLog> getRollLogs() {
		return rollLogs;
	}

	public void setRollLogs(final ListModelList<RollLog> rollLogs) {
		this.rollLogs = rollLogs;
	}
	
	public ListModelList getSizeLimit() {
		return sizeLimit;
	}
	
	public void setSizeLimit(ListModelList sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	/**
	 * Opens the popup with the given properties under the key "properties", the same key init
	 * reads back, and shows the window in highlighted mode.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void showAgentPropertiesDialog(AgentProperties properties) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("properties", properties);
		Window window = (Window) Executions.createComponents(POPUP_ZUL_URL, null, args);
		window.doHighlighted();
	}

	/**
	 * Runs when the binder initializes. copyDebugProperties must come before both model builders,
	 * because they read logFileRecycleLimit and logFileSizeLimit.
	 */
	@SuppressWarnings("rawtypes")
	@Init
	public void init() {
		HashMap args = (HashMap) Executions.getCurrent().getArg();
		properties = (AgentProperties) args.get("properties");
		copyDebugProperties();
		initRollLogModel();
		initSizeLimitModel();
	}
	
	@AfterCompose
	public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
		Selectors.wireComponents(view, this, false);
	}
	
	private void initRollLogModel() {
		rollLogs = new ListModelList();
		rollLogs.addAll(Arrays.asList(RollLog.values()));
		// getByValue falls back to KEEP_6_FILES for an unknown count. A stored 3, for example,
		// shows KEEP_6_FILES selected while logFileRecycleLimit stays 3 until the user picks an
		// entry.
		rollLogs.setSelection(Arrays.asList(RollLog.getByValue(logFileRecycleLimit)));
		// Sets the initial visibility from the loaded recycle limit.
		initializeLogFileSizeLimitVisible();
	}

	/**
	 * Builds the presets 10, 25, 50 and 100. A loaded 30 is appended, giving 10, 25, 50, 100, 30,
	 * so the combobox can show it selected.
	 */
	private void initSizeLimitModel() {
		sizeLimit = new ListModelList<>();
		sizeLimit.add(10);
		sizeLimit.add(25);
		sizeLimit.add(50);
		sizeLimit.add(100);
		
		if (!sizeLimit.contains(logFileSizeLimit)) {
			sizeLimit.add(logFileSizeLimit);
		}
		
		sizeLimit.setSelection(Arrays.asList(logFileSizeLimit));
	}
	
	/**
	 * Writes the working copies into properties, then detaches the window passed as "comp".
	 */
	@Command
	public void saveAgentProperties(@BindingParam("comp") final Window x) {
		saveDebugProperties();
		closeDialog(x);
	}
	
	/**
	 * Detaches the window without copying the working values back.
	 */
	@Command
	public void closeDialog(@BindingParam("comp") final Window x) {
		x.detach();
	}
	
	/**
	 * Declared with NotifyChange so the binder re-reads isLogFileSizeLimitVisible after the
	 * recycle choice changes.
	 */
	@Command
	@NotifyChange("logFileSizeLimitVisible")
	public void selectLogFileRecycleLimit(@BindingParam("selectedItemValue") RollLog selectedItemValue) {
		// Choosing NO stores 0, which hides the size-limit input.
		logFileRecycleLimit = selectedItemValue.getValue();
		initializeLogFileSizeLimitVisible();
	}
	
	/**
	 * Accepts typed text. "30" clears the error mark and stores 30. "abc", "0" or "-5" mark the
	 * combobox and leave logFileSizeLimit unchanged. An accepted value is not added to the
	 * sizeLimit model.
	 */
	@Command
	public void selectLogFileSizeLimit(@BindingParam("selectedItemValue") String selectedItemValue) {
		Integer value = null; 
		try {
			value = Integer.parseInt(selectedItemValue);
			if (value < 1) {
				// Nulled before the throw so the check after the catch skips the store.
				value = null;
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e) {
			Clients.wrongValue(logFileSizeLimitCombobox, OUT_OF_RANGE_MESSAGE);
		}
		if (value != null) {
			Clients.clearWrongValue(logFileSizeLimitCombobox);
			logFileSizeLimit = value;
		}
	}
	
	/**
	 * Parses the combobox text and checks it lies between min and max, both inclusive.
	 */
	private boolean isValidCombobox(Combobox combobox, Integer min, Integer max) {
		Integer value = Integer.parseInt(combobox.getValue());
		return value != null && (value >= min && value <= max);
	}

	/**
	 * Copies the same eight values that saveDebugProperties writes back.
	 */
	private void copyDebugProperties() {
		backupServiceEngine = properties.getDebugProperties().getBackupServiceEngine();
		backupServiceIO = properties.getDebugProperties().getBackupServiceIO();
		filterServiceDriver = properties.getDebugProperties().getFilterServiceDriver();
		filterServiceEngine = properties.getDebugProperties().getFilterServiceEngine();
		mapGeneration = properties.getDebugProperties().getMapGeneration();
		moreDetailedMessages = properties.getDebugProperties().getMoreDetailedMessages();
		logFileRecycleLimit = properties.getDebugProperties().getLogFileRecycleLimit();
		logFileSizeLimit = properties.getDebugProperties().getLogFileSizeLimit();
	}
	
	private void saveDebugProperties() {
		properties.getDebugProperties().setBackupServiceEngine(backupServiceEngine);
		properties.getDebugProperties().setBackupServiceIO(backupServiceIO);
		properties.getDebugProperties().setFilterServiceDriver(filterServiceDriver);
		properties.getDebugProperties().setFilterServiceEngine(filterServiceEngine);
		properties.getDebugProperties().setMapGeneration(mapGeneration);
		properties.getDebugProperties().setMoreDetailedMessages(moreDetailedMessages);
		properties.getDebugProperties().setLogFileRecycleLimit(logFileRecycleLimit);
		properties.getDebugProperties().setLogFileSizeLimit(logFileSizeLimit);
	}

	public boolean isLogFileSizeLimitVisible() {
		return logFileSizeLimitVisible;
	}
	
	/**
	 * The Integer field is unboxed for the comparison with NO's value of 0.
	 */
	private void initializeLogFileSizeLimitVisible() {
		if (logFileRecycleLimit == RollLog.NO.getValue()) {
			logFileSizeLimitVisible = false;
		} else {
			logFileSizeLimitVisible = true;
		}
	}
}
