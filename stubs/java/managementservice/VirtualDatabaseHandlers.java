// Stand-in for the SQL Safe management service: virtual databases (IVirtualDatabaseService) and the restore-job
// operations that mount them (IRestoreJobService StartVirtualRestore, GetRecoveryStatus, CancelRestore).
package managementservice;

import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.CANCEL_RESTORE;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.CANCEL_RESTORE_BY_ACTION_IDS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.EDIT_VIRTUAL_DATABASE_DESCRIPTION;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_BACKUPS_FROM_FOLDER;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_DEFAULT_RESTORE_MODEL;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_DOWNLOAD_BACKUPS_TASK_RESULT;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_MANAGED_INSTANCES_FOR_VIRTUAL_RESTORE;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_RECOVERY_STATUS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_VIRTUAL_DATABASES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.RUN_GET_BACKUPS_FROM_FOLDER_TASK;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.START_VIRTUAL_RESTORE_WITH_DIFFERENT_OPTIONS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.VDB_APPLICATION_SETTINGS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.VIRTUAL_RESTORE;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import managementservice.ManagementServiceServlet.Failure;
import managementservice.ManagementServiceServlet.Handler;

/**
 * Virtual databases are the state's "virtualDatabases" objects (the console's VirtualDatabase plus InstanceId,
 * SourceDatabaseName, OperationGuid, RestoreModel, MountedAt and Polls), keyed by VirtualDBId, which is also the
 * ActionId of the operation-history entry of their mount. Status codes are the console's StatusCodeEnum: a mount
 * starts at 201 (creating) and is 0 (online) after MOUNT_POLLS status polls or MOUNT_MILLIS.
 */
class VirtualDatabaseHandlers {
    static final int ONLINE = 0;
    static final int CREATING = 201;
    static final int DETACHED = 204;
    private static final int MOUNT_POLLS = 2;
    private static final long MOUNT_MILLIS = 8000;
    private static final int OPERATION_VIRTUAL_DATABASE = 6;
    private static final String NO_STRIPE_SET = "00000000-0000-0000-0000-000000000000";
    /** Finished folder-scan (and backup download) tasks by their GUID: the BackupInfo list each found. */
    private static final Map<String, List<ObjectNode>> TASKS = new HashMap<>();
    private static final ObjectNode SETTINGS = State.MAPPER.createObjectNode()
            .put("DefDatabaseFileLocation", "C:\\SQLsafe\\VirtualDatabases");

    static void register(Map<String, Handler> handlers) {
        handlers.put(GET_VIRTUAL_DATABASES.getMethodName(), VirtualDatabaseHandlers::getVirtualDatabases);
        handlers.put(GET_MANAGED_INSTANCES_FOR_VIRTUAL_RESTORE.getMethodName(), VirtualDatabaseHandlers::getInstances);
        handlers.put(GET_BACKUPS_FROM_FOLDER.getMethodName(), request -> scan(request.body));
        handlers.put(RUN_GET_BACKUPS_FROM_FOLDER_TASK.getMethodName(), request -> addTask(scan(request.body)));
        // one answer for every task: the folder scans' here, the others (backup downloads) by the handler before
        Handler otherTasks = handlers.get(GET_DOWNLOAD_BACKUPS_TASK_RESULT.getMethodName());
        handlers.put(GET_DOWNLOAD_BACKUPS_TASK_RESULT.getMethodName(), request -> TASKS.containsKey(request.body.asText()) || otherTasks == null
                ? getTaskResult(request) : otherTasks.handle(request));
        handlers.put(VIRTUAL_RESTORE.getMethodName(), VirtualDatabaseHandlers::mount);
        handlers.put(GET_RECOVERY_STATUS.getMethodName(), VirtualDatabaseHandlers::getRecoveryStatus);
        handlers.put(CANCEL_RESTORE.getMethodName(), VirtualDatabaseHandlers::cancelRestore);
        handlers.put(EDIT_VIRTUAL_DATABASE_DESCRIPTION.getMethodName(), VirtualDatabaseHandlers::editDescription);
        handlers.put(VDB_APPLICATION_SETTINGS.getMethodName(), VirtualDatabaseHandlers::settings);
        handlers.put(START_VIRTUAL_RESTORE_WITH_DIFFERENT_OPTIONS.getMethodName(), VirtualDatabaseHandlers::getRestoreModel);
        handlers.putIfAbsent(GET_DEFAULT_RESTORE_MODEL.getMethodName(),
                request -> State.MAPPER.createObjectNode().put("TargetInstanceId", request.longParam("instanceId")));
        // the history's answer cancels running operations; removing a virtual database also drops it
        Handler cancelByActionIds = handlers.get(CANCEL_RESTORE_BY_ACTION_IDS.getMethodName());
        handlers.put(CANCEL_RESTORE_BY_ACTION_IDS.getMethodName(), request -> {
            Set<Long> ids = new HashSet<>();
            request.body.forEach(id -> ids.add(id.asLong()));
            State.get().virtualDatabases.removeIf(vdb -> ids.contains(vdb.path("VirtualDBId").asLong()));
            return cancelByActionIds == null ? null : cancelByActionIds.handle(request);
        });
    }

    /** Keeps a finished folder-scan task's result; answers its GUID (GetDownloadBackupsTaskResult answers it). */
    private static String addTask(List<ObjectNode> backups) {
        String guid = UUID.randomUUID().toString();
        TASKS.put(guid, backups);
        return guid;
    }

    /** Body: the filter map (EventStatuses, Instances, Databases). */
    private static Object getVirtualDatabases(Request request) {
        Filters filter = new Filters(request.body);
        List<ObjectNode> result = new ArrayList<>();
        for (ObjectNode vdb : State.get().virtualDatabases) {
            advance(vdb, false);
            if (filter.option("EventStatuses", vdb.path("Status").asInt())
                    && filter.text("Instances", vdb.path("InstanceName").asText())
                    && filter.text("Databases", vdb.path("DatabaseName").asText())) {
                ObjectNode row = vdb.deepCopy();
                row.remove(List.of("RestoreModel", "OperationGuid", "MountedAt", "Polls"));
                result.add(row);
            }
        }
        return result;
    }

    /** The registered, reachable instances whose server's agent has instant restore available (status 0). */
    private static Object getInstances(Request request) {
        List<ObjectNode> result = new ArrayList<>();
        for (ObjectNode instance : State.get().instances) {
            ObjectNode agent = State.find(State.get().agents, "ServerId", instance.path("ServerId").asLong());
            if (instance.path("InstanceStatus").asBoolean() && agent != null && agent.path("InstantRestoreFeatureStatus").asInt() == 0) {
                result.add(instance);
            }
        }
        return result;
    }

    /**
     * Body: paths of backup files or folders. Answers a BackupInfo for each file part of the held backups that is
     * named, or lies in a named folder; a striped backup gives one per stripe (the first is the master).
     */
    private static List<ObjectNode> scan(JsonNode paths) {
        List<ObjectNode> result = new ArrayList<>();
        for (ObjectNode file : State.get().backupFiles) {
            List<String> names = new ArrayList<>();
            file.path("FileNames").forEach(name -> names.add(name.asText()));
            for (int i = 0; i < names.size(); i++) {
                if (named(paths, names.get(i))) {
                    result.add(backupInfo(file, names, i));
                }
            }
        }
        return result;
    }

    private static boolean named(JsonNode paths, String fileName) {
        for (JsonNode path : paths) {
            String text = path.asText("").trim();
            if (text.isEmpty()) {
                continue;
            }
            String folder = text.endsWith("\\") ? text : text + "\\";
            if (fileName.equalsIgnoreCase(text) || fileName.toLowerCase().startsWith(folder.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** The BackupInfo of stripe i of a held backup file. */
    private static ObjectNode backupInfo(ObjectNode file, List<String> names, int stripe) {
        ObjectNode info = file.deepCopy();
        info.remove(List.of("FileNames", "EncryptionPassword"));
        info.putArray("Files").addObject().put("ActionId", file.path("ActionId").asLong()).put("FileName", names.get(stripe));
        boolean striped = names.size() > 1;
        info.put("StripeSet", striped ? file.path("BackupSetGuid").asText() : NO_STRIPE_SET);
        info.put("StorageType", striped ? (stripe == 0 ? 1 : 2) : 0);
        info.put("StripeFileNumber", striped ? stripe : 0);
        info.put("NumberOfStripeChildren", striped ? names.size() - 1 : 0);
        ArrayNode children = info.putArray("StripedBackupFiles");
        if (striped && stripe == 0) {
            for (String name : names.subList(1, names.size())) {
                String base = name.substring(name.lastIndexOf('\\') + 1);
                children.add(base.contains(".") ? base.substring(0, base.lastIndexOf('.')) : base);
            }
        }
        info.put("FirstLsnString", lsnString(file.path("FirstLsn").bigIntegerValue()));
        info.put("LastLsnString", lsnString(file.path("LastLsn").bigIntegerValue()));
        info.set("DatabaseFiles", databaseFiles(file));
        return info;
    }

    /** A numeric LSN as VLF:block:slot. */
    static String lsnString(BigInteger lsn) {
        BigInteger[] vlf = lsn.divideAndRemainder(BigInteger.TEN.pow(15));
        BigInteger[] block = vlf[1].divideAndRemainder(BigInteger.TEN.pow(5));
        return vlf[0] + ":" + block[0] + ":" + block[1];
    }

    /** The backed-up database's files (DatabaseFileInfo), to be restored under the default location. */
    private static ArrayNode databaseFiles(ObjectNode file) {
        ArrayNode result = State.MAPPER.createArrayNode();
        ObjectNode database = State.find(State.get().databases, "DatabaseId", file.path("DatabaseId").asLong());
        List<JsonNode> files = new ArrayList<>();
        if (database != null) {
            database.path("DatabaseFiles").forEach(files::add);
        }
        String name = file.path("DatabaseName").asText();
        if (files.isEmpty()) {
            files.add(State.MAPPER.createObjectNode().put("Name", name).put("FileName", "D:\\SQLData\\" + name + ".mdf")
                    .put("FileGroupName", "PRIMARY").put("TypeDesc", "ROWS"));
            files.add(State.MAPPER.createObjectNode().put("Name", name + "_log").put("FileName", "D:\\SQLData\\" + name + "_log.ldf")
                    .put("TypeDesc", "LOG"));
        }
        for (JsonNode databaseFile : files) {
            result.addObject()
                    .put("ActionId", file.path("ActionId").asLong())
                    .put("LogicalFilename", databaseFile.path("Name").asText())
                    .put("PhysicalFilename", databaseFile.path("FileName").asText())
                    .put("PhysicalFilenameRestoreAs", SETTINGS.path("DefDatabaseFileLocation").asText())
                    .put("FileGroupName", databaseFile.path("FileGroupName").asText(""))
                    .put("FileType", "LOG".equals(databaseFile.path("TypeDesc").asText()) ? 76 : 68);
        }
        return result;
    }

    /** Body: the task's GUID as a JSON string. Answers the BackupInfoWrapper: Status 5 (finished) with the result. */
    private static Object getTaskResult(Request request) {
        List<ObjectNode> backups = TASKS.get(request.body.asText());
        ObjectNode wrapper = State.MAPPER.createObjectNode();
        if (backups == null) {
            wrapper.put("Status", "7").put("ErrorMessage", "Unknown task " + request.body.asText());
            return wrapper;
        }
        wrapper.put("Status", "5");
        wrapper.putArray("Result").addAll(new ArrayList<>(backups));
        return wrapper;
    }

    /**
     * Body: a Restore with IsVirtualRestore. Mounts ChoosedDatabases[0].RestoreAsName on TargetInstanceId from the
     * held backup files its BackupsSource names, records the operation and answers its GUID.
     */
    private static Object mount(Request request) {
        JsonNode restore = request.body;
        ObjectNode instance = State.find(State.get().instances, "InstanceId", restore.path("TargetInstanceId").asLong());
        if (instance == null) {
            throw new Failure(404, "Unknown instance " + restore.path("TargetInstanceId").asText());
        }
        JsonNode database = restore.path("ChoosedDatabases").path(0);
        String name = database.path("RestoreAsName").asText("").trim();
        if (name.isEmpty()) {
            throw new Failure(400, "The virtual database has no name.");
        }
        long instanceId = instance.path("InstanceId").asLong();
        for (ObjectNode vdb : State.get().virtualDatabases) {
            if (vdb.path("InstanceId").asLong() == instanceId && vdb.path("DatabaseName").asText().equalsIgnoreCase(name)) {
                throw new Failure(400, "Database '" + name + "' already exists on " + instance.path("InstanceName").asText() + ".");
            }
        }
        for (ObjectNode db : State.get().databases) {
            if (db.path("InstanceId").asLong() == instanceId && db.path("DatabaseName").asText().equalsIgnoreCase(name)) {
                throw new Failure(400, "Database '" + name + "' already exists on " + instance.path("InstanceName").asText() + ".");
            }
        }
        List<String> paths = new ArrayList<>();
        for (JsonNode location : restore.path("BackupsSource").path("Files")) {
            paths.add(location.path("MasterPath").asText());
            location.path("ChildPaths").forEach(child -> paths.add(child.path("Value").asText()));
        }
        ArrayNode backupFiles = State.MAPPER.createArrayNode();
        long pointInTime = 0;
        String source = database.path("Name").asText();
        for (String path : paths) {
            ObjectNode file = heldFile(path);
            if (file == null) {
                throw new Failure(400, "The backup file " + path + " cannot be found.");
            }
            int stripe = 1;
            for (JsonNode fileName : file.path("FileNames")) {
                if (fileName.asText().equalsIgnoreCase(path)) {
                    backupFiles.addObject().put("FileName", path).put("StripeSeqNumber", stripe).put("DataSet", file.path("BackupSetIndex").asInt(1));
                }
                stripe++;
            }
            pointInTime = Math.max(pointInTime, HistoryHandlers.millis(file.path("StartDatetime")));
            source = file.path("DatabaseName").asText();
        }
        if (backupFiles.isEmpty()) {
            throw new Failure(400, "No backup file is given.");
        }

        long actionId = 0;
        for (List<ObjectNode> list : List.of(State.get().operationHistory, State.get().backupFiles, State.get().virtualDatabases)) {
            for (ObjectNode node : list) {
                actionId = Math.max(actionId, Math.max(node.path("ActionId").asLong(), node.path("VirtualDBId").asLong()));
            }
        }
        actionId++;
        String guid = UUID.randomUUID().toString();
        ObjectNode vdb = State.MAPPER.createObjectNode();
        vdb.put("VirtualDBId", actionId);
        vdb.put("Status", CREATING);
        vdb.put("InstanceId", instanceId);
        vdb.put("InstanceName", instance.path("InstanceName").asText());
        vdb.put("DatabaseName", name);
        vdb.put("SourceDatabaseName", source);
        vdb.put("PointInTime", PolicyHandlers.date(pointInTime));
        vdb.put("Description", restore.path("Description").asText(""));
        vdb.set("BackupFiles", backupFiles);
        vdb.put("OperationGuid", guid);
        vdb.put("MountedAt", System.currentTimeMillis());
        vdb.put("Polls", 0);
        vdb.set("RestoreModel", restore.deepCopy());
        State.get().virtualDatabases.add(vdb);

        ObjectNode entry = State.MAPPER.createObjectNode();
        entry.put("ActionId", actionId);
        entry.put("Status", String.valueOf(HistoryHandlers.IN_PROGRESS));
        entry.put("EventStatuses", String.valueOf(HistoryHandlers.IN_PROGRESS));
        entry.put("ProgressValue", "0");
        entry.put("InstanceId", instanceId);
        entry.put("Instance", instance.path("InstanceName").asText());
        entry.put("DatabaseId", 0);
        entry.put("Database", name);
        entry.put("Operation", String.valueOf(OPERATION_VIRTUAL_DATABASE));
        entry.put("BackupType", "0");
        entry.put("Policy", "");
        entry.put("Compressed", 0.0);
        entry.put("Uncompressed", 0.0);
        entry.put("Ratio", 0.0);
        entry.put("DatabaseSize", 0.0);
        entry.put("Compression", "0");
        entry.put("Encryption", "0");
        entry.put("Duration", 0);
        entry.put("StartTime", PolicyHandlers.date(System.currentTimeMillis()));
        entry.putNull("EndTime");
        entry.put("Threads", Math.max(1, restore.path("ThreadCount").asInt()));
        entry.put("StorageOptions", "Virtual database " + name + " of " + source);
        entry.put("BackupSetName", name);
        entry.put("BackupSetDescription", vdb.path("Description").asText());
        entry.put("ResultText", "");
        ArrayNode fileNames = entry.putArray("FileNames");
        paths.forEach(fileNames::add);
        State.get().operationHistory.add(entry);

        List<String> guids = new ArrayList<>();
        guids.add(guid);
        return guids;
    }

    /** The held backup file one of whose file names is path, or null. */
    private static ObjectNode heldFile(String path) {
        for (ObjectNode file : State.get().backupFiles) {
            for (JsonNode fileName : file.path("FileNames")) {
                if (fileName.asText().equalsIgnoreCase(path)) {
                    return file;
                }
            }
        }
        return null;
    }

    /** Counts a poll (or only the time passed) and brings a mount that is done online, with its history entry. */
    private static void advance(ObjectNode vdb, boolean poll) {
        if (vdb.path("Status").asInt() != CREATING) {
            return;
        }
        if (poll) {
            vdb.put("Polls", vdb.path("Polls").asInt() + 1);
        }
        if (vdb.path("Polls").asInt() >= MOUNT_POLLS || System.currentTimeMillis() - vdb.path("MountedAt").asLong() >= MOUNT_MILLIS) {
            vdb.put("Status", ONLINE);
            ObjectNode entry = State.find(State.get().operationHistory, "ActionId", vdb.path("VirtualDBId").asLong());
            if (entry != null && HistoryHandlers.running(entry)) {
                HistoryHandlers.setStatus(entry, 2);
                entry.put("ProgressValue", "100");
                entry.put("ResultText", "The virtual database " + vdb.path("DatabaseName").asText() + " is online on "
                        + vdb.path("InstanceName").asText() + ".");
            }
        }
    }

    /** Body {instanceId, guids}: a VirtualDbRestoreStatus for each GUID; a GUID no longer mounted is detached. */
    private static Object getRecoveryStatus(Request request) {
        List<ObjectNode> result = new ArrayList<>();
        for (JsonNode guid : request.body.path("guids")) {
            ObjectNode vdb = byGuid(guid.asText());
            ObjectNode status = State.MAPPER.createObjectNode();
            status.put("OperationGuid", guid.asText());
            if (vdb == null) {
                status.put("StatusCode", DETACHED).put("StatusMessage", "The virtual database was dropped").put("DatabaseName", "");
            } else {
                advance(vdb, true);
                int code = vdb.path("Status").asInt();
                status.put("StatusCode", code)
                        .put("StatusMessage", code == ONLINE ? "Mounted database is in ONLINE state" : "Mounted database is unavailable, RESTORE is pending")
                        .put("DatabaseName", vdb.path("DatabaseName").asText());
            }
            result.add(status);
        }
        return result;
    }

    /** Body {instanceId, guids}: each mount still in progress is canceled and its virtual database dropped. */
    private static Object cancelRestore(Request request) {
        for (JsonNode guid : request.body.path("guids")) {
            ObjectNode vdb = byGuid(guid.asText());
            if (vdb == null || vdb.path("Status").asInt() != CREATING) {
                continue;
            }
            State.get().virtualDatabases.remove(vdb);
            ObjectNode entry = State.find(State.get().operationHistory, "ActionId", vdb.path("VirtualDBId").asLong());
            if (entry != null && HistoryHandlers.running(entry)) {
                HistoryHandlers.setStatus(entry, HistoryHandlers.CANCELED);
                entry.put("ResultText", "The virtual database mount was canceled by the user.");
            }
        }
        return new ArrayList<>();
    }

    private static ObjectNode byGuid(String guid) {
        for (ObjectNode vdb : State.get().virtualDatabases) {
            if (guid.equals(vdb.path("OperationGuid").asText())) {
                return vdb;
            }
        }
        return null;
    }

    private static ObjectNode virtualDatabase(long id) {
        ObjectNode vdb = State.find(State.get().virtualDatabases, "VirtualDBId", id);
        if (vdb == null) {
            throw new Failure(404, "Unknown virtual database " + id);
        }
        return vdb;
    }

    /** Body {ActionId, Description}. */
    private static Object editDescription(Request request) {
        String description = request.body.path("Description").asText("");
        if (description.length() > 1000) {
            throw new Failure(400, "The description is longer than 1000 characters.");
        }
        virtualDatabase(request.body.path("ActionId").asLong()).put("Description", description);
        return true;
    }

    /** GET answers the VirtualDatabaseSettings; POST takes DefDatabaseFileLocation. */
    private static Object settings(Request request) {
        if ("POST".equals(request.method)) {
            String location = request.body.path("DefDatabaseFileLocation").asText("").trim();
            if (!location.matches("^([a-zA-Z]:\\\\|\\\\\\\\).*")) {
                throw new Failure(400, "The default database file location must be an absolute path.");
            }
            SETTINGS.put("DefDatabaseFileLocation", location);
        }
        return SETTINGS;
    }

    /**
     * Body: a VirtualDBId. Answers the Restore that mounted it, to start it again with other options (a seeded
     * virtual database gets one made from its fields); its database's Name is the virtual database's name, which
     * the edit wizard keeps.
     */
    private static Object getRestoreModel(Request request) {
        ObjectNode vdb = virtualDatabase(request.body.asLong());
        if (vdb.has("RestoreModel")) {
            ObjectNode restore = vdb.get("RestoreModel").deepCopy();
            ((ObjectNode) restore.path("ChoosedDatabases").path(0)).put("Name", vdb.path("DatabaseName").asText());
            return restore;
        }
        ObjectNode restore = State.MAPPER.createObjectNode();
        restore.put("TargetInstanceId", vdb.path("InstanceId").asLong());
        restore.put("Description", vdb.path("Description").asText(""));
        restore.put("IsVirtualRestore", true);
        restore.put("IsVdb", true);
        ArrayNode files = restore.putObject("BackupsSource").put("InstanceId", vdb.path("InstanceId").asLong()).putArray("Files");
        for (Iterator<JsonNode> it = vdb.path("BackupFiles").elements(); it.hasNext(); ) {
            files.addObject().put("MasterPath", it.next().path("FileName").asText()).putArray("ChildPaths");
        }
        restore.putArray("ChoosedDatabases").addObject()
                .put("Name", vdb.path("DatabaseName").asText())
                .put("RestoreAsName", vdb.path("DatabaseName").asText());
        return restore;
    }
}
