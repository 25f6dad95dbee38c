// Stand-in for the SQL Safe management service: the operation history (IOperationHistoryService).
package managementservice;

import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.CANCEL_OPERATION;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.CANCEL_RESTORE_BY_ACTION_IDS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_HISTORY;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_OPERATION_DETAILS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.SET_OPERATION_STATUS;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import managementservice.ManagementServiceServlet.Failure;
import managementservice.ManagementServiceServlet.Handler;

/**
 * Entries are the state's "operationHistory" objects (the console's OperationHistory plus the OperationDetails fields
 * StorageOptions, BackupSetName, BackupSetDescription, ResultText, FileNames), keyed by ActionId. Status codes:
 * 0 queued, 1 in progress, 2 successful, 3 error, 4 canceled, 5 skipped, 6 successful with warning, 7 deleted.
 */
class HistoryHandlers {
    static final int QUEUED = 0;
    static final int IN_PROGRESS = 1;
    static final int CANCELED = 4;
    private static final Pattern DATE = Pattern.compile("Date\\((-?\\d+)");

    static void register(Map<String, Handler> handlers) {
        handlers.put(GET_HISTORY.getMethodName(), HistoryHandlers::getHistory);
        handlers.put(GET_OPERATION_DETAILS.getMethodName(), HistoryHandlers::getDetails);
        handlers.put(SET_OPERATION_STATUS.getMethodName(), HistoryHandlers::setStatus);
        handlers.put(CANCEL_OPERATION.getMethodName(), HistoryHandlers::cancelOperation);
        handlers.put(CANCEL_RESTORE_BY_ACTION_IDS.getMethodName(), HistoryHandlers::cancelByActionIds);
    }

    static ObjectNode entry(long actionId) {
        ObjectNode entry = State.find(State.get().operationHistory, "ActionId", actionId);
        if (entry == null) {
            throw new Failure(404, "Unknown operation " + actionId);
        }
        return entry;
    }

    /**
     * Body: the filter map of the history grid (EventStatuses, Instances, Databases, Operations, BackupTypes,
     * IncludePoliciesOperations: 1 = operations run by a policy, 0 = the others). Newest first.
     */
    private static Object getHistory(Request request) {
        Filters filter = new Filters(request.body);
        List<ObjectNode> result = new ArrayList<>();
        for (ObjectNode entry : State.get().operationHistory) {
            boolean byPolicy = !entry.path("Policy").asText("").isEmpty();
            if (filter.option("EventStatuses", entry.path("Status").asInt())
                    && filter.text("Instances", entry.path("Instance").asText())
                    && filter.text("Databases", entry.path("Database").asText())
                    && filter.option("Operations", entry.path("Operation").asInt())
                    && filter.option("BackupTypes", entry.path("BackupType").asInt())
                    && filter.option("IncludePoliciesOperations", byPolicy ? 1 : 0)) {
                ObjectNode row = entry.deepCopy();
                // the grid reads these as numeric codes
                codeOrZero(row, "Compression");
                codeOrZero(row, "Encryption");
                result.add(row);
            }
        }
        result.sort(Comparator.comparingLong((ObjectNode entry) -> millis(entry.path("StartTime"))).reversed());
        return result;
    }

    /** Id: an ActionId. */
    private static Object getDetails(Request request) {
        return details(entry(request.idAsLong()));
    }

    /** Body {actionId, status}: the entry takes the status; a final status also ends it now. */
    private static Object setStatus(Request request) {
        ObjectNode entry = entry(request.body.path("actionId").asLong());
        setStatus(entry, request.body.path("status").asInt());
        return details(entry);
    }

    /** Body: the ActionId as a JSON string. Only a queued or running operation can be canceled. */
    private static Object cancelOperation(Request request) {
        ObjectNode entry = entry(Long.parseLong(request.body.asText().trim()));
        if (!running(entry)) {
            throw new Failure(400, "The operation " + entry.path("ActionId").asLong() + " is not running");
        }
        setStatus(entry, CANCELED);
        return details(entry);
    }

    /** Body: ActionIds; each queued or running operation among them is canceled, the others are left as they are. */
    private static Object cancelByActionIds(Request request) {
        for (JsonNode id : request.body) {
            ObjectNode entry = State.find(State.get().operationHistory, "ActionId", id.asLong());
            if (entry != null && running(entry)) {
                setStatus(entry, CANCELED);
            }
        }
        return null;
    }

    static boolean running(ObjectNode entry) {
        int status = entry.path("Status").asInt();
        return status == QUEUED || status == IN_PROGRESS;
    }

    static void setStatus(ObjectNode entry, int status) {
        entry.put("Status", String.valueOf(status));
        entry.put("EventStatuses", String.valueOf(status));
        if (status != QUEUED && status != IN_PROGRESS) {
            long now = System.currentTimeMillis();
            long start = millis(entry.path("StartTime"));
            entry.put("EndTime", "/Date(" + now + ")/");
            entry.put("Duration", start > 0 ? (int) ((now - start) / 1000) : 0);
        }
    }

    /** The OperationDetails of an entry. */
    static ObjectNode details(ObjectNode entry) {
        ObjectNode details = State.MAPPER.createObjectNode();
        for (String name : new String[] {"Compressed", "Uncompressed", "Ratio", "DatabaseSize"}) {
            details.put(name, entry.path(name).asDouble());
        }
        for (String name : new String[] {"StorageOptions", "BackupSetName", "BackupSetDescription", "ResultText"}) {
            details.put(name, entry.path(name).asText(""));
        }
        details.set("FileNames", entry.has("FileNames") ? entry.get("FileNames").deepCopy() : State.MAPPER.createArrayNode());
        return details;
    }

    /** Milliseconds of a "/Date(ms)/" value; 0 when there is none. */
    static long millis(JsonNode date) {
        Matcher matcher = DATE.matcher(date.asText(""));
        return matcher.find() ? Long.parseLong(matcher.group(1)) : 0;
    }

    private static void codeOrZero(ObjectNode row, String name) {
        if (!row.path(name).asText("").trim().matches("\\d+")) {
            row.put(name, "0");
        }
    }
}
