/*
 * Drives a ZK dialog where the user picks target directories for a database's data and log files.
 * The static opener passes a server id, the primary database, a listener and any rows kept from an
 * earlier session into afterCompose. afterCompose either reuses those rows or builds fresh ones:
 * two default-location rows, then one row per primary-database file, each with its own dropdown of
 * directories gathered from the primary database and the databases returned for the secondary
 * server. Commands check typed paths and can spread a default location to every file of that type.
 * On save, each origin file's name is rewritten into its chosen directory and handed to the
 * listener together with the rows.
 */
package com.ixleria.sqlsafe.ui.dialog;

import com.ixleria.sqlsafe.data.dialogs.DatabaseFileLocation;
import com.ixleria.sqlsafe.data.dialogs.backup.RestDatabaseFile;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.enumerations.DatabaseFileType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.utils.SQLsafeUtility;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.ListModelSet;
import org.zkoss.zul.Window;

public class DatabaseFileLocationsViewModel {

  /**
   * Page built by createComponents; the argument keys below must match the ExecutionArgParam names
   * that afterCompose reads.
   */
  public static final String ZUL_URL = "parts/dialogs/databaseFileLocationsDialog.zul";

  /**
   * Needs one word character and a colon, then one or more backslash-led segments; "D:\SQL
   * Data\Logs" matches, while "D:\" or a trailing backslash fails because every segment needs at
   * least one allowed character.
   */
  private static final String PATH_REGEX = "^(?:[\\w]\\:)(\\\\[A-Za-z_\\-\\s0-9\\.\\$]+)+$";
  /**
   * Besides styling, the style string marks the row kind: changeLocationForAll handles only rows
   * whose style equals GREEN_ROW_STYLE as default-location rows.
   */
  private static final String GREEN_ROW_STYLE = "color: #759E2D; background-color: #FFFFFF; white-space: normal;";
  private static final String GRAY_ROW_STYLE = "background-color: #FFFFFF; color: #636363";

  private static final String SECONDARY_SERVER_ID_ARG = "secondary-server-id-arg";
  private static final String PRIMARY_DB_ARG = "primary-db-arg";
  private static final String LISTENER_ARG = "db-file-location-dialog-listener-arg";
  private static final String ALREADY_MODIFIED_FILES_LOCATIONS_ARG = "already-modified-files-locations-arg";

  /**
   * When built here, index 0 is the data default row and index 1 the log default row, followed by
   * the file rows; the same list is passed to the listener so a later dialog can reuse it.
   */
  private ListModelList<RowWrapper> fileLocations;
  private DatabaseFileLocationsDialogListener listener;
  private FullDatabaseInfo primaryDb;
  private long secondaryServerId;

  /**
   * A null temporaryModifiedFilesLocations makes afterCompose build rows from scratch; passing the
   * list from an earlier onOk reuses those same row objects, edits included.
   */
  public static void showDatabaseFileLocationsDialog(long secondaryServerId, FullDatabaseInfo primaryDatabase,
      DatabaseFileLocationsDialogListener listener, ListModelList<RowWrapper> temporaryModifiedFilesLocations) {
    Map<String, Object> args = new HashMap<String, Object>();
    args.put(SECONDARY_SERVER_ID_ARG, secondaryServerId);
    args.put(PRIMARY_DB_ARG, primaryDatabase);
    args.put(LISTENER_ARG, listener);
    args.put(ALREADY_MODIFIED_FILES_LOCATIONS_ARG, temporaryModifiedFilesLocations);
    Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
    window.doHighlighted();
  }

  public ListModelList<RowWrapper> getFileLocations() {
    return fileLocations;
  }

  public String getHelpUrl() {
    return "http://wiki.vendor.example/display/SQLSAFE/Select+target+instance+for+restore";
  }

  /**
   * The fields must be assigned before initializeFileList runs, because it reads primaryDb and
   * secondaryServerId; when rows are reused, no paths are gathered again.
   */
  @AfterCompose
  public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
      @ExecutionArgParam(LISTENER_ARG) DatabaseFileLocationsDialogListener listener,
      @ExecutionArgParam(SECONDARY_SERVER_ID_ARG) long secondaryServerId,
      @ExecutionArgParam(PRIMARY_DB_ARG) FullDatabaseInfo primaryDb,
      @ExecutionArgParam(ALREADY_MODIFIED_FILES_LOCATIONS_ARG) ListModelList<RowWrapper> alreadyModifiedFileLocations) {
    this.listener = listener;
    this.secondaryServerId = secondaryServerId;
    this.primaryDb = primaryDb;
    if (alreadyModifiedFileLocations == null) {
      initializeFileList();
    } else {
      fileLocations = alreadyModifiedFileLocations;
    }
  }

  @Command
  public void selectLocation(@BindingParam("row") RowWrapper row) {
    SelectLocationViewModel.showSelectLocationDialog();
  }

  @Command
  @NotifyChange
  public void changeLocationForAll(@BindingParam("row") RowWrapper row) {
    // A rejected path marks the row invalid, which makes save return early; the row stays invalid
    // until this command accepts a new path for it.
    if (!SQLsafeUtility.isMatchingRegex(row.getData().getDirectory(), PATH_REGEX)) {
      row.setValidData(false);
      WebUtil.showWarningBox("Labels.sql-safe.not-valid-file-path", row.getData().getDirectory());
      return;
    }
    row.setValidData(true);
    // Runs for any row with a valid path, default or not, so a typed directory becomes a choice in
    // every row's dropdown.
    addNewPathToAvailablePath(row.getData().getDirectory());
    if (row.getStyle().equals(GREEN_ROW_STYLE)) {
      // The default rows are told apart by comparing the logical name with the same localized
      // labels initializeFileList gave them.
      if (row.getData().getLogicalName().equals(
          ELFunctions.getLabel("Labels.sql-safe.db-file-locations-d.new-log-files-default-location"))) {
        if (WebUtil.showConfirmationBoxWithIcon(ELFunctions.getLabelWithParams(
            "Messages.sql-safe.confirm-message.put-all-log-files-in-same-locations", row.getData().getDirectory()),
                ELFunctions.getLabel("Messages.sql-safe.title.same-location-for-all-log-files"))) {
          // set all log files to the same location
          for (RowWrapper rowWrapper : fileLocations) {
            // The default rows have no origin file and are skipped; a file counts as a log file
            // when its typeDesc equals the LOG label.
            if (rowWrapper.getOriginFile() != null
                && rowWrapper.getOriginFile().getTypeDesc().equals(DatabaseFileType.LOG.getLabel())) {
              rowWrapper.getData().setDirectory(row.data.getDirectory());
              // Also moves the dropdown selection, so the dropdown shows the directory that save
              // will use.
              rowWrapper.getAvailablePathSet().setSelection(Collections.singletonList(row.data.getDirectory()));
            }
          }
        }
      } else if (row.getData().getLogicalName()
          .equals(ELFunctions.getLabel("Labels.sql-safe.db-file-locations-d.new-data-files-default-location"))) {
        if (WebUtil.showConfirmationBoxWithIcon(ELFunctions.getLabelWithParams(
            "Messages.sql-safe.confirm-message.put-all-data-files-in-same-locations", row.getData().getDirectory()),
                ELFunctions.getLabel("Messages.sql-safe.title.same-location-for-all-data-files"))) {
          // set all data files to the same directory
          for (RowWrapper rowWrapper : fileLocations) {
            // Same spreading as for log files, but for files whose typeDesc equals the ROWS label.
            if (rowWrapper.getOriginFile() != null
                && rowWrapper.getOriginFile().getTypeDesc().equals(DatabaseFileType.ROWS.getLabel())) {
              rowWrapper.getData().setDirectory(row.data.getDirectory());
              rowWrapper.getAvailablePathSet().setSelection(Collections.singletonList(row.data.getDirectory()));
            }
          }
        }
      }
    }
  }

  @Command
  public void save(@BindingParam("comp") Window x) {
    // check if there are invalid paths in the list
    for (RowWrapper wrappedFile : fileLocations) {
      // One invalid row stops the whole save and leaves the dialog open; the warning was already
      // shown when the path was rejected.
      if (!wrappedFile.isValidData()) {
        return;
      }
    }

    // create the target DB file with those paths and send them to the listener
    List<RestDatabaseFile> databaseFiles = new ArrayList<RestDatabaseFile>();
    for (RowWrapper wrappedFile : fileLocations) {
      if (wrappedFile.getOriginFile() != null) {
        // Keeps the last backslash and everything after it, so a file name "C:\Old\db.mdf" with
        // directory "D:\New" becomes "D:\New\db.mdf"; a later save on reused rows still works
        // because only the last segment is kept.
        String fullName = wrappedFile.getOriginFile().getFileName();
        wrappedFile.getOriginFile().setFileName(
            wrappedFile.getData().getDirectory() + fullName.substring(fullName.lastIndexOf("\\")));
        databaseFiles.add(wrappedFile.getOriginFile());
      }
    }
    // The two default rows add no file to databaseFiles, but they stay in the row list passed
    // along with them.
    listener.onOk(databaseFiles, fileLocations);
    x.detach();
  }

  @Command
  public void closeDialog(@BindingParam("comp") Window x) {
    x.detach();
  }

  /**
   * All rows start from one shared set of paths, but each row gets its own ListModelSet copy, so a
   * selection in one dropdown does not affect the others.
   */
  private void initializeFileList() {
    fileLocations = new ListModelList<RowWrapper>();

    Set<String> availablePathSet = new HashSet<String>();
    // new data and log files can be in ALL paths (primary and secondary)
    if (primaryDb != null) {
      // Replaces the empty set with the primary database's directories; without a primary database
      // only the server paths below are used.
      availablePathSet = getAllPathsFromDatabase(primaryDb);
    }
    // An id of zero or less skips the service lookup.
    if (secondaryServerId > 0) {
      availablePathSet.addAll(getAllPathsFromServerDbs(secondaryServerId));
    }

    // create first file with "New Data files default location"
    DatabaseFileLocation newDataFilesLocation = new DatabaseFileLocation(
        ELFunctions.getLabel("Labels.sql-safe.db-file-locations-d.new-data-files-default-location"));
    // new data files are always located in the first data files location from source db
    String selectedDataPath = "";
    if (primaryDb != null) {
      // For example, a first data file "C:\Data\db.mdf" gives "C:\Data" as the preselected data
      // directory.
      selectedDataPath = cutFileNameFromPath(getFirstFileByType(DatabaseFileType.ROWS).getFileName());
    }
    newDataFilesLocation.setDirectory(selectedDataPath);
    ListModelSet<String> dataPaths = new ListModelSet<String>(availablePathSet);
    dataPaths.setSelection(Collections.singletonList(selectedDataPath)); // this selects the right item in dropdown
    fileLocations.add(
        new RowWrapper(newDataFilesLocation, GREEN_ROW_STYLE, dataPaths, null, true));

    // create second file with "New Log files default location"
    DatabaseFileLocation newLogFilesLocation = new DatabaseFileLocation(
        ELFunctions.getLabel("Labels.sql-safe.db-file-locations-d.new-log-files-default-location"));
    // log files are always located in the first log files location from source db
    String selectedLogPath = "";
    if (primaryDb != null) {
      selectedLogPath = cutFileNameFromPath(getFirstFileByType(DatabaseFileType.LOG).getFileName());
    }
    newLogFilesLocation.setDirectory(selectedLogPath);
    ListModelSet<String> logPaths = new ListModelSet<String>(availablePathSet);
    logPaths.setSelection(Collections.singletonList(selectedLogPath));
    fileLocations.add(
        new RowWrapper(newLogFilesLocation, GREEN_ROW_STYLE, logPaths, null, true));

    // this will not go if primaryDb is null
    if (primaryDb != null) {
      // One gray row per primary file, in the order getAllDatabaseFiles returns them; each row
      // keeps the file object that save later renames.
      for (RestDatabaseFile databaseFile : primaryDb.getAllDatabaseFiles()) {
        DatabaseFileLocation file = new DatabaseFileLocation();
        String selectedPath = cutFileNameFromPath(databaseFile.getFileName());
        file.setDirectory(selectedPath);
        file.setLogicalName(databaseFile.getName());
        ListModelSet<String> paths = new ListModelSet<String>(availablePathSet);
        paths.setSelection(Collections.singletonList(selectedPath));
        fileLocations.add(new RowWrapper(file, GRAY_ROW_STYLE, paths, databaseFile, true));
      }
    }
  }

  /**
   * Returns the first file in list order whose typeDesc equals the type's label, or null when none
   * match.
   */
  private RestDatabaseFile getFirstFileByType(DatabaseFileType fileType) {
    for (RestDatabaseFile databaseFile : primaryDb.getAllDatabaseFiles()) {
      if (databaseFile.getTypeDesc().equals(fileType.getLabel())) {
        return databaseFile;
      }
    }
    return null;
  }

  private String cutFileNameFromPath(String fullPath) {
    // Cuts at the last backslash, dropping it too: "C:\Data\db.mdf" gives "C:\Data". A name with
    // no backslash makes lastIndexOf return -1, and substring then throws
    // StringIndexOutOfBoundsException.
    return fullPath.substring(0, fullPath.lastIndexOf("\\"));
  }

  /**
   * A HashSet, so files that share a directory give one entry, in no fixed order.
   */
  private Set<String> getAllPathsFromDatabase(FullDatabaseInfo databaseInfo) {
    Set<String> pathSet = new HashSet<String>();
    for (RestDatabaseFile databaseFile : databaseInfo.getAllDatabaseFiles()) {
      pathSet.add(cutFileNameFromPath(databaseFile.getFileName()));
    }
    return pathSet;
  }

  private Set<String> getAllPathsFromServerDbs(long serverId) {
    Set<String> pathSet = new HashSet<String>();
    try {
      // The long server id is cast to int for the service call.
      List<FullDatabaseInfo> databaseInfoList =
          ServiceFactoryProducer.getServiceFactory().getBackupService().getFullDBInfoByInstanceId((int) serverId);
      for (FullDatabaseInfo databaseInfo : databaseInfoList) {
        pathSet.addAll(getAllPathsFromDatabase(databaseInfo));
      }
    } catch (ServiceException e) {
      // On a service failure the user sees an error box, and the set gathered so far is returned,
      // so the dialog still opens with the paths it has.
      WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-databases");
    }
    return pathSet;
  }

  // when user enters a custom path to new dir, this method adds it to all RowWrappers
  private void addNewPathToAvailablePath(String newPath) {
    for (RowWrapper row : fileLocations) {
      // The current selection is saved and put back after the add, so each row keeps the path it
      // had chosen; adding a path that is already present leaves the set unchanged.
      Set<String> pathSetBackup = row.getAvailablePathSet().getSelection();
      row.getAvailablePathSet().add(newPath);
      row.getAvailablePathSet().setSelection(pathSetBackup); // no care about selection of new item
    }
  }

  public interface DatabaseFileLocationsDialogListener {
    /**
     * Receives the rewritten origin files and the full row list, which can be passed back into
     * showDatabaseFileLocationsDialog to restore edits.
     */
    void onOk(List<RestDatabaseFile> databaseFiles, ListModelList<RowWrapper> fileLocations);

    void onCancel();
  }

  /**
   * A non-static inner class, so each row holds a reference to the view model instance that
   * created it.
   */
  public class RowWrapper {
    // DatabaseFileLocation has directory (this shows in TextBox in UI) and logical name (this shows in first column)
    private DatabaseFileLocation data;
    private String style;
    /**
     * Dropdown model for this row; its selection is kept equal to the directory in data.
     */
    private ListModelSet<String> availablePathSet;
    /**
     * Null only for the default-location rows; save and changeLocationForAll use it to tell file
     * rows from default rows.
     */
    private RestDatabaseFile originFile;
    private boolean validData; // if user enters invalid path to TextBox

    public RowWrapper() {
    }

    public RowWrapper(DatabaseFileLocation data, String style, ListModelSet<String> paths, RestDatabaseFile originFile, boolean validData) {
      this.data = data;
      this.style = style;
      this.availablePathSet = paths;
      this.originFile = originFile;
      this.validData = validData;
    }

    public DatabaseFileLocation getData() {
      return data;
    }

    public void setData(DatabaseFileLocation data) {
      this.data = data;
    }

    public String getStyle() {
      return style;
    }

    public void setStyle(String style) {
      this.style = style;
    }

    public ListModelSet<String> getAvailablePathSet() {
      return availablePathSet;
    }

    public void setAvailablePathSet(ListModelSet<String> availablePathSet) {
      this.availablePathSet = availablePathSet;
    }

    public RestDatabaseFile getOriginFile() {
      return originFile;
    }

    public void setOriginFile(RestDatabaseFile originFile) {
      this.originFile = originFile;
    }

    public boolean isValidData() {
      return validData;
    }

    public void setValidData(boolean validData) {
      this.validData = validData;
    }
  }

}
