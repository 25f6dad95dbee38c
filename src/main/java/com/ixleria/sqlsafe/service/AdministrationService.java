/*
 * Contract for the administration settings used by the web layer. It covers user timeout, email
 * notification, licensing, general, repository, backup and agent preferences, directory browsing
 * on instances, policy data location and cloud settings. Every method declares ServiceException,
 * so callers must handle failures for each read and each update.
 */
package com.ixleria.sqlsafe.service;

import com.ixleria.common.rest.KeyValue;
import com.ixleria.sqlsafe.data.AbstractCloudSettings;
import com.ixleria.sqlsafe.data.AzureCloudSettings;
import com.ixleria.sqlsafe.data.CloudSettings;
import com.ixleria.sqlsafe.data.admin.BackupPreferences;
import com.ixleria.sqlsafe.data.admin.Computer;
import com.ixleria.sqlsafe.data.admin.EmailConfig;
import com.ixleria.sqlsafe.data.admin.GeneralAgentPreferences;
import com.ixleria.sqlsafe.data.admin.GeneralBasicPreferences;
import com.ixleria.sqlsafe.data.admin.GeneralRepositoryPreferences;
import com.ixleria.sqlsafe.data.admin.UserTimeout;
import com.ixleria.sqlsafe.data.admin.license.CentralizedLicense;
import com.ixleria.sqlsafe.data.admin.license.LicenseToken;
import com.ixleria.sqlsafe.data.admin.license.MultiInstanceKeys;
import com.ixleria.sqlsafe.data.admin.license.MultiInstanceLicense;
import com.ixleria.sqlsafe.data.admin.license.UpdateCentralizedInstancesData;
import com.ixleria.sqlsafe.data.virtualDatabase.SafeTreeNode;
import com.ixleria.sqlsafe.exception.ServiceException;

import java.util.List;
import java.util.Map;

import mazz.i18n.LoggerFactory;

import mazz.i18n.Logger;

public interface AdministrationService {

    /**
     * Fields in an interface are implicitly public static final, so every implementation and
     * caller shares these two loggers.
     */
    Logger logger = LoggerFactory.getLogger(AgentsService.class);
    org.apache.log4j.Logger debug = org.apache.log4j.Logger.getLogger(AgentsService.class);

    /**
     * The timeout is read per product id, but the update takes only the UserTimeout object, with
     * no separate id argument.
     */
    UserTimeout getUserTimeout(int productId) throws ServiceException;

    void updateUserTimeout(UserTimeout timeout) throws ServiceException;

    EmailConfig getEmailNotificationProperties() throws ServiceException;

    void postEmailNotificationProperties(EmailConfig emailConfig) throws ServiceException;

    /**
     * Takes the config as an argument, so settings can be tested without first saving them through
     * postEmailNotificationProperties.
     */
    String testEmailNotificationSettings(EmailConfig config) throws ServiceException;

    /**
     * Returned as a plain int code, whose meanings are set by implementations.
     */
    int getLicenseMode() throws ServiceException;

    CentralizedLicense getCentralizedLicenseInfo() throws ServiceException;

    List<MultiInstanceLicense> getMultiInstanceLicenseInfo() throws ServiceException;

    /**
     * Validation is a separate call from adding. Validation returns a String, while
     * addCentralizedLicenseKey and addMultiInstanceLicenseKey return a boolean.
     */
    String validateCentralizedLicenseKey(String key) throws ServiceException;

    String validateMultiInstanseLicenseKeys(List<KeyValue> keys) throws ServiceException;

    boolean addCentralizedLicenseKey(String key) throws ServiceException;

    boolean addMultiInstanceLicenseKey(MultiInstanceKeys keys) throws ServiceException;

    boolean updateCentralizedLicenseInstance(UpdateCentralizedInstancesData updateLicenseData) throws ServiceException;

    /**
     * Centralized keys are deleted by key text and return a String. Multi-instance licenses are
     * deleted by numeric id and return nothing.
     */
    String deleteCentralizedLicenseKey(String key) throws ServiceException;

    void deleteMultiInstanceLicenseKey(int licenseId) throws ServiceException;

    LicenseToken getLicenseToken(String producCode) throws ServiceException;

    GeneralBasicPreferences getGeneralBasicPreferences() throws ServiceException;

    void updateGeneralBasicPreferences(GeneralBasicPreferences generalBasicPreferences) throws ServiceException;

    Computer getManagementServiceComputerName() throws ServiceException;

    /**
     * The update takes only the computer name, yet returns the full GeneralRepositoryPreferences
     * rather than a Computer.
     */
    GeneralRepositoryPreferences updateManagementServiceComputerName(String computerName) throws ServiceException;

    GeneralRepositoryPreferences getGeneralRepositoryPreferences() throws ServiceException;

    /**
     * Takes an untyped map instead of GeneralRepositoryPreferences, so the compiler does not check
     * its keys and value types. The boxed Boolean result may be null.
     */
    Boolean updateGeneralRepositoryPreferences(Map<String, Object> generalRepositoryPreferences) throws ServiceException;

    /**
     * Takes the preferences object directly, so a connection can be tested before
     * updateGeneralRepositoryPreferences stores anything.
     */
    Boolean getTestConnectionResult(GeneralRepositoryPreferences generalRepositoryPreferences) throws ServiceException;

    BackupPreferences getBackupPreferences() throws ServiceException;

    void updateBackupPreferences(BackupPreferences backupPreferences) throws ServiceException;

    void updateAgentPreferences(GeneralAgentPreferences agentPreferences) throws ServiceException;

    GeneralAgentPreferences getAgentPreferences() throws ServiceException;

    /**
     * The four listing calls return SafeTreeNode lists. Only the remote-for-instance versions take
     * an instance id and a starting path.
     */
    List<SafeTreeNode> getDirectoryList(String instanceName) throws ServiceException;

    List<SafeTreeNode> getRemoteDirectoryList(String instanceName) throws ServiceException;

    /**
     * Overloaded below with a boxed Integer id plus a user and password. Because the argument
     * types differ, the overload chosen depends on whether an int or an Integer is passed.
     */
    List<SafeTreeNode> getRemoteDirectoryListForInstance(String instanceName, int instanceId, String path) throws ServiceException;

    List<SafeTreeNode> getFileList(String instanceName) throws ServiceException;

    /**
     * Looked up by login and returns a list of strings. The save, create and get calls that follow
     * take or return a single path string.
     */
    List<String> checkPolicyDataLocation(String login) throws ServiceException;

    void savePolicyDataLocation(String folderPath) throws ServiceException;

    void createPolicyDataLocation(String path) throws ServiceException;

    String getPolicyDataLocation() throws ServiceException;

    /**
     * Updates take the abstract settings type, while getCloudSettings returns CloudSettings and
     * Azure settings have their own getter.
     */
    void updateCloudSettings(AbstractCloudSettings settings) throws ServiceException;

    CloudSettings getCloudSettings() throws ServiceException;

    List<String> getCloudRegions() throws ServiceException;

    /**
     * The region is passed separately from the settings. getCloudRegions supplies the region
     * names.
     */
    String checkCloudSettings(String region, AbstractCloudSettings cloudSettings) throws ServiceException;

    AzureCloudSettings getAzureCloudSettings() throws ServiceException;

    List<SafeTreeNode> getRemoteDirectoryListForInstance(String instanceName, Integer instanceId, String path, String user, String password) throws ServiceException;
}
