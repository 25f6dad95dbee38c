package com.ixleria.core.facade;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.core.user.User;

import java.util.List;

/**
 * Stand-in for the Ixleria Dashboard host's UserFacade: user operations.
 */
public class UserFacade {
	/** Deletes the dashboard users. */
	public static void deleteUsers(List<User> users) {
		for (User user : users) {
			CoreRestClient.getInstance().deleteUser(user.getId());
		}
	}
}
