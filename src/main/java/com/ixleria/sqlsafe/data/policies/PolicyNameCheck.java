package com.ixleria.sqlsafe.data.policies;

/**
 * Data class for Policy name check
 */
public class PolicyNameCheck {

	/**
	 * A policy name together with whether the policy is open for editing.
	 */
	private String policyName;

	private boolean openForEdit;

	/**
	 * This leaves policyName null and openForEdit false.
	 */
	public PolicyNameCheck(){

	}

	public PolicyNameCheck(String policyName, boolean openForEdit) {
		this.policyName = policyName;
		this.openForEdit = openForEdit;
	}
	
	/**
	 * @return the policyName
	 */
	public String getPolicyName() {
		return policyName;
	}

	/**
	 * @param policyName the policyName to set
	 */
	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	/**
	 * @return the openForEdit
	 */
	public boolean isOpenForEdit() {
		return openForEdit;
	}

	/**
	 * @param openForEdit the openForEdit to set
	 */
	public void setOpenForEdit(boolean openForEdit) {
		this.openForEdit = openForEdit;
	}
	
}
