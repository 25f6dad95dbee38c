// Stand-in for the SQL Safe management service: ad hoc backups (IBackupJobService) and the file access test that the
// backup wizard asks for.
package managementservice;

import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.BACKUP_AGAIN;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.BACKUP_WITH_DIFFERENT_OPTIONS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_DEFAULT_BACKUP_MODEL;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_ENCRYPTION_LIST;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.POST_GENERATE_BACKUP_SCRIPTS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.POST_START_BACKUP;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.TEST_ACCESS_TO_FILES;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import managementservice.ManagementServiceServlet.Failure;
import managementservice.ManagementServiceServlet.Handler;

/**
 * A backup is the console's Backup model (InstanceId, SelectedDatabases, BackupType 0 full, 1 differential, 2 log,
 * 3 file and filegroup, BackupFileType 0 .safe, 1 .bak, LocationType, BackupDestinations, ...). Starting it records one
 * finished operation-history entry per database (keeping the model under "BackupModel", for backing up again) and,
 * when it succeeds, a backup file that restores find. Destinations may hold %instance%, %database%, %backuptype% and
 * %timestamp%. As SQL Server does, a log backup of a database in SIMPLE recovery and a differential backup of master fail.
 */
class BackupHandlers {
    private static final String[] TYPE_NAMES = { "full", "diff", "log", "file" };
    private static final String[] TSQL_TYPES = { "DATABASE", "DATABASE", "LOG", "DATABASE" };
    private static final String[] LOCATION_NAMES = { "disk", "disk (striped)", "", "TSM", "Data Domain", "Amazon S3", "Microsoft Azure", "TSM (striped)" };
    private static final String DESTINATION_TEMPLATE = "C:\\SQLBackups\\%instance%\\%database%_%backuptype%_%timestamp%.safe";

    static void register(Map<String, Handler> handlers) {
        handlers.put(GET_DEFAULT_BACKUP_MODEL.getMethodName(), request -> defaultModel(instance(request.longParam("instanceId"))));
        handlers.put(GET_ENCRYPTION_LIST.getMethodName(), BackupHandlers::encryptionList);
        handlers.put(POST_GENERATE_BACKUP_SCRIPTS.getMethodName(), request -> scripts(request.body));
        handlers.put(POST_START_BACKUP.getMethodName(), request -> startBackup(request.body));
        handlers.put(BACKUP_AGAIN.getMethodName(), request -> startBackup(storedModel(request.body.asLong())));
        handlers.put(BACKUP_WITH_DIFFERENT_OPTIONS.getMethodName(), request -> storedModel(request.body.asLong()));
        handlers.putIfAbsent(TEST_ACCESS_TO_FILES.getMethodName(), BackupHandlers::testAccess);
    }

    static ObjectNode instance(long instanceId) {
        ObjectNode instance = State.find(State.get().instances, "InstanceId", instanceId);
        if (instance == null) {
            throw new Failure(404, "Unknown instance " + instanceId);
        }
        return instance;
    }

    /** The wizard's starting values for the instance: a full .safe backup of no database yet, to one file on disk. */
    private static ObjectNode defaultModel(ObjectNode instance) {
        ObjectNode model = State.MAPPER.createObjectNode();
        model.put("InstanceId", instance.path("InstanceId").asLong());
        model.put("Name", "");
        model.put("Description", "");
        model.put("DatabaseSelectionType", 3);
        model.putArray("SelectedDatabases");
        model.put("BackupType", 0);
        model.put("BackupFileType", 0);
        model.put("CopyOnlyBackup", false);
        model.put("VerifyBackup", false);
        model.put("LocationType", 0);
        model.putArray("BackupDestinations").add(DESTINATION_TEMPLATE);
        model.put("Overwrite", "True");
        model.put("Mirror", false);
        model.put("MirrorDestination1", "");
        model.put("MirrorDestination2", "");
        model.put("FailOnMirrorError", false);
        model.put("HightLevel", "SQLSAFE");
        model.put("LowLevel", "%instance%\\%database%_%backuptype%_%timestamp%.safe");
        model.put("TsmConfigurationFilename", "C:\\Program Files\\Tivoli\\TSM\\baclient\\dsm.opt");
        model.put("TsmManagementClass", "");
        model.put("TsmClientOwnerName", "");
        model.put("TsmTcpServerAddress", "");
        model.put("TsmTcpPort", 1500);
        model.put("EnableRetry", true);
        model.put("RetryInterval", 10);
        model.put("RetrySeconds", 300);
        model.put("TotalRetrySeconds", 3600);
        model.put("CompressionType", 102);
        model.put("Encryption", 0);
        model.put("EncruptionThreadCount", 0);
        model.put("ThreadCount", 0);
        model.put("TruncateTransactionLog", false);
        model.put("GenerateMaps", true);
        model.put("IncludeDatabaseLogins", false);
        model.put("GenerateChecksums", false);
        model.put("IgnoreChecksumErrors", false);
        model.put("ReadWriteFileGroups", false);
        model.putArray("NotificationList");
        model.putArray("Emails");
        return model;
    }

    /** Query instanceId: the EncryptionType ids the instance's agent offers (none, AES 128 and AES 256). */
    private static Object encryptionList(Request request) {
        instance(request.longParam("instanceId"));
        return new int[] { 0, 6, 7 };
    }

    /** Body: a Backup model; answers the ScriptStorage with the SQL Safe command line and the T-SQL of the backup. */
    static ObjectNode scripts(JsonNode backup) {
        ObjectNode instance = instance(backup.path("InstanceId").asLong());
        int type = backup.path("BackupType").asInt();
        boolean nativeFile = backup.path("BackupFileType").asInt() == 1;
        StringBuilder cli = new StringBuilder();
        StringBuilder tsql = new StringBuilder();
        for (JsonNode database : backup.path("SelectedDatabases")) {
            String name = database.path("DatabaseName").asText();
            List<String> files = destinations(backup, instance, name, type, "<timestamp>");
            cli.append("SQLsafeCmd Backup \"").append(name).append("\" ").append(TYPE_NAMES[type])
                    .append(" -Server \"").append(instance.path("InstanceName").asText()).append('"');
            for (String file : files) {
                cli.append(" -BackupFile \"").append(file).append('"');
            }
            if (backup.path("CopyOnlyBackup").asBoolean()) {
                cli.append(" -CopyOnly");
            }
            if (backup.path("VerifyBackup").asBoolean()) {
                cli.append(" -Verify");
            }
            if (backup.path("CompressionType").asInt() != 0) {
                cli.append(" -CompressionLevel ").append(backup.path("CompressionType").asInt());
            }
            if (backup.path("Encryption").asInt() != 0) {
                cli.append(" -EncryptionType ").append(backup.path("Encryption").asInt()).append(" -Password \"******\"");
            }
            cli.append(" -Threads ").append(backup.path("ThreadCount").asInt()).append(System.lineSeparator());

            tsql.append("BACKUP ").append(TSQL_TYPES[type]).append(" [").append(name).append("] TO ");
            for (int i = 0; i < files.size(); i++) {
                tsql.append(i == 0 ? "" : ", ").append(nativeFile ? "DISK = N'" : "VIRTUAL_DEVICE = N'SQLsafe:").append(files.get(i)).append('\'');
            }
            List<String> options = new ArrayList<>();
            if (type == 1) {
                options.add("DIFFERENTIAL");
            }
            if (backup.path("CopyOnlyBackup").asBoolean()) {
                options.add("COPY_ONLY");
            }
            if (backup.path("GenerateChecksums").asBoolean()) {
                options.add("CHECKSUM");
            }
            options.add(backup.path("Overwrite").asText("true").equalsIgnoreCase("true") ? "INIT" : "NOINIT");
            tsql.append(" WITH ").append(String.join(", ", options)).append(';').append(System.lineSeparator());
            if (backup.path("VerifyBackup").asBoolean()) {
                tsql.append("RESTORE VERIFYONLY FROM ").append(nativeFile ? "DISK = N'" : "VIRTUAL_DEVICE = N'SQLsafe:").append(files.get(0))
                        .append("';").append(System.lineSeparator());
            }
        }
        ObjectNode result = State.MAPPER.createObjectNode();
        result.put("CliScript", cli.toString());
        result.put("TsqlScript", tsql.toString());
        return result;
    }

    /** Body: a Backup model; records its operations. Answers the model. */
    static JsonNode startBackup(JsonNode backup) {
        ObjectNode instance = instance(backup.path("InstanceId").asLong());
        if (backup.path("SelectedDatabases").size() == 0) {
            throw new Failure(400, "No database is selected.");
        }
        for (JsonNode selected : backup.path("SelectedDatabases")) {
            ObjectNode database = database(instance, selected.path("DatabaseName").asText());
            ObjectNode model = ((ObjectNode) backup).deepCopy();
            model.putArray("SelectedDatabases").add(database.deepCopy());
            // kept without its secrets (the encryption password stays with the backup file), and with Overwrite as the service writes it
            model.remove(List.of("ImpersonationPassword", "TsmClientOwnerPassword"));
            model.put("Overwrite", backup.path("Overwrite").asText("true").equalsIgnoreCase("true") ? "True" : "False");
            backup(instance, database, model);
        }
        return backup;
    }

    private static ObjectNode database(ObjectNode instance, String name) {
        for (ObjectNode database : State.get().databases) {
            if (database.path("InstanceId").asLong() == instance.path("InstanceId").asLong()
                    && database.path("DatabaseName").asText().equalsIgnoreCase(name)) {
                return database;
            }
        }
        throw new Failure(404, "Unknown database " + name + " on " + instance.path("InstanceName").asText());
    }

    /** Records the backup of one database: its history entry and, when it succeeds, its backup file. */
    private static void backup(ObjectNode instance, ObjectNode database, ObjectNode model) {
        JsonNode password = model.remove("EncryptionPassword");
        int type = model.path("BackupType").asInt();
        // No backup runs in this stub: the end time is the moment of the call, and the start is
        // set back by a duration derived from the database's Size, unlike a real backup, whose
        // times, sizes and files come from the data it writes. For example, Size 10240 gives size
        // 10; a full backup then gives uncompressed 10 and duration 1, a differential gives
        // uncompressed 1.
        long end = System.currentTimeMillis();
        double size = database.path("Size").asLong() / 1024.0;
        double uncompressed = type == 0 || type == 3 ? size : type == 1 ? Math.max(1, size / 20) : Math.max(1, size / 50);
        int compression = model.path("CompressionType").asInt();
        // Any nonzero CompressionType gives the same fixed 30% of the uncompressed size here,
        // whatever its level, unlike real compression, whose result depends on the data. For
        // example, uncompressed 10 gives compressed 3.0, and the ratio on the entry is round(1000
        // - 300) / 10 = 70.0.
        double compressed = compression == 0 ? uncompressed : Math.round(uncompressed * 3) / 10.0;
        int duration = (int) Math.max(1, uncompressed / 10);
        String name = database.path("DatabaseName").asText();
        String setName = model.path("Name").asText("").isEmpty() ? name + "_" + TYPE_NAMES[type] : model.path("Name").asText();
        List<String> files = destinations(model, instance, name, type, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(end)));
        int locationType = model.path("LocationType").asInt();

        long actionId = 0;
        for (List<ObjectNode> list : List.of(State.get().operationHistory, State.get().backupFiles)) {
            for (ObjectNode node : list) {
                actionId = Math.max(actionId, node.path("ActionId").asLong());
            }
        }
        actionId++;
        ObjectNode entry = State.MAPPER.createObjectNode();
        entry.put("ActionId", actionId);
        entry.put("Status", "2");
        entry.put("EventStatuses", "2");
        entry.put("ProgressValue", "100");
        entry.put("InstanceId", instance.path("InstanceId").asLong());
        entry.put("Instance", instance.path("InstanceName").asText());
        entry.put("DatabaseId", database.path("DatabaseId").asLong());
        entry.put("Database", name);
        entry.put("Operation", "0");
        entry.put("BackupType", String.valueOf(type));
        entry.put("Policy", "");
        entry.put("Compressed", compressed);
        entry.put("Uncompressed", uncompressed);
        entry.put("Ratio", Math.round(1000 - compressed * 1000 / uncompressed) / 10.0);
        entry.put("DatabaseSize", size);
        entry.put("Compression", String.valueOf(compression));
        entry.put("Encryption", String.valueOf(model.path("Encryption").asInt()));
        entry.put("Duration", duration);
        entry.put("StartTime", PolicyHandlers.date(end - duration * 1000L));
        entry.put("EndTime", PolicyHandlers.date(end));
        entry.put("Threads", Math.max(1, model.path("ThreadCount").asInt()));
        entry.put("StorageOptions", "Location: " + (locationType >= 0 && locationType < LOCATION_NAMES.length ? LOCATION_NAMES[locationType] : "")
                + (model.path("CopyOnlyBackup").asBoolean() ? "; copy only" : "") + (model.path("VerifyBackup").asBoolean() ? "; verified" : ""));
        entry.put("BackupSetName", setName);
        entry.put("BackupSetDescription", model.path("Description").asText(""));
        entry.set("BackupModel", model);
        State.get().operationHistory.add(entry);

        String failure = unreachable(instance);
        if (failure == null && type == 2 && "SIMPLE".equalsIgnoreCase(database.path("RecoveryMode").asText())) {
            failure = "BACKUP LOG cannot be performed because the database " + name + " uses the SIMPLE recovery model.";
        }
        if (failure == null && type == 1 && "master".equalsIgnoreCase(name)) {
            failure = "Cannot perform a differential backup for database master, because a current database backup does not exist.";
        }
        if (failure == null && files.isEmpty()) {
            failure = "No backup destination is given.";
        }
        if (failure != null) {
            entry.put("Status", "3");
            entry.put("EventStatuses", "3");
            entry.put("Compressed", 0.0);
            entry.put("Uncompressed", 0.0);
            entry.put("Ratio", 0.0);
            entry.put("ResultText", failure);
            entry.putArray("FileNames");
            return;
        }
        entry.put("ResultText", "Backup completed successfully.");
        ArrayNode fileNames = entry.putArray("FileNames");
        files.forEach(fileNames::add);

        ObjectNode last = null;
        for (ObjectNode file : State.get().backupFiles) {
            if (file.path("DatabaseId").asLong() == database.path("DatabaseId").asLong()
                    && (last == null || HistoryHandlers.millis(file.path("StartDatetime")) >= HistoryHandlers.millis(last.path("StartDatetime")))) {
                last = file;
            }
        }
        ObjectNode lastFull = null;
        for (ObjectNode file : State.get().backupFiles) {
            if (file.path("DatabaseId").asLong() == database.path("DatabaseId").asLong() && file.path("BackupType").asInt() == 0
                    && (lastFull == null || HistoryHandlers.millis(file.path("StartDatetime")) >= HistoryHandlers.millis(lastFull.path("StartDatetime")))) {
                lastFull = file;
            }
        }
        // The LSNs are made up in this stub, unlike SQL Server, which takes them from the
        // transaction log. Each new file starts at the database's latest file's LastLsn (a fixed
        // value when the database has no file yet) and spans a fixed step. A non-full backup's
        // DatabaseBackupLsn points at the latest full backup's FirstLsn, falling back to its own
        // first LSN when there is none.
        BigInteger first = last == null ? new BigInteger("1000000000100000001") : last.path("LastLsn").bigIntegerValue();
        ObjectNode backupFile = State.MAPPER.createObjectNode();
        backupFile.put("ActionId", actionId);
        backupFile.put("InstanceId", instance.path("InstanceId").asLong());
        backupFile.put("SqlServerName", instance.path("InstanceName").asText());
        backupFile.put("DatabaseId", database.path("DatabaseId").asLong());
        backupFile.put("DatabaseName", name);
        backupFile.put("BackupType", type);
        backupFile.put("BackupFileType", model.path("BackupFileType").asInt());
        backupFile.put("StartDatetime", entry.path("StartTime").asText());
        backupFile.put("BackupVersion", "8.6");
        backupFile.put("EncryptionType", model.path("Encryption").asInt());
        if (model.path("Encryption").asInt() != 0 && password != null) {
            backupFile.set("EncryptionPassword", password);
        }
        backupFile.put("Storage", 0);
        backupFile.put("StorageType", 0);
        backupFile.put("CrossbladeEnabled", false);
        backupFile.put("IncludeLogins", model.path("IncludeDatabaseLogins").asBoolean());
        backupFile.put("BackupSetGuid", UUID.randomUUID().toString());
        backupFile.put("BackupSetName", setName);
        backupFile.put("BackupSetDescription", model.path("Description").asText(""));
        backupFile.put("BackupSetIndex", 1);
        backupFile.put("FirstLsn", first);
        backupFile.put("LastLsn", first.add(BigInteger.valueOf(100000000000L)));
        backupFile.put("CheckpointLsn", first);
        backupFile.put("DatabaseBackupLsn", type == 0 || lastFull == null ? first : lastFull.path("FirstLsn").bigIntegerValue());
        backupFile.put("NumberOfStripeChildren", files.size() > 1 ? files.size() : 0);
        backupFile.put("StripeFileNumber", 0);
        ArrayNode striped = backupFile.putArray("StripedBackupFiles");
        if (files.size() > 1) {
            files.forEach(striped::add);
        }
        ArrayNode backupFileNames = backupFile.putArray("FileNames");
        files.forEach(backupFileNames::add);
        State.get().backupFiles.add(backupFile);
        database.put("LastBackupDate", entry.path("EndTime").asText());
    }

    /** The backup's files for one database, its templates filled in. */
    private static List<String> destinations(JsonNode backup, ObjectNode instance, String database, int type, String timestamp) {
        List<String> files = new ArrayList<>();
        for (JsonNode destination : backup.path("BackupDestinations")) {
            String file = destination.asText("").trim();
            if (!file.isEmpty()) {
                files.add(file.replace("%instance%", instance.path("InstanceName").asText().replace('\\', '_'))
                        .replace("%database%", database).replace("%backuptype%", TYPE_NAMES[type]).replace("%timestamp%", timestamp));
            }
        }
        return files;
    }

    /** The model a history entry's backup ran with; for an entry recorded otherwise, a full backup of its database. */
    private static ObjectNode storedModel(long actionId) {
        ObjectNode entry = HistoryHandlers.entry(actionId);
        if (!"0".equals(entry.path("Operation").asText())) {
            throw new Failure(400, "The operation " + actionId + " is not a backup.");
        }
        if (entry.has("BackupModel")) {
            return entry.get("BackupModel").deepCopy();
        }
        ObjectNode instance = instance(entry.path("InstanceId").asLong());
        ObjectNode model = defaultModel(instance);
        model.put("BackupType", entry.path("BackupType").asInt());
        model.putArray("SelectedDatabases").add(database(instance, entry.path("Database").asText()).deepCopy());
        if (entry.path("FileNames").size() > 0) {
            String file = entry.path("FileNames").get(0).asText();
            model.putArray("BackupDestinations").add(file.substring(0, Math.max(0, file.lastIndexOf('\\')))
                    + "\\%database%_%backuptype%_%timestamp%.safe");
        }
        return model;
    }

    /**
     * Body: TestAccessToFilesRequest (FilePathList, User, InstanceIdList). A share (\\server\...) needs a user name of the
     * form DOMAIN\\user; other paths are reachable. Answers one result per instance with a status per file
     * (0 success, 3 unauthorized).
     */
    private static Object testAccess(Request request) {
        String user = request.body.path("User").asText("");
        boolean domainUser = user.indexOf('\\') > 0 && user.indexOf('\\') == user.lastIndexOf('\\');
        List<ObjectNode> results = new ArrayList<>();
        JsonNode instanceIds = request.body.path("InstanceIdList");
        for (int i = 0; i < Math.max(1, instanceIds.size()); i++) {
            ObjectNode result = State.MAPPER.createObjectNode();
            ArrayNode statuses = result.putArray("FileStatusList");
            for (JsonNode path : request.body.path("FilePathList")) {
                boolean share = path.asText().startsWith("\\\\");
                statuses.addObject().put("Path", path.asText()).put("Result", share && !domainUser ? 3 : 0);
            }
            results.add(result);
        }
        return results;
    }

    /** Why an instance cannot be reached now, or null. */
    private static String unreachable(ObjectNode instance) {
        return instance.path("InstanceStatus").asBoolean() ? null : instance.path("StatusText").asText("The server cannot be reached.");
    }
}
