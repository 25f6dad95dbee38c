/*
 * Collects scanned backup entries into bundles, narrows them to one server/database pair and
 * pre-selects a restorable chain of full, differential and log backups. analyze runs addBackups,
 * then prepareData (stripe check, locate dialogs, database choice, full index), then doAnalyze,
 * which rebuilds the type lists sorted by start date and rechecks full links, log gaps, encryption
 * and the default selection. backupsMap is the state every pass iterates. fullBackups indexes full
 * bundles by checkpoint LSN so other bundles can find their base through their database backup
 * LSN. The database, locate and password dialogs report back through listener callbacks that
 * change the same map or bundles.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase;

import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfo;
import com.ixleria.sqlsafe.data.virtualDatabase.DatabaseBackupInfo;
import com.ixleria.sqlsafe.enumerations.DialogActionResult;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.BackupInfoBundle;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.map.MultiKeyMap;

/**
 * Single/sub-set/multiple selection of full, diff, tran log backups is available and encryption password can be provided (even for all backup sets)
 * This class takes list of BackupInfo and helps analyze them
 * Backups from multiple servers and different databases can be added
 * Creates list of ALL fulls and diffs and logs
 * Creates database list, if database list > 1, allows to choose a single db
 * Adds valid BackupInfoBundles of the chosen db (removes backups from other dbs if any)
 * Can show the encryption password dialog if encrypted backups exist
 */
public class BackupInfoListHelper implements EncryptedBackupViewModel.DialogListener {
    /**
     * Entries with the same backup set guid and stripe set guid end up in one BackupInfoBundle.
     */
    private MultiKeyMap backupsMap = new MultiKeyMap(); // keyed by backup set guid and stripe set guid
    /**
     * Rebuilt by splitByTypeAndSort on each doAnalyze; holds every bundle, FILE ones included, in
     * ascending start-date order.
     */
    private List<BackupInfoBundle> allSortedBackups;
    /**
     * Per-type subsets in the same date order; callers walk them from the end so the newest match
     * is found first.
     */
    private List<BackupInfoBundle> allSortedFull;
    private List<BackupInfoBundle> allSortedDiffBackups;
    private List<BackupInfoBundle> allSortedTranLogBackups;
    /**
     * Distinct server/database pairs seen by addBackups; more than one opens the choose-database
     * dialog. Duplicates are merged by DatabaseBackupInfo's equals/hashCode, as HashSet requires.
     */
    private Set<DatabaseBackupInfo> dbs = new HashSet<DatabaseBackupInfo>();
    /**
     * A differential or log finds its full by looking up its database backup LSN here. Two fulls
     * with the same checkpoint LSN leave only the last one put.
     */
    private Map<BigInteger, BackupInfoBundle> fullBackups = new HashMap<BigInteger, BackupInfoBundle>();
    /**
     * Filled by verifyHasAllStripedBackupParts and drained by addAllMissingStripedFiles.
     */
    private List<BackupInfoBundle> invalidStripedFileBundles = new ArrayList<BackupInfoBundle>();

    private boolean hasEncryptedBackups;
    /**
     * Set by verifyEachBackupHasFull and exposed as getHasInvalidBackups.
     */
    private boolean hasBackupsWithoutFull;
    private int instanceId; // needed for locate and provide all missing backup files

    /**
     * Once set, chooseDatabase returns early and addBackups drops entries whose database name
     * differs; only the name is compared there, not the server. reset does not clear it.
     */
    private DatabaseBackupInfo dbBackupInfo; // chosen db

    private final BackupInfoBundleByDateComparator bundleByDateComparator = new BackupInfoBundleByDateComparator();

    // not showing encryption password window automatically
    public void analyze(List<BackupInfo> backupInfoList, int instanceId) {
        analyze(backupInfoList, instanceId, false);
    }

    /**
     * Order matters: instanceId is stored before prepareData can open locate dialogs, bundles must
     * exist before the stripe and database checks, and fullBackups must be filled before doAnalyze
     * links non-full bundles to their full.
     */
    public void analyze(List<BackupInfo> backupInfoList, int instanceId, boolean autoShowPassWindow) {
        this.instanceId = instanceId;
        this.addBackups(backupInfoList);
        this.prepareData();
        this.doAnalyze();

        // The password dialog opens only on request and only if some bundle in the map is
        // encrypted, with no particular bundle passed.
        if (autoShowPassWindow) {
            if (hasEncryptedBackups)
                showEncryptionPasswordWindow(null);
        }
    }

    /**
     * The stripe check fills invalidStripedFileBundles before the locate dialogs read it.
     * extractFullBackups then rescans the map so every full bundle present at that point is
     * indexed by checkpoint LSN.
     */
    private void prepareData() {
        this.verifyHasAllStripedBackupParts();
        this.addAllMissingStripedFiles();
        this.chooseDatabase();
        this.extractFullBackups();
    }

    /**
     * addBackups skips and does not count any entry for which this returns false, that is, whose
     * backup set guid equals the fixed constant.
     */
    public static boolean isBackupObject(BackupInfo backupInfo) {
        if (!backupInfo.getBackupSetGuid().equals("00000000-0000-0000-0000-000000000000")) return true;
        return false;
    }

    /**
     * Drops each bundle from the map and the full index, then reruns only doAnalyze, so the lists,
     * flags and default checks reflect what remains; prepareData is not rerun.
     */
    public void removeBackups(BackupInfoBundle[] list) {
        for (BackupInfoBundle bib : list)
            remove(bib);
        doAnalyze();
    }

    /**
     * Clears the derived state but keeps backupsMap and dbBackupInfo.
     */
    private void clearState() {
        dbs.clear();
        fullBackups.clear();
        invalidStripedFileBundles.clear();
        hasEncryptedBackups = false;
        hasBackupsWithoutFull = false;
    }

    /**
     * Used when the database choice is cancelled; emptying the map as well leaves later analysis
     * with no bundles.
     */
    private void reset() {
        clearState();
        backupsMap.clear();
    }

    /**
     * The fullBackups removal is by checkpoint LSN, the key that index uses.
     */
    private void remove(BackupInfoBundle backupInfoBundle) {
        backupsMap.remove(backupInfoBundle.getBackupSetGuid(), backupInfoBundle.getStripeSetGuid());
        fullBackups.remove(backupInfoBundle.getCheckpointLsn());
    }

    private void addBackups(List<BackupInfo> backupInfoList) {

        // A null list fails at once with an explicit NullPointerException instead of inside the
        // loop.
        if (backupInfoList == null)
            throw new NullPointerException(" List must not be null! ");

        // Counts entries that pass isBackupObject, including those later rejected for another
        // database.
        int backupObjectsCount = 0;

        for (BackupInfo bi : backupInfoList) {
            // skip for invalid backup
            if (!isBackupObject(bi)) continue;

            backupObjectsCount++;

            // After a database is chosen, an entry with another database name is reported and not
            // added.
            if (dbBackupInfo != null && !dbBackupInfo.getDatabaseName().equals(bi.getDatabaseName())) {
                showBackupNotValidMsg(bi);
                continue;
            }

            // Gathers entries that share both guids: for example, three stripe files of one
            // striped backup give one bundle holding three BackupInfo entries.
            BackupInfoBundle bundle = (BackupInfoBundle) backupsMap.get(bi.getBackupSetGuid(), bi.getStripeSetGuid());

            // A repeated key on a bundle that is not striped triggers the not-valid message.
            if (bundle != null && !bundle.isStriped()) {
                showBackupNotValidMsg(bi);
            }

            if (bundle == null) {
                bundle = new BackupInfoBundle();
                backupsMap.put(bi.getBackupSetGuid(), bi.getStripeSetGuid(), bundle);
            }

            bundle.add(bi);

            dbs.add(new DatabaseBackupInfo(bi.getSqlServerName(), bi.getDatabaseName()));

            // Re-put after every add, keyed by the bundle's checkpoint LSN.
            if (bundle.isFull())
                fullBackups.put(bundle.getCheckpointLsn(), bundle);
        }

        // Shown only if no entry passed isBackupObject. A list that holds only other-database
        // backups gets per-entry messages instead.
        if (backupObjectsCount == 0)
            WebUtil.showErrorBoxWithTitle("Labels.sql-safe.scanning-backup-files", "Labels.sql-safe.the-file-may-not-be-a-valid-backup-archive");
    }

    private void showBackupNotValidMsg(BackupInfo bi) {
        // The message arguments are the database name, the server name and the start time of the
        // rejected entry.
        WebUtil.showErrorBoxWithTitle(true, "Labels.sql-safe.scanning-backup-files", "Labels.sql-safe.backup-of-database-is-not-valid", new Object[]{bi.getDatabaseName(), bi.getSqlServerName(), bi.getStartDatetime()});
    }

    private void extractFullBackups() {
        MapIterator it = this.backupsMap.mapIterator();

        while (it.hasNext()) {
            it.next();
            BackupInfoBundle bib = (BackupInfoBundle) it.getValue();
            if (bib.isFull()) fullBackups.put(bib.getCheckpointLsn(), bib);
        }
    }

    /**
     * verifyEachBackupHasFull needs fullBackups. splitByTypeAndSort must run before the log-gap
     * check and the default selection, because both walk the sorted lists.
     */
    private void doAnalyze() {
        verifyEachBackupHasFull();
        splitByTypeAndSort();
        verifyEachTranLogBackupsHasAllParents();
        verifyEncryptedBackupsExist();
        checkLatestBackupBundles();
    }

    /**
     * Reads the checked flags set by checkLatestBackupBundles, markAllRelatedBackups or
     * checkUncheckSelectedBackups; the result is in map iteration order, not date order.
     */
    public List<BackupInfoBundle> getCheckedBackupBundles() {
        List<BackupInfoBundle> result = new ArrayList<BackupInfoBundle>();

        MapIterator it = this.backupsMap.mapIterator();

        while (it.hasNext()) {
            it.next();
            BackupInfoBundle bib = (BackupInfoBundle) it.getValue();
            if (bib.isChecked()) result.add(bib);
        }

        return result;
    }

    /**
     * Returns a new list each call, so adding to or removing from it leaves the map unchanged.
     */
    public List<BackupInfoBundle> getAllBackupBundles() {
        return new ArrayList<BackupInfoBundle>(this.backupsMap.values());
    }

    public List<BackupInfoBundle> getCheckedBackupBundlesSortedByDate() {
        List<BackupInfoBundle> result = getCheckedBackupBundles();
        Collections.sort(result, bundleByDateComparator);
        return result;
    }

    /**
     * Only the bundle's first entry is compared, on both database name and server name.
     */
    private boolean areDbsEqual(BackupInfoBundle bib, DatabaseBackupInfo databaseBackupInfo) {
        BackupInfo bi = bib.getBackupInfoList().get(0);
        return bi.getDatabaseName().equals(databaseBackupInfo.getDatabaseName()) && bi.getSqlServerName().equals(databaseBackupInfo.getInstanceName());
    }

    /**
     * Uses the map iterator's remove so entries can be dropped during iteration; dbs and
     * fullBackups are not touched.
     */
    private void removeBackupForOtherDbs(DatabaseBackupInfo databaseBackupInfo) {
        MapIterator it = this.backupsMap.mapIterator();

        while (it.hasNext()) {
            it.next();
            BackupInfoBundle bib = (BackupInfoBundle) it.getValue();
            if (!areDbsEqual(bib, databaseBackupInfo))
                it.remove();
        }
    }

    private void chooseDatabase() {

        // database already chosen
        if (dbBackupInfo != null) return;

        // With several pairs, the user picks one in a modal dialog. OK keeps only that pair's
        // bundles, CANCEL empties everything through reset, and any other result throws.
        if (dbs.size() > 1) {
            ChooseDatabaseViewModel.show(new ChooseDatabaseViewModel.DialogListener() {

                @Override
                public void onChooseDatabaseDialogClosed(DialogActionResult dialogActionResult, DatabaseBackupInfo databaseBackupInfo) {
                    switch (dialogActionResult) {
                        case OK:

                            dbBackupInfo = databaseBackupInfo;

                            removeBackupForOtherDbs(databaseBackupInfo);

                            break;

                        case CANCEL:
                            reset();
                            break;

                        default:
                            throw new RuntimeException(" Unsupported dialogActionResult -> " + dialogActionResult.name());
                    }
                }
            }, dbs);

        } else if (dbs.size() > 0)
            dbBackupInfo = (DatabaseBackupInfo) dbs.toArray()[0];
    }

    public DatabaseBackupInfo getDbBackupInfo() {
        return dbBackupInfo;
    }

    private void showLocateBackupFilesDialog(final BackupInfoBundle backupInfoBundle) {

        // On OK, the located files are merged into the bundle stored under the returned guids. On
        // CANCEL, the incomplete bundle is removed from the map, while any fullBackups entry for
        // it stays.
        LocateBackupFilesViewModel.show(new LocateBackupFilesViewModel.DialogListener() {

            @Override
            public void onLocateBackupClose(DialogActionResult actionResult, BackupInfoBundle backupInfoBundleResult) {
                switch (actionResult) {
                    case OK:
                        BackupInfoBundle bib = (BackupInfoBundle) backupsMap.get(backupInfoBundleResult.getBackupSetGuid(), backupInfoBundleResult.getStripeSetGuid());
                        bib.addAll(backupInfoBundleResult.getBackupInfoMap());
                        break;

                    case CANCEL:
                        backupsMap.remove(backupInfoBundle.getBackupSetGuid(), backupInfoBundle.getStripeSetGuid());
                        break;

                    default:
                        throw new RuntimeException(" Unexpected actionResult " + actionResult.name());
                }
            }

        }, backupInfoBundle, instanceId);
    }

    /**
     * Opens one locate dialog per incomplete striped bundle, then clears the list so a later pass
     * starts empty.
     */
    private void addAllMissingStripedFiles() {

        if (invalidStripedFileBundles.size() > 0) {
            for (BackupInfoBundle bib : invalidStripedFileBundles)
                showLocateBackupFilesDialog(bib);
        }

        invalidStripedFileBundles.clear();
    }

    private void verifyHasAllStripedBackupParts() {

        MapIterator it = backupsMap.mapIterator();

        while (it.hasNext()) {

            it.next();
            BackupInfoBundle bundle = (BackupInfoBundle) it.getValue();

            if (!bundle.isStriped()) continue;

            boolean isMasterFileExists = false;

            Set<Integer> stripedFileNumbers = new HashSet<Integer>();

            int numberOfStripeChildren = bundle.getNumberOfStripeChildren();

            for (BackupInfo backupInfo : bundle.getBackupInfoList()) {
                if (BackupInfoBundle.isStripedMaster(backupInfo))
                    isMasterFileExists = true;

                // Stripe numbers go into a set, so a repeated number counts once.
                stripedFileNumbers.add(backupInfo.getStripeFileNumber());
            }

            // The master plus the children must give one more distinct number than the child
            // count. For example, 3 children need 4 distinct numbers; files numbered 1, 2, 2, 3
            // give 3, so the bundle is queued.
            boolean isNumberOfStripeChildrenMatch = (stripedFileNumbers.size() - 1) == numberOfStripeChildren;

            if (!isMasterFileExists || !isNumberOfStripeChildrenMatch)
                invalidStripedFileBundles.add(bundle);
        }
    }

    private void verifyEachBackupHasFull() {

        MapIterator it = backupsMap.mapIterator();

        // Reset before the OR below so that a rerun after removals can clear the flag.
        hasBackupsWithoutFull = false;// assume

        while (it.hasNext()) {
            it.next();
            BackupInfoBundle bib = (BackupInfoBundle) it.getValue();

            if (bib.isFull()) continue;

            // Links by LSN: a differential with database backup LSN 500 has a full only if some
            // full has checkpoint LSN 500.
            boolean hasFull = fullBackups.get(bib.getDatabaseBackupLsn()) != null;

            bib.setHasFull(hasFull);

            hasBackupsWithoutFull |= !hasFull;
        }
    }

    private void verifyEachTranLogBackupsHasAllParents() {

        BigInteger lastLsn = null;
        BackupInfoBundle prevBib = null;

        // Walks every bundle in date order, carrying the previous bundle's last LSN. A bundle
        // whose first LSN is above it marks a gap: a log ending at 100 followed by one starting at
        // 120 reports both LSNs and start times.
        for (BackupInfoBundle bib : allSortedBackups) {

            // A full or differential first replaces lastLsn with its own last LSN, so only other
            // types are compared with the previous bundle. A first bundle of another type is not
            // compared because lastLsn is still null.
            if (bib.isFull() || bib.isDifferential())
                lastLsn = bib.getLastLsn();

            if (lastLsn != null && isLsnLess(lastLsn, bib.getFirstLsn())) {

                DateFormat dateFormat = new SimpleDateFormat(ELFunctions.getLabel("Labels.sql-safe.point-in-time-date-format"));
                WebUtil.showErrorBoxWithTitle("Labels.sql-safe.error", "Labels.sql-safe.missing-backup-between-lsns",
                        new Object[]{prevBib.getLastLsnString(), bib.getFirstLsnString(), dateFormat.format(prevBib.getStartDatetime()), dateFormat.format(bib.getStartDatetime())});

                // Only the first gap is reported.
                break;
            }

            lastLsn = bib.getLastLsn();
            prevBib = bib;
        }
    }

    // update checkboxes for related backups - dependent full, transactional log, dependent differencial
    public void markAllRelatedBackups(BackupInfoBundle backupInfoBundle) {

        // Read before clearAllChecks, which sets every bundle to unchecked.
        boolean checked = backupInfoBundle.isChecked();

        clearAllChecks(backupInfoBundle);

        // Toggles the clicked bundle against its earlier state. Related bundles below are checked
        // whichever way it flipped.
        backupInfoBundle.setChecked(!checked);

        // A full has no dependencies, so it stays checked or unchecked on its own.
        if (backupInfoBundle.isFull()) return;

        if (backupInfoBundle.isDifferential())
            markRelatedFullBackups(backupInfoBundle);

        else if (backupInfoBundle.isTransaction()) {

            BackupInfoBundle full = markRelatedFullBackups(backupInfoBundle);

            BackupInfoBundle diff = markRelatedDiffBackups(backupInfoBundle);

            // Logs are taken after the differential if one was found, else after the full. With
            // neither, parent is null and no start-date limit applies.
            BackupInfoBundle parent = diff == null ? full : diff; // needed for log search

            markAllTransactionalChain(backupInfoBundle, parent);
        } else if (!backupInfoBundle.isFile()) // Files show no related files
            throw new RuntimeException(" Unsupported backup type! ");
    }

    public void checkUncheckSelectedBackups(List<BackupInfoBundle> backupInfoBundle, boolean mark) {

        for (BackupInfoBundle backupInfoBundleObj : backupInfoBundle) {
            // Looks up each bundle in the map by its guids, so a different instance with the same
            // key still updates the stored bundle.
            BackupInfoBundle obj = (BackupInfoBundle) backupsMap.get(backupInfoBundleObj.getBackupSetGuid(), backupInfoBundleObj.getStripeSetGuid());
            obj.setChecked(mark);
        }
    }


    private boolean isLsnLess(BigInteger lsn1, BigInteger lsn2) {
        // BigInteger.compareTo returns exactly -1, 0 or 1, so -1 means lsn1 is smaller.
        return lsn1.compareTo(lsn2) == -1;
    }

    private boolean isLsnEqual(BigInteger lsn1, BigInteger lsn2) {
        return lsn1.compareTo(lsn2) == 0;
    }

    private boolean isLsnOrDateLess(BackupInfoBundle b1, BackupInfoBundle b2) {

        // Orders by last LSN and breaks ties by earlier start time. Of two logs both ending at LSN
        // 900, the one that started first counts as less.
        return isLsnLess(b1.getLastLsn(), b2.getLastLsn()) ||
                (isLsnEqual(b1.getLastLsn(), b2.getLastLsn()) && b1.getStartDatetime().getTime() < b2.getStartDatetime().getTime());
    }

    private void markAllTransactionalChain(BackupInfoBundle backupInfoBundle, BackupInfoBundle parent) {

        // Walks newest to oldest and checks each log that has the selected log's full, sorts
        // before it by LSN or date, and started strictly after the parent.
        for (int i = allSortedTranLogBackups.size() - 1; i >= 0; i--) {
            BackupInfoBundle log = allSortedTranLogBackups.get(i);

            // only logs of the same full, older than the selected log and newer than the parent
            if (!log.getDatabaseBackupLsn().equals(backupInfoBundle.getDatabaseBackupLsn()) ||
                    // if has the same lsn, it may be older if has less date
                    !isLsnOrDateLess(log, backupInfoBundle) || (parent != null && log.getStartDatetime().getTime() <= parent.getStartDatetime().getTime()))
                continue;

            log.setChecked(true);
        }
    }

    private BackupInfoBundle markRelatedFullBackups(BackupInfoBundle backupInfoBundle) {

        // Returns the newest full whose checkpoint LSN equals the bundle's database backup LSN,
        // checking it, or null.
        for (int i = allSortedFull.size() - 1; i >= 0; i--) {

            BackupInfoBundle full = allSortedFull.get(i);

            if (backupInfoBundle.getDatabaseBackupLsn().equals(full.getCheckpointLsn())) {
                full.setChecked(true);
                return full;
            }
        }

        return null;// no related full found
    }

    private BackupInfoBundle markRelatedDiffBackups(BackupInfoBundle backupInfoBundle) {

        // Takes the newest differential of the same full that started before the bundle; LSN order
        // is not compared.
        for (int i = allSortedDiffBackups.size() - 1; i >= 0; i--) {

            BackupInfoBundle diff = allSortedDiffBackups.get(i);

            // date has more importance for diffs
            if (backupInfoBundle.getDatabaseBackupLsn().equals(diff.getDatabaseBackupLsn()) &&
                    diff.getStartDatetime().getTime() < backupInfoBundle.getStartDatetime().getTime()) {

                diff.setChecked(true);
                return diff;
            }
        }

        return null;
    }

    private void clearAllChecks(BackupInfoBundle backupInfoBundle) {

        MapIterator it = this.backupsMap.mapIterator();

        while (it.hasNext()) {
            it.next();
            BackupInfoBundle bib = (BackupInfoBundle) it.getValue();
            bib.setChecked(false);
        }
    }

    private void showEncryptionPasswordWindow(BackupInfoBundle backupInfoBundle) {
        // Opens the password dialog with this object as the listener for its OK and cancel
        // callbacks.
        EncryptedBackupViewModel.show(this, backupInfoBundle);
    }

    @Override
    public void onOkEncryptedBackup(BackupInfoBundle backupInfoBundle, String password, boolean forAllEncryptedBackups) {

        // With forAllEncryptedBackups, the same password goes to every encrypted bundle in the
        // map; otherwise only the given bundle gets it.
        if (forAllEncryptedBackups) {

            MapIterator it = this.backupsMap.mapIterator();

            while (it.hasNext()) {
                it.next();
                BackupInfoBundle bib = (BackupInfoBundle) it.getValue();
                if (bib.isEncrypted())
                    bib.setEncryptionPassword(password);
            }

        } else
            backupInfoBundle.setEncryptionPassword(password);
    }

    @Override
    public void onCancelEncryptedBackup(BackupInfoBundle backupInfoBundle) {
        // Cancel only warns; no password is set on any bundle.
        WebUtil.showWarningBox("Labels.sql-safe.encryption-password-required-warning");
    }

    public static class BackupInfoBundleByDateComparator implements Comparator<BackupInfoBundle> {

        @Override
        public int compare(BackupInfoBundle o1, BackupInfoBundle o2) {
            // Sorts in ascending order of start date. Collections.sort is stable, so bundles with
            // equal start times keep their iteration order.
            return o1.getStartDatetime().compareTo(o2.getStartDatetime());
        }
    }

    private void checkLatestBackupBundles() {

        // Sets the default selection: the newest full, the newest differential of that full, and
        // every log of that full that started after the chosen differential or, failing that,
        // after the full. For example, with a full at 08:00, differentials at 12:00 and 16:00 and
        // logs at 13:00 and 17:00, the full, the 16:00 differential and the 17:00 log are checked.
        BackupInfoBundle parentForTransactionLog = null;
        BackupInfoBundle newestFull = null;

        if (allSortedFull.size() > 0) {
            newestFull = allSortedFull.get(allSortedFull.size() - 1);
            newestFull.setChecked(true);
            parentForTransactionLog = newestFull; // to be changed to diff if dif exists
        }

        if (newestFull != null && allSortedDiffBackups.size() > 0) {

            BackupInfoBundle newestDiff = null;

            for (int i = allSortedDiffBackups.size() - 1; i >= 0; i--) {
                newestDiff = allSortedDiffBackups.get(i);

                if (newestDiff.getDatabaseBackupLsn().equals(newestFull.getCheckpointLsn())) {
                    newestDiff.setChecked(true);
                    parentForTransactionLog = newestDiff;
                    break;
                }
            }
        }

        if (newestFull != null && allSortedTranLogBackups.size() > 0) {

            for (int i = allSortedTranLogBackups.size() - 1; i >= 0; i--) {

                BackupInfoBundle log = allSortedTranLogBackups.get(i);

                // Skips logs of other fulls and logs that started at or before the parent. Checks
                // are only added here, never cleared, so bundles checked before a rerun stay
                // checked.
                if (!log.getDatabaseBackupLsn().equals(newestFull.getCheckpointLsn()) ||
                        !(log.getStartDatetime().getTime() > parentForTransactionLog.getStartDatetime().getTime()))
                    continue;
                log.setChecked(true);
            }
        }
    }

    private void splitByTypeAndSort() {

        // All four lists are rebuilt from scratch on each call; each bundle goes into
        // allSortedBackups, and FILE bundles go only there.
        allSortedBackups = new ArrayList<BackupInfoBundle>();
        allSortedFull = new ArrayList<BackupInfoBundle>();
        allSortedDiffBackups = new ArrayList<BackupInfoBundle>();
        allSortedTranLogBackups = new ArrayList<BackupInfoBundle>();

        MapIterator it = this.backupsMap.mapIterator();

        while (it.hasNext()) {

            it.next();
            BackupInfoBundle bib = (BackupInfoBundle) it.getValue();

            switch (bib.getBackupType()) {
                case FULL:
                    allSortedFull.add(bib);
                    break;
                case DIFFERENTIAL:
                    allSortedDiffBackups.add(bib);
                    break;
                case TRANSACTION:
                    allSortedTranLogBackups.add(bib);
                    break;
                case FILE:
                    // file backups only go into allSortedBackups
                    break;

                default:
                    // A backup type outside the four handled ones stops the analysis.
                    throw new RuntimeException(" Unsupported backup type! ");
            }

            allSortedBackups.add(bib);
        }

        // Every list must be sorted by date, because the gap check and the newest-first searches
        // depend on that order.
        Collections.sort(allSortedBackups, bundleByDateComparator);
        Collections.sort(allSortedFull, bundleByDateComparator);
        Collections.sort(allSortedDiffBackups, bundleByDateComparator);
        Collections.sort(allSortedTranLogBackups, bundleByDateComparator);
    }

    public Set<DatabaseBackupInfo> getDatabases() {
        // Returns the live set, not a copy; only clearState empties it.
        return dbs;
    }

    private void verifyEncryptedBackupsExist() {
        hasEncryptedBackups = false;
        MapIterator it = backupsMap.mapIterator();

        while (it.hasNext()) {
            it.next();
            BackupInfoBundle bib = (BackupInfoBundle) it.getValue();
            // Stops at the first encrypted bundle; one is enough to set the flag.
            if (bib.isEncrypted()) {
                hasEncryptedBackups = true;
                break;
            }
        }
    }

    public boolean getHasEncryptedBackups() {
        return hasEncryptedBackups;
    }

    public boolean getHasInvalidBackups() {
        // Reflects only non-full bundles with no matching full, not stripe problems.
        return hasBackupsWithoutFull;
    }

    /**
     * Returns a new list built from the map's values in iteration order.
     */
    public List<BackupInfoBundle> getBackupInfoList() {
        List<BackupInfoBundle> result = new ArrayList<BackupInfoBundle>();

        MapIterator it = this.backupsMap.mapIterator();

        while (it.hasNext()) {
            it.next();
            result.add((BackupInfoBundle) it.getValue());
        }

        return result;
    }
}
