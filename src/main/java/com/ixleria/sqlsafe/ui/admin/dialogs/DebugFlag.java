/*
 * Lists debug flags, each pairing a bit position with a long mask value; for example,
 * BACKUP_SERVICE_ENGINE pairs bit 13 with 8192, which is 1L << 13.
 */
package com.ixleria.sqlsafe.ui.admin.dialogs;

public enum DebugFlag {
		MORE_DETAILED_MESSAGES(1, 2L),
		BACKUP_SERVICE_ENGINE(13, 8192L),
		BACKUP_SERVICE_IO(14, 16384L),
		MAP_GENERATION(15, 32768L), 
		FILTER_SERVICE_ENGINE_XBLADE2(17, 131072L),
		FILTER_SERVICE_ENGINE_XBLADE3(16, 196608L),
		FILTER_SERVICE_DRIVER(18, 262144L);
		
		private int bit;
		private long value;
		DebugFlag(int bit, long value){
			this.bit = bit;
			this.value = value;
		}
		
		public int getBit(){
			return this.bit;
		}
		public long getValue(){
			return this.value;
		}
	}
