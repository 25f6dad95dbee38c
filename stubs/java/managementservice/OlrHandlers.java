// Stand-in for the SQL Safe management service: object-level restore (IRestoreJobService GetExtractedDatabaseObjectsFromVdb
// and StartObjectLevelRestore), over the virtual databases that VirtualDatabaseHandlers mounts.
package managementservice;

import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.CANCEL_RESTORE;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_EXTRACTED_DATABASE_MODEL_FROM_VDB;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.START_RESTORE_OLR;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.VIRTUAL_RESTORE;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import managementservice.ManagementServiceServlet.Failure;
import managementservice.ManagementServiceServlet.Handler;

/**
 * A database's objects are its seed "DatabaseObjects" (DatabaseObjectInformation: Name, Type as DatabaseObjectTypeEnum
 * ids: 3 table, 4 function, 5 view, 6 stored procedure); a virtual database shows those of the database its backup files
 * were taken of. The virtual restore of an object-level restore (BackupsSource.IsOLR) mounts each chosen database from
 * its chosen backup sets and marks the mount "ObjectLevelRestore". Canceling such a restore drops the mount even once
 * it is online; the object-level restore records an operation-history entry (Operation 7), puts the objects into the
 * target database (added when the target instance has none of that name) and drops the mount.
 */
class OlrHandlers {
    private static final int OPERATION_OLR = 7;
    private static final int SUCCESS = 2;
    private static final int EXTRACTION_SUCCESS = 1;
    private static final int EXTRACTION_NOT_READY = 0;

    static void register(java.util.Map<String, Handler> handlers) {
        Handler mount = handlers.get(VIRTUAL_RESTORE.getMethodName());
        handlers.put(VIRTUAL_RESTORE.getMethodName(), request -> request.body.path("BackupsSource").path("IsOLR").asBoolean()
                ? mountEach(mount, request) : mount.handle(request));
        Handler cancel = handlers.get(CANCEL_RESTORE.getMethodName());
        handlers.put(CANCEL_RESTORE.getMethodName(), request -> {
            Object answer = cancel.handle(request);
            dropMounts(request.body.path("guids"));
            return answer;
        });
        handlers.put(GET_EXTRACTED_DATABASE_MODEL_FROM_VDB.getMethodName(), OlrHandlers::extractedObjects);
        handlers.put(START_RESTORE_OLR.getMethodName(), request -> restoreObjects(request.body));
    }

    /**
     * Mounts each of ChoosedDatabases from the files of its ChoosedBackups (keys: backup set GUIDs), one at a time
     * through the mount handler; answers all GUIDs.
     */
    private static Object mountEach(Handler mount, Request request) throws Exception {
        ObjectNode restore = (ObjectNode) request.body;
        JsonNode databases = restore.path("ChoosedDatabases").deepCopy();
        JsonNode files = restore.path("BackupsSource").path("Files").deepCopy();
        List<String> guids = new ArrayList<>();
        try {
            for (JsonNode database : databases) {
                ArrayNode locations = State.MAPPER.createArrayNode();
                for (JsonNode chosen : database.path("ChoosedBackups")) {
                    for (ObjectNode file : State.get().backupFiles) {
                        if (file.path("BackupSetGuid").asText().equalsIgnoreCase(chosen.path("Key").asText())) {
                            file.path("FileNames").forEach(name -> locations.addObject().put("MasterPath", name.asText()).putArray("ChildPaths"));
                        }
                    }
                }
                if (locations.isEmpty()) {
                    throw new Failure(400, "No backup set is chosen for database " + database.path("Name").asText() + ".");
                }
                restore.putArray("ChoosedDatabases").add(database);
                ((ObjectNode) restore.path("BackupsSource")).set("Files", locations);
                for (Object guid : (List<?>) mount.handle(request)) {
                    byGuid(guid.toString()).put("ObjectLevelRestore", true);
                    guids.add(guid.toString());
                }
            }
        } catch (RuntimeException e) {
            dropMounts(State.MAPPER.valueToTree(guids));
            throw e;
        } finally {
            restore.set("ChoosedDatabases", databases);
            ((ObjectNode) restore.path("BackupsSource")).set("Files", files);
        }
        return guids;
    }

    /** Drops the object-level restores' mounts among these GUIDs; their history entries say so. */
    private static void dropMounts(JsonNode guids) {
        for (JsonNode guid : guids) {
            ObjectNode vdb = byGuid(guid.asText());
            if (vdb == null || !vdb.path("ObjectLevelRestore").asBoolean()) {
                continue;
            }
            State.get().virtualDatabases.remove(vdb);
            ObjectNode entry = State.find(State.get().operationHistory, "ActionId", vdb.path("VirtualDBId").asLong());
            if (entry != null && !HistoryHandlers.running(entry)) {
                HistoryHandlers.setStatus(entry, HistoryHandlers.CANCELED);
                entry.put("ResultText", "The object-level restore was canceled; the virtual database "
                        + vdb.path("DatabaseName").asText() + " was dropped.");
            }
        }
    }

    private static ObjectNode byGuid(String guid) {
        for (ObjectNode vdb : State.get().virtualDatabases) {
            if (guid.equals(vdb.path("OperationGuid").asText())) {
                return vdb;
            }
        }
        return null;
    }

    /** The seed database whose backup files a virtual database was mounted from, or null. */
    private static ObjectNode sourceDatabase(ObjectNode vdb) {
        for (JsonNode mounted : vdb.path("BackupFiles")) {
            for (ObjectNode file : State.get().backupFiles) {
                for (JsonNode name : file.path("FileNames")) {
                    if (name.asText().equalsIgnoreCase(mounted.path("FileName").asText())) {
                        return State.find(State.get().databases, "DatabaseId", file.path("DatabaseId").asLong());
                    }
                }
            }
        }
        return null;
    }

    /** Body {instanceId, dbs: VirtualDbRestoreStatus list}: a DatabaseObjectsModel for each mounted database. */
    private static Object extractedObjects(Request request) {
        List<ObjectNode> result = new ArrayList<>();
        for (JsonNode status : request.body.path("dbs")) {
            ObjectNode vdb = byGuid(status.path("OperationGuid").asText());
            if (vdb == null) {
                throw new Failure(404, "The virtual database " + status.path("DatabaseName").asText() + " is not mounted.");
            }
            boolean online = vdb.path("Status").asInt() == VirtualDatabaseHandlers.ONLINE;
            ObjectNode source = sourceDatabase(vdb);
            ObjectNode model = State.MAPPER.createObjectNode();
            model.put("InstanceId", vdb.path("InstanceId").asLong());
            model.put("DatabaseName", vdb.path("DatabaseName").asText());
            model.put("State", online ? EXTRACTION_SUCCESS : EXTRACTION_NOT_READY);
            ArrayNode objects = model.putArray("DatabaseObjects");
            if (online && source != null) {
                source.path("DatabaseObjects").forEach(objects::add);
            }
            result.add(model);
        }
        return result;
    }

    /**
     * Body: ObjectLevelRecoveryModel list. Each restores its DatabaseObjectsStepModel.DatabaseObjects from the mount of
     * OperationGuid into TargetDatabaseName on TargetInstanceId.
     */
    private static Object restoreObjects(JsonNode models) {
        for (JsonNode model : models) {
            ObjectNode instance = BackupHandlers.instance(model.path("TargetInstanceId").asLong());
            ObjectNode vdb = byGuid(model.path("OperationGuid").asText());
            if (vdb == null) {
                throw new Failure(400, "The virtual database of the object-level restore is no longer mounted.");
            }
            JsonNode objects = model.path("DatabaseObjectsStepModel").path("DatabaseObjects");
            if (objects.size() == 0) {
                throw new Failure(400, "No object is chosen to restore.");
            }
            String name = model.path("TargetDatabaseName").asText("").trim();
            if (name.isEmpty()) {
                throw new Failure(400, "The database to restore into has no name.");
            }
            ObjectNode source = sourceDatabase(vdb);
            ObjectNode target = targetDatabase(instance, name, source, model.path("TargetServerPath").asText(""));
            ArrayNode held = target.has("DatabaseObjects") ? (ArrayNode) target.get("DatabaseObjects") : target.putArray("DatabaseObjects");
            List<String> restored = new ArrayList<>();
            for (JsonNode object : objects) {
                for (int i = held.size() - 1; i >= 0; i--) {
                    if (held.get(i).path("Name").asText().equalsIgnoreCase(object.path("Name").asText())
                            && held.get(i).path("Type").asInt() == object.path("Type").asInt()) {
                        held.remove(i);
                    }
                }
                // Unlike a real object-level restore, which copies each object's definition and
                // data into the target SQL Server database, this stub only appends the object's
                // name and type to the stored database's DatabaseObjects list, after removing any
                // entry with the same name and type.
                held.addObject().put("Name", object.path("Name").asText()).put("Type", object.path("Type").asInt());
                restored.add(object.path("Name").asText());
            }
            record(instance, vdb, target, restored);
            State.get().virtualDatabases.remove(vdb);
        }
        return models;
    }

    /** The target instance's database of that name; added, with its files under path, when there is none. */
    private static ObjectNode targetDatabase(ObjectNode instance, String name, ObjectNode source, String path) {
        long instanceId = instance.path("InstanceId").asLong();
        long databaseId = 0;
        for (ObjectNode stored : State.get().databases) {
            if (stored.path("InstanceId").asLong() == instanceId && stored.path("DatabaseName").asText().equalsIgnoreCase(name)) {
                return stored;
            }
            databaseId = Math.max(databaseId, stored.path("DatabaseId").asLong());
        }
        databaseId++;
        ObjectNode added = State.MAPPER.createObjectNode();
        added.put("DatabaseId", databaseId);
        added.put("DatabaseName", name);
        added.put("InstanceId", instanceId);
        added.put("InstanceName", instance.path("InstanceName").asText());
        added.put("RealDatabaseId", databaseId);
        added.put("Size", 0);
        added.put("CreateDate", PolicyHandlers.date(System.currentTimeMillis()));
        added.putNull("LastBackupDate");
        added.put("IsReadOnly", false).put("SysDb", false).put("IsOffline", false).put("IsRecovering", false)
                .put("IsLoading", false).put("IsStandBy", false);
        added.put("RecoveryMode", source != null ? source.path("RecoveryMode").asText("FULL") : "FULL");
        added.put("UtcOffset", 0);
        String folder = path.isEmpty() || path.endsWith("\\") ? path : path + "\\";
        ArrayNode files = added.putArray("DatabaseFiles");
        files.addObject().put("DatabaseId", databaseId).put("GroupId", 1).put("FileName", folder + name + ".mdf")
                .put("SizeInKb", 0.0).put("Name", name).put("FileGroupName", "PRIMARY").put("TypeDesc", "ROWS");
        files.addObject().put("DatabaseId", databaseId).put("GroupId", 0).put("FileName", folder + name + "_log.ldf")
                .put("SizeInKb", 0.0).put("Name", name + "_log").putNull("FileGroupName").put("TypeDesc", "LOG");
        State.get().databases.add(added);
        return added;
    }

    private static void record(ObjectNode instance, ObjectNode vdb, ObjectNode target, List<String> restored) {
        long actionId = 0;
        for (List<ObjectNode> list : List.of(State.get().operationHistory, State.get().backupFiles, State.get().virtualDatabases)) {
            for (ObjectNode node : list) {
                actionId = Math.max(actionId, Math.max(node.path("ActionId").asLong(), node.path("VirtualDBId").asLong()));
            }
        }
        long end = System.currentTimeMillis();
        // The history entry's duration is not measured, unlike in the real service: it is one
        // second per restored object, and at least one. For example, three objects give 3, so
        // StartTime is set three seconds before EndTime.
        int duration = Math.max(1, restored.size());
        ObjectNode entry = State.MAPPER.createObjectNode();
        entry.put("ActionId", actionId + 1);
        entry.put("Status", String.valueOf(SUCCESS));
        entry.put("EventStatuses", String.valueOf(SUCCESS));
        entry.put("ProgressValue", "100");
        entry.put("InstanceId", instance.path("InstanceId").asLong());
        entry.put("Instance", instance.path("InstanceName").asText());
        entry.put("DatabaseId", target.path("DatabaseId").asLong());
        entry.put("Database", target.path("DatabaseName").asText());
        entry.put("Operation", String.valueOf(OPERATION_OLR));
        entry.put("BackupType", "0");
        entry.put("Policy", "");
        entry.put("Compressed", 0.0).put("Uncompressed", 0.0).put("Ratio", 0.0).put("DatabaseSize", 0.0);
        entry.put("Compression", "0").put("Encryption", "0");
        entry.put("Duration", duration);
        entry.put("StartTime", PolicyHandlers.date(end - duration * 1000L));
        entry.put("EndTime", PolicyHandlers.date(end));
        entry.put("Threads", 1);
        entry.put("StorageOptions", "Source: virtual database " + vdb.path("DatabaseName").asText() + " of "
                + vdb.path("SourceDatabaseName").asText() + " on " + vdb.path("InstanceName").asText());
        entry.put("BackupSetName", vdb.path("DatabaseName").asText());
        entry.put("BackupSetDescription", "");
        ArrayNode fileNames = entry.putArray("FileNames");
        vdb.path("BackupFiles").forEach(file -> fileNames.add(file.path("FileName").asText()));
        entry.put("ResultText", "Object level restore of " + restored.size() + " object(s) from " + vdb.path("SourceDatabaseName").asText()
                + " into " + target.path("DatabaseName").asText() + " completed successfully: " + String.join(", ", restored) + ".");
        State.get().operationHistory.add(entry);
    }
}
