// Stand-in for the SQL Safe management service: answers the console's REST calls (the paths of SQLSafeRestMethods)
// from an in-memory state started from the seed data file managementservice/seed.json.
package managementservice;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Mapped at /managementservice/*: the path info is the operation's path. An operation whose path ends with "/" takes
 * the rest of the path as its id. Answers are JSON with status 200; a refused request answers 400/404/500 with
 * {"Message": text}.
 */
public class ManagementServiceServlet extends HttpServlet {

    /** One operation: returns the object to answer as JSON. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A refused request, answered with its status and message. */
    public static class Failure extends RuntimeException {
        final int status;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final Map<String, Handler> HANDLERS = new HashMap<>();

    static {
        AgentHandlers.register(HANDLERS);
        AgentDialogHandlers.register(HANDLERS);
        AdminHandlers.register(HANDLERS);
        FilterViewHandlers.register(HANDLERS);
        DatabaseHandlers.register(HANDLERS);
        HistoryHandlers.register(HANDLERS);
        PolicyHandlers.register(HANDLERS);
        // after PolicyHandlers: its fuller GET_BACKUP_POLICY replaces theirs
        BackupPolicyHandlers.register(HANDLERS);
        RestorePolicyHandlers.register(HANDLERS);
        LogShippingHandlers.register(HANDLERS);
        InstanceHandlers.register(HANDLERS);
        DashboardHandlers.register(HANDLERS);
        BackupHandlers.register(HANDLERS);
        // after AgentDialogHandlers: its folder listing gives GET_FILE_LIST its folders
        RestoreHandlers.register(HANDLERS);
        // after HistoryHandlers and RestoreHandlers: wraps CancelRestoreByActionIds (drops virtual databases too) and
        // GetDownloadBackupsTaskResult (answers the folder-scan tasks, hands the others on)
        VirtualDatabaseHandlers.register(HANDLERS);
        // after VirtualDatabaseHandlers: wraps StartVirtualRestore and CancelRestore for object-level restores
        OlrHandlers.register(HANDLERS);
    }

    /**
     * Every HTTP method, GET and POST alike, is answered here the same way, unlike HttpServlet's
     * own service, which hands each method to doGet, doPost and the rest.
     */
    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = req.getPathInfo() == null ? "" : req.getPathInfo();
        Handler handler = HANDLERS.get(path);
        String id = null;
        int cut = path.lastIndexOf('/') + 1;
        if (handler == null && cut > 1) {
            handler = HANDLERS.get(path.substring(0, cut));
            id = path.substring(cut);
        }
        int status = 200;
        String json;
        try {
            if (handler == null) {
                throw new Failure(404, "Unknown operation " + path);
            }
            Request request = new Request(req, id);
            synchronized (State.LOCK) {
                json = State.MAPPER.writeValueAsString(handler.handle(request));
            }
        } catch (Failure e) {
            status = e.status;
            json = message(e.getMessage());
        } catch (IllegalArgumentException e) {
            status = 400;
            json = message(String.valueOf(e.getMessage()));
        } catch (Exception e) {
            status = 500;
            json = message(e.toString());
        }
        resp.setStatus(status);
        resp.setContentType("application/json");
        resp.setCharacterEncoding("UTF-8");
        resp.getWriter().write(json);
    }

    private static String message(String text) throws IOException {
        return State.MAPPER.writeValueAsString(State.MAPPER.createObjectNode().put("Message", text));
    }
}
