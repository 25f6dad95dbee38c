/*
 * Serves administration requests for preferences, email settings, licensing, directories and cloud
 * settings from hard-coded values rather than any outside source. Getters that return data parse a
 * JSON literal through the inherited getObjectFromJson. Most literals are arrays: several
 * single-object getters take element 0 of the parsed list, and getMultiInstanceLicenseInfo and
 * getFileList return the whole list. Setters and add methods store nothing, so a later getter
 * returns the same literal whatever was passed in. Some methods throw
 * ServiceException.notImplemented(), and several return null, so callers get no list or object
 * from them.
 */
package com.ixleria.sqlsafe.service.stub;

import com.fasterxml.jackson.core.type.TypeReference;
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
import com.ixleria.sqlsafe.service.AdministrationService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Priority;

public class AdministrationServiceStub extends SQLSafeServiceStub implements AdministrationService {
    @Override
    public UserTimeout getUserTimeout(int userId) throws ServiceException {
        // Builds a new UserTimeout from two constants without reading userId, so every user gets
        // the same pair of values.
        return new UserTimeout(30, 30);
    }
    
    /**
     * Discards the argument, so getUserTimeout keeps returning its constants afterwards.
     */
    @Override
    public void updateUserTimeout(final UserTimeout userTimeout) throws ServiceException {
    }
    
    @Override
    public EmailConfig getEmailNotificationProperties() throws ServiceException {
        // This literal is a single JSON object, unlike the array literals elsewhere in this class,
        // so it maps straight to EmailConfig without taking an element from a list.
        String mockData = "{" +
                "\"EnableEmailNotifications\":true," +
                "\"SenderAddress\":\"sender@mail.example\"," +
                "\"ReplyAddress\":\"reply@mail.example\"," +
                "\"MailPriority\":5," +
                "\"ServerAddress\":\"smtp1.gmail.com\"," +
                "\"ServerPort\":999," +
                "\"UseSSL\":true," +
                "\"RequiresAuthentication\":true," +
                "\"UserName\":\"user@mail.example\"," +
                "\"UserPassword\":\"qwerty\"," +
                "\"TestEmailRecipient\":\"recipient@mail.example\"}";
        try {
            // The anonymous TypeReference subclass carries the target type into the parser at
            // runtime. Every parsing method here uses the same pattern.
            return getObjectFromJson(mockData,
                    new TypeReference<EmailConfig>(){});
        } catch (IOException e) {
            // Parsing failures surface as ServiceException, the only checked exception these
            // overrides declare, so callers never see the raw IOException.
            throw ServiceException.cannotMapToObject(e);
        }
    }
    
    @Override
    public void postEmailNotificationProperties(EmailConfig emailConfig) throws ServiceException {
        // Always throws, so saving email settings through this class fails with a
        // ServiceException. testEmailNotificationSettings below behaves the same way.
        throw ServiceException.notImplemented();
    }
    
    @Override
    public String testEmailNotificationSettings(EmailConfig emailConfig) throws ServiceException {
        throw ServiceException.notImplemented();
    }
    
    @Override
    public GeneralBasicPreferences getGeneralBasicPreferences() throws ServiceException {
        String instancesMockedData = "["
                + "{ \"AutoRefreshStatus\":false,"
                + " \"IntervalRefresh\":230,"
                + " \"Roi\":340.45,"
                + " \"EnabledDebugLogging\":false,"
                + " \"DebugFlag\":212994,"
                + "\"RollLogFiles\":6,"
                + " \"RollLogSize\":50,"
                + " \"UseICMP\":true }"
                + "]";
        try {
            return getObjectFromJson(instancesMockedData,
                    new TypeReference<GeneralBasicPreferences>(){});
        } catch (IOException e) {
            throw ServiceException.cannotMapToObject(e);
        }
    }
    
    @Override
    public Computer getManagementServiceComputerName() throws ServiceException {
        // Three computers are listed, but only the first is ever returned.
        String instancesMockedData = "["
                + "{ \"ComputerName\":\"IF033\"},"
                + "{ \"ComputerName\":\"IF044\"},"
                + "{ \"ComputerName\":\"IF055\"}]";
        try {
            List<Computer> list = getObjectFromJson(instancesMockedData,
                    new TypeReference<List<Computer>>(){});
            // Element 0 is the IF033 entry. The literal always parses to three elements, so get(0)
            // stays in bounds.
            return list.get(0);
        } catch (IOException e) {
            throw ServiceException.cannotMapToObject(e);
        }
    }
    
    @Override
    public GeneralRepositoryPreferences getGeneralRepositoryPreferences() throws ServiceException {
        // Two repository entries that differ in server, database, SecurityModel (0 and 1) and
        // credentials. All grooming values are 1.
        String instancesMockedData = "["
                + "{ \"Server\":\"IF033_MSSQL_IXLERIA\","
                + " \"Database\":\"SQLsafeRepository_33\","
                + " \"SecurityModel\":0, "
                + "\"UserName\":\"user33\", "
                + "\"Password\":\"user33\", "
                + "\"RepositoryGroomingFull\":1 ,"
                + " \"RepositoryGroomingDiff\":1 ,"
                + " \"RepositoryGroomingTLog\":1 ,"
                + " \"RepositoryGroomingFile\":1 ,"
                + " \"RepositoryGroomingRestore\":1  "
                + "},"
                + "{ \"Server\":\"IF044_MSSQL_IXLERIA\","
                + " \"Database\":\"SQLsafeRepository_44\","
                + " \"SecurityModel\":1, "
                + "\"UserName\":\"user44\", "
                + "\"Password\":\"user44\", "
                + "\"RepositoryGroomingFull\":1 ,"
                + " \"RepositoryGroomingDiff\":1 ,"
                + " \"RepositoryGroomingTLog\":1 ,"
                + " \"RepositoryGroomingFile\":1 ,"
                + " \"RepositoryGroomingRestore\":1  "
                + "}]";
        try {
            List<GeneralRepositoryPreferences> list = getObjectFromJson(instancesMockedData,
                    new TypeReference<List<GeneralRepositoryPreferences>>(){});
            // Returns the first entry, the one with SecurityModel 0. The second entry is never
            // returned.
            return list.get(0);
        } catch (IOException e) {
            throw ServiceException.cannotMapToObject(e);
        }
    }
    
    @Override
    public GeneralRepositoryPreferences updateManagementServiceComputerName(String computerName) throws ServiceException {
        // Ignores computerName and reparses the repository literal. The result is the same first
        // entry that getGeneralRepositoryPreferences returns, and the new name shows up nowhere.
        return getGeneralRepositoryPreferences();
    }
    
    @Override
    public void updateBackupPreferences(final BackupPreferences backupPreferences) throws ServiceException {
        // Only logs the twelve getters below at DEBUG priority through the inherited debug logger,
        // and stores nothing. A null argument throws NullPointerException at this first call,
        // before anything is logged. The literal in getBackupPreferences also sets
        // BackupHighLevel, BackupLowLevel and BackupEnableRetry, which are not logged here.
        debug.log(Priority.DEBUG, "isBackupUseCrossBlade: " + backupPreferences.isBackupUseCrossBlade());
        debug.log(Priority.DEBUG, "getBackupIoErrorRetryInterval: " + backupPreferences.getBackupIoErrorRetryInterval());
        debug.log(Priority.DEBUG, "getBackupIoErrorRetrySeconds: " + backupPreferences.getBackupIoErrorRetrySeconds());
        debug.log(Priority.DEBUG, "getBackupIoErrorTotalRetrySeconds: " + backupPreferences.getBackupIoErrorTotalRetrySeconds());
        debug.log(Priority.DEBUG, "isBackupIncludeLogins: " + backupPreferences.isBackupIncludeLogins());
        debug.log(Priority.DEBUG, "isBackupOverwrite: " + backupPreferences.isBackupOverwrite());
        debug.log(Priority.DEBUG, "getBackupCompressionLevel: " + backupPreferences.getBackupCompressionLevel());
        debug.log(Priority.DEBUG, "getBackupAgentThreads: " + backupPreferences.getBackupAgentThreads());
        debug.log(Priority.DEBUG, "getBackupTsmConfigurationFile: " + backupPreferences.getBackupTsmConfigurationFile());
        debug.log(Priority.DEBUG, "getBackupEncryptionType: " + backupPreferences.getBackupEncryptionType());
        debug.log(Priority.DEBUG, "getBackupLocation: " + backupPreferences.getBackupLocation());
        debug.log(Priority.DEBUG, "getBackupFilenameTemplate: " + backupPreferences.getBackupFilenameTemplate());
    }
    
    @Override
    public BackupPreferences getBackupPreferences() throws ServiceException {
        // One object wrapped in an array. The \n escapes only lay out the text, and JSON ignores
        // that whitespace.
        String backupPreferencesMockedData = "[\n"
                + "  {\n"
                + "    \"BackupUseCrossBlade\" : true,\n"
                + "    \"BackupIoErrorRetryInterval\" : 30,\n"
                + "    \"BackupIoErrorRetrySeconds\" : 30,\n"
                + "    \"BackupIoErrorTotalRetrySeconds\" : 50,\n"
                + "    \"BackupIncludeLogins\" : true,\n"
                + "    \"BackupOverwrite\" : true,\n"
                + "    \"BackupCompressionLevel\" : 0,\n"
                + "    \"BackupAgentThreads\" : 0,\n"
                + "    \"BackupTsmConfigurationFile\" : \"D:/backups\",\n"
                + "    \"BackupEncryptionType\" : 0,\n"
                + "    \"BackupLocation\" : \"location\",\n"
                + "    \"BackupFilenameTemplate\" : \"filenameTemplate\",\n"
                + "    \"BackupHighLevel\" : \"highLevel\",\n"
                + "    \"BackupLowLevel\" : \"lowLevel\",\n"
                + "    \"BackupEnableRetry\" : true\n"
                + "  }\n"
                + "]";
        try {
            List<BackupPreferences> backupPreferences = getObjectFromJson(backupPreferencesMockedData,
                    new TypeReference<List<BackupPreferences>>(){});
            // The array holds exactly one element, so get(0) returns it. Values passed to
            // updateBackupPreferences are never read back.
            return backupPreferences.get(0);
        } catch (IOException e) {
            throw ServiceException.cannotMapToObject(e);
        }
    }
    
    @Override
    public int getLicenseMode() throws ServiceException {
        // Returns the constant 1 on every call. Nothing here reads or changes it.
        return 1;
    }
    
    @Override
    public CentralizedLicense getCentralizedLicenseInfo() throws ServiceException {
        // One license record in an array. It has three keys and six instances, of which instances
        // 1, 4 and 6 are licensed, plus one token per key with Limit 1, 2 and 2. InstanceId values
        // are quoted strings.
        String mockData = "[{"
                + "\"AvailableLicenses\":5,"
                + "\"Exist\":true,"
                + "\"LicenseKey\":[\"QWERTY-QWERTY-QWERTY-QWERTY-QWERTY\",\"QWERT1-QWERT1-QWERT1-QWERT1-QWERT1\",\"QWERT2-QWERT2-QWERT2-QWERT2-QWERT2\"],"
                + "\"AutoLicenseBackupOperations\":true,"
                + "\"RepositoryInstance\":\"NY001\","
                + "\"Instanses\":["
                + "{\"InstanceId\":\"1\",\"InstanceName\":\"NY001\",\"Licensed\":true, \"NeverLicensed\":false},"
                + "{\"InstanceId\":\"2\",\"InstanceName\":\"NY002\",\"Licensed\":false, \"NeverLicensed\":false},"
                + "{\"InstanceId\":\"3\",\"InstanceName\":\"NY003\",\"Licensed\":false, \"NeverLicensed\":false},"
                + "{\"InstanceId\":\"4\",\"InstanceName\":\"NY004\",\"Licensed\":true, \"NeverLicensed\":false},"
                + "{\"InstanceId\":\"5\",\"InstanceName\":\"NY005\",\"Licensed\":false, \"NeverLicensed\":false},"
                + "{\"InstanceId\":\"6\",\"InstanceName\":\"NY006\",\"Licensed\":true, \"NeverLicensed\":false}],"
                + "\"Tokens\":["
                + "{\"LicenseKey\":\"QWERTY-QWERTY-QWERTY-QWERTY-QWERTY\","
                + "\"IsEnterprise\":false,"
                + "\"IsProduction\":false,"
                + "\"IsPermanent\":false,"
                + "\"ExpirationDate\":\" Date(1427207831372) \","
                + "\"CreatedDate\":\" Date(1427207831372) \","
                + "\"Limit\":1,"
                + "\"IsUnlimited\":true},"
                + "{\"LicenseKey\":\"QWERT1-QWERT1-QWERT1-QWERT1-QWERT1\","
                + "\"IsEnterprise\":true,"
                + "\"IsProduction\":false,"
                + "\"IsPermanent\":true,"
                + "\"ExpirationDate\":\" Date(1427207831372) \","
                + "\"CreatedDate\":\" Date(1427207831372) \","
                + "\"Limit\":2,"
                + "\"IsUnlimited\":true},"
                + "{\"LicenseKey\":\"QWERT2-QWERT2-QWERT2-QWERT2-QWERT2\","
                + "\"IsEnterprise\":false,"
                + "\"IsProduction\":true,"
                + "\"IsPermanent\":false,"
                + "\"ExpirationDate\":\" Date(1427207831372) \","
                + "\"CreatedDate\":\" Date(1427207831372) \","
                + "\"Limit\":2,"
                + "\"IsUnlimited\":false}]"
                + "}]";
        try {
            List<CentralizedLicense> list = getObjectFromJson(mockData,
                    new TypeReference<List<CentralizedLicense>>(){});
            // Takes the single record. AvailableLicenses stays 5 whatever keys are added or
            // removed through the methods below.
            return list.get(0);
        } catch (IOException e) {
            throw ServiceException.cannotMapToObject(e);
        }
    }
    
    @Override
    public List<MultiInstanceLicense> getMultiInstanceLicenseInfo() throws ServiceException {
        // Three multi-instance licenses with LicenseId 5, 6 and 7, each nesting its token object.
        // The four backslashes in the source are two in the JSON text, which the parser reads as
        // one, so the first ServerInstance becomes IF100500\MSSQLDB with a single backslash.
        String mockData = "[{"
                        +   "\"LicenseId\":5,"
                        +   "\"ServerInstance\":\"IF100500\\\\MSSQLDB\","
                        +   "\"LicenseKey\":\"QWERTY-QWERTY-QWERTY-QWERTY\","
                        +   "\"Token\":{"
                        +      "\"LicenseKey\":\"QWERTY-QWERTY-QWERTY-QWERTY-QWERTY\","
                        +      "\"IsEnterprise\":false,"
                        +      "\"IsProduction\":true,"
                        +      "\"IsPermanent\":true,"
                        +      "\"ExpirationDate\":\" Date(1427207831372) \","
                        +      "\"CreatedDate\":\" Date(1427207831372) \","
                        +      "\"Limit\":1,"
                        +      "\"IsUnlimited\":true"
                        +   "}"
                        + "},"
                        + "{"
                        +   "\"LicenseId\":6,"
                        +   "\"ServerInstance\":\"IF1005001\\\\MSSQLSERVER\","
                        +   "\"LicenseKey\":\"QWERT1-QWERT1-QWERT1-QWERT1-QWERT1\","
                        +   "\"Token\":{"
                        +      "\"LicenseKey\":\"QWERT1-QWERT1-QWERT1-QWERT1-QWERT1\","
                        +      "\"IsEnterprise\":false,"
                        +      "\"IsProduction\":false,"
                        +      "\"IsPermanent\":false,"
                        +      "\"ExpirationDate\":\" Date(1427207831372) \","
                        +      "\"CreatedDate\":\" Date(1427207831372) \","
                        +      "\"Limit\":1,"
                        +      "\"IsUnlimited\":false"
                        +   "}"
                        + "},"
                        + "{"
                        +   "\"LicenseId\":7,"
                        +   "\"ServerInstance\":\"IF1005002\\\\MSSQLIDERA\","
                        +   "\"LicenseKey\":\"QWERT2-QWERT2-QWERT2-QWERT2-QWERT2\","
                        +   "\"Token\":{"
                        +      "\"LicenseKey\":\"QWERT2-QWERT2-QWERT2-QWERT2-QWERT2\","
                        +      "\"IsEnterprise\":false,"
                        +      "\"IsProduction\":false,"
                        +      "\"IsPermanent\":false,"
                        +      "\"ExpirationDate\":\" Date(1427207831372) \","
                        +      "\"CreatedDate\":\" Date(1427207831372) \","
                        +      "\"Limit\":1,"
                        +      "\"IsUnlimited\":true"
                        +   "}"
                        + "}]";
        
        try {
            // Returns the whole list of three licenses, unlike the single-record getters that take
            // element 0.
            List<MultiInstanceLicense> list = getObjectFromJson(mockData, new TypeReference<List<MultiInstanceLicense>>() { });
            return list;
        } catch (IOException e) {
            throw ServiceException.cannotMapToObject(e);
        }
    }
    
    @Override
    public Boolean getTestConnectionResult(GeneralRepositoryPreferences preferences) throws ServiceException {
        // Returns true for any preferences, including null, since the argument is never read, so
        // every test yields true.
        return new Boolean(true);
    }
    
    @Override
    public Boolean updateGeneralRepositoryPreferences(Map<String, Object> preferences) throws ServiceException {
        // Also true for any map. The values are not stored, so getGeneralRepositoryPreferences
        // still returns its literal.
        return new Boolean(true);
    }
    
    @Override
    public boolean addCentralizedLicenseKey(String licenseKey) throws ServiceException {
        // Accepts any key, even null, and stores nothing, so getCentralizedLicenseInfo keeps
        // listing the same three keys.
        return true;
    }
    
    @Override
    public String deleteCentralizedLicenseKey(String licenseKey) throws ServiceException {
        // Returns an empty string for any key, and the key still appears in
        // getCentralizedLicenseInfo afterwards.
        return "";
    }
    
    @Override
    public String validateCentralizedLicenseKey(String licenseKey) throws ServiceException {
        // Returns an empty string for any key without examining it.
        return "";
    }
    
    @Override
    public void updateGeneralBasicPreferences(GeneralBasicPreferences generalBasicPreferences) throws ServiceException {
        // Calls toString and discards the result, so nothing is stored. A null argument throws
        // NullPointerException here.
        generalBasicPreferences.toString();
    }

    @Override
    public boolean updateCentralizedLicenseInstance(UpdateCentralizedInstancesData data) throws ServiceException {
        // Returns true without applying data, so the Licensed flags in getCentralizedLicenseInfo
        // never change.
        return true;
    }
	
	@Override
	public void deleteMultiInstanceLicenseKey(int licenseId) throws ServiceException {
		// Always throws via ServiceException.notImplemented(), as getLicenseToken does below.
		throw ServiceException.notImplemented();
	}
	
	@Override
	public boolean addMultiInstanceLicenseKey(final MultiInstanceKeys multiInstanceKeys) throws ServiceException {
		// Returns true for any keys without storing them, so getMultiInstanceLicenseInfo keeps
		// returning LicenseId 5, 6 and 7.
		return true;
	}
	
	@Override
	public LicenseToken getLicenseToken(final String key) throws ServiceException {
		throw ServiceException.notImplemented();
	}
	
	@Override
	public String validateMultiInstanseLicenseKeys(final List<KeyValue> multiInstanseKeys) throws ServiceException {
		// Returns an empty string for any list, even null, without reading the entries.
		return "";
	}

	/**
	 * Drops the preferences, and getAgentPreferences returns null regardless.
	 */
	@Override
	public void updateAgentPreferences(GeneralAgentPreferences agentPreferences) throws ServiceException {

	}

	@Override
	public List<SafeTreeNode> getDirectoryList(String path) throws ServiceException {
		// Returns null for any path rather than a list, so a caller that iterates the result
		// without a null check throws NullPointerException. The remote listing methods below do
		// the same.
		return null;
	}

	@Override
	public List<SafeTreeNode> getRemoteDirectoryList(String path) throws ServiceException {
		return null;
	}


	/**
	 * The int and Integer overloads differ in arity, three versus five parameters, so calls
	 * resolve without ambiguity. Both return null.
	 */
	@Override
	public List<SafeTreeNode> getRemoteDirectoryListForInstance(String path, int instanceId, String searchPattern)
			throws ServiceException {
		return null;
	}

	/**
	 * Returns null, so no agent preference can be read from this class.
	 */
	@Override
	public GeneralAgentPreferences getAgentPreferences() throws ServiceException {
		return null;
	}

	@Override
	public List<String> checkPolicyDataLocation(String path) throws ServiceException {
		return null;
	}

	/**
	 * Saving and creating a data location both do nothing, and getPolicyDataLocation below returns
	 * null whatever was saved.
	 */
	@Override
	public void savePolicyDataLocation(String path) throws ServiceException {

	}

	@Override
	public void createPolicyDataLocation(String path) throws ServiceException {

	}

	@Override
	public String getPolicyDataLocation() throws ServiceException {
		return null;
	}

	/**
	 * Discards the settings, and getCloudSettings and getAzureCloudSettings both return null
	 * afterwards.
	 */
	@Override
	public void updateCloudSettings(AbstractCloudSettings absCloudSettings) throws ServiceException {

	}

    @Override
    public CloudSettings getCloudSettings() throws ServiceException {
        return null;
    }

	@Override
	public AzureCloudSettings getAzureCloudSettings() throws ServiceException {
		return null;
	}

	@Override
	public List<SafeTreeNode> getRemoteDirectoryListForInstance(String path, Integer instanceId, String searchPattern, String username, String encryptedPassword) throws ServiceException {
		return null;
	}

	@Override
	public List<String> getCloudRegions() throws ServiceException {
		return null;
	}

	/**
	 * Returns null for any name and settings, reading neither.
	 */
	@Override
	public String checkCloudSettings(String name, AbstractCloudSettings abstractCloudSettings) throws ServiceException {
		return null;
	}

	@Override
	public List<SafeTreeNode> getFileList(String path) throws ServiceException {
        // Gives one node for any path, read from a one-element array. The four backslashes in the
        // source become D:\file.txt, with a single backslash after Java and then JSON unescaping.
        String mockData = "["
                + "{\"Childs\": [],"
                + " \"IsFolder\": true,"
                + " \"Name\": \"file.txt\","
                + " \"Path\": \"D:\\\\file.txt\"}"
                + "]";
        try {
            List<SafeTreeNode> list = getObjectFromJson(mockData,
                    new TypeReference<List<SafeTreeNode>>(){});

            // Returns the whole parsed list rather than its first element.
            return list;
        } catch (IOException e) {
            throw ServiceException.cannotMapToObject(e);
        }
	}
}
