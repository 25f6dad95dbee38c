// Stand-in for the SQL Safe management service: installing and upgrading backup agents and their extended stored
// procedures, cleaning up virtual-database files, folder listings and the agent preferences that the agent dialogs read.
package managementservice;

import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.CLEAN_UP_VDB_FILES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_AGENT_PREFERENCES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_DIRECTORY_LIST;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_REMOTE_DIRECTORY_LIST_FOR_INSTANCE;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.INSTALL_AGENT;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.INSTALL_XPS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.REFRESH_AGENTS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import managementservice.ManagementServiceServlet.Failure;
import managementservice.ManagementServiceServlet.Handler;

/**
 * Agents are AgentHandlers' agents (keyed by ServerId); an agent counts as installed when IsOnline is 1. Installs,
 * upgrades, XP installs, clean-ups and refreshes each add an operation-history entry (Operation null: the console has
 * no operation code for them; ResultText tells what was done). Registered after AgentHandlers, whose refresh it wraps.
 */
class AgentDialogHandlers {
    /** The backup agent version this management service installs. */
    static final String CURRENT_AGENT_VERSION = "8.6.2.31";
    /** The made-up folder tree of every computer: each line is a folder path or, with "|", a file in it. */
    private static final String[] TREE = {
        "C:\\Program Files\\Microsoft SQL Server\\MSSQL\\DATA",
        "C:\\Program Files\\Microsoft SQL Server\\MSSQL\\Backup",
        "C:\\SQLsafe\\VirtualDatabases",
        "C:\\SQLsafe\\Temp",
        "D:\\SQLBackups\\Full|Sales_full.safe",
        "D:\\SQLBackups\\Logs|Sales_log.safe",
        "D:\\VirtualDatabases",
    };
    private static final ObjectNode AGENT_PREFERENCES = State.MAPPER.createObjectNode()
            .put("UseLocalAccount", true)
            .put("DeployAccount", "")
            .put("AutomaticUpgrade", true);

    static void register(Map<String, Handler> handlers) {
        handlers.put(INSTALL_AGENT.getMethodName(), AgentDialogHandlers::installAgent);
        handlers.put(INSTALL_XPS.getMethodName(), AgentDialogHandlers::installXps);
        handlers.put(CLEAN_UP_VDB_FILES.getMethodName(), AgentDialogHandlers::cleanUpVdbFiles);
        handlers.put(GET_DIRECTORY_LIST.getMethodName(), AgentDialogHandlers::getDirectoryList);
        handlers.put(GET_REMOTE_DIRECTORY_LIST_FOR_INSTANCE.getMethodName(), AgentDialogHandlers::getRemoteDirectoryList);
        handlers.put(GET_AGENT_PREFERENCES.getMethodName(), request -> AGENT_PREFERENCES);
        Handler refresh = handlers.get(REFRESH_AGENTS.getMethodName());
        handlers.put(REFRESH_AGENTS.getMethodName(), request -> {
            Object answer = refresh.handle(request);
            request.body.forEach(id -> record(AgentHandlers.agent(id.asLong()), "Backup agent status refresh requested."));
            return answer;
        });
    }

    /** Body: [{Id, Override, IncludeInstallLog, installStoredProcedure}]; installs the current version on each agent. */
    private static Object installAgent(Request request) {
        List<ObjectNode> agents = agents(request.body);
        List<String> results = new ArrayList<>();
        for (int i = 0; i < agents.size(); i++) {
            ObjectNode agent = agents.get(i);
            boolean installed = agent.path("IsOnline").asInt() != 0;
            String text = installed && agent.path("NeedUpdate").asBoolean()
                    ? "Backup agent upgraded from version " + agent.path("Version").asText() + " to " + CURRENT_AGENT_VERSION + "."
                    : installed ? "Backup agent version " + CURRENT_AGENT_VERSION + " reinstalled."
                    : "Backup agent version " + CURRENT_AGENT_VERSION + " installed.";
            agent.put("IsOnline", 1);
            agent.put("NeedUpdate", false);
            agent.put("Version", CURRENT_AGENT_VERSION);
            agent.put("RefreshStatus", 0);
            if (request.body.get(i).path("IncludeInstallLog").asBoolean()) {
                text += " Install log: setup completed on " + agent.path("ServerName").asText() + ".";
            }
            record(agent, text);
            results.add(agent.path("ServerName").asText() + ": " + text);
        }
        return results;
    }

    /** Body: [{Id, Override}]; the agents must be installed. */
    private static Object installXps(Request request) {
        List<ObjectNode> agents = agents(request.body);
        List<String> results = new ArrayList<>();
        for (ObjectNode agent : agents) {
            if (agent.path("IsOnline").asInt() == 0) {
                throw new Failure(400, "The backup agent is not installed on " + agent.path("ServerName").asText());
            }
        }
        for (ObjectNode agent : agents) {
            record(agent, "Extended stored procedures installed.");
            results.add(agent.path("ServerName").asText());
        }
        return results;
    }

    /** Id: the agent's ServerId. */
    private static Object cleanUpVdbFiles(Request request) {
        record(AgentHandlers.agent(request.idAsLong()), "Temporary virtual database files removed.");
        return "";
    }

    /** ?path= on the management service's computer. */
    private static Object getDirectoryList(Request request) {
        return listing(request.param("path"), true);
    }

    /** ?path=&instanceId=&searchPattern=: "folders" lists folders only. */
    private static Object getRemoteDirectoryList(Request request) {
        long instanceId = request.longParam("instanceId");
        if (State.find(State.get().instances, "InstanceId", instanceId) == null) {
            throw new Failure(404, "Unknown instance " + instanceId);
        }
        return listing(request.param("path"), "folders".equalsIgnoreCase(request.param("searchPattern")));
    }

    /**
     * The drives with their whole subtrees for an empty path, else the named folder's children with theirs; a path
     * that names no folder is refused.
     */
    private static ArrayNode listing(String path, boolean foldersOnly) {
        ArrayNode drives = tree(foldersOnly);
        if (path == null || path.trim().isEmpty()) {
            return drives;
        }
        ObjectNode folder = find(drives, path.trim());
        if (folder == null) {
            throw new Failure(404, "The system cannot find the path specified: " + path);
        }
        return (ArrayNode) folder.get("Childs");
    }

    private static ObjectNode find(ArrayNode nodes, String path) {
        String wanted = trimSeparator(path);
        for (JsonNode node : nodes) {
            String nodePath = trimSeparator(node.path("Path").asText());
            if (node.path("IsFolder").asBoolean() && nodePath.equalsIgnoreCase(wanted)) {
                return (ObjectNode) node;
            }
            if (wanted.toLowerCase().startsWith(nodePath.toLowerCase() + "\\")) {
                return find((ArrayNode) node.get("Childs"), path);
            }
        }
        return null;
    }

    private static String trimSeparator(String path) {
        return path.endsWith("\\") ? path.substring(0, path.length() - 1) : path;
    }

    private static ArrayNode tree(boolean foldersOnly) {
        ArrayNode drives = State.MAPPER.createArrayNode();
        for (String line : TREE) {
            String[] parts = line.split("\\|");
            String[] names = parts[0].split("\\\\");
            ArrayNode level = drives;
            String path = "";
            ObjectNode folder = null;
            for (String name : names) {
                path = path.isEmpty() ? name + "\\" : path.endsWith("\\") ? path + name : path + "\\" + name;
                folder = child(level, name.endsWith(":") ? name + "\\" : name, path, true);
                level = (ArrayNode) folder.get("Childs");
            }
            if (parts.length > 1 && !foldersOnly) {
                child(level, parts[1], path + "\\" + parts[1], false);
            }
        }
        return drives;
    }

    private static ObjectNode child(ArrayNode level, String name, String path, boolean isFolder) {
        for (Iterator<JsonNode> nodes = level.elements(); nodes.hasNext(); ) {
            ObjectNode node = (ObjectNode) nodes.next();
            if (node.path("Name").asText().equals(name)) {
                return node;
            }
        }
        ObjectNode node = level.addObject().put("Name", name).put("Path", path).put("IsFolder", isFolder);
        node.putArray("Childs");
        return node;
    }

    /** The agents named by the Id fields of a list body, all found before any is changed. */
    private static List<ObjectNode> agents(JsonNode body) {
        if (!body.isArray() || body.isEmpty()) {
            throw new Failure(400, "No backup agent given");
        }
        List<ObjectNode> agents = new ArrayList<>();
        body.forEach(info -> agents.add(AgentHandlers.agent(info.path("Id").asLong())));
        return agents;
    }

    /** Adds a successful operation-history entry for an agent's computer and its instance. */
    private static void record(ObjectNode agent, String text) {
        List<ObjectNode> history = State.get().operationHistory;
        long actionId = 1;
        for (ObjectNode entry : history) {
            actionId = Math.max(actionId, entry.path("ActionId").asLong() + 1);
        }
        ObjectNode instance = State.find(State.get().instances, "ServerId", agent.path("ServerId").asLong());
        String now = "/Date(" + System.currentTimeMillis() + ")/";
        ObjectNode entry = State.MAPPER.createObjectNode();
        entry.put("ActionId", actionId).put("Status", "2").put("EventStatuses", "2").put("ProgressValue", "100");
        if (instance != null) {
            entry.put("InstanceId", instance.path("InstanceId").asLong()).put("Instance", instance.path("InstanceName").asText());
        } else {
            entry.putNull("InstanceId").put("Instance", agent.path("ServerName").asText());
        }
        entry.putNull("DatabaseId").put("Database", "").putNull("Operation").putNull("BackupType").put("Policy", "");
        entry.put("Compressed", 0.0).put("Uncompressed", 0.0).put("Ratio", 0.0).put("DatabaseSize", 0.0);
        entry.put("Compression", "0").put("Encryption", "0").put("Duration", 0).put("StartTime", now).put("EndTime", now);
        entry.put("Threads", 0).put("StorageOptions", "").put("BackupSetName", "").put("BackupSetDescription", "");
        entry.put("ResultText", agent.path("ServerName").asText() + ": " + text);
        entry.putArray("FileNames");
        history.add(entry);
    }
}
