/*
 * Controls a dialog that creates a user and grants that user one role on one product.
 * doAfterCompose reads the operation, role list and product list from the creation arguments,
 * narrows the products to those the signed-in user administers, and binds them for display while
 * the role box stays disabled. Picking a product rebuilds the role box from the roles that fit
 * that product and enables it, and picking a role records its id. save checks the user name,
 * creates the account through the core REST client, assigns the recorded role and product to the
 * new user id, and closes the dialog.
 */
package com.ixleria.sqlsafe.ui.admin.dialogs;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.core.user.CreateUser;
import com.ixleria.core.user.Permission;
import com.ixleria.core.user.User;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.Role;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.session.SessionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zkoss.zhtml.A;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class EditUserDialog extends SelectorComposer<Window> {
    private static final long serialVersionUID = 1L;
    public static final String ZUL_URL = "~./sqlsafe/parts/admin/dialogs/editUserDialog.zul";
    public static final String EMAIL_CONSTRAINT = "((^$)|(^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$))";

    /**
     * Creation arguments; if they are already set before doAfterCompose runs, they are used
     * instead of the current execution's arguments.
     */
    protected HashMap<String, Object> args;

    public enum Operation {
        Add, Edit, Unknown
    }

    protected Operation operation = Operation.Unknown;
    protected int applicationId;
    protected AnnotateDataBinder binder = null;
    
    @Wire
    protected Label titleLabel;

    // UserName TextBox declarations
    @Wire
    protected Textbox userNameTextBox;
    @Wire
    protected Label userNameTextBoxErrorMessage;
    protected Label errmsg;
    
    // Buttons
    @Wire
    protected Button addButton;
    @Wire
    protected Button saveButton;
    @Wire
    protected Button closeCancelButton;
    
    @Wire
    protected Textbox userEmailTextBox;

    
    // ComboBoxes
    @Wire
    protected Combobox rolesCombobox;
    @Wire
    protected Combobox productsCombobox;
    
    // Link to close the window
    @Wire
    protected A closeLink;

    // Models
    private ListModelList<Role> rolesModel;
    private ListModelList<Product> productsModel;
    
    // Pass by reference
    private List<Product> products;
    private List<Role> roles;
    
    HashMap<Integer,List<Integer>> productRole = new HashMap<Integer,List<Integer>>();
    
    /**
     * Ids chosen in the combo boxes; save writes them into the Permission as they stand.
     */
    int selectedRole;
    int selectedProduct; 
    
    private User currentUser; 

    @Override
    public void doAfterCompose(Window comp) throws Exception {
        super.doAfterCompose(comp);
        currentUser=SessionUtil.getCurrentUser();
        if (this.args == null) {
            this.args = (HashMap<String, Object>) Executions.getCurrent().getArg();
        }
        if (this.args.containsKey("operation")) {
            operation = (Operation) this.args.get("operation");
        }
        if (this.args.containsKey("roles")) {
            roles =  (List<Role>) this.args.get("roles");
        }
        if (this.args.containsKey("products")) {
            products = (List<Product>) this.args.get("products");
        }
        
        // ZK's constraint format is /regex/: message, so an invalid address shows the localized
        // message.
        userEmailTextBox.setConstraint("/"+ EMAIL_CONSTRAINT +"/: "+ELFunctions.getMessage("Messages.UI.email-address-is-invalid"));
      
        // Roles stay unavailable until a product is chosen, because the role list depends on the
        // product.
        rolesCombobox.setDisabled(true);
        products = filterProducts(products);

        // The binder is built after filtering, so the bound products model holds only permitted
        // products.
        this.binder = new AnnotateDataBinder(comp);
        productsModel = new ListModelList<Product>(products);
        this.binder.bindBean("products", this.productsModel);
        this.binder.bindBean("operation", operation);
        this.binder.loadAll();
        userNameTextBox.setFocus(true);
    }


	/**
	 * A core administrator keeps every product; any other user keeps only products for which
	 * isProductAdmin(name, instance name) holds.
	 */
	private List<Product> filterProducts(List<Product> products){
        List<Product> filteredProducts= new ArrayList<Product>();
        if(currentUser.isCoreAdmin()){
            filteredProducts.addAll(products);
        }else{
            for (Product product : products){
                if(currentUser.isProductAdmin(product.getName(),product.getInstanceName())){
                 filteredProducts.add(product);
                }
              }
        }
        return filteredProducts;
    }

    /**
     * Removes from a copy while iterating the original, so the loop avoids a
     * ConcurrentModificationException. For the product named IxleriaCWF the three Product* roles
     * are dropped; for any other product the two Core* roles are dropped, e.g. {CoreAdministrator,
     * ProductUser} becomes {ProductUser}.
     */
    private List<Role> filterRoleBasedOnProduct(List<Role> roles, Product product){
        List<Role> filteredRoles= new ArrayList<Role>(roles);
        if(product.getName().equals("IxleriaCWF")){
            for (Role role : roles){
            	String roleName = role.getRoleName();
               if(roleName.equals("ProductAdministrator") 
            	|| roleName.equals("ProductGuest")
            	|| roleName.equals("ProductUser"))
               {
                filteredRoles.remove(role);
               } 
            }
        }else{
            for (Role role : roles){
            	String roleName = role.getRoleName();
               if(roleName.equals("CoreAdministrator") 
            	|| roleName.equals("CoreGuest")){
                filteredRoles.remove(role);
               } 
            }
        }
        return filteredRoles;
    }
    
    @Listen("onClick = ixleria-cwf-button#cancelButton")
    public void closeEventHandler(){
        getSelf().detach();
    }
    @Listen("onClick = a#closeLink")
    public void closeWindow(){
        getSelf().detach();
    }
    
    /**
     * The index maps into rolesModel because setSelectedProduct installs that same list as the
     * combobox model; -1 means no selection and keeps the previous id.
     */
    @Listen("onChange = #rolesCombobox")
    public void setSelectedRole(){
    	 int selectedRoleIndex = rolesCombobox.getSelectedIndex();
    	 if (selectedRoleIndex != -1){ 
			Role role = rolesModel.get(selectedRoleIndex);
         	selectedRole = role.getRoleId();
    	 }
    }
    
    /**
     * Each product change builds a new role model from the full roles list; clearing the product
     * disables the role box again.
     */
    @Listen("onChange = #productsCombobox")
    public void setSelectedProduct(){    	  
    	 int selectedProductIndex = productsCombobox.getSelectedIndex();
    	 if (selectedProductIndex != -1){
			Product product = productsModel.get(selectedProductIndex);
	        selectedProduct = product.getProductId(); 
	        List<Role> filteredRoles = filterRoleBasedOnProduct(roles,product);
	       	rolesModel = new ListModelList<Role>(filteredRoles);
	        rolesCombobox.setModel(rolesModel);
	       	rolesCombobox.setDisabled(false);
    	}else{    		
    		rolesCombobox.setDisabled(true);
    	}    	      	     	        
    }

    /**
     * checkEmptyUserNameTextBox throws on an empty name, so the body runs only for a non-empty
     * name. The user is created first because the permission needs its id.
     */
    @Listen("onClick = ixleria-cwf-button#saveButton")
    public void save() {
    String userAccount = userNameTextBox.getText();
    if (!checkEmptyUserNameTextBox()) {
            int userId = createUser(userAccount);
            Permission permission = new Permission();
            permission.setRoleid(selectedRole);
            permission.setProductid(selectedProduct);
            permission.setUserid(userId);
            assignPermission(permission);
            closeWindow();
        } 
    }
    
    /**
     * Any client failure becomes a WrongValueException on the role box, which ZK shows next to
     * that component; it also stops save before the window closes.
     */
    private void assignPermission(Permission permission) {
        try {
            CoreRestClient.getInstance().assignPermission(permission);
        } catch (Exception e) {
            throw new WrongValueException(rolesCombobox, "Unable to assign the selected role");
        }
    }
    
    /**
     * Creates an account of type "U" and returns its id; failures surface as a WrongValueException
     * on the name box.
     */
    private int createUser(String account) {
        CreateUser user = new CreateUser();
        user.setAccount(account);
        user.setType("U");
        int uid = -1;
        try {
            uid = CoreRestClient.getInstance().createUser(user).getUserID();
        } catch (Exception e) {
            throw new WrongValueException(userNameTextBox, "Unable to create the user");
        }
        return uid;
    }
    
    /**
     * Also fires on blur. An empty name throws, with the message attached to the error label, so
     * the method returns false whenever it returns at all.
     */
    @Listen("onBlur = #userNameTextBox")
    public boolean checkEmptyUserNameTextBox() throws WrongValueException {
        if (userNameTextBox.getText().isEmpty()) {
            throw new WrongValueException(userNameTextBoxErrorMessage, "You cannot leave this field empty");
        }
        return userNameTextBox.getText().isEmpty() ? true : false;
    }  
}
