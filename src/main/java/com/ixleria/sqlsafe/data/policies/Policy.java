package com.ixleria.sqlsafe.data.policies;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.common.rest.DataContractDateDeserializer;
import com.ixleria.common.rest.DataContractUtcDateSerializer;
import com.ixleria.sqlsafe.common.grid.CommonGridEntity;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.policies.filters.PoliciesOptionFilterValues;

import java.util.Date;

/**
 * Data class for SQL Safe Policy
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Policy extends CommonGridEntity {

	/**
	 * The string GUID; the numeric "PolicyId" is held separately in policyIdentity.
	 */
	@JsonProperty("PolicyGuid")
    protected String policyId;

	/**
	 * If "LastStatus" is missing from the payload, this stays 0, which getStatus reads as WAIT.
	 */
	@JsonProperty("LastStatus")
    protected int intStatus;
	
	/**
	 * The type code arrives as a string, for example "1". getTypeLabel parses it.
	 */
	@JsonProperty("PolicyType")
    protected String policy;
	
	@JsonProperty("PolicyName")
    protected String policyName;
	
	@JsonProperty("DatabasesCovered")
    protected int databases;
	
	@JsonProperty("InstancesCovered")
    protected int instances;
	
	/**
	 * Dates are read and written through the data-contract date (de)serializers, not Jackson's
	 * default date handling.
	 */
	@JsonProperty("LastOperation")
	@JsonDeserialize(using = DataContractDateDeserializer.class )
    @JsonSerialize(using = DataContractUtcDateSerializer.class )
    protected Date lastDateTime;
	
	@JsonProperty("LastOperationFailure")
	@JsonDeserialize(using = DataContractDateDeserializer.class )
    @JsonSerialize(using = DataContractUtcDateSerializer.class )
	protected Date lastFailureDateTime;

    @JsonProperty("PolicyId")
    private Long policyIdentity;

    /**
     * Like enabled, this stays false when the payload omits it.
     */
    @JsonProperty("JobExist")
    private boolean jobExist;

    @JsonProperty("Enabled")
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return the policyId
     */
    public String getPolicyId() {
        return policyId;
    }

    /**
     * @param policyId the policyId to set
     */
    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    /**
     * @return the Status string
     * 
     */
    public String getStatusLabel() {
        // Status codes with no matching constant fall back to the UNKNOWN label rather than
        // failing.
        return ELFunctions.getLabel(PolicyStatus.getPolicyStatus(intStatus).getI18Nkey());
    }

    /**
     * @return the status
     */
    public int getIntStatus() {
        return intStatus;
    }

    /**
     * @param intStatus the status to set
     */
    public void setIntStatus(int intStatus) {
        this.intStatus = intStatus;
    }

    /**
     * @return the status as enum
     */
    public PolicyStatus getStatus() {
        // The mapping goes by PolicyStatus code, not ordinal. For example, 3 gives FAILED and 9
        // gives UNKNOWN.
        return PolicyStatus.getPolicyStatus(intStatus);
    }

    
    /**
     * @return the type string
     * 
     */
    public String getTypeLabel() {
    	// A null type gives an empty label. A type code outside 1..3 gives the literal "unknown".
    	if (getPolicy() == null) {
    		return "";
    	}
    	
    	// A non-numeric type string makes Integer.valueOf throw NumberFormatException, so the
    	// value must hold a decimal integer.
    	int code = Integer.valueOf(getPolicy());
        switch (code) {
	        case 1 :
	        	return PoliciesOptionFilterValues.TYPE_BACKUP.getLabel();
	        case 2 :
	        	return PoliciesOptionFilterValues.TYPE_LOG_SHIPPING.getLabel();
	        case 3 :
	        	return PoliciesOptionFilterValues.TYPE_RESTORE.getLabel();
	        default :
	        	return "unknown";
        }

    }	
    
	/**
	 * @return the policy
	 */
	public String getPolicy() {
		return policy;
	}

	/**
	 * @param policy the policy to set
	 */
	public void setPolicy(String policy) {
		this.policy = policy;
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
	 * @return the databases
	 */
	public int getDatabases() {
		return databases;
	}

	/**
	 * @param databases the databases to set
	 */
	public void setDatabases(int databases) {
		this.databases = databases;
	}

	/**
	 * @return the instances
	 */
	public int getInstances() {
		return instances;
	}

	/**
	 * @param instances the instances to set
	 */
	public void setInstances(int instances) {
		this.instances = instances;
	}


	/**
	 * @return the lastDateTime
	 */
	public Date getLastDateTime() {
		return lastDateTime;
	}

	/**
	 * @param lastDateTime the lastDateTime to set
	 */
	public void setLastDateTime(Date lastDateTime) {
		this.lastDateTime = lastDateTime;
	}
	
	/**
	 * @return the lastFailureDateTime
	 */
	public Date getLastFailureDateTime() {
		return lastFailureDateTime;
	}

	/**
	 * @param lastFailureDateTime the lastFailureDateTime to set
	 */
	public void setLastFailureDateTime(Date lastFailureDateTime) {
		this.lastFailureDateTime = lastFailureDateTime;
	}

	public Long getPolicyIdentity() {
		return policyIdentity;
	}

	public void setPolicyIdentity(Long policyIdentity) {
		this.policyIdentity = policyIdentity;
	}

	public boolean isJobExist() {
		return jobExist;
	}

	public void setJobExist(boolean jobExist) {
		this.jobExist = jobExist;
	}
    
    
}
