package com.ixleria.sqlsafe.data.virtualDatabase;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Data class for SQL Safe VirtualDatabase Description
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VirtualDatabaseDescription {
	/**
	 * The explicit names fix the wire keys "ActionId" and "Description" independently of the
	 * capitalised field names.
	 */
	@JsonProperty("ActionId")
	protected int ActionId;

	@JsonProperty("Description")
	protected String Description;

	 /**
	  * A no-argument constructor for deserialization. Fields stay 0 and null until set.
	  */
	 public VirtualDatabaseDescription(){}

	 public VirtualDatabaseDescription(int actionId, String description){
		 this.ActionId = actionId;
		 this.Description = description;
	 }

	/**
	 * @return the ActionId
	 */
	 public int getActionId(){return ActionId;}

	/**
	 * @param ActionId the ActionId to set
	 */
	 public void setActionId(int ActionId){this.ActionId = ActionId;}

	/**
	 * @return the Description
	 */
	 public String getDescription(){return Description;}

	/**
	 * @param Description the Description to set
	 */
	 public void setDescription(String Description){this.Description = Description;}

}
