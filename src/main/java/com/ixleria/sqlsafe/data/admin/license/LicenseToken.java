/*
 * Binds one license token from JSON and turns its raw values into display text for the admin
 * pages. Expiry text, days remaining and the instance limit come from the permanent, unlimited and
 * expiration fields, with labels looked up through ELFunctions.
 */
package com.ixleria.sqlsafe.data.admin.license;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.common.rest.DataContractDateDeserializer;
import com.ixleria.common.rest.DataContractUtcDateSerializer;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LicenseToken {
	@JsonProperty("LicenseKey")
	private String licenseKey;
	/**
	 * Has no JSON mapping of its own; it is filled from the IsProduction property by
	 * setIsProduction, or directly through setType.
	 */
	private String type;
	@JsonProperty("ExpirationDate")
	@JsonDeserialize(using = DataContractDateDeserializer.class)
	@JsonSerialize(using = DataContractUtcDateSerializer.class)
	private Date expirationDate;
	@JsonProperty("IsPermanent")
	private boolean permanent;
	@JsonProperty("Limit")
	private int limit;
	@JsonProperty("IsUnlimited")
	private boolean unlimited;
	
	/**
	 * Stores a localized label rather than the boolean, so the production flag itself is not kept
	 * on the object.
	 */
	@JsonProperty("IsProduction")
	public void setIsProduction(boolean isProduction) {
		this.type = isProduction ? 
				ELFunctions.getLabel("Labels.sql-safe-admin.license-type-production") : 
					ELFunctions.getLabel("Labels.sql-safe-admin.license-type-trial");
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public String getType() {
		return type;
	}
	
	public Date getExpirationDate() {
		return expirationDate;
	}

	/**
	 * Checks run in order: permanent wins over any date, then an expired date gives the expired
	 * label, and otherwise the date is formatted in the short style of the default locale.
	 */
	public String getExpiration() {
		if (isPermanent()) {
			return ELFunctions.getLabel("Labels.sql-safe-admin.license-key-never-expires");
		}
		
		if (isExpired()) {
			return ELFunctions.getLabel("Labels.sql-safe-admin.license-key-expired");
		}
		
		DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
		return dateFormatter.format(expirationDate);
	}

	public String getExpirationWithDaysRemaining() {
		String expires = getExpiration();
		if (isPermanent() || isExpired()) {
			return expires;
		}

		// Counts whole days left by integer division over 86,400,000 ms, so the fraction is
		// dropped: an expiry 36 hours away gives 1, and less than a day gives 0.
		int diffInDays = (int) ((getExpirationDate().getTime() - new Date().getTime()) / (1000 * 60 * 60 * 24));
		return expires + ELFunctions.getLabelWithParams("Labels.sql-safe-admin.license-key-days-remaining", diffInDays);
	}
	
	public boolean isExpired() {
		return isPermanent() ? false : expirationDate.before(new Date());
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public boolean isPermanent() {
		return permanent;
	}

	public void setPermanent(boolean permanent) {
		this.permanent = permanent;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * A limit of 5 gives "5"; when unlimited is set, the stored limit is ignored and the label is
	 * returned instead.
	 */
	public String getLimitAsString() {
		if (isUnlimited()) {
			return ELFunctions.getLabel("Labels.sql-safe-admin.license-instances-unlimited");
		}

		return String.valueOf(limit);
	}

	public int getLimit() {
		return limit;
	}


	public void setLimit(int limit) {
		this.limit = limit;
	}

	public boolean isUnlimited() {
		return unlimited;
	}

	public void setUnlimited(boolean unlimited) {
		this.unlimited = unlimited;
	}

}
