package com.ixleria.common.rest;

import com.ixleria.core.user.CreateUser;
import com.ixleria.core.user.Permission;
import com.ixleria.core.user.User;
import com.ixleria.core.user.UserAlreadyExistException;
import com.ixleria.core.user.UserDoesNotExistException;
import com.ixleria.core.user.UserPermission;
import com.ixleria.cwf.DesktopProductInit;
import com.ixleria.cwf.model.Role;
import com.ixleria.cwf.model.UpdateUser;
import com.ixleria.cwf.model.UpdateUserPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Stand-in for the Ixleria Dashboard host's CoreRestClient (users, roles, permissions of the dashboard core):
 * the users are held in memory, starting with the signed-in user that system property "sqlsafe.user" names.
 */
public class CoreRestClient {
	private static final Logger log = Logger.getLogger(CoreRestClient.class);
	private static final CoreRestClient INSTANCE = new CoreRestClient();

	private final List<Role> roles = Arrays.asList(new Role(1, "CoreAdministrator"), new Role(2, "CoreGuest"),
			new Role(3, "DashboardAdministrator"), new Role(4, "DashboardGuest"), new Role(5, "ProductAdministrator"),
			new Role(6, "ProductUser"), new Role(7, "ProductGuest"));
	private final List<User> users = new ArrayList<User>();
	private int lastUserId;

	private CoreRestClient() {
		getSignedInUser(System.getProperty("sqlsafe.user", "admin"));
	}

	public static CoreRestClient getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the user with this account, added first if it is not held yet: "guest" as a ProductGuest, any
	 *         other account as ProductAdministrator and DashboardAdministrator of the product
	 */
	public synchronized User getSignedInUser(String account) {
		for (User user : users) {
			if (user.getAccount().equalsIgnoreCase(account)) {
				return user;
			}
		}
		User user = new User(++lastUserId, account);
		if ("guest".equalsIgnoreCase(account)) {
			user.getPermissions().add(permission(user.getId(), 7, DesktopProductInit.PRODUCT_ID));
		} else {
			user.getPermissions().add(permission(user.getId(), 5, DesktopProductInit.PRODUCT_ID));
			user.getPermissions().add(permission(user.getId(), 3, DesktopProductInit.PRODUCT_ID));
		}
		users.add(user);
		return user;
	}

	/** @return the users that hold a permission */
	public synchronized List<User> getUsersWithPermission() {
		List<User> result = new ArrayList<User>();
		for (User user : users) {
			if (!user.getPermissions().isEmpty()) {
				result.add(user);
			}
		}
		return result;
	}

	public synchronized List<UserPermission> getUsers() throws RestException {
		List<UserPermission> result = new ArrayList<UserPermission>();
		for (User user : users) {
			result.add(new UserPermission(user));
		}
		return result;
	}

	public List<Role> getRoles() {
		return new ArrayList<Role>(roles);
	}

	/** @return the request, with the new user's id set */
	public synchronized CreateUser createUser(CreateUser newUser) throws UserAlreadyExistException {
		String account = newUser.getAccount() != null ? newUser.getAccount().trim() : "";
		if (account.isEmpty()) {
			throw new IllegalArgumentException("empty account");
		}
		for (User user : users) {
			if (user.getAccount().equalsIgnoreCase(account)) {
				throw new UserAlreadyExistException(account);
			}
		}
		User user = new User(++lastUserId, account);
		users.add(user);
		newUser.setUserID(user.getId());
		return newUser;
	}

	public synchronized void assignPermission(Permission permission) throws UserDoesNotExistException {
		User user = find(permission.getUserid());
		user.getPermissions().add(permission(user.getId(), permission.getRoleid(), permission.getProductid()));
	}

	/** Replaces the account, the enabled flag (when given) and the permissions of the user. */
	public synchronized void updateUser(int userId, UpdateUser update) throws UserDoesNotExistException {
		User user = find(userId);
		if (update.getAccount() != null) {
			user.setAccount(update.getAccount());
		}
		if (update.getIsEnabled() != null) {
			user.setEnabled(update.getIsEnabled());
		}
		if (update.getPermissions() != null) {
			List<Permission> permissions = new ArrayList<Permission>();
			for (UpdateUserPermissions p : update.getPermissions()) {
				permissions.add(permission(userId, p.getRoleId(), p.getProductId()));
			}
			user.getPermissions().clear();
			user.getPermissions().addAll(permissions);
		}
	}

	public synchronized void deleteUser(int userId) {
		for (User user : new ArrayList<User>(users)) {
			if (user.getId() == userId) {
				users.remove(user);
			}
		}
	}

	/** There is no mail server: the invitation is only logged. */
	public void sendInviteMail(Map<String, String> attributes) {
		log.info("Invitation mail (not sent, no mail server): " + attributes);
	}

	private User find(int userId) throws UserDoesNotExistException {
		for (User user : users) {
			if (user.getId() == userId) {
				return user;
			}
		}
		throw new UserDoesNotExistException("No user with id " + userId);
	}

	private Permission permission(int userId, int roleId, int productId) {
		Permission permission = new Permission();
		permission.setUserid(userId);
		permission.setRoleid(roleId);
		permission.setProductid(productId);
		for (Role role : roles) {
			if (role.getRoleId() == roleId) {
				permission.setRole(role.getRoleName());
			}
		}
		return permission;
	}
}
