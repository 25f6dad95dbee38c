/*
 * Date range choices for backup sets, from thirty days to today, plus Custom.
 */
package com.ixleria.sqlsafe.data.dialogs.restore;

public enum  BackupSetRangeEnum {
    Days30,
    Days14,
    Days7,
    YesterdayAndToday,
    Today,
    Custom;
}
