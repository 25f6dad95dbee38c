// Stand-in for the SQL Safe management service: restores and verifies (IRestoreJobService), the instant-restore feature
// of an instance, the backups found in the repository, on disk, in TSM and in the cloud, and file listings with files.
package managementservice;

import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.ENABLE_FILTER_SUBSYSTEM;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_BACKUPS_FOR_RESTORE;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_BACKUP_FILES_INFO;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_DEFAULT_RESTORE_MODEL;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_DIRECTORY_LIST;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_DOWNLOAD_BACKUPS_TASK_RESULT;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_FILES_FROM_AZURE_CONTAINER;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_FILES_FROM_BUCKET;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_FILE_LIST;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_INSTANT_RESTORE_FEATURE_STATUS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_RESTORABLE_DATABASES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_STRIPED_CHILD_FILES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.POST_GENERATE_RESTORE_SCRIPTS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.POST_START_RESTORE;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.POST_START_RESTORE_WITH_DIFFERENT_OPTIONS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.RESTORE_AGAIN;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.RUN_GET_AZURE_BACKUPS_TASK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import managementservice.ManagementServiceServlet.Failure;
import managementservice.ManagementServiceServlet.Handler;

/**
 * A restore is the console's Restore model (TargetInstanceId, VerifyOnly, BackupsSource, ChoosedDatabases with their
 * ChoosedBackups: Key the backup set's guid, Value its index, RestoreAsName, RecoveryState, PointInTime, ...). Starting
 * it records one finished operation-history entry per database (Operation 1 restore, 2 verify, 4 instant restore),
 * keeping the model under "RestoreModel" for restoring again; a restore under a name the target instance does not hold
 * adds that database to it. Backups are the state's backup files; one lies in an Amazon S3 bucket or an Azure container
 * when the backup that made it went there (its history entry's BackupModel.LocationType 5 or 6, or its own
 * LocationType field). A chain must start with a full backup, and a log or differential backup needs the full one it
 * was taken after; an encrypted backup set whose password the service keeps needs that password among the database's
 * EncryptionPasswords.
 */
class RestoreHandlers {
    private static final int RESTORE = 1;
    private static final int VERIFY = 2;
    private static final int INSTANT_RESTORE = 4;
    private static final int AMAZON_S3 = 5;
    private static final int AZURE = 6;
    private static final int FEATURE_AVAILABLE = 0;
    private static final int FEATURE_NOT_CONFIGURED = 1;
    private static final Pattern DATE = Pattern.compile("Date\\((-?\\d+)");
    private static final String[] TYPE_NAMES = { "full", "differential", "log", "file" };
    /** Azure listings started with RUN_GET_AZURE_BACKUPS_TASK, by task guid: finished at once. */
    private static final Map<String, List<ObjectNode>> AZURE_TASKS = new HashMap<>();

    static void register(Map<String, Handler> handlers) {
        handlers.put(GET_DEFAULT_RESTORE_MODEL.getMethodName(), request -> defaultModel(BackupHandlers.instance(request.longParam("instanceId"))));
        handlers.put(GET_RESTORABLE_DATABASES.getMethodName(), RestoreHandlers::restorableDatabases);
        handlers.put(GET_BACKUPS_FOR_RESTORE.getMethodName(), request -> backups(request.body));
        handlers.put(GET_BACKUP_FILES_INFO.getMethodName(), RestoreHandlers::backupFilesInfo);
        handlers.put(GET_STRIPED_CHILD_FILES.getMethodName(), request -> stripedChildFiles(request.body));
        handlers.put(POST_GENERATE_RESTORE_SCRIPTS.getMethodName(), request -> scripts(request.body));
        handlers.put(POST_START_RESTORE.getMethodName(), request -> startRestore(request.body));
        handlers.put(RESTORE_AGAIN.getMethodName(), request -> startRestore(storedModel(request.body.path("actionId").asLong())));
        handlers.put(POST_START_RESTORE_WITH_DIFFERENT_OPTIONS.getMethodName(), request -> storedModel(request.body.asLong()));
        handlers.put(GET_INSTANT_RESTORE_FEATURE_STATUS.getMethodName(), request -> agentOf(request.idAsLong()).path("InstantRestoreFeatureStatus").asInt());
        handlers.put(ENABLE_FILTER_SUBSYSTEM.getMethodName(), RestoreHandlers::enableFilterSubsystem);
        handlers.put(GET_FILES_FROM_BUCKET.getMethodName(), request -> cloudFiles(AMAZON_S3));
        handlers.put(GET_FILES_FROM_AZURE_CONTAINER.getMethodName(), request -> cloudFiles(AZURE));
        handlers.put(RUN_GET_AZURE_BACKUPS_TASK.getMethodName(), RestoreHandlers::runAzureTask);
        handlers.put(GET_DOWNLOAD_BACKUPS_TASK_RESULT.getMethodName(), RestoreHandlers::azureTaskResult);
        Handler folders = handlers.get(GET_DIRECTORY_LIST.getMethodName());
        handlers.put(GET_FILE_LIST.getMethodName(), request -> fileList(folders, request));
    }

    /** The wizard's starting values: a restore from the repository, two threads, network resiliency on. */
    private static ObjectNode defaultModel(ObjectNode instance) {
        ObjectNode model = State.MAPPER.createObjectNode();
        model.put("TargetInstanceId", instance.path("InstanceId").asLong());
        model.put("VerifyOnly", false);
        model.put("DisconnectUsers", false);
        model.put("ThreadCount", 2);
        model.put("RetryInterval", 10);
        model.put("RetrySeconds", 300);
        model.put("TotalRetrySeconds", 3600);
        model.put("SourceOrigin", 0);
        model.put("RestoreType", 0);
        model.put("TsmClientNodeName", "");
        model.put("TsmClientConfigFile", "C:\\Program Files\\Tivoli\\TSM\\baclient\\dsm.opt");
        model.put("TsmClientServerAddress", "");
        model.put("TsmClientServerPort", 1500);
        model.put("Description", "");
        ObjectNode source = model.putObject("BackupsSource");
        source.put("SourceOrigin", 0).put("InstanceId", instance.path("InstanceId").asLong());
        source.putArray("Files");
        model.putArray("ChoosedDatabases");
        model.putArray("NotificationList");
        model.putArray("Emails");
        return model;
    }

    /** ?instanceId= keeps one instance's databases; ?isForOlr=true lists the same. One entry per database with backups. */
    private static Object restorableDatabases(Request request) {
        String instanceId = request.param("instanceId");
        Map<String, ObjectNode> result = new LinkedHashMap<>();
        for (ObjectNode file : State.get().backupFiles) {
            if (instanceId != null && file.path("InstanceId").asLong() != Long.parseLong(instanceId.trim())) {
                continue;
            }
            String key = file.path("InstanceId").asLong() + "/" + file.path("DatabaseId").asLong();
            if (!result.containsKey(key)) {
                ObjectNode instance = State.find(State.get().instances, "InstanceId", file.path("InstanceId").asLong());
                ObjectNode database = State.MAPPER.createObjectNode();
                database.put("InstanceId", file.path("InstanceId").asLong());
                database.put("InstanceName", instance != null ? instance.path("InstanceName").asText() : file.path("SqlServerName").asText());
                database.put("DatabaseId", file.path("DatabaseId").asLong());
                database.put("DatabaseName", file.path("DatabaseName").asText());
                result.put(key, database);
            }
        }
        return new ArrayList<>(result.values());
    }

    /**
     * Body: BackupSourceInfo. The repository gives the backups of DatabaseIds; the other sources the backups whose files
     * hold a MasterPath of Files (disk, TSM, or a file listed in a bucket or a container). Backups before From are left
     * out. Each backup is answered as a BackupInfo with its Files and its database's files (DatabaseFiles).
     */
    private static List<ObjectNode> backups(JsonNode source) {
        int origin = source.path("SourceOrigin").asInt();
        Long from = millis(source.path("From"));
        List<String> ids = new ArrayList<>();
        for (String id : source.path("DatabaseIds").asText("").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        List<String> paths = new ArrayList<>();
        source.path("Files").forEach(location -> {
            if (!location.path("MasterPath").asText("").isEmpty()) {
                paths.add(location.path("MasterPath").asText());
            }
        });
        List<ObjectNode> result = new ArrayList<>();
        for (ObjectNode file : State.get().backupFiles) {
            boolean wanted = origin == 0 ? ids.contains(file.path("DatabaseId").asText()) : holdsAny(file, paths);
            if (origin == 4 && cloudLocation(file) != AMAZON_S3 || origin == 5 && cloudLocation(file) != AZURE) {
                wanted = false;
            }
            Long start = millis(file.path("StartDatetime"));
            if (wanted && (from == null || start == null || start >= from)) {
                result.add(backupInfo(file));
            }
        }
        return result;
    }

    private static boolean holdsAny(ObjectNode file, List<String> paths) {
        for (JsonNode name : file.path("FileNames")) {
            for (String path : paths) {
                String text = name.asText();
                if (text.equalsIgnoreCase(path) || text.toLowerCase().endsWith("\\" + path.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ObjectNode backupInfo(ObjectNode file) {
        ObjectNode info = file.deepCopy();
        info.remove(List.of("FileNames", "EncryptionPassword"));
        int location = cloudLocation(file);
        if (location == AMAZON_S3 || location == AZURE) {
            // kept in the cloud, not in a file that the agent opens
            info.put("Storage", location);
        }
        ArrayNode files = info.putArray("Files");
        file.path("FileNames").forEach(name -> files.addObject().put("ActionId", file.path("ActionId").asInt()).put("FileName", name.asText()));
        ArrayNode databaseFiles = info.putArray("DatabaseFiles");
        ObjectNode database = State.find(State.get().databases, "DatabaseId", file.path("DatabaseId").asLong());
        if (database != null) {
            for (JsonNode databaseFile : database.path("DatabaseFiles")) {
                databaseFiles.addObject().put("ActionId", file.path("ActionId").asInt())
                        .put("PhysicalFilename", databaseFile.path("FileName").asText())
                        .put("LogicalFilename", databaseFile.path("Name").asText())
                        .put("FileGroupName", databaseFile.path("FileGroupName").asText(""))
                        .put("FileType", "LOG".equals(databaseFile.path("TypeDesc").asText()) ? 1 : 0);
            }
        }
        return info;
    }

    /**
     * ?instanceId=&masterPath=&isRemoteInstance=&userName=&encryptedPassword=: the master file must hold a backup. A
     * striped backup answers the names of all its files without extension, the master first; a single file answers none.
     */
    private static Object backupFilesInfo(Request request) {
        BackupHandlers.instance(request.longParam("instanceId"));
        String path = request.param("masterPath");
        for (ObjectNode file : State.get().backupFiles) {
            if (holdsAny(file, List.of(path))) {
                List<String> names = new ArrayList<>();
                file.path("StripedBackupFiles").forEach(name -> names.add(baseName(name.asText())));
                return names;
            }
        }
        throw new Failure(404, "The system cannot find the file specified: " + path);
    }

    /** Body: BackupSourceInfo of TSM with the master file as high\low; answers the other stripes' low-level names. */
    private static Object stripedChildFiles(JsonNode source) {
        String master = source.path("Files").path(0).path("MasterPath").asText("");
        String low = master.substring(master.lastIndexOf('\\') + 1);
        List<String> children = new ArrayList<>();
        for (ObjectNode file : State.get().backupFiles) {
            JsonNode stripes = file.path("StripedBackupFiles");
            if (stripes.size() > 1 && stripes.get(0).asText().toLowerCase().endsWith("\\" + low.toLowerCase())) {
                for (int i = 1; i < stripes.size(); i++) {
                    children.add(baseName(stripes.get(i).asText()));
                }
                return children;
            }
        }
        throw new Failure(404, "No striped backup found for " + master);
    }

    private static String baseName(String path) {
        String name = path.substring(path.lastIndexOf('\\') + 1);
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /** The CLI and T-SQL scripts of a restore: one RESTORE statement a chosen backup set, in time order. */
    private static ObjectNode scripts(JsonNode restore) {
        ObjectNode instance = BackupHandlers.instance(restore.path("TargetInstanceId").asLong());
        boolean verify = restore.path("VerifyOnly").asBoolean();
        StringBuilder cli = new StringBuilder();
        StringBuilder tsql = new StringBuilder();
        for (JsonNode database : restore.path("ChoosedDatabases")) {
            String name = targetName(database, verify);
            List<ObjectNode> chain = chain(database);
            for (int i = 0; i < chain.size(); i++) {
                ObjectNode file = chain.get(i);
                boolean last = i == chain.size() - 1;
                String files = String.join("', DISK = '", texts(file.path("FileNames")));
                cli.append("SQLsafeCmd ").append(verify ? "Verify" : "Restore").append(" \"").append(name).append("\" \"")
                        .append(String.join("\" \"", texts(file.path("FileNames")))).append("\" -Server ")
                        .append(instance.path("InstanceName").asText()).append(verify || last ? "" : " -NoRecovery").append("\r\n");
                if (verify) {
                    tsql.append("RESTORE VERIFYONLY FROM DISK = '").append(files).append("'\r\n");
                    continue;
                }
                tsql.append(file.path("BackupType").asInt() == 2 ? "RESTORE LOG [" : "RESTORE DATABASE [").append(name)
                        .append("] FROM DISK = '").append(files).append("' WITH ")
                        .append(last ? recovery(database) : "NORECOVERY");
                if (last && database.hasNonNull("PointInTime") && file.path("BackupType").asInt() == 2) {
                    tsql.append(", STOPAT = '").append(format(millis(database.path("PointInTime")))).append("'");
                }
                tsql.append("\r\n");
            }
        }
        return State.MAPPER.createObjectNode().put("CliScript", cli.toString()).put("TsqlScript", tsql.toString());
    }

    private static String recovery(JsonNode database) {
        switch (database.path("RecoveryState").asInt()) {
        case 1:
            return "NORECOVERY";
        case 2:
            return "STANDBY = '" + database.path("UndoFile").asText("") + "'";
        default:
            return "RECOVERY";
        }
    }

    /** Body: Restore. Records one entry a chosen database and answers the model. */
    private static JsonNode startRestore(JsonNode restore) {
        ObjectNode instance = BackupHandlers.instance(restore.path("TargetInstanceId").asLong());
        if (restore.path("ChoosedDatabases").size() == 0) {
            throw new Failure(400, "No database is chosen to restore.");
        }
        List<List<ObjectNode>> chains = new ArrayList<>();
        for (JsonNode database : restore.path("ChoosedDatabases")) {
            List<ObjectNode> chain = chain(database);
            if (chain.isEmpty()) {
                throw new Failure(400, "No backup set is chosen for database " + database.path("Name").asText() + ".");
            }
            chains.add(chain);
        }
        for (int i = 0; i < chains.size(); i++) {
            record(instance, (ObjectNode) restore, restore.path("ChoosedDatabases").get(i), chains.get(i));
        }
        return restore;
    }

    /** The chosen backup files of a database, oldest first. */
    private static List<ObjectNode> chain(JsonNode database) {
        List<ObjectNode> chain = new ArrayList<>();
        for (JsonNode chosen : database.path("ChoosedBackups")) {
            String guid = chosen.path("Key").asText();
            for (ObjectNode file : State.get().backupFiles) {
                if (file.path("BackupSetGuid").asText().equalsIgnoreCase(guid) && !chain.contains(file)) {
                    chain.add(file);
                }
            }
        }
        chain.sort((a, b) -> Long.compare(millis(a.path("StartDatetime")), millis(b.path("StartDatetime"))));
        return chain;
    }

    /** Why a chain of backup sets cannot be restored, or null: it starts with a full backup that the others follow. */
    private static String brokenChain(List<ObjectNode> chain) {
        ObjectNode first = chain.get(0);
        if (first.path("BackupType").asInt() != 0) {
            return "The backup set " + first.path("BackupSetName").asText() + " is a " + TYPE_NAMES[first.path("BackupType").asInt()]
                    + " backup; a restore sequence must start with a full database backup.";
        }
        for (ObjectNode file : chain) {
            if (!file.path("DatabaseName").asText().equalsIgnoreCase(first.path("DatabaseName").asText())) {
                return "The backup set " + file.path("BackupSetName").asText() + " belongs to another database.";
            }
        }
        return null;
    }

    /** Why the EncryptionPasswords given (Key the backup set's guid) open no encrypted backup set of the chain, or null. */
    private static String wrongPassword(JsonNode database, List<ObjectNode> chain) {
        for (ObjectNode file : chain) {
            boolean given = !file.has("EncryptionPassword");
            for (JsonNode password : database.path("EncryptionPasswords")) {
                given |= password.path("Key").asText().equals(file.path("BackupSetGuid").asText())
                        && password.path("Value").asText().equals(file.path("EncryptionPassword").asText());
            }
            if (!given) {
                return "The encryption password given for the backup set " + file.path("BackupSetName").asText() + " is not correct.";
            }
        }
        return null;
    }

    private static String targetName(JsonNode database, boolean verify) {
        String name = database.path("RestoreAsName").asText("");
        return verify || name.trim().isEmpty() ? database.path("Name").asText() : name.trim();
    }

    private static void record(ObjectNode instance, ObjectNode restore, JsonNode database, List<ObjectNode> chain) {
        boolean verify = restore.path("VerifyOnly").asBoolean();
        boolean instant = database.path("InstantRestoreEnabled").asBoolean();
        String name = targetName(database, verify);
        ObjectNode last = chain.get(chain.size() - 1);
        // No restore is run here: the entry is dated as ending now and as taking five seconds for
        // each backup set, so a chain of three sets shows 15 seconds, while a real restore takes
        // as long as reading and writing its data does.
        long end = System.currentTimeMillis();
        int duration = Math.max(1, chain.size() * 5);

        long actionId = 0;
        for (List<ObjectNode> list : List.of(State.get().operationHistory, State.get().backupFiles)) {
            for (ObjectNode node : list) {
                actionId = Math.max(actionId, node.path("ActionId").asLong());
            }
        }
        actionId++;
        String failure = instance.path("InstanceStatus").asBoolean() ? null : instance.path("StatusText").asText("The server cannot be reached.");
        if (failure == null) {
            failure = brokenChain(chain);
        }
        if (failure == null) {
            failure = wrongPassword(database, chain);
        }
        ObjectNode target = null;
        if (failure == null && !verify) {
            target = targetDatabase(instance, name, chain.get(0), database);
        }

        ObjectNode entry = State.MAPPER.createObjectNode();
        entry.put("ActionId", actionId);
        entry.put("Status", failure == null ? "2" : "3");
        entry.put("EventStatuses", failure == null ? "2" : "3");
        entry.put("ProgressValue", "100");
        entry.put("InstanceId", instance.path("InstanceId").asLong());
        entry.put("Instance", instance.path("InstanceName").asText());
        if (target != null) {
            entry.put("DatabaseId", target.path("DatabaseId").asLong());
        } else {
            entry.put("DatabaseId", last.path("DatabaseId").asLong());
        }
        entry.put("Database", name);
        entry.put("Operation", String.valueOf(verify ? VERIFY : instant ? INSTANT_RESTORE : RESTORE));
        entry.put("BackupType", last.path("BackupType").asText());
        entry.put("Policy", "");
        // Sizes and ratio are always recorded as zero, and compression and encryption as off,
        // whatever the chosen backups hold; a real restore's history would report the data it
        // moved.
        entry.put("Compressed", 0.0).put("Uncompressed", 0.0).put("Ratio", 0.0).put("DatabaseSize", 0.0);
        entry.put("Compression", "0").put("Encryption", "0");
        entry.put("Duration", duration);
        entry.put("StartTime", PolicyHandlers.date(end - duration * 1000L));
        entry.put("EndTime", PolicyHandlers.date(end));
        entry.put("Threads", Math.max(1, restore.path("ThreadCount").asInt()));
        entry.put("StorageOptions", "Source: " + chain.get(0).path("SqlServerName").asText() + " " + chain.get(0).path("DatabaseName").asText());
        entry.put("BackupSetName", last.path("BackupSetName").asText());
        entry.put("BackupSetDescription", last.path("BackupSetDescription").asText(""));
        ArrayNode fileNames = entry.putArray("FileNames");
        chain.forEach(file -> file.path("FileNames").forEach(fileNames::add));
        entry.set("RestoreModel", restore.deepCopy());
        if (failure != null) {
            entry.put("ResultText", failure);
        } else if (verify) {
            entry.put("ResultText", "Verify completed successfully: " + chain.size() + " backup set(s) are valid.");
        } else {
            String pointInTime = database.hasNonNull("PointInTime") && last.path("BackupType").asInt() == 2
                    ? " to " + format(millis(database.path("PointInTime"))) : "";
            entry.put("ResultText", (instant ? "Instant restore" : "Restore") + " of " + chain.get(0).path("DatabaseName").asText()
                    + " as " + name + pointInTime + " completed successfully from " + chain.size() + " backup set(s).");
        }
        State.get().operationHistory.add(entry);
    }

    /** The target instance's database of that name; added, with the files given, when the instance has none. */
    private static ObjectNode targetDatabase(ObjectNode instance, String name, ObjectNode first, JsonNode database) {
        for (ObjectNode stored : State.get().databases) {
            if (stored.path("InstanceId").asLong() == instance.path("InstanceId").asLong()
                    && stored.path("DatabaseName").asText().equalsIgnoreCase(name)) {
                return stored;
            }
        }
        ObjectNode source = State.find(State.get().databases, "DatabaseId", first.path("DatabaseId").asLong());
        long databaseId = 0;
        for (ObjectNode stored : State.get().databases) {
            databaseId = Math.max(databaseId, stored.path("DatabaseId").asLong());
        }
        databaseId++;
        ObjectNode added = source != null ? source.deepCopy() : State.MAPPER.createObjectNode();
        added.put("DatabaseId", databaseId);
        added.put("DatabaseName", name);
        added.put("InstanceId", instance.path("InstanceId").asLong());
        added.put("InstanceName", instance.path("InstanceName").asText());
        added.put("RealDatabaseId", databaseId);
        added.put("CreateDate", PolicyHandlers.date(System.currentTimeMillis()));
        added.putNull("LastBackupDate");
        added.put("SysDb", false);
        added.put("IsRecovering", database.path("RecoveryState").asInt() == 1);
        added.put("IsStandBy", database.path("RecoveryState").asInt() == 2);
        added.put("IsReadOnly", database.path("RecoveryState").asInt() == 2);
        Map<String, String> renamed = new HashMap<>();
        database.path("RestoreAsFiles").forEach(file -> renamed.put(file.path("Key").asText(), file.path("Value").asText()));
        ArrayNode files = added.putArray("DatabaseFiles");
        if (source != null) {
            for (JsonNode file : source.path("DatabaseFiles")) {
                ObjectNode copy = ((ObjectNode) file).deepCopy();
                copy.put("DatabaseId", databaseId);
                copy.put("FileName", renamed.getOrDefault(file.path("FileName").asText(), file.path("FileName").asText()));
                files.add(copy);
            }
        }
        State.get().databases.add(added);
        return added;
    }

    /** The Restore a history entry's restore ran with; for an entry recorded otherwise, one made from its files. */
    private static ObjectNode storedModel(long actionId) {
        ObjectNode entry = HistoryHandlers.entry(actionId);
        String operation = entry.path("Operation").asText();
        if (!String.valueOf(RESTORE).equals(operation) && !String.valueOf(VERIFY).equals(operation)
                && !String.valueOf(INSTANT_RESTORE).equals(operation)) {
            throw new Failure(400, "The operation " + actionId + " is not a restore.");
        }
        if (entry.has("RestoreModel")) {
            return entry.get("RestoreModel").deepCopy();
        }
        ObjectNode model = defaultModel(BackupHandlers.instance(entry.path("InstanceId").asLong()));
        model.put("VerifyOnly", String.valueOf(VERIFY).equals(operation));
        ObjectNode database = model.withArray("ChoosedDatabases").addObject();
        database.put("Name", entry.path("Database").asText());
        database.put("RestoreAsName", entry.path("Database").asText());
        database.put("RecoveryState", 0);
        database.put("InstantRestoreEnabled", String.valueOf(INSTANT_RESTORE).equals(operation));
        database.putArray("RestoreAsFiles");
        ArrayNode chosen = database.putArray("ChoosedBackups");
        for (ObjectNode file : State.get().backupFiles) {
            if (holdsAny(file, texts(entry.path("FileNames")))) {
                database.put("Name", file.path("DatabaseName").asText());
                chosen.addObject().put("Key", file.path("BackupSetGuid").asText()).put("Value", file.path("BackupSetIndex").asInt());
                model.with("BackupsSource").put("DatabaseIds", file.path("DatabaseId").asText());
            }
        }
        if (chosen.size() == 0) {
            throw new Failure(404, "The backup files of operation " + actionId + " are no longer known.");
        }
        return model;
    }

    private static ObjectNode agentOf(long instanceId) {
        ObjectNode agent = State.find(State.get().agents, "ServerId", BackupHandlers.instance(instanceId).path("ServerId").asLong());
        if (agent == null) {
            throw new Failure(404, "No backup agent on the computer of instance " + instanceId);
        }
        return agent;
    }

    /** Id: the instance; configures the agent's filter subsystem, which instant restore needs. */
    private static Object enableFilterSubsystem(Request request) {
        ObjectNode agent = agentOf(request.idAsLong());
        if (agent.path("IsOnline").asInt() == 0) {
            throw new Failure(400, "The backup agent on " + agent.path("ServerName").asText() + " is not running.");
        }
        if (agent.path("InstantRestoreFeatureStatus").asInt() == FEATURE_NOT_CONFIGURED) {
            agent.put("InstantRestoreFeatureStatus", FEATURE_AVAILABLE);
        }
        return "";
    }

    /** 5 Amazon S3, 6 Azure, else 0: the LocationType of the backup file or of the backup that made it. */
    private static int cloudLocation(ObjectNode file) {
        if (file.has("LocationType")) {
            return file.path("LocationType").asInt();
        }
        ObjectNode entry = State.find(State.get().operationHistory, "ActionId", file.path("ActionId").asLong());
        return entry == null ? 0 : entry.path("BackupModel").path("LocationType").asInt();
    }

    /** Body: the bucket's or container's settings; answers the names of the backup files held there. */
    private static List<String> cloudFiles(int location) {
        // The bucket's or container's settings in the body are not read: every backup file whose
        // own or originating LocationType names that cloud is listed, no matter which bucket,
        // container or credentials were sent, whereas listing a real bucket or container depends
        // on them.
        List<String> names = new ArrayList<>();
        for (ObjectNode file : State.get().backupFiles) {
            if (cloudLocation(file) == location) {
                file.path("FileNames").forEach(name -> names.add(name.asText().substring(name.asText().lastIndexOf('\\') + 1)));
            }
        }
        return names;
    }

    /** Body: BackupSourceInfo of Azure; the listing is done at once and kept under the task's guid. */
    private static Object runAzureTask(Request request) {
        String guid = UUID.randomUUID().toString();
        AZURE_TASKS.put(guid, backups(request.body));
        return guid;
    }

    /** Body: the task's guid (a JSON string). Status 5 finished, with the backups as Result. */
    private static Object azureTaskResult(Request request) {
        List<ObjectNode> result = AZURE_TASKS.remove(request.body.asText());
        if (result == null) {
            throw new Failure(404, "Unknown download task " + request.body.asText());
        }
        ObjectNode answer = State.MAPPER.createObjectNode();
        answer.put("Status", "5").putNull("ErrorMessage");
        answer.putArray("Result").addAll(result);
        return answer;
    }

    /**
     * ?path=: the folder listing of the management service's computer with files: GET_DIRECTORY_LIST's folders (the
     * drives for an empty path, else the named folder's children) plus the backup files the state holds there.
     */
    private static Object fileList(Handler folders, Request request) throws Exception {
        String path = request.param("path") == null ? "" : request.param("path").trim();
        String prefix = path.isEmpty() || path.endsWith("\\") ? path : path + "\\";
        ArrayNode listing;
        try {
            listing = (ArrayNode) folders.handle(request);
        } catch (Failure e) {
            listing = null;
        }
        ArrayNode result = listing == null ? State.MAPPER.createArrayNode() : listing;
        for (ObjectNode file : State.get().backupFiles) {
            for (JsonNode name : file.path("FileNames")) {
                String text = name.asText();
                if (text.length() > 2 && text.charAt(1) == ':' && text.toLowerCase().startsWith(prefix.toLowerCase())) {
                    addFile(result, prefix, text.substring(prefix.length()));
                }
            }
        }
        if (listing == null && result.isEmpty()) {
            throw new Failure(404, "The system cannot find the path specified: " + path);
        }
        return result;
    }

    /** Adds a file given by its path below a folder (prefix, empty for the drives), with the folders on its way. */
    private static void addFile(ArrayNode level, String prefix, String relative) {
        String[] names = relative.split("\\\\");
        String path = prefix;
        for (int i = 0; i < names.length; i++) {
            boolean folder = i < names.length - 1;
            boolean drive = path.isEmpty();
            path = drive ? names[i] + "\\" : path.endsWith("\\") ? path + names[i] : path + "\\" + names[i];
            String name = drive ? names[i] + "\\" : names[i];
            ObjectNode node = null;
            for (JsonNode child : level) {
                if (child.path("Name").asText().equalsIgnoreCase(name)) {
                    node = (ObjectNode) child;
                }
            }
            if (node == null) {
                node = level.addObject().put("Name", name).put("Path", path).put("IsFolder", folder);
                node.putArray("Childs");
            }
            level = (ArrayNode) node.get("Childs");
        }
    }

    private static List<String> texts(JsonNode array) {
        List<String> texts = new ArrayList<>();
        array.forEach(node -> texts.add(node.asText()));
        return texts;
    }

    private static Long millis(JsonNode date) {
        Matcher matcher = DATE.matcher(date.asText(""));
        return matcher.find() ? Long.valueOf(matcher.group(1)) : null;
    }

    private static String format(Long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
