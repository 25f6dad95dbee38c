/*
 * Drives a modal ZK dialog in which the user picks which databases of one instance a backup policy
 * membership includes, using two list models: the right list holds included databases and the left
 * list excluded ones. show opens the page and passes the listener and membership as execution
 * arguments, which afterCompose reads before loadModels fills the lists. The lists come either
 * fresh from the backup service or from the membership's existing selection. Commands move items
 * between the lists one selection at a time, all at once, by swapping sides, or by wildcard match.
 * A cloned snapshot taken at load lets closeWindow detect changes and hand back the original
 * state, while save and closeWindow both first stamp isIncluded from list side and then pass
 * right-then-left items to the listener.
 */
package com.ixleria.sqlsafe.ui.dialog.backupPolicy;

import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.enumerations.DatabaseType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.data.Membership;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.enumerations.DatabaseFilterType;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.enumerations.DatabaseSelectionType;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

import static com.ixleria.sqlsafe.utils.WildcardParser.like;
import static org.zkoss.bind.BindUtils.postNotifyChange;

public class EditDatabaseSelectionViewModel {

   private static final String ZUL_URL = "~./sqlsafe/parts/dialogs/backupPolicy/editDatabaseSelection.zul";
   /**
    * Execution argument key under which show passes the Membership that afterCompose receives.
    */
   public static final String MEMBERSHIP = "membership";
   private static final String DIALOG_LISTENER_ARG = "dialog_listener_arg";
   private DialogListener listener;
   /**
    * Databases not included; initializeIncludedProperty sets isIncluded false on every item here
    * before results are handed on.
    */
   private ListModelList<FullDatabaseInfo> leftListModel;
   /**
    * Databases included; every item here gets isIncluded true before save or closeWindow report
    * back.
    */
   private ListModelList<FullDatabaseInfo> rightListModel;
   /**
    * Snapshot of cloned items taken at load time; isDatabasesChanged compares against it and
    * closeWindow returns it when changes are discarded, so it must not share objects with the two
    * live lists.
    */
   private ListModelList<FullDatabaseInfo> allDatabasesListModelClone;
   /**
    * Choice between manual selection and wildcard filtering; its single selected entry drives
    * getWildCardValue and isWildCardValueDisabled.
    */
   private ListModelList<DatabaseFilterType> databaseFilterTypes = new ListModelList<>(DatabaseFilterType.getAll());
   /**
    * Include or exclude choice for the wildcard; applyWildCard and save read whichever entry is
    * selected.
    */
   private ListModelList<DatabaseSelectionType> databaseSelectionTypes = new ListModelList<>(DatabaseSelectionType.getAll());
   private Membership membership;
   /**
    * Single type taken from the membership in afterCompose; it picks which loader fills the lists
    * and how the filter controls start.
    */
   private DatabaseType selectedDatabaseType;
   /**
    * Pattern last passed to applyWildCard, read by the include and exclude helpers.
    */
   private String wildCardDatabaseName;
   private DatabaseSelectionType selectedType;
   private boolean wildCardValueDisabled;
   private String wildCardValue = "";
   private String startLabel;
   private String instanceName;
   private String endLabel;

   /**
    * Does nothing; all setup happens in afterCompose.
    */
   @Init
   public void init(Component component) {

   }

   /**
    * Wires view components, stores the arguments passed by show, then loads the models. Membership
    * must be set before loadModels because the loaders and the subtitle all read it.
    */
   @AfterCompose
   public void afterCompose(@ContextParam(ContextType.VIEW) Component view, @ExecutionArgParam(DIALOG_LISTENER_ARG) DialogListener listener, @ExecutionArgParam(MEMBERSHIP) Membership membership) {
      Selectors.wireComponents(view, this, false);
      this.listener = listener;
      this.membership = membership;
      selectedDatabaseType = Utils.getSingleSelectedItem(membership.getDatabaseTypes());
      loadModels();
   }

   public static void show(DialogListener listener, Membership membership) {
      final HashMap<String, Object> args = new HashMap<>();
      args.put(DIALOG_LISTENER_ARG, listener);
      args.put(MEMBERSHIP, membership);
      Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
      window.doModal();
   }

   /**
    * Both models allow multi-selection so several databases can be moved at once. Filter settings
    * are applied before the lists are filled, and membership.isEditDatabases chooses between
    * reloading the membership's saved selection and fetching every database of the instance from
    * the backup service.
    */
   private void loadModels() {
      leftListModel = new ListModelList<>();
      leftListModel.setMultiple(true);
      rightListModel = new ListModelList<>();
      rightListModel.setMultiple(true);
      constructSubTitleLabel(Utils.getSingleSelectedItem(membership.getDatabaseTypes()));
      initializeDatabaseFilterTypes();
      if (membership.isEditDatabases()){
         editDatabasesList();
      } else {
         initializeDatabasesList();
      }
   }

   /**
    * Restores the filter controls. A specific-databases membership with a non-empty wildcard
    * reopens in wildcard mode with its saved include or exclude choice and pattern, while any
    * other case starts as manual include. The wildcard option stays enabled for specific databases
    * and is disabled for all other types, whose wildcard value is blanked.
    */
   private void initializeDatabaseFilterTypes() {
      if (selectedDatabaseType == DatabaseType.SPECIFIC_DATABASES) {
         if(membership.getWildCard() != null && !membership.getWildCard().isEmpty()) {
            databaseFilterTypes.setSelection(Arrays.asList(DatabaseFilterType.WILDCARD));
            if (membership.isWildCardIncluded()){
               databaseSelectionTypes.setSelection(Arrays.asList(DatabaseSelectionType.INCLUDE));
            } else {
               databaseSelectionTypes.setSelection(Arrays.asList(DatabaseSelectionType.EXCLUDE));
            }
            setDisableWildcard(false);
            setWildCardValue(membership.getWildCard());
            // Posted so the bound text field shows the restored pattern.
            postNotifyChange(null, null, this, "wildCardValue");
         } else {
            databaseFilterTypes.setSelection(Arrays.asList(DatabaseFilterType.MANUALLY));
            databaseSelectionTypes.setSelection(Arrays.asList(DatabaseSelectionType.INCLUDE));
            setDisableWildcard(false);
         }
      } else {
         databaseFilterTypes.setSelection(Arrays.asList(DatabaseFilterType.MANUALLY));
         databaseSelectionTypes.setSelection(Arrays.asList(DatabaseSelectionType.INCLUDE));
         setDisableWildcard(true);
         setWildCardValue("");
      }
   }

   /**
    * Stamps isIncluded from list side, then reports right-list items followed by left-list items
    * with the current wildcard and selection choice. When nothing is included the user must
    * confirm first; declining leaves the dialog open with no callback.
    */
   @Command
   public void save(@BindingParam("comp") Window window) {
      ListModelList<FullDatabaseInfo> allDatabases = new ListModelList<>();
      initializeIncludedProperty();
      allDatabases.addAll(rightListModel);
      allDatabases.addAll(leftListModel);
      if (rightListModel.isEmpty()) {
         if (WebUtil.showConfirmationBoxWithIcon(ELFunctions.getMessage("Labels.sql-safe.edit-database-dialog.on-ok-confirmation-message"), ELFunctions.getMessage("Labels.sql-safe.edit-instance-dialog.on-ok-confirmation-title"))) {
            listener.addDatabasesForInstance(allDatabases, getWildCardValue(), Utils.getSingleSelectedItem(databaseSelectionTypes).isSelected());
            window.detach();
         }
      } else {
         if (listener != null) {
            listener.addDatabasesForInstance(allDatabases, getWildCardValue(), Utils.getSingleSelectedItem(databaseSelectionTypes).isSelected());
            window.detach();
         }
      }
   }

   /**
    * With detected changes the user is asked whether to discard them: on yes the listener gets the
    * load-time snapshot and the membership's original wildcard settings, and on no the dialog
    * stays open. Without detected changes the current lists are reported as in save, but with no
    * empty-list prompt.
    */
   @Command
   public void closeWindow(@BindingParam("comp") Window window) {
      ListModelList<FullDatabaseInfo> allDatabases = new ListModelList<>();
      // Flags are stamped before the comparison so the live items carry their current side when
      // compared with the snapshot.
      initializeIncludedProperty();
      allDatabases.addAll(rightListModel);
      allDatabases.addAll(leftListModel);
      if (isDatabasesChanged(allDatabases)){
         if (WebUtil.showConfirmationBoxWithIcon(ELFunctions.getMessage("Messages.sql-safe.backup-policy.membership-step.discard-changes"), ELFunctions.getMessage("Labels.sql-safe.backup-policy.membership-step.changes-made-warning"))) {
            if (listener != null) {
               listener.addDatabasesForInstance(allDatabasesListModelClone, membership.getWildCard(), membership.isWildCardIncluded());
            }
            window.detach();
         }
      } else {
         if (listener != null) {
            listener.addDatabasesForInstance(allDatabases, getWildCardValue(), Utils.getSingleSelectedItem(databaseSelectionTypes).isSelected());
         }
         window.detach();
      }
   }

   @Command
   public void moveAllElementsToRightList() {
      moveAllToRightList();
   }

   @Command
   public void moveAllElementsToLeftList() {
      moveAllToLeftList();
   }


   /**
    * Moves the left list's current selection to the right and clears the left selection. The
    * selection is copied into a separate list before either model changes; with nothing selected
    * both models stay untouched.
    */
   @Command
   @NotifyChange({"leftListModel", "rightListModel"})
   public void moveOneElementToRightList() {
      List<FullDatabaseInfo> selectedDatabases = new ArrayList<>();
      for (FullDatabaseInfo databaseInfo : leftListModel.getSelection()) {
         selectedDatabases.add(databaseInfo);
      }
      if (!selectedDatabases.isEmpty()) {
         rightListModel.addAll(selectedDatabases);
         leftListModel.removeAll(selectedDatabases);
         leftListModel.clearSelection();
      }
   }

   /**
    * Mirror of moveOneElementToRightList, moving the right list's selection back to the left.
    */
   @Command
   @NotifyChange({"leftListModel", "rightListModel"})
   public void moveOneElementToLeftList() {
      List<FullDatabaseInfo> selectedDatabases = new ArrayList<>();
      for (FullDatabaseInfo databaseInfo : rightListModel.getSelection()) {
         selectedDatabases.add(databaseInfo);
      }
      if (!selectedDatabases.isEmpty()) {
         leftListModel.addAll(selectedDatabases);
         rightListModel.removeAll(selectedDatabases);
         rightListModel.clearSelection();
      }
   }

   /**
    * Has no body; invoking it only triggers the wildCardValueDisabled notification, so
    * isWildCardValueDisabled re-reads the newly selected filter type.
    */
   @Command
   @NotifyChange("wildCardValueDisabled")
   public void changeFilterType() {
   }

   /**
    * Swaps the two lists wholesale. The right list is copied first because it is cleared before
    * the left list's items move into it; for example right {a}, left {b, c} becomes right {b, c},
    * left {a}.
    */
   @Command
   @NotifyChange({"leftListModel", "rightListModel"})
   public void changeSelectionType() {
      ListModelList<FullDatabaseInfo> copyRightListModel = new ListModelList<>(rightListModel);
      rightListModel.clear();
      rightListModel.addAll(leftListModel);
      leftListModel.clear();
      leftListModel.addAll(copyRightListModel);
   }

   @Command
   public void applyWildCard(@BindingParam("comp") String wildCardDatabaseName) {
      this.wildCardDatabaseName = wildCardDatabaseName;
      selectedType = Utils.getSingleSelectedItem(databaseSelectionTypes);
      if (selectedType.equals(DatabaseSelectionType.INCLUDE)) {
         applyWildCardInclude();
      }
      if (selectedType.equals(DatabaseSelectionType.EXCLUDE)) {
         applyWildCardExclude();
      }
      postNotifyChange(null, null, this, "leftListModel");
      postNotifyChange(null, null, this, "rightListModel");
   }

   /**
    * Afterwards the right list holds exactly the non-matching names: matching items leave the
    * right list and non-matching ones leave the left. For example, if sales matches and hr does
    * not, sales ends on the left and hr on the right whichever side each started on. Both
    * candidate lists are gathered before any move, so no model is changed while it is being
    * iterated.
    */
   private void applyWildCardExclude() {
      List<FullDatabaseInfo> resultRightList = new ArrayList<>();
      List<FullDatabaseInfo> resultLeftList = new ArrayList<>();
      for (FullDatabaseInfo databaseInfo : rightListModel) {
         if(like(databaseInfo.getDatabaseName(), wildCardDatabaseName)){
            resultRightList.add(databaseInfo);
         }
      }
      for (FullDatabaseInfo databaseInfo : leftListModel) {
         if(!like(databaseInfo.getDatabaseName(), wildCardDatabaseName)){
            resultLeftList.add(databaseInfo);
         }
      }
      //move databases from included list to excluded
      if (!resultRightList.isEmpty()) {
         leftListModel.addAll(resultRightList);
         rightListModel.removeAll(resultRightList);
      }
      //move databases from excluded list to included
      if (!resultLeftList.isEmpty()) {
         rightListModel.addAll(resultLeftList);
         leftListModel.removeAll(resultLeftList);
      }
   }

   /**
    * Opposite of applyWildCardExclude: afterwards the right list holds exactly the matching names
    * and the left list the rest. Matches are gathered from the left and non-matches from the right
    * before any item moves.
    */
   private void applyWildCardInclude() {
      List<FullDatabaseInfo> resultLeftList = new ArrayList<>();
      List<FullDatabaseInfo> resultRightList = new ArrayList<>();
      for (FullDatabaseInfo databaseInfo : leftListModel) {
         if(like(databaseInfo.getDatabaseName(), wildCardDatabaseName)){
            resultLeftList.add(databaseInfo);
         }
      }
      for (FullDatabaseInfo databaseInfo : rightListModel) {
         if(!like(databaseInfo.getDatabaseName(), wildCardDatabaseName)){
            resultRightList.add(databaseInfo);
         }
      }
      //move databases from excluded list to included
      if (!resultLeftList.isEmpty()){
         rightListModel.addAll(resultLeftList);
         leftListModel.removeAll(resultLeftList);
      }
      //move databases from included list to excluded
      if (!resultRightList.isEmpty()){
         leftListModel.addAll(resultRightList);
         rightListModel.removeAll(resultRightList);
      }
   }

   /**
    * Items are appended to the left before the right is cleared; reversing the two steps would
    * lose them. moveAllToRightList follows the same order the other way round.
    */
   private void moveAllToLeftList() {
      leftListModel.addAll(rightListModel);
      rightListModel.clear();
      postNotifyChange(null, null, this, "leftListModel");
      postNotifyChange(null, null, this, "rightListModel");
   }

   private void moveAllToRightList() {
      rightListModel.addAll(leftListModel);
      leftListModel.clear();
      postNotifyChange(null, null, this, "leftListModel");
      postNotifyChange(null, null, this, "rightListModel");
   }

   /**
    * Sets the disabled flag on the first WILDCARD entry among the filter choices and stops there;
    * the MANUALLY entry is never touched.
    */
   private void setDisableWildcard(boolean disable) {
      for (DatabaseFilterType databaseFilterType : databaseFilterTypes) {
         if (databaseFilterType.equals(DatabaseFilterType.WILDCARD)) {
            databaseFilterType.setDisable(disable);
            break;
         }
      }
   }

   /**
    * Fetches every database of the membership's instance. A ServiceException shows an error box
    * and yields an empty list, so the dialog still opens, just with no databases.
    */
   private List<FullDatabaseInfo> getAllDatabases() {
      List<FullDatabaseInfo> databaseList = new ArrayList<>();
      try {
         databaseList = ServiceFactoryProducer.getServiceFactory().getBackupService().getFullDBInfoByInstanceId(membership.getInstance().getInstanceId());
      } catch (ServiceException e) {
         WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-databases");
      }
      return databaseList;
   }

   /**
    * Turns list side into the isIncluded flag on the live items: right means included, left means
    * excluded.
    */
   private void initializeIncludedProperty() {
      for (FullDatabaseInfo databaseInfo : this.rightListModel) {
         databaseInfo.setIsIncluded(true);
      }
      for (FullDatabaseInfo databaseInfo : this.leftListModel) {
         databaseInfo.setIsIncluded(false);
      }
   }

   /**
    * Flags every snapshot item the same way, matching where the loader put them: all on the right
    * for the all-databases types, all on the left for specific databases.
    */
   private void initializeIncludedPropertyForClone(boolean isIncluded) {
      for (FullDatabaseInfo databaseInfo : allDatabasesListModelClone) {
         databaseInfo.setIsIncluded(isIncluded);
      }
   }

   /**
    * Fresh load from the backup service; a type matching none of the four branches leaves both
    * lists empty and the snapshot unset.
    */
   private void initializeDatabasesList() {
      if (selectedDatabaseType == DatabaseType.ALL_DATABASES) {
         initializeAllDatabasesList();
         initializeIncludedPropertyForClone(true);
      } else if (selectedDatabaseType == DatabaseType.ALL_USER_DATABASES) {
         initializeAllUserDatabasesList();
         initializeIncludedPropertyForClone(true);
      } else if (selectedDatabaseType == DatabaseType.ALL_SYSTEM_DATABASES) {
         initializeAllSystemDatabasesList();
         initializeIncludedPropertyForClone(true);
      } else if (selectedDatabaseType == DatabaseType.SPECIFIC_DATABASES) {
         initializeSpecificDatabasesList();
         initializeIncludedPropertyForClone(false);
      }
   }

   /**
    * Reload from the membership's saved selection; specific databases are handled like all
    * databases, with each item placed by its saved isIncluded flag.
    */
   private void editDatabasesList(){
      if (selectedDatabaseType == DatabaseType.ALL_DATABASES) {
         editAllDatabasesList();
      } else if (selectedDatabaseType == DatabaseType.ALL_USER_DATABASES) {
         editAllUserDatabasesList();
      } else if (selectedDatabaseType == DatabaseType.ALL_SYSTEM_DATABASES) {
         editAllSystemDatabasesList();
      } else if (selectedDatabaseType == DatabaseType.SPECIFIC_DATABASES) {
         editSpecificDatabasesList();
      }
   }

   private void editSpecificDatabasesList() {
      editAllDatabasesList();
   }

   /**
    * Keeps only system databases (isSysDb true) from the saved selection and places each by its
    * isIncluded flag: included to the right, the rest to the left. The snapshot is cloned from the
    * same filtered list.
    */
   private void editAllSystemDatabasesList() {
      List<FullDatabaseInfo> allUserDatabasesList = new ArrayList<>();
      for(FullDatabaseInfo databaseInfo: membership.getInstance().getSelectedDatabases()){
         if (databaseInfo.isSysDb()){
            allUserDatabasesList.add(databaseInfo);
         }
      }
      for (FullDatabaseInfo databaseInfo : allUserDatabasesList) {
         if (databaseInfo.isIncluded()){
            rightListModel.add(databaseInfo);
         } else {
            leftListModel.add(databaseInfo);
         }
      }
      allDatabasesListModelClone = new ListModelList<>(cloneList(allUserDatabasesList));
   }

   /**
    * Same as editAllSystemDatabasesList but keeps only non-system databases.
    */
   private void editAllUserDatabasesList() {
      List<FullDatabaseInfo> allUserDatabasesList = new ArrayList<>();
      for(FullDatabaseInfo databaseInfo: membership.getInstance().getSelectedDatabases()){
         if (!databaseInfo.isSysDb()){
            allUserDatabasesList.add(databaseInfo);
         }
      }
      for (FullDatabaseInfo databaseInfo : allUserDatabasesList) {
         if (databaseInfo.isIncluded()){
            rightListModel.add(databaseInfo);
         } else {
            leftListModel.add(databaseInfo);
         }
      }
      allDatabasesListModelClone = new ListModelList<>(cloneList(allUserDatabasesList));
   }


   /**
    * Takes the whole saved selection without filtering; each item goes right when isIncluded is
    * true and left otherwise.
    */
   private void editAllDatabasesList() {
      List<FullDatabaseInfo> allDatabasesList = new ArrayList<>();
      allDatabasesList.addAll(membership.getInstance().getSelectedDatabases());
      for (FullDatabaseInfo databaseInfo : allDatabasesList) {
         if (databaseInfo.isIncluded()){
            rightListModel.add(databaseInfo);
         } else {
            leftListModel.add(databaseInfo);
         }
      }
      allDatabasesListModelClone = new ListModelList<>(cloneList(allDatabasesList));
   }

   /**
    * Every database of the instance starts included on the right.
    */
   private void initializeAllDatabasesList() {
      List<FullDatabaseInfo> allDatabasesList = new ArrayList<>();
      allDatabasesList.addAll(getAllDatabases());
      rightListModel.addAll(allDatabasesList);
      allDatabasesListModelClone = new ListModelList<>(cloneList(allDatabasesList));
   }

   /**
    * Only non-system databases are loaded, all starting on the right; system databases appear in
    * neither list nor the snapshot.
    */
   private void initializeAllUserDatabasesList() {
      List<FullDatabaseInfo> allUserDatabasesList = new ArrayList<>();
      for(FullDatabaseInfo databaseInfo: getAllDatabases()){
         if (!databaseInfo.isSysDb()){
            allUserDatabasesList.add(databaseInfo);
         }
      }
      rightListModel.addAll(allUserDatabasesList);
      allDatabasesListModelClone = new ListModelList<>(cloneList(allUserDatabasesList));
   }

   /**
    * Only system databases are loaded, all starting on the right; user databases appear in neither
    * list nor the snapshot.
    */
   private void initializeAllSystemDatabasesList() {
      List<FullDatabaseInfo> allSystemDatabasesList = new ArrayList<>();
      for(FullDatabaseInfo databaseInfo: getAllDatabases()){
         if (databaseInfo.isSysDb()){
            allSystemDatabasesList.add(databaseInfo);
         }
      }
      rightListModel.addAll(allSystemDatabasesList);
      allDatabasesListModelClone = new ListModelList<>(cloneList(allSystemDatabasesList));
   }

   /**
    * Every database starts excluded on the left, leaving the user to choose what to include.
    */
   private void initializeSpecificDatabasesList() {
      List<FullDatabaseInfo> allDatabasesList = new ArrayList<>();
      allDatabasesList.addAll(getAllDatabases());
      leftListModel.addAll(allDatabasesList);
      allDatabasesListModelClone = new ListModelList<>(cloneList(allDatabasesList));
   }

   /**
    * Compares the current items with the snapshot as sets, so order and duplicates are ignored and
    * equality relies on the item type's equals and hashCode. The result is true only when both
    * sets have the same size and differ in content; sets of different sizes yield false.
    */
   private boolean isDatabasesChanged(ListModelList<FullDatabaseInfo> allDatabases){
      Set<FullDatabaseInfo> newDatabases = new HashSet<>();
      newDatabases.addAll(allDatabases);
      Set<FullDatabaseInfo> oldDatabases = new HashSet<>();
      oldDatabases.addAll(allDatabasesListModelClone);
      if (newDatabases.size() == oldDatabases.size()){
         if (newDatabases.equals(oldDatabases)){
            return false;
         }else {
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Clones each item so the snapshot holds separate objects from the live lists. If cloning fails
    * an error box is shown and a blank FullDatabaseInfo takes that slot, keeping the snapshot the
    * same length as its source.
    */
   private List<FullDatabaseInfo> cloneList(List<FullDatabaseInfo> allDatabasesList) {
      List<FullDatabaseInfo> allDatabasesListClone = new ArrayList<>();
      for (FullDatabaseInfo databaseInfo : allDatabasesList){
         FullDatabaseInfo databaseInfoClone = new FullDatabaseInfo();
         try {
            databaseInfoClone = databaseInfo.clone();
         } catch (CloneNotSupportedException e) {
            WebUtil.showErrorBox(e, "Exception during cloning object FullDatabaseInfo.");
         }
         allDatabasesListClone.add(databaseInfoClone);
      }
      return allDatabasesListClone;
   }

   /**
    * Builds the subtitle pieces from message keys, with the instance name upper-cased between
    * start and end labels. The three all-databases types share one end label; any other value
    * throws UnsupportedOperationException, and a null type fails in the switch with a
    * NullPointerException.
    */
   private void constructSubTitleLabel(DatabaseType databaseType) {
      switch (databaseType) {
         case ALL_DATABASES:
            this.startLabel = ELFunctions.getMessage("Labels.sql-safe.edit-database-selection-dialog.all-databases-start-label");
            this.instanceName = membership.getInstance().getInstanceName().toUpperCase();
            this.endLabel = ELFunctions.getMessage("Labels.sql-safe.edit-database-selection-dialog.all-databases-end-label");
            break;
         case ALL_USER_DATABASES:
            this.startLabel = ELFunctions.getMessage("Labels.sql-safe.edit-database-selection-dialog.all-user-databases-start-label");
            this.instanceName = membership.getInstance().getInstanceName().toUpperCase();
            this.endLabel = ELFunctions.getMessage("Labels.sql-safe.edit-database-selection-dialog.all-databases-end-label");
            break;
         case ALL_SYSTEM_DATABASES:
            this.startLabel = ELFunctions.getMessage("Labels.sql-safe.edit-database-selection-dialog.all-system-databases-start-label");
            this.instanceName = membership.getInstance().getInstanceName().toUpperCase();
            this.endLabel = ELFunctions.getMessage("Labels.sql-safe.edit-database-selection-dialog.all-databases-end-label");
            break;
         case SPECIFIC_DATABASES:
            this.startLabel = ELFunctions.getMessage("Labels.sql-safe.edit-database-selection-dialog.specific-databases-start-label");
            this.instanceName = membership.getInstance().getInstanceName().toUpperCase();
            this.endLabel = ELFunctions.getMessage("Labels.sql-safe.edit-database-selection-dialog.specific-databases-end-label");
            break;
         default:
            throw new UnsupportedOperationException("Not Supported Database Type");
      }
   }

   public ListModelList<FullDatabaseInfo> getRightListModel() {
      return rightListModel;
   }

   public ListModelList<FullDatabaseInfo> getLeftListModel() {
      return leftListModel;
   }

   public String getStartLabel() {
      return startLabel;
   }

   public String getInstanceName() {
      return instanceName;
   }

   public String getEndLabel() {
      return endLabel;
   }

   public ListModelList<DatabaseFilterType> getDatabaseFilterTypes() {
      return databaseFilterTypes;
   }

   public ListModelList<DatabaseSelectionType> getDatabaseSelectionTypes() {
      return databaseSelectionTypes;
   }

   /**
    * Reading this also clears the stored pattern whenever manual filtering is selected, so save
    * and closeWindow report an empty wildcard in manual mode even if a pattern was typed earlier.
    */
   public String getWildCardValue() {
      if (Utils.getSingleSelectedItem(databaseFilterTypes).equals(DatabaseFilterType.MANUALLY)) {
         wildCardValue = "";
      }
      return wildCardValue;
   }

   public void setWildCardValue(String wildCardValue) {
      this.wildCardValue = wildCardValue;
   }

   /**
    * Derived from the selected filter type on every read: manual disables the field, wildcard
    * enables it, and any other selection keeps the last value.
    */
   public boolean isWildCardValueDisabled() {
      if (Utils.getSingleSelectedItem(databaseFilterTypes) == DatabaseFilterType.MANUALLY) {
         wildCardValueDisabled = true;
      }
      if (Utils.getSingleSelectedItem(databaseFilterTypes) == DatabaseFilterType.WILDCARD) {
         wildCardValueDisabled = false;
      }
      return wildCardValueDisabled;
   }

   /**
    * Callback that receives the dialog's result: the databases with their isIncluded flags, plus
    * the wildcard pattern and the selection flag.
    */
   public interface DialogListener {
      void addDatabasesForInstance(ListModelList<FullDatabaseInfo> allDatabases, String wildCard,  boolean wildCardIncluded);
   }
}
