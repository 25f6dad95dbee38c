/*
 * Contract for backup, restore and log shipping policies. Each policy type has a get-by-id call, a
 * save and an edit call that return a String, and a model type from the dialog packages. Other
 * calls validate names, query and start the SQL agent per instance, gather backups from the
 * repository or file system, track and rerun a policy's tasks, and enable, disable or run
 * policies.
 */
package com.ixleria.sqlsafe.service;

import com.ixleria.common.rest.KeyValue;
import com.ixleria.sqlsafe.data.BackupPolicyUsage;
import com.ixleria.sqlsafe.data.BackupsFromFileSystemRequest;
import com.ixleria.sqlsafe.data.BackupsFromRepository;
import com.ixleria.sqlsafe.data.BackupsRequest;
import com.ixleria.sqlsafe.data.DiagnoseBackupAgentResult;
import com.ixleria.sqlsafe.data.TaskStatus;
import com.ixleria.sqlsafe.data.ValidationResult;
import com.ixleria.sqlsafe.data.policies.DisableEnablePolicyModel;
import com.ixleria.sqlsafe.data.policies.Policy;
import com.ixleria.sqlsafe.data.policies.PolicyNameCheck;
import com.ixleria.sqlsafe.data.policies.RunPolicyModel;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyModel;
import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyModel;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.RestorePolicyModel;

import java.util.List;
import java.util.Map;

public interface PoliciesService {
    List<Policy> getAllPolicies(Map<String, Object> filterConditions) throws ServiceException;

    /**
     * Takes one Policy and a flag that says whether its data is deleted too, and returns a String.
     */
    String removePolicies(Policy policy, boolean deleteData) throws ServiceException;

    /**
     * The get, save and edit calls follow the same pattern for log shipping, restore and backup
     * policies.
     */
    LogShippingPolicyModel getLogShippingPolicy(Long policyId) throws ServiceException;

    String saveLogShippingPolicy(LogShippingPolicyModel policyModel) throws ServiceException;

    String editLogShippingPolicy(LogShippingPolicyModel policyModel) throws ServiceException;

    RestorePolicyModel getRestorePolicy(Long policyId) throws ServiceException;

    String saveRestorePolicy(RestorePolicyModel restorePolicyModel) throws ServiceException;

    String editRestorePolicy(RestorePolicyModel restorePolicyModel) throws ServiceException;

    /**
     * Name validation is a separate call, so a name can be checked before the save call is made.
     */
    ValidationResult validatePolicyName(PolicyNameCheck policyNameCheck) throws ServiceException;

    /**
     * Each of these takes a list of instance ids and returns one result list, as KeyValue pairs or
     * diagnose results.
     */
    List<KeyValue> getSqlAgentState(List<Integer> instanceIds) throws ServiceException;

    List<KeyValue> startAgent(List<Integer> instanceIds) throws ServiceException;

    List<KeyValue> getInstanceEdition(List<Integer> instanceIds) throws ServiceException;

    List<DiagnoseBackupAgentResult> diagnoseBackupAgent(List<Integer> instanceIds) throws ServiceException;

    /**
     * The same instance and database names are looked up once as a primary and once as a secondary
     * database.
     */
    String getLogShippingPolicyNameByPrimaryDatabase(String instanceName, String databaseName) throws ServiceException;

    String getLogShippingPolicyNameBySecondaryDatabase(String instanceName, String databaseName) throws ServiceException;

    /**
     * Three sources return the same BackupsFromRepository type: by policy id, by file system
     * request, or by a general request.
     */
    BackupsFromRepository getBackupsFromRepository(Long policyId) throws ServiceException;

    BackupsFromRepository getBackupsFromFileSystem(BackupsFromFileSystemRequest request) throws ServiceException;

    BackupsFromRepository getBackups(BackupsRequest request) throws ServiceException;

    BackupPolicyModel getBackupPolicy(Long policyId) throws ServiceException;

    /**
     * Returns a default model with no policy id, for starting a new backup policy.
     */
    BackupPolicyModel getDefaultBackupPolicy() throws ServiceException;

    /**
     * Tasks are keyed by policy name, and reruns take task ids as strings.
     */
    List<TaskStatus> getTasksStatuses(String policyName) throws ServiceException;

    void rerunTasks(String policyName, List<String> taskIds) throws ServiceException;

    String saveBackupPolicy(BackupPolicyModel backupPolicyModel) throws ServiceException;

    String editBackupPolicy(BackupPolicyModel backupPolicyModel) throws ServiceException;

    /**
     * Enable and disable both take a list of the same model type, so several policies change in
     * one call.
     */
    void enablePolicy(List<DisableEnablePolicyModel> policies) throws ServiceException;

    void disablePolicy(List<DisableEnablePolicyModel> policies) throws ServiceException;

    void runPolicies(RunPolicyModel model) throws ServiceException;

    /**
     * Takes policy names and returns BackupPolicyUsage entries, checking whether those backup
     * policies are used by restore.
     */
    List<BackupPolicyUsage> isBackUpPoliciesUsedByRestore(List<String> policyNames) throws ServiceException;
}
