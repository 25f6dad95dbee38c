package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One task of a policy save, edit or removal (e.g. creating a job on an instance):
 * its GUID (for a rerun), what it does, its state (TaskState code) and the message of a failure.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskStatus {

    @JsonProperty("TaskGuid")
    private String taskGuid;

    @JsonProperty("Description")
    private String description;

    @JsonProperty("State")
    private int state;

    @JsonProperty("Message")
    private String message;

    public String getTaskGuid() {
        return taskGuid;
    }

    public void setTaskGuid(String taskGuid) {
        this.taskGuid = taskGuid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
