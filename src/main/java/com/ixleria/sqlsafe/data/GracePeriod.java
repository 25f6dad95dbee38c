package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A period of time: a value in the unit given by the time frame
 * (TimeMeasurement or TimeUnit codes). Used for grace periods, delays and file ages.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GracePeriod implements Cloneable {

    @JsonProperty("TimeFrame")
    private int timeFrame;

    @JsonProperty("Value")
    private int value;

    public int getTimeFrame() {
        return timeFrame;
    }

    public void setTimeFrame(int timeFrame) {
        this.timeFrame = timeFrame;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public GracePeriod clone() throws CloneNotSupportedException {
        return (GracePeriod) super.clone();
    }
}
