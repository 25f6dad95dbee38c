package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * E-mail notifications of a policy: the events (status codes) that send mail,
 * how often (NotifyFrequency code) and to whom.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Notifications implements Cloneable {

    @JsonProperty("Frequency")
    private int frequency;

    @JsonProperty("StatusCodes")
    private List<Integer> statusCodes;

    @JsonProperty("Emails")
    private Set<String> emails;

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public List<Integer> getStatusCodes() {
        return statusCodes;
    }

    public void setStatusCodes(List<Integer> statusCodes) {
        this.statusCodes = statusCodes;
    }

    public Set<String> getEmails() {
        return emails;
    }

    public void setEmails(Set<String> emails) {
        this.emails = emails;
    }

    /**
     * A copy that the notifications step edits; the lists are copied too.
     */
    @Override
    public Notifications clone() throws CloneNotSupportedException {
        Notifications copy = (Notifications) super.clone();
        if (statusCodes != null) {
            copy.statusCodes = new ArrayList<>(statusCodes);
        }
        if (emails != null) {
            copy.emails = new HashSet<>(emails);
        }
        return copy;
    }
}
