// Stand-in for the SQL Safe management service: one request as its handlers read it.
package managementservice;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;

import managementservice.ManagementServiceServlet.Failure;

/** Verb, id, query parameters and JSON body of a request. */
public class Request {
    public final String method;
    /** The rest of the path after an operation path ending with "/", else null. */
    public final String id;
    /** The JSON body; NullNode when there is none. */
    public final JsonNode body;
    private final Map<String, String> rawQuery = new HashMap<>();

    Request(HttpServletRequest req, String id) throws IOException {
        this.method = req.getMethod();
        this.id = id;
        // the raw query string is split here: callers send some values unencoded ('+' in Base64 passwords)
        if (req.getQueryString() != null) {
            for (String pair : req.getQueryString().split("&")) {
                int eq = pair.indexOf('=');
                rawQuery.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        JsonNode node;
        try {
            node = State.MAPPER.readTree(req.getInputStream());
        } catch (JsonProcessingException e) {
            throw new Failure(400, "Malformed JSON body: " + e.getOriginalMessage());
        }
        this.body = node == null || node.isMissingNode() ? NullNode.instance : node;
    }

    /** Query parameter decoded as a form value ('+' = space); null when absent. */
    public String param(String name) {
        String value = rawQuery.get(name);
        return value == null ? null : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    /** Query parameter that keeps a raw '+' (Base64 values such as encryptedPassword); null when absent. */
    public String rawParam(String name) {
        String value = rawQuery.get(name);
        return value == null ? null : URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** Required numeric query parameter. */
    public long longParam(String name) {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            throw new Failure(400, "Missing parameter " + name);
        }
        return Long.parseLong(value.trim());
    }

    /** Required numeric id of an operation path ending with "/". */
    public long idAsLong() {
        if (id == null || id.isEmpty()) {
            throw new Failure(400, "Missing id");
        }
        return Long.parseLong(id.trim());
    }
}
