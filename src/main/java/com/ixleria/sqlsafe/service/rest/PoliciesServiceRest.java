/*
 * Forwards policy operations to SQLSafeRestClient. These cover listing and removing policies;
 * loading, saving and editing backup, restore and log shipping policy models; validating names;
 * querying agent state and edition; looking up backups; tracking and rerunning tasks; and
 * enabling, disabling or running policies. Each method maps to one endpoint from
 * SQLSafeRestMethods and makes a single GET or POST. Reads use query parameters or a posted
 * request object, and saves and edits post the dialog model itself. Each catch turns a
 * RestException into a ServiceException with the same message and cause, and no state is kept
 * between calls.
 */
package com.ixleria.sqlsafe.service.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.rest.KeyValue;
import com.ixleria.common.rest.RestException;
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
import com.ixleria.sqlsafe.service.PoliciesService;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyModel;
import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyModel;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.RestorePolicyModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class PoliciesServiceRest implements PoliciesService {
    public static final String KEY = "Key";
    public static final String VALUE = "Value";
    /**
     * A static log4j logger shared by all instances of this class; errors from the methods below
     * are passed to the caller as ServiceException.
     */
    protected final static Logger logger = Logger.getLogger(PoliciesServiceRest.class);

    @Override
    public List<BackupPolicyUsage> isBackUpPoliciesUsedByRestore(List<String> backupPolicyIds) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.IS_BACKUP_USED_BY_RESTORE_POLICY.getMethodName();
            // The list of backup policy ids is the POST body, and the reply is read as a list of
            // BackupPolicyUsage.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, backupPolicyIds,
                    new TypeReference<ArrayList<BackupPolicyUsage>>() {
                    });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public List<Policy> getAllPolicies(Map<String, Object> filterRequest) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_POLICIES.getMethodName();
            // The filter map is posted unchanged, and the reply is deserialized into a list of
            // Policy.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, filterRequest, new TypeReference<ArrayList<Policy>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public String removePolicies(Policy policy, boolean deleteJobs) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.REMOVE_POLICIES.getMethodName();
            // The parameters go in the query string and the body is null. For example, identity 5,
            // type Backup and deleteJobs true give ?policyId=5&policyType=Backup&deleteJobs=true.
            url += "?" + "policyId=" + policy.getPolicyIdentity() + "&" + "policyType=" + policy.getPolicy() + "&" +
                    "deleteJobs=" + deleteJobs;
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, null, new TypeReference<String>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public LogShippingPolicyModel getLogShippingPolicy(Long id) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_LOG_SHIPPING_POLICY.getMethodName();
            // The id is concatenated into the query, so 8 gives ?id=8 and a null id gives
            // ?id=null.
            url += "?" + "id=" + id;
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<LogShippingPolicyModel>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public String saveLogShippingPolicy(LogShippingPolicyModel policyModel) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.SAVE_LOG_SHIPPING_POLICY.getMethodName();
            // Save and edit post the same LogShippingPolicyModel type to different endpoints, and
            // the returned String is passed through to the caller unchanged.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, policyModel, new TypeReference<String>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public String editLogShippingPolicy(LogShippingPolicyModel policyModel) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.EDIT_LOG_SHIPPING_POLICY.getMethodName();
            // Same body and reply type as saveLogShippingPolicy; only the target endpoint differs.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, policyModel, new TypeReference<String>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public RestorePolicyModel getRestorePolicy(Long id) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_RESTORE_POLICY.getMethodName();
            // Uses the same id query pattern as the log shipping lookup, with the reply read into
            // a RestorePolicyModel.
            url += "?" + "id=" + id;
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<RestorePolicyModel>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public String saveRestorePolicy(RestorePolicyModel policyModel) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.SAVE_RESTORE_POLICY.getMethodName();
            // The restore model itself is the POST body, and the String reply is returned as is.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, policyModel, new TypeReference<String>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public String editRestorePolicy(RestorePolicyModel policyModel) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.EDIT_RESTORE_POLICY.getMethodName();
            // Same body and reply type as saveRestorePolicy, sent to the edit endpoint instead.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, policyModel, new TypeReference<String>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public ValidationResult validatePolicyName(PolicyNameCheck policyName) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.VALIDATE_POLICY_NAME.getMethodName();
            // The PolicyNameCheck object is posted, and the verdict comes back as a
            // ValidationResult value rather than as an exception thrown here.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, policyName, new TypeReference<ValidationResult>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public List<KeyValue> getSqlAgentState(List<Integer> instanceIds) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_SQL_AGENT_STATE.getMethodName();
            // The agent state, agent start and edition queries share one shape: instance ids as
            // the POST body and a list of KeyValue pairs in reply.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, instanceIds, new TypeReference<List<KeyValue>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public List<KeyValue> startAgent(List<Integer> instanceIds) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.START_AGENT.getMethodName();
            // Starting agents uses the same POST shape as the read queries, and the KeyValue reply
            // is returned without processing.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, instanceIds, new TypeReference<List<KeyValue>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public List<KeyValue> getInstanceEdition(List<Integer> instanceIds) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_INSTANCE_EDITION.getMethodName();
            // Same id-list body and KeyValue reply as getSqlAgentState, sent to the edition
            // endpoint.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, instanceIds, new TypeReference<List<KeyValue>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public List<DiagnoseBackupAgentResult> diagnoseBackupAgent(List<Integer> instanceIds) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.DIAGNOSE_BACKUP_AGENT.getMethodName();
            // Same id-list body, but the reply is a typed list of DiagnoseBackupAgentResult
            // instead of KeyValue pairs.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url,instanceIds, new TypeReference<List<DiagnoseBackupAgentResult>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public String getLogShippingPolicyNameByPrimaryDatabase(String dbName, String instanceName) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_LOG_SHIPPING_POLICY_NAME_BY_PRIMARY_DATABASE.getMethodName();
            // The body is a map with the keys DatabaseName and InstanceName, so their spelling
            // must match what the endpoint reads; the policy name comes back as a plain String.
            Map<String, String> args = new HashMap<>();
            args.put("DatabaseName", dbName);
            args.put("InstanceName", instanceName);
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, args, new TypeReference<String>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public String getLogShippingPolicyNameBySecondaryDatabase(String dbName, String instanceName) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_LOG_SHIPPING_POLICY_NAME_BY_SECONDARY_DATABASE.getMethodName();
            // Same two-key body as the primary-database lookup; only the endpoint changes.
            Map<String, String> args = new HashMap<>();
            args.put("DatabaseName", dbName);
            args.put("InstanceName", instanceName);
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, args, new TypeReference<String>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public BackupsFromRepository getBackupsFromRepository(Long databaseId) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_BACKUPS_FROM_REPOSITORY.getMethodName();
            // databaseId goes in the query string, so 31 gives ?databaseId=31. The reply uses the
            // BackupsFromRepository type shared with the file system lookup and the general lookup
            // below.
            url += "?" + "databaseId=" + databaseId;
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<BackupsFromRepository>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public BackupsFromRepository getBackupsFromFileSystem(BackupsFromFileSystemRequest request) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_BACKUPS_FROM_FILE_SYSTEM.getMethodName();
            // The request object is posted, and the reply is read into BackupsFromRepository, the
            // same type the repository lookup returns, so callers can handle both sources the same
            // way.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, request, new TypeReference<BackupsFromRepository>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public BackupsFromRepository getBackups(BackupsRequest request) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_BACKUPS.getMethodName();
            // A general backup search: the BackupsRequest is the body, and the reply type is the
            // same as in the two lookups above.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, request, new TypeReference<BackupsFromRepository>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public BackupPolicyModel getBackupPolicy(Long id) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_BACKUP_POLICY.getMethodName();
            // Same id query pattern as the other policy loaders; a null id is sent as the text
            // null.
            url += "?" + "id=" + id;
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<BackupPolicyModel>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public BackupPolicyModel getDefaultBackupPolicy() throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_DEFAULT_BACKUP_POLICY.getMethodName();
            // No parameters are sent, so the endpoint alone decides which default
            // BackupPolicyModel is returned.
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<BackupPolicyModel>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public List<TaskStatus> getTasksStatuses(String guid) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_TASKS_STATUSES.getMethodName();
            // The guid is appended unencoded, so g1 gives ?guid=g1, and the reply is read as a
            // list of TaskStatus.
            url += "?" + "guid=" + guid;
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<List<TaskStatus>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void rerunTasks(String mainGuid, List<String> taskGuids) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.RERUN_TASKS.getMethodName();
            // The body is a map holding mainGuid and the list of task guids to rerun. No response
            // type is passed and nothing is returned, so a failure shows up only as a
            // RestException.
            Map<String, Object> args = new HashMap<>();
            args.put("mainGuid", mainGuid);
            args.put("taskGuids", taskGuids);
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, args, null);
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public String saveBackupPolicy(BackupPolicyModel policyModel) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.SAVE_BACKUP_POLICY.getMethodName();
            // The backup model is posted as the body, and the String reply is returned unchanged.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, policyModel, new TypeReference<String>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }

    }

    @Override
    public String editBackupPolicy(BackupPolicyModel policyModel) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.EDIT_BACKUP_POLICY.getMethodName();
            // Same body and reply type as saveBackupPolicy, sent to the edit endpoint.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, policyModel, new TypeReference<String>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }

    }

    @Override
    public void enablePolicy(List<DisableEnablePolicyModel> policiesJson) throws ServiceException {
        try {
            // enablePolicy and disablePolicy send the identical request to the EDIT_POLICY_STATUS
            // endpoint, so only the contents of the DisableEnablePolicyModel list tell the service
            // which state to apply.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(SQLSafeRestMethods.EDIT_POLICY_STATUS.getMethodName(), policiesJson, null);
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void disablePolicy(List<DisableEnablePolicyModel> policiesJson) throws ServiceException {
        try {
            // Same call as in enablePolicy; the models in the list carry the intended state.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(SQLSafeRestMethods.EDIT_POLICY_STATUS.getMethodName(), policiesJson, null);
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void runPolicies(RunPolicyModel policiesJson) throws ServiceException {
        try {
            // A single RunPolicyModel is posted to RUN_POLICY with no response type, and any reply
            // is ignored.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(SQLSafeRestMethods.RUN_POLICY.getMethodName(), policiesJson, null);
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }


}
