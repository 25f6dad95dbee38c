// Stand-in for the SQL Safe management service: the restore policy wizard's operations (IPolicyService: read, save, edit
// a restore policy).
package managementservice;

import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.EDIT_RESTORE_POLICY;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_RESTORE_POLICY;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.SAVE_RESTORE_POLICY;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import managementservice.ManagementServiceServlet.Failure;
import managementservice.ManagementServiceServlet.Handler;

/**
 * A restore policy is kept in the state's "policies" as the policies list shows it (PolicyId, PolicyName, PolicyType 3,
 * Enabled, LastStatus, JobExist, DatabaseIds = the target database, SourceDatabaseId, SourcePolicyGuid) together with
 * the fields of the console's RestorePolicyModel (Source, Target, RestoreSchedule, Notifications, ...). A policy of the
 * seed data that lacks them is read with defaults made from its source and target databases.
 * A save refuses an empty or taken name, a source that is not backed up by the backup policy named, another account
 * without a user name, and a target that is the source database itself. A target database that the target instance
 * lacks is added to it, as the first restore creates it.
 */
class RestorePolicyHandlers {
    /** AutoCreateBackupJobs: the restores run as SQL Server Agent jobs. */
    private static final int SERVER_AGENT = 0;
    /** Fields of a stored policy that only the list uses; the rest belong to the model. */
    private static final Set<String> LIST_FIELDS = Set.of("PolicyId", "PolicyName", "PolicyType", "LastStatus", "DatabasesCovered",
            "InstancesCovered", "LastOperation", "LastOperationFailure", "JobExist", "Enabled", "DatabaseIds", "PolicyGuid",
            "SourceDatabaseId", "SourcePolicyGuid");

    static void register(Map<String, Handler> handlers) {
        handlers.put(GET_RESTORE_POLICY.getMethodName(), request -> model(PolicyHandlers.policy(request.longParam("id"))));
        handlers.put(SAVE_RESTORE_POLICY.getMethodName(), RestorePolicyHandlers::save);
        handlers.put(EDIT_RESTORE_POLICY.getMethodName(), RestorePolicyHandlers::edit);
    }

    /** The RestorePolicyModel of a stored restore policy. */
    private static ObjectNode model(ObjectNode policy) {
        PolicyHandlers.checkType(policy, PolicyHandlers.RESTORE, "restore");
        ObjectNode model = State.MAPPER.createObjectNode();
        if (!policy.has("Source")) {
            defaults(policy, model);
        }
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

    /** The model fields of a seed policy: its source and target databases, restored once a day at midnight. */
    private static void defaults(ObjectNode policy, ObjectNode model) {
        ObjectNode sourceDb = State.find(State.get().databases, "DatabaseId", policy.path("SourceDatabaseId").asLong());
        ObjectNode targetDb = State.find(State.get().databases, "DatabaseId", policy.path("DatabaseIds").path(0).asLong());
        model.put("Description", "");
        model.put("ActionType", 0);
        model.put("AutoCreateBackupJobs", policy.path("JobExist").asBoolean(true) ? SERVER_AGENT : 1);
        model.put("JobGuid", "00000000-0000-0000-0000-000000000000");
        model.put("BackupFileType", 0);
        ObjectNode source = model.putObject("Source");
        if (sourceDb != null) {
            source.put("InstanceId", sourceDb.path("InstanceId").asLong());
            source.put("InstanceName", sourceDb.path("InstanceName").asText());
            source.put("DatabaseId", sourceDb.path("DatabaseId").asLong());
            source.put("DatabaseName", sourceDb.path("DatabaseName").asText());
        }
        source.put("BackupPolicyGuid", policy.path("SourcePolicyGuid").asText());
        source.put("Location", backupLocation(policy.path("SourcePolicyGuid").asText()));
        source.putArray("LocationStripes");
        source.put("BackupEncrypted", false);
        source.put("UseBackupAgentAccount", true);
        source.put("EnableResilience", false);
        ObjectNode resiliency = source.putObject("AutoResiliencySettings");
        resiliency.put("RetryInterval", 10);
        resiliency.put("RetrySeconds", 300);
        resiliency.put("TotalRetrySeconds", 3600);
        ObjectNode target = model.putObject("Target");
        target.put("DbState", 2);
        target.put("DataFileLocation", targetDb == null ? null : folder(targetDb, "ROWS"));
        target.put("LogFileLocation", targetDb == null ? null : folder(targetDb, "LOG"));
        target.putArray("DataBaseFileLocations");
        if (targetDb != null) {
            model.put("TargetInstanceId", targetDb.path("InstanceId").asLong());
            model.put("TargetInstanceName", targetDb.path("InstanceName").asText());
            model.put("TargetDatabaseId", targetDb.path("DatabaseId").asLong());
            model.put("TargetDatabaseName", targetDb.path("DatabaseName").asText());
        }
        model.set("RestoreSchedule", PolicyHandlers.dailySchedule(true, 1, 1, 0));
        ObjectNode notifications = model.putObject("Notifications");
        notifications.put("Frequency", 2);
        notifications.putArray("StatusCodes");
        notifications.putArray("Emails");
    }

    /** Where the backup policy's full (else differential, else log) backups go, or null. */
    private static String backupLocation(String policyGuid) {
        for (ObjectNode stored : State.get().policies) {
            if (stored.path("PolicyType").asInt() == PolicyHandlers.BACKUP && policyGuid.equals(stored.path("PolicyGuid").asText())) {
                ObjectNode backup = BackupPolicyHandlers.model(stored);
                for (String options : new String[] { "FullBackupOptions", "DiffBackupOptions", "LogBackupOptions" }) {
                    if (backup.path(options).isObject()) {
                        return backup.path(options).path("Location").path("Files").path(0).asText(null);
                    }
                }
            }
        }
        return null;
    }

    /** The folder of the database's first file of the type (ROWS or LOG). */
    private static String folder(ObjectNode database, String type) {
        for (JsonNode file : database.path("DatabaseFiles")) {
            if (type.equals(file.path("TypeDesc").asText())) {
                String name = file.path("FileName").asText();
                return name.substring(0, Math.max(0, name.lastIndexOf('\\')));
            }
        }
        return null;
    }

    /** Body: a new RestorePolicyModel. Stores it as a new policy and answers the GUID of its task list. */
    private static Object save(Request request) {
        ObjectNode policy = PolicyHandlers.newPolicy(PolicyHandlers.RESTORE, request.body.path("Enabled").asBoolean(true));
        store(policy, request.body, false);
        State.get().policies.add(policy);
        return tasks(policy, "Create");
    }

    /** Body: the edited RestorePolicyModel (Id = PolicyId). Replaces the policy's settings; answers the task list's GUID. */
    private static Object edit(Request request) {
        ObjectNode policy = PolicyHandlers.policy(request.body.path("Id").asLong());
        PolicyHandlers.checkType(policy, PolicyHandlers.RESTORE, "restore");
        store(policy, request.body, true);
        return tasks(policy, "Update");
    }

    /** Checks the model and copies its name, source, target and settings into the stored policy. */
    private static void store(ObjectNode policy, JsonNode model, boolean edit) {
        String name = model.path("Name").asText("").trim();
        PolicyHandlers.checkName(name, edit ? policy.path("PolicyId").asLong() : -1);
        JsonNode source = model.path("Source");
        ObjectNode sourceDb = State.find(State.get().databases, "DatabaseId", source.path("DatabaseId").asLong());
        if (sourceDb == null || sourceDb.path("InstanceId").asLong() != source.path("InstanceId").asLong()) {
            throw new Failure(400, "The source database is not managed.");
        }
        String backupPolicyGuid = source.path("BackupPolicyGuid").asText("");
        if (!backsUp(backupPolicyGuid, sourceDb.path("DatabaseId").asLong())) {
            throw new Failure(400, "No backup policy backs up " + sourceDb.path("DatabaseName").asText() + " to the location chosen.");
        }
        if (!source.path("UseBackupAgentAccount").asBoolean() && source.path("UserName").asText("").trim().isEmpty()) {
            throw new Failure(400, "A user name must be given to reach the backup files with another account.");
        }
        long targetInstanceId = model.path("TargetInstanceId").asLong();
        ObjectNode targetInstance = State.find(State.get().instances, "InstanceId", targetInstanceId);
        if (targetInstance == null) {
            throw new Failure(400, "The target instance is not managed.");
        }
        String targetName = model.path("TargetDatabaseName").asText("").trim();
        if (targetName.isEmpty()) {
            throw new Failure(400, "The target database must be named.");
        }
        if (targetInstanceId == sourceDb.path("InstanceId").asLong() && targetName.equalsIgnoreCase(sourceDb.path("DatabaseName").asText())) {
            throw new Failure(400, "The target database can not be the source database.");
        }
        ObjectNode targetDb = targetDatabase(targetInstance, targetName, sourceDb, model.path("Target"));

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
        policy.put("TargetDatabaseId", targetDb.path("DatabaseId").asLong());
        policy.put("TargetDatabaseName", targetDb.path("DatabaseName").asText());
        policy.put("TargetInstanceName", targetInstance.path("InstanceName").asText());
        policy.put("PolicyName", name);
        policy.putArray("DatabaseIds").add(targetDb.path("DatabaseId").asLong());
        policy.put("SourceDatabaseId", sourceDb.path("DatabaseId").asLong());
        policy.put("SourcePolicyGuid", backupPolicyGuid);
        policy.put("JobExist", model.path("AutoCreateBackupJobs").asInt() == SERVER_AGENT);
    }

    /** Whether the backup policy of that GUID covers the database. */
    private static boolean backsUp(String policyGuid, long databaseId) {
        for (ObjectNode stored : State.get().policies) {
            if (stored.path("PolicyType").asInt() == PolicyHandlers.BACKUP && policyGuid.equals(stored.path("PolicyGuid").asText())) {
                for (JsonNode id : stored.path("DatabaseIds")) {
                    if (id.asLong() == databaseId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The target instance's database of that name; one it lacks is added, its files in the target's folders. */
    private static ObjectNode targetDatabase(ObjectNode instance, String name, ObjectNode sourceDb, JsonNode target) {
        long instanceId = instance.path("InstanceId").asLong();
        long databaseId = 0;
        for (ObjectNode database : State.get().databases) {
            if (database.path("InstanceId").asLong() == instanceId && database.path("DatabaseName").asText().equalsIgnoreCase(name)) {
                return database;
            }
            databaseId = Math.max(databaseId, database.path("DatabaseId").asLong());
        }
        ObjectNode database = sourceDb.deepCopy();
        database.put("DatabaseId", databaseId + 1);
        database.put("RealDatabaseId", databaseId + 1);
        database.put("DatabaseName", name);
        database.put("InstanceId", instanceId);
        database.put("InstanceName", instance.path("InstanceName").asText());
        database.put("CreateDate", PolicyHandlers.date(System.currentTimeMillis()));
        database.putNull("LastBackupDate");
        List<JsonNode> files = new ArrayList<>();
        sourceDb.path("DatabaseFiles").forEach(files::add);
        ArrayNode copies = database.putArray("DatabaseFiles");
        for (JsonNode file : files) {
            ObjectNode copy = file.deepCopy();
            String folder = "LOG".equals(file.path("TypeDesc").asText()) ? target.path("LogFileLocation").asText("")
                    : target.path("DataFileLocation").asText("");
            String fileName = file.path("FileName").asText();
            String leaf = fileName.substring(fileName.lastIndexOf('\\') + 1).replace(sourceDb.path("DatabaseName").asText(), name);
            copy.put("DatabaseId", databaseId + 1);
            copy.put("FileName", folder.isEmpty() ? leaf : folder + "\\" + leaf);
            copies.add(copy);
        }
        State.get().databases.add(database);
        return database;
    }

    /** Records the save's tasks: the policy in the repository, and the restore job on the target when SQL Server Agent runs it. */
    private static String tasks(ObjectNode policy, String verb) {
        String name = policy.path("PolicyName").asText();
        List<PolicyHandlers.Task> tasks = new ArrayList<>();
        tasks.add(PolicyHandlers.task(verb + " the restore policy " + name + " in the repository", 0));
        if (policy.path("JobExist").asBoolean()) {
            ObjectNode target = State.find(State.get().databases, "DatabaseId", policy.path("DatabaseIds").path(0).asLong());
            tasks.add(PolicyHandlers.task(verb + " the restore job of " + name + " on " + target.path("InstanceName").asText(),
                    target.path("InstanceId").asLong()));
        }
        return PolicyHandlers.recordTasks(tasks);
    }
}
