/*
 * Holds a policy job's schedule as read from and written to JSON, builds the default schedule, and
 * turns a schedule into a localized sentence. The static factories work together:
 * createDefaultSchedule takes its times from defaultTime and defaultEndingAtTime and its
 * occurrence from createDefaultScheduleOccurrence. getSummaryText joins three parts in a fixed
 * order: the occurrence text, the optional frequency text and the date range. Each part is a label
 * key filled with parameters. The summary getter is marked @JsonIgnore, so Jackson never writes it
 * as a summaryText property.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.common.rest.DataContractDateDeserializer;
import com.ixleria.common.rest.DataContractUtcDateSerializer;
import com.ixleria.sqlsafe.enumerations.DailyFrequencyTimeUnit;
import com.ixleria.sqlsafe.enumerations.MonthlyDay;
import com.ixleria.sqlsafe.enumerations.MonthlyDayNumber;
import com.ixleria.sqlsafe.enumerations.OccurType;
import com.ixleria.sqlsafe.enumerations.WeeklyDay;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.utils.DateUtils;
import com.ixleria.sqlsafe.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A job schedule of a policy: the days it occurs on (null when the dialog has no occurrence
 * section), how often it runs on those days and the dates it is used between.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Schedule {

    /**
     * A 12-hour clock with an AM/PM marker, so a time of 14:05:00 prints as 02:05:00 PM. It is
     * used for both the start and end times in the frequency text.
     */
    private static final String TIME_FORMAT = "hh:mm:ss a";
    /**
     * createDefaultSchedule pairs this value with the MINUTES timeframe, so the default summary
     * reads as an interval of 15 minutes.
     */
    private static final int DEFAULT_TIMES_PER_DAY = 15;

    /**
     * Both active dates go through the data-contract date deserializer and the UTC serializer
     * instead of Jackson's default Date handling.
     */
    @JsonProperty("ActiveStartDate")
    @JsonDeserialize(using = DataContractDateDeserializer.class)
    @JsonSerialize(using = DataContractUtcDateSerializer.class)
    private Date activeStartDate;

    @JsonProperty("ActiveEndDate")
    @JsonDeserialize(using = DataContractDateDeserializer.class)
    @JsonSerialize(using = DataContractUtcDateSerializer.class)
    private Date activeEndDate;

    /**
     * When false, getSummaryText ignores activeEndDate and prints only the start date. The end
     * date itself is kept, not cleared.
     */
    @JsonProperty("HasEndDate")
    private boolean hasEndDate;

    @JsonProperty("ScheduleFrequency")
    private ScheduleFrequency scheduleFrequency;

    /**
     * May be null. getSummaryText then skips the on-demand check and reports every day.
     */
    @JsonProperty("ScheduleOccurrence")
    private ScheduleOccurrence scheduleOccurrence;

    /**
     * @return today at 12:00:00 AM, the default start time
     */
    public static Date defaultTime() {
        return todayDate();
    }

    /**
     * @return today at 11:59:59 PM, the default end time
     */
    public static Date defaultEndingAtTime() {
        // Calendar.getInstance uses the default time zone, so 23:59:59 is local time on the date
        // todayDate returns. HOUR_OF_DAY is the 24-hour field, so 23 means 11 PM.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(todayDate());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTime();
    }

    /**
     * @return today with no time
     */
    public static Date todayDate() {
        return Utils.getZeroTimeDate(new Date());
    }

    /**
     * @return an occurrence every day
     */
    public static ScheduleOccurrence createDefaultScheduleOccurrence() {
        // Only the type and the every value affect the summary of this DAILY default. The empty
        // day list, day 1 and first Sunday are set as well, so the weekly and monthly getters
        // return values rather than null.
        ScheduleOccurrence scheduleOccurrence = new ScheduleOccurrence();
        scheduleOccurrence.setOccurrenceType(OccurType.DAILY.getId());
        scheduleOccurrence.setEvery(1);
        // A new mutable ArrayList on each call, so adding selected days to one default does not
        // affect another.
        scheduleOccurrence.setSelectedDaysOfWeek(new ArrayList<Integer>());
        scheduleOccurrence.setUseSameDayPerMonth(true);
        scheduleOccurrence.setDayOfMonth(1);
        scheduleOccurrence.setMonthlyOccurrenceOrdinal(MonthlyDayNumber.FIRST.getId());
        scheduleOccurrence.setMonthlyOccurrenceOrdinalType(MonthlyDay.SUN.getId());
        return scheduleOccurrence;
    }

    /**
     * @return a schedule used from today with no end date, occurring every day
     * every 15 minutes over the whole day
     */
    public static Schedule createDefaultSchedule() {
        // Traced through getSummaryText, this default gives the daily label with 1, then the
        // frequency label with 15, the plural minutes text, 12:00:00 AM and 11:59:59 PM. It ends
        // with the used-from label holding today's date, because hasEndDate is false.
        Schedule schedule = new Schedule();
        schedule.setActiveStartDate(todayDate());
        // The end date equals the start date, but with hasEndDate false the summary never shows
        // it.
        schedule.setActiveEndDate(todayDate());
        schedule.setHasEndDate(false);

        ScheduleFrequency scheduleFrequency = new ScheduleFrequency();
        // Not once per day, so the summary takes the interval branch of getFrequencyText and shows
        // both the start and end times.
        scheduleFrequency.setOncePerDay(false);
        scheduleFrequency.setTimesPerDay(DEFAULT_TIMES_PER_DAY);
        scheduleFrequency.setTimesPerDayTimeframe(DailyFrequencyTimeUnit.MINUTES.getId());
        scheduleFrequency.setStartTime(defaultTime());
        scheduleFrequency.setEndTime(defaultEndingAtTime());
        schedule.setScheduleFrequency(scheduleFrequency);

        // A fresh occurrence built for this schedule, not shared with other defaults.
        schedule.setScheduleOccurrence(createDefaultScheduleOccurrence());
        return schedule;
    }

    public Date getActiveStartDate() {
        return activeStartDate;
    }

    public void setActiveStartDate(Date activeStartDate) {
        this.activeStartDate = activeStartDate;
    }

    public Date getActiveEndDate() {
        return activeEndDate;
    }

    public void setActiveEndDate(Date activeEndDate) {
        this.activeEndDate = activeEndDate;
    }

    public boolean getHasEndDate() {
        return hasEndDate;
    }

    public void setHasEndDate(boolean hasEndDate) {
        this.hasEndDate = hasEndDate;
    }

    public ScheduleFrequency getScheduleFrequency() {
        return scheduleFrequency;
    }

    public void setScheduleFrequency(ScheduleFrequency scheduleFrequency) {
        this.scheduleFrequency = scheduleFrequency;
    }

    public ScheduleOccurrence getScheduleOccurrence() {
        return scheduleOccurrence;
    }

    public void setScheduleOccurrence(ScheduleOccurrence scheduleOccurrence) {
        this.scheduleOccurrence = scheduleOccurrence;
    }

    /**
     * @return the schedule in words, e.g. "Occurs every 1 day(s) at 12:00:00 AM. Schedule will be used starting on 01/05/2024."
     */
    @JsonIgnore
    public String getSummaryText() {
        // ON_DEMAND cuts the whole summary short: only its label is returned, with no frequency or
        // date range. A null occurrence skips this check and falls to the every-day text.
        if (scheduleOccurrence != null && scheduleOccurrence.getOccurrenceType() == OccurType.ON_DEMAND.getId()) {
            return ELFunctions.getLabel("Labels.sql-safe.backup-policy.occurs-on-demand");
        }
        StringBuilder text = new StringBuilder(getOccurrenceText());
        // A null frequency leaves only the occurrence text before the period. getFrequencyText
        // relies on this check, because it dereferences scheduleFrequency without testing it.
        if (scheduleFrequency != null) {
            text.append(' ').append(getFrequencyText());
        }
        // The period and space are always added, so the date range always begins a second
        // sentence.
        text.append(". ");
        String dateFormat = new DateUtils().getDateFormat();
        // hasEndDate alone chooses between the two-date label and the one-date label.
        if (hasEndDate) {
            text.append(ELFunctions.getLabelWithParams("Labels.sql-safe.schedule-summary.used-between",
                    Utils.getFormattedDate(activeStartDate, dateFormat), Utils.getFormattedDate(activeEndDate, dateFormat)));
        } else {
            text.append(ELFunctions.getLabelWithParams("Labels.sql-safe.schedule-summary.used-from",
                    Utils.getFormattedDate(activeStartDate, dateFormat)));
        }
        return text.toString();
    }

    private String getOccurrenceText() {
        if (scheduleOccurrence == null) {
            return ELFunctions.getLabel("Labels.sql-safe.schedule-summary.every-day");
        }
        // The interval number is shared by all three occurrence labels and passed as text.
        String every = String.valueOf(scheduleOccurrence.getEvery());
        // Any result other than WEEKLY or MONTHLY, DAILY included, reaches the daily label at the
        // end.
        OccurType occurType = OccurType.getOccurType(scheduleOccurrence.getOccurrenceType());
        if (occurType == OccurType.WEEKLY) {
            List<String> days = new ArrayList<>();
            List<Integer> selectedDays = scheduleOccurrence.getSelectedDaysOfWeek();
            // Walking the enum rather than the selected list puts days in enum order and names
            // each one once, so a selection of Friday, Monday and Monday again yields two names in
            // enum order. NONE and ALL are skipped even when their ids are selected, and a null
            // list gives an empty day text.
            for (WeeklyDay day : WeeklyDay.values()) {
                if (day != WeeklyDay.NONE && day != WeeklyDay.ALL && selectedDays != null && selectedDays.contains(day.getId())) {
                    days.add(day.getName());
                }
            }
            return ELFunctions.getLabelWithParams("Labels.sql-safe.schedule-summary.weekly", every, String.join(", ", days));
        }
        if (occurType == OccurType.MONTHLY) {
            // With the same-day option the label gets the day number, 1 for the default. Otherwise
            // it gets the ordinal and the weekday.
            if (scheduleOccurrence.isUseSameDayPerMonth()) {
                return ELFunctions.getLabelWithParams("Labels.sql-safe.schedule-summary.monthly-day", every,
                        String.valueOf(scheduleOccurrence.getDayOfMonth()));
            }
            // Ids these lookups don't map, when they return null, become empty strings rather than
            // failing. The ordinal name is lower-cased, and the weekday name is used as it is.
            MonthlyDayNumber dayNumber = MonthlyDayNumber.getMonthlyDayNumber(scheduleOccurrence.getMonthlyOccurrenceOrdinal());
            MonthlyDay day = MonthlyDay.getMonthlyDay(scheduleOccurrence.getMonthlyOccurrenceOrdinalType());
            return ELFunctions.getLabelWithParams("Labels.sql-safe.schedule-summary.monthly-the", every,
                    dayNumber != null ? dayNumber.getName().toLowerCase() : "", day != null ? day.getName() : "");
        }
        return ELFunctions.getLabelWithParams("Labels.sql-safe.schedule-summary.daily", every);
    }

    private String getFrequencyText() {
        // Once a day: only the start time is shown, and the end time and interval are not used.
        if (scheduleFrequency.isOncePerDay()) {
            return ELFunctions.getLabelWithParams("Labels.sql-safe.schedule-summary.once-at",
                    Utils.getFormattedDate(scheduleFrequency.getStartTime(), TIME_FORMAT));
        }
        // An unmapped timeframe id leaves the unit text empty. Otherwise a count of exactly 1
        // picks the singular text and any other count, 0 included, picks the plural, so 15 with
        // MINUTES gives the plural minutes text.
        DailyFrequencyTimeUnit unit = DailyFrequencyTimeUnit.getById(scheduleFrequency.getTimesPerDayTimeframe());
        String unitText = "";
        if (unit != null) {
            unitText = scheduleFrequency.getTimesPerDay() == 1 ? unit.getText() : unit.getTextPlural();
        }
        // The label gets four parameters in this order: count, unit text, start time and end time.
        return ELFunctions.getLabelWithParams("Labels.sql-safe.schedule-summary.every",
                String.valueOf(scheduleFrequency.getTimesPerDay()), unitText,
                Utils.getFormattedDate(scheduleFrequency.getStartTime(), TIME_FORMAT),
                Utils.getFormattedDate(scheduleFrequency.getEndTime(), TIME_FORMAT));
    }
}
