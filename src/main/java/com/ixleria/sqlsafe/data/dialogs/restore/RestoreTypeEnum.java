/*
 * Restore of a whole database or of files, serialized to JSON as index 0 or 1 through getIndex.
 */
package com.ixleria.sqlsafe.data.dialogs.restore;

import com.fasterxml.jackson.annotation.JsonValue;

public enum  RestoreTypeEnum
{

	Database(0),
	File(1);

	private int index;

	RestoreTypeEnum(int index)
	{
		this.index = index;
	}

	@JsonValue
	public int getIndex()
	{
		return index;
	}
}
