// Stand-in for the SQL Safe management service: the databases of the managed instances (IDatabaseService) and the
// log-shipping lookups by database (IPolicyService).
package managementservice;

import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_DATABASES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_INSTANCE_DATABASES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_LOG_SHIPPING_POLICY_NAME_BY_PRIMARY_DATABASE;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_LOG_SHIPPING_POLICY_NAME_BY_SECONDARY_DATABASE;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.SET_DATABASE_RECOVERY_MODEL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import managementservice.ManagementServiceServlet.Failure;
import managementservice.ManagementServiceServlet.Handler;

/**
 * Databases are the state's "databases" objects (the console's FullDatabaseInfo: Size in KB, RecoveryMode by name),
 * keyed by DatabaseId. The grid's rows (the console's Database) are made from them, the policies that cover them
 * (DatabaseIds) and their successful backups in the operation history.
 */
class DatabaseHandlers {
    /** Status codes of the grid rows, as DatabasesOptionFilterValues has them. */
    private static final int STATUS_ERROR = 0;
    private static final int STATUS_OK = 1;
    private static final int STATUS_WARNING = 2;
    /** DatabaseType codes: 1 system, 0 user. */
    private static final int TYPE_SYSTEM = 1;
    private static final int TYPE_USER = 0;
    /** Recovery models by RecoveryModelType id. */
    private static final String[] RECOVERY_MODELS = {"SIMPLE", "FULL", "BULK_LOGGED"};
    private static final String LOG_SHIPPING_POLICY = "2";

    static void register(Map<String, Handler> handlers) {
        handlers.put(GET_DATABASES.getMethodName(), DatabaseHandlers::getDatabases);
        handlers.put(GET_INSTANCE_DATABASES.getMethodName(), DatabaseHandlers::getInstanceDatabases);
        handlers.put(SET_DATABASE_RECOVERY_MODEL.getMethodName(), DatabaseHandlers::setRecoveryModel);
        handlers.put(GET_LOG_SHIPPING_POLICY_NAME_BY_PRIMARY_DATABASE.getMethodName(), request -> logShippingPolicyName(request, true));
        handlers.put(GET_LOG_SHIPPING_POLICY_NAME_BY_SECONDARY_DATABASE.getMethodName(), request -> logShippingPolicyName(request, false));
    }

    /**
     * Body: the databases grid's filter map (Statuses, InstanceNames, DatabaseNames, DatabaseType, LastFullBackup,
     * LastDiffBackup, LastLogBackup as "/Date(ms)/" ranges, NumberOfPolicies, SpaceUsed in MB, PolicyNames).
     */
    private static Object getDatabases(Request request) {
        Filters filter = new Filters(request.body);
        List<ObjectNode> result = new ArrayList<>();
        for (ObjectNode database : State.get().databases) {
            ObjectNode row = row(database);
            List<String> policyNames = new ArrayList<>();
            for (ObjectNode policy : policies(database)) {
                policyNames.add(policy.path("PolicyName").asText());
            }
            if (filter.option("Statuses", row.path("Status").asInt())
                    && filter.text("InstanceNames", row.path("InstanceName").asText())
                    && filter.text("DatabaseNames", row.path("DatabaseName").asText())
                    && filter.option("DatabaseType", row.path("DatabaseType").asInt())
                    && dateRange(request.body, "LastFullBackup", row.path("LastFullBackupDate"))
                    && dateRange(request.body, "LastDiffBackup", row.path("LastDiffBackupDate"))
                    && dateRange(request.body, "LastLogBackup", row.path("LastLogBackupDate"))
                    && filter.range("NumberOfPolicies", row.path("NumberOfPolicies").asLong())
                    && filter.range("SpaceUsed", (long) row.path("SpaceUsed").asDouble())
                    && (filter.text("PolicyNames", "") || policyNames.stream().anyMatch(name -> filter.text("PolicyNames", name)))) {
                result.add(row);
            }
        }
        return result;
    }

    /** Query instanceId: the instance's databases as FullDatabaseInfo. */
    private static Object getInstanceDatabases(Request request) {
        long instanceId = request.longParam("instanceId");
        List<ObjectNode> result = new ArrayList<>();
        for (ObjectNode database : State.get().databases) {
            if (database.path("InstanceId").asLong() == instanceId) {
                result.add(database);
            }
        }
        return result;
    }

    /** Body {InstanceName, DatabaseName, RecoveryModel: RecoveryModelType id}: the database keeps the model. */
    private static Object setRecoveryModel(Request request) {
        ObjectNode database = database(request.body);
        int model = request.body.path("RecoveryModel").asInt(-1);
        if (model < 0 || model >= RECOVERY_MODELS.length) {
            throw new Failure(400, "Unknown recovery model " + request.body.path("RecoveryModel"));
        }
        database.put("RecoveryMode", RECOVERY_MODELS[model]);
        return null;
    }

    /**
     * Body {DatabaseName, InstanceName}: the name of the log-shipping policy whose primary (or secondary) database it
     * is, "" when none. A policy's primary is its DatabaseId when it has one, else the first of its DatabaseIds; the
     * others of its DatabaseIds are its secondaries.
     */
    private static Object logShippingPolicyName(Request request, boolean primary) {
        long databaseId = database(request.body).path("DatabaseId").asLong();
        for (ObjectNode policy : State.get().policies) {
            if (!LOG_SHIPPING_POLICY.equals(policy.path("PolicyType").asText())) {
                continue;
            }
            long primaryId = policy.path("DatabaseId").asLong(policy.path("DatabaseIds").path(0).asLong(-1));
            boolean covered = false;
            for (JsonNode id : policy.path("DatabaseIds")) {
                covered |= id.asLong() == databaseId;
            }
            if (primary ? primaryId == databaseId : covered && primaryId != databaseId) {
                return policy.path("PolicyName").asText();
            }
        }
        return "";
    }

    /** The database of a body's InstanceName and DatabaseName. */
    private static ObjectNode database(JsonNode body) {
        String instanceName = body.path("InstanceName").asText();
        String databaseName = body.path("DatabaseName").asText();
        for (ObjectNode database : State.get().databases) {
            if (database.path("InstanceName").asText().equalsIgnoreCase(instanceName)
                    && database.path("DatabaseName").asText().equalsIgnoreCase(databaseName)) {
                return database;
            }
        }
        throw new Failure(404, "Unknown database " + databaseName + " on " + instanceName);
    }

    /** The policies whose DatabaseIds hold the database. */
    private static List<ObjectNode> policies(ObjectNode database) {
        List<ObjectNode> result = new ArrayList<>();
        long databaseId = database.path("DatabaseId").asLong();
        for (ObjectNode policy : State.get().policies) {
            for (JsonNode id : policy.path("DatabaseIds")) {
                if (id.asLong() == databaseId) {
                    result.add(policy);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The grid row of a database. Status: error when its latest backup failed, warning when it has no full backup,
     * else OK.
     */
    private static ObjectNode row(ObjectNode database) {
        long[] lastBackups = new long[3];
        long latestBackup = 0;
        boolean latestFailed = false;
        for (ObjectNode entry : State.get().operationHistory) {
            if (entry.path("Operation").asInt(-1) != 0 || !sameDatabase(entry, database)) {
                continue;
            }
            int status = entry.path("Status").asInt();
            long start = HistoryHandlers.millis(entry.path("StartTime"));
            if (status == 2 || status == 3 || status == 6) {
                if (start >= latestBackup) {
                    latestBackup = start;
                    latestFailed = status == 3;
                }
            }
            int type = entry.path("BackupType").asInt(-1);
            if ((status == 2 || status == 6) && type >= 0 && type < 3) {
                lastBackups[type] = Math.max(lastBackups[type], start);
            }
        }
        ObjectNode row = State.MAPPER.createObjectNode();
        row.put("DatabaseId", database.path("DatabaseId").asLong());
        row.put("Status", latestFailed ? STATUS_ERROR : lastBackups[0] == 0 ? STATUS_WARNING : STATUS_OK);
        row.put("InstanceId", database.path("InstanceId").asLong());
        row.put("InstanceName", database.path("InstanceName").asText());
        row.put("DatabaseName", database.path("DatabaseName").asText());
        row.put("DatabaseType", database.path("SysDb").asBoolean() ? TYPE_SYSTEM : TYPE_USER);
        String[] names = {"LastFullBackupDate", "LastDiffBackupDate", "LastLogBackupDate"};
        for (int i = 0; i < names.length; i++) {
            if (lastBackups[i] == 0) {
                row.putNull(names[i]);
            } else {
                row.put(names[i], "/Date(" + lastBackups[i] + ")/");
            }
        }
        row.put("NumberOfPolicies", policies(database).size());
        row.put("SpaceUsed", Math.round(database.path("Size").asDouble() / 1024 * 100) / 100.0);
        row.put("RecoveryMode", database.path("RecoveryMode").asText());
        return row;
    }

    private static boolean sameDatabase(ObjectNode entry, ObjectNode database) {
        return entry.path("Instance").asText().equalsIgnoreCase(database.path("InstanceName").asText())
                && entry.path("Database").asText().equalsIgnoreCase(database.path("DatabaseName").asText());
    }

    /** DATE_RANGE: keyFrom <= date <= keyTo, both "/Date(ms)/"; a database without the date is out of any range. */
    private static boolean dateRange(JsonNode filter, String key, JsonNode date) {
        JsonNode from = filter.path(key + "From");
        JsonNode to = filter.path(key + "To");
        if (from.isMissingNode() && to.isMissingNode()) {
            return true;
        }
        long millis = HistoryHandlers.millis(date);
        return millis != 0
                && (from.isMissingNode() || millis >= HistoryHandlers.millis(from))
                && (to.isMissingNode() || millis <= HistoryHandlers.millis(to));
    }
}
