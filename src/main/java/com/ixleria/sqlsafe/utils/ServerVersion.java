/*
 * Holds the server's version numbers, product texts and help page addresses as interface
 * constants. The version parts are boxed Integers, usable directly as String.format arguments. The
 * help constants cover general help, the backup and restore wizards, object level recovery,
 * instance setup and script generation.
 */
package com.ixleria.sqlsafe.utils;

public interface ServerVersion {
  /**
   * Four numeric parts: major, minor, maintenance and build. The string forms below are separate
   * literals and are not built from these values.
   */
  Integer SERVER_VERSION_MAJOR                     = 8;
  Integer SERVER_VERSION_MINOR                     = 4;
  Integer SERVER_VERSION_MAINT                     = 0;
  Integer SERVER_VERSION_BUILD                     = 0;

	/**
	 * The short form has three dot-separated parts and the long form four.
	 */
	String  SERVER_VERSION_STR                       = "8.0.0";
	String  SERVER_LONG_VERSION_STR                  = "8.0.0.0";
	String  SERVER_BUILD_DATE                        = "2015/03/31 15:05:30";
	String  SERVER_VENDOR_COPYRIGHT                  = "Copyright 2015 Sample Software Ltd., All Rights Reserved";
	/**
	 * Help pages for users, the website, licenses and e-mails follow.
	 */
	String  SERVER_HELP_USER                         = "https://wiki.vendor.example/x/KvgVBwI";
  String  SERVER_HELP_WEBSITE                      = "https://wiki.vendor.example/x/MvgVBwI";
  String  SERVER_HELP_LICENSES                     = "https://wiki.vendor.example/x/OfgVBwI";
  String  SERVER_HELP_EMAILS                       = "https://wiki.vendor.example/x/N-gVBwI";
  /**
   * Template for String.format: %1$d, %2$d and %3$d print the first three arguments by position
   * with no separator, followed by a fixed 00, so arguments 8, 4 and 0 give v=84000.
   */
  String  SERVER_IXLERIA_CHECK_FOR_UPDATES           = "http://www.vendor.example/webscripts/versioncheck"
		                                               + "?productid=sqlsafe&v=%1$d%2$d%3$d00";

  //wiki for backup wizard
  String  SERVER_HELP_BACKUP_STEP1                 = "http://wiki.vendor.example/display/SQLSAFE/Selecting+databases+for+backup";
  /**
   * Each STEPn constant names one help page: six for the backup wizard and eight for the restore
   * wizard.
   */
  String  SERVER_HELP_BACKUP_STEP2                 = "http://wiki.vendor.example/display/SQLSAFE/Choosing+the+backup+type";
  String  SERVER_HELP_BACKUP_STEP3                 = "http://wiki.vendor.example/display/SQLSAFE/Selecting+the+location+of+your+backup+files";
  String  SERVER_HELP_BACKUP_STEP4                 = "http://wiki.vendor.example/display/SQLSAFE/Configuring+options+for+manual+backup";
  String  SERVER_HELP_BACKUP_STEP5                 = "http://wiki.vendor.example/display/SQLSAFE/Configuring+notifications+for+manual+backup";
  String  SERVER_HELP_BACKUP_STEP6                 = "http://wiki.vendor.example/display/SQLSAFE/Reviewing+details+for+manual+backup";

  //wiki for restore wizard
  String  SERVER_HELP_RESTORE_STEP1                = "http://wiki.vendor.example/display/SQLSAFE/Selecting+the+target+instance+for+restore";
  String  SERVER_HELP_RESTORE_STEP2                = "http://wiki.vendor.example/display/SQLSAFE/Selecting+the+databases+you+want+to+restore";
  String  SERVER_HELP_RESTORE_STEP3                = "http://wiki.vendor.example/display/SQLSAFE/Selecting+the+backup+set+for+the+restore";
  String  SERVER_HELP_RESTORE_STEP4                = "http://wiki.vendor.example/display/SQLSAFE/Specifying+database+files";
  String  SERVER_HELP_RESTORE_STEP5                = "http://wiki.vendor.example/display/SQLSAFE/Selecting+recovery+state";
  String  SERVER_HELP_RESTORE_STEP6                = "http://wiki.vendor.example/display/SQLSAFE/Selecting+restore+type";
  String  SERVER_HELP_RESTORE_STEP7                = "http://wiki.vendor.example/display/SQLSAFE/Configuring+notifications+for+manual+restore";
  String  SERVER_HELP_RESTORE_STEP8                = "http://wiki.vendor.example/display/SQLSAFE/Reviewing+details+for+manual+restore";
  
  //wiki for object level recovery
  String  SERVER_HELP_RESTORE_OLR                  = "http://wiki.vendor.example/display/SQLSAFE/Restoring+Object+Level+Recovery";
  
  //wiki for add/edit instance
  String  SERVER_HELP_ADD_OR_EDIT_INSTANCE         = "http://wiki.vendor.example/display/SQLSAFE/Adding+SQL+Server+instances";

  /**
   * Help page for generating backup and restore scripts.
   */
  String  SERVER_HELP_GENARATE_SCRIPTS             = "http://wiki.vendor.example/display/SQLSAFE/Generating+scripts+for+backup+and+restore+operations";
}
