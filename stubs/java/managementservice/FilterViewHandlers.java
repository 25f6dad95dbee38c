// Stand-in for the SQL Safe management service: the grids' saved filter views (IFilterViewService).
package managementservice;

import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.DELETE_FILTERED_VIEW;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_FILTERED_VIEW;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.GET_VIEWS_NAMES;
import static com.ixleria.sqlsafe.service.rest.SQLSafeRestMethods.SAVE_FILTERED_VIEW;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import managementservice.ManagementServiceServlet.Failure;
import managementservice.ManagementServiceServlet.Handler;

/** A View (filter, pageName, viewName, userId) is kept as sent, keyed by user id, page name and view name. */
class FilterViewHandlers {

    static void register(Map<String, Handler> handlers) {
        handlers.put(SAVE_FILTERED_VIEW.getMethodName(), FilterViewHandlers::saveView);
        handlers.put(DELETE_FILTERED_VIEW.getMethodName(), FilterViewHandlers::deleteView);
        handlers.put(GET_FILTERED_VIEW.getMethodName(), FilterViewHandlers::getView);
        handlers.put(GET_VIEWS_NAMES.getMethodName(), FilterViewHandlers::getViewsNames);
    }

    private static Object saveView(Request request) {
        if (!request.body.isObject() || field(request.body, "pageName").isEmpty() || field(request.body, "viewName").isEmpty()) {
            throw new Failure(400, "A view needs a page name and a view name");
        }
        State.get().views.put(key(request.body), request.body.deepCopy());
        return "";
    }

    private static Object deleteView(Request request) {
        State.get().views.remove(key(request.body));
        return "";
    }

    /** The view, or null. */
    private static Object getView(Request request) {
        return State.get().views.get(key(request.param("userId"), request.param("pageName"), request.param("viewName")));
    }

    /** Names of the user's views of a page, in saving order. */
    private static Object getViewsNames(Request request) {
        List<String> names = new ArrayList<>();
        for (ObjectNode view : State.get().views.values()) {
            if (field(view, "userId").equals(String.valueOf(request.param("userId")))
                    && field(view, "pageName").equals(request.param("pageName"))) {
                names.add(field(view, "viewName"));
            }
        }
        return names;
    }

    private static String key(JsonNode view) {
        return key(field(view, "userId"), field(view, "pageName"), field(view, "viewName"));
    }

    private static String key(String userId, String pageName, String viewName) {
        return userId + "\n" + pageName + "\n" + viewName;
    }

    /** A View field as text, under its bean name or capitalised; "" when absent. */
    private static String field(JsonNode view, String name) {
        JsonNode value = view.has(name) ? view.get(name) : view.path(Character.toUpperCase(name.charAt(0)) + name.substring(1));
        return value.isValueNode() && !value.isNull() ? value.asText() : "";
    }
}
