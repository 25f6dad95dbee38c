/*
 * Tests BackupInfoListHelper on a small set of backups whose LSNs chain together: analyze builds
 * bundles and checks a default chain, and markAllRelatedBackups rechecks the chain around a chosen
 * bundle. backup builds each BackupInfo on one database and server, analyzed adds four base
 * backups plus any extras and analyzes them, checked lists the names of the checked bundles in
 * date order, and bundle finds a bundle by name. The assertions cover the default choice, the
 * chain a chosen log brings, and logs whose base full backup is missing.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfo;
import com.ixleria.sqlsafe.enumerations.StorageType;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupType;
import com.ixleria.sqlsafe.ui.dialog.backup.EncryptionType;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.BackupInfoBundle;

/** The backup chains BackupInfoListHelper builds: which backups are checked, and the point in time a chosen backup sets. */
public class BackupInfoListHelperTest {

	private static BackupInfo backup(String name, BackupType type, int hour, long first, long last, long checkpoint, long base) {
		BackupInfo info = new BackupInfo();
		info.setBackupSetGuid(name);
		info.setBackupSetName(name);
		info.setStripeSetGuid("00000000-0000-0000-0000-000000000000");
		info.setStorageType(StorageType.SINGLE_DEVICE);
		info.setEncryptionType(EncryptionType.NONE);
		info.setBackupType(type);
		info.setDatabaseName("Sales");
		info.setSqlServerName("SQLPROD01");
		// The start time is the given number of hours after the epoch, so the date order of the
		// bundles follows the hour argument.
		info.setStartDatetime(new Date(hour * 3600000L));
		// The LSNs link the backups: logA starts at 160, where fullA ends, and its base 100 is
		// fullA's first LSN; diffB's base 190 is fullB's first LSN.
		info.setFirstLsn(BigInteger.valueOf(first));
		info.setLastLsn(BigInteger.valueOf(last));
		info.setCheckpointLsn(BigInteger.valueOf(checkpoint));
		info.setDatabaseBackupLsn(BigInteger.valueOf(base));
		return info;
	}

	/** Full A (hour 1), its log (hour 10), full B (hour 25) and B's differential (hour 30). */
	private static BackupInfoListHelper analyzed(List<BackupInfo> extra) {
		List<BackupInfo> backups = new ArrayList<>();
		backups.add(backup("fullA", BackupType.FULL, 1, 100, 160, 100, 100));
		backups.add(backup("logA", BackupType.TRANSACTION, 10, 160, 170, 160, 100));
		backups.add(backup("fullB", BackupType.FULL, 25, 190, 200, 190, 190));
		backups.add(backup("diffB", BackupType.DIFFERENTIAL, 30, 200, 210, 200, 190));
		backups.addAll(extra);
		BackupInfoListHelper helper = new BackupInfoListHelper();
		helper.analyze(backups, 1);
		return helper;
	}

	private static List<String> checked(BackupInfoListHelper helper) {
		List<String> names = new ArrayList<>();
		for (BackupInfoBundle bundle : helper.getCheckedBackupBundlesSortedByDate()) {
			names.add(bundle.getBackupSetName());
		}
		return names;
	}

	private static BackupInfoBundle bundle(BackupInfoListHelper helper, String name) {
		for (BackupInfoBundle bundle : helper.getAllBackupBundles()) {
			if (bundle.getBackupSetName().equals(name)) {
				return bundle;
			}
		}
		// Throws instead of returning null, so a mistyped name fails the test at that line.
		throw new IllegalArgumentException(name);
	}

	@Test
	public void checksTheNewestFullWithItsDifferential() {
		BackupInfoListHelper helper = analyzed(new ArrayList<>());
		// fullB (hour 25) is the newest full, so it is checked with its differential, while fullA
		// and logA are not.
		assertEquals(List.of("fullB", "diffB"), checked(helper));
		assertFalse(helper.getHasInvalidBackups());
	}

	@Test
	public void choosingALogBringsItsFullAndDropsTheOthers() {
		BackupInfoListHelper helper = analyzed(new ArrayList<>());
		helper.markAllRelatedBackups(bundle(helper, "logA"));
		// logA's base is fullA, so choosing it checks fullA and logA and unchecks fullB and diffB.
		assertEquals(List.of("fullA", "logA"), checked(helper));
	}

	@Test
	public void aLogWithoutItsFullIsInvalid() {
		// Base 999 matches no full backup, so this log is invalid while logA stays valid.
		BackupInfoListHelper helper = analyzed(List.of(backup("orphanLog", BackupType.TRANSACTION, 40, 210, 220, 210, 999)));
		assertTrue(helper.getHasInvalidBackups());
		assertFalse(bundle(helper, "orphanLog").isValid());
		assertTrue(bundle(helper, "logA").isValid());
	}

	@Test
	public void choosingALogWithoutItsFullOrADifferentialBringsItsOlderLog() {
		// orphanLog2 starts at 220, where orphanLog1 ends; both have the missing base 999.
		BackupInfoListHelper helper = analyzed(List.of(backup("orphanLog1", BackupType.TRANSACTION, 40, 210, 220, 210, 999),
				backup("orphanLog2", BackupType.TRANSACTION, 41, 220, 230, 220, 999)));
		helper.markAllRelatedBackups(bundle(helper, "orphanLog2"));
		// Choosing the newer orphan checks the older one that precedes it, and nothing else, in
		// date order.
		assertEquals(List.of("orphanLog1", "orphanLog2"), checked(helper));
	}
}
