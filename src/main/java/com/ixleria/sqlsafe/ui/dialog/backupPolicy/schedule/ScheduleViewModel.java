/*
 * Backs a ZK MVVM schedule editor that turns form state into a Schedule and back. afterCompose
 * stores the change listener and builds the list models. It falls back to a default schedule, then
 * splits that schedule into plain fields and list selections through applyScheduleEntity. From
 * then on, every bound setter and command calls doOnChange, which builds a brand-new Schedule from
 * the current fields and selections and hands it to the listener. The derived is* flags read the
 * ListModelList selections directly, so they must be refreshed through NotifyChange whenever a
 * selection changes.
 */
package com.ixleria.sqlsafe.ui.dialog.backupPolicy.schedule;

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
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyDialog;
import com.ixleria.sqlsafe.utils.DateUtils;
import com.ixleria.sqlsafe.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;

/**
 * composeScheduleEntity reads only two things: the plain fields and the single selections of the
 * list models. Any new form input must be stored in one of them to reach the listener.
 */
public class ScheduleViewModel {
	
	private static final String ZUL_URL = "parts/dialogs/backupPolicy/schedule/schedule-view.zul";
	/**
	 * Key of the execution argument that afterCompose reads as the change listener.
	 */
	public static final String LISTENER_ARG = "listener_arg";
	/**
	 * Key of the execution argument that afterCompose reads as the Schedule to edit; a null value
	 * means a default schedule.
	 */
	public static final String SCHEDULE_ENTITY_ARG = "schedule_entity_arg";
	/**
	 * Upper bound applied to dailyFrequencyOccurEvery when the time unit switches to hours.
	 */
	private final static int MAX_HOURS_VALUE = 24;
	 
	/**
	 * The ids are the string values the monthly radio group stores in
	 * monthlyRadioGroupSelectedValue. ON_DAY ("0") maps to useSameDayPerMonth = true, and any
	 * other value maps to false.
	 */
	public enum MonthlyRadio {
		ON_DAY("0"),ON_THE("1");
		private String id;
		
		MonthlyRadio(String id){
			this.id = id;
		}
		
		public String getId(){
			return this.id;
		}
		
	}
	
	/**
	 * Nothing in this class assigns it after initialization, so the occurrence part is always
	 * composed and the on-demand normalization in afterCompose always runs.
	 */
	private boolean displayOccursSection = true;
	/**
	 * Stays null until afterCompose, so edits made before then are not published.
	 */
	private Listener listener;

	// RadioGroup

	private String monthlyRadioGroupSelectedValue;
	
	// data model fields
	
	private DailyFrequencyTimeUnit dailyFrequencyTimeUnitSelected = DailyFrequencyTimeUnit.MINUTES;
	/**
	 * Each occurrence type keeps its own "every N" count. composeScheduleEntity writes only the
	 * one that matches the selected type into ScheduleOccurrence.every; the others are kept for
	 * when the user switches back.
	 */
	private int occurDailyOfEveryDays = 1;
	private int occurWeeklyOfEveryDays = 1;
	private int occurMonthlyDayOfMonth = 1;
	private int occurMonthlyOfDayEveryMonth = 1;
	private int occurMonthlyOfTheDayOfEveryMonth = 1; 

	/**
	 * These defaults only hold until afterCompose, where applyScheduleEntity overwrites them from
	 * the schedule.
	 */
	private Date dailyFrequencyOccurOnceAt = Schedule.defaultTime();
	/**
	 * Initial interval count; it is interpreted in the unit held by
	 * dailyFrequencyTimeUnitSelected.
	 */
	private int dailyFrequencyOccurEvery = 16;
	private Date dailyFrequencyStartingAt = Schedule.defaultTime();
	private Date dailyFrequencyEndingAt = Schedule.defaultEndingAtTime();
	private Date durationStartDate = Schedule.todayDate();
	private Date durationEndDate = Schedule.todayDate();
	
	// list models
	private List<WeekDayCheckableWrapper> occurWeekDays;
	/**
	 * The list models below are radio or list sources. Their single selection is read back with
	 * Utils.getSingleSelectedItem rather than being kept in a separate field.
	 */
	private ListModelList<MonthlyDayOccurType> monthlyDayOccurTypes;
	private ListModelList<OccurType> occurTypes;
	private ListModelList<DailyFrequencyType> dailyFrequencyTypes;
	private ListModelList<DailyFrequencyTimeUnit> dailyFrequencyTimeUnits;
	private ListModelList<DurationType> durationEndDates;
	private ListModelList<MonthlyDayNumber> monthlyDayNumbers;
	private ListModelList<MonthlyDay> monthlyDays;

	// if true  - Occur, Daily Frequency, Duration sections will be displayed
	// if false - Daily Frequency, Duration sections will be displayed
	
	public boolean isDisplayOccursSection() {
		return displayOccursSection;
	}
	
	public DailyFrequencyTimeUnit getDailyFrequencyTimeUnitSelected() {
		return dailyFrequencyTimeUnitSelected;
	}


	/**
	 * Both properties are refreshed because the new unit changes the spinner constraint string and
	 * may also have clamped the current value.
	 */
	@NotifyChange({"dailyFrequencyTimeUnitSpinnerConstraint", "dailyFrequencyOccurEvery"})
	public void setDailyFrequencyTimeUnitSelected(DailyFrequencyTimeUnit dailyFrequencyTimeUnitSelected) {
		// The clamp runs before the unit is stored so the composed schedule never pairs hours with
		// a too-large count. For example, 30 with MINUTES becomes 24 after switching to HOURS.
		changeDailyFrequencyOccurEveryValueForConstraint(dailyFrequencyTimeUnitSelected);
		this.dailyFrequencyTimeUnitSelected = dailyFrequencyTimeUnitSelected;
		doOnChange();
	}

	/**
	 * Only the switch to hours is capped. Values that are valid for hours are left untouched when
	 * switching to other units.
	 */
	private void changeDailyFrequencyOccurEveryValueForConstraint(DailyFrequencyTimeUnit dailyFrequencyTimeUnit) {
		// If value in the spinner after changing time unit violates the constraints,
		// we decrease this value to the maximum acceptable value
		if (DailyFrequencyTimeUnit.HOURS.equals(dailyFrequencyTimeUnit) && dailyFrequencyOccurEvery > MAX_HOURS_VALUE) {
			dailyFrequencyOccurEvery = MAX_HOURS_VALUE;
		}
	}
	
	public int getOccurDailyOfEveryDays() {
		return occurDailyOfEveryDays;
	}
	/**
	 * Each setter here calls doOnChange after storing its value, so the listener receives a
	 * freshly composed Schedule on every single edit.
	 */
	public void setOccurDailyOfEveryDays(int occurDailyOfEveryDays) {
		this.occurDailyOfEveryDays = occurDailyOfEveryDays;
		doOnChange();
	}

	public int getOccurWeeklyOfEveryDays() {
		return occurWeeklyOfEveryDays;
	}
	public void setOccurWeeklyOfEveryDays(int occurWeeklyOfEveryDays) {
		this.occurWeeklyOfEveryDays = occurWeeklyOfEveryDays;
		doOnChange();
	}

	public int getOccurMonthlyDayOfMonth() {
		return occurMonthlyDayOfMonth;
	}
	public void setOccurMonthlyDayOfMonth(int occurMonthlyDayOfMonth) {
		this.occurMonthlyDayOfMonth = occurMonthlyDayOfMonth;
		doOnChange();
	}
	public int getOccurMonthlyOfDayEveryMonth() {
		return occurMonthlyOfDayEveryMonth;
	}
	public void setOccurMonthlyOfDayEveryMonth(int occurMonthlyOfDayEveryMonth) {
		this.occurMonthlyOfDayEveryMonth = occurMonthlyOfDayEveryMonth;
		doOnChange();
	}
	public int getOccurMonthlyOfTheDayOfEveryMonth() {
		return occurMonthlyOfTheDayOfEveryMonth;
	}
	public void setOccurMonthlyOfTheDayOfEveryMonth(int occurMonthlyOfTheDayOfEveryMonth) {
		this.occurMonthlyOfTheDayOfEveryMonth = occurMonthlyOfTheDayOfEveryMonth;
		doOnChange();
	}
	
	public int getDailyFrequencyOccurEvery() {
		return dailyFrequencyOccurEvery;
	}
	public void setDailyFrequencyOccurEvery(int dailyFrequencyOccurEvery) {
		// The value is stored as given; the spinner constraint is the only limit applied on this
		// path.
		this.dailyFrequencyOccurEvery = dailyFrequencyOccurEvery;
		doOnChange();
	}
	public Date getDailyFrequencyOccurOnceAt() {
		return dailyFrequencyOccurOnceAt;
	}
	public void setDailyFrequencyOccurOnceAt(Date dailyFrequencyOccurOnceAt) {
		this.dailyFrequencyOccurOnceAt = dailyFrequencyOccurOnceAt;
		doOnChange();
	}
	public Date getDailyFrequencyStartingAt() {
		return dailyFrequencyStartingAt;
	}
	public void setDailyFrequencyStartingAt(Date dailyFrequencyStartingAt) {
		this.dailyFrequencyStartingAt = dailyFrequencyStartingAt;
		doOnChange();
	}
	public Date getDailyFrequencyEndingAt() {
		return dailyFrequencyEndingAt;
	}

	public void setDailyFrequencyEndingAt(Date dailyFrequencyEndingAt) {
		this.dailyFrequencyEndingAt = dailyFrequencyEndingAt;
		doOnChange();
	}

	public Date getDurationStartDate() {
		return durationStartDate;
	}
	public void setDurationStartDate(Date durationStartDate) {
		this.durationStartDate = durationStartDate;
		doOnChange();
	}

	public Date getDurationEndDate() {
		return durationEndDate;
	}

	public void setDurationEndDate(Date durationEndDate) {
		this.durationEndDate = durationEndDate;
		doOnChange();
	}

	/**
	 * The checkbox state lives in the WeekDayCheckableWrapper flags, and composeWeeklyOccurDays
	 * reads those flags. This command only republishes the schedule so the listener sees the
	 * current days.
	 */
	@Command
	public void weeklyOccurDayChange() {
		doOnChange();
	}

	// list items types & labels

	public enum MonthlyDayOccurType {
		DAY_OF_EVERY_N_MONTH,
		THE_DAY_NAME_OF_MONTH
	}

	public String getDateFormat(){
		// A new DateUtils is created on each call; the format comes from it.
		return new DateUtils().getDateFormat();
	}

	public String getTimeFormat(){
		// 12-hour clock with an AM/PM marker; the seconds variant below follows the same pattern.
		return "hh:mm a";
	}
	
	public String getTimeWithSecondsFormat(){
		return "hh:mm:ss a";
	}
	
	private boolean hasEndDate() {
		// Any selection other than HAS_END_DATE, including none, gives false.
		DurationType durationEndDateType = Utils.getSingleSelectedItem(durationEndDates);
		return DurationType.HAS_END_DATE.equals(durationEndDateType);
	}

	// Extra logic (possibly determined during one-way binding process)
	
	private void doOnChange() {
		// Composing is skipped entirely while there is no listener, so it costs nothing before
		// afterCompose.
		if (listener != null){
			listener.onChange(composeScheduleEntity());
		}
	}
	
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

	public boolean isOnDemand() {
		return OccurType.ON_DEMAND.equals(fetchOccurTypeSelectedItem());
	}

	public boolean isEndDateEnable() {
		// An on-demand occurrence disables the end date even when HAS_END_DATE is selected.
		return !isOnDemand() && DurationType.HAS_END_DATE.equals(Utils.getSingleSelectedItem(durationEndDates));
	}
	
	public boolean isDailyFrequencyOccursOnce() {
		// On demand turns off both daily frequency modes, so neither field group is shown for it.
		return !isOnDemand() && DailyFrequencyType.ONCE_AT.equals(Utils.getSingleSelectedItem(dailyFrequencyTypes));
	}
	public boolean isDailyFrequencyOccursEvery() {
		return !isOnDemand() && DailyFrequencyType.EVERY.equals(Utils.getSingleSelectedItem(dailyFrequencyTypes));
	}

	// lists helpers
	
	public ListModelList<OccurType> getOccurTypes() {
		return occurTypes;
	}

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

	// RadioGroup
	
	public String getMonthlyRadioGroupSelectedValue() {
		return monthlyRadioGroupSelectedValue;
	}

	/**
	 * The radio value decides which monthly "every" field is enabled and which one
	 * composeScheduleEntity uses.
	 */
	@NotifyChange("monthlyRadioGroupOnDayEnable")
	public void setMonthlyRadioGroupSelectedValue(String monthlyRadioGroupSelectedValue) {
		this.monthlyRadioGroupSelectedValue = monthlyRadioGroupSelectedValue;
		doOnChange();
	}

	public boolean isMonthlyRadioGroupOnDayEnable() {
		// A null value, meaning no radio picked, counts as not ON_DAY.
		return MonthlyRadio.ON_DAY.getId().equals(monthlyRadioGroupSelectedValue);
	}

	// Commands

	@Command
	@NotifyChange({"onDemand", "daily", "weekly", "monthly", "dailyFrequencyOccursOnce", "dailyFrequencyOccursEvery", "endDateEnable"})
	public void onOccurTypeChange() {
		doOnChange();
	}
	
	@Command
	@NotifyChange("monthlyDayEnable")
	public void onMonthlyRadioChange(@BindingParam("selectedRadio") Radio selectedRadio){
		doOnChange();
	}
	
	@Command
	@NotifyChange({"dailyFrequencyOccursOnce", "dailyFrequencyOccursEvery"})
	public void onDailyFrequencyTypeRadioChange() {
		doOnChange();
	}
	
	@Command
	@NotifyChange("endDateEnable")
	public void onDurationRadioChange() {
		doOnChange();
	}
	
	@Command
	public void onMonthlyDayNumberChange() {
		doOnChange();
	}
	
	@Command
	public void onMonthlyDayChange() {
		doOnChange();
	}
	
	public String getDailyFrequencyTimeUnitSpinnerConstraint() {
		// The constraint string belongs to the selected unit. The unit setter notifies this
		// property so the spinner picks up the new bounds.
		return dailyFrequencyTimeUnitSelected.getSpinnerConstraint();
	}
	
	// -------------------------------------------------------------------------------------------------------------
	
	private boolean isDurationEndDateBiggerStartDate() {
		if ( !isEndDateEnable() ) {
			return true;
		}
		Date startDate = Utils.getZeroTimeDate(durationStartDate);
		Date endDate = Utils.getZeroTimeDate(durationEndDate);
		int compareResult = endDate.compareTo(startDate);
		return compareResult > 0;
	}
	
	/**
	 * Pairs a WeeklyDay with a mutable checked flag so a checkbox can bind to each day.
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
	
	public List<WeekDayCheckableWrapper> getOccurWeekDays() {
		return occurWeekDays;
	}
	
	@AfterCompose
	public void afterCompose(@ContextParam(ContextType.VIEW) Component view, @ExecutionArgParam(LISTENER_ARG) Listener listener,
			@ExecutionArgParam(SCHEDULE_ENTITY_ARG) Schedule schedule) {
		
		// Wires annotated components of the view into this object before any state is set up.
		Selectors.wireComponents(view, this, false);
		
		this.listener = listener;
		
		// Fixed Monday-first order, all unchecked. applyWeeklyOccurDays only sets flags to true,
		// so it relies on this fresh list.
		occurWeekDays = new ArrayList<ScheduleViewModel.WeekDayCheckableWrapper>();
		occurWeekDays.add(new WeekDayCheckableWrapper(WeeklyDay.MON));
		occurWeekDays.add(new WeekDayCheckableWrapper(WeeklyDay.TUE));
		occurWeekDays.add(new WeekDayCheckableWrapper(WeeklyDay.WED));
		occurWeekDays.add(new WeekDayCheckableWrapper(WeeklyDay.THU));
		occurWeekDays.add(new WeekDayCheckableWrapper(WeeklyDay.FRI));
		occurWeekDays.add(new WeekDayCheckableWrapper(WeeklyDay.SAT));
		occurWeekDays.add(new WeekDayCheckableWrapper(WeeklyDay.SUN));

		// --- initialize list models
		occurTypes = new ListModelList<OccurType>();		
		// This order is the order the occurrence choices appear in the view.
		occurTypes.add(OccurType.ON_DEMAND);
		occurTypes.add(OccurType.DAILY);
		occurTypes.add(OccurType.WEEKLY);
		occurTypes.add(OccurType.MONTHLY);
		
		dailyFrequencyTypes = new ListModelList<DailyFrequencyType>(DailyFrequencyType.getAll());
		dailyFrequencyTimeUnits = new ListModelList<DailyFrequencyTimeUnit>(DailyFrequencyTimeUnit.getAll());
		durationEndDates = new ListModelList<DurationType>(DurationType.getAll());
		monthlyDayNumbers = new ListModelList<MonthlyDayNumber>(MonthlyDayNumber.getAll());
		monthlyDays = new ListModelList<MonthlyDay>(MonthlyDay.getAll());
		
		// The default schedule comes from BackupPolicyDialog.
		if(schedule == null) {
			schedule = BackupPolicyDialog.createDefaultSchedule();
		}

		// A schedule without occurrence or with an on demand occurrence gets a default on demand occurrence
		if (isDisplayOccursSection() && (schedule.getScheduleOccurrence() == null
				|| OccurType.ON_DEMAND.getId() == schedule.getScheduleOccurrence().getOccurrenceType() )) {
			// The existing on-demand occurrence is replaced, not edited, so none of its other
			// values survive.
			ScheduleOccurrence scheduleOccurrence = Schedule.createDefaultScheduleOccurrence();
			scheduleOccurrence.setEvery(1);
			scheduleOccurrence.setOccurrenceType(OccurType.ON_DEMAND.getId());

			schedule.setScheduleOccurrence(scheduleOccurrence);
		}
		
		// Decomposing schedule entity
		applyScheduleEntity(schedule);
	}

	/**
	 * Builds a new Schedule on every call instead of mutating one, so each listener call gets its
	 * own object.
	 */
	private Schedule composeScheduleEntity() {
		Schedule schedule = new Schedule();
		schedule.setActiveStartDate(durationStartDate);
		schedule.setActiveEndDate(durationEndDate);
		schedule.setHasEndDate(hasEndDate());
		
		{
			ScheduleFrequency scheduleFrequency = new ScheduleFrequency();
			// The start time comes from the "once at" field in once mode and from "starting at"
			// otherwise. End time, unit and count are written in both modes.
			if(isDailyFrequencyOccursOnce()) {
				scheduleFrequency.setStartTime(dailyFrequencyOccurOnceAt);
			} else {
				scheduleFrequency.setStartTime(dailyFrequencyStartingAt);
			}
			scheduleFrequency.setEndTime(dailyFrequencyEndingAt);
			scheduleFrequency.setTimesPerDayTimeframe(dailyFrequencyTimeUnitSelected.getId());
			scheduleFrequency.setTimesPerDay(dailyFrequencyOccurEvery);
			scheduleFrequency.setOncePerDay(isDailyFrequencyOccursOnce());
			
			schedule.setScheduleFrequency(scheduleFrequency);
		}
		
		if ( isDisplayOccursSection() ) {
			ScheduleOccurrence scheduleOccurrence = new ScheduleOccurrence();
			
			// The day of month is written for every occurrence type, not only monthly.
			scheduleOccurrence.setDayOfMonth(occurMonthlyDayOfMonth);
			
			OccurType occurType = fetchOccurTypeSelectedItem();
			scheduleOccurrence.setOccurrenceType(occurType.getId());
			
			// Only the "every" value depends on the type. For ON_DEMAND the default branch writes
			// 1. For MONTHLY with radio "1" (ON_THE), occurMonthlyOfTheDayOfEveryMonth is used.
			switch (occurType) {
			case DAILY:
				scheduleOccurrence.setEvery(occurDailyOfEveryDays);
				break;
			case WEEKLY:
				scheduleOccurrence.setEvery(occurWeeklyOfEveryDays);
				scheduleOccurrence.setSelectedDaysOfWeek(composeWeeklyOccurDays());
				break;
			case MONTHLY:
				if(isMonthlyRadioGroupOnDayEnable()) {
					scheduleOccurrence.setEvery(occurMonthlyOfDayEveryMonth);
				} else {
					scheduleOccurrence.setEvery(occurMonthlyOfTheDayOfEveryMonth);
				} 
				break;
			default:
				scheduleOccurrence.setEvery(1);
			}
			
			MonthlyDayNumber monthlyDayNumber = Utils.getSingleSelectedItem(monthlyDayNumbers);
			// With no selection the ordinal is written as 0; the ordinal type below follows the
			// same rule.
			scheduleOccurrence.setMonthlyOccurrenceOrdinal(monthlyDayNumber != null ? monthlyDayNumber.getId() : 0);
			
			MonthlyDay monthDay = Utils.getSingleSelectedItem(monthlyDays);
			scheduleOccurrence.setMonthlyOccurrenceOrdinalType(monthDay != null ? monthDay.getId() : 0);
			
			// Same test as isMonthlyRadioGroupOnDayEnable; a null radio value writes false.
			scheduleOccurrence.setUseSameDayPerMonth(MonthlyRadio.ON_DAY.getId().equals(monthlyRadioGroupSelectedValue));
			
			schedule.setScheduleOccurrence(scheduleOccurrence);
		}
		return schedule;
	}
	
	/**
	 * Marks the wrappers whose WeeklyDay id appears in the occurrence. If the list holds the ids
	 * of MON and WED, exactly those two wrappers become checked. It never unchecks, and null or
	 * empty lists check nothing.
	 */
	private void applyWeeklyOccurDays(ScheduleOccurrence scheduleOccurrence) {
		if (scheduleOccurrence == null) {
			return;
		}
		
		List<Integer> occurrenceDaysOfWeek = scheduleOccurrence.getSelectedDaysOfWeek();
		
		if (occurrenceDaysOfWeek == null) {
			occurrenceDaysOfWeek = new ArrayList<Integer>();
		}
		
		// The map serves as a lookup set, so duplicate ids in the list do no harm.
		HashMap<Integer, Integer> mapOfDays = new HashMap<Integer, Integer>();
		for (Integer dayOfWeek : occurrenceDaysOfWeek) {
			mapOfDays.put(dayOfWeek, dayOfWeek);
		}
		
		for (WeekDayCheckableWrapper dayWrapper : occurWeekDays) {
			if (mapOfDays.get(dayWrapper.getItem().getId()) != null) {
				dayWrapper.setChecked(true);
			}
		}
	}
	
	private List<Integer> composeWeeklyOccurDays() {
		// The resulting ids follow the occurWeekDays order, which is Monday first, not the order
		// they were checked.
		List<Integer> result = new ArrayList<>(7);
		for (WeekDayCheckableWrapper  dayWrapper : occurWeekDays) {
			if (dayWrapper.isChecked()) {
				result.add(dayWrapper.getItem().getId());
			}
		}
		return result;
	}
	
	/**
	 * The inverse of composeScheduleEntity: it copies values into fields and sets list selections
	 * without calling doOnChange, so loading does not notify the listener.
	 */
	private void applyScheduleEntity(Schedule schedule) {
		if (schedule == null ) {
			return;
		}
		
		// schedule
		durationStartDate = schedule.getActiveStartDate();
		durationEndDate = schedule.getActiveEndDate();
		DurationType durationEndDateType = DurationType.getByValue(schedule.getHasEndDate());
		// getByValue maps the hasEndDate flag to the matching radio item.
		durationEndDates.setSelection(Arrays.asList(durationEndDateType));
		
		// schedule frequency
		ScheduleFrequency scheduleFrequency = schedule.getScheduleFrequency();
		// The once-per-day boolean picks between the ONCE_AT and EVERY radio items.
		DailyFrequencyType dailyFrequencyType = DailyFrequencyType.getByValue(scheduleFrequency.isOncePerDay());
		dailyFrequencyTypes.setSelection(Arrays.asList(dailyFrequencyType));
		dailyFrequencyTimeUnitSelected = DailyFrequencyTimeUnit.getById(scheduleFrequency.getTimesPerDayTimeframe());
		dailyFrequencyStartingAt = scheduleFrequency.getStartTime();
		dailyFrequencyEndingAt = scheduleFrequency.getEndTime();
		dailyFrequencyOccurEvery = scheduleFrequency.getTimesPerDay();
		
		// DailyFrequencyType
		dailyFrequencyOccurOnceAt = scheduleFrequency.getStartTime();
		
		// Occurs section
		ScheduleOccurrence scheduleOccurrence = schedule.getScheduleOccurrence();
		if(scheduleOccurrence!=null) {
			occurMonthlyDayOfMonth = scheduleOccurrence.getDayOfMonth();
			
			// Week days are restored whatever the occurrence type is, so they are already in place
			// if the user switches to weekly.
			applyWeeklyOccurDays(scheduleOccurrence); 
			
			OccurType occurType = OccurType.getOccurType(scheduleOccurrence.getOccurrenceType());
			occurTypes.setSelection(Arrays.asList(occurType));
			switch (occurType) {
			case DAILY:
				occurDailyOfEveryDays = scheduleOccurrence.getEvery();
				break;
			case WEEKLY:
				occurWeeklyOfEveryDays = scheduleOccurrence.getEvery();
				break;
			case MONTHLY:
				// This mirrors composeScheduleEntity: useSameDayPerMonth decides which of the two
				// monthly fields receives the stored "every".
				if (scheduleOccurrence.isUseSameDayPerMonth()) {
					occurMonthlyOfDayEveryMonth = scheduleOccurrence.getEvery();
				} else {
					occurMonthlyOfTheDayOfEveryMonth = scheduleOccurrence.getEvery();
				}
				break;
			case ON_DEMAND: 
				break;
			default:
				// Reached only for an OccurType constant that none of the cases above handle.
				throw new RuntimeException(" Invalid OccurType " + occurType.name());
			}
			
			// The monthly ordinal selections are restored for every type, just like the day of
			// month.
			monthlyDayNumbers.setSelection(Arrays.asList(MonthlyDayNumber.getMonthlyDayNumber(scheduleOccurrence.getMonthlyOccurrenceOrdinal())));
			monthlyDays.setSelection(Arrays.asList(MonthlyDay.getMonthlyDay(scheduleOccurrence.getMonthlyOccurrenceOrdinalType())));
			
			// Sets the radio to the id matching useSameDayPerMonth so the compose and load
			// directions stay symmetric.
			if (scheduleOccurrence.isUseSameDayPerMonth()){
				monthlyRadioGroupSelectedValue = MonthlyRadio.ON_DAY.getId();
			}else{
				monthlyRadioGroupSelectedValue = MonthlyRadio.ON_THE.getId();
			}
		}
	}
		
	/**
	 * Callback that receives each newly composed Schedule, once per edit or command after
	 * afterCompose.
	 */
	public interface Listener {
		void onChange(Schedule scheduleEntity);
	}
	
}
