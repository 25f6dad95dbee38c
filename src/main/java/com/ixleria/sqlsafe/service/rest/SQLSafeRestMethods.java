/*
 * Lists the routes of the management service, grouped by the service interface whose name starts
 * each path. A caller takes getMethodName(), may append an id, and passes the result to
 * SQLSafeRestClient, which joins it directly after the product's REST address. The constant name
 * exists only on the Java side. The service matches the string, and several strings differ from
 * their constant's name, so read the string before relying on a route.
 */
package com.ixleria.sqlsafe.service.rest;

/**
 * Paths of the management service's REST operations, relative to the product's REST address.
 * Paths ending with "/" get an id appended by the caller.
 */
public enum SQLSafeRestMethods {
    /*IAgentService*/
    DIAGNOSE_BACKUP_AGENT("/IAgentService/DiagnoseBackupAgent"),
    /**
     * Every path begins with "/" because execute concatenates it to the product's REST address
     * with no separator, so this becomes the REST address followed by "/IAgentService/GetAgents".
     */
    GET_AGENTS("/IAgentService/GetAgents"),
    GET_AGENT_PROPERTIES("/IAgentService/GetAgentProperties"),
    /**
     * Ends with "/", so the caller's id becomes the last segment; for example 5 gives
     * "/IAgentService/GetInstanceForServer/5".
     */
    GET_INSTANCE_FOR_SERVER_AGENT("/IAgentService/GetInstanceForServer/"),
    INSTALL_AGENT("/IAgentService/InstallAgent"),
    INSTALL_XPS("/IAgentService/InstallXps"),
    REFRESH_AGENTS("/IAgentService/RefreshAgents"),
    /**
     * The route is the plural "RestartAgents" although the constant is singular. Renaming the
     * constant is harmless, but any change to the string changes the route that is called.
     */
    RESTART_AGENT("/IAgentService/RestartAgents"),
    SAVE_AGENT_PROPERTIES("/IAgentService/SaveAgentProperties"),
    /**
     * The constant name and the path's last segment match exactly here, which is not true for
     * every entry below.
     */
    SET_INSTANT_RESTORE_ON_SERVERS("/IAgentService/SetInstantRestoreOnServers"),

    /*IAlertService*/
    DISMISS_ALERT("/IAlertService/DismissAlert/"),
    /**
     * Takes an appended id like the single-alert route above it; an id containing spaces reaches
     * the service with them as %20.
     */
    DISMISS_ALERTS_GROUP("/IAlertService/DismissAlertsGroup/"),
    GET_ALERTS("/IAlertService/GetAlerts"),
    START_ALERTS_REFRESH("/IAlertService/StartAlertsRefresh"),

    /*IBackupJobService*/
    BACKUP_AGAIN("/IBackupJobService/BackupAgain"),
    /**
     * The path carries a "Get" prefix that the constant lacks.
     */
    BACKUP_WITH_DIFFERENT_OPTIONS("/IBackupJobService/GetBackupWithDifferentOptions"),
    GET_BACKUP_POLICY_LOCATIONS_FOR_DATABASE("/IBackupJobService/GetBackupPolicyLocationsForDatabase"),
    GET_DEFAULT_BACKUP_MODEL("/IBackupJobService/GetDefaultBackupModel"),
    GET_ENCRYPTION_LIST("/IBackupJobService/GetEncryptionList"),
    /**
     * The path has no "BySize" although the constant does.
     */
    GET_LONGEST_RUNNING_BACKUPS_BY_SIZE("/IBackupJobService/GetLongestRunningBackups"),
    /**
     * The route's spelling, "GetBigestDatabasesBySize", must match the service character for
     * character, and it differs from the constant name.
     */
    GET_TOP_X_DATABASE_BY_SIZE("/IBackupJobService/GetBigestDatabasesBySize"),
    /**
     * The POST_ prefix is only part of the name. The HTTP verb is set by whether the caller uses
     * getProductRestResponseCore or postProductRestResponseCore.
     */
    POST_GENERATE_BACKUP_SCRIPTS("/IBackupJobService/GenerateBackupScripts"),
    POST_START_BACKUP("/IBackupJobService/StartBackup"),

    /*IDashboardService*/
    GET_DISK_SPACE_SAVINGS("/IDashboardService/GetDiskSpaceSavings"),
    GET_ENVIRONMENT_OVERVIEW("/IDashboardService/GetEnvironmentOverview"),
    GET_STATUS_DETAILS("/IDashboardService/GetStatusDetails"),

    /*IDatabaseService*/
    GET_DATABASES("/IDatabaseService/GetDatabases"),
    /**
     * Sits beside GET_DATABASES under the same interface; the two are separate routes.
     */
    GET_INSTANCE_DATABASES("/IDatabaseService/GetInstanceDatabases"),
    SET_DATABASE_RECOVERY_MODEL("/IDatabaseService/SetDatabaseRecoveryModel"),

    /*IFileSystemService*/
    GET_DIRECTORY_LIST("/IFileSystemService/GetDirectoryList"),
    /**
     * The file system routes are plain paths; none of them takes an appended id.
     */
    GET_FILE_LIST("/IFileSystemService/GetFileList"),
    GET_REMOTE_DIRECTORY_LIST("/IFileSystemService/GetRemoteDirectoryList"),
    GET_REMOTE_DIRECTORY_LIST_FOR_INSTANCE("/IFileSystemService/GetRemoteDirectoryListForInstance"),
    TEST_ACCESS_TO_DIRECTORY("/IFileSystemService/TestAccessToDirectory"),
    TEST_ACCESS_TO_FILES("/IFileSystemService/TestAccessToFiles"),

    /*IFilterViewService*/
    DELETE_FILTERED_VIEW("/IFilterViewService/DeleteView"),
    /**
     * The view routes drop the "Filtered" that their constants carry, e.g. GET_FILTERED_VIEW calls
     * "GetView".
     */
    GET_FILTERED_VIEW("/IFilterViewService/GetView"),
    GET_VIEWS_NAMES("/IFilterViewService/GetViewsNames"),
    SAVE_FILTERED_VIEW("/IFilterViewService/SaveView"),

    /*IInstanceService*/
    ADD_SERVERS("/IInstanceService/AddServers"),
    /**
     * Ends with "/"; an instance id of 7 gives "/IInstanceService/CheckServerState/7".
     */
    CHECK_SERVER_STATE("/IInstanceService/CheckServerState/"),
    CHECK_SQL_SERVER_CREDENTIALS("/IInstanceService/CheckSqlServerCredentials"),
    /**
     * The route is plural, "DeleteInstances", while the constant is singular.
     */
    DELETE_INSTANCE("/IInstanceService/DeleteInstances"),
    /**
     * Another route with a trailing "/", so the caller appends the id.
     */
    ENABLE_FILTER_SUBSYSTEM("/IInstanceService/EnableFilterSubsystem/"),
    GET_AVAILABLE_INSTANCES("/IInstanceService/GetAvailableInstances"),
    GET_INSTANCES("/IInstanceService/GetInstances"),
    GET_INSTANCE_BY_ID("/IInstanceService/GetInstanceById"),
    GET_INSTANCE_EDITION("/IInstanceService/GetInstanceEdition"),
    /**
     * Trailing "/" again; without the appended id the request goes to the bare folder path.
     */
    GET_INSTANT_RESTORE_FEATURE_STATUS("/IInstanceService/GetInstantRestoreFeatureStatus/"),
    GET_MANAGED_INSTANCES("/IInstanceService/GetManagedInstances"),
    GET_MANAGED_INSTANCES_FOR_VIRTUAL_RESTORE("/IInstanceService/GetManagedInstancesForVirtualRestore"),
    GET_SQL_AGENT_STATE("/IInstanceService/GetSqlAgentState"),
    /**
     * Calls "StartSqlAgent" under IInstanceService, a route separate from the IAgentService
     * restart route.
     */
    START_AGENT("/IInstanceService/StartSqlAgent"),

    /*ILicenseService*/
    ADD_CENTRALIZED_LICENSE_KEY("/ILicenseService/AddCentralizedLicenseKey"),
    ADD_MULTI_INSTANCE_LICENSE_KEYS("/ILicenseService/AddMultiInstanceLicenseKeys"),
    DELETE_CENTRALIZED_LICENSE_KEY("/ILicenseService/DeleteCentralizedLicenseKey"),
    DELETE_MULTI_INSTANCE_LICENSE_KEY("/ILicenseService/DeleteMultiInstanceLicenseKey"),
    GET_CENTRALIZED_LICENSE("/ILicenseService/GetCentralizedLicense"),
    GET_LICENSE_MODE("/ILicenseService/GetLicenseMode"),
    GET_LICENSE_TOKEN("/ILicenseService/GetLicenseToken"),
    GET_MULTI_INSTANCE_LICENSES("/ILicenseService/GetMultiInstanceLicenses"),
    UPDATE_CENTRALIZED_LICENSE_INSTANCES("/ILicenseService/UpdateCentralizedLicenseInstances"),
    VALIDATE_CENTRALIZED_LICENSE_KEY("/ILicenseService/ValidateCentralizedLicenseKey"),
    VALIDATE_MULTI_INSTANCE_LICENSE_KEYS("/ILicenseService/ValidateMultiInstanceLicenseKeys"),

    /*IOperationHistoryService*/
    CANCEL_OPERATION("/IOperationHistoryService/CancelOperation"),
    CANCEL_RESTORE_BY_ACTION_IDS("/IOperationHistoryService/CancelRestoreByActionIds"),
    GET_HISTORY("/IOperationHistoryService/GetOperationHistory"),
    /**
     * Ends with "/"; operation id 42 gives "/IOperationHistoryService/GetOperationDetails/42".
     */
    GET_OPERATION_DETAILS("/IOperationHistoryService/GetOperationDetails/"),
    SET_OPERATION_STATUS("/IOperationHistoryService/SetOperationStatus"),

    /*IPolicyService*/
    EDIT_BACKUP_POLICY("/IPolicyService/EditBackupPolicy"),
    EDIT_LOG_SHIPPING_POLICY("/IPolicyService/EditLogShippingPolicy"),
    EDIT_POLICY_STATUS("/IPolicyService/EditPolicyStatus"),
    EDIT_RESTORE_POLICY("/IPolicyService/EditRestorePolicy"),
    GET_BACKUPS("/IPolicyService/GetBackups"),
    GET_BACKUPS_FROM_FILE_SYSTEM("/IPolicyService/GetBackupsFromFileSystem"),
    GET_BACKUPS_FROM_REPOSITORY("/IPolicyService/GetBackupsFromRepository"),
    GET_BACKUP_POLICY("/IPolicyService/GetBackupPolicy"),
    GET_DEFAULT_BACKUP_POLICY("/IPolicyService/GetDefaultBackupPolicy"),
    GET_LOG_SHIPPING_POLICY("/IPolicyService/GetLogShippingPolicy"),
    GET_LOG_SHIPPING_POLICY_NAME_BY_PRIMARY_DATABASE("/IPolicyService/GetLogShippingPolicyNameByPrimaryDatabase"),
    GET_LOG_SHIPPING_POLICY_NAME_BY_SECONDARY_DATABASE("/IPolicyService/GetLogShippingPolicyNameBySecondaryDatabase"),
    /**
     * The route is "GetFilteredPolicyInformationForPolicesPage", spelled exactly as the service
     * expects, and differs from the short constant name.
     */
    GET_POLICIES("/IPolicyService/GetFilteredPolicyInformationForPolicesPage"),
    GET_RESTORE_POLICY("/IPolicyService/GetRestorePolicy"),
    GET_TASKS_STATUSES("/IPolicyService/GetTasksStatuses"),
    /**
     * The path names "BackupPolicy" where the constant says only BACKUP.
     */
    IS_BACKUP_USED_BY_RESTORE_POLICY("/IPolicyService/IsBackupPolicyUsedByRestorePolicy"),
    /**
     * The route is singular, "RemovePolicy", while the constant is plural.
     */
    REMOVE_POLICIES("/IPolicyService/RemovePolicy"),
    RERUN_TASKS("/IPolicyService/RerunTasks"),
    RUN_POLICY("/IPolicyService/RunPolicy"),
    SAVE_BACKUP_POLICY("/IPolicyService/SaveBackupPolicy"),
    SAVE_LOG_SHIPPING_POLICY("/IPolicyService/SaveLogShippingPolicy"),
    SAVE_RESTORE_POLICY("/IPolicyService/SaveRestorePolicy"),
    VALIDATE_POLICY_NAME("/IPolicyService/ValidatePolicyName"),

    /*IRestoreJobService*/
    CANCEL_RESTORE("/IRestoreJobService/CancelRestore"),
    GET_BACKUPS_FOR_RESTORE("/IRestoreJobService/GetBackupsForRestore"),
    GET_BACKUP_FILES_INFO("/IRestoreJobService/GetBackupFilesInfo"),
    GET_DEFAULT_RESTORE_MODEL("/IRestoreJobService/GetDefaultRestoreModel"),
    GET_DOWNLOAD_BACKUPS_TASK_RESULT("/IRestoreJobService/GetDownloadBackupsTaskResult"),
    /**
     * The path ends in "Objects" while the constant says MODEL.
     */
    GET_EXTRACTED_DATABASE_MODEL_FROM_VDB("/IRestoreJobService/GetExtractedDatabaseObjectsFromVdb"),
    GET_FILES_FROM_AZURE_CONTAINER("/IRestoreJobService/GetFilesFromAzureContainer"),
    GET_FILES_FROM_BUCKET("/IRestoreJobService/GetFilesFromBucket"),
    GET_RECOVERY_STATUS("/IRestoreJobService/GetRecoveryStatus"),
    GET_RESTORABLE_DATABASES("/IRestoreJobService/GetRestorableDatabases"),
    GET_STRIPED_CHILD_FILES("/IRestoreJobService/GetStripedChildFiles"),
    POST_GENERATE_RESTORE_SCRIPTS("/IRestoreJobService/GenerateRestoreScripts"),
    POST_START_RESTORE("/IRestoreJobService/StartRestore"),
    /**
     * The constant is prefixed POST_START_ while the route begins with "Get".
     */
    POST_START_RESTORE_WITH_DIFFERENT_OPTIONS("/IRestoreJobService/GetRestoreWithDifferentOptions"),
    RESTORE_AGAIN("/IRestoreJobService/RestoreAgain"),
    RUN_GET_AZURE_BACKUPS_TASK("/IRestoreJobService/RunGetAzureBackupsTask"),
    /**
     * The path's last segment differs from the constant name; look up this route by its string.
     */
    START_RESTORE_OLR("/IRestoreJobService/StartObjectLevelRestore"),
    /**
     * Lives under IRestoreJobService, not under the IVirtualDatabaseService group at the end.
     */
    VIRTUAL_RESTORE("/IRestoreJobService/StartVirtualRestore"),

    /*ISettingsService*/
    CHECK_AZURE_CLOUD_SETTINGS("/ISettingsService/CheckAzureCloudSettings"),
    CHECK_CLOUD_SETTINGS("/ISettingsService/CheckCloudSettings"),
    CHECK_POLICY_DATA_LOCATION("/ISettingsService/CheckPolicyDataLocation"),
    CREATE_POLICY_DATA_LOCATION("/ISettingsService/CreatePolicyDataLocation"),
    /**
     * EnvironmentServiceRest requests this route by GET.
     */
    GET_ADDRESSES_FOR_NOTIFICATIONS("/ISettingsService/GetAddressesForNotifications"),
    GET_AGENT_PREFERENCES("/ISettingsService/GetAgentPreferences"),
    GET_AZURE_CLOUD_SETTINGS("/ISettingsService/GetAzureCloudSettings"),
    GET_BACKUP_PREFERENCES("/ISettingsService/GetBackupPreferences"),
    GET_CLOUD_REGIONS("/ISettingsService/GetCloudRegions"),
    GET_CLOUD_SETTINGS("/ISettingsService/GetCloudSettings"),
    GET_EMAIL_NOTIFICATION_SETTINGS("/ISettingsService/GetEmailNotificationSettings"),
    /**
     * Calls "GetBasicApplicationSettings"; the constant's GENERAL and PREFERENCES do not appear in
     * the route.
     */
    GET_GENERAL_BASIC_PREFERENCES("/ISettingsService/GetBasicApplicationSettings"),
    GET_MANAGEMENT_SERVICE_COMPUTER_NAME("/ISettingsService/GetManagementServiceComputerName"),
    GET_POLICY_DATA_LOCATION("/ISettingsService/GetPolicyDataLocation"),
    GET_REPOSITORY_PREFERENCES("/ISettingsService/GetRepositorySettings"),
    SAVE_EMAIL_NOTIFICATION_SETTINGS("/ISettingsService/SaveEmailNotificationSettings"),
    SAVE_POLICY_DATA_LOCATION("/ISettingsService/SavePolicyDataLocation"),
    TEST_EMAIL_NOTIFICATION_SETTINGS("/ISettingsService/TestEmailNotificationSettings"),
    TEST_REPOSITORY_CONNECTION("/ISettingsService/TestRepositoryConnection"),
    /**
     * The UPDATE_ constants in this group call routes that start with "Set", e.g. this one calls
     * "SetAgentPreferences".
     */
    UPDATE_AGENT_PREFERENCES("/ISettingsService/SetAgentPreferences"),
    UPDATE_AZURE_CLOUD_SETTINGS("/ISettingsService/SetAzureCloudSettings"),
    UPDATE_BACKUP_PREFERENCES("/ISettingsService/SetBackupPreferences"),
    UPDATE_CLOUD_SETTINGS("/ISettingsService/SetCloudSettings"),
    UPDATE_GENERAL_BASIC_PREFERENCES("/ISettingsService/SetBasicApplicationSettings"),
    UPDATE_MANAGEMENT_SERVICE_COMPUTER_NAME("/ISettingsService/SetManagementServiceComputerName"),
    UPDATE_REPOSITORY_PREFERENCES("/ISettingsService/SetRepositorySettings"),

    /*IUserService*/
    GET_USER_TIMEOUT("/IUserService/GetUserTimeout"),
    /**
     * Paired with GET_USER_TIMEOUT; the two routes differ only in their Get/Update prefix.
     */
    UPDATE_USER_TIMEOUT("/IUserService/UpdateUserTimeout"),

    /*IVirtualDatabaseService*/
    CLEAN_UP_VDB_FILES("/IVirtualDatabaseService/CleanUpVdbFiles/"),
    /**
     * The routes in this group are plain paths with no appended id, apart from the trailing-"/"
     * route that heads the group.
     */
    EDIT_VIRTUAL_DATABASE_DESCRIPTION("/IVirtualDatabaseService/EditVirtualDatabaseDescription"),
    GET_BACKUPS_FROM_FOLDER("/IVirtualDatabaseService/GetBackupsFromFolder"),
    GET_VIRTUAL_DATABASES("/IVirtualDatabaseService/GetVirtualDatabases"),
    RUN_GET_BACKUPS_FROM_FOLDER_TASK("/IVirtualDatabaseService/RunGetBackupsFromFolderTask"),
    /**
     * Matches the "GetVirtualRestoreWithDifferentOptions" route, following the same Get-prefixed
     * pattern as the restore and backup variants.
     */
    START_VIRTUAL_RESTORE_WITH_DIFFERENT_OPTIONS("/IVirtualDatabaseService/GetVirtualRestoreWithDifferentOptions"),
    /**
     * The path is "VirtualDatabaseSettings" and does not contain the constant's APPLICATION. The
     * ";" ends the constant list before the field.
     */
    VDB_APPLICATION_SETTINGS("/IVirtualDatabaseService/VirtualDatabaseSettings");

    /**
     * Holds the path passed to the constructor, without host or id.
     */
    String methodName;

    SQLSafeRestMethods(String methodName) {
        this.methodName = methodName;
    }

    /**
     * The path is returned exactly as declared. Spaces, including any in an appended id, are
     * turned into %20 only later in execute, e.g. "…/Foo/My DB" is sent as "…/Foo/My%20DB".
     */
    public String getMethodName() {
        return methodName;
    }
}
