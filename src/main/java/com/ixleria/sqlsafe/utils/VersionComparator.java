package com.ixleria.sqlsafe.utils;

import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.instances.Instance;

import java.util.Comparator;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Orders SQL Server version strings part by part, numerically where both parts are numbers and as
 * text otherwise. The ascending flag reverses the sign of each result. compare reads the versions
 * from two Instance or two ManagedInstance objects, while compareStringVersions applies the same
 * rules to plain strings.
 */
public class VersionComparator implements Comparator<Object> {

    /**
     * True keeps natural order; false negates every non-zero result, so higher versions sort
     * first.
     */
    private boolean ascending;

    public VersionComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Object ob1, Object ob2) {

        // Version should be retrieved
        String[] parts1 = new String[0];
        String[] parts2 = new String[0];

        // Unless both objects are Instance or both are ManagedInstance, both arrays stay empty and
        // the result is 0.
        if (ob1 instanceof Instance && ob2 instanceof Instance) {
            Instance instance1 = (Instance) ob1;
            Instance instance2 = (Instance) ob2;
            parts1 = getVersionParts(instance1.getSqlServerVersion());
            parts2 = getVersionParts(instance2.getSqlServerVersion());
        }
        if (ob1 instanceof ManagedInstance && ob2 instanceof ManagedInstance) {
            ManagedInstance managedInstance1 = (ManagedInstance) ob1;
            ManagedInstance managedInstance2 = (ManagedInstance) ob2;
            parts1 = getVersionParts(managedInstance1.getSqlServerVersion());
            parts2 = getVersionParts(managedInstance2.getSqlServerVersion());
        }

        return compareStringParts(parts1, parts2);

    }

    public boolean compareStringVersions(String str1, String str2) {
        String[] parts1 = getVersionParts(str1);
        String[] parts2 = getVersionParts(str2);
        // Example with ascending true: "10.0" vs "9.5" compares 10 with 9 and returns 1, so the
        // result is true; when ascending is false, unequal versions give the opposite answer.
        return compareStringParts(parts1, parts2) >= 0;
    }

    private int compareStringParts(String[] parts1, String[] parts2) {
        for (int i = 0; i < Math.min(parts1.length, parts2.length); i++) {
            int partComparison = compareVersionPart(parts1[i], parts2[i]);
            if (partComparison != 0) {
                return partComparison;
            }
        }
        // When all shared parts are equal, the longer version counts as greater, e.g. "10.0.1"
        // above "10.0".
        if (parts1.length > parts2.length) {
            return ascending ? 1 : -1;
        } else if (parts1.length < parts2.length) {
            return ascending ? -1 : 1;
        }
        return 0;
    }

    private String[] getVersionParts(String version) {
        // Splits on a literal dot; a null version throws NullPointerException.
        return version.split("\\.");
    }

    private int compareVersionPart(String part1, String part2)  {
        if (NumberUtils.isNumber(part1) && NumberUtils.isNumber(part2)) {
			int versionPart1 = Integer.parseInt(part1);
			int versionPart2 = Integer.parseInt(part2);
			if(versionPart1 > versionPart2) {
				return ascending?1:-1;
			}
			else if(versionPart1 < versionPart2) {
				return ascending?-1:1;
			}
			else {
				return 0;
			}
		}else{
			//non-numeric parts are compared as strings
            if (ascending) {
                return part1.compareTo(part2);
            }else {
                return part2.compareTo(part1);
            }
        }
    }

}
