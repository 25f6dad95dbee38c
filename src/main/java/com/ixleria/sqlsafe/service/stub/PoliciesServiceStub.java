/*
 * Fake PoliciesService that serves canned data in place of a real backend. getAllPolicies is the
 * one method with content: it passes a fixed JSON array of twelve policies to the inherited
 * getObjectFromJson, which parses it with Jackson into Policy objects, and it turns a parse
 * failure into a ServiceException. Every other lookup or save returns null and every void action
 * does nothing, so no call reaches a server and no state is kept between calls, whatever their
 * order.
 */
package com.ixleria.sqlsafe.service.stub;

import com.fasterxml.jackson.core.type.TypeReference;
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
import com.ixleria.sqlsafe.service.PoliciesService;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyModel;
import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyModel;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.RestorePolicyModel;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields and shares only the JSON helper with its base class, so every instance behaves
 * the same and calls need no setup.
 */
public class PoliciesServiceStub extends SQLSafeServiceStub implements PoliciesService  {
	/**
	 * Returns null, not an empty list, for any id list, so a caller that iterates the result must
	 * check for null first.
	 */
	@Override
	public List<BackupPolicyUsage> isBackUpPoliciesUsedByRestore(List<String> backupPolicyIds) throws ServiceException {
		return null;
	}

	/**
	 * filterRequest is never read: any filter, including null or an empty map, yields the same
	 * twelve policies in the same order, Policy 1 through Policy 12.
	 */
	@Override
	public List<Policy> getAllPolicies(Map<String, Object> filterRequest) throws ServiceException {
		// All twelve entries share PolicyGuid 1 and the same LastOperation and
		// LastOperationFailure strings. They differ only in LastStatus, PolicyType, name and
		// coverage counts; for example, Policy 5 has type 3 and covers 2 databases on 4 instances.
		// Each key must map to a Policy property, because a default ObjectMapper rejects unknown
		// properties unless the type says otherwise.
		String mockData =  "[{ \"PolicyGuid\":1, \"LastStatus\":3, \"PolicyType\":1, \"PolicyName\":\"Policy 1\", \"DatabasesCovered\":2,\"InstancesCovered\":2, \"LastOperation\":\" Date(928129800000) \", \"LastOperationFailure\":\" Date(928129800000) \" },"
				+ "{ \"PolicyGuid\":1, \"LastStatus\":1, \"PolicyType\":2, \"PolicyName\":\"Policy 2\", \"DatabasesCovered\":3,\"InstancesCovered\":1, \"LastOperation\":\" Date(928129800000) \", \"LastOperationFailure\":\" Date(928129800000) \" },"
				+ "{ \"PolicyGuid\":1, \"LastStatus\":0, \"PolicyType\":2, \"PolicyName\":\"Policy 3\", \"DatabasesCovered\":1,\"InstancesCovered\":1, \"LastOperation\":\" Date(928129800000) \", \"LastOperationFailure\":\" Date(928129800000) \" },"
				+ "{ \"PolicyGuid\":1, \"LastStatus\":4, \"PolicyType\":1, \"PolicyName\":\"Policy 4\", \"DatabasesCovered\":1,\"InstancesCovered\":3, \"LastOperation\":\" Date(928129800000) \", \"LastOperationFailure\":\" Date(928129800000) \" },"
				+ "{ \"PolicyGuid\":1, \"LastStatus\":5, \"PolicyType\":3, \"PolicyName\":\"Policy 5\", \"DatabasesCovered\":2,\"InstancesCovered\":4, \"LastOperation\":\" Date(928129800000) \", \"LastOperationFailure\":\" Date(928129800000) \" },"
				+ "{ \"PolicyGuid\":1, \"LastStatus\":6, \"PolicyType\":1, \"PolicyName\":\"Policy 6\", \"DatabasesCovered\":3,\"InstancesCovered\":5, \"LastOperation\":\" Date(928129800000) \", \"LastOperationFailure\":\" Date(928129800000) \" },"
				+ "{ \"PolicyGuid\":1, \"LastStatus\":3, \"PolicyType\":2, \"PolicyName\":\"Policy 7\", \"DatabasesCovered\":3,\"InstancesCovered\":6, \"LastOperation\":\" Date(928129800000) \", \"LastOperationFailure\":\" Date(928129800000) \" },"
				+ "{ \"PolicyGuid\":1, \"LastStatus\":1, \"PolicyType\":2, \"PolicyName\":\"Policy 8\", \"DatabasesCovered\":2,\"InstancesCovered\":2, \"LastOperation\":\" Date(928129800000) \", \"LastOperationFailure\":\" Date(928129800000) \" },"
				+ "{ \"PolicyGuid\":1, \"LastStatus\":6, \"PolicyType\":3, \"PolicyName\":\"Policy 9\", \"DatabasesCovered\":1,\"InstancesCovered\":3, \"LastOperation\":\" Date(928129800000) \", \"LastOperationFailure\":\" Date(928129800000) \" },"
				+ "{ \"PolicyGuid\":1, \"LastStatus\":0, \"PolicyType\":3, \"PolicyName\":\"Policy 10\", \"DatabasesCovered\":1,\"InstancesCovered\":1, \"LastOperation\":\" Date(928129800000) \", \"LastOperationFailure\":\" Date(928129800000) \" },"
				+ "{ \"PolicyGuid\":1, \"LastStatus\":4, \"PolicyType\":1, \"PolicyName\":\"Policy 11\", \"DatabasesCovered\":2,\"InstancesCovered\":2, \"LastOperation\":\" Date(928129800000) \", \"LastOperationFailure\":\" Date(928129800000) \" },"
				+ "{ \"PolicyGuid\":1, \"LastStatus\":2, \"PolicyType\":4, \"PolicyName\":\"Policy 12\", \"DatabasesCovered\":3,\"InstancesCovered\":1, \"LastOperation\":\" Date(928129800000) \", \"LastOperationFailure\":\" Date(928129800000) \" }]";

		try {
			// The anonymous TypeReference subclass keeps the generic List<Policy> type at runtime,
			// so Jackson builds Policy elements rather than maps.
			return getObjectFromJson(mockData, new TypeReference<List<Policy>>(){});
		} catch (IOException e) {
			// IOException covers both malformed JSON and mapping failures; it is rethrown as the
			// ServiceException from cannotMapToObject, so callers see only the declared exception.
			throw com.ixleria.sqlsafe.exception.ServiceException.cannotMapToObject(e);
		}
	}

	/**
	 * Removes nothing and returns null, whatever policy or deleteJobs flag is passed.
	 */
	@Override
	public String removePolicies(Policy policy, boolean deleteJobs) throws ServiceException {
		return null;
	}

	@Override
	public LogShippingPolicyModel getLogShippingPolicy(Long id) throws ServiceException {
		return null;
	}

	/**
	 * The save and edit methods for log shipping, restore and backup policies return null instead
	 * of an id or message and store nothing, so a later get for the same policy still returns
	 * null.
	 */
	@Override
	public String saveLogShippingPolicy(LogShippingPolicyModel policyModel) throws ServiceException {
		return null;
	}

	@Override
	public String editLogShippingPolicy(LogShippingPolicyModel policyModel) throws ServiceException {
		return null;
	}

	@Override
	public RestorePolicyModel getRestorePolicy(Long id) throws ServiceException {
		return null;
	}

	@Override
	public String saveRestorePolicy(RestorePolicyModel policyModel) throws ServiceException {
		return null;
	}

	@Override
	public String editRestorePolicy(RestorePolicyModel policyModel) throws ServiceException {
		return null;
	}

	/**
	 * Returns null rather than a ValidationResult, so a caller that reads its fields without a
	 * null check throws NullPointerException.
	 */
	@Override
	public ValidationResult validatePolicyName(PolicyNameCheck policyName) throws ServiceException {
		return null;
	}

	/**
	 * getSqlAgentState, startAgent, getInstanceEdition and diagnoseBackupAgent each return null
	 * for any instanceIds list, empty or not.
	 */
	@Override
	public List<KeyValue> getSqlAgentState(List<Integer> instanceIds) throws ServiceException {
		return null;
	}

	@Override
	public List<KeyValue> startAgent(List<Integer> instanceIds) throws ServiceException {
		return null;
	}

	@Override
	public List<KeyValue> getInstanceEdition(List<Integer> instanceIds) throws ServiceException {
		return null;
	}

	@Override
	public List<DiagnoseBackupAgentResult> diagnoseBackupAgent(List<Integer> instanceIds) throws ServiceException {
		return null;
	}

	/**
	 * Returns null for any dbName and instanceName pair, as does the secondary-database lookup
	 * below.
	 */
	@Override
	public String getLogShippingPolicyNameByPrimaryDatabase(String dbName, String instanceName) throws ServiceException {
		return null;
	}

	@Override
	public String getLogShippingPolicyNameBySecondaryDatabase(String dbName, String instanceName) throws ServiceException {
		return null;
	}

	/**
	 * The three backup listing methods return null rather than an empty BackupsFromRepository.
	 */
	@Override
	public BackupsFromRepository getBackupsFromRepository(Long databaseId) throws ServiceException {
		return null;
	}

	@Override
	public BackupsFromRepository getBackupsFromFileSystem(BackupsFromFileSystemRequest request) throws ServiceException {
		return null;
	}

	@Override
	public BackupsFromRepository getBackups(BackupsRequest request) throws ServiceException {
		return null;
	}

	@Override
	public BackupPolicyModel getBackupPolicy(Long id) throws ServiceException {
		return null;
	}

	/**
	 * The fully qualified ServiceException is the same type as the import, so this throws clause
	 * matches the other methods.
	 */
	@Override
	public BackupPolicyModel getDefaultBackupPolicy() throws com.ixleria.sqlsafe.exception.ServiceException {
		return null;
	}

	/**
	 * Returns null for any guid; rerunTasks below does nothing, so a rerun never changes what this
	 * returns.
	 */
	@Override
	public List<TaskStatus> getTasksStatuses(String guid) throws ServiceException {
		return null;
	}

	@Override
	public void rerunTasks(String mainGuid, List<String> taskGuids) throws ServiceException {

	}

	@Override
	public String saveBackupPolicy(BackupPolicyModel policyModel) throws ServiceException {
		return null;
	}

	@Override
	public String editBackupPolicy(BackupPolicyModel policyModel) throws ServiceException {
		return null;
	}

	/**
	 * enablePolicy, disablePolicy and runPolicies ignore their argument and return normally, so
	 * none of them ever raises a ServiceException.
	 */
	@Override
	public void enablePolicy(List<DisableEnablePolicyModel> policiesJson) throws ServiceException {

	}

	@Override
	public void disablePolicy(List<DisableEnablePolicyModel> policiesJson) throws ServiceException {

	}

	@Override
	public void runPolicies(RunPolicyModel policiesJson) throws ServiceException {

	}
}
