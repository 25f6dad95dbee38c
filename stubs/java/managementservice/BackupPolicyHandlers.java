// Stand-in for the SQL Safe management service: the backup policy wizard's operations (IPolicyService: read, default,
// save, edit, name check; IInstanceService: edition and SQL Server Agent state; file access checks; policy locations).
package managementservice;

import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.EDIT_BACKUP_POLICY;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_BACKUP_POLICY;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_BACKUP_POLICY_LOCATIONS_FOR_DATABASE;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_DEFAULT_BACKUP_POLICY;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_INSTANCE_EDITION;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_SQL_AGENT_STATE;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.SAVE_BACKUP_POLICY;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.START_AGENT;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.TEST_ACCESS_TO_DIRECTORY;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.TEST_ACCESS_TO_FILES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.VALIDATE_POLICY_NAME;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import managementservice.ManagementServiceServlet.Failure;
import managementservice.ManagementServiceServlet.Handler;

/**
 * A backup policy is kept in the state's "policies" as the policies list shows it (PolicyId, PolicyName, PolicyType 1,
 * Enabled, LastStatus, JobExist, DatabaseIds) together with the fields of the console's BackupPolicyModel
 * (ActionType, SelecedInstances, FullBackupOptions, DiffBackupOptions, LogBackupOptions, Notifications, ...).
 * Options whose Enabled is false are not used. A policy of the seed data that lacks model fields is read with the
 * default ones, its members made from its DatabaseIds.
 * A location's Password and its S3 SecretKey arrive encrypted, as the console writes them, and are kept and answered so.
 * GET_BACKUP_POLICY is registered after PolicyHandlers' and replaces it with this fuller answer.
 */
class BackupPolicyHandlers {
    /** ActionType: the jobs run by the SQL Server Agent, by the SQL Safe Backup Agent, or none (monitor only). */
    static final int MONITOR_ONLY = 2;
    /** DatabaseSelectionMode. */
    private static final int ALL_DATABASES = 1;
    private static final int ALL_USER_DATABASES = 2;
    private static final int ALL_SYSTEM_DATABASES = 3;
    private static final int SPECIFIC_DATABASES = 4;
    /** FileStatus results. */
    private static final int ACCESS_OK = 0;
    private static final int ACCESS_UNAUTHORIZED = 3;
    private static final int ACCESS_INVALID_DIRECTORY = 5;
    private static final String DEFAULT_FOLDER = "\\\\BACKUPSRV01\\SQLBackups\\";
    private static final String DEFAULT_FILE = "%instance%_%database%_%backuptype%_%timestamp%.safe";
    private static final String[] OPTIONS = { "FullBackupOptions", "DiffBackupOptions", "LogBackupOptions" };
    /** Fields of a stored policy that only the list uses; the rest belong to the model. */
    private static final Set<String> LIST_FIELDS = Set.of("PolicyId", "PolicyName", "PolicyType", "LastStatus", "DatabasesCovered",
            "InstancesCovered", "LastOperation", "LastOperationFailure", "JobExist", "Enabled", "DatabaseIds", "PolicyGuid");

    static void register(Map<String, Handler> handlers) {
        handlers.put(GET_BACKUP_POLICY.getMethodName(), request -> model(PolicyHandlers.policy(request.longParam("id"))));
        handlers.put(GET_DEFAULT_BACKUP_POLICY.getMethodName(), request -> defaultModel());
        handlers.put(SAVE_BACKUP_POLICY.getMethodName(), BackupPolicyHandlers::save);
        handlers.put(EDIT_BACKUP_POLICY.getMethodName(), BackupPolicyHandlers::edit);
        handlers.put(VALIDATE_POLICY_NAME.getMethodName(), BackupPolicyHandlers::validateName);
        handlers.put(GET_INSTANCE_EDITION.getMethodName(), request -> instanceValues(request, "Edition"));
        handlers.put(GET_SQL_AGENT_STATE.getMethodName(), request -> instanceValues(request, "SqlAgentState"));
        handlers.put(START_AGENT.getMethodName(), BackupPolicyHandlers::startAgent);
        handlers.put(TEST_ACCESS_TO_FILES.getMethodName(), BackupPolicyHandlers::testAccess);
        handlers.put(TEST_ACCESS_TO_DIRECTORY.getMethodName(), BackupPolicyHandlers::testAccess);
        handlers.put(GET_BACKUP_POLICY_LOCATIONS_FOR_DATABASE.getMethodName(), BackupPolicyHandlers::locationsForDatabase);
    }

    /** The BackupPolicyModel of a stored backup policy. */
    static ObjectNode model(ObjectNode policy) {
        PolicyHandlers.checkType(policy, PolicyHandlers.BACKUP, "backup");
        ObjectNode model = defaultModel();
        model.remove("FullBackupOptions");
        policy.fields().forEachRemaining(field -> {
            if (!LIST_FIELDS.contains(field.getKey())) {
                model.set(field.getKey(), field.getValue().deepCopy());
            }
        });
        model.put("Id", policy.path("PolicyId").asLong());
        model.put("Name", policy.path("PolicyName").asText());
        model.put("PolicyGuid", policy.path("PolicyGuid").asText());
        model.put("Enabled", policy.path("Enabled").asBoolean());
        if (!policy.has("ActionType")) {
            model.put("ActionType", policy.path("JobExist").asBoolean(true) ? 1 : MONITOR_ONLY);
        }
        for (int type = 0; type < OPTIONS.length; type++) {
            JsonNode options = model.path(OPTIONS[type]);
            if (!options.isObject() || !options.path("Enabled").asBoolean()) {
                model.putNull(OPTIONS[type]);
            } else {
                ObjectNode filled = defaultOptions(type);
                options.fields().forEachRemaining(field -> filled.set(field.getKey(), field.getValue()));
                model.set(OPTIONS[type], filled);
            }
        }
        if (!policy.path("SelecedInstances").isArray()) {
            model.set("SelecedInstances", members(policy));
        }
        return model;
    }

    /** A new policy: SQL Safe backup agent, full backups to the default location, the other options unused. */
    private static ObjectNode defaultModel() {
        ObjectNode model = State.MAPPER.createObjectNode();
        model.put("PolicyGuid", "00000000-0000-0000-0000-000000000000");
        model.put("Id", 0);
        model.put("Name", "");
        model.put("Description", "");
        model.put("ActionType", 1);
        model.put("ConvertToMonitorOnlyDeleteJobs", false);
        model.putArray("SelecedInstances");
        model.put("WildCard", "");
        model.put("IsWildCardIncluded", true);
        model.set("FullBackupOptions", defaultOptions(0));
        model.putNull("DiffBackupOptions");
        model.putNull("LogBackupOptions");
        model.put("Enabled", true);
        ObjectNode notifications = model.putObject("Notifications");
        notifications.put("Frequency", 2);
        notifications.putArray("StatusCodes");
        notifications.putArray("Emails");
        model.put("DefaultBackupFilenameTemplate", DEFAULT_FILE);
        model.put("DefaultBackupLocation", DEFAULT_FOLDER);
        model.put("BackupFileType", 0);
        return model;
    }

    /** Options of a backup type (0 full, 1 differential, 2 log) with the default location and schedule. */
    private static ObjectNode defaultOptions(int backupType) {
        ObjectNode options = State.MAPPER.createObjectNode();
        options.put("BackupType", backupType);
        options.put("CompressionType", 102);
        options.put("Encryption", 0);
        options.put("VerifyBackup", false);
        options.put("CrossBladeEnabled", backupType != 2);
        options.put("ReportTLogSuccess", false);
        options.put("IncludeDatabaseLogins", false);
        options.put("ThreadCount", 0);
        options.put("TruncateTransactionLog", backupType == 2);
        options.put("GenerateChecksums", false);
        options.put("CopyOnlyBackup", false);
        options.put("IgnoreChecksumErrors", false);
        options.put("ReadWriteFileGroups", false);
        options.put("Enabled", true);
        options.set("Location", defaultLocation());
        options.set("Schedule", defaultSchedule(backupType));
        return options;
    }

    private static ObjectNode defaultLocation() {
        ObjectNode location = State.MAPPER.createObjectNode();
        location.put("Type", 0);
        location.put("NetworkPath", "");
        location.putArray("Files").add(DEFAULT_FOLDER + DEFAULT_FILE);
        location.put("OverwriteIfExist", false);
        location.put("AddUtcDateEnabled", false);
        location.put("EnableMirroring", false);
        location.put("Mirror1", "");
        location.put("Mirror2", "");
        location.put("RemoveOldFilesEnabled", false);
        location.set("RemoveOldFiles", gracePeriod());
        location.put("RemoveOldMirrorEnabled", false);
        location.set("RemoveOldMirror", gracePeriod());
        location.put("UseBackupAgentAccount", false);
        location.put("UserName", "");
        location.putNull("Password");
        location.put("EnableResilience", false);
        ObjectNode resiliency = location.putObject("AutoResiliencySettings");
        resiliency.put("RetryInterval", 10);
        resiliency.put("RetrySeconds", 300);
        resiliency.put("TotalRetrySeconds", 3600);
        ObjectNode tivoli = location.putObject("TivoliSettings");
        tivoli.put("ConfigurationFile", "");
        tivoli.put("HightLevel", "");
        tivoli.put("LowLevel", "");
        tivoli.put("ManagementClass", "");
        tivoli.set("RemoveOldFiles", gracePeriod());
        // two stripes to start a TSM striped location from
        tivoli.putArray("TsmFiles").add("%instance%_%database%_%backuptype%_%timestamp%_1.safe")
                .add("%instance%_%database%_%backuptype%_%timestamp%_2.safe");
        ObjectNode cloud = location.putObject("CloudConfig");
        cloud.put("AccessKey", "");
        cloud.putNull("SecretKey");
        cloud.put("Region", "");
        cloud.put("BucketName", "");
        cloud.put("SubFolder", "");
        cloud.put("FileSize", 5000000);
        cloud.put("StorageClass", "");
        ObjectNode azure = location.putObject("AzureConfig");
        azure.put("ContainerName", "");
        azure.put("StorageAccount", "");
        azure.put("SubFolder", "");
        azure.putNull("AccessKey");
        azure.put("FileName", "");
        return location;
    }

    private static ObjectNode gracePeriod() {
        ObjectNode period = State.MAPPER.createObjectNode();
        period.put("TimeFrame", 3);
        period.put("Value", 1);
        return period;
    }

    /** Full backups once a day at midnight, differential ones at noon, log backups every hour; from today on. */
    private static ObjectNode defaultSchedule(int backupType) {
        return PolicyHandlers.dailySchedule(backupType != 2, 1, 1, backupType == 1 ? 12 * 3600000L : 0);
    }

    /** The members of a policy that has only DatabaseIds: per instance, its databases with those covered included. */
    private static ArrayNode members(ObjectNode policy) {
        Map<Long, ArrayNode> byInstance = new LinkedHashMap<>();
        Set<Long> covered = new LinkedHashSet<>();
        policy.path("DatabaseIds").forEach(id -> covered.add(id.asLong()));
        for (ObjectNode database : PolicyHandlers.databases(policy)) {
            byInstance.putIfAbsent(database.path("InstanceId").asLong(), null);
        }
        ArrayNode members = State.MAPPER.createArrayNode();
        for (long instanceId : byInstance.keySet()) {
            ObjectNode instance = State.find(State.get().instances, "InstanceId", instanceId);
            ObjectNode member = members.addObject();
            member.put("InstanceId", instanceId);
            member.put("InstanceName", instance.path("InstanceName").asText());
            member.put("SQLServerVersion", instance.path("SQLServerVersion").asText());
            ObjectNode agent = State.find(State.get().agents, "ServerId", instance.path("ServerId").asLong());
            member.put("BackupAgentCurrentVersion", agent == null ? "" : agent.path("Version").asText());
            member.put("DatabaseSelectionMode", SPECIFIC_DATABASES);
            ArrayNode databases = member.putArray("SelectedDatabases");
            for (ObjectNode database : State.get().databases) {
                if (database.path("InstanceId").asLong() == instanceId) {
                    ObjectNode copy = database.deepCopy();
                    copy.put("IsIncluded", covered.contains(database.path("DatabaseId").asLong()));
                    databases.add(copy);
                }
            }
        }
        return members;
    }

    /** The DatabaseIds a model's members cover, by their selection mode; the databases marked not included are left out. */
    private static ArrayNode coveredDatabaseIds(JsonNode model) {
        ArrayNode ids = State.MAPPER.createArrayNode();
        for (JsonNode member : model.path("SelecedInstances")) {
            int mode = member.path("DatabaseSelectionMode").asInt();
            long instanceId = member.path("InstanceId").asLong();
            Set<Long> included = new LinkedHashSet<>();
            Set<Long> excluded = new LinkedHashSet<>();
            for (JsonNode database : member.path("SelectedDatabases")) {
                (database.path("IsIncluded").asBoolean() ? included : excluded).add(database.path("DatabaseId").asLong());
            }
            for (ObjectNode database : State.get().databases) {
                long id = database.path("DatabaseId").asLong();
                boolean system = database.path("SysDb").asBoolean();
                boolean covered = mode == SPECIFIC_DATABASES ? included.contains(id)
                        : (mode == ALL_DATABASES || mode == ALL_USER_DATABASES && !system || mode == ALL_SYSTEM_DATABASES && system)
                        && !excluded.contains(id);
                if (database.path("InstanceId").asLong() == instanceId && covered) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /** Body: a new BackupPolicyModel. Stores it as a new policy and answers the GUID of its task list. */
    private static Object save(Request request) {
        ObjectNode policy = PolicyHandlers.newPolicy(PolicyHandlers.BACKUP, true);
        store(policy, request.body, false);
        State.get().policies.add(policy);
        return tasks(policy, "Create");
    }

    /** Body: the edited BackupPolicyModel (Id = PolicyId). Replaces the policy's settings; answers the task list's GUID. */
    private static Object edit(Request request) {
        ObjectNode policy = PolicyHandlers.policy(request.body.path("Id").asLong());
        PolicyHandlers.checkType(policy, PolicyHandlers.BACKUP, "backup");
        store(policy, request.body, true);
        return tasks(policy, "Update");
    }

    /** Checks the model and copies its name, members and settings into the stored policy. */
    private static void store(ObjectNode policy, JsonNode model, boolean edit) {
        String name = model.path("Name").asText("").trim();
        PolicyHandlers.checkName(name, edit ? policy.path("PolicyId").asLong() : -1);
        ArrayNode databaseIds = coveredDatabaseIds(model);
        if (databaseIds.isEmpty()) {
            throw new Failure(400, "The policy covers no database.");
        }
        for (Iterator<String> names = policy.fieldNames(); names.hasNext(); ) {
            if (!LIST_FIELDS.contains(names.next())) {
                names.remove();
            }
        }
        model.fields().forEachRemaining(field -> {
            if (!LIST_FIELDS.contains(field.getKey()) && !"Id".equals(field.getKey()) && !"Name".equals(field.getKey())
                    && !"UserResponse".equals(field.getKey())) {
                policy.set(field.getKey(), field.getValue().deepCopy());
            }
        });
        boolean monitorOnly = model.path("ActionType").asInt() == MONITOR_ONLY;
        policy.put("PolicyName", name);
        policy.set("DatabaseIds", databaseIds);
        policy.put("JobExist", !monitorOnly || policy.path("JobExist").asBoolean() && !model.path("ConvertToMonitorOnlyDeleteJobs").asBoolean());
    }

    /** Records the save's tasks: the policy in the repository, and the jobs on each member instance unless monitor only. */
    private static String tasks(ObjectNode policy, String verb) {
        String name = policy.path("PolicyName").asText();
        List<PolicyHandlers.Task> tasks = new ArrayList<>();
        tasks.add(PolicyHandlers.task(verb + " the backup policy " + name + " in the repository", 0));
        if (policy.path("ActionType").asInt() != MONITOR_ONLY) {
            Set<Long> instanceIds = new LinkedHashSet<>();
            PolicyHandlers.databases(policy).forEach(database -> instanceIds.add(database.path("InstanceId").asLong()));
            for (long instanceId : instanceIds) {
                ObjectNode instance = State.find(State.get().instances, "InstanceId", instanceId);
                tasks.add(PolicyHandlers.task(verb + " the backup jobs of " + name + " on " + instance.path("InstanceName").asText(), instanceId));
            }
        }
        return PolicyHandlers.recordTasks(tasks);
    }

    /**
     * Body: PolicyNameCheck {policyName, openForEdit}. A name held by a policy is refused, unless the policy being
     * edited is checked (openForEdit) and that is the only policy holding it; an empty name is refused.
     */
    private static Object validateName(Request request) {
        String name = request.body.path("policyName").asText("").trim();
        String refused = PolicyHandlers.nameRefusal(name, -1);
        if (refused != null && !name.isEmpty() && request.body.path("openForEdit").asBoolean()) {
            int holders = 0;
            for (ObjectNode policy : State.get().policies) {
                if (policy.path("PolicyName").asText().equalsIgnoreCase(name)) {
                    holders++;
                }
            }
            refused = holders == 1 ? null : refused;
        }
        ObjectNode result = State.MAPPER.createObjectNode();
        result.put("IsValid", refused == null);
        result.put("Message", refused == null ? "" : refused);
        return result;
    }

    /** Body: instance ids; answers {Key: id, Value: the instance's field} for each one. */
    private static Object instanceValues(Request request, String field) {
        ArrayNode result = State.MAPPER.createArrayNode();
        for (JsonNode id : request.body) {
            ObjectNode instance = State.find(State.get().instances, "InstanceId", id.asLong());
            if (instance == null) {
                throw new Failure(404, "Unknown instance " + id.asLong());
            }
            ObjectNode pair = result.addObject();
            pair.put("Key", String.valueOf(id.asLong()));
            pair.put("Value", instance.path(field).asText("0"));
        }
        return result;
    }

    /** Body: instance ids; starts each reachable instance's SQL Server Agent; Value is empty or why it could not. */
    private static Object startAgent(Request request) {
        ArrayNode result = State.MAPPER.createArrayNode();
        for (JsonNode id : request.body) {
            ObjectNode instance = State.find(State.get().instances, "InstanceId", id.asLong());
            if (instance == null) {
                throw new Failure(404, "Unknown instance " + id.asLong());
            }
            ObjectNode pair = result.addObject();
            pair.put("Key", String.valueOf(id.asLong()));
            if (instance.path("InstanceStatus").asBoolean()) {
                instance.put("SqlAgentState", 1);
                pair.put("Value", "");
            } else {
                pair.put("Value", instance.path("StatusText").asText("The server cannot be reached."));
            }
        }
        return result;
    }

    /**
     * Body: TestAccessToFilesRequest; one result per instance, a status per path: a path must be complete (a drive or
     * a share); a share is reached only with a Windows account (DOMAIN\\user and a password).
     */
    private static Object testAccess(Request request) {
        String user = request.body.path("User").asText("");
        boolean account = user.matches("[^\\\\]+\\\\[^\\\\]+") && !request.body.path("Password").asText("").isEmpty();
        ArrayNode result = State.MAPPER.createArrayNode();
        JsonNode instanceIds = request.body.path("InstanceIdList");
        for (int i = 0; i < Math.max(1, instanceIds.size()); i++) {
            ArrayNode statuses = result.addObject().putArray("FileStatusList");
            for (JsonNode path : request.body.path("FilePathList")) {
                String file = path.asText();
                int status = !file.matches("^([A-Za-z]:|\\\\\\\\[^\\\\]+)(\\\\[^\\\\]+)*\\\\?$") ? ACCESS_INVALID_DIRECTORY
                        : file.startsWith("\\\\") && !account ? ACCESS_UNAUTHORIZED : ACCESS_OK;
                ObjectNode fileStatus = statuses.addObject();
                fileStatus.put("Path", file);
                fileStatus.put("Result", status);
            }
        }
        return result;
    }

    /** ?instanceId=&databaseId=: the backup policies covering the database, with where their full (else log) backups go. */
    private static Object locationsForDatabase(Request request) {
        long databaseId = request.longParam("databaseId");
        ArrayNode result = State.MAPPER.createArrayNode();
        for (ObjectNode stored : State.get().policies) {
            if (stored.path("PolicyType").asInt() != PolicyHandlers.BACKUP) {
                continue;
            }
            boolean covers = false;
            for (JsonNode id : stored.path("DatabaseIds")) {
                covers |= id.asLong() == databaseId;
            }
            if (!covers) {
                continue;
            }
            ObjectNode model = model(stored);
            JsonNode options = model.path("FullBackupOptions").isObject() ? model.path("FullBackupOptions")
                    : model.path("DiffBackupOptions").isObject() ? model.path("DiffBackupOptions") : model.path("LogBackupOptions");
            JsonNode files = options.path("Location").path("Files");
            ObjectNode location = result.addObject();
            location.put("PolicyGuid", stored.path("PolicyGuid").asText());
            location.put("PolicyName", stored.path("PolicyName").asText());
            location.put("DisplayLocation", files.path(0).asText());
            location.put("Location", files.path(0).asText());
            ArrayNode stripes = location.putArray("LocationStripes");
            for (int i = 1; i < files.size(); i++) {
                stripes.add(files.get(i).asText());
            }
            location.put("LocationType", options.path("Location").path("Type").asInt());
            location.put("EncryptionType", options.path("Encryption").asInt());
            location.put("ImageKey", "");
            location.put("Schedule", "");
            location.put("BackupFileType", model.path("BackupFileType").asInt());
        }
        return result;
    }
}
