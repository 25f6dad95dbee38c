/*
 * Names a restore of one database or of several; the values carry no numeric code.
 */
package com.ixleria.sqlsafe.data.dialogs.restore;

public enum RestoreActionEnum
{
	SingleDatabase, MultipleDatabases;

	private RestoreActionEnum() {}
}
