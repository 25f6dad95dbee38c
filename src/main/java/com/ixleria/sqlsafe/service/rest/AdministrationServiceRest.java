/*
 * Carries the console's administration requests to the management service over REST: each method
 * picks an SQLSafeRestMethods endpoint, calls the shared SQLSafeRestClient instance and lets
 * Jackson map the answer through a TypeReference. Reads use GET with arguments in the query
 * string; saves, checks and deletes use POST with the argument as the JSON body. Methods returning
 * void still ask for Object and drop the answer. Every RestException becomes a ServiceException
 * with its message and cause. Path, file name, user name and password query values pass through
 * encode, while an already-encoded path and the search pattern are appended as given.
 */
package com.ixleria.sqlsafe.service.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.rest.KeyValue;
import com.ixleria.common.rest.RestException;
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
import com.ixleria.sqlsafe.service.AdministrationService;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Holds no fields; each call fetches the client through SQLSafeRestClient.getInstance(), so no
 * state links one call to the next.
 */
public class AdministrationServiceRest implements AdministrationService {

    /**
     * @param userId the console user's id
     */
    @Override
    public UserTimeout getUserTimeout(int userId) throws ServiceException {
        try {
            // The int id needs no encoding; userId 7 gives "?userId=7".
            String url = SQLSafeRestMethods.GET_USER_TIMEOUT.getMethodName() + "?userId=" + userId;
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<UserTimeout>() {
            });
        } catch (RestException e) {
            // Only the message and cause carry over, so callers handle one checked exception for
            // any REST failure.
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void updateUserTimeout(UserTimeout timeout) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.UPDATE_USER_TIMEOUT.getMethodName();
            // The answer is mapped to Object and thrown away; success means only that no
            // RestException came back.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, timeout, new TypeReference<Object>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public EmailConfig getEmailNotificationProperties() throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_EMAIL_NOTIFICATION_SETTINGS.getMethodName();
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<EmailConfig>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void postEmailNotificationProperties(EmailConfig emailConfig) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.SAVE_EMAIL_NOTIFICATION_SETTINGS.getMethodName();
            // The EmailConfig is serialized as the body; the call returns nothing, so the saved
            // values are not read back here.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, emailConfig, new TypeReference<Object>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public String testEmailNotificationSettings(EmailConfig config) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.TEST_EMAIL_NOTIFICATION_SETTINGS.getMethodName();
            // Posts the same EmailConfig type as the save, and hands back the service's answer
            // string unchanged for the caller to show or test.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, config, new TypeReference<String>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public int getLicenseMode() throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_LICENSE_MODE.getMethodName();
            // The Integer answer is unboxed into the int return, so a null answer would throw
            // NullPointerException rather than ServiceException.
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<Integer>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public CentralizedLicense getCentralizedLicenseInfo() throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_CENTRALIZED_LICENSE.getMethodName();
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<CentralizedLicense>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public List<MultiInstanceLicense> getMultiInstanceLicenseInfo() throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_MULTI_INSTANCE_LICENSES.getMethodName();
            // The generic TypeReference makes Jackson build MultiInstanceLicense elements instead
            // of generic maps.
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<List<MultiInstanceLicense>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public String validateCentralizedLicenseKey(String key) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.VALIDATE_CENTRALIZED_LICENSE_KEY.getMethodName();
            // The key is the whole body, sent as a bare JSON string rather than wrapped in an
            // object.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, key, new TypeReference<String>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public String validateMultiInstanseLicenseKeys(List<KeyValue> keys) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.VALIDATE_MULTI_INSTANCE_LICENSE_KEYS.getMethodName();
            // The KeyValue list is posted as one JSON array; a single String answer covers all the
            // keys.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, keys, new TypeReference<String>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public boolean addCentralizedLicenseKey(String key) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.ADD_CENTRALIZED_LICENSE_KEY.getMethodName();
            // The Boolean answer is unboxed into the boolean return, with the same null rule as
            // getLicenseMode.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, key, new TypeReference<Boolean>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public boolean addMultiInstanceLicenseKey(MultiInstanceKeys keys) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.ADD_MULTI_INSTANCE_LICENSE_KEYS.getMethodName();
            // The MultiInstanceKeys object is posted whole as the body.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, keys, new TypeReference<Boolean>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public boolean updateCentralizedLicenseInstance(UpdateCentralizedInstancesData updateLicenseData) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.UPDATE_CENTRALIZED_LICENSE_INSTANCES.getMethodName();
            // Posts the update data as the body; the unboxed Boolean is the only sign of the
            // outcome besides an exception.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, updateLicenseData, new TypeReference<Boolean>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public String deleteCentralizedLicenseKey(String key) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.DELETE_CENTRALIZED_LICENSE_KEY.getMethodName();
            // Unlike the multi-instance delete below, this one hands back the service's String
            // answer.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, key, new TypeReference<String>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void deleteMultiInstanceLicenseKey(int licenseId) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.DELETE_MULTI_INSTANCE_LICENSE_KEY.getMethodName();
            // The int licenseId is boxed and posted as the body, not put in the query as the user
            // id is in getUserTimeout.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, licenseId, new TypeReference<Object>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public LicenseToken getLicenseToken(String licenseKey) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_LICENSE_TOKEN.getMethodName();
            // The license key travels in the body, and the answer is mapped to a LicenseToken.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, licenseKey, new TypeReference<LicenseToken>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public GeneralBasicPreferences getGeneralBasicPreferences() throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_GENERAL_BASIC_PREFERENCES.getMethodName();
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<GeneralBasicPreferences>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void updateGeneralBasicPreferences(GeneralBasicPreferences generalBasicPreferences) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.UPDATE_GENERAL_BASIC_PREFERENCES.getMethodName();
            // The answer is dropped; reload with getGeneralBasicPreferences to see what the
            // service stored.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, generalBasicPreferences, new TypeReference<Object>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public Computer getManagementServiceComputerName() throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_MANAGEMENT_SERVICE_COMPUTER_NAME.getMethodName();
            // Answers with a Computer object rather than a bare name string.
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<Computer>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public GeneralRepositoryPreferences updateManagementServiceComputerName(String computerName) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.UPDATE_MANAGEMENT_SERVICE_COMPUTER_NAME.getMethodName();
            // The new name is posted as a bare string, and the answer is read as the repository
            // preferences, not as a flag.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, computerName, new TypeReference<GeneralRepositoryPreferences>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public GeneralRepositoryPreferences getGeneralRepositoryPreferences() throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_REPOSITORY_PREFERENCES.getMethodName();
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<GeneralRepositoryPreferences>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public Boolean updateGeneralRepositoryPreferences(Map<String, Object> generalRepositoryPreferences) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.UPDATE_REPOSITORY_PREFERENCES.getMethodName();
            // The map's keys become the JSON property names as given; the return type is boxed
            // Boolean, so a null answer passes through to the caller.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, generalRepositoryPreferences, new TypeReference<Boolean>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public Boolean getTestConnectionResult(GeneralRepositoryPreferences generalRepositoryPreferences) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.TEST_REPOSITORY_CONNECTION.getMethodName();
            // Posts the whole preferences object and returns the boxed Boolean as is, so null can
            // reach the caller.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, generalRepositoryPreferences, new TypeReference<Boolean>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public BackupPreferences getBackupPreferences() throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_BACKUP_PREFERENCES.getMethodName();
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<BackupPreferences>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void updateBackupPreferences(BackupPreferences backupPreferences) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.UPDATE_BACKUP_PREFERENCES.getMethodName();
            // Like the other void updates, success is only the absence of a RestException.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, backupPreferences, new TypeReference<Object>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void updateAgentPreferences(GeneralAgentPreferences agentPreferences) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.UPDATE_AGENT_PREFERENCES.getMethodName();
            // The agent preferences go as the body; the answer is discarded.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, agentPreferences, new TypeReference<Object>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public GeneralAgentPreferences getAgentPreferences() throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_AGENT_PREFERENCES.getMethodName();
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<GeneralAgentPreferences>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * @param path a folder of the management service's computer; encoded here
     */
    @Override
    public List<SafeTreeNode> getDirectoryList(String path) throws ServiceException {
        try {
            // encode turns a null path into "?path=" and escapes reserved characters; C:\Backups
            // becomes "?path=C%3A%5CBackups".
            String url = SQLSafeRestMethods.GET_DIRECTORY_LIST.getMethodName() + "?path=" + encode(path);
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<List<SafeTreeNode>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * @param path a network folder; encoded here
     */
    @Override
    public List<SafeTreeNode> getRemoteDirectoryList(String path) throws ServiceException {
        try {
            // Same encoding as getDirectoryList; \\srv\share becomes "%5C%5Csrv%5Cshare".
            String url = SQLSafeRestMethods.GET_REMOTE_DIRECTORY_LIST.getMethodName() + "?path=" + encode(path);
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<List<SafeTreeNode>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * @param encodedPath a folder of the instance's computer, already URL-encoded by the caller
     * @param searchPattern what to list, e.g. FilesAndDirectoriesFacade.SEARCH_PATTERN_FOR_FOLDERS
     */
    @Override
    public List<SafeTreeNode> getRemoteDirectoryListForInstance(String encodedPath, int instanceId, String searchPattern) throws ServiceException {
        try {
            // encodedPath is not encoded again, since that would turn each "%" into "%25";
            // defaultString makes a null path "", and searchPattern is appended raw, so it must
            // already be URL-safe.
            String url = SQLSafeRestMethods.GET_REMOTE_DIRECTORY_LIST_FOR_INSTANCE.getMethodName() + "?path=" + StringUtils.defaultString(encodedPath) + "&instanceId=" + instanceId + "&searchPattern=" + searchPattern;
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<List<SafeTreeNode>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * @param path a folder of the management service's computer; encoded here
     */
    @Override
    public List<SafeTreeNode> getFileList(String path) throws ServiceException {
        try {
            // Same encoding of path as the directory listings; only the endpoint differs.
            String url = SQLSafeRestMethods.GET_FILE_LIST.getMethodName() + "?path=" + encode(path);
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<List<SafeTreeNode>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * @return the problems found with the folder; empty if it can hold the policy data
     */
    @Override
    public List<String> checkPolicyDataLocation(String path) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.CHECK_POLICY_DATA_LOCATION.getMethodName();
            // The path goes in the body, not the query, so it is not encoded here; an empty answer
            // list means no problems were found.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, path, new TypeReference<List<String>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void savePolicyDataLocation(String folderPath) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.SAVE_POLICY_DATA_LOCATION.getMethodName();
            // Posts the folder as a bare string; the answer is dropped.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, folderPath, new TypeReference<Object>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void createPolicyDataLocation(String path) throws ServiceException {
        try {
            String url = SQLSafeRestMethods.CREATE_POLICY_DATA_LOCATION.getMethodName();
            // Same body shape as savePolicyDataLocation, sent to the create endpoint.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, path, new TypeReference<Object>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public String getPolicyDataLocation() throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_POLICY_DATA_LOCATION.getMethodName();
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<String>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void updateCloudSettings(AbstractCloudSettings settings) throws ServiceException {
        try {
            // Azure settings go to their own endpoint; any other subclass, and null (instanceof is
            // false for null), goes to the generic one.
            String url = settings instanceof AzureCloudSettings
                    ? SQLSafeRestMethods.UPDATE_AZURE_CLOUD_SETTINGS.getMethodName()
                    : SQLSafeRestMethods.UPDATE_CLOUD_SETTINGS.getMethodName();
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, settings, new TypeReference<Object>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public CloudSettings getCloudSettings() throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_CLOUD_SETTINGS.getMethodName();
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<CloudSettings>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public List<String> getCloudRegions() throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_CLOUD_REGIONS.getMethodName();
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<List<String>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * @param fileName "" or the name of an archive file to look for; encoded here
     * @return "" if the settings work, else the problem
     */
    @Override
    public String checkCloudSettings(String fileName, AbstractCloudSettings cloudSettings) throws ServiceException {
        try {
            // Same routing rule as updateCloudSettings, so a null settings object reaches the
            // generic check endpoint.
            String url = cloudSettings instanceof AzureCloudSettings
                    ? SQLSafeRestMethods.CHECK_AZURE_CLOUD_SETTINGS.getMethodName()
                    : SQLSafeRestMethods.CHECK_CLOUD_SETTINGS.getMethodName();
            // The parameter is always added; "" or null gives "?fileName=", and "daily 1.bak"
            // gives "?fileName=daily+1.bak".
            url += "?fileName=" + encode(fileName);
            // The settings ride in the body while the file name rides in the query, so both reach
            // the check in one request.
            return SQLSafeRestClient.getInstance().postProductRestResponseCore(url, cloudSettings, new TypeReference<String>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public AzureCloudSettings getAzureCloudSettings() throws ServiceException {
        try {
            String url = SQLSafeRestMethods.GET_AZURE_CLOUD_SETTINGS.getMethodName();
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<AzureCloudSettings>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * As the 3-argument variant, listing the folder with the given account (password encrypted by the caller).
     */
    @Override
    public List<SafeTreeNode> getRemoteDirectoryListForInstance(String encodedPath, Integer instanceId, String searchPattern, String userName, String encryptedPassword) throws ServiceException {
        try {
            // The user name and encrypted password are encoded so characters such as "&", "=" or
            // "+" can't split or change the query; a null instanceId would appear as the text
            // "null".
            String url = SQLSafeRestMethods.GET_REMOTE_DIRECTORY_LIST_FOR_INSTANCE.getMethodName() + "?path=" + StringUtils.defaultString(encodedPath) + "&instanceId=" + instanceId + "&searchPattern=" + searchPattern
                    + "&userName=" + encode(userName) + "&encryptedPassword=" + encode(encryptedPassword);
            return SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<List<SafeTreeNode>>() {
            });
        } catch (RestException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /** URL-encodes a query value; null gives "". */
    private static String encode(String value) {
        // Uses form encoding in UTF-8, so a space becomes "+" rather than "%20" and "é" becomes
        // "%C3%A9"; null gives "" so the parameter is sent empty instead of as "null".
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
