/*
 * Describes one backup file read from JSON: its file name, stripe sequence number and data set
 * number, with unknown keys ignored.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BackupFiles {

	@JsonProperty("FileName")
    protected String fileName;
	
	@JsonProperty("StripeSeqNumber")
    protected int stripeSeqNumber;
	
	@JsonProperty("DataSet")
	protected int dataSet;
	
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the single fileName field. Jackson binds the JSON key FileName through the field
     * annotation, not through this method's name.
     */
    public void setFileNames(String fileName) {
        this.fileName = fileName;
    }
    
    public int getStripeSeqNumber() {
        return stripeSeqNumber;
    }

    public void setStripeSeqNumber(int stripeSeqNumber) {
       this.stripeSeqNumber = stripeSeqNumber;
    }
    
	public int getDataSet() {
		return dataSet;
	}

	public void setDataSet(int dataSet) {
		this.dataSet = dataSet;
	}

	
	
}
