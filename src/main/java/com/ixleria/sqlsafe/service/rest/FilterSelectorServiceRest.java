/*
 * Stores, deletes, lists and loads named filter views by sending each call as a request to a
 * SQLSafeRestClient endpoint taken from SQLSafeRestMethods. Every request carries the id of the
 * user returned by SessionUtil, so a view is identified by user, page name and view name, and a
 * session user must exist before any method runs. Writes POST a View object, while reads build a
 * GET query string. A RestException is logged and rethrown as a ServiceException whose message is
 * the localized label for that operation, with the RestException kept as its cause.
 */
package com.ixleria.sqlsafe.service.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.rest.RestException;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.service.FilterSelectorService;
import com.ixleria.sqlsafe.ui.components.filter.View;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class FilterSelectorServiceRest implements FilterSelectorService {

    @Override
    public void saveView(String filterJSON, String viewName, String pageName) throws ServiceException {
        // The payload is built from the three arguments plus the session user id; filterJSON is
        // stored as an opaque string and is not parsed or checked here.
        View view = new View();
        view.setFilter(filterJSON);
        view.setPageName(pageName);
        view.setViewName(viewName);
        view.setUserId(SessionUtil.getCurrentUser().getId());

        try {
            String url = SQLSafeRestMethods.SAVE_FILTERED_VIEW.getMethodName();
            // The String reply is read but discarded, so the only sign of success is that no
            // RestException was thrown.
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, view, new TypeReference<String>() {
            });
        } catch (RestException e) {
            // One label key feeds both the log entry and the thrown exception, so the caller gets
            // a localized message while the cause still holds the REST detail.
            logger.error(e, ELFunctions.getLabel("Messages.sql-safe.filter.error-during-view-saving"));
            throw new ServiceException(ELFunctions.getLabel("Messages.sql-safe.filter.error-during-view-saving"), e);
        }
    }

    @Override
    public void deleteView(String viewName, String pageName) throws ServiceException {
        // Only the view name, page and user identify the view to delete; the filter field is left
        // unset.
        View view = new View();
        view.setPageName(pageName);
        view.setViewName(viewName);
        view.setUserId(SessionUtil.getCurrentUser().getId());

        try {
            String url = SQLSafeRestMethods.DELETE_FILTERED_VIEW.getMethodName();
            SQLSafeRestClient.getInstance().postProductRestResponseCore(url, view, new TypeReference<String>() {
            });
        } catch (RestException e) {
            logger.error(e, ELFunctions.getLabel("Messages.sql-safe.filter.error-during-view-deleting"));
            throw new ServiceException(ELFunctions.getLabel("Messages.sql-safe.filter.error-during-view-deleting"), e);
        }
    }

    @Override
    public List<String> getViewsNames(String pageName) throws ServiceException {
        try {
            // Example: pageName Orders with user id 7 gives the method name followed by
            // ?pageName=Orders&userId=7, with pageName concatenated as passed in.
            String url = SQLSafeRestMethods.GET_VIEWS_NAMES.getMethodName() + "?pageName=" + pageName + "&userId=" +
                    SessionUtil.getCurrentUser().getId();
            List<String> viewsNames =
                    SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<List<String>>() {
                    });
            return viewsNames;
        } catch (RestException e) {
            logger.error(e, ELFunctions.getLabel("Messages.sql-safe.filter.error-during-getting-view-names"));
            throw new ServiceException(ELFunctions.getLabel("Messages.sql-safe.filter.error-during-getting-view-names"), e);
        }
    }


    @Override
    public View getView(String viewName, String pageName) throws ServiceException {
        try {
            // Page and view names are URL-encoded in UTF-8, so a name such as "My view" becomes
            // My+view and an & inside a name cannot split the query. The user id is appended as
            // is.
            String url = SQLSafeRestMethods.GET_FILTERED_VIEW.getMethodName()
                    + "?pageName=" + URLEncoder.encode(pageName, StandardCharsets.UTF_8)
                    + "&viewName=" + URLEncoder.encode(viewName, StandardCharsets.UTF_8)
                    + "&userId=" + SessionUtil.getCurrentUser().getId();
            View view =
                    SQLSafeRestClient.getInstance().getProductRestResponseCore(url, new TypeReference<View>() {
                    });
            // Returns whatever View the client deserialized from the reply.
            return view;
        } catch (RestException e) {
            logger.error(e, ELFunctions.getLabel("Messages.sql-safe.filter.error-during-getting-filtered-view"));
            throw new ServiceException(ELFunctions.getLabel("Messages.sql-safe.filter.error-during-getting-filtered-view"), e);
        }
    }
}
