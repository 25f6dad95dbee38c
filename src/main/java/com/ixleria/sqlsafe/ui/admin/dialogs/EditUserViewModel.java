/*
 * Backs a ZK MVVM dialog that either creates a user or edits an existing one, binding the account
 * name, session timeout, enabled flag and a grid of product/role rows. ZK calls init first, which
 * loads the role list over REST and builds the product list from the desktop's "currentProduct"
 * attribute. afterCompose then wires the components and chooses edit mode when the execution args
 * carry "editUser", or add mode otherwise. In edit mode, populateEditUserDetails splits products
 * into those the user already holds and the rest. save creates the account, stores its timeout,
 * assigns one permission per row and may send an invite mail, while update resends the existing
 * permissions plus the new rows in one UpdateUser call.
 */
package com.ixleria.sqlsafe.ui.admin.dialogs;

import com.ixleria.common.Utility;
import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.user.CreateUser;
import com.ixleria.core.user.Permission;
import com.ixleria.core.user.User;
import com.ixleria.core.user.UserAlreadyExistException;
import com.ixleria.core.user.UserDoesNotExistException;
import com.ixleria.core.user.UserHasNoActiveDirectoryAccess;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.Role;
import com.ixleria.cwf.model.UpdateUser;
import com.ixleria.cwf.model.UpdateUserPermissions;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.data.admin.UserTimeout;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.DependsOn;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class EditUserViewModel {
	protected static final Logger log = Logger.getLogger(EditUserViewModel.class);

	private final List<Role> userRoles = new ArrayList<Role>();

	/**
	 * The regex is wrapped in slashes, and its (^$) branch also accepts an empty string.
	 */
	private final String emailConstraint = "/((^$)|(^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$))/";

	// DOMAIN\\user
	private final String domainConstraint = "[A-Za-z0-9_\\-]+\\\\[A-Za-z0-9_\\-]+";

	private final String MESSAGEBOX_SUCCESS = "/images/ok-16x16.png";

	public static enum Operation {
		Add, Edit, Unknown
	}

	/**
	 * init sets this from the "operation" arg, and it becomes null when that key is absent.
	 */
	protected Operation operation = Operation.Unknown;

	/**
	 * One row of the permission grid, holding the chosen product and role together with the
	 * products and roles the row may offer.
	 */
	public class ProductRole {
		private Product product;
		private Role role;
		private List<Role> allRoles;
		private List<Product> allProducts;
		/**
		 * Starts true so the role picker stays locked until setProduct receives a product.
		 */
		private boolean roleToBeDisabled = true;
		private String selectedRole = "";

		public ProductRole(List<Product> products, List<Role> roles) {
			this.allProducts = products;
			this.allRoles = roles;
		}

		@DependsOn({ "roleToBeDisabled", "product" })
		public boolean isRoleToBeDisabled() {
			return roleToBeDisabled;
		}

		public void setRoleToBeDisabled(boolean roleToBeDisabled) {
			this.roleToBeDisabled = roleToBeDisabled;
		}

		public String getSelectedRole() {
			return selectedRole;
		}

		public void setSelectedRole(String selectedRole) {
			this.selectedRole = selectedRole;
		}

		/**
		 * The role argument is ignored, and the result depends only on whether this row has a
		 * product.
		 */
		@DependsOn("product")
		public boolean isValidRole(Role role) {
			return product != null;

		}

		public Product getProduct() {
			return product;
		}

		@NotifyChange({ "roleToBeDisabled", "product", "allRoles", "selectedRole" })
		public void setProduct(Product product) {
			if (product != null) {
				roleToBeDisabled = false;
			}
			this.product = product;
			// Clears the role text chosen for the previous product.
			selectedRole = "";
			boolean isDashboardSelected = product.getName().equals(
					"IxleriaDashboard");
			boolean isSafeSelected = StringUtils.containsIgnoreCase(product.getProductNameWithoutInstanceName(), "SQLSafe");
			List<Role> filteredRoles = new ArrayList<Role>();
			// roles here is the enclosing view model's field, since ProductRole is a non-static
			// inner class.
			for (Role role : roles) {
				if (isDashboardSelected && (role.getRoleName().equalsIgnoreCase("DashboardAdministrator")
									|| role.getRoleName().equalsIgnoreCase("DashboardGuest"))){
					filteredRoles.add(role);
				}
				if (isSafeSelected && (role.getRoleName().equalsIgnoreCase("ProductAdministrator")
						|| role.getRoleName().equalsIgnoreCase("ProductUser")
						|| role.getRoleName().equalsIgnoreCase("ProductGuest")) ){
						filteredRoles.add(role);
				}
				if (!isSafeSelected && !isDashboardSelected && (role.getRoleName().equals("ProductAdministrator") ||
						role.getRoleName().equals("ProductUser") || role.getRoleName().equals("ProductGuest"))){
					filteredRoles.remove(role);
				}
			}
			this.allRoles = filteredRoles;
		}

		public Role getRole() {
			return role;
		}

		public void setRole(Role role) {
			this.role = role;
		}

		public List<Role> getAllRoles() {
			return allRoles;
		}

		public void setAllRoles(List<Role> allRoles) {
			this.allRoles = allRoles;
		}

		public List<Product> getAllProducts() {
			return allProducts;
		}

		public void setAllProducts(List<Product> allProducts) {
			this.allProducts = allProducts;
		}

		public boolean isRoleDisabled() {
			return (product == null);
		}

	}

	List<Product> selectedProduct = new ArrayList<Product>();
	/**
	 * createUser reads only its type, and a blank type gives the new account "U".
	 */
	CreateUser user = new CreateUser();
	private String account;
	private String email;
	private List<ProductRole> productRoles;
	private String help;
	private User selectedUser;
	private List<Product> userProducts = new ArrayList<Product>();
	private List<Product> nonUserProducts = new ArrayList<Product>();
	/**
	 * Becomes true once afterCompose finds "editUser", and it makes addMore draw from
	 * nonUserProducts instead of products.
	 */
	private Boolean editUserFunctionality = false;
	private Boolean addMoreFunctionality = false;
	private Boolean isDisabled = false;
	private Boolean isUserEnabled = true;
	private boolean isUserNameFocus;
	/**
	 * The default of 30 is also used when no stored timeout exists or the lookup fails.
	 */
	private int sessionTimeout = 30;
	private String title;
	/**
	 * Wired by afterCompose using the field name as the component id.
	 */
	@Wire
	private Checkbox disableUserBox;

	@SuppressWarnings("unchecked")
	@AfterCompose
	public void afterCompose(@ContextParam(ContextType.VIEW) Component view) throws RestException {
		Selectors.wireComponents(view, this, false);
		Selectors.wireEventListeners(view, this);
		HashMap<String, Object> args = (HashMap<String, Object>) Executions.getCurrent().getArg();

		if (args.containsKey("editUser")) {
			editUserFunctionality = true;
			this.title = ELFunctions.getLabel("Labels.manage-users-edit-user-title");
			this.selectedUser = (User) args.get("editUser");
			try {
				// A null UserTimeout or a ServiceException both leave the timeout at 30.
				UserTimeout userTimeout = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getUserTimeout(selectedUser.getId());
				sessionTimeout = userTimeout == null ? 30 : userTimeout.getTimeout();
			} catch (ServiceException e) {
				sessionTimeout = 30;
			}
			// When the signed-in user edits their own account, the disable checkbox is locked.
			if (selectedUser.getId() == SessionUtil.getCurrentUser().getId()) {
				disableUserBox.setDisabled(true);
			}
			this.userPermissions = selectedUser.getPermissions();
			account = selectedUser.getAccount();
			email = "user emailId";
			isUserEnabled = selectedUser.isEnabled();
			populateEditUserDetails();
		} else {
			// Add mode opens with one empty row that offers the full product list.
			productRoles.add(new ProductRole(products, roles));
			this.title = ELFunctions.getLabel("Labels.manage-users-add-user-title");
		}

	}

	@Command
	@NotifyChange({ "productRoles", "addMoreFunctionality" })
	public void addMore() {
		List<Product> newproducts;
		if (editUserFunctionality) {
			newproducts = filterProducts(productRoles, nonUserProducts);
		} else {
			newproducts = filterProducts(productRoles, products);
		}
		;
		if (!newproducts.isEmpty()) {
			productRoles.add(new ProductRole(newproducts, roles));
		} else {
			WebUtil.showErrorBox(null, ELFunctions.getMessage("Labels.no-more-products-available"));
		}
	}

	@NotifyChange({ "addMoreFunctionality", "productRoles" })
	@Command
	public void addPerm(@BindingParam("comp") Button addNewUserPermission) {

		if (userProducts.size() == products.size()) {
			WebUtil.showErrorBox(null, ELFunctions.getMessage("Labels.no-more-products-available"));
			return;
		}
		productRoles.add(new ProductRole(nonUserProducts, roles));
		addNewUserPermission.setDisabled(true);
	}

	/**
	 * The exception is logged and rethrown, so save's loop stops and its catch reports the
	 * failure, while permissions assigned earlier stay in place.
	 */
	private void assignPermission(Permission permission) throws Exception {
		try {
			CoreRestClient.getInstance().assignPermission(permission);
		} catch (Exception e) {
			log.error(e);
			throw e;
		}
	}

	@Command
	public void close(@BindingParam("comp") Window x) {
		x.detach();
	}

	/**
	 * An accountTypeIndex of 1 creates a "G" account, and any other value uses the bound user's
	 * type or "U". The new id comes from the REST response.
	 */
	private int createUser(String account) throws RestException, UserAlreadyExistException,
			UserDoesNotExistException, UserHasNoActiveDirectoryAccess {
		CreateUser newUser = new CreateUser();
		newUser.setAccount(account);
		if (getAccountTypeIndex() == 1) {
			newUser.setType("G");
		} else {
			newUser.setType(user.getType() != null && !user.getType().isEmpty() ? user.getType() : "U");

		}
		return CoreRestClient.getInstance().createUser(newUser).getUserID();
	}

	/**
	 * Products are matched by name rather than identity, and rows without a product are ignored.
	 * Example: products [A, B] with one row on A returns [B].
	 */
	private List<Product> filterProducts(List<ProductRole> productRoles, List<Product> products) {
		List<Product> filteredProducts = new ArrayList<Product>();
		List<Product> selectedProducts = new ArrayList<Product>();

		for (ProductRole productRole : productRoles) {
			if (productRole.getProduct() != null) {
				selectedProducts.add(productRole.getProduct());
			}
		}

		for (Product product : products) {
			boolean productAlreadySelected = false;
			for (Product selectedpd : selectedProducts) {
				if (product.getName().equals(selectedpd.getName())) {
					productAlreadySelected = true;
				}
			}
			if (!productAlreadySelected) {
				filteredProducts.add(product);
			}
		}

		return filteredProducts;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getSessionTimeout() {
		return sessionTimeout;
	}

	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public Boolean getAddMoreFunctionality() {
		return addMoreFunctionality;
	}

	public void setAddMoreFunctionality(Boolean addMoreFunctionality) {
		this.addMoreFunctionality = addMoreFunctionality;
	}

	/**
	 * Returns the same flag as getEditUserFunctionality under a second binding name.
	 */
	public Boolean getEdit() {
		return editUserFunctionality;
	}

	public Boolean getEditUserFunctionality() {
		return editUserFunctionality;
	}

	public void setEditUserFunctionality(Boolean editUserFunctionality) {
		this.editUserFunctionality = editUserFunctionality;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHelp() {
		return help;
	}

	public Boolean getIsDisabled() {
		return isDisabled;
	}

	public void setIsDisabled(Boolean isDisabled) {
		this.isDisabled = isDisabled;
	}

	public Boolean getIsUserEnabled() {
		return isUserEnabled;
	}

	public void setIsUserEnabled(Boolean isUserEnabled) {
		this.isUserEnabled = isUserEnabled;
	}

	public List<ProductRole> getProductRoles() {
		return productRoles;
	}

	public void setProductRoles(List<ProductRole> productRoles) {
		this.productRoles = productRoles;
	}

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public List<Role> getRoles() {
		return roles;
	}

	public void setRoles(List<Role> roles) {
		this.roles = roles;
	}

	public List<Permission> getUserPermissions() {
		return userPermissions;
	}

	public void setUserPermissions(List<Permission> userPermissions) {
		this.userPermissions = userPermissions;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Init
	@SuppressWarnings("unchecked")
	public void init() throws Exception {
		HashMap<String, Object> args = (HashMap<String, Object>) Executions.getCurrent().getArg();
		doFocusUserName();
		this.productRoles = new ArrayList<ProductRole>();
		this.operation = (Operation) args.get("operation");
		products = new ArrayList<Product>() {
			{
				add((Product) Executions.getCurrent().getDesktop().getAttribute("currentProduct"));
			}
		};
		roles = CoreRestClient.getInstance().getRoles();
		productRoles = new ArrayList<EditUserViewModel.ProductRole>();
		help = "https://wiki.product.example/x/KvgVBwI";
		// dashboardRoleID keeps the id of the last role named DashboardAdministrator, or 0 when no
		// such role exists.
		for(Role role : roles) {
			if(role.getRoleName().equals("DashboardAdministrator"))
				this.dashboardRoleID = role.getRoleId();
		}
	}

	/**
	 * Every row counts as valid here.
	 */
	public boolean isValidProduct(ProductRole productRole) {		
		return true;
	}

	public boolean isValidRole(ProductRole productRole) {
		if (productRole.getProduct() != null)
			return true;
		return false;
	}

	@Command
	public void onChangingUserNameTextBox(@BindingParam("val") String val,
			@BindingParam("comp") Textbox account) throws WrongValueException {
		Clients.clearWrongValue(account);
		if (val != null && !val.isEmpty()) {
			if (!Utility.isMatchingRegex(val, domainConstraint)) {
				throw new WrongValueException(account, ELFunctions.getMessage("Labels.user-domain-can-not-be-empty"));
			}
		} else {
			throw new WrongValueException(account, ELFunctions.getMessage("Labels.user-name-can-not-be-empty"));
		}
	}

	@Command
	public void disableUser(@BindingParam("comp") Checkbox disableUserBox) {
		this.isUserEnabled = disableUserBox.isChecked();
	}

	/**
	 * Each permission is matched to its first product and role with equal ids. Products that no
	 * permission covers go to nonUserProducts, and when every product is covered that list becomes
	 * products itself. Example: products [A] with a permission on A gives userProducts [A], and
	 * nonUserProducts falls back to [A].
	 */
	public void populateEditUserDetails() throws RestException {
		for (Permission p : userPermissions) {
			for (Product product : products) {
				if (p.getProductid() == product.getProductId()) {
					userProducts.add(product);
					break;
				}
			}
			for (Role role : roles) {
				if (p.getRoleid() == role.getRoleId()) {
					userRoles.add(role);
					break;
				}
			}
		}
		for (Product product : products) {
			if (userProducts.indexOf(product) < 0) {
				nonUserProducts.add(product);
			}
		}
		if (nonUserProducts.isEmpty()) {
			nonUserProducts = products;
		}
	}

	@Command
	public void save(@BindingParam("comp") Window x,
			@BindingParam("emailTextBox") Textbox userEmailTextBox) throws Exception {
		Clients.clearWrongValue(userEmailTextBox);
		Clients.clearBusy(userEmailTextBox);
		userEmailTextBox.getText(); // an invalid address is refused here, before the user is created

		try {

				int userId = createUser(account);
				ServiceFactoryProducer.getServiceFactory().getAdministrationService()
						.updateUserTimeout(new UserTimeout(userId, sessionTimeout));
				for (ProductRole role : productRoles) {
					Permission permission = new Permission();
					permission.setUserid(userId);
					permission.setRoleid(role.getRole().getRoleId());
					permission.setProductid(role.getProduct().getProductId());
					assignPermission(permission);
				}
					if (!userEmailTextBox.getText().isEmpty()) {
						Map<String, String> emailAttributes = new HashMap<String, String>();
						Execution execution = Executions.getCurrent();
						String userEmailAddress = userEmailTextBox.getText();
						String webURL = execution.getScheme() + "://" + execution.getLocalName() + ":"
								+ execution.getLocalPort();
						emailAttributes.put("ToList", userEmailAddress);
						emailAttributes.put("WebUrl", webURL);
						emailAttributes.put("FromAddr", "alerts@mailer.example");
						emailAttributes.put("ReplyToAddr", "noreply@mailer.example");
						emailAttributes.put("CCList", "");
						CoreRestClient.getInstance().sendInviteMail(emailAttributes);
					}	
					x.detach();
		} catch (UserDoesNotExistException e) {
			WebUtil.showErrorBox(null, ELFunctions.getMessage("Messages.not-a-vaid-domain-user"));
		} catch (UserAlreadyExistException e) {
			WebUtil.showErrorBox(null, ELFunctions.getMessage("Messages.duplicate-user"));
		} catch (Exception e) {
			WebUtil.showErrorBox(null, ELFunctions.getMessage("Messages.user.not.saved"));
		}
	}

	public boolean getUserNameFocus() {
		return this.isUserNameFocus;
	}

	public void doFocusUserName() {
		this.isUserNameFocus = true;
	}

	@Command
	public void update(@BindingParam("comp") Window x,
			@BindingParam("emailTextBox") Textbox userEmailTextBox) {
		if (userPermissions.isEmpty()) {
			if (productRoles.size() == 0) {
				WebUtil.showErrorBox(null, ELFunctions.getMessage("Messages.user-with-no-permissions"));
				return;
			}
		}

		List<UpdateUserPermissions> permissions =  new ArrayList<UpdateUserPermissions>();
		for (Permission p : userPermissions) {
			UpdateUserPermissions newUserPermissions = new UpdateUserPermissions();
			newUserPermissions.setProductId(p.getProductid());
			newUserPermissions.setRoleId(p.getRoleid());
			permissions.add(newUserPermissions);
		}
		List<Integer> pids = new ArrayList<Integer>();
		List<Integer> rids = new ArrayList<Integer>();

		for (ProductRole pr : productRoles) {
			// Any incomplete row aborts the update before a REST call is made.
			if (pr.getProduct() == null || pr.getRole() == null) {
				WebUtil.showErrorBox(null, ELFunctions.getMessage("Messages.user.not.saved"));
				return;
			}
			pids.add(pr.getProduct().getProductId());
			rids.add(pr.getRole().getRoleId());
		}
		// pids and rids grow together in the loop above, so index i pairs each product with its
		// role.
		for (int i = 0; i < pids.size(); i++) {
			UpdateUserPermissions newUserPermissions = new UpdateUserPermissions();
			newUserPermissions.setProductId(pids.get(i));
			newUserPermissions.setRoleId(rids.get(i));
			permissions.add(newUserPermissions);

		}
		// The rows are cleared before the REST call, so they are gone even if the update then
		// fails.
		productRoles.clear();
		 UpdateUser updateUser = new UpdateUser();
		 updateUser.setAccount(account);
		 updateUser.setPermissions(permissions);
		 updateUser.setIsEnabled(isUserEnabled);

		try {
			CoreRestClient.getInstance().updateUser(selectedUser.getId(), updateUser);
			ServiceFactoryProducer.getServiceFactory().getAdministrationService()
					.updateUserTimeout(new UserTimeout(selectedUser.getId(), this.sessionTimeout));
			// The dialog closes only when the alert box returns true.
			if(WebUtil.showAlertBox(ELFunctions.getMessage("Messages.user.saved"),
					ELFunctions.getMessage("Messages.success"), MESSAGEBOX_SUCCESS, false)){
				x.detach();
			}
		}

		catch (UserDoesNotExistException udx) {
			log.error(udx);
			WebUtil.showErrorBox(null, ELFunctions.getMessage("Messages.not-a-vaid-domain-user"));
		} catch (Exception e) {
			log.error(e);
			WebUtil.showErrorBox(null, ELFunctions.getMessage("Messages.user.not.saved"));
		}
	}


	/**
	 * @return the accountTypeIndex
	 */
	public int getAccountTypeIndex() {
		// createUser treats the value 1 as a "G" account.
		return accountTypeIndex;
	}

	/**
	 * @param accountTypeIndex the accountTypeIndex to set
	 */
	public void setAccountTypeIndex(int accountTypeIndex) {
		this.accountTypeIndex = accountTypeIndex;
	}

	/**
	 * Set only in edit mode, by afterCompose from the selected user, and then read by
	 * populateEditUserDetails and update.
	 */
	private List<Permission> userPermissions;
	private List<Role> roles;
	private List<Product> products;
	private int dashboardRoleID;
	private int accountTypeIndex;
}
