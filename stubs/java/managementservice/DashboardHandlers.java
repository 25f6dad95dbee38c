// Stand-in for the SQL Safe management service: the dashboard's figures, charts and alerts (IDashboardService,
// IBackupJobService's charts, IAlertService), all computed from the state at each request.
package managementservice;

import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.DISMISS_ALERT;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.DISMISS_ALERTS_GROUP;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_ALERTS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_DISK_SPACE_SAVINGS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_ENVIRONMENT_OVERVIEW;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_LONGEST_RUNNING_BACKUPS_BY_SIZE;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_STATUS_DETAILS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_TOP_X_DATABASE_BY_SIZE;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.RESTART_AGENT;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.START_ALERTS_REFRESH;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixleria.sqlsafe.data.dashboard.alerts.AlertMetrics;

import managementservice.ManagementServiceServlet.Failure;
import managementservice.ManagementServiceServlet.Handler;

/**
 * Operation-history codes (see HistoryHandlers): Operation 0 backup, 1 restore; Status 0 queued, 1 in progress,
 * 2 successful, 3 error, 4 canceled, 5 skipped, 6 successful with warning. Policy types: 1 backup, 2 log shipping,
 * 3 restore. Sizes: a database's Size in KB, an entry's Compressed/Uncompressed in MB, Duration in seconds.
 * <p>
 * Alerts (AlertType = the console's AlertMetrics id, Severity its level) are made from the state: 1 an instance that
 * does not answer, 2 an agent that is offline, 3 an online agent that needs an upgrade, 4 a user database with no
 * successful backup, and, for the latest finished backup (restore) of each database: 5 (10) failed, 6 (13) canceled,
 * 9 skipped and 7 (12) completed with warnings. An alert's id is AlertType * 1000000 + the id of its object (InstanceId,
 * agent ServerId, DatabaseId, or the operation's ActionId), so a new failure is a new alert. Database alerts carry the
 * instance as ServerId/ServerName (the alert links open the wizards by instance name and policies by instance id).
 * A dismissed alert stays hidden until the state is reset.
 */
class DashboardHandlers {
    private static final int TOP_X = 10;
    private static final Map<State, Set<Integer>> DISMISSED = new WeakHashMap<>();

    static void register(Map<String, Handler> handlers) {
        handlers.put(GET_ENVIRONMENT_OVERVIEW.getMethodName(), request -> environmentOverview());
        handlers.put(GET_STATUS_DETAILS.getMethodName(), request -> statusDetails());
        handlers.put(GET_DISK_SPACE_SAVINGS.getMethodName(), request -> diskSpaceSavings(System.currentTimeMillis()));
        handlers.put(GET_TOP_X_DATABASE_BY_SIZE.getMethodName(), request -> biggestDatabases());
        handlers.put(GET_LONGEST_RUNNING_BACKUPS_BY_SIZE.getMethodName(), request -> longestBackups());
        handlers.put(GET_ALERTS.getMethodName(), request -> alerts());
        handlers.put(DISMISS_ALERT.getMethodName(), DashboardHandlers::dismissAlert);
        handlers.put(DISMISS_ALERTS_GROUP.getMethodName(), DashboardHandlers::dismissGroup);
        // alerts are computed at each request: there is nothing to refresh
        handlers.put(START_ALERTS_REFRESH.getMethodName(), request -> "");
        handlers.put(RESTART_AGENT.getMethodName(), DashboardHandlers::restartAgents);
    }

    /** Body: agent ServerIds (the alert's "start or restart the agent"). An agent whose server does not answer stays down. */
    private static Object restartAgents(Request request) {
        List<ObjectNode> agents = new ArrayList<>();
        for (JsonNode id : request.body) {
            ObjectNode agent = AgentHandlers.agent(id.asLong());
            ObjectNode instance = State.find(State.get().instances, "ServerId", id.asLong());
            if (instance != null && !instance.path("InstanceStatus").asBoolean()) {
                throw new Failure(400, "The agent on " + agent.path("ServerName").asText() + " cannot be started: "
                        + instance.path("StatusText").asText());
            }
            agents.add(agent);
        }
        agents.forEach(agent -> agent.put("IsOnline", 1));
        return "";
    }

    private static ObjectNode environmentOverview() {
        State state = State.get();
        int up = 0;
        for (ObjectNode instance : state.instances) {
            if (instance.path("InstanceStatus").asBoolean()) {
                up++;
            }
        }
        int agentsDown = 0;
        for (ObjectNode agent : state.agents) {
            if (agent.path("IsOnline").asInt() == 0) {
                agentsDown++;
            }
        }
        int failedBackup = 0;
        int failedRestore = 0;
        for (ObjectNode database : state.databases) {
            ObjectNode backup = latest(database, 0);
            ObjectNode restore = latest(database, 1);
            failedBackup += backup != null && backup.path("Status").asInt() == 3 ? 1 : 0;
            failedRestore += restore != null && restore.path("Status").asInt() == 3 ? 1 : 0;
        }
        int[] policies = new int[4];
        for (ObjectNode policy : state.policies) {
            int type = policy.path("PolicyType").asInt();
            if (type >= 1 && type <= 3) {
                policies[type]++;
            }
        }
        int down = state.instances.size() - up;
        ObjectNode overview = State.MAPPER.createObjectNode();
        overview.put("InstanceCount", state.instances.size());
        overview.put("InstanceUpCount", up);
        overview.put("InstanceDownCount", down);
        overview.put("CriticalInstanceCount", down);
        overview.put("WarningInstanceCount", 0);
        overview.put("NotContactedInstanceCount", down);
        overview.put("NotContactedBackupAgentCount", agentsDown);
        overview.put("DatabaseCount", state.databases.size());
        overview.put("DatabaseCountWithFailedBackup", failedBackup);
        overview.put("DatabaseCountWithFailedRestore", failedRestore);
        overview.put("PolicyCount", policies[1]);
        overview.put("RestorePolicyCount", policies[3]);
        overview.put("LogShippingPolicyCount", policies[2]);
        return overview;
    }

    /** Policies whose last run succeeded or that wait for their first run are OK; operations count when finished. */
    private static ObjectNode statusDetails() {
        int policiesOk = 0;
        int policiesNotOk = 0;
        for (ObjectNode policy : State.get().policies) {
            int status = policy.path("LastStatus").asInt();
            if (status == 0 || status == 2) {
                policiesOk++;
            } else {
                policiesNotOk++;
            }
        }
        int ok = 0;
        int failed = 0;
        for (ObjectNode entry : State.get().operationHistory) {
            int status = entry.path("Status").asInt();
            if (status == 2 || status == 6) {
                ok++;
            } else if (status == 3) {
                failed++;
            }
        }
        ObjectNode details = State.MAPPER.createObjectNode();
        details.put("OperationsFailed", failed);
        details.put("OperationsSuccessfull", ok);
        details.put("PoliciesNotOk", policiesNotOk);
        details.put("PoliciesOk", policiesOk);
        return details;
    }

    /**
     * Space saved by the successful backups (Uncompressed - Compressed) that started today, this month, this year
     * (UTC) and ever, with the ratio saved/uncompressed. No cost per gigabyte is set, so MoneySavings is empty.
     */
    static ObjectNode diskSpaceSavings(long now) {
        LocalDate today = LocalDate.ofEpochDay(Math.floorDiv(now, 86400000L));
        double[] uncompressed = new double[4];
        double[] compressed = new double[4];
        for (ObjectNode entry : State.get().operationHistory) {
            int status = entry.path("Status").asInt();
            if (entry.path("Operation").asInt(-1) != 0 || (status != 2 && status != 6)) {
                continue;
            }
            LocalDate day = LocalDate.ofEpochDay(Math.floorDiv(HistoryHandlers.millis(entry.path("StartTime")), 86400000L));
            boolean[] periods = {day.equals(today), day.withDayOfMonth(1).equals(today.withDayOfMonth(1)),
                    day.getYear() == today.getYear(), true};
            for (int i = 0; i < 4; i++) {
                if (periods[i]) {
                    uncompressed[i] += entry.path("Uncompressed").asDouble();
                    compressed[i] += entry.path("Compressed").asDouble();
                }
            }
        }
        String[] names = {"Daily", "Monthly", "Yearly", "Total"};
        ObjectNode savings = State.MAPPER.createObjectNode();
        for (int i = 0; i < 4; i++) {
            double saved = uncompressed[i] - compressed[i];
            savings.put(names[i] + "Savings", megabytes(saved));
            savings.put(names[i] + "Ratio", uncompressed[i] > 0 ? Math.round(saved * 100 / uncompressed[i]) + "%" : "0%");
        }
        savings.put("MoneySavings", "");
        return savings;
    }

    private static String megabytes(double mb) {
        return mb >= 1024 ? String.format(Locale.ENGLISH, "%.1f GB", mb / 1024) : String.format(Locale.ENGLISH, "%.0f MB", mb);
    }

    /** The biggest databases; Value in MB. */
    static List<ObjectNode> biggestDatabases() {
        List<ObjectNode> databases = new ArrayList<>(State.get().databases);
        databases.sort(Comparator.comparingLong((ObjectNode database) -> database.path("Size").asLong()).reversed());
        List<ObjectNode> bars = new ArrayList<>();
        for (ObjectNode database : databases.subList(0, Math.min(TOP_X, databases.size()))) {
            bars.add(bar(database, Math.round(database.path("Size").asDouble() / 1024 * 10) / 10.0));
        }
        return bars;
    }

    /** The databases whose finished backups ran longest, each with its longest backup; Value in seconds. */
    static List<ObjectNode> longestBackups() {
        List<ObjectNode> bars = new ArrayList<>();
        for (ObjectNode database : State.get().databases) {
            long longest = -1;
            for (ObjectNode entry : history(database, 0)) {
                if (!HistoryHandlers.running(entry)) {
                    longest = Math.max(longest, entry.path("Duration").asLong());
                }
            }
            if (longest >= 0) {
                bars.add(bar(database, longest));
            }
        }
        bars.sort(Comparator.comparingDouble((ObjectNode bar) -> bar.path("Value").asDouble()).reversed());
        return new ArrayList<>(bars.subList(0, Math.min(TOP_X, bars.size())));
    }

    private static ObjectNode bar(ObjectNode database, double value) {
        ObjectNode bar = State.MAPPER.createObjectNode();
        bar.put("InstanceId", database.path("InstanceId").asInt());
        bar.put("InstanceName", database.path("InstanceName").asText());
        bar.put("DatabaseId", database.path("DatabaseId").asLong());
        bar.put("DatabaseName", database.path("DatabaseName").asText());
        bar.put("Value", value);
        return bar;
    }

    /** The alerts that hold now and are not dismissed. */
    static List<ObjectNode> alerts() {
        State state = State.get();
        Set<Integer> dismissed = dismissed();
        List<ObjectNode> alerts = new ArrayList<>();
        for (ObjectNode instance : state.instances) {
            if (!instance.path("InstanceStatus").asBoolean()) {
                ObjectNode alert = alert(1, instance.path("InstanceId").asInt(), instance, null);
                alert.put("Description", instance.path("StatusText").asText());
                alerts.add(alert);
            }
        }
        for (ObjectNode agent : state.agents) {
            boolean online = agent.path("IsOnline").asInt() != 0;
            if (!online || agent.path("NeedUpdate").asBoolean()) {
                ObjectNode instance = State.find(state.instances, "ServerId", agent.path("ServerId").asLong());
                ObjectNode alert = alert(online ? 3 : 2, agent.path("ServerId").asInt(), instance, null);
                alert.put("ServerId", agent.path("ServerId").asInt());
                alert.put("ServerName", agent.path("ServerName").asText());
                alert.put("Description", "Version " + agent.path("Version").asText());
                // the console reads AgentIsInstalled and AgentNeedUpdate as 0/1
                alert.putArray("AdditionalInfo")
                        .add(keyValue("AgentIsInstalled", "1"))
                        .add(keyValue("AgentNeedUpdate", agent.path("NeedUpdate").asBoolean() ? "1" : "0"));
                alerts.add(alert);
            }
        }
        for (ObjectNode database : state.databases) {
            ObjectNode instance = State.find(state.instances, "InstanceId", database.path("InstanceId").asLong());
            if (!database.path("SysDb").asBoolean() && neverBackedUp(database)) {
                alerts.add(alert(4, database.path("DatabaseId").asInt(), instance, database));
            }
            addOperationAlert(alerts, latest(database, 0), new int[] {0, 0, 0, 5, 6, 9, 7}, instance, database);
            addOperationAlert(alerts, latest(database, 1), new int[] {0, 0, 0, 10, 13, 0, 12}, instance, database);
        }
        alerts.removeIf(alert -> dismissed.contains(alert.path("AlertId").asInt()));
        return alerts;
    }

    /** metricByStatus: the AlertType for each Status code (0 = no alert). */
    private static void addOperationAlert(List<ObjectNode> alerts, ObjectNode entry, int[] metricByStatus, ObjectNode instance,
            ObjectNode database) {
        if (entry == null) {
            return;
        }
        int status = entry.path("Status").asInt();
        int metric = status >= 0 && status < metricByStatus.length ? metricByStatus[status] : 0;
        if (metric == 0) {
            return;
        }
        ObjectNode alert = alert(metric, entry.path("ActionId").asInt(), instance, database);
        alert.put("ActionId", entry.path("ActionId").asInt());
        alert.put("BackupType", entry.path("BackupType").asInt() + 1);
        alert.put("CurrentStatus", status);
        alert.put("StatusType", status);
        alert.put("Description", entry.path("ResultText").asText(""));
        alert.put("UtcStart", entry.path("StartTime").asText());
        alerts.add(alert);
    }

    private static ObjectNode alert(int metric, int objectId, ObjectNode instance, ObjectNode database) {
        ObjectNode alert = State.MAPPER.createObjectNode();
        alert.put("AlertId", metric * 1000000 + objectId);
        alert.put("AlertType", metric);
        alert.put("Severity", AlertMetrics.findByMetricId(metric).getSeverityLevel());
        alert.put("InstanceId", instance == null ? 0 : instance.path("InstanceId").asInt());
        alert.put("InstanceName", instance == null ? "" : instance.path("InstanceName").asText());
        alert.put("ServerId", instance == null ? 0 : instance.path("InstanceId").asInt());
        alert.put("ServerName", instance == null ? "" : instance.path("InstanceName").asText());
        alert.put("DatabaseId", database == null ? 0 : database.path("DatabaseId").asInt());
        alert.put("DatabaseName", database == null ? "" : database.path("DatabaseName").asText());
        alert.put("ActionId", 0);
        alert.put("BackupType", 0);
        alert.put("CurrentStatus", 0);
        alert.put("StatusType", 0);
        alert.put("PolicyType", 0);
        alert.put("StatisticId", 0);
        alert.put("Description", "");
        String now = "/Date(" + System.currentTimeMillis() + ")/";
        alert.put("UtcStart", now);
        alert.put("UtcLastUpdate", now);
        alert.putArray("AdditionalInfo");
        return alert;
    }

    private static ObjectNode keyValue(String key, String value) {
        return State.MAPPER.createObjectNode().put("Key", key).put("Value", value);
    }

    /** Id: an AlertId. */
    private static Object dismissAlert(Request request) {
        int id = (int) request.idAsLong();
        for (ObjectNode alert : alerts()) {
            if (alert.path("AlertId").asInt() == id) {
                dismissed().add(id);
                return "";
            }
        }
        throw new Failure(404, "Unknown alert " + id);
    }

    /** Id: an AlertType; dismisses every alert of that type that holds now. */
    private static Object dismissGroup(Request request) {
        int type = (int) request.idAsLong();
        for (ObjectNode alert : alerts()) {
            if (alert.path("AlertType").asInt() == type) {
                dismissed().add(alert.path("AlertId").asInt());
            }
        }
        return "";
    }

    private static Set<Integer> dismissed() {
        return DISMISSED.computeIfAbsent(State.get(), state -> new HashSet<>());
    }

    /** No successful backup in the history and no LastBackupDate. */
    private static boolean neverBackedUp(ObjectNode database) {
        if (!database.path("LastBackupDate").asText("").isEmpty()) {
            return false;
        }
        for (ObjectNode entry : history(database, 0)) {
            int status = entry.path("Status").asInt();
            if (status == 2 || status == 6) {
                return false;
            }
        }
        return true;
    }

    /** The latest finished operation (0 backup, 1 restore) on the database, or null. */
    private static ObjectNode latest(ObjectNode database, int operation) {
        ObjectNode latest = null;
        for (ObjectNode entry : history(database, operation)) {
            if (!HistoryHandlers.running(entry) && (latest == null
                    || HistoryHandlers.millis(entry.path("StartTime")) >= HistoryHandlers.millis(latest.path("StartTime")))) {
                latest = entry;
            }
        }
        return latest;
    }

    /** The history entries of an operation on the database, matched by DatabaseId or by instance and database name. */
    private static List<ObjectNode> history(ObjectNode database, int operation) {
        List<ObjectNode> entries = new ArrayList<>();
        for (ObjectNode entry : State.get().operationHistory) {
            JsonNode id = entry.path("DatabaseId");
            boolean same = id.isNumber() ? id.asLong() == database.path("DatabaseId").asLong()
                    : entry.path("Instance").asText().equalsIgnoreCase(database.path("InstanceName").asText())
                    && entry.path("Database").asText().equalsIgnoreCase(database.path("DatabaseName").asText());
            if (same && entry.path("Operation").asInt(-1) == operation) {
                entries.add(entry);
            }
        }
        return entries;
    }
}
