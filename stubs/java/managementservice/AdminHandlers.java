// Stand-in for the SQL Safe management service: the administration settings (ISettingsService), user session
// timeouts (IUserService) and licences (ILicenseService), which it never reports valid.
package managementservice;

import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.ADD_CENTRALIZED_LICENSE_KEY;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.ADD_MULTI_INSTANCE_LICENSE_KEYS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.CHECK_AZURE_CLOUD_SETTINGS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.CHECK_CLOUD_SETTINGS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.CHECK_POLICY_DATA_LOCATION;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.CREATE_POLICY_DATA_LOCATION;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.DELETE_CENTRALIZED_LICENSE_KEY;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.DELETE_MULTI_INSTANCE_LICENSE_KEY;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_AGENT_PREFERENCES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_AZURE_CLOUD_SETTINGS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_BACKUP_PREFERENCES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_CENTRALIZED_LICENSE;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_CLOUD_REGIONS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_CLOUD_SETTINGS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_EMAIL_NOTIFICATION_SETTINGS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_GENERAL_BASIC_PREFERENCES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_LICENSE_MODE;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_LICENSE_TOKEN;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_MANAGEMENT_SERVICE_COMPUTER_NAME;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_MULTI_INSTANCE_LICENSES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_POLICY_DATA_LOCATION;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_REPOSITORY_PREFERENCES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_USER_TIMEOUT;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.SAVE_EMAIL_NOTIFICATION_SETTINGS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.SAVE_POLICY_DATA_LOCATION;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.TEST_EMAIL_NOTIFICATION_SETTINGS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.TEST_REPOSITORY_CONNECTION;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.UPDATE_AGENT_PREFERENCES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.UPDATE_AZURE_CLOUD_SETTINGS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.UPDATE_BACKUP_PREFERENCES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.UPDATE_CENTRALIZED_LICENSE_INSTANCES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.UPDATE_CLOUD_SETTINGS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.UPDATE_GENERAL_BASIC_PREFERENCES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.UPDATE_MANAGEMENT_SERVICE_COMPUTER_NAME;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.UPDATE_REPOSITORY_PREFERENCES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.UPDATE_USER_TIMEOUT;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.VALIDATE_CENTRALIZED_LICENSE_KEY;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.VALIDATE_MULTI_INSTANCE_LICENSE_KEYS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import managementservice.ManagementServiceServlet.Failure;
import managementservice.ManagementServiceServlet.Handler;

/**
 * Each setting is one JSON object under the console's property names, kept as the console last sent it (passwords
 * stay encrypted as sent). Licence mode 0 (centralized): no keys, no tokens, no instance licensed; every key is refused.
 * Registered after AgentDialogHandlers, whose agent preferences object it keeps.
 */
class AdminHandlers {
    private static final int DEFAULT_SESSION_TIMEOUT = 30;
    private static final String DEFAULT_POLICY_DATA_LOCATION = "C:\\SQLsafe\\PolicyData";
    /** A local folder (C:\...) or a share (\\server\share...). */
    private static final Pattern FOLDER_PATH = Pattern.compile("^([A-Za-z]:\\\\|\\\\\\\\[^\\\\]+\\\\[^\\\\]+).*");
    private static final String[] CLOUD_REGIONS = {
        "us-east-1", "us-east-2", "us-west-1", "us-west-2", "ca-central-1", "eu-west-1", "eu-central-1", "ap-southeast-1",
    };

    private static ObjectNode basic;
    private static ObjectNode computer;
    private static ObjectNode repository;
    private static ObjectNode backup;
    private static ObjectNode email;
    private static ObjectNode cloud;
    private static ObjectNode azure;
    private static final Map<Long, Integer> TIMEOUTS = new HashMap<>();
    /** Policy data folders known to exist: the default one and those created through the service. */
    private static final Set<String> FOLDERS = new LinkedHashSet<>();
    private static String policyDataLocation;
    private static boolean autoLicenseBackupOperations;

    static {
        reset();
    }

    /** Back to the settings a new management service has (State.reset() calls this). */
    static void reset() {
        basic = State.MAPPER.createObjectNode()
                .put("AutoRefreshStatus", true)
                .put("AutoRefreshStatusInterval", 60)
                .put("DebugFlag", 0L)
                .put("DisableIcmpPing", false)
                .put("EnableDebugging", false)
                .put("LogFileNumber", 6)
                .put("LogFileSizeLimit", 10)
                .put("TcoPerGigabyte", 0.0);
        computer = State.MAPPER.createObjectNode()
                .put("ComputerName", "SQLSAFE-MGMT");
        repository = State.MAPPER.createObjectNode()
                .put("Server", "SQLPROD01")
                .put("Database", "SQLsafeRepository")
                .put("SecurityModel", "0")
                .put("UserName", "")
                .put("Password", "")
                .put("RepositoryGroomingFull", 90)
                .put("RepositoryGroomingDiff", 90)
                .put("RepositoryGroomingTLog", 30)
                .put("RepositoryGroomingFile", 30)
                .put("RepositoryGroomingRestore", 90);
        backup = State.MAPPER.createObjectNode()
                .put("BackupUseCrossBlade", false)
                .put("BackupIoErrorRetryInterval", 10)
                .put("BackupIoErrorRetrySeconds", 300)
                .put("BackupIoErrorTotalRetrySeconds", 3600)
                .put("BackupIncludeLogins", false)
                .put("BackupOverwrite", false)
                .put("BackupCompressionLevel", 102)
                .put("BackupAgentThreads", 0)
                .put("BackupTsmConfigurationFile", "")
                .put("BackupEncryptionType", 0)
                .put("BackupLocation", "D:\\SQLBackups")
                .put("BackupFilenameTemplate", "%instance%_%database%_%backuptype%_%timestamp%.safe")
                .put("HightLevel", "")
                .put("LowLevel", "")
                .put("EnableRetry", false)
                .put("ImpersonationUserName", "")
                .put("ImpersonationPassword", "");
        email = State.MAPPER.createObjectNode()
                .put("EnableEmailNotifications", false)
                .put("SenderAddress", "")
                .put("ReplyAddress", "")
                .put("MailPriority", 0)
                .put("ServerAddress", "")
                .put("ServerPort", 25)
                .put("UseSSL", false)
                .put("RequiresAuthentication", false)
                .put("UserName", "")
                .put("UserPassword", "")
                .put("TestEmailRecipient", "");
        cloud = State.MAPPER.createObjectNode()
                .put("AccessKey", "")
                .put("SecretKey", "")
                .put("Region", "us-east-1")
                .put("BucketName", "")
                .put("SubFolder", "")
                .put("FileSize", 100000000L)
                .put("StorageClass", "Standard");
        azure = State.MAPPER.createObjectNode()
                .put("ContainerName", "")
                .put("StorageAccount", "")
                .put("SubFolder", "")
                .put("AccessKey", "")
                .put("FileName", "")
                .put("SectorType", "Public");
        TIMEOUTS.clear();
        FOLDERS.clear();
        FOLDERS.add(DEFAULT_POLICY_DATA_LOCATION.toLowerCase());
        policyDataLocation = DEFAULT_POLICY_DATA_LOCATION;
        autoLicenseBackupOperations = false;
    }

    static void register(Map<String, Handler> handlers) {
        ObjectNode agentPreferences;
        try {
            agentPreferences = (ObjectNode) handlers.get(GET_AGENT_PREFERENCES.getMethodName()).handle(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        handlers.put(UPDATE_AGENT_PREFERENCES.getMethodName(), request -> keep(agentPreferences, request));
        handlers.put(GET_GENERAL_BASIC_PREFERENCES.getMethodName(), request -> basic);
        handlers.put(UPDATE_GENERAL_BASIC_PREFERENCES.getMethodName(), request -> keep(basic, request));
        handlers.put(GET_MANAGEMENT_SERVICE_COMPUTER_NAME.getMethodName(), request -> computer);
        handlers.put(UPDATE_MANAGEMENT_SERVICE_COMPUTER_NAME.getMethodName(), AdminHandlers::setComputerName);
        handlers.put(GET_REPOSITORY_PREFERENCES.getMethodName(), request -> repository);
        handlers.put(UPDATE_REPOSITORY_PREFERENCES.getMethodName(), request -> {
            keep(repository, request);
            return true;
        });
        handlers.put(TEST_REPOSITORY_CONNECTION.getMethodName(), request -> true);
        handlers.put(GET_BACKUP_PREFERENCES.getMethodName(), request -> backup);
        handlers.put(UPDATE_BACKUP_PREFERENCES.getMethodName(), request -> keep(backup, request));
        handlers.put(GET_EMAIL_NOTIFICATION_SETTINGS.getMethodName(), request -> email);
        handlers.put(SAVE_EMAIL_NOTIFICATION_SETTINGS.getMethodName(), request -> keep(email, request));
        handlers.put(TEST_EMAIL_NOTIFICATION_SETTINGS.getMethodName(), request -> "No mail server is configured");
        handlers.put(GET_POLICY_DATA_LOCATION.getMethodName(), request -> policyDataLocation);
        handlers.put(CHECK_POLICY_DATA_LOCATION.getMethodName(), AdminHandlers::checkPolicyDataLocation);
        handlers.put(SAVE_POLICY_DATA_LOCATION.getMethodName(), AdminHandlers::savePolicyDataLocation);
        handlers.put(CREATE_POLICY_DATA_LOCATION.getMethodName(), AdminHandlers::createPolicyDataLocation);
        handlers.put(GET_CLOUD_SETTINGS.getMethodName(), request -> cloud);
        handlers.put(UPDATE_CLOUD_SETTINGS.getMethodName(), request -> keep(cloud, request));
        handlers.put(GET_AZURE_CLOUD_SETTINGS.getMethodName(), request -> azure);
        handlers.put(UPDATE_AZURE_CLOUD_SETTINGS.getMethodName(), request -> keep(azure, request));
        handlers.put(GET_CLOUD_REGIONS.getMethodName(), request -> CLOUD_REGIONS);
        // the only cloud storage this service reaches is the one its cloud settings name: a check passes for that
        // bucket or container with the same keys, and reports any other as unreachable
        handlers.put(CHECK_CLOUD_SETTINGS.getMethodName(), request -> reaches(cloud, request, "BucketName", "AccessKey", "SecretKey")
                ? "" : "The S3 bucket cannot be reached from the management service.");
        handlers.put(CHECK_AZURE_CLOUD_SETTINGS.getMethodName(), request -> reaches(azure, request, "StorageAccount", "ContainerName", "AccessKey")
                ? "" : "The Azure storage account cannot be reached from the management service.");
        handlers.put(GET_USER_TIMEOUT.getMethodName(), request -> State.MAPPER.createObjectNode()
                .put("UserId", request.longParam("userId"))
                .put("Timeout", TIMEOUTS.getOrDefault(request.longParam("userId"), DEFAULT_SESSION_TIMEOUT)));
        handlers.put(UPDATE_USER_TIMEOUT.getMethodName(), AdminHandlers::updateUserTimeout);

        handlers.put(GET_LICENSE_MODE.getMethodName(), request -> 0);
        handlers.put(GET_CENTRALIZED_LICENSE.getMethodName(), AdminHandlers::getCentralizedLicense);
        handlers.put(GET_MULTI_INSTANCE_LICENSES.getMethodName(), request -> new ArrayList<>());
        handlers.put(VALIDATE_CENTRALIZED_LICENSE_KEY.getMethodName(), request -> refusal(request.body.asText()));
        handlers.put(VALIDATE_MULTI_INSTANCE_LICENSE_KEYS.getMethodName(), request -> refusal(request.body.path(0).path("Key").asText()));
        handlers.put(ADD_CENTRALIZED_LICENSE_KEY.getMethodName(), request -> false);
        handlers.put(ADD_MULTI_INSTANCE_LICENSE_KEYS.getMethodName(), request -> false);
        handlers.put(UPDATE_CENTRALIZED_LICENSE_INSTANCES.getMethodName(), AdminHandlers::updateCentralizedLicenseInstances);
        handlers.put(DELETE_CENTRALIZED_LICENSE_KEY.getMethodName(),
                request -> "The license key " + request.body.asText() + " does not exist.");
        handlers.put(DELETE_MULTI_INSTANCE_LICENSE_KEY.getMethodName(), request -> {
            throw new Failure(404, "No license with id " + request.body.asText());
        });
        handlers.put(GET_LICENSE_TOKEN.getMethodName(), request -> {
            throw new Failure(400, refusal(request.body.asText()));
        });
    }

    /** Copies the fields of the object body onto the kept setting. */
    /** Whether the settings sent name the saved storage: each field given and equal to the saved one. */
    private static boolean reaches(ObjectNode setting, Request request, String... fields) {
        for (String field : fields) {
            String saved = setting.path(field).asText();
            if (saved.isEmpty() || !saved.equals(request.body.path(field).asText())) {
                return false;
            }
        }
        return true;
    }

    private static Object keep(ObjectNode setting, Request request) {
        if (!request.body.isObject()) {
            throw new Failure(400, "No settings given");
        }
        setting.setAll((ObjectNode) request.body);
        return "";
    }

    /** Body: the computer's name; answers the repository settings that computer's management service uses. */
    private static Object setComputerName(Request request) {
        String name = request.body.asText().trim();
        if (name.isEmpty()) {
            throw new Failure(400, "No computer name given");
        }
        computer.put("ComputerName", name);
        return repository;
    }

    /** Body: the folder; answers the problems found with it, none for a known folder. */
    private static Object checkPolicyDataLocation(Request request) {
        String path = request.body.asText().trim();
        List<String> problems = new ArrayList<>();
        if (!FOLDER_PATH.matcher(path).matches()) {
            problems.add("The path " + path + " is not a local folder or a network share.");
        } else if (!FOLDERS.contains(trim(path))) {
            problems.add("The folder " + path + " does not exist.");
        }
        return problems;
    }

    private static Object savePolicyDataLocation(Request request) {
        String path = request.body.asText().trim();
        if (!FOLDERS.contains(trim(path))) {
            throw new Failure(400, "The folder " + path + " does not exist.");
        }
        policyDataLocation = path;
        return "";
    }

    /** Creates the folder and keeps the policy data there. */
    private static Object createPolicyDataLocation(Request request) {
        String path = request.body.asText().trim();
        if (!FOLDER_PATH.matcher(path).matches()) {
            throw new Failure(400, "The path " + path + " is not a local folder or a network share.");
        }
        FOLDERS.add(trim(path));
        policyDataLocation = path;
        return "";
    }

    private static String trim(String path) {
        return (path.endsWith("\\") ? path.substring(0, path.length() - 1) : path).toLowerCase();
    }

    /** Body: {UserId, Timeout} in minutes. */
    private static Object updateUserTimeout(Request request) {
        int timeout = request.body.path("Timeout").asInt();
        if (timeout < 1) {
            throw new Failure(400, "The session timeout must be at least 1 minute");
        }
        TIMEOUTS.put(request.body.path("UserId").asLong(), timeout);
        return "";
    }

    /** No keys, no tokens, no licence available; every instance of the state unlicensed. */
    private static Object getCentralizedLicense(Request request) {
        ObjectNode license = State.MAPPER.createObjectNode()
                .put("AvailableLicenses", 0)
                .put("AutoLicenseBackupOperations", autoLicenseBackupOperations)
                .put("RepositoryInstance", repository.path("Server").asText());
        license.putArray("LicenseKey");
        license.putArray("Tokens");
        ArrayNode instances = license.putArray("Instances");
        for (JsonNode instance : State.get().instances) {
            instances.addObject()
                    .put("InstanceId", instance.path("InstanceId").asInt())
                    .put("InstanceName", instance.path("InstanceName").asText())
                    .put("Licensed", false)
                    .put("NeverLicensed", true);
        }
        return license;
    }

    /** Body: {instanceIds, autoLicenseBackupOperations}; no licence is available, so no instance can be licensed. */
    private static Object updateCentralizedLicenseInstances(Request request) {
        if (request.body.path("instanceIds").size() > 0) {
            return false;
        }
        autoLicenseBackupOperations = request.body.path("autoLicenseBackupOperations").asBoolean();
        return true;
    }

    private static String refusal(String key) {
        return "The license key " + (key == null || key.isEmpty() ? "" : key + " ") + "is not valid for this management service.";
    }
}
