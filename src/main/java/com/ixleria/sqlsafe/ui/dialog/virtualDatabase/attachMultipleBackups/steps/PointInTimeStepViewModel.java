/*
 * Drives the point-in-time step of the wizard that attaches several backups: it shows the entity's
 * backups as a list and on a timeline, and lets the user choose a restore point by date or by LSN.
 * On show it sorts the shared backup list by start time, builds one timeline event per backup and
 * centres both timeline bands on the checked one. Apply reads the typed text, clears every check
 * mark, checks the backup chain found by a search over the sorted list, and records the choice on
 * the entity. Clicking a row or a timeline event marks related backups through the helper, and
 * validation requires a checked full backup.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.steps;

import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.AttachMultipleBackupsModel;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.AttachMultipleBackupsWizardTab;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.BackupInfoBundle;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.zkforge.timeline.Bandinfo;
import org.zkforge.timeline.Timeline;
import org.zkforge.timeline.data.OccurEvent;
import org.zkforge.timeline.event.OccurEventSelectEvent;
import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.DependsOn;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.ListModelList;

public class PointInTimeStepViewModel extends AttachMultipleBackupsBaseStepViewModel {
  
  public static final String ZUL_URL = "parts/dialogs/virtualDatabase/attachMultipleBackups/steps/pointInTimeView.zul";
  
  public static final String BACKUPS_INFO_MODEL_FIELD_NAME = "backupsInfoModel";
  public static final String BACKUPS_DATES_MODEL_FIELD_NAME = "backupDatesModel";
  public static final String DATE_TYPE_COMBO_SELECTION = "dateTypeComboSelection";
  
  /**
   * Three colon-separated groups of digits, such as "25:112:1"; the whole entry must match, and
   * compareLSN parses each group as a number.
   */
  public static final String LSN_REGEX_FORMAT = "^\\d+:\\d+:\\d+$";
  
  /**
   * The pattern comes from a localized label, so the accepted date input and the format shown in
   * the error message both follow the active label bundle.
   */
  private static final String POINT_IN_TIME_DATE_FORMAT = 
          ELFunctions.getLabel("Labels.sql-safe.point-in-time-date-format");
  
  private DateFormat dateFormat = new SimpleDateFormat(POINT_IN_TIME_DATE_FORMAT);

  public String getApplyString() {
    return applyString;
  }

  public void setApplyString(String selectedVal) {
    this.applyString = selectedVal;
  }

  @Wire
  private Timeline backupDatesTimeline;
  
  @Wire
  private Bandinfo bandInfoHour;
  @Wire
  private Bandinfo bandInfoDay;
  
  /**
   * Text typed by the user; when Apply runs it is read as a date or as an LSN, depending on
   * dateTypeComboSelection.
   */
  private String applyString ="";
  
  private ListModelList<BackupInfoBundle> backupsInfoModel = new ListModelList<BackupInfoBundle>();
  private ListModelList<OccurEvent> backupDatesModel = new ListModelList<OccurEvent>();
  
  public enum DateTypeCombo {
    DATE(1, "Labels.sql-safe.date"),
    LSN(2, "Labels.sql-safe.lsn");

    private final int id;
    private final String label;

    /**
     * The label is resolved once, when the enum class is initialized, not each time the combo
     * renders.
     */
    DateTypeCombo(int id, String labelKey) {
        this.id = id;
        this.label = ELFunctions.getLabel(labelKey);
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
  }  

  private DateTypeCombo dateTypeComboSelection = DateTypeCombo.DATE;
  
  public DateTypeCombo[] getDateTypeComboList() {
    return DateTypeCombo.values();
  }

  public DateTypeCombo getDateTypeComboSelection() {
    return dateTypeComboSelection;
  }

  public void setDateTypeComboSelection(DateTypeCombo val) {
    dateTypeComboSelection = val;
  }
  
  /**
   * DependsOn makes the binder re-read both visibility flags whenever the combo selection is
   * notified, so only one input view shows at a time.
   */
  @DependsOn(DATE_TYPE_COMBO_SELECTION)
  public boolean isDateViewVisible() {
    return DateTypeCombo.DATE.equals(dateTypeComboSelection);
  }
  
  @DependsOn(DATE_TYPE_COMBO_SELECTION)
  public boolean isLsnViewVisible() {
    return DateTypeCombo.LSN.equals(dateTypeComboSelection);
  }
  
  @Override
  public String getNextStepZul() {
    return "parts/dialogs/virtualDatabase/attachMultipleBackups/steps/createAsView.zul";
  }

  public WizardTab getTab() {
    return new AttachMultipleBackupsWizardTab(ELFunctions.getLabel("Labels.sql-safe.point-in-time"), this, 2);
  }
  public ListModelList<BackupInfoBundle> getBackupsInfoModel() {
    return backupsInfoModel;
  }


  BackupInfoBundleComparator backupInfoBundleComparator;
  /**
   * Index into backupDatesModel of the backup the timeline centres on; extractTimeLineData sets it
   * and updatePitView reads it.
   */
  private int                selectedBackup = 0;

  @Override
  public String getTips() {
    return ELFunctions.getLabel("Labels.sql-safe.point-in-time-tips");
  }

  @Override
  public void onShow(AttachMultipleBackupsModel wizardSaveEntity, boolean wasMovedForward) {
    super.onShow(wizardSaveEntity, wasMovedForward);
    getParentWizardViewModel().getSaveButton().setVisible(false);
    
    // Works on the entity's own list, so the sort and the check marks set here are seen by other
    // steps that share the entity.
    backupsInfoModel = getEntity().getBackupsInfoModel();
    backupsInfoModel.sort(new BackupInfoBundleComparator(), true );

    findBackupInfoBundleByDate(new Date(System.currentTimeMillis()));
    // Timeline clicks arrive as onOccurEventSelect on the hour band; the listener maps them back
    // to backup bundles.
    bandInfoHour.addEventListener("onOccurEventSelect", new OccurInternalEventSelectListener());
    
     // Runs after the sort because the timeline events and selectedBackup follow the list order.
     refreshViews();
  }

  private void refreshViews() {
    extractTimeLineData();
    updatePitView();
    BindUtils.postNotifyChange(null, null, this, BACKUPS_INFO_MODEL_FIELD_NAME);
    BindUtils.postNotifyChange(null, null, this, BACKUPS_DATES_MODEL_FIELD_NAME);
  }
  
  class OccurInternalEventSelectListener implements EventListener
  {
    public OccurInternalEventSelectListener() {
    }
    
    @Override
    public void onEvent(Event event) throws UiException        
    {
      if ((event instanceof OccurEventSelectEvent)) {
        OccurEventSelectEvent event1 = (OccurEventSelectEvent)event;
        for(BackupInfoBundle bib:backupsInfoModel) {
         // extractTimeLineData stores the backup set GUID as each event's description, so this
         // finds the bundle behind the clicked event; only the first match is used.
         if (event1.getOccurEvent().getDescription()
            .equalsIgnoreCase(bib.getBackupSetGuid())) {
           System.out.println("success");
           onBackupClick(bib);
           break;
         }
        }
        return;
      }
    }
  }

  
  @org.zkoss.bind.annotation.Command
  public void onBackupClick(@org.zkoss.bind.annotation.BindingParam("backup") BackupInfoBundle backupInfoBundle) {
    doMarkAllRelatedBackups(backupInfoBundle);
  }

  private void doMarkAllRelatedBackups(BackupInfoBundle backupInfoBundle) {
    // Null or unselectable bundles are ignored without any message.
    if(backupInfoBundle == null || !backupInfoBundle.isSelectable()) return;
    
    // Clicking an already checked full backup does not change any marks; it shows an error that
    // asks the user to select the desired full backup instead.
    if ((backupInfoBundle.isFull()) && (backupInfoBundle.isChecked())) {
      WebUtil.showErrorBoxWithTitle("Labels.sql-safe.error",
          "Labels.sql-safe.if-this-full-backup-should-not-be-used-select-the-desired-full-backup");
    } else {
      getBackupInfoHelper().markAllRelatedBackups(backupInfoBundle);
      BindUtils.postNotifyChange(null, null, this, BACKUPS_INFO_MODEL_FIELD_NAME);
    }
  }

  @org.zkoss.bind.annotation.Command
  public void onApplyClick() {
      switch (dateTypeComboSelection) {
          case DATE:
              applyByDate();
              break;
          case LSN:
              applyByLsn();
              break;
          default:
                throw new RuntimeException(" Unsupported type ");
      }
  }
  
  private void applyByDate() {
    Date date = parseDate();
    if (date == null) {
      WebUtil.showErrorBoxWithTitle("Labels.sql-safe.error",
          "Labels.sql-safe.date-format-is-not-valid-it-must-be-in-format", new Object[] { POINT_IN_TIME_DATE_FORMAT });
      return;
    } 
    List<BackupInfoBundle> filteredBackups = findBackupInfoBundleByDate(date);
    // Every backup is unchecked before the found chain is checked, so earlier selections do not
    // remain; if the search finds nothing, all stay unchecked but the date is still stored.
    getBackupInfoHelper().checkUncheckSelectedBackups(getBackupsInfoModel(), false);

    BindUtils.postNotifyChange(null, null, this, BACKUPS_INFO_MODEL_FIELD_NAME);

    if (filteredBackups != null) {
      getBackupInfoHelper().checkUncheckSelectedBackups(filteredBackups, true);
    }
    getEntity().setSelection(date);
  }

  public boolean isLsnStringValid() {
    try {
      return (applyString.matches(LSN_REGEX_FORMAT));
    }
    catch (PatternSyntaxException ex) {
      throw new RuntimeException(ex);
    }
  }
  
  /**
   * Empty or unparseable text gives null instead of an exception, and applyByDate treats null as
   * an invalid entry.
   */
  public Date parseDate() {
    try {
      return dateFormat.parse(applyString);
    } catch (ParseException e) {
      return null;
    }
  }

  private void applyByLsn() {
    if (!isLsnStringValid()) {
      WebUtil.showErrorBoxWithTitle("Labels.sql-safe.error",
          "Labels.sql-safe.lsn-is-not-valid-it-must-be-in-format");
      return;
    } 
    List<BackupInfoBundle> backupInfoBundle = findBackupInfoBundleByLsn();
    getBackupInfoHelper().checkUncheckSelectedBackups(getBackupsInfoModel(), false);

    BindUtils.postNotifyChange(null, null, this, BACKUPS_INFO_MODEL_FIELD_NAME);

    if (backupInfoBundle != null) {
      getBackupInfoHelper().checkUncheckSelectedBackups(backupInfoBundle, true);
    }
    getEntity().setSelection(applyString);
  }

  /**
   * Walks the newest-first list. Example: [Log 12:00, Log 11:00, Diff 10:00, Log 9:00, Full 8:00]
   * with date 10:30: Diff 10:00 is the first match (firstIndex 2) and is added, Log 9:00 is
   * skipped because a diff was added, Full 8:00 is added, and the loop back then adds Log 11:00,
   * giving [Diff, Full, Log 11:00].
   */
  private List<BackupInfoBundle> findBackupInfoBundleByDate(Date date) {
    if (date == null)
      return null;
    List<BackupInfoBundle> resultList = new ArrayList<>();
    boolean diffAdded = false;
    boolean fullAdded = false;
    int firstIndex = -1;
    int i = 0;
    for (BackupInfoBundle bib: getBackupsInfoModel()) {
      System.out.println("date -> " + applyString + " == " + dateFormat.format(bib.getStartDatetime()));
      if (bib.getStartDatetime().getTime() - date.getTime() <= 0) {
        if (firstIndex == -1)
          firstIndex = i;
        // Transaction logs are collected only until a full or differential backup has been taken.
        if (bib.isTransaction() && !fullAdded && !diffAdded) {
          resultList.add(bib);
        }
        if (bib.isFull() && !fullAdded) {
          resultList.add(bib);
          fullAdded = true;
        }
        if (bib.isDifferential() && !diffAdded) {
          resultList.add(bib);
          diffAdded = true;
        }
      }
      i++;
    }
    // j runs from just above the first match toward index 0, so the first log found is the
    // earliest one that starts after the date. If nothing starts at or before the date, firstIndex
    // stays -1 and this loop does not run.
    for (int j = firstIndex - 1; j >= 0; j--) {
      if (getBackupsInfoModel().get(j).isTransaction() &&
          getBackupsInfoModel().get(j).getStartDatetime().getTime() - date.getTime() > 0 &&
          getBackupsInfoModel().get(j).getStartDatetime().getTime() - date.getTime() != 0) {
        resultList.add(getBackupsInfoModel().get(j));
        break;
      }
    }
    // A search with no result gives null, not an empty list, and callers test for null.
    if (resultList.size() > 0) return resultList;
    else
      return null;
  }

  /**
   * Same selection as the date search, except that each backup's last LSN is compared with the
   * entered LSN instead of comparing start times.
   */
  private List<BackupInfoBundle> findBackupInfoBundleByLsn() {
    if (applyString == null)
      return null;
    List<BackupInfoBundle> resultList = new ArrayList<>();
    boolean diffAdded = false;
    boolean fullAdded = false;
    int firstIndex = -1;
    int i = 0;
    for (BackupInfoBundle bib: getBackupsInfoModel()) {
      System.out.println("date -> " + applyString + " == " + dateFormat.format(bib.getStartDatetime()));
      if (compareLSN(bib.getLastLsnString(), applyString) <= 0) {
        if (firstIndex == -1)
          firstIndex = i;
        if (bib.isTransaction() && !fullAdded && !diffAdded) {
          resultList.add(bib);
        }
        if (bib.isFull() && !fullAdded) {
          resultList.add(bib);
          fullAdded = true;
        }
        if (bib.isDifferential() && !diffAdded) {
          resultList.add(bib);
          diffAdded = true;
        }
      }
      i++;
    }

    // The later log is skipped when the first matching backup's last LSN equals the entered LSN
    // exactly.
    for (int j = firstIndex - 1; j >= 0; j--) {
      if (getBackupsInfoModel().get(j).isTransaction() &&
          compareLSN(getBackupsInfoModel().get(j).getLastLsnString(), applyString) > 0 &&
          compareLSN(getBackupsInfoModel().get(firstIndex).getLastLsnString(), applyString) != 0) {
        resultList.add(getBackupsInfoModel().get(j));
        break;
      }
    }

    if (resultList.size() > 0) return resultList;
    else
      return null;
  }

  /**
   * Compares colon-separated LSNs group by group and returns -1 if lsn1 is lower, 0 if every group
   * of lsn1 equals lsn2, and 1 otherwise. Example: "5:10:3" against "5:12:0" has equal first
   * groups and then 10 < 12, so it returns -1. lsn2 needs at least as many groups as lsn1.
   */
  private int compareLSN(String lsn1, String lsn2) {
    String[] bibLSNParts = lsn1.split(":");
    String[] enteredLSNParts = lsn2.split(":");
    int i = 0;
    boolean toInclude = false;
    for (String bibLSNPart : bibLSNParts) {
      // Groups are compared as numbers, so "9" sorts below "10".
      if (Long.valueOf(bibLSNParts[i]) < Long.valueOf(enteredLSNParts[i])) {
        toInclude = true;
        break;
      } else if (Long.valueOf(bibLSNParts[i]).longValue() != Long.valueOf(enteredLSNParts[i]).longValue())
        break;
      i++;
    }
    // i reaches the group count only when no group differed, which gives 0.
    if (toInclude) return -1;
    else if (i == bibLSNParts.length)
      return 0;
    else
      return 1;
  }

  /**
   * Orders timeline events by start time, earliest first.
   */
  private class OccurEventByStartComparator implements Comparator<OccurEvent> {
    public int compare(OccurEvent o1, OccurEvent o2)
    {
      return o1.getStart().compareTo(o2.getStart());
    }
  }
  
  public void extractTimeLineData()
  {
    // With no backups, the existing events are left as they are.
    if ((getBackupsInfoModel() == null) || (getBackupsInfoModel().size() == 0)) {
      return;
    }
    
    backupDatesModel.clear();
    int index = 0;
    for(BackupInfoBundle bib:getBackupsInfoModel()) {
      // The index of the last checked backup in list order wins; if none is checked, the previous
      // value stays.
      if(bib.isChecked())
        selectedBackup = index;
      index++;
      OccurEvent occurEvent = new OccurEvent();
      occurEvent.setText(bib.getBackupSetName());
      occurEvent.setStart(bib.getStartDatetime());
      occurEvent.setDescription(bib.getBackupSetGuid());
      backupDatesModel.add(occurEvent);
    }
    
  }
  
  private void updatePitView() {
    // The guard keeps a stale selectedBackup from indexing past a shorter event list.
    if(backupDatesModel.size()>selectedBackup) {
      bandInfoHour.setDate(backupDatesModel.get(selectedBackup).getStart());
      bandInfoDay.setDate(backupDatesModel.get(selectedBackup).getStart());
      bandInfoDay.setBubbleVisible(false);
      // The timeline is invalidated so the client redraws it around the new centre date.
      backupDatesTimeline.invalidate();
    }
  }
  
  /**
   * Re-read whenever the backup list is notified, because the events are rebuilt from that list.
   */
  @DependsOn(BACKUPS_INFO_MODEL_FIELD_NAME)
  public List<OccurEvent> getBackupDatesModel() {
    return backupDatesModel;
  }
  
  private boolean validateFullExists() {
    for (BackupInfoBundle bib: getEntity().getBackupsInfoModel()) {
      if (bib.isChecked() && bib.isFull())
        return true;
    }
    return false;
  }

  /**
   * Shows an error and returns false unless the entity's list has at least one checked full
   * backup; otherwise the base class decides.
   */
  @Override
  public boolean isValid() {
    if (!validateFullExists()) {
      WebUtil.showErrorBoxWithTitle("Labels.sql-safe.error",
                                    "Labels.sql-safe.if-this-full-backup-should-not-be-used-select-the-desired-full-backup");
    }
    else {
      return super.isValid();
    }
    return false;
  }
  
  /**
   * Compares o2 against o1, so later start times come first; the searches above depend on this
   * newest-first order.
   */
  class BackupInfoBundleComparator implements Comparator<BackupInfoBundle> {
    public int compare(BackupInfoBundle o1, BackupInfoBundle o2) {
      return (o2.getStartDatetime()).compareTo(o1.getStartDatetime());
    }
  }
  
}
