// Stand-in for the SQL Safe management service: the backup agents' operations (IAgentService).
package managementservice;

import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_AGENTS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_AGENT_PROPERTIES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_INSTANCE_FOR_SERVER_AGENT;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.REFRESH_AGENTS;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.SAVE_AGENT_PROPERTIES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.SET_INSTANT_RESTORE_ON_SERVERS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import managementservice.ManagementServiceServlet.Failure;
import managementservice.ManagementServiceServlet.Handler;

/** Agents are the state's "agents" objects (the console's Agent), keyed by ServerId. */
class AgentHandlers {
    /** How long an agent stays in RefreshStatus 1 after a refresh request. */
    private static final long REFRESH_SECONDS = 5;
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "agent-refresh");
        thread.setDaemon(true);
        return thread;
    });

    static void register(Map<String, Handler> handlers) {
        handlers.put(GET_AGENTS.getMethodName(), AgentHandlers::getAgents);
        handlers.put(REFRESH_AGENTS.getMethodName(), AgentHandlers::refreshAgents);
        handlers.put(SET_INSTANT_RESTORE_ON_SERVERS.getMethodName(), AgentHandlers::setInstantRestore);
        handlers.put(GET_AGENT_PROPERTIES.getMethodName(), AgentHandlers::getProperties);
        handlers.put(SAVE_AGENT_PROPERTIES.getMethodName(), AgentHandlers::saveProperties);
        handlers.put(GET_INSTANCE_FOR_SERVER_AGENT.getMethodName(), AgentHandlers::getInstanceForServer);
    }

    /** Status as the agents page's Status filter codes it (AgentsOptionFilterValues): 0 error, 1 OK, 2 warning. */
    static int status(JsonNode agent) {
        if (agent.path("IsOnline").asInt() == 0) {
            return 0;
        }
        return agent.path("NeedUpdate").asBoolean() || agent.path("DifferentManagmentService").asBoolean() ? 2 : 1;
    }

    static ObjectNode agent(long serverId) {
        ObjectNode agent = State.find(State.get().agents, "ServerId", serverId);
        if (agent == null) {
            throw new Failure(404, "Unknown agent " + serverId);
        }
        return agent;
    }

    private static Object getAgents(Request request) {
        Filters filter = new Filters(request.body);
        List<ObjectNode> result = new ArrayList<>();
        for (ObjectNode agent : State.get().agents) {
            boolean sendsStatus = agent.path("SendStatusInterval").asLong() > 0;
            if (filter.option("Status", status(agent))
                    && filter.text("ServerNames", agent.path("ServerName").asText())
                    && filter.text("Versions", agent.path("Version").asText())
                    && filter.text("ManagementServers", agent.path("ManagementServer").asText())
                    && filter.range("MaxLoad", agent.path("MaxLoad").asLong())
                    && filter.text("Priorities", agent.path("Priority").asText())
                    && filter.option("SendStatus", sendsStatus ? 1 : 0)
                    && filter.range("VdiTransLimit", agent.path("VdiTransLimit").asLong())
                    && filter.range("VdiBuffers", agent.path("VdiBuffers").asLong())
                    && filter.range("VdiBlockSize", agent.path("VdiBlockSize").asLong())
                    && filter.range("VdiTimeout", agent.path("VdiTimeout").asLong())) {
                result.add(agent);
            }
        }
        return result;
    }

    /** Body: the agents' ServerIds. Each shows RefreshStatus 1 for a few seconds. */
    private static Object refreshAgents(Request request) {
        List<ObjectNode> agents = new ArrayList<>();
        request.body.forEach(id -> agents.add(agent(id.asLong())));
        for (ObjectNode agent : agents) {
            agent.put("RefreshStatus", 1);
            TIMER.schedule(() -> {
                synchronized (State.LOCK) {
                    agent.put("RefreshStatus", 0);
                }
            }, REFRESH_SECONDS, TimeUnit.SECONDS);
        }
        return "";
    }

    /** Body {enabled, serversIds}: InstantRestoreFeatureStatus 0 (Available) or 1 (NotConfigured). */
    private static Object setInstantRestore(Request request) {
        int status = request.body.path("enabled").asBoolean() ? 0 : 1;
        List<ObjectNode> agents = new ArrayList<>();
        request.body.path("serversIds").forEach(id -> agents.add(agent(id.asLong())));
        agents.forEach(agent -> agent.put("InstantRestoreFeatureStatus", status));
        return "";
    }

    private static Object getProperties(Request request) {
        long serverId = request.longParam("serverId");
        ObjectNode properties = properties(agent(serverId)).deepCopy();
        properties.putArray("ServerIds").add(serverId);
        return properties;
    }

    /** Body: AgentProperties; its non-null values apply to every agent of ServerIds and to the agents' fields. */
    private static Object saveProperties(Request request) {
        List<ObjectNode> agents = new ArrayList<>();
        request.body.path("ServerIds").forEach(id -> agents.add(agent(id.asLong())));
        for (ObjectNode agent : agents) {
            ObjectNode properties = properties(agent);
            merge(properties, request.body);
            merge((ObjectNode) properties.get("DebugProperties"), request.body.path("DebugProperties"));
            boolean sendsStatus = properties.path("SendStatus").asBoolean();
            agent.put("ManagementServer", properties.path("ManagementServer").asText());
            agent.put("MaxLoad", properties.path("MaxLoad").asInt());
            agent.put("Priority", properties.path("Priority").asInt());
            agent.put("SendStatusInterval", sendsStatus ? properties.path("SendStatusInterval").asText() : "0");
            agent.put("SqlTimeout", properties.path("SqlTimeout").asInt());
            agent.put("VdiTransLimit", properties.path("VdiTransferLimit").asInt());
            agent.put("VdiBuffers", properties.path("VdiBuffers").asInt());
            agent.put("VdiBlockSize", properties.path("VdiBlockSize").asInt());
            agent.put("VdiTimeout", properties.path("VdiTimeout").asInt());
        }
        return "";
    }

    /** Id: a ServerId; answers the InstanceId of the instance on that server. */
    private static Object getInstanceForServer(Request request) {
        long serverId = request.idAsLong();
        ObjectNode instance = State.find(State.get().instances, "ServerId", serverId);
        if (instance == null) {
            throw new Failure(404, "No instance on server " + serverId);
        }
        return instance.path("InstanceId").asLong();
    }

    /** The agent's stored AgentProperties, first made from its fields. */
    private static ObjectNode properties(ObjectNode agent) {
        return State.get().agentProperties.computeIfAbsent(agent.path("ServerId").asLong(), id -> {
            long interval = agent.path("SendStatusInterval").asLong();
            ObjectNode properties = State.MAPPER.createObjectNode();
            properties.put("ManagementServer", agent.path("ManagementServer").asText());
            properties.put("MaxLoad", agent.path("MaxLoad").asLong());
            properties.put("Priority", agent.path("Priority").asLong());
            properties.put("SendStatus", interval > 0);
            properties.put("SendStatusInterval", interval > 0 ? interval : 60);
            properties.put("SqlTimeout", agent.path("SqlTimeout").asLong());
            properties.put("VdiBlockSize", agent.path("VdiBlockSize").asLong());
            properties.put("VdiBuffers", agent.path("VdiBuffers").asLong());
            properties.put("VdiTimeout", agent.path("VdiTimeout").asLong());
            properties.put("VdiTransferLimit", agent.path("VdiTransLimit").asLong());
            properties.put("DefaultDatabaseFileLocation", "C:\\SQLsafe\\VirtualDatabases");
            properties.put("HasDebugProperties", false);
            properties.putObject("DebugProperties")
                    .put("LogFileRecycleLimit", 6)
                    .put("LogFileSizeLimit", 10)
                    .put("BackupServiceEngine", false)
                    .put("BackupServiceIO", false)
                    .put("FilterServiceDriver", false)
                    .put("FilterServiceEngine", false)
                    .put("MapGeneration", false)
                    .put("MoreDetailedMessages", false);
            return properties;
        });
    }

    /** Copies the non-null values of the target's own fields from source (other fields are dropped). */
    private static void merge(ObjectNode target, JsonNode source) {
        for (Iterator<String> names = target.fieldNames(); names.hasNext(); ) {
            String name = names.next();
            JsonNode value = source.get(name);
            if (value != null && !value.isNull() && !value.isContainerNode()) {
                target.set(name, value);
            }
        }
    }
}
