/*
 * Pairs a user id with a session timeout in minutes, with a no-argument constructor for Jackson
 * and a two-argument one for callers.
 */
package com.ixleria.sqlsafe.data.admin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The session timeout, in minutes, of a console user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserTimeout {

    @JsonProperty("UserId")
    private int userId;

    /**
     * No range check, so 0 or a negative value is stored as given.
     */
    @JsonProperty("Timeout")
    private int timeout;

    public UserTimeout() {
    }

    public UserTimeout(int userId, int timeout) {
        this.userId = userId;
        this.timeout = timeout;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
