/*
 * Holds the day-level part of a schedule as a Jackson bean: an occurrence type code with its
 * repeat step, the chosen week days, and two alternative monthly rules. Which fields matter
 * depends on occurrenceType and useSameDayPerMonth, but the bean accepts any combination of values
 * and ignores unknown JSON keys.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The days a schedule occurs on: the occurrence type (OccurType code) repeated every N days,
 * weeks or months; the week days (WeeklyDay codes); for months either the same day of the month
 * or the n-th (MonthlyDayNumber code) given day (MonthlyDay code).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScheduleOccurrence {

    @JsonProperty("OccurrenceType")
    private int occurrenceType;

    /**
     * Step between occurrences, in the unit the occurrence type picks; no range is enforced here,
     * so 0 or a negative value is stored as given.
     */
    @JsonProperty("Every")
    private int every;

    /**
     * List of week day codes that stays null when the JSON leaves it out; the getter hands back
     * this same list object, so changes to it reach this bean.
     */
    @JsonProperty("SelectedDaysOfWeek")
    private List<Integer> selectedDaysOfWeek;

    /**
     * Chooses between the two monthly rules: true means dayOfMonth applies, false means the
     * ordinal pair below applies.
     */
    @JsonProperty("UseSameDayPerMonth")
    private boolean useSameDayPerMonth;

    @JsonProperty("DayOfMonth")
    private int dayOfMonth;

    /**
     * Ordinal and ordinal type form one pair naming the n-th given day; both default to 0 when
     * absent from the JSON.
     */
    @JsonProperty("MonthlyOccurrenceOrdinal")
    private int monthlyOccurrenceOrdinal;

    @JsonProperty("MonthlyOccurrenceOrdinalType")
    private int monthlyOccurrenceOrdinalType;

    public int getOccurrenceType() {
        return occurrenceType;
    }

    public void setOccurrenceType(int occurrenceType) {
        this.occurrenceType = occurrenceType;
    }

    public int getEvery() {
        return every;
    }

    public void setEvery(int every) {
        this.every = every;
    }

    public List<Integer> getSelectedDaysOfWeek() {
        return selectedDaysOfWeek;
    }

    public void setSelectedDaysOfWeek(List<Integer> selectedDaysOfWeek) {
        this.selectedDaysOfWeek = selectedDaysOfWeek;
    }

    public boolean isUseSameDayPerMonth() {
        return useSameDayPerMonth;
    }

    public void setUseSameDayPerMonth(boolean useSameDayPerMonth) {
        this.useSameDayPerMonth = useSameDayPerMonth;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public int getMonthlyOccurrenceOrdinal() {
        return monthlyOccurrenceOrdinal;
    }

    public void setMonthlyOccurrenceOrdinal(int monthlyOccurrenceOrdinal) {
        this.monthlyOccurrenceOrdinal = monthlyOccurrenceOrdinal;
    }

    public int getMonthlyOccurrenceOrdinalType() {
        return monthlyOccurrenceOrdinalType;
    }

    public void setMonthlyOccurrenceOrdinalType(int monthlyOccurrenceOrdinalType) {
        this.monthlyOccurrenceOrdinalType = monthlyOccurrenceOrdinalType;
    }
}
