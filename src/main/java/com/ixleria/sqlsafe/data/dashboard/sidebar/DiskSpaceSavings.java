/*
 * Holds the disk-space-savings figures that Jackson reads from the dashboard sidebar payload, one
 * string per JSON key, each with a plain getter and setter. The values stay as the service's
 * formatted text, so nothing here parses, sums or compares them. Every field starts as an empty
 * string, so a key missing from the payload leaves "" rather than null. A key sent as JSON null
 * does set null, so display code has to allow for both. Unknown keys are skipped rather than
 * failing the read.
 */
package com.ixleria.sqlsafe.data.dashboard.sidebar;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Disk space saved by compression per day, month, year and in total (savings and ratios as the
 * service formats them), and the money saved (empty while no cost per gigabyte is set).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DiskSpaceSavings {

    /**
     * Each period arrives as a savings key plus a ratio key. Nothing ties the pair together, so
     * setting one leaves the other as it was.
     */
    @JsonProperty("DailySavings")
    private String dailySavings = "";

    @JsonProperty("DailyRatio")
    private String dailyRatio = "";

    @JsonProperty("MonthlySavings")
    private String monthlySavings = "";

    @JsonProperty("MonthlyRatio")
    private String monthlyRatio = "";

    @JsonProperty("YearlySavings")
    private String yearlySavings = "";

    @JsonProperty("YearlyRatio")
    private String yearlyRatio = "";

    @JsonProperty("TotalSavings")
    private String totalSavings = "";

    @JsonProperty("TotalRatio")
    private String totalRatio = "";

    /**
     * This field is empty both when the service sends "" and when the key is absent, since an
     * absent key leaves the initial empty string in place.
     */
    @JsonProperty("MoneySavings")
    private String moneySavings = "";

    public String getDailySavings() {
        return dailySavings;
    }

    public void setDailySavings(String dailySavings) {
        this.dailySavings = dailySavings;
    }

    public String getDailyRatio() {
        return dailyRatio;
    }

    public void setDailyRatio(String dailyRatio) {
        this.dailyRatio = dailyRatio;
    }

    public String getMonthlySavings() {
        return monthlySavings;
    }

    public void setMonthlySavings(String monthlySavings) {
        this.monthlySavings = monthlySavings;
    }

    public String getMonthlyRatio() {
        return monthlyRatio;
    }

    public void setMonthlyRatio(String monthlyRatio) {
        this.monthlyRatio = monthlyRatio;
    }

    public String getYearlySavings() {
        return yearlySavings;
    }

    public void setYearlySavings(String yearlySavings) {
        this.yearlySavings = yearlySavings;
    }

    public String getYearlyRatio() {
        return yearlyRatio;
    }

    public void setYearlyRatio(String yearlyRatio) {
        this.yearlyRatio = yearlyRatio;
    }

    public String getTotalSavings() {
        return totalSavings;
    }

    public void setTotalSavings(String totalSavings) {
        this.totalSavings = totalSavings;
    }

    public String getTotalRatio() {
        return totalRatio;
    }

    public void setTotalRatio(String totalRatio) {
        this.totalRatio = totalRatio;
    }

    public String getMoneySavings() {
        return moneySavings;
    }

    public void setMoneySavings(String moneySavings) {
        this.moneySavings = moneySavings;
    }
}
