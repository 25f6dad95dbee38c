// Stand-in for the SQL Safe management service: the policies page's operations (IPolicyService: list, enable and disable,
// delete, run now, the task lists of deletes and saves) and the policy wizards' backup-agent check (IAgentService).
package managementservice;

import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.DIAGNOSE_BACKUP_AGENT;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.EDIT_POLICY_STATUS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_POLICIES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_TASKS_STATUSES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.IS_BACKUP_USED_BY_RESTORE_POLICY;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.REMOVE_POLICIES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.RERUN_TASKS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.RUN_POLICY;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import managementservice.ManagementServiceServlet.Failure;
import managementservice.ManagementServiceServlet.Handler;

/**
 * Policies are the state's "policies" objects (the console's Policy) keyed by PolicyId, plus the fields the stand-in
 * works from: DatabaseIds (the DatabaseIds of the databases covered), for a restore policy SourceDatabaseId and
 * SourcePolicyGuid (the database restored and the backup policy that backs it up); a log-shipping policy's primary is
 * its DatabaseId, else the first of its DatabaseIds, and the others are its secondaries. A disabled policy lists with
 * LastStatus 8.
 * Operations on an instance whose InstanceStatus is false fail with its StatusText, as the service cannot reach it.
 */
class PolicyHandlers {
    static final int BACKUP = 1;
    static final int LOG_SHIPPING = 2;
    static final int RESTORE = 3;
    /** TaskState codes. */
    static final int TASK_DONE = 2;
    static final int TASK_FAILED = 4;

    /** Task lists by GUID; each task keeps the instance it ran on (0 = the repository). */
    private static final Map<String, List<Task>> TASKS = new HashMap<>();
    private static final Pattern DATE = Pattern.compile("/Date\\((-?\\d+)");

    static void register(Map<String, Handler> handlers) {
        handlers.put(GET_POLICIES.getMethodName(), PolicyHandlers::getPolicies);
        handlers.put(EDIT_POLICY_STATUS.getMethodName(), PolicyHandlers::editPolicyStatus);
        handlers.put(IS_BACKUP_USED_BY_RESTORE_POLICY.getMethodName(), PolicyHandlers::isBackupUsedByRestore);
        handlers.put(REMOVE_POLICIES.getMethodName(), PolicyHandlers::removePolicy);
        handlers.put(RUN_POLICY.getMethodName(), PolicyHandlers::runPolicy);
        handlers.put(DIAGNOSE_BACKUP_AGENT.getMethodName(), PolicyHandlers::diagnoseBackupAgent);
        handlers.put(GET_TASKS_STATUSES.getMethodName(), PolicyHandlers::getTasksStatuses);
        handlers.put(RERUN_TASKS.getMethodName(), PolicyHandlers::rerunTasks);
    }

    /** One task of a task list: its TaskStatus JSON and the instance it runs on. */
    static class Task {
        final ObjectNode status;
        final long instanceId;

        Task(ObjectNode status, long instanceId) {
            this.status = status;
            this.instanceId = instanceId;
        }
    }

    /**
     * Runs the tasks (a task on an unreachable instance fails) and keeps them as a task list; answers its GUID.
     * The policy wizards' saves record their tasks the same way.
     */
    static String recordTasks(List<Task> tasks) {
        tasks.forEach(PolicyHandlers::runTask);
        String guid = UUID.randomUUID().toString();
        TASKS.put(guid, tasks);
        return guid;
    }

    /** A task on an instance (0 = the repository) described by the text. */
    static Task task(String description, long instanceId) {
        ObjectNode status = State.MAPPER.createObjectNode();
        status.put("TaskGuid", UUID.randomUUID().toString());
        status.put("Description", description);
        status.put("State", 0);
        status.put("Message", "");
        return new Task(status, instanceId);
    }

    /** A new policy of the type, not stored yet: the next id, a new GUID, never run. */
    static ObjectNode newPolicy(int type, boolean enabled) {
        long policyId = 0;
        for (ObjectNode old : State.get().policies) {
            policyId = Math.max(policyId, old.path("PolicyId").asLong());
        }
        ObjectNode policy = State.MAPPER.createObjectNode();
        policy.put("PolicyId", policyId + 1);
        policy.put("PolicyGuid", UUID.randomUUID().toString());
        policy.put("PolicyType", String.valueOf(type));
        policy.put("LastStatus", 0);
        policy.putNull("LastOperation");
        policy.putNull("LastOperationFailure");
        policy.put("Enabled", enabled);
        return policy;
    }

    /** Why the name can't be a policy's name (another policy than keepId has it, or it is empty), or null. */
    static String nameRefusal(String name, long keepId) {
        if (name.isEmpty()) {
            return "The policy name must not be empty.";
        }
        for (ObjectNode policy : State.get().policies) {
            if (policy.path("PolicyName").asText().equalsIgnoreCase(name) && policy.path("PolicyId").asLong() != keepId) {
                return "A policy named " + name + " already exists.";
            }
        }
        return null;
    }

    /**
     * Every day from today on: once at midnight plus the start offset (oncePerDay), else timesPerDay times a
     * timeframe (0 minutes, 1 hours) all day long.
     */
    static ObjectNode dailySchedule(boolean oncePerDay, int timesPerDay, int timeframe, long startOffset) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long midnight = today.getTimeInMillis();
        ObjectNode schedule = State.MAPPER.createObjectNode();
        schedule.put("ActiveStartDate", date(midnight));
        schedule.put("ActiveEndDate", date(midnight));
        schedule.put("HasEndDate", false);
        ObjectNode frequency = schedule.putObject("ScheduleFrequency");
        frequency.put("OncePerDay", oncePerDay);
        frequency.put("TimesPerDay", timesPerDay);
        frequency.put("TimesPerDayTimeframe", timeframe);
        frequency.put("StartTime", date(midnight + startOffset));
        frequency.put("EndTime", date(midnight + 86399000L));
        ObjectNode occurrence = schedule.putObject("ScheduleOccurrence");
        occurrence.put("OccurrenceType", 0);
        occurrence.put("Every", 1);
        occurrence.putArray("SelectedDaysOfWeek");
        occurrence.put("UseSameDayPerMonth", true);
        occurrence.put("DayOfMonth", 1);
        occurrence.put("MonthlyOccurrenceOrdinal", 0);
        occurrence.put("MonthlyOccurrenceOrdinalType", 0);
        return schedule;
    }

    /** Refuses the name as nameRefusal says. */
    static void checkName(String name, long keepId) {
        String refused = nameRefusal(name, keepId);
        if (refused != null) {
            throw new Failure(400, refused);
        }
    }

    /** Refuses a stored policy of another type than the one named. */
    static void checkType(ObjectNode policy, int type, String typeName) {
        if (policy.path("PolicyType").asInt() != type) {
            throw new Failure(400, "Policy " + policy.path("PolicyId").asLong() + " is not a " + typeName + " policy");
        }
    }

    static ObjectNode policy(long policyId) {
        ObjectNode policy = State.find(State.get().policies, "PolicyId", policyId);
        if (policy == null) {
            throw new Failure(404, "Unknown policy " + policyId);
        }
        return policy;
    }

    /** The covered databases (DatabaseIds) that the state holds. */
    static List<ObjectNode> databases(JsonNode policy) {
        List<ObjectNode> databases = new ArrayList<>();
        policy.path("DatabaseIds").forEach(id -> {
            ObjectNode database = State.find(State.get().databases, "DatabaseId", id.asLong());
            if (database != null) {
                databases.add(database);
            }
        });
        return databases;
    }

    private static Object getPolicies(Request request) {
        Filters filter = new Filters(request.body);
        List<ObjectNode> result = new ArrayList<>();
        for (ObjectNode stored : State.get().policies) {
            ObjectNode policy = listed(stored);
            Set<String> instanceNames = new LinkedHashSet<>();
            Set<String> databaseNames = new LinkedHashSet<>();
            for (ObjectNode database : databases(stored)) {
                instanceNames.add(database.path("InstanceName").asText());
                databaseNames.add(database.path("DatabaseName").asText());
            }
            if (filter.option("LastStatuses", policy.path("LastStatus").asInt())
                    && filter.option("PolicyTypes", policy.path("PolicyType").asInt())
                    && filter.text("PolicyNames", policy.path("PolicyName").asText())
                    && filter.range("DatabasesCoveredCount", policy.path("DatabasesCovered").asLong())
                    && filter.range("InstancesCoveredCount", policy.path("InstancesCovered").asLong())
                    && dateRange(request.body, "LastOperation", policy.path("LastOperation"))
                    && dateRange(request.body, "LastOperationFailure", policy.path("LastOperationFailure"))
                    && anyText(filter, "Instances", instanceNames)
                    && anyText(filter, "Databases", databaseNames)) {
                result.add(policy);
            }
        }
        return result;
    }

    /** The policy as the list shows it: the numbers covered counted from DatabaseIds, LastStatus 8 when disabled. */
    private static ObjectNode listed(ObjectNode stored) {
        ObjectNode policy = stored.deepCopy();
        if (stored.has("DatabaseIds")) {
            List<ObjectNode> databases = databases(stored);
            Set<Long> instances = new HashSet<>();
            databases.forEach(database -> instances.add(database.path("InstanceId").asLong()));
            policy.put("DatabasesCovered", databases.size());
            policy.put("InstancesCovered", instances.size());
        }
        int status = stored.path("LastStatus").asInt();
        if (!stored.path("Enabled").asBoolean()) {
            policy.put("LastStatus", 8);
        } else if (status == 8) {
            policy.put("LastStatus", 0);
        }
        return policy;
    }

    /** TEXT filter over several names: one of them matches (no names match only an empty filter). */
    private static boolean anyText(Filters filter, String key, Set<String> names) {
        if (names.isEmpty()) {
            return filter.text(key, "");
        }
        for (String name : names) {
            if (filter.text(key, name)) {
                return true;
            }
        }
        return false;
    }

    /** DATE_RANGE filter: keyFrom <= date <= keyTo; a policy without the date is out once the filter is set. */
    private static boolean dateRange(JsonNode filter, String key, JsonNode date) {
        Long from = millis(filter.path(key + "From"));
        Long to = millis(filter.path(key + "To"));
        if (from == null && to == null) {
            return true;
        }
        Long value = millis(date);
        return value != null && (from == null || value >= from) && (to == null || value <= to);
    }

    private static Long millis(JsonNode date) {
        Matcher matcher = DATE.matcher(date.asText(""));
        return matcher.find() ? Long.valueOf(matcher.group(1)) : null;
    }

    /** Body: DisableEnablePolicyModel list; sets each policy's Enabled. */
    private static Object editPolicyStatus(Request request) {
        List<ObjectNode> policies = new ArrayList<>();
        for (JsonNode change : request.body) {
            ObjectNode policy = policy(change.path("PolicyId").asLong());
            if (change.has("PolicyType") && change.path("PolicyType").asInt() != policy.path("PolicyType").asInt()) {
                throw new Failure(400, "Policy " + change.path("PolicyId").asLong() + " is not of type " + change.path("PolicyType").asInt());
            }
            policies.add(policy);
        }
        int i = 0;
        for (JsonNode change : request.body) {
            policies.get(i++).put("Enabled", change.path("IsEnabled").asBoolean());
        }
        return "";
    }

    /** Body: backup-policy GUIDs; answers a BackupPolicyUsage for each one that a restore policy restores from. */
    private static Object isBackupUsedByRestore(Request request) {
        List<ObjectNode> result = new ArrayList<>();
        for (JsonNode guid : request.body) {
            for (ObjectNode policy : State.get().policies) {
                if (policy.path("PolicyType").asInt() == RESTORE && guid.asText().equals(policy.path("SourcePolicyGuid").asText())) {
                    result.add(State.MAPPER.createObjectNode().put("BackupPolicyGuid", guid.asText()).put("IsUsed", true));
                    break;
                }
            }
        }
        return result;
    }

    /** ?policyId=&policyType=&deleteJobs=: removes the policy and, when asked, its SQL Server Agent jobs; answers the task list's GUID. */
    private static Object removePolicy(Request request) {
        ObjectNode policy = policy(request.longParam("policyId"));
        if (request.longParam("policyType") != policy.path("PolicyType").asInt()) {
            throw new Failure(400, "Policy " + request.param("policyId") + " is not of type " + request.param("policyType"));
        }
        String name = policy.path("PolicyName").asText();
        List<Task> tasks = new ArrayList<>();
        tasks.add(task("Delete the policy " + name + " from the repository", 0));
        if ("true".equals(request.param("deleteJobs")) && policy.path("JobExist").asBoolean()) {
            for (long instanceId : instanceIds(policy)) {
                tasks.add(task("Delete the SQL Server Agent jobs of " + name + " on " + instanceName(instanceId), instanceId));
            }
        }
        State.get().policies.remove(policy);
        return recordTasks(tasks);
    }

    private static Set<Long> instanceIds(JsonNode policy) {
        Set<Long> ids = new LinkedHashSet<>();
        databases(policy).forEach(database -> ids.add(database.path("InstanceId").asLong()));
        return ids;
    }

    private static Object getTasksStatuses(Request request) {
        List<Task> tasks = TASKS.get(request.param("guid"));
        if (tasks == null) {
            throw new Failure(404, "Unknown task list " + request.param("guid"));
        }
        List<ObjectNode> result = new ArrayList<>();
        tasks.forEach(task -> result.add(task.status));
        return result;
    }

    /** Body {mainGuid, taskGuids}: runs those tasks of the list again. */
    private static Object rerunTasks(Request request) {
        List<Task> tasks = TASKS.get(request.body.path("mainGuid").asText());
        if (tasks == null) {
            throw new Failure(404, "Unknown task list " + request.body.path("mainGuid").asText());
        }
        Set<String> guids = new HashSet<>();
        request.body.path("taskGuids").forEach(guid -> guids.add(guid.asText()));
        for (Task task : tasks) {
            if (guids.contains(task.status.path("TaskGuid").asText())) {
                runTask(task);
            }
        }
        return "";
    }

    private static void runTask(Task task) {
        String unreachable = unreachable(task.instanceId);
        task.status.put("State", unreachable == null ? TASK_DONE : TASK_FAILED);
        task.status.put("Message", unreachable == null ? "" : unreachable);
    }

    /** Null when the instance (0 = the repository) can be reached, else why not. */
    private static String unreachable(long instanceId) {
        if (instanceId == 0) {
            return null;
        }
        ObjectNode instance = State.find(State.get().instances, "InstanceId", instanceId);
        if (instance == null) {
            return "The instance is not managed.";
        }
        return instance.path("InstanceStatus").asBoolean() ? null : instance.path("StatusText").asText("The server cannot be reached.");
    }

    private static String instanceName(long instanceId) {
        ObjectNode instance = State.find(State.get().instances, "InstanceId", instanceId);
        return instance == null ? String.valueOf(instanceId) : instance.path("InstanceName").asText();
    }

    /** Body: instance ids; answers each one's DiagnoseBackupAgentResult. No licence is ever valid (LicenseState 5, or 0 without an agent). */
    private static Object diagnoseBackupAgent(Request request) {
        List<ObjectNode> result = new ArrayList<>();
        for (JsonNode id : request.body) {
            ObjectNode instance = State.find(State.get().instances, "InstanceId", id.asLong());
            if (instance == null) {
                throw new Failure(404, "Unknown instance " + id.asLong());
            }
            ObjectNode agent = State.find(State.get().agents, "ServerId", instance.path("ServerId").asLong());
            ObjectNode diagnosis = State.MAPPER.createObjectNode();
            diagnosis.put("IntanseId", id.asInt());
            diagnosis.put("ServerId", instance.path("ServerId").asLong());
            diagnosis.put("IsInstalled", agent != null);
            diagnosis.put("CurrentVersion", agent == null ? null : agent.path("Version").asText());
            diagnosis.put("IsUpgradable", agent != null && agent.path("NeedUpdate").asBoolean());
            diagnosis.put("LicenseState", agent == null ? 0 : 5);
            result.add(diagnosis);
        }
        return result;
    }

    /**
     * Body: RunPolicyModel. A backup policy backs up each covered database with the BackupType asked; a log-shipping
     * policy backs up the primary's log (LogPolicyType 0) or restores its newest log backup on the secondaries (1);
     * a restore policy restores the newest full backup of its source database onto the covered database.
     * Each database gets an operation-history entry, each backup a backup file; the policy's last operation follows.
     */
    private static Object runPolicy(Request request) {
        ObjectNode policy = policy(request.body.path("PolicyId").asLong());
        int type = policy.path("PolicyType").asInt();
        if (!policy.path("Enabled").asBoolean()) {
            throw new Failure(400, "The policy " + policy.path("PolicyName").asText() + " is disabled.");
        }
        List<ObjectNode> entries = new ArrayList<>();
        if (type == BACKUP) {
            int backupType = request.body.path("BackupType").asInt();
            if (backupType < 0 || backupType > 2) {
                throw new Failure(400, "Unknown backup type " + backupType);
            }
            databases(policy).forEach(database -> entries.add(backup(policy, database, backupType)));
        } else if (type == LOG_SHIPPING) {
            int logPolicyType = request.body.path("LogPolicyType").asInt();
            long primaryId = policy.path("DatabaseId").asLong(policy.path("DatabaseIds").path(0).asLong(-1));
            ObjectNode primary = State.find(State.get().databases, "DatabaseId", primaryId);
            if (primary == null) {
                throw new Failure(400, "The policy has no primary database.");
            }
            if (logPolicyType == 0) {
                entries.add(backup(policy, primary, 2));
            } else if (logPolicyType == 1) {
                for (ObjectNode secondary : databases(policy)) {
                    if (secondary != primary) {
                        entries.add(restore(policy, primary, secondary, 2));
                    }
                }
            } else {
                throw new Failure(400, "Unknown log-shipping operation " + logPolicyType);
            }
        } else {
            ObjectNode source = State.find(State.get().databases, "DatabaseId", policy.path("SourceDatabaseId").asLong());
            if (source == null) {
                throw new Failure(400, "The policy has no source database.");
            }
            databases(policy).forEach(target -> entries.add(restore(policy, source, target, 0)));
        }
        String now = date(System.currentTimeMillis());
        boolean failed = entries.stream().anyMatch(entry -> !"2".equals(entry.path("Status").asText()));
        policy.put("LastOperation", now);
        policy.put("LastStatus", failed ? 3 : 2);
        if (failed) {
            policy.put("LastOperationFailure", now);
        }
        return "";
    }

    private static final String[] TYPE_NAMES = { "Full", "Diff", "Log" };

    /** Records a backup of the database: its history entry and, when it succeeds, its backup file. */
    private static ObjectNode backup(ObjectNode policy, ObjectNode database, int backupType) {
        long size = database.path("Size").asLong() / 1024;
        double uncompressed = backupType == 0 ? size : backupType == 1 ? Math.max(1, size / 20) : Math.max(1, size / 50);
        ObjectNode entry = entry(policy, database, "0", backupType, uncompressed);
        String setName = database.path("DatabaseName").asText() + "_" + TYPE_NAMES[backupType];
        entry.put("BackupSetName", setName);
        String failure = unreachable(database.path("InstanceId").asLong());
        if (failure == null && backupType == 2 && "SIMPLE".equals(database.path("RecoveryMode").asText())) {
            failure = "BACKUP LOG cannot be performed because the database uses the SIMPLE recovery model.";
        }
        if (failure != null) {
            return failed(entry, failure);
        }
        ObjectNode last = lastBackupFile(database.path("DatabaseId").asLong(), -1);
        ObjectNode lastFull = lastBackupFile(database.path("DatabaseId").asLong(), 0);
        String file = folder(database, last) + "\\" + database.path("DatabaseName").asText() + "_" + TYPE_NAMES[backupType].toLowerCase()
                + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".safe";
        entry.put("ResultText", "Backup completed successfully.");
        entry.putArray("FileNames").add(file);

        BigInteger first = last == null ? new BigInteger("1000000000100000001") : last.path("LastLsn").bigIntegerValue();
        ObjectNode backupFile = State.MAPPER.createObjectNode();
        backupFile.put("ActionId", entry.path("ActionId").asLong());
        backupFile.put("InstanceId", database.path("InstanceId").asLong());
        backupFile.put("SqlServerName", database.path("InstanceName").asText());
        backupFile.put("DatabaseId", database.path("DatabaseId").asLong());
        backupFile.put("DatabaseName", database.path("DatabaseName").asText());
        backupFile.put("BackupType", backupType);
        backupFile.put("BackupFileType", 0);
        backupFile.put("StartDatetime", entry.path("StartTime").asText());
        backupFile.put("BackupVersion", "8.6");
        backupFile.put("EncryptionType", last == null ? 0 : last.path("EncryptionType").asInt());
        backupFile.put("Storage", 0);
        backupFile.put("StorageType", 0);
        backupFile.put("CrossbladeEnabled", false);
        backupFile.put("IncludeLogins", false);
        backupFile.put("BackupSetGuid", UUID.randomUUID().toString());
        backupFile.put("BackupSetName", setName);
        backupFile.put("BackupSetDescription", "");
        backupFile.put("BackupSetIndex", 1);
        backupFile.put("FirstLsn", first);
        backupFile.put("LastLsn", first.add(BigInteger.valueOf(100000000000L)));
        backupFile.put("CheckpointLsn", first);
        backupFile.put("DatabaseBackupLsn", backupType == 0 || lastFull == null ? first : lastFull.path("FirstLsn").bigIntegerValue());
        backupFile.put("NumberOfStripeChildren", 0);
        backupFile.put("StripeFileNumber", 0);
        backupFile.putArray("StripedBackupFiles");
        backupFile.putArray("FileNames").add(file);
        State.get().backupFiles.add(backupFile);
        database.put("LastBackupDate", entry.path("EndTime").asText());
        return entry;
    }

    /** Records a restore onto the target of the source's newest backup of the type (0 full, 2 log). */
    private static ObjectNode restore(ObjectNode policy, ObjectNode source, ObjectNode target, int backupType) {
        ObjectNode backupFile = lastBackupFile(source.path("DatabaseId").asLong(), backupType);
        ObjectNode entry = entry(policy, target, "1", backupType, backupType == 0 ? source.path("Size").asLong() / 1024
                : Math.max(1, source.path("Size").asLong() / 1024 / 50));
        entry.put("BackupSetName", backupFile == null ? "" : backupFile.path("BackupSetName").asText());
        String failure = unreachable(target.path("InstanceId").asLong());
        if (failure == null && backupFile == null) {
            failure = "There is no " + (backupType == 0 ? "full" : "log") + " backup of " + source.path("DatabaseName").asText() + " to restore.";
        }
        if (failure != null) {
            return failed(entry, failure);
        }
        entry.put("ResultText", "Restore completed successfully.");
        entry.set("FileNames", backupFile.path("FileNames").deepCopy());
        return entry;
    }

    /** A new, successful operation-history entry of the policy for the database, added to the history. */
    private static ObjectNode entry(ObjectNode policy, ObjectNode database, String operation, int backupType, double uncompressed) {
        long actionId = 0;
        for (ObjectNode old : State.get().operationHistory) {
            actionId = Math.max(actionId, old.path("ActionId").asLong());
        }
        int duration = (int) Math.max(1, uncompressed / 10);
        long end = System.currentTimeMillis();
        ObjectNode entry = State.MAPPER.createObjectNode();
        entry.put("ActionId", actionId + 1);
        entry.put("Status", "2");
        entry.put("EventStatuses", "2");
        entry.put("ProgressValue", "100");
        entry.put("InstanceId", database.path("InstanceId").asLong());
        entry.put("Instance", database.path("InstanceName").asText());
        entry.put("DatabaseId", database.path("DatabaseId").asLong());
        entry.put("Database", database.path("DatabaseName").asText());
        entry.put("Operation", operation);
        entry.put("BackupType", String.valueOf(backupType));
        entry.put("Policy", policy.path("PolicyName").asText());
        entry.put("Compressed", Math.round(uncompressed * 3) / 10.0);
        entry.put("Uncompressed", uncompressed);
        entry.put("Ratio", 70.0);
        entry.put("DatabaseSize", uncompressed);
        entry.put("Compression", "102");
        entry.put("Encryption", "0");
        entry.put("Duration", duration);
        entry.put("StartTime", date(end - duration * 1000L));
        entry.put("EndTime", date(end));
        entry.put("Threads", 2);
        entry.put("StorageOptions", "");
        entry.put("BackupSetDescription", "");
        entry.putArray("FileNames");
        State.get().operationHistory.add(entry);
        return entry;
    }

    private static ObjectNode failed(ObjectNode entry, String reason) {
        entry.put("Status", "3");
        entry.put("EventStatuses", "3");
        entry.put("Compressed", 0.0);
        entry.put("Uncompressed", 0.0);
        entry.put("Ratio", 0);
        entry.put("ResultText", reason);
        return entry;
    }

    /** The newest backup file of the database with the backup type (-1 = any type), or null. */
    private static ObjectNode lastBackupFile(long databaseId, int backupType) {
        ObjectNode last = null;
        for (ObjectNode file : State.get().backupFiles) {
            if (file.path("DatabaseId").asLong() == databaseId && (backupType < 0 || file.path("BackupType").asInt() == backupType)
                    && (last == null || millis(file.path("StartDatetime")) >= millis(last.path("StartDatetime")))) {
                last = file;
            }
        }
        return last;
    }

    /** The folder of the database's last backup file, else one named after its instance and database. */
    private static String folder(ObjectNode database, ObjectNode last) {
        if (last != null && last.path("FileNames").size() > 0) {
            String file = last.path("FileNames").get(0).asText();
            return file.substring(0, Math.max(0, file.lastIndexOf('\\')));
        }
        return "\\\\BACKUPSRV01\\SQLBackups\\" + database.path("InstanceName").asText().replace('\\', '_') + "\\"
                + database.path("DatabaseName").asText();
    }

    static String date(long millis) {
        return "/Date(" + millis + ")/";
    }
}
