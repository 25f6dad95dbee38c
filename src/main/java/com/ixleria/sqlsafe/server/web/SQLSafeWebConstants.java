/*
 * String constants shared by the web layer. They cover page identifiers, the session attribute
 * keys under which each page's data bean is stored, scheduler names, a required agent version and
 * icon class names.
 */
package com.ixleria.sqlsafe.server.web;

public interface SQLSafeWebConstants {
	public static final String POLICIES_PAGE               = "policies" ;
	public static final String HISTORY_PAGE                = "history" ;
	public static final String INSTANCES_PAGE              = "instances" ;	
	public static final String DATABASES_PAGE              = "databases" ;
	public static final String AGENTS_PAGE                 = "agents";
	
	public static final String CURRENT_PRODUCT             = "currentProduct";
	
	
	/**
	 * Keys passed to session setAttribute and getAttribute. Each value is distinct, so the beans
	 * stored under them do not overwrite one another.
	 */
	public static final String POLICIES_SESSION_VARIABLE_NAME = "PoliciesSessionDataBean";
	public static final String HISTORY_SESSION_VARIABLE_NAME = "OperationHistorySessionDataBean";
	public static final String INSTANCES_SESSION_VARIABLE_NAME = "SqlSafeInstancesSessionDataBean";
	public static final String DATABASES_SESSION_VARIABLE_NAME = "DatabasesSessionDataBean";
	public static final String AGENTS_SESSION_VARIABLE_NAME = "AgentsSessionDataBean";
	public static final String VIRTUAL_DATABASE_SESSION_VARIABLE_NAME = "VirtualDatabaseSessionDataBean";

	/**
	 * Names for the two refresh schedulers. Code that starts a scheduler and code that stops it
	 * must use the same constant.
	 */
	public static final String SCHEDULER_FOR_REFRESHING_AGENTS = "SchedulerForRefreshingAgents";
	public static final String SCHEDULER_FOR_REFRESHING_OPERATION_HISTORY = "SchedulerForRefreshingOperationHistory";

	/**
	 * The version is held as text, not as a number. How it is compared against an agent's version
	 * is up to the caller.
	 */
	public static final String REQUIRED_AGENT_VERSION_AZURE_TSMSTRIPED = "8.3";

	public static final String OK_ICON = "ok-icon";
	public static final String WARNING_ICON = "warning-icon";
	public static final String CRITICAL_ICON = "critical-icon";
	public static final String EMPTY_ICON = "";
}
