/*
 * View model for a ZK dialog that edits a Schedule: its active date range, its daily time
 * frequency and, when enabled, its daily, weekly or monthly occurrence. The static show methods
 * pass the title, listener, schedule and section flag as execution arguments to the ZUL page.
 * afterCompose reads them, builds the option list models and copies the schedule into plain fields
 * and list selections through applyScheduleEntity. Setters and empty commands only announce
 * property changes. getSummaryText and the OK command both rebuild a new Schedule from that state
 * through composeScheduleEntity, and OK hands it to the listener before closing the window.
 */
package com.ixleria.sqlsafe.ui.dialog;

import com.ixleria.sqlsafe.data.Schedule;
import com.ixleria.sqlsafe.data.ScheduleFrequency;
import com.ixleria.sqlsafe.data.ScheduleOccurrence;
import com.ixleria.sqlsafe.enumerations.DailyFrequencyTimeUnit;
import com.ixleria.sqlsafe.enumerations.DailyFrequencyType;
import com.ixleria.sqlsafe.enumerations.DurationType;
import com.ixleria.sqlsafe.enumerations.MonthlyDay;
import com.ixleria.sqlsafe.enumerations.MonthlyDayNumber;
import com.ixleria.sqlsafe.enumerations.OccurType;
import com.ixleria.sqlsafe.enumerations.WeeklyDay;
import com.ixleria.sqlsafe.utils.DateUtils;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Window;

/**
 * The list-model fields stay null until afterCompose runs, so bindings that read selections depend
 * on afterCompose having run first.
 */
public class ScheduleDialogViewModel {

  /**
   * Page that the private show method creates as the dialog window.
   */
  private static final String ZUL_URL = "parts/dialogs/schedule-dialog.zul";
  public static final String LISTENER_ARG = "dialog_listener_arg";
  public static final String SCHEDULE_ENTITY_ARG = "dialog_schedule_entity_arg";
  private static final String TITLE_ARG = "dialog_title_arg";
  public static final String GETTER_NAME_SUMMARY_TEXT = "summaryText";
  private static final String DISPLAY_OCCURS_SECTION_ARG = "display_occurs_section_arg";
  /**
   * Upper bound applied to dailyFrequencyOccurEvery when the time unit is switched to hours.
   */
  private static final int MAX_HOURS_VALUE = 24;

  /**
   * Filled by Selectors.wireComponents in afterCompose and detached by the OK and Cancel commands.
   */
  @Wire
  private Window scheduleDialogWindow;

  /**
   * Set from the execution argument; decides whether afterCompose puts in a default occurrence and
   * whether composeScheduleEntity builds one.
   */
  private boolean displayOccursSection;

  private String title;
  private ScheduleDialogListener listener;

  // Occurs Section
  public enum MonthlyRadio {
    /**
     * Each id is compared as a string with monthlyRadioGroupSelectedValue, so the radio values in
     * the page must be "0" and "1".
     */
    ON_DAY("0"),
    ON_THE("1");

    private String id;

    MonthlyRadio(String id) {
      this.id = id;
    }

    public String getId() {
      return id;
    }
  }

  /**
   * Holds a MonthlyRadio id. It stays null when the loaded occurrence is missing or on demand, and
   * null reads as "not ON_DAY" everywhere it is tested.
   */
  private String monthlyRadioGroupSelectedValue;

  public static Schedule createDefaultSchedule() {
    return Schedule.createDefaultSchedule();
  }

  public boolean isDisplayOccursSection() {
    return displayOccursSection;
  }

  /**
   * Starting values that applyScheduleEntity overwrites for the frequency fields, and for the
   * occurrence fields only when a non on-demand occurrence is loaded.
   */
  private DailyFrequencyTimeUnit dailyFrequencyTimeUnitSelected = DailyFrequencyTimeUnit.MINUTES;
  private int occurDailyOfEveryDays = 1;
  private int occurWeeklyOfEveryDays = 1;
  private int occurMonthlyDayOfMonth = 1;
  private int occurMonthlyOfDayEveryMonth = 1;
  private int occurMonthlyOfTheDayOfEveryMonth = 1;
  private Date dailyFrequencyOccurOnceAt = Schedule.defaultTime();
  private int dailyFrequencyOccurEvery = 16;
  private Date dailyFrequencyStartingAt = Schedule.defaultTime();
  private Date dailyFrequencyEndingAt = Schedule.defaultEndingAtTime();

  public DailyFrequencyTimeUnit getDailyFrequencyTimeUnitSelected() {
    return dailyFrequencyTimeUnitSelected;
  }

  @NotifyChange({GETTER_NAME_SUMMARY_TEXT, "dailyFrequencyTimeUnitSpinnerConstraint", "dailyFrequencyOccurEvery"})
  public void setDailyFrequencyTimeUnitSelected(DailyFrequencyTimeUnit dailyFrequencyTimeUnitSelected) {
    // The clamp runs before the new unit is stored. For example, 30 with MINUTES becomes 24 on
    // switching to HOURS, and switching back to MINUTES keeps 24.
    changeDailyFrequencyOccurEveryValueForConstraint(dailyFrequencyTimeUnitSelected);
    this.dailyFrequencyTimeUnitSelected = dailyFrequencyTimeUnitSelected;
  }

  private void changeDailyFrequencyOccurEveryValueForConstraint(DailyFrequencyTimeUnit dailyFrequencyTimeUnit) {
    // Only HOURS clamps; values of 24 or less and every other unit are left as they are.
    if (DailyFrequencyTimeUnit.HOURS.equals(dailyFrequencyTimeUnit) && (dailyFrequencyOccurEvery > MAX_HOURS_VALUE)) { // if hours is bigger than 24 changes it.
      dailyFrequencyOccurEvery = MAX_HOURS_VALUE;
    }
  }

  public int getOccurDailyOfEveryDays() {
    return occurDailyOfEveryDays;
  }

  @NotifyChange(GETTER_NAME_SUMMARY_TEXT)
  public void setOccurDailyOfEveryDays(int occurDailyOfEveryDays) {
    this.occurDailyOfEveryDays = occurDailyOfEveryDays;
  }

  public int getOccurWeeklyOfEveryDays() {
    return occurWeeklyOfEveryDays;
  }

  @NotifyChange(GETTER_NAME_SUMMARY_TEXT)
  public void setOccurWeeklyOfEveryDays(int occurWeeklyOfEveryDays) {
    this.occurWeeklyOfEveryDays = occurWeeklyOfEveryDays;
  }

  public int getOccurMonthlyDayOfMonth() {
    return occurMonthlyDayOfMonth;
  }

  @NotifyChange(GETTER_NAME_SUMMARY_TEXT)
  public void setOccurMonthlyDayOfMonth(int occurMonthlyDayOfMonth) {
    this.occurMonthlyDayOfMonth = occurMonthlyDayOfMonth;
  }

  public int getOccurMonthlyOfDayEveryMonth() {
    return occurMonthlyOfDayEveryMonth;
  }

  @NotifyChange(GETTER_NAME_SUMMARY_TEXT)
  public void setOccurMonthlyOfDayEveryMonth(int occurMonthlyOfDayEveryMonth) {
    this.occurMonthlyOfDayEveryMonth = occurMonthlyOfDayEveryMonth;
  }

  public int getOccurMonthlyOfTheDayOfEveryMonth() {
    return occurMonthlyOfTheDayOfEveryMonth;
  }

  @NotifyChange(GETTER_NAME_SUMMARY_TEXT)
  public void setOccurMonthlyOfTheDayOfEveryMonth(int occurMonthlyOfTheDayOfEveryMonth) {
    this.occurMonthlyOfTheDayOfEveryMonth = occurMonthlyOfTheDayOfEveryMonth;
  }

  public int getDailyFrequencyOccurEvery() {
    return dailyFrequencyOccurEvery;
  }

  @NotifyChange(GETTER_NAME_SUMMARY_TEXT)
  public void setDailyFrequencyOccurEvery(int dailyFrequencyOccurEvery) {
    this.dailyFrequencyOccurEvery = dailyFrequencyOccurEvery;
  }

  public Date getDailyFrequencyOccurOnceAt() {
    return dailyFrequencyOccurOnceAt;
  }

  @NotifyChange(GETTER_NAME_SUMMARY_TEXT)
  public void setDailyFrequencyOccurOnceAt(Date dailyFrequencyOccurOnceAt) {
    this.dailyFrequencyOccurOnceAt = dailyFrequencyOccurOnceAt;
  }

  public Date getDailyFrequencyStartingAt() {
    return dailyFrequencyStartingAt;
  }

  @NotifyChange(GETTER_NAME_SUMMARY_TEXT)
  public void setDailyFrequencyStartingAt(Date dailyFrequencyStartingAt) {
    this.dailyFrequencyStartingAt = dailyFrequencyStartingAt;
  }

  public Date getDailyFrequencyEndingAt() {
    return dailyFrequencyEndingAt;
  }

  @NotifyChange(GETTER_NAME_SUMMARY_TEXT)
  public void setDailyFrequencyEndingAt(Date dailyFrequencyEndingAt) {
    this.dailyFrequencyEndingAt = dailyFrequencyEndingAt;
  }

  /**
   * Returns true when no end date is chosen. Otherwise both dates are cut to midnight, so only the
   * calendar day counts: a start of 10:00 and an end of 08:00 on the same day compare equal and
   * pass.
   */
  private boolean isDurationEndDateEqualOrBiggerStartDate() {
    if (!isEndDateEnable()) {
      return true;
    }
    Date startDate = Utils.getZeroTimeDate(durationStartDate);
    Date endDate = Utils.getZeroTimeDate(durationEndDate);

    int compareResult = endDate.compareTo(startDate);
    return compareResult >= 0;
  }

  /**
   * Both dates start as today, which passes the end-on-or-after-start check.
   */
  private Date durationStartDate = Schedule.todayDate();
  private Date durationEndDate = Schedule.todayDate();

  public Date getDurationStartDate() {
    return durationStartDate;
  }

  @NotifyChange(GETTER_NAME_SUMMARY_TEXT)
  public void setDurationStartDate(Date durationStartDate) {
    this.durationStartDate = durationStartDate;
  }

  public Date getDurationEndDate() {
    return durationEndDate;
  }

  @NotifyChange(GETTER_NAME_SUMMARY_TEXT)
  public void setDurationEndDate(Date durationEndDate) {
    this.durationEndDate = durationEndDate;
  }

  /**
   * Has no body; its only effect is the NotifyChange that makes the summary text be recomputed
   * after a weekday checkbox changes.
   */
  @NotifyChange(GETTER_NAME_SUMMARY_TEXT)
  @Command
  public void weeklyOccurDayChange() {

  }

  public static enum MonthlyDayOccurType {
    DAY_OF_EVERY_N_MONTH,
    THE_DAY_NAME_OF_MONTH;
  }

  /**
   * A new DateUtils is created on each call to obtain the date pattern.
   */
  public String getDateFormat() {
    DateUtils dateUtils = new DateUtils();
    return dateUtils.getDateFormat();
  }

  /**
   * Twelve-hour clock patterns with an AM/PM marker, the second one adding seconds.
   */
  public String getTimeFormat() {
    return "hh:mm a";
  }

  public String getTimeWithSecondsFormat() {
    return "hh:mm:ss a";
  }

  /**
   * Same test as isEndDateEnable, kept private for composeScheduleEntity.
   */
  private boolean hasEndDate() {
    DurationType durationEndDateType = Utils.getSingleSelectedItem(durationEndDates);
    return DurationType.HAS_END_DATE.equals(durationEndDateType);
  }

  /**
   * Builds a whole new Schedule from the current fields on every read, so each summary refresh
   * runs the same code path as the OK command.
   */
  public String getSummaryText() {
    Schedule schedule = composeScheduleEntity();
    return schedule.getSummaryText();
  }

  /**
   * Returns the single selected item of the occurrence type list, which applyScheduleEntity sets
   * from the loaded schedule.
   */
  private OccurType fetchOccurTypeSelectedItem() {
    return Utils.getSingleSelectedItem(occurTypes);
  }

  public boolean isDaily() {
    return OccurType.DAILY.equals(fetchOccurTypeSelectedItem());
  }

  public boolean isWeekly() {
    return OccurType.WEEKLY.equals(fetchOccurTypeSelectedItem());
  }

  public boolean isMonthly() {
    return OccurType.MONTHLY.equals(fetchOccurTypeSelectedItem());
  }

  public boolean isEndDateEnable() {
    return DurationType.HAS_END_DATE.equals(Utils.getSingleSelectedItem(durationEndDates));
  }

  public boolean isDailyFrequencyOccursOnce() {
    return DailyFrequencyType.ONCE_AT.equals(Utils.getSingleSelectedItem(dailyFrequencyTypes));
  }

  /**
   * Created in afterCompose, with their selections set from the loaded schedule by
   * applyScheduleEntity; the is... getters and composeScheduleEntity read those selections.
   */
  private ListModelList<OccurType> occurTypes;
  private ListModelList<DailyFrequencyType> dailyFrequencyTypes;
  private ListModelList<DailyFrequencyTimeUnit> dailyFrequencyTimeUnits;
  private ListModelList<DurationType> durationEndDates;
  private ListModelList<MonthlyDayNumber> monthlyDayNumbers;
  private ListModelList<MonthlyDay> monthlyDays;
  private ListModelList<MonthlyDayOccurType> monthlyDayOccurTypes;

  public ListModelList<OccurType> getOccurTypes() {
    return occurTypes;
  }

  /**
   * Replacing the model after afterCompose drops the selection that applyScheduleEntity set on it.
   */
  public void setOccurTypes(ListModelList<OccurType> occurTypes) {
    this.occurTypes = occurTypes;
  }

  public ListModelList<DailyFrequencyType> getDailyFrequencyTypes() {
    return dailyFrequencyTypes;
  }

  public ListModelList<DailyFrequencyTimeUnit> getDailyFrequencyTimeUnits() {
    return dailyFrequencyTimeUnits;
  }

  public ListModelList<DurationType> getDurationEndDates() {
    return durationEndDates;
  }

  public ListModelList<MonthlyDayNumber> getMonthlyDayNumbers() {
    return monthlyDayNumbers;
  }

  public ListModelList<MonthlyDay> getMonthlyDays() {
    return monthlyDays;
  }

  public ListModelList<MonthlyDayOccurType> getMonthlyDayOccurTypes() {
    return monthlyDayOccurTypes;
  }


  public String getMonthlyRadioGroupSelectedValue() {
    return monthlyRadioGroupSelectedValue;
  }

  /**
   * Also notifies monthlyRadioGroupOnDayEnable, whose value is derived from this field.
   */
  @NotifyChange({"monthlyRadioGroupOnDayEnable", GETTER_NAME_SUMMARY_TEXT})
  public void setMonthlyRadioGroupSelectedValue(String monthlyRadioGroupSelectedValue) {
    this.monthlyRadioGroupSelectedValue = monthlyRadioGroupSelectedValue;
  }

  /**
   * True only when the stored id is ON_DAY's "0"; a null value gives false.
   */
  public boolean isMonthlyRadioGroupOnDayEnable() {
    return MonthlyRadio.ON_DAY.getId().equals(monthlyRadioGroupSelectedValue);
  }

  /**
   * These commands have empty bodies: the selection itself changes through the bound list models,
   * and each command only makes the binder re-read the properties listed in its NotifyChange.
   */
  @Command
  @NotifyChange({ "daily", "weekly", "monthly", GETTER_NAME_SUMMARY_TEXT })
  public void onOccurTypeChange() {
  }

  @Command
  @NotifyChange({ "monthlyDayEnable", GETTER_NAME_SUMMARY_TEXT })
  public void onMonthlyRadioChange(@BindingParam("selectedRadio") final Radio selectedRadio) {
  }

  @Command
  @NotifyChange({ "dailyFrequencyOccursOnce", GETTER_NAME_SUMMARY_TEXT })
  public void onDailyFrequencyTypeRadioChange() {
  }

  @Command
  @NotifyChange({ "endDateEnable", GETTER_NAME_SUMMARY_TEXT })
  public void onDurationRadioChange() {
  }

  @Command
  @NotifyChange(GETTER_NAME_SUMMARY_TEXT)
  public void onMonthlyDayNumberChange() {
  }

  @Command
  @NotifyChange(GETTER_NAME_SUMMARY_TEXT)
  public void onMonthlyDayChange() {
  }

  /**
   * The spinner constraint comes from the selected time unit and is refreshed through the unit
   * setter's NotifyChange.
   */
  public String getDailyFrequencyTimeUnitSpinnerConstraint() {
    return dailyFrequencyTimeUnitSelected.getSpinnerConstraint();
  }

  /**
   * Pairs a weekday with a mutable checked flag for checkbox binding. applyWeeklyOccurDays sets
   * the flags, and composeWeeklyOccurDays reads them back.
   */
  public static class WeekDayCheckableWrapper {
    private WeeklyDay item;
    private boolean checked;

    public WeekDayCheckableWrapper(WeeklyDay item, boolean checked) {
      this.item = item;
      this.checked = checked;
    }

    public WeekDayCheckableWrapper(WeeklyDay item) {
      this(item, false);
    }

    public WeeklyDay getItem() {
      return item;
    }

    public boolean isChecked() {
      return checked;
    }

    public void setChecked(boolean checked) {
      this.checked = checked;
    }
  }

  /**
   * Holds seven wrappers, Sunday to Saturday, in the order afterCompose adds them.
   */
  private List<WeekDayCheckableWrapper> occurWeekDays;

  public List<WeekDayCheckableWrapper> getOccurWeekDays() {
    return occurWeekDays;
  }

  @AfterCompose
  public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
      @ExecutionArgParam(TITLE_ARG) String title,
      @ExecutionArgParam(LISTENER_ARG) ScheduleDialogListener listener,
      @ExecutionArgParam(SCHEDULE_ENTITY_ARG) Schedule schedule,
      @ExecutionArgParam(DISPLAY_OCCURS_SECTION_ARG) boolean displayOccursSection) {
    Selectors.wireComponents(view, this, false);
    this.title = title;
    this.listener = listener;
    this.displayOccursSection = displayOccursSection;

    // The list is rebuilt with every day unchecked, so applyWeeklyOccurDays only has to check days
    // and never unchecks any.
    occurWeekDays = new ArrayList<WeekDayCheckableWrapper>();
    occurWeekDays.add(new WeekDayCheckableWrapper(WeeklyDay.SUN));
    occurWeekDays.add(new WeekDayCheckableWrapper(WeeklyDay.MON));
    occurWeekDays.add(new WeekDayCheckableWrapper(WeeklyDay.TUE));
    occurWeekDays.add(new WeekDayCheckableWrapper(WeeklyDay.WED));
    occurWeekDays.add(new WeekDayCheckableWrapper(WeeklyDay.THU));
    occurWeekDays.add(new WeekDayCheckableWrapper(WeeklyDay.FRI));
    occurWeekDays.add(new WeekDayCheckableWrapper(WeeklyDay.SAT));

    // Only three types are offered, so an on-demand occurrence cannot be shown as a selection;
    // afterCompose replaces one when the occurs section is displayed.
    occurTypes = new ListModelList<>();
    occurTypes.add(OccurType.DAILY);
    occurTypes.add(OccurType.WEEKLY);
    occurTypes.add(OccurType.MONTHLY);

    // The models must exist before applyScheduleEntity calls setSelection on them below.
    dailyFrequencyTypes = new ListModelList<>(DailyFrequencyType.getAll());
    dailyFrequencyTimeUnits = new ListModelList<>(DailyFrequencyTimeUnit.getAll());
    durationEndDates = new ListModelList<>(DurationType.getAll());
    monthlyDayNumbers = new ListModelList<>(MonthlyDayNumber.getAll());
    monthlyDays = new ListModelList<>(MonthlyDay.getAll());

    if (schedule == null) {
      // With no schedule given, the dialog opens on the default schedule.
      schedule = Schedule.createDefaultSchedule();
    }

    // apply default schedule occurrence for schedule occurrence section
    if (isDisplayOccursSection() && (schedule.getScheduleOccurrence() == null || OccurType.ON_DEMAND.getId() == schedule
          .getScheduleOccurrence().getOccurrenceType())) {
      // When the occurs section is shown and the schedule has no occurrence or an on-demand one, a
      // default occurrence is put in. It is set on the Schedule object that was passed in, so the
      // caller's object changes as well.
      schedule.setScheduleOccurrence(Schedule.createDefaultScheduleOccurrence());
    }
    // Copies the schedule into fields and selections; this must come after the list models are
    // built.
    applyScheduleEntity(schedule);
  }

  public String getTitle() {
    return title;
  }

  @Command
  public void onOkButtonClick() {
    // When the end date is before the start date, the error box is shown and the dialog stays
    // open, with no listener call.
    if (!isDurationEndDateEqualOrBiggerStartDate()) {
      WebUtil.showErrorBox("Labels.sql-safe.end-date-must-be-on-or-after-todays-date");
      return;
    }

    // With no listener the dialog simply closes, and the edited schedule is dropped.
    if (listener != null) {
      listener.onOk(composeScheduleEntity());
    }
    // Closes the window only after the listener has received the composed schedule.
    scheduleDialogWindow.detach();
  }

  private Schedule composeScheduleEntity() {
    // A fresh Schedule is built, not the one given to afterCompose, so only the values set below
    // come from the dialog.
    Schedule schedule = new Schedule();

    schedule.setActiveStartDate(durationStartDate);
    // The end date is stored even when hasEndDate is false.
    schedule.setActiveEndDate(durationEndDate);

    // durationEndDateType enable => hasEndDate == true
    schedule.setHasEndDate(hasEndDate());

    // frequency
    ScheduleFrequency scheduleFrequency = new ScheduleFrequency();
    // if daily frequency occur once selected => startTime == occurOnceAt
    if (isDailyFrequencyOccursOnce()) {
      // In once-at mode the once time becomes the start time. The end time, time unit and repeat
      // count below are still written from the interval fields.
      scheduleFrequency.setStartTime(dailyFrequencyOccurOnceAt);
    } else {
      scheduleFrequency.setStartTime(dailyFrequencyStartingAt);
    }
    scheduleFrequency.setEndTime(dailyFrequencyEndingAt);
    scheduleFrequency.setTimesPerDayTimeframe(dailyFrequencyTimeUnitSelected.getId());
    scheduleFrequency.setTimesPerDay(dailyFrequencyOccurEvery);
    // oncePerDay tells readers of the Schedule which start-time source was used.
    scheduleFrequency.setOncePerDay(isDailyFrequencyOccursOnce());

    schedule.setScheduleFrequency(scheduleFrequency);

    // Without the occurs section no occurrence is set on the new Schedule.
    if (isDisplayOccursSection()) {
      ScheduleOccurrence scheduleOccurrence = new ScheduleOccurrence();
      // The day of month is written for every occurrence type, not only for monthly.
      scheduleOccurrence.setDayOfMonth(occurMonthlyDayOfMonth);

      OccurType occurType = fetchOccurTypeSelectedItem();

      scheduleOccurrence.setOccurrenceType(occurType.getId());

      switch (occurType) {
        case DAILY: {
          scheduleOccurrence.setEvery(occurDailyOfEveryDays);
          break;
        }
        case WEEKLY: {
          scheduleOccurrence.setEvery(occurWeeklyOfEveryDays);
          scheduleOccurrence.setSelectedDaysOfWeek(composeWeeklyOccurDays());
          break;
        }
        case MONTHLY: {
          // The ON_DAY and ON_THE radio options each have their own "every N months" spinner; only
          // the one for the chosen option is stored.
          if (isMonthlyRadioGroupOnDayEnable()) {
            scheduleOccurrence.setEvery(occurMonthlyOfDayEveryMonth);
          } else {
            scheduleOccurrence.setEvery(occurMonthlyOfTheDayOfEveryMonth);
          }
          break;
        }
        default: {
          // Reached for any other OccurType value, such as ON_DEMAND, which the dialog never
          // offers.
          throw new RuntimeException(" Invalid OccurType " + occurType.name());
        }
      }

      // The monthly ordinal and weekday selections are written whatever the occurrence type is.
      MonthlyDayNumber monthlyDayNumber = Utils.getSingleSelectedItem(monthlyDayNumbers);
      scheduleOccurrence.setMonthlyOccurrenceOrdinal(monthlyDayNumber.getId());
      MonthlyDay monthDay = Utils.getSingleSelectedItem(monthlyDays);
      scheduleOccurrence.setMonthlyOccurrenceOrdinalType(monthDay.getId());
      // Same test as isMonthlyRadioGroupOnDayEnable, so a null radio value stores false.
      scheduleOccurrence.setUseSameDayPerMonth(MonthlyRadio.ON_DAY.getId().equals(monthlyRadioGroupSelectedValue));

      schedule.setScheduleOccurrence(scheduleOccurrence);
    }
    return schedule;
  }

  /**
   * Checks the wrappers whose weekday id appears in the occurrence and leaves the others
   * unchanged. A null list counts as empty, and the map works as a set, so duplicate ids are
   * harmless.
   */
  private void applyWeeklyOccurDays(ScheduleOccurrence scheduleOccurrence) {
    if (scheduleOccurrence == null) {
      return;
    }
    List<Integer> occurrenceDaysOfWeek = scheduleOccurrence.getSelectedDaysOfWeek();
    if (occurrenceDaysOfWeek == null) {
      occurrenceDaysOfWeek = new ArrayList<Integer>();
    }

    HashMap<Integer, Integer> mapOfDays = new HashMap<Integer, Integer>();
    for (Integer dayOfWeek : occurrenceDaysOfWeek) {
      mapOfDays.put(dayOfWeek, dayOfWeek);
    }

    for (WeekDayCheckableWrapper dayWrapper : occurWeekDays) {
      // For example, stored ids equal to SUN's and SAT's ids check only the first and last
      // wrappers.
      if (mapOfDays.get(dayWrapper.getItem().getId()) != null) {
        dayWrapper.setChecked(true);
      }
    }
  }

  /**
   * Ids come out in wrapper order, Sunday to Saturday, not in the order the boxes were ticked;
   * with nothing checked the list is empty.
   */
  private List<Integer> composeWeeklyOccurDays() {
    List<Integer> result = new ArrayList<Integer>(7);
    for (WeekDayCheckableWrapper dayWrapper : occurWeekDays) {
      if (dayWrapper.isChecked()) {
        result.add(dayWrapper.getItem().getId());
      }
    }
    return result;
  }

  private void applyScheduleEntity(Schedule schedule) {
    // afterCompose always passes a non-null schedule, so this guard only matters for other
    // callers.
    if (schedule == null) {
      return;
    }

    durationStartDate = schedule.getActiveStartDate();
    durationEndDate = schedule.getActiveEndDate();

    // The hasEndDate flag is mapped to a DurationType, and the list selection becomes that single
    // item.
    DurationType durationEndDateType = DurationType.getByValue(schedule.getHasEndDate());
    durationEndDates.setSelection(Arrays.asList(durationEndDateType));

    ScheduleFrequency scheduleFrequency = schedule.getScheduleFrequency();

    DailyFrequencyType dailyFrequencyType = DailyFrequencyType.getByValue(scheduleFrequency.isOncePerDay());
    dailyFrequencyTypes.setSelection(Arrays.asList(dailyFrequencyType));

    // The stored timeframe id is mapped back to a time unit without the 24-hour clamp that the
    // setter applies.
    dailyFrequencyTimeUnitSelected = DailyFrequencyTimeUnit.getById(scheduleFrequency.getTimesPerDayTimeframe());

    dailyFrequencyStartingAt = scheduleFrequency.getStartTime();

    dailyFrequencyEndingAt = scheduleFrequency.getEndTime();

    dailyFrequencyOccurEvery = scheduleFrequency.getTimesPerDay();

    // A Schedule keeps a single start time, so it fills both the once-at and starting-at fields;
    // composeScheduleEntity later picks one based on the frequency type.
    dailyFrequencyOccurOnceAt = scheduleFrequency.getStartTime();

    ScheduleOccurrence scheduleOccurrence = schedule.getScheduleOccurrence();
    // Returning here leaves the occurrence fields at their defaults, the occurrence type list
    // without a selection and the monthly radio value null.
    if (scheduleOccurrence == null || OccurType.getOccurType(scheduleOccurrence.getOccurrenceType()) == OccurType.ON_DEMAND) {
      return;
    }

    occurMonthlyDayOfMonth = scheduleOccurrence.getDayOfMonth();

    // The weekday ids are applied whatever the occurrence type is.
    applyWeeklyOccurDays(scheduleOccurrence);

    OccurType occurType = OccurType.getOccurType(scheduleOccurrence.getOccurrenceType());
    occurTypes.setSelection(Arrays.asList(occurType));

    switch (occurType) {
      case DAILY: {
        occurDailyOfEveryDays = scheduleOccurrence.getEvery();
        break;
      }
      case WEEKLY: {
        occurWeeklyOfEveryDays = scheduleOccurrence.getEvery();
        break;
      }
      case MONTHLY: {
        // useSameDayPerMonth decides which monthly spinner receives the interval; the other keeps
        // its default of 1.
        if(scheduleOccurrence.isUseSameDayPerMonth()){
          occurMonthlyOfDayEveryMonth = scheduleOccurrence.getEvery();
        } else {
          occurMonthlyOfTheDayOfEveryMonth = scheduleOccurrence.getEvery();
        }
        break;
      }
      default: {
        throw new RuntimeException(" Invalid OccurType " + occurType.name());
      }
    }

    // The ordinal and weekday selections are restored from their stored ids for every non
    // on-demand type.
    monthlyDayNumbers.setSelection(Arrays.asList(MonthlyDayNumber.getMonthlyDayNumber(scheduleOccurrence.getMonthlyOccurrenceOrdinal())));

    monthlyDays.setSelection(Arrays.asList(MonthlyDay.getMonthlyDay(scheduleOccurrence.getMonthlyOccurrenceOrdinalType())));

    // The radio group value follows the same flag, so a later compose writes useSameDayPerMonth
    // back unchanged.
    if (scheduleOccurrence.isUseSameDayPerMonth()) {
      monthlyRadioGroupSelectedValue = MonthlyRadio.ON_DAY.getId();
    } else {
      monthlyRadioGroupSelectedValue = MonthlyRadio.ON_THE.getId();
    }
  }

  @Command
  public void onCancelButtonClick() {
    // Unlike OK, the window is detached before the listener is called.
    scheduleDialogWindow.detach();
    if (listener != null) {
      listener.onCancel();
    }
  }

  private static void show(String title, ScheduleDialogListener listener,
      Schedule schedule, boolean withOccursSection) {
    // The keys must match the @ExecutionArgParam names in afterCompose, which receives these
    // values.
    Map args = new HashMap();
    args.put(TITLE_ARG, title);
    args.put(LISTENER_ARG, listener);
    args.put(SCHEDULE_ENTITY_ARG, schedule);
    args.put(DISPLAY_OCCURS_SECTION_ARG, withOccursSection);

    // The window is created without a parent and shown above the page by doHighlighted.
    Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
    window.doHighlighted();
  }

  /**
   * Opens the dialog without the occurs section, so OK returns a schedule with no occurrence set.
   */
  public static void show(String title, ScheduleDialogListener listener,
      Schedule schedule) {
    show(title, listener, schedule, false);
  }

  /**
   * Opens the dialog with the occurs section, where on-demand or missing occurrences are replaced
   * by the default one.
   */
  public static void showWithOccursSection(String title, ScheduleDialogListener listener,
    Schedule schedule) {
    show(title, listener, schedule, true);
  }

  /**
   * onOk gets the schedule composed when the end date passes its check; onCancel runs after the
   * window is closed.
   */
  public interface ScheduleDialogListener {

    void onOk(Schedule schedule);

    void onCancel();

  }

}
