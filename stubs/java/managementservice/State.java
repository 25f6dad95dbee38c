// Stand-in for the SQL Safe management service: its data, in memory, loaded from managementservice/seed.json.
package managementservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Entities as JSON objects under the console's property names. Handlers run holding LOCK, and so does anything else
 * that changes the state.
 */
public class State {
    public static final Object LOCK = new Object();
    public static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String SEED = "managementservice/seed.json";
    private static State current = load();

    public final List<ObjectNode> agents;
    public final List<ObjectNode> instances;
    public final List<ObjectNode> databases;
    public final List<ObjectNode> policies;
    public final List<ObjectNode> operationHistory;
    public final List<ObjectNode> backupFiles;
    /** Mounted virtual databases (see VirtualDatabaseHandlers). */
    public final List<ObjectNode> virtualDatabases;
    /** The network's SQL Server instances, registered or not (see InstanceHandlers). */
    public final List<ObjectNode> sqlServers;
    /** AgentProperties by agent ServerId, made from the agent's fields when first read. */
    public final Map<Long, ObjectNode> agentProperties = new HashMap<>();
    /** Saved filter views by user id, page name and view name, in saving order. */
    public final Map<String, ObjectNode> views = new LinkedHashMap<>();

    private State(JsonNode seed) {
        agents = list(seed, "agents");
        instances = list(seed, "instances");
        databases = list(seed, "databases");
        policies = list(seed, "policies");
        operationHistory = list(seed, "operationHistory");
        backupFiles = list(seed, "backupFiles");
        virtualDatabases = list(seed, "virtualDatabases");
        sqlServers = list(seed, "sqlServers");
    }

    public static State get() {
        synchronized (LOCK) {
            return current;
        }
    }

    /** Drops every change and starts again from the seed data. */
    public static void reset() {
        synchronized (LOCK) {
            current = load();
            AdminHandlers.reset();
        }
    }

    /** The element whose numeric field equals id, or null. */
    public static ObjectNode find(List<ObjectNode> list, String field, long id) {
        for (ObjectNode node : list) {
            if (node.path(field).asLong() == id) {
                return node;
            }
        }
        return null;
    }

    private static State load() {
        try (InputStream in = State.class.getClassLoader().getResourceAsStream(SEED)) {
            if (in == null) {
                throw new IllegalStateException("Seed data not found: " + SEED);
            }
            return new State(MAPPER.readTree(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<ObjectNode> list(JsonNode seed, String name) {
        List<ObjectNode> list = new ArrayList<>();
        seed.path(name).forEach(node -> list.add((ObjectNode) node));
        return list;
    }
}
