package com.ixleria.sqlsafe.server.web.session;

import com.ixleria.core.user.Permission;
import com.ixleria.core.user.User;

import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.Sessions;

/**
 * Extends the shared web SessionUtil, which supplies the getCurrentUser used by the role checks
 * below.
 */
public class SessionUtil extends com.ixleria.server.web.session.SessionUtil {
    /**
     * Set a variable in the current session
     * @param key    name of the variable
     * @param value  variable value
     */
    public static void setSessionVariable(String key, Object value) {
        // With no current ZK session, the value is silently not stored.
        Session session = Sessions.getCurrent();
        if (session != null) {
            session.setAttribute(key, value);
        }
    }

    /**
     * Get a variable from the current session
     * @param key name of the variable in session
     * @return variable value, or null if there is no current session
     */
    public static Object getSessionVariable(String key) {
        Session session = Sessions.getCurrent();
        Object value = null;
        if (session != null) {
            value = session.getAttribute(key);
        }
        return value;
    }

    /**
     * Configure user timeout for session
     * @param session  Session object for currently logged user
     * @param timeout  client timeout; -2 or 0 means the default of 1800, -1 means no timeout
     */
    public static void setupTimeout(Session session, int timeout) {
        if (timeout == -2 || timeout == 0) {
            session.setMaxInactiveInterval(1800);
        } else if (timeout == -1) {
            session.setMaxInactiveInterval(-1);
        } else {
            session.setMaxInactiveInterval(timeout);
        }
    }


    /**
     * Roles are compared ignoring case. getCurrentUser must not return null, and a user with no
     * permissions is never an admin.
     */
    public static boolean isAdmin() {
        User user = getCurrentUser();
        for (Permission permission:user.getPermissions()) {
            if (permission.getRole().equalsIgnoreCase("DashboardAdministrator") || permission.getRole().equalsIgnoreCase("ProductAdministrator")) {
                return true;
            }
        }
        return false;
    }

    @Deprecated
    public static boolean canAccess() {
        // A user with no permissions is denied. Any guest role also denies access, even when an
        // admin role is present too.
        User user = getCurrentUser();
        if (user.getPermissions().isEmpty()) return false;
        for (Permission permission:user.getPermissions()) {
            if (permission.getRole().equalsIgnoreCase("DashboardGuest") || permission.getRole().equalsIgnoreCase("ProductGuest")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches ProductUser ignoring case, one permission at a time, so a user whose other
     * permissions include DashboardAdministrator still returns true.
     */
    public static boolean isProductUser() {
        User user = getCurrentUser();
        for (Permission permission:user.getPermissions()) {
            if(!"DashboardAdministrator".equalsIgnoreCase(permission.getRole()) && "ProductUser".equalsIgnoreCase(permission.getRole())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches ProductGuest ignoring case, one permission at a time, so a DashboardAdministrator
     * permission elsewhere does not change the result.
     */
    public static boolean isProductGuest() {
        User user = getCurrentUser();
        for (Permission permission:user.getPermissions()) {
            if(!"DashboardAdministrator".equalsIgnoreCase(permission.getRole())&& "ProductGuest".equalsIgnoreCase(permission.getRole())) {
                return true;
            }
        }
        return false;
    }

}
