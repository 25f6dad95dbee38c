package com.ixleria.server.web.session;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.core.user.User;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;

/**
 * Stand-in for the Ixleria Dashboard host's SessionUtil: the signed-in user is the account that system property
 * "sqlsafe.user" names (default "admin", an administrator; "guest" is a ProductGuest). There is no sign-in page.
 */
public class SessionUtil {
	private static final Map<Integer, Map<String, String>> USER_DATA = new HashMap<Integer, Map<String, String>>();

	/** @return the signed-in user, never null */
	public static User getCurrentUser() {
		return CoreRestClient.getInstance().getSignedInUser(System.getProperty("sqlsafe.user", "admin"));
	}

	/** @return the signed-in account with an empty password */
	public static Credentials getCurrentUserCredentials() {
		return new UsernamePasswordCredentials(getCurrentUser().getAccount(), "");
	}

	/** @return the locale of the current request, or null outside a ZK execution */
	public static Locale getBrowserLocale() {
		Execution execution = Executions.getCurrent();
		if (execution != null && execution.getNativeRequest() instanceof ServletRequest) {
			return ((ServletRequest) execution.getNativeRequest()).getLocale();
		}
		return null;
	}

	/** @return the value stored for the signed-in user under the key (which may be null), or null */
	public static String getDataForCurrentUser(String key) {
		synchronized (USER_DATA) {
			Map<String, String> data = USER_DATA.get(getCurrentUser().getId());
			return data != null ? data.get(key) : null;
		}
	}

	/** Stores a value for the signed-in user under the key (which may be null). */
	public static void setCurrentUserData(String key, String value) {
		synchronized (USER_DATA) {
			Map<String, String> data = USER_DATA.get(getCurrentUser().getId());
			if (data == null) {
				data = new HashMap<String, String>();
				USER_DATA.put(getCurrentUser().getId(), data);
			}
			data.put(key, value);
		}
	}
}
