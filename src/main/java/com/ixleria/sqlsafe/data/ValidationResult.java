package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The service's answer to a check: valid or not, with the message to show when not.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidationResult {

    @JsonProperty("IsValid")
    private boolean valid;

    @JsonProperty("Message")
    private String message;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
