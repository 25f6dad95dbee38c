// Stand-in for the SQL Safe management service: the log shipping policy wizard's operations (IPolicyService: read, save,
// edit, the backups a secondary database can be initialized from; IFileSystemService: the folders of a network path).
package managementservice;

import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.EDIT_LOG_SHIPPING_POLICY;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_BACKUPS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_BACKUPS_FROM_FILE_SYSTEM;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_BACKUPS_FROM_REPOSITORY;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_LOG_SHIPPING_POLICY;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_REMOTE_DIRECTORY_LIST;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.SAVE_LOG_SHIPPING_POLICY;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixleria.sqlsafe.service.rest.EncryptionHelper;

import managementservice.ManagementServiceServlet.Failure;
import managementservice.ManagementServiceServlet.Handler;

/**
 * A log shipping policy is kept in the state's "policies" as the policies list shows it (PolicyType 2, DatabaseIds:
 * the primary first, then the secondaries; DatabaseId: the primary) together with the fields of the console's
 * LogShippingPolicyModel (Schedule, BackupOptions, PolicyLocation, SecoundaryDatabases, ...). A seed policy that lacks
 * them is read with default settings. A database is the primary or a secondary of one log shipping policy at most.
 * A backup's Index is its position in the state's backup files.
 */
class LogShippingHandlers {
    private static final String NO_GUID = "00000000-0000-0000-0000-000000000000";
    /** TimeMeasurement ids. */
    private static final int MINUTE = 0;
    private static final int DAY = 2;
    /** SecondaryDatabase RecoveryMode: standby. */
    private static final int STANDBY = 2;
    /** Fields of a stored policy that only the list uses; the rest belong to the model. */
    private static final Set<String> LIST_FIELDS = Set.of("PolicyId", "PolicyName", "PolicyType", "LastStatus", "DatabasesCovered",
            "InstancesCovered", "LastOperation", "LastOperationFailure", "JobExist", "Enabled", "DatabaseIds", "PolicyGuid");

    static void register(Map<String, Handler> handlers) {
        handlers.put(GET_LOG_SHIPPING_POLICY.getMethodName(), request -> model(PolicyHandlers.policy(request.longParam("id"))));
        handlers.put(SAVE_LOG_SHIPPING_POLICY.getMethodName(), LogShippingHandlers::save);
        handlers.put(EDIT_LOG_SHIPPING_POLICY.getMethodName(), LogShippingHandlers::edit);
        handlers.put(GET_BACKUPS_FROM_REPOSITORY.getMethodName(), request -> backups(repository(request.longParam("databaseId")), null));
        handlers.put(GET_BACKUPS_FROM_FILE_SYSTEM.getMethodName(), request -> fileSystem(request.body));
        handlers.put(GET_BACKUPS.getMethodName(), LogShippingHandlers::getBackups);
        handlers.put(GET_REMOTE_DIRECTORY_LIST.getMethodName(), request -> remoteFolders(request.param("path")));
    }

    /** The LogShippingPolicyModel of a stored log shipping policy. */
    private static ObjectNode model(ObjectNode policy) {
        PolicyHandlers.checkType(policy, PolicyHandlers.LOG_SHIPPING, "log shipping");
        List<ObjectNode> databases = PolicyHandlers.databases(policy);
        if (databases.isEmpty()) {
            throw new Failure(400, "The policy has no primary database.");
        }
        ObjectNode primary = databases.get(0);
        ObjectNode model = State.MAPPER.createObjectNode();
        model.put("Description", "");
        model.put("AutoCreateBackupJobs", policy.path("JobExist").asBoolean(true) ? 0 : 1);
        model.set("BackupGracePeriod", period(MINUTE, 15));
        model.set("RestoreGracePeriod", period(MINUTE, 45));
        model.put("ServerId", primary.path("InstanceId").asInt());
        model.put("DatabaseId", primary.path("DatabaseId").asInt());
        model.put("DatabaseName", primary.path("DatabaseName").asText());
        model.set("Schedule", schedule());
        ObjectNode options = model.putObject("BackupOptions");
        options.put("CompressionType", 102);
        options.put("Encryption", 0);
        options.put("ThreadCount", 0);
        model.set("PolicyLocation", location(primary));
        ArrayNode secondaries = model.putArray("SecoundaryDatabases");
        for (ObjectNode database : databases.subList(1, databases.size())) {
            secondaries.add(secondary(database));
        }
        ObjectNode notifications = model.putObject("Notifications");
        notifications.put("Frequency", 1);
        notifications.putArray("StatusCodes");
        notifications.putArray("Emails");
        policy.fields().forEachRemaining(field -> {
            if (!LIST_FIELDS.contains(field.getKey())) {
                model.set(field.getKey(), field.getValue().deepCopy());
            }
        });
        model.put("Id", policy.path("PolicyId").asLong());
        model.put("Name", policy.path("PolicyName").asText());
        model.put("PolicyGuid", policy.path("PolicyGuid").asText());
        model.put("Enabled", policy.path("Enabled").asBoolean());
        return model;
    }

    private static ObjectNode period(int timeFrame, int value) {
        return State.MAPPER.createObjectNode().put("TimeFrame", timeFrame).put("Value", value);
    }

    /** Every day, every 15 minutes all day long, from today on. */
    private static ObjectNode schedule() {
        return PolicyHandlers.dailySchedule(false, 15, 0, 0);
    }

    /** The default location: a folder of the backup share named after the primary; files removed after 3 days. */
    private static ObjectNode location(ObjectNode primary) {
        ObjectNode location = State.MAPPER.createObjectNode();
        location.put("Type", 0);
        location.put("NetworkPath", "\\\\BACKUPSRV01\\SQLBackups\\LogShipping\\" + primary.path("DatabaseName").asText());
        location.putArray("Files");
        location.put("EnableMirroring", false);
        location.put("Mirror1", "");
        location.put("Mirror2", "");
        location.put("RemoveOldFilesEnabled", true);
        location.set("RemoveOldFiles", period(DAY, 3));
        location.put("RemoveOldMirrorEnabled", false);
        location.set("RemoveOldMirror", period(DAY, 3));
        // the share is written with a Windows account (UseBackupAgentAccount true); the service answers its password encrypted
        location.put("UseBackupAgentAccount", true);
        location.put("UserName", "CORP\\sqlsafe-ls");
        try {
            location.put("Password", EncryptionHelper.quickEncrypt("LogShipping#1"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        location.put("EnableResilience", false);
        return location;
    }

    /** A secondary database restored in standby every 15 minutes from the policy's location. */
    private static ObjectNode secondary(ObjectNode database) {
        ObjectNode secondary = State.MAPPER.createObjectNode();
        secondary.put("ServerId", database.path("InstanceId").asLong());
        secondary.put("InstanceName", database.path("InstanceName").asText());
        secondary.put("DatabaseId", database.path("DatabaseId").asInt());
        secondary.put("DatabaseName", database.path("DatabaseName").asText());
        secondary.put("JobGuid", UUID.nameUUIDFromBytes(("restore" + database.path("DatabaseId").asLong()).getBytes()).toString());
        secondary.put("RecoveryMode", STANDBY);
        secondary.put("DisconnectUsers", true);
        secondary.set("DelayRestores", period(MINUTE, 0));
        secondary.set("Schedule", schedule());
        secondary.put("SameLocationAsBackup", true);
        secondary.put("UseBackupAgentAccount", false);
        secondary.put("InitializeDatabase", 1);
        secondary.put("InitializeDatabaseCopyOnly", true);
        return secondary;
    }

    /** Body: a new LogShippingPolicyModel. Stores it as a new policy and answers the GUID of its task list. */
    private static Object save(Request request) {
        ObjectNode policy = PolicyHandlers.newPolicy(PolicyHandlers.LOG_SHIPPING, true);
        store(policy, request.body, -1);
        State.get().policies.add(policy);
        return tasks(policy, "Create", databaseIds(policy));
    }

    /** Body: the edited LogShippingPolicyModel (Id = PolicyId). Replaces the policy's settings; answers the task list's GUID. */
    private static Object edit(Request request) {
        ObjectNode policy = PolicyHandlers.policy(request.body.path("Id").asLong());
        PolicyHandlers.checkType(policy, PolicyHandlers.LOG_SHIPPING, "log shipping");
        Set<Long> before = databaseIds(policy);
        store(policy, request.body, policy.path("PolicyId").asLong());
        Set<Long> added = databaseIds(policy);
        added.removeAll(before);
        return tasks(policy, "Update", added);
    }

    /** Checks the model (name, primary and secondaries free) and copies it into the stored policy. */
    private static void store(ObjectNode policy, JsonNode model, long keepId) {
        String name = model.path("Name").asText("").trim();
        PolicyHandlers.checkName(name, keepId);
        ObjectNode primary = database(model.path("DatabaseId").asLong(), model.path("ServerId").asLong(), model.path("DatabaseName").asText());
        checkFree(primary, keepId);
        if (!model.path("SecoundaryDatabases").isArray() || model.path("SecoundaryDatabases").isEmpty()) {
            throw new Failure(400, "The policy has no secondary database.");
        }
        ArrayNode ids = State.MAPPER.createArrayNode().add(primary.path("DatabaseId").asLong());
        ArrayNode secondaries = State.MAPPER.createArrayNode();
        for (JsonNode given : model.path("SecoundaryDatabases")) {
            ObjectNode secondary = (ObjectNode) given.deepCopy();
            ObjectNode database = database(secondary.path("DatabaseId").asLong(), secondary.path("ServerId").asLong(),
                    secondary.path("DatabaseName").asText());
            for (JsonNode id : ids) {
                if (id.asLong() == database.path("DatabaseId").asLong()) {
                    throw new Failure(400, "The database " + database.path("DatabaseName").asText() + " on "
                            + database.path("InstanceName").asText() + " is already in this policy.");
                }
            }
            checkFree(database, keepId);
            ids.add(database.path("DatabaseId").asLong());
            secondary.put("DatabaseId", database.path("DatabaseId").asInt());
            secondary.put("InstanceName", database.path("InstanceName").asText());
            if (NO_GUID.equals(secondary.path("JobGuid").asText(NO_GUID))) {
                secondary.put("JobGuid", UUID.randomUUID().toString());
            }
            secondaries.add(secondary);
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
        policy.put("PolicyName", name);
        policy.put("ServerId", primary.path("InstanceId").asInt());
        policy.put("DatabaseId", primary.path("DatabaseId").asInt());
        policy.put("DatabaseName", primary.path("DatabaseName").asText());
        policy.set("SecoundaryDatabases", secondaries);
        policy.set("DatabaseIds", ids);
        policy.put("JobExist", model.path("AutoCreateBackupJobs").asInt() == 0);
    }

    /** The database of an id, else of an instance id and a name; refused when the state has none. */
    private static ObjectNode database(long databaseId, long instanceId, String name) {
        for (ObjectNode database : State.get().databases) {
            if (databaseId > 0 ? database.path("DatabaseId").asLong() == databaseId
                    : database.path("InstanceId").asLong() == instanceId && database.path("DatabaseName").asText().equalsIgnoreCase(name)) {
                return database;
            }
        }
        throw new Failure(404, "Unknown database " + (databaseId > 0 ? String.valueOf(databaseId) : name));
    }

    /** Refuses a database that another log shipping policy than keepId already ships from or to. */
    private static void checkFree(ObjectNode database, long keepId) {
        long databaseId = database.path("DatabaseId").asLong();
        for (ObjectNode other : State.get().policies) {
            if (other.path("PolicyType").asInt() != PolicyHandlers.LOG_SHIPPING || other.path("PolicyId").asLong() == keepId) {
                continue;
            }
            for (JsonNode id : other.path("DatabaseIds")) {
                if (id.asLong() == databaseId) {
                    throw new Failure(400, "The database " + database.path("DatabaseName").asText() + " on " + database.path("InstanceName").asText()
                            + " is already used by the log shipping policy " + other.path("PolicyName").asText() + ".");
                }
            }
        }
    }

    private static Set<Long> databaseIds(ObjectNode policy) {
        Set<Long> ids = new LinkedHashSet<>();
        policy.path("DatabaseIds").forEach(id -> ids.add(id.asLong()));
        return ids;
    }

    /** Records the save's tasks: the policy in the repository, the backup job on the primary, a restore job (and its initialization) on each secondary. */
    private static String tasks(ObjectNode policy, String verb, Set<Long> initialized) {
        String name = policy.path("PolicyName").asText();
        List<PolicyHandlers.Task> tasks = new ArrayList<>();
        tasks.add(PolicyHandlers.task(verb + " the log shipping policy " + name + " in the repository", 0));
        List<ObjectNode> databases = PolicyHandlers.databases(policy);
        for (int i = 0; i < databases.size(); i++) {
            ObjectNode database = databases.get(i);
            String on = database.path("DatabaseName").asText() + " on " + database.path("InstanceName").asText();
            long instanceId = database.path("InstanceId").asLong();
            if (i == 0) {
                tasks.add(PolicyHandlers.task(verb + " the log backup job of " + name + " for " + on, instanceId));
            } else {
                if (initialized.contains(database.path("DatabaseId").asLong())) {
                    tasks.add(PolicyHandlers.task("Initialize the secondary database " + on, instanceId));
                }
                tasks.add(PolicyHandlers.task(verb + " the log restore job of " + name + " for " + on, instanceId));
            }
        }
        return PolicyHandlers.recordTasks(tasks);
    }

    /** The indexes of the database's backup files. */
    private static Set<Integer> repository(long databaseId) {
        Set<Integer> indexes = new TreeSet<>();
        List<ObjectNode> files = State.get().backupFiles;
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).path("DatabaseId").asLong() == databaseId) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    /** Body: BackupsFromFileSystemRequest {BackupLocations, DatabaseName}: the backups of the database in those files. */
    private static Object fileSystem(JsonNode request) {
        List<String> missing = new ArrayList<>();
        Set<Integer> indexes = files(request, missing);
        return backups(indexes, missing.isEmpty() ? null : "These files hold no backup of " + request.path("DatabaseName").asText() + ": "
                + String.join(", ", missing));
    }

    private static Set<Integer> files(JsonNode request, List<String> missing) {
        Set<Integer> indexes = new TreeSet<>();
        List<ObjectNode> files = State.get().backupFiles;
        String databaseName = request.path("DatabaseName").asText();
        for (JsonNode location : request.path("BackupLocations")) {
            boolean found = false;
            for (int i = 0; i < files.size(); i++) {
                for (JsonNode file : files.get(i).path("FileNames")) {
                    if (file.asText().equalsIgnoreCase(location.asText())
                            && files.get(i).path("DatabaseName").asText().equalsIgnoreCase(databaseName)) {
                        indexes.add(i);
                        found = true;
                    }
                }
            }
            if (!found) {
                missing.add(location.asText());
            }
        }
        return indexes;
    }

    /**
     * Body: BackupsRequest {DatabaseId, SelectedIndexes, FileSystemBackupsRequest}: the backups already chosen, those
     * of the files named and, with a DatabaseId, those of the database that the repository knows.
     */
    private static Object getBackups(Request request) {
        Set<Integer> indexes = new TreeSet<>();
        request.body.path("SelectedIndexes").forEach(index -> indexes.add(index.asInt()));
        List<String> missing = new ArrayList<>();
        indexes.addAll(files(request.body.path("FileSystemBackupsRequest"), missing));
        long databaseId = request.body.path("DatabaseId").asLong();
        if (databaseId > 0) {
            indexes.addAll(repository(databaseId));
        }
        return backups(indexes, missing.isEmpty() ? null : "These files hold no backup of "
                + request.body.path("FileSystemBackupsRequest").path("DatabaseName").asText() + ": " + String.join(", ", missing));
    }

    /** BackupsFromRepository of the backup files at those indexes. */
    private static ObjectNode backups(Set<Integer> indexes, String errorMessage) {
        ObjectNode result = State.MAPPER.createObjectNode();
        ArrayNode backups = result.putArray("Backups");
        List<ObjectNode> files = State.get().backupFiles;
        for (int index : indexes) {
            if (index < 0 || index >= files.size()) {
                continue;
            }
            ObjectNode file = files.get(index);
            ObjectNode backup = backups.addObject();
            backup.put("BackupType", file.path("BackupType").asInt());
            backup.set("StartDatetime", file.path("StartDatetime"));
            backup.put("EncryptionType", file.path("EncryptionType").asInt());
            ArrayNode names = backup.putArray("Files");
            file.path("FileNames").forEach(name -> names.addObject().put("FileName", name.asText()));
            backup.put("Index", index);
        }
        if (errorMessage == null) {
            result.putNull("ErrorMessage");
        } else {
            result.put("ErrorMessage", errorMessage);
        }
        return result;
    }

    /**
     * ?path=: the folders under a network path. The network's folders are those of the backup files and of the
     * policies' locations; a path is found when it is one of them, leads to one, or lies in a share that holds one.
     */
    private static Object remoteFolders(String path) {
        String wanted = path == null ? "" : path.trim().replaceAll("\\\\+$", "");
        if (!wanted.matches("\\\\\\\\[^\\\\]+\\\\[^\\\\]+(\\\\[^\\\\]+)*")) {
            throw new Failure(404, "The network path was not found: " + path);
        }
        Set<String> folders = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (ObjectNode file : State.get().backupFiles) {
            file.path("FileNames").forEach(name -> addFolders(folders, name.asText().substring(0, Math.max(0, name.asText().lastIndexOf('\\')))));
        }
        for (ObjectNode policy : State.get().policies) {
            addFolders(folders, policy.path("PolicyLocation").path("NetworkPath").asText(""));
        }
        String[] parts = wanted.substring(2).split("\\\\");
        String share = "\\\\" + parts[0] + "\\" + parts[1];
        if (!folders.contains(share)) {
            throw new Failure(404, "The network path was not found: " + path);
        }
        ArrayNode children = State.MAPPER.createArrayNode();
        for (String folder : folders) {
            if (folder.regionMatches(true, 0, wanted + "\\", 0, wanted.length() + 1) && folder.indexOf('\\', wanted.length() + 1) < 0) {
                ObjectNode node = children.addObject();
                node.put("Name", folder.substring(wanted.length() + 1));
                node.put("Path", folder);
                node.put("IsFolder", true);
                node.putArray("Childs");
            }
        }
        return children;
    }

    /** Adds a UNC folder and the folders above it down to its share. */
    private static void addFolders(Set<String> folders, String folder) {
        String path = folder.replaceAll("\\\\+$", "");
        while (path.matches("\\\\\\\\[^\\\\]+\\\\[^\\\\]+(\\\\[^\\\\]+)*")) {
            folders.add(path);
            path = path.substring(0, path.lastIndexOf('\\'));
        }
    }
}
