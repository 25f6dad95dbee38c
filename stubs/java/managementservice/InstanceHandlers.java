// Stand-in for the SQL Safe management service: the registered SQL Server instances, their discovery, registration
// and removal (IInstanceService).
package managementservice;

import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.ADD_SERVERS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.CHECK_SERVER_STATE;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.CHECK_SQL_SERVER_CREDENTIALS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.DELETE_INSTANCE;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_AVAILABLE_INSTANCES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_INSTANCES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_INSTANCE_BY_ID;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_MANAGED_INSTANCES;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixleria.sqlsafe.service.rest.EncryptionHelper;

import managementservice.ManagementServiceServlet.Failure;
import managementservice.ManagementServiceServlet.Handler;

/**
 * Instances are the state's "instances" objects, keyed by InstanceId. The state's "sqlServers" are the SQL Server
 * instances of the network: their InstanceName, whether they answer (Online) and the account they accept
 * (Credentials: SecurityModel, UserName, Password). Those not registered also hold what registering brings in: the
 * Instance object, its Databases and the Agent of its computer; removing an instance puts them back there.
 */
class InstanceHandlers {
    /** CheckSqlServerCredentials answers: 0 the account reaches the instance, 1 no connection. */
    private static final int CONNECTED = 0;
    private static final int NO_CONNECTION = 1;
    /** Operation-history Status of a failed operation. */
    private static final int STATUS_ERROR = 3;

    static void register(Map<String, Handler> handlers) {
        handlers.put(GET_INSTANCES.getMethodName(), InstanceHandlers::getInstances);
        handlers.put(GET_MANAGED_INSTANCES.getMethodName(), request -> listed(State.get().instances));
        handlers.put(DELETE_INSTANCE.getMethodName(), InstanceHandlers::deleteInstances);
        handlers.put(CHECK_SERVER_STATE.getMethodName(), InstanceHandlers::checkServerState);
        handlers.put(GET_AVAILABLE_INSTANCES.getMethodName(), InstanceHandlers::getAvailableInstances);
        handlers.put(CHECK_SQL_SERVER_CREDENTIALS.getMethodName(), request -> checkCredentials(request.body));
        handlers.put(ADD_SERVERS.getMethodName(), InstanceHandlers::addServers);
        handlers.put(GET_INSTANCE_BY_ID.getMethodName(), InstanceHandlers::getInstanceById);
    }

    /**
     * Body: the instances grid's filter map (InstanceStatuses 1 OK / 0 error, InstanceNames, StatusText, Databases,
     * Policies, FailuredOperations, SQLServerVersions, PolicyNames), or {"InstanceId": id} for one instance.
     */
    private static Object getInstances(Request request) {
        Filters filter = new Filters(request.body);
        JsonNode instanceId = request.body.path("InstanceId");
        List<ObjectNode> result = new ArrayList<>();
        for (ObjectNode instance : listed(State.get().instances)) {
            List<String> policyNames = policyNames(instance);
            boolean policyMatches = policyNames.isEmpty() ? filter.text("PolicyNames", "")
                    : policyNames.stream().anyMatch(name -> filter.text("PolicyNames", name));
            if ((instanceId.isMissingNode() || instanceId.asLong() == instance.path("InstanceId").asLong())
                    && filter.option("InstanceStatuses", instance.path("InstanceStatus").asBoolean() ? 1 : 0)
                    && filter.text("InstanceNames", instance.path("InstanceName").asText())
                    && filter.text("StatusText", instance.path("StatusText").asText())
                    && filter.range("Databases", instance.path("Databases").asLong())
                    && filter.range("Policies", instance.path("Policies").asLong())
                    && filter.range("FailuredOperations", instance.path("FailuredOperations").asLong())
                    && filter.text("SQLServerVersions", instance.path("SQLServerVersion").asText())
                    && policyMatches) {
                result.add(instance);
            }
        }
        return result;
    }

    /** The instances as the lists show them (Instance and ManagedInstance), with their counts made from the state. */
    private static List<ObjectNode> listed(List<ObjectNode> instances) {
        List<ObjectNode> result = new ArrayList<>();
        for (ObjectNode stored : instances) {
            long instanceId = stored.path("InstanceId").asLong();
            ObjectNode instance = stored.deepCopy();
            instance.remove("Credentials");
            int failed = 0;
            for (ObjectNode entry : State.get().operationHistory) {
                if (entry.path("InstanceId").asLong() == instanceId && entry.path("Status").asInt() == STATUS_ERROR) {
                    failed++;
                }
            }
            instance.put("Databases", databaseIds(instanceId).size());
            instance.put("Policies", policyNames(stored).size());
            instance.put("FailuredOperations", failed);
            ObjectNode agent = State.find(State.get().agents, "ServerId", stored.path("ServerId").asLong());
            boolean canUpdate = agent != null && agent.path("IsOnline").asInt() != 0 && agent.path("NeedUpdate").asBoolean();
            instance.put("CanAgentUpdate", canUpdate);
            instance.put("CanAgentInstall", !canUpdate);
            instance.put("BackupAgentCurrentVersion", agent == null ? "" : agent.path("Version").asText());
            result.add(instance);
        }
        return result;
    }

    private static Set<Long> databaseIds(long instanceId) {
        Set<Long> ids = new HashSet<>();
        for (ObjectNode database : State.get().databases) {
            if (database.path("InstanceId").asLong() == instanceId) {
                ids.add(database.path("DatabaseId").asLong());
            }
        }
        return ids;
    }

    /** Names of the policies that cover a database of the instance. */
    private static List<String> policyNames(ObjectNode instance) {
        Set<Long> ids = databaseIds(instance.path("InstanceId").asLong());
        List<String> names = new ArrayList<>();
        for (ObjectNode policy : State.get().policies) {
            for (JsonNode id : policy.path("DatabaseIds")) {
                if (ids.contains(id.asLong())) {
                    names.add(policy.path("PolicyName").asText());
                    break;
                }
            }
        }
        return names;
    }

    /** Id: an InstanceId; answers its problems (the status text of an unreachable instance), empty when it answers. */
    private static Object checkServerState(Request request) {
        ObjectNode instance = instance(request.idAsLong());
        List<String> problems = new ArrayList<>();
        if (!instance.path("InstanceStatus").asBoolean()) {
            problems.add(instance.path("StatusText").asText());
        }
        return problems;
    }

    /** Body: InstanceIds. Answers "" when all are removed, else the reason and nothing is removed. */
    private static Object deleteInstances(Request request) {
        List<ObjectNode> instances = new ArrayList<>();
        for (JsonNode id : request.body) {
            ObjectNode instance = State.find(State.get().instances, "InstanceId", id.asLong());
            if (instance == null) {
                return "The instance " + id.asText() + " is not registered.";
            }
            instances.add(instance);
        }
        instances.forEach(InstanceHandlers::unregister);
        return "";
    }

    /** The instance leaves the state with its databases, and with its computer's agent if no other instance is there. */
    private static void unregister(ObjectNode instance) {
        State state = State.get();
        long instanceId = instance.path("InstanceId").asLong();
        long serverId = instance.path("ServerId").asLong();
        ObjectNode server = server(instance.path("InstanceName").asText());
        if (server == null) {
            server = State.MAPPER.createObjectNode().put("InstanceName", instance.path("InstanceName").asText()).put("Online", true);
            state.sqlServers.add(server);
        }
        state.instances.remove(instance);
        ObjectNode stored = instance.deepCopy();
        stored.remove("Credentials");
        server.set("Instance", stored);
        Set<Long> removedIds = databaseIds(instanceId);
        ArrayNode databases = server.putArray("Databases");
        for (Iterator<ObjectNode> it = state.databases.iterator(); it.hasNext(); ) {
            ObjectNode database = it.next();
            if (database.path("InstanceId").asLong() == instanceId) {
                databases.add(database);
                it.remove();
            }
        }
        for (ObjectNode policy : state.policies) {
            ArrayNode covered = (ArrayNode) policy.get("DatabaseIds");
            for (int i = covered == null ? -1 : covered.size() - 1; i >= 0; i--) {
                if (removedIds.contains(covered.get(i).asLong())) {
                    covered.remove(i);
                }
            }
        }
        ObjectNode agent = State.find(state.agents, "ServerId", serverId);
        if (agent != null && State.find(state.instances, "ServerId", serverId) == null) {
            state.agents.remove(agent);
            state.agentProperties.remove(serverId);
            server.set("Agent", agent);
        }
    }

    /** Names of the network's instances that are not registered. */
    private static Object getAvailableInstances(Request request) {
        List<String> names = new ArrayList<>();
        for (ObjectNode server : State.get().sqlServers) {
            String name = server.path("InstanceName").asText();
            if (registered(name) == null) {
                names.add(name);
            }
        }
        return names;
    }

    /** Body: a DiscoveredInstance (Password encrypted). 0 when its account reaches the instance, else 1. */
    private static int checkCredentials(JsonNode discovered) {
        ObjectNode server = server(discovered.path("InstanceName").asText());
        if (server == null || !server.path("Online").asBoolean()) {
            return NO_CONNECTION;
        }
        JsonNode account = server.path("Credentials");
        String password;
        try {
            password = EncryptionHelper.quickDecrypt(discovered.path("Password").asText(""));
        } catch (Exception e) {
            return NO_CONNECTION;
        }
        boolean accepted = account.path("SecurityModel").asInt() == discovered.path("SecurityModel").asInt()
                && account.path("UserName").asText().equalsIgnoreCase(discovered.path("UserName").asText("").trim())
                && account.path("Password").asText().equals(password);
        return accepted ? CONNECTED : NO_CONNECTION;
    }

    /**
     * Body: DiscoveredInstances. When the account of every one reaches its instance, the new ones are registered and
     * the registered ones keep the new account; answers false, changing nothing, when one is refused.
     */
    private static Object addServers(Request request) {
        for (JsonNode discovered : request.body) {
            if (checkCredentials(discovered) != CONNECTED) {
                return false;
            }
        }
        for (JsonNode discovered : request.body) {
            ObjectNode instance = registered(discovered.path("InstanceName").asText());
            if (instance == null) {
                instance = register(server(discovered.path("InstanceName").asText()));
            }
            ObjectNode credentials = instance.putObject("Credentials");
            credentials.put("SecurityModel", discovered.path("SecurityModel").asInt());
            credentials.put("UserName", discovered.path("UserName").asText());
            credentials.put("Password", discovered.path("Password").asText());
        }
        return true;
    }

    /** The server's instance joins the state with its databases and, if its computer has none yet, its agent. */
    private static ObjectNode register(ObjectNode server) {
        State state = State.get();
        String name = server.path("InstanceName").asText();
        ObjectNode instance = server.has("Instance") ? (ObjectNode) server.remove("Instance") : State.MAPPER.createObjectNode();
        instance.put("InstanceName", name);
        if (!instance.has("ServerName")) {
            instance.put("ServerName", name.split("\\\\")[0]);
        }
        if (!instance.has("InstanceId") || State.find(state.instances, "InstanceId", instance.path("InstanceId").asLong()) != null) {
            instance.put("InstanceId", nextId(node -> node.path("InstanceId"), state.instances, state.operationHistory, state.backupFiles));
        }
        long instanceId = instance.path("InstanceId").asLong();
        ObjectNode sameComputer = null;
        for (ObjectNode other : state.instances) {
            if (other.path("ServerName").asText().equalsIgnoreCase(instance.path("ServerName").asText())) {
                sameComputer = other;
            }
        }
        if (sameComputer != null) {
            instance.put("ServerId", sameComputer.path("ServerId").asLong());
        } else if (!instance.has("ServerId") || State.find(state.agents, "ServerId", instance.path("ServerId").asLong()) != null) {
            instance.put("ServerId", nextId(node -> node.path("ServerId"), state.instances, state.agents));
        }
        long serverId = instance.path("ServerId").asLong();
        state.instances.add(instance);
        JsonNode databases = server.remove("Databases");
        if (databases != null) {
            for (JsonNode node : databases) {
                ObjectNode database = (ObjectNode) node;
                long databaseId = database.path("DatabaseId").asLong();
                if (!database.has("DatabaseId") || State.find(state.databases, "DatabaseId", databaseId) != null) {
                    databaseId = nextId(entry -> entry.path("DatabaseId"), state.databases, state.operationHistory, state.backupFiles);
                }
                database.put("DatabaseId", databaseId);
                database.put("InstanceId", instanceId);
                database.put("InstanceName", name);
                for (JsonNode file : database.path("DatabaseFiles")) {
                    ((ObjectNode) file).put("DatabaseId", databaseId);
                }
                state.databases.add(database);
            }
        }
        JsonNode agent = server.remove("Agent");
        if (State.find(state.agents, "ServerId", serverId) == null) {
            ObjectNode added = agent != null ? (ObjectNode) agent : State.MAPPER.createObjectNode().put("IsOnline", 0).put("Version", "");
            added.put("ServerId", serverId);
            added.put("ServerName", instance.path("ServerName").asText());
            state.agents.add(added);
        }
        return instance;
    }

    /** Query instanceId: the registered instance as a DiscoveredInstance, with its account but no password. */
    private static Object getInstanceById(Request request) {
        ObjectNode instance = instance(request.longParam("instanceId"));
        JsonNode account = instance.has("Credentials") ? instance.path("Credentials")
                : server(instance.path("InstanceName").asText()) == null ? State.MAPPER.createObjectNode()
                : server(instance.path("InstanceName").asText()).path("Credentials");
        ObjectNode result = State.MAPPER.createObjectNode();
        result.put("UserName", account.path("UserName").asText(null));
        result.put("SecurityModel", account.path("SecurityModel").asInt());
        result.put("WmiUser", account.path("UserName").asText(null));
        result.put("ServerName", instance.path("ServerName").asText());
        result.put("ServerId", instance.path("ServerId").asInt());
        result.put("InstanceName", instance.path("InstanceName").asText());
        result.put("InstanceId", instance.path("InstanceId").asInt());
        return result;
    }

    private static ObjectNode instance(long instanceId) {
        ObjectNode instance = State.find(State.get().instances, "InstanceId", instanceId);
        if (instance == null) {
            throw new Failure(404, "Unknown instance " + instanceId);
        }
        return instance;
    }

    /** The registered instance of that name (ignoring case), or null. */
    private static ObjectNode registered(String name) {
        for (ObjectNode instance : State.get().instances) {
            if (instance.path("InstanceName").asText().equalsIgnoreCase(name.trim())) {
                return instance;
            }
        }
        return null;
    }

    /** The network's instance of that name (ignoring case), or null. */
    private static ObjectNode server(String name) {
        for (ObjectNode server : State.get().sqlServers) {
            if (server.path("InstanceName").asText().equalsIgnoreCase(name.trim())) {
                return server;
            }
        }
        return null;
    }

    /** One more than the highest id the lists use. */
    @SafeVarargs
    private static long nextId(Function<ObjectNode, JsonNode> id, List<ObjectNode>... lists) {
        long max = 0;
        for (List<ObjectNode> list : lists) {
            for (ObjectNode node : list) {
                max = Math.max(max, id.apply(node).asLong());
            }
        }
        return max + 1;
    }
}
