/*
 * Where the backups for a restore come from, each value serialized to JSON as its index from 0 to
 * 5.
 */
package com.ixleria.sqlsafe.data.dialogs.restore;

import com.fasterxml.jackson.annotation.JsonValue;

public enum RestoreSourceOriginEnum
{
  Repository(0),
  LocalFilesystem(1),
  RemoteFilesystem(2),
  Tape(3),
  AmazonCloud(4),
  MicrosoftAzureCloud(5)
  ;

  int index;
  
  RestoreSourceOriginEnum(int index) {
    this.index = index;
  }
  @JsonValue
  public int getIndex() {
    return this.index;
  }

  /**
   * Linear scan by index, so getByIndex(3) returns Tape, and any unmatched index such as 9 or -1
   * falls back to Repository instead of null.
   */
  public static RestoreSourceOriginEnum getByIndex(int index) {
    for (RestoreSourceOriginEnum restoreSourceOriginEnum : RestoreSourceOriginEnum.values()) {
      if (restoreSourceOriginEnum.getIndex() == index) {
        return restoreSourceOriginEnum;
      }
    } 
    return Repository;
  }
  
}
