/*
 * Decodes a policy's numeric status code into a constant that carries its label key, icon name and
 * sort position. The codes do not follow declaration order; sortValue, not the code, sets the
 * display order, running from WAIT at 0 to DISABLED at 8.
 */
package com.ixleria.sqlsafe.data.policies;

import com.ixleria.common.Status;

/**
 * Status of a policy, with its label key, icon and sort order.
 */
public enum PolicyStatus implements Status{

	 WAIT(0, "Labels.sql-safe.wait", "policy-wait", 0), 
	 FAILED(3, "Labels.sql-safe.failed", "policy-failed", 1), 
	 MISSED(7, "Labels.sql-safe.missed", "policy-missed", 2),
	 SKIPPED(5, "Labels.sql-safe.skipped", "policy-skipped", 3), 
	 CANCELLED(4, "Labels.sql-safe.cancelled", "policy-cancelled", 4), 
	 COMPLETED_WITH_WARNINGS(6, "Labels.sql-safe.completed-with-warnings", "policy-warning", 5), 		  
	 SUCCEEDED(2, "Labels.sql-safe.succeeded", "policy-succeeded", 6),
	 /**
	  * UNKNOWN is also what getPolicyStatus falls back to, and it shares its icon with MISSED.
	  */
	 UNKNOWN(1, "Labels.sql-safe.unknown", "policy-missed", 7), 
	 DISABLED(8, "Labels.sql-safe.disabled","policy-cancelled",8);		  

   
    private int code;
    private String state;
   	private String iconURL;
    private int sortValue;
	
    
    private PolicyStatus(int code, String state, String iconURL, int sortValue) {
		this.code = code;
		this.state = state;
		this.iconURL = iconURL;
		this.sortValue = sortValue;
	}

	public int getCode() {
		return code;
	}
	
	/**
	 * Setters change the single enum constant, so every caller in the process sees the change.
	 */
	public void setCode(int code) {
		this.code = code;
	}
	
	public String getState() {
		return state;
	}
	
	public void setState(String state) {
		this.state = state;
	}
	
	public String getIconURL() {
		return iconURL;
	}

	/**
	 * Appends a size suffix, so "policy-failed" becomes "policy-failed-16x16".
	 */
	public String getIconForReportURL(){
		return iconURL+"-16x16";
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}
	
	public Integer getSortValue() {
		return sortValue;
	}

	public void setSortValue(Integer sortValue) {
		this.sortValue = sortValue;
	}

	public String getI18Nkey(){
		return state;
	}
    
    /**
     * get enum type by state id
     * 
     * @param status - enum state id
     * @return the matching status, or UNKNOWN
     */
    public static PolicyStatus getPolicyStatus(int status) {
        // Checks the constants in order: code 6 returns COMPLETED_WITH_WARNINGS, and an unmatched
        // code such as 9 falls through to UNKNOWN rather than null.
        for (PolicyStatus policyStatus : PolicyStatus.values()) {
            if (policyStatus.getCode() == status) {
                return policyStatus;
            }
        }
       return UNKNOWN;
    }

}
