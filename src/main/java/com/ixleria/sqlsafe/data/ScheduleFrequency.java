/*
 * Carries the intra-day part of a schedule as a Jackson-bound bean: either a once-per-day flag, or
 * a repeat count with its unit code, bounded by a start time and an end time. Every field maps to
 * a PascalCase JSON key, and unknown keys in incoming JSON are ignored on read.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.common.rest.DataContractDateDeserializer;
import com.ixleria.common.rest.DataContractUtcDateSerializer;

import java.util.Date;

/**
 * How often a schedule runs on a day it occurs: once at the start time, or every
 * "times per day" units (DailyFrequencyTimeUnit code) between the start and the end time.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScheduleFrequency {

    /**
     * A primitive boolean, so a JSON body without this key leaves it false, which selects the
     * repeating mode.
     */
    @JsonProperty("OncePerDay")
    private boolean oncePerDay;

    /**
     * Has no unit of its own and is read together with timesPerDayTimeframe; both default to 0
     * when the JSON omits them.
     */
    @JsonProperty("TimesPerDay")
    private int timesPerDay;

    @JsonProperty("TimesPerDayTimeframe")
    private int timesPerDayTimeframe;

    /**
     * Read with DataContractDateDeserializer and written with DataContractUtcDateSerializer, the
     * same pair endTime uses, so both bounds travel in one format.
     */
    @JsonProperty("StartTime")
    @JsonDeserialize(using = DataContractDateDeserializer.class)
    @JsonSerialize(using = DataContractUtcDateSerializer.class)
    private Date startTime;

    @JsonProperty("EndTime")
    @JsonDeserialize(using = DataContractDateDeserializer.class)
    @JsonSerialize(using = DataContractUtcDateSerializer.class)
    private Date endTime;

    public boolean isOncePerDay() {
        return oncePerDay;
    }

    public void setOncePerDay(boolean oncePerDay) {
        this.oncePerDay = oncePerDay;
    }

    public int getTimesPerDay() {
        return timesPerDay;
    }

    public void setTimesPerDay(int timesPerDay) {
        this.timesPerDay = timesPerDay;
    }

    public int getTimesPerDayTimeframe() {
        return timesPerDayTimeframe;
    }

    public void setTimesPerDayTimeframe(int timesPerDayTimeframe) {
        this.timesPerDayTimeframe = timesPerDayTimeframe;
    }

    /**
     * Returns the stored Date object itself, not a copy, so calling setTime on the result changes
     * this frequency too; getEndTime behaves the same.
     */
    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
